/*
 * Builds settings list rows from two parallel arrays, pairing each label with the icon resource at
 * the same index inside the setting_single_item layout.
 */
package com.ralsavio.iteltv.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import tv.iteltv.R;

public class SettingsAdapter extends ArrayAdapter<String> {

    private Activity activity;
    private String[] labels;
    private Integer[] icons;

    public SettingsAdapter(Activity activity, String[] labels, Integer[] icons) {
        super(activity, R.layout.setting_single_item, labels);

        this.activity = activity;
        this.labels = labels;
        this.icons = icons;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // A fresh row is inflated on every call instead of reusing view; with a null root the
        // attach flag has no effect.
        View rowView = inflater.inflate(R.layout.setting_single_item, null, true);

        TextView label = (TextView) rowView.findViewById(R.id.txt);
        ImageView icon = (ImageView) rowView.findViewById(R.id.img);

        label.setText(labels[position]);
        // The row count comes from labels, so icons needs at least as many entries, and a null
        // entry fails when it is unboxed to an int.
        icon.setImageResource(icons[position]);

        return rowView;
    }

}
