/*
 * Shows a list of Radio stations as RecyclerView rows, each with a title, a language label and a
 * thumbnail loaded through Glide. A click on a row hands that station back to the hosting
 * activity. The row layout is picked from an app setting each time a holder is created.
 * getItemViewType returns ITEM for every position, so creation and binding always take the ITEM
 * branch.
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
import com.rensafen.indiafmradio.activity.NavigationViewActivity;
import com.rensafen.indiafmradio.activity.VideoPlayerActivity;
import com.rensafen.indiafmradio.model.Radio;
import com.rensafen.indiafmradio.utils.AppUtils;

import java.util.List;
import java.util.Map;

public class VideoAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder> {
    private static final int ITEM = 0;
    private List<Radio> radioList;
    private Context context;
    private Map<String, String> languageMap;

    public VideoAdapter(Context context, List<Radio> radioList){
        this.context = context;
        this.radioList = radioList;
        // The map is read once here. Each bind looks up the station's language code in it, so a
        // code that is not in the map passes null to setText.
        languageMap = NavigationViewActivity.getLanguageMap();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case ITEM:
                holder = getViewHolder(parent, inflater);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Radio radio = radioList.get(position);
        switch (getItemViewType(position)) {
            case ITEM:
                VideoHolder videoHolder = (VideoHolder) holder;
                videoHolder.mRadioTitle.setText(radio.getStationTitle());
                videoHolder.mRadioLanguage.setText(languageMap.get(radio.getLanguage()));
                // A gray placeholder shows until the image arrives. DiskCacheStrategy.ALL keeps
                // both the source and the cropped result on disk, and the crossfade blends the
                // image in over the placeholder.
                Glide.with(context).load(radio.getImageName())
                        .apply(new RequestOptions().placeholder(new ColorDrawable(Color.GRAY))
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(videoHolder.mThumbnailImg);

                // The listener is set again on every bind because holders are recycled, and the
                // lambda captures this position's radio. The cast needs the context to be a
                // VideoPlayerActivity, or a click throws ClassCastException.
                holder.itemView.setOnClickListener(v-> {
                    ((VideoPlayerActivity)context).handleVideoClick(radio);
                });
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return radioList.size();
    }

    private boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
    @NonNull
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        /*Inflate a grid or list item layout depending on the view type
         * stored in the app settings. Anything other than grid uses the list layout.
         * */
        View view;
        // The setting is read for each new holder, and equals is called on its value, so
        // getViewType must not return null.
        if(AppUtils.getViewType(context).equals("viewTypeGrid")) {
            view = inflater.inflate(R.layout.radio_item_grid, parent, false);
        } else {
            view = inflater.inflate(R.layout.radio_item_list, parent, false);
        }
        return new VideoAdapter.VideoHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type means every recycled holder fits every position.
        return ITEM;
    }

    /**
     * Holds the three views found once per inflated row, so that binding does not repeat the
     * lookups.
     */
    class VideoHolder extends RecyclerView.ViewHolder{
        private TextView mRadioTitle;
        private ImageView mThumbnailImg;
        private TextView mRadioLanguage;

        public VideoHolder(View itemView){
            super(itemView);

            // These ids must exist in both the grid and list layouts. Otherwise findViewById
            // returns null and binding fails.
            mRadioTitle = itemView.findViewById(R.id.radio_station_title);
            mThumbnailImg = itemView.findViewById(R.id.radio_station_thumbnail);
            mRadioLanguage = itemView.findViewById(R.id.radio_station_language);
        }
    }
}
