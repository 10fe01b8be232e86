/*
 * Runs the Proteus CLI drivers' licence jobs end to end over Telnet against a ProteusCliDevice
 * server on the loopback address. start takes a free port and opens the device on it with the
 * PACKAGES licence states. It also sets the cli.port system property, from which
 * AbstractCliProteus takes its Telnet port, and returns the DevID each test passes to the driver.
 * Tests check results, CfgMgrException codes or printed output. The device keeps its licence state
 * and saved flag for as long as it runs, so calls within one test see each other's changes.
 */
package com.hp.nis.drivers.cfgmgr.proteus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.nis.cfgmgr.drivers.FeatureInfo;
import com.hp.nis.cli.ProteusCliDevice;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * The CLI drivers' jobs against the Telnet CLI device stand-in, started on a free port.
 */
class CliDriverJobsTest {

	/**
	 * The device starts with premium-edge not installed but holding an uninstall key, premium-core
	 * installed, and premium-mesh, given no state, not installed. Its show licenses table lists
	 * them in this order.
	 */
	private static final String[] PACKAGES = { "premium-edge=uninstalled", "premium-core=installed",
			"premium-mesh" };
	/**
	 * premium-core's uninstall key, as the device computes it from the package name and its
	 * serial; uninstalling premium-core is expected to return it.
	 */
	private static final String CORE_KEY = "4C1EEEA5-E5D79821";
	/**
	 * premium-edge's uninstall key, listed from the start because PACKAGES marks that package
	 * uninstalled.
	 */
	private static final String EDGE_KEY = "7E4D6FC3-E5D8563F";

	/**
	 * The device of the running test. start replaces it without closing the old one, so a test
	 * that calls start twice must close the first device itself.
	 */
	private ProteusCliDevice m_device;

	private DevID start(String firmware) throws Exception {
		int port;
		// Port 0 makes the system pick a free port; the probe is closed at once so the device can
		// bind that port.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		m_device = new ProteusCliDevice(port, firmware, "admin", "password", PACKAGES);
		// Must be set before any driver connects, since the connection reads its port from this
		// property.
		System.setProperty("cli.port", Integer.toString(port));
		DevID devid = new DevID(InetAddress.getLoopbackAddress(), "proteus");
		// The credentials match those the device was given; it checks them at login and again
		// after en.
		devid.setCliParameters("admin", "password", "admin", "password", "");
		// Bounds each wait for a prompt to 3000 ms, so a reply the driver does not expect ends the
		// wait in seconds instead of hanging the test.
		devid.setCliTimeout(3000);
		return devid;
	}

	@AfterEach
	void stop() throws Exception {
		// Closing the server socket ends the device's accept loop; sessions already open run on in
		// their own threads.
		m_device.close();
	}

	/**
	 * The device gives a hardware id only for a known package that is not installed. premium-mesh
	 * gets its id; premium-none is unknown to the device and premium-core is installed, and the
	 * driver is expected to turn those two refusals into codes 34 and 38. On 3.15.0 the device
	 * says install Id instead of hardware Id, and the T5 driver must read out the same id.
	 */
	@Test
	void hardwareIdOfNotInstalledPackageOnlyForEachFirmware() throws Exception {
		DevID devid = start("3.14.2");
		CmCliProteusDriver cli = new CmCliProteusDriver();
		assertEquals("ABBA7675 7DA09191", cli.getLicensesHardwareID(devid, "premium-mesh"));
		assertEquals(34, assertThrows(CfgMgrException.class, () -> cli.getLicensesHardwareID(devid, "premium-none")).getCode());
		assertEquals(38, assertThrows(CfgMgrException.class, () -> cli.getLicensesHardwareID(devid, "premium-core")).getCode());
		// Closes the first device before start opens the second, because stop closes only the last
		// one.
		m_device.close();
		assertEquals("ABBA7675 7DA09191", new CmCliT5ProteusDriver().getLicensesHardwareID(start("3.15.0"), "premium-mesh"));
	}

	/**
	 * show licenses lists the three packages in PACKAGES order. Installed is expected as status 1
	 * and Not Installed as 0, whether or not the package holds an uninstall key.
	 */
	@Test
	void licensesListEveryPackageWithItsStatus() throws Exception {
		FeatureInfo[] f = new CmCliProteusDriver().getLicenses(start("3.14.2"));
		assertEquals(3, f.length);
		assertEquals("premium-edge", f[0].getFeatureName());
		assertEquals(0, f[0].getLicenseStatus());
		assertEquals("premium-core", f[1].getFeatureName());
		assertEquals(1, f[1].getLicenseStatus());
		assertEquals(0, f[2].getLicenseStatus());
	}

	/**
	 * The device accepts no licence key. After a y to the reboot question it answers with an
	 * invalid-key message for any package, and the driver is expected to fail with code 37 every
	 * time.
	 */
	@Test
	void installEndsInTheDevicesRefusal() throws Exception {
		DevID devid = start("3.14.2");
		CmCliProteusDriver cli = new CmCliProteusDriver();
		// the first install meets the save question and saves, the second meets none
		for (int i = 0; i < 2; i++)
			assertEquals(37, assertThrows(CfgMgrException.class, () -> cli.installLicenses(devid, "premium-mesh", "KEY-1234", true)).getCode());
		// premium-none is unknown, so the device words its refusal differently, yet the code stays
		// 37.
		assertEquals(37, assertThrows(CfgMgrException.class, () -> cli.installLicenses(devid, "premium-none", "KEY-1234", false)).getCode());
	}

	/**
	 * Runs once per firmware, each time on a new device, so the older driver meets the plain
	 * uninstall reply and the T5 driver meets the T5 wording.
	 */
	@Test
	void uninstallReturnsKeyAndListsThePackage() throws Exception {
		for (String firmware : new String[] { "3.14.2", "3.15.0" }) {
			DevID devid = start(firmware);
			CmCliProteusDriver cli = firmware.equals("3.14.2") ? new CmCliProteusDriver() : new CmCliT5ProteusDriver();
			// The device marks premium-core Not Installed and adds its key to the uninstalled map.
			// That map keeps insertion order, so the key comes after premium-edge's, at index 1.
			assertEquals(CORE_KEY, cli.unInstallLicenses(devid, "premium-core", false));
			FeatureInfo[] f = cli.getUninstalledLicenseKeys(devid);
			assertEquals(2, f.length);
			assertEquals("premium-core", f[1].getFeatureName());
			assertEquals(CORE_KEY, f[1].getUninstallKey());
			// The device now answers that premium-core is not installed, yet the driver is
			// expected to return its key again, as it does for premium-edge, which holds a key
			// from the start. premium-mesh never had a key, so it fails with code 36.
			assertEquals(CORE_KEY, cli.unInstallLicenses(devid, "premium-core", true));
			assertEquals(EDGE_KEY, cli.unInstallLicenses(devid, "premium-edge", true));
			assertEquals(36, assertThrows(CfgMgrException.class, () -> cli.unInstallLicenses(devid, "premium-mesh", true)).getCode());
			// Closes this firmware's device before the next pass starts another on a new port.
			m_device.close();
		}
	}

	/**
	 * Only premium-edge starts with an uninstall key, so the list has one entry.
	 */
	@Test
	void uninstalledKeysGiveNameAndKey() throws Exception {
		FeatureInfo[] f = new CmCliProteusDriver().getUninstalledLicenseKeys(start("3.14.2"));
		assertEquals(1, f.length);
		assertEquals("premium-edge", f[0].getFeatureName());
		assertEquals(EDGE_KEY, f[0].getUninstallKey());
	}

	@Test
	void commitSavesSoUninstallMeetsNoSaveQuestion() throws Throwable {
		DevID devid = start("3.14.2");
		CmCliProteusDriver cli = new CmCliProteusDriver();
		// initCli is called with a null tracer. commit is expected to make the device save, and
		// the device's saved flag then stays set for every later session.
		cli.initCli(devid, null);
		cli.commit();
		cli.logout();
		String printed = printedBy(() -> assertEquals(CORE_KEY, cli.unInstallLicenses(devid, "premium-core", false)));
		// the driver prints this only when the key follows the reboot question directly
		assertTrue(printed.contains("uninstallkey got from parsing the response"));
	}

	@Test
	void mainRunsToItsEnd() throws Throwable {
		start("3.14.2");
		String printed = printedBy(() -> CmCliProteusDriver.main(new String[] { "127.0.0.1" }));
		assertTrue(printed.contains("uninstall key is ---" + EDGE_KEY));
	}

	/**
	 * Swaps System.out for an in-memory stream while the call runs and returns what was printed.
	 * The finally puts the original stream back even when the call throws, and the exception still
	 * propagates. The device's session threads print each line they read, and that output lands in
	 * the same capture.
	 */
	private static String printedBy(Executable run) throws Throwable {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			run.execute();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	/**
	 * The device writes Invalid password and closes the session. getLicenses is expected to fail
	 * with code 8 and the message shown, and the four other jobs with code 8 as well.
	 */
	@Test
	void wrongPasswordFailsTheOperation() throws Exception {
		DevID devid = start("3.14.2");
		// Replaces the passwords start set, so the very first login fails.
		devid.setCliParameters("admin", "wrong", "admin", "wrong", "");
		CmCliProteusDriver cli = new CmCliProteusDriver();
		CfgMgrException e = assertThrows(CfgMgrException.class, () -> cli.getLicenses(devid));
		assertEquals("Failed connecting to the device", e.getMessage());
		assertEquals(8, e.getCode());
		Executable[] others = { () -> cli.getLicensesHardwareID(devid, "premium-mesh"), () -> cli.getUninstalledLicenseKeys(devid),
				() -> cli.installLicenses(devid, "premium-mesh", "KEY-1234", true), () -> cli.unInstallLicenses(devid, "premium-core", true) };
		for (Executable other : others)
			assertEquals(8, assertThrows(CfgMgrException.class, other).getCode());
	}
}
