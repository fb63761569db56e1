import com.apple.cocoa.application.NSImage;

import java.io.Serializable;

public class ServerEntry implements Serializable {

	public NSImage icon;
	public String address;

	private boolean startUpItem;
	/**
	 * Kept in step with startUpItem only through setStartUpItem. The table checkbox and the
	 * archive use this Integer form.
	 */
	private Integer startUpItemInteger; // startUpItem as 1 or 0
	private String name;			// must always be non-null


  public ServerEntry() {
		icon = null; // no icon
		setStartUpItem(false); // not a start up item
    name = "";
    address = "";
  }

	/** updates this ServerEntry */
	public void update(ServerEntry se) {
		// The icon object is shared with se, not copied.
		icon = se.icon;
    name = se.name;
    address = se.address;
		setStartUpItem(se.isStartUpItem());
	}

	public void setName(String s) {
		// A null name is rejected because sorting and archiving call methods on it.
		if (s == null)
			throw new NullPointerException();
		name = s;
	}

	public boolean isStartUpItem() {
		return startUpItem;
	}

	/** updates startUpItem and startUpItemInteger */
	public void setStartUpItem(boolean b) {
		startUpItem = b;
		startUpItemInteger = new Integer(b ? 1 : 0);
	}

	public Integer getStartUpItemInteger() {
		return startUpItemInteger;
	}

	public String getName() {
		return name;
	}
}
