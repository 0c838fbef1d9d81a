package zhao.floatwebview;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Runs attach and detach on its looper. 0 attaches, 1 closes and drops from the list, 2 shrinks
 * but keeps it listed, 3 restores from the list.
 */
class WindowHandler extends Handler{

	final FloatWindow localFloatWindow;
	
	WindowHandler(FloatWindow paramFloatWindow)
	  {
	    // Binds to the creating thread's looper, so windows must be built on a looper thread.
	    super();
	    this.localFloatWindow = paramFloatWindow;
	  }

	@Override
	public void handleMessage(Message paramMessage) {
		  switch (paramMessage.what) {
	      case 0:
	    	  if (!this.localFloatWindow.attached) {
		    	  this.localFloatWindow.windowManager.addView(this.localFloatWindow.rootView, this.localFloatWindow.layoutParams);
		    	  this.localFloatWindow.attached = true;
	    	  }
	    	  break;
	      case 1:
	    	  if (this.localFloatWindow.attached) {
		    	  this.localFloatWindow.windowManager.removeView(this.localFloatWindow.rootView);
		    	  this.localFloatWindow.attached = false;
		    	  this.localFloatWindow.browser.windows.remove(this.localFloatWindow);
		    	  this.localFloatWindow.refreshWindowList();
		    	  // With one window left, its shrink button is hidden.
		    	  if (this.localFloatWindow.browser.windows.size() == 1) {
		    		  ((FloatWindow)this.localFloatWindow.browser.windows.get(0)).smallButton.setVisibility(View.GONE);
		    	  }
	    	  }
	    	  break;
	      case 2:
	    	  if (this.localFloatWindow.attached) {
		    	  this.localFloatWindow.windowManager.removeView(this.localFloatWindow.rootView);
		    	  this.localFloatWindow.attached = false;
		    	  // -1 means several windows are still attached. Otherwise the single attached one
		    	  // hides its shrink button.
		    	  int i = this.localFloatWindow.findOnlyVisibleIndex();
		    	  if (i != -1)
		    		  ((FloatWindow)this.localFloatWindow.browser.windows.get(i)).smallButton.setVisibility(View.GONE);
	    	  }
	    	  break;
	      case 3:
	    	  if (!this.localFloatWindow.attached) {
		    	  this.localFloatWindow.windowManager.addView(this.localFloatWindow.rootView, this.localFloatWindow.layoutParams);
		    	  this.localFloatWindow.refreshWindowList();
		    	  this.localFloatWindow.attached = true;
	    	  }
	    	  break;
		}
	}
}
