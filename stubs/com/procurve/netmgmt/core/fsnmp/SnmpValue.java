// Stand-in for the host's SNMP library (fsnmp), which no registry serves: one value of a walk.
package com.procurve.netmgmt.core.fsnmp;

import org.snmp4j.smi.Variable;

public class SnmpValue {

    private final Variable m_variable;

    SnmpValue(Variable variable) {
        m_variable = variable;
    }

    public String asString() {
        return m_variable.toString();
    }

    public int asInt() {
        return m_variable.toInt();
    }
}
