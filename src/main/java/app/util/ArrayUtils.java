package app.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Small helpers for copying and converting int arrays and sorting delimited text.
 */
public abstract class ArrayUtils {

	public static int[] copyArray(int[] source) {
		
		int size = source.length;
		int[] clone = new int[size];
		int i=0;
		for (int value : source) {
			clone[i++] = value;
		}
		
		return clone;
	}
	
	/**
	 * Splits, sorts the parts and joins them, adding the delimiter after every part including the
	 * last; "b,a" with "," gives "a,b,". split treats the delimiter as a regular expression, but
	 * append adds it as plain text.
	 */
	public static String sortSegments(String source, String delimiter)
			{
		StringBuilder value = new StringBuilder();
		
		String keys[] = source.split(delimiter);
		Arrays.sort(keys);
		
		for(String key: keys)
		{
			value.append(key).append(delimiter);
		}
		
		return value.toString();
	}

	public static int[] toIntArray(List<Integer> array)
	{
		int size = array.size();
		int values[] = new int[size];
		int i = 0;
		Iterator<Integer> iterator = array.iterator();
		while (iterator.hasNext())
		{
			// Unboxing throws if the list holds a null element.
			values[i++] = iterator.next();
		}
		return values;
	}

}
