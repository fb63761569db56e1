import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWorkspace;
import com.apple.cocoa.foundation.NSCoder;
import com.apple.cocoa.foundation.NSRect;

import java.net.MalformedURLException;
import java.net.URL;

public class URLTextField extends NSTextField {
  /**
   * Null means the URL is derived from the visible text on each click.
   */
  String myURL;

  public URLTextField() {
    super();
    myURL = null;
  }

  public URLTextField(NSRect frame) {
    super (frame);
    myURL = null;
  }

  protected URLTextField(boolean inJavaHeap, int retainCount) { super (inJavaHeap, retainCount); }

  protected URLTextField(NSCoder coder, long selfPointer) {
    super (coder, selfPointer);
  }

  public void setURL(String newURL) {
    myURL = newURL;
  }

  public void mouseEntered(NSEvent event) {
  }

  public void mouseExited(NSEvent event) {
  }

  public void mouseDown (NSEvent event) {
    String synthURL = null;
    URL targetURL;

    // Sets a process-wide system property on every click, before the URL is built.
    System.setProperty("java.protocol.handler.pkgs",
		       "com.sun.net.ssl.internal.www.protocol");

    if (myURL == null) {
      // The text keeps its case; only the "mailto:" check ignores it.
      synthURL = stringValue();
      boolean mail = synthURL.toLowerCase().startsWith("mailto:");
      // Text containing '@' and no "://" is treated as an e-mail address
      if (synthURL.indexOf('@') != -1 && synthURL.indexOf("://") == -1 && !mail)
        synthURL = new StringBuffer().append("mailto:").append(synthURL).toString();
      else
        if (synthURL.indexOf("://") == -1 && !mail)
          synthURL = new StringBuffer().append("http://").append(synthURL).toString();
    }
    else {
      synthURL = myURL;
    }

    try {
      // Text that still fails to form a URL makes the click do nothing.
      targetURL = new URL (synthURL);
    }
    catch (MalformedURLException mue) {
      return;
    }

    NSWorkspace.sharedWorkspace().openURL(targetURL);
  }
}
