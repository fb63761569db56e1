// Stand-in for Apple's Cocoa-Java NSToolbar, which these machines lack: the items are the delegate's
// default identifiers, each enabled as the delegate's validateToolbarItem says.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;

import java.util.ArrayList;
import java.util.List;

public class NSToolbar {
	public interface Delegate {
		NSArray toolbarAllowedItemIdentifiers(NSToolbar toolbar);
		NSArray toolbarDefaultItemIdentifiers(NSToolbar toolbar);
		NSToolbarItem toolbarItemForItemIdentifier(NSToolbar toolbar, String identifier, boolean willBeInserted);
	}

	private Delegate delegate;
	private boolean visible;

	/**
	 * The identifier is not kept in this stub, unlike Cocoa, where the toolbar's identifier method
	 * returns it.
	 */
	public NSToolbar(String identifier) {}

	public void setDelegate(Delegate d) {delegate = d;}
	/**
	 * Customization and autosave settings are ignored in this stub; Cocoa applies them to the
	 * toolbar's configuration.
	 */
	public void setAllowsUserCustomization(boolean b) {}
	public void setAutosavesConfiguration(boolean b) {}
	public void setVisible(boolean b) {visible = b;}

	List<NSToolbarItem> items() {
		List<NSToolbarItem> items = new ArrayList<>();
		NSArray ids = delegate.toolbarDefaultItemIdentifiers(this);
		for (int i = 0; i < ids.count(); i++) {
			NSToolbarItem item = delegate.toolbarItemForItemIdentifier(this, (String) ids.objectAtIndex(i), true);
			if (item != null) items.add(item);
		}
		return items;
	}

	boolean isEnabled(NSToolbarItem item) {
		Object ok = NSNib.send(delegate, "validateToolbarItem", item);
		return ok == null || Boolean.TRUE.equals(ok);
	}

	String describe() {
		if (!visible) return "";
		StringBuilder b = new StringBuilder("toolbar:");
		for (NSToolbarItem item : items()) b.append("  ").append(item.itemIdentifier()).append(" ").append(item.label()).append(isEnabled(item) ? "" : " [disabled]");
		return b.toString();
	}
}
