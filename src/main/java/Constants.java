/*
 * Gathers the application's shared values in one interface whose fields are implicitly public,
 * static and final, so any class that implements it, as ErrorController does, reads them
 * unqualified. Most entries are plain strings and ints: protocol tokens, status and config keys,
 * preset values, bit flags and numeric codes. A few are live objects or resources created once,
 * when the interface is first initialized: shared collections and managers, localized strings from
 * NSBundle and images from NSImage. That first use therefore needs the application bundle in
 * place. The toolbar entries pair a table of rows with a list of indexes into it.
 */
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSSize;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *    this interface defines global constants used throughout the whole application.
 *
 *    it is a good place to change informations referring to your installation of
 *    APC Tracker.
 */

public interface Constants {

    /**
     * The field is final but the map is mutable, and it is the single instance every implementing
     * class sees, so a write from anywhere is visible everywhere.
     */
    HashMap       PREFERENCES = new HashMap();

    /**
     * One shared list for the whole program; like PREFERENCES it is raw-typed, so elements come
     * back as Object and need a cast.
     */
    ArrayList     STATUS_WINDOWS = new ArrayList();

    /**
     * Built when the interface is first initialized, so whatever ServerList's constructor does
     * happens at that moment rather than at a chosen startup step.
     */
    ServerList    SERVER_LIST = new ServerList();

    ServerManagement SERVER_MANAGER = new ServerManagement();

    ComboBoxDataSource CONNECT_LIST = new ComboBoxDataSource(20);

    public static final String SPLASH_IMAGE_NAME                       =  "APC_4";

    public static final boolean DISABLE_TIMEBOMB                       =  true;

    public static final String TIMEBOMB_STRING                         =  "2004-01-17"; // the date when the installation should work for the last time
    /**
     * Resolved through NSBundle.localizedString when the interface initializes, so the text
     * follows the user's language; the argument is the lookup key in the bundle's strings, not the
     * displayed text.
     */
    public static final String DEMO_TEXT                               =  NSBundle.localizedString("DEMO_TEXT");

    // Version-Information about APC Tracker
    public static final String VERSION                                 =  "4.3.1";
    /**
     * Nothing in this file derives this value from VERSION, so changing one leaves the other as it
     * was.
     */
    public static final String UPDATE_VERSION                          =  "4.3.1.0.0";

    public static final String PLATFORM                                =  "MacOSX";
    public static final String APC_STATUS_TITLE                        =  NSBundle.localizedString("APC_STATUS_TITLE");

    public static final String USER_HOME                               =  System.getProperty("user.home");

    /**
     * Each of the four paths reads user.home again and repeats the folder literal instead of
     * reusing USER_HOME or CONFIG_PATH; renaming the folder means editing all four, or the files
     * end up outside CONFIG_PATH. For a home H, SERVER_FILE is H, then /Library/Application
     * Support/, the folder name and /Servers.plist.
     */
    public static final String CONFIG_PATH                             =  System.getProperty("user.home") +"/Library/Application Support/APC Tracker";
    public static final String SERVER_FILE                             =  System.getProperty("user.home") +"/Library/Application Support/APC Tracker/Servers.plist";
    public static final String CONNECT_FILE                            =  System.getProperty("user.home") +"/Library/Application Support/APC Tracker/Connections.plist";
    public static final String CONFIG_FILE                             =  System.getProperty("user.home") +"/Library/Application Support/APC Tracker/Config.plist";

    // some often used Strings ... to avoid multiple implementations of the same String
    public static final String NEWLINE                                 =  "\n";
    /**
     * WELCOME_DELIM is one hyphen and DELIM one space; a String.split on DELIM yields an empty
     * token wherever two spaces meet.
     */
    public static final String WELCOME_DELIM                           =  "-";
    public static final String DELIM                                   =  " ";

    // Protocol tokens:

        // commands ...
        public static final String GET_CONFIG                          =  "GET_CONFIG";
        public static final String GET_STATUS                          =  "GET_STATUS";
        public static final String GET_DETAILED_STATUS                 =  "GET_DETAILED_STATUS";
        public static final String SET_CONFIG                          =  "SET_CONFIG";
        /**
         * The constant is AUTHENTICATE but its text is AUTH; the constant named AUTH further down
         * is a different token, the answer -AUTH, so pick by constant name with care.
         */
        public static final String AUTHENTICATE                        =  "AUTH";
        public static final String REBOOT                              =  "REBOOT";
        public static final String SHUTDOWN                            =  "SHUTDOWN";
        public static final String TEST_MAIL                           =  "TEST_MAIL";
        public static final String DIE                                 =  "DIE";
        public static final String QUIT                                =  "QUIT";
        public static final String APC_MAGIC                           =  "APC Tracker";

        // answers ...
        public static final String OK                                  =  "+OK";
        /**
         * The answer tokens split by their first character: OK, BEGIN_DATA, END_DATA and DATA
         * start with '+', while ERR, AUTH and PERM start with '-', so that first character alone
         * separates the two groups.
         */
        public static final String ERR                                 =  "-ERR";
        public static final String AUTH                                =  "-AUTH";
        public static final String PERM                                =  "-PERM";
        public static final String BEGIN_DATA                          =  "+BEGIN";
        public static final String END_DATA                            =  "+END";
        public static final String DATA                                =  "+DATA";

    // some often used values
    public static final String INVALID_STRING                          =  "N/A";
    /**
     * Same text as INVALID_STRING, so once either is stored an equals check cannot tell which one
     * was meant.
     */
    public static final String UNKNOWN                                 =  "N/A";
    /**
     * Sentinel for a missing number; ErrorController starts its last error code and timestamp at
     * this value and drops any update that carries it.
     */
    public static final int INVALID_INTEGER                            =  -1;

    // Default values
    public static final int DEFAULT_PORT                               =  7001;
    public static final int SOCKET_TIMEOUT                             =  30000;
    public static final int MAX_ERROR_TRIES                            =  3;
    /**
     * IPv4 loopback, so this address reaches only a server on the same machine.
     */
    public static final String LOCAL_ADDRESS                           =  "127.0.0.1";

    // UI related Stuff
    public static final NSImage DEFAULT_SERVER_ICON                    =  NSImage.imageNamed("ic_server_2");

    // Data formats
    public static final int DATA_FORMAT_SIMPLE                         =  1;
    public static final int DATA_FORMAT_MACOSX_XML                     =  2;
    /**
     * The format ids double as indexes here: DATA_FORMATS[DATA_FORMAT_SIMPLE] is "SIMPLE" and
     * DATA_FORMATS[DATA_FORMAT_MACOSX_XML] is "MACOSX_XML". Slot 0 fills the gap because the ids
     * start at 1, so a new format needs both a new id and an entry at that same index.
     */
    public static final String[] DATA_FORMATS                          =  {"", "SIMPLE", "MACOSX_XML"};

    // Cute icons
    public static final NSImage DEFAULT_DOCK_ICON                      =  NSImage.imageNamed("dock");

    /**
     * Twelve images at indexes 0 to 11, in the order dock01 to dock12, all loaded by name when the
     * interface initializes; any index outside 0..11 throws ArrayIndexOutOfBoundsException.
     */
    public static final NSImage[] POWER_METER_ICONS                    =  { NSImage.imageNamed("dock01"), NSImage.imageNamed("dock02"),
                                                                            NSImage.imageNamed("dock03"), NSImage.imageNamed("dock04"),
                                                                            NSImage.imageNamed("dock05"), NSImage.imageNamed("dock06"),
                                                                            NSImage.imageNamed("dock07"), NSImage.imageNamed("dock08"),
                                                                            NSImage.imageNamed("dock09"), NSImage.imageNamed("dock10"),
                                                                            NSImage.imageNamed("dock11"), NSImage.imageNamed("dock12"), };

    /**
     * A single blank 128 by 128 image shared by every reader of this constant; the reference is
     * final, but anything drawn into it stays for all of them.
     */
    public static final NSImage COMPOSED_DOCK_ICON                     =  new NSImage(new NSSize(128, 128));

    // User Status Keys
    public static final String STATUS_KEY_date                         =  "DATE";
    public static final String STATUS_KEY_model                        =  "MODEL";
    public static final String STATUS_KEY_identification               =  "IDENTIFICATION";
    public static final String STATUS_KEY_firmware                     =  "FIRMWARE";
    public static final String STATUS_KEY_sender                       =  "SENDER";

    public static final String STATUS_KEY_serialNumber                 =  "SERIAL_NUMBER";
    public static final String STATUS_KEY_builtDate                    =  "BUILT_DATE";
    public static final String STATUS_KEY_connectionType               =  "CONNECTION_TYPE";
    public static final String STATUS_KEY_battDate                     =  "BATTERY_DATE";

    public static final String STATUS_KEY_battLevel                    =  "BATTERY_LEVEL";
    /**
     * Key texts do not always follow the constant's suffix: STATUS_KEY_vBatt is BATTERY_VOLTAGE
     * and STATUS_KEY_battDate is BATTERY_DATE, so search stored data by the text, not by the Java
     * name.
     */
    public static final String STATUS_KEY_vBatt                        =  "BATTERY_VOLTAGE";
    public static final String STATUS_KEY_vLine                        =  "V_LINE";
    public static final String STATUS_KEY_vOut                         =  "V_OUT";
    public static final String STATUS_KEY_vMinLine                     =  "V_MIN_LINE";
    public static final String STATUS_KEY_vMaxLine                     =  "V_MAX_LINE";
    public static final String STATUS_KEY_load                         =  "LOAD";
    public static final String STATUS_KEY_iTemp                        =  "I_TEMP";
    public static final String STATUS_KEY_timeLeft                     =  "TIME_LEFT";

    public static final String STATUS_KEY_status                       =  "STATUS";
    public static final String STATUS_KEY_lastUpdate                   =  "LAST_UPDATE";
    public static final String STATUS_KEY_errorCode                    =  "ERROR_CODE";
    public static final String STATUS_KEY_errorTimestamp               =  "ERROR_TIMESTAMP";

    public static final String STATUS_KEY_connection                   =  "CONNECTION";

    // Config keys
    public static final String CK_GUI_LISTEN_PORT                      =  "GUI_LISTEN_PORT";
    public static final String CK_MAX_SOCKETS                          =  "MAX_SOCKETS";
    public static final String CK_ACCESS_CONFIG                        =  "ACCESS_CONFIG";
    public static final String CK_ACCESS_STATUS                        =  "ACCESS_STATUS";

    public static final String CK_MIN_BATTERY                          =  "MIN_BATTERY";
    public static final String CK_MIN_TIME_LEFT                        =  "MIN_TIME_LEFT";
    public static final String CK_TIME_NOTIFY                          =  "TIME_NOTIFY";
    public static final String CK_TIMEOUT_SHUTDOWN                     =  "TIMEOUT_SHUTDOWN";
    public static final String CK_TIME_HARD_SHUTDOWN                   =  "TIME_HARD_SHUTDOWN";
    /**
     * Every config key text equals its constant name minus the CK_ prefix except two: this one,
     * whose text is longer than its suffix, and CK_USB_DEVICE with its trailing underscore.
     */
    public static final String CK_STATUS_MODE                          =  "APC_STATUS_MODE";
    public static final String CK_APCUPSD_NIS_ADDRESS                  =  "APCUPSD_NIS_ADDRESS";
    public static final String CK_APCUPSD_NIS_PORT                     =  "APCUPSD_NIS_PORT";
    public static final String CK_APCUPSD_NIS_POLLING_INTERVAL         =  "APCUPSD_NIS_POLLING_INTERVAL";

    public static final String CK_UDP_BROADCAST_PORT                   =  "UDP_BROADCAST_PORT";
    public static final String CK_UDP_BROADCAST_ADDRESS                =  "UDP_BROADCAST_ADDRESS";

    public static final String CK_USB_POLLING_INTERVAL                 =  "USB_POLLING_INTERVAL";

    public static final String CK_ADMIN_GROUP                          =  "ADMIN_GROUP";
    public static final String CK_REGISTRATION_EMAIL                   =  "REGISTRATION_EMAIL";
    public static final String CK_REGISTRATION_KEY                     =  "REGISTRATION_KEY";
    public static final String CK_SMTP_SERVER                          =  "SMTP_SERVER";
    public static final String CK_SMTP_PORT                            =  "SMTP_PORT";
    public static final String CK_SMTP_RECIPIENT                       =  "SMTP_RECIPIENT";
    public static final String CK_SMTP_SENDER                          =  "SMTP_SENDER";
    public static final String CK_SMTP_ENABLED                         =  "SMTP_ENABLED";
    public static final String CK_SMTP_AUTH_ENABLED                    =  "SMTP_AUTH_ENABLED";
    public static final String CK_SMTP_LOGIN                           =  "SMTP_LOGIN";
    public static final String CK_SMTP_PASSWD                          =  "SMTP_PASSWD";

    public static final String CK_MAX_TIME_ON_BATTERY                  =  "MAX_TIME_ON_BATTERY";

    public static final String CK_USB_DEVICE_NAME                      =  "USB_DEVICE_NAME";
    /**
     * This text is a prefix of CK_USB_DEVICE_NAME's text, so a startsWith test on it also matches
     * USB_DEVICE_NAME; test the longer key first when the two must be told apart.
     */
    public static final String CK_USB_DEVICE                           =  "USB_DEVICE_";

    // a few preset values
    public static final String CV_ADMIN                                =  "ADMIN";
    public static final String CV_USER                                 =  "USER";
    public static final String CV_ALL                                  =  "*";

    public static final String CV_SNMP_BROADCAST                       =  "SNMP_BROADCAST";
    public static final String CV_APCUPSD                              =  "APCUPSD";
    public static final String CV_APC_USB                              =  "APC_USB";

    /**
     * Upper case, so an equals against Boolean.toString output, which is lower case, fails;
     * compare with these constants or with equalsIgnoreCase.
     */
    public static final String CV_TRUE                                 =  "TRUE";
    public static final String CV_FALSE                                =  "FALSE";

    // UPS-Informations
    public static final int APCU_UPS_CALIBRATION                       =  1;
    /**
     * Each flag is a different power of two from 1 to 128, so all eight fit in the low byte of an
     * int and combine with | and test with &. For example, ONLINE | BATTLOW is 8 + 64 = 72, and 72
     * & APCU_UPS_ONBATT is 0.
     */
    public static final int APCU_UPS_SMARTTRIM                         =  2;
    public static final int APCU_UPS_SMARTBOOST                        =  4;
    public static final int APCU_UPS_ONLINE                            =  8;
    public static final int APCU_UPS_ONBATT                            =  16;
    public static final int APCU_UPS_OVERLOAD                          =  32;
    public static final int APCU_UPS_BATTLOW                           =  64;
    public static final int APCU_UPS_REPLACEBATT                       =  128;

    /**
     * Unlike the flags above, these are consecutive values 1 to 3, one state at a time; ORing them
     * means nothing, since 1 | 2 equals UPS_CONNECTION_TIMEOUT.
     */
    public static final int UPS_CONNECTED                              =  1;
    public static final int UPS_NOT_CONNECTED                          =  2;
    public static final int UPS_CONNECTION_TIMEOUT                     =  3;

    /**
     * These display texts change with the user's language, so an equality check against them gives
     * different results per locale.
     */
    public static final String ONLINE                                  =  NSBundle.localizedString("ONLINE");
    public static final String ONBATT                                  =  NSBundle.localizedString("ONBATT");
    public static final String OVERLOAD                                =  NSBundle.localizedString("OVERLOAD");
    public static final String CONNECTION_ESTABLISHED                  =  NSBundle.localizedString("CONNECTION_ESTABLISHED");
    public static final String NETWORK_TIMEOUT                         =  NSBundle.localizedString("NETWORK_TIMEOUT");
    public static final String CONNECT_FAILURE                         =  NSBundle.localizedString("CONNECT_FAILURE");
    public static final String BATTERY_OK                              =  NSBundle.localizedString("BATTERY_OK");
    public static final String BATTERY_REPLACE                         =  NSBundle.localizedString("BATTERY_REPLACE");
    public static final String BATTERY_LOW                             =  NSBundle.localizedString("BATTERY_LOW");

    public static final String APC_SNMP_CARD                           =  NSBundle.localizedString("APC_SNMP_CARD");
    public static final String APCUPSD                                 =  NSBundle.localizedString("APCUPSD");
    public static final String USB_CONNECTION                          =  NSBundle.localizedString("USB_CONNECTION");

    public static final String EVERYONE                                =  NSBundle.localizedString("EVERYONE");
    public static final String REG_USERS                               =  NSBundle.localizedString("REG_USERS");
    public static final String ADMINS                                  =  NSBundle.localizedString("ADMINS");

    public static final String NO_USB_DEVICE                           =  NSBundle.localizedString("NO_USB_DEVICE");

    // Registration Types
    public static final String R_DEMO                                  =  "Demo";
    /**
     * The names and the R_IS_ codes line up by position, Demo with 1 through NFR with 5, but
     * nothing in this file links a name to its code.
     */
    public static final String R_UNREGISTERED                          =  "Unregistered";
    public static final String R_REGISTERED                            =  "Registered";
    public static final String R_LIMITED_REGISTERED                    =  "Limited";
    public static final String R_NOT_FOR_RESALE                        =  "NFR";

    public static final int R_IS_DEMO                                  =  1;
    public static final int R_IS_UNREGISTERED                          =  2;
    public static final int R_IS_REGISTERED                            =  3;
    public static final int R_IS_LIMITED_REGISTERED                    =  4;
    public static final int R_IS_NOT_FOR_RESALE                        =  5;

    /**
     * Each expired code is its base code plus 10: R_IS_UNREGISTERED 2 gives 12 and
     * R_IS_LIMITED_REGISTERED 4 gives 14; the other three types have no expired code here.
     */
    public static final int R_IS_UNREGISTERED_EXPIRED                  =  12;
    public static final int R_IS_LIMITED_REGISTERED_EXPIRED            =  14;

    // Error codes
     // informations
	public static final int REP_REG_INFO_OKAY                          =  211;
	public static final int REP_REG_INFO_INCOMPLETE                    =  411;
	public static final int REP_REG_INFO_INVALID                       =  412;

     // recoverable errors
    public static final int ERR_MISSING_CONF                           =  351;
    public static final int ERR_CONN_REESTABLISHED                     =  361;
    public static final int ERR_CANT_WRITE_CONF                        =  451;
    public static final int ERR_NET_TIMEOUT                            =  461;

     // fatal errors
    public static final int ERR_CONF_DIR_FAILURE                       =  551;
    public static final int ERR_APC_SNMP_THREAD_F                      =  561;
    public static final int ERR_APCUPSD_NIS_F                          =  562;
    public static final int ERR_USB_F                                  =  563;
    public static final int ERR_SMTP_FAILURE                           =  571;
    public static final int ERR_APC_SNMP_ADDR_F                        =  581;

    // test mail results
    public static final int ERR_SMTP_TEST_MAIL_OK                      =  102;
    public static final int ERR_SMTP_TEST_MAIL_FAIL                    =  103;

    // Toolbar definition
    public static final String[][] toolbarItems =
                                                  {{"c", NSBundle.localizedString("CONNECT_SHORT"),    NSBundle.localizedString("CONNECT_LONG"),    NSBundle.localizedString("CONNECT_TOOLTIP"), "ic_connect_2"},
                                                   {"d", NSBundle.localizedString("DISCONNECT_SHORT"), NSBundle.localizedString("DISCONNECT_LONG"), NSBundle.localizedString("DISCONNECT_TOOLTIP"), "ic_disconnect_2"},
                                                   {"m", NSBundle.localizedString("MODEL_SHORT"),       NSBundle.localizedString("MODEL_LONG"),       NSBundle.localizedString("MODEL_TOOLTIP"), "ic_apc_3"},
                                                   {"p", NSBundle.localizedString("POWER_SHORT"),       NSBundle.localizedString("POWER_LONG"),       NSBundle.localizedString("POWER_TOOLTIP"), "ic_spannungen_2"},
                                                   {"cf",NSBundle.localizedString("CONFIG_SHORT"),      NSBundle.localizedString("CONFIG_LONG"),      NSBundle.localizedString("CONFIG_TOOLTIP"), "ic_serveropt"},
                                                   {"NSToolbarCustomizeToolbarItem", null, null, null, null},
                                                   {"NSToolbarFlexibleSpaceItem",    null, null, null, null},
                                                   {"NSToolbarSpaceItem",            null, null, null, null},
                                                   {"NSToolbarSeparatorItem",        null, null, null, null}};

    /**
     * Each toolbarItems row holds an identifier, a short label, a long label, a tooltip and an
     * image name; the last four rows use Cocoa's standard identifiers with null for the rest.
     * These numbers index those rows, so the list reads connect, disconnect, flexible space,
     * config, flexible space, model, power. Index 6 appears twice, and rows 5, 7 and 8 are left
     * out.
     */
    public static final int[] toolbarDefaultItems =     { 0, 1, 6, 4, 6, 2, 3 };

    // Localized time unit suffixes and option labels
    public static final String HOUR =                                  " " + NSBundle.localizedString("HOUR");
    /**
     * Every unit suffix starts with a space, so 5 + MINUTES gives the digits, one space and the
     * localized word; singular and plural are separate keys, so the caller picks one by the count.
     */
    public static final String HOURS =                                 " " + NSBundle.localizedString("HOURS");

    public static final String MINUTE =                                " " + NSBundle.localizedString("MINUTE");
    public static final String MINUTES =                               " " + NSBundle.localizedString("MINUTES");

    public static final String SECOND =                                " " + NSBundle.localizedString("SECOND");
    public static final String SECONDS =                               " " + NSBundle.localizedString("SECONDS");

    public static final String NEVER_IGNORE =                          NSBundle.localizedString("NEVER_IGNORE");
    public static final String NONE_DONT_WAIT =                        NSBundle.localizedString("NONE_DONT_WAIT");

}
