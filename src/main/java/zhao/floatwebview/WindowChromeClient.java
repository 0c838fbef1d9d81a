/*
 * Chrome callbacks for one FloatWindow: they copy load progress, favicon and title into its header
 * views and swap the main layout for a page's fullscreen custom view and back.
 */
package zhao.floatwebview;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WindowChromeClient extends WebChromeClient {
	final FloatWindow window;
	private View loadingView;

	WindowChromeClient(FloatWindow window) {
		this.window = window;
	}

	@Override
	public View getVideoLoadingProgressView() {
		// Inflated on first request and reused afterwards.
		if (this.loadingView == null)
			this.loadingView = LayoutInflater.from(this.window.browser).inflate(R.layout.video_progress, null);
		return this.loadingView;
	}

	@Override
	public void onHideCustomView() {
		super.onHideCustomView();
		// Acts only while a custom view is shown: restores the main layout, detaches the view,
		// tells the page through its callback, then clears customView so hasCustomView turns
		// false.
		if (this.window.customView != null) {
			this.window.mainLayout.setVisibility(View.VISIBLE);
			this.window.customViewContainer.setVisibility(View.GONE);
			this.window.customView.setVisibility(View.GONE);
			this.window.customViewContainer.removeView(this.window.customView);
			this.window.customViewCallback.onCustomViewHidden();
			this.window.customView = null;
		} 
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		this.window.progressBar.setProgress(newProgress);
	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		super.onReceivedIcon(view, icon);
		this.window.favicon.setImageBitmap(icon);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		// An empty title view shows the URL instead: a new window's first title callback shows the
		// URL, later ones show the title.
		this.window.title.setText(this.window.title.getText().toString().length() == 0 ? view.getUrl() : title);
	}

	@Override
	public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
		onShowCustomView(view, callback);
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// A second fullscreen request while one is showing is refused by calling its callback at
		// once.
		if (this.window.customView != null) {
			callback.onCustomViewHidden();
		} else {
			this.window.customView = view;
			this.window.mainLayout.setVisibility(View.GONE);
			this.window.customViewContainer.setVisibility(View.VISIBLE);
			this.window.customViewContainer.addView(view);
			this.window.customViewCallback = callback;
		}
	}

}
