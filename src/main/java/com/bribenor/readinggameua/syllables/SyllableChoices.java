/*
 * Builds the uppercase answer options for one word: the word sits at a random position and the
 * other positions hold distinct uppercase sounds from SoundMap.findMatchingSounds. The constructor
 * builds the options and regenerate rebuilds them, while reveal and hide toggle a separate
 * revealed flag.
 */
package com.bribenor.readinggameua.syllables;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class SyllableChoices {
    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
    private final int count;
    private String word;
    private String[] choices;
    private boolean revealed;

    SyllableChoices(int id, String word, int count, boolean reveal){
        this.word = word;
        this.count = count;
        choices = generate(word, count);
        revealed = reveal;
    }

    /**
     * Precondition: the matching sounds must hold at least count-1 distinct values that,
     * uppercased, differ from the uppercased word, because each slot keeps drawing until it finds
     * a value not yet in the array. Example: count 4 with wordSlot 2 fills slots 0, 1 and 3 with
     * sounds. If anything throws, the partly filled array is returned with null slots.
     */
    private String[] generate(String word, int count) {
        String[] fakes = new String[count];
        try {
            Random rand = new Random();
            int wordSlot = rand.nextInt(count);

            fakes[wordSlot] = word.toUpperCase();
            List<String> sounds = SoundMap.findMatchingSounds(word);

            for (int i = 0; i < count; i++) {
                if(i != wordSlot){
                    rand = new Random();
                    int soundNum = rand.nextInt(sounds.size());
                    while (Arrays.asList(fakes).contains(sounds.get(soundNum).toUpperCase())){
                        rand = new Random();
                        soundNum = rand.nextInt(sounds.size());
                    }
                    fakes[i] = sounds.get(soundNum).toUpperCase();
                }
            }
        } catch (Exception err) {
            Log.d("Error", "getFakeSylls crashed with: " + err.getMessage());
            crashlytics.recordException(new Throwable(" GetFakeSylls crashed"+err.getMessage()));
        }

        return fakes;
    }

    public String[] getChoices() {
        if (choices == null) {
            regenerate();
        }
        return choices;
    }

    public void regenerate(){
        choices = generate(word , count);
    }

    public void reveal(){
        revealed = true;
    }

    public boolean isRevealed(){
        return revealed;
    }

    public void hide(){
        revealed = false;
    }

    public String getWord() {
        return word;
    }
}
