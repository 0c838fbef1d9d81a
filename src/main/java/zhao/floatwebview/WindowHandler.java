/*
 * Runs one window's show, close, shrink and restore requests, message.what 0 to 3, keeping
 * attached in step with the window manager and the shared windows list.
 */
package zhao.floatwebview;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class WindowHandler extends Handler{

	final FloatWindow window;
	
	WindowHandler(FloatWindow window)
	  {
	    super();
	    this.window = window;
	  }

	@Override
	public void handleMessage(Message message) {
		  switch (message.what) {
	      case 0:
	    	  if (!this.window.attached) {
		    	  this.window.windowManager.addView(this.window.rootView, this.window.layoutParams);
		    	  this.window.attached = true;
	    	  }
	    	  break;
	      case 1:
	    	  if (this.window.attached) {
		    	  this.window.windowManager.removeView(this.window.rootView);
		    	  this.window.attached = false;
		    	  // Close drops the window from the shared list; shrink below keeps it there so
		    	  // the list can restore it.
		    	  this.window.browser.windows.remove(this.window);
		    	  this.window.refreshWindowList();
		    	  // A lone remaining window gets its shrink button hidden.
		    	  if (this.window.browser.windows.size() == 1) {
		    		  this.window.browser.windows.get(0).smallButton.setVisibility(View.GONE);
		    	  }
	    	  }
	    	  break;
	      case 2:
	    	  if (this.window.attached) {
		    	  this.window.windowManager.removeView(this.window.rootView);
		    	  this.window.attached = false;
		    	  // -1 means two or more windows are still attached, so buttons stay; otherwise
		    	  // the window at that index loses its shrink button.
		    	  int onlyIndex = this.window.findOnlyVisibleIndex();
		    	  if (onlyIndex != -1)
		    		  this.window.browser.windows.get(onlyIndex).smallButton.setVisibility(View.GONE);
	    	  }
	    	  break;
	      case 3:
	    	  if (!this.window.attached) {
		    	  this.window.windowManager.addView(this.window.rootView, this.window.layoutParams);
		    	  this.window.refreshWindowList();
		    	  this.window.attached = true;
	    	  }
	    	  break;
		}
	}
}
