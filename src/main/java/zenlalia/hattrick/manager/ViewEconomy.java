/*
 * onCreate opens the table, finds the views, shows a progress dialog and hands control to the
 * handler with message 0. The handler runs on the main thread and calls setData. setData either
 * fills the three views from the first row, or starts a thread that fetches and then sends message
 * 0 again, or message 1 on failure. notAuthed then clears the screen, shows a warning and marks
 * the app as not authorised.
 */
package zenlalia.hattrick.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.widget.TextView;

import com.admob.android.ads.AdView;

/**
 * Shows the club's cash and this week's total income and costs from the ViewEconomy table,
 * fetching the economy first when the table is empty.
 */
public class ViewEconomy extends Activity {
	public DBHandler db;
	private TextView cash, incomesum, costssum;
	private ProgressDialog progDailog;
	private DataRetriever DR;
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.economy);
		DR = new DataRetriever(this);
		db = new DBHandler(this, "CREATE TABLE if not exists ViewEconomy (Cash TEXT, IncomeSum TEXT, CostsSum TEXT)");
		db.openDatabase();
		db.createTable();
		cash = (TextView) findViewById(R.id.cash);
		incomesum = (TextView) findViewById(R.id.incomesum);
		costssum = (TextView) findViewById(R.id.costssum);
		adView = (AdView) findViewById(R.id.ad);
		// Only setData, once a row is shown, or notAuthed dismisses it, so it stays up for the
		// whole fetch.
		progDailog = ProgressDialog.show(this, "", getResources().getString(R.string.retrieving), true);
		handler.sendEmptyMessage(0);
	}

	// Message 0 shows the table, fetching it first when empty (the fetch always stores a row);
	// message 1 follows a failed fetch.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				notAuthed();
				return;
			}
			setData();
			adView.requestFreshAd();
		}
	};

	public void setData() {
		Cursor result = db.onSelect("SELECT * from ViewEconomy");
		if (result.getCount() > 0) {
			// onSelect left the cursor on the first row, so the three columns are read from it
			// directly.
			cash.setText(Html.fromHtml("<b>" + getResources().getString(R.string.cash_funds) + ":</b> " + result.getString(0)));
			incomesum.setText(Html.fromHtml("<b>" + getResources().getString(R.string.total_revenue) + ":</b> " + result.getString(1)));
			costssum.setText(Html.fromHtml("<b>" + getResources().getString(R.string.total_expenses) + ":</b> " + result.getString(2)));
			progDailog.dismiss();
		} else {
			// The network call stays off the main thread; the handler message brings the result
			// back to it.
			new Thread() {
				public void run() {
					try {
						DR.setEconomyData();
						handler.sendEmptyMessage(0);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
				}
			}.start();
		}
		result.close();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, ZenlaliaHattrickManager.class);
			// CLEAR_TOP drops the screens above the launcher in the task rather than stacking a
			// second launcher on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void notAuthed() {
		progDailog.dismiss();
		setContentView(R.layout.leeg);
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setIcon(R.drawable.icon);
		alertbox.setTitle("Zenlalia");
		alertbox.setMessage(getResources().getString(R.string.not_authed));
		alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				// Writes to the same preferences file that DataRetriever reads the token from.
				SharedPreferences.Editor editor = getSharedPreferences("your_app_prefs", Activity.MODE_PRIVATE).edit();
				editor.putString("authed", "no");
				editor.commit();
				finish();
			}
		});
		alertbox.show();
	}
}
