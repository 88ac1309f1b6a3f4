/*
 * Shows an about screen whose toolbar is set up by the host activity and whose tabbed pager holds
 * one privacy policy page. onCreateView inflates the layout and stores the toolbar, pager and tab
 * strip in fields. onViewCreated then builds the adapter and links the tabs to the pager, so it
 * relies on onCreateView having run first.
 */
package app.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.privacy.PrivacyPolicyFragment;
import app.tabs.TabPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.garnovan.pdfreader.R;
import com.garnovan.pdfreader.sync.MainActivity;

public class AboutFragment extends Fragment {

    public ViewPager viewPager;
    public TabLayout tabLayout;
    public TabPagerAdapter adapter;
    public Toolbar toolbar;

    public AboutFragment() {
      // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_about, container, false);
        toolbar = view.findViewById(R.id.toolbarAbout);
        ((MainActivity) requireActivity()).setupToolbar(toolbar);
        viewPager = view.findViewById(R.id.viewPagerAbout);
        tabLayout = view.findViewById(R.id.tabLayoutAbout);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The child fragment manager is used because the tab pages are fragments nested inside
        // this one.
        adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.addTab(new PrivacyPolicyFragment(), "Privacy policy");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }
}
