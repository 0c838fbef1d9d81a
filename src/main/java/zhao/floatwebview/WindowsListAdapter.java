/*
 * Adapter over the service's windows list for the windows-list panel; positions index that list
 * directly and each item is the FloatWindow itself.
 */
package zhao.floatwebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class WindowsListAdapter extends BaseAdapter{
	  final FloatingBrowser browser;

	  WindowsListAdapter(FloatingBrowser browser)
	  {
	    this.browser = browser;
	  }

	  public FloatWindow getWindow(int position) {
		  return this.browser.windows.get(position);
	}

	public int getCount()
	  {
	    return this.browser.windows.size();
	  }

	  public Object getItem(int position)
	  {
		  return getWindow(position);
	  }

	  public long getItemId(int position){
		  // Ids are positions, so they shift when a window closes.
		  return position;
	  }

	  @SuppressLint("ViewHolder")
	public View getView(int position, View convertView, ViewGroup parent) {
		  LayoutInflater inflater = (LayoutInflater)this.browser.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  View row = inflater.inflate(R.layout.windows_item, parent, false);
		  ImageView icon = row.findViewById(R.id.item_icon);
		  TextView name = row.findViewById(R.id.item_name);
		  FloatWindow window = getWindow(position);
		  // Rows copy the window's current favicon drawable and title text, so they change only
		  // when notifyDataSetChanged runs.
		  icon.setImageDrawable(window.favicon.getDrawable());
		  name.setText(window.title.getText().toString());
		  return row;
	  }
}
