package com.britelio.ldma.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.britelio.ldma.R;
import com.britelio.ldma.adapters.customListColorAdapter;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.database.scientific_news_DataSource;
import com.britelio.ldma.models.scientific_news;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.ErrorDialog;

import java.util.List;

/**
 * Shows the scientific news list. Items come from the local table unless the version for
 * Constants.ITEMS[11] is flagged as updated or the table is empty; in either of those cases they
 * are fetched from the server. A tap shows the item's details.
 */
public class Scientific_NewsFragment extends BaseFragment {

    private ListView Scientific_NewsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View mFragment = inflater.inflate(R.layout.activity_scientific__news, container, false);
        final ProgressDialog pd = new ProgressDialog(getActivity());
        Dialogs.showProgressDialog(pd);
        Scientific_NewsList = (ListView) mFragment.findViewById(R.id.Scientific_News_list);
        if (!DataController.isItemVersionUpdated(getActivity().getApplicationContext(), Constants.ITEMS[11])
                && !new scientific_news_DataSource(getActivity().getApplicationContext()).isEmpty()) {
            List<scientific_news> news = new scientific_news_DataSource(getActivity().getApplicationContext()).getAllItems();
            Scientific_NewsList.setAdapter(new customListColorAdapter<>(getActivity().getApplicationContext(),
                    news.toArray(new scientific_news[news.size()])));
            Dialogs.hideProgressDialog(pd);
        } else {
            ServiceController.executeRequest(getActivity(),
                    new Constants().SCIENTIFIC_NEWS_URL, null, scientific_news[].class, new GsonResponse<scientific_news[]>() {

                        @Override
                        public void callbackSuccess(scientific_news[] news) {
                            // The version is marked as loaded and the table refilled, so news the
                            // server no longer returns do not stay in the cache.
                            DataController.updateCurrentLoadedVersion(getActivity().getApplicationContext(), Constants.ITEMS[11]);
                            scientific_news_DataSource newsDB = new scientific_news_DataSource(getActivity().getApplicationContext());
                            newsDB.clear();
                            for (int i = 0; i < news.length; i++) {
                                newsDB.insert(news[i]);
                            }
                            Scientific_NewsList.setAdapter(new customListColorAdapter<>(getActivity().getApplicationContext(), news));
                            Dialogs.hideProgressDialog(pd);
                        }

                        @Override
                        public void callbackFail(VolleyError error) {
                            Dialogs.hideProgressDialog(pd);
                            ErrorDialog.show(getActivity(), mFragment.findViewById(R.id.scientific_news_activity));
                        }
                    });
        }

        Scientific_NewsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                scientific_news news = (scientific_news) parent.getItemAtPosition(position);
                if (news.details != null && !news.details.isEmpty()) {
                    // The header is chosen by language as the list rows choose it.
                    String lang = DataController.getValue(getActivity().getApplicationContext(), "lang");
                    new AlertDialog.Builder(getActivity())
                            .setTitle("ar".equals(lang) && news.getARName() != null ? news.getARName() : news.getName())
                            .setMessage(news.details)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_details_found), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return mFragment;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Scientific_News);
    }
}
