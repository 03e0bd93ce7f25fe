/*
 * Shows the stations of type "livenews" for the selected languages in a RecyclerView, as a grid of
 * at most three columns or as a vertical list, following the saved view type. After the activity
 * is created it reads the stored languages by blocking on a DatabaseHelper task and passes them to
 * changeLanguage. That method loads the stations, fills MainActivity.allRadioList when empty and
 * installs a new adapter. EventBus events reload the list or rebuild the view. While the page is
 * visible, a Handler shows a banner ad and repeats it every 31 seconds.
 */
package com.rensafen.indiafmradio.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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

public class LiveNewsFragment extends Fragment {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.facebookBannerContainer)
    LinearLayout facebookBannerContainer;

    @BindView(R.id.adMobBanner)
    AdView adMobBanner;

    /**
     * Static, so every instance shares it and getAdapter returns the one built by the latest
     * changeLanguage call.
     */
    private static RadioStationAdapter adapter;
    private Context context;
    private LinearLayoutManager linearLayoutManager;
    private App application;
    private Handler adsHandler;
    /**
     * Replaced on each phase of the ad cycle, so removeCallbacks(adsRunnable) affects only the
     * current runnable.
     */
    private Runnable adsRunnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = container.getContext();

        View rootView = inflater.inflate(R.layout.fragment_radio_station, container, false);
        // Must run before the layout code below touches recyclerView.
        ButterKnife.bind(this, rootView);

        if (AppUtils.getViewType(context).equals("viewTypeGrid")) {
            int numofColums = AppUtils.calculateNoOfColumns(context, 100);

            // For example, a computed count of 4 becomes 3 spans. The decoration gets the same
            // span count as the layout manager.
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
        // The retained instance keeps fields like adsHandler across configuration changes while
        // its view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // context holds the activity set in onAttach. App.getContext() is the fallback when
        // getApplication returns null.
        application = (App) ((Activity) context).getApplication();
        if (application == null) {
            application = (App) App.getContext();
        }

        List<LangDb> langDbList = null;
        try {
            langDbList = new DatabaseHelper.FetchSelectedLanguages(application).execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Without stored languages, or after a failed lookup, the list stays empty until a
        // language-change event arrives.
        if (langDbList != null && langDbList.size() > 0) {
            changeLanguage(langDbList);
        }
    }

    /**
     * Fetches the "livenews" stations for these languages and replaces the adapter. It runs on
     * start-up and on each changeLanguage event.
     */
    public void changeLanguage(List<LangDb> langDbList) {

        application = (App) ((Activity) context).getApplication();
        if (application == null) {
            application = (App) App.getContext();
        }

        List<Radio> radioList = null;
        try {
            radioList = new DatabaseHelper.FetchRadioStation(application, "livenews", langDbList).execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        // A failed fetch keeps the previous adapter.
        if (radioList != null) {
            // The shared list is refilled only when it exists and is empty. A null list stays
            // null.
            if (MainActivity.allRadioList != null && MainActivity.allRadioList.size() == 0) {
                setAllRadioList();
            }

            adapter = new RadioStationAdapter(context, "livenews", radioList);
            recyclerView.setAdapter(adapter);
            recyclerView.invalidate();
        }
    }

    /**
     * Uses the languages read again from the database, not the caller's list, and stores stations
     * of every type.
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onStart() {
        super.onStart();

        // EventBus throws on a second registration of the same subscriber, so any earlier one is
        // removed first.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(Event event) {
        if (event.getEventType().equals("changeLanguage")) {
            // Takes the new selection from NavigationViewActivity's static list.
            changeLanguage(NavigationViewActivity.langDbList);

        } else if (event.getEventType().equals("changeView")) {
            // Detach and attach recreate the view so the new view type applies.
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
        // A null context would stall both ad runnables, so one is recovered here.
        if (context == null){
            context = MainActivity.getMainActivityContext();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // setMenuVisibility(true) restarts the cycle cancelled here.
        if (adsHandler != null) {
            adsHandler.removeCallbacks(adsRunnable);
        }
    }

    public void showAds() {
        // Exceptions from the ad setup are swallowed, so a failing ad leaves the list usable.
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

        // Becoming visible starts the ad timer and becoming hidden cancels the pending run.
        if (visible) {

            callAdFirstTime();

        } else {
            if (adsHandler != null) {
                adsHandler.removeCallbacks(adsRunnable);
            }
        }
    }

    public void callAdFirstTime() {
        if (Constants.showAds) {
            if (adsHandler == null) {
                adsHandler = new Handler();
            }

            // Checks every 10 ms until context is set, then shows one ad and switches to the 31 s
            // repeating runnable.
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
        // Each run re-posts itself after 31000 ms. A null context stops the chain until
        // callAdFirstTime runs again.
        adsRunnable = () -> {
            if (context != null) {
                showAds();
                adsHandler.postDelayed(adsRunnable, 31000);
            }
        };

        adsHandler.postDelayed(adsRunnable, 31000);
    }
}
