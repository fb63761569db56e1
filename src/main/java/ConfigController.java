/*
 * Drives the configuration panel for one server entry. initConfig copies a ConfigUpdate into the
 * panel's sliders, checkboxes, pop-ups and text fields, scaling stored numbers by 1000 or 60000,
 * and some of those numbers carry an enabled flag in their sign. The slider and checkbox action
 * methods keep the neighbouring labels and enabled states in step while the user edits.
 * okButtonPressed reads the controls back into the same ConfigUpdate held in cu, closes the panel
 * and passes the object to the main window's delegate, cast to Status, so initConfig must run
 * first. Shutdown, reboot and die each open a confirmation sheet whose dismiss selector ends in
 * sendCommand.
 */
import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSFormCell;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSSlider;
import com.apple.cocoa.application.NSTabView;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSSelector;

import java.text.DecimalFormat;

/**
 * This class handles the user interface of the configuration window.
 */
public class ConfigController implements Constants {

	public NSButton batteryLevelEnabled;

	public NSSlider batteryLevelSlider;

	public NSTextField batteryLevelText;

	public NSPopUpButton configAccessRight;

	public NSSlider hardSoftSlider;

	public NSTextField hardSoftText;

	public NSWindow mainWindow;

	public NSPanel panel;

	public NSPopUpButton serverMode;

	public NSPopUpButton statusAccessRight;

	public NSButton timeLeftEnabled;

	public NSSlider timeLeftSlider;

	public NSTextField timeLeftText;

	public NSSlider timeNotifySlider;

	public NSTextField timeNotifyText;

	public NSSlider timeoutShutdownSlider;

	public NSTextField timeoutShutdownText;

	public NSTabView connectionTypeOptions;

	public NSTabView mainTab;

	public NSSlider maxTimeOnBattSlider;

	public NSButton maxTimeOnBattEnabled;

	public NSTextField maxTimeOnBattText;

	public NSTextField udp_broadcastPort;

	public NSTextField udp_broadcastAddress;

	public NSTextField nis_address;

	public NSTextField nis_port;

	public NSTextField nis_pollingIntervalText;

	public NSSlider nis_pollingIntervalSlider;

	public NSTextField usb_pollingIntervalText;

	public NSSlider usb_pollingIntervalSlider;

	public NSPopUpButton usb_device;

	public NSTextField smtpText;

	public NSButton smtpEnabled;

	public NSButton smtpTest;

	public NSFormCell smtpServer;

	public NSFormCell smtpSender;

	public NSFormCell smtpRecipient;
	
	public NSButton smtpAuthEnabled;
	
	public NSTextField smtpLogin;
	
	public NSTextField smtpPasswd;
	
	public NSTextField smtpLoginText;
	
	public NSTextField smtpPasswdText;
	
	/**
	 * Read only by testMail, which shows a sheet only while this is null; awakeFromNib resets it
	 * to null.
	 */
	private NSPanel alertPanel;

	// for the shutdown sheet
	private static final int C_SHUTDOWN = 1;

	/**
	 * Passed by reboot to sendCommand, which maps it to the REBOOT command name; C_SHUTDOWN and
	 * C_DIE work the same way.
	 */
	private static final int C_REBOOT = 2;

	private static final int C_DIE = 3;
	
	/**
	 * Pads seconds to two digits, so 65 seconds shows as 1:05 rather than 1:5.
	 */
	private static final DecimalFormat leadingZero = new DecimalFormat("00");
	
	/** The client config */
	private ConfigUpdate cu;
	
	/** The client for which we are viewing the config */
	private ServerEntry entry;

	/**
	 * Builds a separate ConfigUpdate holding only the mail settings, so the cu field is untouched
	 * by a test. Login and password are copied only when authentication is checked; otherwise they
	 * keep the new object's initial values.
	 */
	public void smtpTestButtonPressed(Object sender) {
		ConfigUpdate c = new ConfigUpdate();
		
		c.smtpSender = smtpSender.stringValue();
		c.smtpRecipient = smtpRecipient.stringValue();
		c.smtpServer = smtpServer.stringValue();
		
		c.smtpEnabled = smtpEnabled.state() == NSCell.OnState ? CV_TRUE
				: CV_FALSE;

		c.smtpAuthEnabled = smtpAuthEnabled.state() == NSCell.OnState ? CV_TRUE
				: CV_FALSE;
		
		if (smtpAuthEnabled.state() == NSCell.OnState) {
			c.smtpLogin = smtpLogin.stringValue();
			c.smtpPasswd = smtpPasswd.stringValue();
		}
		
		if (!((Status)mainWindow.delegate()).updateMailConfig(c)) {
			// the input form has errors, prompt user
			return;
		}
		// Only a failure to send the test command is reported here; testMail shows the success or
		// failure message for the test itself.
		if (!((Status)mainWindow.delegate()).sendCommand(TEST_MAIL)) {
			NSAlertPanel.beginInformationalAlertSheet(NSBundle
					.localizedString("TESTMAIL_FAILURE_TITLE"), null, // defaultButton
					null, // alternateButton
					null, // otherButton
					panel, // docWindow
					this, // delegate
					null, // didEndSelector
					null, // dismissSelector
					null, // contextInfo
					NSBundle.localizedString("TESTMAIL_FAILURE_MESSAGE2"));
		}
		((Status)mainWindow.delegate()).refresh(this);
	}

	/**
	 * The result is dropped silently if the panel is hidden or alertPanel is non-null.
	 * Synchronized, so two calls cannot start sheets at once.
	 */
	public synchronized void testMail(boolean success) {
		if (panel.isVisible() && alertPanel == null) {
			String title;
			String message;
			if (success) {
				title = NSBundle.localizedString("TESTMAIL_SUCCESS_TITLE");
				message = NSBundle.localizedString("TESTMAIL_SUCCESS_MESSAGE");
				
			} else {
				title = NSBundle.localizedString("TESTMAIL_FAILURE_TITLE");
				message = NSBundle.localizedString("TESTMAIL_FAILURE_MESSAGE");
			}
			NSAlertPanel.beginInformationalAlertSheet(title, null, // defaultButton
					null, // alternateButton
					null, // otherButton
					panel, // docWindow
					this, // delegate
					null, // didEndSelector
					null, // dismissSelector
					null, // contextInfo
					message);
		}
	}

	/**
	 * Greys the labels and disables the login and password fields when unchecked. smtpOnOff also
	 * calls this with smtpAuthEnabled to restore the fields' state.
	 */
	public void smtpAuthOnOff (Object sender) {
		if (((NSButton)sender).state() == NSCell.OffState) {
			this.smtpLogin.setEnabled(false);
			this.smtpPasswd.setEnabled(false);
			this.smtpLoginText.setTextColor(NSColor.grayColor());
			this.smtpPasswdText.setTextColor(NSColor.grayColor());
		} else {
			this.smtpLogin.setEnabled(true);
			this.smtpPasswd.setEnabled(true);
			this.smtpLoginText.setTextColor(NSColor.blackColor());
			this.smtpPasswdText.setTextColor(NSColor.blackColor());
		}
	}
	
	
	/**
	 * The local mail notifications checkbox has been clicked. Enable/disable the necessary controls.
	 * @param sender
	 */
	public void smtpOnOff(Object sender) {
		// When mail is off, the authentication controls are disabled whatever the auth checkbox
		// says. When mail is on, they are re-enabled through smtpAuthOnOff.
		if (((NSButton)sender).state() == NSCell.OffState) {
			this.smtpSender.setEnabled(false);
			this.smtpRecipient.setEnabled(false);
			this.smtpServer.setEnabled(false);
			this.smtpTest.setEnabled(false);
			this.smtpText.setTextColor(NSColor.grayColor());
			
			this.smtpAuthEnabled.setEnabled(false);
			this.smtpLogin.setEnabled(false);
			this.smtpPasswd.setEnabled(false);
			this.smtpLoginText.setTextColor(NSColor.grayColor());
			this.smtpPasswdText.setTextColor(NSColor.grayColor());
		} else {
			this.smtpSender.setEnabled(true);
			this.smtpRecipient.setEnabled(true);
			this.smtpServer.setEnabled(true);
			this.smtpTest.setEnabled(true);
			this.smtpText.setTextColor(NSColor.blackColor());
			
			this.smtpAuthEnabled.setEnabled(true);
			// enable the controls depending on whether the auth checkbox is enabled
			smtpAuthOnOff(this.smtpAuthEnabled);
		}
	}

	/**
	 * The slider for the 'maximum minutes on battery' has been moved.
	 * @param sender
	 */
	public void maxTimeOnBattChange(Object sender) {
		NSSlider slider = (NSSlider)sender;
		// Values 0 and 1 take the singular MINUTE, so 1 shows as "1" plus MINUTE and 5 as "5" plus
		// MINUTES.
		this.maxTimeOnBattText.setStringValue(Integer.toString(slider.intValue()) + (slider.intValue() > 1 ? MINUTES : MINUTE));
	}
	
	/**
	 * The checkbox for the 'maximum minutes on battery' has been clicked, disable/enable the slider
	 * @param sender
	 */
	public void maxTimeOnBattOnOff(Object sender) {
		// Only the slider's enabled state changes; the label and stored value are kept, so
		// unchecking and rechecking restores the same minutes.
		this.maxTimeOnBattSlider.setEnabled(((NSButton)sender).state() == NSCell.OnState);
	}	
	
	
	/**
	 * The slider for the battery level has been moved.
	 * @param sender
	 */
	public void batteryLevelChange(Object sender) {
		NSSlider slider = (NSSlider) sender;
		// For example, a slider at 25 shows "25 %".
		batteryLevelText.setStringValue("" + slider.intValue() + " %");
	}

	/**
	 * The checkbox for the battery notification has been clicked, disable/enable the slider
	 * @param sender
	 */
	public void batteryLevelOnOff(Object sender) {
		batteryLevelSlider.setEnabled(((NSButton) sender).state() == NSCell.OnState);
	}

	/**
	 * The 'Cancel' button has been clicked. Close the configuration dialog,
	 * don't send any updates to APCUPSD server.
	 * @param sender
	 */
	public void cancelButtonPressed(Object sender) {
		// cu is not written, so the edits are discarded and the controls keep them until
		// initConfig repopulates the panel.
		this.panel.orderOut(this.panel);
		this.panel.close();
	}

	/**
	 * The 'die' button has been pressed. Show a warning.
	 * @param sender
	 */
	public void dieButtonPressed(Object sender) {
		// NO is the default button and YES the alternate. The die method is the dismiss selector,
		// so its parameter types must match the Class array (NSWindow, int, Object) or the sheet
		// cannot call it.
		NSAlertPanel.beginCriticalAlertSheet(NSBundle.localizedString("WARNING"),
				NSBundle.localizedString("NO"), NSBundle.localizedString("YES"),
				null, panel, this, null, new NSSelector("die",new Class[]{NSWindow.class, Integer.TYPE, Object.class}),
				null, NSBundle.localizedString("QUIT_WARNING"));
	}

	/**
	 * The 'hard/soft' slider has been moved
	 * @param sender
	 */
	public void hardSoftChange(Object sender) {
		// The slider value is in seconds, shown as m:ss; for example, 125 gives 125/60 = 2 and
		// 125%60 = 5, so "2:05". Zero or less shows NONE_IMMEDIATE_HARD.
		int nValue = ((NSSlider) sender).intValue();
		if (nValue > 0) {
			int minutes = nValue / 60;
			int seconds = nValue % 60;
			this.hardSoftText.setStringValue(Integer.toString(minutes) + ":"
					+ leadingZero.format(seconds));
		} else {
			this.hardSoftText.setStringValue(NSBundle.localizedString("NONE_IMMEDIATE_HARD"));
		}
	}

	/**
	 * The 'reboot' button has been clicked. Ask for confirmation.
	 * @param sender
	 */
	public void rebootButtonPressed(Object sender) {
		NSAlertPanel.beginCriticalAlertSheet(NSBundle.localizedString("WARNING"),
				NSBundle.localizedString("NO"), NSBundle.localizedString("YES"),
				null, this.panel, this, null, new NSSelector("reboot",new Class[]{NSWindow.class, Integer.TYPE, Object.class}),
				null, NSBundle.localizedString("REBOOT_WARNING"));
	}

	/**
	 * The 'shutdown' button has been clicked. Ask for confirmation.
	 * @param sender
	 */
	public void shutdownButtonPressed(Object sender) {
		NSAlertPanel.beginCriticalAlertSheet(NSBundle.localizedString("WARNING"),
				NSBundle.localizedString("NO"),
				NSBundle.localizedString("YES"), null, this.panel, this, null,
				new NSSelector("shutdown",new Class[]{NSWindow.class, Integer.TYPE, Object.class}),
				null, NSBundle.localizedString("SHUTDOWN_WARNING"));
	}

	/**
	 * The minutes left slider has been moved. 
	 * @param sender
	 */
	public void timeLeftChange(Object sender) {
		NSSlider slider = (NSSlider) sender;
		this.timeLeftText.setStringValue(Integer.toString(slider.intValue()) + (slider.intValue() > 1 ? MINUTES : MINUTE));
	}

	/**
	 * Called when the user has moved the slider for 'Seconds on batteries before shutdown'
	 * @param sender
	 */
	public void timeNotifyChange(Object sender) {
		// Same m:ss format as hardSoftChange; for example, 90 shows "1:30". Zero shows
		// NONE_DONT_WAIT.
		int nValue = ((NSSlider) sender).intValue();
		if (nValue > 0) {
			int minutes = nValue / 60;
			int seconds = nValue % 60;
			this.timeNotifyText.setStringValue(Integer.toString(minutes) + ":"
					+ leadingZero.format(seconds));
		} else {
			this.timeNotifyText.setStringValue(NONE_DONT_WAIT);
		}
	}

	/**
	 * Called when the user has moved the slider for 'Seconds to wait to shutdown after "CLIENT" times out'
	 * @param sender
	 */
	public void timeoutShutdownChange(Object sender) {
		int nValue = ((NSSlider) sender).intValue();
		// 960 seconds (16:00) is the largest real timeout. Any higher slider value means "never",
		// which okButtonPressed stores as INVALID_INTEGER.
		if (nValue <= 960) {
			int minutes = nValue / 60;
			int seconds = nValue % 60;
			this.timeoutShutdownText.setStringValue(Integer.toString(minutes)
					+ ":" + leadingZero.format(seconds));
		} else {
			this.timeoutShutdownText.setStringValue(NEVER_IGNORE);
		}
	}

	public void nis_pollingIntervalChange(Object sender) {
		int nValue = ((NSSlider) sender).intValue();
		// A value of 1 or less shows SECOND alone, without the number; 5 shows "5" plus SECONDS.
		this.nis_pollingIntervalText.setStringValue(
				nValue > 1 ?
				Integer.toString(nValue) + SECONDS :
					SECOND);
	}

	/**
	 * Same labelling as nis_pollingIntervalChange, for the USB polling slider.
	 */
	public void usb_pollingIntervalChange(Object sender) {
		int nValue = ((NSSlider) sender).intValue();
		this.usb_pollingIntervalText.setStringValue(
				nValue > 1 ?
				Integer.toString(nValue) + SECONDS :
					SECOND);
	}

	
	public void usb_rescanForDevice(Object sender) {
		String currentDevice = null;
		// Takes a fresh ConfigUpdate from the delegate into a local that shadows the field, so the
		// field cu is not updated by a rescan.
		ConfigUpdate cu = ((Status)this.mainWindow.delegate()).getConfigUpdate();

		// The pop-up is enabled only when devices were listed. A disabled pop-up holds
		// NO_USB_DEVICE, which must not be restored as a selection.
		if (this.usb_device.isEnabled()) {
			currentDevice = this.usb_device.selectedItem().title();
		}
		this.initUSBDevices(cu);
		
		// The previous choice is restored only if the rebuilt list is still enabled.
		// initUSBDevices has just selected cu.usb_device, and this overrides it.
		if (currentDevice != null && this.usb_device.isEnabled()) {
			this.usb_device.setTitle(currentDevice);
		}
		
		
	}
	
	/**
	 * The checkbox for minutes left on battery has been clicked, enable/disable the slider.
	 * @param sender
	 */
	public void timeLeftOnOff(Object sender) {
		this.timeLeftSlider.setEnabled(((NSButton) sender).state() ==NSCell.OnState);
	}

	public void awakeFromNib() {
		this.panel.center();
		// Cocoa saves the panel frame under this name and restores it, so the user's placement
		// persists. The centring before it applies only when no saved frame exists.
		this.panel.setFrameAutosaveName("Configuration");
		this.mainTab.selectTabViewItemWithIdentifier("general");
		alertPanel = null;
	}

	/**
	 * Dismiss selector target of the shutdown sheet; reboot and die mirror it with their own
	 * command constants.
	 */
	public void shutdown(NSWindow sheet, int returnCode, Object contextInfo) {
		sendCommand(returnCode, C_SHUTDOWN);
	}

	public void reboot(NSWindow sheet, int returnCode, Object contextInfo) {
		sendCommand(returnCode, C_REBOOT);
	}

	public void die(NSWindow sheet, int returnCode, Object contextInfo) {
		sendCommand(returnCode, C_DIE);
	}

	private void sendCommand(int returnCode, int command) {
		// 0 is returned by the alternate ('YES') button of the warning sheet
		if (returnCode == NSAlertPanel.AlternateReturn) {
			String commandName = null;
			// Maps the private constant to the command string sent to the delegate.
			switch(command) {
			case C_SHUTDOWN:
				commandName = SHUTDOWN;
				break;
			case C_REBOOT:
				commandName = REBOOT;
				break;
			case C_DIE: 
				commandName = DIE;
				break;
			}
			// An unknown constant sends an empty command rather than null.
			if (commandName == null) {
				commandName = "";
			}
			// The config panel and main window close only when the delegate reports the command
			// was sent; on failure both stay open.
			if (((Status)this.mainWindow.delegate()).sendCommand(commandName)) {
				panel.orderOut(panel);
				panel.close();
				mainWindow.performClose(panel);
			}
		}
	}

	/**
	 * Initializes the controller, update the user interface with the values from <code>cu</code>.
	 * @param cu
	 * @param entry
	 */
	public void initConfig(ConfigUpdate cu, ServerEntry entry) {
		this.entry = entry;
		this.cu = cu;
		
		// The window title is a localized prefix followed by the entry's name, so entry must be
		// non-null.
		this.panel.setTitle(NSBundle.localizedString("CONFIG_WINDOW_TITLE") + entry.getName());
		
		if (cu.minBattery != INVALID_INTEGER) {
			// a value not greater than 0 means that the option is disabled
			batteryLevelEnabled.setState(cu.minBattery > 0 ? NSCell.OnState : NSCell.OffState);
			// minBattery is stored as percent times 1000, with the sign as the enabled flag; for
			// example, -25000 puts the slider at 25 with the checkbox off.
			batteryLevelSlider.setDoubleValue((double) Math.abs(cu.minBattery) / 1000);
			batteryLevelChange(batteryLevelSlider);
		} else {
			batteryLevelEnabled.setState(NSCell.OffState);
			// Unset: the slider is set to 0.01, and its label is not refreshed here.
			batteryLevelSlider.setDoubleValue(0.01d);
		}
		// Called in both branches, so the slider's enabled state always matches the checkbox.
		batteryLevelOnOff(batteryLevelEnabled);

		if (cu.minTimeLeft != INVALID_INTEGER) {
			// a value not greater than 0 means that the option is disabled
			timeLeftEnabled.setState(cu.minTimeLeft > 0 ? NSCell.OnState : NSCell.OffState);
			// Stored in milliseconds; for example, 300000 / 60000 puts the slider at 5 minutes.
			timeLeftSlider.setDoubleValue((double) Math.abs(cu.minTimeLeft) / 60000);
			timeLeftChange(timeLeftSlider);
		} else {
			timeLeftEnabled.setState(NSCell.OffState);
		}
		timeLeftOnOff(timeLeftEnabled);

		if (cu.maxTimeOnBattery != INVALID_INTEGER) {
			// a value not greater than 0 means that the option is disabled
			maxTimeOnBattEnabled.setState(cu.maxTimeOnBattery > 0 ? NSCell.OnState : NSCell.OffState);
			// Same sign and millisecond rules as minTimeLeft.
			maxTimeOnBattSlider.setDoubleValue((double) Math.abs(cu.maxTimeOnBattery) / 60000);
			maxTimeOnBattChange(maxTimeOnBattSlider);
		} else {
			maxTimeOnBattEnabled.setState(NSCell.OffState);
		}
		maxTimeOnBattOnOff(maxTimeOnBattEnabled);

		// Milliseconds to seconds; for example, 120000 gives 120, shown as 2:00. Unset or zero
		// sets 0, which labels as NONE_IMMEDIATE_HARD.
		if (cu.timeHardSoft != INVALID_INTEGER && cu.timeHardSoft > 0) {
			hardSoftSlider.setDoubleValue((double) cu.timeHardSoft / 1000d);
			hardSoftChange(hardSoftSlider);
		} else {
			hardSoftSlider.setIntValue(0);
			hardSoftChange(hardSoftSlider);
		}
		if (cu.timeNotify != INVALID_INTEGER && cu.timeNotify > 0) {
			timeNotifySlider
					.setDoubleValue((double) cu.timeNotify / 1000d);
			timeNotifyChange(timeNotifySlider);
		} else {
			timeNotifySlider.setIntValue(0);
			timeNotifyChange(timeNotifySlider);
		}
		if (cu.timeoutShutdown != INVALID_INTEGER && cu.timeoutShutdown > 0) {
			timeoutShutdownSlider
					.setDoubleValue((double) cu.timeoutShutdown / 1000d);
			timeoutShutdownChange(timeoutShutdownSlider);
		} else {
			// 961 is just past the 960 limit, so the label shows NEVER_IGNORE and okButtonPressed
			// writes INVALID_INTEGER back.
			timeoutShutdownSlider.setIntValue(961);
			timeoutShutdownChange(timeoutShutdownSlider);
		}

		// Any value other than CV_ALL or CV_USER selects ADMINS. When unset, the pop-up keeps its
		// previous selection.
		if (!INVALID_STRING.equals(cu.accessConfig)) {
			if (cu.accessConfig.equals(CV_ALL)) {
				this.configAccessRight.selectItemWithTitle(EVERYONE);
			} else if (cu.accessConfig.equals(CV_USER)) {
				this.configAccessRight.selectItemWithTitle(REG_USERS);
			} else {
				this.configAccessRight.selectItemWithTitle(ADMINS);
			}
		}
		
		if (!INVALID_STRING.equals(cu.accessStatus)) {
			if (cu.accessStatus.equals(CV_ALL)) {
				this.statusAccessRight.selectItemWithTitle(EVERYONE);
			} else if (cu.accessStatus.equals(CV_USER)) {
				this.statusAccessRight.selectItemWithTitle(REG_USERS);
			} else {
				this.statusAccessRight.selectItemWithTitle(ADMINS);
			}
		}
		
		if (cu.udp_broadcastPort != INVALID_INTEGER) {
			this.udp_broadcastPort.setIntValue(cu.udp_broadcastPort);
		} else {
			// Without a stored port, the field shows 1234.
			this.udp_broadcastPort.setIntValue(1234);
		}
		
		// Both the unset marker and an empty string leave the field empty.
		if (!INVALID_STRING.equals(cu.udp_broadcastAddress) && !"".equals(cu.udp_broadcastAddress)) { 
			this.udp_broadcastAddress.setStringValue(cu.udp_broadcastAddress);
		} else {
			this.udp_broadcastAddress.setStringValue("");
		}
		
		if (cu.nis_port != INVALID_INTEGER) {
			this.nis_port.setIntValue(cu.nis_port);
		} else {
			// Without a stored port, the field shows 7000.
			this.nis_port.setIntValue(7000);
		}
		
		if (!INVALID_STRING.equals(cu.nis_address)) {
			this.nis_address.setStringValue(cu.nis_address);
		} else {
			this.nis_address.setStringValue("");
		}
		
		if (cu.nis_pollingInterval != INVALID_INTEGER) {
			// Milliseconds to seconds; for example, 15000 gives 15.
			this.nis_pollingIntervalSlider.setDoubleValue(cu.nis_pollingInterval / 1000d);
			this.nis_pollingIntervalChange(this.nis_pollingIntervalSlider);
		} else {
			// set the default to 10 seconds
			this.nis_pollingIntervalSlider.setDoubleValue(10d);
			this.nis_pollingIntervalChange(this.nis_pollingIntervalSlider);
		}

		if (cu.usb_pollingInterval != INVALID_INTEGER) {
			this.usb_pollingIntervalSlider.setDoubleValue(cu.usb_pollingInterval / 1000d);
			this.usb_pollingIntervalChange(this.usb_pollingIntervalSlider);
		} else {
			// set the default to 10 seconds
			this.usb_pollingIntervalSlider.setDoubleValue(10d);
			this.usb_pollingIntervalChange(this.usb_pollingIntervalSlider);
		}
		
		this.initUSBDevices(cu);
		
		
		// An unset SMTP value leaves the field as it was, so text from an earlier initConfig can
		// remain.
		if (!INVALID_STRING.equals(cu.smtpServer)) {
			this.smtpServer.setStringValue(cu.smtpServer);
		}
		if (!INVALID_STRING.equals(cu.smtpSender)) {
			this.smtpSender.setStringValue(cu.smtpSender);
		}
		if (!INVALID_STRING.equals(cu.smtpRecipient)) {
			this.smtpRecipient.setStringValue(cu.smtpRecipient);
		}
		if (!INVALID_STRING.equals(cu.smtpLogin)) {
			this.smtpLogin.setStringValue(cu.smtpLogin);
		}
		if (!INVALID_STRING.equals(cu.smtpPasswd)) {
			this.smtpPasswd.setStringValue(cu.smtpPasswd);
		}
		// The auth state must be set before smtpOnOff, because smtpOnOff hands it to smtpAuthOnOff
		// to decide the login fields' state.
		if (!INVALID_STRING.equals(cu.smtpAuthEnabled)) {
			this.smtpAuthEnabled.setState(CV_TRUE.equals(cu.smtpAuthEnabled) ? NSCell.OnState : NSCell.OffState);
		} else {
			this.smtpAuthEnabled.setState(NSCell.OffState);
		}
		
		if (!INVALID_STRING.equals(cu.smtpEnabled)) {
			this.smtpEnabled.setState(CV_TRUE.equals(cu.smtpEnabled) ? NSCell.OnState : NSCell.OffState);
			smtpOnOff(this.smtpEnabled);
		} else {
			this.smtpEnabled.setState(NSCell.OffState);
			smtpOnOff(this.smtpEnabled);
		}

		// An unrecognized mode, or no mode at all, selects APC_SNMP_CARD.
		if (!INVALID_STRING.equals(cu.statusMode)) { 
			if (cu.statusMode.equals(CV_APCUPSD)) {
				this.serverMode.selectItemWithTitle(APCUPSD);
			} else if (cu.statusMode.equals(CV_APC_USB)) {
				this.serverMode.selectItemWithTitle(USB_CONNECTION);
			} else {
				this.serverMode.selectItemWithTitle(APC_SNMP_CARD);
			}
		} else {
			this.serverMode.selectItemWithTitle(APC_SNMP_CARD);
		}
		// Shows the option tab whose index matches the pop-up's selected item, so the pop-up order
		// must match the tab order.
		this.connectionTypeOptions.takeSelectedTabViewItemFromSender(this.serverMode);
	}

	/**
	 * A null device list counts as empty. The pop-up's enabled state then marks whether real
	 * devices are listed, which usb_rescanForDevice relies on.
	 */
	private void initUSBDevices(ConfigUpdate cu) {
		int size = 0;
		if (cu.usb_deviceList != null) {
			size = cu.usb_deviceList.length;
		}
		if (size > 0) {
			this.usb_device.setEnabled(true);
			this.usb_device.removeAllItems();
			for (int i = 0; i < size; i++) {
				this.usb_device.addItem(cu.usb_deviceList[i]);
			}
			// Selects the stored device by title.
			this.usb_device.setTitle(cu.usb_device);
		} else {
			this.usb_device.setEnabled(false);
			this.usb_device.removeAllItems();
			// The placeholder title is later ignored by okButtonPressed, so it never becomes
			// cu.usb_device.
			this.usb_device.setTitle(NO_USB_DEVICE);
		}
	}
	
	/**
	 * The OK button has been clicked. Validate the user-entered config values and send them to APCUPSD server.
	 * @param sender
	 */
	public void okButtonPressed(Object sender) {
		
		if (!validateConfig())
			return;
		
		// The sign keeps the checkbox state; for example, a slider at 20 with the box unchecked
		// stores -20000. A slider at 0 stores 0, which initConfig reads back as disabled even if
		// the box was checked.
		this.cu.minBattery = batteryLevelSlider.intValue() * 1000 * (batteryLevelEnabled.state() == NSCell.OnState? 1 : -1);
		// Minutes to milliseconds, signed as for minBattery; 5 checked gives 300000.
		this.cu.minTimeLeft = timeLeftSlider.intValue() * 60000 * (timeLeftEnabled.state() == NSCell.OnState ? 1 : -1);
		this.cu.maxTimeOnBattery = maxTimeOnBattSlider.intValue() * 60000 * (maxTimeOnBattEnabled.state() == NSCell.OnState ? 1 : -1);
		// Seconds back to milliseconds, the inverse of initConfig's division.
		this.cu.timeHardSoft = (int) (hardSoftSlider.doubleValue() * 1000d);
		this.cu.timeNotify = (int) (timeNotifySlider.doubleValue() * 1000d);
		// Slider values above 960 mean "never" and store INVALID_INTEGER.
		this.cu.timeoutShutdown = timeoutShutdownSlider.intValue() <= 960 ? (int) (timeoutShutdownSlider.doubleValue() * 1000d) : INVALID_INTEGER;
		String rightAccess = null;	
		// Any title other than EVERYONE or REG_USERS maps to CV_ADMIN.
		if (this.configAccessRight.selectedItem().title().equals(EVERYONE)) {
			rightAccess = CV_ALL;
		} else if (this.configAccessRight.selectedItem().title().equals(REG_USERS)) {
			rightAccess = CV_USER;
		} else {
			rightAccess = CV_ADMIN;
		}
		this.cu.accessConfig = rightAccess;
		
		if (this.statusAccessRight.selectedItem().title().equals(EVERYONE)) {
			rightAccess = CV_ALL;
		} else if (this.statusAccessRight.selectedItem().title().equals(REG_USERS)) {
			rightAccess = CV_USER;
		} else {
			rightAccess = CV_ADMIN;
		}
		this.cu.accessStatus = rightAccess;

		this.cu.udp_broadcastPort = this.udp_broadcastPort.intValue();
				
		// Stored trimmed; a blank entry becomes an empty string.
		this.cu.udp_broadcastAddress = this.udp_broadcastAddress.stringValue().trim().length() > 0 ?
				this.udp_broadcastAddress.stringValue().trim() : "";

		this.cu.nis_address = this.nis_address.stringValue();

		this.cu.nis_port = this.nis_port.intValue();
		
		this.cu.nis_pollingInterval = (int) (this.nis_pollingIntervalSlider.doubleValue() * 1000d);		
		this.cu.usb_pollingInterval = (int) (this.usb_pollingIntervalSlider.doubleValue() * 1000d);
		// cu.usb_device changes only when a real device is selected; otherwise the earlier value
		// is kept.
		if (this.usb_device.selectedItem() != null) {
			String tmp = this.usb_device.titleOfSelectedItem();
			if (tmp.length() > 0 && !tmp.equals(NO_USB_DEVICE)) {
				this.cu.usb_device = tmp;
			}
		}
		
		String selectedMode = this.serverMode.titleOfSelectedItem();
		if (selectedMode.equals(APCUPSD)) {
			this.cu.statusMode = CV_APCUPSD;
		} else if (selectedMode.equals(USB_CONNECTION)) {
			this.cu.statusMode = CV_APC_USB;
		} else {
			// Any other title, including APC_SNMP_CARD, stores CV_SNMP_BROADCAST.
			this.cu.statusMode = CV_SNMP_BROADCAST;
		}
		
		
		this.cu.smtpSender = this.smtpSender.stringValue();
		this.cu.smtpRecipient = this.smtpRecipient.stringValue();
		this.cu.smtpServer = this.smtpServer.stringValue();
		
		this.cu.smtpEnabled = this.smtpEnabled.state() == NSCell.OnState ? CV_TRUE : CV_FALSE; 

		this.cu.smtpAuthEnabled = this.smtpAuthEnabled.state() == NSCell.OnState ? CV_TRUE : CV_FALSE; 
		
		// When auth is off, the login and password already in cu are left unchanged.
		if (this.smtpAuthEnabled.state() == NSCell.OnState) {
			this.cu.smtpLogin = this.smtpLogin.stringValue();
			this.cu.smtpPasswd = this.smtpPasswd.stringValue();
		}
		
		this.connectionTypeOptions.takeSelectedTabViewItemFromSender(this.serverMode);
		// The panel closes before the delegate receives the update.
		this.panel.orderOut(this.panel);
		this.panel.close();

		((Status)this.mainWindow.delegate()).updateConfig(this.cu);
	}

	/**
	 * The only check is that USB mode has a selected device. On failure an error sheet is shown
	 * and okButtonPressed returns without touching cu.
	 */
	private boolean validateConfig() {
		boolean result = true;
		// verify that the selected server type has a device
		if (this.serverMode.titleOfSelectedItem().equals(USB_CONNECTION) && this.usb_device.selectedItem() == null) {
			// no selected USB device
			showError(
					NSBundle.localizedString("NO_USB_DEVICE_TITLE"),
					NSBundle.localizedString("NO_USB_DEVICE_MESSAGE")
			);
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Shows an informational sheet on the config panel with only the default button and no end
	 * selector.
	 */
	private void showError(String title, String message) {
		NSAlertPanel.beginInformationalAlertSheet(title, null, // defaultButton
				null, // alternateButton
				null, // otherButton
				this.panel, // docWindow
				this, // delegate
				null, // didEndSelector
				null, // dismissSelector
				null, // contextInfo
				message
		);
	}

}
