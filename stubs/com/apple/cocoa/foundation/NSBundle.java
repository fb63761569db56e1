// Stand-in for Apple's Cocoa-Java Foundation class NSBundle, which these machines lack. The bundle's
// resources are the classpath resources "English.lproj/Localizable.strings" and "Info.plist".
package com.apple.cocoa.foundation;

import com.dd.plist.ASCIIPropertyListParser;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class NSBundle {
	private static NSBundle main;
	private static com.dd.plist.NSDictionary strings;
	private NSDictionary info;

	private NSBundle() {
	}

	public static synchronized NSBundle mainBundle() {
		if (main == null) main = new NSBundle();
		return main;
	}

	// The value of key in Localizable.strings; the key itself when there is none.
	public static synchronized String localizedString(String key) {
		if (strings == null) strings = loadStrings();
		com.dd.plist.NSObject v = key == null ? null : strings.get(key);
		return v == null ? key : v.toString();
	}

	public synchronized Object objectForInfoDictionaryKey(String key) {
		if (info == null) {
			byte[] b = readResource("Info.plist");
			Object o = b == null ? null : NSPropertyListSerialization.propertyListFromXMLData(new NSData(b));
			info = o instanceof NSDictionary ? (NSDictionary) o : new NSDictionary();
		}
		return info.objectForKey(key);
	}

	// A strings file (UTF-8 here) is an old-style dictionary without its braces.
	private static com.dd.plist.NSDictionary loadStrings() {
		byte[] b = readResource("English.lproj/Localizable.strings");
		if (b == null) return new com.dd.plist.NSDictionary();
		String s = new String(b, StandardCharsets.UTF_8);
		try {
			return (com.dd.plist.NSDictionary) ASCIIPropertyListParser.parse("{\n" + s + "\n}");
		} catch (Exception e) {
			System.err.println("Localizable.strings: " + e.getMessage());
			return new com.dd.plist.NSDictionary();
		}
	}

	private static byte[] readResource(String name) {
		try (InputStream in = NSBundle.class.getClassLoader().getResourceAsStream(name)) {
			return in == null ? null : in.readAllBytes();
		} catch (IOException e) {
			return null;
		}
	}
}
