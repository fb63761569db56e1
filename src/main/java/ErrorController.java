/*
 * Turns error codes from status updates into at most one informational sheet on the status window
 * at a time. testForAlert drops repeats, sends the two test-mail results to Status.testMail and
 * maps the other known codes to localized title and message keys for openAlert. The sheet's button
 * calls buttonClicked, which closes it, and openUrgentAlert replaces any open sheet. Every method
 * except the constructor and buttonClicked is synchronized on the instance.
 */
import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButtonCell;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSSelector;

public class ErrorController implements Constants {

    private int lastErrorCode;
    private long lastErrorTimestamp;
    private boolean isOpen;
    private boolean isUrgent;

    private NSPanel alert;

    private Status status;

    public ErrorController(Status status) {
        this.status = status;

        this.isOpen = false;
        this.isUrgent = false;

        this.lastErrorCode = INVALID_INTEGER;
        this.lastErrorTimestamp = INVALID_INTEGER;
    }

    public synchronized void testForAlert(StatusUpdate update) {

        // Skips a repeat of the last code and timestamp pair, and any update with a missing value;
        // errorCode <= 0 already covers the -1 sentinel. The pair is stored before dispatch, so a
        // code that opens nothing, or one dropped because a sheet is already open, is not shown
        // again for the same timestamp.
        if( (update.errorCode == lastErrorCode && update.errorTimestamp == lastErrorTimestamp) ||
                 update.errorCode == INVALID_INTEGER || update.errorTimestamp == INVALID_INTEGER || update.errorCode <= 0)
            return;
        else {
                lastErrorCode = update.errorCode;
                lastErrorTimestamp = update.errorTimestamp;
            }

        String titleSelection = null, messageSelection = null;

        switch( update.errorCode) {
            case ERR_SMTP_TEST_MAIL_OK: status.testMail(true); return;
            case ERR_SMTP_TEST_MAIL_FAIL: status.testMail(false); return;
                // Recoverable errors
             case ERR_MISSING_CONF: titleSelection = "ERR_MISSING_CONF_TITLE"; messageSelection = "ERR_MISSING_CONF_MESSAGE"; break;
             case ERR_CANT_WRITE_CONF: titleSelection = "ERR_CANT_WRITE_CONF_TITLE"; messageSelection = "ERR_CANT_WRITE_CONF_MESSAGE"; break;
             case ERR_NET_TIMEOUT: titleSelection = "ERR_NET_TIMEOUT_TITLE"; messageSelection = "ERR_NET_TIMEOUT_MESSAGE"; break;
                 // Fatal errors
             case ERR_CONF_DIR_FAILURE: titleSelection = "ERR_CONF_DIR_FAILURE_TITLE"; messageSelection = "ERR_CONF_DIR_FAILURE_MESSAGE"; break;
             case ERR_APC_SNMP_THREAD_F: titleSelection = "ERR_APC_SNMP_THREAD_F_TITLE"; messageSelection = "ERR_APC_SNMP_THREAD_F_MESSAGE"; break;
             case ERR_APCUPSD_NIS_F: titleSelection = "ERR_APCUPSD_NIS_F_TITLE"; messageSelection = "ERR_APCUPSD_NIS_F_MESSAGE"; break;
             case ERR_USB_F: titleSelection = "ERR_USB_F_TITLE"; messageSelection = "ERR_USB_F_MESSAGE"; break;
             case ERR_SMTP_FAILURE: titleSelection = "ERR_SMTP_FAILURE_TITLE"; messageSelection = "ERR_SMTP_FAILURE_MESSAGE"; break;
             case ERR_APC_SNMP_ADDR_F: titleSelection = "ERR_APC_SNMP_ADDR_F_TITLE"; messageSelection = "ERR_APC_SNMP_ADDR_F_MESSAGE"; break;
            // ERR_CONN_REESTABLISHED, the REP_REG_INFO_* codes and unknown codes land here and
            // show nothing.
            default: titleSelection = null; messageSelection = null; break;
            }

        if( titleSelection!= null && messageSelection != null)
            openAlert( NSBundle.localizedString(titleSelection), NSBundle.localizedString(messageSelection) );
        else
            return;
    }

    public synchronized void openAlert( String title, String message) {
        if( isOpen )
            return;

        // The panel has one button. Its cell is retargeted below so a click reaches buttonClicked,
        // which is looked up by name with one Object parameter, so renaming that method stops the
        // click from closing the sheet.
        alert = NSAlertPanel.informationalAlertPanel(
            title,
            message,
            NSBundle.localizedString("OKAY_BUTTON"),
                        null,
                        null
        );

        NSButtonCell cell = alert.defaultButtonCell();

        cell.setTarget(this);
        cell.setAction(new NSSelector("buttonClicked", new Class[]{Object.class}));

        NSApplication.sharedApplication().beginSheet(alert, status.window(), null, null, null);

        isOpen = true;
        isUrgent = false;
    }

    public synchronized void closeAlert() {
        NSApplication.sharedApplication().endSheet(alert);
        NSAlertPanel.releaseAlert(alert);

        isOpen = false;
        isUrgent = false;
    }

    public synchronized void openUrgentAlert( String title, String message ) {
        if( isOpen )
            closeAlert();

        openAlert(title,message);
        // Set after openAlert, because openAlert clears the flag.
        isUrgent = true;
    }

    public void buttonClicked(Object sender) {
        closeAlert();
    }

    public synchronized void reset() {
        // Only the code is cleared: with last values (461, t), reset makes them (-1, t), so a
        // repeated update (461, t) differs in code and alerts again.
        lastErrorCode = INVALID_INTEGER;
    }

    // getter methods
    public synchronized boolean isOpen() {
        return isOpen;
    }

    public synchronized boolean isUrgent() {
        return isUrgent;
    }

}
