// Stand-in for Apple's Cocoa-Java NSWindowController, which these machines lack: loads its nib, with
// itself as File's Owner, on the first call of window().
package com.apple.cocoa.application;

public class NSWindowController {
	private final String nibName;
	private boolean loaded;
	private NSWindow window;

	public NSWindowController(String nibName) {this.nibName = nibName;}

	public NSWindow window() {
		if (!loaded) {
			loaded = true;
			NSNib.load(nibName, this);
		}
		return window;
	}

	public void setWindow(NSWindow w) {window = w;}
	public void showWindow(Object sender) {window().makeKeyAndOrderFront(sender);}
	public void close() {window().close();}
}
