/*
 * Lets the user pick an image from up to three tabs (a local gallery, a Flickr text search and a
 * set of remote category images) and returns the pick to the caller as a result Intent. onCreate
 * reads the tab flags and drawable ids from extras, then setupTabs wires the tabs and opens the
 * gallery tab. Each display method inflates its panel once into the container and hides the other
 * two. A search runs FlickrSearchTask, and its grid clicks start ImageDownloadTask. That path,
 * like picks arriving through onResult, ends in onSelected, which sets the result and finishes.
 * searchQuery, photos, pageUrl and progressDialog are activity fields shared by the handlers and
 * the tasks.
 */
package com.km.gallerywithstickerlibrary.gallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.km.gallerywithstickerlibrary.R;
import app.core.gallery.util.NetworkUtils;
import app.gallery.PrefKeys;
import app.gallery.adapter.PhotoItem;
import app.gallery.adapter.PhotoListAdapter;
import app.gallery.listener.OnResultListener;
import app.gallery.listener.OnSelectionListener;
import com.km.gallerywithstickerlibrary.gallery.view.SingleSelectionGallery;
import app.web.gallery.WebImageGallery;

import e.c.a.a;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryTabActivity extends Activity implements OnSelectionListener,OnResultListener {
	private static final String FLICKR_API_KEY = "YOUR_FLICKR_API_KEY";
	/**
	 * %s receives the URL-encoded query, so "red fox" becomes text=red+fox. The doubled %% survive
	 * String.format as single %, leaving %2C (an encoded comma) between the license values.
	 */
	private static final String FLICKR_SEARCH_BASE_URL = "https://api.flickr.com/services/rest/?method=flickr.photos.search&api_key="+FLICKR_API_KEY
											+"&text=%s&safe_search=1&format=json&nojsoncallback=1&license=4%%2C5%%2C8";

	public TextView titleText;
    public View galleryView;
    public View webSearchView;
    public View topBackgroundView;
    public View containerView;
    public LinearLayout galleryPhotoLayout;
	public TextView galleryTab;
    public TextView webSearchTab;
    public TextView topBackgroundTab;
    
    /**
     * Taken from the intent and shown unchanged in titleText.
     */
    public String title;
    /**
     * Read once in onCreate, then used both to lock the orientation and as an argument to
     * SingleSelectionGallery.
     */
    public boolean landscapeMode;
	
	public GridView gridView;
    public TextView warnText;
    public TextView warnText2;
    public EditText searchEditText;
    public ProgressDialog progressDialog;
    public String searchQuery = null;
    public PhotoListAdapter photoAdapter;    
    public String pageUrl;
	/**
	 * Points at the activity itself, so both the download task and onResult end in this class's
	 * onSelected.
	 */
	public OnSelectionListener callback = this;
    
    /**
     * Exactly one of these three flags is true after setupTabs; each tab click handler sets its
     * own flag and clears the other two.
     */
    public boolean gallerySelected=false;
    public boolean webSearchSelected=false;
    public boolean topBackgroundSelected=false;
    /**
     * Copied from intent extras in onCreate; setupTabs reads them, so they must be set before it
     * runs.
     */
    public boolean showWebSearchTabFlag;
    public boolean showTopBackgroundTabFlag;
    /**
     * Drawable resource ids from extras, each with a library default when the caller passes none.
     */
    public int searchButtonIcon;
    public int selectedTabBackground;
	public int topBackgroundResource;
	public int selectedCategoryBackground; 
    
    /**
     * Replaced wholesale after each successful search. Grid clicks index into it by position, so
     * it must stay in step with the adapter's list.
     */
    public ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
    
    public ImageView searchButton;
    
    //Remote Photo 
	public RelativeLayout remotePhotoLayout; 
	public LinearLayout bottomIconsLayout; 
	/**
	 * Set to the category passed to loadCategory; "forest" is used when the panel is first built.
	 */
	public String selectedCategory;
	public Button natureButton; 
	public Button forestButton; 
	public Button tajButton;	
	public Button waterfallButton; 
	public WebImageGallery remotePhotoHelper;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.gallery_lib_activity_gallery_tab);
		landscapeMode = getIntent().getBooleanExtra(PrefKeys.landscape, false);
		if (landscapeMode) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		titleText = findViewById(R.id.gallery_lib_txtTitle);

		getIntent().getIntExtra("EXTRA_AD_COUNT", 0);
		getIntent().getBooleanExtra("IS_PRO", false);

		Intent intent = getIntent(); // gets the previously created intent
		if(intent !=null) {
			title = intent.getStringExtra(PrefKeys.titleOfScreen);
			titleText.setText(title);
			showWebSearchTabFlag=intent.getBooleanExtra(PrefKeys.flickrEnable, false);
			showTopBackgroundTabFlag=intent.getBooleanExtra(PrefKeys.topBackgroundEnable, false);
			searchButtonIcon=intent.getIntExtra(PrefKeys.flickrSearchIcon, R.drawable.gallery_lib_selector_btn_search);
			selectedTabBackground=intent.getIntExtra(PrefKeys.selectedIconForGalleryTab, R.drawable.gallery_lib_tab_selected);
			topBackgroundResource=intent.getIntExtra(PrefKeys.bgImageOfTopBackground, R.drawable.gallery_lib_bg_topbackground);
			selectedCategoryBackground=intent.getIntExtra(PrefKeys.selectedIconForTopBackgroundTab, R.drawable.gallery_lib_top_background_selected);
		}
		// Must follow the extras block, because setupTabs decides tab visibility from the two
		// flags read there.
		setupTabs();

		//show an ad if one is ready
		if (a.h(getApplication())) {
			a.j(this);
		}
    }

    /**
     * Tab visibility comes from the flags; the gallery tab is hidden only when both other tabs are
     * hidden, since a lone tab offers no choice. The gallery panel then opens as the default. Each
     * click handler does nothing if its tab is already selected. Otherwise it swaps the selected
     * background onto its own tab, clears the other two to transparent and shows its panel.
     */
    public final void setupTabs() {
    	galleryTab=findViewById(R.id.gallery_lib_galleryTab);
    	webSearchTab=findViewById(R.id.gallery_lib_webSearchTab);
    	topBackgroundTab=findViewById(R.id.gallery_lib_topBackgroundTab);
    	
    	if(showWebSearchTabFlag){
    		webSearchTab.setVisibility(View.VISIBLE);
    	}else{
    		webSearchTab.setVisibility(View.GONE);
    	}
    	
    	if(showTopBackgroundTabFlag){
    		topBackgroundTab.setVisibility(View.VISIBLE);
    	}else{
    		topBackgroundTab.setVisibility(View.GONE);	
    	}
    	if(webSearchTab.getVisibility()==View.GONE && topBackgroundTab.getVisibility()==View.GONE){
        	galleryTab.setVisibility(View.GONE);
        }else{
        	galleryTab.setVisibility(View.VISIBLE);
        }
    	// Set before the click listeners exist, so a first tap on the gallery tab is ignored
    	// rather than rebuilding the panel.
    	gallerySelected=true;
		
    	displayGalleryView();  //gallery tab is shown by default
    	galleryTab.setBackgroundResource(selectedTabBackground);     	
   	 	galleryTab.setOnClickListener(new View.OnClickListener() {
   		 
			@Override
			public void onClick(View v) {
				  
			    if(!gallerySelected){
					gallerySelected=true;
					webSearchSelected=false;
					topBackgroundSelected=false;
					
			       	galleryTab.setBackgroundResource(selectedTabBackground);
			      	webSearchTab.setBackgroundColor(getResources().getColor(R.color.transparent));
			      	topBackgroundTab.setBackgroundColor(getResources().getColor(R.color.transparent));
					displayGalleryView();
				}
			  
		    }
	  	});
	   
    	webSearchTab.setOnClickListener(new View.OnClickListener() {
		  
			@Override
			public void onClick(View v) {
				  
				if(!webSearchSelected){
					gallerySelected=false;
					webSearchSelected=true;
					topBackgroundSelected=false;
					
			      	webSearchTab.setBackgroundResource(selectedTabBackground);
				    galleryTab.setBackgroundColor(getResources().getColor(R.color.transparent));
				    topBackgroundTab.setBackgroundColor(getResources().getColor(R.color.transparent));
					displayWebSearchView(); 
				}
			  
		    }
	  	});
    	topBackgroundTab.setOnClickListener(new View.OnClickListener() {
		  
			@Override
			public void onClick(View v) {
				  
				if(!topBackgroundSelected){
					gallerySelected=false;
					webSearchSelected=false;
					topBackgroundSelected=true;
					
			      	topBackgroundTab.setBackgroundResource(selectedTabBackground);
				    galleryTab.setBackgroundColor(getResources().getColor(R.color.transparent));
				    webSearchTab.setBackgroundColor(getResources().getColor(R.color.transparent));
					displayTopBackgroundView();
				}
			  
		    }
	  	});
	 }
	  
	/**
	 * Reports false when there is no active network (getActiveNetworkInfo returns null) or when
	 * the active one is not connected.
	 */
	public final boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) this.getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

    
    /**
     * Inflated only on first use and inserted at index 0 of the container. Later calls just make
     * it visible again, so the gallery panel keeps its state across tab switches. The other two
     * panels are hidden if they were ever created.
     */
    public final void displayGalleryView(){
    	
		if(galleryView==null){
			LayoutInflater layoutInflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);      
			galleryView= layoutInflater.inflate(R.layout.gallery_lib_singleselection_gallery,null);
			galleryPhotoLayout=galleryView.findViewById(R.id.layoutGalleryPhoto);
    		// The instance is not stored; the gallery works through galleryPhotoLayout and reports
    		// back to this activity.
    		new SingleSelectionGallery(this.getBaseContext(),galleryPhotoLayout,this,landscapeMode);
    		containerView=findViewById(R.id.container);
    		((ViewGroup)containerView).addView(galleryView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}else{
			galleryView.setVisibility(View.VISIBLE);
		}
		
		if(webSearchView!=null){
			 webSearchView.setVisibility(View.GONE);
		}
		if(topBackgroundView!=null){
			topBackgroundView.setVisibility(View.GONE);
		}
    }
	  
	/**
	 * Builds the category panel once. It finds the four category buttons, marks forest as selected
	 * and gives each button a listener that loads its category and moves the highlight. It then
	 * creates remotePhotoHelper and loads the forest category. Later calls only re-show the panel
	 * and keep the last chosen category.
	 */
	public final void displayTopBackgroundView(){
		  
		if(topBackgroundView==null){
			LayoutInflater layoutInflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);      
			topBackgroundView= layoutInflater.inflate(R.layout.gallery_lib_activity_topbackground,null);
			remotePhotoLayout=topBackgroundView.findViewById(R.id.layout_remote_photo);
			bottomIconsLayout=topBackgroundView.findViewById(R.id.bottomicons);
			bottomIconsLayout.setBackgroundResource(topBackgroundResource);			
			natureButton=topBackgroundView.findViewById(R.id.imageButtonNature);
			forestButton=topBackgroundView.findViewById(R.id.imageButtonForest);
			tajButton=topBackgroundView.findViewById(R.id.imageButtonTaj);
			waterfallButton=topBackgroundView.findViewById(R.id.imageButtonWaterFall);
			// Must match the default category loaded below, so the highlighted button and the
			// loaded images agree on first display.
			resetCategoryButtons();
			natureButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedCategory="nature";
		        	// remotePhotoHelper is assigned further down this method. Clicks are
		        	// dispatched only after the method returns, so it is already set by then.
		        	remotePhotoHelper.loadCategory(selectedCategory);
		        	highlightCategoryButton(v.getId());
				}
			});
			  
			forestButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		        	selectedCategory="forest";
		        	remotePhotoHelper.loadCategory(selectedCategory);
		        	highlightCategoryButton(v.getId());
				}
			});
			  
			tajButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		        	selectedCategory="taj";
		        	remotePhotoHelper.loadCategory(selectedCategory);
		        	highlightCategoryButton(v.getId());
				}
			});
			  
			waterfallButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		        	selectedCategory="waterfall";
		        	remotePhotoHelper.loadCategory(selectedCategory);
		        	highlightCategoryButton(v.getId());
				}
			});
			// Given this activity as its listener, so its picks can come back through onResult.
			remotePhotoHelper=new WebImageGallery(this,remotePhotoLayout,this);
			
			//by default forest is selected.
			selectedCategory="forest";
 			remotePhotoHelper.loadCategory(selectedCategory);
			containerView=findViewById(R.id.container);
			((ViewGroup)containerView).addView(topBackgroundView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		else{
			topBackgroundView.setVisibility(View.VISIBLE);
		}
		  
		  
		if(galleryView!=null){
			galleryView.setVisibility(View.GONE);
		}
		if(webSearchView!=null){
			webSearchView.setVisibility(View.GONE);
		}
	 }
	  
    /**
     * Builds the search panel once, with a button and a keyboard action that both trim the query,
     * reject an empty one with a toast, check connectivity and then start FlickrSearchTask. Later
     * calls only re-show the panel, so the last results stay in the grid.
     */
    public final void displayWebSearchView(){
    	if(webSearchView==null){
    		LayoutInflater layoutInflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);      
    		webSearchView= layoutInflater.inflate(R.layout.gallery_lib_flickrgrid,null);
    		//create view now..
    		gridView = webSearchView.findViewById(R.id.gridView);
    		warnText = webSearchView.findViewById(R.id.textWarn);
    		warnText2 = webSearchView.findViewById(R.id.textWarn2);
    		
    		searchEditText = webSearchView.findViewById(R.id.txtViewSearch);
    		searchButton = webSearchView.findViewById(R.id.btnSearch);
    		searchButton.setImageResource(searchButtonIcon);
    		searchButton.setOnClickListener(new View.OnClickListener() {
    		  
    			@Override
    			public void onClick(View v) {
    			    // Stored in the field because FlickrSearchTask.doInBackground reads
    			    // searchQuery rather than taking it as a parameter.
    			    searchQuery = searchEditText.getText().toString().trim();

    			    if (searchQuery!=null && searchQuery.length() > 0 ) {
    			    	if(isNetworkAvailable()){
    			    		new FlickrSearchTask(GalleryTabActivity.this).execute();
    			    	}
    			    	else{
    			    		Toast.makeText(getBaseContext(), getString(R.string.lable_check_internet),Toast.LENGTH_SHORT).show();
    			    	}
    			    }else{
    			    	Toast.makeText(getBaseContext(), getString(R.string.msg_enter_some_text_for_search),Toast.LENGTH_SHORT).show();
    			    }
    		    }
    	  	});
  		   
    		searchEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
    			  
    			@Override
    			public boolean onEditorAction(TextView view, int actionId,KeyEvent event) {
    			    // Only the Go key starts a search; other editor actions fall through
    			    // untouched.
    			    if (actionId == EditorInfo.IME_ACTION_GO) {
    				    searchQuery = searchEditText.getText().toString().trim();
    			    	// As with the search button, an empty query shows a prompt instead.
    			    	if(searchQuery.length() == 0){
    			    		Toast.makeText(getBaseContext(), getString(R.string.msg_enter_some_text_for_search),Toast.LENGTH_SHORT).show();
    			    	}
    			    	else if(isNetworkAvailable()){
    			    		new FlickrSearchTask(GalleryTabActivity.this).execute();
    			    	}
    			    	else{
    			    		Toast.makeText(getBaseContext(), getString(R.string.lable_check_internet),Toast.LENGTH_SHORT).show();
    			    	}
    			    }
    			    // Returning false leaves the action unconsumed, so the default handling for it
    			    // still runs.
    			    return false;  
    		    }
    	  	});
    		containerView=findViewById(R.id.container);
    		((ViewGroup)containerView).addView(webSearchView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    	}else{
    		webSearchView.setVisibility(View.VISIBLE);
    	}
    	  
    		
    	if(galleryView!=null){
    		galleryView.setVisibility(View.GONE);
    	}
    	if(topBackgroundView!=null){
    		topBackgroundView.setVisibility(View.GONE);
    	}
    }

    /**
	 * Make Highlight current selected category icon. 
	 * */
	public final void highlightCategoryButton(int id){
		// Clears all four buttons first, so exactly one button keeps the selected background
		// afterwards. Text stays black for every button. An id that matches none of the four
		// leaves no button highlighted.
		forestButton.setBackgroundColor(getResources().getColor(R.color.transparent));
		natureButton.setBackgroundColor(getResources().getColor(R.color.transparent));
		tajButton.setBackgroundColor(getResources().getColor(R.color.transparent));
		waterfallButton.setBackgroundColor(getResources().getColor(R.color.transparent));
		
		forestButton.setTextColor(getResources().getColor(R.color.black_color));
		natureButton.setTextColor(getResources().getColor(R.color.black_color));
		tajButton.setTextColor(getResources().getColor(R.color.black_color));
		waterfallButton.setTextColor(getResources().getColor(R.color.black_color));
		
		if(id==R.id.imageButtonForest){
			forestButton.setBackgroundResource(selectedCategoryBackground);
			forestButton.setTextColor(getResources().getColor(R.color.black_color));
			
		}else if(id==R.id.imageButtonNature){
			natureButton.setBackgroundResource(selectedCategoryBackground);
			natureButton.setTextColor(getResources().getColor(R.color.black_color));
			
		}else if(id==R.id.imageButtonTaj){
			tajButton.setBackgroundResource(selectedCategoryBackground);
			tajButton.setTextColor(getResources().getColor(R.color.black_color));
			
		}else if(id==R.id.imageButtonWaterFall){
			waterfallButton.setBackgroundResource(selectedCategoryBackground);
			waterfallButton.setTextColor(getResources().getColor(R.color.black_color));
		}
	}
	
	/**
	 * Reset the category buttons with forest selected.
	 * */
	public final void resetCategoryButtons(){
		//reset..
		forestButton.setBackgroundResource(selectedCategoryBackground);
		// Same end state as highlightCategoryButton with the forest id, applied before any
		// listener is attached.
		natureButton.setBackgroundColor(getResources().getColor(R.color.transparent));
		tajButton.setBackgroundColor(getResources().getColor(R.color.transparent));
		waterfallButton.setBackgroundColor(getResources().getColor(R.color.transparent));
		
		forestButton.setTextColor(getResources().getColor(R.color.black_color));
		natureButton.setTextColor(getResources().getColor(R.color.black_color));
		tajButton.setTextColor(getResources().getColor(R.color.black_color));
		waterfallButton.setTextColor(getResources().getColor(R.color.black_color));
	}
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    /**
     * onPreExecute shows a progress dialog on the UI thread, and doInBackground fetches and parses
     * the search JSON into result. onPostExecute then fills the grid and wires item clicks to
     * ImageDownloadTask. A null result means the fetch or parse failed and leads to a connectivity
     * toast.
     */
    public class FlickrSearchTask extends AsyncTask<Void, Void, Void> {
        public Context context;
        public JSONObject result;
        public ProgressDialog dialog;

        public FlickrSearchTask(Context context) {
                this.context = context;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shown with an empty title; onPostExecute is responsible for dismissing it.
            dialog = ProgressDialog.show(context, "", getString(R.string.msg_searching_flickr));
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                // The query is URL-encoded before being placed into the format string, so spaces
                // and symbols cannot break the request URL.
                URL url = new URL(NetworkUtils.serviceUrl(String.format(FLICKR_SEARCH_BASE_URL,URLEncoder.encode(searchQuery))));
                URLConnection connection = url.openConnection();

                StringBuilder builder = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                // Lines are joined with no separator, which does not matter for JSON. Any failure
                // from here to the parse leaves result null, and onPostExecute then dismisses the
                // dialog and shows the network message.
                while ((line = reader.readLine()) != null) {
                        builder.append(line);
                }
                reader.close();
                result = new JSONObject(builder.toString());
            } catch (Exception e) {
                    // result stays null when the search fails
            }

            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            // Checked because the dialog may already have been dismissed, for example if the
            // window went away during the search.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            if (result != null) {
                // A response without a "photos" object or "photo" array throws here. The grid and
                // warnings are then left as they were and no toast appears.
                try {
                        // Retrieve a JSONArray of photos from the result JSONObject
                        JSONArray photos = result.getJSONObject("photos").getJSONArray("photo");
                        
                        // Parse the JSONArray into an ArrayList of PhotoItems
                        GalleryTabActivity.this.photos = parsePhotos(photos);
                        
                        // The field is qualified because the local JSONArray named photos shadows
                        // it inside this block.
                        populateGrid(GalleryTabActivity.this.photos);
                        
                        // Uses the raw array length: an empty search shows the second warning over
                        // an empty grid.
                        if(photos.length()==0){
                    		warnText2.setVisibility(View.VISIBLE);
                    	}else{
                    		warnText2.setVisibility(View.GONE);
                    	}
                        
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                
                                @Override
                                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                	// Stored in the activity field so
                                	// ImageDownloadTask.onPostExecute can dismiss it.
                                	progressDialog = new ProgressDialog(context);
                					
                					progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                					progressDialog.setMessage(getString(R.string.msg_download_flickr_photo));
                					progressDialog.show();
                					ImageDownloadTask downloadTask = new ImageDownloadTask();
                					// source holds the owner id and description holds the photo
                					// id, both set in parsePhotos. The page link is the photos
                					// path plus owner id and photo id, each ending in a slash. It
                					// is passed to onSelected as the licence extra.
                					pageUrl="https://www.flickr.com/photos/" +GalleryTabActivity.this.photos.get(position).getSource()+"/"+GalleryTabActivity.this.photos.get(position).getDescription()+"/";
                					downloadTask.execute(GalleryTabActivity.this.photos.get(position).getUrl());
                                }
                        });
                        gridView.setVisibility(GridView.VISIBLE);
                        warnText.setVisibility(TextView.GONE);
                } catch (JSONException e) {
                        // malformed response is ignored
                }

            } else {
                Toast.makeText(context, getString(R.string.lable_check_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * For parsing Search result into photoItems.
     * */
    public ArrayList<PhotoItem> parsePhotos(JSONArray photos) {
        // Builds two image URLs per entry from farm, server, id and secret, differing only in the
        // _q or _c suffix. For farm 1, server 2, id 3 and secret ab, the small one is
        // farm1.staticflickr.com/2/3_ab_q.jpg. A missing key in any entry discards the whole list
        // and returns null rather than a partial list.
        ArrayList<PhotoItem> parsedPhotos = new ArrayList<PhotoItem>();

        try {
            for (int i=0; i < photos.length(); i++) {
                    JSONObject photoObject = photos.getJSONObject(i);

                    final String photoUrlSmall = NetworkUtils.serviceUrl("https://farm" + photoObject.getString("farm") 
                            + ".staticflickr.com/" + photoObject.getString("server") 
                            + "/" + photoObject.getString("id") 
                            + "_" + photoObject.getString("secret") + "_q.jpg");

                    final String photoUrlLarge = NetworkUtils.serviceUrl("https://farm" + photoObject.getString("farm") 
                            + ".staticflickr.com/" + photoObject.getString("server") 
                            + "/" + photoObject.getString("id") 
                            + "_" + photoObject.getString("secret") + "_c.jpg");
                    final String photoid = photoObject.getString("id");
                    final String photoownerid =  photoObject.getString("owner");
                    
                    // The photo id is kept in description and the owner id in source; grid clicks
                    // read them back to build pageUrl.
                    PhotoItem photoItem = new PhotoItem(photoObject.getString("title"), photoUrlSmall,photoUrlLarge);
                    photoItem.setDescription(photoid);
                    photoItem.setSource(photoownerid);
                    parsedPhotos.add(photoItem);
            }
        } catch (JSONException e) {
                parsedPhotos = null;
        }

        return parsedPhotos;
    }
    
    public void populateGrid(ArrayList<PhotoItem> photos){
    	// A new adapter on every search replaces the previous results in the grid.
    	photoAdapter = new PhotoListAdapter(this, R.layout.gallery_lib_flickrrow, photos);
    	gridView.setAdapter(photoAdapter);
  	} 
    
    /**
     * Downloads one image URL, decodes it and saves it as a PNG. The UI thread then dismisses
     * progressDialog and passes the saved path and pageUrl to onSelected. If decoding fails, the
     * stream throws or saving throws, savedImagePath stays null, so onSelected receives null.
     */
    public class ImageDownloadTask extends AsyncTask<String, Void, String> {
		  public String savedImagePath=null;
	
		 
	      @Override
	      public String doInBackground(String... params) {
	    	  try {
					URL url = new URL(params[0]);
					InputStream is = url.openStream();
					
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					
					// decodeStream returns null for data that is not a decodable image, in which
					// case nothing is written.
					if(bitmap!=null){
						saveBitmap(bitmap);
					}
					
				} catch (Exception e) {
					// savedImagePath stays null when the download fails
				}
	          return null;
	      }

	      @Override
	      public void onPostExecute(String result) {
	    	  if (progressDialog != null) {
	    		  progressDialog.dismiss();
	    		}
	    	  // pageUrl is read at completion time, from the activity field set when the grid item
	    	  // was clicked.
	    	  callback.onSelected(savedImagePath,pageUrl);
	      }
	      
	      
	      public final void saveBitmap( Bitmap bitmap ) throws IOException {
	    	  // A single fixed file name at the external storage root, so each download overwrites
	    	  // the previous one.
	    	  savedImagePath= Environment.getExternalStorageDirectory().toString()+"/fbsource.png";
	    	  File f = new File(savedImagePath);
	    	  f.getParentFile().mkdirs();
	    	  FileOutputStream fos = new FileOutputStream(f);
	    	  // PNG is lossless, so the quality value 90 has no effect on the output.
	    	  bitmap.compress( Bitmap.CompressFormat.PNG, 90, fos );
	    	  fos.close();
	      }
      }
    
    @Override
    public void onSelected(String path, String licence) {
    	if(path!=null){
    		Intent intent = new Intent();
    		intent.putExtra("path", path);
    		if(licence!=null){
				  intent.putExtra("licence", licence);
			}
    		setResult(RESULT_OK, intent);
    		finish();
    	}
    	else{
    		setResult(RESULT_CANCELED);
    	}
    }

	@Override
	public void onBackPressed() {
		// When a.h returns true, a.j is called instead of the default back handling, so that press
		// does not close the activity.
		if (a.h(getApplication())) {
			a.j(this);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onResult(String photoPath) {
		// Picks arriving through this listener carry no page link, so the result Intent gets only
		// the path extra.
		callback.onSelected(photoPath,null);
	}
}
