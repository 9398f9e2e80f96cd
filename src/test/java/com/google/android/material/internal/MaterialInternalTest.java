/*
 * Tests two classes of the material internal package from inside that package: that
 * StaticLayoutBuilderCompat keeps the line limit, ellipsizing, alignment and width it is given,
 * and that VisibilityAwareImageButton keeps the visibility its users set apart from visibility set
 * internally.
 */
package com.google.android.material.internal;

import static org.junit.Assert.*;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class MaterialInternalTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theLayoutBuilderKeepsItsSettings() throws Exception {
        TextPaint paint = new TextPaint();
        paint.setTextSize(20);
        String text = "a rather long line of text that cannot fit";
        StaticLayout single = StaticLayoutBuilderCompat.obtain(text, paint, 100).setMaxLines(1).setEllipsize(TextUtils.TruncateAt.END).setAlignment(Layout.Alignment.ALIGN_CENTER).build();
        assertEquals(1, single.getLineCount());
        assertEquals(Layout.Alignment.ALIGN_CENTER, single.getAlignment());
        assertEquals(100, single.getWidth());
        StaticLayout wrapped = StaticLayoutBuilderCompat.obtain(text, paint, 100).build();
        // Without those settings, the same text wraps onto several lines.
        assertTrue(wrapped.getLineCount() > 1);
        // A negative width gives a layout of width 0.
        assertEquals(0, StaticLayoutBuilderCompat.obtain(text, paint, -5).build().getWidth());
    }

    @Test
    public void theButtonKeepsTheVisibilityItsUsersSet() {
        VisibilityAwareImageButton button = new VisibilityAwareImageButton(RuntimeEnvironment.getApplication(), null, 0) {
        };
        button.setVisibility(View.GONE);
        // A call with false changes the shown visibility but keeps the user-set value, GONE.
        button.internalSetVisibility(View.VISIBLE, false);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, button.getUserSetVisibility());
        // A call with true also records the value as the user-set visibility.
        button.internalSetVisibility(View.INVISIBLE, true);
        assertEquals(View.INVISIBLE, button.getUserSetVisibility());
    }
}
