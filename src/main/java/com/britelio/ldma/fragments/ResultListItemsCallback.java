/*
 * Handles the reply for the first page of result rows. The page becomes the fragment's last page,
 * is appended to its full list and redrawn, and the pager is installed. A failure switches paging
 * off.
 */
package com.britelio.ldma.fragments;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.models.result_list_items;

import java.util.ArrayList;
import java.util.Arrays;

class ResultListItemsCallback implements GsonResponse<result_list_items[]> {
    final ResultListWithSliderFragment owner;

    ResultListItemsCallback(ResultListWithSliderFragment owner) {
        this.owner = owner;
    }

    @Override
    public void callbackSuccess(result_list_items[] response) {
        owner.testListItems = new ArrayList<>(Arrays.asList(response));

        owner.allResultListItems.addAll(owner.testListItems);
        owner.reloadData();

        // An empty reply still redraws the list and installs the pager, whose hasMore then returns
        // false because the last page is not 30 rows. The toast only tells the user.
        int size = owner.testListItems.size();
        if (size <= 0) {
            Toast.makeText(owner.getActivity(), "No Data", Toast.LENGTH_LONG).show();
        }


        owner.setResultListPager();
    }

    @Override
    public void callbackFail(VolleyError response) {
        owner.result_list_view.setPagingListViewListener(null);

        owner.reloadData();
    }
}
