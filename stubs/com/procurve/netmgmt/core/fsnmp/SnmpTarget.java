// Stand-in for the host's SNMP library (fsnmp), which no registry serves: the device a session
// talks to, with its read and write communities, for SNMP v2c through SNMP4J.
package com.procurve.netmgmt.core.fsnmp;

import java.net.InetAddress;

import org.snmp4j.CommunityTarget;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;

public class SnmpTarget {

    private static final long TIMEOUT = 1000;

    private final UdpAddress m_address;
    private final String m_readCommunity;
    private final String m_writeCommunity;

    public SnmpTarget(InetAddress address, int port, String readCommunity, String writeCommunity) {
        m_address = new UdpAddress(address, port);
        m_readCommunity = readCommunity;
        m_writeCommunity = writeCommunity;
    }

    CommunityTarget<UdpAddress> target(boolean write) {
        CommunityTarget<UdpAddress> target = new CommunityTarget<>(m_address,
                new OctetString(write ? m_writeCommunity : m_readCommunity));
        target.setVersion(SnmpConstants.version2c);
        target.setTimeout(TIMEOUT);
        target.setRetries(1);
        return target;
    }
}
