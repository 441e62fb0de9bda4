/*
 * Shows one promotion passed in the fragment arguments under "PROMOTION". onCreateView picks the
 * English or Arabic title and text from the stored "lang" value. When the promotion has a URL, it
 * shows a link icon that opens that URL in a browser. It fills a grid with the promotion's items:
 * tapping a name ending in ".pdf" opens it through FileHandler.openPDF, and tapping any other name
 * containing a dot opens an image dialog. The last tapped PDF name stays in PDF_path so
 * onRequestPermissionsResult can call openPDF again with it, and onResume needs the host activity
 * to be a BaseAppCompatActivity.
 */
package com.britelio.ldma.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.adapters.PromotionsGridItemAdapter;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.models.Attachment;
import com.britelio.ldma.models.promotions;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.FileHandler;
import com.squareup.picasso.Picasso;

import java.util.Arrays;

public class PromotionsDetailFragment extends BaseFragment {

    TextView tvTitle, tvText;
    GridView promotionItems;
    /**
     * File name of the last PDF opened from the grid or from addPdf; onRequestPermissionsResult
     * reads it later, so it must outlive the click that set it.
     */
    String PDF_path;
    ImageView ivLink;

    /**
     * Set once in onCreateView from the arguments; the link and grid click listeners read it
     * afterwards.
     */
    promotions promotion;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public void onResume() {
        super.onResume();


        BaseAppCompatActivity
                .class.cast(getActivity())
                .getSupportActionBar()
                .setTitle(getActivityTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_promotions_detail, container, false);
        // equals is called on lang, so a value must be stored; any language other than "en" or
        // "ar" leaves the title and text as the layout inflates them.
        String lang = DataController.getValue(getActivity().getApplicationContext(), "lang");
        // The arguments must hold a serializable promotions object under "PROMOTION", as
        // PromotionsFragment puts it there before starting this page.
        promotion = (promotions) getArguments().getSerializable("PROMOTION");
        tvTitle = (TextView) rootView.findViewById(R.id.promotion_title);
        tvText = (TextView) rootView.findViewById(R.id.promotion_text);

        if (lang.equals("en")) {
            tvText.setText(promotion.getText());
            tvTitle.setText(promotion.getName());
        } else if (lang.equals("ar")) {
            tvText.setText(promotion.getArText());
            tvTitle.setText(promotion.getARName());
        }
        promotionItems = (GridView) rootView.findViewById(R.id.promotion_images);
        ivLink = (ImageView) rootView.findViewById(R.id.iv_link);
        // The icon is made visible only for a non-null, non-empty URL; otherwise its visibility
        // stays as the layout declares it.
        if (promotion.getURL() != null && !promotion.getURL().isEmpty()) {
            ivLink.setVisibility(View.VISIBLE);
            ivLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = promotion.getURL();
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                    startActivity(browserIntent);

                }
            });
        }
        // Arrays.asList wraps promotion.items as the adapter's list, so items must be non-null
        // here.
        promotionItems.setAdapter(new PromotionsGridItemAdapter(getActivity().getApplicationContext(), Arrays.asList(promotion.items)));

        promotionItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter's entries are Attachment objects, so the cast holds for every
                // position.
                Attachment item = (Attachment) promotionItems.getItemAtPosition(i);
                // The suffix check is case-sensitive: "flyer.PDF" fails it and, because it
                // contains a dot, goes to the image dialog instead.
                if (item.getFileName().endsWith(".pdf")) {

                    //Open PDF
                    PDF_path = item.getFileName();

                    if (PDF_path != null) {
                        WebViewFragment.showShare = true;
                        // The prefix "promotions_" and the promotion id combined with the grid
                        // position are passed with the name so each item gets its own id argument.
                        FileHandler.openPDF("promotions_", PDF_path, getActivity(), null, item.getPromotionId()+i, null);
                    } else {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_attachment_found), Toast.LENGTH_SHORT).show();
                    }
                } else if (item.getFileName().contains(".")) {

                    // Names with no dot at all match neither branch, so the tap does nothing.
                    Dialogs.showImageDialog(getActivity(), item.getFileName(), true);
                }
            }
        });
        return rootView;
    }


    /**
     * Builds a tile a third of the screen wide and a third high, loads url into it with Picasso,
     * and opens the image dialog on tap; for a 1080x1920 display that gives a 360x640 tile.
     */
    private void addImage(final String url, GridView grid) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        ImageView imageView = new ImageView(getActivity().getApplicationContext());
        imageView.setLayoutParams(new LinearLayout.LayoutParams(width / 3, height / 3));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The 15 px right padding keeps neighbouring tiles apart.
        imageView.setPadding(0, 0, 15, 0);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialogs.showImageDialog(getActivity(), url, true);
            }
        });
        grid.addView(imageView);
        Picasso.with(getActivity().getApplicationContext())
                .load(url)
                .into(imageView);
    }

    /**
     * Builds a PDF icon tile a third of the screen wide and full parent height on a white
     * background; tapping it stores url in PDF_path and opens it, passing the tapped view's id as
     * the id argument.
     */
    private void addPdf(final String url, GridView grid) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        ImageView imageView = new ImageView(getActivity().getApplicationContext());
        imageView.setImageResource(R.drawable.pdf_icon);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(width / 3, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setPadding(0, 0, 15, 0);
        imageView.setBackgroundColor(Color.rgb(255, 255, 255));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View clickedButton) {
                PDF_path = url;
                if (PDF_path != null) {
                    FileHandler.openPDF("promotions_", url, getActivity(), null, clickedButton.getId(), null);
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_attachment_found), Toast.LENGTH_SHORT).show();
                }
            }
        });

        grid.addView(imageView);
    }

    /**
     * Only request code 1 is handled; it reopens the name saved in PDF_path, and any other code is
     * ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                FileHandler.openPDF("books_", PDF_path, getActivity(), null, 1, null);
            }
        }
    }

    /**
     * Supplies the action bar title that onResume sets each time the page comes back.
     */
    @Override
    protected String getActivityTitle() {
        return getString(R.string.title_activity_promotion);
    }

}
