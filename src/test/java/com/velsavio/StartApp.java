/*
 * Drives a full start-up in a Robolectric sandbox and dumps the result. It launches the activity,
 * drains the game thread, asks the store the engine's first questions and waits for product
 * registration to report back. It then prints the view tree and every recorded native call, and
 * renders the decor view to a PNG.
 */
package com.velsavio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velsavio.inapppurchases.InAppPurchases;
import com.velsavio.soccerstarsamazon.SoccerStarsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import engine.NativeCalls;

/**
 * Starts the game as a device would, with Robolectric as the Android host: prints what the screen
 * holds and the calls the engine stand-in received, and writes target/start.png. Not a test; run it
 * with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartApp {
    @Test
    public void start() throws Exception {
        SoccerStarsActivity activity = GameLaunch.launch().get();
        // Lets the start-up work queued on the game thread finish before the store calls are made.
        GameLaunch.drainGameThread();
        // What the engine asks of the store once it runs.
        InAppPurchases.isPurchasingSupportedAsync(1);
        InAppPurchases.registerProducts(new String[] {"coins_pack_small", "coins_pack_large"},
                new String[] {"remove_ads"}, new String[] {"vip_monthly"});
        // Moves the main looper's clock forward in 10 ms steps until registration reports back,
        // failing after 10 s of that clock.
        GameLaunch.awaitNative("registerProductsCompleteNative");

        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " on a " + screen.getWidth() + "x" + screen.getHeight() + " screen:");
        print(screen, "  ");
        System.out.println("== Engine calls:");
        for (NativeCalls.Call call : NativeCalls.all()) System.out.println("  " + call);

        // The bitmap takes the decor view's laid-out size, which the 800x480 dp landscape
        // qualifiers fix; a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screen written to target/start.png");
    }

    /**
     * Prints one line per view and indents each level of depth by two more spaces. Each line shows
     * the view's size, any solid background colour as eight hex digits with alpha first, and any
     * ImageView drawable.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getBackground() instanceof ColorDrawable
                        ? String.format(" background #%08x", ((ColorDrawable) view.getBackground()).getColor()) : "")
                + (view instanceof ImageView ? " image " + ((ImageView) view).getDrawable() : ""));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recurses depth-first, so a group's children appear right under it in child order.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
