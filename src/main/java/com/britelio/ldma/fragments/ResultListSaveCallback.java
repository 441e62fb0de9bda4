/*
 * Handles a first page of flat result rows by replacing the local store with it, showing it, and
 * deciding whether the loaded result version is recorded. An empty page stops paging and leaves
 * the store untouched. A failed request falls back to the stored rows through get_cached.
 */
package com.britelio.ldma.fragments;

import com.android.volley.VolleyError;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.database.resultListDataSource;
import com.britelio.ldma.models.result_list_items;
import com.britelio.ldma.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;

class ResultListSaveCallback implements GsonResponse<result_list_items[]> {
    final ResultListFragment fragment;

    ResultListSaveCallback(ResultListFragment fragment) {
        this.fragment = fragment;
    }

    public void callbackSuccess(result_list_items[] allItems) {
        if (allItems.length == 0) {
            fragment.result_list_view.setPagingListViewListener(null);
            fragment.reloadData();
            return;
        }
        resultListDataSource obj_resultListDataSource = new resultListDataSource(Utility.getApplicationContext());
        // Clearing before inserting makes the store hold only this page, with no rows left from an
        // earlier load.
        obj_resultListDataSource.clear();
        for (int index = 0; index < allItems.length; index++) {
            obj_resultListDataSource.insert(allItems[index]);
        }
        fragment.testListItems = new ArrayList<result_list_items>(Arrays.asList(allItems));
        fragment.allResultListItems.addAll(fragment.testListItems);
        fragment.reloadData();
        // The version is recorded once the end of the list is in view: a full page of 30 with a
        // normal status leaves it, and a shorter page records it. Since an empty array already
        // returned above, the else branch is reached only when the first row has status "400".
        if (allItems.length > 0 && !allItems[0].ResponseStatusCode.equals("400")) {
            if (allItems.length != 30) {
                DataController.updateCurrentLoadedVersionForResultList(Utility.getApplicationContext());
            }
        } else {
            DataController.updateCurrentLoadedVersionForResultList(Utility.getApplicationContext());
        }
        fragment.setResultListPager();
    }

    public void callbackFail(VolleyError error) {
        fragment.get_cached();
    }


}
