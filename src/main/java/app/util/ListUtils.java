/*
 * Helpers for lists of HashMap rows: finding the first row with a given column value and sorting
 * rows in place by one string column, with null values ordered first.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public abstract class ListUtils {
	
	/**
	 * Values must be Strings; case-insensitive mode lowercases both sides in the default locale
	 * before comparing.
	 */
	private static int compareMaps(boolean caseSensitive, String keyit, HashMap lhsMap, HashMap rhsMap) {
		String lhs;
		String rhs;
		if (caseSensitive) {
			lhs = (String) lhsMap.get(keyit);
			rhs = (String) rhsMap.get(keyit);
		} else {
			lhs = (String) lhsMap.get(keyit);
			rhs = (String) rhsMap.get(keyit);
			if (lhs != null) {
				lhs = lhs.toLowerCase();
			}
			if (rhs != null) {
				rhs = rhs.toLowerCase();
			}
		}
		// Nulls sort before any string and two nulls compare equal, giving an order like null,
		// "a", "b".
		if (lhs == null) {
			return rhs == null ? 0 : -1;
		}
		if (rhs == null) {
			return 1;
		}
		return lhs.compareTo(rhs);
	}
	
	
	/**
	 * Returns the first matching index or -1; rows without the column are skipped.
	 */
	public static int indexOfValue(ArrayList data, String column, String value) {
		int index = -1;
		for (int i = 0; i <= data.size() - 1; i++) {
			HashMap<String, String> map = (HashMap<String, String>) data.get(i);
			if (map.containsKey(column)) {
				if (map.get(column).equals(value)) {
					return i;
				}
			}
		}
		return index;
	}
	
	public static ArrayList sortByKey(ArrayList arrl, String keyit, boolean caseSensitive) {
		// Sorts the given list in place and returns that same list.
		Collections.sort(arrl, (lhs, rhs) -> compareMaps(caseSensitive, keyit, (HashMap) lhs, (HashMap) rhs));
		return arrl;
	}
	
}
