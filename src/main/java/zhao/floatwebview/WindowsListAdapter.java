package zhao.floatwebview;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Reads browser.windows live, so notifyDataSetChanged must follow every change to the list.
 */
class WindowsListAdapter extends BaseAdapter{
	  final FloatingBrowser browser;

	  WindowsListAdapter(FloatingBrowser paramFloatingBrowser)
	  {
	    this.browser = paramFloatingBrowser;
	  }

	  public FloatWindow getWindow(int paramInt) {
		  return (FloatWindow)this.browser.windows.get(paramInt);
	}

	public int getCount()
	  {
	    return this.browser.windows.size();
	  }

	  public Object getItem(int paramInt)
	  {
		  return getWindow(paramInt);
	  }

	  public long getItemId(int paramInt){
		  // Ids are positions, so they shift when a window is removed.
		  return paramInt;
	  }

	  @SuppressLint("ViewHolder")
	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		  // A fresh row is inflated on each call, and the recycled view is not used.
		  LayoutInflater localLayoutInflater = (LayoutInflater)this.browser.getSystemService("layout_inflater");
		  View localView = localLayoutInflater.inflate(R.layout.windows_item, paramViewGroup, false);
		  ImageView localImageView = (ImageView)localView.findViewById(R.id.item_icon);
		  TextView localTextView = (TextView)localView.findViewById(R.id.item_name);
		  FloatWindow localFloatWindow = getWindow(paramInt);
		  // Shares the window's current favicon drawable and title text.
		  localImageView.setImageDrawable(localFloatWindow.favicon.getDrawable());
		  localTextView.setText(localFloatWindow.title.getText().toString());
		  return localView;
	  }
}
