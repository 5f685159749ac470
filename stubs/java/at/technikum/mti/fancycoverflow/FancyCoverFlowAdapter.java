// Stand-in for the FancyCoverFlow library's at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter:
// the adapter of a FancyCoverFlow, whose item views come from getCoverFlowItem.
package at.technikum.mti.fancycoverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class FancyCoverFlowAdapter extends BaseAdapter {

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Returns the item view itself, where the library wraps it in a FancyCoverFlowItemWrapper.
		return getCoverFlowItem(position, convertView, parent);
	}

	/** The view of the item at position; reusableView is an earlier item view or null. */
	public abstract View getCoverFlowItem(int position, View reusableView, ViewGroup parent);
}
