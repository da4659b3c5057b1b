/*
 * Keeps a local SQLite copy of the user's followed live matches and their events in step with a
 * remote live-match XML service. Each network method builds a GET URL with an actionType, signs it
 * with OAuth using the shared consumer and the user token from preferences, and the reading
 * methods parse the reply with JDOM. setAllLiveMatches rebuilds the tables from viewAll;
 * addLiveMatch registers a match and then rebuilds; getLiveMatch and getNewLiveMatch pull one
 * match's events past its stored LastShownEventIndex and move that index forward. The counter
 * field numbers event rows across calls, and db is replaced by several methods, so later calls use
 * whichever handler was made last.
 */
package zenlalia.hattrick.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class LiveMatchHandler{
	Context context;
	
	// consumer static stuff (to identify which App is making the request) 
	private static String consumerKey = "YOUR_CONSUMER_KEY";
	private static String consumerSecret = "YOUR_CONSUMER_SECRET";
	/**
	 * One consumer is shared by every request; each method sets the user token on it again right
	 * before signing, so the token read from preferences at call time is the one used.
	 */
	private OAuthConsumer consumer = new DefaultOAuthConsumer(consumerKey, consumerSecret);
	
	private DBHandler db;
	private SharedPreferences prefs;
	private NotificationManager mNM;
	/**
	 * Next value written into LiveMatchEvents.id; it is reset to 0 by the full reloads and
	 * restored from the stored row count by setCounter before appending.
	 */
	private int counter = 0;
	
	/**
	 * Makes sure both tables exist before any other method runs; only the LiveMatch handler is
	 * kept in db, the events handler just creates its table.
	 */
	public LiveMatchHandler(Context c)
	{
		context = c;
		prefs = c.getSharedPreferences("your_app_prefs", Context.MODE_PRIVATE);
		String query2 = "CREATE TABLE if not exists LiveMatch (MatchID TEXT, LastShownEventIndex TEXT, MatchDate TEXT, HomeTeamName TEXT, AwayTeamName TEXT, HomeTeamGoals TEXT, AwayTeamGoals TEXT, HomeTeamID TEXT, AwayTeamID TEXT)";
    	db = new DBHandler(context, query2);
    	db.openDatabase();
    	db.createTable();
    	DBHandler events = new DBHandler(context, "CREATE TABLE if not exists LiveMatchEvents (id INTEGER, MatchID TEXT, Minute TEXT,EventKey TEXT,EventText TEXT,SubjectTeamID TEXT,SubjectPlayerID TEXT,ObjectPlayerID TEXT)");
    	events.openDatabase();
    	events.createTable();
	}	
	
	public void addLiveMatch(String MatchID) throws IOException,OAuthMessageSignerException, OAuthExpectationFailedException,OAuthCommunicationException, JDOMException 
	{
		SharedPreferences prefs = context.getSharedPreferences("your_app_prefs", Context.MODE_PRIVATE);
		
		URL url = new URL("http://chpp.hattrick.org/chppxml.ashx?file=live&version=1.6&actionType=addMatch&matchID=" + MatchID);
		HttpURLConnection request = (HttpURLConnection)url.openConnection();
		request.setRequestMethod("GET");

		// A missing token falls back to the string "none" for key and secret, and the request is
		// still signed and sent with it.
		consumer.setTokenWithSecret(prefs.getString("user_key", "none"), prefs.getString("user_secret", "none"));
		consumer.sign(request);
		
		request.connect();
		// Only the server-side effect of addMatch matters, so the reply body is closed unread.
		request.getInputStream().close();
		
		// Both tables are emptied and filled again from viewAll, so the local list mirrors the
		// server list including the match just added.
		db.delete("LiveMatch");
		db.delete("LiveMatchEvents");
		setAllLiveMatches();
	}
	
	/**
	 * Sets counter to the number of event rows already stored for this match by stepping through
	 * the cursor; e.g. 5 stored rows give counter 5, so the next inserted event gets id 5, and no
	 * rows give 0.
	 */
	public void setCounter(String MatchID)
	{
		String query4="SELECT * FROM LiveMatchEvents where MatchID = " + sqlString(MatchID);
		Log.d("Query4", ""+query4);
		Cursor result4 = null;
		int i=0;
		if(db.onSelect(query4).getCount()>0)
		{
			result4 = db.onSelect(query4);
			for(int j=0; j<result4.getCount(); j++)
			{
				result4.moveToPosition(j);
				i++;
			}
		}
		counter = i;
	}
	
	/**
	 * The context parameter hides the field, so preferences, the notification and the new
	 * DBHandler all use the passed context; it must be called for a match already present in
	 * LiveMatch.
	 */
	public void getNewLiveMatch(String MatchID, int c, Context context) throws IOException,OAuthMessageSignerException, OAuthExpectationFailedException,OAuthCommunicationException, JDOMException 
	{
		setCounter(MatchID);
		
		SharedPreferences prefs = context.getSharedPreferences("your_app_prefs", Context.MODE_PRIVATE);
		Log.d("MatchID: ",MatchID+"");
		String query4 = "SELECT LastShownEventIndex FROM LiveMatch where MatchID = "+sqlString(MatchID);
		Cursor result4 = null;
		Log.d("Query4", query4+"");
		// When LiveMatch has no row for this match the method returns before any request is made.
		if(db.onSelect(query4).getCount()>0)
		{
			result4 = db.onSelect(query4);			
		}
		if(result4 == null)
			return;
		String LastShownEventIndex = result4.getString(0);
		
		Log.d("LastIndex: ","LastIndex: "+LastShownEventIndex);
		
		// Builds the lastShownIndexes argument for one match, e.g. matchId 123 with index 7 gives
		// {"matches":[{"matchId":"123","index":"7"}]}, then URL-encodes it so the service returns
		// only events after that index.
		String test = "{  \"matches\": [  {\"matchId\":\""+ MatchID + "\", \"index\":\"" + LastShownEventIndex + "\"} ] }";
		
		Log.d("Matches: ","matches: "+ URLEncoder.encode(test,"UTF8"));
		
		URL url = new URL("http://chpp.hattrick.org/chppxml.ashx?file=live&version=1.6&actionType=viewNew&includeStartingLineup=false&lastShownIndexes="+URLEncoder.encode(test,"UTF8"));
		
		Log.d("URL: ",""+url);
		
		HttpURLConnection request = (HttpURLConnection)url.openConnection();
		request.setRequestMethod("GET");

		consumer.setTokenWithSecret(prefs.getString("user_key", "none"), prefs.getString("user_secret", "none"));
		consumer.sign(request);
		
		request.connect();
		
		// database handler event
		String query5 = "CREATE TABLE if not exists LiveMatchEvents (id INTEGER, MatchID TEXT, Minute TEXT,EventKey TEXT,EventText TEXT,SubjectTeamID TEXT,SubjectPlayerID TEXT,ObjectPlayerID TEXT)";
    	// From here db points to a new handler on the events table; later methods keep using this
    	// handler.
    	db = new DBHandler(context, query5);
    	db.openDatabase();
    	db.createTable();
    		    	
    	// xml handler
		SAXBuilder builder = new SAXBuilder();
        Reader in = new StringReader(readRequest(request.getInputStream()));
        Document doc;
		
			doc = builder.build(in);
			
			// get root
			Element root = doc.getRootElement();
			
			Element matchlist = root.getChild("MatchList");

			// A reply without MatchList leaves both tables and the counter untouched.
			if(matchlist!=null)
			{
			
			List matchs = matchlist.getChildren();
			
			Iterator it1 = matchs.iterator();
			
			while (it1.hasNext()) {
	        	Element match = (Element)it1.next();
	        	Log.d("Match from xml:",match.getChildText("MatchID"));
	        	Log.d("Gegeven matchid:",MatchID);
	        	
	        	// Only the entry whose MatchID equals the argument is processed; other matches in
	        	// the reply are ignored.
	        	if(match.getChildText("MatchID").equals(MatchID))
	        	{
	        		Log.d("in de if:","<======");
	        		Element EventList = match.getChild("EventList");
		            	List events = EventList.getChildren();
		            	
		                Iterator it3 = events.iterator();
		                
		        		// Ensures at most one notification per call, no matter how many new events
		        		// arrive.
		        		Boolean newevent = true;
		        		
		        		while (it3.hasNext()) {
			        		Element Event1 = (Element)it3.next();
			        		
			        		// An event whose Index equals the stored last index was already shown
			        		// and is skipped; every other event is appended. Both values go
			        		// through Integer.parseInt, so a non-numeric index throws
			        		// NumberFormatException.
			        		if(Integer.parseInt(Event1.getAttribute("Index").getValue()) != Integer.parseInt(LastShownEventIndex))
			        		{
			        			if(newevent==true)
			        			{
			        				// Get a reference to the NotificationManager
			        		        String ns = Context.NOTIFICATION_SERVICE;
			        		        mNM = (NotificationManager) context.getSystemService(ns);
			        		        
			        		        Notification notification = new Notification(R.drawable.icon, "New HT-Live Event",System.currentTimeMillis());
			        			
			        				Intent intent = new Intent(context, LiveMatchEventView.class);
			        				intent.putExtra("matchid", match.getChildText("MatchID"));
			        				// FLAG_UPDATE_CURRENT with request code 0 reuses one pending
			        				// intent and swaps in this match's id, so tapping opens
			        				// LiveMatchEventView for the latest match that raised an
			        				// event.
			        				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
			        				
			        				notification.setLatestEventInfo(context, "Zenlalia","New HT-Live Event", contentIntent);
			        				
			        				// Sound and vibration options
			        				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			        			
			        				notification.defaults |= Notification.DEFAULT_SOUND;
			        				notification.defaults |= Notification.DEFAULT_VIBRATE;
			        				  
			        				// The fixed id 1 makes each new notification replace the
			        				// previous one instead of stacking.
			        				mNM.notify(1, notification);
			        				newevent=false;
			        			}
			        			
			        			// Apostrophes in EventText become spaces before escaping; the row
			        			// id continues from counter, so ids stay consecutive after the
			        			// rows counted by setCounter.
			        			String query2 = "INSERT INTO LiveMatchEvents VALUES ('"+counter+"',"+sqlString(match.getChildText("MatchID"))+","+sqlString(Event1.getChildText("Minute"))+","+sqlString(Event1.getChildText("EventKey"))+","+sqlString(Event1.getChildText("EventText").replace('\'',' '))+","+
			    		sqlString(Event1.getChildText("SubjectTeamID"))+","+sqlString(Event1.getChildText("SubjectPlayerID"))+","+sqlString(Event1.getChildText("ObjectPlayerID"))+")";
			        			db.onInsert(query2);
			        			counter++;
			        		}
			        	}
		        		
		        		// Stores the new last index and current score for this match, then
		        		// returns, so only the first matching entry in the reply is ever handled.
		        		String query3 = "update LiveMatch set LastShownEventIndex="+sqlString(match.getChildText("LastShownEventIndex"))+", HomeTeamGoals="+sqlString(match.getChildText("HomeGoals"))+", AwayTeamGoals="+sqlString(match.getChildText("AwayGoals"))+" where MatchID = "+sqlString(match.getChildText("MatchID"));
		        		db.onInsert(query3);
		        		return;
	        	}
			}
		}
	}
	
	/**
	 * Fetches the full event list of one match with actionType=view and reloads it into
	 * LiveMatchEvents, moving the stored last index forward.
	 */
	public void getLiveMatch(String MatchID) throws IOException,OAuthMessageSignerException, OAuthExpectationFailedException,OAuthCommunicationException, JDOMException 
	{
		SharedPreferences prefs = context.getSharedPreferences("your_app_prefs", Context.MODE_PRIVATE);
		URL url = new URL("http://chpp.hattrick.org/chppxml.ashx?file=live&version=1.6&actionType=view&matchID=" + MatchID);
		HttpURLConnection request = (HttpURLConnection)url.openConnection();
		request.setRequestMethod("GET");

		consumer.setTokenWithSecret(prefs.getString("user_key", "none"), prefs.getString("user_secret", "none"));
		consumer.sign(request);
		
		request.connect();
		
		Log.d("MatchID: ",MatchID+"");
		String query4 = "SELECT LastShownEventIndex FROM LiveMatch where MatchID = "+sqlString(MatchID);
		Cursor result4 = null;
		Log.d("Query4", query4+"");
		
		// Clears events of every match, not just this one, before the reload.
		db.delete("LiveMatchEvents");
		if(db.onSelect(query4).getCount()>0)
		{
			result4 = db.onSelect(query4);			
		}
		if(result4 == null)
			return;
		String LastShownEventIndex = result4.getString(0);
		String query5 = "CREATE TABLE if not exists LiveMatchEvents (id INTEGER, MatchID TEXT, Minute TEXT,EventKey TEXT,EventText TEXT,SubjectTeamID TEXT,SubjectPlayerID TEXT,ObjectPlayerID TEXT)";
    	db = new DBHandler(context, query5);
    	db.openDatabase();
    	db.createTable();
    	
    	// xml handler
	SAXBuilder builder = new SAXBuilder();
        Reader in = new StringReader(readRequest(request.getInputStream()));
        Document doc;
        
		
			doc = builder.build(in);
			
			// get root
			Element root = doc.getRootElement();
			
			Element matchlist = root.getChild("MatchList");

			List matchs = matchlist.getChildren();
			
			Iterator it1 = matchs.iterator();
        		
			
	        while (it1.hasNext()) {
	        	Element match = (Element)it1.next();
	        	Log.d("Match from xml:",match.getChildText("MatchID"));
	        	Log.d("Gegeven matchid:",MatchID);
	        	
	        	if(match.getChildText("MatchID").equals(MatchID))
	        	{
	        		Log.d("in de if:","<======");
	        		Element EventList = match.getChild("EventList");
		            	List events = EventList.getChildren();
		            	
		                Iterator it3 = events.iterator();
		                
		                // Event ids restart at 0 because the table was just emptied.
		                counter = 0;
		        		while (it3.hasNext()) {
			        		Element Event1 = (Element)it3.next();
			        		if(Integer.parseInt(Event1.getAttribute("Index").getValue()) != Integer.parseInt(LastShownEventIndex))
			        		{
			        			String query2 = "INSERT INTO LiveMatchEvents VALUES ('"+counter+"',"+sqlString(match.getChildText("MatchID"))+","+sqlString(Event1.getChildText("Minute"))+","+sqlString(Event1.getChildText("EventKey"))+","+sqlString(Event1.getChildText("EventText").replace('\'',' '))+","+
			        			sqlString(Event1.getChildText("SubjectTeamID"))+","+sqlString(Event1.getChildText("SubjectPlayerID"))+","+sqlString(Event1.getChildText("ObjectPlayerID"))+")";
			        			db.onInsert(query2);
			        			counter++;
			        		}
		        		}
		        		// Unlike getNewLiveMatch, only the last index is updated here; goals stay
		        		// as stored.
		        		String query3 = "update LiveMatch set LastShownEventIndex="+sqlString(match.getChildText("LastShownEventIndex"))+" where MatchID = "+sqlString(match.getChildText("MatchID"));
		        		db.onInsert(query3);
		        		return;
	        	}
	        }
	}
	
	/**
	 * Returns the raw viewAll XML as one string; setAllLiveMatches is its only caller shown here.
	 */
	public String getAllLiveMatches() throws IOException,OAuthMessageSignerException, OAuthExpectationFailedException,OAuthCommunicationException
	{
		// get preferences of the app
		SharedPreferences prefs = context.getSharedPreferences("your_app_prefs", Context.MODE_PRIVATE);
		
		URL url = new URL("http://chpp.hattrick.org/chppxml.ashx?file=live&version=1.6&actionType=viewAll");
		HttpURLConnection request = (HttpURLConnection)url.openConnection();
		request.setRequestMethod("GET");
	
		consumer.setTokenWithSecret(prefs.getString("user_key", "none"), prefs.getString("user_secret", "none"));
		consumer.sign(request);
		
		request.connect();
		
		return readRequest(request.getInputStream());
	}
	
	/**
	 * Parses viewAll and writes one LiveMatch row plus all event rows for every followed match.
	 */
	public void setAllLiveMatches()throws OAuthMessageSignerException, OAuthExpectationFailedException,OAuthCommunicationException, IOException, JDOMException
	{
		// database handler event
		String query5 = "CREATE TABLE if not exists LiveMatchEvents (id INTEGER, MatchID TEXT, Minute TEXT,EventKey TEXT,EventText TEXT,SubjectTeamID TEXT,SubjectPlayerID TEXT,ObjectPlayerID TEXT)";
    	db = new DBHandler(context, query5);
    	db.openDatabase();
    	db.createTable();
    	
    	// xml handler
		SAXBuilder builder = new SAXBuilder();
        Reader in = new StringReader(getAllLiveMatches());
        Document doc;
		
			doc = builder.build(in);
			
			// get root
			Element root = doc.getRootElement();
				
			Element matchlist = root.getChild("MatchList");
	
			List matchs = matchlist.getChildren();
			
			Iterator it1 = matchs.iterator();
			
			// database handler event
			String query = "CREATE TABLE if not exists LiveMatch (MatchID TEXT, LastShownEventIndex TEXT, MatchDate TEXT, HomeTeamName TEXT, AwayTeamName TEXT, HomeTeamGoals TEXT, AwayTeamGoals TEXT, HomeTeamID TEXT, AwayTeamID TEXT)";
	    	db = new DBHandler(context, query);
	    	db.openDatabase();
	    	db.createTable();
	    	
	    	// Only LiveMatchEvents is emptied here; LiveMatch rows are appended, and addLiveMatch
	    	// empties LiveMatch before calling this.
	    	db.delete("LiveMatchEvents");
	    	
	        while (it1.hasNext()) {
	        	Element match = (Element)it1.next();
	        	Element hometeam = match.getChild("HomeTeam");
	        	Element awayteam = match.getChild("AwayTeam");
        		Log.d("in de if:","<======");
        		Element EventList = match.getChild("EventList");
	            List events = EventList.getChildren();
	            	
	            Iterator it3 = events.iterator();
	               	
	            // Event ids restart at 0 for each match, so ids are unique only within one
	            // MatchID.
	            counter = 0;
	            while (it3.hasNext()) {
	            	Element Event1 = (Element)it3.next();
		     		String query2 = "INSERT INTO LiveMatchEvents VALUES ('"+counter+"',"+sqlString(match.getChildText("MatchID"))+","+sqlString(Event1.getChildText("Minute"))+","+sqlString(Event1.getChildText("EventKey"))+","+sqlString(Event1.getChildText("EventText").replace('\'',' '))+","+
		    		sqlString(Event1.getChildText("SubjectTeamID"))+","+sqlString(Event1.getChildText("SubjectPlayerID"))+","+sqlString(Event1.getChildText("ObjectPlayerID"))+")";
		    		db.onInsert(query2);
		    		counter++;
	            }
		        	
		        String LastIndex;
		        
	            // A match with no LastShownEventIndex element is stored with -1, which
	            // getNewLiveMatch then sends as its index.
	            if(match.getChildText("LastShownEventIndex")==null)
	            	LastIndex = "-1";
	            else
	            	LastIndex = match.getChildText("LastShownEventIndex");
	            // Apostrophes in team names are replaced by spaces before escaping.
	            String hometeamnaam = hometeam.getChildText("HomeTeamName").replace('\'',' ');
	            String awayteamnaam = awayteam.getChildText("AwayTeamName").replace('\'',' ');
	            String query3 = "INSERT INTO LiveMatch VALUES ("+sqlString(match.getChildText("MatchID"))+"," +
	            		sqlString(LastIndex)+"," +
	            				sqlString(match.getChildText("MatchDate"))+"," +
	            						sqlString(hometeamnaam)+"," +
	            						sqlString(awayteamnaam)+"," +
	    	        					sqlString(match.getChildText("HomeGoals"))+"," +
	    	        					sqlString(match.getChildText("AwayGoals"))+"," +
	            						sqlString(hometeam.getChildText("HomeTeamID"))+"," +
		            						sqlString(awayteam.getChildText("AwayTeamID"))+")";
	            
		        db.onInsert(query3);
		    }
	}
	
	/**
	 * Sends deleteMatch to the server, then removes the match's LiveMatch row; its rows in
	 * LiveMatchEvents are left in place.
	 */
	public void removeLiveMatch(String matchid) throws IOException,OAuthMessageSignerException, OAuthExpectationFailedException,OAuthCommunicationException
	{
		// get preferences of the app
		SharedPreferences prefs = context.getSharedPreferences("your_app_prefs", Context.MODE_PRIVATE);
		
		URL url = new URL("http://chpp.hattrick.org/chppxml.ashx?file=live&version=1.6&actionType=deleteMatch&matchID=" + matchid);
		HttpURLConnection request = (HttpURLConnection)url.openConnection();
		request.setRequestMethod("GET");

		consumer.setTokenWithSecret(prefs.getString("user_key", "none"), prefs.getString("user_secret", "none"));
		consumer.sign(request);
		
		request.connect();
		request.getInputStream().close();
		
		String query = "CREATE TABLE if not exists LiveMatch (MatchID TEXT, LastShownEventIndex TEXT, MatchDate TEXT, HomeTeamName TEXT, AwayTeamName TEXT, HomeTeamGoals TEXT, AwayTeamGoals TEXT, HomeTeamID TEXT, AwayTeamID TEXT)";
    	db = new DBHandler(context, query);
    	db.openDatabase();
    	db.createTable();
    	
    	String query2 = "delete from LiveMatch where MatchID="+sqlString(matchid);
        db.onInsert(query2);
	}
	
	/**
	 * Turns any value into a quoted SQL literal with inner quotes doubled, e.g. O'Neil becomes
	 * 'O''Neil'; String.valueOf turns null into the text null, which is stored as the literal
	 * 'null'.
	 */
	private static String sqlString(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	/**
	 * Reads the whole reply with the platform default charset and closes the reader, which also
	 * closes the stream.
	 */
	private String readRequest(InputStream inputStream) throws IOException {
	    BufferedReader in = new BufferedReader(
	        new InputStreamReader(inputStream), 8192);
	 
	    StringBuffer response = new StringBuffer();
	    String inputLine;
	 
	    // Line breaks are dropped, not replaced, so text split across two lines is joined with no
	    // space between.
	    while ((inputLine = in.readLine()) != null) {
	        response.append(inputLine);
	    }
	        
	    in.close();
	    
	    return response.toString();
	}
}
