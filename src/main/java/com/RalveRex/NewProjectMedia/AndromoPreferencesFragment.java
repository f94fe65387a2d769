/*
 * Provides a preference fragment whose onCreatePreferences adds nothing, so the fragment holds no
 * preferences of its own.
 */
package com.RalveRex.NewProjectMedia;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

public class AndromoPreferencesFragment extends PreferenceFragmentCompat {
  @Override
  public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    // No default preferences
  }
}
