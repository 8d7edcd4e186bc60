package com.ralsavio.iteltv;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import tv.iteltv.R;

/**
 * The countries a phone number can belong to, as a spinner whose items are the dial codes
 * without "+", with lookups by position, ISO code and name. The table (name, ISO code, dial code)
 * ships with the app as the array resource country_codes; a new CountryCodes loads it.
 */
public class CountryCodes extends ArrayAdapter<String> {
    private static final List<String[]> countries = new ArrayList<>();

    public CountryCodes(Context context) {
        super(context, android.R.layout.simple_spinner_item, new ArrayList<String>());
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countries.clear();
        for (String row : context.getResources().getStringArray(R.array.country_codes)) {
            String[] country = row.split(",");
            countries.add(country);
            add(country[2]);
        }
    }

    /** The position of the country with the ISO code, or -1. */
    public static int indexOfIso(String iso) {
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i)[1].equalsIgnoreCase(iso)) {
                return i;
            }
        }
        return -1;
    }

    /** The position of the country with the name (or ISO code), or -1. */
    public static int indexOfCountry(String country) {
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i)[0].equalsIgnoreCase(country)) {
                return i;
            }
        }
        return indexOfIso(country);
    }

    public static String getName(int position) {
        return countries.get(position)[0];
    }

    public static String getIso(int position) {
        return countries.get(position)[1];
    }

    /** The dial code with its "+". */
    public static String prefixAt(int position) {
        return "+" + countries.get(position)[2];
    }
}
