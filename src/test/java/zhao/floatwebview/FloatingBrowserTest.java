package zhao.floatwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class FloatingBrowserTest {

	private ServiceController<FloatingBrowser> service;
	private FloatingBrowser browser;

	/** Starts the app as its launcher icon does: the activity, then the service it asks for. */
	@Before
	public void launch() {
		assertTrue(Robolectric.buildActivity(MainActivity.class).create().get().isFinishing());
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		service = Robolectric.buildService(FloatingBrowser.class, started).create().startCommand(0, 1);
		browser = service.get();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private FloatWindow window(int index) {
		return (FloatWindow) browser.windows.get(index);
	}

	private static WebView webView(FloatWindow window) {
		return window.rootView.findViewById(R.id.webview);
	}

	@Test
	public void launchOpensTheFirstWindow() {
		FloatWindow window = window(0);
		assertEquals(1, browser.windows.size());
		assertTrue(window.attached && window.rootView.getParent() != null);
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, window.layoutParams.type);
		assertEquals(1080 - 20, window.layoutParams.width);
		assertEquals(1920 - 560, window.layoutParams.height);
		assertEquals("http://www.baidu.com", shadowOf(webView(window)).getLastLoadedUrl());
		assertEquals(View.GONE, window.smallButton.getVisibility());

		service.startCommand(0, 2);
		idle();
		assertEquals(2, browser.windows.size());
		assertTrue(window(1).attached);
	}
}
