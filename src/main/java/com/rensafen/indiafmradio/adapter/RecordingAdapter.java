/*
 * Shows a list of audio recordings, each row offering playback, a favourite toggle, rename,
 * delete, a cutter screen and multi-select deletion. The rows come from searchList, a private and
 * possibly filtered copy of the shared static Mp3Service.recorderList. resetData rebuilds
 * recorderList from MediaStore audio rows or from favourite recordings in the database, depending
 * on recordingScreenType, and clearData then copies it into searchList. Every mutation here
 * (delete, rename, leaving multi-select) runs resetData and then clearData on the main thread
 * before notifying. A long press opens a contextual action mode whose callbacks flip multiSelect,
 * which disables taps and long presses on rows until the mode ends.
 */
package com.rensafen.indiafmradio.adapter;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.InterstitialAd;
import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.activity.RecordingCutterActivity;
import com.rensafen.indiafmradio.dao.DatabaseHelper;
import com.rensafen.indiafmradio.fragment.SubPlayerFragment;
import com.rensafen.indiafmradio.model.FavouriteRecording;
import com.rensafen.indiafmradio.model.Recorder;
import com.rensafen.indiafmradio.player.Mp3Service;
import com.rensafen.indiafmradio.player.RadioService;
import com.rensafen.indiafmradio.utils.App;
import com.rensafen.indiafmradio.utils.AppUtils;
import com.rensafen.indiafmradio.utils.Constants;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

/**
 * The Filterable search narrows searchList only; recorderList stays the full source that filtering
 * and clearData read from.
 */
public class RecordingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Only ValueFilter synchronizes on this lock, around its reads in performFiltering; the other
     * methods touch searchList without it.
     */
    private final Object mLock = new Object();
    Context context;
    App application;
    private Handler handler;
    /**
     * These ad objects are created anew on every showInterstileAds call and handed to AppUtils, so
     * they only hold the most recent request.
     */
    private InterstitialAd adMobInterstitial;
    private com.facebook.ads.InterstitialAd facebookInterstitialAd;
    /**
     * The rows actually shown. Every position passed in by RecyclerView and captured by row
     * listeners indexes this list, not recorderList.
     */
    private List<Recorder> searchList = new ArrayList<>();
    private ValueFilter valueFilter;
    private Runnable handlerTask;
    /**
     * Selects the source used by resetData: "recordingScreen" reads MediaStore and
     * "favouriteRecordingScreen" reads the favourites table. Any other value makes resetData do
     * nothing.
     */
    private String recordingScreenType;
    /**
     * True from onCreateActionMode until onDestroyActionMode; while it is set, row taps do not
     * play and long presses are not consumed.
     */
    private boolean multiSelect = false;
    /**
     * The only view type; getItemViewType returns it for every position.
     */
    private static final int ITEM = 0;
    /**
     * Remembers whether select_all last checked or unchecked every row, so the same menu item
     * toggles between the two.
     */
    private boolean isAllSelected = false;

    /**
     * Rows are taken from whatever Mp3Service.recorderList holds at construction. resetData is not
     * called here, so the caller must have filled that list first.
     */
    public RecordingAdapter(Context context, String recordingScreenType, App application) {
        this.context = context;
        this.recordingScreenType = recordingScreenType;
        this.application = application;

        searchList.addAll(Mp3Service.recorderList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for an unknown view type, which cannot occur while getItemViewType
        // always returns ITEM.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ITEM:
                viewHolder = getViewHolder(parent, inflater);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Title and path are read once per bind, and the listeners below capture them together
        // with position.
        final String title = searchList.get(position).getFileDisplayName();
        final String filePath = searchList.get(position).getFilePath();
        switch (getItemViewType(position)) {
            case ITEM:
                final RecordingHolder itemHolder = (RecordingHolder) holder;
                itemHolder.mp3Title.setText(title);

                try {
                    // The async database task is started and then blocked on with get(), so the
                    // favourite lookup by file path finishes on the binding thread before the icon
                    // is chosen. If it fails or is interrupted, the recycled view keeps whichever
                    // icon it last had.
                    boolean status = application.getDatabase().dbOperationSuccess(new DatabaseHelper.FindByRecordingTitle(application, filePath).execute().get());
                    if (status == true) {
                        //set selected
                        itemHolder.favourites.setBackgroundResource(R.drawable.favourite);
                    } else {
                        //set unselected
                        itemHolder.favourites.setBackgroundResource(R.drawable.not_favourite);
                    }
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Rows marked visible are in multi-select: the checkbox replaces the overflow
                // button, so a row never shows both.
                if (searchList.get(position).isVisible()) {
                    itemHolder.checkBox.setVisibility(View.VISIBLE);
                    itemHolder.overflowButton.setVisibility(View.GONE);
                } else {
                    itemHolder.checkBox.setVisibility(View.GONE);
                    itemHolder.overflowButton.setVisibility(View.VISIBLE);
                }

                if (searchList.get(position).isChecked()) {
                    itemHolder.checkBox.setChecked(true);
                } else {
                    itemHolder.checkBox.setChecked(false);
                }

                // The click target is the checkbox itself, so findViewById returns it. Its new
                // state is copied into the Recorder because rebinding and the delete action read
                // isChecked from the model, not from the view.
                itemHolder.checkBox.setOnClickListener(v -> {
                    CheckBox check = v.findViewById(R.id.mp3_checkbox);
                    if (check.isChecked()) {
                        itemHolder.checkBox.setChecked(true);
                        searchList.get(position).setChecked(true);
                    } else {
                        itemHolder.checkBox.setChecked(false);
                        searchList.get(position).setChecked(false);
                    }
                });

                itemHolder.favourites.setOnClickListener(v -> {
                    try {
                        // The toggle queries the database again instead of trusting the icon, so
                        // it flips whatever is stored for this path. The icon only changes when
                        // the add or remove task reports success.
                        boolean isAlreadyExist = application.getDatabase().dbOperationSuccess(new DatabaseHelper.FindByRecordingTitle(application, filePath).execute().get());
                        if (isAlreadyExist) {
                            boolean status = application.getDatabase().dbOperationSuccess(new DatabaseHelper.RemoveRecordingFavourite(application, filePath).execute().get());
                            if (status == true) {
                                application.logEvent(title, title, "Removed Favourite Recording", "select_content");
                                //set unselected
                                itemHolder.favourites.setBackgroundResource(R.drawable.not_favourite);
                            }
                        } else {
                            boolean status = application.getDatabase().dbOperationSuccess(new DatabaseHelper.AddRecordingFavourite(application, filePath).execute().get());
                            if (status == true) {
                                application.logEvent(title, title, "Added Favourite Recording", "select_content");
                                //set selected
                                itemHolder.favourites.setBackgroundResource(R.drawable.favourite);
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                });

                // Every row loads the same remote image. Caching with DiskCacheStrategy.ALL avoids
                // refetching it, and the circle crop is applied after the center crop.
                Glide.with(context.getApplicationContext())
                        .load("https://media.example/mp3.png")
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop())
                        .apply(RequestOptions.circleCropTransform())
                        .transition(new DrawableTransitionOptions().crossFade())
                        .into(itemHolder.mThumbnailImg);

                // A tap plays the recording and may then show an interstitial ad; in multi-select
                // it does nothing, leaving row selection to the checkbox.
                holder.itemView.setOnClickListener(v -> {
                    if (!multiSelect) {
                        playAudio(position);
                        showInterstitile();
                    }
                });

                // A long press on the recording whose name matches Mp3Service's playing song is
                // refused with a warning, unless the sub-player's current service is a
                // RadioService. Returning true consumes the press; in multi-select false is
                // returned so the press is left unhandled.
                holder.itemView.setOnLongClickListener(v -> {
                    if (!multiSelect) {
                        String songInUse = Mp3Service.getPlayingSongName();
                        if (searchList.get(position).getFileDisplayName().equals(songInUse) && (SubPlayerFragment.getService() == null || !(SubPlayerFragment.getService() instanceof RadioService))) {
                            String message = String.format(context.getResources().getString(R.string.cannot_select_item_in_use), searchList.get(position).getFileDisplayName());
                            Toasty.warning(context.getApplicationContext(), message, Toast.LENGTH_LONG, true).show();
                        } else {
                            // Rebuilding from storage and copying into searchList drops any active
                            // filter. Every row then shows its checkbox, and only the pressed
                            // recording, found again by its path, is checked.
                            String pressedPath = searchList.get(position).getFilePath();
                            resetData();
                            clearData();
                            for (int i = 0; i < searchList.size(); i++) {
                                searchList.get(i).setVisible(true);
                                searchList.get(i).setChecked(searchList.get(i).getFilePath().equals(pressedPath));
                            }
                            // The list is redrawn with checkboxes before the action mode starts;
                            // its onCreateActionMode is what sets multiSelect.
                            RecordingAdapter.this.notifyDataSetChanged();
                            ((AppCompatActivity) v.getContext()).startSupportActionMode(actionModeCallbacks);
                        }
                        return true;
                    }
                    return false;
                });

                itemHolder.overflowButton.setOnClickListener(v -> {
                    // The themed wrapper gives the popup the PopupMenu style instead of the
                    // activity's default.
                    Context wrapper = new ContextThemeWrapper(context, R.style.PopupMenu);
                    PopupMenu overflowMenu = new PopupMenu(wrapper, v);
                    overflowMenu.setOnMenuItemClickListener(item -> {
                        switch (item.getItemId()) {
                            case R.id.overflow_rename:
                                renameDialog(searchList.get(position).getFileDisplayName(), searchList.get(position).getFilePath());
                                break;
                            case R.id.overflow_delete:
                                deleteDialog(searchList.get(position).getFilePath());
                                break;
                            case R.id.overflow_recording_cutter:
                                // A playing radio stream is paused before the cutter opens; the
                                // check compares the service's status string with
                                // "PlaybackStatus_PLAYING".
                                if (RadioService.getInstance() != null && RadioService.getInstance().getPlayerStatus().equals("PlaybackStatus_PLAYING")) {
                                    RadioService.getInstance().pause();
                                }

                                Intent intent = new Intent(context, RecordingCutterActivity.class);
                                // The extra holds the row's position in Mp3Service.recorderList
                                // as an int, not a name; position itself counts the filtered rows.
                                intent.putExtra("selectedRecordingName", Mp3Service.recorderList.indexOf(searchList.get(position)));
                                // NEW_TASK allows starting from a non-activity context, and
                                // CLEAR_TOP reuses an existing cutter instance by finishing the
                                // activities above it.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                AppUtils.animateTransition(context);
                                application.logEvent(searchList.get(position).getFileDisplayName(), searchList.get(position).getFileDisplayName(), "Recording Cutter", "select_content");
                                break;
                        }
                        return true;
                    });
                    overflowMenu.inflate(R.menu.mp3_overflow_menu);
                    overflowMenu.show();
                });

                break;
        }
    }

    /**
     * Ads are considered only when online and the activity count is positive. The first
     * interstitial is shown as soon as it has not been displayed. The second waits until the count
     * reaches at least 5: with the first already shown, a count of 3 shows nothing and a count of
     * 5 shows the ad.
     */
    public void showInterstitile() {
        if (AppUtils.isOnline(context) && AppUtils.getNumberOfActivity(context) > 0) {
            if (!AppUtils.isFirstInterstileDisplayed(context)) {
                showInterstileAds();
            } else if (!AppUtils.isSecondInterstileDisplayed(context)) {
                if (AppUtils.getNumberOfActivity(context) >= 5)
                    showInterstileAds();
            }
        }
    }

    public void showInterstileAds() {
        // Any exception while building or showing ads is swallowed, so ad failures never reach the
        // row click that triggered them.
        try {
            if (Constants.showAds && Constants.showIntersialAds) {
                facebookInterstitialAd = new com.facebook.ads.InterstitialAd(context, context.getString(R.string.facebook_intersial_ads_id));
                adMobInterstitial = new InterstitialAd(context);
                adMobInterstitial.setAdUnitId(context.getResources().getString(R.string.admob_intersial_ad_unit_id));
                AppUtils.showFacebookIntersialAds(context, facebookInterstitialAd, adMobInterstitial);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The chosen Recorder is saved to shared preferences first, the radio service is stopped so
     * only one source plays, and then Mp3Service toggles playback from the default position. An
     * empty list is ignored, but pos must be a valid index into searchList.
     */
    public void playAudio(int pos) {
        if (searchList != null && searchList.size() > 0) {
            AppUtils.saveRecorderDataToSharedPrefrence(context, searchList.get(pos));

            if (RadioService.getInstance() != null) {
                RadioService.getInstance().stop();
            }

            Mp3Service.getInstance().playOrPause(searchList.get(pos), false, Constants.DEFAULT_PLAYING_POSITION);
            application.logEvent(searchList.get(pos).getFileDisplayName(), searchList.get(pos).getFileDisplayName(), "Recording Play", "select_content");
        }
    }

    public void activeRecordingDialog(String mp3Title, int pos) {
        LayoutInflater inflater = LayoutInflater.from(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = inflater.inflate(R.layout.dialog_active_recording, null);
        final TextView mp3Name = view.findViewById(R.id.dialog_active_recording_name);

        // The title is wrapped in a font tag inside the formatted message, so it is parsed as
        // HTML. N and below use the older single-argument fromHtml, while later releases pass
        // FROM_HTML_MODE_LEGACY.
        String dialogMessage = String.format(context.getResources().getString(R.string.active_recording_message), "<font color='#000000'>" + mp3Title + "</font>");
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            mp3Name.setText(Html.fromHtml(dialogMessage));
        } else {
            mp3Name.setText(Html.fromHtml(dialogMessage, Html.FROM_HTML_MODE_LEGACY));
        }

        builder.setView(view);
        // Confirming raises the stop-recording flag on RadioService before starting playback of
        // the row at pos.
        builder.setPositiveButton(R.string.yes, (dialog, id) -> {
            RadioService.setStopRecording(true);
            playAudio(pos);
        });
        builder.setNegativeButton(R.string.no, (dialog, id) -> {

        });
        builder.show();
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, omitting hours when zero. For example,
     * 3,725,000 ms gives 3725 s, which is 1 h 2 min 5 s, formatted as "1:02:05", while 65,000 ms
     * gives "01:05". The default locale decides the digits used.
     */
    private String stringForTime(int timeMs) {
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    private int getMp3Duration(String title) {
        try {
            // The file is switched to the .mp3 extension so the retriever can open the fixed path
            // under IndiaFMRadio, and it is switched back to .m3u8 after reading.
            AppUtils.renameFileExtension(title, ".mp3");
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "IndiaFMRadio" + File.separator + title + ".mp3");

            // The metadata duration is a millisecond string; a missing value makes parseInt throw,
            // and the catch rethrows that unchanged.
            int duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            mmr.release();
            AppUtils.renameFileExtension(title, ".m3u8");
            return duration;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable is thrown as is. At the call
        // site T is inferred as RuntimeException, so callers need no throws clause, and the
        // declared return type only lets them write throw.
        throw (T) thrown;
    }

    /**
     * Converts bytes to mebibytes by dividing by 1,048,576, rounded to two decimals. For example,
     * 1,572,864 bytes gives 1.5 and the text "1.5 mb", and 5,242,880 bytes gives "5 mb". The file
     * is renamed to .mp3 to be measured and then back to .m3u8.
     */
    private String getFileSize(String title) {
        AppUtils.renameFileExtension(title, ".mp3");
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "IndiaFMRadio" + File.separator + title + ".mp3");
        Float length = Float.valueOf(file.length());
        Float value = length / Float.valueOf(1024 * 1024);
        AppUtils.renameFileExtension(title, ".m3u8");
        return new DecimalFormat("#.##").format(value) + " mb";
    }

    /**
     * Confirming does nothing when the file is already gone. Otherwise a media scan of the storage
     * root is requested, and the file and its MediaStore row are removed only in the scan's
     * completion callback.
     */
    public void deleteDialog(final String filePath) {
        LayoutInflater inflater = LayoutInflater.from(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = inflater.inflate(R.layout.dialog_delete_recording, null);
        final TextView fileName = view.findViewById(R.id.dialog_delete_recording_message);
        fileName.setText(filePath);

        builder.setView(view);
        builder.setPositiveButton(R.string.delete, (dialog, id) -> {
            final File file = new File(filePath);
            if (file.exists()) {
                try {
                    MediaScannerConnection.scanFile(context, new String[]{Environment.getExternalStorageDirectory().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            file.delete();
                            String[] projection = {MediaStore.Audio.Media._ID};
                            // The path is bound through the ? placeholder, so characters in it are
                            // not read as SQL.
                            String selection = MediaStore.Audio.Media.DATA + " = ?";
                            String[] selectionArgs = {filePath};
                            Uri queryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                            ContentResolver contentResolver = context.getContentResolver();
                            Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);

                            // If MediaStore has no row for the path, only the file itself is
                            // deleted.
                            if (c.moveToFirst()) {
                                long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                                Uri deleteUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                                contentResolver.delete(deleteUri, null, null);
                            }

                            c.close();

                            // Adapter changes must happen on the UI thread, so the rebuild is
                            // posted to the main looper instead of running in the scan callback.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    resetData();
                                    clearData();
                                    // The favourite for the deleted path is removed without
                                    // waiting for the task's result.
                                    new DatabaseHelper.RemoveRecordingFavourite(application, filePath).execute();
                                    RecordingAdapter.this.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(R.string.dialog_generic_button_cancel, (dialog, id) -> {

        });
        builder.show();
    }

    /**
     * The new path keeps the old folder and always ends in .mp3. For example, "dir/old.mp3"
     * renamed to "new" becomes "dir/new.mp3". Blank names are rejected with an error, an unchanged
     * name does nothing, and an existing target file stops the rename with an error.
     */
    public void renameDialog(final String oldFileName, final String filePath) {
        LayoutInflater inflater = LayoutInflater.from(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = inflater.inflate(R.layout.dialog_rename_station, null);
        final EditText stationName = view.findViewById(R.id.dialog_rename_station_input);
        stationName.setText(oldFileName);

        builder.setView(view);
        builder.setPositiveButton(R.string.dialog_button_rename, (dialog, id) -> {

            final String newFileName = stationName.getText().toString();
            if (newFileName.trim().length() > 0) {
                if (!newFileName.equals(oldFileName)) {
                    final File oldFile = new File(filePath);

                    int lastSlashIndex = filePath.lastIndexOf("/");
                    String folderPath = filePath.substring(0, lastSlashIndex + 1);
                    String newFilePath = folderPath + newFileName + ".mp3";
                    final File newFile = new File(newFilePath);

                    if (newFile.exists()) {
                        String message = String.format(context.getResources().getString(R.string.file_already_exist), newFileName);
                        Toasty.error(context.getApplicationContext(), message, Toast.LENGTH_LONG, true).show();
                    } else {
                        try {
                            MediaScannerConnection.scanFile(context, new String[]{Environment.getExternalStorageDirectory().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {

                                    String[] projection = {MediaStore.Audio.Media._ID};
                                    String selection = MediaStore.Audio.Media.DATA + " = ?";
                                    String[] selectionArgs = {filePath};
                                    Uri queryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                                    ContentResolver contentResolver = context.getContentResolver();
                                    Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);

                                    // The MediaStore row is pointed at the new path before the
                                    // file is renamed on disk. A path with no row still gets
                                    // renamed.
                                    if (c.moveToFirst()) {
                                        long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                                        Uri updateUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                                        ContentValues values = new ContentValues();
                                        int lastSlashIndex = filePath.lastIndexOf("/");
                                        String folderPath = filePath.substring(0, lastSlashIndex + 1);
                                        String newPath = folderPath + newFileName + ".mp3";
                                        values.put(MediaStore.Audio.Media.DATA, newPath);
                                        contentResolver.update(updateUri, values, null, null);
                                    }

                                    c.close();

                                    oldFile.renameTo(newFile);
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            resetData();
                                            clearData();
                                            // The favourite is removed under the old path and not
                                            // added under the new one, so the renamed recording
                                            // shows as not favourite.
                                            new DatabaseHelper.RemoveRecordingFavourite(application, filePath).execute();
                                            RecordingAdapter.this.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                Toasty.error(context.getApplicationContext(), context.getApplicationContext().getResources().getString(R.string.enter_valid_name), Toast.LENGTH_SHORT, true).show();
            }
        });
        builder.setNegativeButton(R.string.dialog_generic_button_cancel, (dialog, id) -> {

        });

        builder.show();
    }

    /**
     * Replaces Mp3Service.recorderList with a freshly built list and never touches searchList, so
     * callers follow it with clearData. The old list is cleared first, which also empties it for
     * anything else still holding that reference.
     */
    public void resetData() {
        if (recordingScreenType.equals("recordingScreen")) {
            //Get All Recordings From Storage
            Uri mp3ListUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projectionMp3 = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST};
            // No selection is passed, so every external audio row is listed, not only files this
            // app recorded.
            Cursor mp3Cursor = context.getContentResolver().query(mp3ListUri, projectionMp3, null, null, null);
            if (Mp3Service.recorderList != null) {
                Mp3Service.recorderList.clear();
            }
            Mp3Service.recorderList = new ArrayList();
            if (mp3Cursor != null) {
                try {
                    while (mp3Cursor.moveToNext()) {
                        String itemName = mp3Cursor.getString(0);
                        // A row without a path is skipped, as in RecordingActivity.
                        if (itemName == null) {
                            continue;
                        }
                        // The display name is the last path segment with every ".mp3" occurrence
                        // removed. For example, "Music/Song.mp3" becomes "Song". Rows whose name
                        // ends up empty are skipped.
                        itemName = itemName.substring(itemName.lastIndexOf("/") + 1);
                        itemName = itemName.replace(".mp3", "");

                        if (itemName.length() > 0) {
                            Recorder recorder = new Recorder();
                            recorder.setFileDisplayName(itemName);
                            recorder.setFilePath(mp3Cursor.getString(0));
                            recorder.setVisible(false);
                            recorder.setChecked(false);
                            recorder.setImageName("mp3");

                            Mp3Service.recorderList.add(recorder);
                        }
                    }
                } catch (Exception e) {
                } finally {
                    mp3Cursor.close();
                }
            }
        } else if (recordingScreenType.equals("favouriteRecordingScreen")) {
            // Favourite rows are keyed by file path: the name is its last part, as in
            // RecordingActivity.
            Mp3Service.recorderList = new ArrayList();

            List<FavouriteRecording> list = null;
            try {
                // The favourites fetch runs as an async task but is blocked on with get(). On
                // failure the list stays null and recorderList stays empty.
                list = new DatabaseHelper.FetchAllFavouriteRecordings(application).execute().get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    Recorder recorder = new Recorder();
                    AppUtils.renameFileExtension(list.get(i).getSongTitle(), ".m3u8");
                    // Unlike the storage branch, the name here keeps its extension, because only
                    // the text after the last slash is taken.
                    recorder.setFileDisplayName(list.get(i).getSongTitle().substring(list.get(i).getSongTitle().lastIndexOf("/") + 1));
                    recorder.setFilePath(list.get(i).getSongTitle());
                    recorder.setVisible(false);
                    recorder.setChecked(false);
                    recorder.setFileExtension(".m3u8");
                    recorder.setImageName("mp3");
                    Mp3Service.recorderList.add(recorder);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shown rows, so it shrinks while a filter is active.
        return searchList.size();
    }

    @NonNull
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.recording_item_list, parent, false);
        return new RecordingHolder(view);
    }

    @Override
    public Filter getFilter() {
        // One filter is created lazily and reused for every query.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    /**
     * Despite its name, this refills searchList from recorderList, which drops any active filter,
     * and notifies the adapter. A null recorderList would make addAll throw.
     */
    public void clearData() {
        if (searchList != null) {
            searchList.clear();
            searchList.addAll(Mp3Service.recorderList);
            RecordingAdapter.this.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM;
    }

    /**
     * Caches the row's child views once, so each bind avoids repeated findViewById lookups.
     */
    class RecordingHolder extends RecyclerView.ViewHolder {
        private TextView mp3Title;
        private ImageView mThumbnailImg;
        private CheckBox checkBox;
        private ImageButton overflowButton;
        private ImageView favourites;

        public RecordingHolder(View itemView) {
            super(itemView);
            mp3Title = itemView.findViewById(R.id.mp3_title);
            mThumbnailImg = itemView.findViewById(R.id.mp3_thumbnail);
            checkBox = itemView.findViewById(R.id.mp3_checkbox);
            overflowButton = itemView.findViewById(R.id.overflow_button);
            favourites = itemView.findViewById(R.id.favourite);
        }
    }

    /**
     * performFiltering runs on the filter's worker thread and publishResults on the UI thread, so
     * only publishResults touches the adapter.
     */
    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults results = new Filter.FilterResults();
            if (constraint != null && constraint.length() != 0) {
                synchronized (mLock) {
                    // The query and each name are trimmed, have runs of whitespace collapsed to
                    // one space, and are lowercased before a substring test. For example, "
                    // Morning   Show" becomes "morning show" and matches "Morning Show 2".
                    String filterString = constraint.toString().trim().replaceAll("\\s+", " ").toLowerCase();

                    ArrayList arrayList = new ArrayList<>(Mp3Service.recorderList);

                    final int count = arrayList.size();

                    // Matches are keyed by the normalized name, so results come out in
                    // alphabetical order. Recordings whose normalized names are equal collapse to
                    // the last one found.
                    TreeMap tmap = new TreeMap();

                    for (int i = 0; i < count; i++) {
                        final Recorder recorder = (Recorder) arrayList.get(i);
                        final String fileDisplayName = recorder.getFileDisplayName().trim().replaceAll("\\s+", " ").toLowerCase();

                        if (fileDisplayName.contains(filterString)) {
                            tmap.put(fileDisplayName, recorder);
                        }
                    }
                    Collection collection = tmap.values();
                    ArrayList newValues = new ArrayList(collection);
                    results.values = newValues;
                    results.count = newValues.size();
                }
            } else {
                synchronized (mLock) {
                    // Copy, since publishResults clears searchList before adding the results
                    results.values = new ArrayList<>(searchList);
                    results.count = searchList.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // No matches, or no result object, empties the visible list.
            if (results == null || results.values == null || results.count <= 0) {
                searchList.clear();
                notifyDataSetChanged();
                return;
            }
            List filteredRecordings = (ArrayList) results.values;
            if (searchList != null) {
                searchList.clear();
                notifyDataSetChanged();
            }

            searchList.addAll(filteredRecordings);

            // The list was cleared and notified above, so the new rows are announced as an
            // insertion at index 0.
            notifyItemRangeInserted(0, results.count);
        }
    }

    /**
     * Drives the contextual bar opened by a long press. Its lifetime brackets multiSelect, and
     * ending it by any path rebuilds the rows with checkboxes hidden.
     */
    private ActionMode.Callback actionModeCallbacks = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            multiSelect = true;
            MenuInflater menuInflater = mode.getMenuInflater();
            menuInflater.inflate(R.menu.contextual_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.item_delete:
                    // Only checked rows in searchList are deleted. A row named like the playing
                    // song is refused with an error. Other rows whose file exists go through the
                    // same scan-then-delete path as deleteDialog, each posting its own rebuild
                    // when its scan completes.
                    for (final Recorder recorder : searchList) {
                        if (recorder.isChecked()) {
                            if (recorder.getFileDisplayName().equals(Mp3Service.getPlayingSongName())) {
                                String message = String.format(context.getResources().getString(R.string.cannot_delete_item_in_use), recorder.getFileDisplayName());
                                Toasty.error(context.getApplicationContext(), message, Toast.LENGTH_LONG, true).show();
                            } else {
                                final File file = new File(recorder.getFilePath());
                                if (file.exists()) {
                                    try {
                                        MediaScannerConnection.scanFile(context, new String[]{Environment.getExternalStorageDirectory().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                            public void onScanCompleted(String path, Uri uri) {
                                                file.delete();
                                                String[] projection = {MediaStore.Audio.Media._ID};
                                                String selection = MediaStore.Audio.Media.DATA + " = ?";
                                                String[] selectionArgs = {recorder.getFilePath()};
                                                Uri queryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                                                ContentResolver contentResolver = context.getContentResolver();
                                                Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);

                                                if (c.moveToFirst()) {
                                                    long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                                                    Uri deleteUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                                                    contentResolver.delete(deleteUri, null, null);
                                                }
                                                c.close();

                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        resetData();
                                                        clearData();
                                                        new DatabaseHelper.RemoveRecordingFavourite(application, recorder.getFilePath()).execute();
                                                        RecordingAdapter.this.notifyDataSetChanged();
                                                    }
                                                });
                                            }
                                        }
                                        );
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    // The lists are rebuilt right away, before the scan callbacks have run, so the
                    // rows are refreshed again as each deletion finishes.
                    Mp3Service.recorderList.clear();
                    searchList.clear();
                    resetData();
                    searchList.addAll(Mp3Service.recorderList);
                    RecordingAdapter.this.notifyDataSetChanged();
                    // Finishing the mode calls onDestroyActionMode, which resets multiSelect and
                    // rebuilds the list once more.
                    mode.finish();
                    break;
                case R.id.select_all:
                    // Acts only on rows in searchList, so under a filter it checks or unchecks
                    // just the rows shown.
                    if (isAllSelected) {
                        for (int i = 0; i < searchList.size(); i++) {
                            searchList.get(i).setChecked(false);
                        }
                        isAllSelected = false;
                    } else {
                        for (int i = 0; i < searchList.size(); i++) {
                            searchList.get(i).setChecked(true);
                        }
                        isAllSelected = true;
                    }
                    RecordingAdapter.this.notifyDataSetChanged();
                    break;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // resetData creates new Recorder objects with visible and checked false, so after
            // clearData every row shows its overflow button again with no selection.
            multiSelect = false;
            isAllSelected = false;
            resetData();
            clearData();
        }
    };
}
