/*
 * Shows the stations of type "latest" for the user's selected languages in a RecyclerView. The
 * saved view type picks either a grid of at most three columns or a vertical list. Once the
 * activity exists, the fragment reads the Version row count and the stored languages, each by
 * blocking on a DatabaseHelper task, and passes the languages to changeLanguage. That method loads
 * the stations, fills MainActivity.allRadioList when it is empty and installs a new adapter.
 * EventBus events reload the list after a language change or rebuild the view after a view-type
 * change. While the page is visible, a Handler shows a banner ad first and then repeats it every
 * 31 seconds.
 */
package com.rensafen.indiafmradio.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdView;
import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.activity.MainActivity;
import com.rensafen.indiafmradio.activity.NavigationViewActivity;
import com.rensafen.indiafmradio.adapter.RadioStationAdapter;
import com.rensafen.indiafmradio.dao.DatabaseHelper;
import com.rensafen.indiafmradio.helper.GridSpacesItemDecoration;
import com.rensafen.indiafmradio.model.Event;
import com.rensafen.indiafmradio.model.LangDb;
import com.rensafen.indiafmradio.model.Radio;
import com.rensafen.indiafmradio.utils.App;
import com.rensafen.indiafmradio.utils.AppUtils;
import com.rensafen.indiafmradio.utils.Constants;

import java.util.List;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LatestFragment extends Fragment {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.facebookBannerContainer)
    LinearLayout facebookBannerContainer;

    @BindView(R.id.adMobBanner)
    AdView adMobBanner;

    /**
     * Static, so getAdapter returns the adapter from the latest changeLanguage call on any
     * instance of this class.
     */
    private static RadioStationAdapter adapter;
    private Context context;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Public and static, so it holds the progress bar of the most recently created view and every
     * instance shares it.
     */
    public static ProgressBar progressBar;
    private App application;
    /**
     * removeCallbacks(adsRunnable) cancels only whichever runnable is current, because the ad
     * methods replace adsRunnable each time the cycle starts or moves to its repeating phase.
     */
    private Handler adsHandler;
    private Runnable adsRunnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Takes the context from the parent view. onAttach and onResume also set it.
        context = container.getContext();

        View rootView = inflater.inflate(R.layout.fragment_radio_station, container, false);
        // Fills recyclerView and the two ad views from rootView, which must happen before
        // recyclerView is configured below.
        ButterKnife.bind(this, rootView);

        progressBar = rootView.findViewById(R.id.progressBar);

        // The column count is capped at 3. For example, if calculateNoOfColumns returns 5, the
        // grid still gets 3 spans, and the decoration receives the same 3.
        if (AppUtils.getViewType(context).equals("viewTypeGrid")) {
            int numofColums = AppUtils.calculateNoOfColumns(context, 100);
            if (numofColums > 3) {
                numofColums = 3;
            }

            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, numofColums);
            recyclerView.setLayoutManager(gridLayoutManager);

            int spanCount = numofColums;
            int spacing = getResources().getDimensionPixelSize(R.dimen.poster_thumb_width);
            recyclerView.addItemDecoration(new GridSpacesItemDecoration(spanCount, spacing));
        } else {
            linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
        }

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(true);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so fields such as the ad handler
        // survive while the view is recreated.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // By this point context is the host activity from onAttach. App.getContext() is used only
        // when getApplication returns null.
        application = (App) ((Activity) context).getApplication();
        if (application == null) {
            application = (App) App.getContext();
        }

        long count = 0;
        try {
            // get() blocks this thread until the task ends. If the task throws, the check below is
            // skipped, so the loader is not switched on.
            count = new DatabaseHelper.FetchVersionCount(application).execute().get();
            // No version stored yet: show the loader until data arrives
            if (count == 0) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.loader), android.graphics.PorterDuff.Mode.MULTIPLY);
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        List<LangDb> langDbList = null;
        try {
            langDbList = new DatabaseHelper.FetchSelectedLanguages(application).execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Nothing loads when no language is stored or the lookup failed. The list then stays empty
        // until a changeLanguage event arrives.
        if (langDbList != null && langDbList.size() > 0) {
            changeLanguage(langDbList);
        }
    }

    /**
     * Loads the "latest" stations for the given languages and swaps in a fresh adapter. It is
     * called from onActivityCreated and from the changeLanguage event.
     */
    public void changeLanguage(List<LangDb> langDbList) {

        application = (App) ((Activity) context).getApplication();
        if (application == null) {
            application = (App) App.getContext();
        }

        List<Radio> radioList = null;
        try {
            radioList = new DatabaseHelper.FetchRadioStation(application, "latest", langDbList).execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        // A failed fetch leaves the previous adapter in place.
        if (radioList != null) {
            // The shared list is filled only when it exists and is empty. A null allRadioList
            // stays null.
            if (MainActivity.allRadioList != null && MainActivity.allRadioList.size() == 0) {
                setAllRadioList();
            }

            adapter = new RadioStationAdapter(context, "latest", radioList);
            recyclerView.setAdapter(adapter);
            recyclerView.invalidate();
        }
    }

    /**
     * Reads the stored languages again rather than using the caller's list, then stores stations
     * of every type for them in MainActivity.allRadioList.
     */
    public void setAllRadioList() {
        try {
            List<LangDb> langDbList = new DatabaseHelper.FetchSelectedLanguages(application).execute().get();
            MainActivity.allRadioList = new DatabaseHelper.FetchRadioStationWithoutType(application, langDbList).execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the main looper so callers on any thread can toggle the loader. The colour filter
     * is applied again each time the loader is shown.
     */
    public void showHideProgressBar(final boolean isShow) {
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(() -> {
            if (isShow) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.loader), android.graphics.PorterDuff.Mode.MULTIPLY);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Unregistering first prevents a duplicate registration when onStart runs again, because
        // EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering here rather than in onStop keeps events arriving while the page is
        // stopped.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(Event event) {
        // The new languages come from NavigationViewActivity's static list, not from the database.
        if (event.getEventType().equals("changeLanguage")) {
            changeLanguage(NavigationViewActivity.langDbList);

        } else if (event.getEventType().equals("changeView")) {
            // Detach then attach rebuilds the view, so onCreateView reads the view type again.
            // The event also reaches a stopped screen whose state is saved, so state loss is allowed.
            getFragmentManager()
                    .beginTransaction()
                    .detach(this)
                    .attach(this)
                    .commitAllowingStateLoss();
        }
    }

    public RadioStationAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores a context when none is set, because both ad runnables do nothing useful until
        // context is non-null.
        if (context == null) {
            context = MainActivity.getMainActivityContext();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the pending ad run; setMenuVisibility(true) starts the cycle again.
        if (adsHandler != null) {
            adsHandler.removeCallbacks(adsRunnable);
        }
    }

    public void showAds() {
        // Any exception from the ad setup is caught and ignored, so a failing ad does not crash
        // the fragment.
        try {
            if (context != null) {
                AppUtils.setFacebookBannerAds(context, facebookBannerContainer, adMobBanner);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);

        // Page visibility drives the ad timer: showing the page starts the cycle and hiding it
        // cancels the pending run.
        if (visible) {

            callAdFirstTime();

        } else {
            if (adsHandler != null) {
                adsHandler.removeCallbacks(adsRunnable);
            }
        }
    }

    public void callAdFirstTime() {
        // Does nothing at all when Constants.showAds is false.
        if (Constants.showAds) {
            if (adsHandler == null) {
                adsHandler = new Handler();
            }

            // Retries every 10 ms until a context exists, then shows the first ad and hands over
            // to callRepeatedAds.
            adsRunnable = () -> {
                if (context != null) {
                    showAds();
                    adsHandler.removeCallbacks(adsRunnable);
                    callRepeatedAds();
                } else {
                    adsHandler.postDelayed(adsRunnable, 10);
                }
            };

            adsHandler.postDelayed(adsRunnable, 10);
        }
    }

    public void callRepeatedAds() {
        if (adsHandler == null) {
            adsHandler = new Handler();
        }
        // Re-posts itself every 31000 ms while context is non-null. For example, with a context at
        // hand, ads appear at about 10 ms, 31 s and 62 s. A null context ends the cycle.
        adsRunnable = () -> {
            if (context != null) {
                showAds();
                adsHandler.postDelayed(adsRunnable, 31000);
            }
        };

        adsHandler.postDelayed(adsRunnable, 31000);
    }
}
