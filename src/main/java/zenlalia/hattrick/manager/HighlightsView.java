package zenlalia.hattrick.manager;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;

import zenlalia.hattrick.manager.Adapters.HighlightsAdapter;

import java.util.ArrayList;

/**
 * Tab "Highlights" of a finished match: the goals, each with the score after it, the scorer and
 * the minute, from the Highlights table. As a tab's child it has no window title of its own.
 */
public class HighlightsView extends ListActivity {
	public DBHandler db;
	private HighlightsAdapter m_adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list_view_highlights);
		String matchid = getIntent().getStringExtra("matchid");
		db = new DBHandler(this, "CREATE TABLE if not exists Highlights (MatchID TEXT, Scores TEXT, PlayerName TEXT, Minute TEXT)");
		db.openDatabase();
		db.createTable();
		String query = "SELECT Scores, PlayerName, Minute from Highlights WHERE MatchID = ?";
		if (db.onSelect(query, new String[] {matchid}).getCount() == 0) {
			try {
				new DataRetriever(this).setHighlightsData(matchid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Cursor result = db.onSelect(query, new String[] {matchid});
		ArrayList<Highlights> goals = new ArrayList<Highlights>();
		for (int i = 0; i < result.getCount(); i++) {
			result.moveToPosition(i);
			Highlights goal = new Highlights();
			goal.setScores(result.getString(0));
			goal.setPlayername(result.getString(1));
			goal.setMinutes(result.getString(2));
			goals.add(goal);
		}
		m_adapter = new HighlightsAdapter(this, R.layout.custom_row_view_highlights, goals);
		setListAdapter(m_adapter);
	}
}
