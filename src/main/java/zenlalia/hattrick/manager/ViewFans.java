/*
 * Lists matches with the fans' expectation and mood, under a header showing member count, mood and
 * season expectation, all read from a local ViewFans table. onCreate builds the table, fills the
 * header through readData2 and starts a background thread that runs readData. readData turns each
 * stored row into a Fans item. When the table is empty it fetches through DataRetriever first. It
 * then posts returnRes to the main thread, which gives the items to the list adapter, closes the
 * loading dialog and refreshes the header. Failed fetches reach the handler as message 1, which
 * shows notAuthed and stores that the user is no longer authorised.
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
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import zenlalia.hattrick.manager.Adapters.FansAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * ViewFans.java shows the Fans screen. Shows the fans stuff.
 *
 */

public class ViewFans extends ListActivity {
	
	/**
	 * Key and secret, with the one below, are passed to DefaultOAuthConsumer when the consumer
	 * field is built.
	 */
	private static String consumerKey ="YOUR_CONSUMER_KEY"; 
	
	private static String consumerSecret ="YOUR_CONSUMER_SECRET";
	
    // DataStorage
	private OAuthConsumer consumer = new DefaultOAuthConsumer(consumerKey, consumerSecret);
	/**
	 * Header views, filled by readData2 from columns 0 to 2 of the stored row.
	 */
	private TextView TextViewfansmembers,TextViewmood,TextViewexpectations;
    //DB Stuff
	public DBHandler db;
	private DataRetriever DR;
    /**
     * Bound to the list view with the list made in onCreate, so returnRes adds later items to it
     * one at a time.
     */
    private FansAdapter m_adapter;
    private SimpleAdapter adapter;
    /**
     * Body of the background thread started in onCreate.
     */
    private Runnable viewFans;
    private Element Members,FanMood,FanSeasonExpectation,root,meta;
    private HashMap<String,String> temp;
    /**
     * Replaced by a new list each time readData or readData2 runs.
     */
    private ArrayList<Fans> m_fans = null;
    /**
     * Loading dialog closed by returnRes or notAuthed; progDailog below is a separate dialog.
     */
    private ProgressDialog m_ProgressDialog = null; 
    private ProgressDialog progDailog;
    
    static final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_list_view_fans);
        
        DR = new DataRetriever(this);
        
        // The table has to exist before readData2 below selects from it.
        createTableFans();
        
        TextViewfansmembers = (TextView)findViewById(R.id.fansmembers);
        TextViewmood = (TextView)findViewById(R.id.fansmood);
        TextViewexpectations = (TextView)findViewById(R.id.fansexpectations);
        // Shows whatever is already stored before any fetch starts.
        readData2();
    // readData may reach the network, so it runs on its own thread. A failed download shows
    // notAuthed through message 1; the other exceptions are only printed.
    viewFans = new Runnable(){
	    public void run() {
		Log.d("Zenlalia", "ViewPlayers Started");
		try {
			readData();
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			handler.sendEmptyMessage(1);
			e.printStackTrace();
		} catch (OAuthMessageSignerException e) {
			e.printStackTrace();
		} catch (OAuthExpectationFailedException e) {
			e.printStackTrace();
		} catch (OAuthCommunicationException e) {
			e.printStackTrace();
		} 
	    	}
 	};
 	progDailog = ProgressDialog.show(ViewFans.this,
 	            "", getResources().getString(R.string.retrieving), true);
 	         
 	 	      // handleMessage ignores message 0, so this thread only shows the retrieving dialog
 	 	      // until it dismisses it.
 	 	      new Thread() {
 	 	          public void run() {
 	 	              handler.sendEmptyMessage(0);
 	 	              progDailog.dismiss();
 	 	    }
 	      }.start();
      // The adapter starts with an empty list; returnRes fills it once readData is done.
      m_fans = new ArrayList<Fans>();
      this.m_adapter = new FansAdapter(this, R.layout.custom_row_view_fans, m_fans);
      setListAdapter(this.m_adapter);
	
		// Runs viewFans, and with it readData, on a named background thread so database and
		// network work stay off the main thread.
		Thread thread =  new Thread(null, viewFans, "MagentoBackground");
		thread.start();
		// This dialog stays up until returnRes or notAuthed closes it.
		m_ProgressDialog = ProgressDialog.show(this,    
                "One moment...", "Loading.", true);
 	}
    /*
     * Onkeydown to the main screen.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back opens the main screen with CLEAR_TOP, finishes this activity and returns true so the
    // key counts as handled.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
       Intent myIntent = new Intent(this, ZenlaliaHattrickManager.class);
       myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	   startActivity(myIntent);
	   this.finish();
return true; }
   return super.onKeyDown(keyCode, event);
    }
	/*
	 * Handler is used to show the retrieving.
	 */
	private Handler handler = new Handler() {
	   @Override
	   public void handleMessage(Message msg) {
	      // Message 1 comes from a failed fetch on the background thread.
	      if(msg.what == 1) notAuthed();
	}
	};
	//Check if online.
    public boolean isOnline() {
    	ConnectivityManager cm =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo netInfo = cm.getActiveNetworkInfo();
    	// A null network info means no active network and gives false.
    	if (netInfo != null && netInfo.isConnectedOrConnecting()) {
    		return true;
    		}
    	return false;
    }
    
    private void createTableFans() {
		 // Ten TEXT columns read by position: 0 fans, 1 mood, 2 expectations, 3 hometeam, 4
		 // awayteam, 5 date, 6 moodbefore, 7 moodafter, 8 homegoals, 9 awaygoals.
		 final String query = "CREATE TABLE if not exists ViewFans (fans TEXT, mood TEXT, expectations TEXT, " +
		 		"hometeam TEXT, awayteam TEXT, date TEXT," +
		 		" moodbefore TEXT, moodafter TEXT, homegoals TEXT, awaygoals TEXT)";
		 db = new DBHandler(this, query);
			db.openDatabase();
			db.createTable();
			Log.d("Zenlalia:","ViewFans DB Created!");
	}	
    /**
     * Turns stored index numbers into translated text from the arrays built here.
     * seasonexpectations has 8 entries (0 to 7), ss 11 (0 to 10) and mood 12 (0 to 11). An index
     * outside its array throws ArrayIndexOutOfBoundsException on the main thread.
     */
    public void readData2(){
    	/*
    	 * Fix the translated season expectations 
    	 */
    	String[] seasonexpectations = {getResources().getString(R.string.we_are_not_worthy_of_this_division),
    			getResources().getString(R.string.every_day_in_this_division_is_a_bonus),
    			getResources().getString(R.string.we_will_have_to_fight_to_stay_up),
    			getResources().getString(R.string.a_mid_table_finish_is_nice),
    			getResources().getString(R.string.we_belong_in_the_top_4),
    			getResources().getString(R.string.aim_for_the_title),
    			getResources().getString(R.string.we_have_to_win_this_season),
    			getResources().getString(R.string.we_are_so_much_better_than_this_division)};
    	
    	//Expectation on the games of the team.
    	String[] ss = {getResources().getString(R.string.better_not_show_up),
    			getResources().getString(R.string.we_are_outclassed),
    			getResources().getString(R.string.we_will_lose),
    			getResources().getString(R.string.they_are_favourites),
    			getResources().getString(R.string.they_have_the_edge),
    			getResources().getString(R.string.it_will_be_a_close_affair),
    			getResources().getString(R.string.we_have_the_edge),
    			getResources().getString(R.string.we_are_favourites),
    			getResources().getString(R.string.we_will_win),
    			getResources().getString(R.string.piece_of_cake),
    			getResources().getString(R.string.lets_humiliate_them)};
    	
    	// Fans mood.
		String[] mood = {	getResources().getString(R.string.murderous),
		getResources().getString(R.string.furious),
		getResources().getString(R.string.angry),
		getResources().getString(R.string.irritated),
		getResources().getString(R.string.disappointed),
		getResources().getString(R.string.calm),
		getResources().getString(R.string.content),
		getResources().getString(R.string.satisfied),
		getResources().getString(R.string.Delirious),
		getResources().getString(R.string.high_on_life),
		getResources().getString(R.string.dancing_in_the_streets),
		getResources().getString(R.string.sending_love_poems_to_you)};
		
		String query3 = "SELECT * from ViewFans";
		m_fans = new ArrayList<Fans>();
		// Header fields come from the first stored row only. With an empty table they keep their
		// layout text until returnRes reads them again after the background fetch.
		Cursor result = db.onSelect(query3);
		if(result.getCount()>0) {
		Log.d("Columns: ",""+result.getColumnCount());
		Log.d("rows",""+result.getCount());
		TextViewfansmembers.setText(Html.fromHtml("<b>"+getResources().getString(R.string.fans)+": </b>"+result.getString(0)));
		// An empty mood column shows the uncertain text on its own, without the bold label; a
		// number picks from mood, so "5" gives the calm text.
		if(!"".equals(result.getString(1))) {
		TextViewmood.setText(Html.fromHtml("<b>"+getResources().getString(R.string.fan_mood)+":</b> "+mood[Integer.valueOf(result.getString(1))]));
		} else { TextViewmood.setText(getResources().getString(R.string.uncertain)); }
		// The season expectation column has no empty check, so it must hold a number from 0 to 7.
		TextViewexpectations.setText(Html.fromHtml("<b>"+getResources().getString(R.string.expectations)
				+":</b> "+seasonexpectations[Integer.valueOf(result.getString(2))]));

	}
		result.close();
	
    }
	/**
	 * Runs on the background thread. Here expectations holds the eleven match expectations (0 to
	 * 10) and mood holds the twelve moods (0 to 11).
	 */
	public void readData() throws IOException, OAuthMessageSignerException, OAuthExpectationFailedException, OAuthCommunicationException, JDOMException {
		Log.d("ReadData","ReadData");
    	String[] ss = {getResources().getString(R.string.we_are_not_worthy_of_this_division),
    			getResources().getString(R.string.every_day_in_this_division_is_a_bonus),
    			getResources().getString(R.string.we_will_have_to_fight_to_stay_up),
    			getResources().getString(R.string.a_mid_table_finish_is_nice),
    			getResources().getString(R.string.we_belong_in_the_top_4),
    			getResources().getString(R.string.aim_for_the_title),
    			getResources().getString(R.string.we_have_to_win_this_season),
    			getResources().getString(R.string.we_are_so_much_better_than_this_division)};
    	
    	//Expectation on the games of the team.
    	String[] expectations = {getResources().getString(R.string.better_not_show_up),
    			getResources().getString(R.string.we_are_outclassed),
    			getResources().getString(R.string.we_will_lose),
    			getResources().getString(R.string.they_are_favourites),
    			getResources().getString(R.string.they_have_the_edge),
    			getResources().getString(R.string.it_will_be_a_close_affair),
    			getResources().getString(R.string.we_have_the_edge),
    			getResources().getString(R.string.we_are_favourites),
    			getResources().getString(R.string.we_will_win),
    			getResources().getString(R.string.piece_of_cake),
    			getResources().getString(R.string.lets_humiliate_them)};
    	
    	// Fans mood.
		String[] mood = {	getResources().getString(R.string.murderous),
		getResources().getString(R.string.furious),
		getResources().getString(R.string.angry),
		getResources().getString(R.string.irritated),
		getResources().getString(R.string.disappointed),
		getResources().getString(R.string.calm),
		getResources().getString(R.string.content),
		getResources().getString(R.string.satisfied),
		getResources().getString(R.string.Delirious),
		getResources().getString(R.string.high_on_life),
		getResources().getString(R.string.dancing_in_the_streets),
		getResources().getString(R.string.sending_love_poems_to_you)};

		
		
		
		String query3 = "SELECT * from ViewFans";
		// A new list on every call, so the recursive call below builds its items from scratch.
		m_fans = new ArrayList<Fans>();
		Cursor result = db.onSelect(query3);
		if(result.getCount()>0) {
		Log.d("Columns: ",""+result.getColumnCount());
		Log.d("rows",""+result.getCount());
		// Visits every stored row by position and makes one Fans item per row.
		for(int i = 0; i<result.getCount(); i++ ) {
			result.moveToPosition(i);
	        Fans o1 = new Fans();
	        // An empty moodafter column marks a match not yet played. The item shows both teams,
	        // the match expectation from column 6 in its moodafter field and the date from column
	        // 5 in its moodbefore field.
	        if(result.getString(7).equals("")) {
	        	o1.setTeams(result.getString(3)+" - "+result.getString(4));
	        o1.setMoodafter(getResources().getString(R.string.expectation)+": "+expectations[Integer.valueOf(result.getString(6))]);
	        o1.setMoodbefore(getResources().getString(R.string.date)+": "+result.getString(5));
	        } else {
	        	// A played match adds the score, so teams A and B with goals 2 and 1 give "A - B
	        	// [2 - 1]". Mood after comes from column 7 (7 gives satisfied) and mood before is
	        	// the match expectation from column 6.
	        	o1.setTeams(result.getString(3)+" - "+result.getString(4)+
	        		" ["+result.getString(8)+" - "+result.getString(9)+"]");
	        	
	        o1.setMoodafter(getResources().getString(R.string.mood_after)+": "+mood[Integer.valueOf(result.getString(7))]);
	        o1.setMoodbefore(getResources().getString(R.string.mood_before)+": "+expectations[Integer.valueOf(result.getString(6))]);
	        }
	        m_fans.add(o1);
		}
		} else { db.delete("ViewFans");  try {
			DR.setFansData();
		} catch (OAuthMessageSignerException e1) {
			handler.sendEmptyMessage(1);
		} catch (OAuthExpectationFailedException e1) {
			handler.sendEmptyMessage(1);
		} catch (OAuthCommunicationException e1) {
			handler.sendEmptyMessage(1);
		} catch (JDOMException e1) {
			handler.sendEmptyMessage(1);
		} 
			// Reads the fetched rows, which posts returnRes itself; a fetch that stored none goes
			// on to returnRes with the empty list.
			if(db.count(query3)>0) { result.close(); readData(); return; }
		}
		// Posting returnRes hands the finished list to the main thread, which owns the adapter and
		// the views.
		result.close();
        runOnUiThread(returnRes);
	}
    /**
     * Runs on the main thread after readData. Each entry of m_fans is added to the adapter,
     * because readData replaced the list the adapter was built with. Then the loading dialog
     * closes and readData2 refreshes the header, picking up any rows the fetch just stored.
     */
    private Runnable returnRes = new Runnable() {

		@Override
    	public void run() {
			Log.d("RUN","RUN");
            if(m_fans != null && m_fans.size() > 0){
                m_adapter.notifyDataSetChanged();
                for(int i=0;i<m_fans.size();i++){
                m_adapter.add(m_fans.get(i));
                }
            }
            m_ProgressDialog.dismiss();
            m_adapter.notifyDataSetChanged();
            readData2();
    }
    };
    public void notAuthed(){
    	// Closes the loading dialog so only the alert remains, over the empty leeg layout.
    	m_ProgressDialog.dismiss();
    	setContentView(R.layout.leeg);
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

         alertbox.setIcon(R.drawable.icon);
                    alertbox.setTitle("Zenlalia");
                    alertbox.setMessage(getResources().getString(R.string.not_authed));
                    alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                              try {
	                    	  // OK stores authed = no in your_app_prefs, commits it and finishes
	                    	  // the activity.
	                    	  SharedPreferences settings = ViewFans.this.getBaseContext().getSharedPreferences("your_app_prefs", Context.MODE_PRIVATE);
	                    	  SharedPreferences.Editor editor = settings.edit();
	                    	  editor.putString("authed", "no");
	                    	  editor.commit();
                    		  ViewFans.this.finish();
                              }
                              catch(Exception e) {
                              }
                            }
                    });
                    alertbox.show();
    }
}
