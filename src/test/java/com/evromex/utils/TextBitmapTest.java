package com.evromex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.evromex.rumblestars.GameTest;
import com.evromex.rumblestars.NativeInterface;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/**
 * Text drawn into a bitmap for the engine, with the default bold typeface. The app ships no
 * font asset, so the asset typeface path (a non-empty fontName) is not tested.
 */
public class TextBitmapTest extends GameTest {
    /** Counts the drawn pixels, and checks each fully opaque one has the text colour. */
    private static int drawnPixels(Bitmap bitmap, int rgb) {
        int drawn = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) > 0) drawn++;
                if (Color.alpha(pixel) == 255) assertEquals(rgb, pixel & 0xFFFFFF);
            }
        }
        return drawn;
    }

    @Test
    public void textIsDrawnInTheRequestedSizeAndColour() {
        byte[] text = "Hello".getBytes(StandardCharsets.UTF_8);
        // Arguments by position: text, font, width, height, text size, stroke, line spacing,
        // alignment, vertical alignment, red, green, blue, wrap.
        Bitmap line = NativeInterface.JNI_textAsBitmap(text, "", 200, 60, 40f, 0f, 1f, 0, 1, 255, 0, 0, false);
        assertEquals(200, line.getWidth());
        assertEquals(60, line.getHeight());
        assertTrue(drawnPixels(line, 0xFF0000) > 100);

        byte[] lines = "Hello there, a longer text".getBytes(StandardCharsets.UTF_8);
        Bitmap wrapped = NativeInterface.JNI_textAsBitmap(lines, "", 80, 100, 30f, 0f, 1f, 2, 1, 0, 0, 255, true);
        assertEquals(80, wrapped.getWidth());
        assertEquals(100, wrapped.getHeight());
        assertTrue(drawnPixels(wrapped, 0x0000FF) > 100);
    }
}
