/*
 * Manages feature licenses on a device over SNMP. It lists feature groups with their installed and
 * uninstall-key status, reads a feature's hardware ID, installs a key, removes a license and
 * returns its verification key, and lists the verification keys of removed licenses. Each public
 * call opens the device with open(devid), walks or reads MIB objects through m_snmp and m_ftarget,
 * and closes it again on success and in its catch blocks. Failures become a CfgMgrException with a
 * user-facing message. Feature names are turned into numeric feature-group indexes by walking the
 * feature table, and indexes are turned back into names for uninstalled entries. Install and
 * remove share one sequence: claim the operation semaphore, write the group and command, wait,
 * read the result, then release.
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

/**
 * CM driver for Lorenz product license management
 */
public class CmLorenzProteusDriver extends GenDevice
        implements CfgMgrProteusDevObj
{
    /**
     * Serves two purposes: the pause between reboot polls, and the single wait between writing a
     * license command and reading its result. The install and remove paths read the result only
     * once, after this wait.
     */
    private final static long TRY_PERIOD = 2 * 1000;  //Approximate 2 seconds
    /**
     * Slept before reboot polling starts. It is not counted against the caller's timeout, because
     * the elapsed clock starts only after this pause.
     */
    private final static long INITIAL_WAIT = 10 * 1000; //Approximate 10 seconds

    private final static long FGROUP_DATA     = 12;     // For hpicfWesmLicOpRemoveFgroupData
    private final static long LIC_PRE_INSTALLED = 6;    // For hpicfWesmLicOpLicstatus
    /**
     * Both reason texts are thrown inside the try of the install and remove methods, so they reach
     * the caller embedded in the wrapping "Message returned from the device" text.
     */
    private final static String PRE_INSTALLED_REASON = "Pre-installed licenses cannot be removed";
    private final static String SEMAPHORE_HELD_REASON = "Another manager holds the license operation semaphore";


    /**
     * Holds the property set passed to initialize. Each later call to initialize replaces it.
     */
    protected PropertyDB m_privateData = null;

    public void initialize (PropertyDB propertyDet)
    {
        m_privateData = propertyDet;
    }

    public boolean myDevice (DeviceDataIF dev)
    {
        // Assuming PCM has entered the correct details for the product being
                // managed, without conditions we return true always
        return true;
    }

    public int getVersion()
    {
        return 1;
    }

    /**
    * Reads the hardware ID of the given feature's license from the device
    */
    public String getLicensesHardwareID(DevID devid, String feature)
       throws CfgMgrException
    {
        String res = "";
        try 
        {
            open(devid);
            // The name is resolved by a walk of the feature table, so the session from open must
            // already exist. An unknown name yields index 0. For example, a feature whose index
            // column reads 3 is read at the hardware-ID column OID followed by ".3".
            String f = Integer.toString(getFeatureIndex(feature));
            res = getString(OID_hpicfWesmLicHwidId + "." + f);
            // A null or empty value counts as a failed read. It is thrown with code 34, and the
            // first catch closes the session and rethrows it unchanged.
            if ((res == null) || res.equals("")) {
                throw new CfgMgrException ("Error retrieving Hardware Id  ", 34);
			}
            close();
        } catch (CfgMgrException ex) {
            close();
            throw ex;
        } catch (Exception e) {
            close();
            // Every other failure, including an IOException from the SNMP calls, is reported as a
            // settings problem with code 25. The original cause is not passed on.
            throw new CfgMgrException("Please check if you have set the communication\n" +
                    "parameters for SNMP settings correctly within PCM", 25);
        }
        
        return res;
    }

    /**
     *  Retrieves licensed feature information from the device
     */
    public FeatureInfo[] getLicenses(DevID devid) throws CfgMgrException  
    {
		FeatureInfo[] finfo = null;		
        try 
        {
            Vector featureList = new Vector();
            open(devid);
            Msg req = m_snmp.createMsg(m_ftarget);
            Pdu pdu = req.getPdu();

            // The three columns are requested together, so each row of the walk carries index,
            // product name and description in that order. The reads below depend on that order.
            pdu.addOid(OID_hpicfWesmLicFgtFgroupIndex);
            pdu.addOid(OID_hpicfWesmLicFgtProductName);
            pdu.addOid(OID_hpicfWesmLicFgtDescription);

            // Now do the walk
            WalkTable walk = m_snmp.walk(m_ftarget, req);

            // Make sure we obtained valid data.
            if (!walk.getEndMsg().isOk()) {
                throw new CfgMgrException("End of message error", 25);
            }

            // Now check the result
            if (walk == null) {
                throw new CfgMgrException("No premium features listed", 25);
            }

            // Get the row and column counts
            int rows = walk.getNumRows();
            int cols = walk.getNumCols();
            // Now build feature info objects from the result table
            for (int r = 0; r < rows; r++)
            {
                // Get the value for each OID specified
                for (int c = 0; c < cols; )
                {
                    // Get the OID (Not used!)
                    walk.getOid(r, c);

                    // Get the value
                    walk.getVal(r, c);
                    // c advances inside these reads, three per pass, so with the three requested
                    // columns each pass of the inner loop consumes one whole row.
                    String sIndex = walk.getVal(r, c++).asString();
                    String sName = walk.getVal(r, c++).asString();
                    String sDesc = walk.getVal(r, c++).asString();
                    FeatureInfo f = new FeatureInfo();
                    f.setFeatureName(sName);

                    // Each row costs two more walks: one over the installed-group column and one
                    // over the uninstalled-group column, both matched against this row's index
                    // text. A table of 4 features therefore costs 1 + 2 × 4 = 9 walks. Both
                    // helpers return false on any error, so a failed check leaves the FeatureInfo
                    // defaults.
                    if(isInstalled(sIndex)) {
                        f.setLicenseStatus(1);
                    }

                    if(isUninstallKeyAvailable(sIndex)) {
                        f.setUninstallkeyAvailable(true);
                    }

                    featureList.add(f);
                }
            }
            // When the table has no rows, the result is an empty array rather than null.
            finfo = new FeatureInfo[featureList.size()];
            for (int i = 0; i < featureList.size(); i++) {
                finfo[i] = (FeatureInfo)featureList.elementAt(i);
            }
            close();
        } catch (CfgMgrException ex) {
            close();
            // Inner CfgMgrException messages, such as the end-of-message error, are wrapped with a
            // support prefix. The inner error code is not carried into the new exception.
            throw new CfgMgrException("Error occurred while fetching premium features.\n" +
             "If the problem persists, contact your HP support representative.\n" +
             "Message returned from the device : " + ex.getMessage());
        } catch (Exception e) {
            close();
            // Failures that are not CfgMgrException are reported with code 22 here, where the
            // other public methods use 25.
            throw new CfgMgrException("Please check if you have set the communication\n" +
                    "parameters for SNMP settings correctly within PCM", 22);
        }
        return finfo;
    }

    /**
     *  Installs the license key for the given feature
     */
    public void installLicenses(DevID devid, String feature,String lkey, boolean savecfg)
    throws CfgMgrException
    {
        // Counts the operations that have completed, so an SNMP write failure can report how far
        // the sequence got. For example, if the put-key write fails, the open, owner read, owner
        // claim and group write have finished and the message says "Executed 4 steps".
        int step = 0;
        // Set only after the owner write succeeds. It gates the release in each catch block, so a
        // refused or failed claim never writes 0 over another manager's ownership.
        boolean owned = false;
        try {
            open(devid);
            step++;
            int currOwner = (int)getLong(OID_hpicfWesmLicOpSemphOwner);
            step++;
            // The license operation objects are guarded by a semaphore. When the owner object
            // reads 0, writing the current ticket value to it claims the semaphore. When it is
            // already owned, the operation is refused and the other owner's claim is kept.
            if(currOwner != NOT_OWNER) {
                throw new CfgMgrException(SEMAPHORE_HELD_REASON);
            }
            setLong(OID_hpicfWesmLicOpSemphOwner, getLong(OID_hpicfWesmLicOpSemphTicket));
            owned = true;
            step++;
            // getFeatureIndex runs a full walk here, between the claim and the remaining writes.
            // An unknown feature name writes group 0.
            setLong(OID_hpicfWesmLicOpFgroup,getFeatureIndex(feature));
            step++;
            setString(OID_hpicfWesmLicOpPutKey,lkey);
            step++;
            // The command is written last, so the group and key are already in place when the
            // operation is issued.
            setLong(OID_hpicfWesmLicOpCommand,OP_PUT);
            step++;
            // The code sleeps once and then reads the result once. Any value other than
            // OP_SUCCESS, including OP_PENDING if the device is still working, is treated as
            // failure. An InterruptedException from the sleep ends up in the general catch as code
            // 25.
            Thread.sleep(TRY_PERIOD);
            int status = (int)getLong(OID_hpicfWesmLicOpResult);
            step++;
            if(status != OP_SUCCESS) {
                getString(OID_hpicfWesmLicOpLicstatus);
                step++;
                // Code 37 reaches the caller, because the CfgMgrException catch below passes
                // ex.getCode() into the wrapped exception.
                throw new CfgMgrException("License cannot be installed", 
                            37);
            }

            // Writing 0 releases the semaphore. Once it is claimed, every failure path below also
            // writes 0 and ignores an IOException from that write, so a failed release never
            // replaces the original error.
            setLong(OID_hpicfWesmLicOpSemphOwner,NOT_OWNER);
            step++;
            close();
        } catch (CfgMgrException ex) {
            try {
                if(owned) {
                    setLong(OID_hpicfWesmLicOpSemphOwner,NOT_OWNER);
                }
            } catch (java.io.IOException ioexc) {}
            close();
            // Wraps the message with a support prefix and keeps the inner code. The uninstall path
            // does not keep it.
            throw new CfgMgrException("Error occurred while installing a premium feature.\n" +
                           "If the problem persists, contact your HP support representative.\n" + 
                           "Message returned from the device : " + ex.getMessage(), ex.getCode());
        } catch (java.io.IOException ioex) {
            try {
                if(owned) {
                    setLong(OID_hpicfWesmLicOpSemphOwner,NOT_OWNER);
                }
            } catch (java.io.IOException ioexc) {}
            close();
            // Only an IOException whose message is exactly one of these two texts gets the
            // settings hint and the step count. Every other message gets the shorter form.
            if( ioex.getMessage().equals("setLong failed") || ioex.getMessage().equals("set oid failed") ) {
                throw new CfgMgrException("Unexpected error occurred while installing a premium feature.\n" + 
                           " Please check if you have set the communication parameters for SNMP settings correctly within PCM.\n" + 
                           "If the problem persists, contact your HP support representative.\n" + 
                           "Message returned from the device : " + ioex.getMessage() + " . Executed " + step + " steps");
            } else {
                throw new CfgMgrException("Unexpected error occurred while installing a premium feature.\n" + 
                            "If the problem persists, contact your HP support representative.\n" + 
                            "Message returned from the device : " + ioex.getMessage());
            }
        } catch (Exception e) {
            // Catches everything else, such as the interrupted sleep or a runtime error. After
            // releasing the semaphore if it is held, this is reported as code 25.
            try {
                if(owned) {
                    setLong(OID_hpicfWesmLicOpSemphOwner,NOT_OWNER);
                }
            } catch (java.io.IOException ioexc) {}
            close();
            throw new CfgMgrException("Please check if you have set the communication\n" +
                    "parameters for SNMP settings correctly within PCM", 25);
        }
    }

    /**
     * Delegates directly to waitForDeviceReboot and returns its ready flag.
     */
    private boolean waitForReboot (DevID devid, long timeout)
            throws CfgMgrException
    {
        boolean bDevReady = false;
        // Perform the device specific version of waitForReboot.
        bDevReady = waitForDeviceReboot (devid, timeout);
        return bDevReady;
    }


    /**
     * Called to determine the reboot status of a given switch.  The method first
     * pauses (crudely) to make sure the reboot actually happens.  After this
     * initial pause, successive SNMP attempts are made until a reboot is detected
     * or the timeout is exceeded.  This method uses getSysOID but will work with /
     * any required SNMP MIB OID.
     * A careful check is made to ensure that the timeout passed is used within this
     * method to prevent processes from locking up.
     */
    private boolean waitForDeviceReboot(DevID devid, long timeout)
            throws CfgMgrException
    {
    	System.out.println("CmLorenz::waitForReboot devid=" + devid.toString() + " \ttimeout=" + timeout);

        // Crude pause to let the reboot actually kick-off
        try { Thread.sleep (INITIAL_WAIT); } catch (InterruptedException ie){}

        int loop = 0;
        boolean bDevReady = false;
        // t1 is taken after the initial pause, so the timeout covers only the polling loop.
        long t1 = System.currentTimeMillis();
        long t2 = System.currentTimeMillis();
        long elapsed = t2 - t1;
        // Worked example: with a timeout of 30000 and a device that keeps failing fast, each pass
        // takes at least TRY_PERIOD. Probes happen at elapsed 0, 2000 … 28000, at most 15
        // attempts, and the whole call takes about 40 seconds including the initial pause.
        while ((bDevReady == false) && (elapsed < timeout))
        {
            loop++;
            try
            {
                // Only an IOException is treated as "not reachable yet" and leads to another
                // attempt. Any successful reply marks the device ready.
                getSysOID (devid); // Place required MIB query here
                bDevReady = true;
            }
            catch (IOException e)
            {
                System.out.println("CmLorenzProteusDriver:waitForReboot waiting for reboot: attempt=" + loop +
                               " Elapsed=" + elapsed);
            }

            // The pause also runs after a successful probe, so a ready device still costs one
            // extra TRY_PERIOD before the method returns.
            try { Thread.sleep (TRY_PERIOD); } catch (InterruptedException ie){}
            t2 = System.currentTimeMillis();
            elapsed = t2 - t1;
            System.out.println("elapsed is "+elapsed+"timeout is "+timeout);
        }
        System.out.println("bDevReady [][][][]"+bDevReady);
        System.out.println("CmLorenzProteusDriver::waitForReboot Complete bDevRead=" + bDevReady +
                           " \tElapsed=" + elapsed);
        return bDevReady;
    }
    /**
     * Removes the license of the given feature and
     * returns a string containing the uninstall verification key
     */
    public String unInstallLicenses(DevID devid,String feature, boolean savecfg)
                        throws CfgMgrException
    {
        // Stays empty unless the verification key read succeeds, because every failure below
        // throws.
        String res = "";
        int step = 0;
        boolean owned = false;
        try {
            open(devid);
            step++;
            int currOwner = (int)getLong(OID_hpicfWesmLicOpSemphOwner);
            step++;
            if(currOwner != NOT_OWNER) { 
                throw new CfgMgrException(SEMAPHORE_HELD_REASON);
            }
            setLong(OID_hpicfWesmLicOpSemphOwner, getLong(OID_hpicfWesmLicOpSemphTicket));
            owned = true;
            step++;
            setLong(OID_hpicfWesmLicOpFgroup,getFeatureIndex(feature));
            step++;
            // In place of the key write used for install, removal writes FGROUP_DATA to the
            // remove-data object. The command object then receives OP_REMOVE.
            setLong(OID_hpicfWesmLicOpRemoveFgroupData, FGROUP_DATA);
            step++;
            setLong(OID_hpicfWesmLicOpCommand,OP_REMOVE);
            step++;
            Thread.sleep(TRY_PERIOD);
            int status = (int)getLong(OID_hpicfWesmLicOpResult);
            step++;
            if(status != OP_SUCCESS) {
                // On failure, the status object is read as a number to choose the message.
                // LIC_PRE_INSTALLED gives the fixed pre-installed text; any other value, for
                // example 4, gives "Error code 4".
                int reason = (int)getLong(OID_hpicfWesmLicOpLicstatus);
                if (reason == LIC_PRE_INSTALLED) {
                    throw new CfgMgrException(PRE_INSTALLED_REASON);
                }
                else {
                    throw new CfgMgrException("Error code " + reason);
                }
            }
            step++;
            // The key is read while this manager still holds the semaphore, before the release
            // below.
            res = getString(OID_hpicfWesmLicOpRemoveVerificationKey);

            step++;
            setLong(OID_hpicfWesmLicOpSemphOwner,NOT_OWNER);
            step++;
            close();
        } catch (CfgMgrException ex) {
            try {
                if(owned) {
                    setLong(OID_hpicfWesmLicOpSemphOwner,NOT_OWNER);
                }
            } catch (java.io.IOException ioexc) {}
            close();
            // Unlike installLicenses, this wrap does not pass the inner error code, so the
            // pre-installed and semaphore cases reach the caller only through the message text.
            throw new CfgMgrException("Error occurred while uninstalling a premium feature.\n" + 
                            "If the problem persists, contact your HP support representative.\n" +
                            "Message returned from the device : " + ex.getMessage());            
        } catch (java.io.IOException ioex) {
            try {
                if(owned) {
                    setLong(OID_hpicfWesmLicOpSemphOwner,NOT_OWNER);
                }
            } catch (java.io.IOException ioexc) {}
            close();
            // Same split as in installLicenses: only the two SNMP set-failure texts get the
            // settings hint and the count of completed steps.
            if( ioex.getMessage().equals("setLong failed") || ioex.getMessage().equals("set oid failed") ) {
                throw new CfgMgrException("Unexpected error occurred while uninstalling a premium feature.\n" + 
                      "Please check if you have set the communication parameters for SNMP settings correctly within PCM.\n" + 
                      "If the problem persists, contact your HP support representative.\n" + 
                      "Message returned from the device : " + ioex.getMessage() + " . Executed " + step + " steps");
            } else {
                throw new CfgMgrException("Unexpected error occurred while uninstalling a premium feature.\n" + 
                              "If the problem persists, contact your HP support representative.\n" + 
                              "Message returned from the device : " + ioex.getMessage());
            }
        } catch (Exception e) {
            try {
                if(owned) {
                    setLong(OID_hpicfWesmLicOpSemphOwner,NOT_OWNER);
                }
            } catch (java.io.IOException ioexc) {}
            close();
            throw new CfgMgrException("Please check if you have set the communication" +
                        "parameters for SNMP settings correctly within PCM", 25);
        }
        return res;
    }

    /**
     * Returns the uninstall verification keys for any uninstalled licenses
     */
    public  FeatureInfo[] getUninstalledLicenseKeys(DevID devid)
    throws CfgMgrException                  
    {
        FeatureInfo[] finfo = null;
        try {
            open(devid);
            Vector featureList = new Vector();
            Msg req = m_snmp.createMsg(m_ftarget);
            Pdu pdu = req.getPdu();

            // Two columns: the uninstalled feature-group index, then its verification key. Each
            // pass of the inner loop reads two values.
            pdu.addOid(OID_hpicfWesmLicUninstalledFgroup);
            pdu.addOid(OID_hpicfWesmLicUninstalledVerificationKey);

            // Now do the walk
            WalkTable walk = m_snmp.walk(m_ftarget, req);

            // Make sure we obtained valid data.
            if (!walk.getEndMsg().isOk()) {
                throw new CfgMgrException("End of message error", 25);
            }

            // Now check the result
            if (walk == null) {
                throw new CfgMgrException("No uninstall verification keys listed", 25);
            }

            // Get the row and column counts
            int rows = walk.getNumRows();
            int cols = walk.getNumCols();
                // Now build feature info objects from the result table
            for (int r = 0; r < rows; r++)
            {
                // Get the value for each OID specified
                for (int c = 0; c < cols; )
                {
                    // Get the OID (Not used!)
                    walk.getOid(r, c);

                    // Get the value
                    walk.getVal(r, c);
                    String sName = walk.getVal(r, c++).asString();
                    String sKey = walk.getVal(r, c++).asString();
                    FeatureInfo f = new FeatureInfo();
                    // The group column holds an index, and getFeatureName walks the feature table
                    // to turn it into a product name. This adds one walk per row, and the name is
                    // empty when no index matches.
                    sName = getFeatureName(sName);
                    f.setFeatureName(sName);
                    f.setUninstallKey(sKey);
                    // Each row comes from the uninstalled table, so every entry returned here is
                    // marked as having a key.
                    f.setUninstallkeyAvailable(true);
                    featureList.add(f);
                }
            }
            finfo = new FeatureInfo[featureList.size()];
            for (int i = 0; i < featureList.size(); i++) {
                finfo[i] = (FeatureInfo)featureList.elementAt(i);
            }
            close();
        } catch (CfgMgrException ex) {
            close();
            throw new CfgMgrException("Error occurred while fetching uninstall verification keys.\n" +
                    "If the problem persists, contact your HP support representative.\n" +
                    "Message returned from the device : " + ex.getMessage());
        } catch (Exception e) {
            close();
            throw new CfgMgrException("Please check if you have set the communication\n" +
                    "parameters for SNMP settings correctly within PCM", 25);
        }
        return finfo;
    }


    /**
     * Check if a particular feature group is installed
     */
    private boolean isInstalled(String featureGroup) throws CfgMgrException
    {
        // Relies on the session opened by the caller; it is only called from getLicenses after
        // open. One column is walked, so each pass reads a single value.
        try {
            Msg req = m_snmp.createMsg(m_ftarget);
            Pdu pdu = req.getPdu();
            pdu.addOid(OID_hpicfWesmLicInstalledFgroup);
            WalkTable walk = m_snmp.walk(m_ftarget, req);
            if (!walk.getEndMsg().isOk()) {
                return false;
            }
            if (walk == null) {
                return false;
            }
            int rows = walk.getNumRows();
            int cols = walk.getNumCols();
            for (int r = 0; r < rows; r++)
            {
                // Get the value for each OID specified
                for (int c = 0; c < cols; )
                {
                    walk.getOid(r, c);

                    // Get the value
                    walk.getVal(r, c);
                    String sName = walk.getVal(r, c++).asString();
                    // An exact, case-sensitive match against the index text from the feature
                    // table. The method returns on the first hit.
                    if(sName.equals(featureGroup)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            // Any failure, including a device error, reads as "not installed" rather than
            // propagating.
            return false;
        }
    }

    /** Check if uninstall key is available for a particular feature group */
	
    private boolean isUninstallKeyAvailable(String featureGroup) 
        throws CfgMgrException
    {
        // Works like isInstalled, but over the uninstalled-group column. In getLicenses, a match
        // sets the uninstall-key flag for that feature.
        try 
		{
			Msg req = m_snmp.createMsg(m_ftarget);
            Pdu pdu = req.getPdu();
            pdu.addOid(OID_hpicfWesmLicUninstalledFgroup);
            WalkTable walk = m_snmp.walk(m_ftarget, req);
            if (!walk.getEndMsg().isOk()) {
                return false;
            }
            if (walk == null) {
                return false;
            }
            int rows = walk.getNumRows();
            int cols = walk.getNumCols();
            for (int r = 0; r < rows; r++)
			{
                for (int c = 0; c < cols; )
				{
                    walk.getOid(r, c);
                    walk.getVal(r, c);
                    String sName = walk.getVal(r, c++).asString();
                    if(sName.equals(featureGroup)) {
                        return true;
                }
            }
			}
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     *  Get the index of a particular feature group
     */
    private int getFeatureIndex(String feature)
    throws CfgMgrException
    {
        // Stays 0 when no row's product name matches, and callers write or read with that 0.
        int result = 0;
        try {
            Msg req = m_snmp.createMsg(m_ftarget);
            Pdu pdu = req.getPdu();
            pdu.addOid(OID_hpicfWesmLicFgtFgroupIndex);
            pdu.addOid(OID_hpicfWesmLicFgtProductName);
            WalkTable walk = m_snmp.walk(m_ftarget, req);
            // Make sure we obtained valid data.
            if (!walk.getEndMsg().isOk()) {
                throw new CfgMgrException("End of message error while retrieving premium features", 25);
            }

            // Now check the result
            if (walk == null) {
                throw new CfgMgrException("Could not fetch the list of premium features", 25);
            }

            // Get the row and column counts
            int rows = walk.getNumRows();
            int cols = walk.getNumCols();
                // Now build feature info objects from the result table
            for (int r = 0; r < rows; r++)
            {
                // Get the value for each OID specified
                for (int c = 0; c < cols; )
                {
                    // Get the OID (Not used!)
                    walk.getOid(r, c);

                    // Get the value
                    walk.getVal(r, c);
                    int sIndex = walk.getVal(r, c++).asInt();
                    String sName = walk.getVal(r, c++).asString();
                    // A case-insensitive match on the product name. The break ends only the column
                    // loop, so later rows are still scanned, and a later row with the same name
                    // would replace the result.
                    if(sName.equalsIgnoreCase(feature)) {
                        result = sIndex;
                        break;
                    }
                }
            }
        } catch (Exception e) {
                // Every exception, including the CfgMgrExceptions thrown above, is rethrown with
                // its message and code 0. Callers therefore see code 0 rather than 25 for these
                // lookups.
                throw new CfgMgrException (e.getMessage(), 0);
        }
        return result;
    }

    /**
     *  wherein we can get the name based on the product idx
     */
     
    private String getFeatureName(String feature) throws CfgMgrException
    {
        // The reverse of getFeatureIndex: it maps an index, given as text, to a product name, and
        // returns an empty string when nothing matches.
        String result = "";
        try {
            Msg req = m_snmp.createMsg(m_ftarget);
            Pdu pdu = req.getPdu();
            pdu.addOid(OID_hpicfWesmLicFgtFgroupIndex);
            pdu.addOid(OID_hpicfWesmLicFgtProductName);
            WalkTable walk = m_snmp.walk(m_ftarget, req);
            // Make sure we obtained valid data.
            if (!walk.getEndMsg().isOk()) {
                throw new CfgMgrException("End of message error while retrieving premium features", 25);
            }

            // Now check the result
            if (walk == null) {
                throw new CfgMgrException("Could not fetch the list of premium features", 25);
            }

            // Get the row and column counts
            int rows = walk.getNumRows();
            int cols = walk.getNumCols();
                // Now build feature info objects from the result table
            for (int r = 0; r < rows; r++)
            {
                // Get the value for each OID specified
                for (int c = 0; c < cols; )
                {
                    // Get the OID (Not used!)
                    walk.getOid(r, c);

                    // Get the value
                    walk.getVal(r, c);
                    String sIndex = walk.getVal(r, c++).asString();
                    String sName = walk.getVal(r, c++).asString();
                    // Compares index text case-insensitively. For example, "3" matches a row whose
                    // index reads 3 but not one that reads "03".
                    if(sIndex.equalsIgnoreCase(feature)) {
                        result = sName;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            throw new CfgMgrException (e.getMessage(), 0);
        }
        return result;
    }

    /**
     * OIDs ending in .0 are scalar objects, read and written directly with getLong, setLong and
     * setString. The others are table columns: they are walked whole, or, for the hardware ID,
     * read with a feature index appended.
     */
    private static final String OID_hpicfWesmLicFgtFgroupIndex   = "1.3.6.1.4.1.11.2.3.7.11.17.11.3.2.1.1";
    private static final String OID_hpicfWesmLicFgtProductName   = "1.3.6.1.4.1.11.2.3.7.11.17.11.3.2.1.2";
    private static final String OID_hpicfWesmLicFgtDescription   = "1.3.6.1.4.1.11.2.3.7.11.17.11.3.2.1.3";
    private static final String OID_hpicfWesmLicInstalledFgroup    = "1.3.6.1.4.1.11.2.3.7.11.17.11.3.4.1.2";
    private static final String OID_hpicfWesmLicUninstalledFgroup    = "1.3.6.1.4.1.11.2.3.7.11.17.11.3.5.1.2";
    private static final String OID_hpicfWesmLicUninstalledVerificationKey    = "1.3.6.1.4.1.11.2.3.7.11.17.11.3.5.1.4";
    private static final String OID_hpicfWesmLicHwidId    = "1.3.6.1.4.1.11.2.3.7.11.17.11.3.3.1.2";
    private static final String OID_hpicfWesmLicOpSemphOwner     = "1.3.6.1.4.1.11.2.3.7.11.17.11.3.14.0";
    private static final String OID_hpicfWesmLicOpSemphTicket    = "1.3.6.1.4.1.11.2.3.7.11.17.11.3.13.0";
    private static final String OID_hpicfWesmLicOpFgroup         = "1.3.6.1.4.1.11.2.3.7.11.17.11.3.6.0";
    private static final String OID_hpicfWesmLicOpPutKey         = "1.3.6.1.4.1.11.2.3.7.11.17.11.3.7.0";
    private static final String OID_hpicfWesmLicOpRemoveFgroupData = "1.3.6.1.4.1.11.2.3.7.11.17.11.3.8.0";
    private static final String OID_hpicfWesmLicOpCommand        = "1.3.6.1.4.1.11.2.3.7.11.17.11.3.9.0";
    private static final String OID_hpicfWesmLicOpResult         = "1.3.6.1.4.1.11.2.3.7.11.17.11.3.10.0";
    private static final String OID_hpicfWesmLicOpLicstatus      = "1.3.6.1.4.1.11.2.3.7.11.17.11.3.11.0";
    private static final String OID_hpicfWesmLicOpRemoveVerificationKey   = "1.3.6.1.4.1.11.2.3.7.11.17.11.3.12.0";

    private static final int OWNER          = 1;
    /**
     * Owner value meaning the semaphore is free. Both license operations require it before
     * claiming and write it back to release.
     */
    private static final int NOT_OWNER      = 0;
    /**
     * Command values written to the command object to start an install or a removal.
     */
    private static final int OP_PUT         = 1;
    private static final int OP_REMOVE      = 2;

    /**
     * Values of the result object. The license operations compare only against OP_SUCCESS.
     */
    private static final int OP_SUCCESS     = 1;
    private static final int OP_FAILURE     = 2;
    private static final int OP_PENDING     = 3;


    /**
     * Runs the public calls in order against the host named by the first argument, or a fixed test
     * address: list licenses, read one feature's hardware ID, list uninstalled keys, then install
     * a key. The read and write community names are set on the DevID before the first call.
     */
    public static void main(String[] arg) throws Exception {
        InetAddress addr = InetAddress.getByName(arg.length > 0 ? arg[0] : "203.0.113.10");
        DevID devid = new DevID(addr, null);
        devid.setSnmpWriteCommName("private");
        devid.setSnmpReadCommName("private");
        CmLorenzProteusDriver driver = new CmLorenzProteusDriver();
        FeatureInfo[] f = driver.getLicenses(devid);
        for (int i = 0; i < f.length; i++) {
            f[i].printAll();
        }
        String hwid = driver.getLicensesHardwareID(devid, "radio-ports");
        System.out.println("hwid is - " + hwid);
        System.out.println("getting uninstall keys.........");
        FeatureInfo[] f1 = driver.getUninstalledLicenseKeys(devid);
        for (int i = 0; i < f1.length; i++) {
            f1[i].printAll();
        }
        System.out.println("installing now...........");
        driver.installLicenses(devid, "radio-ports","LICENSE-KEY-PLACEHOLDER",true);

    }
}
