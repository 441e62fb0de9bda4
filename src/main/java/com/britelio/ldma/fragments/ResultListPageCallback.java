/*
 * Appends a later page of flat result rows to ResultListFragment. A non-empty page becomes the
 * fragment's last batch, is added to the accumulated list and is redrawn; an empty page leaves
 * both lists untouched. The flat pager is reinstalled either way, and a failed request removes it
 * so no further pages load.
 */
package com.britelio.ldma.fragments;

import com.android.volley.VolleyError;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.models.result_list_items;

import java.util.ArrayList;
import java.util.Arrays;

class ResultListPageCallback implements GsonResponse<result_list_items[]> {
    final ResultListFragment fragment;

    ResultListPageCallback(ResultListFragment fragment) {
        this.fragment = fragment;
    }

    public void callbackSuccess(result_list_items[] allItems) {
        if (allItems.length > 0) {
            fragment.testListItems = new ArrayList<result_list_items>(Arrays.asList(allItems));
            fragment.allResultListItems.addAll(fragment.testListItems);
            fragment.reloadData();
        }
        fragment.setResultListPager();
    }

    public void callbackFail(VolleyError error) {
        fragment.result_list_view.setPagingListViewListener(null);
        fragment.reloadData();
    }


}
