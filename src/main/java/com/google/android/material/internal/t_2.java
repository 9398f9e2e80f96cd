package com.google.android.material.internal;

import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.core.util.Preconditions;

import java.lang.reflect.Constructor;

/**
 * Builder for a StaticLayout. The constructor sets defaults: full text range, normal alignment, no
 * line limit, no extra spacing, include padding on, no ellipsizing.
 */
final class t_2 {
  private final TextPaint b;

  private static Object q;

  private static Constructor p;
  private static boolean o;
  // default hyphenation frequency: normal from API 23, none before
  static final int n = Build.VERSION.SDK_INT >= 23 ? 1 : 0;
  private final int c;
  private boolean k;
  private int e;
  private boolean l;
  private Layout.Alignment f;

  private int g;

  private TextUtils.TruncateAt m;
  private float i;
  private float h;
  private CharSequence a;
  private int d;
  private int j;

  private t_2(CharSequence text, TextPaint paint, int width) {
    this.a = text;
    this.b = paint;
    this.c = width;
    this.d = 0;
    // The end defaults to the full length. a() clamps it again after any ellipsizing.
    this.e = text.length();
    this.f = Layout.Alignment.ALIGN_NORMAL;
    this.g = Integer.MAX_VALUE;
    this.h = 0.0F;
    this.i = 1.0F;
    this.j = n;
    this.k = true;
    this.m = null;
  }

  // looks up the hidden StaticLayout constructor used below API 23
  private void b() throws t_2.a_2 {
    // The reflective lookup runs once per process. After it succeeds, o stays true, and p and q
    // are reused by every later builder.
    if (!o) {
      try {
        q = this.l && Build.VERSION.SDK_INT >= 23 ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR;

        p = StaticLayout.class.getDeclaredConstructor(
            new Class[] {CharSequence.class, Integer.TYPE, Integer.TYPE, TextPaint.class, Integer.TYPE, Layout.Alignment.class, TextDirectionHeuristic.class, Float.TYPE, Float.TYPE, Boolean.TYPE, TextUtils.TruncateAt.class, Integer.TYPE, Integer.TYPE});

        p.setAccessible(true);
        o = true;
      } catch (Exception ex) {
        // Any reflection failure is rethrown as a_2, so callers handle one checked type.
        throw new t_2.a_2(ex);
      }
    }
  }

  public static t_2 c(CharSequence text, TextPaint paint, int width) {
    return new t_2(text, paint, width);
  }

  public StaticLayout a() throws t_2.a_2 {
    // Null text is replaced with an empty string before layout.
    if (this.a == null) {
      this.a = "";
    }

    // A negative width is clamped to 0 so neither layout path gets a negative width.
    int paintWidth = Math.max(0, this.c);
    CharSequence text = this.a;
    // A single-line layout is shortened up front using the truncation mode in m.
    if (this.g == 1) {
      text = TextUtils.ellipsize(text, this.b, (float)paintWidth, this.m);
    }
    // Ellipsizing can shorten the text, so the end is clamped to it. For example, 40 characters
    // cut to 12 gives an end of 12.
    this.e = Math.min(((CharSequence)text).length(), this.e);
    int end;
    if (Build.VERSION.SDK_INT >= 23) {
      // A single right-to-left line is forced to opposite alignment, overriding any value set
      // through d().
      if (this.l && this.g == 1) {
        this.f = Layout.Alignment.ALIGN_OPPOSITE;
      }

      StaticLayout.Builder layout = StaticLayout.Builder.obtain((CharSequence)text,this.d, this.e, this.b, paintWidth);
      layout.setAlignment(this.f);
      layout.setIncludePad(this.k);
      layout.setTextDirection(this.l ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR);
      TextUtils.TruncateAt ellipsizeAt = this.m;
      if (ellipsizeAt != null) {
        layout.setEllipsize(ellipsizeAt);
      }

      layout.setMaxLines(this.g);

      float sadd = this.h;
      // Spacing is only set when it differs from the defaults of 0 added and a multiplier of 1.
      if (sadd != 0.0F || this.i != 1.0F) {
        layout.setLineSpacing(sadd, this.i);
      }

      end = this.g;
      // Hyphenation only applies to layouts allowed more than one line.
      if (end > 1) {
        layout.setHyphenationFrequency(this.j);
      }

      return layout.build();
    } else {
      this.b();

      try {
        // On this path spacing is fixed at 1.0 and 0.0, so i() has no effect. Ellipsizing is also
        // not passed through, and maxLines is g.
        return (StaticLayout) ((Constructor) Preconditions.checkNotNull(p)).newInstance(
          text, this.d, this.e, this.b, paintWidth, this.f, Preconditions.checkNotNull(q), 1.0F, 0.0F, this.k, null, paintWidth, this.g);
      } catch (Exception ex) {
        throw new t_2.a_2(ex);
      }
    }
  }

  public t_2 d(Layout.Alignment alignment) {
    this.f = alignment;
    return this;
  }

  public t_2 e(TextUtils.TruncateAt ellipsize) {
    this.m = ellipsize;
    return this;
  }

  public t_2 f(int hyphenationFrequency) {
    this.j = hyphenationFrequency;
    return this;
  }

  public t_2 g(boolean includePad) {
    this.k = includePad;
    return this;
  }

  public t_2 h(boolean isRtl) {
    this.l = isRtl;
    return this;
  }

  public t_2 i(float lineSpacingAdd, float lineSpacingMult) {
    this.h = lineSpacingAdd;
    this.i = lineSpacingMult;
    return this;
  }

  public t_2 j(int maxLines) {
    this.g = maxLines;
    return this;
  }

  /**
   * Checked exception raised when the layout cannot be built. The cause's message is folded into
   * its own message.
   */
  static class a_2 extends Exception {
    a_2(Throwable cause) {
      super("Error thrown initializing StaticLayout " + cause.getMessage(), cause);
    }
  }
}
