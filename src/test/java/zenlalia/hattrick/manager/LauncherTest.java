/*
 * Checks the launcher's wiring and the R constants. Each button must start its screen's activity,
 * and that activity must be declared so that the package manager can resolve it. Every R constant
 * named in the app's sources must map, at run time, to a resource of the same type and name.
 */
package zenlalia.hattrick.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.widget.Button;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Test
	public void eachEntryOpensItsScreen() {
		ZenlaliaHattrickManager launcher = Robolectric.setupActivity(ZenlaliaHattrickManager.class);
		// buttons and screens are parallel arrays: the button at index i must open the screen at
		// index i.
		int[] buttons = {R.id.buttonmatches, R.id.buttonlive, R.id.arena, R.id.fanstitle, R.id.buttonemployees, R.id.buttontraining,
				R.id.trainer, R.id.buttonplayers, R.id.financetitle};
		Class<?>[] screens = {MatchesActivity.class, ViewLiveMatches.class, ViewArena.class, ViewFans.class, ViewEmployees.class,
				ViewTraining.class, ViewPlayerDetails.class, ViewPlayers.class, ViewEconomy.class};
		for (int i = 0; i < buttons.length; i++) {
			Button button = (Button) launcher.findViewById(buttons[i]);
			button.performClick();
			// getNextStartedActivity removes the intent it returns, so each turn of the loop sees
			// only the click just made.
			Intent next = shadowOf(launcher).getNextStartedActivity();
			assertEquals(button.getText().toString(), screens[i].getName(), next.getComponent().getClassName());
			// resolveActivity gives null for an activity missing from the manifest, which makes
			// this line throw rather than fail an assertion.
			assertEquals(screens[i].getName(), launcher.getPackageManager().resolveActivity(next, 0).activityInfo.name);
		}
		launcher.findViewById(R.id.trainer).performClick();
		// The trainer button also tags its intent with the extra activity=trainer.
		assertEquals("trainer", shadowOf(launcher).getNextStartedActivity().getStringExtra("activity"));
	}

	/** Every R constant the code names is the number of that same resource at run time. */
	@Test
	public void committedIdsNameTheirResources() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		Pattern use = Pattern.compile("\\bR\\.(layout|id|string|drawable|menu)\\.(\\w+)");
		int checked = 0;
		// The path is relative to the working directory, so the test has to run from the project
		// root.
		for (File f : Files.walk(new File("src/main/java").toPath()).map(p -> p.toFile()).toArray(File[]::new)) {
			if (!f.getName().endsWith(".java") || f.getName().equals("R.java")) {
				continue;
			}
			Matcher m = use.matcher(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
			while (m.find()) {
				// Reads the constant by reflection from the nested class; R.id.trainer, for
				// example, becomes field trainer of R$id.
				int id = Class.forName("zenlalia.hattrick.manager.R$" + m.group(1)).getField(m.group(2)).getInt(null);
				assertEquals(f.getName(), m.group(1) + "/" + m.group(2), res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
				checked++;
			}
		}
		// A floor on the number checked, so a pattern or path that matches nothing cannot pass
		// silently.
		assertEquals(true, checked > 250);
	}
}
