/*
 * Shows the privacy policy text from a string resource in a simple layout; the about screen adds
 * it as its tab pager's page.
 */
package app.privacy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garnovan.pdfreader.R;

public class PrivacyPolicyFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1", ARG_PARAM2 = "param2";

    /**
     * The empty public constructor lets the framework recreate this fragment.
     */
    public PrivacyPolicyFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        TextView textView = view.findViewById(R.id.textViewprivacyPolicyAbout);
        // The policy text is set in code from a string resource rather than by the layout.
        textView.setText(R.string.privacy_policy_about);
        return view;
    }
}
