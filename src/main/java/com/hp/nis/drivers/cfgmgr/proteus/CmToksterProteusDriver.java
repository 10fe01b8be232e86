/*
 * Manages premium-feature licenses on a device over SNMP: it reads a feature table, the installed
 * and uninstalled feature-group tables and a per-feature hardware ID, and drives a license
 * operation group to install or remove a license. Each public method opens the device with
 * open(devid), works through the inherited m_snmp session and m_ftarget target, and closes on
 * every path. The private helpers expect that connection to be open already. Install and uninstall
 * must run in order: claim the semaphore, write the parameters, issue the command, wait, read the
 * result, then release the semaphore.
 */
package com.hp.nis.drivers.cfgmgr.proteus;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.cfgmgr.drivers.CfgMgrProteusDevObj;
import com.hp.nis.cfgmgr.drivers.FeatureInfo;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.DeviceDataIF;
import com.hp.nis.drivers.util.GenDevice;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Pdu;
import com.procurve.netmgmt.core.fsnmp.WalkTable;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Vector;

public class CmToksterProteusDriver extends GenDevice implements CfgMgrProteusDevObj {

    /**
     * These three columns form one feature table and are always walked together, so each walk row
     * is index, product name, description; rows are addressed by appending the feature index.
     */
    private static final String OID_hpicfWesmLicFgtFgroupIndex = "1.3.6.1.4.1.11.2.3.7.11.50.14.3.2.1.1";
    private static final String OID_hpicfWesmLicFgtProductName = "1.3.6.1.4.1.11.2.3.7.11.50.14.3.2.1.2";
    private static final String OID_hpicfWesmLicFgtDescription = "1.3.6.1.4.1.11.2.3.7.11.50.14.3.2.1.3";
    /**
     * Installed feature-group column; isInstalled compares its values, as strings, to the feature
     * table's index column.
     */
    private static final String OID_hpicfWesmLicInstalledFgroup = "1.3.6.1.4.1.11.2.3.7.11.50.14.3.4.1.2";
    /**
     * Columns of the uninstalled table: the feature group and the verification key left after a
     * removal, walked as pairs by getUninstalledLicenseKeys.
     */
    private static final String OID_hpicfWesmLicUninstalledFgroup = "1.3.6.1.4.1.11.2.3.7.11.50.14.3.5.1.2";
    private static final String OID_hpicfWesmLicUninstalledVerificationKey = "1.3.6.1.4.1.11.2.3.7.11.50.14.3.5.1.4";
    /**
     * Hardware ID column, read at the row suffix given by getFeatureIndex.
     */
    private static final String OID_hpicfWesmLicHwidId = "1.3.6.1.4.1.11.2.3.7.11.50.14.3.3.1.2";
    /**
     * Scalar objects (".0" suffix) of the operation group: the owner/ticket pair acts as a
     * semaphore, and the remaining objects are the operation's parameters, command, result and
     * status.
     */
    private static final String OID_hpicfWesmLicOpSemphOwner = "1.3.6.1.4.1.11.2.3.7.11.50.14.3.14.0";
    private static final String OID_hpicfWesmLicOpSemphTicket = "1.3.6.1.4.1.11.2.3.7.11.50.14.3.13.0";
    private static final String OID_hpicfWesmLicOpFgroup = "1.3.6.1.4.1.11.2.3.7.11.50.14.3.6.0";
    private static final String OID_hpicfWesmLicOpPutKey = "1.3.6.1.4.1.11.2.3.7.11.50.14.3.7.0";
    private static final String OID_hpicfWesmLicOpRemoveFgroupData = "1.3.6.1.4.1.11.2.3.7.11.50.14.3.8.0";
    private static final String OID_hpicfWesmLicOpCommand = "1.3.6.1.4.1.11.2.3.7.11.50.14.3.9.0";
    private static final String OID_hpicfWesmLicOpResult = "1.3.6.1.4.1.11.2.3.7.11.50.14.3.10.0";
    private static final String OID_hpicfWesmLicOpLicstatus = "1.3.6.1.4.1.11.2.3.7.11.50.14.3.11.0";
    private static final String OID_hpicfWesmLicOpRemoveVerificationKey = "1.3.6.1.4.1.11.2.3.7.11.50.14.3.12.0";
    /**
     * Semaphore owner values; the code treats only NOT_OWNER (0) as free and writes it to release.
     */
    private static final int OWNER = 1;
    private static final int NOT_OWNER = 0;
    /**
     * Command codes written to OID_hpicfWesmLicOpCommand; writing the command starts the
     * operation, so it is always the last parameter set.
     */
    private static final int OP_PUT = 1;
    private static final int OP_REMOVE = 2;
    /**
     * Result codes read from OID_hpicfWesmLicOpResult; callers test only for OP_SUCCESS, so a
     * result still OP_PENDING after the wait counts as a failure.
     */
    private static final int OP_SUCCESS = 1;
    private static final int OP_FAILURE = 2;
    private static final int OP_PENDING = 3;
    /**
     * Milliseconds: 2000 ms between issuing a command and reading its result, and between reboot
     * polls.
     */
    private static final long TRY_PERIOD = 2 * 1000;
    /**
     * Milliseconds: 10000 ms spent before the first reboot poll.
     */
    private static final long INITIAL_WAIT = 10 * 1000;
    /**
     * Written to OID_hpicfWesmLicOpRemoveFgroupData before a remove command.
     */
    private static final long FGROUP_DATA = 12;
    /**
     * Status value that unInstallLicenses turns into PRE_INSTALLED_REASON.
     */
    private static final long LIC_PRE_INSTALLED = 6;
    private static final String PRE_INSTALLED_REASON = "Pre-installed licenses cannot be removed";
    private static final String SEMAPHORE_HELD_REASON = "Another manager holds the license operation semaphore";
    /**
     * Property set passed to initialize; the reference is stored as given.
     */
    protected PropertyDB m_privateData;

    public CmToksterProteusDriver() {
        super();
        System.out.println("************************tokster proteus instantiated***********************");
    }

    public void initialize(PropertyDB propertyDet) {
        this.m_privateData = propertyDet;
    }

    /**
     * Accepts any device: the argument is not examined.
     */
    public boolean myDevice(DeviceDataIF dev) {
        return true;
    }

    public int getVersion() {
        return 1;
    }

    /**
     * Resolves the feature name to its table index through getFeatureIndex, then reads the
     * hardware ID at that row. A name with no match yields index 0, so the read targets suffix
     * ".0". A null or empty value raises code 34, CfgMgrException passes through unchanged, and
     * any other exception becomes code 25; the connection is closed on each path.
     */
    public String getLicensesHardwareID(DevID devid, String feature) throws CfgMgrException {
        String res = "";
        try {
            this.open(devid);
            String f = Integer.toString(this.getFeatureIndex(feature));
            // The index suffix selects the row. For example, index 3 reads "...14.3.3.1.2.3".
            res = this.getString(OID_hpicfWesmLicHwidId + "." + f);
            if (res == null || res.equals("")) {
                throw new CfgMgrException("Error retrieving Hardware Id  ", 34);
            }
            this.close();
        } catch (CfgMgrException ex) {
            this.close();
            throw ex;
        } catch (Exception e) {
            this.close();
            throw new CfgMgrException("Please check if you have set the communication\nparameters for SNMP settings correctly within PCM", 25);
        }
        return res;
    }

    /**
     * Builds one FeatureInfo per feature-table row. For each row it runs two more walks on the
     * same open connection, isInstalled and isUninstallKeyAvailable, so a table of n rows costs 2n
     * + 1 walks. A CfgMgrException is rewrapped with the device message but without its code;
     * other exceptions map to code 22.
     */
    public FeatureInfo[] getLicenses(DevID devid) throws CfgMgrException {
        Msg req;
        Pdu pdu;
        WalkTable walk;
        FeatureInfo finfo[] = null;
        try {
            Vector featureList = new Vector();
            this.open(devid);
            req = this.m_snmp.createMsg(this.m_ftarget);
            pdu = req.getPdu();

            pdu.addOid(OID_hpicfWesmLicFgtFgroupIndex);
            pdu.addOid(OID_hpicfWesmLicFgtProductName);
            pdu.addOid(OID_hpicfWesmLicFgtDescription);

            String sIndex, sName;
            // The walk returns a table with one column per OID added above, in the order they were
            // added.
            walk = this.m_snmp.walk(this.m_ftarget, req);

            if (!walk.getEndMsg().isOk()) {
                throw new CfgMgrException("End of message error", 25);
            }

            if (walk == null) {
                throw new CfgMgrException("No premium features listed", 25);
            }
            int rows = walk.getNumRows();
            int cols = walk.getNumCols();
            // The column loop advances c only through the c++ reads. With three columns one pass
            // takes c from 0 to 3, so each row is read exactly once.
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols;) {
                    // These two calls discard their results; the values used are read just below.
                    walk.getOid(r, c);
                    walk.getVal(r, c);

                    sIndex = walk.getVal(r, c++).asString();
                    sName = walk.getVal(r, c++).asString();
                    // description column is read but not used
                    walk.getVal(r, c++).asString();
                    FeatureInfo f = new FeatureInfo();
                    f.setFeatureName(sName);
                    // The row's index, as a string, is looked up in the installed table; a match
                    // sets status 1, otherwise the status keeps FeatureInfo's default.
                    if (isInstalled(sIndex)) {
                        f.setLicenseStatus(1);
                    }
                    if (isUninstallKeyAvailable(sIndex)) {
                        f.setUninstallkeyAvailable(true);
                    }
                    featureList.add(f);
                }
            }

            // Copies the vector into the returned array, so an empty walk gives a zero-length
            // array, not null.
            finfo = new FeatureInfo[featureList.size()];

            for (int i = 0; i < featureList.size(); i++) {
                finfo[i] = (FeatureInfo) featureList.elementAt(i);
            }

            this.close();
        } catch (CfgMgrException ex) {
            this.close();
            throw new CfgMgrException("Error occurred while fetching premium features.\nIf the problem persists, contact your HP support representative.\nMessage returned from the device : " + ex.getMessage());
        } catch (Exception e) {
            this.close();
            throw new CfgMgrException("Please check if you have set the communication\nparameters for SNMP settings correctly within PCM",
                    22);
        }

        return finfo;


    }

    /**
     * Runs the put-key operation under the device semaphore. step counts completed stages and is
     * only reported when a set fails: if the key write fails, the stages for open, owner read,
     * claim and feature group have finished, so the message says "Executed 4 steps".
     */
    public void installLicenses(DevID devid, String feature, String lkey,
            boolean savecfg)
            throws CfgMgrException {
        int step = 0;
        // Becomes true only after the claim write returns; the catch blocks release the semaphore
        // only then, so a semaphore that another manager holds is never cleared.
        boolean owned = false;
        try {
            this.open(devid);
            step++;
            int currOwner = (int) this.getLong(OID_hpicfWesmLicOpSemphOwner);
            step++;
            // If someone else holds the semaphore, the operation is refused and their claim is kept.
            if (currOwner != NOT_OWNER) {
                throw new CfgMgrException(SEMAPHORE_HELD_REASON);
            }
            // Claims the semaphore by reading the current ticket and writing that value into the
            // owner object.
            this.setLong(OID_hpicfWesmLicOpSemphOwner, this.getLong(OID_hpicfWesmLicOpSemphTicket));
            owned = true;
            step++;
            // Walks the feature table while the semaphore is held; an unknown name writes index 0.
            this.setLong(OID_hpicfWesmLicOpFgroup, this.getFeatureIndex(feature));
            step++;
            this.setString(OID_hpicfWesmLicOpPutKey, lkey);
            step++;
            this.setLong(OID_hpicfWesmLicOpCommand, OP_PUT);
            step++;
            // A single fixed wait, then one read of the result, with no retry.
            Thread.sleep(TRY_PERIOD);
            int status = (int) this.getLong(OID_hpicfWesmLicOpResult);
            step++;
            if (status != OP_SUCCESS) {
                // The status value is read but not used; the thrown exception carries code 37.
                this.getString(OID_hpicfWesmLicOpLicstatus);
                step++;
                throw new CfgMgrException("License cannot be installed", 37);
            }
            // Releases the semaphore on success. Once it is claimed, every catch below writes
            // NOT_OWNER too and swallows any error from that write, so the original failure is what
            // gets reported.
            this.setLong(OID_hpicfWesmLicOpSemphOwner, NOT_OWNER);
            step++;
            this.close();

        } catch (CfgMgrException ex) {
            try {
                if (owned) {
                    this.setLong(OID_hpicfWesmLicOpSemphOwner, NOT_OWNER);
                }
            } catch (IOException e) {
            }
            this.close();
            throw new CfgMgrException("Error occurred while installing a premium feature.\nIf the problem persists, contact your HP support representative.\nMessage returned from the device : " + ex.getMessage(), ex.getCode());
        } catch (IOException ioex) {
            try {
                if (owned) {
                    this.setLong(OID_hpicfWesmLicOpSemphOwner, NOT_OWNER);
                }

            } catch (IOException e) {
            }
            this.close();
            if (ioex.getMessage().equals("setLong failed") || ioex.getMessage().equals("set oid failed")) {
                throw new CfgMgrException("Unexpected error occurred while installing a premium feature.\n " +
                        "Please check if you have set the " +
                        "communication parameters for SNMP settings correctly within PCM.\n" +
                        "If the problem persists, contact your HP support representative.\nMessage returned from the device : " +
                        ioex.getMessage() + " . Executed " + step + " steps");
            } else {
                throw new CfgMgrException("Unexpected error occurred while installing a premium feature.\nIf the problem persists, contact your HP support representative.\nMessage returned from the device : " + ioex.getMessage());
            }


        } catch (Exception e) {
            try {
                if (owned) {
                    this.setLong(OID_hpicfWesmLicOpSemphOwner, NOT_OWNER);
                }
            } catch (IOException ex) {
            }
            this.close();
            throw new CfgMgrException("Please check if you have set the communication\nparameters for SNMP settings correctly within PCM",
                    25);
        }
    }

    /**
     * Delegates to waitForDeviceReboot and returns its answer unchanged.
     */
    private boolean waitForReboot(DevID devid, long timeout) throws CfgMgrException {
        boolean bDevReady = false;

        bDevReady = waitForDeviceReboot(devid, timeout);

        return bDevReady;
    }

    /**
     * Sleeps INITIAL_WAIT, then polls getSysOID every TRY_PERIOD until a poll succeeds or timeout
     * ms have elapsed. The clock starts after the initial sleep, so the total wait runs past
     * timeout by at least INITIAL_WAIT. For example, timeout 30000 gives 10 s of sleep and then
     * about 15 polls at 2 s each. Interrupts are swallowed and do not end the wait.
     */
    private boolean waitForDeviceReboot(DevID devid, long timeout) throws CfgMgrException {
        System.out.println(
                "CmLorenz::waitForReboot devid=" + devid.toString() + " \t" + ("timeout=" + timeout));
        //      wait for SNMP to go down
        try {
            Thread.sleep(INITIAL_WAIT);
        } catch (InterruptedException ie) {
        }

        int loop = 0;
        boolean bDevReady = false;
        long t1 = System.currentTimeMillis();
        long t2 = System.currentTimeMillis();
        long elapsed = t2 - t1;
        while (!bDevReady && elapsed < timeout) {
            loop++;
            try {
                // A successful sysObjectID read means the device is back; an IOException means not
                // yet ready, and the loop continues.
                this.getSysOID(devid);
                bDevReady = true;
            } catch (IOException e) {
                System.out.println("CmToksterProteusDriver:waitForReboot" + " waiting for reboot: attempt=" + loop + " Elapsed=" + elapsed);
            }
            // The sleep also runs after a successful poll, so success costs one extra TRY_PERIOD
            // before returning.
            try {
                Thread.sleep(TRY_PERIOD);
            } catch (InterruptedException ie) {
            }
            t2 = System.currentTimeMillis();
            elapsed = t2 - t1;
            System.out.println("elapsed is " + elapsed + "timeout is " + timeout);
        }
        System.out.println("bDevReady [][][][]" + bDevReady);
        System.out.println(
                "CmToksterProteusDriver" + "::waitForReboot" + " Complete bDevRead=" + bDevReady + " \tElapsed=" + elapsed);
        return bDevReady;
    }

    /**
     * Uses the same semaphore protocol as installLicenses, but writes FGROUP_DATA and OP_REMOVE
     * and returns the removal verification key. On failure it reads the status: LIC_PRE_INSTALLED
     * gives PRE_INSTALLED_REASON, and any other value n gives "Error code n". Wrapped
     * CfgMgrExceptions here lose their code, unlike in installLicenses.
     */
    public String unInstallLicenses(DevID devid, String feature,
            boolean savecfg)
            throws CfgMgrException {
        String res = "";
        int step = 0;
        boolean owned = false;
        try {
            this.open(devid);
            step++;
            int currOwner = (int) this.getLong(OID_hpicfWesmLicOpSemphOwner);
            step++;
            if (currOwner != NOT_OWNER) {
                throw new CfgMgrException(SEMAPHORE_HELD_REASON);
            }
            this.setLong(OID_hpicfWesmLicOpSemphOwner, this.getLong(OID_hpicfWesmLicOpSemphTicket));
            owned = true;
            step++;
            this.setLong(OID_hpicfWesmLicOpFgroup, this.getFeatureIndex(feature));
            step++;
            this.setLong(OID_hpicfWesmLicOpRemoveFgroupData, FGROUP_DATA);
            step++;
            this.setLong(OID_hpicfWesmLicOpCommand, OP_REMOVE);
            step++;
            Thread.sleep(TRY_PERIOD);
            int status = (int) this.getLong(OID_hpicfWesmLicOpResult);
            step++;
            if (status != OP_SUCCESS) {
                int reason = (int) this.getLong(OID_hpicfWesmLicOpLicstatus);
                if (reason == LIC_PRE_INSTALLED) {
                    throw new CfgMgrException(PRE_INSTALLED_REASON);
                } else {
                    throw new CfgMgrException("Error code " + reason);
                }
            }
            step++;
            // The key is read while this manager still holds the semaphore, before the release
            // below.
            res = this.getString(OID_hpicfWesmLicOpRemoveVerificationKey);

            step++;
            this.setLong(OID_hpicfWesmLicOpSemphOwner, NOT_OWNER);
            step++;
            this.close();

        } catch (CfgMgrException ex) {
            try {
                if (owned) {
                    this.setLong(OID_hpicfWesmLicOpSemphOwner, NOT_OWNER);
                }
            } catch (IOException e) {
            }
            this.close();

            throw new CfgMgrException("Error occurred while uninstalling a premium feature.\nIf the problem persists, contact your HP support representative.\nMessage returned from the device : " +
                    ex.getMessage());
        } catch (IOException ioex) {
            try {
                if (owned) {
                    this.setLong(OID_hpicfWesmLicOpSemphOwner, NOT_OWNER);
                }

            } catch (IOException e) {
            }
            this.close();
            if (ioex.getMessage().equals("setLong failed") || ioex.getMessage().equals("set oid failed")) {
                throw new CfgMgrException("Unexpected error occurred while uninstalling a premium feature.\n" +
                        "Please check if you have set the communication parameters for SNMP settings correctly within PCM.\n" +
                        "If the problem persists, contact your HP support representative.\nMessage returned from the device : " +
                        ioex.getMessage() + " . Executed " + step + " steps");
            } else {
                throw new CfgMgrException("Unexpected error occurred while uninstalling a premium feature.\n" +
                        "If the problem persists, contact your HP support representative.\nMessage returned from the device : " +
                        ioex.getMessage());
            }


        } catch (Exception e) {
            try {
                if (owned) {
                    this.setLong(OID_hpicfWesmLicOpSemphOwner, NOT_OWNER);
                }
            } catch (IOException ex) {
            }
            this.close();
            throw new CfgMgrException("Please check if you have set the communication" + "parameters for SNMP settings correctly within PCM", 25);
        }
        return res;
    }

    /**
     * Walks the uninstalled table in pairs of group and key, and maps each group to a product name
     * with getFeatureName, which is one more walk per row. A group not found in the feature table
     * gets the name "". Every entry is marked as having an uninstall key.
     */
    public FeatureInfo[] getUninstalledLicenseKeys(DevID devid) throws CfgMgrException {
        FeatureInfo finfo[] = null;
        try {
            this.open(devid);
            Vector featureList = new Vector();
            Msg req = this.m_snmp.createMsg(this.m_ftarget);
            Pdu pdu = req.getPdu();
            pdu.addOid(OID_hpicfWesmLicUninstalledFgroup);
            pdu.addOid(OID_hpicfWesmLicUninstalledVerificationKey);
            String sName, sKey;
            WalkTable walk = this.m_snmp.walk(this.m_ftarget, req);
            if (!walk.getEndMsg().isOk()) {
                throw new CfgMgrException("End of message error", 25);
            }


            if (walk == null) {
                throw new CfgMgrException("No uninstall verification keys listed", 25);
            }
            int rows = walk.getNumRows();
            int cols = walk.getNumCols();
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols;) {
                    walk.getOid(r, c);
                    walk.getVal(r, c);

                    sName = walk.getVal(r, c++).asString();
                    sKey = walk.getVal(r, c++).asString();
                    FeatureInfo f = new FeatureInfo();
                    f.setFeatureName(this.getFeatureName(sName));
                    f.setUninstallKey(sKey);
                    f.setUninstallkeyAvailable(true);
                    featureList.add(f);
                }
            }

            finfo = new FeatureInfo[featureList.size()];

            for (int i = 0; i < featureList.size(); i++) {
                finfo[i] = (FeatureInfo) featureList.elementAt(i);
            }

            this.close();
        } catch (CfgMgrException ex) {
            this.close();
            throw new CfgMgrException("Error occurred while fetching uninstall verification keys.\nIf the problem persists, contact your HP support representative.\nMessage returned from the device : " + ex.getMessage());
        } catch (Exception e) {
            this.close();
            throw new CfgMgrException("Please check if you have set the communication\nparameters for SNMP settings correctly within PCM",
                    25);
        }

        return finfo;


    }



    /**
     * Scans the installed column for an exact string match and returns on the first one. A failed
     * end message or any exception returns false, so a read error looks the same as "not
     * installed".
     */
    private boolean isInstalled(String featureGroup) throws CfgMgrException {
        try {
            Msg req = this.m_snmp.createMsg(this.m_ftarget);
            Pdu pdu = req.getPdu();
            pdu.addOid(OID_hpicfWesmLicInstalledFgroup);
            WalkTable walk = this.m_snmp.walk(this.m_ftarget, req);
            if (!walk.getEndMsg().isOk()) {
                return false;
            }


            if (walk == null) {
                return false;
            }
            int rows = walk.getNumRows();
            int cols = walk.getNumCols();
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols;) {
                    walk.getOid(r, c);
                    walk.getVal(r, c);
                    String sName = walk.getVal(r, c++).asString();
                    if (sName.equals(featureGroup)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Same scan as isInstalled, but over the uninstalled table's feature-group column; errors
     * likewise read as false.
     */
    private boolean isUninstallKeyAvailable(String featureGroup) throws CfgMgrException {
        try {
            Msg req = this.m_snmp.createMsg(this.m_ftarget);
            Pdu pdu = req.getPdu();
            pdu.addOid(OID_hpicfWesmLicUninstalledFgroup);
            WalkTable walk = this.m_snmp.walk(this.m_ftarget, req);
            if (!walk.getEndMsg().isOk()) {
                return false;
            }

            if (walk == null) {
                return false;
            }
            int rows = walk.getNumRows();
            int cols = walk.getNumCols();
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols;) {
                    walk.getOid(r, c);
                    walk.getVal(r, c);

                    String sName = walk.getVal(r, c++).asString();
                    if (sName.equals(featureGroup)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Matches the product-name column case-insensitively and returns the paired index, or 0 when
     * no row matches. The break ends only the column loop, so if several rows match, the last
     * one's index wins. Every exception, including the ones thrown here, is rewrapped with code 0.
     */
    private int getFeatureIndex(String feature) throws CfgMgrException {
        int result = 0;
        try {
            Msg req = this.m_snmp.createMsg(this.m_ftarget);
            Pdu pdu = req.getPdu();
            pdu.addOid(OID_hpicfWesmLicFgtFgroupIndex);
            pdu.addOid(OID_hpicfWesmLicFgtProductName);

            WalkTable walk = this.m_snmp.walk(this.m_ftarget, req);

            if (!walk.getEndMsg().isOk()) {
                throw new CfgMgrException("End of message error while retrieving premium features", 25);
            }


            if (walk == null) {
                throw new CfgMgrException("Could not fetch the list of premium features", 25);
            }
            int rows = walk.getNumRows();
            int cols = walk.getNumCols();
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols;) {
                    walk.getOid(r, c);
                    walk.getVal(r, c);

                    int sIndex = walk.getVal(r, c++).asInt();
                    String sName = walk.getVal(r, c++).asString();
                    if (sName.equalsIgnoreCase(feature)) {
                        result = sIndex;
                        break;
                    }
                }
            }
            return result;

        } catch (Exception e) {
            throw new CfgMgrException(e.getMessage(), 0);
        }
    }

    /**
     * Reverse of getFeatureIndex: matches the index column as a string and returns the product
     * name, or "" when nothing matches. Duplicate matches resolve to the last row, and errors are
     * rewrapped with code 0.
     */
    private String getFeatureName(String feature) throws CfgMgrException {
        String result = "";
        try {
            Msg req = this.m_snmp.createMsg(this.m_ftarget);
            Pdu pdu = req.getPdu();
            pdu.addOid(OID_hpicfWesmLicFgtFgroupIndex);
            pdu.addOid(OID_hpicfWesmLicFgtProductName);

            WalkTable walk = this.m_snmp.walk(this.m_ftarget, req);
            if (!walk.getEndMsg().isOk()) {
                throw new CfgMgrException("End of message error while retrieving premium features", 25);
            }
            if (walk == null) {
                throw new CfgMgrException("Could not fetch the list of premium features", 25);
            }
            int rows = walk.getNumRows();
            int cols = walk.getNumCols();
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols;) {
                    walk.getOid(r, c);
                    walk.getVal(r, c);

                    String sIndex = walk.getVal(r, c++).asString();
                    String sName = walk.getVal(r, c++).asString();
                    if (sIndex.equalsIgnoreCase(feature)) {
                        result = sName;
                        break;
                    }
                }
            }
            return result;

        } catch (Exception e) {
            throw new CfgMgrException(e.getMessage(), 0);
        }
    }

    /**
     * Manual exercise of the driver: the host is the first argument when one is given, otherwise a
     * fixed default. It lists licenses, prints the hardware ID for "radio-ports", lists uninstall
     * keys, then installs a key for that feature. initialize is not called on this path.
     */
    public static void main(String arg[]) throws Exception {
        InetAddress addr = InetAddress.getByName(arg.length > 0 ? arg[0] : "203.0.113.10");

        DevID devid = new DevID(addr, null);
        devid.setSnmpWriteCommName("private");
        devid.setSnmpReadCommName("private");

        CmToksterProteusDriver driver = new CmToksterProteusDriver();
        FeatureInfo f[] = driver.getLicenses(devid);
        for (int i = 0; i < f.length; i++) {
            f[i].printAll();
        }

        String hwid = driver.getLicensesHardwareID(devid, "radio-ports");
        System.out.println("hwid is - " + hwid);
        System.out.println("getting uninstall keys.........");
        FeatureInfo f1[] = driver.getUninstalledLicenseKeys(devid);
        for (int i = 0; i < f1.length; i++) {
            f1[i].printAll();
        }
        System.out.println("installing now...........");
        driver.installLicenses(devid, "radio-ports",
                "LICENSE-KEY-PLACEHOLDER", true);

    }
}
