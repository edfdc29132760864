/*
 * Runs one reading test as a series of cards, each with a picture, a row of syllable slots and
 * draggable syllable choices for the current slot, scattered over a second container. startSession
 * and goToNextTask call showCard, which leads to bindSoundButtons and then showSyllables;
 * showSyllables posts showFakeSyllables, and onTouch calls onSyllableCorrect when the right choice
 * is dropped on the slot. A finished task chains a reward sound, spellWord and playVoice. Delayed
 * steps go through uiHandler, and the flags cardPending, taskFinishing, nextPressed and paused let
 * onResume restart the phase that onPause cancelled.
 */
package com.bribenor.readinggameua;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bribenor.readinggameua.syllables.SoundMap;
import com.bribenor.readinggameua.syllables.SyllableChoices;
import com.bribenor.readinggameua.syllables.SyllableSequence;
import com.bribenor.readinggameua.syllables.Test;
import com.bribenor.readinggameua.syllables.TestStatus;

import java.util.Random;

public class TestActivity extends AppCompatActivity implements View.OnTouchListener {

    /**
     * Index of the shown card in the session. It is loaded from the preference "pref_t" + testId,
     * overridden by saved instance state, and moved by the arrow buttons together with
     * session.setTaskIndex.
     */
    private int taskIndex;

    /**
     * Furthest card the forward arrow may reach. It is the last index once the test is passed and
     * the start index otherwise, and playVoice raises it by one after a card is finished;
     * saveProgress stores it for an unpassed test.
     */
    private int maxReachedIndex;
    private int testId;
    private String category;

    private ImageButton nextCardButton;
    private ImageButton prevButton;
    private ImageButton soundButton;

    Test session;
    SyllableSequence activeTask;
    /**
     * Phase flags read by onResume. taskFinishing is set while the finished-word sequence runs and
     * is cleared by playVoice's completion or by showCard. cardPending is set by showCard and
     * cleared at the end of a successful showSyllables. nextPressed is set by the next button and
     * cleared by showCard.
     */
    boolean taskFinishing = false;
    boolean cardPending = true;
    boolean nextPressed = false;
    /**
     * activeSound holds every short clip in turn. Each play first stops, resets and releases the
     * previous player and nulls the field, so two clips never overlap. backgroundPlayer holds the
     * looping music.
     */
    MediaPlayer activeSound, backgroundPlayer;
    float density;
    int screenHeight, screenWidth;
    /**
     * Pixel sizes set in onCreate: syllableWidth is the screen width divided by 7.7, and
     * buttonSize is the act_btn_size dimension. syllFontSize is the sylls_font_size dimension
     * divided by density, which setTextSize reads as scaled pixels.
     */
    int syllableWidth, buttonSize, syllFontSize;
    int syllMargin;
    LinearLayout.LayoutParams syllLayoutParams;
    /**
     * Offset from the finger's raw screen position to the dragged button's position. It is taken
     * at ACTION_DOWN and added back on each move so the button does not jump under the finger.
     */
    float touchOffsetX, touchOffsetY;
    Animation milkshakeAnim, bounceAnim;
    Context context;
    boolean hintShown;
    ImageView cardImage;
    /**
     * syllablesContainer holds one slot button per syllable in syllable order, so a child's index
     * equals its syllable index in the click and spell code. fakeSyllablesContainer keeps its
     * first two children when cleared, and choice buttons and hint views are added after them.
     */
    ViewGroup syllablesContainer, fakeSyllablesContainer;
    String language;
    ImageButton nextButton, homeButton, settingsButton;
    /**
     * Only the most recently posted delayed step is kept here; every step is posted to uiHandler,
     * so clearing that handler cancels all the steps still queued.
     */
    Runnable pendingRunnable;
    Handler uiHandler = new Handler();
    /**
     * Index and button of the current slot, set by showSyllables. The drop test in onTouch and the
     * idle shake both use them.
     */
    int activeSyllId;
    Button activeSyllButton;
    boolean paused;
    boolean backMusicOn;
    /**
     * Number of choices per slot, from the pref_fakeSyllsNo preference. It also switches
     * behaviour: below 5 the idle shake replays the slot's sound, below 6 the sounds, slot taps
     * and per-syllable spelling run, and at exactly 3 unrevealed slots show their syllable in
     * gray.
     */
    int fakeSyllableCount;
    private TextView cardsLeftText;
    /**
     * Shared by the next, forward and back buttons, so any tap on them within 1000 ms of the last
     * accepted one is ignored.
     */
    private long lastClickTime = 0;
    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
    /**
     * Milliseconds without interaction before idleRunnable shakes the active slot. The runnable
     * re-arms itself, so the shake repeats every 10 s until onUserInteraction resets it or onStop
     * cancels it.
     */
    long idleTimeout = 10000;
    Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            animateActiveSyllable();
            resetIdleTimer();
        }
    };

    /**
     * Shakes the current slot and, with fewer than five choices, replays that slot's syllable
     * sound unless the task is finishing. Nothing happens once the task is done or before a slot
     * exists. If MediaPlayer.create fails it returns null, the start call throws, and the catch
     * records it.
     */
    final void animateActiveSyllable() {
        try {
            if (activeTask != null && !activeTask.isDone() && activeSyllButton != null) {
                crashlytics.setCustomKey("activeSyllId", activeSyllId);
                crashlytics.setCustomKey("activeTaskCardName", activeTask.getCard().name);

                // This is a fallback; onCreate loads this animation before the session starts.
                if (milkshakeAnim == null) {
                    milkshakeAnim = AnimationUtils.loadAnimation(TestActivity.this, R.anim.milkshake);
                }
                activeSyllButton.startAnimation(milkshakeAnim);
                if (fakeSyllableCount < 5) {
                    String soundRes = activeTask.getSyllables()[activeSyllId].getWord();
                    int soundId = SoundMap.getSoundId(soundRes);
                    if (soundId != 0 && !taskFinishing) {
                        if (activeSound != null) {
                            if (activeSound.isPlaying() || activeSound.isLooping()) {
                                activeSound.stop();
                            }
                            activeSound.reset();
                            activeSound.release();
                            activeSound = null;
                        }
                        activeSound = MediaPlayer.create(context, soundId);
                        activeSound.start();
                        // Completion resets the player but leaves it in activeSound; the next
                        // play, a navigation tap or onDestroy releases it.
                        activeSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                mp.reset();
                            }
                        });
                    }
                }
            }
        }
        catch (Exception anim_err) {
            crashlytics.recordException(new Throwable("AnimateActiveSyll failed: " + anim_err.getMessage()));
        }

    }

    /**
     * Returns true when the two rectangles do not intersect; callers treat false as a collision.
     */
    final boolean areApart(Point topLeft1, Point bottomRight1, Point topLeft2, Point bottomRight2) {
        // The strict comparisons make rectangles that only touch count as overlapping. Example:
        // (0,0)-(100,50) against (90,40)-(190,90) passes none of the four tests, so the result is
        // false, a collision. Moving the second rectangle to x 101 makes the third test true.
        return topLeft1.y > bottomRight2.y || bottomRight1.y < topLeft2.y
                || bottomRight1.x < topLeft2.x || topLeft1.x > bottomRight2.x;
    }

    /**
     * Creates one choice button per string, stacked at a third of the screen width and a quarter
     * of its height, using the shared slot layout params and onTouch as the drag handler. It then
     * registers a FakeSyllableLayouter that scatters the buttons after the next layout pass. On
     * the qualifying first card it also builds the hidden copy used by the drag hint.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showFakeSyllables(String[] fakeSyllables, LinearLayout.LayoutParams syllParams) {
        Button hintedActiveSyllButton = null;
        int correctIndex = 0;

        try {
            if(fakeSyllables != null && fakeSyllables.length > 0) {
                for (int i = 0; i < fakeSyllables.length; i++) {
                    Button fakeSyllButton = new Button(this);
                    fakeSyllButton.setTextSize(syllFontSize);
                    crashlytics.log("showFakeSyllables");

                    fakeSyllButton.setText(fakeSyllables[i]);
                    fakeSyllButton.setX(screenWidth / 3);
                    fakeSyllButton.setY(screenHeight / 4);
                    fakeSyllButton.setLayoutParams(syllParams);
                    fakeSyllButton.setBackgroundResource(R.drawable.default_btn);
                    fakeSyllButton.setPadding(0, 0, 0, 0);

                    fakeSyllButton.setOnTouchListener(TestActivity.this);
                    fakeSyllButton.performClick();

                    fakeSyllablesContainer.addView(fakeSyllButton);
                    // On the first card of the first test, prepare a hidden copy of the correct syllable for the hint

                    if (!hintShown && testId == 1 && taskIndex == 0 && fakeSyllables[i].equals(activeTask.getSyllables()[0].getWord().toUpperCase())) {
                        hintedActiveSyllButton = new Button(this);
                        hintedActiveSyllButton.setTextSize(syllFontSize);
                        hintedActiveSyllButton.setText(fakeSyllables[i]);
                        hintedActiveSyllButton.setLayoutParams(syllParams);
                        hintedActiveSyllButton.setBackgroundResource(R.drawable.default_btn);
                        hintedActiveSyllButton.setPadding(0, 0, 0, 0);
                        hintedActiveSyllButton.setAlpha(0);

                        correctIndex = i;
                    }
                }
                // The hint is offered on that one card only: any other card reached while it is
                // still unshown marks it shown, so it never appears later.
                if (!hintShown && hintedActiveSyllButton == null)
                    saveHintShown();

            }
        }
        catch (Exception btn_err) {
            crashlytics.recordException(new Throwable("Create fake syll btn crashed: " + btn_err.getMessage()));
        }

        // The layouter is registered even when the array is empty or creation threw; it then
        // arranges whatever choice buttons the container already holds.
        FakeSyllableLayouter layouterListener = new FakeSyllableLayouter(this, correctIndex, hintedActiveSyllButton);
        fakeSyllablesContainer.getViewTreeObserver().addOnGlobalLayoutListener(layouterListener);

    }

    /**
     * Rebuilds the slot row for activeTask. It clears queued steps and old slots, sizes each slot
     * to its syllable, and marks the current slot active with its choices posted 600 ms later.
     * Once the task is done it posts the reward sound that leads to spellWord. It is called on
     * each card, after each correct drop and from onResume.
     */
    private void showSyllables() {
        try {
            syllablesContainer.removeAllViews();

            // Cancels steps queued for the previous state, such as an earlier choice list or
            // reward, before new ones are posted.
            if (uiHandler != null)
                uiHandler.removeCallbacksAndMessages(null);

            nextButton.setVisibility(View.INVISIBLE);
            // Removes earlier choice buttons when the container holds more children than the
            // choice count plus one. With 4 choices, the 2 kept children plus 4 buttons make 6,
            // which is more than 5, so everything from index 2 is removed.
            if(fakeSyllablesContainer.getChildCount() > fakeSyllableCount + 1)
                fakeSyllablesContainer.removeViews(2, fakeSyllablesContainer.getChildCount() - 2);

            // Loads syllables lazily; if the list is still empty, the else branch below calls this
            // method again, which loads once more.
            if (activeTask.getSyllables() == null || activeTask.getSyllables().length == 0)
                activeTask.loadSyllables();

            if (activeTask != null && activeTask.getSyllables() != null && activeTask.getSyllables().length > 0) {

                for (int i = 0; i < activeTask.getSyllables().length; i++) {
                    crashlytics.log("Trying activeTask.Syllables()[syllId].Value()");
                    String word = activeTask.getSyllables()[i].getWord();
                    Button syllButton = new Button(this);
                    SyllableChoices syll = activeTask.getSyllables()[i];
                    // Button width fits the syllable, at least four letters wide
                    String sLongest = "шшшш";
                    if (word.length() > 3) {
                        for (int k = 3; k < word.length(); k++) {
                            sLongest += "ш";
                        }
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    int textSize = (int) getResources().getDimension(R.dimen.sylls_font_size);
                    TextPaint paint = new TextPaint();
                    paint.setTextSize(textSize);
                    int textWidth = (int) (paint.measureText(sLongest));

                    params.width = textWidth;
                    params.height = (int) getResources().getDimension(R.dimen.act_btn_size);
                    params.setMargins(syllMargin, syllMargin, syllMargin, syllMargin);
                    syllButton.setLayoutParams(params);
                    syllButton.setBackgroundResource(R.drawable.default_btn);
                    syllButton.setPadding(0, 0, 0, 0);
                    syllButton.setTextSize(syllFontSize);

                    // Revealed slots show their syllable. Unrevealed slots stay blank, except with
                    // exactly three choices, where the syllable is shown in gray.
                    if (syll.isRevealed()) {
                        syllButton.setText(word.toUpperCase());
                    } else {
                        if (fakeSyllableCount == 3) {
                            syllButton.setText(word.toUpperCase());
                            syllButton.setTextColor(Color.GRAY);
                        }
                    }

                    syllablesContainer.addView(syllButton);

                    // With six or more choices slot taps are silent; below that, a tap replays the
                    // tapped slot's syllable.
                    if (fakeSyllableCount < 6)
                        syllButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (activeTask != null && activeTask.getCard() != null && activeTask.getCard().title != null) {
                                        // The tapped slot is found by its child position, which
                                        // matches the syllable index because slots are added in
                                        // order. An index past the array is logged first, then the
                                        // array access throws and the catch records it.
                                        int index = syllablesContainer.indexOfChild(v);
                                        if(index >= activeTask.getSyllables().length)
                                            crashlytics.recordException(new Throwable("Trying activeTask.Syllables()[index].Value() with index=" + index + " for task " + activeTask.getCard().title + "syllsContainer count = " + syllablesContainer.getChildCount()));

                                        crashlytics.log("Trying activeTask.Syllables()[index].Value()");
                                        crashlytics.setCustomKey("index", index);

                                        int soundId = SoundMap.getSoundId(activeTask.getSyllables()[index].getWord());
                                        if (soundId != 0 && !taskFinishing) {
                                            if (activeSound != null) {
                                                if (activeSound.isPlaying() || activeSound.isLooping()) {
                                                    activeSound.stop();
                                                }
                                                activeSound.reset();
                                                activeSound.release();
                                                activeSound = null;
                                            }
                                            activeSound = MediaPlayer.create(context, soundId);
                                            activeSound.start();
                                            activeSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                public void onCompletion(MediaPlayer mp) {
                                                    mp.reset();
                                                }
                                            });
                                        }
                                    }
                                }
                                catch (Exception sound_err) {
                                    crashlytics.recordException(new Throwable("On syll click failed: " + sound_err.getMessage()));
                                }

                            }
                        });

                    // The current slot becomes the active target, and its choices appear 600 ms
                    // later through uiHandler, so a new card or onPause can cancel them. Slots
                    // after it get the pressed background.
                    if (i == activeTask.getCurrentIndex()) {
                        final int syllId = i;
                        activeSyllId = i;
                        activeSyllButton = syllButton;
                        pendingRunnable = new Runnable() {
                            public void run() {
                                crashlytics.setCustomKey("syllId", syllId);
                                crashlytics.setCustomKey("activeSyllId", activeSyllId);
                                // Choices that are absent for this slot are logged and regenerated
                                // before they are shown.
                                if (activeTask.getSyllables()[syllId].getChoices() == null) {
                                    crashlytics.recordException(new Throwable("ActiveTask fake syllables is empty for syllId " + syllId));
                                    activeTask.getSyllables()[syllId].regenerate();

                                }
                                showFakeSyllables(activeTask.getSyllables()[syllId].getChoices(), syllLayoutParams);
                            }
                        };
                        uiHandler.postDelayed(pendingRunnable, 600);
                    }
                    else {
                        if (i > activeTask.getCurrentIndex()) {
                            syllButton.setBackgroundResource(R.drawable.default_btn_pr);
                        }
                    }
                }
                // A finished task sets taskFinishing and, after 1500 ms, plays a random reward
                // clip good0 to good6 whose completion starts spellWord. If the activity is paused
                // or the clip does not exist, nothing plays; spellWord then runs only from
                // onResume while taskFinishing stays set.
                if (activeTask.isDone()) {

                    taskFinishing = true;
                    pendingRunnable = new Runnable() {
                        public void run() {
                            Random random = new Random();
                            int randMelody = random.nextInt(7);
                            String goodRes = "good" + randMelody;
                            int goodId = getResources().getIdentifier(goodRes, "raw", getPackageName());
                            if (goodId != 0 && !isFinishing() && !paused) {
                                if (activeSound != null) {
                                    if (activeSound.isPlaying() || activeSound.isLooping()) {
                                        activeSound.stop();
                                    }
                                    activeSound.reset();
                                    activeSound.release();
                                    activeSound = null;
                                }
                                activeSound = MediaPlayer.create(context, goodId);
                                activeSound.start();
                                activeSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mp.reset();
                                        spellWord();
                                    }
                                });
                            }
                        }
                    };
                    uiHandler.postDelayed(pendingRunnable, 1500);
                }
            } else {
                showSyllables();
            }
            // This line is reached only when nothing threw; otherwise cardPending stays set and
            // the next onResume reruns showCard.
            cardPending = false;
        } // end try
        catch (Exception e) {
            crashlytics.recordException(new Throwable("showSyllables crashed: " + e.getMessage()));
        }

    }

    /**
     * Starts a card: it resets the phase flags, cancels queued steps, clears old slots and
     * choices, and sets the arrow, sound button and counter. It then shows the img_ picture for
     * the card name. With fewer than six choices the card's snd_ clip plays after 1000 ms and
     * bindSoundButtons follows its completion; otherwise bindSoundButtons runs at once. Without a
     * picture resource neither happens.
     */
    private void showCard() {

        cardPending = true;
        nextPressed = false;
        taskFinishing = false;
        // The voice button is available on passed tests and on cards before the furthest one
        // reached.
        if(session.isPassed() || taskIndex < maxReachedIndex)
            soundButton.setVisibility(View.VISIBLE);
        else
            soundButton.setVisibility(View.INVISIBLE);

        syllablesContainer.removeAllViews();

        if (uiHandler != null)
            uiHandler.removeCallbacksAndMessages(null);

        nextButton.setVisibility(View.INVISIBLE);
        if(fakeSyllablesContainer.getChildCount() > fakeSyllableCount + 1)
            fakeSyllablesContainer.removeViews(2, fakeSyllablesContainer.getChildCount() - 2);


        if(taskIndex > 0)
            prevButton.setVisibility(View.VISIBLE);
        else
            prevButton.setVisibility(View.INVISIBLE);

        // The forward arrow shows only for cards before maxReachedIndex. For example, with 10
        // tasks and maxReachedIndex 5, taskIndex 2 shows it and taskIndex 5 does not.
        if(taskIndex < maxReachedIndex && maxReachedIndex < session.getTaskCount())
            nextCardButton.setVisibility(View.VISIBLE);
        else
            nextCardButton.setVisibility(View.INVISIBLE);


        cardsLeftText.setText(activeTask.getCard().orderNo + "/" + session.getTaskCount());

        // Assets are resolved by name from the card name with the prefixes img_, snd_ and v_.
        // getIdentifier returns 0 when no such resource exists, and each caller checks for that.
        String cardRes = String.format("img_%s", activeTask.getCard().name);
        int cardId = getResources().getIdentifier(cardRes, "drawable", getPackageName());
        if (cardId != 0) {
            cardImage.setImageResource(cardId);

            if (fakeSyllableCount < 6) {
                pendingRunnable = new Runnable() {
                    public void run() {
                        if (!paused) {
                            String soundRes = String.format("snd_%s", activeTask.getCard().name);

                            int sndId = getResources().getIdentifier(soundRes, "raw",
                                    getPackageName());
                            if (sndId != 0 && !isFinishing()) {
                                if (activeSound != null) {
                                    if (activeSound.isPlaying() || activeSound.isLooping()) {
                                        activeSound.stop();
                                    }
                                    activeSound.reset();
                                    activeSound.release();
                                    activeSound = null;
                                }
                                activeSound = MediaPlayer.create(context, sndId);
                                activeSound.start();
                                activeSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    public void onCompletion(MediaPlayer mp) {
                                        // The slot row is built only after the card's word has
                                        // been heard. If the activity pauses first, the step is
                                        // cancelled, and onResume reruns showCard because
                                        // cardPending is still set.
                                        bindSoundButtons();
                                        activeSound.reset();
                                    }
                                });
                            }
                        }
                    }
                };
                uiHandler.postDelayed(pendingRunnable, 1000);
            }
            else bindSoundButtons();
        }

    }

    /**
     * Makes the picture replay the card's word and the voice button play its v_ clip; both are
     * ignored while a card loads or a task finishes. It then builds the slot row. Each clip's
     * completion posts idleRunnable one second later, which shakes the active slot again.
     */
    private void bindSoundButtons()
    {

        cardImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String sndRes = String.format("snd_%s", activeTask.getCard().name);
                int sndId = getResources().getIdentifier(sndRes, "raw", getPackageName());
                if (sndId != 0 && !taskFinishing && !cardPending) {
                    if (activeSound != null) {
                        if (activeSound.isPlaying() || activeSound.isLooping()) {
                            activeSound.stop();
                        }
                        activeSound.reset();
                        activeSound.release();
                        activeSound = null;
                    }
                    activeSound = MediaPlayer.create(context, sndId);
                    activeSound.start();
                    activeSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            activeSound.reset();
                            idleHandler.postDelayed(idleRunnable, 1000);

                        }

                    });
                }
            }
        });

        soundButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    String vSndRes = String.format("v_%s", activeTask.getCard().name);
                    int vSndId = getResources().getIdentifier(vSndRes, "raw", getPackageName());
                    if (vSndId != 0 && !taskFinishing && !cardPending) {
                        if (activeSound != null) {
                            if (activeSound.isPlaying() || activeSound.isLooping()) {
                                activeSound.stop();
                            }
                            activeSound.reset();
                            activeSound.release();
                            activeSound = null;
                        }
                        activeSound = MediaPlayer.create(context, vSndId);
                        activeSound.start();
                        activeSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                activeSound.reset();
                                idleHandler.postDelayed(idleRunnable, 1000);
                            }
                        });
                    }
            }
        });
        showSyllables();
    }


    /**
     * Called on a correct drop: it advances to the next syllable and redraws. When that was the
     * last syllable, the task is first marked complete in the session, and the redraw takes the
     * finished branch of showSyllables.
     */
    private void onSyllableCorrect() {
        activeTask.advance();

        if (!activeTask.isDone()) {
            showSyllables();
        } else {
            session.completeTask();
            retrySyllables();
        }
    }

    private void retrySyllables() {
            showSyllables();
    }

    /**
     * Ends the finished-word sequence: it shows and shakes the voice button and, unless paused,
     * plays the v_ clip. The clip's completion reveals the next button when taskFinishing is set,
     * unlocks the following card and then clears taskFinishing. If the clip does not exist or the
     * activity is paused, taskFinishing stays set and the next button stays hidden.
     */
    private void playVoice() {

            soundButton.setVisibility(View.VISIBLE);
            soundButton.startAnimation(milkshakeAnim);

            if (!paused) {
                String vSndRes = String.format("v_%s", activeTask.getCard().name);
                int vSndId = getResources().getIdentifier(vSndRes, "raw", getPackageName());
                if (vSndId != 0 && !isFinishing()) {
                    if (activeSound != null) {
                        if (activeSound.isPlaying() || activeSound.isLooping()) {
                            activeSound.stop();
                        }
                        activeSound.reset();
                        activeSound.release();
                        activeSound = null;
                    }
                    activeSound = MediaPlayer.create(context, vSndId);
                    activeSound.start();
                    activeSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            if (taskFinishing) {
                                nextButton.setVisibility(View.VISIBLE);

                                // Raises maxReachedIndex to the following card but never past the
                                // last one. With 10 tasks, taskIndex 3 lifts it from 3 to 4, while
                                // taskIndex 9 leaves it unchanged.
                                if(maxReachedIndex < taskIndex + 1 && taskIndex < session.getTaskCount() - 1)
                                     maxReachedIndex = taskIndex + 1;

                            }
                            taskFinishing = false;
                            activeSound.reset();
                        }
                    });
                }
            }

    }

    /**
     * Spells the finished word. With fewer than six choices, or for a one-syllable word, it posts
     * one step per syllable at (i + 1) × 1500 ms; each step stops the previous slot's bounce,
     * plays the syllable and bounces its slot. A final step for longer words plays the card's snd_
     * clip, which leads to playVoice, and bounces every slot; it runs at (n + 1) × 1600 ms below
     * six choices and at 1600 ms otherwise. For three syllables the steps run at 1500, 3000, 4500
     * and 6400 ms.
     */
    private void spellWord() {
        try {
            crashlytics.log("activeTask.Syllables().length = " + activeTask.getSyllables().length);
        // A one-syllable word is spelled even with six or more choices, because the final step
        // skips such words and this loop's completion is what reaches playVoice.
        if (fakeSyllableCount < 6 || activeTask.getSyllables().length == 1) {
            for (int i = 0; i < activeTask.getSyllables().length; i++) {
                final int finalI = i;
                crashlytics.setCustomKey("finalI", finalI);
                crashlytics.setCustomKey("activeTaskSyllablesLength", activeTask.getSyllables().length);
                crashlytics.setCustomKey("word", i);
                crashlytics.setCustomKey("fakeSyllsNo", fakeSyllableCount);
                crashlytics.setCustomKey("syllsContainerGetChildCount", syllablesContainer.getChildCount());
                // Each iteration overwrites pendingRunnable; onPause and a new card clear every
                // queued step from uiHandler.
                pendingRunnable = new Runnable() {
                    public void run() {
                        try {
                            // getChildAt(finalI - 1) is in range whenever the child count is at
                            // least finalI.
                            if (finalI > 0 && syllablesContainer.getChildCount() >= finalI) {
                                View prevSyllBut = syllablesContainer.getChildAt(finalI - 1);
                                if (prevSyllBut != null) {
                                    prevSyllBut.clearAnimation();
                                }
                            }

                            if (!paused) {
                                String sndRes = activeTask.getSyllables()[finalI].getWord();

                                int sndId = SoundMap.getSoundId(sndRes);
                                if (sndId != 0 && !isFinishing() && !paused) {
                                    if (activeSound != null) {
                                        if (activeSound.isPlaying() || activeSound.isLooping()) {
                                            activeSound.stop();
                                        }
                                        activeSound.reset();
                                        activeSound.release();
                                        activeSound = null;
                                    }
                                    activeSound = MediaPlayer.create(context, sndId);
                                    activeSound.start();
                                    activeSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        public void onCompletion(MediaPlayer mp) {
                                            mp.reset();
                                            // For a single syllable this clip is the whole word,
                                            // so the voice clip follows directly.
                                            if (activeTask.getSyllables().length == 1) {
                                                playVoice();
                                            }
                                        }
                                    });
                                }
                                // When the count equals finalI, getChildAt returns null and the
                                // null check skips the bounce.
                                if (syllablesContainer.getChildCount() >= finalI) {
                                    View syllBtn = syllablesContainer.getChildAt(finalI);
                                    if (syllBtn != null) {
                                        syllBtn.startAnimation(bounceAnim);
                                    }                                }
                            }
                        } // end try
                        catch (Exception spellSyllEx) {
                            crashlytics.recordException(new Throwable("Spelling sylls exception: " + spellSyllEx.getMessage()));
                            // Any failure still moves on to playVoice so the sequence can end.
                            playVoice();
                        }
                    }
                };
                uiHandler.postDelayed(pendingRunnable, (i + 1) * 1500);
            }
        }
        }
        catch (Exception spellWordEx) {
            crashlytics.recordException(new Throwable("SpellWord exception: " + spellWordEx.getMessage()));
        }

        // Say the complete word and the correct syllables
        try {
            pendingRunnable = new Runnable() {
                public void run() {
                    try {
                        // Single-syllable words end in the per-syllable step instead.
                        if (activeTask.getSyllables().length > 1) {
                            View syllBtn = syllablesContainer.getChildAt(syllablesContainer.getChildCount() - 1);
                            if (syllBtn != null) {
                                syllBtn.clearAnimation();
                            }
                            if (!paused) {
                                String sndRes = String.format("snd_%s", activeTask.getCard().name);

                                int sndId = getResources().getIdentifier(sndRes, "raw",
                                        getPackageName());
                                if (sndId != 0 && !isFinishing() && !paused) {
                                    if (activeSound != null) {
                                        if (activeSound.isPlaying() || activeSound.isLooping()) {
                                            activeSound.stop();
                                        }
                                        activeSound.reset();
                                        activeSound.release();
                                        activeSound = null;
                                    }
                                    activeSound = MediaPlayer.create(context, sndId);
                                    activeSound.start();
                                    activeSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        public void onCompletion(MediaPlayer mp) {
                                            playVoice();
                                        }

                                    });
                                }
                                for (int i = 0; i < activeTask.getSyllables().length; i++) {
                                    if (syllablesContainer.getChildCount() > i) {
                                        syllablesContainer.getChildAt(i).startAnimation(bounceAnim);
                                    }
                                }
                            }
                        }
                    } // end try
                    catch (Exception spellWordEx) {
                        crashlytics.recordException(new Throwable("SpellWord exception: " + spellWordEx.getMessage()));
                        playVoice();
                    }
                }
            };
            if (fakeSyllableCount < 6)
                uiHandler.postDelayed(pendingRunnable, (activeTask.getSyllables().length + 1) * 1600);
            else
                uiHandler.postDelayed(pendingRunnable, 1600);
        }
        catch (Exception spellWordEx) {
            crashlytics.recordException(new Throwable("SpellWord exception: " + spellWordEx.getMessage()));
        }

    }

    /**
     * Moves on after the next button is pressed. A passed test on its last card opens TestComplete
     * and finishes, with taskIndex reset to 0 so saveProgress stores 0 for the passed test.
     * Otherwise it shows the card the session reports as current, resetting it first if it is
     * already done.
     */
    private void goToNextTask() {

        if (session.isPassed() && taskIndex >= session.getTaskCount() - 1) {
            taskIndex = 0;
            Intent endTestIntent = new Intent(TestActivity.this.context, TestComplete.class);
            endTestIntent.putExtra("testId", session.getId());
            startActivity(endTestIntent);
            finish();
        } else {
            activeTask = session.getCurrentTask();
            taskIndex = session.getTaskIndex();
            if(activeTask.isDone())
                activeTask.reset();
            showCard();
        }
    }

    /**
     * Creates and loads the session for this test; if there are no tasks, nothing is shown. A
     * passed test unlocks every card, and otherwise the forward arrow is limited to the starting
     * card.
     */
    private void startSession(int testId, String category, int questionsNo, TestStatus status, int fakeSyllsNo, int taskIndex) {
        session = new Test(testId, category, questionsNo, status, fakeSyllsNo, context, taskIndex);
        session.loadTasks();

        if (session.getTasks() != null && session.getTasks().size() > 0) {

            activeTask = session.getCurrentTask();
            maxReachedIndex = session.isPassed() ? session.getTaskCount() - 1 : taskIndex;
            showCard();
        }
    }

    /**
     * Any touch or key restarts the 10 s idle countdown.
     */
    @Override
    public void onUserInteraction(){
        resetIdleTimer();
    }

    /**
     * Caps the font scale at 1.0 by editing the given configuration and pushing it into the base
     * context's resources with scaledDensity recomputed. A scale of 1.3 becomes 1.0, so
     * scaledDensity equals density.
     */
    public void limitFontScale(Configuration newConfig){
        // Cap the font scale at 1.0
        if(newConfig.fontScale > 1){
            Log.d("Warning","fontScale="+newConfig.fontScale);
            Log.d("Warning", "font too big. scale down...");

            newConfig.fontScale = 1.0f;

            DisplayMetrics metrics = getResources().getDisplayMetrics();

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            if (wm != null && wm.getDefaultDisplay() != null) {

                wm.getDefaultDisplay().getMetrics(metrics);
                metrics.scaledDensity = newConfig.fontScale * metrics.density;
                getBaseContext().getResources().updateConfiguration(newConfig, metrics);
            }

        }
    }

    /**
     * Reads the saved card index for this test, the music switch, the choice count and the hint
     * flag. The choice count is stored as a string; a non-numeric value makes parseInt throw, and
     * this method does not catch it.
     */
    protected void loadPreferences() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        taskIndex = sharedPrefs.getInt("pref_t" + testId, 0);

        backMusicOn = sharedPrefs.getBoolean("pref_backmusic", true);
        String fakeSyllsNoStr = sharedPrefs.getString("pref_fakeSyllsNo", "4");
        fakeSyllableCount = Integer.parseInt(fakeSyllsNoStr);
        hintShown = sharedPrefs.getBoolean("showedHint", false);
    }

    /**
     * commit writes synchronously, and the field is updated as well so later checks during this
     * run see the flag.
     */
    protected void saveHintShown()
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("showedHint", true);
        editor.commit();
        hintShown = true;
    }

    /**
     * A passed test resumes at the card being shown. An unpassed test resumes at the furthest card
     * reached, so leaving from an earlier card keeps the progress.
     */
    protected void saveProgress() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        int latestTaskIndex = session.isPassed() ? taskIndex : maxReachedIndex;
        editor.putInt("pref_t" + testId, latestTaskIndex);
        editor.commit();
    }

    /**
     * Its handleMessage is empty, so it serves only as the queue for idleRunnable. Because it is
     * separate from uiHandler, clearing uiHandler does not stop the idle shake.
     */
    @SuppressLint("HandlerLeak")
    Handler idleHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {

        }
    };

    /**
     * Removes any pending idle run before reposting, so each call leaves one run 10 s ahead.
     */
    void resetIdleTimer()
    {
        if(idleHandler != null && idleRunnable != null)
        {

            idleHandler.removeCallbacks(idleRunnable);
            idleHandler.postDelayed(idleRunnable, idleTimeout);
        }

    }

    /**
     * Called from onStop so that no shake runs while the activity is stopped.
     */
    void cancelIdleTimer()
    {
        if(idleHandler != null && idleRunnable != null)
        {

            idleHandler.removeCallbacks(idleRunnable);

        }

    }

    /**
     * Sets up the full-screen window, finds the views and wires the navigation buttons. It then
     * computes sizes from the screen, prepares the background music, restores the card index and
     * starts the session. requestWindowFeature has to come before setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().hide();
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_test_list);

        // Application context, used for MediaPlayer.create and for intents to other activities.
        context = getApplicationContext();

        setContentView(R.layout.activity_test);
        cardImage = findViewById(R.id.cardImage);
        syllablesContainer = findViewById(R.id.syllables);
        fakeSyllablesContainer = findViewById(R.id.fakeSyllables);
        cardsLeftText = findViewById(R.id.cardsLeft);
        soundButton = findViewById(R.id.soundBtn);
        nextCardButton = findViewById(R.id.nextCardBtn);

        nextCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A 1000 ms debounce shared with the other navigation buttons through
                // lastClickTime.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                nextButton.setVisibility(View.INVISIBLE);
                // Moves forward one card, stops any clip and restarts the target task from its
                // first syllable. maxReachedIndex is left unchanged.
                if (taskIndex < session.getTaskCount() - 1) {
                    if (activeSound != null) {
                        if (activeSound.isPlaying() || activeSound.isLooping()) {
                            activeSound.stop();
                        }
                        activeSound.reset();
                        activeSound.release();
                        activeSound = null;
                    }
                    taskIndex++;
                    session.setTaskIndex(taskIndex);
                    activeTask = session.getCurrentTask();
                    activeTask.reset();

                    showCard();
                }
            }
        });

        prevButton = findViewById(R.id.prevCardBtn);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Moves back one card with the same stop, reset and redraw steps; at index 0 the
                // tap does nothing.
                if (taskIndex > 0) {
                    if (activeSound != null) {
                        if (activeSound.isPlaying() || activeSound.isLooping()) {
                            activeSound.stop();
                        }
                        activeSound.reset();
                        activeSound.release();
                        activeSound = null;
                    }
                    nextButton.setVisibility(View.INVISIBLE);
                    taskIndex--;
                    session.setTaskIndex(taskIndex);
                    activeTask = session.getCurrentTask();
                    activeTask.reset();
                    showCard();
                }
            }
        });

        density = Resources.getSystem().getDisplayMetrics().density;
        syllFontSize = (int) (getResources().getDimension(R.dimen.sylls_font_size) / density);

        Intent intent = getIntent();
        testId = intent.getIntExtra("testId", 1);
        // The status extra has to name a TestStatus constant; otherwise valueOf throws and the
        // activity fails to start.
        TestStatus status = TestStatus.valueOf(intent.getStringExtra("status"));
        category = intent.getStringExtra("category");

        // Runs before the sizes and the session are set up, because it sets taskIndex,
        // fakeSyllableCount and hintShown. The saved instance state read further down overrides
        // taskIndex.
        loadPreferences();
        milkshakeAnim = AnimationUtils.loadAnimation(this, R.anim.milkshake);
        bounceAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;

        screenWidth = metrics.widthPixels;
        // On a screen 1080 pixels wide, syllableWidth is 140, syllMargin is 7 and the next button
        // is 270 pixels square.
        syllableWidth = (int) (screenWidth / 7.7);
        buttonSize = (int) getResources().getDimension(R.dimen.act_btn_size);

        syllMargin = (int) (syllableWidth * 0.05);

        syllLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        syllLayoutParams.width = syllableWidth;
        syllLayoutParams.height = buttonSize;
        syllLayoutParams.setMargins(syllMargin, syllMargin, syllMargin, syllMargin);


        nextButton = findViewById(R.id.nextBtn);
        RelativeLayout.LayoutParams nextBtnLayoutParams = (RelativeLayout.LayoutParams)nextButton.getLayoutParams();
        nextBtnLayoutParams.width = nextBtnLayoutParams.height = screenWidth / 4;
        nextButton.setLayoutParams(nextBtnLayoutParams);

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                nextPressed = true;
                nextButton.setVisibility(View.INVISIBLE);
                goToNextTask();
            }
        });

        homeButton = findViewById(R.id.homeBtn);
        homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (activeSound != null) {
                    if (activeSound.isPlaying() || activeSound.isLooping()) {
                        activeSound.stop();
                    }
                    activeSound.reset();
                    activeSound.release();
                    activeSound = null;
                }

                TestActivity.this.finish();
            }
        });

        settingsButton = findViewById(R.id.settigsBtn);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent settingsIntent = new Intent(TestActivity.this.context, SettingsActivity.class);
                settingsIntent.putExtra("returnActivity", "test");
                settingsIntent.putExtra("language", TestActivity.this.language);
                settingsIntent.putExtra("testId", TestActivity.this.session.getId());
                settingsIntent.putExtra("fakeSyllsNo", TestActivity.this.session.getFakeSyllsNo());
                settingsIntent.putExtra("score", TestActivity.this.session.getScore());
                settingsIntent.putExtra("status", TestActivity.this.session.getStatus().toString());
                settingsIntent.putExtra("category", TestActivity.this.session.getCategory());
                TestActivity.this.startActivity(settingsIntent);
                TestActivity.this.finish();
            }
        });

        // A bare player is created first and replaced by the looping background clip when that raw
        // resource exists. onResume starts it only when the music preference is on.
        backgroundPlayer = new MediaPlayer();
        int sndId = getResources().getIdentifier("background", "raw", getPackageName());
        if (sndId != 0) {
            if (backgroundPlayer != null) {
                if (backgroundPlayer.isPlaying() || backgroundPlayer.isLooping()) {
                    backgroundPlayer.stop();
                }
                backgroundPlayer.reset();
                backgroundPlayer.release();
                backgroundPlayer = null;
            }
            backgroundPlayer = MediaPlayer.create(context, sndId);
            backgroundPlayer.setLooping(true);
            backgroundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    idleHandler.postDelayed(idleRunnable, 1000);
                }

            });
        }

        // Saved state takes precedence over the preference for the card index.
        if (savedInstanceState != null) {
            taskIndex = savedInstanceState.getInt("ActiveTaskId");
            activeSyllId = savedInstanceState.getInt("ActiveSyllId");
            taskFinishing = savedInstanceState.getBoolean("TaskFinishing");
        }

        // The session is asked for ten questions per choice, for example 40 with the default of 4.
        startSession(testId, category, fakeSyllableCount * 10, status, fakeSyllableCount, taskIndex);
    }

    /**
     * Releases both players and nulls the fields so later checks skip them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (activeSound != null) {
            if (activeSound.isPlaying() || activeSound.isLooping()) {
                activeSound.stop();
            }
            activeSound.reset();
            activeSound.release();
            activeSound = null;
        }
        if (backgroundPlayer != null) {
            if (backgroundPlayer.isPlaying() || backgroundPlayer.isLooping()) {
                backgroundPlayer.stop();
            }
            backgroundPlayer.reset();
            backgroundPlayer.release();
            backgroundPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Checked by the delayed steps and playVoice so that no clip starts while the activity is
        // in the background.
        paused = true;

        if (backgroundPlayer != null && backgroundPlayer.isPlaying()) {
            backgroundPlayer.pause();
        }

        if (activeSound != null && activeSound.isPlaying()) {
            activeSound.pause();
        }

        // Cancels every queued step; onResume starts the cut phase again.
        if (uiHandler != null)
            uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Immersive sticky mode hides the status and navigation bars; it is applied again on every
        // resume.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiOptions);

        limitFontScale(getResources().getConfiguration());

        paused = false;
        resetIdleTimer();
        // Music restarts only when the preference allows it; a failure to start is recorded
        // instead of thrown.
        if (backgroundPlayer != null && !backgroundPlayer.isPlaying() && backMusicOn)
        {
            try {
                backgroundPlayer.start();
            }
            catch (Exception ex) {
                crashlytics.recordException(new Throwable("Can't start backPlayer: " + ex.getMessage()));
            }
        }

        // Picks up whatever phase the pause cut off: loading, finishing, moving to the next card,
        // the choices of the current slot, or a paused clip that resumes.
        if (cardPending) {
            showCard();
        } else if (taskFinishing) {
            spellWord();
        }
        else if (nextPressed) {
            goToNextTask();
        }
        else if (!activeTask.isDone() && fakeSyllablesContainer.getChildCount() <= fakeSyllableCount + 1) {
            // Choices are redrawn when the container holds no more than the choice count plus one
            // children, for example 5 or fewer with 4 choices.
            showSyllables();
        }
        else if (activeSound != null && !activeSound.isPlaying())
        {
            // The active slot is shaken first; with fewer than five choices that replaces
            // activeSound with the slot's syllable, and then activeSound is started.
            try {
                animateActiveSyllable();
                activeSound.start();
            }
            catch (Exception ex) {
                crashlytics.recordException(new Throwable("Can't start backPlayer: " + ex.getMessage()));
            }
        }

    }

    /**
     * Saves the card index, the active slot and the finishing flag; onCreate reads the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("ActiveTaskId", taskIndex);
        savedInstanceState.putInt("ActiveSyllId", activeSyllId);
        savedInstanceState.putBoolean("TaskFinishing", taskFinishing);

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Progress is saved each time the activity stops, and the idle shake is cancelled.
     */
    @Override
    protected void onStop() {
        super.onStop();

        saveProgress();
        cancelIdleTimer();

        if (activeSound != null && activeSound.isPlaying()) {
            activeSound.pause();
        }
    }

    /**
     * Drag handler for the choice buttons. DOWN raises the button, plays its syllable and records
     * the grip offset; MOVE follows the finger within the container; UP checks the drop against
     * the active slot. Other actions return false and are left to the view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (v != null) {
            try {

                // Handle touch events
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        crashlytics.log("Action DOWN");
                        // Bring the selected button to the front
                        v.bringToFront();
                        // Say the text
                        String text = String.format("%s", ((Button) v).getText());
                        // The text is lowercased before the sound lookup. The sound plays only
                        // below six choices and not while a task is finishing.
                        text = text.toLowerCase();
                        int soundId = SoundMap.getSoundId(text);
                        if (soundId != 0 && !taskFinishing && fakeSyllableCount < 6) {
                            if (activeSound != null) {
                                if (activeSound.isPlaying() || activeSound.isLooping()) {
                                    activeSound.stop();
                                }
                                activeSound.reset();
                                activeSound.release();
                                activeSound = null;
                            }
                            activeSound = MediaPlayer.create(context, soundId);

                            activeSound.start();

                            activeSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                public void onCompletion(MediaPlayer mp) {
                                    mp.reset();
                                }
                            });
                        }

                        // Store the touch offset
                        touchOffsetX = v.getX() - event.getRawX();
                        touchOffsetY = v.getY() - event.getRawY();

                        return true;
                    case MotionEvent.ACTION_MOVE:
                        crashlytics.log("Action MOVE");

                        // Keep the button inside the container horizontally
                        float newX = event.getRawX() + touchOffsetX;
                        // For example, in a container 1000 pixels wide, a button 140 pixels wide
                        // is held between x 0 and 860.
                        if (newX < 0)
                            newX = 0;
                            else if (newX > fakeSyllablesContainer.getWidth() - v.getWidth())
                            newX = fakeSyllablesContainer.getWidth() - v.getWidth();

                        // Keep the button inside the container vertically
                        float newY = event.getRawY() + touchOffsetY;
                        if (newY < 0)
                            newY = 0;
                        else if (newY > fakeSyllablesContainer.getHeight() - v.getHeight())
                            newY = fakeSyllablesContainer.getHeight() - v.getHeight();

                        v.animate()
                                .x(newX)
                                .y(newY)
                                .setDuration(0)
                                .start();

                        return true;
                    case MotionEvent.ACTION_UP:
                        crashlytics.log("Action UP");

                        // Handle button click
                        v.performClick();

                        if (activeTask.getCurrentSyllable() == null) {
                            return true;
                        }
                        // Check if the string matches the button text
                        if (activeTask.getCurrentSyllable().getWord().toUpperCase().contentEquals(((Button) v).getText()))
                        {
                            // dropped close enough to the active syllable
                            if(Math.abs(activeSyllButton.getY() - v.getY()) < buttonSize * 2 / 3 && Math.abs(activeSyllButton.getX() - v.getX()) < syllableWidth * 2 / 3) {

                                // A matching choice counts when it is dropped within two thirds of
                                // a button height and two thirds of a syllable width of the active
                                // slot. With buttonSize 120 and syllableWidth 140, that means
                                // under 80 and 93 pixels.
                                onSyllableCorrect();
                            } else
                            {
                                // A matching choice dropped level with the active slot but more
                                // than syllableWidth - 20 pixels to the side is moved to a y equal
                                // to its own height over one second.
                                if (Math.abs(activeSyllButton.getY() - v.getY()) < v.getHeight() && Math.abs(activeSyllButton.getX() - v.getX()) > syllableWidth - 20) {
                                    v.animate()
                            .y(v.getHeight())
                            .setDuration(1000)
                            .start();
                                }
                            }
                        } else {
                            // A wrong choice whose y is within a button height plus the bottom
                            // margin of the active slot's y is moved to that distance from the top
                            // over one second.
                            if (Math.abs(activeSyllButton.getY() - v.getY()) < v.getHeight() + syllLayoutParams.bottomMargin) {
                            v.animate()
                            .y(v.getHeight() + syllLayoutParams.bottomMargin)
                            .setDuration(1000)
                            .start();
                            }

                        }

                        return true;
                    default:
                        return false;
                }

            }
            catch (Exception np) {

                // Any exception, such as one from a view that is not a Button, is recorded and the
                // event is not consumed.
                crashlytics.recordException(new Throwable("onTouch crashed: " + np.getMessage()));
                return false;
            }

        }
        // A null view is reported as handled.
        return true;
    }


}
