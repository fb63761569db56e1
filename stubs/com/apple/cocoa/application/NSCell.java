// Stand-in for Apple's Cocoa-Java NSCell, which these machines lack: holds a control's value, state,
// enabling, tag and action, as Cocoa's cells do.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSSelector;

public class NSCell {
	public static final int OffState = 0;
	public static final int OnState = 1;
	public static final int MixedState = -1;

	private String value = "";
	private String title = "";
	private int state;
	private boolean enabled = true;
	private boolean switchButton;
	private int tag;
	private Object target;
	private NSSelector action;

	public String stringValue() {return value;}
	public void setStringValue(String s) {value = s == null ? "" : s;}
	public int intValue() {return (int) doubleValue();}
	public void setIntValue(int i) {value = Integer.toString(i);}
	public double doubleValue() {
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	public void setDoubleValue(double d) {value = d == Math.rint(d) ? Long.toString((long) d) : Double.toString(d);}
	public String title() {return title;}
	public void setTitle(String s) {title = s == null ? "" : s;}
	public int state() {return state;}
	public void setState(int s) {state = s;}
	public boolean isEnabled() {return enabled;}
	public void setEnabled(boolean b) {enabled = b;}
	public int tag() {return tag;}
	public void setTag(int t) {tag = t;}
	public Object target() {return target;}
	public void setTarget(Object t) {target = t;}
	public NSSelector action() {return action;}
	public void setAction(NSSelector a) {action = a;}
	/** 3 is Cocoa's switch (checkbox) button type; the nibs may also say "checkbox". */
	public void setButtonType(int t) {switchButton = t == 3;}
	public void setButtonType(String t) {switchButton = "checkbox".equals(t);}
	public void setEditable(boolean b) {}
	public void setAlignment(int a) {}
	public void setImagePosition(int p) {}
	public void setWraps(boolean b) {}

	/** A click: a checkbox flips its state first, then the action goes to the target with sender. */
	public void performClick(Object sender) {
		if (switchButton) state = state == OnState ? OffState : OnState;
		if (action != null && target != null) action.invoke(target, new Object[] {sender});
	}

	String describe() {
		if (switchButton) return (state == OnState ? "[x] " : "[ ] ") + title;
		return title.length() > 0 && value.length() == 0 ? title : value;
	}
}
