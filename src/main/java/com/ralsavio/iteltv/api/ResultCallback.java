package com.ralsavio.iteltv.api;

/**
 * Receives what a server call produced, tagged with the kind of result.
 */
public interface ResultCallback {
    void onResult(Object result, String type);
}
