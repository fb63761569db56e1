// Stand-in for Apple's Cocoa-Java NSImageView, which these machines lack; an editable one takes an
// image file dropped on it.
package com.apple.cocoa.application;

public class NSImageView extends NSControl {
	private NSImage image;
	private boolean editable;

	public NSImage image() {return image;}
	public void setImage(NSImage i) {image = i;}
	public boolean isEditable() {return editable;}
	public void setEditable(boolean b) {editable = b;}
	String describe() {return image == null ? "(no image)" : "image " + image.name();}
}
