/*
 * Watches the server process through a status window and checks what the client shows as the UPS
 * data changes. Each test starts its own server through Live.server and records it in servers,
 * which stopServers destroys after the test. Some tests keep the console open with Live so the
 * device file can be replaced or the server killed between steps. The others run a whole script
 * with Session.run and compare the last screens. device swaps the file the server reads, and dock
 * computes the dock image name that a battery level should produce.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A status window watching the server stand-in. */
class MonitoringJobsTest {
	/**
	 * Every server process a test starts; each is destroyed after that test even if it failed.
	 */
	private final List<Process> servers = new ArrayList<>();

	@AfterEach
	void stopServers() {
		servers.forEach(Process::destroy);
	}

	/** The meter image Status.updateDockIcon picks on battery: 12 images, the fuller the battery the lower the number. */
	private static String dock(int level) {
		// Maps 0 to 100000 onto images 12 down to 1. For example, 40000 gives 0.4 × 11 = 4.4,
		// which rounds to 4, so "dock08"; 20000 gives 2.2, which rounds to 2, so "dock10".
		return String.format("dock%02d", 12 - Math.round(level / 100000.0 * 11));
	}

	/** Replaces the device file at once (the server reads it on every poll) with the shipped one, values replaced, and a server error. */
	private static void device(Path dir, Path dev, String... keysAndValues) throws IOException {
		// The new file is built in a separate directory and then moved over the old one. The
		// atomic move means the server reads either the old file or the new one, never a
		// half-written one.
		Path p = Session.plist(Files.createDirectories(dir.resolve("edit")), "ups-device.plist", keysAndValues);
		// The error code and timestamp are the same on every call, so each poll reports the same
		// error.
		Files.writeString(p, Files.readString(p).replace("</dict>", "<key>ERROR_CODE</key><integer>" + Constants.ERR_CANT_WRITE_CONF
			+ "</integer><key>ERROR_TIMESTAMP</key><integer>1000</integer></dict>"));
		Files.move(p, dev, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	private static void assertShows(String screen, String... lines) {
		// The two-space indent and the newline make this match a whole line of the window listing,
		// not part of a longer value.
		for (String l : lines) assertTrue(screen.contains("  " + l + "\n"), l + " is not in:\n" + screen);
	}

	@Test
	void statusAlertsDockAndManualRefresh(@TempDir Path dir) throws Exception {
		Path dev = Session.plist(dir, "ups-device.plist");
		int port = Live.server(servers, "-device", dev.toString());
		String win = "on \"Status: 127.0.0.1:" + port + "\": ";
		Live ui = new Live(dir.resolve("home"));
		// No answer is given yet, so the evaluation alert is still in this step's output.
		String s = ui.step("menu Quick Connect…", "type connectComboBox 127.0.0.1:" + port, "click connectButton", "wait 1");
		assertTrue(s.contains("\nalert \"Evaluation version\" " + win + "This server is not registered. The evaluation period ends in 30 days."
			+ " Click Order to register.  [default: OK]  [alternate: Order]\n"), s);
		assertShows(s, "lineStatus: Online  (tooltip: Online)", "batteryStatus: OK  (tooltip: OK)", "batteryLevel: 100.00 %",
			"batteryLevelMeter: [100.0]", "currentLoad: 23.50 %", "currentLoadMeter: [23.5]", "timeLeft: 1 hour 30 minutes",
			"netStatus: Connected", "regKey: Unregistered", "regEmail: Unregistered", "regText: Evaluation: 30 days left");
		assertTrue(ui.step("answer alternate").contains("\nwindow \"Activation\"\n"));

		// Refresh polls at once, not after the 5 s interval; the server's error shows as an alert
		device(dir, dev, "LOAD", "<integer>50000</integer>");
		// A wait of half a second is well under the normal poll interval, so the new load must
		// come from the refresh itself.
		s = ui.step("click manualRefresh", "wait 0.5");
		assertShows(s, "currentLoad: 50.00 %", "currentLoadMeter: [50.0]");
		assertTrue(s.contains("\nalert \"Cannot save configuration\" " + win + "The server could not write its configuration file.  [default: OK]\n"), s);
		// A second refresh reports the same error again; the check at the end of the test proves
		// it raises no second alert.
		ui.step("answer default", "click manualRefresh", "wait 0.5");

		device(dir, dev, "STATUS", "<integer>16</integer>", "BATTERY_LEVEL", "<integer>40000</integer>", "TIME_LEFT", "<integer>1500000</integer>");
		s = ui.step("click manualRefresh", "wait 0.5");
		assertTrue(s.contains("\nalert \"Power lost\" " + win + "The UPS switched to battery power at "), s);
		assertShows(s, "lineStatus: On battery  (tooltip: On battery)", "batteryLevel: 40.00 %", "batteryLevelMeter: [40.0]", "timeLeft: 25 minutes");
		// dock(40000) is "dock08", as worked out above.
		assertTrue(s.contains("\ndock: " + dock(40000) + "\n"), s);

		// on battery the window polls every second
		device(dir, dev, "STATUS", "<integer>16</integer>", "BATTERY_LEVEL", "<integer>20000</integer>");
		// Only waits, with no refresh: the new level must arrive within two seconds because
		// polling runs faster on battery.
		s = ui.step("answer default", "wait 2");
		assertShows(s, "batteryLevel: 20.00 %");
		assertTrue(s.contains("\ndock: " + dock(20000) + "\n"), s);
		// STATUS is no longer overridden, so the shipped file's status applies and line power must
		// be reported as back.
		device(dir, dev, "BATTERY_LEVEL", "<integer>20000</integer>");
		s = ui.step("wait 2");
		assertTrue(s.contains("\nalert \"Power restored\" " + win + "Line power came back at "), s);
		assertShows(s, "lineStatus: Online  (tooltip: Online)");

		// the error code and timestamp stayed the same in every poll: one alert
		String out = ui.end();
		// Splitting on the alert heading gives one more piece than the number of alerts, so 2
		// pieces means one alert.
		assertEquals(1, out.split("\nalert \"Cannot save configuration\"", -1).length - 1, out);
		assertFalse(out.contains("exception:"), out);
	}

	@Test
	void modelAndPowerDrawers(@TempDir Path home) throws Exception {
		int port = Live.server(servers);
		String[] s = Session.run(home, Live.connect(port, "toolbar m", "wait 0.5", "show", "toolbar p", "wait 0.5", "show", "toolbar p", "show"))
			.split("--- screen ---");
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// The device file's modification time, truncated to whole seconds, is what the model
		// drawer shows as the last message time.
		long update = Files.getLastModifiedTime(Path.of("stubs", "ups-device.plist")).toMillis() / 1000 * 1000;
		String model = "  drawer drawerModel:\n    dvm_identification: Server Room UPS\n    dvm_firmware: 12.4.I\n    dvm_model: UPS 1500 Tower\n"
			+ "    dvm_statusSource: USB UPS 1\n    dvm_serialNumber: SN0512A00123\n    dvm_builtDate: " + day.format(new Date(1104537600000L))
			+ "\n    dvm_connection: USB Cable\n    dvm_batteryDate: " + day.format(new Date(1136073600000L)) + "\n    dvm_lastMessage: "
			+ new SimpleDateFormat("HH:mm:ss").format(new Date(update)) + "\n    dvm_serverAddress: 127.0.0.1:" + port + "\n";
		String power = "  drawer drawerPower:\n    dvp_batteryVoltage: 27.30 V\n    dvp_lineVoltage: 230.00 V\n    dvp_minLineVoltage: 226.00 V\n"
			+ "    dvp_maxLineVoltage: 234.00 V\n    dvp_outputVoltage: 230.00 V\n    dvp_iTemp: 31.50 \u00b0C\n";
		// The last three screens follow toolbar m, toolbar p, and toolbar p again. Each button
		// shows its own drawer only, and the second p closes it.
		String m = s[s.length - 3], p = s[s.length - 2], none = s[s.length - 1];
		assertTrue(m.contains(model) && !m.contains("drawerPower"), m);
		assertTrue(p.contains(power) && !p.contains("drawerModel"), p);
		assertFalse(none.contains("drawer"), none);
	}

	@Test
	void disconnectAndConnectAgain(@TempDir Path home) throws Exception {
		int port = Live.server(servers);
		String[] s = Session.run(home, Live.connect(port, "toolbar d", "show", "wait 1", "toolbar c", "wait 1", "answer default", "show"))
			.split("--- screen ---");
		// off is the screen right after Disconnect; on is the last screen, after Connect and the
		// evaluation sheet.
		String off = s[s.length - 2], on = s[s.length - 1];
		assertShows(off, "toolbar:  c Connect  d Disconnect [disabled]  cf Configure [disabled]  m Model [disabled]  p Power [disabled]",
			"batteryLevel: N/A  (grey)", "batteryLevelMeter: (indeterminate)", "currentLoad: N/A  (grey)", "currentLoadMeter: (indeterminate)",
			"timeLeft: N/A  (grey)", "netStatus: N/A  (grey)", "manualRefresh: Refresh  [disabled]");
		// These two fields are matched only up to "(grey)", so text after it on the line does not
		// matter.
		for (String f : new String[] {"lineStatus", "batteryStatus"}) assertTrue(off.contains("  " + f + ": N/A  (grey)"), off);
		assertShows(on, "toolbar:  c Connect [disabled]  d Disconnect  cf Configure  m Model  p Power", "lineStatus: Online  (tooltip: Online)",
			"batteryLevel: 100.00 %", "batteryLevelMeter: [100.0]", "netStatus: Connected", "manualRefresh: Refresh");
	}

	@Test
	void connectionErrors(@TempDir Path home) throws Exception {
		// closed is a free port with no server started on it, so connecting there should be
		// refused.
		int port = Live.server(servers), closed = Session.freePort();
		String disconnected = "toolbar:  c Connect  d Disconnect [disabled]";
		Live ui = new Live(home);
		String s = ui.step("menu Quick Connect…", "type connectComboBox nohost.invalid:7001", "click connectButton");
		assertTrue(s.contains("\nalert \"Unknown host\" on \"Status: nohost.invalid:7001\": The server address could not be found.  [default: OK]\n"), s);
		assertTrue(ui.step("answer default").contains(disconnected));
		s = ui.step("menu Quick Connect…", "type connectComboBox 127.0.0.1:" + closed, "click connectButton");
		assertTrue(s.contains("\nalert \"I/O error\" on \"Status: 127.0.0.1:" + closed + "\": Could not connect to the server: "), s);
		// Only the listing of that window, up to the menus, is checked, so another window's
		// toolbar cannot satisfy the test.
		assertTrue(Live.part(ui.step("answer default"), "window \"Status: 127.0.0.1:" + closed, "menus:").contains(disconnected));

		assertTrue(ui.step(Live.connect(port)).contains("lineStatus: Online"));
		servers.get(0).destroy();
		// Waiting for the process to end makes sure the connection is closed before the refresh.
		servers.get(0).waitFor();
		s = ui.step("click manualRefresh", "wait 1");
		assertTrue(s.contains("\nalert \"Connection lost\" on \"Status: 127.0.0.1:" + port + "\": The server closed the connection.  [default: OK]\n"), s);
		s = Live.part(ui.step("answer default"), "window \"Status: 127.0.0.1:" + port, "menus:");
		assertTrue(s.contains(disconnected) && s.contains("lineStatus: N/A  (grey)"), s);
		ui.end();
	}

	@Test
	void wrongServerHeader(@TempDir Path home) throws Exception {	// the header is checked
		// A plain socket on the loopback address sends each header line in turn; no real server is
		// involved.
		try (ServerSocket fake = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				// One header per accepted connection, in this order: another magic, the right
				// magic with the Linux platform, and the right magic with only two parts.
				for (String header : new String[] {"Other-v" + Constants.VERSION + "-MacOSX-", Constants.APC_MAGIC + "-v" + Constants.VERSION + "-Linux-",
					Constants.APC_MAGIC + "-v" + Constants.VERSION}) {
					try (Socket c = fake.accept()) {
						c.getOutputStream().write((header + "\n").getBytes());
						// Blocks until the client sends a byte or closes, so the header is read
						// before this socket closes.
						c.getInputStream().read();
					} catch (IOException e) {}
				}
			}).start();
			String address = "127.0.0.1:" + fake.getLocalPort();
			// The script connects three times, once through Quick Connect and twice from the menu,
			// so each header is read once.
			String out = Session.run(home, "type connectComboBox " + address, "click connectButton", "wait 1", "answer default", "close", "menu " + address, "wait 1",
				"answer default", "close", "menu " + address, "wait 1");
			// the other magic, then a header of fewer than three parts
			assertEquals(3, out.split("\nalert \"Wrong server\" on \"Status: " + address + "\": This is not a UPS monitoring server.", -1).length, out);
			assertTrue(out.contains("\nalert \"Wrong platform\" on \"Status: " + address + "\": The server runs on another platform. Expected: MacOSX"), out);
		}
	}
}
