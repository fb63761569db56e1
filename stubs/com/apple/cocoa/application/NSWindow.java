// Stand-in for Apple's Cocoa-Java NSWindow, which these machines lack: title, visibility, the key
// window, the delegate (asked windowShouldClose, told windowDidBecomeKey), views, drawers, toolbar and
// attached sheets. A window is printed when it opens.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSNotification;

import java.util.ArrayList;
import java.util.List;

public class NSWindow {
	/** Every window, the most recently ordered front last. */
	static final List<NSWindow> order = new ArrayList<>();
	static NSWindow keyWindow;

	final List<Object> views = new ArrayList<>();
	final List<NSDrawer> drawers = new ArrayList<>();
	final List<NSWindow> sheets = new ArrayList<>();
	NSWindow sheetParent;
	NSNib nib;
	private String title = "";
	private boolean visible;
	private Object delegate;
	private NSToolbar toolbar;
	private NSButtonCell defaultButtonCell;

	public NSWindow() {
		synchronized (order) {
			order.add(this);
		}
	}

	public String title() {return title;}
	public void setTitle(String s) {title = s;}
	public Object delegate() {return delegate;}
	public void setDelegate(Object d) {delegate = d;}
	public boolean isVisible() {return visible;}
	public boolean isKeyWindow() {return keyWindow == this;}
	public NSToolbar toolbar() {return toolbar;}
	public void setToolbar(NSToolbar t) {toolbar = t;}
	/**
	 * These do nothing in this stub, unlike Cocoa, which centers or redraws the window, saves or
	 * removes its frame and paints its background.
	 */
	public void center() {}
	public void display() {}
	public void setFrameAutosaveName(String s) {}
	public static void removeFrameUsingName(String s) {}
	public void setBackgroundColor(NSColor c) {}

	public NSButtonCell defaultButtonCell() {
		if (defaultButtonCell == null) defaultButtonCell = new NSButtonCell();
		return defaultButtonCell;
	}

	void show() {
		synchronized (order) {
			order.remove(this);
			order.add(this);
		}
		if (!visible) {
			visible = true;
			Console.print(Console.describe(this, ""));
		}
	}

	public void orderFront(Object sender) {
		show();
		// orderFront also makes this window key when no window is key, unlike Cocoa, where
		// ordering a window front leaves the key window as it is.
		if (keyWindow == null) makeKeyWindow();
	}

	public void makeKeyAndOrderFront(Object sender) {
		show();
		makeKeyWindow();
	}

	public void makeKeyWindow() {
		if (keyWindow == this) return;
		keyWindow = this;
		NSNib.send(delegate, "windowDidBecomeKey", new NSNotification("NSWindowDidBecomeKeyNotification", this));
	}

	public void orderOut(Object sender) {
		if (visible) Console.print("closed " + Console.header(this));
		if (sheetParent != null) sheetParent.sheets.remove(this);
		sheetParent = null;
		visible = false;
		if (keyWindow != this) return;
		keyWindow = null;
		NSWindow next = null;
		synchronized (order) {
			for (NSWindow w : order) if (w.visible && w.sheetParent == null) next = w;
		}
		if (next != null) next.makeKeyWindow();
	}

	public void close() {orderOut(this);}

	public void performClose(Object sender) {
		Object ok = NSNib.send(delegate, "windowShouldClose", sender);
		if (ok == null || Boolean.TRUE.equals(ok)) close();
	}
}
