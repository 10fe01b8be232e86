// Stand-in for the host's SNMP library (fsnmp), which no registry serves: the OIDs of a request.
package com.procurve.netmgmt.core.fsnmp;

import java.util.ArrayList;
import java.util.List;

import org.snmp4j.smi.OID;

public class Pdu {

    private final List<OID> m_oids = new ArrayList<>();

    public void addOid(String oid) {
        m_oids.add(new OID(oid));
    }

    OID[] getOids() {
        return m_oids.toArray(new OID[0]);
    }
}
