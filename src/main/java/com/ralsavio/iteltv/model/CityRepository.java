package com.ralsavio.iteltv.model;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import tv.iteltv.R;

/**
 * The cities a viewer can pick in the profile, from the app's own resources.
 */
public class CityRepository {
    public static List<String> getCities(Context context) {
        return Arrays.asList(context.getResources().getStringArray(R.array.cities));
    }
}
