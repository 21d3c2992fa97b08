/*
 * Dialog showing the text of the "content" argument with one confirm button, whose click goes to
 * the listener set with setClicklistener. Back and outside touches can't dismiss it, so what
 * confirming does is up to that listener.
 */
package com.u2.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.u2.sdk.util.MResource;

/**
 * The game's notice, from the "content" argument; confirming it goes to the click listener.
 */
public class NoticeBoardFragment extends DialogFragment {
    public interface ClickListenerInterface {
        void doConfirm();
    }

    /**
     * Set before the dialog shows; the confirm button calls it directly.
     */
    private ClickListenerInterface clickListenerInterface;

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setCancelable(false);
        // Inflated with attachToRoot false because the fragment returns the view for the framework
        // to attach.
        View root = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "u2_announcement"), container, false);
        ((TextView) root.findViewById(MResource.getIdByName(getActivity(), "id", "tv_content"))).setText(getArguments().getString("content"));
        root.findViewById(MResource.getIdByName(getActivity(), "id", "btn_confirm")).setOnClickListener(v -> clickListenerInterface.doConfirm());
        return root;
    }
}
