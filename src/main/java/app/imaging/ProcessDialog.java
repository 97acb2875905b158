/*
 * Shows a non-cancelable, title-less progress dialog on an activity as soon as the object is
 * constructed, with an optional message line and a guarded dismiss. The dialog field holds only
 * the most recent dialog created by show.
 */
package app.imaging;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.resource.ids.ColorIds;
import app.resource.ids.LayoutIds;
import app.resource.ids.ResIds;

public class ProcessDialog {
    public Activity activity;
    public Dialog dialog;

    public ProcessDialog(Activity ctx) {
        activity = ctx;
        show();
    }

    public void dismissDialog()
    {
        // Skips a dialog that is absent or already hidden, and logs any exception from dismiss
        // instead of propagating it.
        if (dialog != null && dialog.isShowing())
        {
            try
            {
                dialog.dismiss();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public final void show() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = activity.getLayoutInflater().inflate(LayoutIds.process_dialog, null);
        dialog.setContentView(v);
        dialog.getWindow().setBackgroundDrawableResource(ColorIds.semitransparent);
        // Back presses and outside touches don't close it, so only dismissDialog does.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void setMessage(String msg) {
        // Requires show to have run and the inflated layout to contain textViewMsg; the view is
        // made visible before its text is set.
        TextView textViewMsg = dialog.findViewById(ResIds.textViewMsg);
        textViewMsg.setVisibility(View.VISIBLE);
        textViewMsg.setText(msg);
    }
}
