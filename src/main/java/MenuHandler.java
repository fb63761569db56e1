/*
 * Acts as the application delegate and main-menu controller for a client that opens one Status
 * window per server. On startup, awakeFromNib loads the favorite servers (SERVER_LIST) and the
 * recent addresses (CONNECT_LIST) from files, writes them back, and builds the Favorites and
 * Recently Used menus. Each menu item's tag records its list and position. Menu items, the
 * quick-connect panel and auto-start entries all go through openConnection, which reuses or
 * creates a Status window held in STATUS_WINDOWS. At launch a background thread checks for updates
 * while the main thread waits on it, and on quit the lists are saved again.
 */
import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSComboBox;
import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.application.NSWorkspace;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSSelector;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class MenuHandler implements Constants {

  /**
   * Expiry instant in epoch milliseconds, set in awakeFromNib; while it is still 0, checkTimeBomb
   * reports expiry.
   */
  public static long TIMEBOMB = 0;

  public NSPanel aboutPanel;
  public NSTextField copyrightTextField, versionTextField;

  public NSButton addToFavoritesButton, connectButton, enableAutoConnectButton;
  public NSComboBox connectComboBox;
  public NSPanel connectPanel;

  public NSMenu favoritesMenu, mainMenu, recentlyUsedMenu;
  public NSMenuItem registerItem;

  /**
   * Always kept at index 0 of favoritesMenu with tag -1, which openConnection maps to
   * localhostEntry, whose address is null.
   */
  private NSMenuItem localhost;
  private ServerEntry localhostEntry;

  /**
   * Shared action for every connection menu item; it must exist before any menu is built.
   */
  private NSSelector openConnectionSelector;

  private NSWindow splash;

  public void about(final Object sender) {
    aboutPanel.center();
    aboutPanel.orderFront(this);
  }

  /**
   * Whitespace-only input does nothing and leaves the panel open. A checked favorites box stores a
   * new entry whose name and address are both the text; otherwise the bare text is opened and
   * matched against favorites by address.
   */
  public void connectButtonPressed(final Object sender) {
    final String text = this.connectComboBox.stringValue().trim();
    if (text.length() > 0) {
      this.connectPanel.performClose(this);
      if (this.addToFavoritesButton.state() == NSCell.OnState) {
        final ServerEntry e = new ServerEntry();
        e.setName(text);
        e.address = text;
        // Auto-connect counts only while its checkbox is enabled, which favoritesChecked ties to
        // the favorites box.
        e.setStartUpItem(this.enableAutoConnectButton.isEnabled() && (this.enableAutoConnectButton.state() == NSCell.OnState));

        SERVER_LIST.add(e);
        SERVER_LIST.resort();
        this.updateFavoritesMenu();

        if ((SERVER_MANAGER.window() != null) && SERVER_MANAGER.window().isVisible()) {
          SERVER_MANAGER.reload();
        }

        this.openConnection(e);
      } else {
        this.openConnection(text);
      }
      // A reused address moves one step toward the front on each use: index 3 swaps with 2, while
      // index 0 stays put. A negative index means it is not listed yet, so it is appended.
      final int i = CONNECT_LIST.comboBoxIndexOfItem(this.connectComboBox, text);
      if (i > 0) {
        CONNECT_LIST.swap(i, i - 1);
      } else if (i < 0) {
        CONNECT_LIST.add(text);
      }
      this.updateRecentlyUsedMenu();
    }
  }

  public void favoritesChecked(final Object sender) {
    // Unchecking favorites disables the auto-connect box but keeps its state, which
    // connectButtonPressed then ignores.
    this.enableAutoConnectButton.setEnabled(this.addToFavoritesButton.state() == NSCell.OnState);
  }

  public void openServerManagement(final Object sender) {
    SERVER_MANAGER.showWindow(this);
  }

  /**
   * Each opening resets both checkboxes. Text from the previous opening is kept; an empty field
   * gets the first recent address, and an empty recent list gives "localhost".
   */
  public void openQuickConnect(final Object sender) {
    this.enableAutoConnectButton.setEnabled(false);
    this.addToFavoritesButton.setState(NSCell.OffState);
    this.connectPanel.center();
    this.connectPanel.makeKeyAndOrderFront(this);
    if (CONNECT_LIST.size() == 0) {
      this.connectComboBox.setStringValue("localhost");
    } else if (this.connectComboBox.stringValue().length() == 0) {
      this.connectComboBox.setStringValue(CONNECT_LIST.get(0));
    }
    this.connectComboBox.selectText(this);
  }

  public void preferencesSelected(final Object sender) {}

  /**
   * The delegate is set first so the launch, reopen and terminate callbacks below reach this
   * object.
   */
  public void awakeFromNib() {
    NSApplication.sharedApplication().setDelegate(this);
    NSApplication.sharedApplication().setApplicationIconImage(DEFAULT_DOCK_ICON);

    try {
      // A parse failure leaves TIMEBOMB at 0, which checkTimeBomb treats as expired.
      final SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
      final Date d = s.parse("2004-01-17");
      TIMEBOMB = d.getTime();
    } catch (final ParseException pe) {}

    this.showSplashScreen();

    // Lists are read only from readable regular files. They are then written back whenever the
    // config directory exists, so both files exist after the first launch.
    final File f = new File(SERVER_FILE);
    if (f.exists() && f.canRead() && f.isFile()) {
      SERVER_LIST.readFromFile(f);
    }
    final File configDirectory = new File(CONFIG_PATH);
    if (!configDirectory.exists()) {
      // mkdir creates only the last path element; if that fails, the exists checks below skip both
      // writes.
      configDirectory.mkdir();
    }
    if (configDirectory.exists()) {
      SERVER_LIST.writeToFile(f);
    }


    final File g = new File(CONNECT_FILE);
    if (g.exists() && g.canRead() && g.isFile()) {
      CONNECT_LIST.readFromFile(g);
    }
    this.connectComboBox.setDataSource(CONNECT_LIST);
    if (configDirectory.exists()) {
      CONNECT_LIST.writeToFile(g);
    }

    // selector for openConnection(Object)
    this.openConnectionSelector = new NSSelector("openConnection", new Class[] {Object.class});

    this.localhost = new NSMenuItem("Localhost", this.openConnectionSelector, "l");
    this.localhost.setTarget(this);
    this.localhost.setTag(-1);
    this.localhostEntry = new ServerEntry();
    this.localhostEntry.setName("Localhost");
    this.localhostEntry.address = null;
    this.favoritesMenu.addItem(this.localhost);

    this.updateFavoritesMenu();
    this.updateRecentlyUsedMenu();
    // Runs after the menus are built, because opening connections can depend on the list indexes
    // those menus use.
    this.openAutoStartItems();
    this.initAboutScreen();
    this.hideSplashScreen();
  }

  public void updateFavoritesMenu() {
    // Stops at index 1 so the permanent Localhost item survives each rebuild.
    for (int i = this.favoritesMenu.numberOfItems() - 1; i > 0; i--) {
      this.favoritesMenu.removeItemAtIndex(i);
    }
    // Locked so the size and the get calls see the same list as other code that locks SERVER_LIST.
    synchronized (SERVER_LIST) {
      if (SERVER_LIST.size() > 0) {
        this.favoritesMenu.addItem(NSMenuItem.separatorItem());
        for (int i = 0; i < SERVER_LIST.size(); i++) {
          final NSMenuItem m = new NSMenuItem();
          m.setTitle(SERVER_LIST.get(i).getName());
          m.setAction(this.openConnectionSelector);
          m.setTarget(this);
          // Tags start at 100 and step by 100 (third favorite gives 300), and openConnection
          // divides them back into an index.
          m.setTag((i + 1) * 100);
          // The first ten favorites get Command-0 through Command-9, in that order.
          if (i < 10) {
            m.setKeyEquivalentModifierMask(NSEvent.CommandKeyMask);
            m.setKeyEquivalent(Integer.toString(i));
          }
          this.favoritesMenu.addItem(m);
        }
      }
    }
  }

  public void updateRecentlyUsedMenu() {
    while (this.recentlyUsedMenu.numberOfItems() > 0) {
      this.recentlyUsedMenu.removeItemAtIndex(0);
    }
    synchronized (CONNECT_LIST) {
      if (CONNECT_LIST.size() > 0) {
        for (int i = 0; i < CONNECT_LIST.size(); i++) {
          final NSMenuItem m = new NSMenuItem();
          m.setTitle(CONNECT_LIST.get(i));
          m.setAction(this.openConnectionSelector);
          m.setTarget(this);
          // Negative tags mark recent items: index 0 gives -100, index 4 gives -500. These items
          // get no key equivalents.
          m.setTag(-(i + 1) * 100);
          this.recentlyUsedMenu.addItem(m);
        }
      }
    }
  }

  /**
   * Opens every startup entry in list order; any already open window is just brought forward.
   */
  public void openAutoStartItems() {
    synchronized (SERVER_LIST) {
      for (int i = 0; i < SERVER_LIST.size(); i++) {
        if (SERVER_LIST.get(i).isStartUpItem()) {
          this.openConnection(SERVER_LIST.get(i));
        }
      }
    }
  }

  // Can be called either from menu or directly from connect dialog
  public void openConnection(Object o) {
    // Resolves the request to a ServerEntry. Menu tags select a recent string, a favorite, or
    // localhost; a ServerEntry is used as is; a String is looked up among favorites by address.
    ServerEntry e = null;
    if (o instanceof NSMenuItem) {
      // Integer division undoes the tags: -300 / -100 - 1 gives recent index 2, 200 / 100 - 1
      // gives favorite 1, and -1 falls through to localhost.
      final int t = ((NSMenuItem) o).tag();
      if (t <= -100) {
        // The menu item is swapped for its string, so the String branch below handles it.
        o = CONNECT_LIST.get((t / (-100)) - 1);
      } else if (t >= 100) {
        e = SERVER_LIST.get((t / 100) - 1);
      } else {    // > -100 && < 100
        e = this.localhostEntry;
      }
    } else if (o instanceof ServerEntry) {
      e = (ServerEntry) o;
    }

    if (o instanceof String) {
      final String s = (String) o;
      synchronized (SERVER_LIST) {
        final int count = SERVER_LIST.size();
        // No break, so the last favorite with that address wins. Setting o to the entry switches
        // the window search below to identity.
        for (int i = 0; i < count; i++) {
          if (s.equals(SERVER_LIST.get(i).address)) {
            e = SERVER_LIST.get(i);
            o = e;
          }
        }
      }
      if (e == null) {
        // An unmatched string gets a throwaway entry that is never added to SERVER_LIST.
        e = new ServerEntry();
        e.setName(s);
        e.address = s;
      }
    }

    if (e != null) {
      synchronized (STATUS_WINDOWS) {
        final int count = STATUS_WINDOWS.size();
        // A plain string is matched by address, so typing the same host twice reuses its window.
        // Entries are matched by identity, so two favorites with one address each get their own
        // window.
        if (o instanceof String) {
            final String s = e.address;
            for (int i = 0; i < count; i++) {
                if (s.equals(((Status) STATUS_WINDOWS.get(i)).getEntry().address)) {
                    ((Status) STATUS_WINDOWS.get(i)).showWindow(this);
                    return;
                }
            }
        } else {
            for (int i = 0; i < count; i++) {
                if (((Status) STATUS_WINDOWS.get(i)).getEntry() == e) {
                    ((Status) STATUS_WINDOWS.get(i)).showWindow(this);
                    return;
                }
            }
        }
        // A window is registered only when no existing one matched.
        final Status s = new Status();
        s.setEntry(e);
        s.showWindow(this);
        STATUS_WINDOWS.add(s);
      }
    }
  }

  public void showSplashScreen() {
        return;

  }

  public void hideSplashScreen() {
    // Only acts if a splash window was ever assigned.
    if (this.splash != null) {
      this.splash.orderOut(this);
    }
  }

  public boolean checkTimeBomb() {
    final long now = System.currentTimeMillis();
    // True while the current time is before TIMEBOMB.
    return (TIMEBOMB - now) > 0;
  }

  /**
   * Builds the About texts from the main bundle's Info.plist keys; for example, values 1.2 and 7
   * give "Version 1.2 (7)".
   */
  public void initAboutScreen() {
    this.aboutPanel.setBackgroundColor(NSColor.whiteColor());
    final String buildVersion = NSBundle.mainBundle().objectForInfoDictionaryKey("CFBundleVersion").toString();
    final String buildSubversion = NSBundle.mainBundle().objectForInfoDictionaryKey("EQBuildSubversion").toString();

    final String version = "Version " + buildVersion + " (" + buildSubversion + ")";
    final String copyright = NSBundle.mainBundle().objectForInfoDictionaryKey("CFBundleGetInfoString").toString();
    this.versionTextField.setStringValue(version);
    this.copyrightTextField.setStringValue(copyright);
  }

  /**
   * Windows are closed before the lists are written, so the saved files reflect the final state.
   */
  public void applicationWillTerminate(final NSApplication app) {
    SERVER_MANAGER.close();
    synchronized (STATUS_WINDOWS) {
      // Backwards, as each close removes its window from the list.
      for (int i = STATUS_WINDOWS.size() - 1; i >= 0; i--) {
        ((Status) STATUS_WINDOWS.get(i)).close();
      }
    }
    SERVER_LIST.writeToFile(new File(SERVER_FILE));
    CONNECT_LIST.writeToFile(new File(CONNECT_FILE));
    NSApplication.sharedApplication().setApplicationIconImage(DEFAULT_DOCK_ICON);
  }

  /**
   * When no window is visible, a Dock reopen shows quick-connect. Returning false then tells the
   * application to do nothing further itself.
   */
  public boolean applicationShouldHandleReopen(final NSApplication app, final boolean hasVisibleWindows) {
    if (!hasVisibleWindows) {
      this.openQuickConnect(this);
    }
    return hasVisibleWindows;
  }

  /**
   * Blocks here for up to four seconds. Quick-connect appears only if no auto-start entry opened a
   * window.
   */
  public void applicationDidFinishLaunching(final NSNotification not) {
    this.checkForUpdate(this);
    if (STATUS_WINDOWS.size() <= 0) {
      this.openQuickConnect(this);
    }
  }

  /**
   * Runs on a worker thread that checkForUpdate polls. done is set last, so once it reads true,
   * update holds the final answer; both flags are volatile so the poller sees the writes.
   */
  private class CheckForUpdateThread implements Runnable {

    private volatile boolean done = false;
    private volatile boolean update = false;

    private boolean verbose;

    public boolean done() {
      return this.done;
    }

    public boolean update() {
      return this.update;
    }

    public CheckForUpdateThread(final boolean verbose) {
      this.verbose = verbose;
    }

    // returns the mac address as string
    private String getMacAddress() {
        try { // read the first ethernet address from ifconfig
            final String[] commands = new String[] {"/bin/sh", "-c", "/sbin/ifconfig | /usr/bin/grep -e \"ether \\([0-9a-f]\\{2\\}[:-]\\)\\{5\\}[0-9a-f]\\{2\\}\" | /usr/bin/sed \"s/.*ether //\""};
            final Process p = Runtime.getRuntime().exec(commands);

            final BufferedReader b = new BufferedReader(new InputStreamReader(p.getInputStream()));
            final String address = b.readLine();
            b.close();

            try {
                p.waitFor();
            } catch (final InterruptedException ie) {}
            return (address != null) ? address : "";
        } catch (final IOException ioe) {
            return "";
        }
    } //getMacAddress

    /**
     * Weighs five dot-separated parts by 10000, 1000, 100, 10 and 1, so "1.2.3.4.5" gives 12345.
     * Any non-numeric part gives 0.
     */
    private int versionAsNumber() {
        final StringTokenizer st = new StringTokenizer(UPDATE_VERSION, ".");
        int i = 0;
        try {
            i = Integer.parseInt(st.nextToken()) * 10000;
            i += Integer.parseInt(st.nextToken()) * 1000;
            i += Integer.parseInt(st.nextToken()) * 100;
            i += Integer.parseInt(st.nextToken()) * 10;
            i += Integer.parseInt(st.nextToken()) * 1;
        } catch (final NumberFormatException nfe) {
            i = 0;
        }

        return i;
    } //versionAsNumber

    public void run() {
      try {
          final MessageDigest md5 = MessageDigest.getInstance("MD5");
          final StringBuffer md5Mac = new StringBuffer();
          // Only the first half of the MD5 digest (8 of 16 bytes) is hex-encoded, giving 16
          // characters. Masking with 0xFF keeps bytes in 0..255, and the padding turns 0x0A into
          // "0a".
          final byte digest[] = md5.digest(this.getMacAddress().getBytes("US-ASCII"));
          {
            final StringBuffer s = new StringBuffer();
            for (int i = 0; i < (digest.length >> 1); i++) {
              s.delete(0, s.length());
              s.append(Integer.toHexString(0x00FF & digest[i]));
              if (s.length() == 1) {
                s.insert(0, '0');
              }
              md5Mac.append(s);
            }
          }

          // The query carries a product id, the numeric version and the hashed machine id,
          // separated by commas.
          final URL u = new URL("http://update.vendor.example/?id=ApcT,"
              + this.versionAsNumber() + ","
              + md5Mac.toString());
          final byte iob[] = new byte[1500];
          int n;
          final StringBuffer s = new StringBuffer();

          final InputStream in = u.openStream();
          // Reads the whole response in 1500-byte chunks until read returns -1 at end of stream.
          while ((n = in.read(iob)) > 0) {
            s.append(new String(iob, 0, n, "US-ASCII"));
          }

          for (int i = 0; i < s.length(); i++) {
              if ((s.charAt(i) == '\n') || (s.charAt(i) == '\r')) {
                  // Stepping i back rechecks the character that slid into place, so both
                  // characters of "\r\n" are removed.
                  s.deleteCharAt(i--);
              }
          }
          // Splitting on '<', '/' and '>' turns "<NewVersion>TRUE</NewVersion>" into "NewVersion",
          // "TRUE", "NewVersion". The token after a NewVersion token decides the result, and any
          // other value keeps scanning.
          final StringTokenizer st = new StringTokenizer(s.toString(), "</>");
          String t;
          while (st.hasMoreTokens()) {
              t = st.nextToken();
              if (t.equalsIgnoreCase("NewVersion")) {
                  t = st.nextToken();
                  if (t.equalsIgnoreCase("TRUE")) {
                      this.update = true;
                      break;
                  } else if (t.equalsIgnoreCase("FALSE")) {
                      break;
                  }
              }
          }
      } catch (final MalformedURLException mue) {
        // Any of these failures leaves update false, and done is still set below.
        this.update = false;
      } catch (final IOException ioe) {
        this.update = false;
      } catch (final NoSuchAlgorithmException aae) {
        this.update = false;
      }
      this.done = true;
    }

  }

  public void checkForUpdate(final Object sender) {
    long timeout;
    // A menu request waits up to 30 seconds and reports even when nothing is found. The launch
    // check waits 4 seconds and stays silent.
    if (sender instanceof NSMenuItem) {
      timeout = 30000;
    } else {
      timeout = 4000;
    }
    final CheckForUpdateThread cfut = new CheckForUpdateThread(sender instanceof NSMenuItem);
    final Thread t = new Thread(cfut);
    t.start();
    final long time = System.currentTimeMillis();
    // Polls every 50 ms. After a timeout the worker keeps running, but its result is ignored.
    while (!cfut.done() && ((System.currentTimeMillis() - time) < timeout)) {
      try {
        Thread.sleep(50);
      } catch (final InterruptedException ie) {}
    } //sleep

    if (cfut.done() && cfut.update()) {
      // Only the default Download button opens the download page in the browser.
      if (NSAlertPanel.runInformationalAlert(
          NSBundle.localizedString("UPDATE_AVAILABLE"),
          NSBundle.localizedString("UPDATE_NOW"),
          NSBundle.localizedString("DOWNLOAD_BUTTON"),
          NSBundle.localizedString("CANCEL_BUTTON"),
          null) == NSAlertPanel.DefaultReturn) {
        try {
          NSWorkspace.sharedWorkspace().openURL(new URL("http://www.product.example/download"));
        } catch (final MalformedURLException mue) {
        }
      } //if
    } else if (sender instanceof NSMenuItem) {
      // Shown both on a timeout and when the server says there is no new version.
      NSAlertPanel.runInformationalAlert(
          NSBundle.localizedString("NO_UPDATE_AVAILABLE"),
          NSBundle.localizedString("CHECK_LATER"),
          null, null, null);
    }
  } //checkForUpdate

  private void showDemoWarning() {
    final StringBuffer sb = new StringBuffer(DEMO_TEXT.length() + 100);
    // The message shows the expiry date while time remains, or the expired notice otherwise. After
    // an expired notice the process exits once the alert is dismissed.
    final boolean expired = !this.checkTimeBomb();
    sb.append(DEMO_TEXT);
    if (!expired) {
      sb.append("\n\n").append(NSBundle.localizedString("EXPIRE")).append(" ");
      sb.append(new SimpleDateFormat().format(new Date(TIMEBOMB)));
    } else {
      sb.append("\n\n").append(NSBundle.localizedString("EXPIRED"));
    }
    NSAlertPanel.runInformationalAlert(
        NSBundle.localizedString("DEMO_WARNING"),
        sb.toString(),
        null, null, null);
    if (expired) {
      System.exit(0);
    }
  }

  public void register(final Object sender) {
    // Only the key window, and only if it is connected, shows registration. Any other case ends at
    // the alert below.
    synchronized (STATUS_WINDOWS) {
      for (int i = 0; i < STATUS_WINDOWS.size(); i++) {
        if (((Status) STATUS_WINDOWS.get(i)).isKeyWindow()) {
          if (((Status) STATUS_WINDOWS.get(i)).isConnected()) {
              ((Status) STATUS_WINDOWS.get(i)).showRegistration();
            return;
          }
        }
      }
    }
    NSAlertPanel.runInformationalAlert(
        NSBundle.localizedString("NO_REGISTRATION_WITHOUT_CONNECTION_TITLE"),
        NSBundle.localizedString("NO_REGISTRATION_WITHOUT_CONNECTION_MESSAGE"),
        null, null, null);
  }

}
