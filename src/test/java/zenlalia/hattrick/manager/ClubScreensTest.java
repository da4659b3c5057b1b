/*
 * Robolectric tests for the club screens (arena, employees, fans, training, trainer details,
 * players, economy). Each screen is opened with Chpp.open, given a launcher button id and the
 * expected activity class, and then checked against the text and list rows it shows once the XML
 * in chpp.data has loaded. The Chpp rule field supplies that data to every test, so tests that
 * edit or delete files in chpp.data change what the next open fetches. Results arrive after the
 * open returns, so every check first hands a condition to Chpp.waitFor. pressNotAuthed covers a
 * fetch that is refused or cannot be read.
 */
package zenlalia.hattrick.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ClubScreensTest {
	@Rule
	public Chpp chpp = new Chpp();

	/**
	 * Returns the shown text of a view as a String; the cast throws if that id is not a TextView
	 * on the screen.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Uses contains rather than equals, so labels or units around the expected value still match.
	 */
	private static void waitForText(final Activity a, final int id, final String expected) throws Exception {
		Chpp.waitFor(() -> text(a, id).contains(expected));
	}

	/**
	 * The preferences file and mode 0 (MODE_PRIVATE) where the tests read and write authed,
	 * trainer_id and supporter.
	 */
	private static SharedPreferences prefs(Activity a) {
		return a.getSharedPreferences("your_app_prefs", 0);
	}

	/** Waits for the loading dialog, the latest one shown, to close. */
	private static void waitForLoaded() throws Exception {
		// Relies on the loading dialog being the most recently shown one; a dialog opened after it
		// would be waited on instead.
		Chpp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Waits for the not-authorised alert and presses its button: authed becomes "no" and the screen closes. */
	private static void pressNotAuthed(Activity screen) throws Exception {
		final String message = screen.getString(R.string.not_authed);
		// String.valueOf turns a missing message into "null", which fails the equals rather than
		// throwing inside the condition.
		Chpp.waitFor(() -> message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Every other dialog shown so far, such as the loading dialog, must already be closed, so
		// this alert is the only one left on screen.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertTrue(shown == dialog || !shown.isShowing());
		}
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Chpp.waitFor(() -> true);
		assertEquals("no", prefs(screen).getString("authed", null));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void arenaShowsFetchedArena() throws Exception {
		// Zenlalia Park, 14750 and 250 come from arenadetails.xml in chpp.data; total and vip hold
		// more than the bare number, hence contains.
		ViewArena arena = Chpp.open(R.id.arena, ViewArena.class);
		waitForText(arena, R.id.arenaname, "Zenlalia Park");
		assertTrue(text(arena, R.id.total).contains("14750"));
		assertTrue(text(arena, R.id.vip).contains("250"));
	}

	@Test
	public void employeesAreCountedAndCosted() throws Exception {
		ViewEmployees employees = Chpp.open(R.id.buttonemployees, ViewEmployees.class);
		// totalemployed is awaited first because it is filled only once the data arrives; the
		// other fields are then compared exactly, so any change in their formatting fails.
		waitForText(employees, R.id.totalemployed, "7");
		assertEquals("2", text(employees, R.id.employed1));
		assertEquals("5400", text(employees, R.id.costs5));
		assertEquals("12600", text(employees, R.id.totalcosts));
	}

	@Test
	public void fansShowClubAndMatches() throws Exception {
		final ViewFans fans = Chpp.open(R.id.fanstitle, ViewFans.class);
		final ListView list = fans.getListView();
		waitForLoaded();
		// Four rows: played matches come first and upcoming ones after, so position 0 has its
		// score in brackets and position 3 has the date label in moodbefore.
		assertEquals(4, list.getCount());
		assertTrue(text(fans, R.id.fansmembers).contains("1240"));
		assertTrue(text(fans, R.id.fansmood).contains(fans.getString(R.string.satisfied)));
		assertTrue(text(fans, R.id.fansexpectations).contains(fans.getString(R.string.we_belong_in_the_top_4)));
		Fans played = (Fans) list.getItemAtPosition(0);
		assertEquals("FC Zenlalia - Riverside United [2 - 1]", played.getTeams());
		Fans upcoming = (Fans) list.getItemAtPosition(3);
		assertTrue(upcoming.getMoodbefore().contains(fans.getString(R.string.date)));
	}

	@Test
	public void fansWithoutMatchesOrAnswer() throws Exception {
		File file = new File(chpp.data, "fans.xml");
		String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		// Removes everything from the opening PlayedMatches tag to the closing UpcomingMatches
		// tag; (?s) lets . span line breaks, so both match lists go and only the club data
		// remains.
		Files.write(file.toPath(), xml.replaceAll("(?s)<PlayedMatches>.*</UpcomingMatches>", "").getBytes("UTF-8"));
		ViewFans fans = Chpp.open(R.id.fanstitle, ViewFans.class);
		waitForLoaded();
		// With no matches the list is empty rather than an error being shown.
		assertEquals(0, fans.getListView().getCount());

		// An empty fans.xml must lead to the same not-authorised alert as a refused fetch.
		Files.write(file.toPath(), new byte[0]);
		// Clears what the screen's db holds under ViewFans, so the next open depends on the
		// emptied file alone.
		fans.db.delete("ViewFans");
		pressNotAuthed(Chpp.open(R.id.fanstitle, ViewFans.class));
		// With the file gone the fetch is refused; this must end in the same alert.
		file.delete();
		pressNotAuthed(Chpp.open(R.id.fanstitle, ViewFans.class));
	}

	@Test
	public void trainingThenTrainerDetails() throws Exception {
		ViewTraining training = Chpp.open(R.id.buttontraining, ViewTraining.class);
		waitForText(training, R.id.trainername, "Tomas Berg");
		assertTrue(text(training, R.id.exp442).contains(training.getString(R.string.formidable)));
		// Opening training stores the trainer's id, 7001, in prefs; the trainer details screen
		// opened below reads it.
		assertEquals("7001", prefs(training).getString("trainer_id", "none"));

		ViewPlayerDetails trainer = Chpp.open(R.id.trainer, ViewPlayerDetails.class);
		waitForText(trainer, R.id.name, "Tomas Berg");
		assertTrue(text(trainer, R.id.tsi).contains("2150"));
		assertTrue(text(trainer, R.id.trainerskill).contains(trainer.getString(R.string.passable)));
		// The terug menu item must start the launcher activity.
		shadowOf(trainer).clickMenuItem(R.id.terug);
		assertEquals(ZenlaliaHattrickManager.class.getName(), shadowOf(trainer).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void playerDetailsWithoutTrainerIdShowNothing() throws Exception {
		// A fresh test has no trainer_id in prefs, and the name must stay empty instead of the
		// screen failing.
		ViewPlayerDetails details = Chpp.open(R.id.trainer, ViewPlayerDetails.class);
		Chpp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", text(details, R.id.name));

		// An id that is not in the sample data must also leave the name empty; commit writes the
		// value synchronously, before the screen reads it.
		prefs(details).edit().putString("trainer_id", "7999").commit();
		details = Chpp.open(R.id.trainer, ViewPlayerDetails.class);
		waitForLoaded();
		assertEquals("", text(details, R.id.name));
	}

	@Test
	public void playersAreListed() throws Exception {
		ViewPlayers players = Chpp.open(R.id.buttonplayers, ViewPlayers.class);
		final ListView list = players.getListView();
		// This screen has no single text field to wait on, so the wait is on the row count.
		Chpp.waitFor(() -> list.getCount() == 2);
		Players second = (Players) list.getItemAtPosition(1);
		assertEquals("Luca Moretti", second.getNaam());
		assertEquals(R.drawable.yellow, second.getCard());
		// The flag is checked as the drawable id looked up by the name flag82; a missing drawable
		// gives 0 and fails.
		assertEquals(players.getResources().getIdentifier("flag82", "drawable", players.getPackageName()), second.getFlag());
	}

	@Test
	public void economyShowsCashIncomeAndCosts() throws Exception {
		ViewEconomy economy = Chpp.open(R.id.financetitle, ViewEconomy.class);
		// Cash is awaited first; the income and costs sums are then checked with contains.
		waitForText(economy, R.id.cash, "1254300");
		assertTrue(text(economy, R.id.incomesum).contains("412500"));
		assertTrue(text(economy, R.id.costssum).contains("356800"));
	}

	@Test
	public void refusedFileShowsNotAuthorised() throws Exception {
		// Deleting the arena's XML makes the fetch fail, which must show the not-authorised alert.
		new File(chpp.data, "arenadetails.xml").delete();
		pressNotAuthed(Chpp.open(R.id.arena, ViewArena.class));
	}
}
