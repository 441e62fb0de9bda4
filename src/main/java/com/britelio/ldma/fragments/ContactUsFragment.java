/*
 * Shows the contact links list. onCreateView fills the ListView from the local
 * contactsusDataSource when isItemVersionUpdated returns false for Constants.ITEMS[7] and the
 * table has rows. Otherwise it fetches the list from CONTACT_US_URL behind a progress dialog. A
 * successful fetch records the loaded version, replaces the table with the active entries whose
 * names it recognises, and shows them. One click handler, set on both paths, opens the tapped
 * entry as a phone dial, a web link or the about page.
 */
package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.adapters.contactusListAdapter;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.database.contactsusDataSource;
import com.britelio.ldma.models.contactus;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for contact us page
 */
public class ContactUsFragment extends Fragment {
    private ListView ContactUsList;
    Context Mcontext;
    LinearLayout mContactUsFragment;


    /**
     * Factory with no arguments; unlike the password screens, this fragment reads nothing from a
     * bundle.
     */
    public static ContactUsFragment newInstance() {
        return new ContactUsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The title comes straight from a string resource, because this class extends Fragment rather
     * than BaseFragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((BaseAppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_section10));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContactUsFragment = (LinearLayout) inflater.inflate(R.layout.fragment_contact_us, container, false);
        Mcontext = getActivity();
        ContactUsList = (ListView) mContactUsFragment.findViewById(R.id.ContactUs_list);
        // Created up front and final so both network callbacks can reach it; on the cached path it
        // is never shown.
        final ProgressDialog pd = new ProgressDialog(getActivity());

        // The cache is used only when both conditions hold; an empty table forces a fetch even if
        // no update is flagged.
        if (!DataController.isItemVersionUpdated(getActivity().getApplicationContext(), Constants.ITEMS[7])
                && !new contactsusDataSource(getActivity().getApplicationContext()).isEmpty()) {
            List<contactus> links = new contactsusDataSource(getActivity().getApplicationContext()).getAllItems();
            contactusListAdapter adapter = new contactusListAdapter(getActivity().getApplicationContext(), links.toArray(new contactus[links.size()]));
            ContactUsList.setAdapter(adapter);

        } else {
            Dialogs.showProgressDialog(pd);

            // Sends no params and parses the response directly into a contactus array.
            ServiceController.executeRequest(getActivity(), new Constants().CONTACT_US_URL, null, contactus[].class, new GsonResponse<contactus[]>() {
                @Override
                public void callbackSuccess(contactus[] response) {
                    // A late response after detaching is ignored, because getActivity would return
                    // null in the lines below.
                    if (!isAdded())
                        return;

                    // The version is recorded first, then clear() drops all old rows, so the table
                    // ends up holding only this response's entries.
                    DataController.updateCurrentLoadedVersion(getActivity().getApplicationContext(), Constants.ITEMS[7]);
                    contactsusDataSource db = new contactsusDataSource(getActivity().getApplicationContext());
                    db.clear();
                    List<contactus> links = new ArrayList<>();
                    // Six slots, one per recognised name, each pre-filled with an empty contactus
                    // so none is null.
                    contactus[] orderedLinkArray = new contactus[6];
                    for (int i = 0; i < orderedLinkArray.length; i++) {
                        orderedLinkArray[i] = new contactus();
                    }
                    for (int i = 0; i < response.length; i++) {
                        contactus c = response[i];
                        // "About Us" and entries with Active == 0 are skipped before any mapping.
                        if (c.Name.equals("About Us") || c.Active == 0) continue;
                        // -1 marks an unrecognised name; it matches no case in the switch below,
                        // so such entries are dropped.
                        int arrIndex = -1;

                        switch (response[i].getName()) {
                            case "Call Us":
                                arrIndex = 0;
                                break;
                            case "Facebook":
                                arrIndex = 2;
                                break;
                            case "Twitter":
                                arrIndex = 3;
                                break;
                            case "Instagram":
                                arrIndex = 4;
                                break;
                            case "Youtube":
                                arrIndex = 5;
                                break;
                            case "WebSite":
                                arrIndex = 1;
                                break;
                        }
                        // Each recognised entry fills its slot and is appended to links, which
                        // keeps response order: a response of Twitter, Call Us, About Us and Maps
                        // & Directions leaves links as Twitter, Call Us.
                        switch (arrIndex) {
                            case 5:
                                orderedLinkArray[5] = c;
                                links.add(c);
                                break;
                            case 4:
                                orderedLinkArray[4] = c;
                                links.add(c);
                                break;
                            case 3:
                                orderedLinkArray[3] = c;
                                links.add(c);
                                break;
                            case 2:
                                orderedLinkArray[2] = c;
                                links.add(c);
                                break;
                            case 1:
                                orderedLinkArray[1] = c;
                                links.add(c);
                                break;
                            case 0:
                                orderedLinkArray[0] = c;
                                links.add(c);
                                break;
                        }
                    }
                    // Rows are inserted in links order, the same order the adapter displays.
                    for (int i = 0; i < links.size(); i++) {
                        db.insert(links.get(i));
                    }
                    contactusListAdapter adapter = new contactusListAdapter(getActivity().getApplicationContext(), links.toArray(new contactus[links.size()]));

                    ContactUsList.setAdapter(adapter);
                    // The dialog is hidden only after the adapter is in place, so the list appears
                    // as it closes.
                    Dialogs.hideProgressDialog(pd);
                }

                @Override
                public void callbackFail(VolleyError error) {
                    // On failure no adapter is set, so the list stays empty, and no message is
                    // shown.
                    Dialogs.hideProgressDialog(pd);
                }
            });
        }
        // Registered on both the cached and the fetched path; the tapped entry comes from
        // whichever adapter is set.
        ContactUsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                contactus contact = (contactus) a.getItemAtPosition(i);

                String url = contact.getUrl();

                // A null url becomes an empty string, so Uri.parse always gets a string; this
                // intent is started only by the link cases that check the prefix.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url != null ? url : ""));

                switch (contact.getName()) {
                    case ("Call Us"):
                        // For "Call Us" the url field holds the number; ACTION_DIAL with a tel:
                        // URI opens the dialer with the number filled in but does not place the
                        // call.
                        Intent dial = new Intent();
                        dial.setAction(Intent.ACTION_DIAL);
                        dial.setData(Uri.parse("tel:" + url));
                        startActivity(dial);
                        break;
                    case ("Facebook"):
                        // Web links open only when the URL starts with "http", which also admits
                        // "https"; any other value is ignored without a message.
                        if (url != null && url.startsWith("http")) {
                            startActivity(intent);
                        }
                        break;
                    case ("Twitter"):
                        if (url != null && url.startsWith("http")) {
                            startActivity(intent);
                        }
                        break;
                    case ("Youtube"):
                        if (url != null && url.startsWith("http")) {
                            startActivity(intent);
                        }
                        break;
                    case ("WebSite"):
                        if (url != null && url.startsWith("http")) {
                            startActivity(intent);
                        }
                        break;
                    // Taps on "Maps & Directions" do nothing.
                    case ("Maps & Directions"):
                        break;
                    case ("About Us"):
                        // Opens the about page through Utility.StartPage by the fragment's
                        // canonical class name, with no arguments.
                        Utility.StartPage(AboutUsFragment.class.getCanonicalName(), null);
                        break;
                    case ("Instagram"):
                        if (url != null && url.startsWith("http")) {
                            startActivity(intent);
                        }
                        break;
                }
            }
        });

        return mContactUsFragment;
    }
}
