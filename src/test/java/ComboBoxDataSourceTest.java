/*
 * Checks the recent-address list behind the combo box: saving to a plist file and reading it back,
 * inserting in the middle, and where its size ends.
 */
import static org.junit.jupiter.api.Assertions.*;

import com.apple.cocoa.foundation.NSArray;
import java.io.File;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ComboBoxDataSourceTest {
	static { System.setProperty("user.home", System.getProperty("java.io.tmpdir") + "/tests-home"); }

	@TempDir File dir;

	@Test
	void fileRoundTrip() {
		ComboBoxDataSource ds = new ComboBoxDataSource(5);
		ds.add("first");
		ds.add("second");
		File f = new File(dir, "Connections.plist");
		assertTrue(ds.writeToFile(f));

		ComboBoxDataSource read = new ComboBoxDataSource();
		assertTrue(read.readFromFile(f));
		assertEquals(2, read.size());
		assertEquals("first", read.get(0));
		assertEquals("second", read.get(1));
	}

	@Test
	void insertGrowsTheList() {
		ComboBoxDataSource ds = new ComboBoxDataSource(3);
		ds.add("a");
		ds.add("c");
		// Inserting at index 1 moves "c" from index 1 to index 2.
		ds.insert("b", 1);
		assertEquals(3, ds.size());
		assertEquals("c", ds.get(2));
	}

	@Test
	void sizeEndsAtFirstEmptySlot() {
		File f = new File(dir, "gap.plist");
		// The empty string in the third slot ends the list, so "c" after it is not counted and the
		// size is 2.
		assertTrue(PreferenceUtils.array2File(new NSArray(new String[] {"a", "b", "", "c"}), f));
		ComboBoxDataSource ds = new ComboBoxDataSource();
		assertTrue(ds.readFromFile(f));
		assertEquals(2, ds.size());
	}
}
