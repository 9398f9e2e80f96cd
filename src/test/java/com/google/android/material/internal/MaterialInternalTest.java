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
        StaticLayout single = t_2.c(text, paint, 100).j(1).e(TextUtils.TruncateAt.END).d(Layout.Alignment.ALIGN_CENTER).a();
        assertEquals(1, single.getLineCount());
        assertEquals(Layout.Alignment.ALIGN_CENTER, single.getAlignment());
        assertEquals(100, single.getWidth());
        StaticLayout wrapped = t_2.c(text, paint, 100).a();
        assertTrue(wrapped.getLineCount() > 1);
        assertEquals(0, t_2.c(text, paint, -5).a().getWidth());
    }

    @Test
    public void theButtonKeepsTheVisibilityItsUsersSet() {
        z_2 button = new z_2(RuntimeEnvironment.getApplication(), null, 0) {
        };
        button.setVisibility(View.GONE);
        button.b(View.VISIBLE, false);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, button.getUserSetVisibility());
        button.b(View.INVISIBLE, true);
        assertEquals(View.INVISIBLE, button.getUserSetVisibility());
    }
}
