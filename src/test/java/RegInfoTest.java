/*
 * Checks how server headers are parsed into registration details: key type, quantity, email, key
 * and messages. Also checks filling a "#" template with a number.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import org.junit.jupiter.api.Test;

class RegInfoTest {
	static { System.setProperty("user.home", System.getProperty("java.io.tmpdir") + "/tests-home"); }

	static RegInfo header(String kind) {
		// The header has the form magic-vVERSION-PLATFORM-[kind], with the registration kind
		// inside the brackets.
		return new RegInfo(Constants.APC_MAGIC + "-v" + Constants.VERSION + "-" + Constants.PLATFORM + "-[" + kind + "]");
	}

	static void check(RegInfo r, int type, int quantity, String email, String key, String message) {
		assertEquals(type, r.keyType());
		assertEquals(quantity, r.quantity());
		assertEquals(email, r.email());
		assertEquals(key, r.key());
		assertEquals(message, r.message());
	}

	@Test
	void demoAndEvaluationHeaders() {
		RegInfo demo = header("Demo (5)");
		// Demo and evaluation headers carry no quantity, so it reads as -1.
		check(demo, 1, -1, "Demo", "Demo", "Demo: 5 days left");
		assertEquals("This demo version runs for 5 more days.", demo.detailedMessage());

		RegInfo eval = header("Unregistered (12)");
		check(eval, 2, -1, "Unregistered", "Unregistered", "Evaluation: 12 days left");
		assertTrue(eval.detailedMessage().contains(" 12 days"), eval.detailedMessage());

		// Zero days left switches the key type from 2 to 12 and the message to "Evaluation
		// expired".
		check(header("Unregistered (0)"), 12, -1, "Unregistered", "Unregistered", "Evaluation expired");
	}

	@Test
	void everyPlaceholderIsFilled() {
		// Both "#" marks must be replaced, not only the first.
		assertEquals("Found 5 of 5 files", MyDocument.insertNumberIntoString("Found # of # files", 5));
	}

	@Test
	void licenceHeaders() {
		int secs = 2000000000;
		RegInfo limited = header("Limited (" + secs + "/3/a@b.c/KEY-1)");
		// secs × 1000 must be computed as a long: 2000000000 × 1000 overflows an int.
		check(limited, 4, 3, "a@b.c", "KEY-1", "Valid until " + new Date(secs * 1000L));
		// A limit of 0 marks the licence as expired: type 14 instead of 4.
		check(header("Limited (0/3/a@b.c/KEY-1)"), 14, 3, "a@b.c", "KEY-1", "License expired");
		check(header("NFR (2/a@b.c/KEY)"), 5, 2, "a@b.c", "KEY", "Not for resale");
		check(header("Registered (3/a@b.c/KEY)"), 3, 3, "a@b.c", "KEY", "N/A");
	}
}
