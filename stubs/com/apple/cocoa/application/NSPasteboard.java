// Stand-in for Apple's Cocoa-Java NSPasteboard, which these machines lack (named in signatures only).
package com.apple.cocoa.application;

public class NSPasteboard {
}
