/*
 * Base activity that sets up the window, preferences, card renderer, sound and device flags, and
 * drives a fixed-rate tick. A Ticker posted on the Handler created in the constructor calls tick
 * every 15 ms, which advances the shared Clock. onResume starts the Ticker and onPause removes it.
 * The pause handlers also feed Clock's pause bookkeeping, so paused time is left out of game time.
 * Settings are stored under keys prefixed with keyPrefix.
 */
package app.cards;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.view.ViewConfiguration;
import android.view.Window;

import app.cards.engine.GameHost;
import app.cards.engine.Clock;

import java.io.IOException;
import java.io.InputStream;

public class GameActivity extends Activity implements GameHost {
    public final String keyPrefix;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public CardRenderer cardRenderer;
    public int cardWidth;
    public int cardHeight;
    public SoundPool soundPool;
    public boolean needsMenuButton;
    public boolean isTelevision;
    public final Handler handler;
    public final Ticker ticker;

    @Override
    public void onPause() {
        super.onPause();
        // Only the first pause is recorded; a zero pauseStart means the clock is running.
        if (Clock.pauseStart == 0) {
            Clock.pauseStart = System.currentTimeMillis();
        }

        this.stopTicker();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Clock.pauseStart != 0) {
            // Adds the paused span to pausedTotal, e.g. pausing at 10000 and resuming at 13000
            // adds 3000.
            Clock.pausedTotal += System.currentTimeMillis() - Clock.pauseStart;
            Clock.pauseStart = 0;
        }

        Clock.updateClock();
        // Restarts the tick loop that onPause stopped.
        this.handler.post(this.ticker);
    }

    public class Ticker implements Runnable {
        public final Handler handler;
        public final int delayMillis;

        public Ticker(Handler handler, int delayMillis) {
            this.delayMillis = delayMillis;
            this.handler = handler;
        }

        @Override
        public void run() {
            // A failing tick is only logged, so the loop keeps rescheduling itself.
            try {
                GameActivity.this.tick();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                this.handler.postDelayed(this, this.delayMillis);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    public void init() {
        // requestWindowFeature must run before any content is set, so init has to be called before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFormat(PixelFormat.RGB_565);
        this.prefs = this.getSharedPreferences(this.getPackageName() + "_preferences", MODE_PRIVATE);
        this.cardRenderer = new CardRenderer();
        boolean hasMenuButton = true;
        // Matched device models or platforms count as having no menu key. Releases starting with
        // 1. and SDK levels up to GINGERBREAD_MR1 keep the default of true. Levels above that up
        // to HONEYCOMB_MR2, or a matched manufacturer, give false. Newer devices ask
        // ViewConfiguration.
        if (!Build.MODEL.contains("NOOK")
            && !System.getProperty("os.name").equals("qnx")
            && !Build.MODEL.contains("BlackBerry")) {
            if (!Build.VERSION.RELEASE.startsWith("1.")) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2
                        || Build.MANUFACTURER.contains("Amazon")) {
                        hasMenuButton = false;
                    } else {
                        ViewConfiguration config = ViewConfiguration.get(this);
                        hasMenuButton = config.hasPermanentMenuKey();
                    }
                }
            }
        } else {
            hasMenuButton = false;
        }

        // Inverse of the detected hardware menu key.
        this.needsMenuButton = !hasMenuButton;

        try {
            // Releases starting with 1. or 2. never report a television; an exception from the
            // service lookup also yields false.
            this.isTelevision = !Build.VERSION.RELEASE.startsWith("2.")
                && !Build.VERSION.RELEASE.startsWith("1.")
                ? ((UiModeManager)this.getSystemService(Context.UI_MODE_SERVICE))
                .getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION : false;
        } catch (Exception ex) {
            ex.printStackTrace();
            this.isTelevision = false;
        }

        try (InputStream in = this.getResources().getAssets().open("images/c2.png")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes only the dimensions of the c2 asset, without allocating pixels; they become
            // the default card size.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            this.cardWidth = options.outWidth;
            this.cardHeight = options.outHeight;
        } catch (IOException ex) {
            // Fallback card size used when the asset cannot be opened.
            this.cardWidth = 73;
            this.cardHeight = 97;
            ex.printStackTrace();
        }
		
		// Plays one stream at a time on the notification audio stream.
		this.soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
    }

    public GameActivity(final String keyPrefix) {
        super();
        this.keyPrefix = keyPrefix;
        this.handler = new Handler();
        this.ticker = new Ticker(this.handler, 15);
    }

    public void tick() {
        Clock.updateClock();
    }

    public int getIntSetting(final String propertyKey, final int defaultValue) {
        // A key is keyPrefix, an underscore and the property name, e.g. prefix game and key score
        // read game_score.
        return this.prefs.getInt(this.keyPrefix + "_" + propertyKey, defaultValue);
    }

    public void putIntSetting(final String propertyKey, final int value) {
        // Only stages the value on prefsEditor; it persists once that editor is committed or
        // applied.
        this.prefsEditor.putInt(this.keyPrefix + "_" + propertyKey, value);
    }

    public void putStringSetting(final String propertyKey, final String value) {
        this.prefsEditor.putString(this.keyPrefix + "_" + propertyKey, value);
    }

    public String getStringSetting(final String propertyKey, final String defaultValue) {
        return this.prefs.getString(this.keyPrefix + "_" + propertyKey
                    , defaultValue);
    }

    public void stopTicker() {
        // Removes every pending post of the ticker, ending the loop until onResume posts it again.
        this.handler.removeCallbacks(this.ticker);
    }
}
