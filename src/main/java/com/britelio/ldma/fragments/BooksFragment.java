/*
 * Shows a list of books, taken either from a local database or from a network request, and opens a
 * tapped book's PDF. The same progress dialog is shown at start, hidden by whichever load path
 * finishes, and then passed to FileHandler when a book is opened. A successful network load
 * records the loaded version and replaces the database rows, so later views read from the database
 * until the version check reports an update. A tap stores the selected book and its path, and the
 * permission callback reuses them to retry the open.
 */
package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.adapters.customListColorAdapter;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.database.booksDataSource;
import com.britelio.ldma.models.books;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.ErrorDialog;
import com.britelio.ldma.utils.FileHandler;

import java.io.File;
import java.util.List;

public class BooksFragment extends BaseFragment {
    private ListView booksList;
    /**
     * Shared by the initial load and by FileHandler.openPDF, so a PDF open can reuse the same
     * dialog.
     */
    ProgressDialog pd;
    Context Mcontext;
    //File
    File file;
    String file_name;
    String PDF_path;


    /**
     * Overwritten on every tap; onRequestPermissionsResult reads the most recent value.
     */
    books book_selected_item;

    @Override
    protected String getActivityTitle() {
        return getActivity().getResources().getString(R.string.title_activity_books);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseAppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivityTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View mFragment = inflater.inflate(R.layout.activity_books, container, false);
        Mcontext = getActivity();


        pd = new ProgressDialog(getActivity());
        // Both load branches below hide this dialog, on success and on failure alike.
        Dialogs.showProgressDialog(pd);
        //ListView
        booksList = (ListView) mFragment.findViewById(R.id.books_list);
        // The database is read only when the books version is not flagged as updated and the table
        // has rows; otherwise the list is fetched from the network.
        if (!DataController.isItemVersionUpdated(getActivity().getApplicationContext(), Constants.ITEMS[1])
                && !new booksDataSource(getActivity().getApplicationContext()).isEmpty()) {

            List<books> items = new booksDataSource(getActivity().getApplicationContext()).getAllItems();
            booksList.setAdapter(new customListColorAdapter(getActivity().getApplicationContext(), items.toArray(new books[items.size()])));
            Dialogs.hideProgressDialog(pd);
        } else {
            ServiceController.executeRequest(getActivity(), new Constants().BOOKS_URL, null, books[].class, new GsonResponse<books[]>() {
                @Override
                public void callbackSuccess(books[] response) {
                    // The response can arrive after the fragment has been detached, when
                    // getActivity would not provide the context that the following lines need.
                    if (!isAdded())
                        return;

                    DataController.updateCurrentLoadedVersion(getActivity().getApplicationContext(), Constants.ITEMS[1]);
                    booksDataSource booksDS = new booksDataSource(getActivity().getApplicationContext());
                    // Clearing before inserting leaves the table holding exactly this response,
                    // with no rows left from an earlier load.
                    booksDS.clear();
                    for (int i = 0; i < response.length; i++) {
                        booksDS.insert(response[i]);
                    }
                    booksList.setAdapter(new customListColorAdapter(getActivity().getApplicationContext(), response));
                    Dialogs.hideProgressDialog(pd);
                }

                @Override
                public void callbackFail(VolleyError result) {
                    Dialogs.hideProgressDialog(pd);
                    // Only the dialog is hidden; the version stays unrecorded and the database is
                    // left as it was.
                    ErrorDialog.show(getActivity(), mFragment.findViewById(R.id.books_activity));
                }
            });
        }

        booksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast requires the adapter to return books objects for each position.
                book_selected_item = (books) parent.getItemAtPosition(position);
                PDF_path = book_selected_item.getpdfPath();
                // A book with no PDF path gets a short toast instead of an open attempt.
                if (PDF_path != null) {
                    FileHandler.openPDF("books_", PDF_path, getActivity(), null, book_selected_item.id, pd);
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_attachment_found), Toast.LENGTH_SHORT).show();
                }

            }
        });


        return mFragment;

    }

    /**
     * Request code 1 retries opening the last tapped book once the permission is granted. It uses
     * the book_selected_item and PDF_path from that tap.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // The length check covers an empty grantResults array, which Android delivers when
                // the permission request is cancelled.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    FileHandler.openPDF("books_", PDF_path, getActivity(), null, book_selected_item.id, pd);
                break;
            default:
                break;
        }
    }


}
