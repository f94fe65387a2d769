package com.RalveRex.NewProjectMedia;

import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * Overrides the single abstract hook with an empty body, so no preferences are loaded.
 */
public class AndromoPreferencesFragment extends PreferenceFragmentCompat {
  @Override
  public final void a() {
    // No default preferences
  }
}
