/*
 * Checks that converting a Hashtable to an NSDictionary and back keeps every key and value.
 */
import static org.junit.jupiter.api.Assertions.*;

import com.apple.cocoa.foundation.NSDictionary;
import java.util.Hashtable;
import org.junit.jupiter.api.Test;

class PreferenceUtilsTest {
	@Test
	void hashtableToDictionaryKeepsKeysAndValues() {
		Hashtable<String, String> h = new Hashtable<>();
		h.put("SMTP_SERVER", "mail.example.org");
		h.put("SMTP_LOGIN", "ups");
		NSDictionary d = PreferenceUtils.hashtable2Dictionary(h);
		assertEquals("mail.example.org", d.objectForKey("SMTP_SERVER"));
		// Comparing the whole Hashtable catches lost or extra entries as well as changed values.
		assertEquals(h, PreferenceUtils.dictionary2Hashtable(d));
	}
}
