/*
 * Collects a name and an id number and hands both, trimmed, to the listener's doBind when the bind
 * button is tapped, or calls doCancel on the cancel button. The layout and view ids are looked up
 * by resource name through MResource in onCreate, so the views exist only once the dialog is first
 * shown.
 */
package com.u2.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.u2.sdk.util.MResource;

/**
 * Real-name verification: name and id card number go to the click listener.
 */
public class IdentifyDialog extends AlertDialog {
    public interface ClickListenerInterface {
        void doCancel();

        void doBind(String username, String id);
    }

    private ClickListenerInterface clickListenerInterface;

    public IdentifyDialog(Context context) {
        super(context);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        View root = View.inflate(context, MResource.getIdByName(context, "layout", "u2_indentify"), null);
        setContentView(root);
        EditText name = root.findViewById(MResource.getIdByName(context, "id", "et_name"));
        EditText id = root.findViewById(MResource.getIdByName(context, "id", "et_id"));
        // Each lambda reads the listener field at click time, not when it is wired, so
        // setClicklistener must have been called before either button is tapped.
        root.findViewById(MResource.getIdByName(context, "id", "btn_cancel")).setOnClickListener(v -> clickListenerInterface.doCancel());
        root.findViewById(MResource.getIdByName(context, "id", "btn_bind")).setOnClickListener(v ->
                clickListenerInterface.doBind(name.getText().toString().trim(), id.getText().toString().trim()));
    }
}
