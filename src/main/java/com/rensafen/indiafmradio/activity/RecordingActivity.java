/*
 * Lists audio files on a search-enabled screen that can run in two modes, chosen by the
 * "recordingScreenType" Intent extra. In "recordingScreen" mode it lists audio found through the
 * MediaStore, and in "favouriteRecordingScreen" mode it lists favourite recordings read from the
 * database. Each load replaces the static Mp3Service.recorderList and then sets a new
 * RecordingAdapter on the RecyclerView. setData is another loader that reads the app's folder on
 * external storage instead. Each onResume starts Mp3Service and refreshes the sub player, and a
 * banner ad refresh loop runs between onResume and onPause.
 */
package com.rensafen.indiafmradio.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdView;
import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.adapter.RecordingAdapter;
import com.rensafen.indiafmradio.dao.DatabaseHelper;
import com.rensafen.indiafmradio.fragment.SubPlayerFragment;
import com.rensafen.indiafmradio.model.FavouriteRecording;
import com.rensafen.indiafmradio.model.Recorder;
import com.rensafen.indiafmradio.player.Mp3Service;
import com.rensafen.indiafmradio.player.RadioService;
import com.rensafen.indiafmradio.utils.App;
import com.rensafen.indiafmradio.utils.AppUtils;
import com.rensafen.indiafmradio.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class RecordingActivity extends NavigationViewActivity implements View.OnClickListener {

    /**
     * These annotated fields stay null until ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.searchView) SearchView searchView;

    /**
     * Found by id in the inflated layout and refreshed on every onResume.
     */
    private SubPlayerFragment subPlayerFragment;

    private RecordingAdapter adapter;

    private LinearLayoutManager linearLayoutManager;

    /**
     * The loaders act only on the values "recordingScreen" and "favouriteRecordingScreen". Any
     * other value loads nothing and sets no adapter.
     */
    private String recordingScreenType = "";

    @BindView(R.id.facebookBannerContainer) LinearLayout facebookBannerContainer;
    @BindView(R.id.adMobBanner) AdView adMobBanner;

    private App application;

    /**
     * Created while the activity is constructed on the main thread, so the runnables it posts run
     * on the UI thread.
     */
    private Handler adsHandler = new Handler();
    /**
     * Keeps the most recently posted refresh task so that onPause can remove it.
     */
    private Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView.removeAllViews();
        getLayoutInflater().inflate(R.layout.activity_recording, contentView);

        // Must run after the layout is inflated into contentView, because ButterKnife finds the
        // annotated views by id within the window.
        ButterKnife.bind(this);

        // Uses the bound banner containers, so it has to come after bind.
        showAds();

        application = (App) getApplication();

        subPlayerFragment = (SubPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.subPlayerFragment);
        // The launching Intent must carry extras, because this line throws if getExtras() returns
        // null.
        recordingScreenType = getIntent().getExtras().getString("recordingScreenType");

        AppUtils.saveScreenType(this, recordingScreenType);

        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Keeps the list from taking part in nested scrolling with its parents.
        recyclerView.setNestedScrollingEnabled(false);
        // Runs after the layout manager is set, so the adapter created inside has a layout manager
        // to use.
        getAllAudioFromDevice();


        searchView.setVisibility(View.VISIBLE);
        searchView.setActivated(false);
        searchView.setQueryHint(getString(R.string.search));
        // Expanding the view and then iconifying it and clearing focus leaves the search field
        // collapsed with no focus when the screen opens.
        searchView.onActionViewExpanded();
        searchView.setIconified(true);
        searchView.clearFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Blank or whitespace-only text clears the adapter's data instead of filtering.
                // Returning false lets the SearchView apply its default handling too.
                if (newText.trim().length() == 0) {
                    adapter.clearData();
                } else {
                    adapter.getFilter().filter(newText);
                }
                return false;
            }
        });

        AppUtils.disableAppBarDrag(appBarLayout);

        // recordingInToolBar, timer and volume come from the parent activity.
        recordingInToolBar.setOnClickListener(this);
        timer.setOnClickListener(this);
        volume.setOnClickListener(this);
    }

    /**
     * Fills Mp3Service.recorderList for the current mode and then sets a new adapter on the list.
     */
    public void getAllAudioFromDevice() {
        if (recordingScreenType.equals("recordingScreen")) {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            // Column order matters, because the loop reads the path by index 0, which is DATA.
            final String[] columns = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST};
            Cursor cursor = getContentResolver().query(uri, columns, null, null, null);
            // Replaced with a new list before the query, so entries from an earlier load or
            // another mode do not remain.
            Mp3Service.recorderList = new ArrayList<>();
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {

                        String absoluteFilePath = cursor.getString(0);//MediaStore.Audio.Media.DATA
                        // A row without a path is skipped, so the rows after it are still listed.
                        if (absoluteFilePath == null) {
                            continue;
                        }
                        // Keeps the text after the last '/' and then removes every ".mp3" in it,
                        // for example "/x/Music/song.mp3" gives "song.mp3" and then "song". A path
                        // with no '/' is used whole, because lastIndexOf returns -1 and the
                        // substring starts at 0.
                        String filename = absoluteFilePath.substring(absoluteFilePath.lastIndexOf("/") + 1);
                        filename = filename.replace(".mp3", "");

                        // A file named exactly ".mp3" becomes empty and is left out.
                        if (filename.length() > 0) {
                            Recorder recorder = new Recorder();
                            recorder.setFileDisplayName(filename);
                            recorder.setFilePath(absoluteFilePath);
                            recorder.setVisible(false);
                            recorder.setChecked(false);
                            recorder.setImageName("mp3");
                            Mp3Service.recorderList.add(recorder);
                        }
                    }
                } catch (Exception e) {
                } finally {
                    cursor.close();
                }
                // Only reached when the query returned a cursor. If the cursor is null, no adapter
                // is set in this branch.
                adapter = new RecordingAdapter(this, recordingScreenType, application);
                recyclerView.setAdapter(adapter);
                recyclerView.invalidate();
            }
        } else if (recordingScreenType.equals("favouriteRecordingScreen")) {

            Mp3Service.recorderList = new ArrayList<>();
            List<FavouriteRecording> favouriteRecordings = null;
            try {
                // get() blocks the calling thread until the database task finishes. If it throws,
                // favouriteRecordings stays null and nothing is added.
                favouriteRecordings = new DatabaseHelper.FetchAllFavouriteRecordings(application).execute().get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (favouriteRecordings!= null && favouriteRecordings.size() > 0) {
                for (int i = 0; i < favouriteRecordings.size(); i++) {
                    Recorder recorder = new Recorder();
                    // Shows only the text after the last '/', while the full title is kept as the
                    // file path.
                    recorder.setFileDisplayName(favouriteRecordings.get(i).getSongTitle().substring(favouriteRecordings.get(i).getSongTitle().lastIndexOf("/") + 1));
                    recorder.setVisible(false);
                    recorder.setChecked(false);
                    recorder.setFilePath(favouriteRecordings.get(i).getSongTitle());
                    recorder.setImageName("mp3");
                    Mp3Service.recorderList.add(recorder);

                }
            }
            // Set even when there are no favourites, so the list appears empty instead of keeping
            // an earlier adapter.
            adapter = new RecordingAdapter(this, recordingScreenType, application);
            recyclerView.setAdapter(adapter);
            recyclerView.invalidate();
        }
    }

    public void showAds() {
        // Ads load only when the Constants.showAds flag is on.
        if (Constants.showAds) {
            AppUtils.setFacebookBannerAds(this, facebookBannerContainer, adMobBanner);
        }
    }

    /**
     * Lists files from the "IndiaFMRadio" folder at the external storage root instead of querying
     * the MediaStore. Each entry is given the ".m3u8" extension.
     */
    public void setData() {

        String rootDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "IndiaFMRadio";

        if (recordingScreenType.equals("recordingScreen")) {

            Mp3Service.recorderList = new ArrayList<>();

            File downloadsFolder = new File(rootDirectory);
            // listFiles returns null when the folder is missing or cannot be read, and the check
            // below then leaves the list empty.
            File[] listFile = downloadsFolder.listFiles();

            if (listFile != null && listFile.length > 0) {
                for (int i = 0; i < listFile.length; i++) {

                    // Only names ending in .mp3 or .m3u8 are listed, and all other files are
                    // skipped.
                    if (listFile[i].getName().endsWith(".mp3") || listFile[i].getName().endsWith(".m3u8")) {

                        Recorder recorder = new Recorder();

                        if (listFile[i].getName().endsWith(".mp3")) {
                            // For "show.mp3" the display name becomes "show", and
                            // renameFileExtension is then called with "show" and ".m3u8".
                            recorder.setFileDisplayName(listFile[i].getName().replace(".mp3", ""));
                            AppUtils.renameFileExtension(recorder.getFileDisplayName(), ".m3u8");
                        } else if (listFile[i].getName().endsWith(".m3u8")) {
                            recorder.setFileDisplayName(listFile[i].getName().replace(".m3u8", ""));
                        }

                        recorder.setVisible(false);
                        recorder.setChecked(false);
                        recorder.setFileExtension(".m3u8");
                        // Built from the file's name on disk, so an .mp3 entry keeps a path ending
                        // in .mp3 even though its extension is set to ".m3u8".
                        recorder.setFilePath(rootDirectory + File.separator + listFile[i].getName());
                        recorder.setImageName("mp3");
                        Mp3Service.recorderList.add(recorder);
                    }
                }
            }
            adapter = new RecordingAdapter(this, recordingScreenType, application);
            recyclerView.setAdapter(adapter);
            recyclerView.invalidate();

        } else if (recordingScreenType.equals("favouriteRecordingScreen")) {

            Mp3Service.recorderList = new ArrayList<>();

            List<FavouriteRecording> favouriteRecordings = null;
            try {
                favouriteRecordings = new DatabaseHelper.FetchAllFavouriteRecordings(application).execute().get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (favouriteRecordings != null && favouriteRecordings.size() > 0) {
                for (int i = 0; i < favouriteRecordings.size(); i++) {
                    Recorder recorder = new Recorder();

                    // In this mode the whole song title is used both as the display name and as
                    // the file name under the root folder.
                    AppUtils.renameFileExtension(favouriteRecordings.get(i).getSongTitle(), ".m3u8");

                    recorder.setFileDisplayName(favouriteRecordings.get(i).getSongTitle());
                    recorder.setVisible(false);
                    recorder.setChecked(false);
                    recorder.setFileExtension(".m3u8");
                    recorder.setFilePath(rootDirectory + File.separator + favouriteRecordings.get(i).getSongTitle());
                    recorder.setImageName("mp3");
                    Mp3Service.recorderList.add(recorder);
                }
            }
            adapter = new RecordingAdapter(this, recordingScreenType, application);
            recyclerView.setAdapter(adapter);
            recyclerView.invalidate();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.recordingInToolBar:
                // Sets the service's stop flag and hides the toolbar recording indicator straight
                // away.
                RadioService.setStopRecording(true);
                recordingInToolBar.setVisibility(View.GONE);
                break;

            case R.id.timer:
                timerDialog();
                break;

            case R.id.volume:
                showVolumeControl();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refresh the banner ads periodically while the screen is visible
        adsHandler.postDelayed(runnable  = () -> {
           try{
               showAds();
               adsHandler.postDelayed(runnable, 31000L);
           }catch (Exception e){
               e.printStackTrace();
           }
        }, 31000L);

        Intent mp3Service = new Intent(RecordingActivity.this, Mp3Service.class);
        mp3Service.setAction("com.rensafen.indiafmradio.foreground.SERVICE");
        // From Android O onward the service is started as a foreground service, and the platform
        // then requires it to call startForeground soon after starting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(mp3Service);
        } else {
            startService(mp3Service);
        }

        // Runs on every resume, so the sub player shows the current playback state when the user
        // returns to this screen.
        subPlayerFragment.refreshSubPlayer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        // Removes the pending refresh so that no ad refresh runs while the screen is paused.
        adsHandler.removeCallbacks(runnable);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: first it closes an open drawer, then it collapses an expanded
        // search, and only then does it leave the screen.
        if(drawer.isDrawerOpen(GravityCompat.START)){
            drawer.closeDrawer(GravityCompat.START);
        }else{
            if (!searchView.isIconified()) {
                searchView.setIconified(true);
                return;
            } else {
                Intent intent = new Intent(RecordingActivity.this, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the task and makes MainActivity its new
                // root, which also removes this activity. super.onBackPressed() is not called.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                AppUtils.animateTransition(this);
            }
        }

    }
}
