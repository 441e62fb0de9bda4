/*
 * Shows a grid of e-service tiles and opens the matching screen when one is tapped. Tile labels
 * come from a string-array resource and are paired by index with a fixed list of four icons. When
 * the user is not logged in, the first two tiles are removed from both lists. The click handler
 * then adds two to the tapped position, so one switch serves both layouts. Login state is read
 * once when the view is built and again on each click, and the two reads must agree for the offset
 * to line up.
 */
package com.britelio.ldma.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.activities.MainActivityWithBottomBar;
import com.britelio.ldma.adapters.HomeInTabsGridAdapter;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.utils.LanguageUtil;
import com.britelio.ldma.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;

public class EServicesFragment extends Fragment {

    LinearLayout mEServicesLayout;

    GridView mItemsGridView;

    public EServicesFragment() {
    }

    public static EServicesFragment newInstance() {
        return new EServicesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mEServicesLayout = (LinearLayout) inflater.inflate(R.layout.fragment_eservices, container, false);

        mItemsGridView = (GridView)mEServicesLayout.findViewById(R.id.eServicesGridView);

        String[] text = getResources().getStringArray(R.array.e_services_items);

        // Icons are paired with the text array by position, so their order must follow
        // R.array.e_services_items entry for entry.
        Integer[] imageId={
                R.drawable.ic_services_appointment,
                R.drawable.ic_services_doctor,
                R.drawable.ic_home_testlist,
                R.drawable.ic_home_myhealth
        };

        ArrayList<String> textList = new ArrayList<>();
        textList.addAll(Arrays.asList(text));
        ArrayList<Integer> imageList = new ArrayList<>();
        imageList.addAll(Arrays.asList(imageId));

        // Removing index 0 twice drops the first two entries from both lists in step, which keeps
        // each label with its icon; the text array needs at least two entries or remove throws
        // IndexOutOfBoundsException.
        if(!DataController.isLoggedIn(Utility.getApplicationContext())) {
            textList.remove(0);
            imageList.remove(0);
            textList.remove(0);
            imageList.remove(0);
        }

        final HomeInTabsGridAdapter adapter = new
                HomeInTabsGridAdapter(Utility.getApplicationContext(), textList, imageList);

        mItemsGridView.setAdapter(adapter);

        mItemsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // The cast requires the host activity to be MainActivityWithBottomBar; any other
                // host throws ClassCastException on the first tap.
                LanguageUtil.setBackArrow(Utility.getApplicationContext(), ((MainActivityWithBottomBar) getActivity()).getSupportActionBar());

                Fragment newFragment = null;
                // Logged out, the grid starts at the third tile, so positions are shifted back to
                // their logged-in meaning: tapping the first visible tile gives 0, which becomes 2
                // and opens the test list, while 1 becomes 3 and opens health tips.
                if(!DataController.isLoggedIn(Utility.getApplicationContext()) && position >= 0){
                    position+=2;
                }
                switch (position) {
                    case 0:
                        newFragment = AppointmentsFragment.newInstance();
                        break;
                    case 1:
                        newFragment = AskDoctorFragment.newInstance();
                        break;
                    case 2:
                        // A test setting of 0 selects the local test list; any other value selects
                        // the web-based result list.
                        int testSetting = DataController.getTestSettings(Utility.getApplicationContext());

                        if(testSetting == 0) {
                            newFragment = new TestListDetailFragment();

                        }else{

                            newFragment = WebResultTestListFragment.newInstance();
                        }
                        break;
                    case 3:
                        newFragment = HealthTipsFragment.newInstance();
                        break;
                }

                // The chosen screen replaces the content of R.id.container, and addToBackStack
                // lets Back return to this grid.
                EServicesFragment.this.getActivity().
                        getSupportFragmentManager().beginTransaction().
                        // Replace whatever is in the fragment_container view with this fragment
                        replace(R.id.container, newFragment)
                        .addToBackStack(null)
                        .commit();

            }
        });

        return mEServicesLayout;
    }

    @Override
    public void onResume() {

        // The title is set on every resume, so it comes back after returning from a screen pushed
        // by a tile tap.
        super.onResume();

        ((BaseAppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.menu_eservices));

    }



}
