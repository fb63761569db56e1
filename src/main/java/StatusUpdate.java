/*
 * Holds one snapshot of device status values parsed from a dictionary string. Every field first
 * gets an INVALID_ marker, and parsing overwrites only the keys present. Only
 * DATA_FORMAT_MACOSX_XML is parsed, and the identity and voltage fields are read only when
 * needStatic is set. An unparseable string, a value of the wrong type or any other format makes
 * the constructor throw IllegalArgumentException, so a caller never receives a partly parsed
 * object.
 */
import com.apple.cocoa.foundation.NSDictionary;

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

  /**
   * A successful parse leaves through the return after the case block; each break falls through to
   * the throw at the end.
   */
  public StatusUpdate (char[] buffer, int dataType, boolean needStatic) throws IllegalArgumentException {
    initWithInvalid();
    // Only the MACOSX_XML format is accepted; anything else is rejected.
    switch (dataType) {
    case DATA_FORMAT_MACOSX_XML:
      {
	NSDictionary dict = PreferenceUtils.string2Dictionary(new String(buffer));
	Object o;

	// An unparseable string yields a null dictionary and ends in the exception.
	if (dict == null)
	  break;

	// A ClassCastException on any value marks the data as malformed.

	try {
	  if ((o = dict.objectForKey(STATUS_KEY_errorCode)) != null)
	    errorCode = PreferenceUtils.intValue(o);

	  if ((o = dict.objectForKey(STATUS_KEY_errorTimestamp)) != null)
	    errorTimestamp = PreferenceUtils.intValue(o) * 1000L;

	  if ((o = dict.objectForKey(STATUS_KEY_status)) != null)
	    status = PreferenceUtils.intValue(o);

	  if ((o = dict.objectForKey(STATUS_KEY_battLevel)) != null)
	    battLevel = PreferenceUtils.intValue(o);

	  if ((o = dict.objectForKey(STATUS_KEY_load)) != null)
	    load = PreferenceUtils.intValue(o);

	  if ((o = dict.objectForKey(STATUS_KEY_timeLeft)) != null)
	    timeLeft = PreferenceUtils.intValue(o);

	  if ((o = dict.objectForKey(STATUS_KEY_lastUpdate)) != null)
	    lastUpdate = PreferenceUtils.intValue(o);

	  if ((o = dict.objectForKey(STATUS_KEY_connection)) != null)
	    connectionStatus = PreferenceUtils.intValue(o);

	  // When needStatic is false, these fields keep their INVALID_ markers.
	  if (needStatic) {
	    if ((o = dict.objectForKey(STATUS_KEY_identification)) != null)
	      identification = (String) o;

	    if ((o = dict.objectForKey(STATUS_KEY_firmware)) != null)
	      firmware = (String) o;

	    if ((o = dict.objectForKey(STATUS_KEY_model)) != null)
	      model = (String) o;

	    if ((o = dict.objectForKey(STATUS_KEY_sender)) != null)
	      sender = (String) o;

	    if ((o = dict.objectForKey(STATUS_KEY_builtDate)) != null)
	      builtDate = PreferenceUtils.intValue(o);

	    if ((o = dict.objectForKey(STATUS_KEY_connectionType)) != null)
	      connectionType = (String) o;

	    if ((o = dict.objectForKey(STATUS_KEY_serialNumber)) != null)
	      serialNumber = (String) o;

	    if ((o = dict.objectForKey(STATUS_KEY_battDate)) != null)
	      battDate = PreferenceUtils.intValue(o);

	    if ((o = dict.objectForKey(STATUS_KEY_vBatt)) != null)
	      vBatt = PreferenceUtils.intValue(o);

	    if ((o = dict.objectForKey(STATUS_KEY_vLine)) != null)
	      vLine = PreferenceUtils.intValue(o);

	    if ((o = dict.objectForKey(STATUS_KEY_vMinLine)) != null)
	      vMinLine = PreferenceUtils.intValue(o);

	    if ((o = dict.objectForKey(STATUS_KEY_vMaxLine)) != null)
	      vMaxLine = PreferenceUtils.intValue(o);

	    if ((o = dict.objectForKey(STATUS_KEY_vOut)) != null)
	      vOut = PreferenceUtils.intValue(o);

	    if ((o = dict.objectForKey(STATUS_KEY_iTemp)) != null)
	      iTemp = PreferenceUtils.intValue(o);
	  }
	}
	catch (ClassCastException cce) {
	  // Values set before the bad one are discarded, because the constructor then throws.
	  break;
	}
      } return;
    default:
      break;
    }
    throw new IllegalArgumentException();
  }

  public StatusUpdate () {
    // Produces an object whose every field is an INVALID_ marker.
    initWithInvalid();
  }

  private void initWithInvalid() {
    // No parsing path sets date, so it stays INVALID_INTEGER.
    date = INVALID_INTEGER;
    model = INVALID_STRING;
    identification = INVALID_STRING;
    firmware = INVALID_STRING;
    sender = INVALID_STRING;
    serialNumber = INVALID_STRING;
    builtDate = INVALID_INTEGER;
    connectionType = INVALID_STRING;
    battDate = INVALID_INTEGER;
    battLevel = INVALID_INTEGER;
    vBatt = INVALID_INTEGER;
    vLine = INVALID_INTEGER;
    vOut = INVALID_INTEGER;
    vMinLine = INVALID_INTEGER;
    vMaxLine = INVALID_INTEGER;
    load = INVALID_INTEGER;
    iTemp = INVALID_INTEGER;
    timeLeft = INVALID_INTEGER;
    status = INVALID_INTEGER;
    lastUpdate = INVALID_INTEGER;
    errorCode = INVALID_INTEGER;
    errorTimestamp = INVALID_INTEGER;
    connectionStatus = INVALID_INTEGER;
  }
}
