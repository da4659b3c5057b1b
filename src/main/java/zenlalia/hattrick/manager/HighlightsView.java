/*
 * Makes sure the Highlights table exists and sets an empty adapter. Then, on a worker thread, it
 * checks for the match's rows and fetches the match details when there are none. It reads the rows
 * into goals and posts returnRes. goals is written only before that post, so the UI thread reads a
 * complete list.
 */
package zenlalia.hattrick.manager;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;

import zenlalia.hattrick.manager.Adapters.HighlightsAdapter;

import java.util.ArrayList;

/**
 * Tab "Highlights" of a finished match: the goals, each with the score after it, the scorer and
 * the minute, from the Highlights table, read on a thread and shown on the UI thread. As a tab's
 * child it has no window title of its own.
 */
public class HighlightsView extends ListActivity {
	public DBHandler db;
	private HighlightsAdapter m_adapter;
	private ArrayList<Highlights> goals = new ArrayList<Highlights>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list_view_highlights);
		// The match id comes from the tab's intent and is bound in every query, so rows of other
		// matches never show.
		final String matchid = getIntent().getStringExtra("matchid");
		db = new DBHandler(this, "CREATE TABLE if not exists Highlights (MatchID TEXT, Scores TEXT, PlayerName TEXT, Minute TEXT)");
		db.openDatabase();
		db.createTable();
		m_adapter = new HighlightsAdapter(this, R.layout.custom_row_view_highlights, new ArrayList<Highlights>());
		setListAdapter(m_adapter);
		new Thread() {
			public void run() {
				String query = "SELECT Scores, PlayerName, Minute from Highlights WHERE MatchID = ?";
				// A failed fetch is only printed, and the list then stays empty. A match with no
				// goals stores no rows, so it is fetched again each time the tab opens.
				if (db.count(query, matchid) == 0) {
					try {
						new DataRetriever(HighlightsView.this).setHighlightsData(matchid);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Cursor result = db.onSelect(query, new String[] {matchid});
				for (int i = 0; i < result.getCount(); i++) {
					result.moveToPosition(i);
					Highlights goal = new Highlights();
					goal.setScores(result.getString(0));
					goal.setPlayername(result.getString(1));
					goal.setMinutes(result.getString(2));
					goals.add(goal);
				}
				result.close();
				runOnUiThread(returnRes);
			}
		}.start();
	}

	/** Runs on the UI thread: shows the goals the thread read. */
	private Runnable returnRes = new Runnable() {
		public void run() {
			for (Highlights goal : goals) {
				m_adapter.add(goal);
			}
		}
	};
}
