import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs the program as the README starts it (the launcher of the Cocoa stand-in), in a JVM
 * of its own with user.home set to a test folder, types the given console lines, and returns what it
 * printed. Also starts the server stand-in on a free port.
 */
final class Session {
	private static final String JAVA = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
	private static final String CLASSPATH = System.getProperty("java.class.path");

	/** Starts the program; its console is the process's input, its screen the output. */
	static Process program(Path home, List<String> jvmOptions) throws IOException {
		List<String> command = new ArrayList<>(Arrays.asList(JAVA, "-Duser.home=" + home));
		command.addAll(jvmOptions);
		command.addAll(Arrays.asList("-cp", CLASSPATH, "com.apple.cocoa.application.Launcher"));
		return new ProcessBuilder(command).redirectErrorStream(true).start();
	}

	/** Runs the program with the console lines (the end of input quits it) and returns its output. */
	static String run(Path home, List<String> jvmOptions, String... lines) throws Exception {
		Process p = program(home, jvmOptions);
		p.getOutputStream().write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
		p.getOutputStream().close();
		byte[] out = p.getInputStream().readAllBytes();
		p.waitFor(10, TimeUnit.SECONDS);
		return new String(out, StandardCharsets.UTF_8);
	}

	static String run(Path home, String... lines) throws Exception {
		return run(home, List.of(), lines);
	}

	static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Starts the server stand-in with the options and waits for its start line. */
	static Process server(String... options) throws IOException {
		List<String> command = new ArrayList<>(Arrays.asList(JAVA, "-cp", CLASSPATH, "MonitorServer"));
		command.addAll(Arrays.asList(options));
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		for (int c; (c = in.read()) != '\n';) if (c < 0) throw new IOException("the server stand-in did not start");
		new Thread(() -> {
			try {
				in.transferTo(OutputStream.nullOutputStream());
			} catch (IOException e) {}
		}).start();
		return p;
	}

	/** A copy of a stubs/ plist with the given keys' values replaced, e.g. "ACCESS_STATUS", "<string>USER</string>". */
	static Path plist(Path dir, String name, String... keysAndValues) throws IOException {
		String s = Files.readString(Path.of("stubs", name));
		for (int i = 0; i < keysAndValues.length; i += 2) s = s.replaceFirst("(<key>" + keysAndValues[i] + "</key>\\s*)<[^>]+>[^<]*</[^>]+>", "$1" + keysAndValues[i + 1]);
		return Files.writeString(dir.resolve(name), s);
	}
}
