// Stand-in for Apple's Cocoa-Java NSTabViewItem, which these machines lack: a tab and the views on it.
package com.apple.cocoa.application;

import java.util.ArrayList;
import java.util.List;

public class NSTabViewItem {
	NSTabView tabView;
	final List<Object> views = new ArrayList<>();
	private Object identifier = "";
	private String label = "";

	public Object identifier() {return identifier;}
	public void setIdentifier(Object o) {identifier = o;}
	public String label() {return label;}
	public void setLabel(String s) {label = s;}
}
