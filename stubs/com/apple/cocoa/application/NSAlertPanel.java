// Stand-in for Apple's Cocoa-Java NSAlertPanel, which these machines lack: alerts and alert sheets
// with a title, a message and up to three buttons. The console's `answer` clicks a button of the newest
// open one: the sheet ends with Default 1, Alternate 0 or Other -1 and its didEnd and didDismiss
// selectors are called with (sheet, code, contextInfo); a modal alert waits for that answer.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSSelector;

import java.util.ArrayList;
import java.util.List;

public class NSAlertPanel extends NSPanel {
	public static final int DefaultReturn = 1;
	public static final int AlternateReturn = 0;
	public static final int OtherReturn = -1;

	/** The open alerts, the newest last. */
	static final List<NSAlertPanel> open = new ArrayList<>();

	final String message;
	final String[] buttons;
	private Object delegate;
	private NSSelector didEnd, didDismiss;
	private Object contextInfo;
	Integer result;

	private NSAlertPanel(String title, String message, String defaultButton, String alternateButton, String otherButton) {
		setTitle(title == null ? "" : title);
		this.message = message == null ? "" : message;
		buttons = new String[] {defaultButton == null ? "OK" : defaultButton, alternateButton, otherButton};
	}

	public static NSPanel informationalAlertPanel(String title, String message, String defaultButton, String alternateButton, String otherButton) {
		return new NSAlertPanel(title, message, defaultButton, alternateButton, otherButton);
	}

	public static void releaseAlert(NSPanel alert) {alert.orderOut(null);}

	public static int runInformationalAlert(String title, String message, String defaultButton, String alternateButton, String otherButton) {
		NSAlertPanel a = new NSAlertPanel(title, message, defaultButton, alternateButton, otherButton);
		a.show();
		while (a.result == null) Console.next();
		return a.result.intValue();
	}

	public static void beginAlertSheet(String title, String defaultButton, String alternateButton, String otherButton, NSWindow docWindow, Object delegate, NSSelector didEnd, NSSelector didDismiss, Object contextInfo, String message) {
		NSAlertPanel a = new NSAlertPanel(title, message, defaultButton, alternateButton, otherButton);
		a.delegate = delegate;
		a.didEnd = didEnd;
		a.didDismiss = didDismiss;
		a.contextInfo = contextInfo;
		NSApplication.sharedApplication().beginSheet(a, docWindow, null, null, null);
	}

	public static void beginInformationalAlertSheet(String title, String defaultButton, String alternateButton, String otherButton, NSWindow docWindow, Object delegate, NSSelector didEnd, NSSelector didDismiss, Object contextInfo, String message) {
		beginAlertSheet(title, defaultButton, alternateButton, otherButton, docWindow, delegate, didEnd, didDismiss, contextInfo, message);
	}

	public static void beginCriticalAlertSheet(String title, String defaultButton, String alternateButton, String otherButton, NSWindow docWindow, Object delegate, NSSelector didEnd, NSSelector didDismiss, Object contextInfo, String message) {
		beginAlertSheet(title, defaultButton, alternateButton, otherButton, docWindow, delegate, didEnd, didDismiss, contextInfo, message);
	}

	void show() {
		synchronized (open) {
			if (!isVisible()) open.add(this);
		}
		super.show();
	}

	public void orderOut(Object sender) {
		synchronized (open) {
			open.remove(this);
		}
		super.orderOut(sender);
	}

	/** The console's `answer`: clicks the button that returns code. */
	static void answer(int code) {
		NSAlertPanel a;
		synchronized (open) {
			a = open.isEmpty() ? null : open.get(open.size() - 1);
		}
		if (a == null) throw new IllegalStateException("no alert is open");
		if (a.buttons[1 - code] == null) throw new IllegalStateException("the alert has no such button");
		NSButtonCell cell = a.defaultButtonCell();
		if (code == DefaultReturn && cell.action() != null) {
			cell.performClick(cell);
			return;
		}
		a.orderOut(null);
		Object[] args = new Object[] {a, Integer.valueOf(code), a.contextInfo};
		// Cocoa calls the didEnd selector before the sheet is dismissed. Here the sheet is already
		// ordered out when didEnd runs.
		if (a.didEnd != null && a.delegate != null) a.didEnd.invoke(a.delegate, args);
		if (a.didDismiss != null && a.delegate != null) a.didDismiss.invoke(a.delegate, args);
		a.result = Integer.valueOf(code);
	}
}
