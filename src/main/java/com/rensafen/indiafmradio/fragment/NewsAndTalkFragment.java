/*
 * Shows the news and talk radio stations for the user's selected languages in a RecyclerView, as a
 * grid or a vertical list, and rotates a banner ad while the fragment is visible. onCreateView
 * builds the list and picks its layout manager. onActivityCreated reads the selected languages and
 * passes them to changeLanguage, which loads the stations of type "news&talk" and installs a new
 * adapter. EventBus events either rerun changeLanguage or rebuild the view. setMenuVisibility
 * starts and stops the ad timer, and that timer shares adsHandler and adsRunnable with onPause.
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

public class NewsAndTalkFragment extends Fragment {

    /**
     * These views are filled in by ButterKnife.bind in onCreateView from the inflated layout, so
     * they are null until the view exists.
     */
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.facebookBannerContainer)
    LinearLayout facebookBannerContainer;
    @BindView(R.id.adMobBanner)
    AdView adMobBanner;

    /**
     * Static, so every instance of this fragment shares it, and getAdapter returns whichever
     * adapter changeLanguage built last.
     */
    private static RadioStationAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private App application;
    private Context context;


    private boolean isHandlerRunning = false;
    /**
     * The handler is created lazily on the first ad scheduling. adsRunnable always holds the
     * callback posted most recently, so removeCallbacks in onPause and setMenuVisibility cancels
     * the pending one.
     */
    private Handler adsHandler;
    private Runnable adsRunnable;

    public NewsAndTalkFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean attachToRoot = false;
        // context is set here as well as in onAttach, so the layout helpers below have a context
        // even when the view is rebuilt.
        context = container.getContext();
        View view = inflater.inflate(R.layout.fragment_radio_station, container, attachToRoot);
        ButterKnife.bind(this, view);

        if (AppUtils.getViewType(context).equals("viewTypeGrid")) {
            // The column count is capped at three. For example, a computed value of 5 becomes a
            // 3-column grid, and the same spanCount sizes the item spacing.
            int spanCount = AppUtils.calculateNoOfColumns(context, 100);
            if(spanCount > 3){
                spanCount = 3;
            }
            recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
            GridSpacesItemDecoration itemDecoration = new GridSpacesItemDecoration(
                    spanCount,
                    getResources().getDimensionPixelSize(R.dimen.poster_thumb_width)
            );
            recyclerView.addItemDecoration(itemDecoration);
        } else {
            linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
        }
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(true);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance and its fields across configuration changes, while the view is still
        // recreated through onCreateView.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast assumes the context is the host Activity. If getApplication returns null, the
        // app-wide context from App is used instead.
        application = (App) ((Activity) context).getApplication();
        if (application == null) {
            application = (App) App.getContext();
        }

        List<LangDb> checkedLanguages = null;
        try {
            // get() blocks this thread until the database task finishes. On interruption or a task
            // failure, the stack trace is printed and the list stays null.
            checkedLanguages = new DatabaseHelper.FetchSelectedLanguages(application).execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // A failed query or an empty selection leaves the RecyclerView without an adapter.
        if (checkedLanguages != null && checkedLanguages.size() > 0) {
            changeLanguage(checkedLanguages);
        }
    }

    /**
     * Reloads the news and talk stations for the given languages and replaces the adapter. Both
     * the language event and onActivityCreated route through here, and it blocks until the query
     * returns.
     */
    public void changeLanguage(List<LangDb> checkedLanguages) {

        application = (App) ((Activity) context).getApplication();
        if (application == null) {
            application = (App) App.getContext();
        }

        List<Radio> radioList = null;
        try {
            radioList = new DatabaseHelper.FetchRadioStation(
                    application,"news&talk", checkedLanguages)
                    .execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        if (radioList != null) {
            // The shared all-stations list is filled only when it exists but is empty. A null list
            // is left alone, and a list that is already filled is not reloaded.
            if(MainActivity.allRadioList != null && MainActivity.allRadioList.size() == 0 ) {
                setAllRadioList();
            }
            // A fresh adapter is created on each call rather than updating the old one's data.
            adapter = new RadioStationAdapter(context, "news&talk", radioList);
            recyclerView.setAdapter(adapter);
            recyclerView.invalidate();
        }
    }

    /**
     * Reads the selected languages again and stores the stations of every type for them in
     * MainActivity.allRadioList. Any failure leaves that list unchanged.
     */
    public void setAllRadioList(){
        try {
            List<LangDb> checkedLanguages = new DatabaseHelper.FetchSelectedLanguages(application).execute().get();
            MainActivity.allRadioList = new DatabaseHelper.FetchRadioStationWithoutType(application, checkedLanguages).execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        // Unregistering first keeps register from failing when onStart runs again on the same
        // instance without an onDestroy between, because EventBus rejects a second registration of
        // the same subscriber.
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
        // "changeLanguage" reloads using the language list held by NavigationViewActivity, not a
        // value carried in the event.
        if (event.getEventType().equals("changeLanguage")) {

            changeLanguage(NavigationViewActivity.langDbList);

        } else if (event.getEventType().equals("changeView")) {
            // Recreate the view so the newly chosen layout type is applied
            // The event also reaches a stopped screen whose state is saved, so state loss is allowed.
            getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
        }

    }


    /**
     * Returns the shared static adapter, which can be null before any station list has loaded.
     */
    public RadioStationAdapter getAdapter() {
        return adapter;
    }


    @Override
    public void onResume() {
        super.onResume();

        // If context has not been set by onAttach or onCreateView, MainActivity's context is used.
        if(context == null) {
            context = MainActivity.getMainActivityContext();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels only the callback in adsRunnable, which is the pending first-ad or repeating-ad
        // post.
        if(adsHandler != null) {
            adsHandler.removeCallbacks(adsRunnable);
        }
    }

    /**
     * Any exception from loading the banner is swallowed, so an ad failure never reaches the
     * caller.
     */
    public void showAds(){
        try {
            if(context != null) {
                AppUtils.setFacebookBannerAds(context, facebookBannerContainer, adMobBanner);
            }

        } catch (Exception e){

        }
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);

        // Becoming visible starts the ad cycle again, and hiding cancels the pending post.
        if(visible) {
            callAdFirstTime();
        }
        else if(adsHandler != null) {
            adsHandler.removeCallbacks(adsRunnable);
        }
    }

    // Shows the first ad as soon as a context is available, then switches to the repeating schedule
    public void callAdFirstTime(){
        // With ads turned off in Constants, no handler or callback is ever created.
        if(Constants.showAds) {
            if(adsHandler == null){
                adsHandler = new Handler();
            }

            // Polls every 10 ms until a context exists, then shows the first ad. For example, with
            // a context already set, the ad appears about 10 ms after the fragment becomes
            // visible, and then every 31 s.
            adsHandler.postDelayed(adsRunnable = () -> {
                if(context != null) {
                    showAds();

                    // Clears any re-posted poll before callRepeatedAds replaces adsRunnable with
                    // the 31-second callback.
                    adsHandler.removeCallbacks(adsRunnable);
                    callRepeatedAds();
                }

                else {
                    adsHandler.postDelayed(adsRunnable, 10);
                }


            }, 10);
        }

    }

    /**
     * Schedules an ad refresh every 31000 ms, that is 31 s, through a callback that re-posts
     * itself.
     */
    public void callRepeatedAds(){

        if(adsHandler == null){
            adsHandler = new Handler();
        }

        adsHandler.postDelayed(adsRunnable = () -> {
                if(context != null) {
                    showAds();

                    // The callback re-posts only while a context exists. If context is null, the
                    // chain stops until callAdFirstTime runs again.
                    adsHandler.postDelayed(adsRunnable, 31000);
                }



            },31000);


    }



}
