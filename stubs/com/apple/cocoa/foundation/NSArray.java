// Stand-in for Apple's Cocoa-Java Foundation class NSArray, which these machines lack.
package com.apple.cocoa.foundation;

public class NSArray {
	private final Object[] objects;

	public NSArray(Object[] objects) {
		this.objects = objects.clone();
	}

	public int count() {
		return objects.length;
	}

	public Object objectAtIndex(int index) {
		return objects[index];
	}

	// Copies every element into dest; an element of the wrong type gives ClassCastException.
	public void getObjects(Object[] dest) {
		if (dest.length < objects.length) throw new IndexOutOfBoundsException("array of " + dest.length + " for " + objects.length + " objects");
		Class<?> type = dest.getClass().getComponentType();
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] != null && !type.isInstance(objects[i])) throw new ClassCastException(objects[i].getClass().getName() + " cannot be stored in " + type.getName() + "[]");
			dest[i] = objects[i];
		}
	}
}
