/*
 * Shows a horizontal strip of station cards, each with a title and a Glide-loaded thumbnail, read
 * straight from the caller's list with no filtering. Tap handling is delegated: a click passes the
 * station to handleHorizontalRadioClick on the hosting activity when the row's context is a
 * RadioPlayerActivity or a FavouriteRadioPlayerActivity, and does nothing in any other activity.
 */
package com.rensafen.indiafmradio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.activity.FavouriteRadioPlayerActivity;
import com.rensafen.indiafmradio.activity.RadioPlayerActivity;
import com.rensafen.indiafmradio.model.Radio;

import java.util.List;

public class HorizontalRadioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM = 0;
    private Context context;
    /**
     * Held by reference, so count and binding always reflect the caller's current list contents.
     */
    private List<Radio> radioList;

    public HorizontalRadioAdapter(Context context, List<Radio> list) {
        this.context = context;
        this.radioList = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;

        // getItemViewType always returns ITEM, so a holder is always created and the null default
        // is not returned.
        switch (viewType) {
            case ITEM: {
                viewHolder = getViewHolder(parent, inflater);
                break;
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final Radio radio = radioList.get(position);
        switch (holder.getItemViewType()) {
            case ITEM:
                final RadioStationHolder stationHolder = (RadioStationHolder) holder;

                stationHolder.mRadioTitle.setText(radio.getStationTitle());

                // Same request as the station lists: grey placeholder, centre crop, full disk
                // caching and a cross-fade.
                Glide.with(context)
                        .load(radio.getImageName())
                        .apply(new RequestOptions()
                                .placeholder(new ColorDrawable(Color.GRAY))
                                .centerCrop())
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(stationHolder.mThumbnailImg);

                holder.itemView.setOnClickListener((View v) -> {
                    // The row's context is tested against RadioPlayerActivity first, then
                    // FavouriteRadioPlayerActivity; the matching activity receives the tapped
                    // station, and any other context ignores the tap.
                    if (holder.itemView.getContext() instanceof RadioPlayerActivity) {
                        ((RadioPlayerActivity) context).handleHorizontalRadioClick(radio);
                    } else if (holder.itemView.getContext() instanceof FavouriteRadioPlayerActivity) {
                        ((FavouriteRadioPlayerActivity) context).handleHorizontalRadioClick(radio);
                    }
                });

                break;
        }
    }

    @Override
    public int getItemCount() {
        return radioList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM;
    }

    private boolean isEmpty(String s) {
        if (s == null || s.length() == 0) {
            return true;
        }
        return false;
    }

    @NonNull
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View view;

        // One fixed card layout; there is no grid/list preference here.
        view = inflater.inflate(R.layout.horizontal_radio_item, parent, false);

        return new HorizontalRadioAdapter.RadioStationHolder(view);
    }

    /**
     * Caches the title and thumbnail views once per inflated card.
     */
    class RadioStationHolder extends RecyclerView.ViewHolder {
        private TextView mRadioTitle;
        private ImageView mThumbnailImg;


        public RadioStationHolder(View itemView) {
            super(itemView);

            mRadioTitle = itemView.findViewById(R.id.radio_station_title);
            mThumbnailImg = itemView.findViewById(R.id.radio_station_thumbnail);
        }
    }
}
