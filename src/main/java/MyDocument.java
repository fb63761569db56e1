import com.apple.cocoa.application.NSDocument;
import com.apple.cocoa.application.NSWindowController;
import com.apple.cocoa.foundation.NSData;

import java.util.StringTokenizer;

public class MyDocument extends NSDocument implements Constants {

    public static long TIMEBOMB = 0;

    /** Creates a new instance of document */
    public MyDocument() {
        super();
    }

    /** Creates a new instance of MyDocument */
    public MyDocument(final String path, final String type) {
        super(path, type);
    }

    public String windowNibName() {
        return null;
    }

    public void windowControllerDidLoadNib(final NSWindowController windowController) {
        super.windowControllerDidLoadNib(windowController);
    }

    public NSData dataRepresentationOfType(final String type) {
        return null;
    }

    public boolean loadDataRepresentation(final NSData data, final String type) {
        return true;
    }

    // replaces the '#' characters in a string with a number
    public static String insertNumberIntoString(final String s, final int i) {
        return insertStringIntoString(s, Integer.toString(i));
    }

    // replaces the '#' characters in a string with a string
    public static String insertStringIntoString(final String s, String replace) {
        // Null input gives null.
        if (s == null) {
            return null;
        }
        // Delimiters come back as tokens, so each '#' is a token of its own. With no token (the
        // empty string) nothing can be replaced.
        final StringTokenizer tokenizer = new StringTokenizer(s, "#", true);
        if (tokenizer.countTokens() < 1) {
          return s;
        } else {
          final StringBuffer buffer = new StringBuffer(s.length() + 10);
          // For example, "Found # of #" with "5" gives "Found 5 of 5".
          while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (token == null) {
                break;
            }
            if ("#".equals(token)) {
                token = replace;
            }
            buffer.append(token);
          }
          return buffer.toString();
        }
    }

}
