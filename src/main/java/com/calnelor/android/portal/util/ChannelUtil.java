/*
 * Static lookups shared by the channel screens that map a channel id to its title color, title
 * image, name string, neighbour tips, menu entries and tracking code. Two of the maps convert
 * between channel ids and display positions. Seven channels have a position from 0 to 6: ELITE,
 * TRENDS, BEAUTY, STAR, MAN, LIFE, LUXURY. getCurrentChannelID and getPositionByChannelID are
 * inverses over those seven, and setTitleNavi follows the same order. The class also pairs an
 * article list into two-column rows.
 */
package com.calnelor.android.portal.util;

import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.android.portal.bean.Data;
import com.calnelor.android.portal.bean.ListViewItem;
import com.calnelor.android.portal.constant.Channel;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 各个频道用到的公共方法抽取到这个工具类
 */
public class ChannelUtil {

	/**
	 * 设置标题字体颜色
	 * 
	 * @param context
	 * @param currentChannel
	 * @param title
	 */
	public static void setTextColor(Context context, int currentChannel, TextView title) {
		// The channel colors ignore night mode. Only the default case, used for any other channel
		// id, switches between day and night colors by YokaConfig.pageColorState.
		switch (currentChannel) {
		case Channel.BEAUTY:
			title.setTextColor(context.getResources().getColor(R.color.color_beauty));
			break;
		case Channel.TRENDS:
			title.setTextColor(context.getResources().getColor(R.color.color_trends));
			break;
		case Channel.LIFE:
			title.setTextColor(context.getResources().getColor(R.color.color_life));
			break;
		case Channel.STAR:
			title.setTextColor(context.getResources().getColor(R.color.color_star));
			break;
		case Channel.LUXURY:
			title.setTextColor(context.getResources().getColor(R.color.color_luxury));
			break;
		case Channel.ELITE:
			title.setTextColor(context.getResources().getColor(R.color.color_elite));
			break;
		case Channel.MAN:
			title.setTextColor(context.getResources().getColor(R.color.color_man));
			break;
		default:
			if (YokaConfig.pageColorState) {
				title.setTextColor(context.getResources().getColor(R.color.data_list_title_night));
			} else {
				title.setTextColor(context.getResources().getColor(R.color.data_list_title));
			}
			break;
		}
	}

	/**
	 * 获得当前频道的菜单menu
	 * 
	 * @param currentChannel
	 * @param menu
	 * @return
	 */
	public static Menu getMenuOfCurrentChannel(int currentChannel, Menu menu) {
		// Adds every channel except the current one, with item ids 0 to 6, all in group 0 and
		// order 0, so they appear in insertion order. These ids are not the positions of
		// getCurrentChannelID; MAN, for example, is menu id 5 but position 4. An unknown channel
		// returns the menu unchanged.
		switch (currentChannel) {
		case Channel.BEAUTY:
			menu.add(0, 0, 0, "精华");
			menu.add(0, 1, 0, "时装");
			menu.add(0, 3, 0, "明星");
			menu.add(0, 4, 0, "奢品");
			menu.add(0, 5, 0, "男人");
			menu.add(0, 6, 0, "生活");
			break;
		case Channel.TRENDS:
			menu.add(0, 0, 0, "精华");
			menu.add(0, 2, 0, "美容");
			menu.add(0, 3, 0, "明星");
			menu.add(0, 4, 0, "奢品");
			menu.add(0, 5, 0, "男人");
			menu.add(0, 6, 0, "生活");
			break;
		case Channel.LIFE:
			menu.add(0, 0, 0, "精华");
			menu.add(0, 1, 0, "时装");
			menu.add(0, 2, 0, "美容");
			menu.add(0, 3, 0, "明星");
			menu.add(0, 4, 0, "奢品");
			menu.add(0, 5, 0, "男人");
			break;
		case Channel.STAR:
			menu.add(0, 0, 0, "精华");
			menu.add(0, 1, 0, "时装");
			menu.add(0, 2, 0, "美容");
			menu.add(0, 4, 0, "奢品");
			menu.add(0, 5, 0, "男人");
			menu.add(0, 6, 0, "生活");
			break;
		case Channel.LUXURY:
			menu.add(0, 0, 0, "精华");
			menu.add(0, 1, 0, "时装");
			menu.add(0, 2, 0, "美容");
			menu.add(0, 3, 0, "明星");
			menu.add(0, 5, 0, "男人");
			menu.add(0, 6, 0, "生活");
			break;
		case Channel.ELITE:
			menu.add(0, 1, 0, "时装");
			menu.add(0, 2, 0, "美容");
			menu.add(0, 3, 0, "明星");
			menu.add(0, 4, 0, "奢品");
			menu.add(0, 5, 0, "男人");
			menu.add(0, 6, 0, "生活");
			break;
		case Channel.MAN:
			menu.add(0, 0, 0, "精华");
			menu.add(0, 1, 0, "时装");
			menu.add(0, 2, 0, "美容");
			menu.add(0, 3, 0, "明星");
			menu.add(0, 4, 0, "奢品");
			menu.add(0, 6, 0, "生活");
			break;
		default:
			break;
		}
		return menu;
	}

	/**
	 * 切换频道时根据点击情况设置索引，关联于Android客户端频道实际顺序
	 * 
	 * @param i
	 *            被点击项目的索引
	 * @return
	 */
	public static int getCurrentChannelID(int i) {
		// Stays -1 for any index outside 0 to 6.
		int currentID = -1;
		switch (i) {
		case 0:
			currentID = Channel.ELITE;
			break;
		case 1:
			currentID = Channel.TRENDS;
			break;
		case 2:
			currentID = Channel.BEAUTY;
			break;
		case 3:
			currentID = Channel.STAR;
			break;
		case 4:
			currentID = Channel.MAN;
			break;
		case 5:
			currentID = Channel.LIFE;
			break;
		case 6:
			currentID = Channel.LUXURY;
			break;
		}
		return currentID;
	}

	/**
	 * 某频道的资源字符串
	 * 
	 * @param i
	 * @return
	 */
	public static int getChannelResString(int i) {
		// Stays 0 for any id outside the seven channels, which is not a valid resource id.
		int resId = 0;
		switch (i) {
		case Channel.BEAUTY:
			resId = R.string.channel_beauty;
			break;
		case Channel.TRENDS:
			resId = R.string.channel_trends;
			break;
		case Channel.LIFE:
			resId = R.string.channel_life;
			break;
		case Channel.STAR:
			resId = R.string.channel_star;
			break;
		case Channel.LUXURY:
			resId = R.string.channel_luxury;
			break;
		case Channel.ELITE:
			resId = R.string.channel_elite;
			break;
		case Channel.MAN:
			resId = R.string.channel_man;
			break;
		}
		return resId;
	}

	/**
	 * 设置频道图片标题
	 * 
	 * @param currentChannel
	 *            当前频道
	 * @param channelTitle
	 *            频道标题框
	 */
	public static void setTitle(int currentChannel, ImageView channelTitle) {
		// Unlike the other lookups, this one also covers FAVORITE and SPECIALTOPIC; unknown ids
		// leave the image unchanged.
		switch (currentChannel) {
		case Channel.BEAUTY:
			channelTitle.setImageResource(R.drawable.beauty_title);
			break;
		case Channel.TRENDS:
			channelTitle.setImageResource(R.drawable.fashion_title);
			break;
		case Channel.LIFE:
			channelTitle.setImageResource(R.drawable.life_title);
			break;
		case Channel.STAR:
			channelTitle.setImageResource(R.drawable.star_title);
			break;
		case Channel.LUXURY:
			channelTitle.setImageResource(R.drawable.luxury_title);
			break;
		case Channel.ELITE:
			channelTitle.setImageResource(R.drawable.elite_title);
			break;
		case Channel.MAN:
			channelTitle.setImageResource(R.drawable.man_title);
			break;
		case Channel.FAVORITE:
			channelTitle.setImageResource(R.drawable.favorite_title);
			break;
		case Channel.SPECIALTOPIC:
			channelTitle.setImageResource(R.drawable.title_special);
			break;
		default:
			break;
		}
	}

	/**
	 * 频道追踪次数
	 * 
	 * @param currentChannel
	 * @param tracer
	 */
	public static void channelTracer(int currentChannel, Tracer tracer) {
		// Each channel sends its own fixed event code string to the tracer; other ids send
		// nothing.
		switch (currentChannel) {
		case Channel.BEAUTY:
			tracer.trace("1003015");
			break;
		case Channel.TRENDS:
			tracer.trace("1003014");
			break;
		case Channel.LIFE:
			tracer.trace("1003018");
			break;
		case Channel.STAR:
			tracer.trace("1003016");
			break;
		case Channel.LUXURY:
			tracer.trace("1003019");
			break;
		case Channel.ELITE:
			tracer.trace("1003013");
			break;
		case Channel.MAN:
			tracer.trace("1003017");
			break;
		default:
			break;
		}
	}

	/**
	 * 根据频道ID获取频道位置
	 * 
	 * @param currentChannel
	 * @return
	 */
	public static int getPositionByChannelID(int currentChannel) {
		// Inverse of getCurrentChannelID. For example, BEAUTY gives 2, and getCurrentChannelID(2)
		// gives BEAUTY back. Unknown ids give -1.
		int position = -1;
		switch (currentChannel) {
		case Channel.BEAUTY:
			position = 2;
			break;
		case Channel.TRENDS:
			position = 1;
			break;
		case Channel.LIFE:
			position = 5;
			break;
		case Channel.STAR:
			position = 3;
			break;
		case Channel.LUXURY:
			position = 6;
			break;
		case Channel.ELITE:
			position = 0;
			break;
		case Channel.MAN:
			position = 4;
			break;
		default:
			break;
		}
		return position;
	}
	
	/**
	 * 获得当前标签类型对应的图片
	 * @param type
	 * @return
	 */
	public static int getSignTypeIcon(int type) {
		// Types 1 to 6 pick a day or night icon by YokaConfig.pageColorState; any other type
		// returns 0.
		int returnRs = 0;
		boolean currenNightMode = YokaConfig.pageColorState;
		switch (type) {
		case 1:
			returnRs = currenNightMode ? R.drawable.signtype1_night : R.drawable.signtype1;
			break;
		case 2:
			returnRs = currenNightMode ? R.drawable.signtype2_night : R.drawable.signtype2;
			break;
		case 3:
			returnRs = currenNightMode ? R.drawable.signtype3_night : R.drawable.signtype3;
			break;
		case 4:
			returnRs = currenNightMode ? R.drawable.signtype4_night : R.drawable.signtype4;
			break;
		case 5:
			returnRs = currenNightMode ? R.drawable.signtype5_night : R.drawable.signtype5;
			break;
		case 6:
			returnRs = currenNightMode ? R.drawable.signtype6_night : R.drawable.signtype6;
			break;
		}
		return returnRs;
	}

	/**
	 * 根据当前频道设置频道切换导航
	 * 
	 * @param currentChannel
	 * @param tip_left
	 * @param tip_right
	 * @param head_arrow_left
	 * @param head_arrow_right
	 */
	public static void setTitleNavi(int currentChannel, TextView tip_left, TextView tip_right,
			ImageView head_arrow_left, ImageView head_arrow_right) {
		// The tips name neighbours in the order 12, 2, 1, 6, 13, 3, 9, the positions of
		// getPositionByChannelID. The first channel hides the left side and the last hides the
		// right. Unknown ids leave the views as they are.
		switch (currentChannel) {
		case Channel.BEAUTY:
			head_arrow_left.setVisibility(View.VISIBLE);
			tip_left.setVisibility(View.VISIBLE);
			tip_right.setVisibility(View.VISIBLE);
			tip_left.setText(R.string.channel_trends);
			tip_right.setText(R.string.channel_star);
			head_arrow_right.setVisibility(View.VISIBLE);
			break;
		case Channel.TRENDS:
			head_arrow_left.setVisibility(View.VISIBLE);
			tip_left.setVisibility(View.VISIBLE);
			tip_right.setVisibility(View.VISIBLE);
			tip_left.setText(R.string.channel_elite);
			tip_right.setText(R.string.channel_beauty);
			head_arrow_right.setVisibility(View.VISIBLE);
			break;
		case Channel.LIFE:
			head_arrow_left.setVisibility(View.VISIBLE);
			tip_left.setVisibility(View.VISIBLE);
			tip_left.setText(R.string.channel_man);
			tip_right.setVisibility(View.VISIBLE);
			tip_right.setText(R.string.channel_luxury);
			head_arrow_right.setVisibility(View.VISIBLE);
			break;
		case Channel.STAR:
			head_arrow_left.setVisibility(View.VISIBLE);
			tip_left.setVisibility(View.VISIBLE);
			tip_right.setVisibility(View.VISIBLE);
			tip_left.setText(R.string.channel_beauty);
			tip_right.setText(R.string.channel_man);
			head_arrow_right.setVisibility(View.VISIBLE);
			break;
		case Channel.LUXURY:
			// As the last channel, LUXURY hides the right tip and arrow and leaves the right tip's
			// text unchanged.
			head_arrow_left.setVisibility(View.VISIBLE);
			tip_left.setVisibility(View.VISIBLE);
			tip_left.setText(R.string.channel_life);
			tip_right.setVisibility(View.INVISIBLE);
			head_arrow_right.setVisibility(View.INVISIBLE);
			break;
		case Channel.ELITE:
			// As the first channel, ELITE hides the left side and sets only the right tip.
			head_arrow_left.setVisibility(View.INVISIBLE);
			tip_left.setVisibility(View.INVISIBLE);
			tip_right.setVisibility(View.VISIBLE);
			tip_right.setText(R.string.channel_trends);
			head_arrow_right.setVisibility(View.VISIBLE);
			break;
		case Channel.MAN:
			head_arrow_left.setVisibility(View.VISIBLE);
			tip_left.setVisibility(View.VISIBLE);
			tip_right.setVisibility(View.VISIBLE);
			tip_left.setText(R.string.channel_star);
			tip_right.setText(R.string.channel_life);
			head_arrow_right.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 数据列表两格排列
	 * 
	 * @param dataList
	 *            文章集合
	 * @return
	 */
	public static ArrayList<ListViewItem> convertToListViewItemList(List<Data> dataList) {
		// Pairs items two per row: a list of 5 gives 3 rows, (0,1), (2,3) and (4 alone). An empty
		// list gives an empty list, and null gives null.
		if (null != dataList) {
			ArrayList<ListViewItem> listViewItemList = new ArrayList<ListViewItem>();
			for (int i = 0; i < dataList.size(); i++) {
				ListViewItem listViewItem = new ListViewItem();
				// Only even indexes start a row; odd ones are read as the right half of the row
				// before them.
				if (i % 2 == 0) {
					listViewItem.setLeftData(dataList.get(i));
					// i is always even here, so the right half is filled unless i is the last
					// index, which keeps dataList.get(i + 1) within bounds.
					if ((i != dataList.size() - 1) || (i % 2 != 0)) {
						listViewItem.setRightData(dataList.get(i + 1));
					}
					listViewItemList.add(listViewItem);
				}
			}
			return listViewItemList;
		}
		return null;
	}
}
