package tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.jaldalia.cronome.frag.fg_chrono.fg_chrono;

/**
 * The timer list's tick: once a second on the UI thread, while the list is shown, the visible
 * timers are recomputed and redrawn.
 */
public class ProtoTask implements Runnable {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private fg_chrono fragment;
    private boolean repeat;

    public void init(Activity activity, fg_chrono fragment, boolean repeat, String name) {
        this.fragment = fragment;
        this.repeat = repeat;
    }

    public void start() {
        handler.postDelayed(this, 1000);
    }

    public void cancel() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        // A list no longer shown is left to the task its next onResume starts.
        if (!fragment.isResumed()) {
            return;
        }
        fragment.refreshVisibleTimers();
        fragment.refreshList();
        if (repeat) {
            start();
        }
    }
}
