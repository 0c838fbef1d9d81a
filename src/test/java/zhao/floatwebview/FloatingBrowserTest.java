/*
 * Drives the FloatingBrowser service under Robolectric just as the launcher would, then works its
 * floating windows through their buttons, the WebView clients recorded by the shadows and each
 * window's touch listener. Each test begins with the one window opened by the first start command.
 * The helpers read FloatWindow fields and views directly by their place in browser.windows. idle()
 * drains the main looper after each start, click and message, so that work posted there has run
 * before the assertions.
 */
package zhao.floatwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FloatingBrowserTest {

	/**
	 * Kept so a test can send further start commands or destroy the service; browser is the
	 * instance it built.
	 */
	private ServiceController<FloatingBrowser> service;
	private FloatingBrowser browser;

	/** Starts the app as its launcher icon does: the activity, then the service it asks for. */
	@Before
	public void launch() {
		// The activity must already be finishing after create(), and the start request is taken
		// from the shadow application rather than built here, so the service gets exactly the
		// intent the activity sent.
		assertTrue(Robolectric.buildActivity(MainActivity.class).create().get().isFinishing());
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Flags 0 and start id 1; the launch test sends start id 2 to open a second window the
		// same way.
		service = Robolectric.buildService(FloatingBrowser.class, started).create().startCommand(0, 1);
		browser = service.get();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private FloatWindow window(int index) {
		// Windows keep the order they were opened in, and a restored window keeps its place, which
		// the restore test checks.
		return browser.windows.get(index);
	}

	private static WebView webView(FloatWindow window) {
		return window.rootView.findViewById(R.id.webview);
	}

	private static void click(FloatWindow window, int id) {
		window.rootView.findViewById(id).performClick();
		idle();
	}

	private static WebChromeClient chrome(FloatWindow window) {
		return shadowOf(webView(window)).getWebChromeClient();
	}

	private static WindowDragListener touchListener(FloatWindow window) {
		// The drag listener is taken from the root view's shadow, so tests call its onTouch
		// directly rather than dispatching through the view tree.
		return (WindowDragListener) shadowOf(window.rootView).getOnTouchListener();
	}

	private static void touch(FloatWindow window, int action, float x, float y) {
		touchListener(window).onTouch(window.rootView, MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Two fingers land from apart and lift from apart, on a horizontal line. */
	private static void pinch(FloatWindow window, float from, float to) {
		// Pointer 0 stays at 0,0 and pointer 1, given id 1, moves along x only, so the gap between
		// fingers is simply coords[1].x: from at the down event, to at the up event.
		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		properties[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int action : new int[] { MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP }) {
			coords[1].x = action == MotionEvent.ACTION_POINTER_DOWN ? from : to;
			// Each event carries two pointers and names pointer index 1 as the acting one; the
			// shared coords array is changed between events, so x is set before each obtain.
			touchListener(window).onTouch(window.rootView, MotionEvent.obtain(0, 0,
					action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

	/** Gives the back key to the WebView's key listener, as View.dispatchKeyEvent does. */
	private static boolean backKey(FloatWindow window) {
		// View has no public getter for its key listener, so it is read by reflection from the
		// WebView's private listener info; this depends on those framework field names.
		View.OnKeyListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(webView(window), "mListenerInfo"), "mOnKeyListener");
		return listener.onKey(webView(window), KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static class Callback implements WebChromeClient.CustomViewCallback {
		/**
		 * Counts onCustomViewHidden calls so a test can tell which fullscreen view was told to
		 * close.
		 */
		int hidden;

		@Override
		public void onCustomViewHidden() {
			hidden++;
		}
	}

	@Test
	public void launchOpensTheFirstWindow() {
		FloatWindow window = window(0);
		assertEquals(1, browser.windows.size());
		// Both the window's own attached flag and a parent on its root view are checked, so the
		// flag matches what the window manager holds.
		assertTrue(window.attached && window.rootView.getParent() != null);
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, window.layoutParams.type);
		// 20 pixels narrower and 560 shorter than the 1080 by 1920 size the pinch test clamps to.
		assertEquals(1080 - 20, window.layoutParams.width);
		assertEquals(1920 - 560, window.layoutParams.height);
		assertEquals("http://www.baidu.com", shadowOf(webView(window)).getLastLoadedUrl());
		// With only one window open the shrink button is hidden.
		assertEquals(View.GONE, window.smallButton.getVisibility());

		// A further start command opens another window rather than reusing the first.
		service.startCommand(0, 2);
		idle();
		assertEquals(2, browser.windows.size());
		assertTrue(window(1).attached);
	}

	@Test
	public void pageDisplayFollowsTheWebViewClients() {
		FloatWindow window = window(0);
		WebView web = webView(window);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The client is the one the window set on its WebView, read from the shadow and called by
		// hand in place of the renderer.
		client.onPageStarted(web, "http://www.baidu.com", null);
		chrome(window).onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, window.progressBar.getVisibility());
		assertEquals(40, window.progressBar.getProgress());
		client.onPageFinished(web, "http://www.baidu.com");
		assertEquals(View.GONE, window.progressBar.getVisibility());

		Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		chrome(window).onReceivedIcon(web, icon);
		assertSame(icon, ((BitmapDrawable) window.favicon.getDrawable()).getBitmap());

		chrome(window).onReceivedTitle(web, "Baidu");
		assertEquals("http://www.baidu.com", window.title.getText().toString());
		chrome(window).onReceivedTitle(web, "Baidu");
		assertEquals("Baidu", window.title.getText().toString());
		// false means the WebView loads the link itself.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://www.baidu.com/link"));
	}

	@Test
	public void backAndForwardButtonsWalkTheHistory() {
		FloatWindow window = window(0);
		shadowOf(webView(window)).pushEntryToHistory("http://a.example/");
		shadowOf(webView(window)).pushEntryToHistory("http://b.example/");
		// The shadow history ends at b, so prev steps back to a and next returns to b.
		click(window, R.id.prev);
		assertEquals("http://a.example/", webView(window).getUrl());
		click(window, R.id.next);
		assertEquals("http://b.example/", webView(window).getUrl());
	}

	@Test
	public void backKeyLeavesVideoThenGoesBack() {
		FloatWindow window = window(0);
		shadowOf(webView(window)).pushEntryToHistory("http://a.example/");
		shadowOf(webView(window)).pushEntryToHistory("http://b.example/");
		Callback callback = new Callback();
		chrome(window).onShowCustomView(new View(browser), callback);

		// While a fullscreen view is shown, the first back key only closes it, telling its
		// callback once and leaving the page at b; the key is consumed both times.
		assertTrue(backKey(window));
		assertEquals(1, callback.hidden);
		assertEquals("http://b.example/", webView(window).getUrl());
		assertTrue(backKey(window));
		assertEquals("http://a.example/", webView(window).getUrl());
	}

	@Test
	public void downloadOpensTheUrlInAViewer() {
		shadowOf(webView(window(0))).getDownloadListener().onDownloadStart("http://a.example/f.zip",
				"agent", "attachment", "application/zip", 10);
		// The download goes to another app as an ACTION_VIEW intent whose data is the download
		// URL.
		Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("http://a.example/f.zip", viewer.getDataString());
	}

	@Test
	public void newWindowOpensAnotherListedWindow() {
		click(window(0), R.id.add_window);
		assertEquals(2, browser.windows.size());
		assertTrue(window(1).attached);
		// The first window's shrink button appears once there are two.
		assertEquals(View.VISIBLE, window(0).smallButton.getVisibility());
	}

	@Test
	public void closeDropsTheWindow() {
		click(window(0), R.id.add_window);
		click(window(0), R.id.add_window);
		FloatWindow closed = window(2);
		// Three windows are opened so that closing one still leaves two on screen and the shrink
		// buttons stay shown.
		click(closed, R.id.cancel);
		assertFalse(closed.attached);
		assertNull(closed.rootView.getParent());
		assertFalse(browser.windows.contains(closed));
		assertEquals(View.VISIBLE, window(0).smallButton.getVisibility());
		assertEquals(View.VISIBLE, window(1).smallButton.getVisibility());

		click(window(1), R.id.cancel);
		assertEquals(1, browser.windows.size());
		// Down to one window, its shrink button hides again.
		assertEquals(View.GONE, window(0).smallButton.getVisibility());
	}

	@Test
	public void shrinkKeepsTheWindowListed() {
		click(window(0), R.id.add_window);
		click(window(0), R.id.add_window);
		// A shrunk window leaves the screen but stays listed, so the count stays at three.
		click(window(2), R.id.small);
		assertFalse(window(2).attached);
		assertNull(window(2).rootView.getParent());
		assertEquals(3, browser.windows.size());
		assertEquals(View.VISIBLE, window(0).smallButton.getVisibility());
		assertEquals(View.VISIBLE, window(1).smallButton.getVisibility());

		// With window 2 already shrunk, shrinking window 0 leaves window 1 alone on screen and its
		// button hides: the button follows windows on screen, not listed ones.
		click(window(0), R.id.small);
		assertEquals(View.GONE, window(1).smallButton.getVisibility());
	}

	@Test
	public void windowsListTogglesARowPerWindow() {
		click(window(0), R.id.add_window);
		chrome(window(1)).onReceivedTitle(webView(window(1)), "One");
		View list = window(0).rootView.findViewById(R.id.w_list);
		ListView listView = window(0).rootView.findViewById(R.id.listview);
		click(window(0), R.id.windows_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		// One row per listed window; row 1 is the second window, whose name shows its URL after a
		// single title callback, as in the title test.
		assertEquals(2, listView.getAdapter().getCount());
		View row = listView.getAdapter().getView(1, null, listView);
		assertEquals("http://www.baidu.com", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
		// The row shows the very drawable object the window's favicon holds.
		assertSame(window(1).favicon.getDrawable(), ((ImageView) row.findViewById(R.id.item_icon)).getDrawable());

		// A second click on the same button hides the list again.
		click(window(0), R.id.windows_list);
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void restoreFromTheListShowsTheWindowAndKeepsItListed() {
		click(window(0), R.id.add_window);
		FloatWindow shrunk = window(1);
		ListView listView = window(0).rootView.findViewById(R.id.listview);
		click(window(0), R.id.windows_list);
		// Run twice so restoring works again for a window already restored once, without adding a
		// second entry for it.
		for (int time = 0; time < 2; time++) {
			click(shrunk, R.id.small);
			// Position 1 and id 1 pick the shrunk window's row; no clicked view is needed.
			listView.performItemClick(null, 1, 1);
			idle();
			assertTrue(shrunk.attached);
			assertTrue(shrunk.rootView.getParent() != null);
			assertSame(shrunk, window(1));
		}
	}

	@Test
	public void oneFingerDragsTheWindow() {
		FloatWindow window = window(0);
		touch(window, MotionEvent.ACTION_DOWN, 100, 100);
		touch(window, MotionEvent.ACTION_MOVE, 150, 180);
		// Starting from 0,0 the window moves by the finger's travel: 50 right, 80 down.
		assertEquals(50, window.layoutParams.x);
		assertEquals(80, window.layoutParams.y);
	}

	@Test
	public void twoFingersResizeWithinTheDisplay() {
		FloatWindow window = window(0);
		// Fingers land 500 apart and lift 400 apart, a 100 pixel shrink taken off both sides: 1060
		// to 960 and 1360 to 1260.
		pinch(window, 500, 400);
		assertEquals(1060 - 100, window.layoutParams.width);
		assertEquals(1360 - 100, window.layoutParams.height);
		// Growing by 3000 stops at the full 1080 by 1920.
		pinch(window, 0, 3000);
		assertEquals(1080, window.layoutParams.width);
		assertEquals(1920, window.layoutParams.height);
		// Shrinking by 3000 stops at 920 by 970 instead of going smaller.
		pinch(window, 3000, 0);
		assertEquals(1080 - 160, window.layoutParams.width);
		assertEquals(1920 - 950, window.layoutParams.height);
	}

	@Test
	public void outsideTouchGivesUpTheFocusUntilTouchedAgain() {
		FloatWindow window = window(0);
		// The flag is only seen after idle(), so giving up focus goes through the main looper.
		touch(window, MotionEvent.ACTION_OUTSIDE, 0, 0);
		idle();
		assertTrue((window.layoutParams.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
		// A touch inside clears it at once, with no idle() needed.
		touch(window, MotionEvent.ACTION_DOWN, 0, 0);
		assertEquals(0, window.layoutParams.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

	@Test
	public void flagResetSkipsADetachedWindow() {
		click(window(0), R.id.add_window);
		FloatWindow closed = window(1);
		click(closed, R.id.cancel);
		// Run by hand on a closed window's listener, the task leaves the flag clear, so it skips
		// windows no longer attached.
		new FlagResetTask(touchListener(closed)).run();
		assertEquals(0, closed.layoutParams.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

	@Test
	public void fullscreenVideoReplacesTheWindowContent() {
		FloatWindow window = window(0);
		View video = new View(browser);
		Callback first = new Callback();
		Callback second = new Callback();
		// The page layout is hidden and the video goes into the custom view container.
		chrome(window).onShowCustomView(video, first);
		assertEquals(View.GONE, window.mainLayout.getVisibility());
		assertSame(window.customViewContainer, video.getParent());
		// A second fullscreen request while one is shown is turned down at once through its own
		// callback; the first view stays.
		chrome(window).onShowCustomView(new View(browser), second);
		assertEquals(1, second.hidden);
		assertEquals(0, first.hidden);

		// Hiding restores the page, hides the container and tells the first callback.
		chrome(window).onHideCustomView();
		assertEquals(View.VISIBLE, window.mainLayout.getVisibility());
		assertEquals(View.GONE, window.customViewContainer.getVisibility());
		assertEquals(1, first.hidden);
		assertFalse(window.hasCustomView());
		// The loading view is made once and handed back on later calls.
		View loading = chrome(window).getVideoLoadingProgressView();
		assertSame(loading, chrome(window).getVideoLoadingProgressView());
	}

	@Test
	public void handlerIgnoresMessagesThatDoNotFitTheWindowState() {
		click(window(0), R.id.add_window);
		FloatWindow window = window(1);
		// Codes go straight to the window's handler; after the close, none of them may reattach
		// the window or change the window count.
		window.handler.sendEmptyMessage(3);
		idle();
		click(window, R.id.cancel);
		window.handler.sendEmptyMessage(1);
		window.handler.sendEmptyMessage(2);
		idle();
		assertEquals(1, browser.windows.size());
		assertFalse(window.attached);
	}

	@Test
	public void stopReleasesEveryWindow() {
		click(window(0), R.id.add_window);
		click(window(0), R.id.add_window);
		click(window(2), R.id.small);
		// Roots are saved before destroy, which clears rootView; window 2 is left out because
		// shrinking already took its root off screen, yet its WebView must still be destroyed.
		View[] roots = { window(0).rootView, window(1).rootView };
		WebView[] webViews = { webView(window(0)), webView(window(1)), webView(window(2)) };
		service.destroy();
		for (FloatWindow window : browser.windows) {
			// Every window, shrunk ones included, drops its root view and window manager.
			assertNull(window.rootView);
			assertNull(window.windowManager);
		}
		for (View root : roots)
			assertNull(root.getParent());
		for (WebView web : webViews)
			assertTrue(shadowOf(web).wasDestroyCalled());
	}
}
