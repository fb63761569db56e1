// Stand-in for Apple's Cocoa-Java Foundation class NSSelector, which these machines lack. The message
// is sent by reflection.
package com.apple.cocoa.foundation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NSSelector {
	private final String name;
	private final Class<?>[] parameterTypes;

	public NSSelector(String name, Class<?>[] parameterTypes) {
		this.name = name;
		this.parameterTypes = parameterTypes == null ? new Class<?>[0] : parameterTypes.clone();
	}

	// Exceptions of the method come back unwrapped when unchecked, else inside a RuntimeException.
	public Object invoke(Object target, Object[] args) {
		Method m = method(target.getClass());
		if (m == null) throw new IllegalArgumentException("selector " + name + " not implemented by " + target.getClass().getName());
		try {
			m.setAccessible(true);
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof RuntimeException) throw (RuntimeException) t;
			if (t instanceof Error) throw (Error) t;
			throw new RuntimeException(t);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	// The public method with exactly these parameter types, else the first one with as many parameters.
	private Method method(Class<?> c) {
		try {
			return c.getMethod(name, parameterTypes);
		} catch (NoSuchMethodException e) {
			Method[] all = c.getMethods();
			for (int i = 0; i < all.length; i++) {
				if (all[i].getName().equals(name) && all[i].getParameterCount() == parameterTypes.length) return all[i];
			}
			return null;
		}
	}
}
