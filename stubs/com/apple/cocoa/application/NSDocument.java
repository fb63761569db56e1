// Stand-in for Apple's Cocoa-Java NSDocument, which these machines lack: what MyDocument calls.
package com.apple.cocoa.application;

public class NSDocument {
	public NSDocument() {}
	public NSDocument(String path, String type) {}
	public void windowControllerDidLoadNib(NSWindowController controller) {}
}
