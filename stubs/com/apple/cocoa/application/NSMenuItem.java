// Stand-in for Apple's Cocoa-Java NSMenuItem, which these machines lack.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSSelector;

/**
 * Unlike Cocoa's menu item, this one keeps no enabled state and is never validated, so any item
 * with an action can be chosen.
 */
public class NSMenuItem {
	private String title = "", keyEquivalent = "";
	private int modifierMask = NSEvent.CommandKeyMask, tag;
	private boolean separator;
	private Object target;
	private NSSelector action;
	private NSMenu submenu;

	public NSMenuItem() {}

	public NSMenuItem(String title, NSSelector action, String keyEquivalent) {
		this.title = title;
		this.action = action;
		this.keyEquivalent = keyEquivalent;
	}

	public static NSMenuItem separatorItem() {
		NSMenuItem m = new NSMenuItem();
		m.separator = true;
		return m;
	}

	public String title() {return title;}
	public void setTitle(String s) {title = s;}
	public int tag() {return tag;}
	public void setTag(int t) {tag = t;}
	public Object target() {return target;}
	public void setTarget(Object t) {target = t;}
	public NSSelector action() {return action;}
	public void setAction(NSSelector a) {action = a;}
	public void setKeyEquivalent(String s) {keyEquivalent = s;}
	public void setKeyEquivalentModifierMask(int m) {modifierMask = m;}
	public NSMenu submenu() {return submenu;}
	public void setSubmenu(NSMenu m) {submenu = m;}

	String describe() {
		if (separator) return "---";
		String key = keyEquivalent.length() == 0 ? "" : "  (" + ((modifierMask & NSEvent.CommandKeyMask) != 0 ? "Cmd-" : "") + keyEquivalent.toUpperCase() + ")";
		return title + key + (submenu != null ? " >" : "");
	}
}
