/*
 * Fills twenty-four view fields of FavouriteRadioPlayerActivity from their layout ids and sets
 * them back to null on unbind. Each lookup must find a view of the stated type, so every id here
 * has to exist in the layout that activity inflates, or binding fails. The one-argument
 * constructor searches the activity window's decor view, which holds the whole inflated layout.
 * After unbind, any use of these fields finds null.
 */
package com.rensafen.indiafmradio.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.ads.NativeAdLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.rensafen.indiafmradio.R;

public class FavouriteRadioPlayerActivity_ViewBinding implements Unbinder {
  private FavouriteRadioPlayerActivity target;

  @UiThread
  public FavouriteRadioPlayerActivity_ViewBinding(FavouriteRadioPlayerActivity target) {
    // Without an explicit root, the decor view is used, so the views must already be inflated into
    // the window before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FavouriteRadioPlayerActivity_ViewBinding(FavouriteRadioPlayerActivity target,
      View source) {
    this.target = target;

    target.radioPrevious = Utils.findRequiredViewAsType(source, R.id.radioPrevious, "field 'radioPrevious'", ImageView.class);
    target.radioNext = Utils.findRequiredViewAsType(source, R.id.radioNext, "field 'radioNext'", ImageView.class);
    // In several places the field name differs from the id: state_buffering fills stateBuffering,
    // audio_player_view fills playerView and favourite fills favouriteImage.
    target.stateBuffering = Utils.findRequiredViewAsType(source, R.id.state_buffering, "field 'stateBuffering'", ImageView.class);
    // The view must be an ExoPlayer PlayerView, or the typed lookup fails.
    target.playerView = Utils.findRequiredViewAsType(source, R.id.audio_player_view, "field 'playerView'", PlayerView.class);
    target.favouriteImage = Utils.findRequiredViewAsType(source, R.id.favourite, "field 'favouriteImage'", ImageView.class);
    target.stationTitle = Utils.findRequiredViewAsType(source, R.id.stationTitle, "field 'stationTitle'", TextView.class);
    target.currentSongTitle = Utils.findRequiredViewAsType(source, R.id.currentSongTitle, "field 'currentSongTitle'", TextView.class);
    target.recording = Utils.findRequiredViewAsType(source, R.id.recording, "field 'recording'", ImageView.class);
    target.playControlFrameLayout = Utils.findRequiredViewAsType(source, R.id.playControlFrameLayout, "field 'playControlFrameLayout'", FrameLayout.class);
    target.stateBufferFrameLayout = Utils.findRequiredViewAsType(source, R.id.stateBufferFrameLayout, "field 'stateBufferFrameLayout'", FrameLayout.class);
    target.info = Utils.findRequiredViewAsType(source, R.id.info, "field 'info'", ImageView.class);
    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.linearLayout, "field 'linearLayout'", LinearLayout.class);
    // exo_play and exo_pause are the ids that ExoPlayer's PlayerView controller uses for its play
    // and pause controls; the activity keeps references to those same views.
    target.exoPlay = Utils.findRequiredViewAsType(source, R.id.exo_play, "field 'exoPlay'", ImageView.class);
    target.exoPause = Utils.findRequiredViewAsType(source, R.id.exo_pause, "field 'exoPause'", ImageView.class);
    target.pauseFrameLayout = Utils.findRequiredViewAsType(source, R.id.pauseFrameLayout, "field 'pauseFrameLayout'", FrameLayout.class);
    target.radioStation = Utils.findRequiredViewAsType(source, R.id.radioStation, "field 'radioStation'", ImageView.class);
    // This lookup requires a Facebook NativeAdLayout at this id.
    target.facebookNativeAdContainer = Utils.findRequiredViewAsType(source, R.id.facebookNativeAdContainer, "field 'facebookNativeAdContainer'", NativeAdLayout.class);
    // The checkBox field is bound to the smartRecording id.
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.smartRecording, "field 'checkBox'", CheckBox.class);
    target.shareRadioStation = Utils.findRequiredViewAsType(source, R.id.shareRadioStation, "field 'shareRadioStation'", ImageView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.radioLinearLayout = Utils.findRequiredViewAsType(source, R.id.radioLinearLayout, "field 'radioLinearLayout'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.adMobNativeAds = Utils.findRequiredViewAsType(source, R.id.adMobNativeAds, "field 'adMobNativeAds'", FrameLayout.class);
    target.nativeAdBorder = Utils.findRequiredViewAsType(source, R.id.nativeAdBorder, "field 'nativeAdBorder'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FavouriteRadioPlayerActivity target = this.target;
    // A second unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is cleared, so the activity no longer holds references to
    // its views.
    target.radioPrevious = null;
    target.radioNext = null;
    target.stateBuffering = null;
    target.playerView = null;
    target.favouriteImage = null;
    target.stationTitle = null;
    target.currentSongTitle = null;
    target.recording = null;
    target.playControlFrameLayout = null;
    target.stateBufferFrameLayout = null;
    target.info = null;
    target.linearLayout = null;
    target.exoPlay = null;
    target.exoPause = null;
    target.pauseFrameLayout = null;
    target.radioStation = null;
    target.facebookNativeAdContainer = null;
    target.checkBox = null;
    target.shareRadioStation = null;
    target.scrollView = null;
    target.radioLinearLayout = null;
    target.recyclerView = null;
    target.adMobNativeAds = null;
    target.nativeAdBorder = null;
  }
}
