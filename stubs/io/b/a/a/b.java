package io.b.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the sectioned RecyclerView library's adapter, called by its shrunk names: lays out
 * each section added as its header and then its items.
 */
public class b extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<c> sections = new ArrayList<>();

    /** Adds a section after the others. */
    public void a(c section) {
        sections.add(section);
    }

    /** Removes every section. */
    public void a() {
        sections.clear();
    }

    /** 0 for a header, 1 for an item. */
    public int a(int position) {
        return getItemViewType(position) % 2;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (c section : sections) {
            count += 1 + section.a();
        }
        return count;
    }

    /** Twice the section's index for its header, one more for its items. */
    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < sections.size(); i++) {
            int size = 1 + sections.get(i).a();
            if (position < size) {
                return 2 * i + (position == 0 ? 0 : 1);
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        c section = sections.get(viewType / 2);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return viewType % 2 == 0 ? section.b(inflater.inflate(section.headerLayout, parent, false))
                : section.a(inflater.inflate(section.itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (c section : sections) {
            int size = 1 + section.a();
            if (position < size) {
                if (position == 0) {
                    section.a(holder);
                } else {
                    section.a(holder, position - 1);
                }
                return;
            }
            position -= size;
        }
    }
}
