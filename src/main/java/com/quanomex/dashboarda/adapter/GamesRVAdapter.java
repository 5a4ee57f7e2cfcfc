/*
 * Binds a list of Games to UltimateViewAdapter, one item layout per player, with no headers in
 * use. The list passed in is kept as the same object, not copied, so changes made by its owner
 * show once the adapter is notified.
 */
package com.quanomex.dashboarda.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanomex.dashboarda.R;
import com.quanomex.dashboarda.model.Games;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;

/**
 * Leaderboard rows: place, player name and score, in the order the server sent them.
 */
public class GamesRVAdapter extends UltimateViewAdapter {
    private ArrayList<Games> mDataset;

    /**
     * The context is not kept; views are inflated from the parent's context instead.
     */
    public GamesRVAdapter(Context context, ArrayList<Games> dataset) {
        mDataset = dataset;
    }

    private static class DataObjectHolder extends UltimateRecyclerviewViewHolder {
        TextView txtRank, txtName, txtScore;

        private DataObjectHolder(View itemView) {
            super(itemView);
            txtRank = (TextView) itemView.findViewById(R.id.txtRank);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtScore = (TextView) itemView.findViewById(R.id.txtScore);
        }
    }

    @Override
    public UltimateRecyclerviewViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.games_rv_item, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Other holder types, such as the library's header or footer holders, and positions past
        // the data are left untouched.
        if (holder instanceof DataObjectHolder && position < mDataset.size()) {
            DataObjectHolder h = (DataObjectHolder) holder;
            // Rank is position plus one, so the third row shows 3. It follows list order, not the
            // score.
            h.txtRank.setText(String.valueOf(position + 1));
            h.txtName.setText(mDataset.get(position).getUserFullName());
            h.txtScore.setText(String.valueOf(mDataset.get(position).getScore()));
        }
    }

    @Override
    public int getAdapterItemCount() {
        return mDataset.size();
    }

    @Override
    public long generateHeaderId(int position) {
        // Returns the same -1 for every position, so no row gets a header id of its own.
        return -1;
    }

    @Override
    public UltimateRecyclerviewViewHolder newFooterHolder(View view) {
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public UltimateRecyclerviewViewHolder newHeaderHolder(View view) {
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // No header view is created here.
        return null;
    }
}
