package com.km.waterfallframes.cropperlibrary;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;

import com.km.waterfallframes.R;

import app.crop.ui.CropFragment;

public final class CropResultActivity extends Activity {

	public AppCompatImageView resultImageView;

	static {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	/**
	 * Recycles the bitmap shared through CropFragment and clears the static reference, so no later
	 * screen can draw a recycled bitmap. The image view lets go of it first, so this closing screen
	 * cannot draw it either. A second call does nothing because of the null check.
	 */
	public final void clearCachedBitmap() {
		if(CropFragment.croppedBitmap !=  null) {
			resultImageView.setImageDrawable(null);
			CropFragment.croppedBitmap.recycle();
			CropFragment.croppedBitmap = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Clear the shared bitmap before leaving so the static reference does not outlive this
		// screen.
		clearCachedBitmap();
		if (e.c.a.a.h(getApplication())) {
			e.c.a.a.j(this);
		}
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_crop_result);

		resultImageView = findViewById(R.id.resultImageView);

		// The cached bitmap takes priority. The "URI" extra is read only when nothing is cached.
		// With neither, a toast is shown and the view stays empty.
		Bitmap cachedBitmap = CropFragment.croppedBitmap;
		if(cachedBitmap != null) {
			resultImageView.setImageBitmap(cachedBitmap);
		} else {
			Uri imageUri = getIntent().getParcelableExtra("URI");

			if (imageUri != null) {
				resultImageView.setImageURI(imageUri);
			} else {
				Toast.makeText(this, getString(R.string.no_image_is_set_to_show), Toast.LENGTH_LONG).show();
			}
		}

		if (e.c.a.a.h(getApplication())) {
			e.c.a.a.j(this);
		}
	}

	public void onImageViewClicked(View view) {
		clearCachedBitmap();
		finish();
	}
}
