/*
 * Launches the chosen launcher activity with the AdsHost stub up, lets the main looper run for
 * about two seconds, then prints the view tree and saves a PNG of the decor view. The activity is
 * found among the package's launcher activities by the simple name in the activity system
 * property, MicActivity by default.
 */
package com.lorlelin.vigilantevoice;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import adshost.AdsHost;

/**
 * Starts the app as the launcher does, under Robolectric, with the ads host stand-in up:
 * mvn test -Dtest=StartApp [-Dactivity=VoiceActivity]. Prints each view and draws the screen to
 * target/ACTIVITY.png. The plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Stays null when no launcher activity matches, and Class.forName(null) then throws.
        String name = null;
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            // Matched on the dot-prefixed suffix, so VoiceActivity cannot match a name such as
            // MyVoiceActivity; with several matches the last one wins.
            if (info.activityInfo.name.endsWith("." + System.getProperty("activity", "MicActivity"))) {
                name = info.activityInfo.name;
            }
        }
        AdsHost.start();
        try {
            Activity activity = Launcher.launch(Class.forName(name).asSubclass(Activity.class)).get();
            // There is no condition to wait for, so waitFor runs the looper in 50 ms steps until
            // two seconds of wall time pass, which gives work on other threads time to finish.
            long settled = System.currentTimeMillis() + 2000;
            Launcher.waitFor(() -> System.currentTimeMillis() > settled);
            print(activity.findViewById(android.R.id.content), "");

            View screen = activity.getWindow().getDecorView();
            // Uses the decor view's laid-out size; NATIVE graphics mode makes Robolectric draw
            // real pixels into the bitmap.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            String png = "target/" + activity.getClass().getSimpleName() + ".png";
            try (FileOutputStream out = new FileOutputStream(png)) {
                // The quality argument has no effect on PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("drawn to " + png);
        } finally {
            AdsHost.stop();
        }
    }

    private static void print(View view, String indent) {
        // Views without an id print "-", because getResourceEntryName throws for NO_ID.
        String id = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // The visibility constants are 0, 4 and 8, so dividing by 4 indexes this array, with GONE
        // (8) giving index 2.
        String[] visibilities = {"visible", "invisible", "gone"};
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + text + " " + visibilities[view.getVisibility() / 4]);
        // Recurses into the children, indenting two spaces more at each level.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
