package constants;

/** Default values of the configuration. */
public abstract class Defaults {

    /** Start of the shortcut offer's waiting time (epoch milliseconds); 0 means long past. */
    public static Long timeout = 0L;
}
