/*
 * Renders each string of a list as one row, reusing inflated rows through a holder stored in each
 * view's tag. getCount, getItem and getView all read the same list object that was handed to the
 * base ArrayAdapter, so changes to the public strings list appear after notifyDataSetChanged. Item
 * ids are simply row positions.
 */
package com.telnevio.echo.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telnevio.echo.R;

import java.util.ArrayList;

/**
 * An array adapter for search entries; a "delete search" entry is shown
 * in bold capitals.
 */
public class AdapterSearch extends ArrayAdapter<String> {
	private Context ctx;
	/**
	 * Holds the caller's list itself, the same one passed to super; getView indexes it directly,
	 * so the position must be below its size.
	 */
	public ArrayList<String> strings;
	static class ViewHolder {
		TextView lblTitle;
	}

	public AdapterSearch(Context context, int textViewResourceId,
			ArrayList<String> strings) {
		super(context, textViewResourceId, strings);
		this.ctx = context;
		this.strings = strings;
	}

	@Override
	public int getCount() {
		return strings.size();
	}

	@Override
	public String getItem(int position) {
		return strings.get(position);
	}

	@Override
	public void notifyDataSetChanged() {

		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		String text = this.strings.get(position);

		ViewHolder holder;
		// A null convertView means there is no row to recycle, so one is inflated and its holder
		// stored in the tag. Otherwise the tag gives back the holder and findViewById is skipped.
		if (convertView == null) {

			LayoutInflater mInflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = mInflater.inflate(R.layout.row_word_search, null);
			holder = new ViewHolder();
			holder.lblTitle = (TextView) convertView
					.findViewById(R.id.lblTitle);
			
		
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.lblTitle.setText(text);
		
		// Matching ignores case and spaces, so "Delete Search" and "deletesearch" both match. Both
		// branches set caps and typeface, because a recycled row may still carry the other style.
		if(text.toLowerCase().replace(" ", "").trim().equals("deletesearch")){
			holder.lblTitle.setAllCaps(true);
			holder.lblTitle.setTypeface(Typeface.DEFAULT_BOLD);
		}else {
			holder.lblTitle.setAllCaps(false);
			holder.lblTitle.setTypeface(Typeface.DEFAULT);
		} 
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
