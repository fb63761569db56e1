// Stand-in for Apple's Cocoa-Java NSControl, which these machines lack: keeps its value in its cell,
// as Cocoa does; a click goes to the cell with the control as sender.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSSelector;

public class NSControl extends NSView {
	NSCell cell = new NSCell();
	private Object delegate;

	public String stringValue() {return cell.stringValue();}
	public void setStringValue(String s) {cell.setStringValue(s);}
	public int intValue() {return cell.intValue();}
	public void setIntValue(int i) {cell.setIntValue(i);}
	public double doubleValue() {return cell.doubleValue();}
	public void setDoubleValue(double d) {cell.setDoubleValue(d);}
	public boolean isEnabled() {return cell.isEnabled();}
	public void setEnabled(boolean b) {cell.setEnabled(b);}
	public int tag() {return cell.tag();}
	public void setTag(int t) {cell.setTag(t);}
	public Object target() {return cell.target();}
	public void setTarget(Object t) {cell.setTarget(t);}
	public NSSelector action() {return cell.action();}
	public void setAction(NSSelector a) {cell.setAction(a);}
	public Object delegate() {return delegate;}
	public void setDelegate(Object d) {delegate = d;}
	public void selectText(Object sender) {}
	public void mouseDown(NSEvent event) {if (isEnabled()) cell.performClick(this);}
	String describe() {return cell.describe();}
}
