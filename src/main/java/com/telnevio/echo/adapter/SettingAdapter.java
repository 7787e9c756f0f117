/*
 * Adapts a plain list of setting labels for an AdapterView, drawing each label into row_setting. A
 * ViewHolder is stored in the view tag so recycled rows skip the findViewById lookup. The count
 * and the items both come from the public settings list, the same list the superclass was given.
 */
package com.telnevio.echo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telnevio.echo.R;

import java.util.ArrayList;

public class SettingAdapter extends ArrayAdapter<String> {

    private Context ctx;
    /**
     * This list is public and read on every call, so code that changes it must call
     * notifyDataSetChanged afterwards.
     */
    public ArrayList<String> settings;

    static class ViewHolder {
        TextView tvSetting;
    }

    public SettingAdapter(Context context, int row_setting, ArrayList<String> settings) {
        super(context, row_setting, settings);
        this.ctx = context;
        this.settings = settings;
    }

    @Override
    public int getCount() {
        return this.settings.size();
    }

    @Override
    public String getItem(int position) {
        return this.settings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions.
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        String setting = settings.get(position);

        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the root layout params from row_setting are not
            // applied.
            convertView = inflater.inflate(R.layout.row_setting, null);
            holder = new ViewHolder();

            holder.tvSetting = (TextView) convertView.findViewById(R.id.tvSetting);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null label leaves a recycled row showing the text it had before.
        if (setting != null && ctx != null) {
            holder.tvSetting.setText(setting);
        }

        return convertView;
    }
}
