// Stand-in for a Lorenz or Tokster device's SNMP agent: no device is to be had here. A small SNMP
// v2c agent on 127.0.0.1, on SNMP4J, over a sorted map of the licence OIDs the drivers use. It keeps
// licence state and computes hardware ids and verification keys from the feature name and its
// serial number. It accepts no licence key: it stands in for the device's licence check, which
// stays in force. Requests with another community are ignored, so they time out.
//   java -cp ... com.hp.nis.drivers.util.ProteusSnmpDevice PORT lorenz|tokster COMMUNITY FEATURE[=installed|=preinstalled|=uninstalled] ...
package com.hp.nis.drivers.util;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The constructor numbers features from 1, fills their rows under base.2 to base.4 and the scalars
 * base.6.0 to base.14.0 (ticket 1, others empty or 0), then listens. GET looks up exactly, GETNEXT
 * takes the next higher key, and SET goes through set; writing the command scalar runs execute on
 * the feature index in the group scalar, and a successful remove publishes an uninstall key.
 */
public class ProteusSnmpDevice implements CommandResponder {

    private static final String LORENZ_BASE = "1.3.6.1.4.1.11.2.3.7.11.17.11.3";
    private static final String TOKSTER_BASE = "1.3.6.1.4.1.11.2.3.7.11.50.14.3";
    private static final String SERIAL = "SG91SNMP0042";

    // licence-operation scalars, each at base.N.0
    private static final int FGROUP = 6;
    private static final int PUT_KEY = 7;
    private static final int REMOVE_DATA = 8;
    private static final int COMMAND = 9;
    private static final int RESULT = 10;
    private static final int LICSTATUS = 11;
    private static final int VERIFICATION_KEY = 12;
    private static final int TICKET = 13;
    private static final int OWNER = 14;

    private static final int OP_REMOVE = 2;
    private static final int OP_SUCCESS = 1;
    private static final int OP_FAILURE = 2;
    private static final int LIC_REMOVED = 1;
    private static final int LIC_KEY_INVALID = 2;
    private static final int LIC_NOT_INSTALLED = 3;
    private static final int LIC_PRE_INSTALLED = 6;

    private final int[] m_base;
    private final String m_community;
    private final TreeMap<OID, Variable> m_mib = new TreeMap<>();
    private final Set<Integer> m_preinstalled = new HashSet<>();
    private final Snmp m_snmp;

    public ProteusSnmpDevice(int port, String product, String community, String[] features)
            throws IOException {
        m_base = new OID(product.equals("lorenz") ? LORENZ_BASE : TOKSTER_BASE).getValue();
        m_community = community;
        for (int i = 1; i <= features.length; i++) {
            String[] f = features[i - 1].split("=");
            String state = f.length > 1 ? f[1] : "";
            m_mib.put(oid(2, 1, 1, i), new Integer32(i));
            m_mib.put(oid(2, 1, 2, i), new OctetString(f[0]));
            m_mib.put(oid(2, 1, 3, i), new OctetString("Premium feature group " + f[0]));
            m_mib.put(oid(3, 1, 2, i), new OctetString(code(f[0] + "@" + SERIAL) + "-" + code(SERIAL + "@" + f[0])));
            if (state.equals("installed") || state.equals("preinstalled"))
                m_mib.put(oid(4, 1, 2, i), new Integer32(i));
            if (state.equals("preinstalled"))
                m_preinstalled.add(i);
            if (state.equals("uninstalled"))
                uninstall(i);
        }
        for (int n = FGROUP; n <= OWNER; n++)
            m_mib.put(oid(n, 0), n == PUT_KEY || n == VERIFICATION_KEY ? new OctetString() : new Integer32(n == TICKET ? 1 : 0));
        m_snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getLoopbackAddress(), port)));
        m_snmp.addCommandResponder(this);
        m_snmp.listen();
    }

    public static void main(String[] args) throws Exception {
        String[] features = new String[args.length - 3];
        System.arraycopy(args, 3, features, 0, features.length);
        new ProteusSnmpDevice(Integer.parseInt(args[0]), args[1], args[2], features);
        System.out.println("SNMP device stand-in (" + args[1] + ") listening on 127.0.0.1:" + args[0]);
        Thread.currentThread().join();
    }

    public void close() throws IOException {
        m_snmp.close();
    }

    public synchronized <A extends Address> void processPdu(CommandResponderEvent<A> event) {
        PDU request = event.getPDU();
        if (request == null || !m_community.equals(new String(event.getSecurityName())))
            return;
        int type = request.getType();
        if (type != PDU.GET && type != PDU.GETNEXT && type != PDU.SET)
            return;
        PDU response = new PDU();
        response.setType(PDU.RESPONSE);
        response.setRequestID(request.getRequestID());
        for (int i = 0; i < request.size(); i++) {
            OID oid = request.get(i).getOid();
            if (type == PDU.GET) {
                Variable value = m_mib.get(oid);
                response.add(new VariableBinding(oid, value != null ? value : Null.noSuchInstance));
            } else if (type == PDU.GETNEXT) {
                Map.Entry<OID, Variable> next = m_mib.higherEntry(oid);
                response.add(next != null ? new VariableBinding(next.getKey(), next.getValue())
                        : new VariableBinding(oid, Null.endOfMibView));
            } else {
                response.add(request.get(i));
                if (response.getErrorStatus() == PDU.noError && !set(oid, request.get(i).getVariable())) {
                    response.setErrorStatus(PDU.notWritable);
                    response.setErrorIndex(i + 1);
                }
            }
        }
        event.setProcessed(true);
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
                    event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
                    event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
        } catch (MessageException e) {
            System.out.println("Cannot answer: " + e.getMessage());
        }
    }

    /**
     * Applies a SET to a writable licence-operation scalar of the same syntax; false otherwise.
     * The owner takes the ticket value while free, or 0, which frees it for the next ticket.
     */
    private boolean set(OID oid, Variable value) {
        Variable old = m_mib.get(oid);
        // Only OIDs two labels past the base give a scalar number, e.g. base.9.0 gives 9; of 6 to
        // 14, just 6 to 9 and 14 are writable.
        int n = oid.size() == m_base.length + 2 ? oid.get(m_base.length) : 0;
        if (old == null || old.getSyntax() != value.getSyntax() || n < FGROUP || n > OWNER
                || (n > COMMAND && n < OWNER))
            return false;
        if (n == OWNER) {
            int ticket = m_mib.get(oid(TICKET, 0)).toInt();
            // With ticket 1 and owner 0, writing 1 claims it; further non-zero writes fail until 0
            // frees it, which raises the ticket to 2.
            if (value.toInt() != 0 && (value.toInt() != ticket || old.toInt() != 0))
                return false;
            if (value.toInt() == 0 && old.toInt() != 0)
                m_mib.put(oid(TICKET, 0), new Integer32(ticket + 1));
        }
        m_mib.put(oid, value);
        System.out.println("SET " + oid + " = " + value);
        if (n == COMMAND)
            execute(value.toInt());
        return true;
    }

    private void execute(int command) {
        int i = m_mib.get(oid(FGROUP, 0)).toInt();
        int result = OP_FAILURE;
        int status;
        if (command != OP_REMOVE) {
            status = LIC_KEY_INVALID;
        } else if (m_preinstalled.contains(i)) {
            status = LIC_PRE_INSTALLED;
        } else if (m_mib.remove(oid(4, 1, 2, i)) == null) {
            status = LIC_NOT_INSTALLED;
        } else {
            uninstall(i);
            result = OP_SUCCESS;
            status = LIC_REMOVED;
        }
        m_mib.put(oid(RESULT, 0), new Integer32(result));
        m_mib.put(oid(LICSTATUS, 0), new Integer32(status));
    }

    private void uninstall(int i) {
        String name = m_mib.get(oid(2, 1, 2, i)).toString();
        OctetString key = new OctetString(code("uninstall " + name + "@" + SERIAL) + "-" + code(SERIAL + " uninstall " + name));
        m_mib.put(oid(5, 1, 2, i), new Integer32(i));
        m_mib.put(oid(5, 1, 4, i), key);
        m_mib.put(oid(VERIFICATION_KEY, 0), key);
    }

    private OID oid(int... suffix) {
        return new OID(m_base, suffix);
    }

    private static String code(String text) {
        return String.format("%08X", text.hashCode());
    }
}
