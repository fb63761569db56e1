// Stand-in for Cocoa's run loop, which these machines lack: reads one user action a line from standard
// input (the commands of STANDIN.md), delivers it as Cocoa would, and prints what the user would see.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSData;
import com.apple.cocoa.foundation.NSSelector;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class Console {
	static BufferedReader in;

	static synchronized void print(String s) {
		System.out.println(s);
		System.out.flush();
	}

	/** Reads and carries out one line; the end of input quits. */
	static void next() {
		String line;
		try {
			line = in.readLine();
		} catch (IOException e) {
			line = null;
		}
		if (line == null || line.trim().equals("quit")) {
			NSApplication.sharedApplication().terminate(null);
			return;
		}
		if (line.trim().length() == 0 || line.trim().startsWith("#")) return;
		print("> " + line);
		try {
			execute(line);
		} catch (Throwable t) {
			print("exception: " + t);
		}
	}

	private static void execute(String line) throws Exception {
		String[] w = line.trim().split(" ", 2);
		String arg = w.length > 1 ? w[1] : "";
		String[] a = arg.trim().split(" +");
		String rest = arg.indexOf(' ') < 0 ? "" : arg.substring(arg.indexOf(' ') + 1);
		switch (w[0]) {
		case "show":
			print(screen());
			break;
		case "menu":
			NSMenuItem m = NSApplication.sharedApplication().mainMenu().find(arg.trim());
			// Cocoa checks whether a menu item is enabled before sending its action and sends
			// nothing for a disabled one. Here no such check is made, and the action goes straight
			// to the item's own target.
			if (m == null || m.action() == null) throw new IllegalArgumentException("no menu item " + arg + " with an action");
			m.action().invoke(m.target(), new Object[] {m});
			break;
		case "click":
			Object o = named(a[0]);
			if (o instanceof NSCell) ((NSCell) o).performClick(o);
			else {
				// Cocoa quietly ignores a click on a disabled control. Here the command throws
				// instead, so next prints the failure as an exception line.
				if (!((NSView) o).isEnabled()) throw new IllegalStateException(a[0] + " is disabled");
				((NSView) o).mouseDown(new NSEvent());
			}
			break;
		case "type":
			o = named(a[0]);
			if (o instanceof NSCell) ((NSCell) o).setStringValue(rest);
			else ((NSControl) o).setStringValue(rest);
			break;
		case "set":
			NSControl c = (NSControl) named(a[0]);
			c.setDoubleValue(Double.parseDouble(a[1]));
			sendAction(c);
			break;
		case "choose":
			NSPopUpButton p = (NSPopUpButton) named(a[0]);
			p.selectItemWithTitle(rest);
			if (p.selectedItem() == null) throw new IllegalArgumentException("no item " + rest);
			sendAction(p);
			break;
		case "toolbar":
			NSToolbar t = NSWindow.keyWindow == null ? null : NSWindow.keyWindow.toolbar();
			if (t == null) throw new IllegalStateException("the key window has no toolbar");
			for (NSToolbarItem item : t.items()) {
				if (!item.itemIdentifier().equals(arg.trim())) continue;
				if (!t.isEnabled(item)) throw new IllegalStateException(arg.trim() + " is disabled");
				item.action().invoke(item.target(), new Object[] {item});
				return;
			}
			throw new IllegalArgumentException("no toolbar item " + arg);
		case "select":
		case "double":
		case "header":
		case "check":
			NSTableView table = (NSTableView) named(a[0]);
			int n = Integer.parseInt(a[1]);
			if (w[0].equals("select")) table.click(n, -1, false);
			else if (w[0].equals("double")) table.click(n, -1, true);
			else if (w[0].equals("header")) table.click(-1, n, false);
			else table.check(n, Integer.parseInt(a[2]));
			break;
		case "drop":
			NSImageView v = (NSImageView) named(a[0]);
			if (!v.isEditable()) throw new IllegalStateException(a[0] + " takes no drop");
			// A real drop goes through the dragging-destination methods, which this skips: the
			// image is set directly from the file, and no action is sent to the target.
			NSImage image = new NSImage(new NSData(new File(rest)));
			image.name = new File(rest).getName();
			v.setImage(image);
			break;
		case "answer":
			NSAlertPanel.answer(arg.trim().equals("default") ? NSAlertPanel.DefaultReturn : arg.trim().equals("alternate") ? NSAlertPanel.AlternateReturn : NSAlertPanel.OtherReturn);
			break;
		case "focus":
			window(arg.trim()).makeKeyAndOrderFront(null);
			break;
		case "close":
			NSWindow win = arg.trim().length() == 0 ? NSWindow.keyWindow : window(arg.trim());
			if (win == null) throw new IllegalStateException("no window");
			win.performClose(win);
			break;
		case "wait":
			Thread.sleep((long) (Double.parseDouble(arg.trim()) * 1000));
			break;
		case "reopen":
			boolean visible = false;
			for (NSWindow x : windows()) visible |= x.sheetParent == null;
			NSNib.send(NSApplication.sharedApplication().delegate(), "applicationShouldHandleReopen", NSApplication.sharedApplication(), Boolean.valueOf(visible));
			break;
		default:
			throw new IllegalArgumentException("unknown command " + w[0]);
		}
	}

	private static void sendAction(NSControl c) {
		NSSelector s = c.action();
		if (s != null && c.target() != null) s.invoke(c.target(), new Object[] {c});
	}

	/** A name in the nib of the key window first, then in the other nibs, newest first. */
	private static Object named(String name) {
		List<NSNib> nibs = new ArrayList<>();
		NSWindow key = NSWindow.keyWindow;
		while (key != null && key.nib == null) key = key.sheetParent;
		if (key != null) nibs.add(key.nib);
		synchronized (NSNib.loaded) {
			for (int i = NSNib.loaded.size() - 1; i >= 0; i--) nibs.add(NSNib.loaded.get(i));
		}
		for (NSNib nib : nibs) if (nib.objects.containsKey(name) && !name.equals("owner")) return nib.objects.get(name);
		throw new IllegalArgumentException("nothing is named " + name);
	}

	private static List<NSWindow> windows() {
		List<NSWindow> list = new ArrayList<>();
		synchronized (NSWindow.order) {
			for (NSWindow w : NSWindow.order) if (w.isVisible()) list.add(w);
		}
		return list;
	}

	private static NSWindow window(String title) {
		NSWindow found = null;
		for (NSWindow w : windows()) if (w.title().equals(title) || (found == null && w.title().contains(title))) found = w;
		if (found == null) throw new IllegalArgumentException("no window " + title);
		return found;
	}

	static String header(NSWindow w) {
		String h = (w instanceof NSAlertPanel ? "alert" : w.sheetParent != null ? "sheet" : "window") + " \"" + w.title() + "\"";
		return h + (w.isKeyWindow() ? " (key)" : "");
	}

	/** A window as the user sees it: its toolbar, views, open drawers and sheets. */
	static String describe(NSWindow w, String indent) {
		StringBuilder b = new StringBuilder(indent).append(header(w));
		if (w.sheetParent != null) b.append(" on \"").append(w.sheetParent.title()).append("\"");
		if (w instanceof NSAlertPanel) {
			NSAlertPanel a = (NSAlertPanel) w;
			b.append(": ").append(a.message);
			String[] names = {"default", "alternate", "other"};
			for (int i = 0; i < 3; i++) if (a.buttons[i] != null) b.append("  [").append(names[i]).append(": ").append(a.buttons[i]).append("]");
			return b.toString();
		}
		if (w.toolbar() != null) b.append("\n").append(indent).append("  ").append(w.toolbar().describe());
		views(b, w.nib, w.views, indent + "  ");
		for (NSDrawer d : w.drawers) {
			if (d.state() != NSDrawer.OpenState) continue;
			b.append("\n").append(indent).append("  drawer ").append(w.nib.nameOf(d)).append(":");
			views(b, w.nib, d.views, indent + "    ");
		}
		for (NSWindow s : new ArrayList<>(w.sheets)) b.append("\n").append(describe(s, indent + "  "));
		return b.toString();
	}

	private static void views(StringBuilder b, NSNib nib, List<Object> views, String indent) {
		for (Object v : views) {
			b.append("\n").append(indent).append(nib == null ? "" : nib.nameOf(v)).append(": ");
			if (v instanceof NSCell) {
				b.append(((NSCell) v).describe()).append(((NSCell) v).isEnabled() ? "" : "  [disabled]");
				continue;
			}
			NSView view = (NSView) v;
			b.append(view.describe()).append(view.isEnabled() ? "" : "  [disabled]");
			if (view.toolTip().length() > 0) b.append("  (tooltip: ").append(view.toolTip()).append(")");
			if (!(v instanceof NSTabView)) continue;
			// There is no tab command, so every tab is shown, the selected one marked.
			for (NSTabViewItem t : ((NSTabView) v).items) {
				b.append("\n").append(indent).append("  ").append(t == ((NSTabView) v).selectedTabViewItem() ? "* " : "- ").append(t.label()).append(":");
				views(b, nib, t.views, indent + "    ");
			}
		}
	}

	static String screen() {
		StringBuilder b = new StringBuilder("--- screen ---");
		for (NSWindow w : windows()) if (w.sheetParent == null) b.append("\n").append(describe(w, ""));
		NSApplication app = NSApplication.sharedApplication();
		if (app.mainMenu() != null) b.append("\nmenus:").append(app.mainMenu().describe("  "));
		NSImage icon = app.applicationIconImage();
		return b.append("\ndock: ").append(icon == null ? "(none)" : icon.name()).append("\n---").toString();
	}
}
