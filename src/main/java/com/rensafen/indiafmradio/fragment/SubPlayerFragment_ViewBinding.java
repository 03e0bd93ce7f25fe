/*
 * Connects the fragment's five view fields to views in an inflated layout and clears them again:
 * the constructor looks up each id in the source view, casts it and assigns it, and unbind sets
 * the fields back to null.
 */
package com.rensafen.indiafmradio.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensafen.indiafmradio.R;

public class SubPlayerFragment_ViewBinding implements Unbinder {
    private SubPlayerFragment target;

    @UiThread
    public SubPlayerFragment_ViewBinding(SubPlayerFragment target, View source) {
        this.target = target;

        // Each lookup is required, so an id missing from the layout or a view of another type
        // fails with an exception that names the field.
        target.subPlayer = Utils.findRequiredViewAsType(source, R.id.subPlayer, "field 'subPlayer'", RelativeLayout.class);
        target.playTrigger = Utils.findRequiredViewAsType(source, R.id.playTrigger, "field 'playTrigger'", ImageView.class);
        target.currentStationImageView = Utils.findRequiredViewAsType(source, R.id.currentStation, "field 'currentStationImageView'", ImageView.class);
        target.stationNameTextView = Utils.findRequiredViewAsType(source, R.id.stationName, "field 'stationNameTextView'", TextView.class);
        target.currentTrackTextView = Utils.findRequiredViewAsType(source, R.id.currentTrack, "field 'currentTrackTextView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SubPlayerFragment target = this.target;
        // A second unbind throws, because the target reference is cleared on the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.subPlayer = null;
        target.playTrigger = null;
        target.currentStationImageView = null;
        target.stationNameTextView = null;
        target.currentTrackTextView = null;
    }
}
