/*
 * Handles a reply to a request for a further page of result rows. A non-empty page is appended to
 * the fragment's full list and redrawn, and the pager is reinstalled in both cases.
 */
package com.britelio.ldma.fragments;

import com.android.volley.VolleyError;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.models.result_list_items;

import java.util.ArrayList;
import java.util.Arrays;

class ResultListAppendCallback implements GsonResponse<result_list_items[]> {
    final ResultListWithSliderFragment owner;

    ResultListAppendCallback(ResultListWithSliderFragment owner) {
        this.owner = owner;
    }

    @Override
    public void callbackSuccess(result_list_items[] response) {
        if (response.length > 0) {
            owner.testListItems = new ArrayList<>(Arrays.asList(response));
            owner.allResultListItems.addAll(owner.testListItems);
            owner.reloadData();
        }

        owner.setResultListPager();
    }

    @Override
    public void callbackFail(VolleyError response) {
        // A failed page removes the paging listener, so scrolling asks for no more pages, and the
        // list is redrawn as it stands.
        owner.result_list_view.setPagingListViewListener(null);
        owner.reloadData();
    }
}
