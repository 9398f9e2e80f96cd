package constants;

/** Limits of the configuration. */
public abstract class Limits {

    public static int maxItems = 100;
}
