/*
 * Fills a grid with one cell per attachment. PDF files show a fixed icon on a colored background,
 * and other files whose names contain a dot are loaded by Picasso as images. Each cell is sized to
 * a third of the grid's current width and height, so three columns and three rows fill the visible
 * area.
 */
package com.britelio.ldma.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.britelio.ldma.R;
import com.britelio.ldma.models.Attachment;
import com.britelio.ldma.utils.Utility;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PromotionsGridItemAdapter extends BaseAdapter {

    private Context mContext;

    private List<Attachment> mItems;

    public PromotionsGridItemAdapter(Context context, List<Attachment> items) {
        mContext = context;
        mItems = items;

    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Attachment getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        ImageView promotionItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);

            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.promotion_grid_item, parent, false);

            holder.promotionItem = (ImageView) convertView
                    .findViewById(R.id.promotion_item);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The check is case-sensitive, so a name ending in .PDF goes to the image branch.
        if (getItem(position).getFileName().endsWith(".pdf")) {
            holder.promotionItem.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.promotionItem.setBackgroundColor(ContextCompat.getColor(Utility.getApplicationContext(), R.color.pdf_item_bg_color));
            holder.promotionItem.setImageResource(R.drawable.pdf_icon);
        } else {
            if (getItem(position).getFileName().contains(".")) {
                holder.promotionItem.setScaleType(ImageView.ScaleType.FIT_XY);
                // The file name itself is passed as the load path, so it must be something Picasso
                // can load, such as a URL.
                Picasso.with(Utility.getApplicationContext()).load(getItem(position).getFileName()).into(holder.promotionItem);
            }
        }

        // dynamically change height
        int height = parent.getHeight();
        int width = parent.getWidth();
        // 40 pixels are subtracted from the width before it is split. Example: a 1000 by 900
        // parent gives cells of 320 by 300.
        width -= 10 * 4;
        // AbsListView.LayoutParams is the type a grid child needs. It is set on every bind because
        // the parent's size can change between binds.
        convertView.setLayoutParams(new AbsListView.LayoutParams(width / 3, height / 3));

        return convertView;
    }
}
