/*
 * Lets the user write a question for a doctor, attach up to five images from the camera or the
 * gallery, and send it as a new question or as an update. onCreateView reads an optional question
 * id from the arguments; when one is given it loads the question and shows its images from their
 * remote URLs. The imagesUri list and the thumbnails in questionImages are filled in the same
 * order, so each long-press handler removes an image from both by the thumbnail's index. On
 * submit, each local image is read from disk and Base64-encoded with its file extension, and the
 * entity is turned into JSON and posted under "newQuestion" or "updateQuestion".
 */
package com.britelio.ldma.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.models.APIResult;
import com.britelio.ldma.models.AskDoctorImageList;
import com.britelio.ldma.models.AskDoctors;
import com.britelio.ldma.models.SubmitNewQuestion;
import com.britelio.ldma.models.UpdateDoctorQuestion;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.Utility;
import com.britelio.ldma.views.EditTextWithLeftdrawableCenter;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AskDoctorAddEditFragment extends BaseFragment {
    /**
     * One dialog per request: a new one is created before each request and hidden by that
     * request's callbacks.
     */
    ProgressDialog pd;
    private EditText etQuestion;
    private LinearLayout questionImages;
    /**
     * The two request codes tell onActivityResult whether a result came from the camera or from
     * the gallery picker.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int REQUEST_IMAGE_GALLERY = 2;
    /**
     * Holds remote URLs for images of a loaded question and local content or file Uris for new
     * ones; its order matches the thumbnails in questionImages, and it is capped at five by the
     * camera icon's click handler.
     */
    private ArrayList<Uri> imagesUri = new ArrayList<>();
    /**
     * Null or empty means a new question; otherwise it is the id of the question being edited, and
     * it selects the update URL and method name on submit.
     */
    String questionId = null;

    public AskDoctorAddEditFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = ((BaseAppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle(getActivityTitle());
    }

    @Override
    protected String getActivityTitle() {
        return getActivity().getResources().getString(R.string.title_activity_ask_doctor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_ask_doctor_question_add_edit, container, false);
        ImageView openCameraImage = (ImageView) view.findViewById(R.id.imOpenCamera);
        questionImages = (LinearLayout) view.findViewById(R.id.question_images);
        EditTextWithLeftdrawableCenter editTextWithLeftdrawableCenter = (EditTextWithLeftdrawableCenter)
                view.findViewById(R.id.etQuestion);

        etQuestion = editTextWithLeftdrawableCenter.etEdittext;
        // The fragment must be created with arguments, since getString is called on the bundle
        // without a null check.
        Bundle b = getArguments();
        questionId = b.getString("ASK_DOCTOR_ID");
        // A non-empty id switches the screen to edit mode, which first fetches the stored
        // question.
        if(questionId != null && questionId.length() > 0) {
            //prepare request params
            HashMap<String, String> map = new HashMap<>();
            map.put("id", questionId);
            CommonApi.addAuthenticationParams(getActivity().getApplicationContext(), map);
            //get the type of the json object
            Type type = new TypeToken<APIResult<AskDoctors>>() {}.getType();
            pd = new ProgressDialog(getActivity());

            //show progress dialog
            Dialogs.showProgressDialog(pd);
            //execute the request
            ServiceController.executeRequest(getActivity(), new Constants().GET_QUESTION_URL, map, type, new GsonResponse<APIResult<AskDoctors>>() {
                @Override
                public void callbackSuccess(APIResult<AskDoctors> response) {
                    // The reply may arrive after the user has left the screen; it is dropped then,
                    // before any view or resource is touched.
                    if (!isAdded())
                        return;
                    Dialogs.hideProgressDialog(pd);

                    // Only the first result is used, so the reply is expected to carry at least
                    // one question.
                    etQuestion.setText(response.ResultList[0].question);

                    AskDoctorImageList[] images = response.ResultList[0].questionImageList;

                    final Resources r = getActivity().getResources();

                    // Each stored image is kept as a Uri of its remote URL, so submit can
                    // recognise it by "http:" and not upload it again.
                    for(int i=0;i<images.length;i++) {
                        imagesUri.add(Uri.parse(images[i].fileName));

                        //set the image width and height
                        int dimensionInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                                r.getDisplayMetrics());
                        CircleImageView view = new CircleImageView(getActivity());
                        view.setLayoutParams(new ViewGroup.LayoutParams(dimensionInDp,dimensionInDp));

                        Dialogs.setOnLongClickListener(view, getActivity(), new View.OnLongClickListener() {
                            // Long press drops the image from both imagesUri and the strip at the
                            // same index, which only holds while both lists stay in the same
                            // order.
                            @Override
                            public boolean onLongClick(View v) {
                                // remove from arraylist
                                imagesUri.remove(questionImages.indexOfChild(v));
                                // remove from UI
                                questionImages.removeView(v);
                                return true;
                            }
                        });

                        // 2 dp border, e.g. 4 px at a density of 2.0.
                        int borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                                r.getDisplayMetrics());
                        view.setBorderWidth(borderWidth);
                        view.setBorderColor(ContextCompat.getColor(getActivity(), R.color.nav_drawer_bg));
                        // Remote images are downloaded into the thumbnail rather than decoded from
                        // a local file.
                        Picasso.with(getActivity()).load(images[i].fileName).into(view);
                        view.setPadding(0,0,5,0);
                        questionImages.addView(view);
                    }
                }

                @Override
                public void callbackFail(VolleyError error) {
                    Dialogs.hideProgressDialog(pd);
                }
            });
        }


        // Check if device has camera or not
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            openCameraImage.setClickable(false);
        } else {
            openCameraImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Five images is the limit; the check is made before the picker opens, not
                    // when a picked image is added.
                    if (imagesUri.size() == 5)
                    {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.ask_doctor_question_images_validation_msg), Toast.LENGTH_SHORT).show();
                    } else {
                        // Check if has permission
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Permission is not granted
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    0);
                        } else {
                            // Permission has already been granted, don't ask for permission again
                            selectImage();
                        }
                    }
                }
            });
        }


        // Submit validates the text, builds the request from the current question state and posts
        // it.
        Button btnAdd = (Button) view.findViewById(R.id.btnSubmitAskQuestion);

        // Clearing the transformation method stops the button label from being shown in all
        // capitals.
        btnAdd.setTransformationMethod(null);
        // add listener on button
        btnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                boolean flag = false;

                // Whitespace-only text counts as empty and blocks the request.
                if(etQuestion.getText().toString().trim().equals(""))
                {
                    flag = true;
                    etQuestion.setError("Please fill missed data");
                }

                if (!flag)
                {
                    //prepare request params
                    HashMap<String, String> map = new HashMap<>();
                    // This map only supplies the stored user name and password for the JSON
                    // entity; the request itself sends the params map built below.
                    CommonApi.addAuthenticationParams(getActivity(), map);
                    UpdateDoctorQuestion entity = new UpdateDoctorQuestion();
                    String url = new Constants().SubmitNewQuestion_URL;
                    String methodName = "newQuestion";

                    // Edit mode changes both the URL and the key the JSON body is stored under.
                    if(questionId != null && questionId.length() > 0) {
                        entity.QuestionId = questionId;
                        methodName = "updateQuestion";
                        url = new Constants().UpdateDoctorQuestion_URL;
                    }

                    entity.AuthCode = CommonApi.getMD5AuthCode();
                    entity.Images = null;
                    entity.ImagesExtention = null;
                    List<String> images = new ArrayList<String>();
                    List<String> imagesExtension = new ArrayList<String>();

                    // Images of an edited question already on the server are skipped, so only
                    // newly added images are encoded and sent.
                    for(Uri uri : imagesUri)
                    {
                        // Skip images that are already remote URLs
                        if(uri.toString().contains("http:"))
                            continue;

                        // Despite its name this returns a file extension such as "jpg", which is
                        // what ImagesExtention carries.
                        String mimeType = getMimeType(getActivity(), uri);
                        String realPath = getRealPathFromURI(getActivity(), uri);
                        String image = getImageAsBase64(realPath);
                        // An image that can no longer be read (deleted, or with no file path) is
                        // left out.
                        if (image == null)
                            continue;
                        images.add(image);
                        imagesExtension.add(mimeType);
                    }

                    if(images.size() > 0)
                    {
                        // Images and ImagesExtention are parallel arrays: entry i of one belongs
                        // to entry i of the other. Both stay null when no local image was added.
                        entity.Images = images.toArray(new String[images.size()]);
                        entity.ImagesExtention = imagesExtension.toArray(new String[images.size()]);
                    }

                    // The request map holds the password as it is, as the JSON body takes it
                    entity.Password = map.get("userPassword");
                    entity.QuestionText=etQuestion.getText().toString();
                    entity.Username=map.get("userName");
                    HashMap<String,Object> params = new HashMap<>();
                    JSONObject jsonObject = null;
                    try {
                        // If the JSON cannot be built, the stack trace is printed and params is
                        // sent without the method key.
                        String body = SubmitNewQuestion.fromObjectToJson(entity);
                        jsonObject = new JSONObject(body);
                        params.put(methodName, jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                     //get the type of the json object
                    Type type = new TypeToken<APIResult<AskDoctors>>() {
                    }.getType();

                    pd = new ProgressDialog(getActivity());
                    //show progress dialog
                    Dialogs.showProgressDialog(pd);
                    //execute the request
                    ServiceController.executeRequest(getActivity().getApplicationContext(),
                            url, params,
                            type, new GsonResponse<APIResult<AskDoctors>>() {
                        @Override
                        public void callbackSuccess(APIResult<AskDoctors> response) {
                            if (!isAdded())
                                return;
                            Dialogs.hideProgressDialog(pd);
                            Toast.makeText(getActivity(), getString(R.string.ask_doctor_success_msg), Toast.LENGTH_SHORT).show();
                            // On success the user is taken back one page, to the screen that
                            // opened this one.
                            Utility.goBackBy(1);
                        }
                        @Override
                        public void callbackFail(VolleyError error) {
                            Dialogs.hideProgressDialog(pd);
                        }
                    }, Request.Method.POST);
                }

            }
        });
        return view;
    }

    /**
     * For content Uris the resolver's MIME type is mapped to an extension, e.g. "image/jpeg" gives
     * "jpg"; for other Uris the extension is read from the path, e.g. ".../IMG_1.png" gives "png".
     */
    public String getMimeType(Context context, Uri uri) {
        String mimeType = null;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = context.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            File file = new File(uri.getPath());
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());

            return extension;
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);

        return extension;
    }

    public String getRealPathFromURI(Context context, Uri contentUri) {
        String path = contentUri.getPath();
        // Content Uris are looked up in the media store for the DATA column of the first row; any
        // other scheme returns the Uri's own path.
        if (contentUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            Cursor cursor = null;
            try {
                String[] proj = {MediaStore.Images.Media.DATA};
                cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();

                return cursor.getString(column_index);
            } finally {
                // The cursor is closed in every case, including when the column lookup throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return path;

    }

    // Creates the camera folder on external storage if it is missing
    void fixMediaDir() {
        // Rebuilds the DCIM/Camera folder under the external storage root, which the retry in
        // getImageUri relies on.
        File sdcard = Environment.getExternalStorageDirectory();
        if (sdcard != null) {
            File mediaStorageDir = new File(sdcard, "DCIM/Camera");
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
        }
    }

    /**
     * Returns null when the file cannot be opened.
     */
    private String getImageAsBase64(String imagePath)
    {
        // A null path comes from a content Uri whose DATA column is empty; the caller then leaves
        // the image out.
        if (imagePath == null)
            return null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(new File(imagePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        // The file is copied in 8 KB chunks into memory, so the whole image is held at once before
        // it is encoded.
        byte[] buffer = new byte[8192];
        int bytesRead;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            // A read error keeps the bytes read so far, and those are still encoded and returned.
            e.printStackTrace();
        }
        // Base64.DEFAULT wraps the output with line breaks every 76 characters.
        return Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Options are matched by their label text, so changing a label means changing its comparison
     * too.
     */
    private void selectImage() {
        final CharSequence[] items = { "Take Photo", "Choose from Library",
                "Cancel" };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    dispatchTakePictureIntent();
                } else if (items[item].equals("Choose from Library")) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    // The chooser's result comes back to onActivityResult with
                    // REQUEST_IMAGE_GALLERY.
                    startActivityForResult(Intent.createChooser(intent, "Select File"),REQUEST_IMAGE_GALLERY);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    //create an intent to open the camera
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can take a photo, nothing happens and no result ever comes back.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * The thumbnail is built first and added to the strip only when the camera or gallery result
     * is OK; otherwise it is discarded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final Resources r = getActivity().getResources();
        //set the image width and height
        int dimensionInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                r.getDisplayMetrics());
        // The long-press handler uses the same shared index rule as the thumbnails of a loaded
        // question.
        CircleImageView view = new CircleImageView(getActivity().getApplicationContext());
        Dialogs.setOnLongClickListener(view, getActivity(), new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // remove from arraylist
                imagesUri.remove(questionImages.indexOfChild(v));
                // remove from UI
                questionImages.removeView(v);
                return true;
            }
        });

        view.setLayoutParams(new ViewGroup.LayoutParams(dimensionInDp,dimensionInDp));

        int borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                r.getDisplayMetrics());
        view.setBorderWidth(borderWidth);
        view.setBorderColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.nav_drawer_bg));

        //check if request of opening camera
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == getActivity().RESULT_OK) {
            // The camera returns its picture in the "data" extra as a Bitmap, with no file Uri.
            Bundle extras = data.getExtras();
            Bitmap photo = (Bitmap) extras.get("data");

            // The Bitmap is saved to the media store so that submit gets a content Uri it can
            // resolve to a file path.
            Uri addedImage = getImageUri(getActivity().getApplicationContext(),photo);
            imagesUri.add(addedImage);

            view.setImageBitmap(photo);
            view.setPadding(0,0,5,0);
            questionImages.addView(view);

        }

        //check if request of choosing image from the gallery
        if (requestCode == REQUEST_IMAGE_GALLERY && resultCode == getActivity().RESULT_OK) {
            // The gallery returns a content Uri, which submit resolves through getRealPathFromURI.
            Uri selectedImage = data.getData();

            view.setImageURI(selectedImage);
            view.setPadding(0,0,5,0);
            questionImages.addView(view);

            imagesUri.add(selectedImage);
        }
    }

    /**
     * insertImage returns the new image's content Uri as a string, or null if the insert failed.
     */
    private Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        //if the insert failed, create the camera folder and try again
        if (path == null) {
            // A failed insert is retried once after the camera folder has been created.
            fixMediaDir();
            path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        }
        return Uri.parse(path);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 0 matches the storage permission request made by the camera icon; once granted, the
        // picker opens straight away.
        if(requestCode == 0) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectImage();
            }
        }
    }

}
