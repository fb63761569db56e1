// Stand-in for Apple's Cocoa-Java NSTableView, which these machines lack: rows come from the data
// source; a click selects a row (or, on a header, row -1) and sends the action, a double click the
// double action; the delegate hears of a changed selection.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSSize;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class NSTableView extends NSControl {
	public interface DataSource {
		int numberOfRowsInTableView(NSTableView tableView);
		Object tableViewObjectValueForLocation(NSTableView tableView, NSTableColumn column, int row);
		void tableViewSetObjectValueForLocation(NSTableView tableView, Object value, NSTableColumn column, int row);
	}

	public interface Notifications {
		void tableViewSelectionDidChange(NSNotification n);
		void tableViewSelectionIsChanging(NSNotification n);
		void tableViewColumnDidMove(NSNotification n);
		void tableViewColumnDidResize(NSNotification n);
	}

	private final List<NSTableColumn> columns = new ArrayList<>();
	private Object dataSource;
	private NSSelector doubleAction;
	private int selectedRow = -1, clickedRow = -1, clickedColumn = -1;

	void addTableColumn(NSTableColumn c) {columns.add(c);}
	public NSArray tableColumns() {return new NSArray(columns.toArray());}
	public Object dataSource() {return dataSource;}
	public void setDataSource(Object d) {dataSource = d;}
	public void setDoubleAction(NSSelector s) {doubleAction = s;}
	public int clickedRow() {return clickedRow;}
	public int clickedColumn() {return clickedColumn;}
	public int numberOfSelectedRows() {return selectedRow < 0 ? 0 : 1;}
	public void setHighlightedTableColumn(NSTableColumn c) {}
	public void setIntercellSpacing(NSSize s) {}
	public void setRowHeight(float h) {}
	public void setAutosaveName(String s) {}
	public void setAutosaveTableColumns(boolean b) {}

	private int numberOfRows() {return dataSource == null ? 0 : ((DataSource) dataSource).numberOfRowsInTableView(this);}

	public void reloadData() {
		if (selectedRow >= numberOfRows()) selectRow(-1);
	}

	/** The selected rows as Integers; past the end it gives null instead of throwing. */
	public Enumeration selectedRowEnumerator() {
		return new Enumeration() {
			boolean done = selectedRow < 0;
			public boolean hasMoreElements() {return !done;}
			public Object nextElement() {
				if (done) return null;
				done = true;
				return Integer.valueOf(selectedRow);
			}
		};
	}

	void selectRow(int row) {
		if (row == selectedRow) return;
		selectedRow = row;
		Object d = delegate();
		if (d instanceof Notifications) ((Notifications) d).tableViewSelectionDidChange(new NSNotification("NSTableViewSelectionDidChangeNotification", this));
	}

	/** A click on a row, or with row -1 on the header of the column. */
	void click(int row, int column, boolean twice) {
		if (row >= numberOfRows() || column >= columns.size()) throw new IllegalArgumentException("no such row or column");
		clickedRow = row;
		clickedColumn = column;
		if (row >= 0) selectRow(row);
		NSSelector s = twice ? doubleAction : action();
		if (s != null && target() != null) s.invoke(target(), new Object[] {this});
	}

	/** Flips the checkbox cell of a row in a column, through the data source. */
	void check(int row, int column) {
		DataSource d = (DataSource) dataSource;
		NSTableColumn c = columns.get(column);
		Object v = d.tableViewObjectValueForLocation(this, c, row);
		d.tableViewSetObjectValueForLocation(this, Integer.valueOf(v instanceof Number && ((Number) v).intValue() != 0 ? 0 : 1), c, row);
	}

	String describe() {
		StringBuilder b = new StringBuilder();
		for (NSTableColumn c : columns) b.append(" | ").append(c.title());
		for (int r = 0; r < numberOfRows(); r++) {
			b.append("\n      ").append(r == selectedRow ? "*" : " ").append(r);
			for (NSTableColumn c : columns) {
				Object v = ((DataSource) dataSource).tableViewObjectValueForLocation(this, c, r);
				b.append(" | ").append(v instanceof NSImage ? ((NSImage) v).name() : v);
			}
		}
		return b.toString();
	}
}
