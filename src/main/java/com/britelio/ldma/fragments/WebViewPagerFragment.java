/*
 * Shows the URLs passed in the "urls" argument, one per page of a pager whose swipe paging is
 * turned off, so the next and previous buttons move between pages. A title indicator labels each
 * page as its position over the total. Each page is a WebViewResultFragment, built by the inner
 * adapter from its index and URL. The action bar title is set on every resume.
 */
package com.britelio.ldma.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.views.CustomViewPager;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;

public class WebViewPagerFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseAppCompatActivity)getActivity()).getSupportActionBar().setTitle(getActivityTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_web_view_pager, container, false);

        // The arguments bundle must hold a "urls" list. The button listeners capture this list and
        // read its size on each click.
        ArrayList<String> urls = getArguments().getStringArrayList("urls");

        final CustomViewPager viewPager = (CustomViewPager) rootView.findViewById(R.id.viewPager);
        viewPager.setPagingEnabled(false);

        ImageButton nextButton = (ImageButton) rootView.findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamped to the last index. With 3 URLs and page 2 showing, min(3, 2) keeps the
                // pager on page 2.
                viewPager.setCurrentItem(Math.min(viewPager.getCurrentItem() + 1, urls.size()-1));
            }
        });
        ImageButton previousButton = (ImageButton) rootView.findViewById(R.id.previous);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamped at 0, so pressing previous on the first page leaves it in place.
                viewPager.setCurrentItem(Math.max(viewPager.getCurrentItem() - 1, 0));
            }
        });

        // The child fragment manager is used because the page fragments are nested inside this
        // fragment.
        viewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager(), urls.toArray(new String[0])));
        TitlePageIndicator indicator = (TitlePageIndicator) rootView.findViewById(R.id.titles);
        indicator.setViewPager(viewPager);

        return rootView;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected String getActivityTitle() {
        return getActivity().getResources().getString(R.string.title_activity_web_view_pager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports every menu item as handled without acting on it.
        return true;
    }


    /**
     * Turns each URL into its own page fragment, with the page count equal to the number of URLs.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        String[] mUrls;
        public MyPagerAdapter(FragmentManager fm, String[] urls) {
            super(fm);
            mUrls = urls;
        }

        @Override
        public Fragment getItem(int pos) {
            // The page index, as a string, is passed together with that page's URL.
            return WebViewResultFragment.newInstance(Integer.toString(pos), mUrls[pos]);
        }

        @Override
        public int getCount() {
            return mUrls.length;
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            // Example: page index 0 of 3 URLs gives the label "1/3".
            return (pos + 1) + "/" + mUrls.length;
        }
    }

}
