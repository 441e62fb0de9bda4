/*
 * Lets the user choose which home-screen items are shown, as a list of checkable entries backed by
 * a UserProfile table. On first use, when the table is empty, it seeds the table from the
 * home_items string array with every item inactive. It also saves a JSON copy of the seeded list
 * in preferences. Later opens read the rows back from the table. Each tap flips one item's active
 * flag, redraws its checkbox, writes that row back and records that the profile changed.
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
import com.britelio.ldma.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class EditUserProfileFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    @Override
    public void onResume() {

        super.onResume();
        ((BaseAppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivityTitle());

    }

    public EditUserProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EditUserProfileFragment.
     */
    public static EditUserProfileFragment newInstance(String param1, String param2) {
        EditUserProfileFragment fragment = new EditUserProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_user_profile, container, false);

        final ArrayList<UserProfile> userProfileItems = new ArrayList<>();
        UserProfileDataSource dataSource = new UserProfileDataSource(getContext());
        // Seeding runs only while the table has no rows, so choices saved by later taps are never
        // overwritten by the defaults.
        if(dataSource.isEmpty()){
            String[] homeItems = getActivity().getResources().getStringArray(R.array.home_items);
            // Starting at 1 skips the first home item, and each kept item stores its array
            // position as userProfileIndex; for example, a nine-name array yields items with
            // indexes 1 to 8.
            for(int index = 1;index < homeItems.length; index++){
                UserProfile userProfile = new UserProfile();
                userProfile.itemName = homeItems[index];
                userProfile.userProfileIndex = index;
                userProfile.active = false;
                userProfileItems.add(userProfile);
            }
            // List element 6 is the item with userProfileIndex 7, so the eighth array entry is
            // never offered; the array needs at least eight names or remove throws
            // IndexOutOfBoundsException.
            userProfileItems.remove(6);
            for(UserProfile item : userProfileItems){
                dataSource.insert(item);
            }
            // The JSON copy is written only during seeding; later taps update the table rows but
            // not this stored value.
            DataController.saveValue(Utility.getApplicationContext(), "Home_screen_items", UserProfile.fromObjectToJson(userProfileItems.toArray()));
        }else{
            List<UserProfile> items = dataSource.getAllUserProfileItems();
            for (int index = 0; index < items.size(); index++){
                userProfileItems.add(items.get(index));
            }
        }
        // The list is copied into an array because the adapter takes an array of models.
        final UserProfile[] models = userProfileItems.toArray(new UserProfile[0]);

        final ListView list = (ListView) view.findViewById(R.id.edite_profile_list);
        list.setAdapter(new editHomeScreenListAdapter(getActivity().getApplicationContext(), models));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, final View view, int index, long id) {

                    UserProfile selectedObjec = (UserProfile) adapter.getItemAtPosition(index);
                    // Flipping the flag and swapping the icon on the tapped row view gives
                    // immediate feedback without rebinding the whole list.
                    selectedObjec.active = !selectedObjec.active;
                    ImageView checkBox = view.findViewById(R.id.next);
                    checkBox.setImageResource(selectedObjec.active ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty);
                    // A data source is created per tap, and only the tapped item's row is written.
                    UserProfileDataSource dataSource = new UserProfileDataSource(getActivity().getApplicationContext());
                    dataSource.editUserProfile(selectedObjec);

                    // The changed flag is stored as the string "true", so readers must compare it
                    // as a string, not a boolean.
                    DataController.saveValue(getActivity().getApplicationContext(), "USER_PROFILE_CHANGED", "true");

            }
        });

        return view;
    }

    @Override
    protected String getActivityTitle() {
        // Supplies the title that onResume puts on the action bar.
        return getActivity().getResources().getString(R.string.title_activity_edite_user_profile);
    }


}
