/*
 * Shows five staff counts and what they cost, read from a local ViewEmployees table through
 * DBHandler and filled from the network through DataRetriever while that table is empty. onCreate
 * builds the table, binds the views, shows a progress dialog and has a worker post message 0, so
 * the handler runs setData on the main thread. setData either fills the views from the stored row
 * and dismisses the dialog, or fetches on a worker thread and posts message 0 again, or message 1
 * on failure. Message 1 leads to notAuthed, which stores that the user is no longer authorised and
 * closes the screen.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.admob.android.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * ViewEmployees.java shows the Employees screen. Shows the employee stuff.
 *
 */

public class ViewEmployees extends Activity implements Runnable {
	
	/**
	 * Key and secret, together with the one below, are handed to DefaultOAuthConsumer when the
	 * consumer field is built.
	 */
	private static String consumerKey ="YOUR_CONSUMER_KEY"; 
	
	private static String consumerSecret ="YOUR_CONSUMER_SECRET";
	
    // DataStorage
	private OAuthConsumer consumer = new DefaultOAuthConsumer(consumerKey, consumerSecret);
	/**
	 * Paired views for the five table columns: employedN shows the count stored in column N-1, and
	 * costsN shows that count times 1800.
	 */
	private TextView TextViewemployed1,TextViewemployed2,TextViewemployed3,TextViewemployed4,TextViewemployed5,
	TextViewcosts1,TextViewcosts2,TextViewcosts3,TextViewcosts4,TextViewcosts5;
	private TextView TextViewtotalemployed,TextViewtotalcosts;
	private Element specialists = null;
    /**
     * Shown in onCreate and dismissed either by setData once a row is displayed or by notAuthed.
     */
    private ProgressDialog progDailog;
    //DB Stuff
	private String query;	
	public DBHandler db;
	private DataRetriever DR;
	private AdView adView;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Set the view.
        setContentView(R.layout.employees);
        DR = new DataRetriever(this);
        
        // The table has to exist before the handler's first setData call queries it.
        createTable();
        //AdMob Stuff
        adView = (AdView)findViewById(R.id.ad);
        // Check if donation has been done, give it some slack...
        PackageInfo pinfo = null;
		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
        // Builds whose package name contains "donation" hide the ad view; every other build shows
        // it.
        if(pinfo.packageName.contains("donation")){
        	adView.setVisibility(View.GONE); }
        else { adView.setVisibility(View.VISIBLE); }

        
        TextViewemployed1 = (TextView)findViewById(R.id.employed1);
        TextViewcosts1 = (TextView)findViewById(R.id.costs1);
        TextViewemployed2 = (TextView)findViewById(R.id.employed2);
        TextViewcosts2 = (TextView)findViewById(R.id.costs2);
        TextViewemployed3 = (TextView)findViewById(R.id.employed3);
        TextViewcosts3 = (TextView)findViewById(R.id.costs3);
        TextViewemployed4 = (TextView)findViewById(R.id.employed4);
        TextViewcosts4 = (TextView)findViewById(R.id.costs4);   
        TextViewemployed5 = (TextView)findViewById(R.id.employed5);
        TextViewcosts5 = (TextView)findViewById(R.id.costs5);
        
        TextViewtotalemployed = (TextView)findViewById(R.id.totalemployed);
        TextViewtotalcosts = (TextView)findViewById(R.id.totalcosts);

         progDailog = ProgressDialog.show(ViewEmployees.this,
            "", getResources().getString(R.string.retrieving), true);
      
      // The worker only posts message 0; display happens in the handler, which dismisses the
      // dialog once the employees are shown.
      new Thread() {
          public void run() {
              handler.sendEmptyMessage(0);
    }
}.start();
	}    
    
    /**
     * Five TEXT columns whose order matches the employed1 to employed5 views; the handler is
     * opened before createTable is called on it.
     */
    private void createTable() {
		 String query = "CREATE TABLE if not exists ViewEmployees (assistanttrainers TEXT, psychologists TEXT, pressspokesmen TEXT," +
		 		"psysiotherapists TEXT,doctors TEXT)";
		 db = new DBHandler(this, query);
			db.openDatabase();
			db.createTable();
			Log.d("Zenlalia:","ViewEmployees DB Created!");
	}		

	public void setData(){
		String query3 = "SELECT * from ViewEmployees";
		Cursor result = db.onSelect(query3);
		// A row count above zero means the data was stored earlier and can be shown without a
		// fetch.
		if(result.getCount()>0) {
		
		TextViewemployed1.setText(result.getString(0));
		TextViewemployed2.setText(result.getString(1));
		TextViewemployed3.setText(result.getString(2));
		TextViewemployed4.setText(result.getString(3));
		TextViewemployed5.setText(result.getString(4));
		
		// Each cost is the stored count times 1800. Counts 2, 1, 0, 1, 3 give 3600, 1800, 0, 1800,
		// 5400, so total2 is 12600 and total, the summed costs divided by 1800 again, is 7.
		// Integer.valueOf throws NumberFormatException if a column is not a whole number.
		int costs1 = Integer.valueOf(result.getString(0))*1800;
		int costs2 = Integer.valueOf(result.getString(1))*1800;
		int costs3 = Integer.valueOf(result.getString(2))*1800;
		int costs4 = Integer.valueOf(result.getString(3))*1800; 
		int costs5 = Integer.valueOf(result.getString(4))*1800; 
		int total =((costs1 + costs2 + costs3 + costs4 + costs5)/1800);
		int total2 = (costs1 + costs2 + costs3 + costs4 + costs5);
		TextViewtotalcosts.setText(""+total2);
		TextViewtotalemployed.setText(""+total);
		TextViewcosts1.setText(""+costs1);
		TextViewcosts2.setText(""+costs2);
		TextViewcosts3.setText(""+costs3);
		TextViewcosts4.setText(""+costs4);
		TextViewcosts5.setText(""+costs5);
		progDailog.dismiss();
		} else { new Thread() { public void run() { try {
			DR.setEmployeesData();
			// Message 0 runs setData again so the newly stored row is shown through the branch
			// above.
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
			// A failed download is taken as lost authorisation; message 1 brings up the
			// not-authed dialog on the UI thread.
			handler.sendEmptyMessage(1);
			e.printStackTrace();
		} catch (JDOMException e) {
			handler.sendEmptyMessage(1);
			e.printStackTrace();
		}
		} }.start();
	}
		// Closed in both branches; the worker thread never touches this cursor.
		result.close();
	}
    /*
     * Onkeydown to the main screen.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back opens the main screen with CLEAR_TOP, which finishes activities stacked above an
    // existing instance of it. This one is finished as well, and true marks the key as handled.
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
	   // The handler is created on the main thread with the activity, so this runs there and may
	   // touch the views even though the message comes from a worker thread. Message 1 comes from a
	   // failed download.
	   @Override
	   public void handleMessage(Message msg) {
	      if(msg.what == 1) notAuthed(); else setData();
	      // Runs after either message, so a new ad is requested even when the ad view is hidden.
	      adView.requestFreshAd();
	}
	};
	//Check if online.
    public boolean isOnline() {
		Log.d("Zenlalia: ", "isOnline!");
    	ConnectivityManager cm =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	// A null network info means there is no active network, which gives false.
    	NetworkInfo netInfo = cm.getActiveNetworkInfo();
    	if (netInfo != null && netInfo.isConnectedOrConnecting()) {
    		return true;
    		}
    	return false;
    }
    public void notAuthed(){
    AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
         progDailog.dismiss();
         // The empty leeg layout replaces the screen behind the dialog.
         setContentView(R.layout.leeg);

         alertbox.setIcon(R.drawable.icon);
                    alertbox.setTitle("Zenlalia");
                    alertbox.setMessage(getResources().getString(R.string.not_authed));
                    alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                              try {
	                    	  // OK stores authed = no in the your_app_prefs preferences and
	                    	  // commits before the activity finishes.
	                    	  SharedPreferences settings = ViewEmployees.this.getBaseContext().getSharedPreferences("your_app_prefs", Activity.MODE_PRIVATE);
	                    	  SharedPreferences.Editor editor = settings.edit();
	                    	  editor.putString("authed", "no");
	                    	  editor.commit();
                    		  ViewEmployees.this.finish();
                              }
                              catch(Exception e) {
                              }
                            }
                    });
                    alertbox.show();
    }
    /**
     * Collects the stream line by line through an 8192-character buffer. Line breaks are dropped,
     * so "a\nb" becomes "ab", and closing the reader after the last line also closes the stream.
     */
    private String readRequest(InputStream inputStream) throws IOException {
    	/*
    	 * Of course, we want to parse some data from the returned HTTP
    	 * response, we get response as inputstream, I convert it to a string,
    	 * as we can use the standard java-library usable with strings and regex.
    	 */
    	BufferedReader in = new BufferedReader(new InputStreamReader(
    		inputStream), 8192);
    	StringBuffer response = new StringBuffer();
    	String inputLine = "";

    	while ((inputLine = in.readLine()) != null) {
    		response.append(inputLine);
    	}
    	in.close();
    	return response.toString();
    }
	/**
	 * The Runnable body is empty.
	 */
	@Override
	public void run() {
		
	}
}
