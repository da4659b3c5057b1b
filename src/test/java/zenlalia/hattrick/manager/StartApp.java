/*
 * A runner rather than a test: it starts the Chpp rule by hand, sets up the launcher, prints its
 * title with the http.proxyPort system property and then the text of each visible TextView, and
 * stops the rule.
 */
package zenlalia.hattrick.manager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the launcher under Robolectric, its host here, with the CHPP stand-in on a
 * copy of the sample data; prints what the launcher shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Not a @Rule field here, so before and after are called directly around the launcher.
		Chpp chpp = new Chpp();
		chpp.before();
		ZenlaliaHattrickManager launcher = Robolectric.setupActivity(ZenlaliaHattrickManager.class);
		System.out.println(launcher.getTitle() + " (CHPP stand-in on " + System.getProperty("http.proxyPort") + ")");
		print(launcher.getWindow().getDecorView());
		chpp.after();
	}

	private static void print(View view) {
		// A depth-first walk from the decor view: a TextView is printed only if its own visibility
		// is VISIBLE and its children are not walked, while a ViewGroup is walked whatever its
		// visibility.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			System.out.println("[" + ((TextView) view).getText() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
