// Stand-in for Cocoa's nib loading, which these machines lack. The project's nibs are plain text (see
// STANDIN.md): `name Class key=value ...` a line, `#` comments. Every object is made first, then each
// line is wired in order (in=, target= action=, outlets and set<Key>), then each object that has it
// gets awakeFromNib.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSSelector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class NSNib {
	/** The loaded nibs, the newest last. */
	static final List<NSNib> loaded = new ArrayList<>();

	final Map<String, Object> objects = new LinkedHashMap<>();

	String nameOf(Object o) {
		for (Map.Entry<String, Object> e : objects.entrySet()) if (e.getValue() == o) return e.getKey();
		return null;
	}

	/**
	 * Cocoa's NSNib is made from a name and a bundle, then instantiated with an owner. Here one
	 * static call does both, and it reads a plain-text file from the classpath rather than a
	 * compiled archive.
	 */
	static NSNib load(String nibName, Object owner) {
		NSNib nib = new NSNib();
		nib.objects.put("owner", owner);
		List<List<String>> lines = new ArrayList<>();
		// Only the English.lproj folder is looked in, so no other localization is tried.
		try (InputStream in = NSNib.class.getResourceAsStream("/English.lproj/" + nibName + ".nib")) {
			if (in == null) throw new IllegalStateException("no nib " + nibName);
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String line; (line = r.readLine()) != null;) {
				List<String> tokens = tokens(line);
				if (tokens.size() >= 2) lines.add(tokens);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (List<String> l : lines) if (!nib.objects.containsKey(l.get(0))) nib.objects.put(l.get(0), create(l.get(1)));
		for (List<String> l : lines) {
			Object o = nib.objects.get(l.get(0));
			for (int i = 2; i < l.size(); i++) {
				String key = l.get(i).substring(0, l.get(i).indexOf('='));
				String token = l.get(i).substring(key.length() + 1);
				if (key.equals("action")) send(o, "setAction", new NSSelector(token, new Class[] {Object.class}));
				else if (key.equals("in")) place(o, nib.value(token));
				else set(o, key, nib.value(token));
			}
		}
		for (Object o : nib.objects.values()) {
			if (o instanceof NSWindow) ((NSWindow) o).nib = nib;
		}
		synchronized (loaded) {
			loaded.add(nib);
		}
		for (Object o : nib.objects.values()) send(o, "awakeFromNib");
		return nib;
	}

	/** Splits a line into name, class and key=value tokens; quoted values keep their spaces. */
	private static List<String> tokens(String line) {
		List<String> tokens = new ArrayList<>();
		StringBuilder b = null;
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (!quoted && c == '#') break;
			if (!quoted && Character.isWhitespace(c)) {
				if (b != null) tokens.add(b.toString());
				b = null;
				continue;
			}
			if (b == null) b = new StringBuilder();
			if (quoted && c == '\\') c = line.charAt(++i);
			else if (c == '"') quoted = !quoted;
			b.append(c);
		}
		if (b != null) tokens.add(b.toString());
		return tokens;
	}

	private static Object create(String className) {
		try {
			Class<?> c;
			try {
				c = Class.forName("com.apple.cocoa.application." + className);
			} catch (ClassNotFoundException e) {
				c = Class.forName(className);
			}
			return c.getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("nib: cannot make " + className, e);
		}
	}

	/** `"text"` is a string, a number is an Integer or Double, anything else names an object. */
	private Object value(String token) {
		if (token.startsWith("\"")) return token.substring(1, token.length() - 1);
		if (token.matches("-?[0-9]+")) return Integer.valueOf(token);
		if (token.matches("-?[0-9]*\\.[0-9]+")) return Double.valueOf(token);
		if (!objects.containsKey(token)) throw new IllegalStateException("nib: no object " + token);
		return objects.get(token);
	}

	private static void place(Object o, Object in) {
		if (o instanceof NSView) ((NSView) o).container = in;
		if (in instanceof NSWindow) ((NSWindow) in).views.add(o);
		else if (in instanceof NSDrawer) ((NSDrawer) in).views.add(o);
		else if (in instanceof NSTabViewItem) ((NSTabViewItem) in).views.add(o);
		else if (in instanceof NSTabView) ((NSTabView) in).addTabViewItem((NSTabViewItem) o);
		else if (in instanceof NSMenu) ((NSMenu) in).addItem((NSMenuItem) o);
		else if (in instanceof NSPopUpButton) ((NSPopUpButton) in).addItemObject((NSMenuItem) o);
		else if (in instanceof NSTableView) ((NSTableView) in).addTableColumn((NSTableColumn) o);
		else throw new IllegalStateException("nib: cannot place in " + in);
	}

	/** Sets the public field key (an outlet), else calls set<Key> with the value converted. */
	private static void set(Object o, String key, Object value) {
		try {
			Field f = o.getClass().getField(key);
			f.set(o, value);
			return;
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		String name = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
		for (Method m : o.getClass().getMethods()) {
			if (!m.getName().equals(name) || m.getParameterCount() != 1) continue;
			Object v = convert(value, m.getParameterTypes()[0]);
			if (v == null) continue;
			try {
				m.invoke(o, v);
				return;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("nib: " + name, e);
			}
		}
		throw new IllegalStateException("nib: " + o.getClass().getSimpleName() + " has no " + key);
	}

	private static Object convert(Object v, Class<?> t) {
		if (v instanceof Number) {
			Number n = (Number) v;
			if (t == int.class || t == Integer.class) return Integer.valueOf(n.intValue());
			if (t == double.class || t == Double.class) return Double.valueOf(n.doubleValue());
			if (t == float.class || t == Float.class) return Float.valueOf(n.floatValue());
			if (t == boolean.class) return Boolean.valueOf(n.intValue() != 0);
		}
		return t.isInstance(v) ? v : null;
	}

	/** Sends a message if the target has a public method of that name and argument count; else null. */
	static Object send(Object target, String name, Object... args) {
		if (target == null) return null;
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) return new NSSelector(name, m.getParameterTypes()).invoke(target, args);
		}
		return null;
	}
}
