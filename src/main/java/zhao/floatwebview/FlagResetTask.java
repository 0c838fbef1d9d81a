/*
 * Run after a touch outside a floating window, it makes the window not focusable so key input goes
 * to other apps, while touches outside still pass through.
 */
package zhao.floatwebview;

import android.view.WindowManager;

class FlagResetTask implements Runnable {
	final WindowDragListener dragListener;

	FlagResetTask(WindowDragListener dragListener) {
		this.dragListener = dragListener;
	}

	@Override
	public void run()
	{
		// A parent is present only while the view is on screen; hidden windows are skipped.
		if (this.dragListener.window.rootView.getParent() != null) {
			this.dragListener.window.layoutParams.flags = (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			this.dragListener.window.windowManager.updateViewLayout(this.dragListener.window.rootView, this.dragListener.window.layoutParams);
		}
	}
}
