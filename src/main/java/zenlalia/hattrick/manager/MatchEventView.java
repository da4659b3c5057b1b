/*
 * Makes sure the MatchEvents table exists. Then, on a worker thread, it counts this match's rows
 * and asks DataRetriever to fetch the details when the count is zero. It copies the rows into
 * m_events before posting returnRes. The list is complete before the post, so the UI thread never
 * sees it half filled.
 */
package zenlalia.hattrick.manager;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;

import zenlalia.hattrick.manager.Adapters.MatchEventsAdapter;

import java.util.ArrayList;

/**
 * Tab "Events" of a finished match: minute and text of each event, from the MatchEvents table,
 * fetched with the match details when the match has none stored. A thread reads them, the UI
 * thread shows them. As a tab's child it has no window title of its own.
 */
public class MatchEventView extends ListActivity {
	public DBHandler db;
	private DataRetriever DR;
	private MatchEventsAdapter m_adapter;
	private String matchid;
	private ArrayList<MatchEvent> m_events = new ArrayList<MatchEvent>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list_view_matchevents);
		// Read from the intent that opened the tab; every query binds it.
		matchid = getIntent().getStringExtra("matchid");
		DR = new DataRetriever(this);
		db = new DBHandler(this, "CREATE TABLE if not exists MatchEvents (MatchID TEXT, Minute TEXT, EventText TEXT)");
		db.openDatabase();
		db.createTable();
		m_adapter = new MatchEventsAdapter(this, R.layout.custom_row_view_matchevents, new ArrayList<MatchEvent>());
		setListAdapter(m_adapter);
		new Thread() {
			public void run() {
				String query = "SELECT Minute, EventText from MatchEvents WHERE MatchID = ?";
				// A failed fetch is only printed; the query below then finds no rows and the list
				// stays empty.
				if (db.count(query, matchid) == 0) {
					try {
						DR.setMatchEventsData(matchid);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Cursor result = db.onSelect(query, new String[] {matchid});
				for (int i = 0; i < result.getCount(); i++) {
					result.moveToPosition(i);
					// The cursor columns follow the SELECT: 0 is Minute and 1 is EventText.
					MatchEvent event = new MatchEvent();
					event.setMinutes(result.getString(0));
					event.setEventtext(result.getString(1));
					m_events.add(event);
				}
				result.close();
				runOnUiThread(returnRes);
			}
		}.start();
	}

	/** Runs on the UI thread: shows the events the thread read. */
	private Runnable returnRes = new Runnable() {
		public void run() {
			for (MatchEvent event : m_events) {
				m_adapter.add(event);
			}
		}
	};
}
