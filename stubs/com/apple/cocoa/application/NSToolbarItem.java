// Stand-in for Apple's Cocoa-Java NSToolbarItem, which these machines lack.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSSelector;

public class NSToolbarItem {
	private final String identifier;
	private String label = "";
	private Object target;
	private NSSelector action;

	public NSToolbarItem(String identifier) {this.identifier = identifier;}

	public String itemIdentifier() {return identifier;}
	public String label() {return label;}
	public void setLabel(String s) {label = s;}
	/**
	 * Palette label, tooltip and image are dropped in this stub, unlike Cocoa, where the item
	 * keeps and shows them.
	 */
	public void setPaletteLabel(String s) {}
	public void setToolTip(String s) {}
	public void setImage(NSImage i) {}
	public Object target() {return target;}
	public void setTarget(Object t) {target = t;}
	public NSSelector action() {return action;}
	public void setAction(NSSelector a) {action = a;}
}
