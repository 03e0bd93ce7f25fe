/*
 * Links NewsAndTalkFragment's annotated fields to views in an inflated layout and clears them
 * again. The constructor looks each one up by id and type, and unbind sets them back to null.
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

public class NewsAndTalkFragment_ViewBinding implements Unbinder {
  private NewsAndTalkFragment target;

  @UiThread
  public NewsAndTalkFragment_ViewBinding(NewsAndTalkFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has a
    // different type. The quoted field name is used in that error message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.facebookBannerContainer = Utils.findRequiredViewAsType(source, R.id.facebookBannerContainer, "field 'facebookBannerContainer'", LinearLayout.class);
    target.adMobBanner = Utils.findRequiredViewAsType(source, R.id.adMobBanner, "field 'adMobBanner'", AdView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsAndTalkFragment target = this.target;
    // Unbinding twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the old view hierarchy.
    target.recyclerView = null;
    target.facebookBannerContainer = null;
    target.adMobBanner = null;
  }
}
