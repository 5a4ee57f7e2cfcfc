// Stand-in for library StickyHeaders (org.zakariya.stickyheaders): SectioningAdapter, a RecyclerView
// adapter laid out as sections, each an optional header row, its item rows and an optional (empty)
// footer row; rows are bound with their section and position in the section.
package org.zakariya.stickyheaders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class SectioningAdapter extends RecyclerView.Adapter<SectioningAdapter.ViewHolder> {
    private static final int HEADER = 0, ITEM = 1, FOOTER = 2;
    private final List<int[]> rows = new ArrayList<>(); // {row type, section, position in section}

    public static class ViewHolder extends RecyclerView.ViewHolder {
        int section;

        public ViewHolder(View itemView) { super(itemView); }

        public int getSection() { return section; }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) { super(itemView); }
    }

    public static class ItemViewHolder extends ViewHolder {
        int positionInSection;

        public ItemViewHolder(View itemView) { super(itemView); }

        public int getPositionInSection() { return positionInSection; }
    }

    public abstract int getNumberOfSections();

    public abstract int getNumberOfItemsInSection(int sectionIndex);

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType);

    public abstract void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType);

    public boolean doesSectionHaveHeader(int sectionIndex) { return false; }

    public boolean doesSectionHaveFooter(int sectionIndex) { return false; }

    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) { return null; }

    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerType) { }

    public void notifyAllSectionsDataSetChanged() { notifyDataSetChanged(); }

    @Override
    public int getItemCount() {
        rows.clear();
        for (int s = 0; s < getNumberOfSections(); s++) {
            if (doesSectionHaveHeader(s)) rows.add(new int[]{HEADER, s, 0});
            for (int i = 0; i < getNumberOfItemsInSection(s); i++) rows.add(new int[]{ITEM, s, i});
            if (doesSectionHaveFooter(s)) rows.add(new int[]{FOOTER, s, 0});
        }
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) { return rows.get(position)[0]; }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER) return onCreateHeaderViewHolder(parent, 0);
        if (viewType == ITEM) return onCreateItemViewHolder(parent, 0);
        // Footer rows get a bare empty View and are never bound, while the library creates and
        // binds footers through its own overridable footer holder methods.
        return new ViewHolder(new View(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int[] row = rows.get(position);
        holder.section = row[1];
        if (row[0] == HEADER) onBindHeaderViewHolder((HeaderViewHolder) holder, row[1], 0);
        else if (row[0] == ITEM) {
            ((ItemViewHolder) holder).positionInSection = row[2];
            onBindItemViewHolder((ItemViewHolder) holder, row[1], row[2], 0);
        }
    }
}
