/*
 * Opens the PDF of a tapped result row. The row and its URL are kept on the fragment, where
 * onRequestPermissionsResult reads them to open it again. FileHandler.openPDF then gets them with
 * the "result_" prefix, the row id and the shared progress dialog.
 */
package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.AdapterView;

import com.britelio.ldma.models.result_list_items;
import com.britelio.ldma.utils.FileHandler;

class PdfItemClickListener implements AdapterView.OnItemClickListener {
    final ResultListWithSliderFragment owner;
    final ProgressDialog pd;

    PdfItemClickListener(ResultListWithSliderFragment owner, ProgressDialog pd) {
        this.owner = owner;
        this.pd = pd;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        owner.result_list_item = (result_list_items) parent.getItemAtPosition(position);
        owner.PDF_path = owner.result_list_item.getURL();
        FileHandler.openPDF("result_", owner.PDF_path, owner.getActivity(), null,
                owner.result_list_item.getId(), pd);
    }
}
