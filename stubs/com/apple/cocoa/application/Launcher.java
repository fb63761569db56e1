// Stand-in for the Mac's application launcher, which these machines lack: reads Info.plist, loads the
// main nib with NSApplication as File's Owner, tells the delegate that launching finished, prints the
// screen and runs the console (Console) until quit or the end of input.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSNotification;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public final class Launcher {
	public static void main(String[] args) {
		// Every Mac has this folder; the program creates only its own folder inside it.
		new File(System.getProperty("user.home"), "Library/Application Support").mkdirs();
		Console.in = new BufferedReader(new InputStreamReader(System.in));
		NSApplication app = NSApplication.sharedApplication();
		NSNib.load((String) NSBundle.mainBundle().objectForInfoDictionaryKey("NSMainNibFile"), app);
		NSNib.send(app.delegate(), "applicationDidFinishLaunching", new NSNotification("NSApplicationDidFinishLaunchingNotification", app));
		Console.print(Console.screen());
		while (true) Console.next();
	}
}
