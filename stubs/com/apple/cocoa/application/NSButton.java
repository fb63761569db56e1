// Stand-in for Apple's Cocoa-Java NSButton, which these machines lack.
package com.apple.cocoa.application;

public class NSButton extends NSControl {
	public NSButton() {cell = new NSButtonCell();}
	public int state() {return cell.state();}
	public void setState(int s) {cell.setState(s);}
	public String title() {return cell.title();}
	public void setTitle(String s) {cell.setTitle(s);}
	public void setButtonType(int t) {cell.setButtonType(t);}
	/**
	 * Cocoa has no such String overload.
	 */
	public void setButtonType(String t) {cell.setButtonType(t);}
}
