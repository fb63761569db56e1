// Stand-in for Apple's Cocoa-Java NSTextField, which these machines lack.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSCoder;
import com.apple.cocoa.foundation.NSRect;

public class NSTextField extends NSControl {
	private NSColor textColor = NSColor.blackColor();

	public NSTextField() {}
	public NSTextField(NSRect frame) {}
	protected NSTextField(boolean inJavaHeap, int retainCount) {}
	protected NSTextField(NSCoder coder, long selfPointer) {}

	public void setTextColor(NSColor c) {textColor = c;}
	/**
	 * setEditable is ignored in this stub, unlike Cocoa, where it decides whether the user may
	 * edit the field's text.
	 */
	public void setEditable(boolean b) {}
	String describe() {return super.describe() + (textColor == NSColor.grayColor() ? "  (grey)" : "");}
}
