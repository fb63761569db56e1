// Stand-in for Apple's Cocoa-Java NSTabView, which these machines lack: tabs by identifier, one selected.
package com.apple.cocoa.application;

import java.util.ArrayList;
import java.util.List;

public class NSTabView extends NSView {
	final List<NSTabViewItem> items = new ArrayList<>();
	private NSTabViewItem selected;

	void addTabViewItem(NSTabViewItem item) {
		item.tabView = this;
		items.add(item);
		if (selected == null) selected = item;
	}

	public NSTabViewItem selectedTabViewItem() {return selected;}

	public void selectTabViewItemAtIndex(int i) {
		if (i >= 0 && i < items.size()) selected = items.get(i);
	}

	public void selectTabViewItemWithIdentifier(Object identifier) {
		for (NSTabViewItem item : items) if (item.identifier().equals(identifier)) selected = item;
	}

	/** Selects the tab at the index of the sender's selected item, as a popup drives a tab view. */
	public void takeSelectedTabViewItemFromSender(Object sender) {
		if (sender instanceof NSPopUpButton) selectTabViewItemAtIndex(((NSPopUpButton) sender).indexOfSelectedItem());
	}

	String describe() {return "";}
}
