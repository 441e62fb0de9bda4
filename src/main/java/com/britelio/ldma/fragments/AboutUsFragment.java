/*
 * Shows a static about-us screen from its layout and, each time the fragment resumes, puts the
 * about-us title on the host's action bar; the host activity must be a BaseAppCompatActivity with
 * a support action bar.
 */
package com.britelio.ldma.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;

/**
 * A {@link Fragment} subclass that shows the about us of the app
 */
public class AboutUsFragment extends Fragment {

    public AboutUsFragment() {
        // Required empty public constructor
    }

    public static AboutUsFragment newInstance() {
        return (new AboutUsFragment());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The parent is passed only for layout parameters; with false the fragment manager
        // attaches the view itself.
        return inflater.inflate(R.layout.fragment_about_us, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the title is restored when the user comes back from another
        // page.
        ActionBar actionBar = ((BaseAppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle(getString(R.string.title_activity_about_us));
    }
}
