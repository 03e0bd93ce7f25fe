package com.rensafen.indiafmradio.utils;

import java.util.Arrays;
import java.util.List;

public class Constants {

    // Ads are on until the sheet's flags switch them off (MainActivity.setAdsStatus).
    public static boolean showAds = true;
    public static boolean showIntersialAds = true;

    // Where a recording starts playing, in milliseconds.
    public static final long DEFAULT_PLAYING_POSITION = 0L;

    // Every language code the app knows; the "all" selection stands for this list. The codes are
    // the keys of NavigationViewActivity.getLanguageMap.
    public static final List<String> LANGUAGES = Arrays.asList("hindi", "english", "punjabi", "tamil", "kannada",
            "telugu", "malayalam", "bengali", "gujrati", "marathi", "haryanvi", "bhojpuri", "odia", "nepali", "sindhi",
            "kashmiri", "konkani", "pashto", "assamese");
}
