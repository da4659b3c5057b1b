/*
 * Checks the tabbed Matches and match-details screens. The upcoming and finished tabs must list
 * the sample matches in the expected order, and a finished match must open its events and
 * highlights. currentList, which LiveTest also uses, returns the ListView of whichever tab
 * activity is current once it has rows.
 */
package zenlalia.hattrick.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MatchesTest {
	@Rule
	public Chpp chpp = new Chpp();

	/**
	 * Takes TabActivity so it serves both MatchesActivity and MatchDetailsActivity; each tab is a
	 * child activity, so the list is reached through the LocalActivityManager's current activity.
	 */
	static ListView currentList(android.app.TabActivity tabs) throws Exception {
		final ListView list = ((android.app.ListActivity) tabs.getLocalActivityManager().getCurrentActivity()).getListView();
		// Waits until the list has at least one row before returning it.
		Chpp.waitFor(() -> list.getCount() > 0);
		return list;
	}

	@Test
	public void upcomingAndFinishedTabs() throws Exception {
		MatchesActivity matches = Chpp.open(R.id.buttonmatches, MatchesActivity.class);
		ListView upcoming = currentList(matches);
		assertEquals(2, upcoming.getCount());
		Matches first = (Matches) upcoming.getItemAtPosition(0);
		assertEquals(50003, first.getId());
		// The match type is a drawable id looked up by name; an unknown name gives 0 and fails.
		assertEquals(matches.getResources().getIdentifier("friendly", "drawable", matches.getPackageName()), first.getMatchtype());
		assertEquals(50004, ((Matches) upcoming.getItemAtPosition(1)).getId());

		// Tab 1 lists finished matches, newest first: 50002 is above 50001.
		matches.getTabHost().setCurrentTab(1);
		ListView finished = currentList(matches);
		assertEquals(2, finished.getCount());
		Matches latest = (Matches) finished.getItemAtPosition(0);
		assertEquals(50002, latest.getId());
		// For finished matches the score follows the away team's name in brackets.
		assertEquals("FC Zenlalia [0 - 3]", latest.getAwayteam());
		assertEquals(matches.getResources().getIdentifier("cup", "drawable", matches.getPackageName()), latest.getMatchtype());
	}

	@Test
	public void finishedMatchOpensEventsAndHighlights() throws Exception {
		MatchesActivity matches = Chpp.open(R.id.buttonmatches, MatchesActivity.class);
		matches.getTabHost().setCurrentTab(1);
		ListView finished = currentList(matches);
		// The two finished rows start different intents: the first carries matchdetail and the
		// second matchid; each is taken in turn from the application's queue.
		finished.performItemClick(finished.getAdapter().getView(0, null, finished), 0, 0);
		assertEquals("Northgate Rovers - FC Zenlalia", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("matchdetail"));
		finished.performItemClick(finished.getAdapter().getView(1, null, finished), 1, 1);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("50001", next.getStringExtra("matchid"));

		// Built from the recorded intent, which carries the match id as the String "50001".
		MatchDetailsActivity details = Robolectric.buildActivity(MatchDetailsActivity.class, next).setup().get();
		ListView events = currentList(details);
		// Five events, with the minute kept as a string, such as "17" in row 1.
		assertEquals(5, events.getCount());
		assertEquals("17", ((MatchEvent) events.getItemAtPosition(1)).getMinutes());
		// Tab 1 of the details holds the goals; the last of the three shows the score after it, 2
		// - 1, with its scorer and minute.
		details.getTabHost().setCurrentTab(1);
		ListView goals = currentList(details);
		assertEquals(3, goals.getCount());
		Highlights last = (Highlights) goals.getItemAtPosition(2);
		assertEquals("2 - 1", last.getScores());
		assertEquals("Tomas Berg", last.getPlayername());
		assertTrue(last.getMinutes().equals("81"));
	}
}
