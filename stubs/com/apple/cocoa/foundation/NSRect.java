// Stand-in for Apple's Cocoa-Java Foundation class NSRect, which these machines lack.
package com.apple.cocoa.foundation;

public class NSRect {
	private final float x, y, width, height;

	public NSRect() {
		this(0, 0, 0, 0);
	}

	public NSRect(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
