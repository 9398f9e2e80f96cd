package app.util;

public abstract class ThreadUtils {



    public static void sleepMillis(int millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e) {
            // the stop request stays for the caller to see
            Thread.currentThread().interrupt();
        }
    }
}
