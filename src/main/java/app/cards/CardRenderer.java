/*
 * Turns card image assets into pre-scaled bitmaps and draws them onto an Android Canvas for the
 * card engine. loadCardBitmap decodes an asset and scales it to a requested width. Unless a flag
 * bit says otherwise, it paints a rounded frame underneath. It stores the result with its asset
 * path in bitmapCache, keyed by card value. drawCard looks a card up there, reloads it from the
 * stored path if it was recycled, and draws it. The constructor registers the object as
 * CardBase.instance, which is how engine code reaches drawCard.
 */
package app.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseArray;

import app.cards.engine.CardBase;

import java.io.IOException;
import java.io.InputStream;

public class CardRenderer extends CardBase {
    /**
     * Shared paint for drawCard, with filtering, dithering and anti-aliasing off; cached bitmaps
     * are drawn at their own size, so no scaling filter applies.
     */
    public static final Paint PAINT = new Paint();
    public int cardWidth;
    public int cardHeight;
    public Context context;
    public SoundPool soundPool;
    public String deckType;
    /**
     * Maps a card value to its scaled bitmap and asset path; the path lets drawCard rebuild a
     * recycled entry.
     */
    public final SparseArray<Pair<android.graphics.Bitmap, String>> bitmapCache = new SparseArray<>();
    public boolean loaded;
    public int bitmapWidth;

    static {
        PAINT.setFilterBitmap(false);
        PAINT.setDither(false);
        PAINT.setAntiAlias(false);
    }

    @Override
    public void playSound() {
        // Without a SoundPool this does nothing; otherwise sound ID 1 plays at full volume on both
        // channels, with no loop and at normal rate.
        if (this.soundPool != null) {
            this.soundPool.play(1, 1.0F, 1.0F, 0, 0, 1.0F);
        }
    }

    public Bitmap loadCardBitmap(int card, Context context, String path, int intendedWidth) {
        Bitmap src;
        try (InputStream in = context.getResources().getAssets().open(path)) {
            src = BitmapFactory.decodeStream(in);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        // Keeps the aspect ratio with integer division, e.g. a 73x97 asset at width 146 gives
        // height 194.
        int intendedHeight = src.getHeight() * intendedWidth / src.getWidth();
        // Suited cards get ARGB_4444 and a white inner fill below; all other values get ARGB_8888
        // and the other fill colour.
        Bitmap dst = Bitmap.createBitmap(intendedWidth, intendedHeight, hasSuit(card) ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dst);
        // Either flag bit skips the frame; bit 0x2000 also makes the image translucent further
        // down.
        boolean frameless = (card & 0x1000) != 0 || (card & 0x2000) != 0;
        if (!frameless) {
            // rounded frame behind the card image
            Paint framePaint = new Paint();
            framePaint.setAntiAlias(true);
            framePaint.setFilterBitmap(true);
            framePaint.setStyle(Paint.Style.FILL);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            // Frame thickness scales with width: at 146 px the stroke is 2, so the black outer
            // rectangle has corner radius 6 and the inset fill has radius 4.5.
            float strokeWidth = (float) intendedWidth / 73.0F;
            framePaint.setColor(Color.BLACK);
            RectF rectF = new RectF(0.0F, 0.0F, (float) intendedWidth, (float) intendedHeight);
            canvas.drawRoundRect(rectF, 3.0F * strokeWidth, 3.0F * strokeWidth, framePaint);
            framePaint.setColor(hasSuit(card) ? Color.WHITE : -16744448);
            rectF = new RectF(strokeWidth, strokeWidth, (float) intendedWidth - strokeWidth, (float) intendedHeight - strokeWidth);
            canvas.drawRoundRect(rectF, strokeWidth * 2.25F, strokeWidth * 2.25F, framePaint);
        }

        Paint imagePaint = new Paint();
        imagePaint.setFilterBitmap(true);
        imagePaint.setDither(true);
        if ((card & 0x2000) != 0) {
            imagePaint.setAlpha(100);
        }

        Rect destRect = new Rect(0, 0, intendedWidth, intendedHeight);
        canvas.drawBitmap(src, null, destRect, imagePaint);

        try {
            // The source is no longer needed once it has been drawn into dst.
            src.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

		// Replaces any earlier entry for the same card.
		bitmapCache.put(card, new Pair<Bitmap, String>(dst, path));
		return dst;
	}

    public CardRenderer() {
        // Later CardBase.instance.drawCard calls, such as those in Screen.draw, reach this object.
        instance = this;
    }
    
    @Override
    public void drawCard(int cardId, Object canvas, int x, int y) {
        Canvas c = (Canvas)canvas;
        Rect clipBounds = c.getClipBounds();
        // Skips any card whose cardWidth by cardHeight box misses the canvas clip rectangle.
        if (clipBounds.right > x
            && clipBounds.left <= x + this.cardWidth
            && clipBounds.bottom > y
            && clipBounds.top <= y + this.cardHeight) {
            
            Pair<Bitmap, String> p = bitmapCache.get(cardId);
            if (p == null) {
                Log.e("AndroidCardHelper", "Asked to draw invalid card " + cardId);
                return;
            }
            
            Bitmap bitmap = p.first;
            if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0) {
                Log.d("AndroidCardHelper", "Trying to recreate bitmap for card " + cardId);
                // Rebuilds from the stored asset path at bitmapWidth; loadCardBitmap also puts the
                // new bitmap back in the cache.
                bitmap = loadCardBitmap(cardId, this.context, p.second, this.bitmapWidth);
            }
            
            c.drawBitmap(bitmap, x, y, PAINT);
        }
    }

    public class Pair<T, K> {
        public final T first;
        public final K second;

        public Pair(T first, K second) {
            this.first = first;
            this.second = second;
        }
    }
}
