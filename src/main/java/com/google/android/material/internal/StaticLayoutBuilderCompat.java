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
final class StaticLayoutBuilderCompat {
  private final TextPaint paint;

  private static Object textDirection;

  private static Constructor constructor;
  private static boolean initialized;
  // default hyphenation frequency: normal from API 23, none before
  static final int DEFAULT_HYPHENATION_FREQUENCY = Build.VERSION.SDK_INT >= 23 ? 1 : 0;
  private final int width;
  private boolean includePad;
  private int end;
  private boolean isRtl;
  private Layout.Alignment alignment;

  private int maxLines;

  private TextUtils.TruncateAt ellipsize;
  private float lineSpacingMultiplier;
  private float lineSpacingAdd;
  private CharSequence source;
  private int start;
  private int hyphenationFrequency;

  private StaticLayoutBuilderCompat(CharSequence text, TextPaint paint, int width) {
    this.source = text;
    this.paint = paint;
    this.width = width;
    this.start = 0;
    // The end defaults to the full length. build() clamps it again after any ellipsizing.
    this.end = text.length();
    this.alignment = Layout.Alignment.ALIGN_NORMAL;
    this.maxLines = Integer.MAX_VALUE;
    this.lineSpacingAdd = 0.0F;
    this.lineSpacingMultiplier = 1.0F;
    this.hyphenationFrequency = DEFAULT_HYPHENATION_FREQUENCY;
    this.includePad = true;
    this.ellipsize = null;
  }

  // looks up the hidden StaticLayout constructor used below API 23
  private void createConstructorWithReflection() throws StaticLayoutBuilderCompatException {
    // The reflective lookup runs once per process. After it succeeds, initialized stays true, and
    // constructor and textDirection are reused by every later builder.
    if (!initialized) {
      try {
        textDirection = this.isRtl && Build.VERSION.SDK_INT >= 23 ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR;

        constructor = StaticLayout.class.getDeclaredConstructor(
            new Class[] {CharSequence.class, Integer.TYPE, Integer.TYPE, TextPaint.class, Integer.TYPE, Layout.Alignment.class, TextDirectionHeuristic.class, Float.TYPE, Float.TYPE, Boolean.TYPE, TextUtils.TruncateAt.class, Integer.TYPE, Integer.TYPE});

        constructor.setAccessible(true);
        initialized = true;
      } catch (Exception ex) {
        // Any reflection failure is rethrown as StaticLayoutBuilderCompatException, so callers
        // handle one checked type.
        throw new StaticLayoutBuilderCompatException(ex);
      }
    }
  }

  public static StaticLayoutBuilderCompat obtain(CharSequence text, TextPaint paint, int width) {
    return new StaticLayoutBuilderCompat(text, paint, width);
  }

  public StaticLayout build() throws StaticLayoutBuilderCompatException {
    // Null text is replaced with an empty string before layout.
    if (this.source == null) {
      this.source = "";
    }

    // A negative width is clamped to 0 so neither layout path gets a negative width.
    int paintWidth = Math.max(0, this.width);
    CharSequence text = this.source;
    // A single-line layout is shortened up front using the truncation mode in ellipsize.
    if (this.maxLines == 1) {
      text = TextUtils.ellipsize(text, this.paint, paintWidth, this.ellipsize);
    }
    // Ellipsizing can shorten the text, so the end is clamped to it. For example, 40 characters
    // cut to 12 gives an end of 12.
    this.end = Math.min(text.length(), this.end);
    if (Build.VERSION.SDK_INT >= 23) {
      // A single right-to-left line is forced to opposite alignment, overriding any value set
      // through setAlignment().
      if (this.isRtl && this.maxLines == 1) {
        this.alignment = Layout.Alignment.ALIGN_OPPOSITE;
      }

      StaticLayout.Builder layout = StaticLayout.Builder.obtain(text, this.start, this.end, this.paint, paintWidth);
      layout.setAlignment(this.alignment);
      layout.setIncludePad(this.includePad);
      layout.setTextDirection(this.isRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR);
      if (this.ellipsize != null) {
        layout.setEllipsize(this.ellipsize);
      }

      layout.setMaxLines(this.maxLines);

      // Spacing is only set when it differs from the defaults of 0 added and a multiplier of 1.
      if (this.lineSpacingAdd != 0.0F || this.lineSpacingMultiplier != 1.0F) {
        layout.setLineSpacing(this.lineSpacingAdd, this.lineSpacingMultiplier);
      }

      // Hyphenation only applies to layouts allowed more than one line.
      if (this.maxLines > 1) {
        layout.setHyphenationFrequency(this.hyphenationFrequency);
      }

      return layout.build();
    } else {
      this.createConstructorWithReflection();

      try {
        // On this path spacing is fixed at 1.0 and 0.0, so setLineSpacing() has no effect.
        // Ellipsizing is also not passed through, and maxLines is passed as it is.
        return (StaticLayout) Preconditions.checkNotNull(constructor).newInstance(
          text, this.start, this.end, this.paint, paintWidth, this.alignment, Preconditions.checkNotNull(textDirection), 1.0F, 0.0F, this.includePad, null, paintWidth, this.maxLines);
      } catch (Exception ex) {
        throw new StaticLayoutBuilderCompatException(ex);
      }
    }
  }

  public StaticLayoutBuilderCompat setAlignment(Layout.Alignment alignment) {
    this.alignment = alignment;
    return this;
  }

  public StaticLayoutBuilderCompat setEllipsize(TextUtils.TruncateAt ellipsize) {
    this.ellipsize = ellipsize;
    return this;
  }

  public StaticLayoutBuilderCompat setHyphenationFrequency(int hyphenationFrequency) {
    this.hyphenationFrequency = hyphenationFrequency;
    return this;
  }

  public StaticLayoutBuilderCompat setIncludePad(boolean includePad) {
    this.includePad = includePad;
    return this;
  }

  public StaticLayoutBuilderCompat setIsRtl(boolean isRtl) {
    this.isRtl = isRtl;
    return this;
  }

  public StaticLayoutBuilderCompat setLineSpacing(float lineSpacingAdd, float lineSpacingMult) {
    this.lineSpacingAdd = lineSpacingAdd;
    this.lineSpacingMultiplier = lineSpacingMult;
    return this;
  }

  public StaticLayoutBuilderCompat setMaxLines(int maxLines) {
    this.maxLines = maxLines;
    return this;
  }

  /**
   * Checked exception raised when the layout cannot be built. The cause's message is folded into
   * its own message.
   */
  static class StaticLayoutBuilderCompatException extends Exception {
    StaticLayoutBuilderCompatException(Throwable cause) {
      super("Error thrown initializing StaticLayout " + cause.getMessage(), cause);
    }
  }
}
