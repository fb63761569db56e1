// Stand-in for Apple's Cocoa-Java NSComboBox, which these machines lack: a text field whose list comes
// from its data source.
package com.apple.cocoa.application;

public class NSComboBox extends NSTextField {
	public interface DataSource {
		int numberOfItemsInComboBox(NSComboBox combo);
		Object comboBoxObjectValueForItemAtIndex(NSComboBox combo, int index);
		int comboBoxIndexOfItem(NSComboBox combo, String string);
		String comboBoxCompletedString(NSComboBox combo, String string);
	}

	private DataSource dataSource;

	public DataSource dataSource() {return dataSource;}
	public void setDataSource(DataSource d) {dataSource = d;}

	String describe() {
		StringBuilder b = new StringBuilder(super.describe());
		int n = dataSource == null ? 0 : dataSource.numberOfItemsInComboBox(this);
		for (int i = 0; i < n; i++) b.append(i == 0 ? "  (list: " : ", ").append(dataSource.comboBoxObjectValueForItemAtIndex(this, i));
		return n > 0 ? b.append(")").toString() : b.toString();
	}
}
