/*
 * Holds the colors, gradient stops and paints used to draw a shadow. applyColor derives every
 * shadow color from one base color and updates the ambient paint. The constructor sets black as
 * the default and prepares a dithered fill paint and a copy of it for blurred drawing.
 */
package app.shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public final class ShadowRenderer {

  public static final int[] ambientColors = new int[3];
  public static final float[] ambientStops = new float[] {0f, .5f, 1f};
  public static final int[] spotColors = new int[4];
  /**
   * The first two stops are both 0, so the first two spot colors meet at the centre and leave no
   * blend between them.
   */
  public static final float[] spotStops = new float[] {0f, 0f, .5f, 1f};

  public final Path path = new Path();
  public final Paint clearPaint = new Paint();
  public final Paint ambientPaint = new Paint();
  public final Paint blurPaint;
  public final Paint blurCopyPaint;
  public int spotColor;
  public int ambientColor;
  public int spotAlpha;

  public ShadowRenderer() {
    // This runs before blurPaint is assigned, which works because applyColor only touches
    // ambientPaint, and that paint is already created by its field initialiser.
    applyColor(Color.BLACK);
    clearPaint.setColor(0);

    blurPaint = new Paint(Paint.DITHER_FLAG);
    blurPaint.setStyle(Paint.Style.FILL);
    blurCopyPaint = new Paint(blurPaint);
  }

  public final void applyColor(int c) {
    // Only the alpha of c changes: black becomes 0x44000000 (alpha 68), the spot color gets alpha
    // 20 (0x14), and spotAlpha gets alpha 0, which makes it fully transparent.
    ambientColor = androidx.core.graphics.ColorUtils.setAlphaComponent(c, 68);
    spotColor = androidx.core.graphics.ColorUtils.setAlphaComponent(c, 20);
    spotAlpha = androidx.core.graphics.ColorUtils.setAlphaComponent(c, 0);
    ambientPaint.setColor(ambientColor);
  }
}
