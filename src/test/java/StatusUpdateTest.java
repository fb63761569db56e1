/*
 * Checks how StatusUpdate reads a status plist passed as chars. Dynamic keys are read whatever the
 * third argument is, while static ones such as model, serial number, line voltage and temperature
 * are only read when it is true; otherwise they keep "N/A" or -1. A value of the wrong plist type
 * throws IllegalArgumentException.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StatusUpdateTest {
	static { System.setProperty("user.home", System.getProperty("java.io.tmpdir") + "/tests-home"); }

	/**
	 * Wraps the given key and value entries in one top-level dict of an XML plist.
	 */
	static char[] plist(String entries) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>" + entries + "</dict></plist>\n").toCharArray();
	}

	static final char[] DETAILED = plist(
		"<key>STATUS</key><integer>8</integer><key>BATTERY_LEVEL</key><integer>95000</integer>"
		+ "<key>LOAD</key><integer>21000</integer><key>TIME_LEFT</key><integer>1800000</integer>"
		+ "<key>LAST_UPDATE</key><integer>1700000000</integer><key>CONNECTION</key><integer>1</integer>"
		+ "<key>ERROR_CODE</key><integer>102</integer><key>ERROR_TIMESTAMP</key><integer>1700000100</integer>"
		+ "<key>MODEL</key><string>Model-X</string><key>FIRMWARE</key><string>FW1</string>"
		+ "<key>SERIAL_NUMBER</key><string>SN9</string><key>BATTERY_VOLTAGE</key><integer>27000</integer>"
		+ "<key>V_LINE</key><integer>230000</integer><key>I_TEMP</key><integer>31000</integer>");

	@Test
	void dynamicFieldsAlwaysStaticOnlyWhenAsked() {
		StatusUpdate s = new StatusUpdate(DETAILED, 2, true);
		assertEquals(8, s.status);
		assertEquals(95000, s.battLevel);
		assertEquals(21000, s.load);
		assertEquals(1800000, s.timeLeft);
		assertEquals(1, s.connectionStatus);
		assertEquals(102, s.errorCode);
		// ERROR_TIMESTAMP 1700000100 in seconds comes out in milliseconds as 1700000100000, while
		// LAST_UPDATE keeps its seconds, 1700000000.
		assertEquals(1700000100000L, s.errorTimestamp);
		assertEquals(1700000000L, s.lastUpdate);
		assertEquals("Model-X", s.model);
		assertEquals("FW1", s.firmware);
		assertEquals("SN9", s.serialNumber);
		assertEquals(27000, s.vBatt);
		assertEquals(230000, s.vLine);
		assertEquals(31000, s.iTemp);

		// Same data without the static fields: the dynamic values and the error time are still
		// read.
		StatusUpdate d = new StatusUpdate(DETAILED, 2, false);
		assertEquals(95000, d.battLevel);
		assertEquals(1700000100000L, d.errorTimestamp);
		assertEquals("N/A", d.model);
		assertEquals("N/A", d.serialNumber);
		assertEquals(-1, d.vLine);
		assertEquals(-1, d.iTemp);
	}

	@Test
	void wrongValueTypeIsRejected() {
		// A STATUS given as a string is refused; MODEL is only checked when static fields are
		// asked for, hence true in the second case.
		assertThrows(IllegalArgumentException.class, () -> new StatusUpdate(plist("<key>STATUS</key><string>8</string>"), 2, false));
		assertThrows(IllegalArgumentException.class, () -> new StatusUpdate(plist("<key>MODEL</key><integer>1</integer>"), 2, true));
	}
}
