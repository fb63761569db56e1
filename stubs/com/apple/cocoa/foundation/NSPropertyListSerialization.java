// Stand-in for Apple's Cocoa-Java Foundation class NSPropertyListSerialization, which these machines
// lack. Property lists are read and written through dd-plist (package com.dd.plist).
package com.apple.cocoa.foundation;

import com.dd.plist.ASCIIPropertyListParser;
import com.dd.plist.NSDate;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.dd.plist.XMLPropertyListParser;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;
import javax.xml.parsers.DocumentBuilder;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class NSPropertyListSerialization {
	private NSPropertyListSerialization() {
	}

	// The XML plist text of plist as UTF-8 bytes.
	public static NSData XMLDataFromPropertyList(Object plist) {
		return new NSData(toPlist(plist).toXMLPropertyList().getBytes(StandardCharsets.UTF_8));
	}

	// null when the data is empty or cannot be parsed.
	public static Object propertyListFromXMLData(NSData data) {
		if (data == null || data.length() == 0) return null;
		byte[] b = data.bytes(0, data.length());
		int i = 0;
		while (i < b.length && Character.isWhitespace(b[i])) i++;
		com.dd.plist.NSObject o;
		try {
			o = i < b.length && b[i] == '<' ? parseXML(new InputSource(new ByteArrayInputStream(b))) : PropertyListParser.parse(b);
		} catch (Exception e) {
			return null;
		}
		return o == null ? null : fromPlist(o);
	}

	// XML or old-style text plist; null when it cannot be parsed.
	public static Object propertyListFromString(String s) {
		if (s == null) return null;
		String t = s.trim();
		if (t.length() == 0) return null;
		com.dd.plist.NSObject o;
		try {
			o = t.startsWith("<") ? parseXML(new InputSource(new StringReader(t))) : ASCIIPropertyListParser.parse(t);
		} catch (Exception e) {
			return null;
		}
		return o == null ? null : fromPlist(o);
	}

	// dd-plist's own XML parsing, without the XML parser printing its errors.
	private static com.dd.plist.NSObject parseXML(InputSource in) throws Exception {
		DocumentBuilder builder = XMLPropertyListParser.getDocBuilder();
		builder.setErrorHandler(new DefaultHandler());
		return XMLPropertyListParser.parse(builder.parse(in));
	}

	static com.dd.plist.NSObject toPlist(Object o) {
		if (o instanceof String) return new NSString((String) o);
		if (o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte) return new NSNumber(((Number) o).longValue());
		if (o instanceof Double || o instanceof Float) return new NSNumber(((Number) o).doubleValue());
		if (o instanceof Boolean) return new NSNumber(((Boolean) o).booleanValue());
		if (o instanceof NSData) {
			NSData d = (NSData) o;
			return new com.dd.plist.NSData(d.bytes(0, d.length()));
		}
		if (o instanceof Date) return new NSDate((Date) o);
		if (o instanceof NSArray) {
			NSArray a = (NSArray) o;
			com.dd.plist.NSArray p = new com.dd.plist.NSArray(a.count());
			for (int i = 0; i < a.count(); i++) p.setValue(i, toPlist(a.objectAtIndex(i)));
			return p;
		}
		if (o instanceof NSDictionary) {
			com.dd.plist.NSDictionary p = new com.dd.plist.NSDictionary();
			for (Map.Entry<Object, Object> e : ((NSDictionary) o).map.entrySet()) {
				if (!(e.getKey() instanceof String)) throw new IllegalArgumentException("property list key is not a String: " + e.getKey());
				p.put((String) e.getKey(), toPlist(e.getValue()));
			}
			return p;
		}
		throw new IllegalArgumentException("not a property list object: " + (o == null ? "null" : o.getClass().getName()));
	}

	static Object fromPlist(com.dd.plist.NSObject o) {
		if (o instanceof NSString) return ((NSString) o).getContent();
		if (o instanceof NSNumber) {
			NSNumber n = (NSNumber) o;
			if (n.isBoolean()) return Boolean.valueOf(n.boolValue());
			if (n.isReal()) return Double.valueOf(n.doubleValue());
			long l = n.longValue();
			if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) return Integer.valueOf((int) l);
			return Long.valueOf(l);
		}
		if (o instanceof com.dd.plist.NSData) return new NSData(((com.dd.plist.NSData) o).bytes());
		// Dates come back as java.util.Date in this stub, where Cocoa-Java gives its own NSDate
		// objects.
		if (o instanceof NSDate) return ((NSDate) o).getDate();
		if (o instanceof com.dd.plist.NSArray) {
			com.dd.plist.NSObject[] p = ((com.dd.plist.NSArray) o).getArray();
			Object[] a = new Object[p.length];
			for (int i = 0; i < p.length; i++) a[i] = fromPlist(p[i]);
			return new NSArray(a);
		}
		if (o instanceof com.dd.plist.NSDictionary) {
			NSDictionary d = new NSDictionary();
			for (Map.Entry<String, com.dd.plist.NSObject> e : ((com.dd.plist.NSDictionary) o).entrySet()) {
				d.map.put(e.getKey(), fromPlist(e.getValue()));
			}
			return d;
		}
		throw new IllegalArgumentException("unsupported property list object: " + o.getClass().getName());
	}
}
