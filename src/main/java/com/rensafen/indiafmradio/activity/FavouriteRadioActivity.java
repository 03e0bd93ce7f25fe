/*
 * Shows the favourite radio stations from the local database as a list or a grid, inside the
 * drawer and toolbar shell it inherits from NavigationViewActivity. onCreate sends the user to
 * RecordingActivity when offline. It then inflates this screen into the parent's contentView,
 * binds views, and calls setData, which loads the favourites and picks a layout manager from the
 * stored view type. A "changeView" EventBus event or a "favouriteDataChanged" activity result
 * reloads the list. While the screen is resumed, a handler reloads banner ads every 31 seconds.
 * Toolbar buttons stop recording, open the timer dialog or open volume control.
 */
package com.rensafen.indiafmradio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.adapter.FavouriteRadioStationAdapter;
import com.rensafen.indiafmradio.dao.DatabaseHelper;
import com.rensafen.indiafmradio.fragment.SubPlayerFragment;
import com.rensafen.indiafmradio.helper.GridSpacesItemDecoration;
import com.rensafen.indiafmradio.model.Event;
import com.rensafen.indiafmradio.model.Radio;
import com.rensafen.indiafmradio.player.RadioService;
import com.rensafen.indiafmradio.utils.App;
import com.rensafen.indiafmradio.utils.AppUtils;
import com.rensafen.indiafmradio.utils.Constants;

import es.dmoral.toasty.Toasty;

import java.util.List;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FavouriteRadioActivity extends NavigationViewActivity implements View.OnClickListener
{
    private LinearLayoutManager linearLayoutManager;
    /**
     * Created on the main thread with no looper argument, so the ad refresh runnable runs on the
     * UI thread.
     */
    private Handler adsHandler = new Handler();
    private Runnable runnable;

    private FavouriteRadioStationAdapter adapter;
    private App application;
    /**
     * Kept so that switching from grid to list can remove the spacing decoration added earlier; it
     * is null until grid mode has been shown once.
     */
    private GridSpacesItemDecoration gridSpacesItemDecoration;

    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    /**
     * Looked up in onCreate and refreshed on every onResume.
     */
    private SubPlayerFragment subPlayerFragment;
    @BindView(R.id.facebookBannerContainer) LinearLayout facebookBannerContainer;
    @BindView(R.id.adMobBanner) AdView adMobBanner;

    public FavouriteRadioActivity()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // When offline, the recordings screen is started in a fresh task, but the rest of onCreate
        // still runs and builds this layout.
        boolean isOnline = AppUtils.isOnline(this);
        if (!isOnline)
        {
            Intent intent = new Intent(this, RecordingActivity.class);
            intent.putExtra("recordingScreenType", "recordingScreen");
            // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing back on the
            // recordings screen does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            AppUtils.animateTransition(this);

            Toasty.error(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT, true).show();
        }

        // contentView belongs to the parent activity; its current children are cleared before this
        // screen's layout is inflated into it.
        contentView.removeAllViews();
        getLayoutInflater().inflate(R.layout.activity_favourite, contentView);
        // Binding has to come after the inflate so the @BindView ids exist in the view tree;
        // showAds below needs the bound banner views.
        ButterKnife.bind(this);

        showAds();

        subPlayerFragment = (SubPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.subPlayerFragment);

        NavigationView navigationView = findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();
        // Only the menu item for the other mode is shown: list mode shows the grid option and grid
        // mode shows the list option. Any other stored value leaves both items as the menu defines
        // them.
        if (AppUtils.getViewType(this).equals("viewTypeList"))
        {
            menu.findItem(R.id.grid_view).setVisible(true);
            menu.findItem(R.id.list_view).setVisible(false);
        } else if (AppUtils.getViewType(this).equals("viewTypeGrid"))
        {
            menu.findItem(R.id.list_view).setVisible(true);
            menu.findItem(R.id.grid_view).setVisible(false);
        }

        setData();

        AppUtils.disableAppBarDrag(appBarLayout);

        recordingInToolBar.setOnClickListener(this);
        timer.setOnClickListener(this);
        volume.setOnClickListener(this);
    }

    private void setData()
    {
        List<Radio> myRadioList = null;
        application = (App) getApplication();
        if (application == null)
        {
            // Falls back to App.getContext() when getApplication returns null; the cast assumes
            // that context is an App.
            application = (App) App.getContext();
        }

        // The database task is started and then waited on with get(), so the query runs on the
        // task's thread while this thread blocks for the result. An interruption or a failure
        // leaves the list null, and then no adapter or layout manager is set.
        try
        {
            // Use application Context
            myRadioList = new DatabaseHelper.FetchFavouriteRadioStation(application).execute().get();
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        } catch (ExecutionException e)
        {
            e.printStackTrace();
        }

        if (myRadioList != null)
        {

            adapter = new FavouriteRadioStationAdapter(this, myRadioList);

            if (AppUtils.getViewType(this).equals("viewTypeGrid"))
            {
                // The column count is capped at 3. For example, a computed 5 becomes a 3-column
                // grid, while 2 stays 2.
                int noOfColumn = AppUtils.calculateNoOfColumns(this, 100);
                if (noOfColumn > 3)
                {
                    noOfColumn = 3;
                }
                recyclerView.setLayoutManager(new GridLayoutManager(this, noOfColumn));
                recyclerView.setAdapter(adapter);

                int padding = getResources().getDimensionPixelSize(R.dimen.poster_thumb_width);
                // The spacing decoration gets the same column count as the grid so that its
                // padding matches the columns.
                gridSpacesItemDecoration = new GridSpacesItemDecoration(noOfColumn, padding, this);

                //add padding between recycler view item
                recyclerView.addItemDecoration(gridSpacesItemDecoration);

            } else
            {
                linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                // use a linear layout manager
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(adapter);
                // setData runs again on each changeView event, so a decoration left over from grid
                // mode has to be taken off when switching to list.
                if (gridSpacesItemDecoration != null)
                {
                    recyclerView.removeItemDecoration(gridSpacesItemDecoration);
                }

            }

            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(itemAnimator);

            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.invalidate();

        }
    }

    public void showAds()
    {
        // Constants.showAds is a global switch; when it is false, no banner loads here or on the
        // periodic refresh.
        if (Constants.showAds)
        {
            AppUtils.setFacebookBannerAds(this, facebookBannerContainer, adMobBanner);
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.recordingInToolBar:

                // Sets a static flag on RadioService to stop recording and hides the toolbar
                // indicator at once.
                RadioService.setStopRecording(true);
                recordingInToolBar.setVisibility(View.GONE);
                break;

            case R.id.timer:

                timerDialog();
                break;

            case R.id.volume:

                showVolumeControl();
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back closes an open drawer first; otherwise it restarts MainActivity in a cleared task
        // instead of finishing this activity.
        if (drawer.isDrawerOpen(GravityCompat.START))
        {
            drawer.closeDrawer(GravityCompat.START);
        } else
        {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            AppUtils.animateTransition(this);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Assumes the inflated layout contains the sub player fragment, because subPlayerFragment
        // is only looked up once in onCreate.
        subPlayerFragment.refreshSubPlayer();

        // The runnable reposts itself after each ad refresh, giving a 31 * 1000 = 31000 ms cycle
        // that lasts until onPause removes it. A new runnable is built on each resume, so the
        // field always holds the one that onPause must cancel.
        runnable = () -> {
            try
            {
                showAds();
                // this.runnable is read when the lambda runs, by which time the field holds this
                // same runnable, so the loop continues.
                adsHandler.postDelayed(this.runnable, 31 * 1000);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        };
        adsHandler.postDelayed(runnable, 31 * 1000);
    }

    @Override
    protected void onPause()
    {
        // Removing the callbacks before pausing stops ad reloads while the screen is hidden.
        adsHandler.removeCallbacks(runnable);

        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK)
        {
            // A RESULT_OK result must carry an Intent whose data Uri is set. Only a Uri whose
            // string is exactly "favouriteDataChanged" triggers a reload.
            boolean favouriteDataChange = data.getData().toString().equals("favouriteDataChanged");
            if (favouriteDataChange)
            {
                List<Radio> myRadioList = null;
                application = (App) getApplication();
                if (application == null)
                {
                    application = (App) App.getContext();
                }

                try
                {
                    // Use application Context
                    myRadioList = new DatabaseHelper.FetchFavouriteRadioStation(application).execute().get();
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                } catch (ExecutionException e)
                {
                    e.printStackTrace();
                }

                // Gives the fresh list to the adapter that setData created, without rebuilding the
                // layout manager.
                adapter.notifyChange(myRadioList);
            }
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Unregistering first prevents a failure on register, because EventBus rejects registering
        // the same subscriber twice.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(Event event)
    {
        // Only "changeView" events rebuild the list, which picks up a newly stored view type.
        if (event.getEventType().equals("changeView"))
        {
            setData();
        }
    }

    @Override
    public void onDestroy()
    {
        // Unsubscribing happens here rather than in onStop, so events still reach the activity
        // while it is stopped.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }
}
