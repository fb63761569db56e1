import com.apple.cocoa.foundation.NSDictionary;

/**
 * One parsed status snapshot. A value of -1 or "N/A" means the field was not reported.
 */
public class StatusUpdate implements Constants {
  public long date;
  public String model;
  public String identification;
  public String firmware;
  public String sender;
  public String serialNumber;
  public long builtDate;
  public String connectionType;
  public long battDate;
  public int battLevel;
  public int vBatt;
  public int vLine;
  public int vOut;
  public int vMinLine;
  public int vMaxLine;
  public int load;
  public int iTemp;
  public int timeLeft;
  public int status;
  public long lastUpdate;
  public int errorCode;
  public long errorTimestamp;
  public int connectionStatus;

  public StatusUpdate (char[] buffer, int protocolVersion, boolean needStatic) throws IllegalArgumentException {
    // Defaults are set first so any key missing from the dictionary keeps its invalid marker.
    initWithInvalid();
    // Only protocol version 2 is accepted; anything else is rejected.
    switch (protocolVersion) {
    case 2:
      {
	NSDictionary dict = PreferenceUtils.string2Dictionary(new String(buffer));
	Object o;

	// An unparsable buffer falls through to the IllegalArgumentException.
	if (dict == null)
	  break;

	o = null;
	// A ClassCastException on any value marks the data as malformed.

	try {
	  if ((o = dict.objectForKey("ERROR_CODE")) != null)
	    errorCode = PreferenceUtils.intValue(o);

	  if ((o = dict.objectForKey("ERROR_TIMESTAMP")) != null)
	    errorTimestamp = PreferenceUtils.intValue(o) * 1000L;

	  if ((o = dict.objectForKey("STATUS")) != null)
	    status = PreferenceUtils.intValue(o);

	  if ((o = dict.objectForKey("BATTERY_LEVEL")) != null)
	    battLevel = PreferenceUtils.intValue(o);

	  if ((o = dict.objectForKey("LOAD")) != null)
	    load = PreferenceUtils.intValue(o);

	  if ((o = dict.objectForKey("TIME_LEFT")) != null)
	    timeLeft = PreferenceUtils.intValue(o);

	  // LAST_UPDATE is stored as received, unlike ERROR_TIMESTAMP.
	  if ((o = dict.objectForKey("LAST_UPDATE")) != null)
	    lastUpdate = PreferenceUtils.intValue(o);

	  if ((o = dict.objectForKey("CONNECTION")) != null)
	    connectionStatus = PreferenceUtils.intValue(o);

	  // Static device details are read only when asked for. Otherwise they keep their defaults.
	  if (needStatic) {
	    if ((o = dict.objectForKey("IDENTIFICATION")) != null)
	      identification = (String) o;

	    if ((o = dict.objectForKey("FIRMWARE")) != null)
	      firmware = (String) o;

	    if ((o = dict.objectForKey("MODEL")) != null)
	      model = (String) o;

	    if ((o = dict.objectForKey("SENDER")) != null)
	      sender = (String) o;

	    if ((o = dict.objectForKey("BUILT_DATE")) != null)
	      builtDate = PreferenceUtils.intValue(o);

	    if ((o = dict.objectForKey("CONNECTION_TYPE")) != null)
	      connectionType = (String) o;

	    if ((o = dict.objectForKey("SERIAL_NUMBER")) != null)
	      serialNumber = (String) o;

	    if ((o = dict.objectForKey("BATTERY_DATE")) != null)
	      battDate = PreferenceUtils.intValue(o);

	    if ((o = dict.objectForKey("BATTERY_VOLTAGE")) != null)
	      vBatt = PreferenceUtils.intValue(o);

	    if ((o = dict.objectForKey("V_LINE")) != null)
	      vLine = PreferenceUtils.intValue(o);

	    if ((o = dict.objectForKey("V_MIN_LINE")) != null)
	      vMinLine = PreferenceUtils.intValue(o);

	    if ((o = dict.objectForKey("V_MAX_LINE")) != null)
	      vMaxLine = PreferenceUtils.intValue(o);

	    if ((o = dict.objectForKey("V_OUT")) != null)
	      vOut = PreferenceUtils.intValue(o);

	    if ((o = dict.objectForKey("I_TEMP")) != null)
	      iTemp = PreferenceUtils.intValue(o);
	  }
	}
	catch (ClassCastException cce) {
	  // This break also ends in the exception, so a partly filled object never escapes.
	  break;
	}
      } return;
    default:
      break;
    }
    throw new IllegalArgumentException();
  }

  public StatusUpdate () {
    initWithInvalid();
  }

  private void initWithInvalid() {
    // The parser never sets date, so it stays -1 unless assigned elsewhere.
    date = -1;
    model = "N/A";
    identification = "N/A";
    firmware = "N/A";
    sender = "N/A";
    serialNumber = "N/A";
    builtDate = -1;
    connectionType = "N/A";
    battDate = -1;
    battLevel = -1;
    vBatt = -1;
    vLine = -1;
    vOut = -1;
    vMinLine = -1;
    vMaxLine = -1;
    load = -1;
    iTemp = -1;
    timeLeft = -1;
    status = -1;
    lastUpdate = -1;
    errorCode = -1;
    errorTimestamp = -1;
    connectionStatus = -1;
  }
}
