/*
 * Takes a flat array of result rows for ResultListFragment. It stores the array as the last batch
 * and appends it to the fragment's accumulated list, then redraws and installs the flat pager. An
 * empty batch also shows a "No Data" toast. A failed request removes the paging listener, so no
 * more pages load, and redraws the rows already held.
 */
package com.britelio.ldma.fragments;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.models.result_list_items;

import java.util.ArrayList;
import java.util.Arrays;

class ResultListFetchCallback implements GsonResponse<result_list_items[]> {
    final ResultListFragment fragment;

    ResultListFetchCallback(ResultListFragment fragment) {
        this.fragment = fragment;
    }

    public void callbackSuccess(result_list_items[] allItems) {
        fragment.testListItems = new ArrayList<result_list_items>(Arrays.asList(allItems));
        fragment.allResultListItems.addAll(fragment.testListItems);
        fragment.reloadData();
        if (fragment.testListItems.size() <= 0) {
            Toast.makeText(fragment.getActivity(), "No Data", Toast.LENGTH_LONG).show();
        }
        fragment.setResultListPager();
    }

    public void callbackFail(VolleyError error) {
        fragment.result_list_view.setPagingListViewListener(null);
        fragment.reloadData();
    }


}
