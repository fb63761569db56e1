/*
 * Shows the live state of one UPS server in a window and lets the user configure, authenticate and
 * register against it over a single TCP socket. connect opens the socket through timedSocket and
 * starts a StatusThread, which reads the server's welcome line and then polls. Each poll sends a
 * status request, reads a size-prefixed reply, parses it into a StatusUpdate and passes it to
 * updateStatus, which fills the fields, drawers, alerts and dock icon. Configuration, registration
 * and login requests use the same streams, and each exchange holds the sock lock so a request and
 * its reply lines stay together. Errors appear as alert sheets, and the disconnectAfterAlertPanel
 * flag decides whether disconnect runs when the sheet ends or in the thread's cleanup.
 */
import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSDrawer;
import com.apple.cocoa.application.NSImageView;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSProgressIndicator;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.application.NSWindowController;
import com.apple.cocoa.application.NSWorkspace;
import com.apple.cocoa.foundation.NSAutoreleasePool;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableDictionary;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSSelector;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Window controller for one server entry; instances are listed in STATUS_WINDOWS, and the one
 * whose window last became key is kept in lastActive and drives the shared dock icon.
 */
public class Status extends NSWindowController implements Constants
{

	public NSTextField authMessage;
	public NSTextField authName;
	public NSPanel authPanel;
	public NSTextField authPassword;
	public NSTextField batteryLevel;
	public NSProgressIndicator batteryLevelMeter;
	public NSPanel configPanel;
	public NSTextField currentLoad;
	public NSProgressIndicator currentLoadMeter;
	public NSDrawer drawerModel;
	public NSDrawer drawerPower;
	/**
	 * Detail fields for the model and power drawers; updateStatus writes them only while details
	 * is true.
	 */
	public NSTextField dvm_batteryDate;
	public NSTextField dvm_builtDate;
	public NSTextField dvm_connection;
	public NSTextField dvm_firmware;
	public NSTextField dvm_identification;
	public NSTextField dvm_lastMessage;
	public NSTextField dvm_model;
	public NSTextField dvm_serverAddress;
	public NSTextField dvm_serialNumber;
	public NSTextField dvm_statusSource;
	public NSTextField dvp_batteryVoltage;
	public NSTextField dvp_iTemp;
	public NSTextField dvp_lineVoltage;
	public NSTextField dvp_maxLineVoltage;
	public NSTextField dvp_minLineVoltage;
	public NSTextField dvp_outputVoltage;
	public NSImageView icon;
	public NSButton manualRefresh;
	public NSTextField name;
	public NSTextField lineStatus;
	public NSTextField netStatus;
	public NSTextField timeLeft;
	public NSPanel regPanel;
	public NSTextField regKey;
	public NSTextField regEmail;
	public NSTextField regText;
	public NSTextField batteryStatus;

	// editable activation code field
	public NSTextField actCode;

	// hyperlink
	public URLTextField moreAboutAct;

	// basic panel for activationcode
	public NSPanel regProcessPanel;

	/**
	 * True while either drawer is open; the status thread reads it at the start of each poll to
	 * choose between the detailed and the plain status request.
	 */
	private boolean details;
	private boolean connected;

	// refresh loop
	private boolean stayAlive;
	/**
	 * Poll period in milliseconds; updateStatus sets INTERVAL_LONG while the UPS reports line
	 * power and INTERVAL_SHORT while on battery, so the thread polls every 5 s normally and every
	 * 1 s on battery.
	 */
	private int interval = INTERVAL_LONG;

	// basic server parameters
	private ServerEntry entry;

	// connection parameters
	private Thread thread;
	/**
	 * Shared by the status thread and the UI actions; every request and reply exchange
	 * synchronizes on it so one caller never reads another command's reply lines.
	 */
	private Socket sock;
	private BufferedReader in;
	private BufferedWriter out;

	// authentication
	private boolean authIsOpen;
	/**
	 * Set while the sheet from showDemoWarning is up; together with authIsOpen it holds back other
	 * alert sheets and the power-change alerts.
	 */
	private boolean demoWarningIsOpen;
	private Authentication authRef;
	/**
	 * Records that the login was requested by a configuration fetch, so a successful
	 * authPanelSubmit opens the configuration panel through showConfig.
	 */
	private boolean configAfterAuth;

	// for connection status
	private long lastUpdate;
	/**
	 * Last power state an alert was raised for; updateStatus alerts only when the reported state
	 * differs from it.
	 */
	private boolean onBatt;

	private ErrorController errorController;

	/**
	 * When true, disconnect is deferred to alertSheetDidEnd; when false, the status thread's
	 * cleanup disconnects at once. Each error path sets it before showing its sheet.
	 */
	private boolean disconnectAfterAlertPanel;

	/**
	 * Two decimals for readings converted from thousandths, e.g. 87.5 is shown as 87.50.
	 */
	private final DecimalFormat df = new DecimalFormat("0.00");
	private final SimpleDateFormat isoDate = new SimpleDateFormat("yyyy-MM-dd");
	private final SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
	private static final int INTERVAL_LONG = 5000;
	private static final int INTERVAL_SHORT = 1000;

	//declarations for toggleDrawer
	public static final int NONE = -1;
	/**
	 * Options for toggleDrawer; NONE closes both drawers.
	 */
	public static final int MODEL = 0;
	public static final int POWER = 1;

	// additional data
	static Status lastActive = null;
	/**
	 * Index of the power-meter image currently set as the application icon, shared by all windows;
	 * -1 means the default dock icon. The starting value 100 is not -1, so the first call that
	 * wants the default icon sets it.
	 */
	static int currentlyDisplayedIcon = 100;


	/**
	 * Loads the window from the interface named Status.
	 */
	public Status() {super("Status");}

	public boolean isConnected() {return connected;}

	/**
	 * Keeps at most one drawer open: opening one closes the other, and choosing an open drawer
	 * closes it. details follows whether a drawer ended up open, and when one did, refresh wakes
	 * the poller so a detailed request is sent without waiting out the interval.
	 */
	public void toggleDrawer(int option)
	{
		switch (option) {
		case NONE:
			details = false;
			drawerModel.close();
			drawerPower.close();
			break;
		case MODEL:
			if (drawerModel.state() == NSDrawer.OpenState) {
				drawerModel.close();
				details = false;
			} else {
				drawerPower.close();
				drawerModel.open();
				details = true;
			}
			break;
		case POWER:
			if (drawerPower.state() == NSDrawer.OpenState) {
				drawerPower.close();
				details = false;
			} else {
				drawerModel.close();
				drawerPower.open();
				details = true;
			}
			break;
		default:
			break;
		}
		if (details) refresh(manualRefresh);	// reload model drawer details
	}

	/**
	 * Runs once the interface is loaded and puts all state into the disconnected, unauthenticated
	 * starting point that connect expects; it also creates the error controller and sets the help
	 * link's target.
	 */
	public void awakeFromNib()
	{
		details = false;
		connected = false;
		sock = null;
		stayAlive = false;
		thread = null;
		authIsOpen = false;
		demoWarningIsOpen = false;
		authRef = new Authentication();
		configAfterAuth = false;
		lastUpdate = -1;
		onBatt = false;
		errorController = new ErrorController(this);
		moreAboutAct.setURL("https://www.vendor.example/licensemanager/activationcode_help_en.html");
	}

	/**
	 * Showing the window always tries to connect; connect returns at once when already connected.
	 */
	public void showWindow(Object sender)
	{
		super.showWindow(sender);
		connect();
	}

	public void setEntry(ServerEntry entry)
	{
		this.entry = entry;
		updateEntry();
	}

	/**
	 * Copies the entry's name, icon and address into the window, falling back to the defaults for
	 * a missing icon or address. Using the title as the frame autosave name gives each server its
	 * own saved window position.
	 */
	public void updateEntry()
	{
		if (entry != null) {
			NSWindow window = window();
			name.setStringValue(entry.getName());
			window.setTitle(APC_STATUS_TITLE + entry.getName());
			window.setFrameAutosaveName(window.title());
			icon.setImage(entry.icon == null ? DEFAULT_SERVER_ICON : entry.icon);
			dvm_serverAddress.setStringValue(entry.address != null ? entry.address : LOCAL_ADDRESS);
		}
	}

	public ServerEntry getEntry() {return entry;}

	public void close()
	{
		configPanel.performClose(this);
		window().performClose(this);
	}

	/**
	 * Disconnects, then removes this controller from STATUS_WINDOWS by identity under the list's
	 * lock; if this window drove the dock icon, the default icon is restored. The close is always
	 * allowed.
	 */
	public boolean windowShouldClose(Object sender)
	{
		disconnect();
		synchronized (STATUS_WINDOWS) {
			for (int i = 0; i < STATUS_WINDOWS.size(); i++)
				if (STATUS_WINDOWS.get(i) == this) {
					STATUS_WINDOWS.remove(i);
					break;
				}
		}
		if (lastActive == this) NSApplication.sharedApplication().setApplicationIconImage(DEFAULT_DOCK_ICON);
		return true;
	}

	public void windowDidBecomeKey(NSNotification n) {lastActive = this;}

	/**
	 * An optional port follows the first colon: "host:1234" connects to host on port 1234, "host"
	 * uses DEFAULT_PORT, and a non-numeric port also falls back to DEFAULT_PORT. The socket comes
	 * from timedSocket, so an unreachable host fails after SOCKET_TIMEOUT. Only after both streams
	 * exist is the poller started and connected set; the meters and labels then leave the grey,
	 * indeterminate look disconnect gave them.
	 */
	public synchronized boolean connect()
	{
		if (connected) return true;
		if (entry == null) return false;
		int port;
		String address = entry.address;
		if (address == null) address = LOCAL_ADDRESS;
		if (address.indexOf(':') >= 0) {
			try {
				port = Integer.parseInt(address.substring(address.indexOf(':') + 1, address.length()));
				address = address.substring(0, address.indexOf(':'));
			} catch (NumberFormatException e) {
				port = DEFAULT_PORT;
			}
		} else port = DEFAULT_PORT;

		try {
			sock = timedSocket(address, port, SOCKET_TIMEOUT);
		} catch (UnknownHostException e) {
			// The alert's end will call disconnect, which returns early here because connected is
			// still false.
			disconnectAfterAlertPanel = true;
			showError(NSBundle.localizedString("UNKNOWN_HOST_TITLE"), NSBundle.localizedString("UNKNOWN_HOST_MESSAGE"));
			return false;
		} catch (IOException e) {
			disconnectAfterAlertPanel = true;
			showError(NSBundle.localizedString("GENERAL_IO_ERROR_TITLE"), NSBundle.localizedString("GENERAL_IO_ERROR_MESSAGE") + " " + e.getMessage());
			return false;
		}
		try {
			in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
			out = new BufferedWriter(new OutputStreamWriter(sock.getOutputStream()));
			try {
				// Failing to set these options still leaves a usable connection, so the exception
				// is ignored. The read timeout makes a blocked readLine throw an IOException
				// instead of stalling the poller forever.
				sock.setKeepAlive(true);
				sock.setSoTimeout(SOCKET_TIMEOUT);
			} catch (SocketException e) {}
		} catch (IOException e) {
			if (!disconnectAfterAlertPanel) disconnect();	// if disconnectAfterAlertPanel == true then disconnect() is invoked in alertSheetDidEnd()
			return false;
		}
		startThread();
		connected = true;
		manualRefresh.setEnabled(true);
		batteryLevelMeter.setIndeterminate(false);
		currentLoadMeter.setIndeterminate(false);
		batteryStatus.setTextColor(NSColor.blackColor());
		batteryLevel.setTextColor(NSColor.blackColor());
		currentLoad.setTextColor(NSColor.blackColor());
		lineStatus.setTextColor(NSColor.blackColor());
		netStatus.setTextColor(NSColor.blackColor());
		timeLeft.setTextColor(NSColor.blackColor());
		return true;
	}

	/**
	 * Does nothing when not connected, so the alert end, the thread cleanup and window closing can
	 * all call it. Stops the poller, closes both drawers and greys every live field to
	 * INVALID_STRING; the socket itself is closed by the status thread as it exits.
	 */
	public synchronized void disconnect()
	{
		if (!connected) return;
		manualRefresh.setEnabled(false);
		configPanel.performClose(this);
		if (stayAlive) stopThread();
		connected = false;
		toggleDrawer(NONE);
		batteryLevelMeter.setIndeterminate(true);
		batteryLevelMeter.stopAnimation(this);
		currentLoadMeter.setIndeterminate(true);
		currentLoadMeter.stopAnimation(this);
		batteryLevel.setTextColor(NSColor.grayColor());
		batteryLevel.setStringValue(INVALID_STRING);
		currentLoad.setTextColor(NSColor.grayColor());
		currentLoad.setStringValue(INVALID_STRING);
		lineStatus.setTextColor(NSColor.grayColor());
		lineStatus.setStringValue(INVALID_STRING);
		netStatus.setTextColor(NSColor.grayColor());
		netStatus.setStringValue(INVALID_STRING);
		timeLeft.setTextColor(NSColor.grayColor());
		timeLeft.setStringValue(INVALID_STRING);
		batteryStatus.setTextColor(NSColor.grayColor());
		batteryStatus.setStringValue(INVALID_STRING);
		errorController.reset();
	}

	/**
	 * stayAlive must be true before start, because the thread's loop stops as soon as it sees
	 * false.
	 */
	private void startThread()
	{
		stayAlive = true;
		thread = new StatusThread();
		thread.start();
	}

	/**
	 * Clearing stayAlive ends the loop after the current poll; the interrupt cuts short the
	 * thread's sleep so it notices without waiting out interval.
	 */
	private void stopThread()
	{
		stayAlive = false;
		thread.interrupt();
	}

	/**
	 * Reads exactly size chars, growing the buffer so a large announced size is not allocated up
	 * front: for size 20000 the buffer goes 8192, 16384, then 20000, and the returned array's
	 * length equals size. Returns null for a negative size, or when the stream ends or fails
	 * first; size 0 gives an empty array.
	 */
	private char[] readData(int size)
	{
		if (size < 0) return null;
		int offset = 0;
		char[] data = new char[Math.min(size, 8192)];
		try {
			int rsize;
			while (offset < size) {
				if (offset == data.length) {
					char[] grown = new char[(int) Math.min((long) data.length * 2, (long) size)];
					System.arraycopy(data, 0, grown, 0, offset);
					data = grown;
				}
				// Asks only for the free space left in the buffer, so the total read never passes
				// size.
				rsize = in.read(data, offset, data.length - offset);
				if (rsize > 0) {
					offset += rsize;
				} else throw new IOException();
			}
		} catch (IOException e) {
			return null;
		}
		return data;
	}

	/**
	 * Malformed data yields null instead of an exception; the poller turns null into a protocol
	 * error.
	 */
	private StatusUpdate createStatusUpdate(char[] data, int format, boolean details)
	{
		StatusUpdate update = null;
		try {
			update = new StatusUpdate(data, format, details);
		} catch (IllegalArgumentException e) {
			update = null;
		}
		return update;
	}

	/**
	 * Returns null when the ConfigUpdate constructor rejects the fetched data with
	 * IllegalArgumentException.
	 */
	public ConfigUpdate getConfigUpdate()
	{
		char[] data = receiveConfig();
		ConfigUpdate update = null;
		try {
			update = new ConfigUpdate(data, DATA_FORMAT_MACOSX_XML);
		} catch (IllegalArgumentException e) {
			update = null;
		}
		return update;
	}

	/**
	 * Sends GET_CONFIG in the XML format, expects OK, then a BEGIN_DATA line with a size, then
	 * exactly that many chars, then the remainder of that line. An AUTH or PERM reply opens the
	 * login sheet (unless it is already open) with configAfterAuth set and returns null. A
	 * protocol error keeps the connection; a closed stream or other I/O error disconnects when the
	 * alert ends.
	 */
	private char[] receiveConfig()
	{
		char[] data = null;
		try {
			synchronized (sock) {
				out.write(GET_CONFIG + DELIM + DATA_FORMATS[DATA_FORMAT_MACOSX_XML] + NEWLINE);
				out.flush();
				String reply = in.readLine();
				if (reply == null) throw new ConnectException();
				else if (reply.startsWith(ERR)) throw new ProtocolException(NSBundle.localizedString("FORMAT_EXCEPTION"));
				else if (reply.startsWith(AUTH) || reply.startsWith(PERM)) {
					if (!authIsOpen) {
						configAfterAuth = true;
						if (reply.startsWith(AUTH)) authenticate(NSBundle.localizedString("AUTH_LOGIN"));
						else authenticate(NSBundle.localizedString("AUTH_AGAIN"));
					}
					return null;
				} else if (reply.startsWith(OK)) {
					reply = in.readLine();
					if (reply == null) throw new ConnectException();
					else if (reply.startsWith(BEGIN_DATA)) {
						StringTokenizer token = new StringTokenizer(reply, DELIM);
						if (token.countTokens() == 2) { // has to be '+BEGIN <size>'
							token.nextToken();
							int size = -1;
							try {
								size = Integer.parseInt(token.nextToken());
							} catch (NumberFormatException e) {
								throw new ProtocolException();
							}
							// A negative size is refused here; readData would return null for it
							// and the failure would look like a lost connection.
							if (size < 0) throw new ProtocolException();
							data = readData(size);
							if (data == null) throw new ConnectException();
							else in.readLine();	// rest of the data line
						} else throw new ProtocolException();
					} else throw new ProtocolException();
				} else throw new ProtocolException();
			}
		} catch (ProtocolException e) {
			String errormsg = e.getMessage();
			disconnectAfterAlertPanel = false;
			showCriticalError("Protocol Error", (errormsg != null && errormsg.length() > 0 ? e.getMessage() : "Unexpected server reply!"));
			return null;
		} catch (ConnectException e) {
			disconnectAfterAlertPanel = true;
			showCriticalError("Connection Lost", "The server closed the connection.");
			return null;
		} catch (IOException e) {
			disconnectAfterAlertPanel = true;
			showCriticalError("Data Transfer Error", "Server is not responding!");
			return null;
		}
		return data;
	}

	/**
	 * Puts the mail settings in a dictionary, serializes it with PreferenceUtils and sends it with
	 * the SET_CONFIG handshake: command with format and payload length, wait for DATA, send
	 * payload and newline, expect OK. On success refresh triggers an immediate poll.
	 */
	public boolean updateMailConfig(ConfigUpdate update)
	{
		int format = DATA_FORMAT_MACOSX_XML;
		String data = null;

		switch (format) {
		case DATA_FORMAT_MACOSX_XML:
			NSMutableDictionary dict = new NSMutableDictionary();
			dict.setObjectForKey(update.smtpServer, CK_SMTP_SERVER);
			dict.setObjectForKey(update.smtpRecipient, CK_SMTP_RECIPIENT);
			dict.setObjectForKey(update.smtpSender, CK_SMTP_SENDER);
			// The port goes into the dictionary boxed, since dictionary values are objects.
			dict.setObjectForKey(new Integer(update.smtpPort), CK_SMTP_PORT);
			dict.setObjectForKey(update.smtpAuthEnabled, CK_SMTP_AUTH_ENABLED);
			dict.setObjectForKey(update.smtpLogin, CK_SMTP_LOGIN);
			dict.setObjectForKey(update.smtpPasswd, CK_SMTP_PASSWD);
			dict.setObjectForKey(update.smtpEnabled, CK_SMTP_ENABLED);
			data = PreferenceUtils.dictionary2String(dict);

		default:
		}

		if (data == null) return false;
		try {
			synchronized (sock) {
				out.write(SET_CONFIG + DELIM + DATA_FORMATS[DATA_FORMAT_MACOSX_XML] + DELIM + data.length() + NEWLINE);
				out.flush();
				String reply = in.readLine();
				if (reply == null) throw new ConnectException();
				else if (reply.startsWith(ERR)) throw new ProtocolException(NSBundle.localizedString("FORMAT_EXCEPTION"));
				else if (reply.startsWith(DATA)) {
					out.write(data);
					out.write(NEWLINE);
					out.flush();
					reply = in.readLine();
					if (reply == null) throw new ConnectException();
					else if (!reply.startsWith(OK)) throw new ProtocolException(NSBundle.localizedString("CONFIG_DATA_EXCEPTION"));
				} else throw new ProtocolException();
			}
		} catch (ProtocolException e) {
			String errormsg = e.getMessage();
			disconnectAfterAlertPanel = false;
			showCriticalError(NSBundle.localizedString("PROTOCOL_ERROR"), (errormsg != null && errormsg.length() > 0 ? e.getMessage() : NSBundle.localizedString("UNEXPECTED_SERVER_REPLY")));
			return false;
		} catch (ConnectException e) {
			disconnectAfterAlertPanel = true;
			showCriticalError(NSBundle.localizedString("CONNECTION_LOST_TITLE"), NSBundle.localizedString("CONNECTION_LOST_MESSAGE"));
			return false;
		} catch (IOException e) {
			disconnectAfterAlertPanel = true;
			showCriticalError(NSBundle.localizedString("DATA_TRANSFER_ERROR_TITLE"), NSBundle.localizedString("DATA_TRANSFER_ERROR_MESSAGE"));
			return false;
		}
		refresh(this);
		return true;
	}

	/**
	 * Serializes the whole ConfigUpdate and pushes it with the SET_CONFIG handshake; an ERR reply
	 * is reported as an unsupported format and anything but OK after the payload as rejected data.
	 * Returns true only after the server's OK, then wakes the poller so the window shows the new
	 * state.
	 */
	public boolean updateConfig(ConfigUpdate update)
	{
		String data = update.toString(DATA_FORMAT_MACOSX_XML);
		if (data == null) return false;

		try {
			synchronized (sock) {
				out.write(SET_CONFIG + DELIM + DATA_FORMATS[DATA_FORMAT_MACOSX_XML] + DELIM + data.length() + NEWLINE);
				out.flush();
				String reply = in.readLine();
				if (reply == null) throw new ConnectException();
				else if (reply.startsWith(ERR)) throw new ProtocolException(NSBundle.localizedString("FORMAT_UNSUPPORTED"));
				else if (reply.startsWith(DATA)) {
					out.write(data);
					out.write(NEWLINE);
					out.flush();
					reply = in.readLine();
					if (reply == null) throw new ConnectException();
					else if (!reply.startsWith(OK)) throw new ProtocolException(NSBundle.localizedString("DATA_NOT_ACCEPTED"));
				} else throw new ProtocolException();
			}
		} catch (ProtocolException e) {
			String errormsg = e.getMessage();
			disconnectAfterAlertPanel = false;
			showCriticalError(NSBundle.localizedString("PROTOCOL_ERROR"), (errormsg != null && errormsg.length() > 0 ? e.getMessage() : NSBundle.localizedString("UNEXPECTED_SERVER_REPLY")));
			return false;
		} catch (ConnectException e) {
			disconnectAfterAlertPanel = true;
			showCriticalError(NSBundle.localizedString("CONNECTION_LOST_TITLE"), NSBundle.localizedString("CONNECTION_LOST_MESSAGE"));
			return false;
		} catch (IOException e) {
			disconnectAfterAlertPanel = true;
			showCriticalError(NSBundle.localizedString("DATA_TRANSFER_ERROR_TITLE"), NSBundle.localizedString("DATA_TRANSFER_ERROR_MESSAGE"));
			return false;
		}
		refresh(this);
		return true;
	}

	/**
	 * Turns one StatusUpdate into text, meters, alerts and the dock icon. Each value is checked
	 * against INVALID_INTEGER or INVALID_STRING and shown as INVALID_STRING when missing, so a
	 * value from an earlier poll does not stay on screen. Drawer fields are written only when
	 * details is true. Runs on the status thread while it holds the sock lock.
	 */
	private void updateStatus(final StatusUpdate update, final boolean details)
	{
		//update paramater of power panel
		if (update.status != INVALID_INTEGER) {
			// Line state goes to lineStatus and battery problems to batteryStatus; entries are
			// joined with commas, e.g. on battery plus overload gives ONBATT, OVERLOAD.
			StringBuffer status_line = new StringBuffer(80);
			StringBuffer status_battery = new StringBuffer(80);
			// Line power selects the 5 s poll and battery the 1 s poll; if neither bit is set,
			// interval keeps its previous value.
			if ((update.status & APCU_UPS_ONLINE) > 0) {
				status_line.append(ONLINE);
				interval = INTERVAL_LONG;
			} else if ((update.status & APCU_UPS_ONBATT) > 0) {
				status_line.append(ONBATT);
				interval = INTERVAL_SHORT;
			}
			if ((update.status & APCU_UPS_OVERLOAD) > 0) {
				if (status_line.length() > 0) status_line.append(", ");
				status_line.append(OVERLOAD);
			}
			if ((update.status & APCU_UPS_BATTLOW) > 0) {
				if (status_battery.length() > 0) status_battery.append(", ");
				status_battery.append(BATTERY_LOW);
			}
			if ((update.status & APCU_UPS_REPLACEBATT) > 0) {
				if (status_battery.length() > 0) status_battery.append(", ");
				status_battery.append(BATTERY_REPLACE);
			}
			// only show tooltip with real status lines
			lineStatus.setToolTip(status_line.length() > 0 ? status_line.toString() : "");
			batteryStatus.setToolTip(status_battery.length() > 0 ? status_battery.toString() : BATTERY_OK);
			// The labels are shortened with a limit of 18 while the tooltips keep the full text.
			lineStatus.setStringValue(status_line.length() > 0 ? PreferenceUtils.shortenString(status_line.toString(), 18) : INVALID_STRING);
			batteryStatus.setStringValue(status_battery.length() > 0 ? PreferenceUtils.shortenString(status_battery.toString(), 18) : BATTERY_OK);
		} else {
			lineStatus.setStringValue(INVALID_STRING);
			batteryStatus.setStringValue(INVALID_STRING);
			lineStatus.setToolTip("");
			batteryStatus.setToolTip("");
		}
		// battLevel is in thousandths of a percent: 87500 shows as 87.50 % and sets the meter to
		// 87.499.
		if (update.battLevel != INVALID_INTEGER) {
			double bl = update.battLevel;
			bl /= 1000;
			batteryLevel.setStringValue(df.format(bl) + " %");
			batteryLevelMeter.setDoubleValue(bl - 0.001); // be sure 100% is never reported regardless of how much more we might have
		} else {
			batteryLevel.setStringValue(INVALID_STRING);
			batteryLevelMeter.setDoubleValue(0.0);
		}
		if (update.load != INVALID_INTEGER) {
			double load = update.load;
			load /= 1000;
			currentLoad.setStringValue(df.format(load) + " %");
			currentLoadMeter.setDoubleValue(load - 0.001); // be sure 100% is never reported regardless of how much more we might have
		} else {
			currentLoad.setStringValue(INVALID_STRING);
			currentLoadMeter.setDoubleValue(0.0);
		}
		// timeLeft is in milliseconds; up to 60 minutes shows minutes only, more shows hours and
		// minutes, e.g. 5,400,000 ms is 90 minutes and shows as 1 hour and 30 minutes. The
		// singular unit is used for values of one or less.
		if (update.timeLeft != INVALID_INTEGER) {
			int minutes = update.timeLeft / 1000 / 60;
			if (minutes <= 60) {
				timeLeft.setStringValue(Integer.toString(minutes) + (minutes > 1 ? MINUTES : MINUTE));
			} else {
				int hours = minutes / 60;
				minutes = minutes % 60;
				timeLeft.setStringValue(Integer.toString(hours) + (hours > 1 ? HOURS + " " : HOUR + " ") + Integer.toString(minutes) + (minutes > 1 ? MINUTES : MINUTE));
			}
		} else timeLeft.setStringValue(INVALID_STRING);

		//if updated information is send from server change net status to connection established and reset lastUpdate
		if (update.lastUpdate != INVALID_INTEGER) {
			// Only a newer server timestamp advances lastUpdate; the server sends seconds, stored
			// here as milliseconds for the drawer's last-message time.
			if (lastUpdate < (update.lastUpdate * 1000L)) {
				lastUpdate = update.lastUpdate * 1000L; //calculate milliseconds
				netStatus.setStringValue(CONNECTION_ESTABLISHED);
			}
		} else netStatus.setStringValue(INVALID_STRING);
		if (details) {
			//set string coming from server to detail information
			if (update.identification != INVALID_STRING) dvm_identification.setStringValue(update.identification);
			else dvm_identification.setStringValue(INVALID_STRING);
			if (update.firmware != INVALID_STRING) dvm_firmware.setStringValue(update.firmware);
			else dvm_firmware.setStringValue(INVALID_STRING);
			if (update.model != INVALID_STRING) dvm_model.setStringValue(update.model);
			else dvm_model.setStringValue(INVALID_STRING);
			if (update.sender != INVALID_STRING) dvm_statusSource.setStringValue(update.sender);
			else dvm_statusSource.setStringValue(INVALID_STRING);
			if (update.serialNumber != INVALID_STRING) dvm_serialNumber.setStringValue(update.serialNumber);
			else dvm_serialNumber.setStringValue(INVALID_STRING);

			//process and set unix-timestamp in real date
			if (update.builtDate != INVALID_INTEGER) dvm_builtDate.setStringValue(isoDate.format(new Date(update.builtDate * 1000L)));
			else dvm_builtDate.setStringValue(INVALID_STRING);
			// Known connection types map to display strings; any other value shows as
			// INVALID_STRING.
			if (update.connectionType != INVALID_STRING) {
				if (update.connectionType.equals(CV_SNMP_BROADCAST)) dvm_connection.setStringValue(APC_SNMP_CARD);
				else if (update.connectionType.equals(CV_APCUPSD)) dvm_connection.setStringValue(APCUPSD);
				else if (update.connectionType.equals(CV_APC_USB)) dvm_connection.setStringValue(USB_CONNECTION);
				else dvm_connection.setStringValue(INVALID_STRING);
			} else dvm_connection.setStringValue(INVALID_STRING);
			// battDate and builtDate are Unix seconds, multiplied by 1000 for Date.
			if (update.battDate != INVALID_INTEGER) dvm_batteryDate.setStringValue(isoDate.format(new Date(update.battDate * 1000L)));
			else dvm_batteryDate.setStringValue(INVALID_STRING);
			if (lastUpdate != -1L) dvm_lastMessage.setStringValue(time.format(new Date(lastUpdate)));
			else dvm_lastMessage.setStringValue(INVALID_STRING);
			// Voltages and the temperature arrive in thousandths, e.g. 230500 shows as 230.50 V.
			if (update.vBatt != INVALID_INTEGER) {
				double battVDbl = update.vBatt / 1000.0;
				dvp_batteryVoltage.setStringValue(df.format(battVDbl) + " V");
			} else dvp_batteryVoltage.setStringValue(INVALID_STRING);
			if (update.vLine != INVALID_INTEGER) {
				double vLineDbl = update.vLine / 1000.0;
				dvp_lineVoltage.setStringValue(df.format(vLineDbl) + " V");
			} else dvp_lineVoltage.setStringValue(INVALID_STRING);
			if (update.vMinLine != INVALID_INTEGER) {
				double vMinLineDbl = update.vMinLine / 1000.0;
				dvp_minLineVoltage.setStringValue(df.format(vMinLineDbl) + " V");
			} else dvp_minLineVoltage.setStringValue(INVALID_STRING);
			if (update.vMaxLine != INVALID_INTEGER) {
				double vMaxLineDbl = update.vMaxLine / 1000.0;
				dvp_maxLineVoltage.setStringValue(df.format(vMaxLineDbl) + " V");
			} else dvp_maxLineVoltage.setStringValue(INVALID_STRING);
			if (update.vOut != INVALID_INTEGER) {
				double vOutDbl = update.vOut / 1000.0;
				dvp_outputVoltage.setStringValue(df.format(vOutDbl) + " V");
			} else dvp_outputVoltage.setStringValue(INVALID_STRING);
			if (update.iTemp != INVALID_INTEGER) {
				double iTempDbl = update.iTemp / 1000.0;
				dvp_iTemp.setStringValue(df.format(iTempDbl) + " \u00b0C");
			} else dvp_iTemp.setStringValue(INVALID_STRING);
		}
		window().display();
		//check for valid status data and decide if power is online or is backed up by battery
		if (!(authIsOpen || demoWarningIsOpen)) {
			// Power alerts fire only on a change: a run of on-battery polls raises one POWER_LOST
			// alert, and the first online poll after it raises POWER_RESTORED. Both need a valid
			// status and timestamp; otherwise errorController.testForAlert checks the update.
			// While the login or demo sheet is up the whole block is skipped and onBatt stays
			// unchanged.
			if (onBatt && (update.status & APCU_UPS_ONLINE) > 0 && update.lastUpdate != INVALID_INTEGER && update.status != INVALID_INTEGER) {
				onBatt = false;
				errorController.openUrgentAlert(NSBundle.localizedString("POWER_RESTORED_TITLE"), NSBundle.localizedString("POWER_RESTORED_MESSAGE") + " " + new Date(update.lastUpdate * 1000L));
			} else if ((!onBatt) && (update.status & APCU_UPS_ONBATT) > 0 && update.lastUpdate != INVALID_INTEGER && update.status != INVALID_INTEGER) {
				onBatt = true;
				errorController.openUrgentAlert(NSBundle.localizedString("POWER_LOST_TITLE"), NSBundle.localizedString("POWER_LOST_MESSAGE") + " " + new Date(update.lastUpdate * 1000L));
			} else errorController.testForAlert(update);
		}
		//write net status information reported by the server
		switch (update.connectionStatus) {
		// Overwrites the net status set from lastUpdate above, so the server's own report on its
		// UPS link is what stays shown.
		case UPS_CONNECTED:
			setNetStatusString(CONNECTION_ESTABLISHED);
			break;
		case UPS_NOT_CONNECTED:
			setNetStatusString(CONNECT_FAILURE);
			break;
		case UPS_CONNECTION_TIMEOUT:
			setNetStatusString(NETWORK_TIMEOUT);
			break;
		default:
			setNetStatusString(INVALID_STRING);
			break;
		}
		// Only the window that last became key drives the shared dock icon.
		if (lastActive == this) updateDockIcon(update);
	}

	/**
	 * Only format 2 is handled: the chars are parsed as a dictionary string and the registration
	 * key and e-mail read from it. If either entry is missing, the default RegInfo is returned
	 * rather than null; null means an unparseable string, another format or a non-string entry.
	 */
	private RegInfo createRegInfo(char[] data, int format)
	{
		RegInfo info = new RegInfo();
		NSDictionary dict = null;
		switch (format) {
		case 2:
			String str = new String(data);
			dict = PreferenceUtils.string2Dictionary(str);
			if (dict == null) return null;
			break;
		default:
			return null;
		}
		try {
			String key = (String) dict.objectForKey("REGISTRATION_KEY");
			String email = (String) dict.objectForKey("REGISTRATION_EMAIL");
			if (email != null && key != null) info = new RegInfo(email, key);
			return info;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * With show true, copies key, e-mail and message into the registration fields, blanking any
	 * value equal to "N/A", and returns null. Otherwise sends key and e-mail through the
	 * SET_CONFIG handshake and returns the server's final reply line whatever it says, or null
	 * after an alerted failure.
	 */
	public String updateRegInfo(RegInfo info, boolean show)
	{
		if (show) {
			regKey.setStringValue("N/A".equals(info.key()) ? "" : info.key());
			regEmail.setStringValue("N/A".equals(info.email()) ? "" : info.email());
			regText.setStringValue("N/A".equals(info.message()) ? "" : info.message());
			window().display();
			return null;
		}
		int format = 2;
		String data = null;
		switch (format) {
		case 2:
			NSMutableDictionary dict = new NSMutableDictionary();
			dict.setObjectForKey(info.key(), "REGISTRATION_KEY");
			dict.setObjectForKey(info.email(), "REGISTRATION_EMAIL");
			data = PreferenceUtils.dictionary2String(dict);
			break;
		default:
			break;
		}
		if (data == null) return null;
		try {
			synchronized (sock) {
				out.write("SET_CONFIG " + DATA_FORMATS[2] + " " + data.length() + "\n");
				out.flush();
				String reply = in.readLine();
				if (reply == null) throw new ConnectException();
				else if (reply.startsWith("-ERR")) throw new ProtocolException(NSBundle.localizedString("FORMAT_EXCEPTION"));
				else if (reply.startsWith("+DATA")) {
					out.write(data);
					out.write("\n");
					out.flush();
					reply = in.readLine();
					if (reply == null) throw new ConnectException();
				} else throw new ProtocolException();
				return reply;
			}
		} catch (ProtocolException e) {
			String errormsg = e.getMessage();
			disconnectAfterAlertPanel = false;
			showCriticalError(NSBundle.localizedString("PROTOCOL_ERROR"), (errormsg != null && errormsg.length() > 0 ? e.getMessage() : NSBundle.localizedString("UNEXPECTED_SERVER_REPLY")));
			return null;
		} catch (ConnectException e) {
			disconnectAfterAlertPanel = true;
			showCriticalError(NSBundle.localizedString("CONNECTION_LOST_TITLE"), NSBundle.localizedString("CONNECTION_LOST_MESSAGE"));
			return null;
		} catch (IOException e) {
			disconnectAfterAlertPanel = true;
			showCriticalError(NSBundle.localizedString("DATA_TRANSFER_ERROR_TITLE"), NSBundle.localizedString("DATA_TRANSFER_ERROR_MESSAGE"));
			return null;
		}
	}

	/**
	 * Called when any sheet from showWarning, showError or showCriticalError ends; runs the
	 * disconnect deferred by the error path and clears the flag so a later sheet does not
	 * disconnect again.
	 */
	public void alertSheetDidEnd(NSWindow sheet, int returnCode, Object contextInfo)
	{
		if (disconnectAfterAlertPanel) {
			disconnect();
			disconnectAfterAlertPanel = false;
		}
	}

	/**
	 * Skipped while the login or demo sheet or any error-controller alert is showing, so a warning
	 * never stacks on them.
	 */
	public void showWarning(String title, String msg)
	{
		if (!(authIsOpen || demoWarningIsOpen || errorController.isUrgent() || errorController.isOpen())) {
			NSSelector s = new NSSelector("alertSheetDidEnd", new Class[] { NSWindow.class, int.class, Object.class });
			NSAlertPanel.beginInformationalAlertSheet(title, null, null, null, window(), this, s, null, null, msg);
		}
	}

	/**
	 * Unlike a warning, this closes a non-urgent error-controller alert to take its place and
	 * clears stayAlive so the status thread leaves its loop. While an urgent alert or the login or
	 * demo sheet is up, the error is dropped and stayAlive stays as it was.
	 */
	public void showError(String title, String msg)
	{
		if (!(authIsOpen || demoWarningIsOpen || errorController.isUrgent())) {
			if (errorController.isOpen()) errorController.closeAlert();
			stayAlive = false;
			NSSelector s = new NSSelector("alertSheetDidEnd", new Class[] { NSWindow.class, int.class, Object.class });
			NSAlertPanel.beginInformationalAlertSheet(title, null, null, null, window(), this, s, null, null, msg);
		}
	}

	/**
	 * Same suppression as showError, but stayAlive is kept, so polling continues after a failed
	 * configuration or registration exchange unless the flag disconnects when the sheet ends.
	 */
	public void showCriticalError(String title, String msg)
	{
		if (!(authIsOpen || demoWarningIsOpen || errorController.isUrgent())) {
			if (errorController.isOpen()) errorController.closeAlert();
			NSSelector s = new NSSelector("alertSheetDidEnd", new Class[] { NSWindow.class, int.class, Object.class });
			NSAlertPanel.beginCriticalAlertSheet(title, null, null, null, window(), this, s, null, null, msg);
		}
	}

	/**
	 * Shows the registration message from the welcome header as a sheet, adding an order button
	 * for key types 2 and 14. The sheet's end calls registerButtonClicked, and until then
	 * demoWarningIsOpen holds other alerts back.
	 */
	private void showDemoWarning(RegInfo info)
	{
		String buttonTitle = null;
		String message = info.detailedMessage();
		String title = info.headline();
		switch (info.keyType()) {
		case 2:
		case 14:
			buttonTitle = NSBundle.localizedString("ORDER_BUTTON");
			break;
		}
		NSSelector s = new NSSelector("registerButtonClicked", new Class[] { NSWindow.class, int.class, Object.class });
		NSAlertPanel.beginInformationalAlertSheet(title, null, buttonTitle, null, window(), this, null, s, null, message);
		demoWarningIsOpen = true;
	}

	/**
	 * Fetches the configuration on the calling thread and hands it to the panel's
	 * ConfigController; a null result shows a protocol error but keeps the connection. When the
	 * server asked for a login instead, authIsOpen is already set, so that error sheet is
	 * suppressed and authPanelSubmit calls this again after success.
	 */
	public void showConfig()
	{
		if (!connected) return;
		ConfigUpdate update = getConfigUpdate();
		if (update == null) {
			disconnectAfterAlertPanel = false;
			showCriticalError(NSBundle.localizedString("PROTOCOL_ERROR"), NSBundle.localizedString("UNEXPECTED_SERVER_REPLY"));
		} else {
			((ConfigController) configPanel.delegate()).initConfig(update, entry);
			configPanel.orderFront(window());
			configPanel.makeKeyWindow();
		}
	}

	/**
	 * Sends one command line and returns true only for an OK reply; a null or other reply, or an
	 * I/O error, gives false without an alert.
	 */
	public boolean sendCommand(String command)
	{
		try {
			synchronized (sock) {
				out.write(command);
				out.write(NEWLINE);
				out.flush();
				String status = in.readLine();
				if (status != null && status.startsWith(OK)) {
					return true;
				}
			}
		} catch (IOException e) {
			return false;
		}
		return false;
	}

	/**
	 * Interrupting the status thread ends its sleep early, so the next poll runs at once and uses
	 * the current details flag. Does nothing while not polling.
	 */
	public void refresh(Object sender)
	{
		if (stayAlive && thread != null) thread.interrupt();
	}

	public void testMail(boolean success)
	{
		((ConfigController) configPanel.delegate()).testMail(success);
	}

	/**
	 * Opens the socket on a helper thread and checks its result every 50 ms, so a hanging connect
	 * fails after timeout ms. The timeout is an InterruptedIOException, which connect reports
	 * through its general I/O error branch. The helper keeps running after a timeout, and a socket
	 * it opens later is not used.
	 */
	public static Socket timedSocket(String addr, int port, int timeout) throws IOException
	{
		SocketThread st = new SocketThread(addr, port);
		st.start();
		long t = System.currentTimeMillis();
		while (System.currentTimeMillis() - t < timeout) {
			if (st.socket != null) return st.socket;
			if (st.exception != null) throw st.exception;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {}
		}
		throw new InterruptedIOException(NSBundle.localizedString("CONNECT_TIMEOUT"));
	}

	/**
	 * Opens the login sheet with a fresh error count; authIsOpen stays true until submit succeeds,
	 * cancel is pressed or submission fails with an I/O error, and while it is true the poller
	 * does not open the sheet again.
	 */
	public void authenticate(String message)
	{
		authRef.resetErrorTries();
		authIsOpen = true;
		authMessage.setStringValue(message);
		openAuthPanel();
	}

	/**
	 * Prefills the fields from authRef, decoding them because they are stored in encoded form.
	 */
	private void openAuthPanel()
	{
		authName.setStringValue(PreferenceUtils.decode(authRef.getName()));
		authPassword.setStringValue(PreferenceUtils.decode(authRef.getPassword()));
		NSApplication.sharedApplication().beginSheet(authPanel, window(), null, null, null);
		authPanel.makeKeyAndOrderFront(window());
		authName.selectText(this);
	}

	/**
	 * Ends the sheet started with beginSheet in openAuthPanel.
	 */
	private void closeAuthPanel()
	{
		authPanel.orderOut(this);
		authPanel.close();
		NSApplication.sharedApplication().endSheet(authPanel);
	}

	/**
	 * Marks the attempt tested and failed; the poller's next AUTH or PERM reply then ends polling
	 * instead of asking again.
	 */
	public void authPanelCancel(Object sender)
	{
		authRef.setSuccessful(false);
		authRef.setTested(true);
		closeAuthPanel();
		authIsOpen = false;
		refresh(this);
	}

	/**
	 * The stored credentials are what the poller resends on a later connection. A rejected login
	 * counts an error try and reopens the sheet prefilled with the stored values; success closes
	 * it, wakes the poller and opens the configuration if a configuration fetch asked for the
	 * login.
	 */
	public void authPanelSubmit(Object sender)
	{
		authRef.setTested(true);
		authRef.setInitialized(true);
		authRef.setName(PreferenceUtils.encode(authName.stringValue())); // be sure to always have same encoding
		authRef.setPassword(PreferenceUtils.encode(authPassword.stringValue()));
		try {
			if (sendAuthInfo()) {
				authRef.setSuccessful(true);
				closeAuthPanel();
				authIsOpen = false;
				refresh(this);
				if (configAfterAuth) showConfig();
			} else {
				authRef.incErrorTries();
				closeAuthPanel();
				openAuthPanel();
				authPanel.makeKeyAndOrderFront(window());
				authName.selectText(this);
			}
		} catch (IOException e) {
			authRef.setSuccessful(false);
			closeAuthPanel();
			authIsOpen = false;
			refresh(this);
		}
	}

	/**
	 * Sends the encoded name and password on one line; true for an OK reply, false for any other,
	 * and a closed stream throws ConnectException.
	 */
	private boolean sendAuthInfo() throws IOException
	{
		synchronized (sock) {
			out.write(AUTHENTICATE + DELIM + authRef.getName() + DELIM + authRef.getPassword() + NEWLINE);
			out.flush();
			String status = in.readLine();
			if (status == null) throw new ConnectException();
			return status.startsWith(OK);
		}
	}

	public boolean isKeyWindow() {return window().isKeyWindow();}

	/**
	 * Releases the demo sheet's hold on other alerts.
	 */
	public void registerButtonClicked(NSWindow sheet, int returnCode, Object contextInfo)
	{
		demoWarningIsOpen = false;
		// 0: the alternate (order) button was clicked
		if (returnCode == 0) showRegistration();
	}

	public void setNetStatusString(String msg) {
		netStatus.setStringValue(msg);
	}

	/**
	 * Maps battery level to a power-meter image: battLevel 100000 is 100 %, and index metermax is
	 * the empty end. With 11 images (metermax 10), level 75000 gives round(7.5) = 8 and index 2.
	 * On battery the image is always shown; on line power a full reading (index 0) shows the
	 * default icon instead. A missing or over-range level also restores the default. The icon is
	 * set only when the index changes.
	 */
	public void updateDockIcon(StatusUpdate update)
	{
		if (update.battLevel == INVALID_INTEGER || update.battLevel > 100000) {
			if (currentlyDisplayedIcon != -1) {
				NSApplication.sharedApplication().setApplicationIconImage(DEFAULT_DOCK_ICON);
				currentlyDisplayedIcon = -1;
			}
			return;
		}
		int metermax = POWER_METER_ICONS.length - 1; // metermax at front, 0 at back
		int fidx = metermax - (int) Math.round(update.battLevel / 100000.0 * metermax);
		if ((update.status & APCU_UPS_ONBATT) > 0) {
			if (fidx != currentlyDisplayedIcon) {
				NSApplication.sharedApplication().setApplicationIconImage(POWER_METER_ICONS[fidx]);
				currentlyDisplayedIcon = fidx;
			}
		} else {
			// display default icon if power is online and poll is 0
			if (fidx == 0) {
				if (currentlyDisplayedIcon != -1) {
					NSApplication.sharedApplication().setApplicationIconImage(DEFAULT_DOCK_ICON);
					currentlyDisplayedIcon = -1;
				}
			} else if (fidx != currentlyDisplayedIcon) {
				NSApplication.sharedApplication().setApplicationIconImage(POWER_METER_ICONS[fidx]);
				currentlyDisplayedIcon = fidx;
			}
		}
	}

	/**
	 * Opens a fixed web page in the default browser; the URL is constant, so its malformed case is
	 * ignored.
	 */
	public void buyOnline(Object sender)
	{
		try {
			NSWorkspace.sharedWorkspace().openURL(new URL("http://www.vendor.example/apctracker/buy/"));
		} catch (MalformedURLException e) {}
	}

	public void resellerList(Object sender)
	{
		try {
			NSWorkspace.sharedWorkspace().openURL(new URL("http://www.vendor.example/us/buy/consultants/"));
		} catch (MalformedURLException e) {}
	}

	/**
	 * Packs the five dotted parts into one number with weights 10000, 1000, 100, 10 and 1, so
	 * "4.3.1.0.0" gives 43100; a non-numeric part gives 0.
	 */
	private int versionAsNumber()
	{
		StringTokenizer st = new StringTokenizer("4.3.1.0.0", ".");
		try {
			return Integer.parseInt(st.nextToken()) * 10000 + Integer.parseInt(st.nextToken()) * 1000 + Integer.parseInt(st.nextToken()) * 100 + Integer.parseInt(st.nextToken()) * 10 + Integer.parseInt(st.nextToken());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// invoke activationcode
	public void generate(Object sender)
	{
		// The trimmed code and the client version number are passed as query parameters of the
		// page opened in the browser.
		String activationcode = actCode.stringValue().trim();
		try {
			NSWorkspace.sharedWorkspace().openURL(new URL("http://activate.vendor.example/?id=,,ApcT," + versionAsNumber() + "&actCode=" + activationcode));
		} catch (MalformedURLException e) {}
	}

	public void showRegistration()
	{
		regProcessPanel.center();
		regProcessPanel.orderFront(window());
		regProcessPanel.makeKeyWindow();
	}

	/**
	 * Reads the registration details from the server configuration in format 2, hands them to the
	 * registration panel's controller and closes the activation panel. A failed fetch has already
	 * shown its own alert, so it just returns; unparseable data shows a protocol error without
	 * disconnecting.
	 */
	public void enterLicenseCode(Object sender)
	{
		if (!connected) return;
		char[] data = receiveConfig();
		if (data == null) return;
		RegInfo info = createRegInfo(data, 2);
		if (info == null) {
			disconnectAfterAlertPanel = false;
			showCriticalError(NSBundle.localizedString("PROTOCOL_ERROR"), NSBundle.localizedString("UNEXPECTED_SERVER_REPLY"));
		} else {
			((RegController) regPanel.delegate()).initRegInfo(info, entry);
			regPanel.orderFront(window());
			regPanel.makeKeyWindow();
			regProcessPanel.orderOut(window());
			regProcessPanel.close();
		}
	}

	//authentify
	public class Authentication
	{
		/**
		 * Credentials and state of the last login attempt; name and password hold the encoded form
		 * set by authPanelSubmit.
		 */
		private String name;
		private String password;
		private boolean initialized;
		private boolean successful;
		private boolean tested;
		/**
		 * Counts rejected submissions since authenticate last opened the sheet.
		 */
		private int errorTries;

		/**
		 * Null is refused, so the getters' empty-string fallback covers only a value never set.
		 */
		public void setName(String name)
		{
			if (name == null) throw new NullPointerException();
			this.name = name;
		}

		public void setPassword(String password)
		{
			if (password == null) throw new NullPointerException();
			this.password = password;
		}

		public String getName() {return name != null ? name : "";}

		public String getPassword() {return password != null ? password : "";}

		public boolean isInitialized()
		{
			return initialized;
		}

		public void setInitialized(boolean initialized)
		{
			this.initialized = initialized;
		}

		public void setTested(boolean tested)
		{
			this.tested = tested;
		}

		public boolean wasTested() {return tested;}

		public void setSuccessful(boolean successful)
		{
			this.successful = successful;
		}

		public boolean wasSuccessful() {return successful;}

		public int getErrorTries() {return errorTries;}

		public void incErrorTries() {errorTries++;}

		public void resetErrorTries() {errorTries = 0;}

		/**
		 * Clears the attempt flags and error count but keeps name and password, only turning
		 * missing ones into empty strings; the status thread calls it when resending stored
		 * credentials fails.
		 */
		public void reset()
		{
			if (name == null) name = "";
			if (password == null) password = "";
			initialized = false;
			successful = false;
			tested = false;
			resetErrorTries();
		}

		public Authentication() {reset();}

		public Authentication(String name, String password)
		{
			reset();
			setName(name);
			setPassword(password);
		}

	}

	/**
	 * Opens one socket in the background for timedSocket, which polls socket and exception; when
	 * run finishes exactly one of them is set.
	 */
	private static class SocketThread extends Thread
	{

		public Socket socket;
		public IOException exception;
		private int port;
		private String addr;

		public SocketThread(String _addr, int _port)
		{
			port = _port;
			addr = _addr;
			socket = null;
			exception = null;
		}

		public void run()
		{
			try {
				socket = new Socket(addr, port);
			} catch (IOException e) {
				exception = e;
			}
		}
	}

	/**
	 * One instance per connection, polling until stayAlive is cleared or an exchange fails, then
	 * closing the socket.
	 */
	private class StatusThread extends Thread
	{

		/**
		 * Accepts every version string.
		 */
		private boolean checkVersion(String recVersion)
		{
			return true;
		}

		/**
		 * Reads and checks the welcome line, shows its registration text and resends stored
		 * credentials, then loops: request status, read OK, the size line, exactly size chars and
		 * END_DATA, parse and display, sleep interval. Each failure leaves the loop through a
		 * catch that decides whether the alert or the cleanup below disconnects.
		 */
		public void run()
		{
			// Handle of the autorelease pool pushed for the current iteration, or -1 when none is
			// open, so the cleanup pops a pool only if the loop left mid-iteration.
			int pool = -1;
			StatusUpdate update;

			try {
				String header;
				synchronized (sock) {
					header = in.readLine();
				}
				if (header == null) {
					throw new ConnectException();
				}
				//header format: APC Tracker-<version>-<platform>
				StringTokenizer headerData = new StringTokenizer(header, WELCOME_DELIM);
				if (headerData.hasMoreTokens()) headerData.nextToken(); // cut off 'APC Tracker'
				String recVersion = headerData.hasMoreTokens() ? headerData.nextToken() : null;
				String recPlatform = headerData.hasMoreTokens() ? headerData.nextToken() : null;
				if (recVersion != null) {
					// Blanks any 'v' and trims, e.g. "v2.1" becomes "2.1".
					recVersion = recVersion.replace('v', ' ').trim();
				}
				if (recPlatform != null) {
					recPlatform = recPlatform.trim();
				}
				// check if apctracker and right server
				if (!header.startsWith(APC_MAGIC) || recVersion == null || recPlatform == null) {
					// A bad header shows an error but the code below still runs; showError clears
					// stayAlive, so the loop is skipped and the cleanup disconnects.
					disconnectAfterAlertPanel = false;
					showError(NSBundle.localizedString("SERVER_ERROR_TITLE"), NSBundle.localizedString("SERVER_ERROR_MESSAGE"));
				} else if (!(checkVersion(recVersion))) {
					// check if compatible version
					disconnectAfterAlertPanel = false;
				} else if (!(recPlatform.equals(PLATFORM))) {
					disconnectAfterAlertPanel = false;
					showError(NSBundle.localizedString("WRONG_PLATFORM_TITLE"), NSBundle.localizedString("WRONG_PLATFORM_MESSAGE") + " " + PLATFORM);
				}
				//create a new registry info instance for header
				RegInfo regInfo = new RegInfo(header);
				// The registration text from the welcome header fills the registration fields; the
				// demo sheet appears only when both its headline and detailed message differ from
				// "N/A".
				updateRegInfo(regInfo, true);
				if (!("N/A".equals(regInfo.detailedMessage()) || "N/A".equals(regInfo.headline()))) {
					showDemoWarning(regInfo);
				}
				// Credentials from an earlier submitted login are resent on each new connection;
				// if the server refuses them or the send fails, authRef is reset so the next AUTH
				// reply asks again.
				if (authRef.isInitialized()) {
					try {
						if (!sendAuthInfo()) authRef.reset();
					} catch (IOException e) {
						authRef.reset();
					}
				}
				while (stayAlive && sock != null) {
					pool = NSAutoreleasePool.push();
					// Copied once per poll so the request type and the parse of its reply agree
					// even if a drawer is toggled meanwhile.
					final boolean details = Status.this.details;
					synchronized (sock) {
						out.write((details ? GET_DETAILED_STATUS : GET_STATUS) + DELIM + DATA_FORMATS[DATA_FORMAT_MACOSX_XML] + NEWLINE);
						out.flush();
						String reply = in.readLine();
						if (reply == null) throw new ConnectException();
						else if (reply.startsWith(ERR)) throw new ProtocolException(NSBundle.localizedString("FORMAT_EXCEPTION"));
						else if (reply.startsWith(AUTH) || reply.startsWith(PERM)) {
							// After a cancelled or failed login, an AUTH or PERM reply ends
							// polling; continue goes back to the loop test, which now fails, and
							// the cleanup pops the pool still pushed.
							if (!authIsOpen && authRef.wasTested() && !authRef.wasSuccessful()) {
								stayAlive = false;
								continue;
							}
							// Otherwise the login sheet is opened once; configAfterAuth false
							// means success only resumes polling. Polls continue while the sheet
							// is up without reopening it.
							if (!authIsOpen) {
								configAfterAuth = false;
								if (reply.startsWith(AUTH)) authenticate(NSBundle.localizedString("AUTH_LOGIN"));
								else authenticate(NSBundle.localizedString("AUTH_AGAIN"));
							}
						} else if (reply.startsWith(OK)) {
							reply = in.readLine();
							if (reply == null) throw new ConnectException();
							else if (reply.startsWith(BEGIN_DATA)) {
								StringTokenizer token = new StringTokenizer(reply, DELIM);
								if (token.countTokens() == 2) {
									token.nextToken();
									int size = -1;
									try {
										size = Integer.parseInt(token.nextToken());
									} catch (NumberFormatException e) {
										throw new ProtocolException();
									}
									if (size < 0) throw new ProtocolException();
									char[] data = readData(size);
									if (data == null) throw new ConnectException();
									reply = in.readLine();
									if (reply == null) throw new ConnectException();
									else if (reply.startsWith(END_DATA)) {
										update = createStatusUpdate(data, DATA_FORMAT_MACOSX_XML, details);
										if (update == null) throw new ProtocolException(NSBundle.localizedString("FORMAT_EXCEPTION"));
										updateStatus(update, details);
									} else throw new ProtocolException();
								} else throw new ProtocolException();
							} else throw new ProtocolException();
						} else throw new ProtocolException();
					}
					// Releases this poll's pool before sleeping; resetting pool to -1 keeps the
					// cleanup from popping it twice.
					NSAutoreleasePool.pop(pool);
					pool = -1;
					// An interrupt from refresh or stopThread only ends the sleep; stayAlive
					// decides whether to poll again.
					try {
						sleep(interval);
					} catch (InterruptedException e) {}
				}
			} catch (ProtocolException e) {
				// Protocol errors during polling disconnect when the alert ends, unlike those of
				// the configuration requests.
				String errormsg = e.getMessage();
				disconnectAfterAlertPanel = true;
				showError(NSBundle.localizedString("PROTOCOL_ERROR"), (errormsg != null && errormsg.length() > 0 ? e.getMessage() : NSBundle.localizedString("UNEXPECTED_SERVER_REPLY")));
			} catch (ConnectException e) {
				disconnectAfterAlertPanel = true;
				showError(NSBundle.localizedString("CONNECTION_LOST_TITLE"), NSBundle.localizedString("CONNECTION_LOST_MESSAGE"));
			} catch (NullPointerException e) {
				System.out.println("NULL POINTER!!!");
				e.printStackTrace();
				stayAlive = false;
			} catch (IOException e) {
				disconnectAfterAlertPanel = true;
				showError(NSBundle.localizedString("DATA_TRANSFER_ERROR_TITLE"), NSBundle.localizedString("DATA_TRANSFER_ERROR_MESSAGE"));
			}
			// Sends QUIT, closes socket and streams ignoring errors and clears the streams, all
			// under the lock so no other exchange is mid-way while they close.
			synchronized (sock) {
				try {
					out.write(QUIT + NEWLINE);
					out.flush();
				} catch (IOException e) {}
				try {
					if (sock != null) sock.close();
					if (out != null) out.close();
					if (in != null) in.close();
				} catch (IOException e) {} finally {
					in = null;
					out = null;
				}
				if (!disconnectAfterAlertPanel) disconnect();	// if disconnectAfterAlertPanel == true then disconnect() is invoked in alertSheetDidEnd()
			}
			// Pops a pool left open when the loop was left mid-iteration.
			if (pool != -1) NSAutoreleasePool.pop(pool);
		}
	}
}
