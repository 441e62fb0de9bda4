/*
 * Fills a grid with square cells, each showing an image resource and a title taken at the same
 * position from two parallel lists given to the constructor. The image list sets the count, so the
 * text list must be at least as long.
 */
package com.britelio.ldma.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelio.ldma.R;

import java.util.ArrayList;
import java.util.List;

public class HomeInTabsGridAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> itemsText = new ArrayList<>();
    private List<Integer> itemsImages = new ArrayList<>();


    public HomeInTabsGridAdapter(Context applicationContext, List<String> itemsText, List<Integer> itemsImages) {
        this.mContext = applicationContext;
        this.itemsText = itemsText;
        this.itemsImages = itemsImages;
    }

    @Override
    public int getCount() {
        return itemsImages.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the drawable resource id, which getView unboxes for setImageResource.
        return itemsImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View gridView = null;

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates only when there is no view to recycle; the lookups below still run on every
        // bind, because no holder is kept.
        if (convertView == null) {

            gridView = inflater.inflate(R.layout.gridview_item, parent, false);

        } else {
            gridView = convertView;
        }

        // A recycled cell is filled again, so it shows this position's image and title.
        ImageView imageView = (ImageView) gridView
                .findViewById(R.id.ivItemImage);

        imageView.setImageResource((Integer) getItem(position));

        TextView title = (TextView) gridView.findViewById(R.id.tvItemTitle);

        title.setText(itemsText.get(position));

            int height = parent.getHeight();
            int width = parent.getWidth();
            // Three cells fill a row: a parent 900 px wide gives 300×300 cells.
            int elementDimension = width / 3;
            gridView.setLayoutParams(new AbsListView.LayoutParams(elementDimension,
                    elementDimension));

        return gridView;
    }


}
