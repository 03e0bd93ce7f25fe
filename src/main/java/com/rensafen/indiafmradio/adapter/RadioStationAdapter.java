/*
 * Displays a section's radio stations as grid or list cells showing title and language, and
 * searches across every station in the app rather than only this section. radioList holds the
 * section; searchList holds the rows shown and is refilled by setSearchData, clearData and the
 * filter. The static CURRENT_MODE records whether searchList holds the section (NORMAL_MODE) or
 * MainActivity.allRadioList (SEARCH_MODE): setSearchData switches to SEARCH_MODE only from
 * NORMAL_MODE, and clearData switches back. A tap opens a video player for "livenews" stations and
 * the radio player otherwise, after a confirmation dialog if RadioService is recording a different
 * station.
 */
package com.rensafen.indiafmradio.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.activity.MainActivity;
import com.rensafen.indiafmradio.activity.NavigationViewActivity;
import com.rensafen.indiafmradio.activity.RadioPlayerActivity;
import com.rensafen.indiafmradio.activity.VideoPlayerActivity;
import com.rensafen.indiafmradio.model.Radio;
import com.rensafen.indiafmradio.player.RadioService;
import com.rensafen.indiafmradio.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RadioStationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    public static final String NORMAL_MODE = "NORMAL_MODE";
    public static final String SEARCH_MODE = "SEARCH_MODE";
    /**
     * Static, so one mode is shared by every adapter instance. Each constructor resets it to
     * NORMAL_MODE, so the most recently built adapter sets the mode for all of them.
     */
    public static String CURRENT_MODE = "";

    private static final int ITEM = 0;
    private static final int ADVERTISEMENT = 1;
    private Context context;
    private String radioStationType;
    /**
     * radioList is the caller's section list kept by reference. searchList is this adapter's own
     * list of displayed rows, filled from either radioList or the app-wide list.
     */
    private List<Radio> radioList, searchList = new ArrayList<>();
    private ValueFilter valueFilter;
    private Map<String, String> languageMap;
    /**
     * Held by performFiltering while it reads searchList or MainActivity.allRadioList on the
     * worker thread.
     */
    private final Object mLock = new Object();

    public RadioStationAdapter(Context context, String radioStationType, List<Radio> list) {
        this.context = context;
        this.radioStationType = radioStationType;
        this.radioList = list;
        searchList.addAll(list);
        languageMap = NavigationViewActivity.getLanguageMap();
        CURRENT_MODE = NORMAL_MODE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;

        // getItemViewType returns ITEM for every position, so a holder is always created here.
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

        // Positions index searchList, which in SEARCH_MODE may hold stations from outside this
        // section.
        final Radio radio = searchList.get(position);
        switch (holder.getItemViewType()) {
            case ITEM:
                final RadioStationHolder stationHolder = (RadioStationHolder) holder;

                stationHolder.mRadioTitle.setText(radio.getStationTitle());
                // Shows the text mapped from the station's language code in
                // NavigationViewActivity's map. A code with no entry sets null text, which leaves
                // the label empty.
                stationHolder.mRadioLanguage.setText(languageMap.get(radio.getLanguage()));

                Glide.with(context)
                        .load(radio.getImageName())
                        .apply(new RequestOptions()
                                .placeholder(new ColorDrawable(Color.GRAY))
                                .centerCrop())
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(stationHolder.mThumbnailImg);

                holder.itemView.setOnClickListener((View v) -> {
                    // When RadioService reports recording and its playing stream URL differs from
                    // this row's, the dialog names the playing station first. A tap on the station
                    // being recorded opens it directly.
                    if (RadioService.getRecordingStatus() && !RadioService.getInstance().getPlayingRadio().getStreamUrl().equals(radio.getStreamUrl())) {
                        activeRecordingDialog(RadioService.getInstance().getPlayingRadio().getStationTitle(), (RadioStationHolder) holder, radio);
                    } else {
                        onItemClick((RadioStationHolder) holder, radio);
                    }
                });

                break;
        }
    }

    @Override
    public int getItemCount() {
        return searchList.size();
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

    public void onItemClick(RadioStationHolder holder, Radio radio) {
        Intent intent;
        // Exactly "livenews" selects VideoPlayerActivity; any other station type selects
        // RadioPlayerActivity. Both receive the type and the stream URL and are started for result
        // with code 1 from the row's Activity context.
        if (radio.getStationType().equals("livenews")) {
            intent = new Intent(holder.itemView.getContext(), VideoPlayerActivity.class);
        } else {
            intent = new Intent(holder.itemView.getContext(), RadioPlayerActivity.class);
        }

        intent.putExtra("radioStationType", radio.getStationType());
        intent.putExtra("currentRadioStationUrl", radio.getStreamUrl());
        ((Activity) holder.itemView.getContext()).startActivityForResult(intent, 1);

        AppUtils.animateTransition(context);
    }

    /**
     * Yes sets RadioService's stop-recording flag and then opens the tapped station through
     * onItemClick; No only dismisses the dialog.
     */
    public void activeRecordingDialog(String message, RadioStationHolder holder, Radio radio) {
        LayoutInflater inflater = LayoutInflater.from(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = inflater.inflate(R.layout.dialog_active_recording, null);
        TextView name = view.findViewById(R.id.dialog_active_recording_name);
        name.setText(String.format(context.getResources().getString(R.string.active_recording_message), message));
        builder.setView(view).setPositiveButton(R.string.yes, (dialog, which) -> {
            RadioService.setStopRecording(true);
            onItemClick(holder, radio);
        });
        builder.setNegativeButton(R.string.no, (dialog, which) -> {

        });
        builder.show();
    }

    @NonNull
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View view;
        // Only the exact value "viewTypeGrid" gives the grid cell. The layout is fixed when the
        // holder is inflated, so already-created holders keep their old shape.
        if (AppUtils.getViewType(context).equals("viewTypeGrid")) {
            view = inflater.inflate(R.layout.radio_item_grid, parent, false);
        } else {
            view = inflater.inflate(R.layout.radio_item_list, parent, false);
        }

        return new RadioStationHolder(view);
    }

    class RadioStationHolder extends RecyclerView.ViewHolder {
        private TextView mRadioTitle;
        private TextView mRadioLanguage;
        private ImageView mThumbnailImg;


        public RadioStationHolder(View itemView) {
            super(itemView);

            mRadioTitle = itemView.findViewById(R.id.radio_station_title);
            mRadioLanguage = itemView.findViewById(R.id.radio_station_language);
            mThumbnailImg = itemView.findViewById(R.id.radio_station_thumbnail);
        }
    }

    @Override
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    /**
     * Restores the section by refilling searchList from radioList and sets the shared mode back to
     * NORMAL_MODE.
     */
    public void clearData() {
        if (searchList != null) {
            searchList.clear();
            searchList.addAll(radioList);
            notifyDataSetChanged();
            CURRENT_MODE = NORMAL_MODE;
        }
    }

    public void setSearchData() {
        // Loads every station from MainActivity.allRadioList for searching. The NORMAL_MODE check
        // makes repeated calls do nothing until clearData resets the mode, so rows narrowed by the
        // filter are not overwritten.
        if (searchList != null && CURRENT_MODE.equals(NORMAL_MODE)) {
            searchList.clear();
            searchList.addAll(MainActivity.allRadioList);
            notifyDataSetChanged();
            CURRENT_MODE = SEARCH_MODE;
        }
    }

    /*=====LOGIC  -START  ----SEARCH FUNCTION*/
    private class ValueFilter extends Filter {
        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            // An empty query hands back the items of searchList unchanged.
            if (constraint == null || constraint.length() == 0) {

                synchronized (mLock) {
                    // A copy, since publishResults clears searchList before adding the results.
                    results.values = new ArrayList<>(searchList);
                    results.count = searchList.size();
                }
            } else {
                synchronized (mLock) {
                    /*===FILTER START*/
                    String filterPattern = constraint.toString().trim().replaceAll("\\s+", " ").toLowerCase();
                    // Searches the app-wide list rather than radioList or searchList, so every
                    // query starts from all stations, whatever earlier query narrowed the rows.
                    int len = MainActivity.allRadioList.size();
                    // Keyed by normalised title, so results are sorted alphabetically, and
                    // stations whose titles normalise to the same text collapse into the one found
                    // last.
                    TreeMap<String, Radio> searchFields = new TreeMap<String, Radio>();
                    for (int i = 0; i < len; i++) {
                        final Radio station = MainActivity.allRadioList.get(i);
                        String title = station.getStationTitle().trim().replaceAll("\\s+", " ").toLowerCase();
                        if (title.contains(filterPattern)) {
                            searchFields.put(title, station);
                        }
                    }
                    Collection<Radio> searchingResults = searchFields.values();
                    ArrayList<Radio> searchedResults = new ArrayList<>(searchingResults);
                    results.values = searchedResults;
                    results.count = searchedResults.size();
                }
            }
            return results;
        }

        //Invoked in the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Matches replace searchList's contents. No matches empty it, leaving an empty list
            // until clearData or setSearchData refills it.
            if (results != null && results.values != null && results.count > 0) {
                ArrayList<Radio> foundItem = (ArrayList<Radio>) results.values;
                if (searchList != null) {
                    searchList.clear();
                    notifyDataSetChanged();
                }
                searchList.addAll(foundItem);
                notifyItemRangeInserted(0, results.count);
            } else {
                searchList.clear();
                notifyDataSetChanged();
            }
        }
    }
    /*SEARCH FUNCTION END-----*/
}
