/*
 * onCreate gives each button in BUTTONS a click listener that starts the activity at the same
 * index in SCREENS.
 */
package zenlalia.hattrick.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The launcher: one button for each screen that no other screen opens.
 */
public class ZenlaliaHattrickManager extends Activity {
	/**
	 * Parallel to SCREENS: BUTTONS[i] opens SCREENS[i], so both arrays must change together; for
	 * example, trainer at index 6 opens ViewPlayerDetails.
	 */
	private static final int[] BUTTONS = {R.id.buttonmatches, R.id.buttonlive, R.id.arena, R.id.fanstitle, R.id.buttonemployees,
			R.id.buttontraining, R.id.trainer, R.id.buttonplayers, R.id.financetitle};
	private static final Class<?>[] SCREENS = {MatchesActivity.class, ViewLiveMatches.class, ViewArena.class, ViewFans.class,
			ViewEmployees.class, ViewTraining.class, ViewPlayerDetails.class, ViewPlayers.class, ViewEconomy.class};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		for (int i = 0; i < BUTTONS.length; i++) {
			final Intent intent = new Intent(this, SCREENS[i]);
			// Only the trainer button adds the extra activity=trainer to the intent for the screen
			// it opens.
			if (BUTTONS[i] == R.id.trainer) {
				intent.putExtra("activity", "trainer");
			}
			findViewById(BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(intent);
				}
			});
		}
	}
}
