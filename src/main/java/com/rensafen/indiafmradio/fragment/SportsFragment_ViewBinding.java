/*
 * Connects SportsFragment's three annotated view fields to views in the inflated layout, and sets
 * them back to null on unbind.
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

public class SportsFragment_ViewBinding implements Unbinder {
  private SportsFragment target;

  @UiThread
  public SportsFragment_ViewBinding(SportsFragment target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing from the layout or the
    // view is of another type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.facebookBannerContainer = Utils.findRequiredViewAsType(source, R.id.facebookBannerContainer, "field 'facebookBannerContainer'", LinearLayout.class);
    target.adMobBanner = Utils.findRequiredViewAsType(source, R.id.adMobBanner, "field 'adMobBanner'", AdView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SportsFragment target = this.target;
    // target is nulled on the first call, so unbinding twice throws; the view fields are then
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.facebookBannerContainer = null;
    target.adMobBanner = null;
  }
}
