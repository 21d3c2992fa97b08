/*
 * Base for screen parts built from one layout. inflate must run first; after that, find looks up
 * child views by resource name and getContentView returns the root. Subclasses implement onClick.
 */
package com.u2.sdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.u2.sdk.util.MResource;

/**
 * A screen part built from one layout; its clicks come to {@link #onClick}.
 */
public abstract class BaseView implements View.OnClickListener {
    protected LayoutInflater inflater;
    protected View content_view;

    protected void inflate(Context context, String layout) {
        inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the root's layout params stay unset until it is added to a
        // container.
        content_view = inflater.inflate(MResource.getIdByName(context, "layout", layout), null);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T find(String id) {
        // Unchecked cast: a wrong T fails with a ClassCastException at the caller's assignment.
        return (T) content_view.findViewById(MResource.getIdByName(content_view.getContext(), "id", id));
    }

    public View getContentView() {
        return content_view;
    }

    public View getView() {
        return getContentView();
    }
}
