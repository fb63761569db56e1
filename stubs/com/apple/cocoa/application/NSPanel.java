// Stand-in for Apple's Cocoa-Java NSPanel, which these machines lack.
package com.apple.cocoa.application;

public class NSPanel extends NSWindow {
}
