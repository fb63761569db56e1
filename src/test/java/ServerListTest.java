/*
 * Checks that ServerList survives a trip through a plist file. A round trip keeps name, address,
 * start-up flag and icon bytes, and a null address or icon comes back as null. A file that does
 * not parse, or whose arrays have unequal lengths, makes readFromFile return false and leaves the
 * list as it was. user.home points to a temp folder before any test code runs.
 */
import static org.junit.jupiter.api.Assertions.*;

import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSData;
import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerListTest {
	static { System.setProperty("user.home", System.getProperty("java.io.tmpdir") + "/tests-home"); }

	@TempDir File dir;

	/**
	 * Address and icon are set as fields, name and start-up flag through setters.
	 */
	static ServerEntry entry(String name, String address, boolean start, NSImage icon) {
		ServerEntry se = new ServerEntry();
		se.setName(name);
		se.address = address;
		se.setStartUpItem(start);
		se.icon = icon;
		return se;
	}

	@Test
	void fileRoundTrip() {
		byte[] bytes = {1, 2, 3, 0, -1};
		ServerList list = new ServerList();
		list.add(entry("one", "host.local", true, new NSImage(new NSData(bytes))));
		list.add(entry("two", null, false, null));
		File f = new File(dir, "Servers.plist");
		assertTrue(list.writeToFile(f));

		ServerList read = new ServerList();
		assertTrue(read.readFromFile(f));
		assertEquals(2, read.size());
		ServerEntry a = read.get(0), b = read.get(1);
		assertEquals("one", a.getName());
		assertEquals("host.local", a.address);
		assertTrue(a.isStartUpItem());
		// The prefix comparison together with the length check below proves the whole TIFF data
		// equals bytes.
		assertArrayEquals(bytes, a.icon.TIFFRepresentation().bytes(0, bytes.length));
		assertEquals(bytes.length, a.icon.TIFFRepresentation().length());
		assertEquals("two", b.getName());
		assertNull(b.address);
		assertFalse(b.isStartUpItem());
		assertNull(b.icon);
	}

	@Test
	void brokenFileLeavesListAsItWas() throws Exception {
		ServerList list = new ServerList();
		list.add(entry("kept", "h", false, null));
		File f = new File(dir, "broken.plist");
		Files.writeString(f.toPath(), "not a plist");
		assertFalse(list.readFromFile(f));

		// Four parallel arrays with the address array one short; array2File writes them as a valid
		// plist, so the read fails on the content and not on parsing.
		NSArray names = new NSArray(new String[] {"x", "y"});
		NSArray shortAddrs = new NSArray(new String[] {"h"});
		NSArray starts = new NSArray(new Integer[] {1, 0});
		NSArray images = new NSArray(new NSData[] {new NSData(), new NSData()});
		assertTrue(PreferenceUtils.array2File(new NSArray(new Object[] {names, shortAddrs, starts, images}), f));
		assertFalse(list.readFromFile(f));

		assertEquals(1, list.size());
		assertEquals("kept", list.get(0).getName());
	}
}
