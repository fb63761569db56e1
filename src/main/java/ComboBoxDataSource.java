import com.apple.cocoa.application.NSComboBox;
import com.apple.cocoa.foundation.NSArray;

import java.io.File;

/**
 * Cocoa ComboBox datasource<br>
 * A DataSource, which implements the ComboBox protocol and keeps ComboBox items in a cyclicly array.
 * Synchronization is done with a simpel object lock on the data source itself
 */
public class ComboBoxDataSource implements NSComboBox.DataSource
{
	/**
	 * EMPTY String for unvisible entries
	 */
	private static final String EMPTY = "";

	/**
	 * Cyclic List Item array
	 */
	private String data[];

	/**
	 * Array position counter
	 */
    private int size;

	/** 
	 * Default Constructor. This constructor creates an array with initially 10 Slots
	 */
    public ComboBoxDataSource()
	{
		this(10);
	}

	/** 
	 * Constructor.
	 * 
	 * @param 	initialSize
	 *				Initial size of the Array (the Array is NOT dynamically)
	 */
    public ComboBoxDataSource(int initialSize)
    {
		super();
		// Every slot starts as EMPTY rather than null, so the equals and startsWith lookups can
		// read any counted slot.
		data = new String[initialSize];
		for(int i = 0; i < initialSize; i++)
			data[i] = EMPTY;
    }

	/** 
	 * @inheritdoc
	 */
    public int numberOfItemsInComboBox(NSComboBox combo)
    {
    	synchronized(this)
    	{
        	return size;	
    	}
    }

	/** 
	 * @inheritdoc
	 */
    public Object comboBoxObjectValueForItemAtIndex(NSComboBox combo, int index)
    {
		synchronized(this)
		{
	   		return data[index];
		}
    }


	/** 
	 * @inheritdoc
	 */
    public int comboBoxIndexOfItem(NSComboBox combo, String aString)
    {
		synchronized(this)
		{
	   		return indexOf(aString);
		}
    }

	/** 
	 * @inheritdoc
	 */
    public String comboBoxCompletedString(NSComboBox combo, String string)
    {
		synchronized(this)
		{
		   for (int i = 0; i < size; i++)
		   {
	   			// Only the first size entries are searched. The first match in array order wins,
	   			// and EMPTY is returned when nothing matches.
	   			if (data[i].startsWith(string))
				{
	       			return data[i]; // return first match.
				}
			}
	   		return EMPTY;       // no match found, return @"";
		}
    }

	/** 
	 * @return	Size of the Array - Position counter
	 */
    public synchronized int size()
	{
		return size;
	}

	/** 
	 * @param	pos
	 *				Positon to return the List Item from
	 * @return	List Item located at pos in the Array
	 */
    public synchronized String get(int pos)
	{
		return data[pos];
	}

	/** 
	 * @param	str
	 *				String to add to the List contents
	 * @return	nothing (only as Exceptions are thrown)
	 * @exception	NullPointerException	is thrown, when str is NULL or Empty
	 */
    public synchronized void add(String str)
	{
		checkString(str);
		// When every slot is in use, the new string replaces the last slot instead of growing the
		// array, so size never exceeds the capacity. With 10 full slots, add("x") overwrites
		// data[9] and size stays 10.
		if (size == data.length) data[size - 1] = str;
		else data[size++] = str;
	}

	/** 
	 * @param	str
	 *				String to insert into the List content
	 * @param	pos
	 *				Positon to insert the String
	 * @return	nothing (only as Exceptions are thrown)
	 * @exception	NullPointerException	is thrown, when str is NULL or Empty
	 * @exception	IndexOutOfBoundsException is thrown, when pos isnt within the Array
	 */
    public synchronized void insert(String str, int pos)
	{
		checkString(str);
		checkPos(pos);

		// Entries from pos onward move one slot right across the whole array, and whatever was in
		// the last slot is dropped. The list grows by one while it has free slots.
		System.arraycopy(data, pos, data, pos + 1, data.length - (pos + 1));
		data[pos] = str;	
		if (size < data.length) size++;
	}

	/** 
	 * @param	str
	 *				String to set
	 * @param	pos
	 *				Positon to replace with str
	 * @return	nothing (only as Exceptions are thrown)
	 * @exception	NullPointerException	is thrown, when str is NULL or Empty
	 * @exception	IndexOutOfBoundsException is thrown, when pos isnt within the Array
	 */
    public synchronized void set(String str, int pos)
	{
		checkString(str);
		checkPos(pos);
		data[pos] = str;
	}

	/** 
	 * @param	pos
	 *				Positon to remove the Entry from
	 * @return	nothing (only as Exceptions are thrown)
	 * @exception	IndexOutOfBoundsException is thrown, when pos isnt within the Array
	 */
    public synchronized void remove(int pos)
	{
		checkPos(pos);
		// The shift runs to the end of the array, not just to size. The slot freed at the new size
		// is then reset to EMPTY so unused slots stay empty.
		System.arraycopy(data, pos + 1, data, pos, data.length - (pos + 1));
		size--;
		data[size] = EMPTY;
	}

	/** 
	 * @param	obj
	 *				String to remove
	 * @return	nothing
	 */
    public synchronized void remove(String obj)
	{
		int pos = indexOf(obj);
		
		// A string that is not present is ignored, and only its first occurrence is removed.
		if (pos >= 0) remove(pos);
	}

	/** 
	 * @param	pos1
	 *				First Positon
	 * @param	pos2
	 *				Second Positon
	 * @return	nothing
	 * @exception	IndexOutOfBoundsException is thrown, when pos1 or pos2 isnt within the Array
	 */
	public synchronized void swap(int pos1, int pos2)
	{
		if (pos1 >= size) throw new IndexOutOfBoundsException("Size: " + size + " - Index(a): " + pos1);
		if (pos2 >= size) throw new IndexOutOfBoundsException("Size: " + size + " - Index(b): " + pos2);

		String tmp = data[pos1];
		data[pos1] = data[pos2];
		data[pos2] = tmp;
	}

	/**
	 * @param	search
	 *				String to search for
	 * @return	Position of String search - return -1 if the position wasnt found
	 */
	private int indexOf(String search)
	{
		for(int i = 0; i < size; i++)
		{
			if (data[i].equals(search))
				return i;
		}
		return -1;
	}

	/**
	 * Check if the String str is NULL or Empty - Exceptions will be thrown if Problem exists.
	 *
	 * @param	str
	 *				String to check
	 * @return	nothing (only as Exceptions are thrown)
	 * @exception	NullPointerException	is thrown, when str is NULL or Empty
	 */
	private void checkString(String str)
	{
		if (str == null)
			throw new NullPointerException();
		// Empty strings are refused because EMPTY marks free slots. readFromFile would treat a
		// stored one as the end of the list.
		if (str.length() == 0)
			throw new NullPointerException("Empty Strings count like NULL!");
    }

	/**
	 * Check if the positon pos is within the Array size - Exception will be thrown if Problem exists.
	 *
	 * @param	pos
	 *				Check this Position
	 * @return	nothing (only as Exceptions are thrown)
	 * @exception	IndexOutOfBoundsException	is thrown, when pos isnt within the Array
	 */
	private void checkPos(int pos)
	{
		// pos must be below size, so an empty list rejects every position.
		if (pos >= size)
			throw new IndexOutOfBoundsException("Size: " + size + " - Index: " + pos);
	}

	/**
	 * Convenient method for read the content from a file and load it into the memory<br>
	 * It does the following tasks: read contentum from a file - replace the array with it<br>
	 * set the position counter to the first empty entry (or the array length)
	 *
	 * @param	file
	 *				Get the content from this file
	 * @return	true if the content was sucessfully read-in otherwise false
	 */
	public synchronized boolean readFromFile(File file)
	{
		NSArray options = PreferenceUtils.file2Array(file);
		
		// An empty list is not read in, so the capacity never drops to zero.
		if (options == null || options.count() == 0)
			return false;

		String tmp[] = new String[options.count()];
		options.getObjects(tmp);

		// The capacity now equals the number of entries in the file, not the constructor's initial
		// size.
		data = tmp;

		// size becomes the index of the first empty string, or the array length if there is none.
		// Entries after the first empty one stay in the array but are not counted:
		// {"a","b","","c"} gives size 2.
		for(size = 0; (size < data.length) && (data[size].length() != 0); size++) {}

		return true;
	}

	/**
	 * Convenient method for writing the memory content into a file.
	 *
	 * @param	file
	 *				Write the content into this file
	 * @return	true if the content was sucessfully write to the file otherwise false
	 */
	public synchronized boolean writeToFile(File file)
	{
		// All slots are written, including unused EMPTY ones. readFromFile relies on the first
		// empty entry to restore size.
		NSArray options = new NSArray(data);
		
		return PreferenceUtils.array2File(options, file);
	}
}
