package app.pdf.files;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import b.q.f;
import b.q.i;
import b.q.j;

import com.garnovan.pdfreader.R;

/**
 * Builds the preference tree from R.xml.preference and shows the night-mode choice when the view
 * is created.
 */
public class SettingsFragment extends f {
    @Override
    public void B0(Bundle savedInstanceState, String rootKey) {

        j preferenceManager = this.W;
        // The preference manager exists only after the fragment's own creation, so an early call
        // fails here.
        if (preferenceManager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        } else {
            Context context = this.k();
            // The flag is set while inflating and cleared after the pending edits are applied.
            preferenceManager.e = true;
            i preferenceInflater = new i(context, preferenceManager);
            XmlResourceParser parser = context.getResources().getXml(R.xml.preference);
            boolean rootChanged = false;

            PreferenceScreen preferenceScreen;
            try {
                // The parser is closed even when inflation throws.
                preferenceScreen = (PreferenceScreen)preferenceInflater.c(parser, (PreferenceScreen)null);
            } finally {
                parser.close();
            }

            preferenceScreen.p(preferenceManager);
            SharedPreferences.Editor editor = preferenceManager.d;
            // Defaults written during inflation are applied asynchronously here.
            if (editor != null) {
                editor.apply();
            }

            preferenceManager.e = false;
            Preference root = preferenceScreen;
            if (rootKey != null) {
                root = preferenceScreen.I(rootKey);
                // A rootKey must name a nested PreferenceScreen; anything else, or no match,
                // throws.
                if (!(root instanceof PreferenceScreen)) {
                    throw new IllegalArgumentException("Preference object with key " + rootKey + " is not a PreferenceScreen");
                }
            }

            {
                PreferenceScreen prefScreen = (PreferenceScreen) root;
                PreferenceGroup oldRoot = preferenceManager.g;
                // Only a new root detaches the old one and triggers a rebind; the same screen does
                // nothing.
                if (prefScreen != oldRoot) {
                    if (oldRoot != null) {
                        oldRoot.t();
                    }

                    preferenceManager.g = prefScreen;
                    rootChanged = true;
                }

                if (rootChanged && prefScreen != null) {
                    Y = true;
                    // Message 1 is posted only if none is pending, so repeated root changes cause
                    // one rebind.
                    if (Z && !b0.hasMessages(1)) {
                        b0.obtainMessage(1).sendToTarget();
                    }
                }

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ListPreference op = (ListPreference) b(getString(R.string.pref_night_mode));
        SharedPreferences prefs = j.a(k());
        // A missing value counts as "0"; a value other than "0", "1" or "2" leaves the summary and
        // index unchanged.
        String nightMode = prefs.getString(getString(R.string.pref_night_mode), "0");
        switch (nightMode) {
            case "0":
                op.F(getString(R.string.device_default));
                op.u = 0;
                break;
            case "1":
                op.F(getString(R.string.night_mode_on));
                op.u = 1;
                break;
            case "2":
                op.F(getString(R.string.light_mode_off));
                op.u = 2;
                break;
        }

        // An empty change listener is set; selecting a value does not update the summary here.
        op.f = new Preference.d(){};

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
