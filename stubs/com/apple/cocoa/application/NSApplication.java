// Stand-in for Apple's Cocoa-Java NSApplication, which these machines lack: the shared instance, its
// delegate, the dock icon, the main menu and sheets; terminate tells the delegate, then exits.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSSelector;

public class NSApplication {
	private static final NSApplication shared = new NSApplication();
	private Object delegate;
	private NSImage icon;
	private NSMenu mainMenu;

	public static NSApplication sharedApplication() {return shared;}

	public Object delegate() {return delegate;}
	public void setDelegate(Object d) {delegate = d;}
	public NSImage applicationIconImage() {return icon;}
	public void setApplicationIconImage(NSImage i) {icon = i;}
	public NSMenu mainMenu() {return mainMenu;}
	public void setMainMenu(NSMenu m) {mainMenu = m;}

	public void beginSheet(NSWindow sheet, NSWindow docWindow, Object delegate, NSSelector didEnd, Object contextInfo) {
		if (sheet.sheetParent == null) docWindow.sheets.add(sheet);
		sheet.sheetParent = docWindow;
		sheet.show();
	}

	public void endSheet(NSWindow sheet) {
		if (sheet.sheetParent != null) sheet.sheetParent.sheets.remove(sheet);
		sheet.sheetParent = null;
	}

	public void terminate(Object sender) {
		NSNib.send(delegate, "applicationWillTerminate", this);
		Console.print("terminated");
		System.exit(0);
	}
}
