/*
 * Shows radio stations of the "sports" category in a grid or list and rotates banner ads while the
 * page is visible. onCreateView picks the layout from the saved view type, and onActivityCreated
 * always calls changeLanguage, which queries the database without any language filter and installs
 * a new adapter. EventBus events rerun that query or rebuild the view. Ads share one Handler and
 * one adsRunnable field: a first short-delay runnable hands over to a 31-second repeating one, and
 * pausing or hiding cancels whichever is posted.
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

public class SportsFragment extends Fragment{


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
     * Static, so every instance shares the adapter built by the latest changeLanguage call.
     */
    private  static RadioStationAdapter adapter;

    private Handler adsHandler;
    /**
     * Reassigned by callRepeatedAds, so cancelling must always read the current value of this
     * field.
     */
    private Runnable adsRunnable;

    private boolean isHandlerRunning = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        context = container.getContext();
        View v =  inflater.inflate(R.layout.fragment_radio_station, container, false);
        ButterKnife.bind(this, v);

        // The layout choice is made on every view creation, so rebuilding the view is enough to
        // switch between grid and list.
        if (AppUtils.getViewType(context).equals("viewTypeGrid")) {

            int noOfColumns = AppUtils.calculateNoOfColumns(context, 100.0F);

            // For example, a computed 4 or 5 columns becomes 3, and the spacing decoration
            // receives the same capped count.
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
        // Retains the instance across configuration changes: fields survive, and only the view is
        // recreated.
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
        // Runs the query unconditionally, since the sports query takes no language list.
        changeLanguage();
    }



    public void changeLanguage(){

        application = (App)((Activity) context).getApplication();
        if(application==null){
            application = (App) App.getContext();
        }

        List<Radio>radioList = null;

        try {
            // Blocks until the task returns. An interrupt or task failure is printed and leaves
            // radioList null, so the current adapter stays in place.
            radioList = new DatabaseHelper.FetchSportsRadioStation(application,"sports").execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        if(radioList!=null) {
            // Fills the shared full station list, filtered by the selected languages, only when it
            // exists but is empty.
            if(MainActivity.allRadioList!=null&&MainActivity.allRadioList.size()==0){
                setAllRadioList();
            }
            adapter = new RadioStationAdapter(context,"sports", radioList);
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
        // Unregister-then-register keeps repeated onStart calls from registering twice.
        // Registration is kept until onDestroy.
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
            // The same sports query runs again; the result only changes if the stored stations
            // changed.
            changeLanguage();
        }
        else if (event.getEventType().equals("changeView")) {
            // Recreating the view makes onCreateView apply the current view type.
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
        // Falls back to MainActivity's context when none was set earlier.
        if(context==null){
            context = MainActivity.getMainActivityContext();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(adsHandler!=null){
            adsHandler.removeCallbacks(adsRunnable);
        }

    }

    public void showAds(){
        try {
            if (context != null) {
                // Only runs with a context. Exceptions from ad setup are swallowed.
                AppUtils.setFacebookBannerAds(context, facebookBannerContainer, adMobBanner);

            }
        }catch (Exception e){
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Starts the ad cycle when the menu becomes visible and cancels the pending runnable when
        // it is hidden.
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
            // With a context, this runnable shows one ad and switches to the repeating cycle.
            // Without one, it retries every 10 ms.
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
                // Repeats every 31000 ms. A null context ends the chain without reposting.
                adsHandler.postDelayed(this.adsRunnable, 30000 + 1000L);
            }
        };
        adsHandler.postDelayed(adsRunnable, 30000 + 1000L);
    }

}
