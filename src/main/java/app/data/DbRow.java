package app.data;

import app.util.ValueParser;

import java.util.HashMap;

/**
 * One row of values: a database record (values read as strings) or an event (values of any
 * type), keyed by strings or enums such as EventField.
 */
public class DbRow extends HashMap<Object, Object> {

    public Object getValue(Object key) {
        return get(key);
    }

    public boolean hasKey(Object key) {
        return containsKey(key);
    }

    /** The value as text, "" when absent or null. */
    public String getString(Object key) {
        Object value = get(key);
        return value == null ? "" : value.toString();
    }

    public int getInt(Object key) {
        return getIntOrDefault(key, 0);
    }

    public long getLong(Object key) {
        return getLongOrDefault(key, 0L);
    }

    public int getIntOrDefault(Object key, int def) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value == null ? def : ValueParser.parseInt(value.toString(), def);
    }

    public long getLongOrDefault(Object key, long def) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return ValueParser.parseLong(value.toString());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public boolean getBoolean(Object key, boolean def) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value == null ? def : ValueParser.parseBoolean(value.toString());
    }

    public int[] getIntArray(Object key) {
        return (int[]) get(key);
    }

    /** Puts each key and value pair: key1, value1, key2, value2, ... */
    public DbRow putValues(Object... keyValPairs) {
        for (int i = 0; i + 1 < keyValPairs.length; i += 2) {
            put(keyValPairs[i], keyValPairs[i + 1]);
        }
        return this;
    }
}
