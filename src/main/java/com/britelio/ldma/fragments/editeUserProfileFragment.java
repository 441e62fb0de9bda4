/*
 * Lists the user's profile items with checkboxes and saves each toggle. onCreateView parses the
 * cached JSON stored under "Home_screen_items" into UserProfile objects. If UserProfileDataSource
 * holds any rows, those rows are shown instead. Tapping a row flips its active flag and redraws
 * that row's checkbox icon. It then writes the item back through editUserProfile and stores
 * "USER_PROFILE_CHANGED" as "true" in DataController.
 */
package com.britelio.ldma.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.adapters.editHomeScreenListAdapter;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.database.UserProfileDataSource;
import com.britelio.ldma.models.UserProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class editeUserProfileFragment extends BaseFragment {

    private ListView editeUserProfileList;

    UserProfile[] subItems;
    public editeUserProfileFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        // The title is set on every resume, so it is restored whenever this fragment comes back to
        // the front.
        super.onResume();
        ((BaseAppCompatActivity)getActivity()).getSupportActionBar().setTitle(getActivityTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.activity_edite_user_profile, container, false);


        String[] listItems = getActivity().getResources().getStringArray(R.array.profile_items);
        String json= DataController.getValue(getActivity(),"Home_screen_items");
        UserProfile[] homeItems = UserProfile.fromJsonToObject(json, UserProfile[].class);
        List<UserProfile> list_items=new ArrayList<>();
        // Copies the parsed array into a list, which the fallback branch below turns back into an
        // array.
        list_items.addAll(Arrays.asList(homeItems));

        editeUserProfileList = (ListView)view.findViewById(R.id.edite_profile_list);


        UserProfile[] filteredItems;


        // Prefer the locally stored profile items, fall back to the cached home screen items
        List<UserProfile> allitems=new UserProfileDataSource(getActivity()).getAllUserProfileItems();
        // A null or empty store falls back to the cached items; a store with three rows shows
        // those three and ignores the cache.
        if(allitems!=null && allitems.size()>0){
            filteredItems=allitems.toArray(new UserProfile[allitems.size()]);
        }else {
            filteredItems = list_items.toArray(new UserProfile[list_items.size()]);
        }

        // The adapter gets the chosen array, so the click handler below receives these same
        // objects.
        editeUserProfileList.setAdapter(new editHomeScreenListAdapter(getActivity().getApplicationContext(), filteredItems));
        editeUserProfileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {

                //toggle selected item
                UserProfile selectedValue = (UserProfile) parent.getItemAtPosition(position);
                // Flips the adapter's own object, so a flag that was true becomes false, shows the
                // empty checkbox, and is saved with that value.
                selectedValue.active = !selectedValue.active;
                // The icon is changed directly in the clicked row view rather than through the
                // adapter.
                ImageView imageView=(ImageView)view.findViewById(R.id.next);

                imageView.setImageResource(selectedValue.active?R.drawable.ic_checkbox_checked:R.drawable.ic_checkbox_empty);

                UserProfileDataSource uds=new UserProfileDataSource(getActivity().getApplicationContext());
                uds.editUserProfile(selectedValue);

                // Stored as the string "true"; nothing in this class clears it.
                DataController.saveValue(getActivity().getApplicationContext(),"USER_PROFILE_CHANGED","true");

            }

        });

        return view;
    }

    @Override
    protected String getActivityTitle() {
        return getActivity().getResources().getString(R.string.title_activity_edite_user_profile);
    }

}
