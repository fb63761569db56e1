// Stand-in for Apple's Cocoa-Java NSView, which these machines lack: a view knows the window, drawer
// or tab it was placed in by its nib, and its tooltip.
package com.apple.cocoa.application;

public class NSView {
	Object container;
	private String toolTip = "";

	public NSWindow window() {
		Object c = container;
		while (c instanceof NSTabViewItem) c = ((NSTabViewItem) c).tabView.container;
		if (c instanceof NSDrawer) c = ((NSDrawer) c).parentWindow();
		return (NSWindow) c;
	}

	public String toolTip() {return toolTip;}
	public void setToolTip(String s) {toolTip = s == null ? "" : s;}
	public boolean isEnabled() {return true;}
	public void mouseDown(NSEvent event) {}
	String describe() {return "";}
}
