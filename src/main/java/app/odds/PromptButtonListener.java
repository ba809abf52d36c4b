/*
 * Click handler for the install prompt's buttons, chosen by an action code: 0 dismisses, 1 stores
 * dontshow=1 in the appInfo preferences and dismisses, and 2 opens a Play Store page with a VIEW
 * intent and dismisses. The owner is held as Object and cast to InstallPromptDialog in every case.
 */
package app.odds;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

public final class PromptButtonListener implements View.OnClickListener {
    public final Object owner;
    public final int action;

    @Override
    public final void onClick(View it) {
        // Any other code does nothing; a non-dialog owner would throw ClassCastException here.
        switch (this.action) {
        case 0:
            ((InstallPromptDialog) this.owner).dismiss();
            break;
        case 1:
            Context context = ((InstallPromptDialog) owner).getContext();
            SharedPreferences sharedPref;
            if (context != null) {
                sharedPref = context.getSharedPreferences("appInfo", Context.MODE_PRIVATE);
            } else {
                sharedPref = null;
            }

            // With a null context the flag is not saved, yet the dialog is still dismissed.
            SharedPreferences.Editor editor = sharedPref != null ? sharedPref.edit() : null;
            if (editor != null) {
                editor.putInt("dontshow", 1);
            }

            if (editor != null) {
                // apply writes in the background, so dismissing next does not wait for the disk.
                editor.apply();
            }

            ((InstallPromptDialog) owner).dismiss();
            break;
        case 2:
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.blackjackhelperandcounter"));
            ((InstallPromptDialog) owner).startActivity(browserIntent);
            ((InstallPromptDialog) owner).dismiss();
        }

    }

    public PromptButtonListener(int action, Object owner) {
        this.action = action;
        this.owner = owner;
    }
}
