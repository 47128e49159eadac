/*
 * Makes a round image: it cuts the centred square out of the source, then fills a circle on a new
 * ARGB_8888 bitmap through a shader over that square.
 */
package app.bubble.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/** Crops a bitmap to its centred square and draws that inside a circle, transparent outside. */
public final class BitmapCircleTransform {

  public Bitmap transform(Bitmap source) {
    int size = Math.min(source.getWidth(), source.getHeight());
    // For a 100x60 source, size is 60 and the square starts at x=(100-60)/2=20, y=0.
    Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
        (source.getHeight() - size) / 2, size, size);
    Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    float radius = size / 2f;
    // The centre and radius are both size/2, so the circle touches all four edges. Pixels outside
    // it keep the fresh bitmap's zero alpha.
    new Canvas(circle).drawCircle(radius, radius, radius, paint);
    return circle;
  }
}
