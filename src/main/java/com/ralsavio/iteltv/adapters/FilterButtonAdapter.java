/*
 * Shows a horizontal row of filter buttons, one per title, with a parallel NamedCount per title
 * whose count marks selection: 1 for selected, 0 for not. The first title starts selected. A click
 * clears every flag, marks the tapped one, and restyles both the old and new buttons. If the
 * network is up, it loads data into the dataSource callback: "All" uses ChannelLoader, "Favorites"
 * uses FavouriteLoader for the current tab's category, and any other title uses ChannelListLoader
 * with that title as the filter. The activity must be a MainActivityNew whose current pager
 * fragment is a CategoryFragment.
 */
package com.ralsavio.iteltv.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavio.iteltv.MainActivityNew;
import com.ralsavio.iteltv.api.ChannelListLoader;
import com.ralsavio.iteltv.api.ChannelLoader;
import com.ralsavio.iteltv.api.FavouriteLoader;
import com.ralsavio.iteltv.api.ResultCallback;
import com.ralsavio.iteltv.helper.NetworkStatus;
import com.ralsavio.iteltv.model.NamedCount;

import java.util.ArrayList;

import tv.iteltv.R;

public class FilterButtonAdapter extends RecyclerView.Adapter {

    private ArrayList<String> titles;
    private Activity activity;
    private ResultCallback dataSource;
    private String categoryId;
    private ArrayList<NamedCount> filterItems;
    /**
     * These fields hold the last selected label and its position. Together they let a click undo
     * the previous selection's styling.
     */
    private TextView selectedView;
    private int selectedPosition = 0;

    public FilterButtonAdapter(Activity activity, ResultCallback dataSource, String categoryId, ArrayList<String> items) {
        this.categoryId = categoryId;
        this.titles = items;
        this.filterItems = new ArrayList<NamedCount>();
        for (String item : items) {
            NamedCount filter = new NamedCount();
            filter.setName(item);
            filter.setCount(0);
            this.filterItems.add(filter);
        }
        // With an empty list no flag is set, so no button starts selected.
        if (items.size() > 0) {
            this.filterItems.get(0).setCount(1);
        }
        this.activity = activity;
        this.dataSource = dataSource;
    }

    public FilterButtonAdapter(ArrayList<String> titles) {
        this.titles = titles;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public FilterViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_listview_item, parent, false);
        return new FilterViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindHolder((FilterViewHolder) holder, position);
    }


    public void bindHolder(FilterViewHolder holder, final int position) {

        // The first label bound at position 0 seeds selectedView, so the first click can restyle
        // the preset selection. Later binds leave it alone.
        if (position == 0 && selectedView == null) {
            this.selectedView = holder.label;
        }

        // Holders are reused, so each bind sets both the text color and the background from the
        // flag, never just one.
        if (this.filterItems.get(position).getCount() == 1) {
            holder.label.setTextColor(ContextCompat.getColor(activity, R.color.AppColor));
            holder.label.setBackgroundResource(R.drawable.round_borders);
        } else {
            holder.label.setTextColor(ContextCompat.getColor(activity, R.color.white));
            holder.label.setBackgroundResource(R.drawable.itel_button_style);
        }


        holder.label.setText(this.titles.get(position));

        // The tag keeps the position as an Integer; the click listener reads it back through
        // toString and parseInt.
        holder.label.setTag(position);

        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This rebinds the previous selection. Its flag is cleared below before the new
                // one is set, so that rebind draws it unselected. selectedView is also restyled
                // directly for an immediate change.
                notifyItemChanged(selectedPosition);
                if (selectedView != null) {
                    selectedView.setBackgroundResource(R.drawable.itel_button_style);
                    selectedView.setTextColor(Color.WHITE);
                }

                for (NamedCount filter : filterItems) {
                    filter.setCount(0);
                }

                selectedView = (TextView) view;
                // For example, tapping the third button reads tag 2, so selectedPosition becomes 2
                // and filterItems[2] gets count 1.
                selectedPosition = Integer.parseInt(view.getTag().toString());

                filterItems.get(Integer.parseInt(view.getTag().toString())).setCount(1);
                ((TextView) view).setTextColor(ContextCompat.getColor(activity, R.color.AppColor));
                ((TextView) view).setBackgroundResource(R.drawable.round_borders);

                // When offline only a toast appears; the selection still moves, but no data is
                // loaded.
                if (!NetworkStatus.getInstance(activity).checkConnection()) {
                    if (activity != null) {
                        Toast.makeText(activity, "please check your internet connection", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // The label is trimmed and compared to "All" and "Favorites" ignoring case.
                    // Other titles are passed to ChannelListLoader untrimmed.
                    if (((TextView) view).getText().toString().trim().equalsIgnoreCase("All")) {


                        // These casts throw ClassCastException unless the activity is
                        // MainActivityNew and the current page is a CategoryFragment.
                        MainActivityNew.CategoryFragment tab = (MainActivityNew.CategoryFragment) ((MainActivityNew) activity).pagerAdapter.getFragment(((MainActivityNew) activity).pager.getCurrentItem());

                        if (tab != null) {
                            if (tab.category != null) {
                                tab.selectedFilter = "all";
                                // "All" loads only when the tab and its category exist, using the
                                // adapter's own categoryId.
                                new ChannelLoader(activity, dataSource).load(categoryId, "1", 0);
                            }
                        }


                    } else if (((TextView) view).getText().toString().trim().equalsIgnoreCase("Favorites")) {

                        MainActivityNew.CategoryFragment tab = (MainActivityNew.CategoryFragment) ((MainActivityNew) activity).pagerAdapter.getFragment(((MainActivityNew) activity).pager.getCurrentItem());
                        if (tab != null && tab.category != null) {
                            tab.selectedFilter = "";
                            // Favourites are loaded for the tab's category id, not the adapter's
                            // categoryId.
                            new FavouriteLoader(activity, dataSource).loadFavourites(tab.category.getId());
                        }

                    } else {
                        MainActivityNew.CategoryFragment tab = (MainActivityNew.CategoryFragment) ((MainActivityNew) activity).pagerAdapter.getFragment(((MainActivityNew) activity).pager.getCurrentItem());
                        if (tab != null && tab.selectedFilter != null) {
                            tab.selectedFilter = "";
                        }
                        // The named filter loads even when no tab is found; only the reset of
                        // selectedFilter depends on the tab.
                        new ChannelListLoader(activity, dataSource).loadChannels(categoryId, ((TextView) view).getText().toString(), 0);
                    }

                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return this.titles.size();
    }


    public class FilterViewHolder extends RecyclerView.ViewHolder {
        public TextView label;


        public FilterViewHolder(View view) {
            super(view);


            label = (TextView) view.findViewById(R.id.txtView);
        }
    }
}
