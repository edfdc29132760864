/*
 * Drives TestActivity on test 1 through GameHost by advancing the main looper clock phase by
 * phase. It drops choice buttons on slots, then checks the counter, the slots, the choices, the
 * sound resource playing, the saved preferences and the intents started. The timeline the waits
 * follow is 1000 ms before the word clip, CLIP_MS for the clip, 600 ms before the choices and 1100
 * ms for their move. Each test starts from a reset database singleton. Each test also starts with
 * the first-time hint marked as shown; only firstTimeHintDragsTheRightChoiceOnce clears it.
 */
package com.bribenor.readinggameua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.bribenor.readinggameua.database.TestsDatabase;
import com.bribenor.readinggameua.syllables.SoundMap;
import com.bribenor.readinggameua.syllables.TestStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        GameHost.setUp();
        // Opens and reads the database once, so the seeded tests exist before any activity touches
        // it.
        TestsDatabase.getInstance(RuntimeEnvironment.getApplication()).getAllTests();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // With the hint marked as shown, cards offer the plain choice count, such as the 4 that
        // most assertions expect.
        prefs.edit().putBoolean("showedHint", true).commit();
    }

    /**
     * The counter reads "current card/cards in test", for example "1/4" on the first of test 1's
     * four cards.
     */
    private static String counter(TestActivity activity) {
        return ((TextView) activity.findViewById(R.id.cardsLeft)).getText().toString();
    }

    private static View nextButton(TestActivity activity) {
        return activity.findViewById(R.id.nextBtn);
    }

    private static String activeWord(TestActivity activity) {
        return activity.activeTask.getCurrentSyllable().getWord();
    }

    /**
     * Returns 0 when no player exists, so assertions compare plain resource ids. The id comes from
     * the player that activeSound currently holds.
     */
    private static int playing(TestActivity activity) {
        return activity.activeSound == null ? 0 : shadowOf(activity.activeSound).getSourceResId();
    }

    private static int choiceButtons(TestActivity activity) {
        // Subtracts the first two children of fakeSyllablesContainer, which are not choices.
        // GameHost.findChoice likewise starts its scan at index 2.
        return activity.fakeSyllablesContainer.getChildCount() - 2;
    }

    @Test
    public void playsACard() {
        TestActivity activity = GameHost.startTest(1, "New").get();
        // At the 1000 ms mark the card's word sound is playing.
        GameHost.idle(1000);
        assertEquals(R.raw.snd_kangaroo, playing(activity));
        // This wait totals 2200 ms: the end of the clip, the 600 ms pause and the 1100 ms move of
        // the choices.
        GameHost.idle(GameHost.CLIP_MS + 600 + 1100);

        assertEquals(shadowOf(activity.cardImage.getDrawable()).getCreatedFromResId(), R.drawable.img_kangaroo);
        assertEquals("1/4", counter(activity));
        // There is one slot per syllable of the card's word.
        assertEquals(activity.activeTask.getSyllables().length, activity.syllablesContainer.getChildCount());
        assertEquals(4, choiceButtons(activity));

        // only the first slot starts with its syllable shown
        Button slot = (Button) activity.syllablesContainer.getChildAt(0);
        String first = activeWord(activity).toUpperCase();
        assertEquals(first, slot.getText().toString());
        assertEquals("", ((Button) activity.syllablesContainer.getChildAt(1)).getText().toString());
        // The test drops a wrong syllable and gives it 1000 ms. The active index should stay at 0
        // and the button should end up below the slot row.
        Button wrong = GameHost.wrongChoice(activity);
        GameHost.drop(activity, wrong);
        GameHost.idle(1000);
        assertEquals(0, activity.activeTask.getCurrentIndex());
        assertTrue(wrong.getY() >= slot.getBottom());

        // A right drop writes the syllable into slot 0. It also moves the index to 1 and the
        // active slot to the second child.
        GameHost.drop(activity, GameHost.choice(activity, first));
        assertEquals(first, ((Button) activity.syllablesContainer.getChildAt(0)).getText().toString());
        assertEquals(1, activity.activeTask.getCurrentIndex());
        assertSame(activity.syllablesContainer.getChildAt(1), activity.activeSyllButton);
    }

    @Test
    public void finishingACardOpensTheNextAndKeepsProgress() {
        ActivityController<TestActivity> controller = GameHost.startTest(1, "New");
        TestActivity activity = controller.get();
        // showChoices waits 3200 ms in all, after which the four choices are in place.
        GameHost.showChoices();
        GameHost.solveCard(activity);
        // The next button stays hidden until the finish sequence, which finishCard waits out.
        assertEquals(View.INVISIBLE, nextButton(activity).getVisibility());

        GameHost.finishCard();
        assertEquals(View.VISIBLE, nextButton(activity).getVisibility());
        // Clicks go next to "2/4", prev back to "1/4" and next again. Each click is followed by
        // 1100 ms, the length of the choices' move.
        nextButton(activity).performClick();
        assertEquals("2/4", counter(activity));
        GameHost.idle(1100);
        activity.findViewById(R.id.prevCardBtn).performClick();
        assertEquals("1/4", counter(activity));
        GameHost.idle(1100);
        activity.findViewById(R.id.nextCardBtn).performClick();
        assertEquals("2/4", counter(activity));

        // Stopping saves the zero-based card index: card 2 ("2/4") is stored as 1 in pref_t1.
        controller.pause().stop();
        assertEquals(1, prefs.getInt("pref_t1", 0));
        controller.destroy();
        // A new screen reads pref_t1 and opens at the saved card.
        assertEquals("2/4", counter(GameHost.startTest(1, "New").get()));
    }

    @Test
    public void lastCardPassesTheTestAndOpensTheVideo() {
        // The value 3 is the zero-based index of the last card, so the screen opens at "4/4".
        prefs.edit().putInt("pref_t1", 3).commit();
        TestActivity activity = GameHost.startTest(1, "New").get();
        GameHost.showChoices();
        assertEquals("4/4", counter(activity));
        GameHost.solveCard(activity);
        GameHost.finishCard();

        TestsDatabase database = TestsDatabase.getInstance(activity);
        // Solving the last card passes test 1, opens test 2 as New and stores the score of 40 in
        // pref_score.
        assertEquals(TestStatus.Passed, database.getAllTests().get(0).getStatus());
        assertEquals(TestStatus.New, database.getAllTests().get(1).getStatus());
        assertEquals(40, prefs.getInt("pref_score", 0));

        // On the last card, next starts TestComplete with the same test id and finishes this
        // screen.
        nextButton(activity).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestComplete.class.getName(), video.getComponent().getClassName());
        assertEquals(1, video.getIntExtra("testId", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapsPlayTheirSounds() {
        TestActivity activity = GameHost.startTest(1, "New").get();
        GameHost.showChoices();

        // A slot tap plays its syllable's SoundMap sound. A tap on the image plays the snd_ clip,
        // and the sound button plays the v_ clip.
        activity.syllablesContainer.getChildAt(1).performClick();
        assertEquals((int) SoundMap.getSoundId(activity.activeTask.getSyllables()[1].getWord()), playing(activity));
        activity.cardImage.performClick();
        assertEquals(R.raw.snd_kangaroo, playing(activity));
        activity.findViewById(R.id.soundBtn).performClick();
        assertEquals(R.raw.v_kangaroo, playing(activity));
        Button choice = GameHost.wrongChoice(activity);
        // A touch down on a choice plays the sound of its text, lowercased to match the SoundMap
        // keys.
        GameHost.touch(choice, MotionEvent.ACTION_DOWN);
        assertEquals((int) SoundMap.getSoundId(choice.getText().toString().toLowerCase()), playing(activity));
    }

    @Test
    public void idleActiveSlotShakesAndSpeaks() {
        TestActivity activity = GameHost.startTest(1, "New").get();
        GameHost.showChoices();
        // A one-element array lets the anonymous listener count animation starts.
        final int[] shakes = {0};
        activity.milkshakeAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                shakes[0]++;
            }

            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        View counter = activity.findViewById(R.id.cardsLeft);
        int[] at = new int[2];
        counter.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // A touch down on the counter, sent through the activity, is the last input; the following
        // waits are measured from it.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        MediaPlayer lastSound = activity.activeSound;

        // At 9500 ms there has been no shake and the same player remains. By 10500 ms the active
        // slot has shaken once and a new player speaks the active syllable.
        GameHost.idle(9500);
        assertEquals(0, shakes[0]);
        assertSame(lastSound, activity.activeSound);
        GameHost.idle(1000);
        assertEquals(1, shakes[0]);
        assertNotSame(lastSound, activity.activeSound);
        assertEquals((int) SoundMap.getSoundId(activeWord(activity)), playing(activity));
    }

    @Test
    public void sixChoicesPlayNoSyllableSounds() {
        // The choice count is stored as a string, here "6".
        prefs.edit().putString("pref_fakeSyllsNo", "6").commit();
        TestActivity activity = GameHost.startTest(1, "New").get();
        // With six choices, 1700 ms already has all six in place.
        GameHost.idle(600 + 1100);
        assertEquals(6, choiceButtons(activity));

        activity.syllablesContainer.getChildAt(0).performClick();
        GameHost.touch(GameHost.wrongChoice(activity), MotionEvent.ACTION_DOWN);
        // Through a slot tap, a choice touch and 11000 ms of idling past the 10 s mark, no
        // syllable sound ever plays.
        GameHost.idle(11000);
        assertNull(activity.activeSound);
    }

    @Test
    public void threeChoicesShowGreyHintsInEmptySlots() {
        // With three choices, the empty slots show their own syllable, in grey.
        prefs.edit().putString("pref_fakeSyllsNo", "3").commit();
        TestActivity activity = GameHost.startTest(1, "New").get();
        GameHost.showChoices();
        assertEquals(3, choiceButtons(activity));

        Button slot = (Button) activity.syllablesContainer.getChildAt(1);
        assertEquals(activity.activeTask.getSyllables()[1].getWord().toUpperCase(), slot.getText().toString());
        assertEquals(Color.GRAY, slot.getCurrentTextColor());
    }

    @Test
    public void firstTimeHintDragsTheRightChoiceOnce() {
        prefs.edit().putBoolean("showedHint", false).commit();
        TestActivity activity = GameHost.startTest(1, "New").get();
        GameHost.showChoices();
        // The first-time hint adds two children to the container (4 + 2). It also sets showedHint
        // as soon as the choices appear.
        assertEquals(4 + 2, choiceButtons(activity));
        assertTrue(prefs.getBoolean("showedHint", false));

        // After 2600 ms more, child 6 is a copy of the right syllable resting within 0.5 px of the
        // active slot.
        GameHost.idle(2600);
        Button copy = (Button) activity.fakeSyllablesContainer.getChildAt(6);
        assertEquals(activeWord(activity).toUpperCase(), copy.getText().toString());
        assertEquals(activity.activeSyllButton.getX(), copy.getX(), 0.5);
        assertEquals(activity.activeSyllButton.getY(), copy.getY(), 0.5);

        GameHost.solveCard(activity);
        GameHost.finishCard();
        nextButton(activity).performClick();
        GameHost.showChoices();
        // On the next card the hint is not repeated, and the plain four choices return.
        assertEquals(4, choiceButtons(activity));
    }

    @Test
    public void settingsRoundTripReturnsToTheSameTest() {
        TestActivity activity = GameHost.startTest(1, "New").get();
        // The settings button starts SettingsActivity and finishes the test screen.
        activity.findViewById(R.id.settigsBtn).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        SettingsActivity settingsActivity = org.robolectric.Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        android.preference.PreferenceFragment fragment = (android.preference.PreferenceFragment)
                settingsActivity.getFragmentManager().findFragmentById(android.R.id.content);
        // The settings screen holds both preferences that TestActivity reads.
        assertNotNull(fragment.findPreference("pref_backmusic"));
        assertNotNull(fragment.findPreference("pref_fakeSyllsNo"));

        // Up navigation restarts TestActivity with the original id, status and category extras,
        // and finishes the settings screen.
        settingsActivity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        Intent back = shadowOf(settingsActivity).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("testId", 0));
        assertEquals("New", back.getStringExtra("status"));
        assertEquals("c", back.getStringExtra("category"));
        assertTrue(settingsActivity.isFinishing());
    }

    @Test
    public void backgroundMusicLoopsWhileShownWhenOn() {
        ActivityController<TestActivity> controller = GameHost.startTest(1, "New");
        TestActivity activity = controller.get();
        // With pref_backmusic unset, the music is on: it plays looped and stops on pause.
        assertEquals(R.raw.background, shadowOf(activity.backgroundPlayer).getSourceResId());
        assertTrue(activity.backgroundPlayer.isPlaying());
        assertTrue(activity.backgroundPlayer.isLooping());
        controller.pause();
        assertFalse(activity.backgroundPlayer.isPlaying());

        prefs.edit().putBoolean("pref_backmusic", false).commit();
        // With pref_backmusic set to false, a new screen creates the player but does not start it.
        assertFalse(GameHost.startTest(1, "New").get().backgroundPlayer.isPlaying());
    }

    @Test
    public void homeClosesTheTestScreen() {
        TestActivity activity = GameHost.startTest(1, "New").get();
        activity.findViewById(R.id.homeBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseAndResumePickUpTheCutPhase() {
        ActivityController<TestActivity> controller = GameHost.startTest(1, "New");
        TestActivity activity = controller.get();
        // The pause falls at 1200 ms, inside the word clip. Three seconds while paused build
        // nothing, so the main looper's delayed steps do not run their phase while paused.
        GameHost.idle(1200);
        controller.pause();
        GameHost.idle(3000);
        assertEquals(0, activity.syllablesContainer.getChildCount());
        controller.resume();
        // paused after the slot row is built, before its choices show
        GameHost.idle(1000 + GameHost.CLIP_MS + 300);
        assertEquals(activity.activeTask.getSyllables().length, activity.syllablesContainer.getChildCount());
        controller.pause();
        GameHost.idle(3000);
        controller.resume();
        // 600 + 1100 ms after resuming from the second pause, the choices have appeared and
        // finished moving.
        GameHost.idle(600 + 1100);
        assertEquals(4, choiceButtons(activity));

        GameHost.solveCard(activity);
        // The pause falls 2000 ms into the finish. Twenty paused seconds leave next hidden, and
        // the finish completes only after resuming.
        GameHost.idle(2000);
        controller.pause();
        GameHost.idle(20000);
        assertEquals(View.INVISIBLE, nextButton(activity).getVisibility());
        controller.resume();
        GameHost.finishCard();
        assertEquals(View.VISIBLE, nextButton(activity).getVisibility());
    }

    @Test
    public void anArrowDuringTheFinishStartsThatCardAfresh() {
        // pref_t1 set to 1 starts the test at card 2.
        prefs.edit().putInt("pref_t1", 1).commit();
        TestActivity activity = GameHost.startTest(1, "New").get();
        GameHost.showChoices();
        GameHost.solveCard(activity);
        GameHost.idle(1000);
        // Leaving during the finish cuts it. Card 1 then starts fresh, with four choices and slot
        // taps that play their sounds.
        activity.findViewById(R.id.prevCardBtn).performClick();
        GameHost.showChoices();
        assertEquals(4, choiceButtons(activity));
        activity.syllablesContainer.getChildAt(1).performClick();
        assertEquals((int) SoundMap.getSoundId(activity.activeTask.getSyllables()[1].getWord()), playing(activity));
    }

    @Test
    public void recreatedScreenKeepsItsCard() {
        ActivityController<TestActivity> controller = GameHost.startTest(1, "New");
        TestActivity activity = controller.get();
        GameHost.showChoices();
        GameHost.solveCard(activity);
        GameHost.finishCard();
        nextButton(activity).performClick();
        GameHost.idle(1500);
        activity.findViewById(R.id.prevCardBtn).performClick();
        assertEquals("1/4", counter(activity));

        // Recreating the activity keeps showing the card the user was on, here card 1.
        controller.recreate();
        assertEquals("1/4", counter(controller.get()));
    }

    @Test
    public void fontScaleIsCappedAtOne() {
        // A system font scale of 1.5 is brought down to 1.0 in the activity's own configuration.
        RuntimeEnvironment.setFontScale(1.5f);
        TestActivity activity = GameHost.startTest(1, "New").get();
        assertEquals(1.0f, activity.getResources().getConfiguration().fontScale, 0.001);
    }
}
