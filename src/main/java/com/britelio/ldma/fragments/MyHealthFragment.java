/*
 * Builds a sectioned menu of health tools as a list of JSONObjects, each row holding a display
 * name and an id, with section titles also holding a "type" key. The list goes to
 * myHealthListAdapter. Taps are routed by id to that tool's page through Utility.StartPage, and
 * taps on section titles do nothing. All rows are added in onCreateView.
 */
package com.britelio.ldma.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.adapters.myHealthListAdapter;
import com.britelio.ldma.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHealthFragment extends Fragment {

    private ListView MyHealthList;
    LinearLayout mMyHealthFragment;
    /**
     * Row data in display order: each header row is followed by the items of its section.
     */
    List<JSONObject> my_health_list = new ArrayList<>();
    /**
     * Scratch object reused while building rows; each row gets a fresh JSONObject before its keys
     * are put, so no two rows share one.
     */
    JSONObject data_item = new JSONObject();

    public MyHealthFragment() {
        // Required empty public constructor
    }


    public static MyHealthFragment newInstance() {
        return new MyHealthFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseAppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.title_section4));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMyHealthFragment = (LinearLayout)inflater.inflate(R.layout.fragment_my_health, container, false);
        MyHealthList = (ListView)mMyHealthFragment.findViewById(R.id.myhealth_list);
        // If any put throws JSONException the adapter is never set and the list stays empty,
        // though the click listener below is still attached.
        try {

            // The three headers are tips, healthcalculator and womenshealth; the seven items are
            // healthtips, BMI, bodyfat, proteinfat, bloodsugar, pregnancyduedate and ovulation.
            // Names come from string resources, so they follow the device locale.
            data_item=new JSONObject();
            data_item.put("name", getActivity().getApplicationContext().getResources().getString(R.string.title_activity_tips));
            data_item.put("id", "tips");
            data_item.put("type", "header");
            my_health_list.add(data_item);

            data_item = new JSONObject();
            data_item.put("name", getActivity().getApplicationContext().getResources().getString(R.string.healthy_tips));
            data_item.put("id", "healthtips");
            my_health_list.add(data_item);


            data_item = new JSONObject();
            data_item.put("name", getActivity().getApplicationContext().getResources().getString(R.string.title_activity_health_calculator));
            data_item.put("id", "healthcalculator");
            data_item.put("type", "header");
            my_health_list.add(data_item);

            data_item = new JSONObject();
            data_item.put("name", getActivity().getApplicationContext().getResources().getString(R.string.calculator_bmi_item));
            data_item.put("id", "BMI");
            my_health_list.add(data_item);

            data_item = new JSONObject();
            data_item.put("name", getActivity().getApplicationContext().getResources().getString(R.string.calculator_body_fat_item));
            data_item.put("id", "bodyfat");
            my_health_list.add(data_item);

            data_item = new JSONObject();
            data_item.put("name", getActivity().getApplicationContext().getResources().getString(R.string.calculator_protein_fat_item));
            data_item.put("id", "proteinfat");
            my_health_list.add(data_item);

            data_item = new JSONObject();
            data_item.put("name", getActivity().getApplicationContext().getResources().getString(R.string.calculator_blood_sugar_item));
            data_item.put("id", "bloodsugar");
            my_health_list.add(data_item);

            data_item=new JSONObject();
            data_item.put("name", getActivity().getApplicationContext().getResources().getString(R.string.title_activity_womens_health));
            data_item.put("id", "womenshealth");
            data_item.put("type", "header");
            my_health_list.add(data_item);

            data_item = new JSONObject();
            data_item.put("name", getActivity().getApplicationContext().getResources().getString(R.string.calculator_pregnancy_due_date_item));
            data_item.put("id", "pregnancyduedate");
            my_health_list.add(data_item);

            data_item = new JSONObject();
            data_item.put("name", getActivity().getApplicationContext().getResources().getString(R.string.calculator_ovulation_item));
            data_item.put("id", "ovulation");
            my_health_list.add(data_item);


            // The adapter gets the activity and the row list; how header and item rows look is
            // decided by myHealthListAdapter.
            MyHealthList.setAdapter(new myHealthListAdapter(getActivity(),my_health_list));



        } catch (JSONException e) {
            e.printStackTrace();
        }

        MyHealthList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The item at each position is one of the JSONObjects added above, so the cast
                // holds as long as the adapter returns list entries.
                JSONObject list_item =(JSONObject) parent.getItemAtPosition(position);
                try {


                    // Only the presence of "type" is checked, not its value; tapping the "tips"
                    // header, for example, returns here without opening anything.
                    if(list_item.has("type"))
                    {
                        return ;
                    }


                    // Every item id added above has a case; an id with no case falls through and
                    // does nothing, and a missing "id" makes getString throw JSONException, which
                    // is caught and printed.
                    switch (list_item.getString("id")) {

                        case "BMI":

                            Utility.StartPage(BMIFragment.class.getCanonicalName(), null);

                            break;

                        case "healthtips":
                            Utility.StartPage(HealthTipsFragment.class.getCanonicalName(), null);

                            break;

                        case "bloodsugar":
                            Utility.StartPage(BloodSugarFragment.class.getCanonicalName(), null);

                            break;

                        case "bodyfat":
                            Utility.StartPage(BodyFatFragment.class.getCanonicalName(), null);

                            break;

                        case "proteinfat":
                            Utility.StartPage(ProteinFatFragment.class.getCanonicalName(), null);

                            break;

                        case "pregnancyduedate":
                            Utility.StartPage(PregnancyDueDateFragment.class.getCanonicalName(), null);

                            break;

                        case "ovulation":
                            Utility.StartPage(OvulationFragment.class.getCanonicalName(), null);

                            break;



                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        return mMyHealthFragment;
    }

}
