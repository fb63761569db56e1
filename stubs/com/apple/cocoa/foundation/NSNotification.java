// Stand-in for Apple's Cocoa-Java Foundation class NSNotification, which these machines lack.
package com.apple.cocoa.foundation;

public class NSNotification {
	public NSNotification(String name, Object object) {
	}
}
