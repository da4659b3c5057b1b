/*
 * Shows a team's training status: coach, training type and level, stamina share, team spirit,
 * confidence and experience in ten formations. The data comes from a local ViewTraining table, and
 * DataRetriever fills that table when it is empty. onCreate binds the views, creates the table,
 * shows a progress dialog and posts message 0 to the handler, which runs readData on the main
 * thread. readData either renders the cached row or starts a worker that fetches, then posts 0
 * again on success or 1 on failure, and message 1 leads to notAuthed. The db field, the progress
 * dialog and the "your_app_prefs" preferences file are shared by these steps, so
 * createTableTraining must run before the first message is handled.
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
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.admob.android.ads.AdView;

import java.io.IOException;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

public class ViewTraining extends Activity implements Runnable {
	
	private static String consumerKey = "YOUR_CONSUMER_KEY";
	private static String consumerSecret = "YOUR_CONSUMER_SECRET";

	private ProgressDialog progDailog;
	private AdView adView;

	/**
	 * Built when the activity instance is constructed, from the two static strings above.
	 */
	private OAuthConsumer consumer = new DefaultOAuthConsumer(consumerKey,
			consumerSecret);
	
	/**
	 * Bound in onCreate and written by readData, each with a bold label; the exp views hold one
	 * formation each, named by its digits.
	 */
	private TextView morale, selfconfidence, trainername, trainingtype, traininglevel, staminatrainingpart, fetchdate, exp550, exp541, exp532, exp523, exp451, exp442, exp433, exp352, exp343, exp253;	
	private DataRetriever DR;
	String trainerIdstr ="";
	Document doc = null; Element root = null, team = null, trainingLevel = null, staminaTrainingPart = null,
			trainingType = null, trainer = null, trainerId = null, trainerName = null, Morale = null, selfConfidence = null,
			fetchDate = null, Exp550 = null, Exp541 = null, Exp532 = null, Exp523 = null, Exp451 = null, Exp442 = null, Exp433 = null,
					Exp352 = null, Exp343 = null, Exp253 = null;

	/**
	 * Read in onCreate to decide whether the event button is shown.
	 */
	public SharedPreferences prefs;

	/**
	 * Set only by createTableTraining; readData and the fetch path both depend on it being open.
	 */
	public DBHandler db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay first.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 

		setContentView(R.layout.training);
		// Installs the custom title layout; it only works after setContentView and the feature
		// request above.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
		prefs = this.getBaseContext().getSharedPreferences("your_app_prefs",	Activity.MODE_PRIVATE);

		DR = new DataRetriever(this);

		traininglevel = (TextView) findViewById(R.id.traininglevel);
		staminatrainingpart = (TextView) findViewById(R.id.staminatrainingpart);
		trainingtype = (TextView) findViewById(R.id.trainingtype);
		trainername = (TextView) findViewById(R.id.trainername);
		morale = (TextView) findViewById(R.id.morale);
		selfconfidence = (TextView) findViewById(R.id.selfconfidence);
		fetchdate = (TextView) findViewById(R.id.fetchdate);
		
		exp550 = (TextView) findViewById(R.id.exp550);
		exp541 = (TextView) findViewById(R.id.exp541);
		exp532 = (TextView) findViewById(R.id.exp532);
		exp523 = (TextView) findViewById(R.id.exp523);
		exp451 = (TextView) findViewById(R.id.exp451);
		exp442 = (TextView) findViewById(R.id.exp442);
		exp433 = (TextView) findViewById(R.id.exp433);
		exp352 = (TextView) findViewById(R.id.exp352);
		exp343 = (TextView) findViewById(R.id.exp343);
		exp253 = (TextView) findViewById(R.id.exp253);
		
		// Runs before the handler message is posted, so the table exists by the time readData
		// queries it.
		createTableTraining();

		ImageButton home = (ImageButton) findViewById(R.id.title_home_button);		
		ImageView homesep = (ImageView) findViewById(R.id.title_home_button_sep);

		ImageView evb = (ImageView) findViewById(R.id.eventviewbutton);

		TextView text_title = (TextView)findViewById(R.id.text_title);		
		TextView title_text = (TextView)findViewById(R.id.title_text);
		// The shared title layout holds two title views; this screen hides one and puts its own
		// title in the other.
		title_text.setVisibility(View.GONE);
		text_title.setVisibility(View.VISIBLE);
		text_title.setText(getResources().getString(R.string.training));

		homesep.setVisibility(View.VISIBLE);
		home.setVisibility(View.VISIBLE);


		// Uses contains rather than equals, so any stored string holding "True" passes, and the
		// "none" default fails both tests; otherwise the button keeps the visibility the layout
		// gives it.
		if ((prefs.getString("supporter", "none").contains("True"))
				|| (prefs.getString("team_id", "none").contains("147677"))) {
			evb.setVisibility(View.VISIBLE);
		}


		evb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent4 = new Intent(ViewTraining.this,
						ViewTrainingEvents.class);
				startActivity(myIntent4);
			}
		});

		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// The final true makes the dialog indeterminate; it stays up until readData or notAuthed
		// dismisses it.
		progDailog = ProgressDialog.show(ViewTraining.this, "",
				getResources().getString(R.string.retrieving), true);
		// handleMessage runs on the thread that created the handler, which is the main thread
		// here, so readData runs there; a fetch it needs runs on a worker of its own. The dialog
		// is dismissed once the training is shown, or by notAuthed.
		new Thread() {
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}.start();

		adView = (AdView) findViewById(R.id.ad);		
		adView.requestFreshAd();
		// Stays null if the package lookup fails, and the check below reads it either way.
		PackageInfo pinfo = null;
		try {
			pinfo =  getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// The donation build shows no ads
		if(pinfo.packageName.contains("donation"))
			adView.setVisibility(View.GONE);
		else
			adView.setVisibility(View.VISIBLE);

	}

	/**
	 * Uses CREATE TABLE IF NOT EXISTS, so repeated visits keep earlier rows and the cache survives
	 * between screens. The 18 text columns are read by index in readData, not by name, so
	 * inserting or reordering columns here shifts every index there.
	 */
	private void createTableTraining() {
		String query = "CREATE TABLE if not exists ViewTraining (name TEXT, morale TEXT, selfconfidence TEXT, trainingtype TEXT, staminatrainingpart TEXT, traininglevel TEXT, " +
				"exp550 TEXT, exp550541 TEXT, exp550532 TEXT, exp550523 TEXT, exp550451 TEXT, exp550442 TEXT, exp550433 TEXT, exp550352 TEXT, exp550343 TEXT, exp550253 TEXT, fetchdate TEXT, trainerid TEXT)";

		db = new DBHandler(this, query);

		db.openDatabase();
		db.createTable();
		
		Log.d("Zenlalia:", "ViewTraining DB Created!");
	}

	/**
	 * Every message first asks for a fresh ad. Exceptions from readData are only printed, so on
	 * that path the progress dialog is never dismissed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adView.requestFreshAd();
			// Message 1 comes from a failed fetch.
			if (msg.what == 1) {
				notAuthed();
				return;
			}
			try {
				readData();
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OAuthMessageSignerException e) {
				e.printStackTrace();
			} catch (OAuthExpectationFailedException e) {
				e.printStackTrace();
			} catch (OAuthCommunicationException e) {
				e.printStackTrace();
			} catch (JDOMException e) {
				e.printStackTrace();
			}				
		}
	};

	@Override
	public void run() {
	}	

	/**
	 * Turns the cached row's stored codes into localized labels. If the table is empty, it hands
	 * off to a background fetch that reruns this method through the handler.
	 */
	public void readData() throws IOException, OAuthMessageSignerException, OAuthExpectationFailedException, OAuthCommunicationException, JDOMException {

		// A stored training code indexes this array directly, with slot 1 left blank; for example
		// "2" gives set pieces. A code above 12 or a non-numeric value throws and is not caught
		// here.
		String[] trType = new String[] {getResources().getString(R.string.general_form),"",getResources().getString(R.string.set_pieces),
				getResources().getString(R.string.defending),getResources().getString(R.string.scoring),
				getResources().getString(R.string.crossing_winger),getResources().getString(R.string.shooting),
				getResources().getString(R.string.short_passes),getResources().getString(R.string.playmaking),
				getResources().getString(R.string.goalkeeping),getResources().getString(R.string.through_passes),
				getResources().getString(R.string.defensive_positions),getResources().getString(R.string.wing_attacks)};
		// Experience codes 0 to 10; slots 1 and 2 are blank, so for example "3" shows poor and "7"
		// shows solid.
		String[] expStat = new String[] {getResources().getString(R.string.not_available),"","",getResources().getString(R.string.poor),
				getResources().getString(R.string.weak),getResources().getString(R.string.inadequate),
				getResources().getString(R.string.passable),getResources().getString(R.string.solid),getResources().getString(R.string.excellent),
				getResources().getString(R.string.formidable),getResources().getString(R.string.outstanding)};
		// Team spirit codes 0 to 10, for example "5" shows calm.
		String[] teamSpirit = new String[] {getResources().getString(R.string.like_the_cold_war),getResources().getString(R.string.murderous),
				getResources().getString(R.string.furious),getResources().getString(R.string.irritated),getResources().getString(R.string.composed),
				getResources().getString(R.string.calm),getResources().getString(R.string.content),getResources().getString(R.string.satisfied),
				getResources().getString(R.string.delirious),getResources().getString(R.string.walking_on_clouds),
				getResources().getString(R.string.paradise_on_earth)};
		// Confidence codes 0 to 9, for example "4" shows decent.
		String[] confidence = new String[] {getResources().getString(R.string.non_existent),getResources().getString(R.string.disastrous),
				getResources().getString(R.string.wretched),getResources().getString(R.string.poor),getResources().getString(R.string.decent),
				getResources().getString(R.string.strong),getResources().getString(R.string.wonderful),
				getResources().getString(R.string.slightly_exaggerated),getResources().getString(R.string.exaggerated),
				getResources().getString(R.string.completely_exaggerated)};
		
		String query3 = "SELECT * from ViewTraining";				
		
		
		// Column indexes below follow the column order in createTableTraining: 0 name, 1 morale, 2
		// selfconfidence, 3 trainingtype, 4 staminatrainingpart, 5 traininglevel, 6 to 15 the
		// formations, 16 fetchdate, 17 trainerid.
		Cursor result = db.onSelect(query3);
		if(result.getCount()>0) {
			Log.d("Columns: ", "" + result.getColumnCount());
			Log.d("rows", "" + result.getCount());	
			
			// Each pass writes the same views and the same trainer_id preference, so the values
			// read last are the ones left showing.
			for(int i=0;i<result.getCount();i++) {
				
				// A non-numeric value such as an empty string makes Integer.valueOf throw
				// NumberFormatException, which falls back to the non_existent label.
				try {
					morale.setText(Html.fromHtml("<b>"+ getResources().getString(R.string.team_spirit) +"</b> " + teamSpirit[Integer.valueOf(result.getString(1))]));
				} catch (NumberFormatException e) {
					morale.setText(Html.fromHtml("<b>"+ getResources().getString(R.string.team_spirit) +"</b> " +  getResources().getString(R.string.non_existent)));
					
				}
				try {
					selfconfidence.setText(Html.fromHtml("<b>"+ getResources().getString(R.string.confidence)+"</b> " + confidence[Integer.valueOf(result.getString(2))]));
				} catch (NumberFormatException e) {
					selfconfidence.setText(Html.fromHtml("<b>"+ getResources().getString(R.string.confidence) +"</b> " + getResources().getString(R.string.non_existent)));
				}
				// Unlike morale and confidence, there is no fallback here, so a non-numeric
				// training code propagates out of readData.
				trainingtype.setText(Html.fromHtml("<b>"+ getResources().getString(R.string.training_type)+"</b> " +  trType[Integer.valueOf(result.getString(3))]));
				
				// Level and stamina share are shown as their stored text followed by a percent
				// sign, with no parsing.
				traininglevel.setText(Html.fromHtml("<b>"+ getResources().getString(R.string.training_level) +"</b> "+  (result.getString(5))+"%"));
				
				fetchdate.setText(getResources().getString(R.string.last_updated) + " " + result.getString(16));
				
				
				trainername.setText(Html.fromHtml("<b>"+ getResources().getString(R.string.coach) +"</b> "+  result.getString(0)));
				staminatrainingpart.setText(Html.fromHtml("<b>"+ getResources().getString(R.string.stamina_training_share)+"</b> "+  (result.getString(4))+"%"));

				// Columns map 6 to 5-5-0, 7 to 5-4-1, 8 to 5-3-2, 9 to 5-2-3, 10 to 4-5-1, 11 to
				// 4-4-2, 12 to 4-3-3, 13 to 3-5-2, 14 to 3-4-3 and 15 to 2-5-3, although the
				// statements here run in a different order.
				exp532.setText(Html.fromHtml("<b>5-3-2: </b>" + expStat[Integer.valueOf(result.getString(8))]));
				exp541.setText(Html.fromHtml("<b>5-4-1: </b>" +  expStat[Integer.valueOf(result.getString(7))]));
				exp550.setText(Html.fromHtml("<b>5-5-0: </b>" +   expStat[Integer.valueOf(result.getString(6))]));
				exp343.setText(Html.fromHtml("<b>3-4-3: </b>" +   expStat[Integer.valueOf(result.getString(14))]));
				exp352.setText(Html.fromHtml("<b>3-5-2: </b>" +   expStat[Integer.valueOf(result.getString(13))]));
				exp253.setText(Html.fromHtml("<b>2-5-3: </b>" +   expStat[Integer.valueOf(result.getString(15))]));
				exp433.setText(Html.fromHtml("<b>4-3-3: </b>" +  expStat[Integer.valueOf(result.getString(12))]));
				exp442.setText(Html.fromHtml("<b>4-4-2: </b>" +   expStat[Integer.valueOf(result.getString(11))]));
				exp523.setText(Html.fromHtml("<b>5-2-3: </b>" +   expStat[Integer.valueOf(result.getString(9))]));
				exp451.setText(Html.fromHtml("<b>4-5-1: </b>" +   expStat[Integer.valueOf(result.getString(10))]));
				
				// Writes to the same preferences file as onCreate and notAuthed; commit stores the
				// value synchronously.
				SharedPreferences settings = this.getBaseContext().getSharedPreferences("your_app_prefs", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("trainer_id", result.getString(17));			
				editor.commit();
			}
			// Only the cached path dismisses here; the fetch path leaves the dialog up until this
			// method runs again or notAuthed runs.
			progDailog.dismiss();
		}
		else {
			// No cached data: fetch it on a worker, then show it
			db.delete("ViewTraining");
			// Every failure ends in notAuthed, through message 1 on the UI thread.
			new Thread() {
				public void run() {
			try {
				// Runs off the main thread so the network call does not block the UI; results come
				// back only as handler messages.
				DR.setTrainingData();
			} catch (OAuthMessageSignerException e) {
				handler.sendEmptyMessage(1);
				return;
			} catch (OAuthExpectationFailedException e) {
				handler.sendEmptyMessage(1);
				return;
			} catch (OAuthCommunicationException e) {
				handler.sendEmptyMessage(1);
				return;
			} catch (JDOMException e) {
				handler.sendEmptyMessage(1);
				return;
			} catch (IOException e) {
				handler.sendEmptyMessage(1);
				return;
			}
			// Runs readData again to show the row just fetched; the fetch always stores one.
			handler.sendEmptyMessage(0);
				}
			}.start();
		}
		// Closed right after the worker is started; the worker does not use this cursor.
		result.close();
	}		

	
	/**
	 * Any key other than back falls through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back goes to ZenlaliaHattrickManager with CLEAR_TOP, which removes the activities above it
		// instead of returning to the previous screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, ZenlaliaHattrickManager.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	/**
	 * Dismisses the progress dialog, swaps the content for the leeg layout and shows an alert. Its
	 * OK button stores "no" under authed and finishes the activity; any exception in that step is
	 * swallowed.
	 */
	public void notAuthed() {
		progDailog.dismiss();
		setContentView(R.layout.leeg);
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setIcon(R.drawable.icon);
		alertbox.setTitle("Zenlalia");
		alertbox.setMessage(getResources().getString(R.string.not_authed));		
		alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				try
                {
                    SharedPreferences settings = getBaseContext().getSharedPreferences("your_app_prefs", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("authed", "no");
                    editor.commit();
                                       
                    finish();
                }
                catch (Exception e)
                {

                }

			}
		});
		alertbox.show();
	}
	
	/**
	 * Returns the element's text, or "0" when the element is null, so a missing XML element reads
	 * as zero instead of causing a null dereference.
	 */
	public String nullCheck(Element e)
	{
		String result = "0";
		
		if (e != null) result = e.getText();
			
		return result;
	}
	
	/**
	 * True only when there is an active network that is connected or connecting; a null active
	 * network gives false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();		
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
	

}
