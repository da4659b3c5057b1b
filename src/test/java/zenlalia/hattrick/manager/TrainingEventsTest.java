/*
 * Checks that the training-events button appears only when prefs hold supporter=True, and that it
 * opens ViewTrainingEvents with skill changes marked by up or down arrows.
 */
package zenlalia.hattrick.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TrainingEventsTest {
	@Rule
	public Chpp chpp = new Chpp();

	/**
	 * Builds the row at that position and returns the resource id its arrow image was made from,
	 * for comparison with R.drawable values.
	 */
	private static int arrow(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return shadowOf(((ImageView) row.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void supporterOpensTrainingEvents() throws Exception {
		// Set before opening, because visibility is checked right after the open without waiting.
		RuntimeEnvironment.getApplication().getSharedPreferences("your_app_prefs", 0).edit().putString("supporter", "True").commit();
		ViewTraining training = Chpp.open(R.id.buttontraining, ViewTraining.class);
		View button = training.findViewById(R.id.eventviewbutton);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// The intent recorded from the button is used to build the events activity.
		ViewTrainingEvents events = Robolectric.buildActivity(ViewTrainingEvents.class, shadowOf(training).getNextStartedActivity()).setup().get();
		final ListView list = events.getListView();
		Chpp.waitFor(() -> list.getCount() == 2);
		TrainingEvents rise = (TrainingEvents) list.getItemAtPosition(0);
		// Skill and levels come back as the app's strings: row 0 is Scoring rising from inadequate
		// to passable, with the up arrow, and row 1 is a drop, with the down arrow.
		assertEquals(events.getString(R.string.Scoring), rise.getSkillid());
		assertEquals(events.getString(R.string.inadequate), rise.getOld());
		assertEquals(events.getString(R.string.passable), rise.getNew());
		assertEquals(R.drawable.up, arrow(list, 0));
		assertEquals(R.drawable.down, arrow(list, 1));
	}

	@Test
	public void eventButtonHiddenWithoutSupporter() throws Exception {
		ViewTraining training = Chpp.open(R.id.buttontraining, ViewTraining.class);
		// Waits for loading to finish, so the GONE checked here is the state after the data has
		// arrived, not just the initial layout.
		Chpp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, training.findViewById(R.id.eventviewbutton).getVisibility());
	}
}
