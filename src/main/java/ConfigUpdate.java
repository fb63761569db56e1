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
	 * @param	dataType
	 *				Choose the way how this object should be displayed
	 * @return	String representation of this object (null for any other data type)
	 */
	public String toString(int dataType)
	{
		String retString = null;

		switch (dataType)
		{
			// Format 1, like any unknown format, yields null. Only format 2 builds a string.
			case DATA_FORMAT_SIMPLE:
				break;
			case DATA_FORMAT_MACOSX_XML:
				NSMutableDictionary dict = new NSMutableDictionary();

				dict.setObjectForKey(new Integer(guiListenPort), CK_GUI_LISTEN_PORT);
				dict.setObjectForKey(new Integer(maxSockets), CK_MAX_SOCKETS);
				dict.setObjectForKey(new Integer(minBattery), CK_MIN_BATTERY);
				dict.setObjectForKey(new Integer(minTimeLeft), CK_MIN_TIME_LEFT);
				// timeHardSoft is stored under TIME_HARD_SHUTDOWN, the same key the parser reads
				// it from, so the value round-trips.
				dict.setObjectForKey(new Integer(timeHardSoft), CK_TIME_HARD_SHUTDOWN);
				dict.setObjectForKey(new Integer(timeNotify), CK_TIME_NOTIFY);
				dict.setObjectForKey(new Integer(timeoutShutdown), CK_TIMEOUT_SHUTDOWN);

				dict.setObjectForKey(accessConfig, CK_ACCESS_CONFIG);
				dict.setObjectForKey(accessStatus, CK_ACCESS_STATUS);
				dict.setObjectForKey(adminGroup, CK_ADMIN_GROUP);
				dict.setObjectForKey(new Integer(maxTimeOnBattery), CK_MAX_TIME_ON_BATTERY);

				dict.setObjectForKey(new Integer(udp_broadcastPort), CK_UDP_BROADCAST_PORT);
				dict.setObjectForKey(udp_broadcastAddress, CK_UDP_BROADCAST_ADDRESS);

				dict.setObjectForKey(nis_address, CK_APCUPSD_NIS_ADDRESS);
				dict.setObjectForKey(new Integer(nis_port), CK_APCUPSD_NIS_PORT);
				dict.setObjectForKey(new Integer(nis_pollingInterval), CK_APCUPSD_NIS_POLLING_INTERVAL);

				dict.setObjectForKey(new Integer(usb_pollingInterval), CK_USB_POLLING_INTERVAL);
				// Only the selected device name is written, not usb_deviceList. Parsing this
				// output back gives an empty device list.
				dict.setObjectForKey(usb_device, CK_USB_DEVICE_NAME);

				dict.setObjectForKey(statusMode, CK_STATUS_MODE);

				dict.setObjectForKey(smtpServer, CK_SMTP_SERVER);
				dict.setObjectForKey(smtpRecipient, CK_SMTP_RECIPIENT);
				dict.setObjectForKey(smtpSender, CK_SMTP_SENDER);
				dict.setObjectForKey(new Integer(smtpPort), CK_SMTP_PORT);
				dict.setObjectForKey(smtpAuthEnabled, CK_SMTP_AUTH_ENABLED);
				dict.setObjectForKey(smtpLogin, CK_SMTP_LOGIN);
				dict.setObjectForKey(smtpPasswd, CK_SMTP_PASSWD);
				dict.setObjectForKey(smtpEnabled, CK_SMTP_ENABLED);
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
			case DATA_FORMAT_MACOSX_XML:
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
					obj = dict.objectForKey(CK_GUI_LISTEN_PORT);
					// Every key is optional, and a missing key leaves the field at its invalid
					// marker.
					if (obj != null)
						guiListenPort = PreferenceUtils.intValue(obj);
					obj = dict.objectForKey(CK_MAX_SOCKETS);
					if (obj != null)
						maxSockets = PreferenceUtils.intValue(obj);
					obj = dict.objectForKey(CK_MIN_BATTERY);
					if (obj != null)
						minBattery = PreferenceUtils.intValue(obj);
					obj = dict.objectForKey(CK_MIN_TIME_LEFT);
					if (obj != null)
						minTimeLeft = PreferenceUtils.intValue(obj);
					obj = dict.objectForKey(CK_TIME_HARD_SHUTDOWN);
					if (obj != null)
						timeHardSoft = PreferenceUtils.intValue(obj);
					obj = dict.objectForKey(CK_TIME_NOTIFY);
					if (obj != null)
						timeNotify = PreferenceUtils.intValue(obj);
					obj = dict.objectForKey(CK_TIMEOUT_SHUTDOWN);
					if (obj != null)
						timeoutShutdown = PreferenceUtils.intValue(obj);
					obj = dict.objectForKey(CK_ACCESS_CONFIG);
					if (obj != null)
						accessConfig = (String)obj;
					obj = dict.objectForKey(CK_ACCESS_STATUS);
					if (obj != null)
						accessStatus = (String)obj;
					obj = dict.objectForKey(CK_MAX_TIME_ON_BATTERY);
					if (obj != null)
						maxTimeOnBattery = PreferenceUtils.intValue(obj);
					obj = dict.objectForKey(CK_ADMIN_GROUP);
					if (obj != null)
						adminGroup = (String)obj;
					obj = dict.objectForKey(CK_UDP_BROADCAST_PORT);
					if (obj != null)
						udp_broadcastPort = PreferenceUtils.intValue(obj);
					obj = dict.objectForKey(CK_UDP_BROADCAST_ADDRESS);
					if (obj != null)
						udp_broadcastAddress = (String)obj;
					obj = dict.objectForKey(CK_APCUPSD_NIS_ADDRESS);
					if (obj != null)
						nis_address = (String)obj;
					obj = dict.objectForKey(CK_APCUPSD_NIS_PORT);
					if (obj != null)
						nis_port = PreferenceUtils.intValue(obj);
					obj = dict.objectForKey(CK_APCUPSD_NIS_POLLING_INTERVAL);
					if (obj != null)
						nis_pollingInterval = PreferenceUtils.intValue(obj);
					obj = dict.objectForKey(CK_USB_POLLING_INTERVAL);
					if (obj != null)
						usb_pollingInterval = PreferenceUtils.intValue(obj);
					obj = dict.objectForKey(CK_USB_DEVICE_NAME);
					if (obj != null)
						usb_device = (String)obj;

					// Device names come from consecutive keys USB_DEVICE_0, USB_DEVICE_1 and so
					// on, and reading stops at the first missing index. Keys 0, 1 and 3 give a
					// list of two, and the entry under 3 is never read. The buffer holds at most
					// 127 names.
					while( (obj = dict.objectForKey(CK_USB_DEVICE + count)) != null)
						_devList[count++] = (String)obj;

					// The list is trimmed to the names found. With no USB_DEVICE_0 key it is an
					// empty array, not null.
					usb_deviceList = new String[count];

					for(int i = 0; i < count; i++)
						usb_deviceList[i] = _devList[i];

					obj = dict.objectForKey(CK_STATUS_MODE);
					if (obj != null)
						statusMode = (String)obj;
		
					obj = dict.objectForKey(CK_SMTP_SERVER);
					if (obj != null)
						smtpServer = (String)obj;
					obj = dict.objectForKey(CK_SMTP_RECIPIENT);
					if (obj != null)
						smtpRecipient = (String)obj;
					obj = dict.objectForKey(CK_SMTP_SENDER);
					if (obj != null)
						smtpSender = (String)obj;
					obj = dict.objectForKey(CK_SMTP_PORT);
					if (obj != null)
						smtpPort = PreferenceUtils.intValue(obj);
					obj = dict.objectForKey(CK_SMTP_ENABLED);
					if (obj != null)
						smtpEnabled = (String)obj;
					obj = dict.objectForKey(CK_SMTP_AUTH_ENABLED);
					if (obj != null)
						smtpAuthEnabled = (String)obj;
					obj = dict.objectForKey(CK_SMTP_LOGIN);
					if (obj != null)
						smtpLogin = (String)obj;
					obj = dict.objectForKey(CK_SMTP_PASSWD);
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
		guiListenPort = INVALID_INTEGER;
		maxSockets = INVALID_INTEGER;
		minBattery = INVALID_INTEGER;
		minTimeLeft = INVALID_INTEGER;
		timeHardSoft = INVALID_INTEGER;
		timeNotify = INVALID_INTEGER;
		timeoutShutdown = INVALID_INTEGER;
		accessConfig = INVALID_STRING;
		accessStatus = INVALID_STRING;
		statusMode = INVALID_STRING;

		udp_broadcastPort = INVALID_INTEGER;
		udp_broadcastAddress = INVALID_STRING;
		nis_port = INVALID_INTEGER;
		nis_address = INVALID_STRING;
		nis_pollingInterval = INVALID_INTEGER;
		usb_pollingInterval = INVALID_INTEGER;
		usb_device = INVALID_STRING;
		// The device list stays null until a format-2 parse sets it. Readers must allow for null
		// as well as an empty array.
		usb_deviceList = null;

		smtpPort = INVALID_INTEGER;
		smtpServer = INVALID_STRING;
		smtpRecipient = INVALID_STRING;
		smtpSender = INVALID_STRING;
		smtpEnabled = INVALID_STRING;
		smtpAuthEnabled = INVALID_STRING;
		smtpLogin = INVALID_STRING;
		smtpPasswd = INVALID_STRING;

		adminGroup = INVALID_STRING;
		maxTimeOnBattery = INVALID_INTEGER;
	}
}
