/*
 * Connects RadioPlayerActivity's view fields to the views in its layout by resource id, and later
 * releases them. The constructor fills every field at once and throws as soon as a required view
 * is missing or has another type, so the activity never runs with only some fields bound. unbind
 * sets the same fields to null, and it works only once for each binding. The binding stays bound
 * until unbind is called, and calling unbind a second time throws.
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

public class RadioPlayerActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind runs. A null value means the bindings are already
   * cleared.
   */
  private RadioPlayerActivity target;

  @UiThread
  public RadioPlayerActivity_ViewBinding(RadioPlayerActivity target) {
    // Uses the window's decor view as the search root, so views are looked up across the whole
    // activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RadioPlayerActivity_ViewBinding(RadioPlayerActivity target, View source) {
    // Stored before any lookup, so that unbind later clears the same activity.
    this.target = target;

    // findRequiredViewAsType throws if the id is absent under source or the view cannot be cast to
    // the given class. The quoted text names the field in that error.
    target.radioPrevious = Utils.findRequiredViewAsType(source, R.id.radioPrevious, "field 'radioPrevious'", ImageView.class);
    target.radioNext = Utils.findRequiredViewAsType(source, R.id.radioNext, "field 'radioNext'", ImageView.class);
    target.stateBuffering = Utils.findRequiredViewAsType(source, R.id.state_buffering, "field 'stateBuffering'", ImageView.class);
    // The id's view must be the player library's PlayerView, or binding fails here.
    target.playerView = Utils.findRequiredViewAsType(source, R.id.audio_player_view, "field 'playerView'", PlayerView.class);
    target.favouriteImage = Utils.findRequiredViewAsType(source, R.id.favourite, "field 'favouriteImage'", ImageView.class);
    target.stationTitle = Utils.findRequiredViewAsType(source, R.id.stationTitle, "field 'stationTitle'", TextView.class);
    target.currentSongTitle = Utils.findRequiredViewAsType(source, R.id.currentSongTitle, "field 'currentSongTitle'", TextView.class);
    target.recording = Utils.findRequiredViewAsType(source, R.id.recording, "field 'recording'", ImageView.class);
    target.playControlFrameLayout = Utils.findRequiredViewAsType(source, R.id.playControlFrameLayout, "field 'playControlFrameLayout'", FrameLayout.class);
    target.stateBufferFrameLayout = Utils.findRequiredViewAsType(source, R.id.stateBufferFrameLayout, "field 'stateBufferFrameLayout'", FrameLayout.class);
    target.info = Utils.findRequiredViewAsType(source, R.id.info, "field 'info'", ImageView.class);
    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.linearLayout, "field 'linearLayout'", LinearLayout.class);
    target.exoPlay = Utils.findRequiredViewAsType(source, R.id.exo_play, "field 'exoPlay'", ImageView.class);
    target.exoPause = Utils.findRequiredViewAsType(source, R.id.exo_pause, "field 'exoPause'", ImageView.class);
    target.pauseFrameLayout = Utils.findRequiredViewAsType(source, R.id.pauseFrameLayout, "field 'pauseFrameLayout'", FrameLayout.class);
    target.radioStation = Utils.findRequiredViewAsType(source, R.id.radioStation, "field 'radioStation'", ImageView.class);
    // This container must be a NativeAdLayout, while the other ad slot on the next line is a plain
    // FrameLayout.
    target.facebookNativeAdContainer = Utils.findRequiredViewAsType(source, R.id.facebookNativeAdContainer, "field 'facebookNativeAdContainer'", NativeAdLayout.class);
    target.adMobNativeAds = Utils.findRequiredViewAsType(source, R.id.adMobNativeAds, "field 'adMobNativeAds'", FrameLayout.class);
    // The field name checkBox differs from its id smartRecording. The error text uses the field
    // name.
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.smartRecording, "field 'checkBox'", CheckBox.class);
    target.shareRadioStation = Utils.findRequiredViewAsType(source, R.id.shareRadioStation, "field 'shareRadioStation'", ImageView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.radioLinearLayout = Utils.findRequiredViewAsType(source, R.id.radioLinearLayout, "field 'radioLinearLayout'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.recordingTimer = Utils.findRequiredViewAsType(source, R.id.recordingTimer, "field 'recordingTimer'", TextView.class);
    target.nativeAdBorder = Utils.findRequiredViewAsType(source, R.id.nativeAdBorder, "field 'nativeAdBorder'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RadioPlayerActivity target = this.target;
    // A second call to unbind fails here instead of setting already-cleared fields to null again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Set to null first, so this binding cannot clear the activity again even though the fields
    // below are cleared afterwards.
    this.target = null;

    // Setting each field to null drops the activity's references to the views. Code that uses
    // these fields after unbind sees null.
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
    target.adMobNativeAds = null;
    target.checkBox = null;
    target.shareRadioStation = null;
    target.scrollView = null;
    target.radioLinearLayout = null;
    target.recyclerView = null;
    target.recordingTimer = null;
    target.nativeAdBorder = null;
  }
}
