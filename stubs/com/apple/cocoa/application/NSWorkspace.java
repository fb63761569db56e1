// Stand-in for Apple's Cocoa-Java NSWorkspace, which these machines lack: there is no browser here, so
// opening a URL prints it.
package com.apple.cocoa.application;

import java.net.URL;

public class NSWorkspace {
	private static final NSWorkspace shared = new NSWorkspace();

	public static NSWorkspace sharedWorkspace() {return shared;}

	public boolean openURL(URL url) {
		Console.print("open " + url);
		return true;
	}
}
