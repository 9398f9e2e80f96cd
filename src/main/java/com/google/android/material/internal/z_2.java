package com.google.android.material.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Tracks the visibility last requested by callers, separately from changes made internally.
 */
public abstract class z_2 extends ImageButton {
    // visibility last set through setVisibility
    private int d;

    public z_2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.d = getVisibility();
    }

    /**
     * Only calls with fromUser true update the value returned by getUserSetVisibility().
     */
    public final void b(int visibility, boolean fromUser) {
        super.setVisibility(visibility);
        if (fromUser) {
            this.d = visibility;
        }
    }

    public final int getUserSetVisibility() {
        return this.d;
    }

    /**
     * An ordinary setVisibility call counts as user-set.
     */
    @Override
    public void setVisibility(int visibility) {
        b(visibility, true);
    }
}
