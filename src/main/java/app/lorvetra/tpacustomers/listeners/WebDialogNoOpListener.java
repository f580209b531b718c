/*
 * Dialog button handler that does nothing on click and keeps no reference to the WebDialog it
 * receives.
 */
package app.lorvetra.tpacustomers.listeners;

import android.content.DialogInterface;

import app.lorvetra.tpacustomers.activitys.MainWeb.WebDialog;

public class WebDialogNoOpListener implements DialogInterface.OnClickListener {
    public WebDialogNoOpListener(WebDialog webDialog) {
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
