/*
 * onCreate creates the table and an empty adapter, then a thread fetches the events when the table
 * has none and posts showEvents to the UI thread. showEvents turns each row's skill id and both
 * levels into resource strings through SKILLS and LEVELS.
 */
package zenlalia.hattrick.manager;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;

import zenlalia.hattrick.manager.Adapters.TrainingEventAdapter;

import java.util.ArrayList;

/**
 * Lists the team's training events from the ViewTrainingEvents table: player, date, skill and the
 * old and new level. The events are fetched when the table is empty.
 */
public class ViewTrainingEvents extends ListActivity {
	// The game's skill ids 1 to 10
	private static final int[] SKILLS = {R.string.Goaltending, R.string.Stamina, R.string.Set_pieces, R.string.Defending, R.string.Scoring,
			R.string.Winger, R.string.Passing, R.string.Playmaking, R.string.Trainer, R.string.Leadership};
	// Skill levels 0 to 20
	private static final int[] LEVELS = {R.string.non_existent, R.string.disastrous, R.string.wretched, R.string.poor, R.string.weak,
			R.string.inadequate, R.string.passable, R.string.solid, R.string.excellent, R.string.formidable, R.string.outstanding,
			R.string.brilliant, R.string.magnificent, R.string.world_class, R.string.supernatural, R.string.titanic,
			R.string.extra_terrestrial, R.string.mythical, R.string.magical, R.string.utopian, R.string.divine};
	public DBHandler db;
	private TrainingEventAdapter m_adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list_view_events);
		// The column names here are free to differ from the XML, since DataRetriever inserts by
		// position without a column list.
		db = new DBHandler(this, "CREATE TABLE if not exists ViewTrainingEvents (name TEXT, eventdate TEXT, skillid TEXT, oldlevel TEXT, newlevel TEXT)");
		db.openDatabase();
		db.createTable();
		m_adapter = new TrainingEventAdapter(this, R.layout.custom_row_view_events, new ArrayList<TrainingEvents>());
		setListAdapter(m_adapter);
		// The fetch runs on its own thread; the list is filled on the UI thread.
		new Thread() {
			public void run() {
				// A failed fetch is only printed; showEvents then finds no rows.
				if (db.count("SELECT * from ViewTrainingEvents") == 0) {
					try {
						new DataRetriever(ViewTrainingEvents.this).setTrainingEventsData();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				runOnUiThread(new Runnable() {
					public void run() {
						showEvents();
					}
				});
			}
		}.start();
	}

	private void showEvents() {
		Cursor result = db.onSelect("SELECT * from ViewTrainingEvents");
		for (int i = 0; i < result.getCount(); i++) {
			result.moveToPosition(i);
			TrainingEvents event = new TrainingEvents();
			// Runs on the UI thread and reads the columns by position, in CREATE order: name,
			// eventdate, skillid, oldlevel, newlevel.
			event.setName(result.getString(0));
			event.setEventdate(result.getString(1));
			// Skill ids start at 1, so id 4 reads SKILLS[3], Defending.
			event.setSkillid(getResources().getString(SKILLS[Integer.parseInt(result.getString(2)) - 1]));
			// The raw levels are kept as numbers and also shown as names.
			event.setOldskill(Integer.parseInt(result.getString(3)));
			event.setNewskill(Integer.parseInt(result.getString(4)));
			// Levels index LEVELS directly: an old level of 7 gives solid and a new level of 8
			// gives excellent.
			event.setOld(getResources().getString(LEVELS[event.getOldskill()]));
			event.setNew(getResources().getString(LEVELS[event.getNewskill()]));
			m_adapter.add(event);
		}
		result.close();
	}
}
