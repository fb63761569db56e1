import com.apple.cocoa.application.NSDraggingInfo;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSPasteboard;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSAutoreleasePool;
import com.apple.cocoa.foundation.NSData;
import com.apple.cocoa.foundation.NSIndexSet;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

/**
 * Table data source of ServerEntry objects. Mutators lock on this list.
 */
public class ServerList implements NSTableView.DataSource, Constants, Cloneable {
	private ArrayList data;
	private boolean sortedDescending;	// sort order
	private int sortedByCol;	// column the list is sorted by
	
	public final static int INVALID_COL  = -1;
  public final static int IMG_COL      = 0;
	public final static int NAME_COL     = 1;
  public final static int ADDR_COL     = 2;
  public final static int STARTUP_COL  = 3;

	
	public ServerList() {
		data = new ArrayList();
		sortedDescending = false;		// ascending by default
		sortedByCol = INVALID_COL;	// not sorted
	}
	
	public ServerList(int capacity) {
		data = new ArrayList(capacity);
		sortedDescending = false;		// ascending by default
		sortedByCol = INVALID_COL;	// not sorted
	}
	
	public synchronized void add(ServerEntry se) {
		data.add(se);
	}
	
	/**
	 * Not synchronized. compare takes the lock around its two gets.
	 */
	public ServerEntry get(int index) {
		return (ServerEntry)data.get(index);
	}
	
	public synchronized void set(int index, ServerEntry se) {
		data.set(index, se);
	}
	
	public synchronized void remove(int index) {
		data.remove(index);
	}
	
	/** @return the number of entries in this list */
	public synchronized int size() {
		return data.size();
	}
	
	public synchronized void trim() {
		data.trimToSize();
	}
	
	/** swaps two entries*/
	public synchronized void swap(int index1, int index2) {
		Object temp = data.get(index1);
		data.set(index1, data.get(index2));
		data.set(index2, temp);
	}
	
	public int compare(int index1, int index2, int sortedByCol) {
		ServerEntry obj1, obj2;
		
		synchronized(this) {
			obj1 = this.get(index1);
			obj2 = this.get(index2);
		}
		switch (sortedByCol) {
		case IMG_COL:
		case NAME_COL:
			return obj1.getName().compareTo(obj2.getName());
		case ADDR_COL:
			String objA1 = (obj1.address == null) ? LOCAL_ADDRESS : obj1.address;
			String objA2 = (obj2.address == null) ? LOCAL_ADDRESS : obj2.address;
			return objA1.compareTo(objA2);
		default:
			return 0;
		}
	}
	
	/*
	 * --------------------- NSTableView datasource method ---------------------
	 */
	
	public int numberOfRowsInTableView(NSTableView tableView) {
		return this.size();
	}
	
	public Object tableViewObjectValueForLocation(NSTableView tableView, NSTableColumn tableColumn, int rowIndex) {
		ServerEntry se = this.get(rowIndex);
		String identifier = (String)tableColumn.identifier();
		
		// Column identifiers are the column constants written as strings.
		if (identifier.equals("0")) { //IMG_COL as String
			return (se.icon == null) ? Constants.DEFAULT_SERVER_ICON : se.icon;
		} else if (identifier.equals("1")) { //NAME_COL as String
			return se.getName();
		} else if (identifier.equals("2")) { //ADDR_COL as String
			return (se.address == null) ? LOCAL_ADDRESS : se.address;
		} else if (identifier.equals("3")) { //STARTUP_COL as String
			return se.getStartUpItemInteger();
		} else {
			return null;
		}
	}

	public void tableViewSetObjectValueForLocation(NSTableView tableView, Object object, NSTableColumn tableColumn, int rowIndex) {
		String identifier = (String)tableColumn.identifier();
		
		if (identifier.equals("3")) { //STARTUP_COL as String
			ServerEntry se = this.get(rowIndex);
			// The checkbox value must be an Integer. Any nonzero value marks the entry as a start
			// up item.
			se.setStartUpItem(((Integer)object).intValue() != 0);
		}
	}
	
	/**
	 * 0 offers no drag operation.
	 */
	public int tableViewValidateDrop(NSTableView tableView, NSDraggingInfo draggingInfo, int row, int operation) {
		return 0;
	}
	
	public boolean tableViewWriteRowsToPasteboard(NSTableView tableView, NSArray array, NSPasteboard pasteboard) {
		return true;
	}

	public boolean tableViewAcceptDrop(NSTableView tableView, NSDraggingInfo draggingInfo, int row, int operation) {
		return true;
	}
	
	
	/*
	 * ---------------------- archival methods ----------------------
	 */
	
	/** writes server info to file
	 * @return whether write was successful or not
	 */
	public synchronized boolean writeToFile(File f) {
		// Every Cocoa object made here is released at the matching pop before returning.
		int pool = NSAutoreleasePool.push();
				
		// one array per column, stored together in a root array
		String[] allNames = new String[data.size()];
		String[] allAddrs = new String[data.size()];
		Integer[] allStarts = new Integer[data.size()];
		NSData[] allImages = new NSData[data.size()];
		Object[] array = new Object[4];
		ServerEntry se;
		
		for (int i=0; i<data.size(); ++i) {
			se = get(i);
			allNames[i] = se.getName();
			// NSArray cannot hold null, so an empty string and empty NSData stand for none.
			// readFromFile turns them back into null.
			allAddrs[i] = (se.address != null) ? se.address : ""; // can't be null
			allStarts[i] = se.getStartUpItemInteger();
			allImages[i] = (se.icon == null) ? new NSData() : se.icon.TIFFRepresentation(); // can't be null
		}

		array[0] = new NSArray(allNames);
		array[1] = new NSArray(allAddrs);
		array[2] = new NSArray(allStarts);
		array[3] = new NSArray(allImages);

		boolean b = PreferenceUtils.array2File(new NSArray(array), f);
		NSAutoreleasePool.pop(pool);
		return b;
	}
	
	/** reads data from file
	 * @return whether the read was successful or not
	 */
	public synchronized boolean readFromFile(File f) {
		int pool = NSAutoreleasePool.push();
		
		Object[] array = new Object[4];
		NSArray rootArray;
		NSData[] allImages;
		String[] allNames, allAddrs;
		NSArray allStarts;
		ServerEntry se;
		ArrayList newData = null;
		boolean b = false;
		
		rootArray = PreferenceUtils.file2Array(f);
		
		if (rootArray != null) {
			try {
				rootArray.getObjects(array);
				
				// The names array sets the row count. A shorter parallel array throws
				// IndexOutOfBoundsException, which is caught, and the read returns false.
				int allNamesSize = ((NSArray)array[0]).count();
				allNames = new String[allNamesSize];
				allAddrs = new String[allNamesSize];
				allImages = new NSData[allNamesSize];
				((NSArray)array[0]).getObjects(allNames);
				((NSArray)array[1]).getObjects(allAddrs);
				allStarts = (NSArray)array[2];
				((NSArray)array[3]).getObjects(allImages);

				newData = new ArrayList(allNamesSize * 2);
				
				for (int i=0; i<allNamesSize; ++i) {
					se = new ServerEntry();
					se.setName(allNames[i]);
					se.address = (allAddrs[i].length() > 0) ? allAddrs[i] : null;
					// After a round trip through the file the flag may come back as Integer or
					// Long. Both are accepted, and any other type means false.
					se.setStartUpItem((allStarts.objectAtIndex(i) instanceof Integer && ((Integer)allStarts.objectAtIndex(i)).intValue() > 0) || (allStarts.objectAtIndex(i) instanceof Long && ((Long)allStarts.objectAtIndex(i)).intValue() > 0));
					se.icon = (allImages[i].length() > 0) ? new NSImage(allImages[i]) : null;
					newData.add(se);
				}
				// b becomes true only after every row is built. The current list is replaced only
				// then, so a failed read leaves it unchanged.
				b = true;
			} catch (ClassCastException e) {
			} catch (IndexOutOfBoundsException e) {
			} catch (NullPointerException e) {
			}
		}
		
		if (b) data = newData;
		NSAutoreleasePool.pop(pool);
		return b;
	}
	
	/** create and return a copy of this list; the entries themselves are shared
	 @return the copy
	 */
	public Object clone() {
		// The copy starts unsorted because the sort column and order are not carried over.
		ServerList clonedObject = new ServerList();
		synchronized(this) {
			for (int i=0; i<this.size(); ++i) {
				clonedObject.add(this.get(i));
			}
		}
		return clonedObject;
	}
	
	/*
	 * ------------------------ sorting stuff ------------------------
	 - quicksort using the last element of each range as pivot
	 */

	public boolean isSortedDescending() {
		return sortedDescending;
	}
	
	public int sortedByCol() {
		return sortedByCol;
	}
	
	/**
	 * While the column is INVALID_COL, nothing moves.
	 */
	public void resort() {
		this.sort(sortedByCol, sortedDescending);
	}
	
	/** only NAME_COL and ADDR_COL are sorted; other columns just update the members */
	public synchronized void sort(int colID, boolean descending) {
		// Other column IDs are still recorded, so resort and sortedByCol report the last requested
		// column.
		if (colID == NAME_COL || colID == ADDR_COL) {
			// sort
			int low, hi;
			low = 0;
			hi = this.size()-1;

			if (descending) {
				_sortD(low, hi, colID);
			} else {
				_sortA(low, hi, colID);
			}
		}

		// update members
		sortedDescending = descending;
		sortedByCol = colID;
	}

	
	/** ascending sort */
	private void _sortA(int low, int hi, int col) {
		// Quicksort with the element at hi as pivot. The left scan stops at the first element not
		// below the pivot, and the right scan stops at the first not above it. The index tests
		// keep both scans inside the range.
		if (hi <= low) return; // done
		
		int lowindex = low - 1;
		int hiindex  = hi;
		int cursor   = hi;

		while (true) {
			/*
			 * Find the element on the left to swap.
			 */
			while (this.compare(cursor, ++lowindex, col) > 0 &&
						 lowindex != hi) { } // do nothing
			
			/*
			 * Find an element on the right to swap with the left.
			 */
			while (this.compare(cursor, --hiindex, col) < 0 &&
						 hiindex != low) { } // do nothing

			if (lowindex >= hiindex) break;
			
			/*
			 * Swap the values.
			 */
			this.swap(lowindex, hiindex);
		}
		
		// Put the pivot back into position
		this.swap(lowindex, hi);

		_sortA(low, lowindex - 1, col);
		_sortA(lowindex + 1, hi, col);
	}
	
	/** descending sort */
	private void _sortD(int low, int hi, int col) {
		// just like _sortA but with the > and < signs tweaked
		
		if (hi <= low) return; // done
		
		int lowindex = low - 1;
		int hiindex  = hi;
		int cursor   = hi;

		while (true) {
			/*
			 * Find the element on the left to swap.
			 */
			while (this.compare(cursor, ++lowindex, col) < 0 &&
						 lowindex != hi) { } // do nothing
			
			/*
			 * Find an element on the right to swap with the left.
			 */
			while (this.compare(cursor, --hiindex, col) > 0 &&
						 hiindex != low) { } // do nothing

			if (lowindex >= hiindex) break;
			
			/*
			 * Swap the values.
			 */
			this.swap(lowindex, hiindex);
		}
		
		// Put the pivot back into position
		this.swap(lowindex, hi);

		_sortD(low, lowindex - 1, col);
		_sortD(lowindex + 1, hi, col);
	}
	
	
	
	// -------------- unused stuff --------------
	
	public void tableViewSortDescriptorsDidChange(NSTableView tableView, NSArray oldDescriptors) {
		return;
	}
	
	public NSArray tableViewNamesOfPromisedFilesDroppedAtDestination( NSTableView aTableView, URL dropDestination, NSIndexSet indexSet ) {
		return null;
	}
	
	public boolean tableViewWriteRowsToPasteboard( NSTableView aTableView, NSIndexSet rowIndexes, NSPasteboard pboard ) {
		return false;
	}
}
