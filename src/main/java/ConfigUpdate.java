import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableDictionary;

/**
 * ConfigUpdate<br>
 * This Class stores data read from apcupsd.
 * It implements Constants to know the state of some fields
 */
public class ConfigUpdate implements Constants
{
	public int guiListenPort;
	public int maxSockets;
	public int minBattery;
	public int minTimeLeft;
	public int timeHardSoft;
	public int timeNotify;
	public int timeoutShutdown;
	public int maxTimeOnBattery;
	public String accessConfig;
	public String accessStatus;
	public String statusMode;

	public int udp_broadcastPort;
	public String udp_broadcastAddress;
	public int nis_port;
	public int nis_pollingInterval;
	public String nis_address;
	public int usb_pollingInterval;
	public String usb_device;

	public String[] usb_deviceList;

	public int smtpPort;
	public String smtpServer;
	public String smtpRecipient;
	public String smtpSender;
	public String smtpEnabled;
	public String smtpAuthEnabled;
	public String smtpLogin;
	public String smtpPasswd;

	public String adminGroup;

	/**
	 * Creates and returns a string representation of the receiver.
	 * <ul>
	 * 	<li>1 = no platform - returns null</li>
	 * 	<li>2 = GNU - Call PreferenceUtils.dictionary2String() and mix the entries to a pretty String</li>
	 * </ul>
	 *
	 * @param	plattform
	 *				Choose the way how this object should be displayed
	 * @return	String representation of this object (null for any other plattform)
	 */
	public String toString(int plattform)
	{
		String retString = null;

		switch (plattform)
		{
			// Format 1, like any unknown format, yields null. Only format 2 builds a string.
			case 1:
				break;
			case 2:
				NSMutableDictionary dict = new NSMutableDictionary();

				dict.setObjectForKey(new Integer(guiListenPort), "GUI_LISTEN_PORT");
				dict.setObjectForKey(new Integer(maxSockets), "MAX_SOCKETS");
				dict.setObjectForKey(new Integer(minBattery), "MIN_BATTERY");
				dict.setObjectForKey(new Integer(minTimeLeft), "MIN_TIME_LEFT");
				// timeHardSoft is stored under TIME_HARD_SHUTDOWN, the same key the parser reads
				// it from, so the value round-trips.
				dict.setObjectForKey(new Integer(timeHardSoft), "TIME_HARD_SHUTDOWN");
				dict.setObjectForKey(new Integer(timeNotify), "TIME_NOTIFY");
				dict.setObjectForKey(new Integer(timeoutShutdown), "TIMEOUT_SHUTDOWN");

				dict.setObjectForKey(accessConfig, "ACCESS_CONFIG");
				dict.setObjectForKey(accessStatus, "ACCESS_STATUS");
				dict.setObjectForKey(adminGroup, "ADMIN_GROUP");
				dict.setObjectForKey(new Integer(maxTimeOnBattery), "MAX_TIME_ON_BATTERY");

				dict.setObjectForKey(new Integer(udp_broadcastPort), "UDP_BROADCAST_PORT");
				dict.setObjectForKey(udp_broadcastAddress, "UDP_BROADCAST_ADDRESS");

				dict.setObjectForKey(nis_address, "APCUPSD_NIS_ADDRESS");
				dict.setObjectForKey(new Integer(nis_port), "APCUPSD_NIS_PORT");
				dict.setObjectForKey(new Integer(nis_pollingInterval), "APCUPSD_NIS_POLLING_INTERVAL");

				dict.setObjectForKey(new Integer(usb_pollingInterval), "USB_POLLING_INTERVAL");
				// Only the selected device name is written, not usb_deviceList. Parsing this
				// output back gives an empty device list.
				dict.setObjectForKey(usb_device, "USB_DEVICE_NAME");

				dict.setObjectForKey(statusMode, "APC_STATUS_MODE");

				dict.setObjectForKey(smtpServer, "SMTP_SERVER");
				dict.setObjectForKey(smtpRecipient, "SMTP_RECIPIENT");
				dict.setObjectForKey(smtpSender, "SMTP_SENDER");
				dict.setObjectForKey(new Integer(smtpPort), "SMTP_PORT");
				dict.setObjectForKey(smtpAuthEnabled, "SMTP_AUTH_ENABLED");
				dict.setObjectForKey(smtpLogin, "SMTP_LOGIN");
				dict.setObjectForKey(smtpPasswd, "SMTP_PASSWD");
				dict.setObjectForKey(smtpEnabled, "SMTP_ENABLED");
				// Integer fields are boxed and string fields are stored as they are. Unset fields
				// appear as -1 or "N/A" and parse back to those same markers.
				retString = PreferenceUtils.dictionary2String(dict);
				break;
		}
		return retString;
	}

	/**
	 * Construct an configuration with an input stream and the format of the input stream.
	 * <ul>
	 * 	<li>2 = GNU format - Parse the data as a dictionary and generate a valid ConfigUpdate object.<br>
	 * 				Read keys:	GUI_LISTEN_PORT MAX_SOCKETS MIN_BATTERY MIN_TIME_LEFT TIME_HARD_SHUTDOWN TIME_NOTIFY TIMEOUT_SHUTDOWN<br>
	 * 						ACCESS_CONFIG ACCESS_STATUS MAX_TIME_ON_BATTERY ADMIN_GROUP<br>
	 * 						UDP_BROADCAST_PORT UDP_BROADCAST_ADDRESS<br>
	 * 						APCUPSD_NIS_ADDRESS APCUPSD_NIS_PORT APCUPSD_NIS_POLLING_INTERVAL<br>
	 * 						USB_POLLING_INTERVAL USB_DEVICE_NAME USB_DEVICE_0..x<br>
	 * 						APC_STATUS_MODE<br>
	 * 						SMTP_SERVER SMTP_RECIPIENT SMTP_SENDER SMTP_PORT SMTP_ENABLED SMTP_AUTH_ENABLED SMTP_LOGIN SMTP_PASSWD<br>
	 * 	<li>any other format = IllegalArgumentException is thrown</li>
	 * </ul>
	 *
	 * @param	raw
	 *				input stream as character array
	 * @param	dataType
	 *				the input data is coded in this data format
	 * @exception	IllegalArgumentException is thrown if trouble occures while parsing the input data
	 */
	public ConfigUpdate(char[] raw, int dataType) throws IllegalArgumentException
	{
		// Fields start at -1 or "N/A", so any key missing from the input keeps that marker instead
		// of a Java default of 0 or null.
		initWithInvalid();

		switch(dataType)
		{
			case 2:
				String _devList[] = new String[127];
				int count = 0;
				Object obj = null;
				NSDictionary dict = PreferenceUtils.string2Dictionary(new String(raw));
				// Text that string2Dictionary cannot turn into a dictionary is rejected with
				// IllegalArgumentException.
				if (dict == null)
					break;
				try
				{
					obj = dict.objectForKey("GUI_LISTEN_PORT");
					// Every key is optional, and a missing key leaves the field at its invalid
					// marker.
					if (obj != null)
						guiListenPort = PreferenceUtils.intValue(obj);
					obj = dict.objectForKey("MAX_SOCKETS");
					if (obj != null)
						maxSockets = PreferenceUtils.intValue(obj);
					obj = dict.objectForKey("MIN_BATTERY");
					if (obj != null)
						minBattery = PreferenceUtils.intValue(obj);
					obj = dict.objectForKey("MIN_TIME_LEFT");
					if (obj != null)
						minTimeLeft = PreferenceUtils.intValue(obj);
					obj = dict.objectForKey("TIME_HARD_SHUTDOWN");
					if (obj != null)
						timeHardSoft = PreferenceUtils.intValue(obj);
					obj = dict.objectForKey("TIME_NOTIFY");
					if (obj != null)
						timeNotify = PreferenceUtils.intValue(obj);
					obj = dict.objectForKey("TIMEOUT_SHUTDOWN");
					if (obj != null)
						timeoutShutdown = PreferenceUtils.intValue(obj);
					obj = dict.objectForKey("ACCESS_CONFIG");
					if (obj != null)
						accessConfig = (String)obj;
					obj = dict.objectForKey("ACCESS_STATUS");
					if (obj != null)
						accessStatus = (String)obj;
					obj = dict.objectForKey("MAX_TIME_ON_BATTERY");
					if (obj != null)
						maxTimeOnBattery = PreferenceUtils.intValue(obj);
					obj = dict.objectForKey("ADMIN_GROUP");
					if (obj != null)
						adminGroup = (String)obj;
					obj = dict.objectForKey("UDP_BROADCAST_PORT");
					if (obj != null)
						udp_broadcastPort = PreferenceUtils.intValue(obj);
					obj = dict.objectForKey("UDP_BROADCAST_ADDRESS");
					if (obj != null)
						udp_broadcastAddress = (String)obj;
					obj = dict.objectForKey("APCUPSD_NIS_ADDRESS");
					if (obj != null)
						nis_address = (String)obj;
					obj = dict.objectForKey("APCUPSD_NIS_PORT");
					if (obj != null)
						nis_port = PreferenceUtils.intValue(obj);
					obj = dict.objectForKey("APCUPSD_NIS_POLLING_INTERVAL");
					if (obj != null)
						nis_pollingInterval = PreferenceUtils.intValue(obj);
					obj = dict.objectForKey("USB_POLLING_INTERVAL");
					if (obj != null)
						usb_pollingInterval = PreferenceUtils.intValue(obj);
					obj = dict.objectForKey("USB_DEVICE_NAME");
					if (obj != null)
						usb_device = (String)obj;

					// Device names come from consecutive keys USB_DEVICE_0, USB_DEVICE_1 and so
					// on, and reading stops at the first missing index. Keys 0, 1 and 3 give a
					// list of two, and the entry under 3 is never read. The buffer holds at most
					// 127 names.
					while( (obj = dict.objectForKey("USB_DEVICE_" + count)) != null)
						_devList[count++] = (String)obj;

					// The list is trimmed to the names found. With no USB_DEVICE_0 key it is an
					// empty array, not null.
					usb_deviceList = new String[count];

					for(int i = 0; i < count; i++)
						usb_deviceList[i] = _devList[i];

					obj = dict.objectForKey("APC_STATUS_MODE");
					if (obj != null)
						statusMode = (String)obj;
		
					obj = dict.objectForKey("SMTP_SERVER");
					if (obj != null)
						smtpServer = (String)obj;
					obj = dict.objectForKey("SMTP_RECIPIENT");
					if (obj != null)
						smtpRecipient = (String)obj;
					obj = dict.objectForKey("SMTP_SENDER");
					if (obj != null)
						smtpSender = (String)obj;
					obj = dict.objectForKey("SMTP_PORT");
					if (obj != null)
						smtpPort = PreferenceUtils.intValue(obj);
					obj = dict.objectForKey("SMTP_ENABLED");
					if (obj != null)
						smtpEnabled = (String)obj;
					obj = dict.objectForKey("SMTP_AUTH_ENABLED");
					if (obj != null)
						smtpAuthEnabled = (String)obj;
					obj = dict.objectForKey("SMTP_LOGIN");
					if (obj != null)
						smtpLogin = (String)obj;
					obj = dict.objectForKey("SMTP_PASSWD");
					if (obj != null)
						smtpPasswd = (String)obj;

				}
				catch (ClassCastException exp)
				{
					// A value of the wrong type makes a String cast fail. Leaving the switch here
					// ends in the IllegalArgumentException below, so no half-parsed object is
					// returned.
					break;
				}
				// Only a completed format-2 parse returns normally. Every other path, including
				// unparseable text and unknown formats, reaches the throw.
				return;
			default: 
				break;
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Default Constructor
	 * Init the object with invalid values
	 */
	public ConfigUpdate()
	{
		initWithInvalid();
	}

	/**
	 * Copy Constructor
	 *
	 * @param	ref
	 *				"Copy content from this object to the calling one"
	 */
	public ConfigUpdate(ConfigUpdate ref)
	{
		// Every field is copied one by one. A new field must be added here, in initWithInvalid, in
		// the parser and in toString to survive a round-trip.
		guiListenPort = ref.guiListenPort;
		maxSockets = ref.maxSockets;
		minBattery = ref.minBattery;
		minTimeLeft = ref.minTimeLeft;
		timeHardSoft = ref.timeHardSoft;
		timeNotify = ref.timeNotify;
		timeoutShutdown = ref.timeoutShutdown;
		accessConfig = ref.accessConfig;
		accessStatus = ref.accessStatus;
		statusMode = ref.statusMode;

		udp_broadcastPort = ref.udp_broadcastPort;
		udp_broadcastAddress = ref.udp_broadcastAddress;
		nis_port = ref.nis_port;
		nis_address = ref.nis_address;
		nis_pollingInterval = ref.nis_pollingInterval;
		usb_pollingInterval = ref.usb_pollingInterval;
		usb_device = ref.usb_device;
		// The array is shared with ref, not copied. Changing an element through either object
		// changes it for both.
		usb_deviceList = ref.usb_deviceList;

		smtpPort = ref.smtpPort;
		smtpServer = ref.smtpServer;
		smtpRecipient = ref.smtpRecipient;
		smtpSender = ref.smtpSender;
		smtpEnabled = ref.smtpEnabled;
		smtpLogin = ref.smtpLogin;
		smtpPasswd = ref.smtpPasswd;
		smtpAuthEnabled = ref.smtpAuthEnabled;

		adminGroup = ref.adminGroup;
		maxTimeOnBattery = ref.maxTimeOnBattery;
	}

	/**
	 * init the object with invalid values <br>
	 * invalid assumes: int = -1 String = "N/A" Object = null
	 */
	private void initWithInvalid()
	{
		guiListenPort = -1;
		maxSockets = -1;
		minBattery = -1;
		minTimeLeft = -1;
		timeHardSoft = -1;
		timeNotify = -1;
		timeoutShutdown = -1;
		accessConfig = "N/A";
		accessStatus = "N/A";
		statusMode = "N/A";

		udp_broadcastPort = -1;
		udp_broadcastAddress = "N/A";
		nis_port = -1;
		nis_address = "N/A";
		nis_pollingInterval = -1;
		usb_pollingInterval = -1;
		usb_device = "N/A";
		// The device list stays null until a format-2 parse sets it. Readers must allow for null
		// as well as an empty array.
		usb_deviceList = null;

		smtpPort = -1;
		smtpServer = "N/A";
		smtpRecipient = "N/A";
		smtpSender = "N/A";
		smtpEnabled = "N/A";
		smtpAuthEnabled = "N/A";
		smtpLogin = "N/A";
		smtpPasswd = "N/A";

		adminGroup = "N/A";
		maxTimeOnBattery = -1;
	}
}
