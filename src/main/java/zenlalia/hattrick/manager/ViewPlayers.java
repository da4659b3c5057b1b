/*
 * onCreate sets up the custom title bar and home button, opens the table, and starts a thread that
 * fetches the players when ViewPlayers has no rows. Whether or not that fetch works, the thread
 * posts showPlayers to the UI thread. showPlayers reads the table by column index into Players
 * objects for the adapter. The home button and the back key both return to the launcher and finish
 * this screen.
 */
package zenlalia.hattrick.manager;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.admob.android.ads.AdView;

import zenlalia.hattrick.manager.Adapters.SpecialAdapter;

import java.util.ArrayList;

/**
 * Lists the team's players from the ViewPlayers table: name, age, TSI, flag and card. The players
 * are fetched when the table is empty.
 */
public class ViewPlayers extends ListActivity {
	/**
	 * Indexed by the card count: 0 shows no image, 1 yellow, 2 two yellows and 3 red; higher
	 * counts show nothing.
	 */
	private static final int[] CARDS = {0, R.drawable.yellow, R.drawable.dual_yellow, R.drawable.red};
	public DBHandler db;
	private DataRetriever DR;
	private ArrayList<Players> m_players = new ArrayList<Players>();
	private SpecialAdapter m_adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView and filled after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.custom_list_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
		ImageButton home = (ImageButton) findViewById(R.id.title_home_button);
		TextView text_title = (TextView) findViewById(R.id.text_title);
		findViewById(R.id.title_text).setVisibility(View.GONE);
		text_title.setVisibility(View.VISIBLE);
		text_title.setText(getResources().getString(R.string.players));
		findViewById(R.id.title_home_button_sep).setVisibility(View.VISIBLE);
		home.setVisibility(View.VISIBLE);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ViewPlayers.this, ZenlaliaHattrickManager.class));
				finish();
			}
		});
		((AdView) findViewById(R.id.ad)).requestFreshAd();
		DR = new DataRetriever(this);
		db = new DBHandler(this, ViewPlayerDetails.CREATE_TABLE);
		db.openDatabase();
		db.createTable();
		m_adapter = new SpecialAdapter(this, R.layout.custom_row_view, m_players);
		setListAdapter(m_adapter);
		// The fetch runs on its own thread; the list is filled on the UI thread.
		new Thread() {
			public void run() {
				// A failed fetch is only printed; showPlayers then finds no rows.
				if (db.count("SELECT * from ViewPlayers") == 0) {
					try {
						DR.setPlayersData();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				runOnUiThread(new Runnable() {
					public void run() {
						showPlayers();
					}
				});
			}
		}.start();
	}

	private void showPlayers() {
		Cursor result = db.onSelect("SELECT * from ViewPlayers");
		for (int i = 0; i < result.getCount(); i++) {
			result.moveToPosition(i);
			Players p = new Players();
			// The indexes follow DataRetriever's row: 0 is the id, 2 the full name, 4 Age, 6 TSI,
			// 24 CountryID and 27 Cards.
			p.setId(result.getString(0));
			p.setNaam(result.getString(2));
			p.setAge(result.getString(4) + " " + getResources().getString(R.string.years));
			p.setTsi(getResources().getString(R.string.tsi) + " " + result.getString(6));
			// The country id picks the drawable named "flag" plus the id, so 5 looks up flag5.
			// getIdentifier returns 0 when there is no such drawable, and flag82 is used then.
			int flag = getResources().getIdentifier("flag" + result.getString(24), "drawable", getPackageName());
			p.setFlag(flag != 0 ? flag : getResources().getIdentifier("flag82", "drawable", getPackageName()));
			int cards = Integer.parseInt(result.getString(27));
			// A card count of "2" gives dual_yellow; "4" gives 0.
			p.setCard(cards < CARDS.length ? CARDS[cards] : 0);
			m_adapter.add(p);
		}
		result.close();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, ZenlaliaHattrickManager.class));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
