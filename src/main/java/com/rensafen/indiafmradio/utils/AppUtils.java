package com.rensafen.indiafmradio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.appbar.AppBarLayout;
import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.activity.ExitActivity;
import com.rensafen.indiafmradio.adapter.RadioStationAdapter;
import com.rensafen.indiafmradio.dao.DatabaseHelper;
import com.rensafen.indiafmradio.model.Event;
import com.rensafen.indiafmradio.model.LangDb;
import com.rensafen.indiafmradio.model.Radio;
import com.rensafen.indiafmradio.model.Recorder;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class AppUtils {

    private static final String PREFERENCES_NAME = "IndiaFMRadio";

    private static final String RADIO_STATION_TYPE = "radioStationType";
    private static final String RADIO_STATION_URL = "radioStationUrl";
    private static final String RADIO_STATION_POSITION = "radioStationPosition";
    private static final String FAVOURITE_RADIO_STATION_URL = "favouriteRadioStationUrl";
    private static final String FAVOURITE_RADIO_STATION_POSITION = "favouriteRadioStationPosition";
    private static final String RADIO_PLAYER_SCREEN_TYPE = "radioPlayerScreenType";
    private static final String CURRENT_RECORDING_STATION = "currentRecordingStation";
    private static final String CURRENT_RECORDING_STATION_NAME = "currentRecordingStationName";
    private static final String SMART_RECORDING_CHECKED_BY_USER = "smartRecordingCheckedByUser";
    private static final String VIEW_TYPE = "viewType";
    private static final String LANG_LIST_DISPLAYED_ONCE = "langListDisplayedOnce";
    private static final String TIMER_STATUS = "timerStatus";
    private static final String SCREEN_TYPE = "screenType";
    private static final String CURRENT_LOCAL_MP3 = "currentLocalMp3";
    private static final String CURRENT_MP3_PLAYING_POSITION = "currentMp3PlayingPosition";
    private static final String PLAYING_STATE_ALL = "playingStateAll";
    private static final String PLAYING_STATE_RANDOM = "playingStateRandom";
    private static final String NUMBER_OF_ACTIVITY = "numberOfActivity";
    private static final String FIRST_INTERSTITIAL_DISPLAYED = "firstInterstitialDisplayed";
    private static final String SECOND_INTERSTITIAL_DISPLAYED = "secondInterstitialDisplayed";

    // Recordings live in this folder on external storage.
    private static final String RECORDING_FOLDER = "IndiaFMRadio";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    //---------------------------- Events ----------------------------//

    public static void postEvent(String eventType) {
        EventBus.getDefault().post(new Event(eventType));
    }

    public static void postEvent(String eventType, String status, String currentSong, String eventService) {
        EventBus.getDefault().post(new Event(eventType, status, currentSong, eventService));
    }

    public static void postEvent(String eventType, boolean stationRecordable, boolean stationSmartRecordable) {
        EventBus.getDefault().post(new Event(eventType, stationRecordable, stationSmartRecordable));
    }

    //---------------------------- Radio stations ----------------------------//

    /**
     * Stores the station the player shows: its list's station type, its stream URL and its
     * position in that list.
     */
    public static void saveRadioDataToSharedPrefrence(Context context, String radioStationType, String streamUrl, int position) {
        getSharedPreferences(context).edit()
                .putString(RADIO_STATION_TYPE, radioStationType)
                .putString(RADIO_STATION_URL, streamUrl)
                .putInt(RADIO_STATION_POSITION, position)
                .apply();
    }

    public static String getCurrentRadioStationType(Context context) {
        return getSharedPreferences(context).getString(RADIO_STATION_TYPE, "");
    }

    /**
     * The stored station in radioList, or null when it is not there. A null radioList is read
     * again from the database, as the player screen reads it, for the stored station type.
     */
    public static Radio getCurrentRadioStation(Context context, List<Radio> radioList) {
        return currentStation(context, radioList != null ? radioList : fetchRadioStations(context), RADIO_STATION_URL, RADIO_STATION_POSITION);
    }

    /**
     * The station after the stored one, the first after the last, which becomes the stored one.
     */
    public static Radio getNextRadioStation(Context context, List<Radio> radioList) {
        return stepStation(context, radioList != null ? radioList : fetchRadioStations(context), false, 1);
    }

    /**
     * The station before the stored one, the last before the first, which becomes the stored one.
     */
    public static Radio getPreviousRadioStation(Context context, List<Radio> radioList) {
        return stepStation(context, radioList != null ? radioList : fetchRadioStations(context), false, -1);
    }

    public static void saveFavouriteRadioDataToSharedPrefrence(Context context, String streamUrl, int position) {
        getSharedPreferences(context).edit()
                .putString(FAVOURITE_RADIO_STATION_URL, streamUrl)
                .putInt(FAVOURITE_RADIO_STATION_POSITION, position)
                .apply();
    }

    /**
     * As getCurrentRadioStation, over the favourites; a null radioList is read again from the
     * favourites table.
     */
    public static Radio getFavouriteCurrentRadioStation(Context context, List<Radio> radioList) {
        return currentStation(context, radioList != null ? radioList : fetchFavouriteRadioStations(context), FAVOURITE_RADIO_STATION_URL, FAVOURITE_RADIO_STATION_POSITION);
    }

    public static Radio getFavouriteNextRadioStation(Context context, List<Radio> radioList) {
        return stepStation(context, radioList != null ? radioList : fetchFavouriteRadioStations(context), true, 1);
    }

    public static Radio getFavouritePreviousRadioStation(Context context, List<Radio> radioList) {
        return stepStation(context, radioList != null ? radioList : fetchFavouriteRadioStations(context), true, -1);
    }

    private static Radio currentStation(Context context, List<Radio> radioList, String urlKey, String positionKey) {
        int position = findRadioStation(radioList, getSharedPreferences(context).getString(urlKey, ""), getSharedPreferences(context).getInt(positionKey, 0));
        return position >= 0 ? radioList.get(position) : null;
    }

    /**
     * The station one after (step 1) or one before (step -1) the stored one in radioList, wrapping
     * at both ends, stored as the current one of the normal or the favourite list; null for an
     * empty list.
     */
    private static Radio stepStation(Context context, List<Radio> radioList, boolean favourite, int step) {
        if (radioList.isEmpty()) {
            return null;
        }
        int position = findRadioStation(radioList, getSharedPreferences(context).getString(favourite ? FAVOURITE_RADIO_STATION_URL : RADIO_STATION_URL, ""),
                getSharedPreferences(context).getInt(favourite ? FAVOURITE_RADIO_STATION_POSITION : RADIO_STATION_POSITION, 0));
        position = step > 0 ? (position + 1) % radioList.size() : (position <= 0 ? radioList.size() - 1 : position - 1);
        Radio radio = radioList.get(position);
        if (favourite) {
            saveFavouriteRadioDataToSharedPrefrence(context, radio.getStreamUrl(), position);
        } else {
            saveRadioDataToSharedPrefrence(context, getCurrentRadioStationType(context), radio.getStreamUrl(), position);
        }
        return radio;
    }

    /**
     * The stored position when the station there has the stored URL, else the first station with
     * that URL, else -1.
     */
    private static int findRadioStation(List<Radio> radioList, String streamUrl, int position) {
        if (position < radioList.size() && radioList.get(position).getStreamUrl().equals(streamUrl)) {
            return position;
        }
        for (int i = 0; i < radioList.size(); i++) {
            if (radioList.get(i).getStreamUrl().equals(streamUrl)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The list RadioPlayerActivity shows for the stored station type: sports by type alone, search
     * mode over all types, any other type by type and the selected languages.
     */
    private static List<Radio> fetchRadioStations(Context context) {
        App application = (App) context.getApplicationContext();
        String radioStationType = getCurrentRadioStationType(context);
        try {
            if (radioStationType.equals("sports")) {
                return new DatabaseHelper.FetchSportsRadioStation(application, "sports").execute().get();
            }
            List<LangDb> selectedLanguageList = new DatabaseHelper.FetchSelectedLanguages(application).execute().get();
            if (RadioStationAdapter.CURRENT_MODE.equals("SEARCH_MODE")) {
                return new DatabaseHelper.FetchRadioStationWithoutType(application, selectedLanguageList).execute().get();
            }
            return new DatabaseHelper.FetchRadioStation(application, radioStationType, selectedLanguageList).execute().get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    private static List<Radio> fetchFavouriteRadioStations(Context context) {
        try {
            return new DatabaseHelper.FetchFavouriteRadioStation((App) context.getApplicationContext()).execute().get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * "radioPlayerScreenTypeNormal" or "radioPlayerScreenTypeFavourite": which player screen, and
     * so which list, the playing station belongs to.
     */
    public static void saveRadioPlayerScreenTypeToSharedPrefrence(Context context, String radioPlayerScreenType) {
        getSharedPreferences(context).edit().putString(RADIO_PLAYER_SCREEN_TYPE, radioPlayerScreenType).apply();
    }

    public static String getRadioPlayerScreenType(Context context) {
        return getSharedPreferences(context).getString(RADIO_PLAYER_SCREEN_TYPE, "");
    }

    //---------------------------- Radio recording ----------------------------//

    /**
     * The uid and title of the station being recorded; "" and "" when none is.
     */
    public static void saveCurrentRecordingStation(Context context, String uid, String stationTitle) {
        getSharedPreferences(context).edit()
                .putString(CURRENT_RECORDING_STATION, uid)
                .putString(CURRENT_RECORDING_STATION_NAME, stationTitle)
                .apply();
    }

    public static String getCurrentRecordingStation(Context context) {
        return getSharedPreferences(context).getString(CURRENT_RECORDING_STATION, "");
    }

    public static String getCurrentRecordingStationName(Context context) {
        return getSharedPreferences(context).getString(CURRENT_RECORDING_STATION_NAME, "");
    }

    public static void saveSmartRecordingCheckedByUserToSharedPrefrence(Context context, boolean checked) {
        getSharedPreferences(context).edit().putBoolean(SMART_RECORDING_CHECKED_BY_USER, checked).apply();
    }

    public static boolean getSmartRecordingCheckedByUser(Context context) {
        return getSharedPreferences(context).getBoolean(SMART_RECORDING_CHECKED_BY_USER, false);
    }

    //---------------------------- Recordings ----------------------------//

    /**
     * Makes the recording the current one, by display name, and starts it again from the default
     * position.
     */
    public static void saveRecorderDataToSharedPrefrence(Context context, Recorder recorder) {
        getSharedPreferences(context).edit()
                .putString(CURRENT_LOCAL_MP3, recorder.getFileDisplayName())
                .putLong(CURRENT_MP3_PLAYING_POSITION, Constants.DEFAULT_PLAYING_POSITION)
                .apply();
    }

    /**
     * The current recording in recorderList, or null when it is not there.
     */
    public static Recorder getCurrentLocalMp3(Context context, List<Recorder> recorderList) {
        int position = findLocalMp3(context, recorderList);
        return position >= 0 ? recorderList.get(position) : null;
    }

    /**
     * The recording after the current one, the first after the last, which becomes the current one.
     */
    public static Recorder getNextLocalMp3(Context context, List<Recorder> recorderList) {
        if (recorderList.isEmpty()) {
            return null;
        }
        Recorder recorder = recorderList.get((findLocalMp3(context, recorderList) + 1) % recorderList.size());
        saveRecorderDataToSharedPrefrence(context, recorder);
        return recorder;
    }

    /**
     * The recording before the current one, the last before the first, which becomes the current
     * one.
     */
    public static Recorder getPreviousLocalMp3(Context context, List<Recorder> recorderList) {
        if (recorderList.isEmpty()) {
            return null;
        }
        int position = findLocalMp3(context, recorderList);
        Recorder recorder = recorderList.get(position <= 0 ? recorderList.size() - 1 : position - 1);
        saveRecorderDataToSharedPrefrence(context, recorder);
        return recorder;
    }

    /**
     * Any recording of the list, which becomes the current one.
     */
    public static Recorder getRandomLocalMp3(Context context, List<Recorder> recorderList) {
        if (recorderList.isEmpty()) {
            return null;
        }
        Recorder recorder = recorderList.get(new Random().nextInt(recorderList.size()));
        saveRecorderDataToSharedPrefrence(context, recorder);
        return recorder;
    }

    private static int findLocalMp3(Context context, List<Recorder> recorderList) {
        String fileDisplayName = getSharedPreferences(context).getString(CURRENT_LOCAL_MP3, "");
        for (int i = 0; i < recorderList.size(); i++) {
            if (recorderList.get(i).getFileDisplayName().equals(fileDisplayName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Where the current recording was paused, in milliseconds.
     */
    public static void saveCurrentMp3PlayinPositionToSharedPrefrence(Context context, long position) {
        getSharedPreferences(context).edit().putLong(CURRENT_MP3_PLAYING_POSITION, position).apply();
    }

    public static long getCurrentMp3PlayinPosition(Context context) {
        return getSharedPreferences(context).getLong(CURRENT_MP3_PLAYING_POSITION, Constants.DEFAULT_PLAYING_POSITION);
    }

    /**
     * "allSerial" (the default) plays the list in order, "repeatCurrent" repeats one recording.
     */
    public static void savePlayinStateAllToSharedPrefrence(Context context, String playingState) {
        getSharedPreferences(context).edit().putString(PLAYING_STATE_ALL, playingState).apply();
    }

    public static String getPlayingStateAll(Context context) {
        return getSharedPreferences(context).getString(PLAYING_STATE_ALL, "allSerial");
    }

    /**
     * "allRandom" is shuffle on, "" (the default) shuffle off.
     */
    public static void savePlayinStateRandomToSharedPrefrence(Context context, String playingState) {
        getSharedPreferences(context).edit().putString(PLAYING_STATE_RANDOM, playingState).apply();
    }

    public static String getPlayingStateRandom(Context context) {
        return getSharedPreferences(context).getString(PLAYING_STATE_RANDOM, "");
    }

    /**
     * "recordingScreen" or "favouriteRecordingScreen": the list the recording player returns to.
     */
    public static void saveScreenType(Context context, String screenType) {
        getSharedPreferences(context).edit().putString(SCREEN_TYPE, screenType).apply();
    }

    public static String getScreenType(Context context) {
        return getSharedPreferences(context).getString(SCREEN_TYPE, "");
    }

    //---------------------------- Other settings ----------------------------//

    /**
     * "viewTypeList" (the default) or "viewTypeGrid".
     */
    public static void saveViewTypeToSharedPrefrence(Context context, String viewType) {
        getSharedPreferences(context).edit().putString(VIEW_TYPE, viewType).apply();
    }

    public static String getViewType(Context context) {
        return getSharedPreferences(context).getString(VIEW_TYPE, "viewTypeList");
    }

    public static void saveLangListOnceToSharedPrefrence(Context context, boolean displayed) {
        getSharedPreferences(context).edit().putBoolean(LANG_LIST_DISPLAYED_ONCE, displayed).apply();
    }

    public static boolean getLangListDisplayedOnce(Context context) {
        return getSharedPreferences(context).getBoolean(LANG_LIST_DISPLAYED_ONCE, false);
    }

    /**
     * The sleep timer's end time in epoch milliseconds, or "" when no timer is set.
     */
    public static void saveTimerStatusToSharedPrefrence(Context context, String timerStatus) {
        getSharedPreferences(context).edit().putString(TIMER_STATUS, timerStatus).apply();
    }

    public static String getTimerStatus(Context context) {
        return getSharedPreferences(context).getString(TIMER_STATUS, "");
    }

    /**
     * Counts the screens opened and the tracks started; interstitials wait for this count.
     */
    public static void setActivityCount(Context context) {
        getSharedPreferences(context).edit().putInt(NUMBER_OF_ACTIVITY, getNumberOfActivity(context) + 1).apply();
    }

    public static int getNumberOfActivity(Context context) {
        return getSharedPreferences(context).getInt(NUMBER_OF_ACTIVITY, 0);
    }

    public static boolean isFirstInterstileDisplayed(Context context) {
        return getSharedPreferences(context).getBoolean(FIRST_INTERSTITIAL_DISPLAYED, false);
    }

    public static boolean isSecondInterstileDisplayed(Context context) {
        return getSharedPreferences(context).getBoolean(SECOND_INTERSTITIAL_DISPLAYED, false);
    }

    private static void setInterstileDisplayed(Context context) {
        if (!isFirstInterstileDisplayed(context)) {
            getSharedPreferences(context).edit().putBoolean(FIRST_INTERSTITIAL_DISPLAYED, true).apply();
        } else {
            getSharedPreferences(context).edit().putBoolean(SECOND_INTERSTITIAL_DISPLAYED, true).apply();
        }
    }

    //---------------------------- Ads ----------------------------//

    /**
     * A Facebook banner in its container; when it fails, the AdMob banner is shown instead. Each
     * call replaces the previous Facebook banner.
     */
    public static void setFacebookBannerAds(Context context, final LinearLayout facebookBannerContainer, final AdView adMobBanner) {
        com.facebook.ads.AdView facebookBanner = new com.facebook.ads.AdView(context, context.getString(R.string.facebook_banner_ads_id), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        facebookBannerContainer.removeAllViews();
        facebookBannerContainer.addView(facebookBanner);
        facebookBanner.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                facebookBannerContainer.setVisibility(View.GONE);
                adMobBanner.setVisibility(View.VISIBLE);
                adMobBanner.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                facebookBannerContainer.setVisibility(View.VISIBLE);
                adMobBanner.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        facebookBanner.loadAd();
    }

    /**
     * A Facebook native ad in its layout; when it fails, an AdMob native ad in its frame. The
     * border is shown once either has loaded.
     */
    public static void setFacebookNativeAds(final Context context, final NativeAdLayout facebookNativeAdContainer, final FrameLayout adMobNativeAds, final UnifiedNativeAd unifiedNativeAd, final LinearLayout nativeAdBorder) {
        final NativeAd nativeAd = new NativeAd(context, context.getString(R.string.facebook_native_ads_id));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                setAdMobNativeAds(context, adMobNativeAds, unifiedNativeAd, nativeAdBorder);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                facebookNativeAdContainer.removeAllViews();
                facebookNativeAdContainer.addView(NativeAdView.render(context, nativeAd));
                nativeAdBorder.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }

    /**
     * The loaded ad replaces the one passed in, which is destroyed.
     */
    private static void setAdMobNativeAds(final Context context, final FrameLayout adMobNativeAds, final UnifiedNativeAd unifiedNativeAd, final LinearLayout nativeAdBorder) {
        AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.admob_native_ad_unit_id))
                .forUnifiedNativeAd(loadedNativeAd -> {
                    if (unifiedNativeAd != null) {
                        unifiedNativeAd.destroy();
                    }
                    UnifiedNativeAdView adView = new UnifiedNativeAdView(context);
                    TextView headline = new TextView(context);
                    headline.setText(loadedNativeAd.getHeadline());
                    adView.addView(headline);
                    adView.setHeadlineView(headline);
                    adView.setNativeAd(loadedNativeAd);
                    adMobNativeAds.removeAllViews();
                    adMobNativeAds.addView(adView);
                    nativeAdBorder.setVisibility(View.VISIBLE);
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Loads the Facebook interstitial and shows it when loaded; when it fails, the AdMob one. A
     * shown interstitial is recorded as the first, then as the second.
     */
    public static void showFacebookIntersialAds(final Context context, final com.facebook.ads.InterstitialAd facebookInterstitialAd, final InterstitialAd adMobInterstitial) {
        facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                setInterstileDisplayed(context);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                showAdMobIntersialAds(context, adMobInterstitial);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                facebookInterstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        facebookInterstitialAd.loadAd();
    }

    private static void showAdMobIntersialAds(final Context context, final InterstitialAd adMobInterstitial) {
        adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adMobInterstitial.show();
            }

            @Override
            public void onAdOpened() {
                setInterstileDisplayed(context);
            }
        });
        adMobInterstitial.loadAd(new AdRequest.Builder().build());
    }

    //---------------------------- Files ----------------------------//

    /**
     * Renames <external storage>/IndiaFMRadio/<fileName> from its other extension to the one
     * given: ".mp3" renames fileName.m3u8 to fileName.mp3, ".m3u8" renames it back, and only a
     * file that ".mp3" renamed, so a recording that is an .mp3 (as the recordings list and the
     * player have it) stays one. Nothing happens when that file does not exist.
     */
    public static void renameFileExtension(String fileName, String extension) {
        String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + RECORDING_FOLDER + File.separator;
        String otherExtension = extension.equals(".mp3") ? ".m3u8" : ".mp3";
        if (extension.equals(".mp3") ? new File(folder + fileName + otherExtension).exists() && RENAMED_TO_MP3.add(fileName) : RENAMED_TO_MP3.remove(fileName)) {
            new File(folder + fileName + otherExtension).renameTo(new File(folder + fileName + extension));
        }
    }

    private static final Set<String> RENAMED_TO_MP3 = Collections.synchronizedSet(new HashSet<>());

    public static void deleteMp3File(String filePath) {
        new File(filePath).delete();
    }

    public static void shareAudio(Context context, Uri fileUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.select)));
    }

    public static boolean externalMemoryAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Free space on external storage, in MB.
     */
    public static long getAvailableExternalMemorySize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / (1024 * 1024);
    }

    //---------------------------- App ----------------------------//

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shares the station with a link to the app.
     */
    public static void shareApp(Context context, String stationTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "Listening to " + stationTitle + " on " + context.getResources().getString(R.string.app_name) + ".\n" + "https://link.example/app" + "\n\n");
        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.select)));
    }

    /**
     * Exits as the drawer's Exit does, through ExitActivity.
     */
    public static void exitApp(Context context) {
        Intent intent = new Intent(context, ExitActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * Fades between the screens; called right after startActivity or finish.
     */
    public static void animateTransition(Context context) {
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Stops the app bar from being dragged by touches on itself. The app bar must sit in a
     * CoordinatorLayout.
     */
    public static void disableAppBarDrag(AppBarLayout appBarLayout) {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                return false;
            }
        });
        params.setBehavior(behavior);
    }

    /**
     * How many columns of columnWidthDp fit across the screen, rounded to the nearest.
     */
    public static int calculateNoOfColumns(Context context, float columnWidthDp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        return (int) (screenWidthDp / columnWidthDp + 0.5);
    }

    public static int convertDpToPixel(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
