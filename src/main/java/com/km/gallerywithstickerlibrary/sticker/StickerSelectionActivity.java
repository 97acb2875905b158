/*
 * Shows the stickers of one category as a grid of toggles and returns the paths of the toggled
 * ones to the caller under "StickerpathList". The category name from the "filename" extra is the
 * cache key. loadStickersFromCache looks it up in the shared list of maps in
 * StickerData.cachedStickers. On a miss, loadStickers downloads from the "jsonPath" extra and adds
 * a new one-entry map. Both paths end in showStickerGrid, which builds a SelectionAdapter that
 * keeps checked states by position; onDoneClick, reached from the menu's done item, collects them.
 */
package com.km.gallerywithstickerlibrary.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.gallery.lib.MenuRes;
import app.res.StringIds;
import app.gallery.lib.sticker.Sticker;
import app.gallery.lib.sticker.StickerCategory;
import app.gallery.lib.sticker.StickerData;
import app.gallery.lib.sticker.StickerDataLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class StickerSelectionActivity extends AppCompatActivity
{
	public String fileName, jsonPath;
	public GridView stickerGrid;
	public SelectionAdapter selectionAdapter;
	public ArrayList<Sticker> stickers;
	public Toast networkToast;
	public RequestOptions loadingIndicator;
	public boolean landscape;
	public StickerDataLoader stickerDataLoader; 

	@Override
	public void onBackPressed()
	{
		// With a.h true, back only calls a.j and the screen stays open. Otherwise the default back
		// handling runs.
		if(e.c.a.a.h(this.getApplication()))e.c.a.a.j(this);
		else super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		landscape=getIntent().getBooleanExtra("sticker_lib_orientation",false);
		if(landscape) {
			// islandscape is true means you defined Activity orientation in landscape mode...
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(LayoutRes.gallery_lib_activity_sticker_selection_list);

		Toolbar toolbar = findViewById(IdRes.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		loadingIndicator=new RequestOptions();
		loadingIndicator.placeholder(DrawableRes.gallery_lib_loading_white);
		networkToast=createNetworkToast();

		fileName=getIntent().getStringExtra("filename");
		jsonPath = getIntent().getStringExtra("jsonPath");
		Log.e("RV", jsonPath);
		stickerGrid=findViewById(IdRes.gridStickersCategory);
		ImageLoader.getInstance();
		DisplayImageOptions.Builder config=new DisplayImageOptions.Builder();
		config.showImageOnLoading(DrawableRes.ic_loading);
		config.showImageForEmptyUri(DrawableRes.ic_loading);
		config.cacheOnDisk(true);
		config.build();
		
		stickerDataLoader=new StickerDataLoader();
		// Taps on a cell do nothing. Selection happens only through each cell's toggle button.
		stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		// Loading starts only once stickerGrid and stickerDataLoader are set, because the cached
		// path and the download path both use them.
		loadStickersFromCache(fileName, jsonPath);
		if(e.c.a.a.h(this.getApplication())) e.c.a.a.j(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The done item in this menu is routed to onDoneClick through onOptionsItemSelected.
		getMenuInflater().inflate(MenuRes.menu_sticker_selection, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public void onDoneClick(View v)
	{
		// The view argument is not used; the menu's done item calls this with null. If nothing is
		// selected, or the stickers are still loading, a toast is shown and the screen stays open.
		ArrayList<Sticker> list=selectionAdapter!=null?selectionAdapter.getSelectedStickers():new ArrayList<Sticker>();
		ArrayList<String> stickerPathList=new ArrayList<String>();
		if(list.size()>0) //if there are selected stickers or not
		{
			// Paths are copied in grid position order, because getSelectedStickers walks positions
			// upward. For example, toggling cell 4 and then cell 1 returns the path of 1 first,
			// then 4.
			for (int i = 0; i < list.size(); i++) {
				stickerPathList.add(list.get(i).getPath());
			}
			if(stickerPathList.size()<1)
				stickerPathList.clear();
			Intent returnIntent = new Intent();
			if(stickerPathList.size()<1)
				stickerPathList=null;
			returnIntent.putExtra("StickerpathList", stickerPathList);
			setResult(RESULT_OK, returnIntent);

			// As on the other exits, a.j runs before finish only when a.h on the application
			// returns true.
			if(e.c.a.a.h(this.getApplication()))e.c.a.a.j(this);
			finish();
		}
		else
		{
			Toast.makeText(StickerSelectionActivity.this, StringIds.please_select_stickers, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId()==android.R.id.home)
		{
			if(e.c.a.a.h(this.getApplication())) e.c.a.a.j(this);
			finish();
		}        
		else if(item.getItemId()==IdRes.action_done)
		{
			onDoneClick(null);
		}
		
		return super.onOptionsItemSelected(item);
	}

	public final void showStickerGrid()
	{
		stickerGrid.setVisibility(View.VISIBLE);

		// A non-empty list gets a fresh adapter, so any earlier checked states are dropped. A null
		// or empty list hides the grid and finishes without setting a result.
		if(stickers!=null&& stickers.size()>0){
		selectionAdapter=new SelectionAdapter(this,stickers);
		stickerGrid.setAdapter(selectionAdapter);}

		if (stickers == null || stickers.size() <= 0) {
			stickerGrid.setVisibility(View.INVISIBLE);
			finish();
		}
	}

	@SuppressLint("ShowToast")
	public final Toast createNetworkToast()
	{
		Toast toast=Toast.makeText(this, getString(StringIds.check_ntwrk), Toast.LENGTH_LONG);		
		toast.setGravity(Gravity.CENTER,0,0);  
		return toast;
	}


	/**
	 * The anonymous listener is bound to this activity. A failure shows the network toast before
	 * finishing, a cancel finishes silently, and category results are ignored.
	 */
	public final void loadStickers(String category,String jsonPath)
	{
		stickerDataLoader.load(this, new StickerDataLoader.Listener()
		{
			@Override public void onCategoriesLoaded(ArrayList<StickerCategory> categories) { }
			@Override public void onFailed() { networkToast.show(); finish(); }
			@Override public void onCancelled() { finish(); }
			@Override
			public void onStickersLoaded(String category, ArrayList<Sticker> stickers)
			{
				// The field is set before showStickerGrid runs, because that method reads
				// this.stickers and not the callback argument.
				StickerSelectionActivity.this.stickers=stickers;
				HashMap<String, ArrayList<Sticker>> mHashMap = new HashMap<String, ArrayList<Sticker>>();
				mHashMap.put(category, stickers);
				StickerData.cachedStickers.add(mHashMap);
				showStickerGrid();
			}
		},category,jsonPath);
	}

	public final void loadStickersFromCache(String category,String jsonPath)
	{
		// The cache is scanned map by map, and the first map holding the category wins. A null or
		// empty cache goes straight to download. For example, with maps for "A" and "B", a request
		// for "B" hits on the second map and skips the network.
		if (StickerData.cachedStickers != null && StickerData.cachedStickers.size() > 0)
		{
			boolean isLoadFromCache=false;
			for (int i = 0; i < StickerData.cachedStickers.size(); i++) {
				HashMap<String, ArrayList<Sticker>> mHashMap =StickerData.cachedStickers.get(i);
				if(mHashMap.containsKey(category))
				{
					stickers= mHashMap.get(category);
					isLoadFromCache=true;
					break;
				}
			}
			if(isLoadFromCache)
			{
				showStickerGrid();
			}
			else
			{
				loadStickers(category,jsonPath);
			}
		}
		else
		{
			loadStickers(category,jsonPath);
		}
	}

	/**
	 * Checked states are keyed by adapter position, not by sticker object, so they match only
	 * while the list order stays the same.
	 */
	public class SelectionAdapter extends BaseAdapter
	{
		public Context context;
		public LayoutInflater inflater;
		public SparseBooleanArray checkedStates;
		public ArrayList<Sticker> stickers=new ArrayList<Sticker>();

		public ArrayList<Sticker> getSelectedStickers()
		{
			ArrayList<Sticker> list=new ArrayList<Sticker>();
			// SparseBooleanArray.get returns false for any position never toggled, so untouched
			// stickers are left out.
			for(int i=0;i<stickers.size();i++)
				if(checkedStates.get(i))
					list.add(stickers.get(i));
			return list;
		}

		public SelectionAdapter(Context context, ArrayList<Sticker> stickers)
		{
			this.context=context;
			this.inflater=LayoutInflater.from(context);
			this.checkedStates=new SparseBooleanArray();
			this.stickers=stickers;
		}

		@Override
		public int getCount()
		{
			return this.stickers.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(convertView==null)
				convertView=inflater.inflate(LayoutRes.gallery_lib_sticker_row_multiphoto_item, null);

			final ToggleButton toggle=convertView.findViewById(IdRes.toggleButton1);

			ImageView stickerImage=convertView.findViewById(IdRes.imageView1);
			// A sticker with a null path gets no image request at all.
			if(stickers.get(position).getPath()!=null){
				Glide.with(this.context).setDefaultRequestOptions(loadingIndicator).load(stickers.get(position).getPath()).error(Glide.with(this.context).load(stickers.get(position).getPath())).into(stickerImage);
			}

			// The tag must be set before setChecked. On a reused view the shared listener is still
			// attached, so setChecked can fire it. With the fresh tag, the listener writes this
			// row's own stored value back instead of overwriting the previous row's position.
			toggle.setTag(position);
			toggle.setChecked(checkedStates.get(position));
			toggle.setOnCheckedChangeListener(checkedChangeListener);
			
			return convertView;
		}

		/**
		 * One listener serves every toggle. Because it is a field initializer, it exists before
		 * getView first runs.
		 */
		public CompoundButton.OnCheckedChangeListener checkedChangeListener=new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The boxed Integer tag unboxes to the row position set in getView, so each change
				// updates exactly that row's entry.
				checkedStates.put((Integer)buttonView.getTag(),isChecked);
			}
		};
	}
}
