/*
 * Shows one test's name as the action bar title and its description, rendered from HTML, in a
 * scrolling text view. Both values come from the arguments bundle, under the keys that
 * WebResultTestListFragment puts when a row is tapped.
 */
package com.britelio.ldma.fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;

public class WebResultTestListDetailFragment extends Fragment {

	public static WebResultTestListDetailFragment newInstance() {
		return new WebResultTestListDetailFragment();
	}

	public WebResultTestListDetailFragment() {
		// Required empty public constructor
	}

	/**
	 * The inflated root view, which is also returned from onCreateView.
	 */
	ScrollView mTestListDetailFragment;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mTestListDetailFragment = (ScrollView) inflater.inflate(
				R.layout.fragment_web_result_test_list_detail, container, false);
		// The fragment needs an arguments bundle, because getArguments() is dereferenced without a
		// check.
		String title = getArguments().getString("SUB_CATEGORY_NAME");
		((BaseAppCompatActivity)getActivity()).getSupportActionBar().setTitle(title);
		String subCategoryDetail = getArguments().getString("SUB_CATEGORY_DETAIL");

		TextView categoryDetailTextView = (TextView) mTestListDetailFragment
				.findViewById(R.id.item_detail);
		// When no description was passed, the text view keeps whatever text the layout gives it.
		if (subCategoryDetail != null) {
			// Html.fromHtml with a mode flag exists only from API 24 (N). Older versions use the
			// one-argument form, which parses in the legacy way.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				categoryDetailTextView.setText(Html.fromHtml(subCategoryDetail, Html.FROM_HTML_MODE_LEGACY));
			} else {
				categoryDetailTextView.setText(Html.fromHtml(subCategoryDetail));
			}
		}

		return mTestListDetailFragment;
	}

}
