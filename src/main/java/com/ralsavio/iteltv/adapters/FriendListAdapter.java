/*
 * Shows Contact entries in a BaseAdapter list, each row with a name, an email, a button labelled
 * with the address and an image that Picasso loads from the phone field. filter narrows the rows
 * by name, starting from a snapshot taken at construction, and then asks the list to redraw.
 */
package com.ralsavio.iteltv.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsavio.iteltv.model.Contact;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.iteltv.R;

public class FriendListAdapter extends BaseAdapter {

    FriendViewHolder holder;
    public List<Contact> friends;
    Context context;
    /**
     * Copy of the contacts as they were passed to the constructor; friends is the caller's own
     * list, so filter's clearing and refilling also change the caller's list.
     */
    private ArrayList<Contact> allFriends;

    public FriendListAdapter(List<Contact> friends, Context context) {
        this.friends = friends;
        this.context = context;
        this.allFriends = new ArrayList<Contact>();
        this.allFriends.addAll(friends);
    }

    @Override
    public int getCount() {

        return friends.size();
    }

    @Override
    public Object getItem(int i) {
        return friends.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so the same contact gets a different id after filter
        // removes rows before it.
        return i;
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A recycled row is reused, but its child views are looked up again on every call and the
        // holder field is replaced each time.
        if (view == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.activity_my_friend_listitem, null);
            Log.e("Inside", "here--------------------------- In view" + "1");

        } else {

            Log.e("Inside", "here--------------------------- In view" + "2");
        }

        holder = new FriendViewHolder();
        holder.nameView = (TextView) view.findViewById(R.id.textView1);
        holder.statusView = (TextView) view.findViewById(R.id.textView2);
        holder.icon = (ImageView) view.findViewById(R.id.imageView1);
        Button blockView = (Button) view.findViewById(R.id.block);
        Contact contact = friends.get(i);
        holder.nameView.setText(contact.getName());
        holder.statusView.setText(contact.getEmail());
        // An empty address is replaced with "OFFLINE" on the Contact object itself, so the change
        // stays in both lists.
        if (contact.getAddress().equalsIgnoreCase(""))
            contact.setAddress("OFFLINE");
        blockView.setText(contact.getAddress());
        // The phone field is used as the image URL; an empty one loads nothing. The logo drawable
        // shows while it loads.
        Picasso.with(context).
                load(contact.getPhone().isEmpty() ? null : contact.getPhone()).placeholder(R.drawable.logo)
                .into(holder.icon);
        view.setTag(contact);

        return view;

    }

    public void filter(String charText) {
        // Matching is a case-insensitive substring test in the default locale: a query of "AN"
        // becomes "an" and keeps any name containing an, An or AN, and an empty query restores
        // every contact.
        charText = charText.toLowerCase(Locale.getDefault());
        friends.clear();
        if (charText.length() == 0) {
            friends.addAll(allFriends);
        } else {
            for (Contact contact : allFriends) {
                if (contact.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    friends.add(contact);
                }
            }
        }
        // notifyDataSetChanged makes the list redraw from the refilled friends list.
        notifyDataSetChanged();

    }

    static class FriendViewHolder {
        TextView nameView;
        TextView statusView;
        ImageView icon;
    }
}
