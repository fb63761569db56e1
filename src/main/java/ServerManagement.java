/*
 * Backs a window that lists the shared SERVER_LIST in a four-column table and lets the user add,
 * edit, remove, connect to and sort server entries. Adding and editing are handed to the
 * ServerOption sheet, and that sheet calls back into addEntry, resort and reload. Removal first
 * shows a confirmation sheet whose callback, removalDidEnd, does the actual delete. The first
 * showWindow call must come from a MenuHandler, because that call binds the table's data source
 * and stores the handler that reload needs. Closing the window writes the list to SERVER_FILE.
 */
import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSButtonCell;
import com.apple.cocoa.application.NSImageCell;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.application.NSTextFieldCell;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.application.NSWindowController;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSSize;

import java.io.File;

public
class ServerManagement
  extends NSWindowController
  implements NSTableView.Notifications, Constants {

  public NSButton connectButton;
  public NSButton editButton;
  public NSPanel optionPanel;
  public NSButton removeButton;

  public NSTableView serverTable;
  public NSTableColumn serverTableCol0;
  public NSTableColumn serverTableCol1;
  public NSTableColumn serverTableCol2;
  public NSTableColumn serverTableCol3;

  /**
   * Built in awakeFromNib with the (NSWindow, int, Object) signature of removalDidEnd, so the
   * confirmation sheet can call that method when it ends.
   */
  private NSSelector removalSelector;
  /**
   * Taken from the option panel's delegate in awakeFromNib, so it is null before the nib has
   * loaded.
   */
  private ServerOption opController;
  /**
   * Set only by the first showWindow call that comes from a MenuHandler; reload dereferences it.
   */
  private MenuHandler mainMenuHandler;

  public void addButtonPressed (Object sender) {
    opController.awake(null, this, window());
  }


  public void connectButtonPressed (Object sender) {
    // Passes the entry at the first selected row, or null when getSelectedItem finds no selection.
    mainMenuHandler.openConnection(getSelectedItem());
  }

  public void editButtonPressed (Object sender) {
    // The table's double action also lands here with the table as sender. A double-click on the
    // header has clickedRow() below zero and is ignored.
    if (sender instanceof NSTableView &&
	serverTable.clickedRow() < 0) return;
    if (getSelectedItem() != null)
      opController.awake(getSelectedItem(), this, window());
  }

  public void removeButtonPressed (Object sender) {
    // The first selected row; the code treats a null element as no selection.
    Integer index = (Integer) serverTable.selectedRowEnumerator().nextElement();
    if (index == null) {
      return;
    }
    ServerEntry entry;
    // Reads under the same SERVER_LIST lock that removalDidEnd and getSelectedItem take.
    synchronized (SERVER_LIST) {
      entry = SERVER_LIST.get(index.intValue());
    }
    // The sheet does not block, and nothing is removed here. removalDidEnd reads the selection
    // again when the user answers.
    NSAlertPanel.beginAlertSheet("Confirm Removal",
				 null,
				 "Cancel",
				 null,
				 window(),
				 this,
				 removalSelector,
				 null,
				 null,
				 new StringBuffer()
				 .append("Are you sure you " +
					 "want to remove \"")
				 .append(entry.getName())
				 .append("\" ?").toString()
				 );
  }

  public boolean windowShouldClose(Object sender) {
    // Hides the window and saves the list on every close, including closes that come through
    // close() via performClose.
    window().orderOut(this);
    SERVER_LIST.writeToFile(new File(SERVER_FILE));
    return true;
  }

  public ServerManagement() {
    super("ServerManagement");
  }

  public MenuHandler getMenuHandler () {
    return mainMenuHandler;
  }

  public void showWindow (Object sender) {
    // Only the first call from a MenuHandler binds SERVER_LIST as the data source. Later calls,
    // and calls from other senders, change nothing here.
    super.showWindow(sender);
    if (mainMenuHandler == null) {
      if (sender instanceof MenuHandler) {
	mainMenuHandler = (MenuHandler) sender;
	serverTable.setDataSource(SERVER_LIST);
      }
    }
  }

  public void awakeFromNib() {

    NSImageCell imageCell = new NSImageCell();
    imageCell.setImageAlignment(0);
    imageCell.setImageFrameStyle(0);
    imageCell.setImageScaling(0);
    imageCell.setEditable(false);

    NSTextFieldCell textCell = new NSTextFieldCell();
    textCell.setEditable(false);
    textCell.setWraps(true);


    NSButtonCell buttonCell = new NSButtonCell();
    buttonCell.setButtonType(3);
    buttonCell.setEditable(true);
    buttonCell.setAlignment(2);
    buttonCell.setTitle("");
    buttonCell.setImagePosition(1);

    serverTableCol0.setDataCell(imageCell);
    // The same text cell instance serves both column 1 and column 2.
    serverTableCol1.setDataCell(textCell);
    serverTableCol2.setDataCell(textCell);
    serverTableCol3.setDataCell(buttonCell);
    serverTable.setIntercellSpacing(new NSSize(4.0f, 12.0f));
    serverTable.setRowHeight(56.0f);
    // A double-click opens the editor, and a single click goes to tableClicked for header sorting.
    serverTable.setDoubleAction(new NSSelector("editButtonPressed",
					       new Class[] {Object.class}));

    serverTable.setAction(new NSSelector("tableClicked",
					 new Class[] {Object.class}));

    // Column layout and window frame are saved under fixed names, so they carry over between
    // launches.
    serverTable.setAutosaveName("ServerTable");
    serverTable.setAutosaveTableColumns(true);

    removalSelector = new NSSelector("removalDidEnd",
				     new Class[] {
				       NSWindow.class,
				       int.class,
				       Object.class
				     });

    opController = (ServerOption) optionPanel.delegate();
    window().setFrameAutosaveName("ServerManagement");
  }

  /*
   * Delegate for dialog ending selectors
   */

  public void removalDidEnd(NSWindow sheet, int returnCode, Object contextInfo) {
    // Only the default button removes the entry; "Cancel" returns a different code and nothing
    // happens.
    if (returnCode == NSAlertPanel.DefaultReturn) {
      Integer index = (Integer) serverTable.selectedRowEnumerator().nextElement();

      if (index == null)
        return;

      ServerEntry entry;

      // The lookup and the removal happen under one lock so both use the same index. The reload
      // then updates the table and the favorites menu.
      synchronized (SERVER_LIST) {

	entry = SERVER_LIST.get(index.intValue());

	SERVER_LIST.remove(index.intValue());
	reload();
      }

      // Drops the saved frame of that entry's status window, keyed by APC_STATUS_TITLE plus the
      // name; ServerOption uses the same key when an entry is renamed.
      NSWindow.removeFrameUsingName(new StringBuffer().append(APC_STATUS_TITLE)
				    .append(entry.getName()).toString()
				    );
    }
  }

  public void tableViewSelectionDidChange(NSNotification aNotification) {
    // Edit, remove and connect are enabled exactly when at least one row is selected.
    if (serverTable.numberOfSelectedRows() > 0) {
      editButton.setEnabled(true);
      removeButton.setEnabled(true);
      connectButton.setEnabled(true);
    }
    else {
      editButton.setEnabled(false);
      removeButton.setEnabled(false);
      connectButton.setEnabled(false);
    }
  }

  private int getSelectedItemNumber() {
    // Returns the first selected row, or -1 when nothing is selected.
    Integer  index = (Integer)serverTable.selectedRowEnumerator().nextElement();

    if (index != null) {
      return index.intValue();
    }

    return -1;
  }

  private ServerEntry getSelectedItem() {
    // The lock keeps the index-to-entry lookup consistent with removals elsewhere.
    synchronized (SERVER_LIST) {
      int index = getSelectedItemNumber();

      if (index >= 0) {
	return SERVER_LIST.get(index);
      }
    }

    return null;
  }

  public void close() {
    window().performClose(this);
  }

  public void tableViewColumnDidMove(NSNotification aNotification) {
  }

  public void tableViewColumnDidResize(NSNotification aNotification) {
  }

  public void tableViewSelectionIsChanging(NSNotification aNotification) {
  }

  public void reload() {
    serverTable.reloadData();
    mainMenuHandler.updateFavoritesMenu();
  }

  public void resort() {
    SERVER_LIST.resort();
  }

  /**
   * addEntry, setEntry and removeEntry do not refresh the table; ServerOption follows them with
   * resort() and then reload().
   */
  public void addEntry(ServerEntry entry) {
    SERVER_LIST.add(entry);
  }

  public void setEntry(int row, ServerEntry entry) {
    SERVER_LIST.set(row, entry);
  }

  public void removeEntry(int row) {
    SERVER_LIST.remove(row);
  }

  public void newEntry(ServerEntry entry) {
    if (entry != null)
      opController.awake(entry, this, window());
  }

  public void tableClicked (Object sender) {
    // clickedRow() -1 means the header was clicked, which re-sorts by that column. A click outside
    // every column (clickedColumn() -1) does nothing.
    if (serverTable.clickedRow() == -1 && serverTable.clickedColumn() != -1) {
      NSTableColumn column = (NSTableColumn) serverTable.tableColumns().objectAtIndex(serverTable.clickedColumn());
      int col;
      boolean direction = false;

      serverTable.setHighlightedTableColumn(column);

      try {
	// A column's identifier must be a numeric string giving its sort column; any other identifier
	// maps to ServerList.INVALID_COL.
	col = Integer.parseInt((String) column.identifier());
      }
      catch (NumberFormatException nfe) {
	col = ServerList.INVALID_COL;
      }

      // Clicking the column already sorted on passes the opposite of its current descending state,
      // so repeat clicks flip the order. A different column is passed false.
      if (SERVER_LIST.sortedByCol() == col) {
	direction = !SERVER_LIST.isSortedDescending();
      }

      SERVER_LIST.sort(col, direction);
      reload();
    }
  }
}
