// Stand-in for the config-manager host that loads the drivers: it picks the first named driver
// that claims the device, initializes it and runs one licence operation through
// CfgMgrProteusDevObj (commit through AbstractCliProteus).
//   java -cp ... [-Dcli.port=N] [-Dsnmp.port=N] com.hp.nis.cfgmgr.drivers.LicenseHost
//       DRIVER[,DRIVER...] FIRMWARE ADDRESS hwid FEATURE | list | install FEATURE KEY [nosave]
//       | uninstall FEATURE [nosave] | uninstalled | commit
// The system properties cli.user, cli.password and snmp.community override "admin", "password"
// and "private".
package com.hp.nis.cfgmgr.drivers;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.cli.AbstractCliProteus;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;

import java.net.InetAddress;

public class LicenseHost {

    private static final String DRIVER_PACKAGE = "com.hp.nis.drivers.cfgmgr.proteus.";

    public static void main(String[] args) throws Exception {
        String firmware = args[1];
        CfgMgrProteusDevObj driver = null;
        for (String name : args[0].split(",")) {
            String className = name.contains(".") ? name : DRIVER_PACKAGE + name;
            CfgMgrProteusDevObj candidate = (CfgMgrProteusDevObj) Class.forName(className)
                    .getDeclaredConstructor().newInstance();
            if (candidate.myDevice(index -> index == 15 ? firmware : null)) {
                driver = candidate;
                break;
            }
        }
        if (driver == null) {
            System.out.println("No driver claims firmware " + firmware);
            System.exit(1);
        }
        driver.initialize(new PropertyDB());
        System.out.println("Driver " + driver.getClass().getSimpleName() + " version " + driver.getVersion());

        DevID devid = new DevID(InetAddress.getByName(args[2]), args[2]);
        String user = System.getProperty("cli.user", "admin");
        String password = System.getProperty("cli.password", "password");
        devid.setCliParameters(user, password, user, password, "");
        devid.setCliTimeout(9000);
        String community = System.getProperty("snmp.community", "private");
        devid.setSnmpReadCommName(community);
        devid.setSnmpWriteCommName(community);

        String operation = args[3];
        boolean savecfg = !args[args.length - 1].equals("nosave");
        try {
            if (operation.equals("hwid")) {
                System.out.println(driver.getLicensesHardwareID(devid, args[4]));
            } else if (operation.equals("list")) {
                print(driver.getLicenses(devid));
            } else if (operation.equals("install")) {
                driver.installLicenses(devid, args[4], args[5], savecfg);
                System.out.println("installed");
            } else if (operation.equals("uninstall")) {
                System.out.println(driver.unInstallLicenses(devid, args[4], savecfg));
            } else if (operation.equals("uninstalled")) {
                print(driver.getUninstalledLicenseKeys(devid));
            } else if (operation.equals("commit") && driver instanceof AbstractCliProteus) {
                AbstractCliProteus cli = (AbstractCliProteus) driver;
                cli.init(devid, null);
                try {
                    cli.loginAuthenticate();
                    System.out.println(cli.commit());
                } finally {
                    cli.logout();
                }
            } else {
                System.out.println("Unknown operation " + operation + " for " + driver.getClass().getSimpleName());
                System.exit(1);
            }
        } catch (CfgMgrException e) {
            System.out.println("CfgMgrException code " + e.getCode() + ": " + e.getMessage());
            System.exit(1);
        }
    }

    private static void print(FeatureInfo[] features) {
        for (int i = 0; i < features.length; i++) {
            features[i].printAll();
        }
    }
}
