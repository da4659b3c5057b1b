/*
 * Lists the matches stored in the local ViewMatches table, chosen by the "played" intent extra:
 * either upcoming and ongoing ones, soonest first, or finished ones with scores, newest first.
 * onCreate opens the database, builds the empty adapter and shows a progress dialog. onResume,
 * which the platform calls after onCreate, runs readData; readData fills m_matches and hands over
 * to returnRes, which fills the adapter and closes that dialog. Tapping a finished match opens
 * MatchDetailsActivity. Tapping any other match asks whether to add it to HT-Live and, if
 * confirmed, fetches it through LiveMatchHandler on a background thread.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.admob.android.ads.AdView;

import zenlalia.hattrick.manager.Adapters.MatchAdapter;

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

public class ViewMatches extends ListActivity implements Runnable {
	private static String consumerKey = "YOUR_CONSUMER_KEY"; // <-- replace this with your Consumer ID
	private static String consumerSecret = "YOUR_CONSUMER_SECRET"; // <-- replace this 
	// with your Consumer Secret

	private OAuthConsumer consumer = new DefaultOAuthConsumer(consumerKey, consumerSecret);
	private SimpleAdapter adapter;
	private HashMap<String, String> temp = new HashMap<String, String>();
	/**
	 * Defaults to "no", which shows upcoming matches. readData overwrites it from the played extra
	 * whenever the intent carries extras.
	 */
	private String played = "no";
	private ImageView matchtype = null;
	public SharedPreferences prefs; 
	

	private CommonsHttpOAuthConsumer httpOauthConsumer;
	private OAuthProvider httpOauthprovider;	

	private ProgressDialog progDailog;
	private String query;
	private ProgressDialog m_ProgressDialog = null; 
	private ArrayList<Matches> m_matches = null;
	private MatchAdapter m_adapter;
	private Runnable viewMatches;
	private DataRetriever DR;
	private AdView adView;
	public DBHandler db;
	private LiveMatchHandler live;
	private String matchdetails;

	private String hometeamid;
	private String awayteamid;

	/**
	 * Base context saved in onCreate for the LiveMatchHandler built in the click dialog, where
	 * this refers to the listener.
	 */
	private Context context;

	static final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	/**
	 * Any message sent to this handler reloads the rows from the database and asks for a new ad.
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

		// Relies on onCreate having created m_matches and m_adapter, since the platform calls
		// onCreate before the first onResume.
		m_matches.clear();
		m_adapter.clear();
		readData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getBaseContext();

		setContentView(R.layout.custom_list_view_matches);

		DR = new DataRetriever(this);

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

		prefs = getBaseContext().getSharedPreferences("your_app_prefs", Context.MODE_PRIVATE);


		// db must be set here, before onResume's readData queries it.
		createTable();	

		// Only clears the still-empty lists; the rows are loaded later by readData in onResume.
		viewMatches = new Runnable() {                
			public void run() {
				Log.d("Zenlalia", "ViewPlayers Started");
				m_matches.clear();
				m_adapter.clear();
			}   
		};

		m_matches = new ArrayList<Matches>();
		this.m_adapter = new MatchAdapter(this, R.layout.custom_row_view_matches, m_matches);
		setListAdapter(this.m_adapter);
		// onCreate runs on the UI thread, so this executes viewMatches at once.
		runOnUiThread(viewMatches);
		// Dismissed by returnRes once readData in onResume has loaded the rows.
		m_ProgressDialog = ProgressDialog.show(ViewMatches.this, "One moment...", "Loading.", true);

		adView.requestFreshAd();
	}

	public void readData() {
		Log.d("readData", "readData");
		/** Getting the intent extras */
		Bundle extras = getIntent().getExtras();
		String status = "";
		String query = "";
		if(extras!=null)
		{
			played = extras.getString("played");
		}
		// A played value without "yes" selects upcoming and ongoing matches, earliest date first;
		// a value containing "yes" selects finished matches, newest first.
		if(!played.contains("yes")){
			status = "UPCOMING";
			query = "SELECT * from ViewMatches WHERE status = '"+status+"' OR status = 'ONGOING' ORDER BY matchdate ASC";

		}else
		{
			status = "FINISHED";
			query = "SELECT * from ViewMatches WHERE status = '"+status+"' ORDER BY matchdate DESC";
		}

		m_adapter.clear();
		m_matches.clear();
		// From here on, the rows reach the screen only through the add calls in returnRes.
		m_matches = new ArrayList<Matches>();

		m_adapter.clear();
		m_matches.clear();

		Cursor result = db.onSelect(query);
		if(result.getCount()>0)
		{
			list.clear();

			// Columns follow CREATE_TABLE order: 0 matchid, 2 home name, 4 away name, 5 date, 6
			// type, 7 and 8 home and away goals.
			for(int i = 0; i<result.getCount();i++){
				result.moveToPosition(i);
				Matches o1 = new Matches();
				String image = "";
				temp = new HashMap<String, String>();
				// The match type code picks a drawable name: 1 serie, 3 cup, 4, 5, 8 and 9
				// friendly, 50 tournament; other codes keep the empty name.
				if(result.getString(6).equals("1"))
				{
					image = "serie";
				}else if(result.getString(6).equals("8")||result.getString(6).equals("9")||result.getString(6).equals("4")||result.getString(6).equals("5"))
				{
					image = "friendly";
				}else if(result.getString(6).equals("3"))
				{
					image = "cup";
				}
				else if(result.getString(6).equals("50"))
				{
					image = "tournament";
				}
				matchdetails = result.getString(2)+" - "+result.getString(4);
				o1.setId(Integer.parseInt(result.getString(0)));
				// getIdentifier looks up the drawable by name at run time and returns 0 when none
				// exists.
				o1.setMatchtype(getResources().getIdentifier(image,"drawable",getPackageName()));
				o1.setHometeam(result.getString(2));
				// The team ids are read by column name, unlike the other fields, which are read by
				// position.
				o1.setHometeamId(result.getString(result.getColumnIndex("hometeamid")));
				o1.setAwayteamId(result.getString(result.getColumnIndex("awayteamid")));
				// status was assigned the "FINISHED" literal above, so this reference comparison
				// holds only in the played branch. There the away text gains the score, e.g. "Team
				// B [2 - 1]".
				if(status=="FINISHED"){o1.setAwayteam(result.getString(4)+" ["+result.getString(7)+" - "+result.getString(8)+"]");} else{o1.setAwayteam(result.getString(4));}
				o1.setMatchdate(result.getString(5));
				m_matches.add(o1);
			}
		}
		result.close();
		// Reached from onResume on the UI thread, so returnRes runs at once.
		runOnUiThread(returnRes);

	}
	/**
	 * Adds m_matches to the adapter one item at a time, then closes the progress dialog shown in
	 * onCreate.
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
	 * Only there to satisfy Runnable; loading goes through readData and returnRes instead.
	 */
	public void run() 
	{
	}

	/**
	 * The if-not-exists clause keeps the stored rows when the screen is created again.
	 */
	static final String CREATE_TABLE = "CREATE TABLE if not exists ViewMatches (matchid TEXT, hometeamid TEXT, hometeamname TEXT,awayteamid TEXT,awayteamname TEXT,matchdate TEXT,matchtype TEXT,homegoals TEXT,awaygoals TEXT,status TEXT)";

	/**
	 * Builds a DBHandler around CREATE_TABLE, opens the database and runs the statement.
	 */
	private void createTable(){

		db = new DBHandler(this, CREATE_TABLE);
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
			consumed = true;
		}
		else
		{
			consumed = super.onKeyDown(keyCode, event);
		}

		return consumed;
	}

	/**
	 * v is final because the background thread below reads its tag.
	 */
	protected void onListItemClick(ListView l, final View v, int position, long id) {
		super.onListItemClick(l, v, position, id);		
		// Looks up both team names for the tapped row, binding the row view's tag as the match id
		// parameter.
		Cursor result = db.onSelect("SELECT hometeamname, awayteamname from ViewMatches WHERE matchid = ?", new String[] {""+v.getTag()});
		matchdetails = result.getString(0)+" - "+result.getString(1);
		result.close();
		Intent myIntent3 = new Intent(this, MatchDetailsActivity.class);
		myIntent3.putExtra("matchid", ""+v.getTag());
		myIntent3.putExtra("matchdetail",""+matchdetails);
		
		// Finished matches open MatchDetailsActivity and close this list; all others go through
		// the HT-Live confirmation.
		if(played.contains("yes")){
			finish();
			startActivity(myIntent3);
		}else
		{
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setIcon(R.drawable.icon);
			alertbox.setTitle("HT-Live");
			alertbox.setMessage(getResources().getString(R.string.addhtlive));
			alertbox.setPositiveButton("Ok", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface arg0, int arg1) {
					// Uses the saved base context because this, inside the listener, is not the
					// activity.
					live = new LiveMatchHandler(context);
					progDailog = ProgressDialog.show(ViewMatches.this, "", getResources().getString(R.string.retrieving), true);
					// The fetch runs off the UI thread. Each listed checked exception is only
					// printed, and the dialog is closed whether or not one occurred.
					new Thread() {
						public void run() {
							try {
								live.addLiveMatch(""+v.getTag());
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
							progDailog.dismiss();
						}
					}.start();
				}});
			// Cancel only closes the dialog.
			alertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface arg0, int arg1) {
				}});
			alertbox.show();
		}						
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
	 * True only when an active network exists and is connected or connecting.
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
