/*
 * Tabbed screen listing a team's matches, with one tab for upcoming and one for finished matches,
 * each hosting a ViewMatches activity picked by a "played" extra. On creation it opens the
 * ViewMatches table. If the table is empty, it fetches match data on a background thread behind a
 * progress dialog, then asks the open tab to reread the table. The custom title bar gets a home
 * button, and the back key jumps to the economy screen instead of popping the stack.
 */
package zenlalia.hattrick.manager;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;

public class MatchesActivity extends TabActivity {

	private static String consumerKey= "YOUR_CONSUMER_KEY";
	private SharedPreferences prefs;
	private static String consumerSecret= "YOUR_CONSUMER_SECRET";
	/**
	 * Built when the activity is constructed, from the two static credential strings above.
	 */
	private OAuthConsumer consumer = new DefaultOAuthConsumer( consumerKey, consumerSecret );
	private ProgressDialog progDailog;
	/**
	 * Set once in onCreate; true only when the match table held no rows at that moment.
	 */
	private boolean eerste = false;
	private DataRetriever DR;
	private DBHandler db;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tab_host);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
		prefs = getBaseContext().getSharedPreferences("your_app_prefs", Context.MODE_PRIVATE);
		DR = new DataRetriever(this);
		// The handler is given the ViewMatches table definition, and createTable must run after
		// openDatabase so the count query below has a table to read.
		db = new DBHandler(this, ViewMatches.CREATE_TABLE);
		db.openDatabase();
		db.createTable();
		// On the first visit the table is empty: fetch the team's matches on a thread, then the open
		// tab reads the table again.
		eerste = db.count("SELECT * from ViewMatches") == 0;
		if (eerste) {
			// The dialog exists only in this branch, and it is returnRes, posted only from this
			// branch, that dismisses it.
			progDailog = ProgressDialog.show(this, "", getResources().getString(R.string.retrieving), true);
			new Thread() {
				public void run() {
					try {
						// Any exception is printed and swallowed, so returnRes still runs and the
						// dialog is dismissed even when the fetch fails.
						DR.setMatchesData();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// readData and dismiss touch views, so they must run on the UI thread, not on
					// this worker.
					runOnUiThread(returnRes);
				}
			}.start();
		}
		ImageButton home = (ImageButton) findViewById(R.id.title_home_button);
		ImageView homesep = (ImageView) findViewById(R.id.title_home_button_sep);
		TextView text_title = (TextView) findViewById(R.id.text_title);
		final TextView text = (TextView) findViewById(R.id.title_text);
		// The generic title text is hidden, and the screen title, separator and home button are
		// shown.
		text.setVisibility(View.GONE);
		text_title.setVisibility(View.VISIBLE);
		text_title.setText(getResources().getString(R.string.played_matches));
		homesep.setVisibility(View.VISIBLE);
		home.setVisibility(View.VISIBLE);
		home.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				Intent myIntent3 = new Intent(MatchesActivity.this, ZenlaliaHattrickManager.class); 
	   			MatchesActivity.this.startActivity(myIntent3);
	   			// Finishing here keeps this screen from staying under the main screen on the back
	   			// stack.
	   			MatchesActivity.this.finish();				
			}
			
		});
		Resources res = getResources(); 
		TabHost tabHost = getTabHost();  
		TabHost.TabSpec spec;  // Resusable TabSpec for each tab
		Intent intent;  // Reusable Intent for each tab
		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, ViewMatches.class);
		// "no" makes this tab's ViewMatches show upcoming matches; the second tab passes "yes" for
		// finished ones.
		intent.putExtra("played", "no");
		View v2 = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
	    TextView title = (TextView) v2.findViewById(R.id.title);
	    // The text-and-icon indicator set here is replaced at the setIndicator(v2) call by the
	    // inflated custom view, whose title is filled just before.
	    spec = tabHost.newTabSpec("transfercosts").setIndicator(getResources().getString(R.string.overview), 
	                      res.getDrawable(R.drawable.ic_tab_artists))
	                  .setContent(intent); 
	    title.setText(getResources().getString(R.string.upcoming_matches));
	    spec.setIndicator(v2);
	    tabHost.addTab(spec); 
		// Initialize a TabSpec for each tab and add it to the TabHost
		intent = new Intent().setClass(this, ViewMatches.class);
		intent.putExtra("played", "yes");
		View v = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
	    TextView title2 = (TextView) v.findViewById(R.id.title);
		spec = tabHost.newTabSpec("transfers").setIndicator(getResources().getString(R.string.history),
				res.getDrawable(R.drawable.ic_tab_artists))
		.setContent(intent); 
	    title2.setText(getResources().getString(R.string.finished_matches));
	    spec.setIndicator(v);
	    tabHost.addTab(spec); 
		// Tab 0, the upcoming matches, opens first, so it is normally the current activity that
		// returnRes refreshes after a first-visit fetch.
		tabHost.setCurrentTab(0);
	}
	
	private Runnable returnRes = new Runnable() {
		public void run() {
			((ViewMatches) getLocalActivityManager().getCurrentActivity()).readData();
			progDailog.dismiss();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean handled = false;
	    if (keyCode == KeyEvent.KEYCODE_BACK) { 
	    		// Back opens the economy screen and finishes this one instead of returning to
	    		// whatever came before.
	    		Intent myIntent3 = new Intent(MatchesActivity.this, ViewEconomy.class); 
    			startActivity(myIntent3);
    			finish();
	    	handled = true;
	    } 
	    else {
	        handled = super.onKeyDown(keyCode, event); 
	     }
	    return handled;
	}
	
	public boolean isOnline() {
        ConnectivityManager cm =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null NetworkInfo means no active network, so the result is true only for an active
        // network that is connected or connecting.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
	}
}
