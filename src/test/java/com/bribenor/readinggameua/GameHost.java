package com.bribenor.readinggameua;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.bribenor.readinggameua.database.TestsDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

/**
 * The host's part for the tests: media that plays for CLIP_MS, a fresh database per test, and
 * the child's drags and taps on the test screen.
 */
final class GameHost {
    /**
     * The length every shadow player reports for a sound other than the music. The waits in the
     * tests add up from it.
     */
    static final int CLIP_MS = 500;
    /** The looping music plays longer than any test, since the shadow player doubles its events at each loop. */
    static final int MUSIC_MS = 600000;

    private GameHost() {
    }

    static void setUp() throws Exception {
        // Built the same way as the source the player is given, so equals picks out the music for
        // MUSIC_MS and leaves CLIP_MS to every other sound.
        DataSource music = DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.background);
        ShadowMediaPlayer.setMediaInfoProvider(source ->
                new ShadowMediaPlayer.MediaInfo(source.equals(music) ? MUSIC_MS : CLIP_MS, 0));
        // The database singleton outlives the application of the test before
        Field instance = TestsDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the field cleared, getInstance opens a new database for this test's application.
        instance.set(null, null);
    }

    static Intent testIntent(int testId, String status) {
        return new Intent(RuntimeEnvironment.getApplication(), TestActivity.class)
                .putExtra("testId", testId).putExtra("status", status).putExtra("category", "c");
    }

    static ActivityController<TestActivity> startTest(int testId, String status) {
        return Robolectric.buildActivity(TestActivity.class, testIntent(testId, status)).setup();
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Waits through the word (1 s and the clip), the 600 ms before the choices and their move. */
    static void showChoices() {
        idle(1000);
        idle(CLIP_MS);
        idle(600);
        idle(1100);
    }

    static Button choice(TestActivity activity, String text) {
        return findChoice(activity, text, true);
    }

    static Button wrongChoice(TestActivity activity) {
        // Any button whose text differs from the upper-cased active syllable counts as wrong.
        return findChoice(activity, activity.activeTask.getCurrentSyllable().getWord().toUpperCase(), false);
    }

    /** The first choice button whose text is (or, with same false, is not) the given text. */
    private static Button findChoice(TestActivity activity, String text, boolean same) {
        // Starts at 2: the first two children of the container aren't choices, and the tests count
        // choices as the child count minus 2.
        for (int i = 2; i < activity.fakeSyllablesContainer.getChildCount(); i++) {
            View child = activity.fakeSyllablesContainer.getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().equals(text) == same) {
                return (Button) child;
            }
        }
        // Null when no button matches, and drop then fails on it.
        return null;
    }

    static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Both the down time and the event time are now, at the view's own top-left corner.
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getX(), view.getY(), 0);
        view.dispatchTouchEvent(event);
        // obtain takes events from a shared pool, so each one goes back once dispatched.
        event.recycle();
    }

    /** Drags the button onto the active slot and lets it go. */
    static void drop(TestActivity activity, Button button) {
        button.setX(activity.activeSyllButton.getX());
        button.setY(activity.activeSyllButton.getY());
        touch(button, MotionEvent.ACTION_UP);
        // idle(0) runs whatever the drop posted to the main looper without moving the clock on.
        idle(0);
    }

    /** Drops the right choice on each slot in turn. */
    static void solveCard(TestActivity activity) {
        // getCurrentSyllable gives null once every syllable has been advanced past, which ends the
        // loop.
        while (activity.activeTask.getCurrentSyllable() != null) {
            // Each drop waits 700 ms first, so the one before has settled.
            idle(700);
            drop(activity, choice(activity, activity.activeTask.getCurrentSyllable().getWord().toUpperCase()));
        }
    }

    /** Waits through the melody, the spelling, the whole word and the voice clip. */
    static void finishCard() {
        idle(20000);
    }
}
