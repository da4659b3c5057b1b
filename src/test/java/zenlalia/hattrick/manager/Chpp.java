/*
 * before() copies the sample files to a temp directory, starts ChppServer on them and routes the
 * JVM's HTTP through that server as a proxy. It wraps the default ProxySelector to log every URI
 * chosen on the main looper thread. after() restores the selector, stops the server and fails if
 * anything was logged. Tests use open to reach a screen through the launcher and waitFor to let
 * posted work finish.
 */
package zenlalia.hattrick.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import chpp.ChppServer;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

/**
 * Test rule: the CHPP stand-in on a copy of the sample data, with the JVM's proxy pointed at it,
 * and a wait that lets the screens' threads and main-thread messages run. A request made on the main
 * thread fails the test: the screens fetch on their own threads.
 */
public class Chpp extends ExternalResource {
	public File data;
	private ChppServer server;
	/**
	 * Captured when the rule is built, before before() swaps in the wrapper, so after() restores
	 * the real default.
	 */
	private final ProxySelector jvm = ProxySelector.getDefault();
	private final List<URI> onMainThread = new Vector<URI>();

	@Override
	protected void before() throws Exception {
		// A fresh copy for each test, so a test may change the data files without touching
		// stubs/chpp-data.
		data = Files.createTempDirectory("chpp").toFile();
		for (File f : new File("stubs/chpp-data").listFiles()) {
			Files.copy(f.toPath(), new File(data, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		server = new ChppServer(data);
		int port = server.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				if (Looper.getMainLooper().isCurrentThread()) {
					onMainThread.add(uri);
				}
				return jvm.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				jvm.connectFailed(uri, address, e);
			}
		});
	}

	@Override
	protected void after() {
		ProxySelector.setDefault(jvm);
		server.stop();
		// Checked after cleanup, so a failing assert still leaves the proxy and server reset.
		assertTrue("requested on the main thread: " + onMainThread, onMainThread.isEmpty());
	}

	/** Starts the app's launcher, presses one of its buttons and starts the screen it asks for. */
	public static <T extends Activity> T open(int button, Class<T> screen) {
		ZenlaliaHattrickManager launcher = Robolectric.setupActivity(ZenlaliaHattrickManager.class);
		launcher.findViewById(button).performClick();
		// The launcher's click only records the intent; the screen is built from that intent,
		// extras included.
		return Robolectric.buildActivity(screen, shadowOf(launcher).getNextStartedActivity()).setup().get();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each pass runs what the threads have posted to the main looper, such as
			// runOnUiThread work and handler messages.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
