/*
 * Shows the app preferences from the preference XML and keeps the night-mode list in step with the
 * stored value. onCreatePreferences loads the preferences before onCreateView runs, so the list
 * can be looked up there; the view then sets its summary and selected entry, and a change listener
 * applies each new choice.
 */
package app.pdf.files;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.garnovan.pdfreader.R;

public class SettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preference, rootKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ListPreference op = findPreference(getString(R.string.pref_night_mode));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The stored value is a string key that defaults to "0"; any value other than "0", "1" or
        // "2" leaves the summary and selection untouched.
        String nightMode = prefs.getString(getString(R.string.pref_night_mode), "0");
        switch (nightMode) {
            case "0":
                op.setSummary(getString(R.string.device_default));
                op.setValueIndex(0);
                break;
            case "1":
                op.setSummary(getString(R.string.night_mode_on));
                op.setValueIndex(1);
                break;
            case "2":
                op.setSummary(getString(R.string.light_mode_off));
                op.setValueIndex(2);
                break;
        }

        // A new choice is stored, shown as the summary and applied at once, as MainActivity.onCreate
        // applies the stored value: "0" follows the system, "1" is night, "2" is day.
        op.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The chosen value's index picks both the summary entry and the mode, so index 1
                // gives the second entry's text and MODE_NIGHT_YES; returning true lets the
                // preference store newValue.
                int index = op.findIndexOfValue((String) newValue);
                op.setSummary(op.getEntries()[index]);
                AppCompatDelegate.setDefaultNightMode(new int[]{AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM,
                        AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.MODE_NIGHT_NO}[index]);
                return true;
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
