/*
 * Connects LiveNewsFragment's recyclerView, facebookBannerContainer and adMobBanner fields to the
 * views with matching ids under source, and clears them on unbind. The constructor fails if a view
 * is missing or has the wrong type.
 */
package com.rensafen.indiafmradio.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.rensafen.indiafmradio.R;

public class LiveNewsFragment_ViewBinding implements Unbinder {
  private LiveNewsFragment target;

  @UiThread
  public LiveNewsFragment_ViewBinding(LiveNewsFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.facebookBannerContainer = Utils.findRequiredViewAsType(source, R.id.facebookBannerContainer, "field 'facebookBannerContainer'", LinearLayout.class);
    target.adMobBanner = Utils.findRequiredViewAsType(source, R.id.adMobBanner, "field 'adMobBanner'", AdView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveNewsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Setting target to null before clearing means any later unbind call throws
    // IllegalStateException.
    this.target = null;

    target.recyclerView = null;
    target.facebookBannerContainer = null;
    target.adMobBanner = null;
  }
}
