package zhao.floatwebview;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Routes page progress, icon, title and fullscreen video into its FloatWindow's widgets.
 */
class WindowChromeClient extends WebChromeClient {
	final FloatWindow window;
	private View loadingView;

	WindowChromeClient(FloatWindow paramFloatWindow) {
		this.window = paramFloatWindow;
	}

	@Override
	public View getVideoLoadingProgressView() {
		// Inflated once and reused.
		if (this.loadingView == null)
			this.loadingView = LayoutInflater.from(this.window.browser).inflate(R.layout.video_progress, null);
		return this.loadingView;
	}

	@Override
	public void onHideCustomView() {
		super.onHideCustomView();
		// Acts only while a custom view is shown, and tells its callback so the player leaves
		// fullscreen.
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
	public void onProgressChanged(WebView paramWebView, int paramInt) {
		super.onProgressChanged(paramWebView, paramInt);
		this.window.progressBar.setProgress(paramInt);
	}

	@Override
	public void onReceivedIcon(WebView paramWebView, Bitmap paramBitmap) {
		super.onReceivedIcon(paramWebView, paramBitmap);
		this.window.favicon.setImageBitmap(paramBitmap);
	}

	@Override
	public void onReceivedTitle(WebView paramWebView, String paramString) {
		super.onReceivedTitle(paramWebView, paramString);
		// While the title text is empty the URL is shown. Every later call shows the page title.
		this.window.title.setText(this.window.title.getText().toString().length() == 0 ? paramWebView.getUrl() : paramString);
	}

	@Override
	public void onShowCustomView(View paramView, int paramInt, CustomViewCallback paramCustomViewCallback) {
		// The requested orientation is ignored.
		onShowCustomView(paramView, paramCustomViewCallback);
	}

	@Override
	public void onShowCustomView(View paramView, CustomViewCallback paramCustomViewCallback) {
		// Only one custom view at a time. A second request is refused at once.
		if (this.window.customView != null) {
			paramCustomViewCallback.onCustomViewHidden();
		} else {
			this.window.customView = paramView;
			this.window.mainLayout.setVisibility(View.GONE);
			this.window.customViewContainer.setVisibility(View.VISIBLE);
			this.window.customViewContainer.addView(paramView);
			this.window.customViewCallback = paramCustomViewCallback;
		}
	}

}
