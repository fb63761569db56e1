/*
 * Drives the sheet panel that creates or edits one server entry. awake fills the name, address and
 * icon fields from an entry, or resets them for a new one, and opens the panel as a sheet on the
 * manager's window. Save builds a new ServerEntry from the fields and validates it. It then either
 * adds that entry or copies it into the existing one, refreshes any status window showing that
 * entry, and has the manager resort and reload. awake must run before save, because save uses the
 * stored entry and manager.
 */
import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSImageView;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSBundle;

import java.net.InetAddress;
import java.net.UnknownHostException;

public
class ServerOption implements Constants {
  public NSTextField address;
  public NSImageView icon;
  public NSTextField name;
  public NSPanel panel;

  /**
   * Null while adding. Otherwise it is the existing list object, which gets updated in place.
   */
  private ServerEntry entry;
  private ServerManagement serverManager;

  public void cancelButtonPressed (Object sender) {
    panel.orderOut(panel);
    panel.close();
    NSApplication.sharedApplication().endSheet(panel);
  }

  public void saveButtonPressed (Object sender) {
    ServerEntry e = new ServerEntry();

    e.setName(name.stringValue().trim());
    e.address = address.stringValue().trim();
    // The default icon is detected by identity and stored as null, so awake shows the default icon
    // again later.
    if (icon.image() == DEFAULT_SERVER_ICON)
      e.icon = null;
    else
      e.icon = icon.image();

    if (checkData(e)) {
      if(entry == null) {
	serverManager.addEntry(e);
      }
      else {
	// A rename drops the saved frame keyed by the old name.
	if (!entry.getName().equals(e.getName())) {
	  NSWindow.removeFrameUsingName(new StringBuffer().append(APC_STATUS_TITLE)
					.append(entry.getName()).toString()
					);
	}
	// The startup flag has no field on this form, so it is carried over from the old entry.
	e.setStartUpItem(entry.isStartUpItem());
	// Updating in place keeps the object's identity, which the == match against status windows
	// below relies on.
	entry.update(e);
	synchronized (STATUS_WINDOWS) {
	  for (int i = 0; i < STATUS_WINDOWS.size(); i++) {
	    if (((Status) STATUS_WINDOWS.get(i)).getEntry() == entry) {
	      ((Status) STATUS_WINDOWS.get(i)).updateEntry();
	    }
	  }
	}
      }
      // Resorts before reloading because a changed name may move the entry.
      serverManager.resort();
      serverManager.reload();
      panel.orderOut(panel);
      NSApplication.sharedApplication().endSheet(panel);
    }
  }

  public void revertButtonPressed (Object sender){
    icon.setImage(DEFAULT_SERVER_ICON);
  }

  public
  void awake(ServerEntry ent, ServerManagement mgr, NSWindow win) {
    entry = ent;
    serverManager = mgr;
    if (ent == null) {
      address.setStringValue("");
      name.setStringValue("");
      icon.setImage(DEFAULT_SERVER_ICON);
    }
    else {
      name.setStringValue(ent.getName());
      // A null address is shown as LOCAL_ADDRESS.
      address.setStringValue(ent.address != null ? ent.address : LOCAL_ADDRESS);
      icon.setImage(ent.icon != null ? ent.icon : DEFAULT_SERVER_ICON);
    }
    address.setDelegate(this);

    name.selectText(this);

    // The sheet has no modal delegate or end callback; the save and cancel handlers end it
    // themselves.
    NSApplication.sharedApplication().beginSheet(panel,
						 win,
						 null, null, null
						 );

    panel.orderFront(win);
  }

  private boolean addressIsValid(String address) {
    // Splits at the first ':' and resolves the host part with InetAddress.getByName. Any port
    // after the colon must parse to 1..65535, so "host:0" and "host:70000" fail, while a
    // resolvable "host" alone passes.
    if (address != null && address.length() > 0) {
      int d = address.indexOf(':');
      int endIndex = address.length();
      try {
	InetAddress.getByName(address.substring(0, d < 0 ? endIndex : d));
	if (d >= 0) {
	  try {
	    int port = Integer.parseInt(address.substring(d + 1, endIndex));

	    if (port <= 0 || port > 65535)
	      throw new UnknownHostException();
	  }
	  catch (NumberFormatException nfe) {
	    // A port that is not a number is turned into UnknownHostException, so a single catch
	    // returns false.
	    throw new UnknownHostException();
	  }
	}
	return true;
      }
      catch (UnknownHostException e) {
	return false;
      }
    }
    return false;
  }

  private boolean checkData(ServerEntry e) {
    boolean showMessage = false;
    String message = "";
    String messageTitle = "";
    // The name is checked first, and only one problem is reported at a time. An empty address
    // fails the next check.
    if(e.getName().length() == 0) {
      messageTitle = NSBundle.localizedString("INVALID_NAME_TITLE");
      message = NSBundle.localizedString("INVALID_NAME_MESSAGE");
      showMessage = true;
    }
    else if(e.address != null && (e.address.length() == 0 || !addressIsValid(e.address))) {
      messageTitle = NSBundle.localizedString("INVALID_ADDRESS_TITLE");
      message = NSBundle.localizedString("INVALID_ADDRESS_MESSAGE");
      showMessage = true;
    }
    if(showMessage) {
      // An informational sheet on the panel itself with no callback. Returning false leaves the
      // panel open for correction.
      NSAlertPanel.beginInformationalAlertSheet(messageTitle,
                                                null,
                                                null,
                                                null,
                                                panel,
                                                null,
                                                null,
                                                null,
                                                null,
                                                message);
    }
    return !showMessage;
  }
}
