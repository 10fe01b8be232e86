/*
 * Runs the Lorenz and Tokster SNMP drivers' licence jobs against a ProteusSnmpDevice on the
 * loopback address, each test once per product. start takes a free UDP port and opens the device
 * there with the FEATURES states and the community private. It then sets the snmp.port system
 * property and returns the product's driver. Some tests also read and write the device's licence
 * operation semaphore directly through GenDevice. The object ids for it differ between the two
 * products only in their prefix.
 */
package com.hp.nis.drivers.cfgmgr.proteus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.nis.cfgmgr.drivers.CfgMgrProteusDevObj;
import com.hp.nis.cfgmgr.drivers.FeatureInfo;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.drivers.util.GenDevice;
import com.hp.nis.drivers.util.ProteusSnmpDevice;

import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The Lorenz and Tokster drivers' jobs against the SNMP device stand-in of their product, started
 * on a free port.
 */
class SnmpDriverJobsTest {

    /**
     * radio-ports starts installed, mesh preinstalled and guest-portal uninstalled with a key;
     * spectrum is given no state. getLicenses is expected to list them in this order.
     */
    private static final String[] FEATURES = { "radio-ports=installed", "mesh=preinstalled",
            "guest-portal=uninstalled", "spectrum" };
    /**
     * The uninstall keys expected for radio-ports and guest-portal.
     */
    private static final String RADIO_KEY = "5C43E126-F1D5568A";
    private static final String GUEST_KEY = "709E4549-5C6CFC77";

    private ProteusSnmpDevice m_device;
    /**
     * JUnit makes a new test instance for each test method, so every test gets a fresh DevID.
     * start sets its communities again in any case.
     */
    private final DevID m_devid = new DevID(InetAddress.getLoopbackAddress(), "proteus");

    private CfgMgrProteusDevObj start(String product) throws Exception {
        int port;
        // Port 0 makes the system pick a free UDP port; the probe is closed so the device can bind
        // it.
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        m_device = new ProteusSnmpDevice(port, product, "private", FEATURES);
        System.setProperty("snmp.port", Integer.toString(port));
        m_devid.setSnmpReadCommName("private");
        m_devid.setSnmpWriteCommName("private");
        // Any product other than lorenz gets the Tokster driver.
        return product.equals("lorenz") ? new CmLorenzProteusDriver() : new CmToksterProteusDriver();
    }

    @AfterEach
    void stop() throws Exception {
        m_device.close();
    }

    /**
     * Feature names are expected to match in any case, so Radio-Ports finds radio-ports. An
     * unknown name is expected to fail with code 34.
     */
    @ParameterizedTest
    @ValueSource(strings = { "lorenz", "tokster" })
    void hardwareIdByNameInAnyCase(String product) throws Exception {
        CfgMgrProteusDevObj driver = start(product);
        assertEquals("C15807A8-EBF29AA8", driver.getLicensesHardwareID(m_devid, "Radio-Ports"));
        CfgMgrException e = assertThrows(CfgMgrException.class, () -> driver.getLicensesHardwareID(m_devid, "nothere"));
        assertEquals(34, e.getCode());
    }

    /**
     * Installed and preinstalled features are both expected as status 1 and the rest as 0.
     * isUninstallkeyAvailable is expected only for guest-portal, the one feature holding a key.
     */
    @ParameterizedTest
    @ValueSource(strings = { "lorenz", "tokster" })
    void licensesListEveryFeatureInOrder(String product) throws Exception {
        FeatureInfo[] f = start(product).getLicenses(m_devid);
        assertEquals(4, f.length);
        for (int i = 0; i < FEATURES.length; i++)
            assertEquals(FEATURES[i].split("=")[0], f[i].getFeatureName());
        assertEquals(1, f[0].getLicenseStatus());
        assertEquals(1, f[1].getLicenseStatus());
        assertEquals(0, f[2].getLicenseStatus());
        assertTrue(f[2].isUninstallkeyAvailable());
        assertFalse(f[3].isUninstallkeyAvailable());
        assertEquals(0, f[3].getLicenseStatus());
    }

    /**
     * The device refuses any licence key, with a message and code 37. A separate read of the
     * semaphore object afterwards checks that the driver set it back to 0 even on this failed
     * path.
     */
    @ParameterizedTest
    @ValueSource(strings = { "lorenz", "tokster" })
    void installIsRefusedAndFreesTheSemaphore(String product) throws Exception {
        CfgMgrProteusDevObj driver = start(product);
        CfgMgrException e = assertThrows(CfgMgrException.class,
                () -> driver.installLicenses(m_devid, "spectrum", "KEY-1234", true));
        assertTrue(e.getMessage().contains("License cannot be installed"), e.getMessage());
        assertEquals(37, e.getCode());
        // The cast relies on the driver being a GenDevice; open and close bracket the read.
        GenDevice device = (GenDevice) driver;
        device.open(m_devid);
        try {
            assertEquals(0, device.getLong(product.equals("lorenz") ? "1.3.6.1.4.1.11.2.3.7.11.17.11.3.14.0"
                    : "1.3.6.1.4.1.11.2.3.7.11.50.14.3.14.0"));
        } finally {
            device.close();
        }
    }

    /**
     * Another connection reads a value from object 13.0 under the base and writes it to 14.0,
     * which the drivers are expected to treat as the semaphore being held. While it is held,
     * install and uninstall must both fail and the ticket must stay in place.
     */
    @ParameterizedTest
    @ValueSource(strings = { "lorenz", "tokster" })
    void semaphoreHeldByAnotherManagerRefusesTheOperationAndStaysHeld(String product) throws Exception {
        CfgMgrProteusDevObj driver = start(product);
        String base = product.equals("lorenz") ? "1.3.6.1.4.1.11.2.3.7.11.17.11.3." : "1.3.6.1.4.1.11.2.3.7.11.50.14.3.";
        GenDevice other = new GenDevice();
        other.open(m_devid);
        try {
            long ticket = other.getLong(base + "13.0");
            other.setLong(base + "14.0", ticket);
            CfgMgrException e = assertThrows(CfgMgrException.class,
                    () -> driver.installLicenses(m_devid, "spectrum", "KEY-1234", true));
            assertTrue(e.getMessage().contains("Another manager holds the license operation semaphore"), e.getMessage());
            assertThrows(CfgMgrException.class, () -> driver.unInstallLicenses(m_devid, "radio-ports", true));
            assertEquals(ticket, other.getLong(base + "14.0"));
            // Writes 0 before close, so the final uninstall finds the semaphore free.
            other.setLong(base + "14.0", 0);
        } finally {
            other.close();
        }
        // radio-ports was not removed while the other manager held the semaphore
        assertEquals(RADIO_KEY, driver.unInstallLicenses(m_devid, "radio-ports", true));
    }

    /**
     * After radio-ports is uninstalled, it is expected as status 0 with a key available. mesh is
     * preinstalled and is expected to be refused with its own message.
     */
    @ParameterizedTest
    @ValueSource(strings = { "lorenz", "tokster" })
    void uninstallReturnsKeyAndRefusesPreinstalled(String product) throws Exception {
        CfgMgrProteusDevObj driver = start(product);
        assertEquals(RADIO_KEY, driver.unInstallLicenses(m_devid, "radio-ports", true));
        FeatureInfo[] f = driver.getLicenses(m_devid);
        assertEquals(0, f[0].getLicenseStatus());
        assertTrue(f[0].isUninstallkeyAvailable());
        CfgMgrException e = assertThrows(CfgMgrException.class, () -> driver.unInstallLicenses(m_devid, "mesh", true));
        assertTrue(e.getMessage().contains("Pre-installed licenses cannot be removed"), e.getMessage());
    }

    /**
     * Only guest-portal starts uninstalled, so it is the single entry.
     */
    @ParameterizedTest
    @ValueSource(strings = { "lorenz", "tokster" })
    void uninstalledKeysGiveNameAndKey(String product) throws Exception {
        FeatureInfo[] f = start(product).getUninstalledLicenseKeys(m_devid);
        assertEquals(1, f.length);
        assertEquals("guest-portal", f[0].getFeatureName());
        assertEquals(GUEST_KEY, f[0].getUninstallKey());
    }

    /**
     * Only the read community changes, to one the device was not given, so getLicenses is expected
     * to end in a CfgMgrException.
     */
    @ParameterizedTest
    @ValueSource(strings = { "lorenz", "tokster" })
    void wrongCommunityGetsNoAnswer(String product) throws Exception {
        CfgMgrProteusDevObj driver = start(product);
        m_devid.setSnmpReadCommName("public");
        assertThrows(CfgMgrException.class, () -> driver.getLicenses(m_devid));
    }

    @ParameterizedTest
    @ValueSource(strings = { "lorenz", "tokster" })
    void mainEndsInTheRefusedInstall(String product) throws Exception {
        start(product);
        String[] address = { "127.0.0.1" };
        CfgMgrException e = assertThrows(CfgMgrException.class, () -> {
            if (product.equals("lorenz"))
                CmLorenzProteusDriver.main(address);
            else
                CmToksterProteusDriver.main(address);
        });
        assertTrue(e.getMessage().contains("License cannot be installed"), e.getMessage());
    }
}
