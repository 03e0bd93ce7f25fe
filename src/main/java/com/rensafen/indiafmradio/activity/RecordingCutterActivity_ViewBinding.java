/*
 * Binds the activity's view fields for ButterKnife: the constructor looks up each required view by
 * id in the given root and casts it to the field's type, and unbind() later clears them all. The
 * one-argument constructor uses the window's decor view as that root. It must therefore run after
 * the layout is inflated, as onCreate does before ButterKnife.bind.
 */
package com.rensafen.indiafmradio.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.ads.NativeAdLayout;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.rensafen.indiafmradio.R;

import io.apptik.widget.MultiSlider;

public class RecordingCutterActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind() clears it; a null here marks bindings already cleared.
   */
  private RecordingCutterActivity target;

  @UiThread
  public RecordingCutterActivity_ViewBinding(RecordingCutterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecordingCutterActivity_ViewBinding(RecordingCutterActivity target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is absent or holds another view
    // type, so layout ids and field types must match.
    target.playerView = Utils.findRequiredViewAsType(source, R.id.audio_player_view, "field 'playerView'", PlayerView.class);
    target.fastForward = Utils.findRequiredViewAsType(source, R.id.fast_forward, "field 'fastForward'", ImageView.class);
    target.rewind = Utils.findRequiredViewAsType(source, R.id.rewind, "field 'rewind'", ImageView.class);
    target.songTitle = Utils.findRequiredViewAsType(source, R.id.songTitle, "field 'songTitle'", TextView.class);
    target.multiSlider = Utils.findRequiredViewAsType(source, R.id.range_slider, "field 'multiSlider'", MultiSlider.class);
    target.startEditText = Utils.findRequiredViewAsType(source, R.id.startEditText, "field 'startEditText'", EditText.class);
    target.endEditText = Utils.findRequiredViewAsType(source, R.id.endEditText, "field 'endEditText'", EditText.class);
    target.currentPosition = Utils.findRequiredViewAsType(source, R.id.position, "field 'currentPosition'", TextView.class);
    target.durationInSecond = Utils.findRequiredViewAsType(source, R.id.duration, "field 'durationInSecond'", TextView.class);
    target.timeBar = Utils.findRequiredViewAsType(source, R.id.exo_progress, "field 'timeBar'", DefaultTimeBar.class);
    target.makeRingTone = Utils.findRequiredViewAsType(source, R.id.makeRingTone, "field 'makeRingTone'", CheckBox.class);
    target.setRingTone = Utils.findRequiredViewAsType(source, R.id.setRingTone, "field 'setRingTone'", CheckBox.class);
    target.setRingtoneLinearLayout = Utils.findRequiredViewAsType(source, R.id.setRingtoneLinearLayout, "field 'setRingtoneLinearLayout'", LinearLayout.class);
    target.ringtoneInfo = Utils.findRequiredViewAsType(source, R.id.ringtoneInfo, "field 'ringtoneInfo'", TextView.class);
    target.facebookNativeAdContainer = Utils.findRequiredViewAsType(source, R.id.facebookNativeAdContainer, "field 'facebookNativeAdContainer'", NativeAdLayout.class);
    target.adMobNativeAds = Utils.findRequiredViewAsType(source, R.id.adMobNativeAds, "field 'adMobNativeAds'", FrameLayout.class);
    target.nativeAdBorder = Utils.findRequiredViewAsType(source, R.id.nativeAdBorder, "field 'nativeAdBorder'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordingCutterActivity target = this.target;
    // A second unbind() throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to its views.
    target.playerView = null;
    target.fastForward = null;
    target.rewind = null;
    target.songTitle = null;
    target.multiSlider = null;
    target.startEditText = null;
    target.endEditText = null;
    target.currentPosition = null;
    target.durationInSecond = null;
    target.timeBar = null;
    target.makeRingTone = null;
    target.setRingTone = null;
    target.setRingtoneLinearLayout = null;
    target.ringtoneInfo = null;
    target.facebookNativeAdContainer = null;
    target.adMobNativeAds = null;
    target.nativeAdBorder = null;
  }
}
