package com.britelio.ldma.fragments;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's pages: the host's action-bar title comes from getActivityTitle.
 */
public class BaseFragment extends Fragment {

    /**
     * The page title; null keeps the host's title.
     */
    protected String getActivityTitle() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        String title = getActivityTitle();
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (title != null && actionBar != null)
            actionBar.setTitle(title);
    }
}
