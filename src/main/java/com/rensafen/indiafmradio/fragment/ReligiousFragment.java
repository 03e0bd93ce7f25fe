/*
 * Shows radio stations of the "religion" category in a grid or list and rotates banner ads while
 * the page is visible. onCreateView builds the layout from the saved view type. onActivityCreated
 * reads the selected languages and passes them to changeLanguage, which queries the database and
 * installs a new adapter. EventBus events rerun that query or rebuild the view. Ads run on one
 * Handler: becoming visible posts a first runnable that shows an ad and then swaps adsRunnable for
 * a repeating one, and pausing or hiding removes whatever adsRunnable holds at that moment.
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

public class ReligiousFragment extends Fragment {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.facebookBannerContainer)
    LinearLayout facebookBannerContainer;

    @BindView(R.id.adMobBanner)
    AdView adMobBanner;

    private LinearLayoutManager linearLayoutManager;
    private Context context;
    private App application;
    /**
     * Static, so the adapter from the latest changeLanguage call is shared by every instance of
     * this class and is what getAdapter returns.
     */
    private static RadioStationAdapter adapter;

    private Handler adsHandler;
    /**
     * Holds the runnable currently posted. It is reassigned when the first ad hands over to the
     * repeating cycle, so removeCallbacks must read this field rather than a saved copy.
     */
    private Runnable adsRunnable;

    private boolean isHandlerRunning = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        context = container.getContext();
        View v =  inflater.inflate(R.layout.fragment_radio_station, container, false);
        ButterKnife.bind(this, v);
        // Grid or list is chosen each time the view is created, which is what lets the changeView
        // event switch layouts.
        if (AppUtils.getViewType(context).equals("viewTypeGrid")) {


            int noOfColumns = AppUtils.calculateNoOfColumns(context, 100.0F);

            // Caps the grid: if calculateNoOfColumns returns 5 on a wide screen, the grid and its
            // spacing decoration both use 3 columns.
            if (noOfColumns > 3) {
                noOfColumns = 3;
            }
            recyclerView.setLayoutManager(new GridLayoutManager(context, noOfColumns));
            recyclerView.addItemDecoration(new GridSpacesItemDecoration(noOfColumns, getResources().getDimensionPixelSize(R.dimen.poster_thumb_width)));
        }
        else{
            linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false);
            recyclerView.setLayoutManager(linearLayoutManager);
        }

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setNestedScrollingEnabled(true);

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the same instance across configuration changes, so fields such as adsHandler
        // survive while the view is rebuilt through onCreateView.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context contex) {
        super.onAttach(contex);
        this.context = contex;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Falls back to App.getContext() when the activity gives no application.
        application = (App)((Activity) context).getApplication();
        if(application==null){
            application = (App) App.getContext();
        }
        List<LangDb>langDbList = null;
        try {
            // execute().get() blocks until the background task finishes, so the list is ready for
            // the next line. On failure the exception is printed and the list stays null.
            langDbList = new DatabaseHelper.FetchSelectedLanguages(application).execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        // With no selected languages no station query runs, and the RecyclerView is left without
        // an adapter.
        if(langDbList!=null && langDbList.size()>0) {
            changeLanguage(langDbList);
        }
    }

    public void changeLanguage(List<LangDb>langDbList){

        application = (App)((Activity) context).getApplication();
        if(application==null){
            application = (App) App.getContext();
        }

        List<Radio> radioList =null;

        try {
            radioList = new DatabaseHelper.FetchRadioStation(application,"religion",langDbList).execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        if(radioList!=null) {
            // The shared full station list is filled only when it exists and is empty; a null list
            // is left unchanged.
            if(MainActivity.allRadioList!=null&&MainActivity.allRadioList.size()==0){
                setAllRadioList();
            }
            // A new adapter replaces the old one instead of updating it, so the list shows exactly
            // the rows of the latest query.
            adapter = new RadioStationAdapter(context,"religion", radioList);
            recyclerView.setAdapter(adapter);
            recyclerView.invalidate();
        }

    }

    public void setAllRadioList(){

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
    public void onStart() {
        super.onStart();
        // Unregistering first means a second onStart does not register twice, which EventBus
        // rejects. Registration then lasts until onDestroy, so events also arrive while the page
        // is stopped.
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
            // Uses the language list held by NavigationViewActivity instead of reading the
            // database again.
            changeLanguage(NavigationViewActivity.langDbList);
        }
        else if (event.getEventType().equals("changeView")) {
            // Detach then attach rebuilds the view, so onCreateView reads the view type again and
            // switches between grid and list.
            // The event also reaches a stopped screen whose state is saved, so state loss is allowed.
            getFragmentManager()
                    .beginTransaction()
                    .detach(this)
                    .attach(this)
                    .commitAllowingStateLoss();
        }
    }

    public RadioStationAdapter getAdapter(){
        return adapter;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores a context from MainActivity if onAttach and onCreateView left none.
        if(context==null){
            context = MainActivity.getMainActivityContext();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the pending ad runnable, whichever stage of the cycle it belongs to.
        if(adsHandler!=null){
            adsHandler.removeCallbacks(adsRunnable);
        }
    }

    public void showAds(){
        // Any exception thrown while setting up ads is caught and dropped, so ad failures never
        // reach the Handler loop.
        try {
            if (context != null) {
                AppUtils.setFacebookBannerAds(context, facebookBannerContainer, adMobBanner);

            }
        }catch (Exception e){
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // When visible, start the ad cycle; when hidden, cancel the pending runnable so no ad
        // loads off screen.
        if (menuVisible) {
            callAdFirstTime();
        } else {
            if(adsHandler!=null){
                adsHandler.removeCallbacks(adsRunnable);
            }
        }
    }

    public void callAdFirstTime(){

        if (Constants.showAds) {
            if(adsHandler==null) {
                adsHandler = new Handler();
            }
            // Each run either shows an ad and hands over to callRepeatedAds, or, while context is
            // still null, reposts itself every 10 ms until one appears.
            adsRunnable = ()->{
                if(context!=null){
                    showAds();
                    adsHandler.removeCallbacks(adsRunnable);
                    callRepeatedAds();
                }else{
                    //relaunching the same Runnable in post event
                    adsHandler.postDelayed(this.adsRunnable, 10L);
                }

            };
            adsHandler.postDelayed(adsRunnable,10);
        }
    }

    public void callRepeatedAds(){

        if(adsHandler==null) {
            adsHandler = new Handler();
        }
        adsRunnable = ()->{
            if(context!=null){
                showAds();
                // Reposts itself every 30000 + 1000 = 31000 ms. If context is null when it runs,
                // the chain stops, and only callAdFirstTime starts it again.
                adsHandler.postDelayed(this.adsRunnable, 30000 + 1000L);
            }
        };
        adsHandler.postDelayed(adsRunnable, 30000 + 1000L);
    }

}
