/*
 * Hosts a photo picker screen. onCreate fixes the orientation from the "islandscape" extra and
 * reads the limits, hint text and done-button drawable from the launching intent. It then hands
 * the views and these values to a MultiSelectGallery, which does the selecting. Results go back to
 * the caller through returnImages or returnPath; each sets RESULT_OK and finishes. The static
 * resultStatus is shared by all instances: onCreate resets it to 0, and onResume closes the screen
 * when it reads -1.
 */
package com.km.gallerywithstickerlibrary.multiselection;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringIds;
import app.gallery.PrefKeys;
import gallery.multiselect.MultiSelectGallery;
import e.c.a.a;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

public class GalleryMultiSelectionActivity extends Activity{

	public MultiSelectGallery selectionManager;
	public HListView hListView;
	public LinearLayout scrollBottomLayout,galleryPhotoLayout;
	public static int resultStatus;
	public int maxPhotos,columnCount,doneButtonId;
	public TextView hintTextView,photoCounterView;
	public String hintText;

	public void updatePhotoCounter(int selectedPhotos)
	{
		// Zero and one both take the singular string, so 0 and 1 are followed by photo_is_selected
		// text, while 3 is followed by photos_are_selected text.
		if(selectedPhotos<=1)
		photoCounterView.setText(selectedPhotos+getString(StringIds.photo_is_selected));
		else
		photoCounterView.setText(selectedPhotos+getString(StringIds.photos_are_selected));
	}
	
	/**
	 * A list goes under the "arrayImage" key and a single path under "path". Either way the caller
	 * receives RESULT_OK and this screen closes.
	 */
	public void returnImages(ArrayList<String> filePath)
	{
		Intent returnIntent = new Intent();
		returnIntent.putExtra("arrayImage", filePath);
		setResult(RESULT_OK, returnIntent);
		finish();
	}
	public void returnPath(String filePath)
	{
		Intent returnIntent = new Intent();
		returnIntent.putExtra("path", filePath);
		setResult(RESULT_OK, returnIntent);
		finish();
	}
	
	public void onClickCloseHint(View v)
	{
		hintTextView.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isLandscape = getIntent().getBooleanExtra("islandscape", false);
		if(isLandscape){
			// islandscape is true means you defined Activity orientation in landscape mode...
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(LayoutRes.gallery_lib_multiselection_activity);


		hListView=findViewById(IdRes.hListView1);
		galleryPhotoLayout=findViewById(IdRes.layoutGalleryPhoto);
		scrollBottomLayout=findViewById(IdRes.scollBottom);
		hintTextView=findViewById(IdRes.textViewActivityStickerInfoSticker);
		photoCounterView=findViewById(IdRes.textview_photo_counter);

		boolean isMultiSelect = getIntent().getBooleanExtra(PrefKeys.multiSelection, false);
		// Defaults apply when the caller leaves an extra out: 10 for the maximum, 1 for the value
		// read under PrefKeys.minPhoto, and selector_done_btn for the done button.
		maxPhotos=getIntent().getIntExtra(PrefKeys.maxPhoto, 10);
		columnCount=getIntent().getIntExtra(PrefKeys.minPhoto, 1);
		hintText=getIntent().getStringExtra(PrefKeys.titleOfScreen);
		hintTextView.setText(hintText);
		doneButtonId=getIntent().getIntExtra(PrefKeys.selectorForMultiselectionDoneBtn, DrawableRes.selector_done_btn);


		// The manager takes every view looked up above, so it must be built after setContentView
		// and the findViewById calls.
		selectionManager=new MultiSelectGallery(this, galleryPhotoLayout, hListView, scrollBottomLayout, columnCount, maxPhotos,isLandscape,doneButtonId);
		selectionManager.setMultiSelect(isMultiSelect);

		// In single-select mode the bottom strip is hidden. It is the same view already held in
		// scrollBottomLayout.
		if(!isMultiSelect)
			findViewById(IdRes.scollBottom).setVisibility(View.GONE);
		
		GalleryMultiSelectionActivity.resultStatus=0;
		if(a.h(this.getApplication())) a.j(this);

	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// Back is consumed only when a.h on the application returns true; in that case a.j runs
		// before finish. Otherwise the default key handling applies.
		switch(keycode) {
		case KeyEvent.KEYCODE_BACK:
			if(a.h(this.getApplication())) {
				a.j(this);
				finish();
				return true;
			}
			break;
		}
		return super.onKeyDown(keycode, event);
	} 

	@Override
	public void onResume() {
		// Selection is cleared on every resume, including a return from another screen, so earlier
		// picks are not kept. This happens before resultStatus is checked.
		selectionManager.clearSelection();
		if(GalleryMultiSelectionActivity.resultStatus==-1)
			finish();
		super.onResume();
	}

}
