package app.util;

import app.data.DbRow;

import java.util.List;

/** Finds rows in a list by key and value pairs (key1, value1, key2, value2, ...). */
public abstract class RowLookup {

    /** Index of the first row that holds every key of the pairs, whatever its values; -1 if none. */
    public static int indexOf(List<DbRow> rows, Object... keyValPairs) {
        for (int i = 0; i < rows.size(); i++) {
            if (matches(rows.get(i), false, keyValPairs)) {
                return i;
            }
        }
        return -1;
    }

    /** The first row whose values equal every pair, or null. */
    public static DbRow findRow(List<DbRow> rows, Object... keyValPairs) {
        for (DbRow row : rows) {
            if (matches(row, true, keyValPairs)) {
                return row;
            }
        }
        return null;
    }

    private static boolean matches(DbRow row, boolean values, Object... keyValPairs) {
        for (int i = 0; i + 1 < keyValPairs.length; i += 2) {
            if (!row.containsKey(keyValPairs[i])) {
                return false;
            }
            if (values && !keyValPairs[i + 1].equals(row.get(keyValPairs[i]))) {
                return false;
            }
        }
        return true;
    }
}
