package app.res;

/**
 * Resource identifier constant.
 */
public abstract class ResIds {


    /** The resource id */
    public static final int resId = 2131230821;



}
