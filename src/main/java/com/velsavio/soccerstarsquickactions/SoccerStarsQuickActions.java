/*
 * Static helper that manages the app's dynamic launcher shortcuts and passes shortcut launches on
 * to native code. init must run first, because every other method uses the stored activity. Each
 * shortcut's intent reopens that activity with a marker action, the shortcut id and an optional
 * string metadata bundle. handleShortcutIntent reads these back and queues the native
 * queueQuickAction call on the Main threading context. All shortcut work is skipped below Android
 * O.
 */
package com.velsavio.soccerstarsquickactions;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.PersistableBundle;

import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SoccerStarsQuickActions {
    /**
     * Set only by init; until then, methods that use the activity throw a NullPointerException.
     */
    private static Application _application;
    private static Activity _activityContext;

    /**
     * Intents carrying this action are the only ones handleShortcutIntent treats as shortcut
     * launches.
     */
    private static String mShortcutAction = "com.soccer.OPEN_SHORTCUT_ACTION";
    private static String mShortcutId = "shortcutId";
    private static String mShortcutMetadata = "shortcutMetadata";

    public static void init(Activity activityContext) {
        _application = activityContext.getApplication();
        _activityContext = activityContext;
    }

    /**
     * Draws the emoji centered on a transparent square 64 dp wide. At density 2.0 the size is
     * (int)(128.5) = 128 px, and the text size is 96 px.
     */
    private static Icon createEmojiIcon(String emoji) {
        float density = _activityContext.getResources().getDisplayMetrics().density;
        int size = (int) (64 * density + 0.5f);

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size * 0.75f);

        Paint.FontMetrics fm = paint.getFontMetrics();
        float x = size / 2f;
        // Ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline until the glyphs sit vertically centered.
        float y = size / 2f - (fm.ascent + fm.descent) / 2f;

        canvas.drawText(emoji, x, y, paint);
        return Icon.createWithBitmap(bitmap);
    }

    public static void addDynamicShortcut(String shortcutId, String shortLabel, String iconText, Object metadata) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = _activityContext.getSystemService(ShortcutManager.class);
            // The shortcut is added only when the launcher reports pin support; otherwise the call
            // does nothing.
            if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                Intent intent = new Intent(_activityContext, _activityContext.getClass());
                intent.setAction(mShortcutAction);
                intent.putExtra(mShortcutId, shortcutId);
                // Only a Map is copied, and its keys and values must be Strings because the cast
                // is unchecked.
                if (metadata instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, String> metadataMap = (Map<String, String>) metadata;
                    PersistableBundle metadataBundle = new PersistableBundle();
                    for (Map.Entry<String, String> entry : metadataMap.entrySet()) {
                        metadataBundle.putString(entry.getKey(), entry.getValue());
                    }
                    intent.putExtra(mShortcutMetadata, metadataBundle);
                }
                ShortcutInfo shortcut = new ShortcutInfo.Builder(_activityContext, shortcutId)
                        .setShortLabel(shortLabel)
                        .setIntent(intent)
                        .setIcon(createEmojiIcon(iconText))
                        .build();
                shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcut));
            }
        }
    }


    /**
     * Clears every dynamic shortcut of the app, not only those added through this class.
     */
    public static void removeDynamicShortcuts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = _activityContext.getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                shortcutManager.removeAllDynamicShortcuts();
            }
        }
    }

    public static void handleShortcutIntent(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && intent != null) {
            String action = intent.getAction();
            if (mShortcutAction.equals(action)) {
                String shortcutId = intent.getStringExtra(mShortcutId);
                // Null when the shortcut was created without map metadata; native code then
                // receives null.
                PersistableBundle metadataBundle = intent.getParcelableExtra(mShortcutMetadata);
                Map<String, String> metadataMap = null;
                if (metadataBundle != null) {
                    metadataMap = new HashMap<>();
                    for (String key : metadataBundle.keySet()) {
                        metadataMap.put(key, metadataBundle.getString(key));
                    }
                }
                // The anonymous Runnable can capture only effectively final locals, hence this
                // copy.
                final Map<String, String> finalMetadataMap = metadataMap;
                Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                    @Override
                    public void run() {
                        queueQuickAction(shortcutId, finalMetadataMap);
                    }
                });
            }
        }
    }


    /**
     * Implemented in native code; metadataMap is either a HashMap of strings or null.
     */
    private native static void queueQuickAction(String shortcutId, Object metadataMap);
}
