/*
 * Connects ReligiousFragment's three annotated view fields to views in the inflated layout, and
 * sets them back to null on unbind.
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

public class ReligiousFragment_ViewBinding implements Unbinder {
  private ReligiousFragment target;

  @UiThread
  public ReligiousFragment_ViewBinding(ReligiousFragment target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the layout has no view with that id or
    // the view has another type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.facebookBannerContainer = Utils.findRequiredViewAsType(source, R.id.facebookBannerContainer, "field 'facebookBannerContainer'", LinearLayout.class);
    target.adMobBanner = Utils.findRequiredViewAsType(source, R.id.adMobBanner, "field 'adMobBanner'", AdView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReligiousFragment target = this.target;
    // The first call clears target, so a second unbind throws instead of silently doing nothing;
    // after that the three view fields are set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.facebookBannerContainer = null;
    target.adMobBanner = null;
  }
}
