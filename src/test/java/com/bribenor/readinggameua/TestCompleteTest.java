/*
 * Starts TestComplete for test 3 and hands its TextureView a 320×240 surface by calling the
 * listener directly. It then checks that the screen closes itself when the clip ends and when home
 * is pressed. GameHost.setUp gives the clip a length of CLIP_MS.
 */
package com.bribenor.readinggameua;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestCompleteTest {

    @Before
    public void setUp() throws Exception {
        GameHost.setUp();
    }

    private static TestComplete start() {
        // The test id travels in the same "testId" extra that TestActivity sends on the last card.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestComplete.class).putExtra("testId", 3);
        TestComplete activity = Robolectric.buildActivity(TestComplete.class, intent).setup().get();
        // The host's part: a TextureView gets its surface from the display
        TextureView view = activity.findViewById(R.id.textureView);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        return activity;
    }

    @Test
    public void videoPlaysAndClosesAtItsEnd() {
        TestComplete activity = start();
        // At 250 ms, half the clip, the screen is still open. At 750 ms the clip has ended and the
        // screen is finishing.
        GameHost.idle(GameHost.CLIP_MS / 2);
        assertFalse(activity.isFinishing());
        GameHost.idle(GameHost.CLIP_MS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeClosesTheVideo() {
        TestComplete activity = start();
        activity.findViewById(R.id.homeBtn).performClick();
        assertTrue(activity.isFinishing());
    }
}
