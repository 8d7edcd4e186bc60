package com.c.a;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Stand-in for the image loader the app calls by its shrunk names: t.a(context).a(url).a(placeholder).a(view).
 * Hands each call on to the served Picasso 2.5.2, which loads the picture into the view and shows
 * the placeholder until then.
 */
public class t {
    private final Picasso picasso;
    private RequestCreator request;

    private t(Picasso picasso) {
        this.picasso = picasso;
    }

    public static t a(Context context) {
        return new t(Picasso.with(context));
    }

    /** Starts a request for the picture at the URL (an empty URL loads nothing). */
    public t a(String url) {
        t next = new t(picasso);
        next.request = url == null || url.isEmpty() ? picasso.load((String) null) : picasso.load(url);
        return next;
    }

    /** The picture shown until the load ends. */
    public t a(int placeholder) {
        request.placeholder(placeholder);
        return this;
    }

    public void a(ImageView view) {
        request.into(view);
    }
}
