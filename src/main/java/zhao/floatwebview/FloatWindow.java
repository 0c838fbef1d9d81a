/*
 * Builds and runs one floating browser window: initViews inflates the layout, wires the buttons to
 * onClick, configures the WebView and adds the root view to the window manager as a system alert.
 * Each window shares its service's windows list and adapter with the others. Show, close, shrink
 * and restore requests go as numbered messages through its WindowHandler, which keeps attached in
 * step with whether rootView is on screen. WindowChromeClient and WindowWebViewClient write into
 * the progress bar, favicon, title and custom-view fields here, and WindowDragListener moves and
 * resizes the window through layoutParams. After release the view fields are null.
 */
package zhao.floatwebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.Iterator;

public class FloatWindow implements View.OnClickListener, View.OnKeyListener, DownloadListener, AdapterView.OnItemClickListener {

	/**
	 * The web view.
	 */
	private WebView webView;
    /**
     * The custom view.
     */
    View customView;
    /**
     * The layout containing other widgets.
     */
    LinearLayout mainLayout;
    /**
     * The frame layout.
     */
    FrameLayout customViewContainer;
    /**
     * Chrome client.
     */
    private WindowChromeClient chromeClient;
	/**
	 * View of "windows list".
	 */
    private View windowList;
	/**
	 * The browser.
	 */
    final FloatingBrowser browser;
    /**
     * The list view of windows list.
     */
    private ListView listView;
    /**
     * The root view.
     */
    View rootView;
    /**
     * The window manager.
     */
    WindowManager windowManager;
    /**
     * The layout params.
     */
    WindowManager.LayoutParams layoutParams;
    /** 
     * Whether the windows list is displaying.
     */
    private boolean listVisible;
    /**
     * Whether the window is attached to the window manager.
     */
    boolean attached;
    /**
     * The custom view callback.
     */
    WebChromeClient.CustomViewCallback customViewCallback;
    
    /**
     * FloatWindow handler.
     */
	@SuppressLint("HandlerLeak")
	Handler handler;
    /**
     * The progress bar displaying the loading progress of the web page.
     */
    ProgressBar progressBar;
    /**
     * The icon displaying the icon of the web page currently being loaded.
     */
    public ImageView favicon;
    /**
     * The text view displaying the title of the web page currently being loaded.
     */
    public TextView title;
    
    /**
     * A shrink button.
     */
    public ImageButton smallButton;

	/**
	 * browser must be set before initViews, which reads its application context. The queued
	 * message 0 only adds the view when attached is false, and initViews has just set it to true.
	 */
	public FloatWindow(FloatingBrowser browser) {
        this.browser = browser;
        this.attached = false;
        this.handler = new WindowHandler(this);
        initViews();
        handler.sendEmptyMessage(0);
    }

    /**
     * The adapter is created in the service's onStart, so it can be null before that; when
     * present, every open windows-list row is redrawn.
     */
    final void refreshWindowList() {
        if (this.browser.adapter != null)
            this.browser.adapter.notifyDataSetChanged();
    }

	/**
	 * Finds the only attached window in the windows list and returns its index,
	 * returns -1 if there's more than one attached window.
	 *
	 * @return the only attached window index
	 */
    final int findOnlyVisibleIndex() {
        // Flags [false, true, false] give 1, and [true, true] give -1. With none attached it
        // returns 0, the same as index 0.
        int index = 0;
    	int onlyIndex = 0;
        int attachedCount = 0;
        Iterator<FloatWindow> iterator = this.browser.windows.iterator();
        while (iterator.hasNext()) {
        	FloatWindow floatWindow = iterator.next();
            if (floatWindow.attached) {
                attachedCount++;
                // Returns at the second attached window without scanning the rest of the list.
                if (attachedCount > 1)
                	return -1;
                onlyIndex = index;
            }
            index++;
        }
        return onlyIndex;
    }

    @SuppressLint({ "SetJavaScriptEnabled", "ClickableViewAccessibility" })
	private void initViews() {
        // Opens the shared WebView icon database at a fixed directory before this window's WebView
        // is set up.
        WebIconDatabase.getInstance().open("/data/data/zhao.floatwebview/cache");
        // Inflated with no parent; the window manager becomes its parent when addView runs below.
        this.rootView = LayoutInflater.from(this.browser.getApplicationContext()).inflate(R.layout.floatview, null);
        
        this.webView = this.rootView.findViewById(R.id.webview);
        this.windowList = this.rootView.findViewById(R.id.w_list);
        this.listView = this.rootView.findViewById(R.id.listview);
        ImageButton cancelButton = this.rootView.findViewById(R.id.cancel);
        ImageButton addWindowButton = this.rootView.findViewById(R.id.add_window);
        this.smallButton = this.rootView.findViewById(R.id.small);
        ImageButton windowsListButton = this.rootView.findViewById(R.id.windows_list);
        ImageButton prevButton = this.rootView.findViewById(R.id.prev);
        ImageButton nextButton = this.rootView.findViewById(R.id.next);
        this.progressBar = this.rootView.findViewById(R.id.progressbar);
        this.title = this.rootView.findViewById(R.id.title);
        this.favicon = this.rootView.findViewById(R.id.favicon);
        this.mainLayout = this.rootView.findViewById(R.id.main);
        this.customViewContainer = this.rootView.findViewById(R.id.customViewContainer);

        // Must come before setupWebView, which installs this.chromeClient; created later, the
        // WebView would get null.
        this.chromeClient = new WindowChromeClient(this);
        
        cancelButton.setOnClickListener(this);
        windowsListButton.setOnClickListener(this);
        this.smallButton.setOnClickListener(this);
        addWindowButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        this.listView.setOnItemClickListener(this);
        setupWebView();
        
        this.windowManager = (WindowManager) this.browser.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        // Overlay layout: TYPE_SYSTEM_ALERT above other apps, RGBA_8888 pixels, NOT_TOUCH_MODAL so
        // touches outside pass to what lies below, and WATCH_OUTSIDE_TOUCH so those touches still
        // reach WindowDragListener as ACTION_OUTSIDE.
        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        this.layoutParams.format = PixelFormat.RGBA_8888;
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // Size comes from the display: on a 1080 by 1920 display the window starts 1060 wide and
        // 1360 tall.
        this.layoutParams.width = (this.windowManager.getDefaultDisplay().getWidth() - 20);
        this.layoutParams.height = (this.windowManager.getDefaultDisplay().getHeight() - 560);
        
        // The listener reads layoutParams and windowManager on every touch, both of which are set
        // by now.
        this.rootView.setOnTouchListener(new WindowDragListener(this));
        // The window shows as soon as it is constructed, and attached records that for the
        // handler's checks.
        this.windowManager.addView(this.rootView, this.layoutParams);
        this.attached = true;
    }

    @SuppressWarnings("deprecation")
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void setupWebView() {
        // Makes sure the external directory also used as the app cache path below exists.
        File cacheDirFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + "Android" + "/" + "data" + "/" + "zhao.web");
        if (!cacheDirFile.isDirectory())
            cacheDirFile.mkdirs();
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setAllowFileAccess(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        this.webView.getSettings().setDatabasePath("/data/data/zhao.floatwebview/database");
        this.webView.getSettings().setAppCacheEnabled(true);
        this.webView.getSettings().setAppCachePath(Environment.getExternalStorageDirectory().getPath() + "/Android/data/zhao.web");
        // LOAD_CACHE_ELSE_NETWORK serves cached resources even when expired and goes to the
        // network only for ones not cached.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setSupportMultipleWindows(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLoadsImagesAutomatically(true);
        this.webView.getSettings().setSaveFormData(true);
        this.webView.getSettings().setGeolocationEnabled(true);
        this.webView.getSettings().setGeolocationDatabasePath("/data/data/zhao.floatwebview/database");
        this.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.requestFocus();
        this.webView.requestFocusFromTouch();
        this.webView.setWebChromeClient(this.chromeClient);
        this.webView.setWebViewClient(new WindowWebViewClient(this));
        // The WebView holds the focus, so it gets the back key.
        this.webView.setOnKeyListener(this);
        // Downloads go to onDownloadStart instead of being fetched by the WebView.
        this.webView.setDownloadListener(this);
        // Every new window opens the same fixed start page.
        this.webView.loadUrl("http://www.baidu.com");
    }


    /**
     * customView is non-null only between WindowChromeClient showing a page's fullscreen view and
     * hiding it.
     */
    public boolean hasCustomView()
    {
        return this.customView != null;
    }

    public void hideCustomView()
    {
        // Runs the chrome client's own teardown, the same path taken when the page leaves
        // fullscreen, so the main layout comes back and the page's callback is told.
        this.chromeClient.onHideCustomView();
    }

    /**
     * Takes the window off the screen, destroys its WebView and nulls references. After this, any
     * handler message for the window would dereference null fields.
     */
    public void release()
    {
        // Removing a view that is not in the window manager throws, hence the attached check.
        if (this.attached)
            this.windowManager.removeView(this.rootView);
        this.attached = false;
        this.webView.destroy();
        this.windowManager = null;
        this.layoutParams = null;
        this.rootView = null;
        this.webView = null;
    }

	@Override
	public void onClick(View view) {
		// Close and shrink are queued to the handler as messages 1 and 2; WindowHandler does the
		// work.
		switch (view.getId()) {
		case R.id.cancel:
			this.handler.sendEmptyMessage(1);
			break;
		case R.id.small:
			this.handler.sendEmptyMessage(2);
			break;
		case R.id.add_window:
			// Another window is about to exist, so this one's shrink button comes back; the new
			// window puts itself on screen in its constructor and is then added to the shared list
			// so the rows include it.
			this.smallButton.setVisibility(View.VISIBLE);
			final FloatWindow window = new FloatWindow(this.browser);
			this.browser.windows.add(window);
			refreshWindowList();
			break;
		case R.id.prev:
			this.webView.goBack();
			break;
		case R.id.next:
			this.webView.goForward();
			break;
		case R.id.windows_list:
			// The button toggles the list panel; closing it returns early without touching the
			// adapter.
			if (this.listVisible) {
				this.windowList.setVisibility(View.GONE);
				this.listVisible = false;
				return;
			}
			// The service's shared adapter is bound each time the panel opens, then refreshed so
			// titles and icons are current.
			this.listView.setAdapter(this.browser.adapter);
			refreshWindowList();
			this.windowList.setVisibility(View.VISIBLE);
			this.listVisible = true;
			break;
		default:
			break;
		}
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		// The URL is opened with ACTION_VIEW, leaving the download to whichever app handles it.
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Started from the service, outside any activity's task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.browser.startActivity(intent);
	}

	/**
	 * Each row's item is a FloatWindow, since the adapter's getItem returns it; message 3 to that
	 * window's own handler puts it back on screen if it was shrunk.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        ((FloatWindow)this.listView.getItemAtPosition(position)).handler.sendEmptyMessage(3);
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event)
	{
		// Every key is consumed, back or not.
		if (keyCode == KeyEvent.KEYCODE_BACK)
	    	if (hasCustomView()) {
	    		hideCustomView();
	    	} else if (this.webView.canGoBack()) {
	    		this.webView.goBack();
	    	} 
	    return true;
	}
}
