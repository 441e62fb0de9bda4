/*
 * Handles a reply holding one page of result rows. A non-empty page replaces the rows in local
 * storage, is appended to the fragment's full list and redrawn, may mark the result list version
 * current, and then installs the pager. An empty page switches paging off and only redraws. A
 * failed request shows the stored rows through get_cached instead.
 */
package com.britelio.ldma.fragments;

import com.android.volley.VolleyError;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.database.resultListDataSource;
import com.britelio.ldma.models.result_list_items;

import java.util.ArrayList;
import java.util.Arrays;

class CacheSyncCallback implements GsonResponse<result_list_items[]> {
    final ResultListWithSliderFragment owner;

    CacheSyncCallback(ResultListWithSliderFragment owner) {
        this.owner = owner;
    }

    @Override
    public void callbackSuccess(result_list_items[] response) {
        if (response.length == 0) {
            owner.result_list_view.setPagingListViewListener(null);
            owner.reloadData();
            return;
        }

        resultListDataSource dataSource = new resultListDataSource(owner.getActivity().getApplicationContext());
        // Storage is cleared first so that it holds only this reply's rows, which get_cached later
        // reads back.
        dataSource.clear();
        for (int i = 0; i < response.length; i++) {
            dataSource.insert(response[i]);
        }

        owner.testListItems = new ArrayList<>(Arrays.asList(response));
        owner.allResultListItems.addAll(owner.testListItems);
        owner.reloadData();

        // The version is marked current when the first row carries status "400" or the page does
        // not hold exactly 30 rows. For example, 12 rows mark it, while a full page of 30 with
        // status "200" leaves it unchanged.
        if (response.length <= 0 || response[0].ResponseStatusCode.equals("400"))
            DataController.updateCurrentLoadedVersionForResultList(owner.getActivity().getApplicationContext());
        else if (response.length != 30)
            DataController.updateCurrentLoadedVersionForResultList(owner.getActivity().getApplicationContext());

        owner.setResultListPager();
    }

    @Override
    public void callbackFail(VolleyError response) {
        owner.get_cached();
    }
}
