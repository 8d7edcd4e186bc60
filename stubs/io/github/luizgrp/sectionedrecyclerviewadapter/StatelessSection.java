package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for the sectioned RecyclerView library's section: a header
 * followed by its items, each from its own layout.
 */
public abstract class StatelessSection {
    final int headerLayout;
    final int itemLayout;

    public StatelessSection(int headerLayout, int itemLayout) {
        this.headerLayout = headerLayout;
        this.itemLayout = itemLayout;
    }

    /** The number of items. */
    public abstract int getContentItemsTotal();

    /** The holder of an item view. */
    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    /** Binds the item at the position within the section. */
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /** The holder of the header view. */
    public abstract RecyclerView.ViewHolder getHeaderViewHolder(View view);

    /** Binds the header. */
    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder);
}
