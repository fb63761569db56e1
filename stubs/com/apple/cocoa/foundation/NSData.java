// Stand-in for Apple's Cocoa-Java Foundation class NSData, which these machines lack.
package com.apple.cocoa.foundation;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

public class NSData {
	private final byte[] data;

	public NSData() {
		data = new byte[0];
	}

	public NSData(byte[] bytes) {
		data = bytes.clone();
	}

	// The file's bytes; empty data when it cannot be read.
	public NSData(File f) {
		byte[] b;
		try {
			b = Files.readAllBytes(f.toPath());
		} catch (IOException e) {
			b = new byte[0];
		}
		data = b;
	}

	public byte[] bytes(int offset, int length) {
		if (offset < 0 || length < 0 || offset + length > data.length) throw new IndexOutOfBoundsException("range " + offset + "+" + length + " of " + data.length + " bytes");
		return Arrays.copyOfRange(data, offset, offset + length);
	}

	public int length() {
		return data.length;
	}

	// file: URLs only; atomically writes a temporary file beside the target, then renames it.
	public boolean writeToURL(URL url, boolean atomically) {
		if (!"file".equals(url.getProtocol())) return false;
		File f;
		try {
			f = new File(url.toURI());
		} catch (URISyntaxException | IllegalArgumentException e) {
			f = new File(url.getPath()); // File.toURL leaves spaces unescaped
		}
		File tmp = null;
		try {
			if (!atomically) {
				Files.write(f.toPath(), data);
				return true;
			}
			tmp = File.createTempFile("." + f.getName() + "-", ".tmp", f.getAbsoluteFile().getParentFile());
			Files.write(tmp.toPath(), data);
			Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			return true;
		} catch (IOException e) {
			if (tmp != null) tmp.delete();
			return false;
		}
	}
}
