import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSFormCell;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSBundle;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Controller for the registration panel. It checks the entered email and key locally, then passes
 * them to the main window's delegate.
 */
public class RegController implements Constants {

  public NSPanel panel;

	public NSTextField text;
  public NSButton cancel;
  public NSFormCell email;
  public NSFormCell key;
	public NSTextField address;
  public NSButton submit;

	// its delegate is the Status object that performs the registration
  public NSWindow mainWindow;

  

  /** cancel button has been pressed */
  public void cancelPressed(Object sender) {
		panel.orderOut(panel);
		panel.close();
  }

  /** submit button was pressed */
  public void submitPressed(Object sender) {
    String result;
    int status;
    int quantity;

    // prepare and sanity check reg info
    RegInfo regInfo = new RegInfo(email.stringValue(), key.stringValue());
		// The checks run in this order and return at the first failure, so only one error sheet is
		// shown at a time.
		if (regInfo.email() == null || regInfo.email().length() == 0) {
			displayError(NSBundle.localizedString("EMAIL_EMTPY"));
			return;
		}
		if (regInfo.email().indexOf('@') == -1 || regInfo.email().indexOf('.') == -1) {
			displayError(NSBundle.localizedString("EMAIL_INVALID"));
			return;
		}
		if (regInfo.key() == null || regInfo.key().length() == 0) {
			displayError(NSBundle.localizedString("REGKEY_EMPTY"));
			return;
		}
		// The length is checked before the dash, so a 20-character key that contains dashes still
		// gets REGKEY_TOO_SHORT.
		if (regInfo.key().length() < 21) {
			displayError(NSBundle.localizedString("REGKEY_TOO_SHORT"));
			return;
		}
		if (regInfo.key().indexOf('-') == -1) {
			displayError(NSBundle.localizedString("REGKEY_INVALID"));
			return;
		}

		// Call Status.updateRegInfo
    result = ((Status)mainWindow.delegate()).updateRegInfo(regInfo, false);
    if (result == null) {
      cancelPressed(this);
      return;
    }

    // Make sense of results
    StringTokenizer tokens = new StringTokenizer(result, " ");
    // The reply is split on spaces, and the numeric status is expected as the second word.
    // 0 means "no status". It stays 0 when the second word is missing or not a number.
    status = 0;
    try {
      tokens.nextToken(); // skip the first token
      status = Integer.parseInt(tokens.nextToken());
    }
    catch (NumberFormatException e) {}
    catch (NoSuchElementException e) {} // a reply of one word or none

		if (status == 0) {	// no usable status code
			displayError(NSBundle.localizedString("FAILED_UNKNOWN_REASON"));
			return;
		}

    switch (status) {
    case 211: // reg successful
      // The success reply is parsed again to get the quantity and the details that the second call
      // activates.
      regInfo = new RegInfo(result);
      quantity = regInfo.quantity();
      
      // this will activate the user's reg
      ((Status)mainWindow.delegate()).updateRegInfo(regInfo, true);

      // The panel closes before the thank-you, which runs as a modal alert rather than a sheet on
      // this panel.
      cancelPressed(this); // close panel

      // Any quantity outside 1 to 9998 counts as a site licence. That includes -1 when the reply
      // carried no quantity.
      if (quantity > 0 && quantity < 9999) {
				if (quantity == 1)
					displayMessage(NSBundle.localizedString("THANK_YOU_FOR_REGISTERING"), NSBundle.localizedString("ONE_LICENCE"));
				else
					displayMessage(NSBundle.localizedString("THANK_YOU_FOR_REGISTERING"), MyDocument.insertNumberIntoString(NSBundle.localizedString("NUMBER_OF_LICENSES"), quantity));
      }
      else {
				displayMessage(NSBundle.localizedString("THANK_YOU_FOR_REGISTERING"), NSBundle.localizedString("SITE_LICENSE"));
      }
      break; // out of switch

    case 411: // mandatory field missing
			displayError(NSBundle.localizedString("FAILED_INCOMPLETE"));
      break;

    case 412: // invalid value
			displayError(NSBundle.localizedString("FAILED_INVALID"));
      break;

    default:
			displayError(NSBundle.localizedString("SERVER_BROKEN"));
    }

	}

  /** finish preparing the panel to be shown */
  public void awakeFromNib() {
		panel.center();
  }

  /** prepare the panel for showing */
  public void initRegInfo(RegInfo r, ServerEntry server) {
    // "N/A" is RegInfo's marker for no email, so the field keeps its current text. The key field
    // is always cleared.
    if (!r.email().equals("N/A"))
      email.setStringValue(r.email());
    key.setStringValue("");
    address.setStringValue(server.address);
		panel.setTitle(NSBundle.localizedString("REGISTER") + " " + server.getName());
  }

  /** mask reg key: the second and third dash-separated parts are replaced by X's */
  private String mask(String key) {
    StringTokenizer tokens = new StringTokenizer(key, "-");
    int numTokens = tokens.countTokens();
    StringBuffer result;
    
    if (numTokens < 4) // key format isn't as expected, don't modify
      return key;

    result = new StringBuffer(key.length());
    for (int i=0; i<numTokens; ++i) {
      switch (i) {
      case 1: case 2:
        // mask token
        String temp = tokens.nextToken();
        for (int k=0; k<temp.length(); ++k) 
          result.append('X');
        break;
      default:
        // stays the same
        result.append(tokens.nextToken());
      }
      if (i<numTokens-1) result.append('-');
    }
    return result.toString();
  }

  /** display error in alert sheet */
  private void displayError(String s) {
    // The sheet is attached to the registration panel, so the panel stays open for the input to be
    // corrected.
    NSAlertPanel.beginInformationalAlertSheet(NSBundle.localizedString("ERROR"), null, null, null, panel, this, null, null, null, s);
  }

  /** display info in alert panel */
  private void displayMessage(String str1, String str2) {
    NSAlertPanel.runInformationalAlert(str1, str2, null, null, null);
  }
}
