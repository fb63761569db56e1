// Stand-in for Apple's Cocoa-Java NSPopUpButton, which these machines lack: a list of items with one
// selected; the first item added to an empty list is selected, and a title with no item selects none.
package com.apple.cocoa.application;

import java.util.ArrayList;
import java.util.List;

public class NSPopUpButton extends NSButton {
	private final List<NSMenuItem> items = new ArrayList<>();
	private int selected = -1;

	public void addItem(String title) {
		NSMenuItem m = new NSMenuItem();
		m.setTitle(title);
		addItemObject(m);
	}

	void addItemObject(NSMenuItem m) {
		items.add(m);
		if (selected < 0) selectItemAtIndex(0);
	}

	public void removeAllItems() {
		items.clear();
		selected = -1;
		setTitle("");
	}

	public void selectItemAtIndex(int i) {
		selected = i >= 0 && i < items.size() ? i : -1;
		setTitle(selected < 0 ? "" : items.get(i).title());
	}

	public void selectItemWithTitle(String title) {
		int i = 0;
		while (i < items.size() && !items.get(i).title().equals(title)) i++;
		selectItemAtIndex(i);
	}

	public void setTitle(String title) {
		if (selected < 0 || !items.get(selected).title().equals(title)) {
			selected = -1;
			for (int i = 0; i < items.size(); i++) if (items.get(i).title().equals(title)) selected = i;
		}
		super.setTitle(title);
	}

	public NSMenuItem selectedItem() {return selected < 0 ? null : items.get(selected);}
	public int indexOfSelectedItem() {return selected;}
	public String titleOfSelectedItem() {return selected < 0 ? null : items.get(selected).title();}

	String describe() {
		StringBuilder b = new StringBuilder(title());
		for (int i = 0; i < items.size(); i++) b.append(i == 0 ? "  (items: " : ", ").append(items.get(i).title());
		return items.isEmpty() ? b.toString() : b.append(")").toString();
	}
}
