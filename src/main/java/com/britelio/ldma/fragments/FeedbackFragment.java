/*
 * Collects a user's name, e-mail, mobile number, feedback type, free-text feedback and optional
 * photos, then hands them to an e-mail app addressed to the lab. onCreateView pre-fills the
 * contact fields for a logged-in user and starts a lab-info request whose result is stored under
 * "LAB_INFO". sendEmail later reads that stored value for the recipient, so sending needs that
 * request to have succeeded. Photos come from the camera or gallery through selectImage and
 * onActivityResult, which add to imagesUri and to the thumbnails in feedbackImages so that a long
 * press can remove both at one index.
 */
package com.britelio.ldma.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.models.LabInfo;
import com.britelio.ldma.models.userLoginInfo;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.ErrorDialog;
import com.britelio.ldma.utils.Utility;
import com.britelio.ldma.views.EditTextWithLeftdrawableCenter;
import com.britelio.ldma.views.EditTextWithLeftdrawableCenterAndPrefix;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedbackFragment extends Fragment {

	private EditText etName;
	private EditText etEmail;
	private EditText etMobileNumber;
	private EditText etFeedbackType;
	private EditText etFeedback;
	TextView tvPrefix;
	ScrollView mFeedbackFragment;
	Spinner spinnerFeedbackType;
	String[] feedbackTypes;
	private LinearLayout feedbackImages;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; they
	 * must stay distinct.
	 */
	static final int REQUEST_IMAGE_CAPTURE = 1;
	static final int REQUEST_IMAGE_GALLERY = 2;

	/**
	 * Image URIs attached as EXTRA_STREAM. The long-press handler removes the entry at the
	 * thumbnail's child index in feedbackImages, so URIs and thumbnails must be added in the same
	 * order.
	 */
	private ArrayList<Uri> imagesUri = new ArrayList<>();

	public static FeedbackFragment newInstance() {
		return new FeedbackFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		mFeedbackFragment = (ScrollView) inflater.inflate(
				R.layout.fragment_feedback, container, false);

		// find View Ids
		etFeedbackType = ((EditTextWithLeftdrawableCenter) mFeedbackFragment
				.findViewById(R.id.etfeedbacktype)).etEdittext;
		spinnerFeedbackType = (Spinner) mFeedbackFragment
				.findViewById(R.id.spinnerFeedbackType);
		feedbackTypes = getResources().getStringArray(R.array.feedback_type);
		etName = ((EditTextWithLeftdrawableCenter) mFeedbackFragment
				.findViewById(R.id.etName)).etEdittext;
		etEmail = ((EditTextWithLeftdrawableCenter) mFeedbackFragment
				.findViewById(R.id.etEmail)).etEdittext;
		etMobileNumber = ((EditTextWithLeftdrawableCenterAndPrefix) mFeedbackFragment
				.findViewById(R.id.etMobileNumber)).etEdittext;
		tvPrefix = ((EditTextWithLeftdrawableCenterAndPrefix) mFeedbackFragment
				.findViewById(R.id.etMobileNumber)).tvPrefix;
		tvPrefix.setEnabled(true);

		// if user is logged in assign his info
		if (DataController.isLoggedIn(Utility.getApplicationContext())) {
			userLoginInfo userInfo = CommonApi
					.getCurrentLoggedInUser(Utility.getApplicationContext());
			etName.setText(userInfo.FullName);
			etEmail.setText(userInfo.Email);
			etMobileNumber.setText(userInfo.MobileNo);
		}

		// A click on the feedback-type field opens the spinner's drop-down, so the spinner acts as
		// the picker behind this field.
		etFeedbackType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spinnerFeedbackType.performClick();
			}
		});


		spinnerFeedbackType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// position indexes feedbackTypes, read from R.array.feedback_type, so the
				// spinner's entries must be listed in the same order as that array.
				etFeedbackType.setText(feedbackTypes[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});


		// The dialog is shown before the lab-info request and hidden in the callbacks below.
		final ProgressDialog pd = new ProgressDialog(getActivity());
		Dialogs.showProgressDialog(pd);

		// Fetches lab info each time the view is created. The result is kept as JSON under
		// "LAB_INFO" rather than in a field, and sendEmail reads the recipient address from there.
		ServiceController.executeRequest(getActivity(),
				new Constants().LAB_INFO_URL, null, LabInfo[].class,
				new GsonResponse<LabInfo[]>() {
					@Override
					public void callbackSuccess(LabInfo[] result) {
						// A response arriving after the fragment was detached is dropped, since
						// getActivity() would then be null.
						if (!isAdded())
							return;
						// set lab info
						DataController.saveValue(getActivity()
										.getApplicationContext(), "LAB_INFO",
								LabInfo.fromObjectToJson(result));
						Dialogs.hideProgressDialog(pd);
					}

					@Override
					public void callbackFail(VolleyError error) {
						Dialogs.hideProgressDialog(pd);
						// On failure an error is shown on the feedback layout and nothing is
						// saved, so a value stored by an earlier successful call, if any, stays in
						// place.
						ErrorDialog.show(
								getActivity(),
								mFeedbackFragment
										.findViewById(R.id.feedback_activity));
					}
				});

		// opencamera button
		final ImageView imOpenCamera = (ImageView) mFeedbackFragment
				.findViewById(R.id.imOpenCamera);
		feedbackImages = (LinearLayout) mFeedbackFragment
				.findViewById(R.id.feedback_images);

		// get feedback edit text
		etFeedback = ((EditTextWithLeftdrawableCenter) mFeedbackFragment
				.findViewById(R.id.etFeedback)).etEdittext;

        /*
        Check if device has camera
         */
		if (!getActivity().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			// no camera on this device
			imOpenCamera.setClickable(false);
		} else {
			// Storage permission is checked on each tap. Without it, a request with code 0 is
			// made, and selectImage runs from onRequestPermissionsResult once the permission is
			// granted.
			imOpenCamera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ask for write permission
					int permissionCheck = ContextCompat.checkSelfPermission(Utility.getApplicationContext(),
							Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(getActivity(), new
								String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
					} else {
						// has permission so select image
						selectImage();
					}
				}
			});
		}

		Button btnSendFeedback = (Button) mFeedbackFragment
				.findViewById(R.id.btnSendFeedback);
		// Passing null removes the theme's all-caps transformation, so the label keeps its own
		// casing.
		btnSendFeedback.setTransformationMethod(null);
		// add click handler of Send Feedback button
		btnSendFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEmail();
			}
		});
		return mFeedbackFragment;
	}

	/**
	 * Opens a chooser to send the feedback and attached images by e-mail to the lab.
	 */
	public void sendEmail() {

		final Intent emailIntent = new Intent();
		emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		// Fields are read as typed, with no validation; an empty field gives an empty value in the
		// body.
		String name = etName.getText().toString();
		String email = etEmail.getText().toString();
		// Prefix and number are joined by one space, e.g. prefix "+1" and number "5550100" give
		// "+1 5550100".
		String mobile = tvPrefix.getText().toString() + " "
				+ etMobileNumber.getText().toString();
		String type = etFeedbackType.getText().toString();
		String feedback = etFeedback.getText().toString();

		String emailBody = String
				.format("Name: %s\nEmail: %s\nMobile No: %s\nType: %s\nFeedback: %s",
						name, email, mobile, type, feedback);

		// Reads back the JSON saved by the lab-info callback in onCreateView.
		LabInfo[] labInfo = LabInfo.fromJsonToObject(DataController
				.getValue(getActivity().getApplicationContext(), "LAB_INFO"), LabInfo[].class);
		// Without the lab's address (its request has failed or not answered yet) nothing is sent
		if (labInfo == null) {
			ErrorDialog.show(getActivity(), mFeedbackFragment.findViewById(R.id.feedback_activity));
			return;
		}
		// set receiver, subject and body for package name com.android.email
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{labInfo[0].email});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback Email");
		emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imagesUri);
		// message/rfc822 limits matching to apps that handle e-mail messages.
		emailIntent.setType("message/rfc822");

		PackageManager pm = getActivity().getPackageManager();
		// sendIntent is never started; it only serves the query below, which lists each activity
		// that accepts a plain-text ACTION_SEND.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");

		// emailIntent is the chooser's main target; the loop below may still set its package and
		// adds extra entries before startActivity.
		Intent openInChooser = Intent.createChooser(emailIntent, "Send Email");

		List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
		for (int i = 0; i < resInfo.size(); i++) {
			// Extract the label, append it, and repackage it in a LabeledIntent
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			// Packages whose name contains "android.email" get no entry of their own; instead
			// emailIntent is pinned to that package, and if several match, the last one wins.
			if (packageName.contains("android.email")) {
				emailIntent.setPackage(packageName);
			} else if (packageName.contains("android.gm")) {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND_MULTIPLE);
				if (packageName.contains("android.gm")) {
					intent.putExtra(Intent.EXTRA_EMAIL, new String[]{labInfo[0].email});
					intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback Email");
					intent.putExtra(Intent.EXTRA_TEXT, emailBody);
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imagesUri);
					intent.setType("message/rfc822");
				}

				// Wrapping with the app's label and icon lets it appear as a normal entry in the
				// chooser.
				intentList.add(new LabeledIntent(intent, packageName, ri
						.loadLabel(pm), ri.icon));
			}
		}

		LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList
				.size()]);

		// These extra intents are shown in the chooser next to the targets resolved for
		// emailIntent; other plain-text apps from the query are left out.
		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		startActivity(openInChooser);
	}

	/**
	 * Choose image from gallery or capture image from camera
	 */
	private void selectImage() {

		final CharSequence[] items = {"Take Photo", "Choose from Library",
				"Cancel"};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Add Photo!");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {

				// Choices are matched by their text, so changing a label in items also means
				// changing the comparison here.
				if (items[item].equals("Take Photo")) {
					dispatchTakePictureIntent();
				} else if (items[item].equals("Choose from Library")) {
					// On the gallery path the result returns with REQUEST_IMAGE_GALLERY, and its
					// Uri is later used directly for display and attachment.
					Intent intent = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

					intent.setType("image/*");
					startActivityForResult(
							Intent.createChooser(intent, "Select File"),
							REQUEST_IMAGE_GALLERY);
				} else if (items[item].equals("Cancel")) {
					dialog.dismiss();
				}

			}
		});
		builder.show();
	}

	/**
	 * Take picture from camera
	 */
	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Starts only when some app handles image capture; otherwise the choice does nothing.
		if (takePictureIntent.resolveActivity(getActivity()
				.getPackageManager()) != null) {
			// No output file is supplied, so the camera returns a small bitmap in the "data"
			// extra, which onActivityResult saves to the media store.
			startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Resources resources = getResources();
		// Converts 100 dp to pixels for the thumbnail's width and height, e.g. 200 px at a density
		// of 2.0. The border below is 2 dp, which is 4 px at that density.
		int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
				resources.getDisplayMetrics());
		// A thumbnail view is built for every result, but it is only added to the layout on an OK
		// camera or gallery result; otherwise it is discarded.
		final CircleImageView imageCircleView = new CircleImageView(getActivity().getApplicationContext());
		Dialogs.setOnLongClickListener(imageCircleView, getActivity(), new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The index is read before removeView, because removing the view first would lose
				// its position; the same index then removes its URI.
				imagesUri.remove(feedbackImages.indexOfChild(v));
				feedbackImages.removeView(v);
				return true;
			}
		});
		imageCircleView.setLayoutParams(new ViewGroup.LayoutParams(pixels, pixels));
		int borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				resources.getDisplayMetrics());
		imageCircleView.setBorderWidth(borderWidth);
		imageCircleView.setBorderColor(ContextCompat.getColor(getActivity().getApplicationContext(),
				R.color.nav_drawer_bg));
		if (requestCode == REQUEST_IMAGE_CAPTURE
				&& resultCode == getActivity().RESULT_OK) {
			Bundle extras = data.getExtras();
			Bitmap imageBitmap = (Bitmap) extras.get("data");
			// The captured bitmap has no Uri of its own, so it is written to the media store to
			// get one that can be attached to the e-mail.
			Uri tempUri = getImageUri(getActivity().getApplicationContext(),
					imageBitmap);
			// add uri in list
			imagesUri.add(tempUri);
			// set in imageview
			imageCircleView.setImageBitmap(imageBitmap);
			// Right padding of 5 px separates thumbnails in the row.
			imageCircleView.setPadding(0, 0, 5, 0);
			// attach in linear layout
			feedbackImages.addView(imageCircleView);
		}

		if (requestCode == REQUEST_IMAGE_GALLERY
				&& resultCode == getActivity().RESULT_OK) {
			// The picked image's content Uri is kept unchanged, both for display and as
			// attachment.
			Uri selectedImage = data.getData();
			imageCircleView.setImageURI(selectedImage);
			imageCircleView.setPadding(0, 0, 5, 0);
			feedbackImages.addView(imageCircleView);
			// add uri in list
			imagesUri.add(selectedImage);
		}
	}

	/**
	 * Creates DCIM/Camera under the external storage root when it is missing; getImageUri calls
	 * this only after a first insert has failed.
	 */
	void fixMediaDir() {
		File sdcard = Environment.getExternalStorageDirectory();
		if (sdcard != null) {
			File mediaStorageDir = new File(sdcard, "DCIM/Camera");
			if (!mediaStorageDir.exists()) {
				mediaStorageDir.mkdirs();
			}
		}
	}

	/**
	 * Saves the bitmap to the media store, creating the camera folder on a first failure.
	 *
	 * @return Uri of the stored image
	 */
	private Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		String path = MediaStore.Images.Media.insertImage(
				inContext.getContentResolver(), inImage, "Title", null);
		// insertImage returns null when saving fails; one retry is made after the folder is
		// created.
		if (path == null) {
			fixMediaDir();
			path = MediaStore.Images.Media.insertImage(
					inContext.getContentResolver(), inImage, "Title", null);
		}
		return Uri.parse(path);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// If request is cancelled, the result arrays are empty.
		if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			//Permission allowed
			selectImage();
		}
	}

	@Override
	public void onResume() {
		// Sets the title on each resume, so it is restored when returning to this fragment. The
		// host must be a BaseAppCompatActivity, or the cast fails.
		super.onResume();
		((BaseAppCompatActivity) getActivity()).getSupportActionBar()
				.setTitle(getString(R.string.title_section9));
	}
}
