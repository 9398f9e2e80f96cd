package app.config;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a drawable repeated over its bounds, at the drawable's intrinsic size, with the alpha and
 * colour filter set on this one.
 */
public class TiledDrawable extends Drawable {

    private final Drawable tile;
    private final Shader.TileMode tileMode;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TiledDrawable(Drawable tile, Shader.TileMode tileMode) {
        this.tile = tile;
        this.tileMode = tileMode;
    }

    @Override
    public void draw(Canvas canvas) {
        int width = Math.max(1, tile.getIntrinsicWidth());
        int height = Math.max(1, tile.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        tile.setBounds(0, 0, width, height);
        tile.draw(new Canvas(bitmap));
        paint.setShader(new BitmapShader(bitmap, tileMode, tileMode));
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
