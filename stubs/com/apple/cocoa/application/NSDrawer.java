// Stand-in for Apple's Cocoa-Java NSDrawer, which these machines lack: views that slide out of a window.
package com.apple.cocoa.application;

import java.util.ArrayList;
import java.util.List;

public class NSDrawer {
	public static final int ClosedState = 0;
	public static final int OpenState = 2;

	final List<Object> views = new ArrayList<>();
	private NSWindow parentWindow;
	private int state = ClosedState;

	public NSWindow parentWindow() {return parentWindow;}
	public void setParentWindow(NSWindow w) {
		parentWindow = w;
		w.drawers.add(this);
	}
	public int state() {return state;}
	public void open() {state = OpenState;}
	public void close() {state = ClosedState;}
}
