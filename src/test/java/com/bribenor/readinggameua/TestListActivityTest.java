/*
 * Builds the list screen on a fresh database. Only the first test's button should be enabled.
 * Clicking it should start TestActivity with test 1's id, the "New" status and the category shown.
 * After test 1 is completed, a pause and resume should also enable test 2.
 */
package com.bribenor.readinggameua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.bribenor.readinggameua.database.TestsDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TestListActivityTest {

    @Before
    public void setUp() throws Exception {
        GameHost.setUp();
    }

    @Test
    public void listsTheTestsAndStartsAnOpenOne() {
        ActivityController<TestListActivity> controller = Robolectric.buildActivity(TestListActivity.class).setup();
        TestListActivity activity = controller.get();
        ViewGroup list = activity.findViewById(R.id.testList);
        // The database seeds 15 tests: 1 New, 5 Disabled and 9 Closed.
        assertEquals(15, list.getChildCount());
        assertTrue(list.getChildAt(0).isEnabled());
        for (int i = 1; i < 15; i++) {
            assertFalse(list.getChildAt(i).isEnabled());
        }

        list.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("testId", 0));
        assertEquals("New", started.getStringExtra("status"));
        assertEquals("Дикі тварини", started.getStringExtra("category"));

        // Completes test 1 with 40 points. The old list reference still works because onResume
        // refills the same container in place.
        TestsDatabase.getInstance(activity).completeTest(1, 40);
        controller.pause().resume();
        assertTrue(list.getChildAt(0).isEnabled());
        assertTrue(list.getChildAt(1).isEnabled());
        assertFalse(list.getChildAt(2).isEnabled());
    }
}
