/*
 * Shows one player's stored details: onCreate reads the player id from the "trainer_id"
 * preference, opens the ViewPlayers SQLite table, binds every view, shows a progress dialog and
 * posts message 0 to the handler. The handler runs readData on the UI thread, which turns the
 * stored numeric levels into localized words, skill bar bitmaps, a flag and a card image. When no
 * row matches the id, readData drops and rebuilds the table, fetches through DataRetriever on a
 * worker thread, and then posts 0 again or dismisses the dialog. Fetch failures post message 1,
 * which leads to notAuthed. The title button, the back key and the menu each leave for
 * ZenlaliaHattrickManager or ViewPlayers and finish this activity.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.admob.android.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Implements Runnable, but run has an empty body; background work here goes through anonymous
 * Thread subclasses instead.
 */
public class ViewPlayerDetails extends Activity implements Runnable{
	
	// Different text objects
	private TextView fetchdate = null;
	private TextView age = null;
	private TextView form = null;
	private TextView stamina = null;
	private TextView trainerskill = null;
	private TextView trainerskill2 = null;
	private TextView trainerskill3 = null;
	private TextView trainerskill4 = null;
	private TextView exp = null;
	private TextView leader = null;
	private TextView owner = null;
	private TextView tsi = null;
	private TextView wage = null;
	private TextView warnings = null;
	private TextView keeper = null;
	private TextView defending = null;
	private TextView playmaking = null;
	private TextView winger = null;
	private TextView passing = null;
	private TextView scoring = null;
	private TextView set_pieces = null;
	private TextView namestr = null;
	
	// Different imageviews
	private ImageView keeperprogress = null;
	private ImageView defendingprogress = null;
	private ImageView playmakingprogress = null;
	private ImageView wingerprogress = null;;
	private ImageView passingprogress = null;
	private ImageView scoringprogress = null;
	private ImageView set_piecesprogress = null;
	private ImageView CardsImage = null;
	private ImageView flag = null;
	
	// Progress dialog
	private ProgressDialog progDailog;
	
	// Database strings
	private String query;
	/**
	 * Assigned anew each time createTable runs; readData and the fetch thread use whichever
	 * instance is current when they run.
	 */
	public DBHandler db;
	
	// Handler
    private Handler handler = new Handler() {
        // Message 0 rebuilds the whole screen from the ViewPlayers table, message 1 comes from a
        // failed fetch. The handler belongs to the thread that built the activity, so this body
        // runs on the UI thread.
        public void handleMessage(Message msg) {
            // A failed fetch arrives as what == 1 and skips readData, so the screen switches to
            // the empty layout instead of being rebuilt.
            if (msg.what == 1) {
                notAuthed();
                return;
            }
            try {
            // Only the IOException that readData declares is caught here; unchecked exceptions
            // raised while reading the row leave handleMessage.
            readData();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
        }
    };
    
	private HashMap<String, String> temp;
	
	// Preferences
	public SharedPreferences prefs;
	
	// DataRetriever
	private DataRetriever DR;
	
	// OAuth settings
	private static String consumerKey = "YOUR_CONSUMER_KEY";
	private static String consumerSecret = "YOUR_CONSUMER_SECRET";
	private OAuthConsumer consumer = new DefaultOAuthConsumer(consumerKey, consumerSecret);
	
	// Variables needed
	private String playerid;
	
	// Settings of XML document
	Document doc = null;
	Element root = null;
	Element player = null;
	Element Firstname = null;
	Element Lastname = null;
	Element Country = null;
	Element Years = null;
	Element Days = null;
	Element Form = null;
	Element PlayerSkills = null;
	Element Stamina = null;
	Element TrainerData = null;
	Element Trainerskill = null;
	Element Trainerskill2 = null;
	Element Trainerskill3 = null;
	Element Trainerskill4 = null;
	Element Trainerskill5 = null;
	Element Trainerskill6 = null;
	Element OwningTeam = null;
	Element Owner = null;
	Element TSI = null;
	Element Wage = null;
	Element Warnings = null;
	Element KeeperSkill = null;
	Element PlaymakerSkill = null;
	Element ScorerSkill = null;
	Element PassingSkill = null;
	Element WingerSkill = null;
	Element DefenderSkill = null;
	Element SetPiecesSkill = null;
	Element Cards = null;
	
    @Override
	public void onCreate(Bundle savedInstanceState)
     {
           // requestWindowFeature must run before setContentView, because Android rejects feature
           // requests once content is set; setFeatureInt then installs the custom title layout
           // that holds the title views looked up below.
           super.onCreate(savedInstanceState);
           
           // Make window with custom title possible
           requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
           setContentView(R.layout.player_details);
           getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
           
           // Get player ID
           prefs = getBaseContext().getSharedPreferences("your_app_prefs", Context.MODE_PRIVATE);
           // The id always comes from the "trainer_id" preference, whichever screen opened this
           // one; "none" is the fallback that readData checks for before querying.
           playerid = prefs.getString("trainer_id", "none");
       	   Log.d("PlayerID: ",""+playerid);
	 	   // The table must exist and db must be assigned before message 0 is handled, since
	 	   // readData queries it straight away.
	 	   createTable();
           
           // Set up the DataRetriever
           DR = new DataRetriever(this);
           
       	// Buttons for the title bar
			final ImageButton home = (ImageButton) findViewById(R.id.title_home_button);
			ImageView homesep = (ImageView) findViewById(R.id.title_home_button_sep);
			final TextView title = (TextView) findViewById(R.id.title_text);
			final TextView text_title = (TextView) findViewById(R.id.text_title);

			title.setVisibility(View.GONE);
			text_title.setVisibility(View.VISIBLE);
			// The "activity" extra picks the title text and the home button target: a value
			// containing "trainer" gives the trainer title and ZenlaliaHattrickManager, any other
			// value gives ViewPlayers. Without the extra the title keeps its layout text, and home
			// still goes to ViewPlayers.
			final String activity = getIntent().getStringExtra("activity");

			if (activity != null) {
				if (activity.contains("trainer")) {
					text_title.setText(getResources().getString(R.string.trainer));
				} else {
					text_title.setText(getResources().getString(R.string.players));
				}
			}
			
			homesep.setVisibility(View.VISIBLE);
			home.setVisibility(View.VISIBLE);
			
			home.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (activity != null) {
						if (activity.contains("trainer")) {
							Log.d("Training", "Training");
							Intent myIntent3 = new Intent(ViewPlayerDetails.this,
									ZenlaliaHattrickManager.class);
							ViewPlayerDetails.this.startActivity(myIntent3);
						} else {
							Intent myIntent4 = new Intent(ViewPlayerDetails.this,
									ViewPlayers.class);
							ViewPlayerDetails.this.startActivity(myIntent4);
						}
					} else {

						Intent myIntent4 = new Intent(ViewPlayerDetails.this,
								ViewPlayers.class);
						ViewPlayerDetails.this.startActivity(myIntent4);
					}
					// finish closes this screen after the next one starts, so pressing back there
					// does not return here.
					finish();
				}
			});

          
          // Player details textviews
          namestr = (TextView) findViewById(R.id.name);
          
     	  age = (TextView) findViewById(R.id.age);
          // Player form
          form = (TextView) findViewById(R.id.form);
          // Stamina
          stamina = (TextView) findViewById(R.id.stamina);
 
          trainerskill = (TextView) findViewById(R.id.trainerskill);
          trainerskill2 = (TextView) findViewById(R.id.trainerskill2);
          trainerskill3 = (TextView) findViewById(R.id.trainerskill3);
          trainerskill4 = (TextView) findViewById(R.id.trainerskill4);
          
          exp = (TextView) findViewById(R.id.exp);
          leader = (TextView) findViewById(R.id.leader);
          owner = (TextView) findViewById(R.id.owner);
          tsi = (TextView) findViewById(R.id.tsi);
          wage = (TextView) findViewById(R.id.wage);
          warnings = (TextView) findViewById(R.id.warnings);
          keeper = (TextView) findViewById(R.id.keeper);
          defending = (TextView) findViewById(R.id.defending);
          playmaking = (TextView) findViewById(R.id.playmaking);
          winger = (TextView) findViewById(R.id.winger);
          passing = (TextView) findViewById(R.id.passing);
          scoring = (TextView) findViewById(R.id.scoring);
          set_pieces = (TextView) findViewById(R.id.set_pieces);
          keeperprogress = (ImageView) findViewById(R.id.keeperprogress);
          defendingprogress = (ImageView) findViewById(R.id.defendingprogress);
          playmakingprogress = (ImageView) findViewById(R.id.playmakingprogress);
          wingerprogress = (ImageView) findViewById(R.id.wingerprogress);
          passingprogress = (ImageView) findViewById(R.id.passingprogress);
          scoringprogress = (ImageView) findViewById(R.id.scoringprogress);
          set_piecesprogress = (ImageView) findViewById(R.id.set_piecesprogress);
          CardsImage = (ImageView) findViewById(R.id.cards);
          flag = (ImageView) findViewById(R.id.flag);
          
          // Progress dialog for retrieving data
      	  progDailog = ProgressDialog.show(this, "", getResources().getString(R.string.retrieving) , true);
	 	  // The dialog was created just above, before this thread starts, so progDailog is never
	 	  // null when readData later dismisses it.
	 	  new Thread() {
	         public void run() {
					// This thread only posts an empty message. readData runs in the handler on the
					// main thread, where the views may be touched, and dismisses the dialog once
					// nothing is left to fetch.
					handler.sendEmptyMessage(0);
	            }
	 	  }.start();
	 	  
	 	// The ad view is hidden when the installed package name contains "donation" and shown
	 	// otherwise.
	 	AdView adView = (AdView) findViewById(R.id.ad);
		adView.requestFreshAd();
		
		PackageInfo pinfo = null;
		try {
			 pinfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			
			e1.printStackTrace();
		}
			if (pinfo.packageName.contains("donation")) {
				adView.setVisibility(View.GONE);
			} else {
				adView.setVisibility(View.VISIBLE);
			}
     }
    
	/**
	 * Back leads to ZenlaliaHattrickManager only when the "activity" preference equals "training",
	 * and to ViewPlayers otherwise; unlike the title button, it reads preferences, not the intent
	 * extra. Returning true stops the default back handling, and other keys pass to the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
 		   if("training".equals(prefs.getString("activity", "none")))
 		   {
 			   //Back to training
 			   Log.d("Training", "Training");
          	   Intent myIntent3 = new Intent(this, ZenlaliaHattrickManager.class);
         	   startActivity(myIntent3);
 		   }
 		   else
 		   {
 			  //Back to players
     		  Intent myIntent4 = new Intent(this, ViewPlayers.class);
         	  startActivity(myIntent4);
 		   }
        	  finish();
        	  return true;
        }
        else{
        	return super.onKeyDown(keyCode, event);
        }
	}
    
    /**
     * SELECT * returns columns in this order, so readData's numeric indexes depend on it: 2 is
     * playername, 24 CountryID, 27 Cards, 29 to 36 stamina and the skills, 37 Owner and 38
     * TrainerSkill. Every column is TEXT, so levels are parsed with Integer.valueOf, and adding or
     * moving a column shifts all those indexes.
     */
    static final String CREATE_TABLE = "CREATE TABLE if not exists ViewPlayers (id TEXT, playernumber TEXT, playername TEXT, fetchdate TEXT, Age TEXT, AgeDays TEXT, " +
 		  	"TSI TEXT, PlayerForm TEXT, Statement TEXT, Experience TEXT, Leadership TEXT, Salary TEXT, IsAbroad TEXT," +
 		  	" Agreeability TEXT, Aggressiveness TEXT, Honesty TEXT, LeagueGoals TEXT, CupGoals TEXT, FriendliesGoals TEXT, CareerGoals TEXT, CareerHattricks TEXT," +
 		  	" Specialty TEXT, TransferListed TEXT, NationalTeamID TEXT, CountryID TEXT, Caps TEXT, CapsU20 TEXT," +
 		  	" Cards TEXT, InjuryLevel TEXT, StaminaSkill TEXT, KeeperSkill TEXT, PlaymakerSkill TEXT, ScorerSkill TEXT," +
 		  	" PassingSkill TEXT, WingerSkill TEXT, DefenderSkill TEXT, SetPiecesSkill TEXT, Owner TEXT, TrainerSkill TEXT, PlayerCategoryId TEXT)";

    /**
     * Each call builds a new DBHandler and opens it; "if not exists" lets this run on an existing
     * table or again after a drop.
     */
    private void createTable(){
    	db = new DBHandler(this,CREATE_TABLE);
    	db.openDatabase();
    	db.createTable();
    	Log.d("Zenlalia:", "ViewPlayers DB Created!");
    }
    
    public void run() {
		// do Nothing for the moment
	}
    
    /**
     * Runs on the UI thread through the handler. It either fills every view from the player's
     * stored row, or, when no row matches, starts one background fetch and returns with the dialog
     * still up so the handler can call back in.
     */
    public void readData() throws IOException{
    	
    	// The stored level is the index: form, leadership and trainer skill must be 0 to 8 to fit
    	// this 9-entry array.
    	String[] trainerskills = {getResources().getString(R.string.non_existent),
		getResources().getString(R.string.disastrous),
		getResources().getString(R.string.wretched),
		getResources().getString(R.string.poor),
		getResources().getString(R.string.weak),
		getResources().getString(R.string.inadequate),
		getResources().getString(R.string.passable),
		getResources().getString(R.string.solid),
		getResources().getString(R.string.excellent)};
    		     	
    	// 21 entries, so experience, stamina and the seven skills must be stored as 0 to 20; for
    	// example, a KeeperSkill of "7" shows the eighth word, R.string.solid.
    	String[] playerabilities = {getResources().getString(R.string.non_existent),
		getResources().getString(R.string.disastrous),
		getResources().getString(R.string.wretched),
		getResources().getString(R.string.poor),
		getResources().getString(R.string.weak),
		getResources().getString(R.string.inadequate),
		getResources().getString(R.string.passable),
		getResources().getString(R.string.solid),
		getResources().getString(R.string.excellent),
		getResources().getString(R.string.formidable),
		getResources().getString(R.string.outstanding),
		getResources().getString(R.string.brilliant),
		getResources().getString(R.string.magnificent),
		getResources().getString(R.string.world_class),
		getResources().getString(R.string.supernatural),
		getResources().getString(R.string.titanic),
		getResources().getString(R.string.extra_terrestrial),
		getResources().getString(R.string.mythical),
		getResources().getString(R.string.magical),
		getResources().getString(R.string.utopian),
		getResources().getString(R.string.divine)};
    	
    	// Agreeability, Aggressiveness and Honesty each have six words, so columns 13, 14 and 15
    	// must hold 0 to 5.
    	String[] Agreeability = {getResources().getString(R.string.nasty_fellow),
		getResources().getString(R.string.controversial_person),
		getResources().getString(R.string.pleasant_guy),
		getResources().getString(R.string.sympathetic_guy),
		getResources().getString(R.string.popular_guy),
		getResources().getString(R.string.beloved_team_member)};
    	
    	String[] Aggressiveness = {getResources().getString(R.string.tranquil),
		getResources().getString(R.string.calm),
		getResources().getString(R.string.balanced),
		getResources().getString(R.string.temperamental),
		getResources().getString(R.string.fiery),
		getResources().getString(R.string.unstable)};
    	
    	String[] Honesty = {getResources().getString(R.string.infamous),
		getResources().getString(R.string.dishonest),
		getResources().getString(R.string.honest),
		getResources().getString(R.string.upright),
	 	getResources().getString(R.string.righteous),
		getResources().getString(R.string.saintly)};
    	 	
       	// With the default id "none" from onCreate, this block is skipped and the dialog is simply
       	// dismissed.
       	if(playerid != "none"){
       		Cursor result;
    		
       	// Quote the id so it is always treated as a single SQL string value
       	final String query = "SELECT * from ViewPlayers where id = '" + String.valueOf(playerid).replace("'", "''") + "'";
       	// The cursor covers every row with this id, and its count decides between showing data and
       	// fetching.
       	result = db.onSelect(query);
       	if( result.getCount() > 0){
       	Log.d("count", "" + result.getCount() );
        // Each pass writes the same views, so with several matching rows the values read last stay
        // on screen.
        for(int i = 0; i<result.getCount();i++){
          namestr.setText(result.getString(2));
          // CountryID picks the flag drawable; see flag for the fallback.
          flag.setImageBitmap(flag(result.getString(24)));
          // Age and AgeDays are shown as stored: "21" and "45" give 21, the years string, 45 and
          // the days string.
          age.setText(result.getString(4) + " " + getResources().getString(R.string.years) + " " + result.getString(5) + " " + getResources().getString(R.string.days));
          // Html.fromHtml renders the <b> tags, so each label shows bold before its value.
          form.setText(Html.fromHtml("<b>"+getResources().getString(R.string.form)+ "</b> " + trainerskills[Integer.valueOf(result.getString(7))] ));
          stamina.setText(Html.fromHtml("<b>"+getResources().getString(R.string.stamina)+ "</b> "+playerabilities[Integer.valueOf(result.getString(29))]));
          
          // No trainerdata 
          try{
          // A TrainerSkill holding the literal "geen", or any value Integer.valueOf cannot parse
          // (caught below), hides all four trainer lines.
          if(!result.getString(38).equals("geen"))
          {
          trainerskill.setText(Html.fromHtml("<b>"+getResources().getString(R.string.trainerskill)+ "</b> "+ trainerskills[Integer.valueOf(result.getString(38))]));
          trainerskill2.setText(Html.fromHtml("<b>"+getResources().getString(R.string.gentleness)+ "</b> "+Agreeability[Integer.valueOf(result.getString(13))]));
          trainerskill3.setText(Html.fromHtml("<b>"+getResources().getString(R.string.aggressiveness)+ "</b> "+ Aggressiveness[Integer.valueOf(result.getString(14))]));
          trainerskill4.setText(Html.fromHtml("<b>"+getResources().getString(R.string.honesty)+ "</b> "+Honesty[Integer.valueOf(result.getString(15))]));
          }
          else{
              trainerskill.setVisibility(View.GONE);
              trainerskill2.setVisibility(View.GONE);
              trainerskill3.setVisibility(View.GONE);
              trainerskill4.setVisibility(View.GONE);
          }
          }
          catch (NumberFormatException e){
              // Same hiding as the "geen" case; a bad value in column 13, 14 or 15 also lands
              // here, after the lines before it were already set.
              trainerskill.setVisibility(View.GONE);
              trainerskill2.setVisibility(View.GONE);
              trainerskill3.setVisibility(View.GONE);
              trainerskill4.setVisibility(View.GONE);
          }
          

          
          // Leadership uses the 9-word trainer scale, while experience uses the 21-word ability
          // scale.
          exp.setText(Html.fromHtml("<b>"+getResources().getString(R.string.experience)+ "</b> " + playerabilities[Integer.valueOf(result.getString(9))]));
          leader.setText(Html.fromHtml("<b>"+getResources().getString(R.string.leadership)+ "</b> " + trainerskills[Integer.valueOf(result.getString(10))]));
          owner.setText(Html.fromHtml("<b>"+getResources().getString(R.string.owner)+ "</b> " + result.getString(37)));
          tsi.setText(Html.fromHtml("<b>"+getResources().getString(R.string.tsi)+ "</b> " + result.getString(6)));
          // Salary is shown without its last character; see checkLength.
          wage.setText(Html.fromHtml("<b>"+getResources().getString(R.string.wage)+ "</b> " + checkLength(result.getString(11))));
          warnings.setText(Html.fromHtml("<b>"+getResources().getString(R.string.warnings)+ "</b> " + result.getString(27)));
          // Each skill takes its bar bitmap and its word from the same column, so one value from 0
          // to 20 must work as both a drawable suffix and an array index.
          keeperprogress.setImageBitmap(progressbar(result.getString(30)));
          keeper.setText(Html.fromHtml("<b>"+getResources().getString(R.string.keeper)+ "</b> "+ playerabilities[Integer.valueOf(result.getString(30))]));
          defendingprogress.setImageBitmap(progressbar(result.getString(35)));
          defending.setText(Html.fromHtml("<b>"+getResources().getString(R.string.defending)+ "</b> " + playerabilities[Integer.valueOf(result.getString(35))]));
          playmakingprogress.setImageBitmap(progressbar(result.getString(31)));
          playmaking.setText(Html.fromHtml("<b>"+getResources().getString(R.string.playmaking)+ "</b> " + playerabilities[Integer.valueOf(result.getString(31))]));
          wingerprogress.setImageBitmap(progressbar(result.getString(34)));
          winger.setText(Html.fromHtml("<b>"+getResources().getString(R.string.winger)+ "</b> " + playerabilities[Integer.valueOf(result.getString(34))]));
          passingprogress.setImageBitmap(progressbar(result.getString(33)));
          passing.setText(Html.fromHtml("<b>"+getResources().getString(R.string.passing)+ "</b> " + playerabilities[Integer.valueOf(result.getString(33))]));
          scoringprogress.setImageBitmap(progressbar(result.getString(32)));
          scoring.setText(Html.fromHtml("<b>"+getResources().getString(R.string.scoring)+ "</b> " + playerabilities[Integer.valueOf(result.getString(32))]));
          set_piecesprogress.setImageBitmap(progressbar(result.getString(36)));
          set_pieces.setText(Html.fromHtml("<b>"+getResources().getString(R.string.set_pieces)+ "</b> " + playerabilities[Integer.valueOf(result.getString(36))]));
          
          // Column 27 maps 1, 2 and 3 to the yellow, two-yellow and red images, and 0 hides the
          // image; any other value leaves the image as the layout set it.
          if(result.getString(27).equals("1"))
          {
          CardsImage.setVisibility(View.VISIBLE);
          CardsImage.setImageResource(R.drawable.yellow);
          }
          else if(result.getString(27).equals("2"))
          {
          CardsImage.setVisibility(View.VISIBLE);
          CardsImage.setImageResource(R.drawable.dual_yellow);
          }
          else if(result.getString(27).equals("3"))
          {
          CardsImage.setVisibility(View.VISIBLE);
          CardsImage.setImageResource(R.drawable.red);
          }
          else if(result.getString(27).equals("0") )
          {
          CardsImage.setVisibility(View.GONE);
          }
        }
       	}
		else
		{
			// No row for this id: the table is dropped and rebuilt empty before the fetch, so rows
			// from an earlier fetch are cleared.
			db.deleteTable("ViewPlayers");
			createTable();
			result.close();
			new Thread() {
				public void run() {
			try {
				// The fetch runs on this worker thread; its outcome reaches the UI only as handler
				// message 0 or 1, or by dismissing the dialog.
				DR.setPlayersData();
			} catch (OAuthMessageSignerException e) {
				// A signing, expectation, communication, I/O or XML parse failure all lead to the
				// same not-authorised dialog, shown on the UI thread through message 1.
				handler.sendEmptyMessage(1);
			} catch (OAuthExpectationFailedException e) {
				handler.sendEmptyMessage(1);
			} catch (OAuthCommunicationException e) {
				handler.sendEmptyMessage(1);
			} catch (JDOMException e) {
				handler.sendEmptyMessage(1);
			} catch (IOException e) {
				handler.sendEmptyMessage(1);
			}
				// Reads again only when the fetched players hold this id; else the screen stays
				// empty.
				if (db.count(query) > 0) handler.sendEmptyMessage(0); else progDailog.dismiss();
				}
			}.start();
			// Returning here skips the dismiss at the end, so the dialog stays up while the fetch
			// runs.
			return;
		}
       	// The cursor is closed once the views are filled; in the empty case it was closed above,
       	// before the fetch.
       	result.close();
    }
       	progDailog.dismiss();
    }
    
    /**
     * Called on the UI thread for message 1. It replaces the whole layout with R.layout.leeg, so
     * the detail views bound in onCreate leave the screen, then shows a one-button dialog.
     */
    public void notAuthed() {
		progDailog.dismiss();
		setContentView(R.layout.leeg);
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setIcon(R.drawable.icon);
		alertbox.setTitle("Zenlalia");
		alertbox.setMessage(getResources().getString(R.string.not_authed));
		alertbox.setNeutralButton("Ok",
           new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					try
					{
					// Stores "authed" as "no" in the same preferences file onCreate reads, then
					// closes the screen; any exception in this step is dropped silently.
					SharedPreferences settings = getBaseContext().getSharedPreferences("your_app_prefs", Context.MODE_PRIVATE);
	                SharedPreferences.Editor editor = settings.edit();      
	                editor.putString("authed", "no");
	                editor.commit();
					finish();
					}catch (Exception e) {}	
				}
			});
           
		  alertbox.show();
	} 
    
    /**
     * Drops the last character of a value longer than one; for example "12000" becomes "1200",
     * while a one-character value such as "5", or an empty string, becomes "0".
     */
    private String checkLength(String l){
    	if(l.length() > 1)
    	{
    		return l.substring(0,l.length()-1);
    	}
    	else
    	{
    		return "0";
    	}
    }
    
    private Bitmap progressbar(String skill){
    	// Looks the drawable up by name, so skill "7" resolves progress7 in this package. Each
    	// stored level needs a matching drawable, because the result is passed to toString in the
    	// log call below.
    	Bitmap b = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("progress"+skill, "drawable", getPackageName()));
    	Log.d("skill", skill);
    	Log.d("b", b.toString());
    	return b;
    }
    
    /**
     * Tries the drawable named "flag" plus the country id, so "5" gives flag5, and falls back to
     * flag82 when that decode returns null.
     */
    private Bitmap flag(String nm){
    	Bitmap b;
    	// This first decode only tests the name; on success the same resource is decoded a second
    	// time for the returned bitmap.
    	if(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("flag"+nm, "drawable", getPackageName())) != null)
    	{
    	 b = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("flag" + nm, "drawable", getPackageName()));
    	 return b;
    	}
    	else
    	{
    	b = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("flag82", "drawable", getPackageName()));
    	return b;
    	}
    }
    
    /**
     * Reads the stream to its end into one string. readLine strips line breaks, so lines are
     * joined with no separator, and closing the reader also closes the given stream.
     */
    private String readRequest(InputStream inputStream) throws IOException {

        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream), 8192);
        StringBuffer response = new StringBuffer();
        String inputLine;

        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }

        in.close();
        return response.toString();
    }
    
	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.fansmenu, menu);
	    return true;
	  }
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) { 
		     // Only R.id.terug is handled, going to ZenlaliaHattrickManager and closing this
		     // screen; false is returned for every item.
		     switch (item.getItemId()) {
		     case R.id.terug:
	    	      Intent myIntent4 = new Intent(this, ZenlaliaHattrickManager.class);
	    	      startActivity(myIntent4);
	    	      finish();
		      break;
		    }
		     return false; 
		    }
	
	/**
	 * True when an active network exists and is connected or connecting; getActiveNetworkInfo
	 * gives null when no network is active, which yields false.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    return netInfo != null && netInfo.isConnectedOrConnecting();
	}
}
