/*
 * Checks that a configuration written as format 2 text reads back field for field, and that
 * unreadable text or a format mismatch is rejected with IllegalArgumentException.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.jupiter.api.Test;

class ConfigUpdateTest {
	static { System.setProperty("user.home", System.getProperty("java.io.tmpdir") + "/tests-home"); }

	@Test
	void format2RoundTripsEveryWrittenField() throws Exception {
		ConfigUpdate c = new ConfigUpdate();
		int i = 0;
		// Gives each public instance field a distinct value from a running counter: the first
		// field gets 101 if it is an int or "v1" if it is a String. Fields of other types only
		// advance the counter.
		for (Field f : ConfigUpdate.class.getFields()) {
			if (Modifier.isStatic(f.getModifiers())) continue;
			i++;
			if (f.getType() == int.class) f.setInt(c, 100 + i);
			else if (f.getType() == String.class) f.set(c, "v" + i);
		}
		c.usb_deviceList = new String[] {"dev0"};

		// The same format number, 2, is used to write and to read, so a mismatch cannot hide a
		// lost field.
		ConfigUpdate read = new ConfigUpdate(c.toString(2).toCharArray(), 2);
		for (Field f : ConfigUpdate.class.getFields()) {
			if (Modifier.isStatic(f.getModifiers()) || f.getName().equals("usb_deviceList")) continue;
			assertEquals(f.get(c), f.get(read), f.getName());
		}
		// toString writes USB_DEVICE_NAME only, never the USB_DEVICE_n list
		assertEquals(0, read.usb_deviceList.length);
	}

	@Test
	void rejectsUnreadableInputAndOtherFormats() {
		assertThrows(IllegalArgumentException.class, () -> new ConfigUpdate("not a plist".toCharArray(), 2));
		// Text written as format 2 but read as format 1 must be refused.
		assertThrows(IllegalArgumentException.class, () -> new ConfigUpdate(new ConfigUpdate().toString(2).toCharArray(), 1));
	}
}
