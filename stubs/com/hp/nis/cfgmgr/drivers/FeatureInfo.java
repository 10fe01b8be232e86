// Stand-in for the config-manager host's licence record, which no registry serves. The CLI driver
// sets the status 0 not installed, 1 installed, 2 uninstalled, 3 permanent.
package com.hp.nis.cfgmgr.drivers;

public class FeatureInfo {

    private String m_featureName;
    private int m_licenseStatus;
    private String m_uninstallKey;
    private boolean m_uninstallkeyAvailable;

    public void setFeatureName(String featureName) {
        m_featureName = featureName;
    }

    public String getFeatureName() {
        return m_featureName;
    }

    public void setLicenseStatus(int licenseStatus) {
        m_licenseStatus = licenseStatus;
    }

    public int getLicenseStatus() {
        return m_licenseStatus;
    }

    public void setUninstallKey(String uninstallKey) {
        m_uninstallKey = uninstallKey;
    }

    public String getUninstallKey() {
        return m_uninstallKey;
    }

    public void setUninstallkeyAvailable(boolean available) {
        m_uninstallkeyAvailable = available;
    }

    public boolean isUninstallkeyAvailable() {
        return m_uninstallkeyAvailable;
    }

    public void printAll() {
        System.out.println("feature=" + m_featureName + " status=" + m_licenseStatus
                + " uninstallKey=" + m_uninstallKey + " uninstallKeyAvailable=" + m_uninstallkeyAvailable);
    }
}
