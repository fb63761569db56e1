// Stand-in for Apple's Cocoa-Java NSColor, which these machines lack: the colours the code names.
package com.apple.cocoa.application;

public class NSColor {
	private static final NSColor BLACK = new NSColor("black"), GRAY = new NSColor("grey"), WHITE = new NSColor("white");
	private final String name;

	private NSColor(String name) {this.name = name;}

	public static NSColor blackColor() {return BLACK;}
	public static NSColor grayColor() {return GRAY;}
	public static NSColor whiteColor() {return WHITE;}
	public String toString() {return name;}
}
