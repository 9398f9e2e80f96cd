package app.util;

public abstract class ThreadUtils {



    public static void sleepMillis(int millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e) {
            // ignore
        }
    }
}
