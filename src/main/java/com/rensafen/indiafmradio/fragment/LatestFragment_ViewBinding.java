/*
 * Connects LatestFragment's recyclerView, facebookBannerContainer and adMobBanner fields to the
 * views with matching ids under source, and sets them back to null on unbind. The constructor
 * fails if any view is missing or has the wrong type.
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

public class LatestFragment_ViewBinding implements Unbinder {
  private LatestFragment target;

  @UiThread
  public LatestFragment_ViewBinding(LatestFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.facebookBannerContainer = Utils.findRequiredViewAsType(source, R.id.facebookBannerContainer, "field 'facebookBannerContainer'", LinearLayout.class);
    target.adMobBanner = Utils.findRequiredViewAsType(source, R.id.adMobBanner, "field 'adMobBanner'", AdView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LatestFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of clearing the fields again.
    this.target = null;

    target.recyclerView = null;
    target.facebookBannerContainer = null;
    target.adMobBanner = null;
  }
}
