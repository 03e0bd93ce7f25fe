/*
 * Lets the user trim a saved recording, picked by index from Mp3Service.recorderList. It plays the
 * file through the shared ExoPlayer and keeps a two-thumb slider in step with start and end text
 * fields, all in whole seconds. On save, it writes the chosen span to a new MP3 through
 * RecordCutter on a background task. With the ringtone boxes ticked, the clip is capped at 45
 * seconds, written to the public ringtones folder and may be made the default ringtone once
 * write-settings permission is granted. EventBus player-state events drive a once-per-second
 * position label, and a 31-second timer refreshes native ads while the screen is resumed.
 */
package com.rensafen.indiafmradio.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.ads.NativeAdLayout;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.cutter.RecordCutter;
import com.rensafen.indiafmradio.helper.MinMaxFilter;
import com.rensafen.indiafmradio.model.Event;
import com.rensafen.indiafmradio.model.Recorder;
import com.rensafen.indiafmradio.player.Mp3Service;
import com.rensafen.indiafmradio.player.RadioService;
import com.rensafen.indiafmradio.utils.AppUtils;
import com.rensafen.indiafmradio.utils.Constants;

import es.dmoral.toasty.Toasty;

import io.apptik.widget.MultiSlider;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as its own click listener for the toolbar, player and save buttons. It is also the slider
 * listener that copies thumb values into the text fields.
 */
public class RecordingCutterActivity extends NavigationViewActivity implements View.OnClickListener, MultiSlider.OnThumbValueChangeListener {
    @BindView(R.id.audio_player_view)
    PlayerView playerView;
    @BindView(R.id.fast_forward)
    ImageView fastForward;
    @BindView(R.id.rewind)
    ImageView rewind;
    @BindView(R.id.songTitle)
    TextView songTitle;
    @BindView(R.id.range_slider)
    MultiSlider multiSlider;
    @BindView(R.id.startEditText)
    EditText startEditText;
    @BindView(R.id.endEditText)
    EditText endEditText;
    @BindView(R.id.position)
    TextView currentPosition;
    @BindView(R.id.duration)
    TextView durationInSecond;
    @BindView(R.id.exo_progress)
    DefaultTimeBar timeBar;
    @BindView(R.id.makeRingTone)
    CheckBox makeRingTone;
    @BindView(R.id.setRingTone)
    CheckBox setRingTone;
    @BindView(R.id.setRingtoneLinearLayout)
    LinearLayout setRingtoneLinearLayout;
    @BindView(R.id.ringtoneInfo)
    TextView ringtoneInfo;
    /**
     * Created in saveDialog just before CutterTask runs, because onPreExecute shows it and
     * onPostExecute cancels it.
     */
    private ProgressDialog progress;
    private Recorder recorder;
    /**
     * Recording length in whole seconds, from getMp3Duration. It bounds the slider, the input
     * filters and the end-of-track checks, which multiply it by 1000 to compare with player
     * positions in milliseconds.
     */
    private int duration;
    /**
     * Main-thread handler that runs the position-label runnable and carries the UI updates that
     * CutterTask posts from its background thread.
     */
    private Handler handler;
    /**
     * Position-label updater; it is replaced on each PLAYING event and removed on PAUSED and in
     * onDestroy.
     */
    private Runnable runnable;
    @BindView(R.id.facebookNativeAdContainer)
    NativeAdLayout facebookNativeAdContainer;
    @BindView(R.id.adMobNativeAds)
    FrameLayout adMobNativeAds;
    @BindView(R.id.nativeAdBorder)
    LinearLayout nativeAdBorder;
    private UnifiedNativeAd unifiedNativeAd;
    /**
     * Drives the ad refresh loop, which runs from onResume to onPause.
     */
    private Handler adsHandler = new Handler();
    private Runnable adsRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Swaps the base activity's content area for this screen's layout before ButterKnife binds
        // the views inside it.
        contentView.removeAllViews();
        getLayoutInflater().inflate(R.layout.activity_recording_cutter, contentView);
        // Despite its key, the extra is an index into Mp3Service.recorderList; it defaults to 0.
        int position = getIntent().getIntExtra("selectedRecordingName", 0);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        handler = new Handler(Looper.getMainLooper());
        ButterKnife.bind(this);
        AppUtils.setActivityCount(this);

        showAds();

        recorder = Mp3Service.recorderList.get(position);
        songTitle.setText(recorder.getFileDisplayName());

        fastForward.setOnClickListener(this);
        rewind.setOnClickListener(this);
        // Shares the service's player with the view and loads the recording without starting
        // playback.
        playerView.setPlayer(Mp3Service.getInstance().getExoPlayer());
        playerView.showController();
        Mp3Service.getInstance().preparePlayerWithoutPlay(recorder);
        // If the duration read or any setup below fails, the catch swallows it, and the slider,
        // filters and save button are left unset.
        try {
            duration = getMp3Duration(recorder.getFilePath());
            durationInSecond.setText(String.valueOf(duration));
            currentPosition.setText(String.valueOf(0));
            startEditText.setText(String.valueOf(0));
            // The end field starts at the full duration, so the first span covers the whole
            // recording.
            endEditText.setText(String.valueOf(duration));

            //for multislider
            multiSlider.setMax(duration);
            multiSlider.setMin(0);
            multiSlider.getThumb(0).setMin(0);
            multiSlider.getThumb(1).setMax(duration);
            multiSlider.getThumb(1).setValue(duration);
            multiSlider.setOnThumbValueChangeListener(this);

            timeBar.addListener(new TimeBar.OnScrubListener() {
                @Override
                public void onScrubStart(TimeBar timeBar, long position) {

                }

                @Override
                public void onScrubMove(TimeBar timeBar, long position) {
                    // Within 10 s of the end, the player is sent back to 0; otherwise the label
                    // shows the scrub position in seconds. With duration 120, a player at 112000
                    // ms gives 122000 >= 120000, so it rewinds.
                    if (Mp3Service.getInstance().getExoPlayer().getCurrentPosition() + 10000 >= duration * 1000)
                        Mp3Service.getInstance().getExoPlayer().seekTo(0);
                    else
                        setCurrentPosition((int) position / 1000);
                }

                @Override
                public void onScrubStop(TimeBar timebar, long position, boolean canceled) {

                }
            });
            // These filters cap each field so at least a 5 s window is left; validate() checks the
            // minimums on save. With duration 120, start may be up to 115 and end up to 120.
            startEditText.setFilters(new InputFilter[]{new MinMaxFilter("0", String.valueOf(duration - 5))});
            endEditText.setFilters(new InputFilter[]{new MinMaxFilter("5", String.valueOf(duration))});

            // The save button and toolbar items belong to the base activity; this screen shows
            // save and routes all of them to onClick.
            saveRecording.setVisibility(View.VISIBLE);
            saveRecording.setOnClickListener(this);
            AppUtils.disableAppBarDrag(appBarLayout);
            recordingInToolBar.setOnClickListener(this);
            timer.setOnClickListener(this);
            volume.setOnClickListener(this);
            // Unticking make-ringtone also unticks set-ringtone and hides its row and the info
            // text.
            makeRingTone.setOnCheckedChangeListener((compoundButton, isSelected) -> {
                if (isSelected) {
                    setRingtoneLinearLayout.setVisibility(View.VISIBLE);
                    ringtoneInfo.setVisibility(View.VISIBLE);
                } else {
                    setRingTone.setChecked(false);
                    setRingtoneLinearLayout.setVisibility(View.GONE);
                    ringtoneInfo.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * Loads native ads through AppUtils only when Constants.showAds is on; the resume timer also
     * calls this again.
     */
    public void showAds() {
        if (Constants.showAds)
            AppUtils.setFacebookNativeAds(this, facebookNativeAdContainer, adMobNativeAds, unifiedNativeAd, nativeAdBorder);
    }

    @Override
    protected void onResume() {
        // The runnable is stored in adsRunnable as it is posted, so it can repost itself every 31
        // s and onPause can remove it.
        adsHandler.postDelayed(adsRunnable = () -> {
            try {
                showAds();
                adsHandler.postDelayed(adsRunnable, 31000);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 31000);
        super.onResume();
    }

    @Override
    protected void onPause() {
        adsHandler.removeCallbacks(adsRunnable);
        super.onPause();
    }

    /**
     * Reads the duration metadata in milliseconds and truncates it to whole seconds, so 125800
     * becomes 125. Any failure, including missing metadata, is rethrown as a plain Exception, and
     * the retriever is released either way.
     */
    private int getMp3Duration(String path) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            int duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            return duration/1000;
        } catch (Exception e) {
            throw new Exception();
        } finally {
            retriever.release();
        }
    }

    @Override
    public void onClick(View v) {
        // Ids come from the base activity's toolbar and this layout; any other id is ignored.
        switch (v.getId()) {
            case R.id.volume:
                showVolumeControl();
                break;
            case R.id.timer:
                timerDialog();
                break;
            case R.id.save:
                // Setting the ringtone needs write-settings permission, so that path goes through
                // requestWriteSettings first.
                if (setRingTone.isChecked())
                    requestWriteSettings();
                else
                    save();
                break;
            case R.id.recordingInToolBar:
                // Asks RadioService to stop an ongoing recording and hides the toolbar indicator.
                RadioService.setStopRecording(true);
                recordingInToolBar.setVisibility(View.GONE);
                break;
            case R.id.fast_forward:
                fastForward();
                break;
            case R.id.rewind:
                rewind();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the name dialog only after validate() passes; on failure, validate() resets the bad
     * fields itself.
     */
    public void save() {
        if (validate())
            saveDialog(recorder.getFileDisplayName(), recorder.getFilePath());
    }

    /**
     * When permission is missing, only the system settings screen opens and nothing is saved, so
     * the user must press save again after granting it.
     */
    public void requestWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                save();
            } else {
                Intent goToSettings = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                goToSettings.setData(Uri.parse("package:" + getPackageName()));
                goToSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToSettings);
            }
        } else {
            // Below API 23 the manifest permission is granted at install.
            save();
        }
    }

    /**
     * Shows a name prompt filled with the current title. Its save button starts the cut with the
     * field values and checkbox states read at that moment.
     */
    public void saveDialog(String mTitle, final String oldFilePath) {
        LayoutInflater li = LayoutInflater.from(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = li.inflate(R.layout.dialog_save_cutter_file, null);
        final EditText input = view.findViewById(R.id.dialog_save_file_input);
        input.setText(mTitle);
        builder.setView(view);
        builder.setPositiveButton(R.string.dialog_button_save, (dialog, which) -> {
            String newFileName = input.getText().toString();
            CheckBox checkBox = view.findViewById(R.id.deleteSourceFileCheckbox);
            // Cuts only for a non-blank name that either differs from the title or comes with the
            // delete-source box ticked. For example, title rec1 with name rec1 and the box
            // unticked shows deleteDialog instead.
            if (newFileName.trim().length() > 0 && (checkBox.isChecked() || !newFileName.equals(mTitle))) {
                IBinder binder = input.getWindowToken();
                InputMethodManager manager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(binder, 0);

                // Must be set before execute(), because CutterTask's onPreExecute uses this field.
                progress = new ProgressDialog(RecordingCutterActivity.this, R.style.dialog);
                // Start and end are parsed from the text fields, not the slider; for ringtones,
                // the constructor may replace the end.
                new CutterTask(oldFilePath, newFileName, Integer.parseInt(startEditText.getText().toString().trim()),
                        Integer.parseInt(endEditText.getText().toString().trim()), makeRingTone.isChecked(), setRingTone.isChecked()).execute();
            } else {
                deleteDialog(mTitle);
            }
        });

        builder.setNegativeButton(R.string.dialog_generic_button_cancel,
                (dialog, which) -> {
                });
        builder.show();
    }

    /**
     * Shows the file-exists message formatted with the given name; both buttons only close the
     * dialog.
     */
    public void deleteDialog(String fileName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(RecordingCutterActivity.this);
        builder.setMessage(String.format(getResources().getString(R.string.file_already_exist), fileName));

        builder.setPositiveButton(R.string.ok, (dialog, which) -> { });

        builder.setNegativeButton(R.string.dialog_generic_button_cancel,
                (dialog, which) -> {
                });
        builder.show();
    }

    // to close keyboard
    private void closeKeyboard() {
        View view = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public boolean validate() {
        boolean isValid = true;
        String endText = endEditText.getText().toString().trim();
        String startText = startEditText.getText().toString().trim();
        // An emptied field is out of range: an empty end counts as 0 and an empty start as the
        // duration, so the checks below reset the fields.
        int end = endText.isEmpty() ? 0 : Integer.parseInt(endText);
        int start = startText.isEmpty() ? duration : Integer.parseInt(startText);
        // The check here and the one below are the same rule, end >= start + 5, so they always
        // fire together. Both fields and both thumbs then reset to the full 0..duration range. For
        // example, start 30 and end 33 fails both checks.
        if (end < start + 5) {
            endEditText.setText(String.valueOf(duration));

            //setting slider end value to slider max value
            multiSlider.getThumb(1).setValue(duration);

            Toasty.error(this, getResources().getString(R.string.end_position_less_than_start), Toast.LENGTH_LONG, true).show();
            isValid = false;
        }

        if (start > end - 5) {
            startEditText.setText(String.valueOf(0));

            //setting slider start value to slider min value
            multiSlider.getThumb(0).setValue(0);

            Toasty.error(this, getResources().getString(R.string.start_position_greater_than_end), Toast.LENGTH_LONG, true).show();
            isValid = false;
        }

        // True only when neither span check fired.
        return isValid;
    }

    /**
     * Jumps 10 s ahead, wrapping to 0 when that would reach the end. With duration 120 and the
     * player at 50000 ms, it seeks to 60000.
     */
    public void fastForward() {
        if (Mp3Service.getInstance().getExoPlayer().getCurrentPosition() + 10000 >= duration * 1000)
            Mp3Service.getInstance().getExoPlayer().seekTo(0);
        else
            Mp3Service.getInstance().getExoPlayer()
                    .seekTo(Mp3Service.getInstance().getExoPlayer().getCurrentPosition() + 10000);
        fastForward.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_half_forward));
    }

    /**
     * Seeks 10 s back from the current position and plays the reverse animation.
     */
    public void rewind() {
        Mp3Service.getInstance().getExoPlayer()
                .seekTo(Mp3Service.getInstance().getExoPlayer().getCurrentPosition() - 10000);
        rewind.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_half_backward));
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus refuses a second registration of the same subscriber, so any earlier one is
        // dropped before registering.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Stops events while hidden, so the PLAYING branch cannot start the position runnable
        // off-screen.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removes the position runnable so it stops reposting itself once the screen is gone.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(Event event) {
        // Only player-state events are handled; any other event type falls through.
        switch (event.getEventType()) {
            case "eventPlayerState":
                switch (event.getStatus()) {
                    case "PlaybackStatus_IDLE":
                        // On IDLE, the recording is handed to playOrPause with
                        // Constants.DEFAULT_PLAYING_POSITION.
                        Mp3Service.getInstance().playOrPause(recorder, false, Constants.DEFAULT_PLAYING_POSITION);
                        break;
                    case "PlaybackStatus_LOADING":
                    case "PlaybackStatus_ERROR":
                        break;
                    case "PlaybackStatus_PLAYING":
                        // Updates the label right away, then every second. The PAUSED branch
                        // and onDestroy remove this runnable to stop the updates; a repeated
                        // PLAYING replaces it.
                        handler.removeCallbacks(runnable);
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                setCurrentPosition((int) Mp3Service.getInstance().getExoPlayer().getCurrentPosition() / 1000);
                                //runs again after 1 sec as the position is shown in seconds
                                handler.postDelayed(runnable, 1000);
                            }
                        };
                        handler.postDelayed(runnable, 0);
                        break;
                    case "PlaybackStatus_PAUSED":
                        handler.removeCallbacks(runnable);
                        break;
                }
                break;
        }
    }

    /**
     * Positions 1 through 9 go through the zero string resource; 0 and 10 or more are shown as
     * plain numbers.
     */
    public void setCurrentPosition(int audioPosition) {
        if (audioPosition < 10 && audioPosition != 0)
            currentPosition.setText(String.format(getResources().getString(R.string.zero), String.valueOf(audioPosition)));
        else
            currentPosition.setText(String.valueOf(audioPosition));
    }

    /**
     * Runs the cut off the main thread; UI changes from doInBackground go through the activity's
     * main-thread handler.
     */
    class CutterTask extends AsyncTask<Void, Void, Void> {
        private String sourceFile;
        private String destinationFile;
        private int startTime;
        private int endTime;
        private boolean isMakeRingTone, isSetRingTone;

        public CutterTask(String sourceFile, String destinationFile, int startTime, int endTime,
                          boolean isMakeRingTone, boolean isSetRingTone) {
            this.sourceFile = sourceFile;
            this.destinationFile = destinationFile;
            this.startTime = startTime;
            this.endTime = endTime;
            this.isMakeRingTone = isMakeRingTone;
            this.isSetRingTone = isSetRingTone;
            // Ringtones ignore the chosen end: the clip runs 45 s from start, or to the end if
            // less remains. With a 200 s recording and start 30, the end is 75; with 60 s and
            // start 30, it is 60. The length comes from the duration label's text.
            if (isMakeRingTone) {
                int recordingDuration = Integer.parseInt(String.valueOf(durationInSecond.getText()));
                if (recordingDuration - startTime < 45) {
                    this.endTime = recordingDuration;
                } else {
                    this.endTime = startTime + 45;
                }
            }

        }

        /**
         * Shows a spinner that cannot be cancelled while the file is read and cut.
         */
        protected void onPreExecute() {
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage(getResources().getString(R.string.reading_file));
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.show();
        }

        protected Void doInBackground(Void... args) {
            RecordCutter soundFile = new RecordCutter();
            try {
                soundFile.readFile(new File(sourceFile));
                // Posted to the main thread, because the dialog's message must change there.
                handler.post(() -> progress.setMessage(getResources().getString(R.string.processing_file)));
                String filePath;
                // A plain cut is written next to the source, named with the new name plus .mp3; a
                // ringtone goes to the public ringtones folder.
                if (!isMakeRingTone) {
                    filePath = sourceFile.substring(0, sourceFile.lastIndexOf("/") + 1);
                    filePath = filePath + destinationFile + ".mp3";
                } else
                    filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES) + File.separator + destinationFile + ".mp3";
                soundFile.writeFile(new File(filePath), this.startTime, this.endTime);
                // setAsRingtone rebuilds the path from the same name in the ringtones folder.
                if (isSetRingTone)
                    setAsRingtone(destinationFile);
                // Asks the media scanner to index the new file so it shows up in media listings.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
                handler.post(() -> Toasty.success(RecordingCutterActivity.this, getResources().getString(R.string.file_generated_success), Toast.LENGTH_LONG, true).show());

            } catch (Exception e) {
                e.printStackTrace();
                handler.post(() -> {
                    Toasty.error(RecordingCutterActivity.this, getResources().getString(R.string.recording_cutter_failed), Toast.LENGTH_LONG, true).show();
               });
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Reached on success and on caught failures alike, so the spinner closes in both cases.
         */
        protected void onPostExecute(Void result) {
            progress.cancel();
        }
    }

    @Override
    public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
        // Thumb 0 feeds the start field; any other thumb feeds the end field.
        if (thumbIndex == 0) {
            startEditText.setText(String.valueOf(value));
        } else {
            endEditText.setText(String.valueOf(value));
        }

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a later press leaves the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Intent intent;
            // An empty screen type returns to MainActivity. Otherwise RecordingActivity opens with
            // recordingScreen, or with favouriteRecordingScreen for any other value.
            String screenType = AppUtils.getScreenType(this);
            if (screenType.equals("")) {
                intent = new Intent(this, MainActivity.class);
            } else {
                intent = new Intent(this, RecordingActivity.class);
                if (screenType.equals("recordingScreen"))
                    intent.putExtra("recordingScreenType", "recordingScreen");
                else
                    intent.putExtra("recordingScreenType", "favouriteRecordingScreen");
            }
            // Playback is paused before leaving so the shared player does not keep running.
            if (Mp3Service.getInstance() != null &&
                    Mp3Service.getInstance().isPlaying()) {
                Mp3Service.getInstance().pause();
            }
            // Clears the task so the target screen becomes the only activity in the stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            AppUtils.animateTransition(this);
            finish();
        }
    }

    /**
     * Adds a MediaStore row for the ringtones-folder file with this name, flagged as ringtone
     * only. It then makes the returned Uri the default phone ringtone, which is why save asks for
     * write-settings permission.
     */
    public void setAsRingtone(String saveName) {
        final File sourceFile = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), saveName + ".mp3");

        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, sourceFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, saveName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        // The size is read from the file on disk, so this must run after CutterTask's writeFile.
        values.put(MediaStore.MediaColumns.SIZE, sourceFile.length());
        values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        final Uri newUri = getContentResolver()
                .insert(MediaStore.Audio.Media.getContentUriForPath(sourceFile.getAbsolutePath()), values);
        RingtoneManager.setActualDefaultRingtoneUri(this,
                RingtoneManager.TYPE_RINGTONE, newUri);
    }
}
