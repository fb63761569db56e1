// Stand-in for Apple's Cocoa-Java Foundation class NSDictionary, which these machines lack.
package com.apple.cocoa.foundation;

import java.util.LinkedHashMap;

public class NSDictionary {
	final LinkedHashMap<Object, Object> map = new LinkedHashMap<>();

	public NSDictionary() {
	}

	public Object objectForKey(Object key) {
		return map.get(key);
	}

	public NSArray allKeys() {
		return new NSArray(map.keySet().toArray());
	}

	public NSArray allValues() {
		return new NSArray(map.values().toArray());
	}
}
