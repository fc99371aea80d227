/*
 * Blurs a bitmap in software. blurBitmap reads the pixels into an array, runs a horizontal box
 * blur that also transposes the image, runs it again on the transposed image to blur the columns
 * and transpose back, and writes the result into a new ARGB_8888 bitmap.
 */
package com.renrafen.keyboardlib.util;

import android.content.Context;
import android.graphics.Bitmap;

public class BlurBitmapUtil {
    /**
     * Returns a blurred copy of the bitmap: a box blur of the given radius, across and then down,
     * in plain Java.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The second pass swaps width and height because its input is the transposed image.
        // Running the first pass twice restores the original orientation.
        pixels = blurRowsAndTranspose(blurRowsAndTranspose(pixels, width, height, radius), height, width, radius);
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Averages each pixel with its neighbours in the row and writes the rows as columns, so that a
     * second call blurs the columns and turns the image back.
     */
    private static int[] blurRowsAndTranspose(int[] pixels, int width, int height, int radius) {
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The window is clipped at the edges, so edge pixels average fewer neighbours.
                // Example: width 5, radius 2, x 0 averages pixels 0 to 2, so n is 3.
                int from = Math.max(0, x - radius);
                int to = Math.min(width - 1, x + radius);
                long a = 0, r = 0, g = 0, b = 0;
                for (int i = from; i <= to; i++) {
                    int pixel = pixels[y * width + i];
                    // The unsigned shift keeps alpha in 0 to 255. A signed shift would make opaque
                    // pixels negative. The sums use long.
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xff;
                    g += (pixel >> 8) & 0xff;
                    b += pixel & 0xff;
                }
                int n = to - from + 1;
                // Each average is at most 255, so the four channels fit back into one int. Writing
                // to x * height + y stores row y as column y of a height-wide image.
                out[x * height + y] = (int) (a / n << 24 | r / n << 16 | g / n << 8 | b / n);
            }
        }
        return out;
    }
}
