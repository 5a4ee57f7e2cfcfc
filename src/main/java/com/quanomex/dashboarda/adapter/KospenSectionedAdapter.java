/*
 * Shows health records grouped into sections with sticky headers through the SectioningAdapter
 * library. Each section has one header and a list of record rows, and never a footer. The header
 * holds the section's title, its type title and a line graph of its records. setProjectBySection
 * copies the given sections into the adapter's own list and redraws everything. The section count,
 * the item counts and both bind methods all read from that list by section index and item index.
 * Row clicks go to a listener held in a static field, shared by every instance.
 */
package com.quanomex.dashboarda.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanomex.dashboarda.R;
import com.quanomex.dashboarda.graph.KospenLineCardGraph;
import com.quanomex.dashboarda.model.KospenContent;
import com.quanomex.dashboarda.model.KospenSectionHeader;

import java.util.ArrayList;
import java.util.Locale;

import org.zakariya.stickyheaders.SectioningAdapter;

public class KospenSectionedAdapter extends SectioningAdapter {

    private static String LOG_TAG = KospenSectionedAdapter.class.getSimpleName();
    private static MyClickListener myClickListener;
    private Context mContext;
    private Locale locale;
    /**
     * Starts empty, so the list shows nothing until setProjectBySection is called.
     */
    private ArrayList<KospenSectionHeader> alSections;

    public KospenSectionedAdapter(Context context) {
        locale = Locale.getDefault();
        alSections = new ArrayList<>();
        mContext = context;
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kospen_rvlist_record, parent, false);
        return new KospenSectionedAdapter.ItemViewHolder(view);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kospen_header_graph, parent, false);
        return new KospenSectionedAdapter.HeaderViewHolder(view);
    }

    @Override
    public int getNumberOfSections() {
        return alSections.size();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        return alSections.get(sectionIndex).getKospenContents().size();
    }

    public void setOnItemClickListener(KospenSectionedAdapter.MyClickListener myClickListener) {
        KospenSectionedAdapter.myClickListener = myClickListener;
    }

    /**
     * Rebuilds the section list in input order. Each input section becomes a new
     * KospenSectionHeader with the same two titles, and its content objects are added one by one.
     * A section is appended only when the next one starts, and the last one after the loop. So
     * inputs A, B, C end as copies of A, B, C, and an empty input leaves the list empty.
     */
    public void setProjectBySection(ArrayList<KospenSectionHeader> sections) {
        KospenSectionHeader kospenSectionHeader = null;
        // Clearing first keeps earlier sections from mixing with the new ones.
        alSections.clear();

        for (int x = 0; x < sections.size(); x++) {

            if (kospenSectionHeader != null)
                alSections.add(kospenSectionHeader);

            kospenSectionHeader = new KospenSectionHeader();
            kospenSectionHeader.setHeaderTitle(sections.get(x).getHeaderTitle());
            kospenSectionHeader.setHeaderTypeTitle(sections.get(x).getHeaderTypeTitle());

            if (kospenSectionHeader != null) {
                for (int z = 0; z < sections.get(x).getKospenContents().size(); z++)
                    kospenSectionHeader.getKospenContents().add(sections.get(x).getKospenContents().get(z));
            }
        }

        if (kospenSectionHeader != null)
            alSections.add(kospenSectionHeader);
        // Tells the library that every section changed, so all headers and rows are bound again.
        notifyAllSectionsDataSetChanged();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
        ItemViewHolder holder = (KospenSectionedAdapter.ItemViewHolder) viewHolder;

        KospenSectionHeader kospenSectionHeader = alSections.get(sectionIndex);
        KospenContent kospenContent = kospenSectionHeader.getKospenContents().get(itemIndex);

        try {
            // Any section whose title contains the text BMI shows the height and weight row, and
            // every other section hides it. Both branches are needed because holders are reused
            // across sections.
            if (kospenSectionHeader.getHeaderTitle().contains("BMI")) {
                holder.llHeightWeight.setVisibility(View.VISIBLE);
                holder.txtHeight.setText(kospenContent.getHeight());
                holder.txtWeight.setText(kospenContent.getWeight());
            } else {
                holder.llHeightWeight.setVisibility(View.GONE);
            }

            holder.txtDate.setText(kospenContent.getCreated_at());
            holder.txtRemarks.setText(kospenContent.getRemark());
            holder.txtValue.setText(kospenContent.getMeasurement_level());
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getLocalizedMessage());
        }

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
        KospenSectionHeader kospenSectionHeader = alSections.get(sectionIndex);

        KospenSectionedAdapter.HeaderViewHolder holder = (KospenSectionedAdapter.HeaderViewHolder) viewHolder;
        holder.txtHeaderName.setText(kospenSectionHeader.getHeaderTitle());
        holder.txtTypeHeader.setText(kospenSectionHeader.getHeaderTypeTitle());

        // Each header draws its own section's graph into its own card; an empty section has none.
        if (!kospenSectionHeader.getKospenContents().isEmpty())
            new KospenLineCardGraph((CardView) holder.itemView.findViewById(R.id.chartCardBmi), mContext, kospenSectionHeader.getKospenContents(), kospenSectionHeader.getHeaderTitle()).init();
    }

    /**
     * Returns the record at a section and an index within it, the same pair of numbers the click
     * listener reports.
     */
    public KospenContent getItem(int section, int itemPostion) {
        return alSections.get(section).getKospenContents().get(itemPostion);
    }

    /**
     * With no footers and a header on every section, each section lays out as one header followed
     * by its rows.
     */
    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        return true;
    }

    public interface MyClickListener {
        void onItemClick(int section, int itemIndex, View v);
    }

    private class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {

        TextView txtHeaderName, txtTypeHeader;

        HeaderViewHolder(View itemView) {
            super(itemView);

            txtHeaderName = (TextView) itemView.findViewById(R.id.txtHeaderName);
            txtTypeHeader = (TextView) itemView.findViewById(R.id.txtTypeHeader);
        }
    }

    private class ItemViewHolder extends SectioningAdapter.ItemViewHolder implements View.OnClickListener {

        TextView txtDate, txtHeight, txtWeight, txtRemarks, txtValue;
        LinearLayout llHeightWeight;

        ItemViewHolder(View itemView) {
            super(itemView);

            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            txtHeight = (TextView) itemView.findViewById(R.id.txtHeight);
            txtWeight = (TextView) itemView.findViewById(R.id.txtWeight);
            txtRemarks = (TextView) itemView.findViewById(R.id.txtRemarks);
            txtValue = (TextView) itemView.findViewById(R.id.txtValue);
            llHeightWeight = (LinearLayout) itemView.findViewById(R.id.llHeightWeight);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Does nothing until a listener is set; reports section and position within it.
            if (myClickListener != null)
                myClickListener.onItemClick(this.getSection(), this.getPositionInSection(), view);
        }
    }

}
