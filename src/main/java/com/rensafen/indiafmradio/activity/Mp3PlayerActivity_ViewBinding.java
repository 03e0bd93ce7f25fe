/*
 * Looks up each view field of Mp3PlayerActivity in a source view by its resource id and casts it
 * to the declared type, then clears those fields again on unbind. The activity-only constructor
 * uses the window's decor view as the source. Unbinding is one-shot: the first call nulls the
 * target and its views, and a second call throws IllegalStateException.
 */
package com.rensafen.indiafmradio.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.ads.NativeAdLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.rensafen.indiafmradio.R;

public class Mp3PlayerActivity_ViewBinding implements Unbinder {
  private Mp3PlayerActivity target;

  @UiThread
  public Mp3PlayerActivity_ViewBinding(Mp3PlayerActivity target) {
    // Delegates with the decor view, so every id can be found anywhere in the activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Mp3PlayerActivity_ViewBinding(Mp3PlayerActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type, and its
    // message names the field through the quoted description.
    target.mp3Previous = Utils.findRequiredViewAsType(source, R.id.mp3Previous, "field 'mp3Previous'", ImageView.class);
    target.mp3Next = Utils.findRequiredViewAsType(source, R.id.mp3Next, "field 'mp3Next'", ImageView.class);
    target.songTitle = Utils.findRequiredViewAsType(source, R.id.songTitle, "field 'songTitle'", TextView.class);
    target.schuffle = Utils.findRequiredViewAsType(source, R.id.schuffle, "field 'schuffle'", ImageView.class);
    target.repeat = Utils.findRequiredViewAsType(source, R.id.repeat, "field 'repeat'", ImageView.class);
    target.playerView = Utils.findRequiredViewAsType(source, R.id.audio_player_view, "field 'playerView'", PlayerView.class);
    target.fastForward = Utils.findRequiredViewAsType(source, R.id.exo_ffwd, "field 'fastForward'", ImageView.class);
    target.rewind = Utils.findRequiredViewAsType(source, R.id.exo_rew, "field 'rewind'", ImageView.class);
    target.favouriteImage = Utils.findRequiredViewAsType(source, R.id.favourite, "field 'favouriteImage'", ImageView.class);
    target.facebookNativeAdContainer = Utils.findRequiredViewAsType(source, R.id.facebookNativeAdContainer, "field 'facebookNativeAdContainer'", NativeAdLayout.class);
    target.adMobNativeAds = Utils.findRequiredViewAsType(source, R.id.adMobNativeAds, "field 'adMobNativeAds'", FrameLayout.class);
    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.relativeLayout, "field 'relativeLayout'", RelativeLayout.class);
    target.nativeAdBorder = Utils.findRequiredViewAsType(source, R.id.nativeAdBorder, "field 'nativeAdBorder'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Mp3PlayerActivity target = this.target;
    // A null target means unbind already ran, so a repeated call fails here rather than silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to its views, so the stale views are no
    // longer reachable through these fields after unbinding.
    target.mp3Previous = null;
    target.mp3Next = null;
    target.songTitle = null;
    target.schuffle = null;
    target.repeat = null;
    target.playerView = null;
    target.fastForward = null;
    target.rewind = null;
    target.favouriteImage = null;
    target.facebookNativeAdContainer = null;
    target.adMobNativeAds = null;
    target.relativeLayout = null;
    target.nativeAdBorder = null;
  }
}
