/*
 * Drives the client program through console scripts against server processes on loopback ports and
 * checks excerpts of what it prints. Each test starts its servers with Live.server, which yields
 * the port and puts the Process into servers, so stopServers can destroy it after the test.
 * Session.plist writes settings copies whose access keys ask for a login. Most tests build a whole
 * script with Live.connect, run it in one client JVM through Session.run and cut the output with
 * Live.part between two marker strings. One test instead steps a Live session, so it can kill the
 * server while the login sheet is open.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Login, the configuration panel, test mail and the server commands. */
class ServerConfigJobsTest {
	/**
	 * Filled by Live.server in start order, so servers.get(0) is the first server a test started;
	 * JUnit makes a new test instance, and so a new list, for each test method.
	 */
	private final List<Process> servers = new ArrayList<>();

	@AfterEach
	void stopServers() {
		// Runs after every test, passed or failed, so no server keeps its port; a server that
		// already exited on DIE does no harm, as destroy does nothing on an ended process.
		servers.forEach(Process::destroy);
	}

	/**
	 * Fails on the first text not contained in part, with that text and the whole excerpt as the
	 * message; with no texts it passes.
	 */
	private static void assertHas(String part, String... texts) {
		for (String t : texts) assertTrue(part.contains(t), t + " is not in:\n" + part);
	}

	@Test
	void loginForStatusAndForConfiguration(@TempDir Path dir) throws Exception {
		// Two servers with opposite guards: this one asks for a login for status, the next one
		// only for configuration. Each plist goes to its own folder because Session.plist always
		// writes the copy under the same file name.
		int s = Live.server(servers, "-settings", Session.plist(Files.createDirectories(dir.resolve("s")), "server-settings.plist",
			"ACCESS_STATUS", "<string>USER</string>").toString());
		int c = Live.server(servers, "-settings", Session.plist(Files.createDirectories(dir.resolve("c")), "server-settings.plist",
			"ACCESS_CONFIG", "<string>ADMIN</string>").toString());
		// Wrong password, then Cancel, then reconnecting with the toolbar, where the stored wrong
		// login is refused, and at last the right password.
		List<String> lines = new ArrayList<>(List.of(Live.connect(s, "type authName admin", "type authPassword wrong", "click authSubmit",
			"click authCancel", "wait 1", "show", "toolbar c", "wait 1", "answer default", "type authPassword secret", "click authSubmit", "wait 1", "show")));
		// Appended to the same script, so one client run handles both servers; on c the status is
		// open, and the login sheet only comes with the configuration panel.
		lines.addAll(List.of(Live.connect(c, "toolbar cf", "type authName admin", "type authPassword secret", "click authSubmit")));
		String out = Session.run(dir.resolve("home"), lines.toArray(new String[0]));
		// Ends at the message label, so each check pins the exact message text that follows it.
		String sheet = "\nsheet \"Login\" on \"Status: 127.0.0.1:" + s + "\"\n  authMessage: ";
		// the login sheet, and again after a wrong password
		assertHas(Live.part(out, "> click connectButton", "> click authSubmit"), sheet + "This server needs a login.\n");
		// After a wrong password the message is still the first one, unlike the refused stored
		// login checked below.
		assertHas(Live.part(out, "> click authSubmit", "> click authCancel"), sheet + "This server needs a login.\n");
		// Cancel stops polling
		assertHas(Live.part(out, "> click authCancel", "> toolbar c"), "toolbar:  c Connect  d Disconnect [disabled]", "lineStatus: N/A  (grey)");
		// connected again, the stored wrong login is refused: -PERM
		String again = Live.part(out, "> toolbar c", "> menu Quick Connect");
		// Online and the battery reading show that the right password let status polling start
		// again.
		assertHas(again, sheet + "Wrong name or password. Please try again.\n", "lineStatus: Online  (tooltip: Online)", "batteryLevel: 100.00 %");
		// "terminated" as the end marker keeps everything from opening the panel to the end of the
		// output.
		String config = Live.part(out, "> toolbar cf", "terminated");
		assertHas(config, "\nsheet \"Login\" on \"Status: 127.0.0.1:" + c + "\"\n  authMessage: This server needs a login.\n");
		// The configuration window only appears after the login sheet was submitted with the right
		// password.
		assertHas(Live.part(config, "> click authSubmit", "terminated"), "\nwindow \"Server Configuration: 127.0.0.1:" + c + "\"\n");
	}

	@Test
	void loginAfterTheServerIsGone(@TempDir Path dir) throws Exception {
		// The plist is written into dir itself, and the client home is a subfolder of it.
		int port = Live.server(servers, "-settings", Session.plist(dir, "server-settings.plist", "ACCESS_STATUS", "<string>USER</string>").toString());
		// Stepped run: each step returns the new output, which lets the server be stopped between
		// steps.
		Live ui = new Live(dir.resolve("home"));
		assertHas(ui.step(Live.connect(port)), "sheet \"Login\" (key) on \"Status: 127.0.0.1:" + port + "\"");
		// waitFor after destroy makes sure the process has exited before the login is submitted,
		// so the login cannot still reach it.
		servers.get(0).destroy();
		servers.get(0).waitFor();
		// the lost connection shows as soon as the login has failed on it, as a lost connection or a failed write
		String s = ui.step("type authName admin", "type authPassword secret", "click authSubmit", "wait 1");
		// (?s) lets .* cross lines and the dots of the address are escaped; the pattern accepts
		// either title but still pins the window the alert is on.
		assertTrue(s.matches("(?s).*\nalert \"(Connection lost|Data transfer error)\" on \"Status: 127\\.0\\.0\\.1:" + port + "\".*"), s);
		// Once the alert is dismissed, the status window is back to Connect enabled and Disconnect
		// disabled.
		assertHas(Live.part(ui.step("answer default"), "window \"Status: 127.0.0.1:" + port, "menus:"), "toolbar:  c Connect  d Disconnect [disabled]");
		// end() finishes the session, and its output must not hold any exception text.
		assertFalse(ui.end().contains("exception:"));
	}

	@Test
	void configurationKeptCancelledAndRescanned(@TempDir Path home) throws Exception {
		int port = Live.server(servers);
		// Three openings of the panel: changes confirmed with OK, a change dropped with Cancel,
		// then a switch to USB with a device choice and a rescan. Slider values are read back as
		// text, for example hardSoftSlider 0 shows "None (immediately)", timeoutShutdownSlider 961
		// shows "Never" and timeNotifySlider 75 shows 1:15.
		String out = Session.run(home, Live.connect(port, "toolbar cf", "set batteryLevelSlider 40", "click timeLeftEnabled",
			"click maxTimeOnBattEnabled", "set maxTimeOnBattSlider 10", "set hardSoftSlider 0", "set timeNotifySlider 75",
			"set timeoutShutdownSlider 961", "choose serverMode NIS Daemon", "type nis_address localhost", "type nis_port 3552",
			"set nis_pollingIntervalSlider 20", "type udp_broadcastPort 4321", "click smtpEnabled", "type smtpServer mail.example.org",
			"type smtpSender ups@example.org", "type smtpRecipient admin@example.org", "click okButton", "toolbar cf",
			"set batteryLevelSlider 70", "click cancelButton", "toolbar cf", "choose serverMode USB Cable", "choose usb_device USB UPS 2",
			"click usbRescanButton", "show"));
		// Values as first loaded from the server, before any change; controls that are switched
		// off carry [disabled], such as maxTimeOnBattSlider and the mail fields while smtpEnabled
		// is unticked.
		assertHas(Live.part(out, "> toolbar cf", "> set batteryLevelSlider 40"), "\nwindow \"Server Configuration: 127.0.0.1:" + port + "\"\n",
			"configAccessRight: Everyone  (items: Everyone, Registered Users, Administrators)\n", "statusAccessRight: Everyone  (items: ",
			"batteryLevelEnabled: [x] At battery level\n", "batteryLevelSlider: 25\n", "batteryLevelText: 25 %\n", "timeLeftText: 5 minutes\n",
			"maxTimeOnBattEnabled: [ ] After time on battery\n", "maxTimeOnBattSlider: 30  [disabled]\n", "hardSoftText: 1:30\n",
			"timeNotifyText: 0:30\n", "timeoutShutdownText: 2:00\n", "serverMode: USB Cable  (items: ", "* USB:\n", "udp_broadcastPort: 1234\n",
			"nis_port: 3551\n", "nis_pollingIntervalText: 10 seconds\n", "usb_device: USB UPS 1  (items: USB UPS 1, USB UPS 2)\n",
			"usb_pollingIntervalText: 5 seconds\n", "smtpEnabled: [ ] Send mail\n", "smtpServer:   [disabled]\n", "smtpTest: Send Test Mail  [disabled]\n");
		// OK sent the values, the server kept them: the next open shows them
		assertHas(Live.part(out, "> click okButton", "> set batteryLevelSlider 70"), "closed window \"Server Configuration",
			"batteryLevelSlider: 40\n", "batteryLevelText: 40 %\n", "timeLeftEnabled: [ ] At time left\n", "timeLeftSlider: 5  [disabled]\n",
			"maxTimeOnBattEnabled: [x] After time on battery\n", "maxTimeOnBattText: 10 minutes\n", "hardSoftText: None (immediately)\n",
			"timeNotifyText: 1:15\n", "timeoutShutdownText: Never\n", "serverMode: NIS Daemon  (items: ", "* NIS:\n", "nis_address: localhost\n",
			"nis_port: 3552\n", "nis_pollingIntervalText: 20 seconds\n", "udp_broadcastPort: 4321\n", "smtpEnabled: [x] Send mail\n",
			"smtpServer: mail.example.org\n", "smtpSender: ups@example.org\n", "smtpRecipient: admin@example.org\n", "smtpTest: Send Test Mail\n");
		// Cancel sent nothing
		assertHas(Live.part(out, "> click cancelButton", "> choose serverMode"), "batteryLevelSlider: 40\n");
		// The rescan keeps the chosen device 2 and still lists both devices.
		assertHas(Live.part(out, "> click usbRescanButton", "menus:"), "* USB:\n", "usb_device: USB UPS 2  (items: USB UPS 1, USB UPS 2)\n");
	}

	@Test
	void usbModeWithoutDeviceIsRefused(@TempDir Path dir) throws Exception {
		Path settings = dir.resolve("server-settings.plist");
		// Removes the USB_DEVICE_0 and USB_DEVICE_1 entries, each with its key, its string value
		// and the whitespace before it, so the server offers no USB device.
		Files.writeString(settings, Files.readString(Path.of("stubs", "server-settings.plist"))
			.replaceAll("\\s*<key>USB_DEVICE_[01]</key>\\s*<string>[^<]*</string>", ""));
		int port = Live.server(servers, "-settings", settings.toString());
		// OK is pressed without touching any control.
		String out = Session.run(dir.resolve("home"), Live.connect(port, "toolbar cf", "click okButton", "show"));
		String panel = "window \"Server Configuration: 127.0.0.1:" + port + "\"";
		// With no device the popup shows a placeholder entry and is disabled.
		assertHas(Live.part(out, "> toolbar cf", "> click okButton"), "usb_device: No USB Device  [disabled]\n");
		// The refusal comes as an alert on the panel, and the panel stays the key window.
		assertHas(Live.part(out, "> click okButton", "menus:"), "\nalert \"No USB device\" on \"Server Configuration: 127.0.0.1:" + port
			+ "\": Please choose a USB device or another connection type.  [default: OK]\n", "\n" + panel + " (key)\n");
		// The panel must not have closed; the whole output is the failure message.
		assertFalse(Live.part(out, "> click okButton", "menus:").contains("closed " + panel), out);
	}

	@Test
	void testMailSucceedsAndFails(@TempDir Path home) throws Exception {
		int port = Live.server(servers);
		// First test mail with complete settings and a mail login. The recipient is then typed
		// with no text and a second test is sent; Cancel follows and the panel is opened again.
		String out = Session.run(home, Live.connect(port, "toolbar cf", "click smtpEnabled", "type smtpServer mail.example.org",
			"type smtpSender ups@example.org", "type smtpRecipient admin@example.org", "click smtpAuthEnabled", "type smtpLogin ups",
			"type smtpPasswd pw", "click smtpTest", "wait 1", "answer default", "type smtpRecipient", "click smtpTest", "wait 1",
			"answer default", "click cancelButton", "toolbar cf"));
		// Shared middle of both alert lines: each alert is attached to the panel window.
		String on = " on \"Server Configuration: 127.0.0.1:" + port + "\": ";
		assertHas(out, "\nalert \"Test mail sent\"" + on + "The server sent the test mail.  [default: OK]\n",
			"\nalert \"Test mail failed\"" + on + "The server could not send the test mail. Please check the mail settings.  [default: OK]\n");
		// The success alert must come before the recipient is cleared, so each alert belongs to
		// its own test mail.
		assertTrue(out.indexOf("alert \"Test mail sent\"") < out.indexOf("> type smtpRecipient\n"), out);
		// the test mail sent the login setting, so the panel opened again shows it
		assertHas(Live.part(out, "> click cancelButton", "menus:"), "smtpAuthEnabled: [x] Server needs login\n", "smtpLogin: ups\n");
	}

	@Test
	void shutdownRebootAndStopServer(@TempDir Path home) throws Exception {
		int port = Live.server(servers);
		String status = "window \"Status: 127.0.0.1:" + port + "\"", config = "window \"Server Configuration: 127.0.0.1:" + port + "\"";
		// First each of the three buttons is answered with the default No, the screen is shown,
		// and then shutdown is confirmed with the alternate Yes.
		List<String> lines = new ArrayList<>(List.of(Live.connect(port, "toolbar cf", "click shutdownButton", "answer default",
			"click rebootButton", "answer default", "click dieButton", "answer default", "show", "click shutdownButton", "answer alternate")));
		// Reboot and stop each start again from the menu entry named after the server, and the
		// panel is opened again before the confirmation; dieButton comes last, as the server exits
		// on it.
		for (String b : new String[] {"rebootButton", "dieButton"})
			lines.addAll(List.of("menu 127.0.0.1:" + port, "wait 1", "answer default", "toolbar cf", "click " + b, "answer alternate"));
		String out = Session.run(home, lines.toArray(new String[0]));
		// No: nothing sent, both windows stay
		String no = Live.part(out, "> click shutdownButton", "menus:");
		// The No slice holds all three questions, each with default No and alternate Yes, and both
		// windows are still open with the panel as key.
		assertHas(no, "\nalert \"Warning\" on \"Server Configuration: 127.0.0.1:" + port + "\": Shut down the server computer?  [default: No]  [alternate: Yes]\n",
			"Restart the server computer?", "Stop the monitoring server?", "\n" + status + "\n", "\n" + config + " (key)\n");
		// Yes: the server says +OK, the panel and the status window close
		for (String b : new String[] {"shutdownButton", "rebootButton", "dieButton"})
			assertHas(Live.part(out.substring(out.lastIndexOf("> click " + b)), "> answer alternate", "> menu"), "closed " + config, "closed " + status);
		// After the stop the process has to exit within five seconds; waitFor returns false while
		// it still runs.
		assertTrue(servers.get(0).waitFor(5, java.util.concurrent.TimeUnit.SECONDS), "the server still runs");
	}
}
