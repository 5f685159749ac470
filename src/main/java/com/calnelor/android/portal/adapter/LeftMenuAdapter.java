/*
 * Feeds a fixed side menu whose rows pair a label from strId with an icon from imgId at the same
 * index, with day or night backgrounds picked from YokaConfig.pageColorState.
 */
package com.calnelor.android.portal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

public class LeftMenuAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;

	private int selectPosition;

	/**
	 * Both arrays are read at the same position and getCount uses strId's length, so they must
	 * keep the same length and order.
	 */
	private int[] strId = { R.string.right_fragment_fashion_button_text,
			R.string.right_fragment_collect_button_text,
			R.string.left_fragment_account_button_text,
			R.string.right_fragment_feedback_button_text,
			};

	private int[] imgId = { R.drawable.left_fragment_zixun, R.drawable.left_fragment_collection,
				R.drawable.left_fragment_sharesetting,
				R.drawable.left_fragment_feedback
				};

	public LeftMenuAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int position) {
		this.selectPosition = position;
	}

	@Override
	public int getCount() {
		return strId.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		// The label's string resource id serves as the row id, so a row keeps its id if the order
		// changes.
		return strId[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.leftfragment_item, null);
			vh = new ViewHolder();
			vh.leftmenu_img = (ImageView) convertView.findViewById(R.id.leftmenu_img);
			vh.leftmenu_text = (TextView) convertView.findViewById(R.id.leftmenu_text);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The first row gets a colour selector background and every other row a list-item
		// drawable; the background is set on every bind so recycled rows follow a change of night
		// mode.
		if (position == 0) {
			convertView.setBackgroundResource(YokaConfig.pageColorState ? R.color.bg_click_selector_night
					: R.color.bg_click_selector);
		} else {
			convertView.setBackgroundResource(YokaConfig.pageColorState ? R.drawable.bg_listitem_night
					: R.drawable.bg_listitem);
		}
		vh.leftmenu_img.setImageResource(imgId[position]);
		vh.leftmenu_text.setText(strId[position]);

		return convertView;
	}

	static final class ViewHolder {
		ImageView leftmenu_img;
		TextView leftmenu_text;
	}
}
