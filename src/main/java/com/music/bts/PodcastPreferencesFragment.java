/*
 * Builds the settings screen from the podcast_preferences XML resource when the support preference
 * library asks for it.
 */
package com.music.bts;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * The audio player's settings: the default play mode.
 */
public class PodcastPreferencesFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.podcast_preferences);
    }
}
