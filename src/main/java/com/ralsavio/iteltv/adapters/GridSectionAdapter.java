/*
 * Supplies one section of a sectioned RecyclerView that shows channels as grid cells under a
 * category header, using the list_item_header and grid_item layouts. Binding fills each cell with
 * the name, channel type, badges, view and like counts and a Picasso logo, and wires an options
 * popup for favorites and sharing. Tapping a cell checks verification values saved in PrefsHelper.
 * It then starts AudioPlayer or VideoPlayer, with the channel and the full allChannels list set in
 * their static fields. The header's More button opens ActivityCategoryChannels and hands over that
 * same full list through its static fields.
 */
package com.ralsavio.iteltv.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.ralsavio.iteltv.ActivityCategoryChannels;
import com.ralsavio.iteltv.ActivityUserEmail;
import com.ralsavio.iteltv.ActivityVerifyUserMobile;
import com.ralsavio.iteltv.AudioPlayer;
import com.ralsavio.iteltv.VideoPlayer;
import com.ralsavio.iteltv.api.FavoriteManager;
import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.helper.PrefsHelper;
import com.ralsavio.iteltv.model.Channel;
import com.squareup.picasso.Picasso;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.ArrayList;

import tv.iteltv.R;

/**
 * channels is what this section displays and is held by reference; allChannels is a copy made in
 * the constructor, and it is what the players and the category screen receive.
 */
public class GridSectionAdapter extends StatelessSection {
    private final int TYPE_HEADER = 0;
    private final int TYPE_ITEM = 1;
    int headerMode;
    ArrayList<Channel> channels;
    String categoryName;
    ArrayList<Channel> allChannels;
    private Activity activity;
    private int spanCount = 5;

    public GridSectionAdapter(RecyclerView recyclerView, final Activity activity, String categoryName, int headerMode, ArrayList<Channel> channels, ArrayList<Channel> allChannels) {
        super(R.layout.list_item_header, R.layout.grid_item);
        this.categoryName = categoryName;
        this.channels = channels;
        this.allChannels = new ArrayList<>();
        // A null allChannels leaves the copy empty, so the players and the category screen then
        // receive an empty list.
        if (allChannels != null) this.allChannels.addAll(allChannels);
        this.headerMode = headerMode;
        this.activity = activity;

        final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

    }

    // number of items in this section
    @Override
    public int getContentItemsTotal() {
        return channels.size();
    }

    // creates the holder for an item
    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new GridItemHolder(view);
    }

    // binds a channel to its item holder
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        final GridItemHolder gridItem = (GridItemHolder) viewHolder;
        // position indexes this section's own channels, not allChannels.
        final Channel channel = channels.get(position);
        String title = channel.getChannelName();
        String channelType = channel.getChannelType();
        gridItem.channelName.setText(title);
        // The category text view shows the channel type here, not the category name.
        gridItem.category.setText(channelType);

        // A badge shows unless its flag is "0", empty or the text "null", compared without case;
        // INVISIBLE keeps the badge's space in the cell.
        if (!channel.isHd().equalsIgnoreCase("null") && !channel.isHd().equalsIgnoreCase("") && !channel.isHd().equalsIgnoreCase("0")) {
            gridItem.hdBadge.setVisibility(View.VISIBLE);
        } else {
            gridItem.hdBadge.setVisibility(View.INVISIBLE);
        }

        if (!channel.isLive().equalsIgnoreCase("null") && !channel.isLive().equalsIgnoreCase("") && !channel.isLive().equalsIgnoreCase("0")) {
            gridItem.liveBadge.setVisibility(View.VISIBLE);
        } else {
            gridItem.liveBadge.setVisibility(View.INVISIBLE);
        }


        // Integer.parseInt throws NumberFormatException for an empty, decimal or out-of-range
        // count, and binding of this cell then stops.
        int viewCount = Integer.parseInt(channel.getTotalViews());
        String views = channel.getTotalViews() + " views";

        if (viewCount > 10000) {
            views = viewCount / 10000 + "0k views";
        }
        // The views text finally shown is AppConfig.formatCompact applied to the count, followed
        // by " views".
        views = AppConfig.formatCompact(Double.parseDouble(channel.getTotalViews())) + " views";
        // Likes above 10000 are shown in whole tens of thousands: 42000 gives 42000 / 10000 = 4,
        // then "40k likes", while 9999 stays "9999 likes".
        int likeCount = Integer.parseInt(channel.getTotalLikes());
        String likes = channel.getTotalLikes() + " likes";
        if (likeCount > 10000) {
            likes = likeCount / 10000 + "0k likes";
        }
        gridItem.views.setText(views);
        gridItem.likes.setText(likes);


        // The logo URL is AppConfig.metaUrl, then images/channel_logo/, then the logo name;
        // progressloader shows until the image arrives.
        Picasso.with(activity)
                .load(AppConfig.metaUrl + "images/channel_logo/" + channel.getLogo()).placeholder(R.drawable.progressloader)
                .into(gridItem.featureImage);


        // The cell's position goes into the tag so the popup handler can read it back through
        // getTag.
        gridItem.optionsButton.setTag(position);
        gridItem.optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // A new popup is built on each tap, anchored to the options button and filled from
                // list_menu.
                PopupMenu popupMenu = new PopupMenu(v.getContext(), gridItem.optionsButton);
                Menu menu = popupMenu.getMenu();
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.list_menu, menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Toast.makeText(gridItem.optionsButton.getContext(), gridItem.optionsButton.getTag().toString(), Toast.LENGTH_LONG);
                        if (item.getItemId() == R.id.action_fav) {
                            FavoriteManager favoriteManager = new FavoriteManager(activity);
                            // A favorite value of "0" means the channel is not yet a favorite, so
                            // the action adds it. Any other value removes it. The local channel's
                            // flag follows, so the next tap does the opposite.
                            if (channel.getFavorite().equalsIgnoreCase("0")) {
                                favoriteManager.updateFavorite(channel.getId(), "add");
                                channel.setFavorite("1");
                            } else {
                                favoriteManager.updateFavorite(channel.getId(), "delete");
                                channel.setFavorite("0");
                            }


                        } else if (item.getItemId() == R.id.action_share) {

                            // This text is only the fallback passed to PrefsHelper.getString for
                            // the saved listen_message or watch_message.
                            String defaultMessage = "you are invited to watch and earn on " + activity.getString(R.string.app_name) + ". Get quality streaming at your finger tip. Install " + activity.getString(R.string.app_name) + " and earn now ";
                            String message;
                            String link = AppConfig.baseUrl;
                            // A stream type containing "audio" in any case uses the .audio/ path
                            // and the listen message; anything else counts as video.
                            if (channel.getStreamType().toLowerCase().contains("audio")) {
                                link += ".audio/";
                                message = PrefsHelper.getString(activity, "listen_message", defaultMessage);
                            } else {
                                link += ".video/";
                                message = PrefsHelper.getString(activity, "watch_message", defaultMessage);
                            }
                            // Spaces are dropped from the name: an audio channel "Radio Two" with
                            // id 15 gives baseUrl followed by ".audio/RadioTwo/15".
                            link += channel.getChannelName().replace(" ", "") + "/" + channel.getId();
                            // Every [appname] and [channelname] placeholder is replaced, because
                            // String.replace swaps all occurrences.
                            message = message.replace("[appname]", activity.getString(R.string.app_name)).replace("[channelname]", channel.getChannelName());
                            Intent share = new Intent();
                            share.setAction(Intent.ACTION_SEND);
                            share.putExtra(Intent.EXTRA_TEXT, message + " " + link);
                            share.setType("text/plain");
                            // The chooser asks the user, under the title "Share using?", which app
                            // receives the text.
                            activity.startActivity(Intent.createChooser(share, "Share using?"));
                        }
                        return false;
                    }

                });
                popupMenu.show();
            }
        });

        gridItem.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A missing mobile value falls back to "0" and counts as unverified, while a
                // missing email value falls back to an empty string, so only an explicit "0"
                // triggers email verification.
                String emailVerified = PrefsHelper.getString(activity, "loginEmailVerifyKey", "");
                String mobileVerified = PrefsHelper.getString(activity, "loginMobileVerifyKey", "0");
                String loginCountry = PrefsHelper.getString(activity, "loginCountry", "");

                // Users whose saved country is pakistan, in any case, must have a verified mobile
                // and all others a verified email; only one of the two tests can match.
                if (mobileVerified.equalsIgnoreCase("0") && loginCountry.equalsIgnoreCase("pakistan")) {
                    Intent intent = new Intent(activity, ActivityVerifyUserMobile.class);
                    activity.startActivity(intent);

                } else if (emailVerified.equalsIgnoreCase("0") && !loginCountry.equalsIgnoreCase("pakistan")) {
                    Intent intent = new Intent(activity, ActivityUserEmail.class);
                    intent.putExtra("title", "Verify Email");
                    activity.startActivity(intent);
                } else {


                    Intent playerIntent = null;
                    if (channel.getStreamType().toLowerCase().contains("audio")) {
                        playerIntent = new Intent(activity, AudioPlayer.class);
                        // The player gets its channel and list through static fields set before
                        // startActivity; its list is a new copy of allChannels, not just the
                        // channels this section shows.
                        AudioPlayer.currentChannel = channel;
                        AudioPlayer.currentChannelId = channel.getId();
                        AudioPlayer.channelList = new ArrayList<>();
                        AudioPlayer.channelList.addAll(allChannels);

                    } else {
                        playerIntent = new Intent(activity, VideoPlayer.class);
                        VideoPlayer.currentChannel = channel;
                        VideoPlayer.currentChannelId = channel.getId();
                        VideoPlayer.channelList = new ArrayList<>();
                        VideoPlayer.channelList.addAll(allChannels);
                    }


                    // CategoryId and ChannelType are sent both as intent extras and as PrefsHelper
                    // values.
                    playerIntent.putExtra("CategoryId", channel.getCategoryId());
                    playerIntent.putExtra("ChannelType", channel.getChannelType());
                    PrefsHelper.putString(activity, "CategoryId", channel.getCategoryId());
                    PrefsHelper.putString(activity, "ChannelType", channel.getChannelType());


                    activity.startActivity(playerIntent);

                }
            }
        });
    }

    // creates the holder for the section header
    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderHolder(view);
    }

    // binds the section header
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder) {
        HeaderHolder headerHolder = (HeaderHolder) viewHolder;
        // headerMode 0 hides the native ad view; any other mode keeps the visibility that
        // HeaderHolder set.
        if (headerMode == 0) {
            headerHolder.adView.setVisibility(View.GONE);
        }
        headerHolder.titleView.setText(categoryName);
        // Unlike the list header, this More button stays visible, and its tag carries headerMode
        // for the click handler.
        headerHolder.moreButton.setTag(headerMode);
        headerHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = Integer.parseInt(v.getTag().toString());
                if (v.getTag() != null) {
                    // The category screen is opened by name with an empty CategoryId and reload
                    // "no"; its static channels gets a new copy of allChannels, while its
                    // allChannels field shares this adapter's list itself.
                    Intent intent = new Intent(activity, ActivityCategoryChannels.class);
                    intent.putExtra("Category", categoryName);
                    intent.putExtra("CategoryId", "");
                    intent.putExtra("reload", "no");
                    ActivityCategoryChannels.channels = new ArrayList<>(allChannels);
                    ActivityCategoryChannels.allChannels = allChannels;

                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * As an inner class, the holder uses the adapter's activity to read PrefsHelper when it is
     * created.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;
        public final TextView moreButton;
        public final NativeExpressAdView adView;

        public HeaderHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tvTitle);
            moreButton = (TextView) view.findViewById(R.id.btnMore);
            adView = (NativeExpressAdView) view.findViewById(R.id.nativeAdView);

            String banner = PrefsHelper.getString(activity, "show_banner_ad", "1");

            // the native ad is always hidden
            if ("0".equalsIgnoreCase("0")) {
                adView.setVisibility(View.GONE);
            } else {

                AdListener adListener = new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.d("VuMeterView",
                                "Received an ad that contains a video asset.");
                    }
                };
                adView.setAdListener(adListener);
                AdRequest request = new AdRequest.Builder().build();
                adView.loadAd(request);

            }


        }
    }

    /**
     * Each cell view is found once by id in grid_item when the holder is made;
     * onBindItemViewHolder refills them for every channel bound.
     */
    class GridItemHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView featureImage;
        public TextView channelName;
        public TextView category;
        public TextView views;
        public TextView likes;
        public TextView streamType;
        public TextView optionsButton;
        public TextView hdBadge, liveBadge;

        public GridItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            featureImage = (ImageView) itemView.findViewById(R.id.featureImage);
            channelName = (TextView) itemView.findViewById(R.id.channelName);
            category = (TextView) itemView.findViewById(R.id.tv_category);
            views = (TextView) itemView.findViewById(R.id.tvViews);
            likes = (TextView) itemView.findViewById(R.id.tvLikes);
            streamType = (TextView) itemView.findViewById(R.id.tvStreamType);
            optionsButton = (TextView) itemView.findViewById(R.id.textViewOptions);
            hdBadge = (TextView) itemView.findViewById(R.id.tvHD);
            liveBadge = (TextView) itemView.findViewById(R.id.tvLive);
        }
    }
}
