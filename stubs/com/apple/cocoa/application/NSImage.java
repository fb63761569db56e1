// Stand-in for Apple's Cocoa-Java NSImage, which these machines lack: named images are <name>.png on
// the classpath, one instance a name; an image keeps its bytes as its representation.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSData;
import com.apple.cocoa.foundation.NSSize;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class NSImage {
	private static final Map<String, NSImage> named = new HashMap<>();
	private final NSData data;
	String name;

	public NSImage(NSData data) {
		this.data = data;
		name = "(" + data.length() + " bytes)";
	}

	public NSImage(NSSize size) {
		this(new NSData());
		name = "(" + (int) size.width() + "x" + (int) size.height() + ")";
	}

	public static synchronized NSImage imageNamed(String name) {
		if (!named.containsKey(name)) {
			NSImage image = null;
			try (InputStream in = NSImage.class.getResourceAsStream("/" + name + ".png")) {
				if (in != null) {
					image = new NSImage(new NSData(in.readAllBytes()));
					image.name = name;
				}
			} catch (IOException e) {}
			named.put(name, image);
		}
		return named.get(name);
	}

	public String name() {return name;}
	public NSData TIFFRepresentation() {return data;}
}
