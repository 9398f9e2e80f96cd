package app.util;

import java.util.Random;

/**
 * Parses numbers, flags and colours from text. Whole numbers are read in either form: decimal
 * ("-16777216") or a colour as formatColor writes it ("#FF000000", or "#RRGGBB" for opaque).
 */
public abstract class ValueParser {

    private static final Random random = new Random();

    /** The number in the text, 0 when it has none. */
    public static Integer parseInt(String text) {
        return parseInt(text, 0);
    }

    public static int parseInt(String text, int def) {
        try {
            String value = text.trim();
            if (value.startsWith("#")) {
                long color = Long.parseLong(value.substring(1), 16);
                return (int) (value.length() == 7 ? color | 0xff000000L : color);
            }
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The number in the text; text that is no number throws NumberFormatException. */
    public static long parseLong(String text) {
        return Long.parseLong(text.trim());
    }

    public static boolean parseBoolean(String text) {
        return Boolean.parseBoolean(text.trim());
    }

    public static int parseColor(String text) {
        return parseInt(text);
    }

    public static String formatColor(int color) {
        return String.format("#%08X", color);
    }

    /** A number from 0 to bound - 1. */
    public static int randomInt(int bound) {
        return random.nextInt(bound);
    }

    /** A delay from min to max, both included. */
    public static long pickDelay(long min, long max) {
        return min + (long) (random.nextDouble() * (max - min + 1));
    }
}
