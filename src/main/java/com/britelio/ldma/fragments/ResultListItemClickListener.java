/*
 * Opens the PDF of a tapped flat result row. It first records the row and its URL on the fragment
 * and then calls FileHandler.openPDF. Recording them lets the fragment's handling of permission
 * request code 1 reopen the same row later.
 */
package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.AdapterView;

import com.britelio.ldma.models.result_list_items;
import com.britelio.ldma.utils.FileHandler;

class ResultListItemClickListener implements AdapterView.OnItemClickListener {
    final ResultListFragment fragment;
    final ProgressDialog pd;

    ResultListItemClickListener(ResultListFragment fragment, ProgressDialog pd) {
        this.fragment = fragment;
        this.pd = pd;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.result_list_item = (result_list_items) parent.getItemAtPosition(position);
        fragment.PDF_path = fragment.result_list_item.getURL();
        FileHandler.openPDF("result_", fragment.PDF_path, fragment.getActivity(), null, fragment.result_list_item.getId(), pd);
    }
}
