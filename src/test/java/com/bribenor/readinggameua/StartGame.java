/*
 * Launches the app the way a home screen would and prints the resulting list of tests. It asks the
 * package manager for the activity that answers MAIN/LAUNCHER in this package, builds it through
 * the full Robolectric lifecycle, then prints the screen title and one line per list button.
 */
package com.bribenor.readinggameua;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start (mvn -q test -Dtest=StartGame): does the host's part, starts the launcher activity that
 * the manifest names, and prints what its screen shows. Not a test; surefire's defaults skip it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() throws Exception {
        // Every media source reports a 500 ms duration, so players created by the screens have a
        // length to run to.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match. This throws if the manifest declares no launcher activity.
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class))
                .setup().get();
        // Runs anything still posted to the main looper, so the printed list is the settled state.
        ShadowLooper.idleMainLooper();
        System.out.println(activity.getTitle());
        LinearLayout list = activity.findViewById(R.id.testList);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Casts every child to Button, relying on TestListActivity adding nothing else to
            // testList.
            Button test = (Button) list.getChildAt(i);
            System.out.println(test.getText() + (test.isEnabled() ? "  - can be started" : "  - locked"));
        }
    }
}
