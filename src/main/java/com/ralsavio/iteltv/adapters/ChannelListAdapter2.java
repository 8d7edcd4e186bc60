/*
 * Supplies one section of a sectioned RecyclerView that lists channels as rows under a titled
 * header, using the list_item_header and list_item layouts. Binding a row loads the channel logo
 * with Picasso, fills in the name, type, category and counts, and shows the HD and live badges
 * from the channel's string flags. Tapping a row first checks verification values saved in
 * PrefsHelper. It then either opens a verification screen or passes the channel and a copy of this
 * section's list to AudioPlayer or VideoPlayer through their static fields. Each row's options
 * popup adds or removes a favorite through FavoriteManager, or shares a link built from
 * AppConfig.baseUrl.
 */
package com.ralsavio.iteltv.adapters;

import android.app.Activity;
import android.content.Intent;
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
 * The channel list is held by reference, not copied, so each count and bind reads whatever the
 * caller's list holds at that moment.
 */
public class ChannelListAdapter2 extends StatelessSection {
    /**
     * headerMode is stored as the More button's tag, and the value 2 also hides the header's
     * native ad view.
     */
    int headerMode;
    ArrayList<Channel> channels;
    String headerTitle;
    private Activity activity;

    public ChannelListAdapter2(Activity activity, String headerTitle, int headerMode, ArrayList<Channel> channels) {
        // The super call gives the sectioned adapter its header and item layouts; the holders
        // below look up their views by the ids in those two layouts.
        super(R.layout.list_item_header, R.layout.list_item);
        this.headerTitle = headerTitle;
        this.channels = channels;
        this.headerMode = headerMode;
        this.activity = activity;
    }

    // number of items in this section
    @Override
    public int getContentItemsTotal() {
        return channels.size();
    }

    // creates the holder for an item
    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ListItemHolder(view);
    }

    // binds a channel to its item holder
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ListItemHolder listItem = (ListItemHolder) viewHolder;
        // position is the index within this section's items only, so it indexes channels directly.
        final Channel channel = channels.get(position);

        // The logo URL is AppConfig.metaUrl, then images/channel_logo/, then the channel's logo
        // name; the progressloader drawable shows until Picasso finishes loading.
        Picasso.with(activity)
                .load(AppConfig.metaUrl + "images/channel_logo/" + channel.getLogo()).placeholder(R.drawable.progressloader)
                .into(listItem.logo);
        listItem.channelName.setText(channel.getChannelName());
        listItem.network.setText(channel.getChannelType());
        listItem.category.setText(channel.getCategoryName());

        // The badge shows for any flag value except "0", an empty string or the text "null",
        // compared without case, so "1" and "true" both show it; INVISIBLE keeps the badge's space
        // in the layout.
        if (!channel.isHd().equalsIgnoreCase("null") && !channel.isHd().equalsIgnoreCase("") && !channel.isHd().equalsIgnoreCase("0")) {
            listItem.hdBadge.setVisibility(View.VISIBLE);
        } else {
            listItem.hdBadge.setVisibility(View.INVISIBLE);
        }

        if (!channel.isLive().equalsIgnoreCase("null") && !channel.isLive().equalsIgnoreCase("") && !channel.isLive().equalsIgnoreCase("0")) {
            listItem.liveBadge.setVisibility(View.VISIBLE);
        } else {
            listItem.liveBadge.setVisibility(View.INVISIBLE);
        }

        // Integer.parseInt throws NumberFormatException when the count is empty, decimal or too
        // large for an int, and binding of this row then stops.
        int viewCount = Integer.parseInt(channel.getTotalViews());
        String views = channel.getTotalViews() + " views";

        if (viewCount > 10000) {
            views = viewCount / 10000 + "0k views";
        }
        // The views text that is finally shown is AppConfig.formatCompact applied to the count,
        // followed by " views".
        views = AppConfig.formatCompact(Double.parseDouble(channel.getTotalViews())) + " views";
        // Likes above 10000 are shown in tens of thousands, rounded down: 25000 gives 25000 /
        // 10000 = 2, then "20k likes", while exactly 10000 stays "10000 likes".
        int likeCount = Integer.parseInt(channel.getTotalLikes());
        String likes = channel.getTotalLikes() + " likes";
        if (likeCount > 10000) {
            likes = likeCount / 10000 + "0k likes";
        }
        listItem.views.setText(views);
        listItem.likes.setText(likes);

        // The row's position goes into the tag so the popup handler can read it back through
        // getTag.
        listItem.optionsButton.setTag(position);
        listItem.optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // A new popup is anchored to the options button on each tap and filled from the
                // list_menu resource.
                PopupMenu popupMenu = new PopupMenu(v.getContext(), listItem.optionsButton);
                Menu menu = popupMenu.getMenu();
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.list_menu, menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Toast.makeText(listItem.optionsButton.getContext(), listItem.optionsButton.getTag().toString(), Toast.LENGTH_LONG);
                        // The request sends "add" when the channel's favorite flag is "0" and
                        // "delete" for any other value.
                        if (item.getItemId() == R.id.action_fav) {
                            FavoriteManager favoriteManager = new FavoriteManager(activity);
                            if (channel.getFavorite().equalsIgnoreCase("0")) {
                                favoriteManager.updateFavorite(channel.getId(), "add");
                            } else {
                                favoriteManager.updateFavorite(channel.getId(), "delete");
                            }


                        } else if (item.getItemId() == R.id.action_share) {

                            // This invitation is only the fallback passed to PrefsHelper.getString
                            // for the saved listen_message or watch_message text.
                            String msg = "you are invited to watch and earn on " + activity.getString(R.string.app_name) + ". Watching live channels will never been more fun! and Get quality streaming at your finger tip. Install " + activity.getString(R.string.app_name) + " and earn now ";
                            String link = AppConfig.baseUrl;
                            // Any stream type containing "audio", in any case, takes the .audio/
                            // path and the listen message; every other type is treated as video.
                            if (channel.getStreamType().toLowerCase().contains("audio")) {
                                link += ".audio/";
                                msg = PrefsHelper.getString(activity, "listen_message", msg);
                            } else {
                                link += ".video/";
                                msg = PrefsHelper.getString(activity, "watch_message", msg);
                            }
                            // String.replace swaps every [appname] and [channelname] placeholder
                            // in the saved or fallback text, not only the first.
                            msg = msg.replace("[appname]", activity.getString(R.string.app_name)).replace("[channelname]", channel.getChannelName());
                            // Spaces are removed from the name: a video channel named "News One"
                            // with id 7 gives baseUrl followed by ".video/NewsOne/7".
                            link += channel.getChannelName().replace(" ", "") + "/" + channel.getId();
                            final Intent share = new Intent();
                            share.setAction(Intent.ACTION_SEND);
                            share.putExtra(Intent.EXTRA_TEXT, msg + " " + link);
                            share.setType("text/plain");
                            // The chooser, titled "Share using?", lets the user pick the receiving
                            // app on every share.
                            activity.startActivity(Intent.createChooser(share, "Share using?"));
                        }
                        return false;
                    }

                });
                popupMenu.show();
            }
        });

        listItem.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The mobile key falls back to "0", so a missing value counts as unverified, while
                // the email key falls back to an empty string, so only an explicit "0" sends the
                // user to email verification.
                String email = PrefsHelper.getString(activity, "loginEmailVerifyKey", "");
                String mobile = PrefsHelper.getString(activity, "loginMobileVerifyKey", "0");
                String loginCountry = PrefsHelper.getString(activity, "loginCountry", "");

                // A saved country of pakistan, in any case, needs a verified mobile and every
                // other country needs a verified email; the two tests exclude each other, so at
                // most one verification screen opens before the player is reached.
                if (mobile.equalsIgnoreCase("0") && loginCountry.equalsIgnoreCase("pakistan")) {
                    Intent intent = new Intent(activity, ActivityVerifyUserMobile.class);
                    activity.startActivity(intent);

                } else if (email.equalsIgnoreCase("0") && !loginCountry.equalsIgnoreCase("pakistan")) {
                    Intent intent = new Intent(activity, ActivityUserEmail.class);
                    intent.putExtra("title", "Verify Email");
                    activity.startActivity(intent);
                } else {


                    Intent playerIntent = null;
                    if (channel.getStreamType().toLowerCase().contains("audio")) {
                        playerIntent = new Intent(activity, AudioPlayer.class);
                        // The channel and its list reach the player through static fields rather
                        // than the intent, so they are set before startActivity; channelList gets
                        // a new ArrayList holding this section's channels.
                        AudioPlayer.currentChannel = channel;
                        AudioPlayer.currentChannelId = channel.getId();
                        AudioPlayer.channelList = new ArrayList<>();
                        AudioPlayer.channelList.addAll(channels);

                    } else {
                        playerIntent = new Intent(activity, VideoPlayer.class);
                        VideoPlayer.currentChannel = channel;
                        VideoPlayer.currentChannelId = channel.getId();
                        VideoPlayer.channelList = new ArrayList<>();
                        VideoPlayer.channelList.addAll(channels);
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
        return new ListHeaderHolder(view);
    }

    // binds the section header
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder) {
        ListHeaderHolder headerHolder = (ListHeaderHolder) viewHolder;
        headerHolder.titleView.setText(headerTitle);
        // The tag carries headerMode, although ListHeaderHolder hides this button when the holder
        // is created.
        headerHolder.moreButton.setTag(headerMode);
        if (headerMode == 2) {
            headerHolder.adView.setVisibility(View.GONE);
        }

    }

    /**
     * As an inner class, the holder reads PrefsHelper through the adapter's activity.
     */
    class ListHeaderHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;
        public final TextView moreButton;
        public final NativeExpressAdView adView;

        public ListHeaderHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tvTitle);
            moreButton = (TextView) view.findViewById(R.id.btnMore);
            // Hiding the More button here means no header in this section ever shows it.
            moreButton.setVisibility(View.GONE);
            adView = (NativeExpressAdView) view.findViewById(R.id.nativeAdView);

            String banner = PrefsHelper.getString(activity, "show_banner_ad", "1");

            // the native ad is always hidden
            if ("0".equalsIgnoreCase("0")) {
                adView.setVisibility(View.GONE);
            } else {

                // The listener only writes a debug log when an ad loads, and the request uses
                // default AdRequest settings.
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
     * Each view is found once by id in list_item when the holder is made; onBindItemViewHolder
     * refills them for every channel bound.
     */
    class ListItemHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView channelName, network, optionsButton, views, likes, category;
        public TextView hdBadge, liveBadge;
        ImageView logo;

        public ListItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            channelName = (TextView) itemView.findViewById(R.id.channelName);
            logo = (ImageView) itemView.findViewById(R.id.featureImage);
            network = (TextView) itemView.findViewById(R.id.channelNetwork);
            category = (TextView) itemView.findViewById(R.id.tv_category);
            views = (TextView) itemView.findViewById(R.id.tvViews);
            likes = (TextView) itemView.findViewById(R.id.tvLikes);
            optionsButton = (TextView) itemView.findViewById(R.id.textViewOptions);
            hdBadge = (TextView) itemView.findViewById(R.id.tvHD);
            liveBadge = (TextView) itemView.findViewById(R.id.tvLive);
        }
    }
}
