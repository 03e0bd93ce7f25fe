/*
 * Connects RecordingActivity's list, search field and two banner ad containers to their views by
 * resource id, and releases them later. Binding is all-or-nothing: a missing view or a view of the
 * wrong type throws in the constructor. unbind sets the four fields to null and throws if the
 * binding was already cleared.
 */
package com.rensafen.indiafmradio.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.rensafen.indiafmradio.R;

public class RecordingActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity while it is bound, and is set to null by unbind to mark the binding as
   * cleared.
   */
  private RecordingActivity target;

  @UiThread
  public RecordingActivity_ViewBinding(RecordingActivity target) {
    // Searches the whole window from its decor view, which holds the content that
    // RecordingActivity inflates.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecordingActivity_ViewBinding(RecordingActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or its view is not a RecyclerView, and the quoted text names the
    // field in that error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'searchView'", SearchView.class);
    target.facebookBannerContainer = Utils.findRequiredViewAsType(source, R.id.facebookBannerContainer, "field 'facebookBannerContainer'", LinearLayout.class);
    target.adMobBanner = Utils.findRequiredViewAsType(source, R.id.adMobBanner, "field 'adMobBanner'", AdView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordingActivity target = this.target;
    // Calling unbind twice fails here, because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.searchView = null;
    target.facebookBannerContainer = null;
    target.adMobBanner = null;
  }
}
