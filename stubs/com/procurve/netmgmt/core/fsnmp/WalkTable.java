// Stand-in for the host's SNMP library (fsnmp), which no registry serves: the result of a table
// walk, one row per table index and one column per OID in the order they were added.
package com.procurve.netmgmt.core.fsnmp;

import java.util.List;

import org.snmp4j.smi.VariableBinding;

public class WalkTable {

    private final List<VariableBinding[]> m_rows;
    private final int m_cols;
    private final Msg m_endMsg;

    WalkTable(List<VariableBinding[]> rows, int cols, Msg endMsg) {
        m_rows = rows;
        m_cols = cols;
        m_endMsg = endMsg;
    }

    public Msg getEndMsg() {
        return m_endMsg;
    }

    public int getNumRows() {
        return m_rows.size();
    }

    public int getNumCols() {
        return m_cols;
    }

    public String getOid(int row, int col) {
        return m_rows.get(row)[col].getOid().toString();
    }

    public SnmpValue getVal(int row, int col) {
        return new SnmpValue(m_rows.get(row)[col].getVariable());
    }
}
