/*
 * Stand-in for the monitoring server and the UPS it watches, for the licence server (it always
 * refuses) and for the update-check server: plain stand-ins, because the real ones cannot be had
 * here. Written from what the client sends and reads (Status, StatusUpdate, ConfigUpdate, RegInfo,
 * RegController, MenuHandler.CheckForUpdateThread).
 *
 * Options (all optional): -port N (7001), -account name:password (admin:secret), -evaluation N
 * (days left in the header, 30), -settings FILE (stubs/server-settings.plist), -device FILE
 * (stubs/ups-device.plist), -update-port N (7080, 0 = none), -latest N (latest version number, 43200).
 * The settings are kept in memory only; the UPS readings are read from the device file on every
 * status request, so editing that file is how a power failure is tried.
 * The update check is reached as an HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class MonitorServer implements Runnable
{
	private static final String FORMAT = "MACOSX_XML";
	private static final List<String> STATIC_KEYS = Arrays.asList(Constants.STATUS_KEY_identification,
		Constants.STATUS_KEY_firmware, Constants.STATUS_KEY_model, Constants.STATUS_KEY_sender,
		Constants.STATUS_KEY_builtDate, Constants.STATUS_KEY_connectionType, Constants.STATUS_KEY_serialNumber,
		Constants.STATUS_KEY_battDate, Constants.STATUS_KEY_vBatt, Constants.STATUS_KEY_vLine,
		Constants.STATUS_KEY_vMinLine, Constants.STATUS_KEY_vMaxLine, Constants.STATUS_KEY_vOut,
		Constants.STATUS_KEY_iTemp);

	private static String accountName;
	private static String accountPassword;
	private static int evaluation = 30;
	private static File deviceFile = new File("stubs/ups-device.plist");
	private static NSDictionary settings;
	// the last event (a test mail): code and time in seconds, -1 while there is none
	private static int eventCode = -1;
	private static long eventTime = -1;

	private final Socket sock;
	private BufferedReader in;
	private BufferedWriter out;
	// AUTH on this connection: 0 not tried, 1 succeeded, 2 failed
	private int authState;

	public static void main(String[] args) throws Exception
	{
		int port = 7001;
		int updatePort = 7080;
		int latest = 43200;
		String account = "admin:secret";
		String settingsFile = "stubs/server-settings.plist";
		if (args.length % 2 != 0) usage();
		for (int i = 0; i < args.length; i += 2) {
			String v = args[i + 1];
			switch (args[i]) {
			case "-port": port = Integer.parseInt(v); break;
			case "-account": account = v; break;
			case "-evaluation": evaluation = Integer.parseInt(v); break;
			case "-settings": settingsFile = v; break;
			case "-device": deviceFile = new File(v); break;
			case "-update-port": updatePort = Integer.parseInt(v); break;
			case "-latest": latest = Integer.parseInt(v); break;
			default: usage();
			}
		}
		int colon = account.indexOf(':');
		if (colon < 0) usage();
		// the client sends both encoded this way
		accountName = PreferenceUtils.encode(account.substring(0, colon));
		accountPassword = PreferenceUtils.encode(account.substring(colon + 1));
		settings = (NSDictionary) PropertyListParser.parse(new File(settingsFile));

		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		if (updatePort != 0) startUpdateCheck(updatePort, latest);
		System.out.println("monitoring server stand-in on 127.0.0.1:" + port + ", update check "
			+ (updatePort != 0 ? "on 127.0.0.1:" + updatePort + " (as HTTP proxy)" : "off"));
		while (true) new Thread(new MonitorServer(server.accept())).start();
	}

	private static void usage()
	{
		System.err.println("options: -port N -account name:password -evaluation N -settings FILE -device FILE -update-port N -latest N");
		System.exit(2);
	}

	private static void startUpdateCheck(int port, int latest) throws IOException
	{
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", ex -> {
			// the request line carries the absolute URL http://<update host>/?id=<tag>,<number>,<hex>
			String answer = null;
			String query = ex.getRequestURI().getQuery();
			if (query != null) for (String p : query.split("&")) {
				String[] f = p.startsWith("id=") ? p.substring(3).split(",") : new String[0];
				if (f.length >= 2) {
					try {
						answer = Integer.parseInt(f[1]) < latest ? "TRUE" : "FALSE";
					} catch (NumberFormatException e) {}
				}
			}
			System.out.println("update check " + ex.getRequestURI() + ": " + (answer != null ? answer : "bad request"));
			byte[] body = (answer != null ? "<NewVersion>" + answer + "</NewVersion>\n" : "bad request\n").getBytes(StandardCharsets.US_ASCII);
			ex.getResponseHeaders().set("Content-Type", answer != null ? "text/xml" : "text/plain");
			ex.sendResponseHeaders(answer != null ? 200 : 400, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		http.start();
	}

	private MonitorServer(Socket sock) {this.sock = sock;}

	public void run()
	{
		try (Socket s = sock) {
			in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream()));
			send(Constants.APC_MAGIC + Constants.WELCOME_DELIM + "v" + Constants.VERSION + Constants.WELCOME_DELIM + Constants.PLATFORM
				+ Constants.WELCOME_DELIM + "[" + Constants.R_UNREGISTERED + " (" + evaluation + ")]");
			out.flush();
			String line;
			while ((line = in.readLine()) != null) {
				String[] w = line.split(Constants.DELIM, -1);
				if (w[0].equals(Constants.QUIT)) break;
				command(w);
				out.flush();
			}
		} catch (IOException e) {}
	}

	private void command(String[] w) throws IOException
	{
		String guard;
		switch (w[0]) {
		case Constants.AUTHENTICATE:
			boolean ok = w.length == 3 && w[1].equals(accountName) && w[2].equals(accountPassword);
			authState = ok ? 1 : 2;
			send(ok ? Constants.OK : Constants.ERR);
			return;
		case Constants.GET_STATUS:
		case Constants.GET_DETAILED_STATUS:
			guard = Constants.CK_ACCESS_STATUS;
			break;
		case Constants.GET_CONFIG:
		case Constants.SET_CONFIG:
		case Constants.TEST_MAIL:
		case Constants.REBOOT:
		case Constants.SHUTDOWN:
		case Constants.DIE:
			guard = Constants.CK_ACCESS_CONFIG;
			break;
		default:
			send(Constants.ERR);
			return;
		}
		if (!Constants.CV_ALL.equals(setting(guard)) && authState != 1) {
			send(authState == 0 ? Constants.AUTH : Constants.PERM);
			return;
		}
		switch (w[0]) {
		case Constants.GET_STATUS:
		case Constants.GET_DETAILED_STATUS:
			if (w.length == 2 && w[1].equals(FORMAT)) status(w[0].equals(Constants.GET_DETAILED_STATUS));
			else send(Constants.ERR);
			break;
		case Constants.GET_CONFIG:
			if (w.length == 2 && w[1].equals(FORMAT)) {
				String xml;
				synchronized (settings) {
					xml = xml(settings);
				}
				// no newline in the count: the client reads the rest of the data line itself
				send(Constants.OK);
				send(Constants.BEGIN_DATA + " " + xml.length());
				send(xml);
			} else send(Constants.ERR);
			break;
		case Constants.SET_CONFIG:
			setConfig(w);
			break;
		case Constants.TEST_MAIL:
			boolean filled = Constants.CV_TRUE.equals(setting(Constants.CK_SMTP_ENABLED)) && filled(Constants.CK_SMTP_SERVER)
				&& filled(Constants.CK_SMTP_SENDER) && filled(Constants.CK_SMTP_RECIPIENT);
			synchronized (MonitorServer.class) {
				eventCode = filled ? Constants.ERR_SMTP_TEST_MAIL_OK : Constants.ERR_SMTP_TEST_MAIL_FAIL;
				eventTime = System.currentTimeMillis() / 1000;
			}
			System.out.println("TEST_MAIL: " + (filled ? "mail settings complete, event " : "mail off or incomplete, event ")
				+ (filled ? Constants.ERR_SMTP_TEST_MAIL_OK : Constants.ERR_SMTP_TEST_MAIL_FAIL));
			send(Constants.OK);
			break;
		case Constants.REBOOT:
			System.out.println("REBOOT: the real server would reboot the host now");
			send(Constants.OK);
			break;
		case Constants.SHUTDOWN:
			System.out.println("SHUTDOWN: the real server would shut down the host now");
			send(Constants.OK);
			break;
		case Constants.DIE:
			send(Constants.OK);
			out.flush();
			System.out.println("DIE: the server stops");
			System.exit(0);
		}
	}

	private void status(boolean detailed) throws IOException
	{
		NSDictionary d = new NSDictionary();
		try {
			NSDictionary device = (NSDictionary) PropertyListParser.parse(deviceFile);
			for (String k : device.allKeys())
				if (detailed || !STATIC_KEYS.contains(k)) d.put(k, device.get(k));
		} catch (Exception e) {
			System.out.println("cannot read " + deviceFile + ": " + e);
			send(Constants.ERR);
			return;
		}
		d.put(Constants.STATUS_KEY_lastUpdate, deviceFile.lastModified() / 1000);
		synchronized (MonitorServer.class) {
			if (eventCode != -1) {
				d.put(Constants.STATUS_KEY_errorCode, eventCode);
				d.put(Constants.STATUS_KEY_errorTimestamp, eventTime);
			}
		}
		// here the count includes the final newline, and +END follows
		String xml = xml(d) + Constants.NEWLINE;
		send(Constants.OK);
		send(Constants.BEGIN_DATA + " " + xml.length());
		out.write(xml);
		send(Constants.END_DATA);
	}

	private void setConfig(String[] w) throws IOException
	{
		int n = -1;
		try {
			if (w.length == 3 && w[1].equals(FORMAT)) n = Integer.parseInt(w[2]);
		} catch (NumberFormatException e) {}
		if (n < 0) {
			send(Constants.ERR);
			return;
		}
		send(Constants.DATA);
		out.flush();
		char[] data = new char[n];
		for (int off = 0, r; off < n; off += r)
			if ((r = in.read(data, off, n - off)) < 0) throw new IOException("end of data");
		in.readLine();	// the newline after the data
		NSDictionary d;
		try {
			d = (NSDictionary) PropertyListParser.parse(new String(data).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(Constants.ERR);
			return;
		}
		if (d.containsKey(Constants.CK_REGISTRATION_KEY)) {
			System.out.println("licence request refused (" + Constants.REP_REG_INFO_INVALID + ")");
			send(Constants.ERR + " " + Constants.REP_REG_INFO_INVALID);
			return;
		}
		synchronized (settings) {
			settings.putAll(d);
		}
		send(Constants.OK);
	}

	private static String setting(String key)
	{
		synchronized (settings) {
			NSObject o = settings.get(key);
			return o == null ? null : o.toJavaObject().toString();
		}
	}

	private static boolean filled(String key)
	{
		String v = setting(key);
		return v != null && v.trim().length() > 0 && !v.equals(Constants.INVALID_STRING);
	}

	// XML plist without a final newline, other characters than ASCII written as references
	private static String xml(NSDictionary d)
	{
		String s = d.toXMLPropertyList();
		int end = s.length();
		while (end > 0 && (s.charAt(end - 1) == '\n' || s.charAt(end - 1) == '\r')) end--;
		StringBuilder sb = new StringBuilder(end);
		for (int i = 0, c; i < end; i += Character.charCount(c)) {
			c = s.codePointAt(i);
			if (c < 128) sb.append((char) c);
			else sb.append("&#").append(c).append(';');
		}
		return sb.toString();
	}

	private void send(String line) throws IOException
	{
		out.write(line);
		out.write(Constants.NEWLINE);
	}
}
