/*
 * Shows a non-cancelable, untitled progress dialog over an Activity as soon as it is constructed,
 * with an optional message that can be set later; dismiss closes it.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.km.waterfallframes.R;

public class LoadingDialog {

	public Activity activity;
	public Dialog dialog;

	public LoadingDialog(Activity activity) {
		this.activity = activity;
		showDialog();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Final because the constructor calls it, so a subclass cannot change what runs before its own
	 * fields are set.
	 */
	public final void showDialog() {
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = activity.getLayoutInflater();
		View process_dialog = inflater.inflate(R.layout.__gallery_process_dialog, null);
		dialog.setContentView(process_dialog);
		dialog.getWindow().setBackgroundDrawableResource(R.color.semitransparent30);
		// The back key and outside taps do not close it, so the owner must call dismiss.
		dialog.setCancelable(false);
		dialog.show();
	}

	public void setMessage(String message) {
		TextView tv = dialog.findViewById(R.id.textViewMsg);
		tv.setVisibility(View.VISIBLE);
		tv.setText(message);
	}
}
