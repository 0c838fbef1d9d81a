package zhao.floatwebview;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WindowWebViewClient extends  WebViewClient{

	final FloatWindow window;
	
	WindowWebViewClient(FloatWindow paramFloatWindow)
	{
		this.window=paramFloatWindow;
	}
	
	  /**
	   * Together these keep the progress bar visible only while a page loads.
	   */
	  public void onPageFinished(WebView paramWebView, String paramString)
	  {
	    super.onPageFinished(paramWebView, paramString);
	    this.window.progressBar.setVisibility(View.GONE);
	  }

	  public void onPageStarted(WebView paramWebView, String paramString, Bitmap paramBitmap)
	  {
	    super.onPageStarted(paramWebView, paramString, paramBitmap);
	    this.window.progressBar.setVisibility(View.VISIBLE);
	  }

	/**
	 * Returning false keeps every link inside this WebView.
	 */
	public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString)
	  {
	    return false;
	}
	  
}
