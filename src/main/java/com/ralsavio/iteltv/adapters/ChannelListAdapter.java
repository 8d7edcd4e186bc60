/*
 * Fills one list row per Channel. The row shows a logo loaded with Picasso from the metadata URL,
 * the name, type and category, HD and live badges, view and like counts, and an options button
 * that opens a popup menu. The popup either changes the favorite state through FavoriteManager or
 * sends a plain-text share intent. When the hosting context's class name contains
 * "ActivityFavority", the favorite action becomes a removal. The channel is then also taken out of
 * the list this adapter shares with ArrayAdapter, and the list is refreshed.
 */
package com.ralsavio.iteltv.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ralsavio.iteltv.api.FavoriteManager;
import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.helper.PrefsHelper;
import com.ralsavio.iteltv.model.Channel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import tv.iteltv.R;

public class ChannelListAdapter extends ArrayAdapter<Channel> {
    private Context context;

    private ArrayList<Channel> channels;


    int layoutResource;

    public ChannelListAdapter(Context context, int layoutResource, ArrayList<Channel> channelList) {
        super(context, layoutResource, channelList);

        this.context = context;


        // This is the same list object handed to super, so removing from it changes what
        // ArrayAdapter displays once notifyDataSetChanged runs.
        this.channels = channelList;


        this.layoutResource = layoutResource;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is reused when present; a new row is inflated only when there is nothing to
        // recycle.
        if (row == null) {
            row = inflater.inflate(R.layout.list_item, null);
        }


        final Channel channel = channels.get(position);
        ImageView imageView = (ImageView) row.findViewById(R.id.featureImage);
        // The logo URL is AppConfig.metaUrl + "images/channel_logo/" + the channel's logo name.
        // The progress drawable shows until the image loads.
        Picasso.with(context).load(AppConfig.metaUrl + "images/channel_logo/" + channel.getLogo()).placeholder(R.drawable.progressloader).into(imageView);
        TextView txtChannelName = (TextView) row.findViewById(R.id.channelName);
        txtChannelName.setText(channel.getChannelName());

        TextView txtNetwork = (TextView) row.findViewById(R.id.channelNetwork);
        txtNetwork.setText(channel.getChannelType());

        TextView txtCategory = (TextView) row.findViewById(R.id.tv_category);
        txtCategory.setText(channel.getCategoryName());

        final TextView tvHD = (TextView) row.findViewById(R.id.tvHD);
        final TextView tvLive = (TextView) row.findViewById(R.id.tvLive);
        TextView tvViews = (TextView) row.findViewById(R.id.tvViews);
        TextView tvLikes = (TextView) row.findViewById(R.id.tvLikes);


        // A badge is hidden when its flag is the text "null", empty, or "0", ignoring case; any
        // other value shows it. INVISIBLE keeps the badge's space, so the row layout does not
        // shift. isHd() and isLive() are dereferenced, so they must not return null.
        if (channel.isHd().equalsIgnoreCase("null") || channel.isHd().equalsIgnoreCase("") || channel.isHd().equalsIgnoreCase("0")) {
            tvHD.setVisibility(View.INVISIBLE);
        } else {
            tvHD.setVisibility(View.VISIBLE);
        }

        if (channel.isLive().equalsIgnoreCase("null") || channel.isLive().equalsIgnoreCase("") || channel.isLive().equalsIgnoreCase("0")) {
            tvLive.setVisibility(View.INVISIBLE);
        } else {
            tvLive.setVisibility(View.VISIBLE);
        }
        // The view and like totals must be integer strings, or parseInt throws
        // NumberFormatException and the row fails to bind.
        int views = Integer.parseInt(channel.getTotalViews());
        String totalviews = channel.getTotalViews() + " views";
        if (views > 10000) {
            int v = views / 10000;
            totalviews = v + "0k views";
        }

        double viewCount = Double.parseDouble(channel.getTotalViews());
        int likes = Integer.parseInt(channel.getTotalLikes());
        // The view text that is displayed comes from AppConfig.formatCompact applied to the count
        // parsed as a double.
        totalviews = AppConfig.formatCompact(viewCount) + " views";
        String totallikes = channel.getTotalLikes() + " likes";
        // Likes above 10000 are shown in truncated tens of thousands: 25999 / 10000 = 2, shown as
        // "20k likes". A count of exactly 10000 or less is shown as its raw string.
        if (likes > 10000) {
            likes = likes / 10000;
            totallikes = likes + "0k likes";
        }


        tvViews.setText(totalviews);
        tvLikes.setText(totallikes);

        TextView textViewOptions = (TextView) row.findViewById(R.id.textViewOptions);

        textViewOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each click and anchored to the options text view.
                PopupMenu popupMenu = new PopupMenu(v.getContext(), textViewOptions);
                Menu menu = popupMenu.getMenu();
                popupMenu.getMenuInflater().inflate(R.menu.list_menu, menu);
                MenuItem favoriteItem = menu.findItem(R.id.action_fav);
                // On the favorites screen the same menu entry is relabelled "Remove"; the same
                // class-name test decides the action below.
                if (context.getClass().getName().contains("ActivityFavority")) {
                    favoriteItem.setTitle("Remove");
                }

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        if (item.getItemId() == R.id.action_fav) {

                            FavoriteManager favoriteManager = new FavoriteManager(context);
                            // Removal calls updateFavorite with "remove", then drops the channel
                            // from the local list and notifies. The row disappears right after the
                            // call, whatever the outcome of the request.
                            if (context.getClass().getName().contains("ActivityFavority")) {
                                favoriteManager.updateFavorite(channel.getId(), "remove");
                                channels.remove(channel);
                                notifyDataSetChanged();
                            } else {
                                // Outside the favorites screen the click always sends "add"; the
                                // list is left as it is.
                                favoriteManager.updateFavorite(channel.getId(), "add");
                            }

                        } else if (item.getItemId() == R.id.action_share) {//share channel

                            // This built-in text is only the fallback passed to PrefsHelper when
                            // no stored message is found.
                            String shareMessage = "you are invited to watch and earn on " + context.getString(R.string.app_name) + ". Get quality streaming at your finger tip. Install " + context.getString(R.string.app_name) + " and earn now ";
                            String link = AppConfig.baseUrl;
                            // A stream type containing "audio", ignoring case, picks the ".audio/"
                            // path and the "listen_message" text. Any other type picks ".video/"
                            // and "watch_message".
                            if (channel.getStreamType().toLowerCase().contains("audio")) {
                                link += ".audio/";
                                shareMessage = PrefsHelper.getValue(context, "listen_message", shareMessage);

                            } else {
                                link += ".video/";
                                shareMessage = PrefsHelper.getValue(context, "watch_message", shareMessage);
                            }
                            // The placeholders [appname] and [channelname] are replaced in
                            // whichever message was chosen, stored or built-in.
                            shareMessage = shareMessage.replace("[appname]", context.getString(R.string.app_name));
                            shareMessage = shareMessage.replace("[channelname]", channel.getChannelName());

                            // Only spaces are removed from the name. For example, "Sports One"
                            // with id 42 gives baseUrl + ".video/SportsOne/42".
                            String channelName = channel.getChannelName().replace(" ", "");
                            link += channelName + "/" + channel.getId();


                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            // The message and link are joined by a single space and sent as plain
                            // text through a chooser.
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage + " " + link);
                            sendIntent.setType("text/plain");
                            context.startActivity(Intent.createChooser(sendIntent, "Share using?"));
                        }
                        // Returning false for every item reports the click as not consumed.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });

        return row;
    }


}
