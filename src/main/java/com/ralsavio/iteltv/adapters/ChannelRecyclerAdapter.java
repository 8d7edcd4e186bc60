/*
 * Adapts a Channel list to a RecyclerView. Holders cache the views of list_item once, and binding
 * fills the name, type, category, counts and badges. Each row gets an options popup that toggles
 * the favorite by the channel's stored flag or shares a link. A row click first checks
 * verification values kept in preferences and may route to a mobile or email verification screen
 * instead of playback. For playback, the chosen channel, its id and a copy of the whole list go
 * into static fields of AudioPlayer or VideoPlayer before the activity starts. The category id and
 * channel type are sent as extras and also saved to preferences.
 */
package com.ralsavio.iteltv.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavio.iteltv.ActivityUserEmail;
import com.ralsavio.iteltv.ActivityVerifyUserMobile;
import com.ralsavio.iteltv.AudioPlayer;
import com.ralsavio.iteltv.VideoPlayer;
import com.ralsavio.iteltv.api.FavoriteManager;
import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.helper.PrefsHelper;
import com.ralsavio.iteltv.model.Channel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import tv.iteltv.R;

public class ChannelRecyclerAdapter extends RecyclerView.Adapter {

    private ArrayList<Channel> channels;
    private Activity activity;


    public ChannelRecyclerAdapter(Activity activity, ArrayList<Channel> list) {
        super();
        // The list is kept by reference; getItemCount and binding read it directly, so callers
        // that change it must notify the adapter.
        this.channels = list;
        this.activity = activity;


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        return createHolder(parent, viewType);

    }

    public ChannelViewHolder createHolder(ViewGroup parent, int viewType) {
        // The view is inflated against the parent with attachToRoot false, so it gets the parent's
        // layout params and the RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever creates ChannelViewHolder instances.
        bindHolder((ChannelViewHolder) holder, position);
    }

    public void bindHolder(final ChannelViewHolder holder, final int position) {
        // The channel is looked up by the holder's adapter position, while the position argument
        // is only stored as the options tag. All listeners below capture this channel, so they act
        // on the channel from the most recent bind of this holder.
        final Channel channel = channels.get(holder.getAdapterPosition());
        Picasso.with(activity).load(AppConfig.metaUrl + "images/channel_logo/" + channel.getLogo()).placeholder(R.drawable.progressloader).into(holder.logoView);
        holder.nameView.setText(channel.getChannelName());
        holder.networkView.setText(channel.getChannelType());
        holder.categoryView.setText(channel.getCategoryName());

        int views = Integer.parseInt(channel.getTotalViews());
        String totalviews = channel.getTotalViews() + " views";
        if (views > 10000) {
            int v = views / 10000;
            totalviews = v + "0k views";
        }
        //use custom formatter
        double viewCount = Double.parseDouble(channel.getTotalViews());
        // Only this formatted value reaches viewsView; it needs the view total to also parse as a
        // double.
        totalviews = AppConfig.formatCompact(viewCount) + " views";
        int likes = Integer.parseInt(channel.getTotalLikes());
        String totallikes = channel.getTotalLikes() + " likes";
        // For likes over 10000, 43210 / 10000 = 4 is shown as "40k likes"; smaller counts keep the
        // raw string.
        if (likes > 10000) {
            likes = likes / 10000;
            totallikes = likes + "0k likes";
        }

        holder.viewsView.setText(totalviews);
        holder.likesView.setText(totallikes);

        holder.optionsButton.setTag(position);
        // Badges follow the same rule as the list adapter: "null", empty, or "0", ignoring case,
        // hides them while keeping their space.
        if (channel.isHd().equalsIgnoreCase("null") || channel.isHd().equalsIgnoreCase("") || channel.isHd().equalsIgnoreCase("0")) {
            holder.hdBadge.setVisibility(View.INVISIBLE);
        } else {
            holder.hdBadge.setVisibility(View.VISIBLE);
        }

        if (channel.isLive().equalsIgnoreCase("null") || channel.isLive().equalsIgnoreCase("") || channel.isLive().equalsIgnoreCase("0")) {
            holder.liveBadge.setVisibility(View.INVISIBLE);
        } else {
            holder.liveBadge.setVisibility(View.VISIBLE);
        }

        holder.optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popupMenu = new PopupMenu(v.getContext(), holder.optionsButton);
                Menu menu = popupMenu.getMenu();
                popupMenu.getMenuInflater().inflate(R.menu.list_menu, menu);

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        Toast.makeText(holder.optionsButton.getContext(), holder.optionsButton.getTag().toString(), Toast.LENGTH_LONG);

                        if (item.getItemId() == R.id.action_fav) {

                            FavoriteManager favoriteManager = new FavoriteManager(activity);
                            // A favorite flag of "0" sends "add"; any other value sends "delete".
                            // The channel's own flag is not changed here, so it stays as it was
                            // when the list was loaded.
                            if (channel.getFavorite().equalsIgnoreCase("0")) {
                                favoriteManager.updateFavorite(channel.getId(), "add");
                            } else {
                                favoriteManager.updateFavorite(channel.getId(), "delete");
                            }

                        } else if (item.getItemId() == R.id.action_share) {

                            String shareMessage = "you are invited to watch and earn on " + activity.getString(R.string.app_name) +
                                    ". Watching live channels will never been more fun! and Get quality streaming at your finger tip. Install " + activity.getString(R.string.app_name) + " and earn now ";


                            String link = AppConfig.baseUrl;
                            // The share link is built as in the list adapter: "audio" in the
                            // stream type selects ".audio/" and "listen_message", anything else
                            // selects ".video/" and "watch_message". Placeholders are then
                            // replaced and spaces are removed from the name in the path.
                            if (channel.getStreamType().toLowerCase().contains("audio")) {
                                link += ".audio/";
                                shareMessage = PrefsHelper.getValue(activity, "listen_message", shareMessage);

                            } else {
                                link += ".video/";
                                shareMessage = PrefsHelper.getValue(activity, "watch_message", shareMessage);
                            }
                            shareMessage = shareMessage.replace("[appname]", activity.getString(R.string.app_name));
                            shareMessage = shareMessage.replace("[channelname]", channel.getChannelName());

                            String channelName = channel.getChannelName().replace(" ", "");
                            link += channelName + "/" + channel.getId();


                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage + " " + link);
                            sendIntent.setType("text/plain");
                            activity.startActivity(Intent.createChooser(sendIntent, "Share using?"));
                        }
                        // Returning false marks every menu click as not consumed.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });


        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check user credential

                String emailVerified = PrefsHelper.getValue(activity, "loginEmailVerifyKey", "");
                String mobileVerified = PrefsHelper.getValue(activity, "loginMobileVerifyKey", "0");
                String country = PrefsHelper.getValue(activity, "loginCountry", "");

                // The checks run in order. A Pakistan user whose mobile flag is "0" goes to mobile
                // verification, and any other country with an email flag of "0" goes to the email
                // screen. Everyone else plays. The country match ignores case. A missing mobile
                // key defaults to "0" and so blocks Pakistan users, while a missing email key
                // defaults to "" and lets others through.
                if (mobileVerified.equalsIgnoreCase("0") && country.equalsIgnoreCase("pakistan")) {
                    Intent intent = new Intent(activity, ActivityVerifyUserMobile.class);
                    activity.startActivity(intent);
                } else if (emailVerified.equalsIgnoreCase("0") && !country.equalsIgnoreCase("pakistan")) {
                    Intent intent = new Intent(activity, ActivityUserEmail.class);
                    intent.putExtra("title", "Verify Email");
                    activity.startActivity(intent);
                } else {
                    Intent intent;
                    // Audio streams open the audio player; all other channels open the video player.
                    if (channel.getStreamType().toLowerCase().contains("audio")) {

                        intent = new Intent(activity, AudioPlayer.class);

                        // The player reads these static fields, so they are set before
                        // startActivity. The list is a new ArrayList filled with the adapter's
                        // channels, so later changes to the adapter's list do not reach the
                        // player.
                        AudioPlayer.currentChannel = channel;
                        AudioPlayer.currentChannelId = channel.getId();
                        AudioPlayer.channelList = new ArrayList<>();
                        AudioPlayer.channelList.addAll(channels);


                    } else {
                        intent = new Intent(activity, VideoPlayer.class);
                        VideoPlayer.currentChannel = channel;

                        VideoPlayer.currentChannelId = channel.getId();
                        VideoPlayer.channelList = new ArrayList<>();
                        VideoPlayer.channelList.addAll(channels);
                    }
                    intent.putExtra("CategoryId", channel.getCategoryId());
                    intent.putExtra("ChannelType", channel.getChannelType());
                    // The same category id and type go both into the intent extras and into
                    // preferences.
                    PrefsHelper.setValue(activity, "CategoryId", channel.getCategoryId());
                    PrefsHelper.setValue(activity, "ChannelType", channel.getChannelType());

                    activity.startActivity(intent);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return channels.size();
    }


    /**
     * Looks up each row's views once per inflated layout, so binding only sets values. rootView is
     * the whole row and receives the play click.
     */
    public class ChannelViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public TextView networkView;


        public TextView viewsView;
        public TextView likesView;
        public TextView optionsButton;
        public TextView hdBadge;
        public TextView liveBadge;
        public TextView categoryView;
        View rootView;

        ImageView logoView;

        public ChannelViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.channelName);
            logoView = (ImageView) view.findViewById(R.id.featureImage);

            networkView = (TextView) view.findViewById(R.id.channelNetwork);

            categoryView = (TextView) view.findViewById(R.id.tv_category);
            viewsView = (TextView) view.findViewById(R.id.tvViews);
            likesView = (TextView) view.findViewById(R.id.tvLikes);
            optionsButton = (TextView) view.findViewById(R.id.textViewOptions);
            hdBadge = (TextView) view.findViewById(R.id.tvHD);
            liveBadge = (TextView) view.findViewById(R.id.tvLive);

            rootView = view;


        }
    }
}
