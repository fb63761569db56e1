import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper beside Session: the program started as Session.run starts it, but with its console kept
 * open, for what has to happen between two commands (the UPS device file edited, the server stopped).
 * Also the lines that connect a status window, shared by the job tests.
 */
final class Live {
	private final Process p;
	private final Writer in;
	private final StringBuffer out = new StringBuffer();
	private int mark;

	Live(Path home) throws IOException {
		p = Session.program(home, List.of());
		in = new OutputStreamWriter(p.getOutputStream(), StandardCharsets.UTF_8);
		Thread t = new Thread(() -> {
			try (Reader r = new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8)) {
				char[] b = new char[4096];
				for (int n; (n = r.read(b)) > 0;) out.append(b, 0, n);
			} catch (IOException e) {}
		});
		t.setDaemon(true);
		t.start();
		screen();	// the launch screen
	}

	/** Types the lines and a `show`, waits for that screen and returns what was printed since the last step. */
	String step(String... lines) throws IOException {
		in.write(String.join("\n", lines) + "\nshow\n");
		in.flush();
		return screen();
	}

	/** Ends the input (the program quits) and returns all it printed. */
	String end() throws Exception {
		in.close();
		p.waitFor();
		return out.toString();
	}

	private String screen() {
		long end = System.currentTimeMillis() + 20000;
		int i;
		while ((i = out.indexOf("\n---\n", mark)) < 0) {
			if (System.currentTimeMillis() > end || !p.isAlive()) {
				p.destroy();
				fail("no screen came:\n" + out.substring(mark));
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {}
		}
		String s = out.substring(mark, i + 5);
		mark = i + 5;
		return s;
	}

	/** Starts the server stand-in on a free port (update check off unless the options ask) and returns the port. */
	static int server(List<Process> started, String... options) throws IOException {
		int port = Session.freePort();
		List<String> o = new ArrayList<>(List.of("-port", "" + port, "-update-port", "0"));
		o.addAll(Arrays.asList(options));
		started.add(Session.server(o.toArray(new String[0])));
		return port;
	}

	/** Opens a status window on the server stand-in and answers the evaluation sheet of a new connection. */
	static String[] connect(int port, String... more) {
		List<String> l = new ArrayList<>(List.of("menu Quick Connect…", "type connectComboBox 127.0.0.1:" + port, "click connectButton", "wait 1", "answer default"));
		l.addAll(Arrays.asList(more));
		return l.toArray(new String[0]);
	}

	/** The part of out from the first `from` on, up to the next `to` (or the end). */
	static String part(String out, String from, String to) {
		int i = out.indexOf(from);
		if (i < 0) fail("no \"" + from + "\" in:\n" + out);
		int j = out.indexOf(to, i + from.length());
		return out.substring(i, j < 0 ? out.length() : j);
	}
}
