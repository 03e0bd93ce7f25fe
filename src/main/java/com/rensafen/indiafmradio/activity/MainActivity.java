/*
 * Shows radio stations in six tabs of a ViewPager, lets a search box filter the selected tab, and
 * keeps the local station database in step with a remote sheet and the Firebase "radioStation"
 * node. On create, unless the session is already marked updated, dbSyncer runs on a new thread. It
 * reads the sheet for a version and ad switches, then either starts an anonymous sign-in and
 * download, or posts message 3 so DbSyncHandler runs UpdaterTask, which wipes both tables and
 * downloads again. Each download stores the rows, empties the static allRadioList, rebuilds the
 * pager and posts message 4, which writes the version row and rebuilds once more. The paths share
 * allRadioList, currentTab, isUpdatedForSession, spreadSheetData and the progress dialog.
 */
package com.rensafen.indiafmradio.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.kila.apprater_dialog.lars.AppRater;
import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.dao.DatabaseHelper;
import com.rensafen.indiafmradio.fragment.LatestFragment;
import com.rensafen.indiafmradio.fragment.LiveNewsFragment;
import com.rensafen.indiafmradio.fragment.NewsAndTalkFragment;
import com.rensafen.indiafmradio.fragment.OldieGoldieFragment;
import com.rensafen.indiafmradio.fragment.ReligiousFragment;
import com.rensafen.indiafmradio.fragment.SportsFragment;
import com.rensafen.indiafmradio.fragment.SubPlayerFragment;
import com.rensafen.indiafmradio.model.LangDb;
import com.rensafen.indiafmradio.model.Radio;
import com.rensafen.indiafmradio.model.SpreadSheetData;
import com.rensafen.indiafmradio.model.Version;
import com.rensafen.indiafmradio.player.RadioService;
import com.rensafen.indiafmradio.utils.App;
import com.rensafen.indiafmradio.utils.AppUtils;
import com.rensafen.indiafmradio.utils.Constants;

import es.dmoral.toasty.Toasty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends NavigationViewActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Shared by every instance of the activity. setAllRadioList fills it from the stations of the
     * selected languages, and each download replaces it with an empty list so that the next
     * setAllRadioList call reloads it.
     */
    public static List<Radio> allRadioList = new ArrayList<>();
    /**
     * Index of the selected pager page, from 0 to 5 in the order tabs are added in setupViewPager.
     * Search and onResume use it to pick the fragment to act on; it is static, so it keeps its
     * value when the activity is recreated.
     */
    public static int currentTab;
    /**
     * Static, so it lasts for the whole process. DbSyncHandler sets it after handling any message.
     * Once it is true, onCreate neither creates dbSyncHandler nor starts dbSyncer, and
     * sendMessageToHandler does nothing for that instance.
     */
    private static boolean isUpdatedForSession = false;
    /**
     * Set to the newest instance in onCreate and returned by getMainActivityContext; it stays null
     * before the first onCreate.
     */
    private static Context context;
    /**
     * Key of the single version row written by message 4; dbSyncer reads that row with the same
     * literal, so the two must stay equal.
     */
    private final String uid = "uid";
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.searchView)
    SearchView searchView;
    @BindView(R.id.pushNotificationMessage)
    TextView pushNotificationMessage;
    private LatestFragment latestFragment;
    private OldieGoldieFragment oldieGoldieFragment;
    private SportsFragment sportsFragment;
    private ReligiousFragment religiousFragment;
    private NewsAndTalkFragment newsAndTalkFragment;
    private LiveNewsFragment liveNewsFragment;
    private SubPlayerFragment subPlayerFragment;
    private Handler adsHandler = new Handler();
    private FirebaseDatabase mFirebaseInstance;
    private Runnable runnable;
    /**
     * Set by dbSyncer from the sheet and read by message 4 to choose the version to store. It
     * stays null if readSpreadSheet threw before returning.
     */
    private SpreadSheetData spreadSheetData;
    private DatabaseReference mFirebaseDatabase;
    private ValueEventListener radioStationListener;
    private App application;
    /**
     * Created on the main thread in onCreate, so its messages run on the main looper even when
     * they are posted from dbSyncer's thread or the timer's thread.
     */
    private DbSyncHandler dbSyncHandler;
    /**
     * Created by UpdaterTask.onPreExecute and closed by cancelSyncDialog when the Firebase read
     * ends in success or in failure.
     */
    private ProgressDialog progress;
    private final Runnable dbSyncer = new Runnable() {
        @Override
        public void run() {
            // check if database is updated
            try {
                // Reading the sheet also switches the global ad flags off when the sheet says so,
                // before any decision about syncing is made.
                spreadSheetData = readSpreadSheet();
                // A full download runs when no version row exists or its isUpdated flag is not
                // "true". Otherwise the stored version is compared with the sheet's version, and
                // any difference sends message 3, which wipes both tables and downloads again. A
                // sheet without a version has nothing to compare. The key "uid" must match the uid
                // field written in handler message 4.
                if (application.getDatabase().dao().countVersionTable() == 0 || !application.getDatabase().dao().getVersion("uid").getIsUpdated().equals("true")) {
                    insertRadioData();
                } else {
                    if (spreadSheetData.getVersion() != null && !application.getDatabase().dao().getVersion("uid").getVersion().equals(spreadSheetData.getVersion())) {
                        sendMessageToHandler(3);
                    }
                }
            } catch (IOException e) {
                // On any failure to read or parse, no sync decision is made for this run, but the
                // timer below is still scheduled.
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // notify the handler once after 2 mins
            Timer timer = new Timer();
            // 120000 ms is 2 minutes. Message 0 has no branch of its own in DbSyncHandler; it only
            // hides the Latest progress bar and marks the session as updated.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendMessageToHandler(0);
                }
            }, 120000);
        }
    };
    private FirebaseAuth firebaseAuth;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private InterstitialAd adMobInterstitial;
    private com.facebook.ads.InterstitialAd facebookInterstitialAd;

    public void setAllRadioList() {
        // The list is loaded only while it is empty. A download empties it, so the refresh after
        // it reads the stations now stored.
        if (allRadioList != null && allRadioList.size() == 0) {
            try {
                // Both tasks are awaited with get(), so the calling thread blocks until the
                // languages are read, and then the stations for those languages. If either wait
                // fails, allRadioList keeps its empty list.
                List<LangDb> langDbList = new DatabaseHelper.FetchSelectedLanguages(application).execute().get();
                allRadioList = new DatabaseHelper.FetchRadioStationWithoutType(application, langDbList).execute().get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An ad shows only when the device is online and the activity count is above 0. The first ad
     * shows as soon as the first one has not been displayed. The second needs a count of at least
     * 5. Example: with the first already shown, a count of 3 shows nothing, and a count of 5 shows
     * one if the second has not been shown.
     */
    public void showInterstitile() {
        if (AppUtils.isOnline(this) && AppUtils.getNumberOfActivity(this) > 0) {
            if (!AppUtils.isFirstInterstileDisplayed(this)) {
                showInterstileAds();
            } else if ((!AppUtils.isSecondInterstileDisplayed(this) && AppUtils.getNumberOfActivity(this) >= 5)) {
                showInterstileAds();
            }
        }
    }

    /**
     * Both ad objects are built again on each call, and AppUtils decides which of them is shown.
     * Any exception here is swallowed.
     */
    public void showInterstileAds() {
        try {
            if (Constants.showAds && Constants.showIntersialAds) {
                facebookInterstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.facebook_intersial_ads_id));
                adMobInterstitial = new InterstitialAd(this);
                adMobInterstitial.setAdUnitId(getResources().getString(R.string.admob_intersial_ad_unit_id));
                AppUtils.showFacebookIntersialAds(this, facebookInterstitialAd, adMobInterstitial);
            }
        } catch (Exception e) {
        }
    }

    public static Context getMainActivityContext() {
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When offline, the recording screen is opened with a cleared task if permission is
        // granted. The rest of onCreate still runs on this instance.
        if (!AppUtils.isOnline(this)) {
            if (checkPermission()) {
                Intent intent = new Intent(this, RecordingActivity.class);
                intent.putExtra("recordingScreenType", "recordingScreen");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                AppUtils.animateTransition(this);
            }
        }
        if (!AppUtils.isOnline(this)) {
            Toasty.error(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG, true).show();
        }
        //Handle Review Dialog
        new AppRater.StarBuilder(this, this.getPackageName())
                .showDefault()
                .minimumNumberOfStars(4)
                .email("feedback@mail.example")//Send feedback by email
                .daysToWait(1)
                .timesToLaunch(4)
                .timesToLaunchInterval(5)
                .title(getResources().getString(R.string.review_app))
                .message(getResources().getString(R.string.review_app_message))
                .notNowButton(getResources().getString(R.string.later))
                .neverButton("")
                .rateButton(getResources().getString(R.string.sure))
                .appLaunched();

        // The base activity's content container is emptied and filled with this screen's layout
        // before ButterKnife.bind. The bound views exist only in activity_main, so binding any
        // earlier would leave those fields null.
        contentView.removeAllViews();
        getLayoutInflater().inflate(R.layout.activity_main, contentView);
        ButterKnife.bind(this);

        context = this;
        AppUtils.disableAppBarDrag(appBarLayout);
        application = (App) getApplication();
        // This call fills the list early. setupViewPager calls it again, and that second call does
        // nothing once the list is non-empty.
        setAllRadioList();
        tabLayout.setVisibility(View.VISIBLE);
        // The mini player is declared in the layout rather than added here; onResume refreshes it.
        subPlayerFragment = (SubPlayerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.subPlayerFragment);
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);

        searchView.setVisibility(View.VISIBLE);
        searchView.setActivated(false);
        searchView.setQueryHint(getString(R.string.search));
        // Expanding the search view and then iconifying it leaves it collapsed, without focus, and
        // with the hint set.
        searchView.onActionViewExpanded();
        searchView.setIconified(true);
        searchView.clearFocus();
        NavigationView navigationView = findViewById(R.id.nav_view);

        Menu menu = navigationView.getMenu();

        menu.findItem(R.id.change_language).setVisible(true);


        // The drawer offers whichever view mode is not active: the list view shows the grid item,
        // and the grid view shows the list item. Any other stored value leaves both items as the
        // menu resource defines them.
        if (AppUtils.getViewType(this).equals("viewTypeList")) {
            // Dynamically setting the visibility of menuitem
            menu.findItem(R.id.grid_view).setVisible(true);
            menu.findItem(R.id.list_view).setVisible(false);
        } else if (AppUtils.getViewType(this).equals("viewTypeGrid")) {
            menu.findItem(R.id.list_view).setVisible(true);
            menu.findItem(R.id.grid_view).setVisible(false);
        }

        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Only the fragment at currentTab is touched, and a value outside 0 to 5
                        // affects none. Whitespace-only text counts as empty and clears the
                        // adapter's search data. Any other text first calls setSearchData and then
                        // filters. Both listener methods return false, which leaves the default
                        // handling in place.
                        if (newText.trim().length() == 0) {
                            if (currentTab == 0) {
                                latestFragment.getAdapter().clearData();
                            }
                            if (currentTab == 1) {
                                oldieGoldieFragment.getAdapter().clearData();
                            }
                            if (currentTab == 2) {
                                religiousFragment.getAdapter().clearData();
                            }
                            if (currentTab == 3) {
                                sportsFragment.getAdapter().clearData();
                            }
                            if (currentTab == 4) {
                                newsAndTalkFragment.getAdapter().clearData();
                            }
                            if (currentTab == 5) {
                                liveNewsFragment.getAdapter().clearData();
                            }
                        } else {
                            if (currentTab == 0) {
                                latestFragment.getAdapter().setSearchData();
                                latestFragment.getAdapter().getFilter().filter(newText);
                            }
                            if (currentTab == 1) {
                                oldieGoldieFragment.getAdapter().setSearchData();
                                oldieGoldieFragment.getAdapter().getFilter().filter(newText);
                            }
                            if (currentTab == 2) {
                                religiousFragment.getAdapter().setSearchData();
                                religiousFragment.getAdapter().getFilter().filter(newText);
                            }
                            if (currentTab == 3) {
                                sportsFragment.getAdapter().setSearchData();
                                sportsFragment.getAdapter().getFilter().filter(newText);
                            }
                            if (currentTab == 4) {
                                newsAndTalkFragment.getAdapter().setSearchData();
                                newsAndTalkFragment.getAdapter().getFilter().filter(newText);
                            }
                            if (currentTab == 5) {
                                liveNewsFragment.getAdapter().setSearchData();
                                liveNewsFragment.getAdapter().getFilter().filter(newText);
                            }
                        }
                        return false;
                    }
                });

        // dbSyncHandler is assigned before the thread starts, so messages posted from dbSyncer
        // always find a handler.
        if (!isUpdatedForSession) {
            dbSyncHandler = new DbSyncHandler();
            new Thread(dbSyncer).start();
        }
        recordingInToolBar.setOnClickListener(this);
        volume.setOnClickListener(this);

        // The action "registrationComplete" subscribes to the "global" topic. The action
        // "pushNotification" puts the message extra into the banner text view.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals("registrationComplete")) {
                    // registration completed
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    String message = intent.getStringExtra("message");
                    pushNotificationMessage.setText(message);
                }
            }
        };
        timer.setOnClickListener(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An interstitial may show after returning from any activity started for a result.
        showInterstitile();
    }

    @Override
    public void onBackPressed() {

        // The back key first closes the drawer, then collapses an expanded search, and only after
        // that falls back to the default behaviour.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (!searchView.isIconified()) {
                searchView.setIconified(true);
                searchView.clearFocus();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; returning true still lets the options menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void refreshFragment() {
        // A new adapter replaces the old one. The tab fragments are made once, so the tab fragment
        // fields keep referring to the fragments the pager shows.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        // A download may finish while the Latest tab still shows its loading bar, so the bar is
        // hidden here.
        if (LatestFragment.progressBar != null && LatestFragment.progressBar.getVisibility() == View.VISIBLE) {
            latestFragment.showHideProgressBar(false);
        }
        // The language picker appears only the first time a refresh happens, because the flag
        // saved afterwards persists in shared preferences.
        if (!AppUtils.getLangListDisplayedOnce(this)) {
            showLanguageList(getLanguageList());
            AppUtils.saveLangListOnceToSharedPrefrence(this, true);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // The adapter order sets the tab indices: 0 Latest, 1 Oldie Goldie, 2 Religious, 3 Sports,
        // 4 News & Talk, 5 Live News. The positions passed to restoredPage and the currentTab
        // checks depend on this order.
        setAllRadioList();
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // A recreated screen takes back the pages that the fragment manager restored under the
        // pager's tags, as the pager itself shows those.
        if (latestFragment == null) latestFragment = restoredPage(0, new LatestFragment());
        if (oldieGoldieFragment == null) oldieGoldieFragment = restoredPage(1, new OldieGoldieFragment());
        if (sportsFragment == null) sportsFragment = restoredPage(3, new SportsFragment());
        if (religiousFragment == null) religiousFragment = restoredPage(2, new ReligiousFragment());
        if (newsAndTalkFragment == null) newsAndTalkFragment = restoredPage(4, new NewsAndTalkFragment());
        if (liveNewsFragment == null) liveNewsFragment = restoredPage(5, new LiveNewsFragment());

        adapter.addFragment(latestFragment, "Latest");
        adapter.addFragment(oldieGoldieFragment, "Oldie Goldie");
        adapter.addFragment(religiousFragment, "Religious");
        adapter.addFragment(sportsFragment, "Sports");
        adapter.addFragment(newsAndTalkFragment, "News & Talk");
        adapter.addFragment(liveNewsFragment, "Live News");
        //avoid setting multiple fragment
        viewPager.removeAllViews();
        viewPager.setAdapter(adapter);
    }

    /**
     * The page that FragmentPagerAdapter added at this position ("android:switcher:<pager id>:<position>"),
     * or the given new one when there is none.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T restoredPage(int position, T fragment) {
        // The tag is built from the pager id and the position. Example: a pager id of 100 at
        // position 2 gives "android:switcher:100:2".
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position);
        return restored != null ? (T) restored : fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Changing tabs clears the query and collapses the search box, so the new tab's adapter is
        // not left filtered. currentTab is updated last.
        searchView.setQuery("", false);
        searchView.clearFocus();
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
        }
        currentTab = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.volume:
                showVolumeControl();
                break;
            case R.id.timer:
                timerDialog();
                break;
            case R.id.recordingInToolBar:
                // Recording is stopped through a static flag on RadioService, and the toolbar
                // recording icon is hidden.
                RadioService.setStopRecording(true);
                recordingInToolBar.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Message codes: 0 comes from the 2-minute timer, 3 from a version mismatch, and 4 after a
     * download. When this instance started no sync, dbSyncHandler is null and the message is
     * dropped.
     */
    private void sendMessageToHandler(int what) {
        if (this.dbSyncHandler != null) {
            this.dbSyncHandler.sendEmptyMessage(what);
        }
    }

    private void insertRadioData() {
        firebaseAuth = FirebaseAuth.getInstance();
        // The completion listener is tied to this activity, so it runs on the main thread for as
        // long as the activity is alive. A failed sign-in closes any sync dialog and shows a read
        // error.
        firebaseAuth.signInAnonymously().addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    mFirebaseInstance = FirebaseDatabase.getInstance();
                    mFirebaseDatabase = mFirebaseInstance.getReference("radioStation");
                    mFirebaseDatabase.keepSynced(true);
                    // A value listener fires once with the current data and again on every later
                    // change to "radioStation". Each call reinserts all rows, refreshes the pager
                    // and sends message 4, which rewrites the version row. One listener is kept: a
                    // resync replaces it, and onDestroy removes it.
                    if (radioStationListener != null) {
                        mFirebaseDatabase.removeEventListener(radioStationListener);
                    }
                    radioStationListener = mFirebaseDatabase.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Each child of "radioStation" is mapped to a Radio object with
                            // Firebase's bean mapping, in snapshot order.
                            Iterator<DataSnapshot> dataSnapshotIterator = dataSnapshot.getChildren().iterator();
                            List<Radio> radioList = new ArrayList<Radio>();
                            while (dataSnapshotIterator.hasNext()) {
                                DataSnapshot dataSnapshotChild = dataSnapshotIterator.next();
                                Radio radio = dataSnapshotChild.getValue(Radio.class);
                                radioList.add(radio);
                            }

                            try {
                                // The insert is awaited with get() on the main thread, so the
                                // pager refresh below reads the rows that were just stored.
                                new DatabaseHelper.InsertRadioStation(application, radioList).execute().get();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            }

                            // An empty list makes setAllRadioList reload from the database when
                            // refreshFragment rebuilds the pager.
                            allRadioList = new ArrayList<>();
                            refreshFragment();

                            cancelSyncDialog();
                            sendMessageToHandler(4);
                        }


                        @Override
                        public void onCancelled(DatabaseError error) {
                            // A cancelled read closes the sync dialog and shows the error, but
                            // sends no message 4, so no version row is written.
                            cancelSyncDialog();
                            Toasty.error(MainActivity.this, getResources().getString(R.string.database_read_error), Toast.LENGTH_LONG, true).show();
                        }
                    });
                } else {
                    cancelSyncDialog();
                    Toasty.error(MainActivity.this, getResources().getString(R.string.database_read_error), Toast.LENGTH_LONG, true).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        searchView.clearFocus();
        // The radio service is started on every resume with the foreground action. From Android O
        // it must be started as a foreground service.
        Intent foregroundIntent = new Intent(this, RadioService.class);
        foregroundIntent.setAction("com.rensafen.indiafmradio.foreground.SERVICE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(foregroundIntent);
        } else {
            startService(foregroundIntent);
        }
        // If a station is already playing, its state is posted as an event so the player views
        // match the service.
        if (RadioService.getInstance() != null && RadioService.getInstance().isPlaying()) {
            AppUtils.postEvent("eventPlayerState", RadioService.getInstance().getPlayerStatus(), RadioService.getPlayingSongName(), "radioService");
        }
        subPlayerFragment.refreshSubPlayer();

        if (Constants.showAds) {
            try {
                // Only the fragment of the selected tab loads its first ad. Any exception is
                // printed and does not stop onResume.
                if (currentTab == 0) {
                    latestFragment.callAdFirstTime();
                }
                if (currentTab == 1) {
                    oldieGoldieFragment.callAdFirstTime();
                }
                if (currentTab == 2) {
                    religiousFragment.callAdFirstTime();
                }
                if (currentTab == 3) {
                    sportsFragment.callAdFirstTime();
                }
                if (currentTab == 4) {
                    newsAndTalkFragment.callAdFirstTime();
                }
                if (currentTab == 5) {
                    liveNewsFragment.callAdFirstTime();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The recording icon is shown again on resume while the service reports that it is
        // recording.
        if (RadioService.getInstance() != null && RadioService.getRecordingStatus()) {
            recordingInToolBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        if (Constants.showAds) {
            adsHandler.removeCallbacks(runnable);
        }
        super.onPause();
    }

    /**
     * Closes the sync dialog of a resync, whether its database read succeeded or failed.
     */
    private void cancelSyncDialog() {
        if (progress != null && progress.isShowing()) {
            progress.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // The value listener keeps firing while it is registered, so it is removed here before the
        // activity goes away.
        if (mFirebaseDatabase != null && radioStationListener != null) {
            mFirebaseDatabase.removeEventListener(radioStationListener);
        }
        super.onDestroy();
    }

    public SpreadSheetData readSpreadSheet() throws IOException, JSONException {
        // The address comes from a system property, and a built-in default is used when it is not
        // set.
        String SPREADSHEET_URL = System.getProperty("indiafmradio.sheet.url", "https://spreadsheets.google.com/tq?key=YOUR_SPREADSHEET_KEY");
        String response = downloadFile(SPREADSHEET_URL);
        // The response wraps the data in an outer object, so the text is cut from the second "{"
        // up to, but not including, the last "}". Example: f({"a":1,"t":{"rows":[]}}); gives
        // {"rows":[]}. Malformed text makes parseJson throw JSONException to the caller.
        String json = response.substring(response.indexOf("{", response.indexOf("{") + 1), response.lastIndexOf("}"));
        return parseJson(json);

    }

    /**
     * Each row's cells are scanned for the value "indiafmradio", and the next three cells give the
     * version, the ads switch and the interstitial switch. The break ends only that row, so a
     * later matching row overwrites the version. Example: cells indiafmradio, 7, YES, no give
     * version "7" and switch interstitials off. With no match, the version stays null and the ad
     * flags are unchanged. A match with fewer than three following cells throws JSONException.
     */
    private SpreadSheetData parseJson(String json) throws JSONException {
        JSONObject jobj = new JSONObject(json);
        JSONArray rows = jobj.getJSONArray("rows");
        SpreadSheetData data = new SpreadSheetData();
        for (int r = 0; r < rows.length(); ++r) {
            JSONObject row = rows.getJSONObject(r);
            JSONArray columns = row.getJSONArray("c");
            for (int i = 0; i < columns.length(); ++i) {
                if (columns.getJSONObject(i).get("v").equals("indiafmradio")) {
                    String updatedVersion = null;
                    String showAds = null;
                    updatedVersion = columns.getJSONObject(i + 1).get("v").toString();
                    showAds = columns.getJSONObject(i + 2).get("v").toString();
                    String showInterstitialAds = columns.getJSONObject(i + 3).get("v").toString();
                    setAdsStatus(showAds.trim(), showInterstitialAds.trim());
                    data.setVersion(updatedVersion);
                    break;
                } else {
                    continue;
                }
            }
        }
        return data;
    }

    private String downloadFile(String url) throws IOException {
        InputStream is = null;
        try {
            java.net.URL url1 = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
            // The connection waits up to 15 seconds to connect and 10 seconds per read. For an
            // error status, getInputStream throws an IOException, which reaches dbSyncer.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            int response = conn.getResponseCode();
            is = conn.getInputStream();

            return convertStreamToString(is);
        } finally {
            // The stream is closed here even when reading fails, and the caller gets the
            // exception.
            if (is != null) {
                is.close();
            }
        }

    }

    /**
     * The stream is read line by line, with "\n" after each line, so the text always ends with a
     * newline when it is non-empty. A read error is printed, and whatever text was read so far is
     * returned.
     */
    private String convertStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();

    }

    /**
     * Both flags can only be turned off here: any value other than "YES", in any letter case,
     * clears its flag. A "YES" leaves the flag as it was, so a flag cleared earlier in the process
     * stays off.
     */
    private void setAdsStatus(String showAds, String showInterstitialAds) {
        if (!showAds.equalsIgnoreCase("YES")) {
            Constants.showAds = false;
        }
        if (!showInterstitialAds.equalsIgnoreCase("YES")) {
            Constants.showIntersialAds = false;
        }
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * These two lists are parallel: the title at index n labels the fragment at index n.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


    /**
     * onPreExecute shows a spinner only while the activity is alive and not finishing.
     * doInBackground clears the version table, then the station table, and then starts the
     * download; the Firebase callbacks close the dialog later.
     */
    class UpdaterTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<MainActivity> mainActivityWeakRef;

        public UpdaterTask(MainActivity mainActivityInstance) {
            mainActivityWeakRef = new WeakReference<MainActivity>(mainActivityInstance);
        }

        @Override
        protected void onPreExecute() {
            if (mainActivityWeakRef.get() != null && !mainActivityWeakRef.get().isFinishing()) {
                progress = new ProgressDialog(MainActivity.this, R.style.dialog);
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setMessage("Syncing data...");
                progress.setIndeterminate(true);
                // The dialog cannot be dismissed by the user; the database read cancels it, or its
                // failure.
                progress.setCancelable(false);
                progress.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The version row is removed first. If the download then fails, the next launch finds
            // no version row and dbSyncer runs a full download.
            application.getDatabase().dao().nukeVersion();
            application.getDatabase().dao().nukeRadioDb();
            insertRadioData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * Every message hides the Latest progress bar and marks the session as updated. Message 3
     * starts the wipe-and-download task, and message 4 stores the version row and rebuilds the
     * pager.
     */
    class DbSyncHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (LatestFragment.progressBar != null && LatestFragment.progressBar.getVisibility() == View.VISIBLE) {
                latestFragment.showHideProgressBar(false);
            }
            if (msg.what == 3) {
                UpdaterTask updaterTask = new UpdaterTask(MainActivity.this);
                updaterTask.execute();
            }
            if (msg.what == 4) {
                try {
                    Version v = new Version();
                    v.setUid(uid);
                    if (spreadSheetData != null) {
                        // The sheet's version is stored when there is one, and "1" otherwise.
                        // Example: a sheet with no version stores "1", and on later launches
                        // dbSyncer skips the comparison while the sheet still has no version.
                        v.setVersion(spreadSheetData.getVersion() != null ? spreadSheetData.getVersion() : "1");
                    } else {
                        v.setVersion("1");
                    }
                    v.setIsUpdated("true");
                    new DatabaseHelper.InsertVersion(application, v).execute().get();
                    refreshFragment();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // This is set for any message, including the timer's message 0. From then on,
            // activities created in this process skip the sync.
            isUpdatedForSession = true;
        }
    }
}
