/*
 * Shows FAQ entries in a list: getView inflates or reuses a row_faq view and sets its title and
 * description from the Faq at that position. The constructor's list is shared with ArrayAdapter,
 * so getCount and getItem read it directly, and the position serves as the item id.
 */
package com.telnevio.echo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telnevio.echo.R;
import com.telnevio.echo.models.Faq;

import java.util.ArrayList;

public class FaqAdapter extends ArrayAdapter<Faq> {
    /**
     * Same reference as the list passed to super; change it and call notifyDataSetChanged to
     * refresh the rows.
     */
    public ArrayList<Faq> faqs;
    private Context ctx;

    public FaqAdapter(Context ctx, int resourceId, ArrayList<Faq> objects) {
        super(ctx, resourceId, objects);
        this.ctx = ctx;
        this.faqs = objects;
    }

    @Override
    public int getCount() {
        return faqs.size();
    }

    @Override
    public Faq getItem(int position) {
        return faqs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Faq f = faqs.get(position);
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the row root's layout attributes are not applied.
            view = inflater.inflate(R.layout.row_faq, null);
            //Pretty cheap ViewHolder hack
            holder = new ViewHolder();
            holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            holder.tvFaq = (TextView) view.findViewById(R.id.tvFaq);
            // The holder is kept on the tag, so recycled rows skip findViewById.
            view.setTag(holder);
            // Otherwise reuse the holder stored on the recycled view
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A null entry returns the row unchanged, still showing earlier content if it was
        // recycled.
        if (f != null && ctx != null) {
            { // Fill in the faq's holder with info
                holder.tvTitle.setText(f.getTitle());
                holder.tvFaq.setText(f.getDescription());
            }
        }

        return view;
    }

    static class ViewHolder {
        TextView tvTitle;
        TextView tvFaq;
    }
}
