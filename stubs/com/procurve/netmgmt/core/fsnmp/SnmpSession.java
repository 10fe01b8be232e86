// Stand-in for the host's SNMP library (fsnmp), which no registry serves: an SNMP v2c session over
// SNMP4J, with table walks through SNMP4J's TableUtils.
package com.procurve.netmgmt.core.fsnmp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

public class SnmpSession {

    private final Snmp m_snmp;

    public SnmpSession() throws IOException {
        m_snmp = new Snmp(new DefaultUdpTransportMapping());
        m_snmp.listen();
    }

    public Msg createMsg(SnmpTarget target) {
        return new Msg(new Pdu(), true);
    }

    public WalkTable walk(SnmpTarget target, Msg msg) {
        OID[] columns = msg.getPdu().getOids();
        TableUtils table = new TableUtils(m_snmp, new DefaultPDUFactory(PDU.GETNEXT));
        List<VariableBinding[]> rows = new ArrayList<>();
        boolean ok = true;
        for (TableEvent event : table.getTable(target.target(false), columns, null, null)) {
            if (event.isError())
                ok = false;
            else if (event.getColumns() != null)
                rows.add(event.getColumns());
        }
        return new WalkTable(rows, columns.length, new Msg(msg.getPdu(), ok));
    }

    /**
     * Sends a GET with the read community or a SET with the write community; the response, or
     * null when the device does not answer.
     */
    public PDU send(SnmpTarget target, PDU request) throws IOException {
        return m_snmp.send(request, target.target(request.getType() == PDU.SET)).getResponse();
    }

    public void close() {
        try {
            m_snmp.close();
        } catch (IOException e) {
        }
    }
}
