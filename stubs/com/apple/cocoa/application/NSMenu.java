// Stand-in for Apple's Cocoa-Java NSMenu, which these machines lack.
package com.apple.cocoa.application;

import java.util.ArrayList;
import java.util.List;

public class NSMenu {
	final List<NSMenuItem> items = new ArrayList<>();
	private String title = "";

	public String title() {return title;}
	public void setTitle(String s) {title = s;}
	public int numberOfItems() {return items.size();}
	public NSMenuItem itemAtIndex(int i) {return items.get(i);}
	public void addItem(NSMenuItem m) {items.add(m);}
	public void removeItemAtIndex(int i) {items.remove(i);}

	/** The item with that title in this menu or its submenus, depth first. */
	NSMenuItem find(String title) {
		for (NSMenuItem m : items) {
			if (m.title().equals(title)) return m;
			NSMenuItem s = m.submenu() == null ? null : m.submenu().find(title);
			if (s != null) return s;
		}
		return null;
	}

	String describe(String indent) {
		StringBuilder b = new StringBuilder();
		for (NSMenuItem m : items) {
			b.append("\n").append(indent).append(m.describe());
			if (m.submenu() != null) b.append(m.submenu().describe(indent + "  "));
		}
		return b.toString();
	}
}
