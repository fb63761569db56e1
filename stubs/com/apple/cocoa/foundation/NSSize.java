// Stand-in for Apple's Cocoa-Java Foundation class NSSize, which these machines lack.
package com.apple.cocoa.foundation;

public class NSSize {
	private final float width;
	private final float height;

	public NSSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public float width() {
		return width;
	}

	public float height() {
		return height;
	}
}
