/*
 * Hosts the navigation drawer and toolbar and sends each drawer pick to another screen, a grid or
 * list view toggle, the language picker, sharing, rating, feedback or exit.
 * onNavigationItemSelected is the hub: most cases start a screen with a cleared task, and the
 * recording case first checks storage permission, asking through Dexter when it is missing. The
 * language picker builds a fixed list in getLanguageList, marks the stored choices, and its button
 * replaces the stored set through DatabaseHelper tasks before posting a changeLanguage event. A
 * sleep-timer dialog stores an end time in shared preferences and schedules a static runnable that
 * opens ExitActivity, and a touch outside the vertical volume bar hides that bar.
 */
package com.rensafen.indiafmradio.activity;

import abak.tr.com.boxedverticalseekbar.BoxedVertical;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.adapter.LanguageAdapter;
import com.rensafen.indiafmradio.dao.DatabaseHelper;
import com.rensafen.indiafmradio.model.LangDb;
import com.rensafen.indiafmradio.model.Language;
import com.rensafen.indiafmradio.player.RadioService;
import com.rensafen.indiafmradio.utils.App;
import com.rensafen.indiafmradio.utils.AppUtils;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Host screen that holds the navigation drawer, toolbar and shared content frame. onCreate stores
 * the running instance in the static navigationViewActivity field so other code can reach it;
 * onDestroy clears it.
 */
public class NavigationViewActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Closed at the end of onNavigationItemSelected after every drawer pick.
     */
    public DrawerLayout drawer;
    private Toolbar toolbar;
    private NavigationView navigationView;
    public FrameLayout contentView;
    public static NavigationViewActivity navigationViewActivity;
    public SearchView searchView;
    private Dialog languageDialog;
    private ListView listView;
    private LanguageAdapter languageAdapter;
    /**
     * Static list filled by the language dialog's button with only the checked languages; it is
     * cleared and refilled on each press, so it never keeps a choice from an earlier save.
     */
    public static List<LangDb> langDbList = new ArrayList<>();
    /**
     * recordingInToolBar is shown in onCreate only when a current recording station is stored, and
     * is hidden later through hideRecordingInToolbar.
     */
    public ImageView recordingInToolBar, saveRecording;
    public AppBarLayout appBarLayout;
    public ImageView timer, volume;
    /**
     * Null until the first timer is set in this process; the dialog's Stop button checks both
     * fields before it cancels.
     */
    public static Handler timerHandler;
    public static Runnable timerRunnable;
    /**
     * Cast once in onCreate; it is used for analytics events and as the context for the
     * DatabaseHelper tasks.
     */
    private App application;
    /**
     * Created on first use and bound to the main looper, so hideRecordingInToolbar can be called
     * from any thread while the view still changes on the main thread.
     */
    private Handler uiUpdater;

     private AudioManager audioManager = null;
     /**
      * The layout's vertical volume bar; dispatchTouchEvent and hideVolumeControl read it.
      */
     private BoxedVertical boxedVertical = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups find
        // nothing.
        setContentView(R.layout.activity_navigation_view);
        toolbar = findViewById(R.id.toolbar);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        contentView = findViewById(R.id.content_frame);
        appBarLayout = findViewById(R.id.appBarLayout);
        recordingInToolBar = findViewById(R.id.recordingInToolBar);
        saveRecording = findViewById(R.id.save);
        searchView = findViewById(R.id.searchView);


        
        timer = findViewById(R.id.timer);
        volume = findViewById(R.id.volume);
        boxedVertical = findViewById(R.id.boxed_vertical);


        // setSupportActionBar must run before getSupportActionBar, which returns null for an
        // activity that has no action bar set.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toggle ties the drawer's open and closed state to the toolbar's home icon; syncState
        // draws the icon to match the drawer's state right now.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);
        
        // The recording indicator is shown when the stored station is non-empty and hidden when it
        // is empty; onResume can hide it again later.
        if (!AppUtils.getCurrentRecordingStation(this).equals("")){
            recordingInToolBar.setVisibility(View.VISIBLE);
        }else {
            recordingInToolBar.setVisibility(View.GONE);
        }
        // Set only after every view above is bound.
        navigationViewActivity = this;
        application = (App) getApplication();
        this.audioManager=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    private final Runnable hideVolumeRunnable = ()->{hideVolumeControl(); };


    /**
     * Shows the system's own volume panel for the music stream: ADJUST_SAME leaves the level
     * unchanged and FLAG_SHOW_UI only makes the panel appear. It does not change boxedVertical.
     */
    public void showVolumeControl(){
        final AudioManager audioManager1=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager1.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
    }
    
    /**
     * Starts the 500 ms slide to the right from outToRightAnimation and marks the bar GONE in the
     * same step.
     */
    public void hideVolumeControl(){
        boxedVertical.startAnimation(outToRightAnimation());
        boxedVertical.setVisibility(View.GONE);

    }
    
    /**
     * While the volume bar is visible, a touch whose raw position lies outside the bar's global
     * visible rectangle hides the bar and is consumed by returning true, so no view below receives
     * it. A touch inside the bar, or any touch while the bar is hidden, goes to normal dispatch.
     * Example: with the bar covering x 900 to 1080, a tap at x 500 hides it and returns true.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
      // Any exception in this check is printed and the event still reaches normal dispatch below.
      try {
            if (boxedVertical.getVisibility()==View.VISIBLE) {
                Rect outRect = new Rect();
                boxedVertical.getGlobalVisibleRect(outRect);

                if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                    
                    hideVolumeControl();
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.dispatchTouchEvent( ev );
    }

 /**
  * Moves a view from one parent width to the right back to its own place over 800 ms, with motion
  * that speeds up as it goes.
  */
 private Animation inFromRightAnimation() {

        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        inFromRight.setDuration(800);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    /**
     * The reverse of inFromRightAnimation: moves from the view's place to one parent width to the
     * right, over a shorter 500 ms.
     */
    private Animation outToRightAnimation() {
        Animation outtoRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  +1.0f,
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        outtoRight.setDuration(500);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
    }

    /**
     * Handles the chosen drawer item, then closes the drawer whatever the item, including items
     * with no case. Returning false means the drawer does not show the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Looks up the same nav_view as the field; the grid and list cases use it to swap which of
        // the two toggle items is visible.
        NavigationView navigationView = findViewById(R.id.nav_view);
        switch (item.getItemId()) {
            case R.id.home_option: {
                Intent intent = new Intent(this, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK removes the current task's screens, so
                // MainActivity becomes the only one; the other screen cases below use the same
                // pair.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                AppUtils.animateTransition(this);
                break;
            }
            case R.id.grid_view: {
                // Only the opposite choice stays visible: after grid is picked, list shows and
                // grid hides. The choice is saved first and the changeView event is posted after
                // it.
                navigationView.getMenu().findItem(R.id.list_view).setVisible(true);
                navigationView.getMenu().findItem(R.id.grid_view).setVisible(false);
                AppUtils.saveViewTypeToSharedPrefrence(this, "viewTypeGrid");
                AppUtils.postEvent("changeView");
                break;
            }
            case R.id.list_view: {
                navigationView.getMenu().findItem(R.id.list_view).setVisible(false);
                navigationView.getMenu().findItem(R.id.grid_view).setVisible(true);
                AppUtils.saveViewTypeToSharedPrefrence(this, "viewTypeList");
                AppUtils.postEvent("changeView");
                break;
            }
            case R.id.recording_option: {
                // Only write storage permission is checked here. When it is missing, getPermission
                // asks for write and read and opens the same screen only if both are granted.
                if (checkPermission()){
                    Intent intent = new Intent(this, RecordingActivity.class);
                    intent.putExtra("recordingScreenType", "recordingScreen");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    AppUtils.animateTransition(this);
                }else {
                    getPermission();
                }

                break;
            }
            case R.id.favourites_option: {
                Intent intent = new Intent(this, FavouriteRadioActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                AppUtils.animateTransition(this);
                break;
            }
            case R.id.favourites_recording_option: {
                // Opens the same RecordingActivity with a different recordingScreenType extra;
                // this path has no permission check.
                Intent intent = new Intent(this, RecordingActivity.class);
                intent.putExtra("recordingScreenType", "favouriteRecordingScreen");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                AppUtils.animateTransition(this);
                break;
            }
            case R.id.change_language:{
                List<Language> languageList = getLanguageList();
                showLanguageList(languageList);
                break;
            }
            case R.id.nav_share:{
                shareApp(getPackageName(), this);
                break;
            }
            case R.id.nav_review:{
                rateApp(getPackageName(),this);
                break;
            }
            case R.id.nav_feedback:{
                feedback();
                break;
            }
            case R.id.nav_other_apps:{
                otherApps(this);
                break;
            }
            case R.id.nav_privacy_policy:{
                Intent intent = new Intent(this, PrivacyPolicyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                AppUtils.animateTransition(this);
                break;
            }
            case R.id.exit:{
                Intent intent = new Intent(this, ExitActivity.class);
                // This is the last case, so it needs no break; NO_ANIMATION also skips the
                // transition animation that the other cases add.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);

            }
        }
        drawer.closeDrawer(GravityCompat.START);

        return false;
    }

    /**
     * Asks for both storage permissions through Dexter. The callback opens the recording screen
     * with the same extra and flags as the drawer case, but only when every permission is granted;
     * a denial does nothing.
     */
    private void getPermission() {
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ,Manifest.permission.READ_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()){
                    Intent intent = new Intent(NavigationViewActivity.this, RecordingActivity.class);
                    intent.putExtra("recordingScreenType", "recordingScreen");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    AppUtils.animateTransition(NavigationViewActivity.this);
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Continuing the token lets the system permission dialog appear without first
                // showing an explanation.
                token.continuePermissionRequest();
            }
        }).check();


    }


    /**
     * Checks write permission only; read permission is requested in getPermission but is not
     * checked here.
     */
    public boolean checkPermission(){
        int result = ContextCompat.checkSelfPermission(NavigationViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED){
            return true;
        }else {
            return false;
        }
    }

    /**
     * When a RadioService instance exists and reports no active recording, the toolbar indicator
     * is hidden. With no instance, the visibility set in onCreate stays as it is.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (RadioService.getInstance() != null) {
            if (!RadioService.getRecordingStatus()) {
                hideRecordingInToolbar();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The static field lets go of a screen that is gone.
        if (navigationViewActivity == this) {
            navigationViewActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Builds the sleep-timer dialog: a seek bar of minutes from 0 to 135 is shown as two-digit
     * hours and minutes. Set stores the end time and schedules ExitActivity, Close only dismisses
     * the dialog, and a Stop button is added only when an end time is already stored.
     */
    @SuppressLint("StringFormatMatches")
    public void timerDialog() {
        LayoutInflater factory = LayoutInflater.from(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final View dialogView = factory.inflate(R.layout.dialog_timer_layout, null);
        final SeekBar seekbar = dialogView.findViewById(R.id.seekbar);
        final TextView hours = dialogView.findViewById(R.id.hours);
        final TextView minutes = dialogView.findViewById(R.id.minutes);
        final TextView timeRemaining = dialogView.findViewById(R.id.timeRemaining);

        // The maximum of 135 minutes keeps the hour field between 00 and 02; for example 135 shows
        // 02 and 15.
        seekbar.setMax(135);
        seekbar.incrementProgressBy(1);
        // Before any change the progress is 0, so the labels start at 00 and 00.
        String[] timeArr = stringForTime(seekbar.getProgress());
        hours.setText(timeArr[0]);
        minutes.setText(timeArr[1]);


        builder.setView(dialogView);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A progress of 0 is pushed back to 1; that setProgress call runs this listener
                // again with 1 and updates the labels, so the bar rests at one minute or more.
                if (progress < 1){
                    seekBar.setProgress(1);
                }else {
                    String[] timeArr = stringForTime(progress);
                    hours.setText(timeArr[0]);
                    minutes.setText(timeArr[1]);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        builder.setPositiveButton(getResources().getString(R.string.set_timer), (dialog, which) -> {
            // Stores the absolute end time in epoch milliseconds as a string; for example,
            // progress 30 stores the current time plus 1,800,000. The block below reads it back
            // the next time the dialog opens.
            AppUtils.saveTimerStatusToSharedPrefrence(this, String.valueOf(System.currentTimeMillis()+TimeUnit.MINUTES.toMillis(seekbar.getProgress())));
            // The no-argument Handler binds to the calling thread's looper, which is the main
            // thread inside a dialog click. It and the runnable are static so a later dialog can
            // cancel them; a new timer replaces the pending one.
            if (timerHandler != null) {
                timerHandler.removeCallbacks(timerRunnable);
            }
            timerHandler = new Handler();
            timerRunnable = () -> {
                Intent intent = new Intent(this, ExitActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            };
            // The delay equals the chosen minutes, so 30 posts the runnable 1,800,000 ms later on
            // the main thread's handler.
            timerHandler.postDelayed(timerRunnable, TimeUnit.MINUTES.toMillis(seekbar.getProgress()));
        });

        // A non-empty stored value is read as the end time. The remaining minutes are truncated,
        // so 90 s left gives 1, and 30 s left gives 0, which is raised to 1 so the bar and text
        // never show zero.
        if (!AppUtils.getTimerStatus(this).equals("")){
            int minuteRemaining = (int) TimeUnit.MILLISECONDS.toMinutes(Long.valueOf(AppUtils.getTimerStatus(this)) - System.currentTimeMillis());
            if (minuteRemaining == 0){
                minuteRemaining = 1;
            }
            // The listener is already attached, so this call also refreshes the hour and minute
            // labels; the lines below set them again from the same progress.
            seekbar.setProgress(minuteRemaining);
            String[] timeArr1 = stringForTime(seekbar.getProgress());
            hours.setText(timeArr1[0]);
            minutes.setText(timeArr1[1]);
            timeRemaining.setText(String.format(getResources().getString(R.string.minutes_remaining), minuteRemaining));
            timeRemaining.setVisibility(View.VISIBLE);
            // Stop clears the stored end time and cancels the pending runnable. When both static
            // fields are null, nothing is cleared or cancelled.
            builder.setNeutralButton(getResources().getString(R.string.stop), (dialog, which) -> {
                if (timerHandler != null && timerRunnable != null){
                    AppUtils.saveTimerStatusToSharedPrefrence(this, "");
                    timerHandler.removeCallbacks(timerRunnable);
                }
            });
        }
        // Close has an empty handler; the dialog only dismisses itself.
        builder.setNegativeButton(getResources().getString(R.string.close), (dialog, which) -> {
        });

        builder.show();
    }

    @SuppressLint("DefaultLocale")
    private String[] stringForTime(int totalMinutes) {
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        String[] time = new String[2];
        time[0] = formatTime(hours);
        time[1] = formatTime(minutes);
        return time;
    }

    /**
     * Pads the value to at least two digits with the default locale's digits; values of 100 or
     * more keep all their digits.
     */
    private String formatTime(int timeUnit) {
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        formatBuilder.setLength(0);
        return formatter.format("%02d", timeUnit).toString();
    }

    /**
     * Posts the hide to the main thread, so callers on other threads still change the view only on
     * the main thread.
     */
    public void hideRecordingInToolbar() {
        if (uiUpdater == null){
            uiUpdater = new Handler(Looper.getMainLooper());
        }
        uiUpdater.post(() -> {
            recordingInToolBar.setVisibility(View.GONE);
        });
    }

    /**
     * Opens a chooser for a plain-text share whose subject is the app name. Any exception, such as
     * no app able to handle the share, is printed; because logEvent sits inside the same try, the
     * event is then not logged.
     */
    public void shareApp(String packageName, Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            String app_link = "Do you like radio?\nThen this is the best app which provides you awesome radio stations.\n" + "https://link.example/app" + "\n\n";
            intent.putExtra(Intent.EXTRA_TEXT, app_link);
            context.startActivity(Intent.createChooser(intent, getResources().getString(R.string.select)));
            application.logEvent("App Shared", "App Shared", "App Shared From Nav Bar", "select_content");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the market scheme first, which needs an installed store app, and falls back to the
     * store's web page on ActivityNotFoundException. An exception from the fallback is not caught
     * here, and the event is logged after either launch succeeds.
     */
    public void rateApp(String packageName, Context context) {
        try {
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
        application.logEvent("Review App", "Review App", "Review App", "select_content");
    }

    /**
     * Opens the developer page on the web store directly; unlike rateApp it has no try and no
     * fallback.
     */
    public void otherApps(Context context) {
        context.startActivity(new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper")));
        application.logEvent("Other Apps", "Other Apps", "Other Apps", "select_content");
    }

    public void feedback() {
        // ACTION_SENDTO with a mailto data URI limits the handlers to email apps. When no such app
        // exists, the failure shows an error toast, and the event is logged in either case.
        Intent i = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
        i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        i.setData(Uri.parse("mailto:" + "feedback@mail.example"));
        try {
            startActivity(i);
        } catch (Exception e) {
            Toasty.error(this, getResources().getString(R.string.no_email_client_found), Toast.LENGTH_LONG, true).show();
        }
        application.logEvent("Feedback", "Feedback", "Feedback", "select_content");
    }

    /**
     * Shows a dialog that back presses and outside touches cannot cancel, so its button is the
     * only way out. The button saves the checked languages; with none checked it shows a toast and
     * leaves the dialog open.
     */
    public void showLanguageList(List<Language> languageList) {
        languageDialog = new Dialog(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_language, null);
        languageDialog.setContentView(view);
        languageDialog.setCancelable(false);
        languageDialog.setCanceledOnTouchOutside(false);
        listView = view.findViewById(R.id.listView);
        languageAdapter = new LanguageAdapter(this, languageList);
        listView.setAdapter(languageAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        Button buttonCancel = view.findViewById(R.id.dialogButtonCancel);
        buttonCancel.setOnClickListener(v -> {
            // Rebuilds the static list from the adapter's current entries, keeping only the
            // checked ones.
            List<Language> languageList1 = languageAdapter.getLanguageList();
            if (langDbList == null){
                langDbList = new ArrayList<>();
            }else {
                langDbList.clear();
            }
            for (Language language : languageList1) {
                if (language.isChecked()) {
                    LangDb langDb = new LangDb();
                    langDb.setLanguage(language.getLanguage());
                    langDbList.add(langDb);
                }
            }
            if (langDbList.size() > 0) {

                try {
                    // The old rows are deleted before the new set is inserted. Each get() blocks
                    // the calling thread until its task finishes, so the insert cannot start
                    // before the delete, and the event below is posted after both.
                    new DatabaseHelper.NukeLangDbData(application).execute().get();
                    new DatabaseHelper.InsertSelectedLanguage(application, langDbList).execute().get();
                } catch (ExecutionException e) {
                    // A failed or interrupted task is only printed; the event is still posted and
                    // the dialog still dismissed.
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                AppUtils.postEvent("changeLanguage");
                languageDialog.dismiss();
            } else {
                Toasty.info(this, getResources().getString(R.string.select_atleast_one_language), Toast.LENGTH_SHORT, true).show();
            }
        });

        try {
            // Skips showing the dialog when the activity is finishing; any exception from show is
            // ignored.
            if (!isFinishing()) {
                languageDialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a fresh list with All first and then nineteen languages, each holding a display label
     * and a lower-case key. The keys are the same as those in getLanguageMap, which has no all
     * entry.
     */
    public List<Language> getLanguageList() {
        List<Language> libraryLanguageList = new ArrayList<>();
        Language language1 = new Language();
        language1.setDisplayLanguage("All");
        language1.setLanguage("all");
        libraryLanguageList.add(language1);


        Language language = new Language();
        language.setDisplayLanguage("Hindi (हिंदी)");
        language.setLanguage("hindi");
        libraryLanguageList.add(language);

        Language language2 = new Language();
        language2.setDisplayLanguage("English (English)");
        language2.setLanguage("english");
        libraryLanguageList.add(language2);

        Language language3 = new Language();
        language3.setDisplayLanguage("Punjabi (ਪੰਜਾਬੀ)");
        language3.setLanguage("punjabi");
        libraryLanguageList.add(language3);

        Language language4 = new Language();
        language4.setDisplayLanguage("Tamil (தமிழ்)");
        language4.setLanguage("tamil");
        libraryLanguageList.add(language4);

        Language language5 = new Language();
        language5.setDisplayLanguage("Kannaḍa (ಕನ್ನಾ )");
        language5.setLanguage("kannada");
        libraryLanguageList.add(language5);

        Language language6 = new Language();
        language6.setDisplayLanguage("Telugu (తెలుగు)");
        language6.setLanguage("telugu");
        libraryLanguageList.add(language6);

        Language language7 = new Language();
        language7.setDisplayLanguage("Malayalam (മലയാളം)");
        language7.setLanguage("malayalam");
        libraryLanguageList.add(language7);

        Language language8 = new Language();
        language8.setDisplayLanguage("Bangla (বাংলা)");
        language8.setLanguage("bengali");
        libraryLanguageList.add(language8);

        Language language9 = new Language();
        language9.setDisplayLanguage("Gujarati (ગુજરાતી)");
        language9.setLanguage("gujrati");
        libraryLanguageList.add(language9);

        Language language10 = new Language();
        language10.setDisplayLanguage("Marathi (मराठी)");
        language10.setLanguage("marathi");
        libraryLanguageList.add(language10);

        Language language11 = new Language();
        language11.setDisplayLanguage("Haryanvi (हरियाणवी)");
        language11.setLanguage("haryanvi");
        libraryLanguageList.add(language11);

        Language language12 = new Language();
        language12.setDisplayLanguage("Bhojpuri (भोजपुरी)");
        language12.setLanguage("bhojpuri");
        libraryLanguageList.add(language12);

        Language language13 = new Language();
        language13.setDisplayLanguage("Odia (\u0b13\u0b21\u0b3c\u0b3f\u0b06)");
        language13.setLanguage("odia");
        libraryLanguageList.add(language13);

        Language language14 = new Language();
        language14.setDisplayLanguage("Nepali (नेपाली)");
        language14.setLanguage("nepali");
        libraryLanguageList.add(language14);

        Language language15 = new Language();
        language15.setDisplayLanguage("Sindhi (سنڌي)");
        language15.setLanguage("sindhi");
        libraryLanguageList.add(language15);

        Language language16 = new Language();
        language16.setDisplayLanguage("Kashmiri (Kashmiri)");
        language16.setLanguage("kashmiri");
        libraryLanguageList.add(language16);


        Language language17 = new Language();
        language17.setDisplayLanguage("Konkani (Konkani)");
        language17.setLanguage("konkani");
        libraryLanguageList.add(language17);

        Language language18 = new Language();
        language18.setDisplayLanguage("Pashto (\u06a9\u0646\u06a9\u0646\u064a)");
        language18.setLanguage("pashto");
        libraryLanguageList.add(language18);


        Language language19 = new Language();
        language19.setDisplayLanguage("Assamese (\u0985\u09b8\u09be\u09ae\u09cd\u09af\u09c7\u09b8\u09c7)");
        language19.setLanguage("assamese");
        libraryLanguageList.add(language19);


        // This local list shadows the static langDbList. The stored choices are fetched
        // synchronously; when nothing is stored or the fetch fails, the checked state of the
        // entries is left unset here.
        List<LangDb> langDbList = null;
        try {
            langDbList = new DatabaseHelper.FetchSelectedLanguages(application).execute().get();
            if (langDbList != null) {
                if (langDbList != null && langDbList.size() > 0) {
                    List<String> selectedLanguages = new ArrayList<>();
                    for (LangDb langDb : langDbList) {
                        selectedLanguages.add(langDb.getLanguage());
                    }

                    for (int i = 0; i < libraryLanguageList.size(); i++) {
                        // A stored all checks every entry, All included; otherwise only entries
                        // whose key was stored are checked. For example, stored hindi and tamil
                        // check just those two and clear the rest.
                        if (selectedLanguages.contains("all") || selectedLanguages.contains(libraryLanguageList.get(i).getLanguage())) {
                            libraryLanguageList.get(i).setChecked(true);
                        } else {
                            libraryLanguageList.get(i).setChecked(false);
                        }
                    }
                }
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return libraryLanguageList;
    }

    /**
     * Static map from language key to display label for the nineteen languages, without all. A new
     * HashMap is built on each call, so a change by one caller does not reach another.
     */
    public static Map<String, String> getLanguageMap() {
        Map<String, String> languageMap = new HashMap<>();
        languageMap.put("hindi", "Hindi (हिंदी)");
        languageMap.put("english", "English (English)");
        languageMap.put("punjabi", "Punjabi (ਪੰਜਾਬੀ)");
        languageMap.put("tamil", "Tamil (தமிழ்)");
        languageMap.put("kannada", "Kannaḍa (ಕನ್ನಾ )");
        languageMap.put("telugu", "Telugu (తెలుగు)");
        languageMap.put("malayalam", "Malayalam (മലയാളം)");
        languageMap.put("bengali", "Bangla (বাংলা)");
        languageMap.put("gujrati", "Gujarati (ગુજરાતી)");
        languageMap.put("marathi", "Marathi (मराठी)");
        languageMap.put("haryanvi", "Haryanvi (हरियाणवी)");
        languageMap.put("bhojpuri", "Bhojpuri (भोजपुरी)");
        languageMap.put("odia", "Odia (\u0b13\u0b21\u0b3c\u0b3f\u0b06)");
        languageMap.put("nepali", "Nepali (नेपाली)");
        languageMap.put("sindhi", "Sindhi (سنڌي)");
        languageMap.put("kashmiri", "Kashmiri (Kashmiri)");
        languageMap.put("konkani", "Konkani (Konkani)");
        languageMap.put("pashto", "Pashto (\u06a9\u0646\u06a9\u0646\u064a)");
        languageMap.put("assamese", "Assamese (\u0985\u09b8\u09be\u09ae\u09cd\u09af\u09c7\u09b8\u09c7)");
        return languageMap;
    }

}
