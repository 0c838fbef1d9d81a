package zhao.floatwebview;

import android.view.WindowManager;

/**
 * After a touch outside, makes the window non-focusable so key input goes to the app behind.
 */
class FlagResetTask implements Runnable {
	final WindowDragListener localWindowDragListener;

	FlagResetTask(WindowDragListener paramWindowDragListener) {
		this.localWindowDragListener = paramWindowDragListener;
	}

	@Override
	public void run()
	{
		// Skipped once the view is detached, because updateViewLayout needs an attached view.
		if (this.localWindowDragListener.window.rootView.getParent() != null) {
			this.localWindowDragListener.window.layoutParams.flags = (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			this.localWindowDragListener.window.windowManager.updateViewLayout(this.localWindowDragListener.window.rootView, this.localWindowDragListener.window.layoutParams);
		}
	}
}
