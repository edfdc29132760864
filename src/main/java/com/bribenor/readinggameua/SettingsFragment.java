package com.bribenor.readinggameua;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * The game's settings, kept in the default shared preferences that TestActivity reads:
 * background music on or off and the number of choices.
 */
public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the music switch and the number of choices from the preferences resource into this
        // screen.
        addPreferencesFromResource(R.xml.preferences);
    }
}
