/*
 * Drives HT-Live end to end. Matches are added from the upcoming tab of the Matches screen, listed
 * in ViewLiveMatches, opened in LiveMatchEventView, refreshed, deleted and tried without a
 * network. A test starts with an empty live list, so each one first adds the matches it needs.
 * live.xml in chpp.data supplies the events and is edited so that a refresh finds a new one. The
 * helpers return only after the loading dialog has closed or the event list has rows.
 */
package zenlalia.hattrick.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Executors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {
	@Rule
	public Chpp chpp = new Chpp();
	/**
	 * The application context: list clicks start activities through it, and it gives the
	 * notification and connectivity services and the database.
	 */
	private Application app = RuntimeEnvironment.getApplication();

	/** Adds an upcoming match to HT-Live from the Matches screen's upcoming tab. */
	private void addFromUpcomingTab(int position) throws Exception {
		MatchesActivity matches = Chpp.open(R.id.buttonmatches, MatchesActivity.class);
		ListView upcoming = MatchesTest.currentList(matches);
		// performItemClick needs a row view, so one is built from the adapter for that position;
		// the click asks for confirmation, which the positive button accepts.
		upcoming.performItemClick(upcoming.getAdapter().getView(position, null, upcoming), position, position);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Chpp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private ViewLiveMatches liveList() throws Exception {
		ViewLiveMatches live = Chpp.open(R.id.buttonlive, ViewLiveMatches.class);
		Chpp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return live;
	}

	/** Opens the first match of the live list. */
	private LiveMatchEventView liveMatch() throws Exception {
		ViewLiveMatches live = liveList();
		ListView list = live.getListView();
		// Clicking a row only records an intent, so the event activity is built from it here.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent intent = shadowOf(live).getNextStartedActivity();
		final LiveMatchEventView view = Robolectric.buildActivity(LiveMatchEventView.class, intent).setup().get();
		// Waits until events are listed, so callers can read rows straight away.
		Chpp.waitFor(() -> view.getListView().getCount() > 0);
		return view;
	}

	@Test
	public void addedMatchesAreListed() throws Exception {
		// Before any match is added, the live list is empty.
		assertEquals(0, liveList().getListView().getCount());
		addFromUpcomingTab(0);
		addFromUpcomingTab(1);
		ListView list = liveList().getListView();
		assertEquals(2, list.getCount());
		// The order is not the order of adding: 50004, added second and not yet started, is row 0,
		// and 50003, at half time, is row 1.
		LiveMatches later = (LiveMatches) list.getItemAtPosition(0);
		assertEquals(50004, later.getId());
		assertEquals("De wedstrijd is nog niet begonnen", later.getEventtext());
		LiveMatches started = (LiveMatches) list.getItemAtPosition(1);
		assertEquals(50003, started.getId());
		assertTrue(started.getEventtext().contains("Half time"));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Row clicks start through the application context, so the intent is read from the app's
		// shadow; its extra joins the match time and a team name with " - ".
		assertEquals("2026-12-27 18:30:00 - FC Zenlalia", shadowOf(app).getNextStartedActivity().getStringExtra("matchdetail"));
	}

	@Test
	public void playRefreshesWithNewEventsUntilPressedAgain() throws Exception {
		addFromUpcomingTab(0);
		final LiveMatchEventView view = liveMatch();
		// A started match shows the started text in place of a score.
		assertEquals(view.getString(R.string.started), ((TextView) view.findViewById(R.id.score)).getText().toString());
		assertEquals("FC Zenlalia - Harbour Athletic", ((TextView) view.findViewById(R.id.matchdetail)).getText().toString());
		assertEquals(4, view.getListView().getCount());
		// Row 0 is the score line and the events follow, newest first.
		assertEquals("[ 1 - 0 ]", ((LiveMatchEvent) view.getListView().getItemAtPosition(0)).getEventtext());
		View goal = view.getListView().getAdapter().getView(2, null, view.getListView());
		// The team colour of row 2 is read from its background as a ColorDrawable.
		assertEquals(Color.parseColor("#999999"), ((ColorDrawable) goal.findViewById(R.id.teamcolor).getBackground()).getColor());

		File live = new File(chpp.data, "live.xml");
		String xml = new String(Files.readAllBytes(live.toPath()), "UTF-8");
		// Appends an event with Index 3 and raises HomeGoals to 2, so a refresh brings one new
		// event and a new score.
		xml = xml.replaceFirst("</EventList>", "<Event Index=\"3\"><Minute>58</Minute><EventKey>100_1</EventKey><EventText>A new goal</EventText>"
				+ "<SubjectTeamID>1001</SubjectTeamID><SubjectPlayerID>7002</SubjectPlayerID><ObjectPlayerID>0</ObjectPlayerID></Event></EventList>");
		Files.write(live.toPath(), xml.replaceFirst("<HomeGoals>1</HomeGoals>", "<HomeGoals>2</HomeGoals>").getBytes("UTF-8"));

		ImageView play = (ImageView) view.findViewById(R.id.play);
		// Play starts refreshing; the list grows from 4 to 5 rows: the score row, the new event at
		// position 1, then the three older events.
		play.performClick();
		Chpp.waitFor(() -> view.getListView().getCount() == 5);
		LiveMatchEvent newest = (LiveMatchEvent) view.getListView().getItemAtPosition(1);
		assertEquals("A new goal", newest.getEventtext());
		assertEquals("[ 2 - 0 ]", ((LiveMatchEvent) view.getListView().getItemAtPosition(0)).getEventtext());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The new event must raise notification id 1 with this ticker text.
		assertEquals("New HT-Live Event", shadowOf(nm).getNotification(1).tickerText.toString());
		// While refreshing, the play image shows the stop icon; a second press turns it back to
		// play.
		assertEquals(R.drawable.ic_action_stop, shadowOf(play.getDrawable()).getCreatedFromResId());

		play.performClick();
		Chpp.waitFor(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.ic_action_play);
	}

	@Test
	public void deleteRemovesTheMatch() throws Exception {
		addFromUpcomingTab(0);
		LiveMatchEventView view = liveMatch();
		view.findViewById(R.id.delete).performClick();
		// A separate DBHandler on the app context reads the stored LiveMatch rows, which the
		// delete must remove.
		final DBHandler db = new DBHandler(app, null);
		db.openDatabase();
		Chpp.waitFor(() -> db.onSelect("SELECT * from LiveMatch").getCount() == 0);
		Chpp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(ViewLiveMatches.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, liveList().getListView().getCount());
		// setAllLiveMatches runs on a worker thread and is awaited with get(); the list must still
		// be empty afterwards, so a full reload does not bring the deleted match back.
		Executors.newSingleThreadExecutor().submit(() -> { new LiveMatchHandler(app).setAllLiveMatches(); return null; }).get();
		assertEquals(0, liveList().getListView().getCount());
	}

	@Test
	public void withoutNetworkPlayAndDeleteSayNotOnline() throws Exception {
		addFromUpcomingTab(0);
		LiveMatchEventView view = liveMatch();
		// A null active network makes the screen treat itself as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (int button : new int[] {R.id.play, R.id.delete}) {
			view.findViewById(button).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(view.getString(R.string.not_online), shadowOf(dialog).getMessage().toString());
			// Each alert is dismissed, so the next button's alert is the latest one.
			dialog.dismiss();
		}
		// Pressing play while offline must not switch the image to the stop icon.
		assertEquals(R.drawable.ic_action_play, shadowOf(((ImageView) view.findViewById(R.id.play)).getDrawable()).getCreatedFromResId());
	}
}
