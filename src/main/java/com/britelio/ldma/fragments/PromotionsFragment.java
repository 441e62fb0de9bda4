/*
 * Lists promotions from either a local cache or the server. The cache, promotionsDataSource, is
 * used when DataController reports the item version at Constants.ITEMS[10] as not updated and the
 * cache holds rows. Otherwise a request to GetPromotions_URL fills the list, replaces the cache
 * and records the loaded version. Tapping a promotion that has neither text nor attachments opens
 * its URL in a browser; any other promotion opens PromotionsDetailFragment with the promotion in a
 * Bundle.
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
import com.britelio.ldma.adapters.customListColorAdapter;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.database.promotionsDataSource;
import com.britelio.ldma.models.promotions;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.ErrorDialog;
import com.britelio.ldma.utils.Utility;

import java.util.List;

public class PromotionsFragment extends Fragment {

    LinearLayout mPromotionsFragment;
    Context Mcontext;
    private ListView promotionsList;
    public PromotionsFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments; all data is loaded in onCreateView.
     */
    public static PromotionsFragment newInstance() {
        return new PromotionsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public void onResume() {
        super.onResume();


        BaseAppCompatActivity
                .class.cast(getActivity())
                .getSupportActionBar()
                .setTitle(getString(R.string.title_section8));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mPromotionsFragment = (LinearLayout) inflater.inflate(R.layout.fragment_promotions, container, false);


        Mcontext = getActivity();
        final ProgressDialog pd = new ProgressDialog(getActivity());

        promotionsList = (ListView) mPromotionsFragment.findViewById(R.id.promotions_list);

        // Both conditions are needed for the cache path: an outdated version or an empty table
        // sends the page to the network.
        if (!DataController.isItemVersionUpdated(getActivity().getApplicationContext(), Constants.ITEMS[10]) && !new promotionsDataSource(getActivity().getApplicationContext()).isEmpty()) {
            List<promotions> promotionsDataSourceList = new promotionsDataSource(getActivity().getApplicationContext()).getAllItems();

            promotionsList.setAdapter(new customListColorAdapter(getActivity().getApplicationContext(), promotionsDataSourceList.toArray(new promotions[promotionsDataSourceList.size()])));

        } else {

            // The progress dialog is shown only on the network path, and each callback hides it.
            Dialogs.showProgressDialog(pd);
            ServiceController.executeRequest(getActivity(), new Constants().GetPromotions_URL, null, promotions[].class, new GsonResponse<promotions[]>() {
                @Override
                public void callbackSuccess(promotions[] result) {
                    // The response can arrive after the fragment is detached, when getActivity()
                    // would return null for the calls below.
                    if (!isAdded())
                        return;
                    // The version is marked current before the cache is rewritten, so the next
                    // open reads the cache as long as it holds rows.
                    DataController.updateCurrentLoadedVersion(getActivity().getApplicationContext(), Constants.ITEMS[10]);
                    promotionsDataSource promotionsDataSource = new promotionsDataSource(getActivity().getApplicationContext());
                    // Clearing before inserting makes the cache mirror the latest response
                    // exactly; an empty response leaves the table empty, so the next open fetches
                    // again.
                    promotionsDataSource.clear();
                    for (int i = 0; i < result.length; i++) {
                        promotionsDataSource.insert(result[i]);
                    }
                    // The list shows the response array directly rather than reading it back from
                    // the cache.
                    promotionsList.setAdapter(new customListColorAdapter(getActivity().getApplicationContext(), result));
                    Dialogs.hideProgressDialog(pd);

                }

                @Override
                public void callbackFail(VolleyError volleyError) {
                    Dialogs.hideProgressDialog(pd);
                    ErrorDialog.show(getActivity(), mPromotionsFragment.findViewById(R.id.promotions_activity));
                }
            });

        }


        promotionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final promotions promotion = (promotions) adapterView.getItemAtPosition(i);
                // The URL shortcut applies only when the text is null or empty and the attachments
                // are also null or empty; a promotion with either one goes to the detail page.
                if (promotion.getText() == null || promotion.getText().isEmpty()) {
                    if (promotion.getAttachments() == null || promotion.getAttachments().length == 0) {
                        String url = promotion.getURL();
                        if (url != null) {
                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                            startActivity(browserIntent);
                        }
                        // Returns even when the URL is null, so such a promotion does nothing on
                        // tap.
                        return;
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("PROMOTION", promotion);
                // The key "PROMOTION" must match the one PromotionsDetailFragment reads from its
                // arguments.
                Utility.StartPage(PromotionsDetailFragment.class.getCanonicalName(), bundle);
            }
        });


        return mPromotionsFragment;
    }
}
