/*
 * Shows the stored events of one live match as a list, with a status line, the team names and a
 * scoreline above it. onCreate takes the match id from the intent and fills the header from the
 * LiveMatch table through readData2. A background thread then runs readData, which rebuilds
 * m_highlights from LiveMatchEvents and posts returnRes to load them into the adapter on the UI
 * thread. The play button toggles autoref and calls autorefresh, which schedules a Timer task that
 * asks LiveMatchHandler for events after counter and then reads the table again. The handler keeps
 * the play icon in step with autoref after each action.
 */
package zenlalia.hattrick.manager;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.SimpleAdapter;
import android.widget.TextView;

import zenlalia.hattrick.manager.Adapters.LiveMatchEventsAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.jdom.JDOMException;

public class LiveMatchEventView extends ListActivity {

	
	static final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    private static String consumerKey="YOUR_CONSUMER_KEY";
	private static String consumerSecret="YOUR_CONSUMER_SECRET";
	private OAuthConsumer consumer = new DefaultOAuthConsumer(consumerKey, consumerSecret);
	public DBHandler db;
	private TextView starttime,score;
	private DataRetriever DR ;
	private ProgressDialog progDailog;
	/**
	 * Written by the play button's worker thread and read by autorefresh and the handler, so the
	 * icon and the timer state both follow this one flag.
	 */
	private boolean autoref=false;
	private LiveMatchHandler live;
	private ImageView play;
	private ImageView delete;
    private String matchid,hometeamid,awayteamid,hometeamgoals,awayteamgoals;
    private TextView teams;
    
	private LiveMatchEventsAdapter m_adapter;
	private Runnable viewliveHighlights;
	private ArrayList<LiveMatchEvent> m_highlights = null;
	private ProgressDialog m_ProgressDialog = null;
	
	private SimpleAdapter adapter;
    private HashMap<String, String> temp;
    
    /**
     * Timer start delay and repeat interval in milliseconds: the first refresh runs at once, then
     * every 60000 ms, which is one minute.
     */
    int delay = 0;  
	int period = 60000;  
	Timer timer = new Timer();
	// id of the latest event read from the database
	private int counter=0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, and setFeatureInt
        // only works after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.custom_list_view_matchevents);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
		final ImageButton home = (ImageButton)this.findViewById(R.id.title_home_button);	
		play = (ImageView)this.findViewById(R.id.play); // play, pauze,
												// refresh
		delete = (ImageView)this.findViewById(R.id.delete);
		final ImageView homesep = (ImageView)this.findViewById(R.id.title_home_button_sep);
		final TextView text_title = (TextView)this.findViewById(R.id.text_title);
		final TextView title_text = (TextView)this.findViewById(R.id.title_text);
		score= (TextView)this.findViewById(R.id.score);
		title_text.setVisibility(View.GONE);
		text_title.setVisibility(View.VISIBLE);
		text_title.setText("HT-Live");
		play.setVisibility(View.VISIBLE);
		delete.setVisibility(View.VISIBLE);
		
		live=new LiveMatchHandler(LiveMatchEventView.this);
		
		homesep.setVisibility(View.VISIBLE);
		home.setVisibility(View.VISIBLE);	
		play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!isOnline()) {
					AlertDialog.Builder alertbox=new AlertDialog.Builder(LiveMatchEventView.this);
					alertbox.setMessage(getResources().getString(R.string.not_online));
					alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener(){

						public void onClick(DialogInterface arg0, int arg1) {
						}});
					alertbox.show();
				} else {
					// The toggle and autorefresh run off the UI thread, so any network work in the
					// timer setup does not block the screen; exceptions are swallowed, and the
					// icon is updated even when autorefresh fails.
					progDailog = ProgressDialog.show(LiveMatchEventView.this,"",getResources().getString(R.string.retrieving), true);
			        new Thread(){
			        	public void run(){
			        		try{
			        			if(autoref==false){
			        				autoref=true;
			        			} else {
			        				autoref=false;
			        			}
			        			autorefresh();
			        		} catch (Exception e) {
			        		}
			        		// Sent to the handler created on the main thread, so the icon change
			        		// happens on the UI thread and not in this worker.
			        		handler.sendEmptyMessage(0);
			        		progDailog.dismiss();
			        	}
			        }.start();
				}
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!isOnline()) {
					AlertDialog.Builder alertbox=new AlertDialog.Builder(LiveMatchEventView.this);
					alertbox.setMessage(getResources().getString(R.string.not_online));
					alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener(){

						public void onClick(DialogInterface arg0, int arg1) {
						}});
					alertbox.show();
				} else {
					progDailog = ProgressDialog.show(LiveMatchEventView.this,"",getResources().getString(R.string.retrieving), true);
			        new Thread(){
			        	public void run(){
			        		try{
			        			// Removes the match through LiveMatchHandler, then opens the match
			        			// list with the extra "refresh" set to "yes".
			        			live.removeLiveMatch(matchid);
			        			Intent myIntent3= new Intent(LiveMatchEventView.this, ViewLiveMatches.class);
			        			myIntent3.putExtra("refresh", "yes");
			        			startActivity(myIntent3);
			        		} catch (Exception e) {
			        		}
			        		handler.sendEmptyMessage(0);
			        		progDailog.dismiss();
			        	}
			        }.start();
				}
			}
		});
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent myIntent= new Intent(LiveMatchEventView.this, ViewLiveMatches.class);
				startActivity(myIntent);
				finish();
			}
		});
	
		// createTable opens db, and readData2 and readData both query it, so it must run before
		// either of them.
		DR=new DataRetriever(this);
		createTable();
		teams = (TextView)this.findViewById(R.id.matchdetail);
		Bundle extras = getIntent().getExtras(); 
		if(extras !=null){
			matchid = extras.getString("matchid");	
			readData2(matchid);
		}
		
		
		// Runs readData off the UI thread; readData itself posts returnRes to show the result, and
		// checked exceptions are only logged.
		viewliveHighlights = new Runnable(){
            public void run() {
                    Log.d("Zenlalia", "ViewPlayers Started");
                    try {
						try {
							readData(matchid);
						} catch (OAuthMessageSignerException e) {
							e.printStackTrace();
						} catch (OAuthExpectationFailedException e) {
							e.printStackTrace();
						} catch (OAuthCommunicationException e) {
							e.printStackTrace();
						} catch (JDOMException e) {
							e.printStackTrace();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
            }
		};
		
				
		// The worker only sends the icon message, so the play button first shows the image that
		// matches autoref, which is false at this point.
		progDailog = ProgressDialog.show(LiveMatchEventView.this,"",getResources().getString(R.string.retrieving), true);
        new Thread(){
        	public void run(){
        		handler.sendEmptyMessage(0);
        		progDailog.dismiss();
        	}
        }.start();
        
        
		m_highlights = new ArrayList<LiveMatchEvent>();
		this.m_adapter = new LiveMatchEventsAdapter(this, R.layout.custom_row_view_live_matchevents, m_highlights);
		setListAdapter(this.m_adapter);
		// m_highlights and the adapter must exist before this thread starts, because readData
		// clears and replaces the list.
		Thread thread =  new Thread(null, viewliveHighlights, "MagentoBackground");
        thread.start();
        // Dismissed by returnRes once readData has posted its result.
        m_ProgressDialog = ProgressDialog.show(LiveMatchEventView.this,    
                "One moment...", "Loading.", true);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any scheduled refresh task so that it does not keep running after the activity is
        // gone.
        timer.cancel();
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
    	boolean ret = false;
        switch (keyCode) {  
        case KeyEvent.KEYCODE_BACK:  
        	// FLAG_ACTIVITY_CLEAR_TOP brings an existing ViewLiveMatches to the front and clears
        	// activities above it; returning true consumes the back key.
        	Intent intent = new Intent(this,ViewLiveMatches.class);
				intent.putExtra("back", "back");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
        	finish();
        	ret=true;
        	break;  
        default: 
        	ret=super.onKeyDown(keyCode, event);
        	break;
        }  
        return ret;  
    }  
    public boolean isOnline() {
        ConnectivityManager cm =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no active network, so that case reports
        // offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    } 
	private void createTable() {
		// readData reads columns by position, so this column order matters: 0 is id, 2 is Minute
		// and 4 is EventText.
		String query="CREATE TABLE if not exists LiveMatchEvents (id INTEGER, MatchID TEXT, Minute TEXT,EventKey TEXT,EventText TEXT,SubjectTeamID TEXT,SubjectPlayerID TEXT,ObjectPlayerID TEXT)";
		db = new DBHandler(this, query);
		db.openDatabase();
		db.createTable();
		Log.d("Zenlalia:", "LiveMatchEvents DB Created!");
	}
	public void readData2(String matchid) {
		// The match id is joined into the SQL text without quotes.
		String query4="SELECT * from LiveMatch WHERE MatchID = "+matchid;

	
		Calendar calendar = Calendar.getInstance(); // this would default to now
		int newMonth=calendar.get(Calendar.MONTH)+1;
		int newDay=calendar.get(Calendar.DAY_OF_MONTH);
		int newHour=calendar.get(Calendar.HOUR_OF_DAY);
		int newMinute=calendar.get(Calendar.MINUTE);
		// For each LiveMatch row this sets the status text, the team names and the goals; with
		// several rows the last one wins.
		if (db.onSelect(query4).getCount() > 0) {
			Cursor result2 = db.onSelect(query4);
			for (int i = 0; i < result2.getCount(); ++i) {
				hometeamid = result2.getString(result2.getColumnIndex("HomeTeamID"));
				awayteamid = result2.getString(result2.getColumnIndex("AwayTeamID"));
				result2.moveToPosition(i);
				// The date string is cut by character position: month at 5–6, day at 8–10, hour at
				// 11–12, minute at 14–15. The day slice takes three characters, so the separator
				// after the day comes along, and removeSpaces strips it before parsing.
				String realMonth=result2.getString(result2.getColumnIndex("MatchDate")).substring(5, 7);
				String realDay=result2.getString(result2.getColumnIndex("MatchDate")).substring(8, 11);
				String realHour=result2.getString(result2.getColumnIndex("MatchDate")).substring(11, 13);
				String realMinute=result2.getString(result2.getColumnIndex("MatchDate")).substring(14, 16);
			
				// A leading zero is dropped, so "03" becomes "3"; for the day, "05 " becomes "5"
				// because substring(1, 2) also drops the trailing character.
				if(realMonth.substring(0, 1).contains("0")){
					realMonth=realMonth.substring(1, 2);
				}
				if(realDay.substring(0, 1).contains("0")){
					realDay=realDay.substring(1, 2);
				}
				if(realHour.substring(0, 1).contains("0")){
					realHour=realHour.substring(1, 2);
				}
				if(realMinute.substring(0, 1).contains("0")){
					realMinute=realMinute.substring(1, 2);
				}
				String query5="SELECT * from LiveMatchEvents WHERE MatchID = "+matchid+" AND EventKey = '599_5'";
				String query6="SELECT * from LiveMatchEvents WHERE MatchID = "+matchid;
				// Status rules, first match wins: a row with event key 599_5 selects the finished
				// text; any event row selects started; otherwise a later month, then a later day,
				// and on the same day the time left is shown.
				if(db.onSelect(query5).getCount()>0){
					score.setText(getResources().getString(R.string.finished));
				}else if(db.onSelect(query6).getCount()>0){
					score.setText(getResources().getString(R.string.started));
				}else if(Integer.parseInt(realMonth)>newMonth){
					score.setText(getResources().getString(R.string.month));
				}else if(Integer.parseInt(removeSpaces(realDay))>newDay){
					score.setText(getResources().getString(R.string.day));
				}else if(Integer.parseInt(removeSpaces(realDay))==newDay){
					// Example: a match hour of 15 with the clock at 13 gives uur = 2, shown as the
					// sorta text, then 2, then the hour text.
					if(Integer.parseInt(removeSpaces(realHour))>newHour){
						int uur=Integer.parseInt(realHour)-newHour;
						score.setText(getResources().getString(R.string.sorta)+" "+ uur+" "+getResources().getString(R.string.hour));
					}else if(Integer.parseInt(removeSpaces(realMinute))>newMinute){
						int minuten=Integer.parseInt(realMinute)-newMinute;
						score.setText(getResources().getString(R.string.sorta)+" "+ minuten+" "+getResources().getString(R.string.minutes));
					}
				}
				teams.setText(result2.getString(result2.getColumnIndex("HomeTeamName"))+" - "+result2.getString(result2.getColumnIndex("AwayTeamName")));
			
				hometeamgoals = result2.getString(result2.getColumnIndex("HomeTeamGoals"));
				awayteamgoals = result2.getString(result2.getColumnIndex("AwayTeamGoals"));
			}
		}
	}
	public void readData(String matchid) throws IOException, OAuthMessageSignerException, OAuthExpectationFailedException,
			OAuthCommunicationException, JDOMException{
		
	
		// Goals are read again on every call, so each timer refresh picks up a score that
		// LiveMatchHandler may have changed.
		String query4="SELECT * from LiveMatch WHERE MatchID = "+matchid;
        
		if (db.onSelect(query4).getCount() > 0) {
			Cursor result2 = db.onSelect(query4);
			for (int i = 0; i < result2.getCount(); ++i) {
				hometeamgoals = result2.getString(result2.getColumnIndex("HomeTeamGoals"));
				awayteamgoals = result2.getString(result2.getColumnIndex("AwayTeamGoals"));
			}
		}
		// Rows come newest id first, so the list shows the latest events just under the score row.
		String query3="select * from LiveMatchEvents WHERE MatchID = "+matchid+" order by id DESC";
		m_highlights.clear();
		// A new list is assigned here, while the adapter was built with the earlier one; returnRes
		// copies this new list into the adapter item by item.
		m_highlights = new ArrayList<LiveMatchEvent>();
        m_highlights.clear();
        // A header row with "score" as its minute: with goals 2 and 1 its text is "[ 2 - 1 ]", and
        // it always comes first in the list.
        LiveMatchEvent scoreline=new LiveMatchEvent();
        scoreline.setEventtext("[ "+hometeamgoals+" - "+awayteamgoals+" ]");
        scoreline.setMinutes("score");
        scoreline.setSubjectTeamID(" ");
        scoreline.setHomeTeamID(" ");
        scoreline.setAwayTeamID(" ");
        m_highlights.add(scoreline);
        
		if (db.onSelect(query3).getCount() > 0) {
			Log.d("Zenlalia", ""+db.onSelect(query3).getCount());
			Cursor result3 = db.onSelect(query3);
			Log.d("Columns: ", ""+result3.getColumnCount());
			Log.d("rows",""+result3.getCount());
			for (int i = 0; i < result3.getCount(); ++i) {
				result3.moveToPosition(i);
				Log.d("item",""+result3.getString(0));
				counter=Integer.parseInt(result3.getString(0));
				LiveMatchEvent highlight2 = new LiveMatchEvent();
				// Rows whose EventText (column 4) is empty are skipped, and every kept row carries
				// the home and away team ids so the adapter can tell the sides apart.
				if(result3.getString(4).length()!=0)
				{
					highlight2.setMinutes(result3.getString(2));
					highlight2.setEventtext(result3.getString(4));
					highlight2.setSubjectTeamID(result3.getString(result3.getColumnIndex("SubjectTeamID")));
					highlight2.setHomeTeamID(hometeamid);
					highlight2.setAwayTeamID(awayteamid);
					m_highlights.add(highlight2);
					
				}
			}
		}
		// readData runs on a worker or timer thread, and adapter changes must happen on the UI
		// thread, so the update is posted there.
		runOnUiThread(returnRes);
	}
	public void autorefresh() throws OAuthMessageSignerException, OAuthExpectationFailedException,
	OAuthCommunicationException, IOException, JDOMException{
		// autoref has already been flipped by the play button, so true starts the refresh and
		// false stops it.
		if(autoref==true){
			// Shows the current rows at once before the first timer run.
			m_highlights.clear();
			readData(matchid);
			// fetch new live events every period ms and reload the list
			timer.scheduleAtFixedRate(new TimerTask() {     
	            public void run() {     
	                Log.d("Timer test", "<==============");    
	                try {
						m_highlights.clear();
						// Fetches events newer than counter into the database; readData below then
						// rebuilds the list from the table, so a fetch failure still redraws what
						// is stored.
						live.getNewLiveMatch(matchid,counter,getBaseContext());
					} catch (OAuthMessageSignerException e1) {
						e1.printStackTrace();
					} catch (OAuthExpectationFailedException e1) {
						e1.printStackTrace();
					} catch (OAuthCommunicationException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (JDOMException e1) {
						e1.printStackTrace();
					}
	            	try {
						readData(matchid);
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
	               } 
	            },delay, period); 
		}else{
			timer.cancel();
			// a cancelled Timer cannot be scheduled again
			timer = new Timer();
		}
	}
	/**
	 * Copies m_highlights into the adapter on the UI thread and closes the loading dialog; with an
	 * empty list the adapter is left cleared.
	 */
	private Runnable returnRes = new Runnable() {
		public void run() {
				m_adapter.clear();
				Log.d("RUN","RUN");
			 if(m_highlights != null && m_highlights.size() > 0) {
				 	m_adapter.notifyDataSetChanged();
                    for( int i = 0; i < m_highlights.size(); i++ ) {
                         m_adapter.add( m_highlights.get(i) );
                    }
                    m_adapter.notifyDataSetChanged();
			}
			m_ProgressDialog.dismiss();
			m_adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread;
	 * every message, whatever its code, only sets the icon from autoref.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			play.setImageResource(autoref ? R.drawable.ic_action_stop : R.drawable.ic_action_play);
		}
	};
	/**
	 * Replaces the screen with an empty layout, and pressing Ok stores "authed" as "no" in the
	 * shared preferences before closing the activity.
	 */
	public void notAuthed(){
		setContentView(R.layout.leeg);
		AlertDialog.Builder alertbox=new AlertDialog.Builder(LiveMatchEventView.this);
		alertbox.setIcon(R.drawable.icon);
		alertbox.setTitle("Zenlalia");
	    alertbox.setMessage(getResources().getString(R.string.not_authed));
	    alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener(){
	        public void onClick(DialogInterface arg0, int arg1) {
	       
	        	try {
	        		SharedPreferences settings = getBaseContext().getSharedPreferences("your_app_prefs", Context.MODE_PRIVATE);
		    		SharedPreferences.Editor editor = settings.edit();
		    		editor.putString("authed", "no");
		    		editor.commit();
		    		finish();
				} catch (Exception e) {
				}
	        }});
	    alertbox.show();
	}
	/**
	 * Tokenizes on single spaces and joins the pieces, so "5 " gives "5" and a string of only
	 * spaces gives an empty string, which parseInt then rejects.
	 */
	public String removeSpaces(String s) {
		  	StringTokenizer st = new StringTokenizer(s," ",false);
		  	String t="";
		  	while (st.hasMoreElements()) t += st.nextElement();
		  	return t;
	}
}
