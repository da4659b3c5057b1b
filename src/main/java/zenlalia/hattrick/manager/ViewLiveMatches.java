/*
 * Shows the matches being followed live from a local SQLite table, and leads either to one match's
 * events or back to the main screen. onResume does the setup each time the screen comes up: it
 * opens the database through DBHandler, builds an empty adapter, shows a progress dialog and
 * queues viewliveMatches on the handler. viewliveMatches calls readData, which fills m_matches
 * from the database and hands over to returnRes; returnRes pushes the rows into the adapter and
 * closes the dialog. The database handle db, the adapter and the dialog field are shared by these
 * steps, so the order of the steps in onResume matters.
 */
package zenlalia.hattrick.manager;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.admob.android.ads.AdView;

import zenlalia.hattrick.manager.Adapters.LiveMatchAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.jdom.JDOMException;

/**
 * Lists the rows of the LiveMatch table, newest match date first, each showing the latest event
 * text stored for that match. onResume posts the loading to the UI thread's handler, so the
 * adapter is only changed on the UI thread.
 */
public class ViewLiveMatches extends ListActivity implements Runnable {
	private static String consumerKey = "YOUR_CONSUMER_KEY"; // <-- replace this with your Consumer ID
	private static String consumerSecret = "YOUR_CONSUMER_SECRET"; // <-- replace this 
	// with your Consumer Secret

	private OAuthConsumer consumer = new DefaultOAuthConsumer(consumerKey, consumerSecret);
	private SimpleAdapter adapter;
	private HashMap<String, String> temp = new HashMap<String, String>();

	private ImageView matchtype = null;
	public SharedPreferences prefs; 
	

	private CommonsHttpOAuthConsumer httpOauthConsumer;
	private OAuthProvider httpOauthprovider;	

	private ProgressDialog progDailog;
	private String query;
	private ProgressDialog m_ProgressDialog = null; 
	/**
	 * Rows built by readData. readData replaces this list with a new one on each load, so it stops
	 * being the list given to the adapter's constructor.
	 */
	private ArrayList<LiveMatches> m_matches = null;
	private LiveMatchAdapter m_adapter;
	private Runnable viewliveMatches;
	private DataRetriever DR;
	private AdView adView;
	public DBHandler db;
	private LiveMatchHandler live;
	private String matchdetails;
	private boolean refresh=true;

	/**
	 * Static, so one list is shared by every instance of this activity and outlives each of them;
	 * it is cleared on each resume and load.
	 */
	static final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	/**
	 * Any message sent to this handler reloads the rows from the database and asks for a new ad.
	 * onResume uses post instead, which runs viewliveMatches rather than this method.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			m_matches.clear();
			m_adapter.clear();
			readData();
			adView.requestFreshAd();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		Log.d("View Matches", "onResume!");
		list.clear();
		live = new LiveMatchHandler(this);

		adView = (AdView) this.findViewById(R.id.ad);
		adView.requestFreshAd();

		PackageInfo pinfo = null;
		try {
			pinfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		};

		// A package name containing "donation" hides the ad banner; every other package name shows
		// it.
		if (pinfo.packageName.contains("donation")) {
			adView.setVisibility(View.GONE);
		}
		else {
			adView.setVisibility(View.VISIBLE);
		}

		// Same preferences file that notAuthed writes the authed flag to.
		prefs = getBaseContext().getSharedPreferences("your_app_prefs", Context.MODE_PRIVATE);


		// This must run before the loader runs, because readData queries through db,
		// which is assigned here.
		try {    		
			createTable();
		} catch (OAuthMessageSignerException e) {
			e.printStackTrace();
		} catch (OAuthExpectationFailedException e) {
			e.printStackTrace();
		} catch (OAuthCommunicationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JDOMException e) {
			e.printStackTrace();
		}	

		// Runs on the UI thread through handler.post, so the adapter is only touched there.
		viewliveMatches = new Runnable() {                
			public void run() {
				Log.d("Zenlalia", "ViewPlayers Started");
				m_matches.clear();
				m_adapter.clear();
				readData();
			}   
		};

		// Switches the shared title bar to the HT-Live text and shows the home button, which opens
		// ZenlaliaHattrickManager and closes this screen.
		ImageButton home = (ImageButton)findViewById(R.id.title_home_button);
		ImageView homesep = (ImageView)findViewById(R.id.title_home_button_sep);
		TextView text_title = (TextView)findViewById(R.id.text_title);
		TextView title_text = (TextView)findViewById(R.id.title_text);
		title_text.setVisibility(View.GONE);
		text_title.setVisibility(View.VISIBLE);
		text_title.setText("HT-Live");
		homesep.setVisibility(View.VISIBLE);
		home.setVisibility(View.VISIBLE);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(ViewLiveMatches.this, ZenlaliaHattrickManager.class);
				startActivity(myIntent);
				finish();
			}

		});

		// The adapter must exist before the runnable runs, because it clears m_adapter first.
		m_matches = new ArrayList<LiveMatches>();
		this.m_adapter = new LiveMatchAdapter(this, R.layout.custom_row_view_live_matches, m_matches);
		setListAdapter(this.m_adapter);
		// post only queues the runnable, so it runs after onResume returns, after the dialog below
		// has been assigned; returnRes then dismisses that dialog.
		handler.post(viewliveMatches);
		m_ProgressDialog = ProgressDialog.show(ViewLiveMatches.this, "One moment...", "Loading.", true);

		adView.requestFreshAd();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("View Matches", "onCreate!");
		// The custom title must be requested before setContentView and set with setFeatureInt
		// after it, or the window_title layout is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.custom_list_view_matches);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);

		/** Getting the intent extras */
		Bundle extras = getIntent().getExtras();
		if(extras!=null)
		{
			if(extras.getString("refresh")!=null)
			{
				// Restarts the activity once with the same intent. Changing the extra to "no"
				// first stops the new instance from restarting again.
				if(extras.getString("refresh").contains("yes"))
				{
					Intent intent = getIntent();
					intent.putExtra("refresh", "no");
					finish();
					startActivity(intent);
				}
			}
		}

	}

	/**
	 * Runs on the UI thread. Column indexes used: 0 is the match id, parsed as an int; 2 is the
	 * date; 3 is the home team; 4 is the away team.
	 */
	public void readData() {
		Log.d("readData", "readData");
		String query = "select * from LiveMatch ORDER BY matchdate DESC";

		m_adapter.clear();
		m_matches.clear();
		// From here on, the rows reach the screen only through the add calls in returnRes, not
		// through the list the adapter was built with.
		m_matches = new ArrayList<LiveMatches>();

		m_adapter.clear();
		m_matches.clear();

		Cursor result = db.onSelect(query);
		// With no rows, the loop is skipped and returnRes just closes the dialog over an empty
		// list.
		if(result.getCount()>0)
		{
			list.clear();

			for(int i = 0; i<result.getCount();i++){
				result.moveToPosition(i);
				LiveMatches o1 = new LiveMatches();
				// Takes the newest stored event for this match: highest id first, one row only.
				String query2 = "select Minute, EventText from LiveMatchEvents where MatchID='"+result.getString(0)+"' ORDER BY id DESC Limit 1";
				Cursor result2 = db.onSelect(query2);
				matchdetails = result.getString(2)+" - "+result.getString(4);
				o1.setId(Integer.parseInt(result.getString(0)));
				o1.setHometeam(result.getString(3));
				o1.setAwayteam(result.getString(4));
				o1.setMatchdate(result.getString(2));
				// A match with no stored event shows a fixed not-started text instead.
				if(result2.getCount()>0)
				{
					o1.setEventtext(result2.getString(1));
				}else
				{
					o1.setEventtext("De wedstrijd is nog niet begonnen");
				}
				// Each inner cursor is closed inside the loop, so cursors do not pile up across
				// matches.
				result2.close();
				m_matches.add(o1);
			}
		}
		result.close();
		// Called from the UI thread, runOnUiThread runs returnRes at once rather than queueing it.
		runOnUiThread(returnRes);

	}
	/**
	 * Adds m_matches to the adapter one item at a time, then closes the progress dialog from
	 * onResume. It must run after that dialog has been assigned.
	 */
	private Runnable returnRes = new Runnable() {
		public void run() {
			Log.d("RUN", "RUN");
			if(m_matches != null && m_matches.size() > 0){
				m_adapter.notifyDataSetChanged();
				for(int i=0;i<m_matches.size();i++)
					m_adapter.add(m_matches.get(i));
			}
			m_ProgressDialog.dismiss();
			m_adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Only there to satisfy Runnable; loading goes through viewliveMatches and returnRes instead.
	 */
	public void run() 
	{
	}

	/**
	 * Builds a DBHandler around the create statement for LiveMatchEvents, opens the database and
	 * runs the statement. Because of the if-not-exists clause, repeat resumes leave an existing
	 * table and its events as they are.
	 */
	private void createTable() throws OAuthMessageSignerException, OAuthExpectationFailedException, OAuthCommunicationException, IOException, JDOMException{

		String query = "CREATE TABLE if not exists LiveMatchEvents (id INTEGER, MatchID TEXT, Minute TEXT,EventKey TEXT,EventText TEXT,SubjectTeamID TEXT,SubjectPlayerID TEXT,ObjectPlayerID TEXT)";

		db = new DBHandler(this, query);
		db.openDatabase();

		db.createTable();	

		Log.d("Zenlalia:", "ViewMatches DB Created!");
	}  


	/**
	 * Back returns to ZenlaliaHattrickManager and closes this screen. Other keys get the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d("Training", "Training");
			Intent myIntent3 = new Intent(this, ZenlaliaHattrickManager.class);
			startActivity(myIntent3);
			finish();
			// Returning true marks the back key as handled here.
			consumed = true;
		}
		else
		{
			consumed = super.onKeyDown(keyCode, event);
		}

		return consumed;
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);		
		// The match object comes from the adapter at the clicked position, while the match id
		// passed on comes from the row view's tag.
		LiveMatches match = (LiveMatches) this.getListAdapter().getItem(position);
		refresh = true;
		// This screen is finished before the event view starts, so it is no longer on the back
		// stack.
		finish();
		Intent myIntent3 = new Intent(this, LiveMatchEventView.class);
		myIntent3.putExtra("matchid", ""+v.getTag());
		// The detail text is the match date, a dash and the away team name.
		myIntent3.putExtra("matchdetail",""+match.getMatchdate()+" - "+match.getAwayteam());
		startActivity(myIntent3);						
	}

	/**
	 * Tells the user they are not authorised. Ok stores authed as "no" in the app preferences and
	 * closes this screen; any exception there is ignored.
	 */
	public void notAuthed(){
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

		alertbox.setIcon(R.drawable.icon);
		alertbox.setTitle("Zenlalia");
		alertbox.setMessage(getResources().getString(R.string.not_authed));
		alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface arg0, int arg1) {
				try{
					SharedPreferences settings = getBaseContext().getSharedPreferences("your_app_prefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("authed", "no");
					editor.commit();	
					finish();
				}catch(Exception e){}
			}});
		alertbox.show();
	}

	/**
	 * True only when an active network exists and is connected or connecting; with no active
	 * network it returns false.
	 */
	public boolean isOnline() {
		Log.d("Zenlalia: ", "isOnline!");
		ConnectivityManager cm =
			(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	} 
}
