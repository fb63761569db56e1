// Stand-in for Apple's Cocoa-Java Foundation class NSAutoreleasePool, which these machines lack. Java's
// garbage collector frees the objects, so a pool is only a number.
package com.apple.cocoa.foundation;

import java.util.concurrent.atomic.AtomicInteger;

public class NSAutoreleasePool {
	private static final AtomicInteger pools = new AtomicInteger();

	private NSAutoreleasePool() {
	}

	public static int push() {
		return pools.incrementAndGet();
	}

	public static void pop(int pool) {
	}
}
