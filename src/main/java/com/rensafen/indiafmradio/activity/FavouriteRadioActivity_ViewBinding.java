/*
 * Looks up the three views that FavouriteRadioActivity marks with @BindView and stores them in its
 * fields, then sets them back to null on unbind. The one-argument constructor searches the
 * window's decor view. Each lookup must find a view of the stated type, or binding fails.
 */
package com.rensafen.indiafmradio.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.rensafen.indiafmradio.R;

public class FavouriteRadioActivity_ViewBinding implements Unbinder {
  private FavouriteRadioActivity target;

  @UiThread
  public FavouriteRadioActivity_ViewBinding(FavouriteRadioActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FavouriteRadioActivity_ViewBinding(FavouriteRadioActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.facebookBannerContainer = Utils.findRequiredViewAsType(source, R.id.facebookBannerContainer, "field 'facebookBannerContainer'", LinearLayout.class);
    target.adMobBanner = Utils.findRequiredViewAsType(source, R.id.adMobBanner, "field 'adMobBanner'", AdView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FavouriteRadioActivity target = this.target;
    // unbind can run only once: the target reference is cleared on the first call, so a second
    // call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.facebookBannerContainer = null;
    target.adMobBanner = null;
  }
}
