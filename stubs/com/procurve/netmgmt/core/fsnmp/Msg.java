// Stand-in for the host's SNMP library (fsnmp), which no registry serves: a request or the message
// that ended a walk.
package com.procurve.netmgmt.core.fsnmp;

public class Msg {

    private final Pdu m_pdu;
    private final boolean m_ok;

    Msg(Pdu pdu, boolean ok) {
        m_pdu = pdu;
        m_ok = ok;
    }

    public Pdu getPdu() {
        return m_pdu;
    }

    public boolean isOk() {
        return m_ok;
    }
}
