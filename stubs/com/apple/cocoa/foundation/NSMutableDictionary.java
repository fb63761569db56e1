// Stand-in for Apple's Cocoa-Java Foundation class NSMutableDictionary, which these machines lack.
package com.apple.cocoa.foundation;

public class NSMutableDictionary extends NSDictionary {
	public NSMutableDictionary() {
	}

	public void setObjectForKey(Object value, Object key) {
		map.put(key, value);
	}
}
