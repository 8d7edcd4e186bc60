/*
 * Builds the rows of a settings-style list, pairing items[i] as text with icons[i] as an image
 * resource. The two arrays are parallel, so icons must be at least as long as items. Rows are
 * built from drawer_list_item.
 */
package com.ralsavio.iteltv.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import tv.iteltv.R;

public class SettingAdapter extends ArrayAdapter<String> {
    private final Activity activity;
    private final Integer[] icons;
    private final String[] items;

    public SettingAdapter(Activity activity, String[] items, Integer[] icons) {
        super(activity, R.layout.setting_single_item, items);
        this.activity = activity;
        this.items = items;
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so convertView is never reused.
        View row = this.activity.getLayoutInflater().inflate(R.layout.drawer_list_item, null, true);
        TextView textView = (TextView) row.findViewById(R.id.txt);
        ImageView imageView = (ImageView) row.findViewById(R.id.img);
        textView.setText(this.items[position]);
        // icons[position] must be a valid drawable resource id for the row to show an image.
        imageView.setImageResource(this.icons[position]);
        return row;
    }
}
