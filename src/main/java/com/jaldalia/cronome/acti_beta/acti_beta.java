/*
 * Activity whose onCreate runs ActivityThemer's prepare and then apply before calling the base
 * ThemedActivity onCreate.
 */
package com.jaldalia.cronome.acti_beta;

import base.ThemedActivity;
import core.ActivityThemer;

import android.os.Bundle;

public class  acti_beta extends ThemedActivity {
	public static int count = 0;

    @Override
	protected void onCreate(Bundle state) {
        ActivityThemer.prepare(this);
        ActivityThemer.apply(this);

		super.onCreate(state);
	}
}
