/*
 * Hosts an image-search fragment and returns the image the user picks. onCreate reads an optional
 * search type and start text from the intent, creates the fragment with this activity as its
 * PairCallback and attaches it. Searches start from the keyboard's search action, the search icon
 * or the Enter key, and each one copies the field's text into searchText and calls
 * presenter.search. The fragment reports the choice through deliverPair, which ends the screen
 * with RESULT_OK.
 */
package com.km.waterfallframes.gallerywithflicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.km.waterfallframes.R;

import app.callback.PairCallback;
import app.core.gallery.search.FlickrSearchFragment;
import app.core.gallery.util.NetworkUtils;
import e.c.a.a;
import e.c.a.b;

public class FlickerSearchActivity extends AppCompatActivity implements PairCallback {
    static {

        // Runs once when the class loads, before any instance inflates layouts that use vector
        // resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public String searchText;
    public EditText searchEditText;
    public String searchType;

    /**
     * Intent extra keys that callers use to preset the search type and the initial query.
     */
    public static String EXTRA_SEARCH_TYPE = "extra_search_type";
    public static String EXTRA_SEARCH_VALUES = "extra_search_values";
    public FlickrSearchFragment presenter;

    /**
     * Returns the chosen path, and the licence only when one is given, then closes.
     */
    @Override
    public void deliverPair(String path, String licence) {
        Intent myResult = new Intent();
        myResult.putExtra("path", path);
        if (licence != null) {
            myResult.putExtra("licence", licence);
        }
        setResult(RESULT_OK, myResult);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen that ends without RESULT_OK closes this screen as well.
        if (resultCode != RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (a.h(getApplication()))
            a.j(this);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flickr);
        searchType = getIntent().getStringExtra(EXTRA_SEARCH_TYPE);
        searchText = getIntent().getStringExtra(EXTRA_SEARCH_VALUES);
        // The fragment is created before the listeners below, which call it.
        presenter = FlickrSearchFragment.newInstance(this);
        Toolbar toolbar = findViewById(R.id.toolbarflickrsearch);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        searchEditText = findViewById(R.id.edittext_search);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME search action is consumed; other actions return false and keep
                // their default handling. When offline, a toast is shown instead of a search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(FlickerSearchActivity.this);
                    searchText = searchEditText.getText().toString();
                    if (NetworkUtils.isOnline(FlickerSearchActivity.this)) {
                        presenter.search(searchText);
                    } else {
                        Toast.makeText(FlickerSearchActivity.this, getString(R.string.__gallery_msg_check_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                    handled = true;
                }
                return handled;
            }
        });


        AppCompatImageView searchIcon = findViewById(R.id.imageview_search);


        // The fragment is placed in its container before the initial search further down.
        setupSearchFragment();
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(FlickerSearchActivity.this);
                searchText = searchEditText.getText().toString();
                presenter.search(searchText);

            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts on key down only, and returning false lets the EditText still receive the
                // Enter key.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_ENTER:
                            hideKeyboard(FlickerSearchActivity.this);
                            searchText = searchEditText.getText().toString();
                            presenter.search(searchText);
                            break;
                        default:
                            break;
                    }
                return false;
            }
        });
        // The search type is passed to the fragment before the initial query runs.
        if (searchType != null) {
            presenter.setSearchType(searchType);
        }
        // search text typed on the calling screen
        if (searchText != null && searchText.length() > 0) {
            searchEditText.setText(searchText);
            presenter.search(searchText);
        }
        // banner ad
        FrameLayout adContainerView = findViewById(R.id.adViewBottom);

        b.f(adContainerView, this);

        if (a.h(getApplication()))
            a.j(this);
    }


    /**
     * Does nothing for a null activity or when no view has focus, since the window token is taken
     * from the focused view.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = activity.getCurrentFocus();
            if (view != null) {
                if (imm != null)
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up button goes through onBackPressed, the same path as the system back
        // key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * replace swaps out any fragment already in the container; commit schedules the change instead
     * of running it at once.
     */
    public final void setupSearchFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.flickrFragmentContainer, presenter);
        transaction.commit();
    }
}
