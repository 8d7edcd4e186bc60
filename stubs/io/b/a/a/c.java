package io.b.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for the sectioned RecyclerView library's section, called by its shrunk names: a header
 * followed by its items, each from its own layout.
 */
public abstract class c {
    final int headerLayout;
    final int itemLayout;

    public c(int headerLayout, int itemLayout) {
        this.headerLayout = headerLayout;
        this.itemLayout = itemLayout;
    }

    /** The number of items. */
    public abstract int a();

    /** The holder of an item view. */
    public abstract RecyclerView.ViewHolder a(View view);

    /** Binds the item at the position within the section. */
    public abstract void a(RecyclerView.ViewHolder holder, int position);

    /** The holder of the header view. */
    public abstract RecyclerView.ViewHolder b(View view);

    /** Binds the header. */
    public abstract void a(RecyclerView.ViewHolder holder);
}
