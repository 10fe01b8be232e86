/*
 * Checks, without a device, how the Proteus CLI drivers choose a firmware and parse the device's
 * licence tables. myDevice gets a lookup from a number to text, and the firmware version is read
 * at index 15. The parse methods get raw reply text shaped like the device's: CRLF lines, a
 * Feature Group header and an underscore rule.
 */
package com.hp.nis.drivers.cfgmgr.proteus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.nis.cfgmgr.drivers.FeatureInfo;

import org.junit.jupiter.api.Test;

class CmCliProteusDriverTest {

	/**
	 * Covers all four status words; they are expected as 1, 0, 2 and 3 in row order. Not Installed
	 * has an inner space, so the status column is read as more than one word.
	 */
	private static final String LICENSES = "\r\nFeature Group  Status\r\n"
			+ "______________ ______________\r\n"
			+ "premium-edge   Installed\r\n"
			+ "premium-mesh   Not Installed\r\n"
			+ "premium-core   Uninstalled\r\n"
			+ "premium-wifi   Permanent\r\n"
			+ "\r\n";

	private static final String UNINSTALLED = "\r\nFeature Group  Uninstall Key\r\n"
			+ "______________ ______________\r\n"
			+ "premium-edge   7C1F09A2-55D0E3B4\r\n"
			+ "\r\n";

	/**
	 * 3.14.2 belongs to the older driver and 3.15.0 to the T5 driver.
	 */
	@Test
	void firmwareVersionPicksTheDriver() {
		CmCliProteusDriver cli = new CmCliProteusDriver();
		CmCliT5ProteusDriver t5 = new CmCliT5ProteusDriver();
		assertTrue(cli.myDevice(index -> "3.14.2"));
		assertFalse(t5.myDevice(index -> "3.14.2"));
		assertFalse(cli.myDevice(index -> "3.15.0"));
		assertTrue(t5.myDevice(index -> "3.15.0"));
		// a missing, short or non-numeric version stays with the older driver
		for (String odd : new String[] { null, "3.x.1", "3" }) {
			assertTrue(cli.myDevice(index -> odd), odd);
			assertFalse(t5.myDevice(index -> odd), odd);
		}
		// Only index 15 is taken as the firmware. 3.16.1 there makes the older driver decline,
		// even though every other index gives 3.1.1.
		assertFalse(cli.myDevice(index -> index == 15 ? "3.16.1" : "3.1.1"));
	}

	@Test
	void parseLicensesReadsNameAndStatusColumns() throws Exception {
		FeatureInfo[] f = new CmCliProteusDriver().parseLicenses(LICENSES);
		assertEquals(4, f.length);
		assertEquals("premium-edge", f[0].getFeatureName());
		assertEquals(1, f[0].getLicenseStatus());
		assertEquals("premium-mesh", f[1].getFeatureName());
		assertEquals(0, f[1].getLicenseStatus());
		assertEquals("premium-core", f[2].getFeatureName());
		assertEquals(2, f[2].getLicenseStatus());
		assertEquals("premium-wifi", f[3].getFeatureName());
		assertEquals(3, f[3].getLicenseStatus());
	}

	/**
	 * A row of the uninstalled table is expected to give its key and status 2.
	 */
	@Test
	void parseLicensesUninstalledReadsKeys() throws Exception {
		FeatureInfo[] f = new CmCliProteusDriver().parseLicensesUninstalled(UNINSTALLED);
		assertEquals(1, f.length);
		assertEquals("premium-edge", f[0].getFeatureName());
		assertEquals("7C1F09A2-55D0E3B4", f[0].getUninstallKey());
		assertEquals(2, f[0].getLicenseStatus());
	}

	/**
	 * A reply with no Feature Group header, such as the device's answer to an unknown command,
	 * gives an empty array rather than an exception.
	 */
	@Test
	void textWithoutHeaderGivesNoLicenses() throws Exception {
		CmCliProteusDriver cli = new CmCliProteusDriver();
		assertEquals(0, cli.parseLicenses("Invalid input: show\r\n").length);
		assertEquals(0, cli.parseLicensesUninstalled("Invalid input: show\r\n").length);
	}
}
