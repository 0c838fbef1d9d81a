/*
 * Background service that owns the windows list and the adapter shared by every floating window's
 * list panel. Each start makes a new adapter and one new window with its shrink button hidden,
 * then adds it to the list; onDestroy releases every window.
 */
package zhao.floatwebview;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FloatingBrowser extends Service {

	List<FloatWindow> windows;
	WindowsListAdapter adapter;

	public FloatingBrowser() {
		this.windows = new ArrayList<>();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Takes each window off the screen and releases it before the service stops.
		Iterator<FloatWindow> iterator = this.windows.iterator();
		while (iterator.hasNext())
			iterator.next().release();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		this.adapter = new WindowsListAdapter(this);
		FloatWindow window = new FloatWindow(this);
		window.smallButton.setVisibility(View.GONE);
		this.windows.add(window);
		// Message 0 only adds the view when the window is not attached, which it is after
		// construction.
		window.handler.sendEmptyMessage(0);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The base class calls onStart from here, which builds the window.
		return super.onStartCommand(intent, START_STICKY, startId);
	}
}
