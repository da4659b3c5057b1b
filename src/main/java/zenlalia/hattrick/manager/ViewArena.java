/*
 * Screen showing the team's arena, cached in a local ViewArena table. onCreate creates the table
 * if needed, binds the text views, hides the ad for donation builds, then shows a progress dialog
 * and has a thread post message 0 to a main-thread handler. Message 0 runs setData, which either
 * shows the cached row or fetches the arena on a new thread and posts 0 again to show it. Any
 * fetch failure posts 1 instead, and notAuthed marks the app as not authorized and closes the
 * screen.
 */
package zenlalia.hattrick.manager;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.admob.android.ads.AdView;

import java.io.IOException;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.jdom.JDOMException;

public class ViewArena extends Activity {
	private static String consumerKey= "YOUR_CONSUMER_KEY";
	private static String consumerSecret= "YOUR_CONSUMER_SECRET";
	/**
	 * Built when the activity is constructed, from the two static credential strings above.
	 */
	private OAuthConsumer consumer = new DefaultOAuthConsumer( consumerKey, consumerSecret );
	public DBHandler db;
    private TextView TextViewarenaname;
    private TextView TextViewteamname;
    private TextView TextViewrebuiltdate;
    private TextView TextViewterraces;
    private TextView TextViewbasic;
    private TextView TextViewroof;
    private TextView TextViewvip;
    private TextView TextViewtotal;
    private ProgressDialog progDailog;
    private DataRetriever DR;
	private AdView adView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arena);
		DR = new DataRetriever(this);
        // Must run before the handler's first setData, which queries this table through db.
        createTable();
        TextViewarenaname = (TextView) findViewById(R.id.arenaname);
        TextViewteamname = (TextView) findViewById(R.id.teamname);
        TextViewrebuiltdate = (TextView) findViewById(R.id.rebuiltdate);
        TextViewtotal = (TextView) findViewById(R.id.total);
        TextViewterraces = (TextView) findViewById(R.id.terraces);
        TextViewbasic = (TextView) findViewById(R.id.basic);
        TextViewroof = (TextView) findViewById(R.id.roof);
        TextViewvip = (TextView) findViewById(R.id.vip);
		adView = (AdView)findViewById(R.id.ad);
    	PackageInfo pinfo = null;
		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// The donation build shows no ads
		if(pinfo.packageName.contains("donation")){
			adView.setVisibility(View.GONE);
		}
		else{
			adView.setVisibility(AdView.VISIBLE);
		}
        // Dismissed in exactly two places: the display branch of setData and notAuthed.
        progDailog = ProgressDialog.show(this,"", getResources().getString(R.string.retrieving), true);
        // The thread only posts message 0, and all view work runs in the handler. The dialog is
        // dismissed once the arena is shown, or by notAuthed when the fetch fails.
        Thread Grabber = new Thread() {
        	public void run() {
        		handler.sendEmptyMessage(0);
        	}
        };
        Grabber.start();
    }
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views. Message 1 comes from a failed fetch.
	 */
	private Handler handler = new Handler() {
		    	@Override
		    	public void handleMessage(Message msg) {
				  if(msg.what == 1) notAuthed(); else setData();
		    	  // Runs after every message, so a new ad is requested both after showing data and
		    	  // after a failure.
		    	  adView.requestFreshAd();
		    	}
		};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean handled = false;
	    if (keyCode == KeyEvent.KEYCODE_BACK) { 
	    		// Back opens the fans screen and finishes this one rather than popping the back
	    		// stack.
	    		Intent myIntent3 = new Intent(ViewArena.this, ViewFans.class); 
    			startActivity(myIntent3);
    			finish();
	    	handled = true;
	    } 
	    else {
	        handled = super.onKeyDown(keyCode, event); 
	     }
	    return handled;
	}
    
    private void createTable(){
       	 // setData reads columns by position, so this order is part of the contract: index 1 is
       	 // ArenaName, 3 TeamName, 8 RebuiltDate, 9 to 12 Terraces, Basic, Roof and VIP, and 13
       	 // Total. Inserting a column before Total would shift those indexes.
       	 String query = "CREATE TABLE if not exists ViewArena (" +
       	 "ArenaID TEXT, "+
       	 "ArenaName TEXT, "+
       	 "TeamID TEXT,"+
       	 "TeamName TEXT,"+
       	 "LeagueID TEXT,"+
       	 "LeagueName TEXT,"+
       	 "RegionID TEXT,"+
       	 "RegionName TEXT,"+
       	 "RebuiltDate TEXT,"+
       	 "Terraces TEXT,"+
       	 "Basic TEXT,"+
       	 "Roof TEXT,"+
       	 "VIP TEXT,"+
       	 "Total TEXT"+
         ")";
           // The handler receives the DDL, and createTable executes it after openDatabase; because
           // of "if not exists", rows cached by an earlier launch survive and are shown without
           // refetching.
           db = new DBHandler(ViewArena.this, query);
           db.openDatabase();
           db.createTable();
           Log.d("Zenlalia:", "ViewArena DB Created!");
    }
    
    public void setData(){
    	String query3 = "SELECT * from ViewArena";
    	Cursor result = db.onSelect(query3);
    	// Only one row is read, so if the table holds more than one, which row is shown depends on
    	// the cursor from onSelect.
    	if(result.getCount() > 0){
            // Each label is bolded through Html.fromHtml, and the stored value is appended as is,
            // so any markup in a value is also rendered.
            TextViewarenaname.setText(Html.fromHtml("<b>" + getResources().getString(R.string.arenaname) + ":</b> " + result.getString(1)));
            TextViewteamname.setText(Html.fromHtml("<b>" + getResources().getString(R.string.team) + ":</b> " + result.getString(3)));
            TextViewrebuiltdate.setText(Html.fromHtml("<b>" + getResources().getString(R.string.lastimprovement) + ":</b> " + result.getString(8)));
            TextViewtotal.setText(Html.fromHtml("<b>" + getResources().getString(R.string.totalcap) + ":</b> " + result.getString(13)));
            TextViewterraces.setText(Html.fromHtml("<b>" + getResources().getString(R.string.terraces) + ":</b> " + result.getString(9)));
            TextViewbasic.setText(Html.fromHtml("<b>" + getResources().getString(R.string.basic) + ":</b> " + result.getString(10)));
            TextViewroof.setText(Html.fromHtml("<b>" + getResources().getString(R.string.roof) + ":</b> " + result.getString(11)));
            TextViewvip.setText(Html.fromHtml("<b>" + getResources().getString(R.string.vip) + ":</b> " + result.getString(12)));
            progDailog.dismiss();
    	}
    	else{
    		// No cached data yet: fetch it off the UI thread and show it
    		new Thread() {
    			public void run() {
    		try {
				// After storing the fetched arena, message 0 runs setData again so the new row takes
				// the display branch.
				DR.setArenaData();
				handler.sendEmptyMessage(0);
			} catch (OAuthMessageSignerException e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			} catch (OAuthExpectationFailedException e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			} catch (OAuthCommunicationException e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			} catch (IOException e) {
				// Every failure is treated as lost authorization, shown by notAuthed on the UI
				// thread.
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			} catch (JDOMException e) {
				handler.sendEmptyMessage(1);
			}
    			}
    		}.start();
    	}
    	// Closed in both branches; in the fetch branch the empty cursor is closed at once while
    	// the thread carries on without it.
    	result.close();
    }
	public boolean isOnline() {
        // Logs each call, then returns true only when an active network exists and is connected or
        // connecting.
        Log.d("Zenlalia: ", "isOnline!");
        ConnectivityManager cm =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
	}
	
	public void notAuthed(){
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		// Runs on the UI thread through the handler, so the dialog can be dismissed and the layout
		// swapped to the empty one before the alert appears.
		progDailog.dismiss();
		setContentView(R.layout.leeg);
		alertbox.setIcon(R.drawable.icon);
		alertbox.setTitle("Zenlalia");
		alertbox.setMessage(getResources().getString(R.string.not_authed));
		alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				try{
					SharedPreferences settings = getBaseContext().getSharedPreferences("your_app_prefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					// Stored as the string "no", and commit writes it synchronously before the
					// screen is finished; any exception here is ignored, so the screen then stays
					// open.
					editor.putString("authed", "no");
					editor.commit();
					ViewArena.this.finish();
				}
				catch(Exception ex){
					
				}
			}
		});
		alertbox.show();
	}
}
