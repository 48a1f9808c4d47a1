/*
 * Renders a string into a new transparent ARGB bitmap of a given size, shrinking the font when the
 * text would overflow. renderTextToBitmap builds the Paint and takes one of two paths.
 * drawSingleLineText measures with Paint bounds and draws one baseline, while drawWrappedText lays
 * the text out with StaticLayout at the bitmap width. Each path runs its own integer binary search
 * only when the requested size does not fit. Those searches leave their last tested size on the
 * Paint, so each caller sets the chosen size afterwards.
 */
package com.evromex.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextUtil {
    public enum TypefaceType {
        NORMAL,
        BOLD,
        MONOSPACE,
        SANS_SERIF,
        SERIF
    }

    /**
     * Scratch rectangle shared by the static methods here; each getTextBounds call overwrites it,
     * so its contents are valid only right after that call.
     */
    private static final Rect sBounds = new Rect();

    /**
     * Codes 0 and 3 and any unknown code give ALIGN_NORMAL, 1 gives ALIGN_OPPOSITE, and 2 gives
     * ALIGN_CENTER.
     */
    private static Layout.Alignment alignmentForCode(int code) {
        switch (code) {
            case 0:
                return Layout.Alignment.ALIGN_NORMAL;
            case 1:
                return Layout.Alignment.ALIGN_OPPOSITE;
            case 2:
                return Layout.Alignment.ALIGN_CENTER;
            case 3:
                return Layout.Alignment.ALIGN_NORMAL;
        }
        return Layout.Alignment.ALIGN_NORMAL;
    }

    /**
     * Uses the same code table for drawText: 1 is RIGHT, 2 is CENTER, and everything else is LEFT.
     */
    private static Paint.Align paintAlignForCode(int code) {
        switch (code) {
            case 0:
                return Paint.Align.LEFT;
            case 1:
                return Paint.Align.RIGHT;
            case 2:
                return Paint.Align.CENTER;
            case 3:
                return Paint.Align.LEFT;
        }
        return Paint.Align.LEFT;
    }

    private static boolean fitsWithinBounds(Paint p, String text, int width, int height) {
        int n = text.length();
        Rect bounds = sBounds;
        p.getTextBounds(text, 0, n, bounds);
        // All three tests are strict: the advance width and the ink-box width must be below width,
        // and the ink height below height. With width 100, a string that advances exactly 100 px
        // fails.
        return p.measureText(text) < width && bounds.width() < width && bounds.height() < height;
    }

    private static void drawWrappedText(Canvas canvas, Bitmap bitmap, Paint p, String text, float textSize, float lineSpacing, int alignment, int verticalAlignment) {
        Layout.Alignment boxAlign = alignmentForCode(alignment);

        TextPaint textPaint = new TextPaint(p);
        // Spacing multiplier is lineSpacing, extra spacing is 0 and padding is included; this
        // first layout only checks whether the requested size overflows the bitmap height.
        StaticLayout layout = new StaticLayout(text, textPaint, bitmap.getWidth(), boxAlign, lineSpacing, 0.0f, true);
        int textLayoutHeight = layout.getHeight();
        int height = bitmap.getHeight();

        if (textLayoutHeight > height) {
            textSize = findMaxWrappedTextSize(p, text, bitmap.getWidth(), bitmap.getHeight(), textSize, lineSpacing, boxAlign);
        }

        // The search may have left p at another size, so the final size is set here, copied into
        // textPaint, and the layout is rebuilt to match.
        p.setTextSize(textSize);
        textPaint.set(p);
        layout = new StaticLayout(text, textPaint, bitmap.getWidth(), boxAlign, lineSpacing, 0.0f, true);

        float textY = 0;
        // Code 1 centres using integer division, e.g. height 101 and layout 50 give textY 25. Code
        // 2 puts the layout bottom on the bitmap bottom, and 0 or any unknown code keeps the top.
        switch (verticalAlignment) {
            default:
            case 0:
                textY = 0.0f;
                break;
            case 1:
                textY = (bitmap.getHeight() - layout.getHeight()) / 2;
                break;
            case 2:
                textY = bitmap.getHeight() - layout.getHeight();
                break;
        }

        canvas.translate(0.0f, textY);
        layout.draw(canvas);
    }

    private static void drawSingleLineText(Canvas canvas, Bitmap bitmap, Paint p, String text, float textSize, int alignment, int verticalAlignment) {
        if (!fitsWithinBounds(p, text, bitmap.getWidth(), bitmap.getHeight())) {
            float desiredSize = findMaxTextSize(p, text, bitmap.getWidth(), bitmap.getHeight(), textSize);
            p.setTextSize(desiredSize);
        }

        float textX = 0.0f;
        float textY = 0.0f;

        // With RIGHT or CENTER alignment, x marks the text's end or middle, so the anchor is the
        // right edge or the midpoint; codes 0 and 3 and unknown codes start at 0.
        switch (alignment) {
            case 0:
                textX = 0.0f;
                break;
            case 1:
                textX = bitmap.getWidth();
                break;
            case 2:
                textX = bitmap.getWidth() * 0.5f;
                break;
            case 3:
                textX = 0.0f;
                break;
        }

        p.setTextAlign(paintAlignForCode(alignment));
        Paint.FontMetrics metrics = p.getFontMetrics();

        int n = text.length();
        Rect bounds = sBounds;
        p.getTextBounds(text, 0, n, bounds);

        // y is the baseline. Code 1 centres the ink box, e.g. height 100 with bounds top -30 and
        // bottom 10 gives exactCenterY -10, baseline 60 and ink spanning 30 to 70. Code 0 puts the
        // ascent at the top, code 2 lifts by the descent, and any other code leaves 0.
        switch (verticalAlignment) {
            case 0:
                textY = Math.abs(metrics.ascent);
                break;
            case 1:
                textY = (bitmap.getHeight() * 0.5f) - bounds.exactCenterY();
                break;
            case 2:
                textY = bitmap.getHeight() - Math.abs(metrics.descent);
                break;
        }

        canvas.drawText(text, textX, textY, p);
    }

    // Binary search for the largest size below initialSize that fits the bounds.
    private static float findMaxTextSize(Paint p, String text, int width, int height, float initialSize) {
        // bestSize is assumed to fit and testSize to fail. With initialSize 40 and fits up to 27,
        // the tests go 20 pass, 30 fail, 25 pass, 27 pass, 28 fail, returning 27. An initialSize
        // of 2 or less returns 1 untested.
        int bestSize = 1;
        int testSize = (int) initialSize;

        while (testSize - 1 > bestSize) {
            int currentSize = (bestSize + testSize) / 2;
            p.setTextSize(currentSize);
            boolean currentPassing = fitsWithinBounds(p, text, width, height);
            if (currentPassing) {
                bestSize = currentSize;
            } else {
                testSize = currentSize;
            }
        }

        return bestSize;
    }

    // Binary search for the largest size below initialSize whose wrapped layout fits the height.
    private static float findMaxWrappedTextSize(Paint p, String text, int width, int height, float initialSize, float lineSpacing, Layout.Alignment alignment) {
        int bestSize = 1;
        int testSize = (int) initialSize;

        TextPaint textPaint = new TextPaint(p);
        while (testSize - 1 > bestSize) {
            int currentSize = (bestSize + testSize) / 2;
            p.setTextSize(currentSize);
            // One TextPaint is reused; set(p) copies each tested size into it before laying out.
            textPaint.set(p);
            StaticLayout layout = new StaticLayout(text, textPaint, width, alignment, lineSpacing, 0.0f, true);
            int textLayoutHeight = layout.getHeight();

            // Unlike fitsWithinBounds this test is non-strict, and width is not checked because
            // StaticLayout wraps to it.
            boolean currentPassing = textLayoutHeight <= height;
            if (currentPassing) {
                bestSize = currentSize;
            } else {
                testSize = currentSize;
            }
        }
        return bestSize;
    }

    public static Typeface getDefaultTypeface(TypefaceType typeface) {
        // A null argument throws NullPointerException in the switch; NORMAL and any unlisted
        // constant give Typeface.DEFAULT.
        switch (typeface) {
            case BOLD:
                return Typeface.DEFAULT_BOLD;
            case MONOSPACE:
                return Typeface.MONOSPACE;
            case SERIF:
                return Typeface.SERIF;
            case SANS_SERIF:
                return Typeface.SANS_SERIF;
            case NORMAL:
            default:
                return Typeface.DEFAULT;
        }
    }

    /**
     * Wraps only when wrap is set. The single-line path strips carriage returns first, while the
     * wrapped path gets the text unchanged. The bitmap starts fully transparent and the paint is
     * fully opaque.
     */
    public static Bitmap renderTextToBitmap(final String text, Typeface face, final int width, final int height, float textSize, final float stroke, float lineSpacing, final int alignment, final int verticalAlignment, int r, int g, int b, boolean wrap) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint();
        p.setTypeface(face);
        p.setTextSize(textSize);
        p.setARGB(255, r, g, b);
        // setFlags replaces all flags, so every render is anti-aliased and fake-bold.
        p.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        p.setStyle(Paint.Style.FILL);

        if (!wrap) {
            String processedText = text.replace("\r", "");
            drawSingleLineText(canvas, bitmap, p, processedText, textSize, alignment, verticalAlignment);
        } else {
            drawWrappedText(canvas, bitmap, p, text, textSize, lineSpacing, alignment, verticalAlignment);
        }

        return bitmap;
    }
}
