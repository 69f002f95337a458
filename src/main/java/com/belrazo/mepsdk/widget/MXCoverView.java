/*
 * Draws covers into a square of side min(width, height) anchored at the top left. One cover fills
 * the square; several are each 60% of it, offset diagonally by equal steps, with later covers
 * drawn over earlier ones. A cover with text becomes a grey card with centred text; otherwise it
 * is drawn from its decoded bitmap, clipped to an oval when rounded. Covers are built once through
 * CoverBuilder and are immutable except for the bitmap each decodes lazily on first draw and then
 * keeps. setCover and setCovers both replace the whole list and trigger a redraw.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows one cover with an optional presence dot, or several covers stacked (a text card, such as
 * a count, among them). A cover is an image file, an image resource or a text.
 */
public class MXCoverView extends View {

    public static final class Cover {
        private final File imageFile;
        private final int imageResource;
        private final String text;
        private final boolean rounded;
        /**
         * Cached decode result. It stays null until the first successful decode, and a failed
         * decode (null) is tried again on the next draw.
         */
        private Bitmap bitmap;

        private Cover(CoverBuilder builder) {
            imageFile = builder.imageFile;
            imageResource = builder.imageResource;
            text = builder.text;
            rounded = builder.rounded;
        }

        public File getImageFile() {
            return imageFile;
        }

        public int getImageResource() {
            return imageResource;
        }

        public String getText() {
            return text;
        }

        public boolean isRounded() {
            return rounded;
        }

        /**
         * An image file takes precedence; the resource id is decoded only when no file was set.
         */
        Bitmap bitmap(Context context) {
            if (bitmap == null) {
                bitmap = imageFile != null ? BitmapFactory.decodeFile(imageFile.getPath())
                        : BitmapFactory.decodeResource(context.getResources(), imageResource);
            }
            return bitmap;
        }
    }

    public static final class CoverBuilder {
        private File imageFile;
        private int imageResource;
        private String text;
        /**
         * Covers are rounded unless setRounded(false) is called.
         */
        private boolean rounded = true;

        public CoverBuilder setImageFile(File file) {
            imageFile = file;
            return this;
        }

        public CoverBuilder setImageResource(int resId) {
            imageResource = resId;
            return this;
        }

        public CoverBuilder setText(String text) {
            this.text = text;
            return this;
        }

        public CoverBuilder setRounded(boolean rounded) {
            this.rounded = rounded;
            return this;
        }

        public Cover build() {
            return new Cover(this);
        }
    }

    private final List<Cover> covers = new ArrayList<>();
    private int presenceIndicator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MXCoverView(Context context) {
        super(context);
    }

    public MXCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** One cover; {@code presenceIndicator} is a drawable resource, 0 for none. */
    public void setCover(Cover cover, int presenceIndicator) {
        covers.clear();
        covers.add(cover);
        // Zero means no dot. setCovers always resets this to 0, so a dot only ever appears with a
        // single cover.
        this.presenceIndicator = presenceIndicator;
        invalidate();
    }

    /** Several covers, stacked from the top left to the bottom right, without presence. */
    public void setCovers(List<Cover> list) {
        covers.clear();
        covers.addAll(list);
        presenceIndicator = 0;
        invalidate();
    }

    public List<Cover> getCovers() {
        // Read-only view over the live list, so it reflects later setCover or setCovers calls.
        return Collections.unmodifiableList(covers);
    }

    public int getPresenceIndicator() {
        return presenceIndicator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        int n = covers.size();
        // Nothing is drawn without covers or before the view has a nonzero size.
        if (n == 0 || size == 0) {
            return;
        }
        // Example with size 100 and three covers: side 60 and step (100 - 60) / 2 = 20, giving
        // squares at 0–60, 20–80 and 40–100, so the last one touches the bottom right corner.
        float side = n == 1 ? size : size * 0.6f;
        // One cover gets step 0, which also avoids dividing by n - 1 = 0.
        float step = n == 1 ? 0 : (size - side) / (n - 1);
        for (int i = 0; i < n; i++) {
            drawCover(canvas, covers.get(i), new RectF(i * step, i * step, i * step + side, i * step + side));
        }
        if (presenceIndicator != 0) {
            // The drawable is looked up again on every draw.
            Drawable dot = ContextCompat.getDrawable(getContext(), presenceIndicator);
            // The dot is a quarter of the square, placed at its bottom right; for size 100, its
            // bounds run from 75 to 100 on both axes.
            int dotSize = (int) (size / 4);
            dot.setBounds((int) size - dotSize, (int) size - dotSize, (int) size, (int) size);
            dot.draw(canvas);
        }
    }

    private void drawCover(Canvas canvas, Cover cover, RectF rect) {
        // The paint is shared across covers, so any shader left by a previous rounded cover is
        // cleared first.
        paint.setShader(null);
        // Text wins over any image, so a text cover never decodes a bitmap.
        if (cover.text != null) {
            paint.setColor(Color.LTGRAY);
            canvas.drawRect(rect, paint);
            paint.setColor(Color.DKGRAY);
            // Text height is 40% of the card, e.g. 24 px for a 60 px card.
            paint.setTextSize(rect.height() / 2.5f);
            paint.setTextAlign(Paint.Align.CENTER);
            // Subtracting half of ascent plus descent moves the baseline so the glyphs are centred
            // vertically instead of resting on the centre line.
            canvas.drawText(cover.text, rect.centerX(), rect.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
            return;
        }
        Bitmap bitmap = cover.bitmap(getContext());
        // An image that cannot be decoded leaves its slot empty.
        if (bitmap == null) {
            return;
        }
        if (!cover.rounded) {
            // Unrounded images are stretched to fill the square without keeping their aspect
            // ratio.
            canvas.drawBitmap(bitmap, null, rect, paint);
            return;
        }
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // FILL maps the whole bitmap onto the square, stretching it if it is not square; drawOval
        // then paints only the inscribed circle with that shader.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, Matrix.ScaleToFit.FILL);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawOval(rect, paint);
    }
}
