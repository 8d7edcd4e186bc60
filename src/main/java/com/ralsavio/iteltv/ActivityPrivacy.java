package com.ralsavio.iteltv;

/**
 * The privacy policy: the page that company info names under "privacy", shown as ActivityTerms
 * shows the terms.
 */
public class ActivityPrivacy extends ActivityTerms {

    @Override
    protected String pageKey() {
        return "privacy";
    }
}
