/*
 * Provides the rows of a settings list from JSON items, each holding at least "id" and "type" and,
 * depending on the row, "name", "image", "HOST" or "LOGIN". getView picks one of three layouts by
 * the item id: an image row, a host URL row or a login URL row. Rows are recycled through a
 * ViewHolder kept as the view's tag. The URL rows' done buttons store the new URL in Constants and
 * DataController, clear the stored profile data and delete the local database. The last URL typed
 * or loaded is kept in adapter fields shared across rows.
 */
package com.britelio.ldma.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.britelio.ldma.R;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.database.LdmDbHelper;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Utility;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class settingListAdapter extends ArrayAdapter<JSONObject> {
    private final Activity mContext;
	/**
	 * The same list given to the ArrayAdapter superclass; getCount and getItem read it directly,
	 * so items added to it appear on the next refresh.
	 */
	private final List<JSONObject> mListItems;
    /**
     * Last host URL loaded from an item or saved by the done button; when an item's HOST is blank,
     * this earlier value is shown instead.
     */
    private String hostUrl;
    private String loginUrl;

	public settingListAdapter(Activity mContext, List<JSONObject> mListItems) {
		super(mContext, R.layout.image_lst_item, mListItems);
		this.mContext = mContext;
		this.mListItems = mListItems;
		
	}

	/**
	 * Which fields are filled depends on the layout inflated: image rows set imageView, textView
	 * and next_imageView; the URL rows set textView, next_imageView, one EditText and btnDone; a
	 * bare View gets an empty holder.
	 */
	static class ViewHolder {
		ImageView imageView;
		ImageView next_imageView;
		TextView textView;
		Button btnDone;
		EditText etHostUrl;
		EditText etLoginUrl;
	}

    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return mListItems.get(position);

    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the row id, so ids are not stable if the list is reordered.
        return position;

    }



  @Override
  	public View getView(final int position, View convertView, ViewGroup parent) {

    View rowView = convertView;
	ViewHolder holder ;
	// A missing "id" or "type" key makes getString throw JSONException, caught below, which leaves
	// the row only partly bound.
	final JSONObject _item = mListItems.get(position);
	   if (convertView == null) {
		   rowView=new View(mContext);
		   LayoutInflater inflater = LayoutInflater.from(mContext);
	        holder = new ViewHolder();

		   // Only some fresh rows get the image layout here. With 6 items, positions 0, 1, 2 (6, 5
		   // and 4 are over 3) and 4 (6 - 4 = 2) are inflated; positions 3 and 5 keep a bare View
		   // and an empty holder for the block below to replace.
		   if(mListItems.size()-position>3 || mListItems.size()-position==2){
			   rowView = inflater.inflate(R.layout.image_lst_item, parent, false);
			   holder.imageView = (ImageView) rowView.findViewById(R.id.item_image);
		       holder.textView = (TextView) rowView.findViewById(R.id.item_text);
			   holder.next_imageView = (ImageView) rowView.findViewById(R.id.next);
			   holder.textView.setTextColor(Color.parseColor("#757576"));
			   holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		   }
		   rowView.setTag(holder);

		   }
	  else {
	    	 holder = (ViewHolder) convertView.getTag();

	      }

		try {
			// Rows other than host_view and login_view that still have no image view get the image
			// row layout here, and those two rows get their own layout with the URL field. The
			// freshly inflated view is returned in place of the recycled one, with a new holder as
			// its tag; the done button carries the same holder for its click.
			if (holder.imageView == null && !_item.getString("id").equals("host_view") && !_item.getString("id").equals("login_view")){
				LayoutInflater inflater = LayoutInflater.from(mContext);
				rowView = inflater.inflate(R.layout.image_lst_item, parent, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) rowView.findViewById(R.id.item_image);
				holder.textView = (TextView) rowView.findViewById(R.id.item_text);
				holder.next_imageView =  (ImageView) rowView.findViewById(R.id.next);
				rowView.setTag(holder);
			} else if (holder.etHostUrl == null && _item.getString("id").equals("host_view")) {
				rowView = LayoutInflater.from(mContext).inflate(R.layout.host_view, parent, false);
				holder = new ViewHolder();
				holder.textView = (TextView) rowView.findViewById(R.id.item_text);
				holder.next_imageView = (ImageView) rowView.findViewById(R.id.next);
				holder.etHostUrl = (EditText) rowView.findViewById(R.id.et_host_url);
				holder.btnDone = (Button) rowView.findViewById(R.id.btn_done);
				holder.btnDone.setTag(holder);
				rowView.setTag(holder);
			} else if (holder.etLoginUrl == null && _item.getString("id").equals("login_view")) {
				rowView = LayoutInflater.from(mContext).inflate(R.layout.login_view, parent, false);
				holder = new ViewHolder();
				holder.textView = (TextView) rowView.findViewById(R.id.item_text);
				holder.next_imageView = (ImageView) rowView.findViewById(R.id.next);
				holder.etLoginUrl = (EditText) rowView.findViewById(R.id.et_login_url);
				holder.btnDone = (Button) rowView.findViewById(R.id.btn_done);
				holder.btnDone.setTag(holder);
				rowView.setTag(holder);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
      // Rows whose type is not "item" skip the id switch, hide the arrow and show only their name.
      if(_item.getString("type").equals("item")){
    	  int state;
    	  // The id is turned into a state number and then switched on; ids not listed fall to -1
    	  // and only get their name set.
    	  switch(_item.getString("id")) {
	          case "ar":
	        	  state=1;
	              break;
	          case "en":
	        	  state=0;
	              break;
	          case "edit_home":
	        	  state=2;
	              break;
	          case "notification_settings":
	        	  state=3;
	              break;
	          case "host_view":
	        	  state=4;
	              break;
	          case "login_view":
	        	  state=5;
	              break;
	          default:
	        	  state=-1;
	              break;
    	  }
    	  switch(state) {
          case 0:
        	  // Unlike the other image rows, this one sets the icon as the view background rather
        	  // than its image.
        	  holder.imageView.setBackgroundResource(R.drawable.ic_settings_en);
  			  // The item's "image" value must hold a drawable resource id written as decimal text.
  			  holder.next_imageView.setImageResource(Integer.parseInt(_item.getString("image")));
              holder.textView.setText(_item.getString("name"));
              break;
          case 1:
        	  holder.imageView.setImageResource(R.drawable.ic_settings_ar);
  			  holder.next_imageView.setImageResource(Integer.parseInt(_item.getString("image")));
              holder.textView.setText(_item.getString("name"));
              break;
          case 2:
        	  holder.imageView.setImageResource(R.drawable.ic_settings_edithome);
 			  holder.next_imageView.setImageResource(Integer.parseInt(_item.getString("image")));
             holder.textView.setText(_item.getString("name"));
             break;
          case 3:
        	  holder.imageView.setImageResource(R.drawable.ic_notification);
 			  holder.next_imageView.setImageResource(Integer.parseInt(_item.getString("image")));
             holder.textView.setText(_item.getString("name"));
             break;
          case 4:
			  if (_item.getString("HOST") != null && !_item.getString("HOST").trim().isEmpty()) {
				  hostUrl = _item.getString("HOST");
			  }

			  // Called on every bind, so the field's text is reset to the stored URL whenever the
			  // row is redrawn, dropping unsaved typing.
			  holder.etHostUrl.setText(hostUrl);
			  // A new listener replaces the old one on each bind; the button's tag is the holder
			  // set when this row was inflated.
			  holder.btnDone.setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View v) {
					  // The new value is read from the holder tagged on the clicked view, not
					  // from the row being bound, and an empty entry is refused.
					  ViewHolder vh = (ViewHolder) v.getTag();
					  if (!vh.etHostUrl.getText().toString().trim().isEmpty()){
						  hostUrl = vh.etHostUrl.getText().toString().trim();
						  //Save host in Constants
						  Constants.BASE_URL = hostUrl;

						  //Save to DataController
						  DataController.saveValue(Utility.getApplicationContext(), "USER_PROFILE_CHANGED", "false");
						  // The stored profile and loaded result version are removed and the
						  // database is deleted before the new host is saved. LdmDbHelper is then
						  // reset so it opens a new database rather than the deleted one.
						  DataController.removeValue(Utility.getApplicationContext(), "User_Profile");
						  DataController.removeValue(Utility.getApplicationContext(), "CURRENT_LOADED_RESULT_VERSION");
						  //Reset database if already exist
						  Utility.getApplicationContext().deleteDatabase("Ldm.db");
						  LdmDbHelper.resetInstance();

						  DataController.saveValue(Utility.getApplicationContext(), "HOST_URL", hostUrl);
						  Toast.makeText(mContext, "Saved Url: " + hostUrl, Toast.LENGTH_SHORT).show();
					  }else
						  Toast.makeText(mContext, "Please, Enter host url first.", Toast.LENGTH_SHORT).show();
				  }
			  });
			  break;
			  case 5:
				  if (_item.getString("LOGIN") != null && !_item.getString("LOGIN").trim().isEmpty()) {
					  loginUrl = _item.getString("LOGIN");
				  }

				  // Same flow as the host row: the field shows the last known login URL, and the
				  // done button saves a trimmed, non-empty value to Constants and "LOGIN_URL"
				  // after clearing profile data and the database.
				  holder.etLoginUrl.setText(loginUrl);
				  holder.btnDone.setOnClickListener(new View.OnClickListener() {
					  @Override
					  public void onClick(View v) {
						  ViewHolder vh = (ViewHolder) v.getTag();
						  if (!vh.etLoginUrl.getText().toString().trim().isEmpty()){
							  loginUrl = vh.etLoginUrl.getText().toString().trim();
							  //Save login url in Constants
							  Constants.USER_LOGIN_URL = loginUrl;

							  //Save to DataController
							  DataController.saveValue(Utility.getApplicationContext(), "USER_PROFILE_CHANGED", "false");
							  DataController.removeValue(Utility.getApplicationContext(), "User_Profile");
							  DataController.removeValue(Utility.getApplicationContext(), "CURRENT_LOADED_RESULT_VERSION");
							  //Reset database if already exist
							  Utility.getApplicationContext().deleteDatabase("Ldm.db");
							  LdmDbHelper.resetInstance();

							  DataController.saveValue(Utility.getApplicationContext(), "LOGIN_URL", loginUrl);
							  Toast.makeText(mContext, "Saved Login Url: " + loginUrl, Toast.LENGTH_SHORT).show();
						  }else
							  Toast.makeText(mContext, "Please, Enter host url first.", Toast.LENGTH_SHORT).show();
					  }
				  });
				  break;
          default:
        	  holder.textView.setText(_item.getString("name"));
              break;
          }
      }
      else{
    	  // Non-item rows must still have a next_imageView in their holder, since it is hidden
    	  // here.
    	  holder.next_imageView.setVisibility(View.GONE);
		  holder.textView.setText(_item.getString("name"));
      	}
		} catch (JSONException e) {
			e.printStackTrace();
		}


  // May be a newly inflated view rather than convertView, so recycled views of the wrong row kind
  // are dropped, not reused.
  return rowView;
  }


}
