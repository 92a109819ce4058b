package com.obvono.learningtools.ui.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.obvono.learningtools.mcat.R;

/** The settings screen: the settings that the app reads, from res/xml/preferences.xml. */
public class LearningPreferencesActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
