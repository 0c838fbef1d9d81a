/*
 * Starts the floating browser service and closes at once; finishing straight after startService
 * does not stop the service it started.
 */
package zhao.floatwebview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher entry with no screen of its own: starts the FloatingBrowser service and finishes.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startService(new Intent(this, FloatingBrowser.class));
		finish();
	}
}
