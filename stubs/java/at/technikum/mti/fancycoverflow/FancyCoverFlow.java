// Stand-in for the FancyCoverFlow library's at.technikum.mti.fancycoverflow.FancyCoverFlow: a
// horizontally scrolling Gallery that shows its FancyCoverFlowAdapter's items.
package at.technikum.mti.fancycoverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Plain Gallery: no item scaling, rotation or fading, unlike the library.
 */
public class FancyCoverFlow extends Gallery {

	public FancyCoverFlow(Context context) {
		super(context);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Layout parameters of an item view in the cover flow. */
	public static class LayoutParams extends Gallery.LayoutParams {

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
