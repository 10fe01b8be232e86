// Stand-in for the host framework's SNMP device base class, which no registry serves. It talks real
// SNMP v2c through the fsnmp stand-in to the port named by the system property snmp.port
// (default 161).
package com.hp.nis.drivers.util;

import com.hp.nis.doloader.DevID;
import com.procurve.netmgmt.core.fsnmp.SnmpSession;
import com.procurve.netmgmt.core.fsnmp.SnmpTarget;

import java.io.IOException;

import org.snmp4j.PDU;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * open closes any earlier session, then builds a target from the DevID's address and communities
 * and a fresh session. Each get or set sends one binding and raises IOException on no response or
 * an error status; getString turns an exception value into null, and getSysOID opens lazily.
 */
public class GenDevice {

    private static final String OID_sysObjectID = "1.3.6.1.2.1.1.2.0";

    protected SnmpSession m_snmp;
    protected SnmpTarget m_ftarget;

    public void open(DevID devid) throws IOException {
        close();
        m_ftarget = new SnmpTarget(devid.getAddress(), Integer.getInteger("snmp.port", 161),
                devid.getSnmpReadCommName(), devid.getSnmpWriteCommName());
        m_snmp = new SnmpSession();
    }

    public void close() {
        if (m_snmp != null)
            m_snmp.close();
        m_snmp = null;
    }

    /**
     * The value as text, or null when the device has no such instance.
     */
    public String getString(String oid) throws IOException {
        Variable value = get(oid);
        return value.isException() ? null : value.toString();
    }

    public long getLong(String oid) throws IOException {
        Variable value = get(oid);
        if (value.isException())
            throw new IOException("No such instance " + oid);
        return value.toLong();
    }

    public void setLong(String oid, long value) throws IOException {
        set(oid, new Integer32((int) value), "setLong failed");
    }

    public void setString(String oid, String value) throws IOException {
        set(oid, new OctetString(value), "set oid failed");
    }

    public String getSysOID(DevID devid) throws IOException {
        if (m_snmp == null)
            open(devid);
        return getString(OID_sysObjectID);
    }

    private Variable get(String oid) throws IOException {
        PDU response = send(PDU.GET, new VariableBinding(new OID(oid)));
        if (response == null || response.getErrorStatus() != PDU.noError)
            throw new IOException("SNMP get of " + oid + " failed");
        return response.get(0).getVariable();
    }

    private void set(String oid, Variable value, String failure) throws IOException {
        PDU response = send(PDU.SET, new VariableBinding(new OID(oid), value));
        if (response == null || response.getErrorStatus() != PDU.noError)
            throw new IOException(failure);
    }

    private PDU send(int type, VariableBinding binding) throws IOException {
        if (m_snmp == null)
            throw new IOException("SNMP session not open");
        PDU request = new PDU();
        request.setType(type);
        request.add(binding);
        return m_snmp.send(m_ftarget, request);
    }
}
