/*
 * Drives the client through console scripts and checks the printed screens and the files it writes
 * under a per-test home directory. One server process, started before all tests on a free port,
 * backs every connection; each test writes favourites or recent addresses, runs a script through
 * Session.run, then splits the output into screens. Most helpers build input lines, such as
 * connect and lines. The rest read output: screens, names and count slice the text, and has
 * asserts on it. The serverManagement test also polls Servers.plist while the program runs, to
 * check when it is written.
 */
import static org.junit.jupiter.api.Assertions.*;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client's own jobs as a user drives them through the console. */
class ClientJobsTest {
	static { System.setProperty("user.home", System.getProperty("java.io.tmpdir") + "/tests-home"); }

	/**
	 * Shared by every test: started once in startServer and destroyed in stopServer, so no test
	 * may stop it.
	 */
	static Process server;
	/** ":port" of the server stand-in, whose UPS reports a half-full battery (so the dock shows a meter). */
	static String P;

	/**
	 * A new empty directory for each test, so favourites and recent lists never carry over between
	 * tests.
	 */
	@TempDir Path home;

	@BeforeAll
	static void startServer(@TempDir Path dir) throws Exception {
		// The BATTERY_LEVEL entry overrides that key in the device file this server reads.
		Path device = Session.plist(dir, "ups-device.plist", "BATTERY_LEVEL", "<integer>50000</integer>");
		int port = Session.freePort();
		server = Session.server("-port", "" + port, "-device", device.toString());
		// Stored with its leading colon so tests can append it straight to a host, as in
		// "localhost" + P.
		P = ":" + port;
	}

	@AfterAll
	static void stopServer() {
		server.destroy();
	}

	static Path config(Path home) {
		// Both Servers.plist and Connections.plist live in this directory.
		return home.resolve("Library/Application Support/" + Constants.APC_MAGIC);
	}

	/** Writes Servers.plist as the program does: names, addresses, auto-connect flags, icons. */
	static void favourites(Path home, String... nameAddressAuto) throws Exception {
		// Servers.plist holds four parallel arrays, one per column. Entry k of each column
		// describes the same server.
		StringBuilder[] col = {new StringBuilder(), new StringBuilder(), new StringBuilder(), new StringBuilder()};
		// Arguments come in triples of name, address and auto-connect flag; a count that is not a
		// multiple of three throws ArrayIndexOutOfBoundsException. For example ("Office",
		// "localhost:P", "1") adds one element to each column.
		for (int i = 0; i < nameAddressAuto.length; i += 3) {
			col[0].append("<string>").append(nameAddressAuto[i]).append("</string>");
			col[1].append("<string>").append(nameAddressAuto[i + 1]).append("</string>");
			col[2].append("<integer>").append(nameAddressAuto[i + 2]).append("</integer>");
			// Every icon is written as empty data.
			col[3].append("<data></data>");
		}
		Files.createDirectories(config(home));
		Files.writeString(config(home).resolve("Servers.plist"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><array><array>"
			+ col[0] + "</array><array>" + col[1] + "</array><array>" + col[2] + "</array><array>" + col[3] + "</array></array></plist>");
	}

	/** Quick Connect to an address, then dismiss the evaluation sheet of the new connection. */
	static List<String> connect(String address, String... checkboxes) {
		List<String> l = new ArrayList<>(List.of("menu Quick Connect…", "type connectComboBox " + address));
		for (String c : checkboxes) l.add("click " + c);
		// The one-second wait gives the evaluation sheet time to open before answer default
		// dismisses it.
		l.addAll(List.of("click connectButton", "wait 1", "answer default"));
		return l;
	}

	static String[] lines(Object... parts) {
		List<String> l = new ArrayList<>();
		// Flattens single lines and lists of lines in argument order; any other element type
		// throws ClassCastException.
		for (Object o : parts) if (o instanceof List) for (Object s : (List<?>) o) l.add((String) s); else l.add((String) o);
		return l.toArray(new String[0]);
	}

	/** The screens printed (launch screen first). */
	static String[] screens(String out) {
		// Element 0 is whatever was printed before the first screen marker, and the copy below
		// drops it.
		String[] s = out.split("--- screen ---");
		// Cuts each screen just after the newline that precedes the "---" end line. If no end line
		// follows, indexOf gives -1 and the screen becomes empty.
		for (int i = 1; i < s.length; i++) s[i] = s[i].substring(0, s[i].indexOf("\n---\n") + 1);
		return Arrays.copyOfRange(s, 1, s.length);
	}

	/** The names in the server table of a screen, in table order. */
	static String names(String screen) {
		StringBuilder b = new StringBuilder();
		// Table rows start with spaces, an optional "*" and a row number. Their third " | " cell
		// is the name, so " 1 | pic.png | Beta | …" contributes "Beta".
		for (String line : screen.split("\n")) if (line.matches(" +\\*?\\d+ \\| .*")) b.append(line.split(" \\| ")[2]).append(' ');
		return b.toString().trim();
	}

	static int count(String out, String s) {
		// The -1 limit keeps trailing empty pieces, so pieces minus one is the number of matches.
		// For example, splitting "a,b," on "," gives 3 pieces and so 2 matches. Pattern.quote
		// makes "(" and "." match literally.
		return out.split(java.util.regex.Pattern.quote(s), -1).length - 1;
	}

	static void has(String text, String... parts) {
		for (String p : parts) assertTrue(text.contains(p), "missing: " + p + "\n--- in:\n" + text);
	}

	@Test
	void launch() throws Exception {
		Path fresh = Files.createDirectories(home.resolve("fresh"));
		// A home with no configuration opens Quick Connect on launch and must create both plist
		// files.
		String first = screens(Session.run(fresh))[0];
		has(first, "window \"Quick Connect\" (key)\n  connectComboBox: localhost\n", "Favorites >\n      Localhost  (Cmd-L)\n    Recently Used >\n", "dock: dock\n");
		assertTrue(Files.isRegularFile(config(fresh).resolve("Servers.plist")) && Files.isRegularFile(config(fresh).resolve("Connections.plist")));

		// Only Office is flagged to auto-connect, so launch must open its status window and not
		// Lab's.
		favourites(home, "Office", "localhost" + P, "1", "Lab", "127.0.0.1" + P, "0");
		String out = Session.run(home, "wait 1", "answer default");
		// Favourites appear in file order below the built-in Localhost entry, numbered Cmd-0,
		// Cmd-1 in that order.
		has(out, "window \"Status: Office\"", "Localhost  (Cmd-L)\n      ---\n      Office  (Cmd-0)\n      Lab  (Cmd-1)\n");
		assertFalse(out.contains("window \"Quick Connect\"") || out.contains("window \"Status: Lab\""), out);
	}

	@Test
	void about() throws Exception {
		NSDictionary info;
		try (InputStream in = getClass().getResourceAsStream("/Info.plist")) {
			info = (NSDictionary) PropertyListParser.parse(in);
		}
		String out = Session.run(home, List.of("-Dfile.encoding=UTF-8"), "menu About…");
		has(out, "window \"About\"\n  versionTextField: Version 4.3.1 (" + info.objectForKey("EQBuildSubversion") + ")\n  copyrightTextField: "
			+ info.objectForKey("CFBundleGetInfoString") + "\n");
	}

	@Test
	void quickConnect() throws Exception {
		// The first connect has an empty address and must not open a status window. LOCALHOST
		// differs from localhost only in case, so it is stored as a separate favourite and a
		// separate recent address.
		String out = Session.run(home, lines("type connectComboBox", "click connectButton", "show",
			"type connectComboBox 127.0.0.1" + P, "click connectButton", "wait 1", "answer default",
			"menu Quick Connect…", "show",
			// favourites follow the table's sort column: sort by name
			"menu Server Management…", "header serverTable 1", "close",
			connect("localhost" + P, "addToFavoritesButton"),
			connect("LOCALHOST" + P, "addToFavoritesButton", "enableAutoConnectButton"),
			// reused: moves up one place; the auto-connect box stays checked but disabled, so no favourite
			"menu Quick Connect…", "type connectComboBox LOCALHOST" + P, "click connectButton",
			"menu Server Management…", "show"));
		// s[0] is the launch screen and s[1] to s[3] come from the three show commands, in order.
		String[] s = screens(out);
		has(s[0], "connectComboBox: localhost\n");
		has(s[1], "window \"Quick Connect\" (key)\n");
		assertFalse(s[1].contains("Status:"), s[1]);
		// After one connection the combo box list already holds the address that was used.
		has(s[2], "window \"Quick Connect\" (key)\n  connectComboBox: 127.0.0.1" + P + "  (list: 127.0.0.1" + P + ")\n");
		// Sorted by name, LOCALHOST comes before localhost because upper case sorts first. The
		// recent list shows the reused LOCALHOST one place higher than its connection order.
		has(s[3], "window \"Status: 127.0.0.1" + P + "\"", "netStatus: Connected\n",
			"Favorites >\n      Localhost  (Cmd-L)\n      ---\n      LOCALHOST" + P + "  (Cmd-0)\n      localhost" + P + "  (Cmd-1)\n    Recently Used >\n"
				+ "      127.0.0.1" + P + "\n      LOCALHOST" + P + "\n      localhost" + P + "\n",
			"| LOCALHOST" + P + " | LOCALHOST" + P + " | 1\n", "| localhost" + P + " | localhost" + P + " | 0\n");
		// The reused address must bring back the existing window, so its header line appears only
		// once before the last show.
		assertEquals(1, count(out.substring(0, out.lastIndexOf("> show")), "\nwindow \"Status: LOCALHOST" + P + "\"\n"));
		// Three connections made: exactly three status windows are open at the end.
		assertEquals(3, count(s[3], "window \"Status: "));
	}

	@Test
	void openFromMenus() throws Exception {
		favourites(home, "Home", "localhost" + P, "0");
		// Connections.plist is a plain array of address strings, which fills Recently Used.
		Files.writeString(config(home).resolve("Connections.plist"), "<plist version=\"1.0\"><array><string>127.0.0.1" + P + "</string></array></plist>");
		// Each address is picked twice. Localhost fails both times, so the failed window must also
		// be reused rather than opened again.
		String out = Session.run(home, "menu Home", "wait 1", "answer default", "menu 127.0.0.1" + P, "wait 1", "answer default",
			// nothing listens on 127.0.0.1:7001 here
			"menu Localhost", "answer default", "menu Localhost", "answer default",
			"menu 127.0.0.1" + P, "menu Home", "show");
		// The final show is cut off so that it does not count as a second opening.
		String picks = out.substring(0, out.lastIndexOf("> show"));
		for (String w : new String[] {"Home", "127.0.0.1" + P, "Localhost"}) assertEquals(1, count(picks, "window \"Status: " + w + "\"\n"), w);
		assertEquals(2, count(out, "alert \"I/O error\" on \"Status: Localhost\""));
		// Index 1 is the only show after the launch screen.
		String screen = screens(out)[1];
		// Home was picked last, so its window must be the key window.
		has(screen, "window \"Status: Home\" (key)", "window \"Status: 127.0.0.1" + P + "\"\n", "window \"Status: Localhost\"\n");
	}

	@Test
	void serverManagement() throws Exception {
		// The icon bytes are arbitrary; the table and status window only show the file name
		// pic.png.
		Path png = Files.write(home.resolve("pic.png"), new byte[] {1, 2, 3});
		// Headers 1 and 2 are each clicked twice to reverse the order. Row 1 then holds Beta,
		// which gets its auto-connect box checked, is connected, and is edited to Gamma. Row 0
		// (Alpha) is removed after first cancelling the confirmation.
		String[] in = lines("menu Server Management…", "click addButton",
			"click saveButton", "answer default",
			"type name Beta", "type address localhost:0", "click saveButton", "answer default",
			"type address nohost.invalid", "click saveButton", "answer default",
			"type address 127.0.0.1" + P, "drop icon " + png, "click saveButton",
			"click addButton", "type name Alpha", "type address localhost" + P, "click saveButton",
			"header serverTable 1", "show", "header serverTable 1", "show", "header serverTable 2", "show", "header serverTable 2", "show",
			"check serverTable 1 3", "select serverTable 1", "click connectButton", "wait 1", "answer default",
			"focus Server Management", "double serverTable 1", "type name Gamma", "click revertButton", "click saveButton",
			"select serverTable 0", "click removeButton", "answer alternate", "show", "click removeButton", "answer default", "show",
			"close Server Management", "wait 2");
		Path file = config(home).resolve("Servers.plist");
		// The program runs on another thread so this one can watch Servers.plist change while the
		// script is still going.
		CompletableFuture<String> run = CompletableFuture.supplyAsync(() -> {
			try {
				return Session.run(home, in);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		long saved = 0;
		while (!run.isDone()) {
			// Records only the first time the file contains Gamma; later polls leave saved
			// unchanged.
			if (saved == 0 && Files.exists(file) && Files.readString(file).contains("Gamma")) saved = System.nanoTime();
			Thread.sleep(50);
		}
		// The script ends with a two-second wait after closing the window. A save made only at
		// exit would leave less than a second between the file change and the run ending.
		assertTrue(saved > 0 && System.nanoTime() - saved > 1_000_000_000L, "closing the window saves Servers.plist");
		String out = run.get();
		has(out, "alert \"Invalid name\" on \"Server\"");
		// Two invalid addresses are tried, localhost:0 and nohost.invalid, so exactly two such
		// alerts appear.
		assertEquals(2, count(out, "alert \"Invalid address\" on \"Server\""));
		String[] s = screens(out);
		assertEquals("Alpha Beta", names(s[1]));
		assertEquals("Beta Alpha", names(s[2]));
		assertEquals("Beta Alpha", names(s[3]));
		assertEquals("Alpha Beta", names(s[4]));
		has(s[4], "| pic.png | Beta |");
		has(out, "window \"Status: Beta\"\n  toolbar:", "  icon: image pic.png\n  name: Beta\n", "sheet \"Server\" on \"Server Management\"\n  name: Beta\n",
			"Are you sure you want to remove \"Alpha\"");
		// After the revert and save, Gamma shows the ic_server_2 icon instead of pic.png. Alpha is
		// still listed because the first removal was answered with the alternate button.
		has(s[5], "window \"Status: Gamma\"\n", "icon: image ic_server_2\n  name: Gamma\n", "| Alpha |", "| ic_server_2 | Gamma | 127.0.0.1" + P + " | 1\n");
		assertEquals("Gamma", names(s[6]));
		has(s[6], "Localhost  (Cmd-L)\n      ---\n      Gamma  (Cmd-0)\n    Recently Used");
		String plist = Files.readString(file);
		// The auto-connect flag checked in the table is saved as 1, and the removed Alpha is gone
		// from the file.
		has(plist, "<string>Gamma</string>", "<integer>1</integer>");
		assertFalse(plist.contains("Alpha"), plist);
	}

	@Test
	void newEntryOpensTheGivenEntry() {
		// Runs inside this JVM without a subprocess; window() must come before newEntry so the
		// option panel exists.
		ServerManagement management = new ServerManagement();
		management.window();
		management.newEntry(ServerListTest.entry("Backup", "backup.local:7002", false, null));
		ServerOption sheet = (ServerOption) management.optionPanel.delegate();
		assertEquals("Backup", sheet.name.stringValue());
		assertEquals("backup.local:7002", sheet.address.stringValue());
	}

	@Test
	void closeStatusWindow() throws Exception {
		String out = Session.run(home, lines(connect("localhost" + P), "show", "close Status: localhost" + P, "show", "menu localhost" + P));
		String[] s = screens(out);
		// While the status window is connected the dock shows the dock0 image; with no window open
		// it shows plain dock.
		has(s[1], "dock: dock0");
		has(out, "closed window \"Status: localhost" + P + "\"");
		assertFalse(s[2].contains("Status:"), s[2]);
		has(s[2], "dock: dock\n");
		// a new window: empty fields, not the closed one's "N/A"
		has(out.substring(out.indexOf("> menu localhost")), "window \"Status: localhost" + P + "\"\n", "name: localhost" + P + "\n  lineStatus: \n");
	}

	@Test
	void quitAndRelaunch() throws Exception {
		String out = Session.run(home, lines(connect("localhost" + P), connect("127.0.0.1" + P, "addToFavoritesButton", "enableAutoConnectButton"), "quit"));
		has(out, "closed window \"Status: localhost" + P + "\"", "closed window \"Status: 127.0.0.1" + P + "\"");
		has(Files.readString(config(home).resolve("Servers.plist")), "<string>127.0.0.1" + P + "</string>", "<integer>1</integer>");
		has(Files.readString(config(home).resolve("Connections.plist")), "<string>localhost" + P + "</string>", "<string>127.0.0.1" + P + "</string>");

		// Relaunching in the same home must auto-connect the saved favourite without opening Quick
		// Connect.
		out = Session.run(home, "wait 1", "answer default");
		// Recently Used keeps connection order: localhost first, then 127.0.0.1.
		has(screens(out)[0], "window \"Status: 127.0.0.1" + P + "\"", "      ---\n      127.0.0.1" + P + "  (Cmd-0)\n    Recently Used >\n      localhost" + P + "\n      127.0.0.1" + P + "\n");
		assertFalse(out.contains("window \"Quick Connect\""), out);
	}

	@Test
	void reopen() throws Exception {
		String out = Session.run(home, "reopen", "close Quick Connect", "show", "reopen");
		// Quick Connect is already open at launch, so the first reopen must not print it again.
		assertEquals(1, count(out.substring(0, out.indexOf("> close")), "window \"Quick Connect\"\n"));
		// After Quick Connect is closed, no window is left.
		assertFalse(screens(out)[1].contains("window"), out);
		has(out.substring(out.lastIndexOf("> reopen")), "window \"Quick Connect\"");
	}
}
