// Stand-in for Apple's Cocoa-Java NSImageCell, which these machines lack.
package com.apple.cocoa.application;

public class NSImageCell extends NSCell {
	public void setImageAlignment(int a) {}
	public void setImageFrameStyle(int s) {}
	public void setImageScaling(int s) {}
}
