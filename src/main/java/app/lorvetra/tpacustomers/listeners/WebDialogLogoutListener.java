/*
 * Dialog button handler that calls logout on the MainWeb reachable through the WebDialog given at
 * construction, whichever button index arrives.
 */
package app.lorvetra.tpacustomers.listeners;

import android.content.DialogInterface;

import app.lorvetra.tpacustomers.activitys.MainWeb.WebDialog;

public class WebDialogLogoutListener implements DialogInterface.OnClickListener {
    public final WebDialog dialog;

    public WebDialogLogoutListener(WebDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialog.mainWeb.logout();
    }
}
