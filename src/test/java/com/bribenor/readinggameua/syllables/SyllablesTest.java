/*
 * Checks the syllable model. SyllableSequence splits a card title into lowercase syllables.
 * SyllableChoices offers uppercase choices for one syllable, with the right one among them. The
 * remaining tests cover SoundMap lookups and stepping a sequence to its end and back with reset.
 */
package com.bribenor.readinggameua.syllables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.bribenor.readinggameua.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyllablesTest {

    /**
     * Splits the word with four choices per syllable and keeps each syllable's word.
     */
    private static List<String> split(String word) {
        List<String> result = new ArrayList<>();
        for (SyllableChoices syllable : new SyllableSequence(new Card("card", word, 1, 1), 4).getSyllables()) {
            result.add(syllable.getWord());
        }
        return result;
    }

    @Test
    public void wordsAreSplitBetweenTheirVowels() {
        // The input's capital letter is dropped: "Кенгуру" gives "кен", "гу", "ру".
        assertEquals(Arrays.asList("кен", "гу", "ру"), split("Кенгуру"));
        assertEquals(Arrays.asList("ко", "а", "ла"), split("коала"));
        // A word with one vowel stays in one piece.
        assertEquals(Arrays.asList("вовк"), split("вовк"));
        // a soft sign stays with the syllable before the cut, an apostrophe goes with the one after
        assertEquals(Arrays.asList("аль", "па", "ка"), split("альпака"));
        assertEquals(Arrays.asList("хо", "м'як"), split("хом'як"));
    }

    @Test
    public void choicesHoldTheSyllableOnceAndDistinctSounds() {
        // Four choices are all distinct and uppercase, one of them "КЕН", and each has a SoundMap
        // sound when lowercased.
        String[] choices = new SyllableChoices(0, "кен", 4, false).getChoices();
        assertEquals(4, choices.length);
        assertEquals(4, new HashSet<>(Arrays.asList(choices)).size());
        assertTrue(Arrays.asList(choices).contains("КЕН"));
        for (String choice : choices) {
            assertNotEquals(0, (int) SoundMap.getSoundId(choice.toLowerCase()));
        }
        // Asking for zero choices yields an empty array.
        assertEquals(0, new SyllableChoices(0, "кен", 0, false).getChoices().length);
    }

    @Test
    public void soundMapFindsSyllablesAndMissesOthers() {
        assertEquals(R.raw.snd_wolf, (int) SoundMap.getSoundId("вовк"));
        // A missing key maps to 0, not null.
        assertEquals(0, (int) SoundMap.getSoundId("щур"));
    }

    @Test
    public void sequenceAdvancesToDoneAndResetsToTheStart() {
        // The word "кенгуру" has three syllables, so only the third advance marks the sequence
        // done, leaving no current syllable.
        SyllableSequence sequence = new SyllableSequence(new Card("kangaroo", "кенгуру", 1, 1), 4);
        sequence.advance();
        sequence.advance();
        assertFalse(sequence.isDone());
        sequence.advance();
        assertTrue(sequence.isDone());
        assertEquals(null, sequence.getCurrentSyllable());

        sequence.reset();
        assertFalse(sequence.isDone());
        assertEquals(0, sequence.getCurrentIndex());
        // Reset returns to index 0 and hides the first syllable again.
        assertFalse(sequence.getSyllables()[0].isRevealed());
    }
}
