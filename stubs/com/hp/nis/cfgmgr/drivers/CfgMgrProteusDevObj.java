// Stand-in for the config-manager host's driver interface, which no registry serves. The host
// loads a driver through it.
package com.hp.nis.cfgmgr.drivers;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.DeviceDataIF;

public interface CfgMgrProteusDevObj {

    void initialize(PropertyDB propertyDet);

    boolean myDevice(DeviceDataIF devIf);

    int getVersion();

    String getLicensesHardwareID(DevID devid, String feature) throws CfgMgrException;

    FeatureInfo[] getLicenses(DevID devid) throws CfgMgrException;

    void installLicenses(DevID devid, String feature, String lkey, boolean savecfg) throws CfgMgrException;

    String unInstallLicenses(DevID devid, String feature, boolean savecfg) throws CfgMgrException;

    FeatureInfo[] getUninstalledLicenseKeys(DevID devid) throws CfgMgrException;
}
