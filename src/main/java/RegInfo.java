/*
 * Holds a user's registration state, built from a typed email and key, copied from another
 * instance, or parsed from a server confirmation reply. Every constructor first calls initValues,
 * so fields not filled in read "N/A" for strings or -1 for numbers. The reply parser finds a
 * keyword inside the bracketed part of the reply. It then fills the fields from the
 * slash-separated values in parentheses, using getInt and getString.
 */
import com.apple.cocoa.foundation.NSBundle;

import java.util.Date;
import java.util.StringTokenizer;

/**
 * Holds registration info for the user
 */
public class RegInfo implements Constants {

  private static final String UNREG = "Unregistered";
  private static final String DEMO  = "Demo";

  private int regType;
  private int quantity;
  private int daysLeft;
  private int timeLeft;
  private String email;
  private String key;
  private String shortMessage;
  private String longMessage;
	private String headline;

  public RegInfo() {
    initValues();
  }

  /** @param e email, must be non-null
   * @param k regkey, must be non-null
   */
  public RegInfo(String e, String k) {
		if (k == null || e == null)
			throw new NullPointerException();
    // Runs after the null check, so a rejected call throws before any field is set.
    initValues();
    key = k;
    email = e;
  }

  /**
   * Only key and email are copied; quantity, type and the messages fall back to their initValues
   * defaults.
   */
  public RegInfo(RegInfo r) {
    initValues();
    key = r.key;
    email = r.email;
  }

  /** @param res the reg confirmation response */
  public RegInfo(String res) {
    initValues();

    int days;

    // extract the part in [] and then the part in () within it
    StringTokenizer tk = new StringTokenizer(res, "[]");
    if (tk.countTokens() < 2) return;
    tk.nextToken();
    String desiredMsg = tk.nextToken();
    tk = new StringTokenizer(desiredMsg, "()");
    if (tk.countTokens() < 2) return;
    tk.nextToken();
    String desiredTokens = tk.nextToken();

    // The keyword tests run in this order because "Unregistered" contains "Registered"; testing
    // Registered first would misread an unregistered reply.
    if (desiredMsg.indexOf(DEMO) != -1) {
      // An empty delimiter set makes the whole parenthesised text one token, so "(30)" yields days
      // = 30.
      days = getInt(desiredTokens, "", 1);
			headline = NSBundle.localizedString("DEMO_WARNING");
			longMessage = MyDocument.insertNumberIntoString(NSBundle.localizedString("R_DEMO_LONG_MESSAGE"), days);
			shortMessage = MyDocument.insertNumberIntoString(NSBundle.localizedString("R_DEMO_SHORT_MESSAGE"), days);
      key = DEMO;
      email = DEMO;
      regType = 1;
    }
    else if (desiredMsg.indexOf(UNREG) != -1) {
      days = getInt(desiredTokens, "", 1);
			// A day count of zero, a negative count or an unparsable count (-1) selects the
			// expired texts and regType 12 instead of 2.
			headline = (days > 0 && days != -1) ? NSBundle.localizedString("EVALUATION_HEADLINE") : NSBundle.localizedString("EVAL_EXPIRED_HEADLINE");
      longMessage = (days > 0 && days != -1) ? MyDocument.insertNumberIntoString(NSBundle.localizedString("EVALUATION_LONG_MESSAGE"), days) : NSBundle.localizedString("EVAL_EXPIRED_LONG_MESSAGE");
      shortMessage = (days > 0 && days != -1) ? MyDocument.insertNumberIntoString(NSBundle.localizedString("EVALUATION_SHORT_MESSAGE"), days) : NSBundle.localizedString("EVAL_EXPIRED_SHORT_MESSAGE");
      key = UNREG;
      email = UNREG;
      regType = (days > 0 && days != -1) ? 2 : 12;
    }
    else if (desiredMsg.indexOf("Limited") != -1) {
      // The first value is treated as seconds since the epoch and multiplied by 1000 to build a
      // Date shown in the messages. For example, 86400 becomes a time one day after the epoch.
      days = getInt(desiredTokens, "/", 1);
			headline = (days > 0 && days != -1) ? NSBundle.localizedString("TIME_LIMITED_HEADLINE") : NSBundle.localizedString("TL_EXPIRED_HEADLINE");
      longMessage = (days > 0 && days != -1) ? MyDocument.insertStringIntoString(NSBundle.localizedString("TIME_LIMITED_LONG_MESSAGE"), new Date((long)days * 1000).toString()) : NSBundle.localizedString("TL_EXPIRED_LONG_MESSAGE");
      shortMessage = (days > 0 && days != -1) ? MyDocument.insertStringIntoString(NSBundle.localizedString("TIME_LIMITED_SHORT_MESSAGE"), new Date((long)days * 1000).toString()) : NSBundle.localizedString("TL_EXPIRED_SHORT_MESSAGE");
      quantity = getInt(desiredTokens, "/", 2);
      email = getString(desiredTokens, "/", 3);
      key = getString(desiredTokens, "/", 4);
      regType = (days > 0 && days != -1) ? 4 : 14;
    }
    else if (desiredMsg.indexOf("NFR") != -1) {
      shortMessage = NSBundle.localizedString("NFR_SHORT_MESSAGE");
      // Here the values start at position 1 with the quantity, whereas the Limited layout carries
      // a time first and shifts the rest by one.
      quantity = getInt(desiredTokens, "/", 1);
      email = getString(desiredTokens, "/", 2);
      key = getString(desiredTokens, "/", 3);
      regType = 5;
    }
    else if (desiredMsg.indexOf("Registered") != -1) {
      quantity = getInt(desiredTokens, "/", 1);
      email = getString(desiredTokens, "/", 2);
      key = getString(desiredTokens, "/", 3);
      regType = 3;
    }
  }

  public int quantity()           { return quantity;       }
  public int daysLeft()           { return daysLeft;       }
  public int timeLeft()           { return timeLeft;       }
  public int keyType()            { return regType;        }
  public String key()             { return key;            }
  public String email()           { return email;          }
  public String message()         { return shortMessage;   }
  public String detailedMessage() { return longMessage; }
	public String headline()          { return headline;       }

  /**
   * Called first by every constructor, so a reply that matches no keyword keeps these defaults.
   */
  private void initValues() {
    key = "N/A";
    email = "N/A";
    quantity = -1;
    daysLeft = -1;
    timeLeft = -1;
    regType = -1;
    shortMessage = "N/A";
    longMessage = "N/A";
		headline = "N/A";
  }

  /** Returns the nth token in str as an integer, or -1 if unavailable
   * @param str The string to extract integer from
   * @param token The token separator
   * @param n the nth position
   */
  private int getInt(String str, String token, int n) {
    String temp = null;
    StringTokenizer tk = new StringTokenizer(str, token);

    // Positions count from 1, so n = 2 on "5/x" returns "x" parsed. Too few tokens yields -1.
    if (tk.countTokens() < n) return -1;
    for (int k=0; k<n; ++k)
      temp = tk.nextToken();

    // Non-numeric text such as "abc" leaves the -1 default.
    int result = -1;
    try {
      result = Integer.parseInt(temp);
    }
    catch (NumberFormatException e) {}
    catch (NullPointerException e) {} // just in case
    return result;
  }

  /** like getInt(String, String, int) except returns string value, or "N/A" */
  private String getString(String str, String token, int n) {
    String temp = null;
    StringTokenizer tk = new StringTokenizer(str, token);

    // Mirrors getInt but returns the raw token, or "N/A" when the string has fewer than n tokens.
    if (tk.countTokens() < n) return "N/A";
    for (int k=0; k<n; ++k)
      temp = tk.nextToken();

    return temp;
  }
}
