// Stand-in for Apple's Cocoa-Java NSTableColumn, which these machines lack.
package com.apple.cocoa.application;

public class NSTableColumn {
	private Object identifier = "";
	private String title = "";

	public Object identifier() {return identifier;}
	public void setIdentifier(Object o) {identifier = o;}
	public String title() {return title;}
	public void setTitle(String s) {title = s;}
	public void setDataCell(NSCell c) {}
}
