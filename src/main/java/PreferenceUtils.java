import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSData;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableDictionary;
import com.apple.cocoa.foundation.NSPropertyListSerialization;

import java.io.File;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

/* *****************************************************
 * Utilities to work with  PREFERENCES SERIALIZATION
 * E.g. collects global methods
 * ***************************************************** */
public class PreferenceUtils {

  private static final DecimalFormat UNICODE = new DecimalFormat("\\u0000");
  private static final String UNICODE_SIGN = "\\u";

  private PreferenceUtils() {
  }

  // Converts a hashtable into an NSDictionary
  public static NSDictionary hashtable2Dictionary(final Hashtable h) {
    final Enumeration en = h.keys();
    final Iterator it = h.values().iterator();
    final NSMutableDictionary dict = new NSMutableDictionary();
    for (int i = 0, c = h.size(); i < c; ++i) {
      dict.setObjectForKey(it.next(), en.nextElement());
    }
    return dict;
  }

  // Decodes NSDictionary to a hashtable
  public static Hashtable dictionary2Hashtable(final NSDictionary dict) {
    final NSArray keys = dict.allKeys();
    final NSArray values = dict.allValues();
    final int keysCount = keys.count();
    final Hashtable h = new Hashtable(keysCount, 1.0f);
    for (int i = 0; i < keysCount; ++i) {
      h.put(keys.objectAtIndex(i), values.objectAtIndex(i));
    }
    return h;
  }

  // Saves NSDictionary to an xml file
  public static boolean dictionary2File(final NSDictionary dict, final File f) {
    try {
      return NSPropertyListSerialization.XMLDataFromPropertyList(dict).writeToURL(f.toURL(), true);
    } catch (final MalformedURLException e) {
      return false;
    }
  }

  // Reads NSDictionary from xml file
  public static NSDictionary file2Dictionary(final File f) {
    try {
      return (NSDictionary) NSPropertyListSerialization.propertyListFromXMLData(new NSData(f));
    } catch (final ClassCastException e) {
      return null;
    }
  }

  // Writes NSDictionary to xml String
  public static String dictionary2String(final NSDictionary dict) {
    final NSData d = NSPropertyListSerialization.XMLDataFromPropertyList(dict);
    return new String(d.bytes(0, d.length()));
  }

  // Reads NSDictionary from an xml String
  public static NSDictionary string2Dictionary(final String s) {
    try {
      return (NSDictionary) NSPropertyListSerialization.propertyListFromString(s);
    } catch (final ClassCastException e) {
      return null;
    }
  }

  // Saves NSArray to an xml file
  public static boolean array2File(final NSArray arr, final File f) {
    try {
      return NSPropertyListSerialization.XMLDataFromPropertyList(arr).writeToURL(f.toURL(), true);
    } catch (final MalformedURLException e) {
      return false;
    }
  }

  // Reads NSArray from xml file
  public static NSArray file2Array(final File f) {
    try {
      return (NSArray) NSPropertyListSerialization.propertyListFromXMLData(new NSData(f));
    } catch (final ClassCastException e) {
      return null;
    }
  }

  // /* ***************************************************
  // * UNICODE ENCODING
  // * *************************************************** */

  // Prepare string for xml plist file
  public static String encode(final String s) {
    final int len = s.length();
    final StringBuffer sb = new StringBuffer(len * 6);
    for (int i = 0; i < len; i++) {
      sb.append(UNICODE.format(s.charAt(i)));
    }
    return sb.toString();
  }

  // Preparation done after reading string from xml file
  public static String decode(final String s) {
    final StringTokenizer st = new StringTokenizer(s, UNICODE_SIGN, false);
    final StringBuffer sb = new StringBuffer(st.countTokens());
    // we always expect numbers here an NOT '\\'
    while (st.hasMoreTokens()) {
        try {
          sb.append((char) Integer.parseInt(st.nextToken()));
        } catch (final NumberFormatException e) {
            sb.append('?');
        }
    }
    return sb.toString();
  }

  // /* ***************************************************
  // * MISC
  // * *************************************************** */

  public static int intValue(final Object o) throws ClassCastException {
    if (o instanceof Long) {
      return ((Long) o).intValue();
    } else if (o instanceof Integer) {
      return ((Integer) o).intValue();
    } else if (o instanceof Short) {
      return ((Short) o).intValue();
    } else if (o instanceof Byte) {
      return ((Byte) o).intValue();
    } else {
      throw new ClassCastException("Object is not Long/Integer/Short/Byte!");
    }
  }

  // Restrict a string to a given length if necessary
  public static String shortenString(final String s, final int len) {
    if (s.length() <= len) {
      return s;
    }

    final StringBuffer sb = new StringBuffer(len);
    sb.append(s.substring(0, len - 3));
    sb.append("...");
    return sb.toString();
  }
}
