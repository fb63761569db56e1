/*
 * Covers registering through the client, the links of the activation panel, and the update check
 * against a server process. Most checks run a full script and cut its output with Live.part. The
 * two in-process tests capture what the program prints by swapping System.out through printed.
 * Each server started is stored in servers and destroyed after the test.
 */
import static org.junit.jupiter.api.Assertions.*;

import com.apple.cocoa.application.NSFormCell;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSWindow;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Registration, the links of the activation panel, the update check. */
class RegistrationJobsTest {
	static { System.setProperty("user.home", System.getProperty("java.io.tmpdir") + "/tests-home"); }

	/** 4.3.1.0.0, as MenuHandler.versionAsNumber counts it. */
	private static final int VERSION = 43100;
	/**
	 * Every server process a test starts; each is destroyed after that test.
	 */
	private final List<Process> servers = new ArrayList<>();

	@AfterEach
	void stopServers() {
		servers.forEach(Process::destroy);
	}

	@Test
	void registrationAndLinks(@TempDir Path dir) throws Exception {
		// The settings file gives the server a registration email, which the Register window must
		// show already filled in.
		int port = Live.server(servers, "-settings", Session.plist(dir, "server-settings.plist",
			"REGISTRATION_EMAIL", "<string>ups@example.org</string>").toString());
		// Register is chosen first with no connection open, which must give the "Not connected"
		// alert.
		List<String> lines = new ArrayList<>(List.of("menu Register…", "answer default"));
		lines.addAll(List.of(Live.connect(port, "menu Register…", "type actCode AB12-CD34", "click generateButton", "click buyButton",
			"click resellerButton", "click moreAboutAct", "click enterLicenseButton")));
		// Each pair is invalid in a different way, in the same order as the expected errors below.
		// The last pair is well formed, and the server refuses it.
		String[][] inputs = {{"", ""}, {"someone.org", ""}, {"someone@example", ""}, {"someone@example.org", ""},
			{"someone@example.org", "ABCDE-FGHIJ-KLMNO"}, {"someone@example.org", "ABCDEFGHIJKLMNOPQRSTUVW"}, {"someone@example.org", "ABCDE-FGHIJ-KLMNO-PQRST"}};
		for (String[] in : inputs) lines.addAll(List.of("type regEmailCell " + in[0], "type regKeyCell " + in[1], "click regSubmitButton", "answer default"));
		String out = Session.run(dir.resolve("home"), lines.toArray(new String[0]));

		assertTrue(out.contains("\nalert \"Not connected\": Connect a status window to a server and bring it to the front before registering.  [default: OK]\n"), out);
		assertTrue(Live.part(out, "closed alert \"Evaluation version\"", "> type actCode").contains("\nwindow \"Activation\"\n"), out);
		String links = Live.part(out, "> click generateButton", "> click enterLicenseButton");
		// The activation link carries VERSION as a number, followed by the typed activation code.
		assertTrue(links.contains("\nopen http://activate.vendor.example/?id=,,") && links.contains("," + VERSION + "&actCode=AB12-CD34\n"), links);
		assertTrue(links.matches("(?s).*\n> click buyButton\nopen http://www\\.vendor\\.example/[a-z]+/buy/\n.*"), links);
		assertTrue(links.contains("\n> click resellerButton\nopen http://www.vendor.example/us/buy/consultants/\n"), links);
		assertTrue(links.contains("\n> click moreAboutAct\nopen https://www.vendor.example/licensemanager/activationcode_help_en.html\n"), links);
		assertTrue(Live.part(out, "> click enterLicenseButton", "> type regEmailCell").contains("\nwindow \"Register 127.0.0.1:" + port
			+ "\"\n  regInfoText: Enter the email address and license key of this server.\n  regAddress: 127.0.0.1:" + port
			+ "\n  regEmailCell: ups@example.org\n  regKeyCell: \n"), out);

		// one error sheet for each wrong input, then the licence stand-in refuses the well-formed key
		String[] errors = {"Please enter your email address.", "The email address is not valid.", "The email address is not valid.",
			"Please enter your license key.", "The license key is too short.", "The license key is not valid.",
			"Registration failed: the license key is not valid."};
		// The first piece is everything before the first submit, so there is one piece per submit
		// plus one.
		String[] sheets = out.split("\n> click regSubmitButton\n");
		assertEquals(errors.length + 1, sheets.length, out);
		for (int i = 0; i < errors.length; i++)
			assertTrue(sheets[i + 1].startsWith("alert \"Error\" on \"Register 127.0.0.1:" + port + "\": " + errors[i] + "  [default: OK]\n"), sheets[i + 1]);
	}

	/** What the program shows (sheets that open, URLs opened) while r runs in this JVM. */
	private static String printed(Runnable r) {
		// The real stream is kept so the finally block can put it back even if r throws.
		PrintStream screen = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true));
		try {
			r.run();
		} finally {
			System.setOut(screen);
		}
		// The bytes are decoded with the platform default charset.
		return b.toString();
	}

	@Test
	void replyWithoutStatus() {	// a reply of one word, or none, is unreadable
		RegController reg = new RegController();
		// The controller is set up by hand with a panel, cells and a main window, so submitPressed
		// runs without any interface loaded.
		reg.panel = new NSPanel();
		reg.email = new NSFormCell();
		reg.key = new NSFormCell();
		reg.email.setStringValue("someone@example.org");
		reg.key.setStringValue("ABCDE-FGHIJ-KLMNO-PQRST");
		reg.mainWindow = new NSWindow();
		for (String reply : new String[] {"+OK", ""}) {
			// The window's delegate returns a fixed reply, so the test controls what submitPressed
			// receives as the server's answer.
			reg.mainWindow.setDelegate(new Status() {
				public String updateRegInfo(RegInfo info, boolean show) {
					return reply;
				}
			});
			assertTrue(printed(() -> reg.submitPressed(null)).contains(": Registration failed for an unknown reason."), reply);
		}
	}

	@Test
	void linkFromFieldText() {	// a link field with no URL set opens its own text
		URLTextField link = new URLTextField();
		String opened = "";
		for (String text : new String[] {"www.example.org/Help/Index.html", "https://www.example.org/~Team/@home", "mailto:Info@example.org"}) {
			link.setStringValue(text);
			opened += printed(() -> link.mouseDown(null));
		}
		assertEquals("open http://www.example.org/Help/Index.html\nopen https://www.example.org/~Team/@home\nopen mailto:Info@example.org\n", opened);
	}

	@Test
	void checkForUpdates(@TempDir Path dir) throws Exception {
		int newer = Session.freePort(), same = Session.freePort();
		// This server reports 43200, one step above VERSION, so it must offer an update; the
		// second reports VERSION exactly.
		Live.server(servers, "-update-port", "" + newer, "-latest", "" + (VERSION + 100));
		Live.server(servers, "-update-port", "" + same, "-latest", "" + VERSION);
		// the launch check finds an update; Download opens the download page
		String out = Session.run(dir.resolve("a"), List.of("-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + newer), "answer default");
		assertTrue(out.startsWith("alert \"Update available\": A newer version is available. Download it now?  [default: Download]  [alternate: Cancel]\n"
			+ "> answer default\nclosed alert \"Update available\"\nopen http://www.product.example/download\n"), out);
		// no update: the launch check shows nothing, the menu says so
		out = Session.run(dir.resolve("b"), List.of("-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + same), "menu Check for Updates…", "answer default");
		// The check at launch must show no alert before the menu item is used.
		assertFalse(out.substring(0, out.indexOf("> menu")).contains("alert \""), out);
		assertTrue(out.contains("\n> menu Check for Updates…\nalert \"No update available\": You have the latest version. Please check again later.  [default: OK]\n"), out);
	}
}
