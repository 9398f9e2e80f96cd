package app.dialog;

/**
 * Dialog style resource.
 */
public abstract class DialogStyles {

    /** Standard dialog style resource. */
    public static final int styleRes = 2131886134;

}
