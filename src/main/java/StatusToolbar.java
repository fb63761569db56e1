/*
 * Builds and runs the toolbar of a status window from the toolbarItems table in Constants. Each
 * row there gives id, label, palette label, tooltip and image name, and toolbarDefaultItems lists
 * row indexes. The allowed and default id arrays are built once in static fields and shared by
 * every instance, while the item objects are built for each window. Clicks go to toolbarClicked,
 * which dispatches on the item id to the Status object that is the window's delegate. Validation
 * enables connect only while disconnected, and disconnect, config, power and model only while
 * connected.
 */
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSToolbar;
import com.apple.cocoa.application.NSToolbarItem;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSSelector;

public class StatusToolbar
  extends NSObject
  implements NSToolbar.Delegate,
	     Constants
{
  public NSWindow window;
  private Status status;
  /**
   * Static and filled lazily by the first awakeFromNib, then reused by every toolbar.
   */
  private static NSArray allowedItems;
  private static NSArray defaultItems;
  private NSToolbarItem[] items;
  private static NSSelector toolbarAction;

  /*
   * Actions
   */

  public void customize(Object sender) { }

  public void showhide(Object sender) { }

  public void awakeFromNib() {
    // The window's delegate must already be a Status when the nib wakes.
    status = (Status) window.delegate();
    if (toolbarAction == null) {
      toolbarAction = new NSSelector("toolbarClicked",
				     new Class[] {
				       Object.class
				     });
    }

    if (allowedItems == null) {
      String [] ids = new String[toolbarItems.length];
      for (int i = 0; i < toolbarItems.length; i++) {
	ids[i] = toolbarItems[i][0];
      }
      allowedItems = new NSArray(ids);
    }

    if (defaultItems == null) {
      String [] ids = new String[toolbarDefaultItems.length];
      for (int i = 0; i < toolbarDefaultItems.length; i++) {
	// Default entries are row indexes into toolbarItems, turned into ids here.
	ids[i] = toolbarItems[toolbarDefaultItems[i]][0];
      }
      defaultItems = new NSArray(ids);
    }

    items = new NSToolbarItem[toolbarItems.length];

    for (int j = 0; j < toolbarItems.length; j++) {
      // A row with a null label gets no item, so toolbarItemForItemIdentifier returns null for
      // that id.
      if (toolbarItems[j][1] != null) {
	items[j] = new NSToolbarItem(toolbarItems[j][0]);
	items[j].setAction(toolbarAction);
	items[j].setTarget(this);
	items[j].setLabel(toolbarItems[j][1]);
	items[j].setPaletteLabel(toolbarItems[j][2]);
	items[j].setToolTip(toolbarItems[j][3]);
	items[j].setImage(NSImage.imageNamed(toolbarItems[j][4]));
      }
    }

    NSToolbar toolbar = new NSToolbar("StatusToolbar");
    toolbar.setAllowsUserCustomization(true);
    // The user's customization is saved and restored under the "StatusToolbar" identifier.
    toolbar.setAutosavesConfiguration(true);
    toolbar.setDelegate(this);
    window.setToolbar(toolbar);
    toolbar.setVisible(true);
  }

  public NSArray toolbarAllowedItemIdentifiers(NSToolbar toolbar) {
    return allowedItems;
  }

  public NSArray toolbarDefaultItemIdentifiers(NSToolbar toolbar) {
    return defaultItems;
  }

  public NSToolbarItem toolbarItemForItemIdentifier(NSToolbar toolbar, String s, boolean willBeInserted) {
    // A linear search by id; slot i of items corresponds to row i of toolbarItems.
    for (int i = 0; i < items.length; i++) {
      if (toolbarItems[i][0].equals(s)) {
	return items[i];
      }
    }
    return null;
  }

  public boolean validateToolbarItem(NSToolbarItem source) {
    String id = source.itemIdentifier();
    // "c" (connect) is usable only while disconnected; the ids on the next branch need a live
    // connection.
    if (id.equals("c")) {
      return !status.isConnected();
    }
    else if (id.equals("d") || id.equals("cf") || id.equals("p") || id.equals("m")) {
      return status.isConnected();
    }

    return true;
  }

  public void toolbarClicked(Object sender) {
    String id = ((NSToolbarItem) sender).itemIdentifier();

    // Any id not matched here is ignored on click.
    if (id.equals("c")) {
      status.connect();
    }
    else if (id.equals("d")) {
      status.disconnect();
    }
    else if (id.equals("m")) {
      status.toggleDrawer(Status.MODEL);
    }
    else if (id.equals("p")) {
      status.toggleDrawer(Status.POWER);
    }
    else if (id.equals("cf")) {
      status.showConfig();
    }
  }

  public NSArray toolbarSelectableItemIdentifiers(NSToolbar toolbar) {
    return null;
  }
}
