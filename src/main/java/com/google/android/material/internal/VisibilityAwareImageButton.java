/*
 * Tracks two visibilities for an image button: setVisibility applies and records a value, while
 * internalSetVisibility with fromUser false only applies it, so getUserSetVisibility returns the
 * last requested state.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public abstract class VisibilityAwareImageButton extends ImageButton {
    // visibility last set through setVisibility
    private int userSetVisibility;

    public VisibilityAwareImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Seeds the record from the inflated visibility, so the getter has a value before any
        // call.
        this.userSetVisibility = getVisibility();
    }

    public final void internalSetVisibility(int visibility, boolean fromUser) {
        super.setVisibility(visibility);
        if (fromUser) {
            this.userSetVisibility = visibility;
        }
    }

    public final int getUserSetVisibility() {
        return this.userSetVisibility;
    }

    @Override
    public void setVisibility(int visibility) {
        internalSetVisibility(visibility, true);
    }
}
