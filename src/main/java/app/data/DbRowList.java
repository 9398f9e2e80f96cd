package app.data;

import java.util.ArrayList;

/** A list of rows. */
public class DbRowList extends ArrayList<DbRow> {

    public DbRow getRow(int index) {
        return get(index);
    }

    public void removeRow(int index) {
        remove(index);
    }

    /** Adds a row of the given key and value pairs. */
    public void addRow(Object... keyValPairs) {
        add(new DbRow().putValues(keyValPairs));
    }
}
