// Stand-in for the host framework's Telnet CLI base class, which no registry serves. It talks real
// Telnet through commons-net's TelnetClient to the port named by the system property cli.port
// (default 23).
package com.hp.nis.cli;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.net.telnet.TelnetClient;

public abstract class AbstractCliProteus {

	private static final Pattern PROMPT = Pattern.compile("[^\r\n]*[#>] $");
	private static final Pattern ANY = Pattern.compile("");
	private static final Pattern USERNAME = Pattern.compile("Username:");
	private static final Pattern PASSWORD = Pattern.compile("Password:");
	private static final Pattern REFUSED = Pattern.compile("Invalid password");
	private static final int DEFAULT_TIMEOUT = 5000;
	// How long the device must stay quiet before telnetRawRead tests its patterns
	private static final int QUIET = 300;

	protected PropertyDB m_privateData;
	protected TracerIF m_t;
	private DevID m_devId;
	private TelnetClient m_telnet;
	private boolean m_addSentinal = true;
	private int m_timeout = DEFAULT_TIMEOUT;

	public AbstractCliProteus() {
	}

	public AbstractCliProteus(DevID devid, TracerIF t, PropertyDB privateData)
			throws CfgMgrException {
		m_privateData = privateData;
		init(devid, t);
	}

	public void init(DevID devid, TracerIF t) throws CfgMgrException {
		logout();
		m_devId = devid;
		m_t = t;
		m_addSentinal = true;
		m_timeout = devid.getCliTimeout() > 0 ? devid.getCliTimeout() : DEFAULT_TIMEOUT;
		TelnetClient telnet = new TelnetClient();
		telnet.setReaderThread(false);
		telnet.setConnectTimeout(m_timeout);
		try {
			telnet.connect(devid.getAddress(), Integer.getInteger("cli.port", 23));
		} catch (IOException e) {
			throw new CfgMgrException("Cannot connect to " + devid + ": " + e.getMessage(), 8);
		}
		m_telnet = telnet;
	}

	public void loginAuthenticate() throws CfgMgrException {
		login(m_devId.getCliUser(), m_devId.getCliPassword());
		telnetWrite("en\r");
		login(m_devId.getCliEnableUser(), m_devId.getCliEnablePassword());
		sendCLICommand("no page");
	}

	private void login(String user, String password) throws CfgMgrException {
		expect(USERNAME);
		telnetWrite(user + "\r");
		expect(PASSWORD);
		telnetWrite(password + "\r");
		if (REFUSED.matcher(expect(PROMPT, REFUSED)).find())
			throw new CfgMgrException("Invalid password for " + user, 8);
	}

	private String expect(Pattern... patterns) throws CfgMgrException {
		String reply = read(patterns, false);
		if (reply == null)
			throw new CfgMgrException("No expected prompt from " + m_devId, 8);
		return reply;
	}

	public String sendCLICommand(String command) throws CfgMgrException {
		trace(5, "AbstractCliProteus::Sending CMD:" + command);
		telnetWrite(command + "\r");
		if (!m_addSentinal)
			return telnetRawRead(new Pattern[] { ANY });
		String reply = read(new Pattern[] { PROMPT }, false);
		if (reply == null)
			throw new CfgMgrException("No prompt after " + command, 0);
		Matcher prompt = PROMPT.matcher(reply);
		prompt.find();
		return reply.substring(0, prompt.start());
	}

	public void setAddSentinal(boolean addSentinal) {
		m_addSentinal = addSentinal;
	}

	public void telnetWrite(String text) throws CfgMgrException {
		try {
			OutputStream out = connection().getOutputStream();
			out.write(text.getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
		} catch (IOException e) {
			throw new CfgMgrException("Write to " + m_devId + " failed: " + e.getMessage(), 0);
		}
	}

	public String telnetRawRead(Pattern[] patterns) throws CfgMgrException {
		return read(patterns, true);
	}

	/**
	 * Reads until a pattern finds a match in the text read since the call began; null when the
	 * CLI timeout passes first. With settle, patterns are tested only once the device has been
	 * quiet for QUIET ms, so a reply that arrives in pieces is tested whole.
	 */
	private String read(Pattern[] patterns, boolean settle) throws CfgMgrException {
		StringBuilder text = new StringBuilder();
		long heard = System.currentTimeMillis();
		long deadline = heard + m_timeout;
		try {
			InputStream in = connection().getInputStream();
			while (System.currentTimeMillis() < deadline) {
				if (in.available() > 0) {
					text.append((char) in.read());
					heard = System.currentTimeMillis();
					continue;
				}
				if (text.length() > 0 && (!settle || System.currentTimeMillis() - heard >= QUIET))
					for (int i = 0; i < patterns.length; i++)
						if (patterns[i].matcher(text).find())
							return text.toString();
				Thread.sleep(10);
			}
		} catch (IOException | InterruptedException e) {
			throw new CfgMgrException("Read from " + m_devId + " failed: " + e.getMessage(), 0);
		}
		return null;
	}

	private TelnetClient connection() throws CfgMgrException {
		if (m_telnet == null)
			throw new CfgMgrException("Not connected", 0);
		return m_telnet;
	}

	public void trace(int severity, String content) {
		if (m_t != null)
			m_t.trace(severity, content);
	}

	public void logout() {
		if (m_telnet == null)
			return;
		try {
			telnetWrite("logout\r");
		} catch (CfgMgrException e) {
		}
		try {
			m_telnet.disconnect();
		} catch (IOException e) {
		}
		m_telnet = null;
	}

	public abstract String commit() throws CfgMgrException;
}
