// Stand-in for the config-manager host's device identity, which no registry serves. It carries the
// device's address with its CLI and SNMP access settings.
package com.hp.nis.doloader;

import java.net.InetAddress;

/**
 * Address and name are fixed at construction; CLI and SNMP settings stay null or zero until set,
 * and toString prints the host address followed by the name in parentheses.
 */
public class DevID {

    private final InetAddress m_address;
    private final String m_name;
    private String m_cliUser;
    private String m_cliPassword;
    private String m_cliEnableUser;
    private String m_cliEnablePassword;
    private int m_cliTimeout;
    private String m_snmpReadCommName;
    private String m_snmpWriteCommName;

    public DevID(InetAddress address, String name) {
        m_address = address;
        m_name = name;
    }

    public InetAddress getAddress() {
        return m_address;
    }

    public void setCliParameters(String user, String password, String enableUser,
            String enablePassword, String options) {
        m_cliUser = user;
        m_cliPassword = password;
        m_cliEnableUser = enableUser;
        m_cliEnablePassword = enablePassword;
    }

    public String getCliUser() {
        return m_cliUser;
    }

    public String getCliPassword() {
        return m_cliPassword;
    }

    public String getCliEnableUser() {
        return m_cliEnableUser;
    }

    public String getCliEnablePassword() {
        return m_cliEnablePassword;
    }

    public void setCliTimeout(int milliseconds) {
        m_cliTimeout = milliseconds;
    }

    public int getCliTimeout() {
        return m_cliTimeout;
    }

    public void setSnmpReadCommName(String community) {
        m_snmpReadCommName = community;
    }

    public String getSnmpReadCommName() {
        return m_snmpReadCommName;
    }

    public void setSnmpWriteCommName(String community) {
        m_snmpWriteCommName = community;
    }

    public String getSnmpWriteCommName() {
        return m_snmpWriteCommName;
    }

    public String toString() {
        return m_address.getHostAddress() + " (" + m_name + ")";
    }
}
