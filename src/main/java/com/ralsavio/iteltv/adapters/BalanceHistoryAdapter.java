/*
 * Shows balance history as list rows, one per StringTriple: the first string is the title, the
 * second is the date, and the third is parsed as a number and shown with two decimals. getView
 * reads entries directly by position. Parsing and formatting happen again on every call.
 */
package com.ralsavio.iteltv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralsavio.iteltv.model.StringTriple;

import java.util.ArrayList;

import tv.iteltv.R;

public class BalanceHistoryAdapter extends ArrayAdapter<StringTriple> {

    private Context context;

    private ArrayList<StringTriple> entries;


    int layoutResource;

    public BalanceHistoryAdapter(Context context, int layoutResource, ArrayList<StringTriple> entries) {
        super(context, layoutResource, entries);

        this.context = context;


        this.entries = entries;


        this.layoutResource = layoutResource;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, so a recycled convertView is replaced rather than
        // reused.
        row = inflater.inflate(R.layout.balance_history_item, null);


        final StringTriple entry = entries.get(position);

        TextView txtTitle = (TextView) row.findViewById(R.id.tvTitle);
        txtTitle.setText(entry.getFirst());

        TextView txtDate = (TextView) row.findViewById(R.id.tvDate);
        txtDate.setText(entry.getSecond());

        TextView txtPoints = (TextView) row.findViewById(R.id.tvPoints);

        // The third string must parse as a float, or Float.valueOf throws NumberFormatException.
        // For example, "12.5" becomes "12.50" and then "12.50 " with the trailing space. The %.2f
        // format follows the default locale, so the decimal separator can be a comma.
        float points = Float.valueOf(entry.getThird());
        String point = String.format("%.2f", points);

        txtPoints.setText(point + " ");

        return row;
    }


}
