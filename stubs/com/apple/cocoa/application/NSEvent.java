// Stand-in for Apple's Cocoa-Java NSEvent, which these machines lack.
package com.apple.cocoa.application;

public class NSEvent {
	public static final int CommandKeyMask = 1 << 20;
}
