/*
 * Tabbed screen for one match, reached with the match id, details and team ids as intent extras.
 * onCreate sets a custom title bar with a home button, then adds two tabs that each launch an
 * activity with the same matchid extra: MatchEventView for the event list and HighlightsView for
 * highlights. The back key goes to MatchesActivity and finishes this screen, while the home button
 * goes to ZenlaliaHattrickManager. isOnline reports whether any network is connected or
 * connecting.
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

public class MatchDetailsActivity extends TabActivity {
	private SharedPreferences prefs;
	
	private static String consumerKey = "YOUR_CONSUMER_KEY";
	private static String consumerSecret = "YOUR_CONSUMER_SECRET";
	private OAuthConsumer consumer = new DefaultOAuthConsumer(consumerKey, consumerSecret);
	private boolean eerste = false;
	
	private String matchid;
	private String matchdetails;
	private String awayteamid;
	private String hometeamid;
	private DBHandler db;
	private DataRetriever DR;
	private ProgressDialog progDailog;
	private boolean homecheck = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The custom title feature must be requested before setContentView, and setFeatureInt can
	    // only apply window_title after it; calling them in another order throws.
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	    setContentView(R.layout.tab_host);
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
	    prefs = getBaseContext().getSharedPreferences("your_app_prefs", Context.MODE_PRIVATE);
	    DR = new DataRetriever(this);
	    
	    // retrieves the match data passed by the previous activity
    	Bundle extras = getIntent().getExtras(); 
    	// Without extras every match field stays null, and both tabs then receive a null matchid.
    	if(extras !=null)
    	{
    		matchid = extras.getString("matchid");
    		matchdetails = extras.getString("matchdetail");
    		hometeamid = extras.getString("hometeamid");
    		awayteamid = extras.getString("awayteamid");
    	}
    	
    	// Set up the title bar
        ImageButton home = (ImageButton)findViewById(R.id.title_home_button);
        ImageView homesep = (ImageView)findViewById(R.id.title_home_button_sep);
        TextView text_title = (TextView)findViewById(R.id.text_title);
        TextView text_series = (TextView)findViewById(R.id.title_text);
        text_series.setVisibility(View.GONE);
        text_title.setVisibility(View.VISIBLE);
        text_title.setText("Match Details");
        
        homesep.setVisibility(View.VISIBLE);
        home.setVisibility(View.VISIBLE);
        // Starts the main screen and finishes this one, so the match screen is not left on the
        // back stack.
        home.setOnClickListener(new View.OnClickListener() {
    	    public void onClick(View v) {
    	    	Intent myIntent3 = new Intent(MatchDetailsActivity.this, ZenlaliaHattrickManager.class);
    	  		MatchDetailsActivity.this.startActivity(myIntent3);
    	  		MatchDetailsActivity.this.finish();
	       } });
        
	        
	    Resources res = getResources(); // Resource object to get Drawables
	    TabHost tabHost = getTabHost();  // The activity TabHost
	    TabHost.TabSpec spec;  // Reusable TabSpec for each tab
	    Intent intent;  // Reusable Intent for each tab
	    
	    // Create an Intent to launch an Activity for the tab (to be reused)
	    intent = new Intent().setClass(this, MatchEventView.class);
	    // Each tab gets its own Intent, because the same variable is reassigned to a new Intent
	    // before the second tab is built.
	    intent.putExtra("matchid", matchid);
	    
	    // Initialize a TabSpec for each tab and add it to the TabHost
	    View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator,getTabWidget(),false);
	                      // Optionally add a title
	    TextView title = (TextView) tabIndicator.findViewById(R.id.title); 
	    spec = tabHost.newTabSpec("transfercosts").setIndicator(getResources().getString(R.string.overview),res.getDrawable(R.drawable.ic_tab_artists)).setContent(intent);
	    title.setText("Events");
	    // The second setIndicator call replaces the text-and-icon indicator with the inflated
	    // view, so the tab shows the title set just above.
	    spec.setIndicator(tabIndicator); // Use the View created above
	    tabHost.addTab(spec);
	    
	    // Do the same for the other tabs
	    intent = new Intent().setClass(this, HighlightsView.class);
	    intent.putExtra("matchid", matchid);
	    
	    View tabIndicator2 = LayoutInflater.from(this).inflate(R.layout.tab_indicator,getTabWidget(),false);
	                      // Optionally add a title
	    TextView title2 = (TextView) tabIndicator2.findViewById(R.id.title); 
	    spec = tabHost.newTabSpec("transfers").setIndicator(getResources().getString(R.string.history),res.getDrawable(R.drawable.ic_tab_artists)).setContent(intent);
	    title2.setText("Highlights");
	    spec.setIndicator(tabIndicator2); // Use the View created above
	    tabHost.addTab(spec);
	    
	    tabHost.setCurrentTab(0);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean result;
	    // Back always opens MatchesActivity and finishes this activity; every other key goes to
	    // the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	Intent myIntent3 = new Intent(this, MatchesActivity.class);
	  		this.startActivity(myIntent3);
	  		this.finish();
	        result = true;
	    } else { 
	        result = super.onKeyDown(keyCode, event);
	    }
	    return result;
	}
	
	public boolean isOnline() {
	    ConnectivityManager cm =(ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // Returns true only when an active network exists and is connected or connecting; with no
	    // active network getActiveNetworkInfo gives null and the result is false.
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
}
