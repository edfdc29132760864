/*
 * Splits a card's title into syllables at the middle of the consonants between vowels and wraps
 * each in a SyllableChoices built with the requested number of fakes. A cursor walks them: advance
 * reveals the current syllable and moves on, marking the sequence done after the last. reset hides
 * all syllables, rewinds the cursor and marks the sequence as renewed.
 */
package com.bribenor.readinggameua.syllables;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Iterates over the syllables of a card's word,
// creating the SyllableChoices lazily
public class SyllableSequence {
    FirebaseCrashlytics crashReporter = FirebaseCrashlytics.getInstance();

    private SyllableChoices syllables[];
    private Card card;
    private int fakeSyllsNo;
    private SequenceState state;
    private int currentIndex;

    SyllableSequence(Card card, int fakeSyllsNo) {
        this.card = card;
        this.fakeSyllsNo = fakeSyllsNo;
        loadSyllables();
        this.state = SequenceState.New;
        this.currentIndex = 0;
    }
    
    /**
     * Any exception is logged and reported, and null is returned. syllables then stays null, and
     * getSyllables tries again on its next call.
     */
    private SyllableChoices[] createSyllables(String word, int fakeSyllsNo) {
        try {
            SyllableChoices[] results;

            List<String> sylls = splitIntoSyllables(word);
            results = new SyllableChoices[sylls.size()];

            for (int i = 0; i < sylls.size(); i++) {
                boolean startWithText = (i == 0);
                results[i] = new SyllableChoices(i, sylls.get(i), fakeSyllsNo, startWithText);
            }

            return results;
        }
        catch (Exception e) {
            Log.d("Error", "CreateSyllables crashed: " + e.getMessage());
            crashReporter.recordException(new Throwable("CreateSyllables crashed " + e.getMessage()));
        }

        return null;
    }

    // Takes a word, returns an array of individual syllables split from the vowels
    private List<String> splitIntoSyllables(String word) {
        char[] vowels = new char[]
                {'\u0430', '\u044f', '\u0443', '\u044e', '\u0438', '\u0456', '\u0457', '\u0435', '\u0454', '\u043e'};
        String cutMe = word.toLowerCase();

        List<Integer> vowelPositions = new ArrayList<>(); // index of each vowel

        int index = 0;
        for (char c : cutMe.toCharArray()) {
            for (int i = 0; i < vowels.length; i++) {
                if (c == vowels[i]) {
                    vowelPositions.add(index);
                    break;
                }
            }
            index++;
        }

        List<String> syllables = new ArrayList<>();

        // Pairs are handled from the last vowel back, so cutting off the tail keeps earlier
        // indexes valid. With vowels at 1, 4 and 6, pair (4,6) is cut first, then (1,4). A word
        // with one vowel or none stays whole, and an empty word gives one empty syllable.
        for (index = vowelPositions.size() - 1; index > 0; index--){
            // cut in the middle of the consonants between two neighbouring vowels
            int vowel = vowelPositions.get(index);
            int previousVowel = vowelPositions.get(index - 1);

            // consonants counts the letters between two vowels; e.g. vowels at 1 and 4 give 2
            // consonants and a cut at 1 + 1 + 1 = 3.
            int consonants = vowel - previousVowel - 1;
            // With adjacent vowels (no consonants) the cut falls just before the second vowel.
            int cut = previousVowel + 1 + consonants / 2;

            // An odd consonant count gives the extra consonant to the later syllable: vowels at 1
            // and 5 give 3 consonants and a cut at 3.
            String letterAtCut = cutMe.substring(cut, cut + 1);

            // A cut on this marker moves one right, so the marker stays with the earlier syllable.
            // An apostrophe moves the cut one left, so the apostrophe and the letter before it
            // begin the later syllable.
            if (letterAtCut.equals("\u044c")) {
                cut = cut + 1;
            }
            else if (letterAtCut.equals("'")) {
                cut = cut - 1;
            }

            syllables.add(cutMe.substring(cut));

            cutMe = cutMe.substring(0, cut);
        }

        syllables.add(cutMe);

        Collections.reverse(syllables);

        return syllables;
    }

    public Card getCard() {
        return card;
    }

    public void loadSyllables() {
        syllables =  createSyllables(card.title, fakeSyllsNo);
    }

    public boolean isDone() {
        return this.state == SequenceState.Done;
    }

    public SyllableChoices[] getSyllables() {
        if (syllables == null) {
            loadSyllables();
        }

        return syllables;
    }

    /**
     * For a three-syllable word the third call brings currentIndex to 3 and marks the sequence
     * done. No syllable remains to reveal after that.
     */
    public void advance() {
        getSyllables()[currentIndex].reveal();
        currentIndex++;

        if (currentIndex == getSyllables().length)
        {
            markDone();
        }
    }

    public void markDone() {
        state = SequenceState.Done;
    }

    public SyllableChoices getCurrentSyllable() {
        if (currentIndex == getSyllables().length) {
            return null;
        }

        return syllables[currentIndex];
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * The state becomes Renew rather than New, so isDone turns false. The array is read directly,
     * not through getSyllables, so a null array is not rebuilt here.
     */
    public void reset() {
        state = SequenceState.Renew;
        currentIndex = 0;
        for (SyllableChoices s : syllables) {
            if (s != null) {
                s.hide();
            }
        }
    }
}
