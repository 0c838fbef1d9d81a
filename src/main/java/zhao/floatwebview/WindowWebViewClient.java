/*
 * Shows the window's progress bar while a page loads and hides it when loading finishes.
 */
package zhao.floatwebview;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WindowWebViewClient extends  WebViewClient{

	final FloatWindow window;
	
	WindowWebViewClient(FloatWindow window)
	{
		this.window=window;
	}
	
	  public void onPageFinished(WebView view, String url)
	  {
	    super.onPageFinished(view, url);
	    this.window.progressBar.setVisibility(View.GONE);
	  }

	  public void onPageStarted(WebView view, String url, Bitmap favicon)
	  {
	    super.onPageStarted(view, url, favicon);
	    this.window.progressBar.setVisibility(View.VISIBLE);
	  }

	public boolean shouldOverrideUrlLoading(WebView view, String url)
	  {
	    // Returning false lets this WebView load the link itself instead of handing it to another
	    // app.
	    return false;
	}
	  
}
