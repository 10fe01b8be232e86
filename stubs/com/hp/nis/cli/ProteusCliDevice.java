// Stand-in for a Proteus device's Telnet CLI: no device is to be had here. A small server on
// 127.0.0.1 that keeps licence state and computes hardware ids and uninstall keys from the package
// name and its serial number. It accepts no licence key: it stands in for the device's licence
// check, which stays in force. Firmware whose second version part is 15 or more speaks as T5.
//   java -cp ... com.hp.nis.cli.ProteusCliDevice PORT FIRMWARE USER PASSWORD PACKAGE[=installed|=uninstalled] ...
package com.hp.nis.cli;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProteusCliDevice implements Runnable {

	private static final String SERIAL = "SG91CLI0042";
	private static final String HEADER = "Feature Group";
	private static final String INSTALLED = "Installed";
	private static final String REBOOT_QUESTION = "\r\nDevice will be rebooted, do you want to continue [y/n]? ";

	private final ServerSocket m_server;
	private final boolean m_t5;
	private final String m_user;
	private final String m_password;
	private final Map<String, String> m_status = new LinkedHashMap<>();
	private final Map<String, String> m_uninstallKeys = new LinkedHashMap<>();
	private boolean m_saved = false;

	public ProteusCliDevice(int port, String firmware, String user, String password, String[] packages)
			throws IOException {
		String[] vers = firmware.split("[.]");
		m_t5 = vers.length > 1 && Integer.parseInt(vers[1]) >= 15;
		m_user = user;
		m_password = password;
		for (int i = 0; i < packages.length; i++) {
			String[] p = packages[i].split("=");
			String state = p.length > 1 ? p[1] : "";
			m_status.put(p[0], state.equals("installed") ? INSTALLED : "Not Installed");
			if (state.equals("uninstalled"))
				m_uninstallKeys.put(p[0], uninstallKey(p[0]));
		}
		m_server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this, "cli-device-" + port);
		accept.setDaemon(true);
		accept.start();
	}

	public static void main(String[] args) throws Exception {
		String[] packages = new String[args.length - 4];
		System.arraycopy(args, 4, packages, 0, packages.length);
		new ProteusCliDevice(Integer.parseInt(args[0]), args[1], args[2], args[3], packages);
		System.out.println("CLI device stand-in listening on 127.0.0.1:" + args[0]);
		Thread.currentThread().join();
	}

	public void run() {
		while (!m_server.isClosed()) {
			try {
				Socket socket = m_server.accept();
				new Thread(() -> serve(socket)).start();
			} catch (IOException e) {
			}
		}
	}

	public void close() throws IOException {
		m_server.close();
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			Session session = new Session(s.getInputStream(), s.getOutputStream());
			if (!login(session))
				return;
			String prompt = "Proteus> ";
			String reply = "";
			while (reply != null) {
				session.write("\r\n" + reply + prompt);
				String line = session.readLine();
				if (line == null || line.equals("exit") || line.equals("logout"))
					return;
				if (line.equals("en")) {
					if (!login(session))
						return;
					prompt = "Proteus# ";
					reply = "";
				} else {
					reply = command(session, line);
				}
			}
		} catch (IOException e) {
		}
	}

	private boolean login(Session session) throws IOException {
		session.write("Username: ");
		String user = session.readLine();
		session.write("\r\nPassword: ");
		String password = session.readLine();
		if (m_user.equals(user) && m_password.equals(password))
			return true;
		session.write("\r\nInvalid password\r\n");
		return false;
	}

	/**
	 * The reply to one command line, or null when the device reboots.
	 */
	private String command(Session session, String line) throws IOException {
		String[] words = line.trim().split("\\s+");
		if (line.equals("no page"))
			return "";
		if (line.equals("write memory")) {
			setSaved();
			return "";
		}
		if (line.equals("show licenses"))
			return table("Status", m_status);
		if (line.equals("show licenses uninstalled"))
			return table("Uninstall Key", m_uninstallKeys);
		if (words.length == 3 && line.startsWith("licenses hardware-id "))
			return hardwareIdReply(words[2]);
		if (words.length == 4 && line.startsWith("licenses install "))
			return install(session, words[2]);
		if (words.length == 3 && line.startsWith("licenses uninstall "))
			return uninstall(session, words[2]);
		return "Invalid input: " + line + "\r\n";
	}

	private synchronized String table(String column, Map<String, String> rows) {
		int width = HEADER.length() + 2;
		int second = column.length();
		for (Map.Entry<String, String> row : rows.entrySet()) {
			width = Math.max(width, row.getKey().length() + 2);
			second = Math.max(second, row.getValue().length());
		}
		String format = "%-" + width + "s %s\r\n";
		StringBuilder text = new StringBuilder(String.format(format, HEADER, column));
		text.append("_".repeat(width)).append(' ').append("_".repeat(second)).append("\r\n");
		for (Map.Entry<String, String> row : rows.entrySet())
			text.append(String.format(format, row.getKey(), row.getValue()));
		return text.append("\r\n").toString();
	}

	private synchronized String hardwareIdReply(String p) {
		if (!m_status.containsKey(p))
			return "Invalid input: " + p + "\r\n";
		if (m_status.get(p).equals(INSTALLED))
			return "License Key already installed, can't generate Hardware Id\r\n";
		return "The " + (m_t5 ? "install" : "hardware") + " Id for package \"" + p + "\" is:\r\n"
				+ code(p + "@" + SERIAL) + "\r\n" + code(SERIAL + "@" + p) + "\r\n";
	}

	/**
	 * Whatever key it is given, this stub only asks the reboot and save questions and then rejects
	 * the key, so no package becomes Installed over the CLI; only an =installed start argument
	 * sets that state, whereas a real device installs a valid key.
	 */
	private String install(Session session, String p) throws IOException {
		session.write(REBOOT_QUESTION);
		if (session.readKey() != 'y')
			return "";
		askSave(session);
		return (isKnown(p) ? "License Key is invalid." : "Invalid license.") + "\r\n";
	}

	private String uninstall(Session session, String p) throws IOException {
		session.write(REBOOT_QUESTION);
		if (session.readKey() != 'y')
			return "";
		if (!isInstalled(p))
			return "License Key is not installed.\r\n";
		askSave(session);
		String key = remove(p);
		if (m_t5)
			session.write("\r\n" + key + "\r\nThis uninstall ID must be entered on the licensing portal.\r\n"
					+ "Press any key to reboot...");
		else
			session.write("\r\nPlease note the following uninstall verification key: " + key + "\r\n"
					+ "Press any key to reboot...");
		session.readKey();
		// Here a real device reboots, as its question says, but this stub only returns null, which
		// makes serve close the connection while the server and its licence state stay up.
		return null;
	}

	private void askSave(Session session) throws IOException {
		if (isSaved())
			return;
		session.write("\r\nDo you want to save current configuration [y/n/^C]? ");
		if (session.readKey() == 'y')
			setSaved();
	}

	private synchronized boolean isKnown(String p) {
		return m_status.containsKey(p);
	}

	private synchronized boolean isInstalled(String p) {
		return INSTALLED.equals(m_status.get(p));
	}

	private synchronized boolean isSaved() {
		return m_saved;
	}

	private synchronized void setSaved() {
		m_saved = true;
	}

	private synchronized String remove(String p) {
		String key = uninstallKey(p);
		m_status.put(p, "Not Installed");
		m_uninstallKeys.put(p, key);
		return key;
	}

	private static String uninstallKey(String p) {
		return code("uninstall " + p + "@" + SERIAL) + "-" + code(SERIAL + " uninstall " + p);
	}

	private static String code(String text) {
		return String.format("%08X", text.hashCode());
	}

	/**
	 * One connection. A Telnet client sends NUL or LF after CR; it is skipped.
	 */
	private static class Session {

		private final InputStream m_in;
		private final OutputStream m_out;
		private boolean m_afterCr = false;

		Session(InputStream in, OutputStream out) {
			m_in = in;
			m_out = out;
		}

		int readKey() throws IOException {
			int ch = m_in.read();
			if (m_afterCr && (ch == 0 || ch == '\n'))
				ch = m_in.read();
			m_afterCr = ch == '\r';
			return ch;
		}

		String readLine() throws IOException {
			StringBuilder line = new StringBuilder();
			for (int ch = readKey(); ch != '\r' && ch != '\n'; ch = readKey()) {
				if (ch < 0)
					return null;
				line.append((char) ch);
			}
			System.out.println(line);
			return line.toString();
		}

		void write(String text) throws IOException {
			m_out.write(text.getBytes(StandardCharsets.ISO_8859_1));
			m_out.flush();
		}
	}
}
