/*
 * Touch handler on a floating window's root view: one finger moves the window, a two-finger pinch
 * resizes it, each by writing layoutParams and calling updateViewLayout. Touch down makes the
 * window focusable again, and a touch outside posts FlagResetTask to undo that. Every event
 * returns true.
 */
package zhao.floatwebview;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

class WindowDragListener  implements View.OnTouchListener
{
    /**
     * Raw screen position at ACTION_DOWN; origX and origY hold the window position at that moment.
     */
    int downX;
    int downY;
    /**
     * Finger spread when the second finger went down; the resize is applied once, when a finger
     * lifts.
     */
    double pinchDistance;
    final FloatWindow window;
    int origX;
    int origY;

    WindowDragListener(FloatWindow window) {
        this.window = window;
        this.pinchDistance = 0.0D;
    }

    public boolean onTouch(View view, MotionEvent event) {
		// Masking drops the pointer index so a second finger's down and up match
		// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
        int dx = 0;
        int dy = 0;
        int upDx = 0;
        int upDy = 0;
        double distance;

        if ((action == MotionEvent.ACTION_POINTER_DOWN) && (2 == event.getPointerCount()))
        {
            dx = Math.abs((int)event.getX(0) - (int)event.getX(1));
            dy = Math.abs((int)event.getY(0) - (int)event.getY(1));
            this.pinchDistance = Math.sqrt((double) dx * dx + (double) dy * dy);
        } else {
        	if ((action == MotionEvent.ACTION_POINTER_UP) && (2 == event.getPointerCount()))
            {
                upDx = Math.abs((int)event.getX(0) - (int)event.getX(1));
                upDy = Math.abs((int)event.getY(0) - (int)event.getY(1));
                distance = Math.sqrt((double) upDx * upDx + (double) upDy * upDy);
                // Width and height each change by the spread difference, clamped to the display
                // size above and to display minus 160 wide or minus 950 tall below. On a 1080 wide
                // display, 900 grown by 300 becomes 1080, and 1000 shrunk by 100 gives 900, under
                // 920, so 920.
                if (this.window.layoutParams.width + (int)(distance - this.pinchDistance) >= this.window.windowManager.getDefaultDisplay().getWidth()) {
                    this.window.layoutParams.width = this.window.windowManager.getDefaultDisplay().getWidth();
                } else if (this.window.layoutParams.width + (int)(distance - this.pinchDistance) <= this.window.windowManager.getDefaultDisplay().getWidth() - 160) {
                	this.window.layoutParams.width = (this.window.windowManager.getDefaultDisplay().getWidth() - 160);
                } else {
                	this.window.layoutParams.width += (int)(distance - this.pinchDistance);
                } 
                if (this.window.layoutParams.height + (int)(distance - this.pinchDistance) >= this.window.windowManager.getDefaultDisplay().getHeight()) {
                    this.window.layoutParams.height = this.window.windowManager.getDefaultDisplay().getHeight();
                } else if (this.window.layoutParams.height + (int)(distance - this.pinchDistance) <= this.window.windowManager.getDefaultDisplay().getHeight() - 950) {
                    this.window.layoutParams.height = (this.window.windowManager.getDefaultDisplay().getHeight() - 950);
                } else {
                	this.window.layoutParams.height += (int)(distance - this.pinchDistance);
                } 
                this.window.windowManager.updateViewLayout(this.window.rootView, this.window.layoutParams);
                return true;
            }

        	// Compared unmasked: down, move and outside carry no pointer index, and everything
        	// else returns through default.
        	switch (event.getAction())
	        {
	        default:
	          return true;
	        case MotionEvent.ACTION_DOWN:
		          // Clears the NOT_FOCUSABLE that FlagResetTask may have set, so the WebView can
		          // take keys again.
		          this.window.layoutParams.flags = (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		          this.window.windowManager.updateViewLayout(this.window.rootView, this.window.layoutParams);
		          this.downX = (int)event.getRawX();
		          this.downY = (int)event.getRawY();
		          this.origX = this.window.layoutParams.x;
		          this.origY = this.window.layoutParams.y;
		          break;
	        case MotionEvent.ACTION_MOVE: 
		          dx = (int)event.getRawX();
		          dy = (int)event.getRawY();
		          // Down at 500, 800 on a window at 0, 0 then a move to 530, 760 gives x 30 and y
		          // -40.
		          this.window.layoutParams.x = (this.origX + (dx - this.downX));
		          this.window.layoutParams.y = (this.origY + (dy - this.downY));
		          this.window.windowManager.updateViewLayout(this.window.rootView, this.window.layoutParams);
		          break;
	        case MotionEvent.ACTION_OUTSIDE:
		          new Handler().post(new FlagResetTask(this));
		          return true;
	        }
		}
		return true;
	}
}
