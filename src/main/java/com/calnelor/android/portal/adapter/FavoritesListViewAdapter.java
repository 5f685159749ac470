/*
 * Backs the favorites list. It binds stored Data rows into one of three layouts chosen by each
 * item's showType, loads their pictures through the shared ImageLoader and fires show trackers as
 * rows are drawn. In edit mode each row shows a checkbox, and ticked article ids go into a static
 * list that onClick, changeCheckedState and deleteAllChecked update and getView reads. A selection
 * change reaches the ChangeStateListener only through a redraw: getView compares the list size
 * with counter and then calls stateNotify. The update methods merge fetched items by id, and
 * deleteAllChecked removes ticked ids from the favorites database and reloads the list from it.
 */
package com.calnelor.android.portal.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calnelor.android.portal.bean.ArticleType;
import com.calnelor.android.portal.bean.ChannelFocusTracerParam;
import com.calnelor.android.portal.bean.Data;
import com.calnelor.android.portal.bean.DeviceInfo;
import com.calnelor.android.portal.bean.Page;
import com.calnelor.android.portal.constant.Channel;
import com.calnelor.android.portal.constant.Directory;
import com.calnelor.android.portal.constant.Url;
import com.calnelor.android.portal.database.NewsFavoritesDB;
import com.calnelor.android.portal.util.ChannelYokaTracer;
import com.calnelor.android.portal.util.DayNightSwitchUtil;
import com.calnelor.android.portal.util.DeviceInfoUtil;
import com.calnelor.android.portal.util.EntranceAdTracer;
import com.calnelor.android.portal800.R;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts both as the checkbox click listener and as the image listener for tuji and huabao loads.
 */
public class FavoritesListViewAdapter extends BaseAdapter implements
		View.OnClickListener, ImageLoadingListener {
	private Context context;

	private DeviceInfo deviceInfo;
	// 加载所需
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Display options for normal rows (options1), tuji rows (options2) and huabao rows (options3);
	 * they differ only in the placeholder drawable.
	 */
	DisplayImageOptions options1;
	DisplayImageOptions options2;
	DisplayImageOptions options3;
	// 数据集合
	public ArrayList<Data> dataList;
	// 标记是否处于编辑状态
	private boolean editerStateMark = false;
	// 存取选中ID的列表
	private static ArrayList<Integer> checkedLists;
	private LayoutInflater layoutInflater;
	// 存取点击模式改变后选中的状态的数量
	private int counter = 0;
	/**
	 * Told about selection changes from getView; while it is null, onClick never triggers a
	 * redraw.
	 */
	private ChangeStateListener listener;
	private int customChannelID;

	public FavoritesListViewAdapter(Context context, ArrayList<Data> dataList,
			int customChannelID) {
		this.context = context;
		this.dataList = dataList;
		this.customChannelID = customChannelID;
		layoutInflater = LayoutInflater.from(context);
		deviceInfo = DeviceInfoUtil.getDeviceInfo(context);

		// checkedLists is static, so it is created once and then shared by every adapter instance;
		// ids ticked in one instance stay ticked in the next until something clears the list.
		if (checkedLists == null) {
			checkedLists = new ArrayList<Integer>();
		}
		initoptions();
	}

	/***
	 * 加载ImageLoader参数
	 */
	private void initoptions() {
		// Placeholder drawables are read from DayNightSwitchUtil once, here, so the options keep
		// the mode that was in force when the adapter was built; each set caches in memory and on
		// disc and fades in over 300 ms.
		int viewplace1 = DayNightSwitchUtil.getItemNormalLoadingImageResid();
		options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(viewplace1).showImageForEmptyUri(viewplace1) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(viewplace1)
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new FadeInBitmapDisplayer(300, true, true, false))
				.build();

		int viewplace2 = DayNightSwitchUtil.getItemTujiLoadingImageResid();
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(viewplace2).showImageForEmptyUri(viewplace2) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(viewplace2)
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new FadeInBitmapDisplayer(300, true, true, false))
				.build();

		int viewplace3 = DayNightSwitchUtil.getItemHuabaoLoadingImageResid();
		options3 = new DisplayImageOptions.Builder()
				.showImageOnLoading(viewplace3).showImageForEmptyUri(viewplace3) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(viewplace3)
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new FadeInBitmapDisplayer(300, true, true, false))
				.build();
	}

	public void clearCheckedLists() {
		if (checkedLists != null)
			checkedLists.clear();
	}

	/**
	 * 定义View的种类数目
	 */
	@Override
	public int getViewTypeCount() {
		// Must match the three layouts built in getView; Android requires every getItemViewType
		// result to lie from 0 to 2.
		return 3;
	}

	/**
	 * 通过position取得view的类型
	 */
	@Override
	public int getItemViewType(int position) {
		// Because Android only hands getView a recycled convertView from a row of the same type,
		// the holder in its tag always fits the layout.
		return this.getItem(position).showType;
	}

	@Override
	public int getCount() {
		return dataList != null && dataList.size() > 0 ? dataList.size() : 0;
	}

	public int getCheckedCount() {
		return checkedLists != null && checkedLists.size() > 0 ? checkedLists
				.size() : 0;
	}

	@Override
	public Data getItem(int position) {
		// Returns null for a null or empty list; getItemViewType dereferences the result, so it
		// relies on being called only for positions below getCount.
		return dataList != null && dataList.size() > 0 ? dataList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);
		// Child views are found once per inflated row and kept in the holder stored as the view's
		// tag.
		ChannelListAdapter.DataListViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ChannelListAdapter.DataListViewHolder();
			switch (type) {
			case ChannelListAdapter.TYPE_TUJI:
				convertView = layoutInflater.inflate(
						R.layout.layout_list_view_item_type2, null);
				viewHolder.image1 = (ImageView) convertView
						.findViewById(R.id.image1);
				viewHolder.image2 = (ImageView) convertView
						.findViewById(R.id.image2);
				viewHolder.image3 = (ImageView) convertView
						.findViewById(R.id.image3);

				// image1's LayoutParams object is also handed to image2 and image3, so all three
				// share one size: tuji_cdn_w wide and 0.7416667 of that tall, e.g. 240 wide gives
				// 178 tall.
				ViewGroup.LayoutParams params = viewHolder.image1
						.getLayoutParams();
				params.width = ChannelListAdapter.tuji_cdn_w;
				params.height = (int) (ChannelListAdapter.tuji_cdn_w * 0.7416667f);

				viewHolder.image1.getLayoutParams().width = ChannelListAdapter.tuji_cdn_w;
				viewHolder.image2.setLayoutParams(params);
				viewHolder.image3.setLayoutParams(params);

				viewHolder.image1.setScaleType(ImageView.ScaleType.CENTER_CROP);
				viewHolder.image2.setScaleType(ImageView.ScaleType.CENTER_CROP);
				viewHolder.image3.setScaleType(ImageView.ScaleType.CENTER_CROP);
				break;
			case ChannelListAdapter.TYPE_HUABAO:
				convertView = layoutInflater.inflate(
						R.layout.layout_list_view_item_type3, null);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.image);
				viewHolder.lovenum = (TextView) convertView
						.findViewById(R.id.love_num);
				viewHolder.summary = (TextView) convertView
						.findViewById(R.id.summary);

				viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				break;
			case ChannelListAdapter.TYPE_NORMAL:
			default:
				convertView = layoutInflater.inflate(
						R.layout.layout_list_view_item_type1, null);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.image);
				viewHolder.lovenum = (TextView) convertView
						.findViewById(R.id.love_num);

				viewHolder.summary = (TextView) convertView
						.findViewById(R.id.summary);
				viewHolder.signtype = (ImageView) convertView
						.findViewById(R.id.sign_type);

				viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				break;
			}

			// These views exist in all three layouts, so they are looked up after the switch.
			viewHolder.other_layout = convertView
					.findViewById(R.id.other_layout);
			viewHolder.shortTitle = (TextView) convertView
					.findViewById(R.id.short_title);
			viewHolder.litview_divider_line1 = convertView
					.findViewById(R.id.litview_divider_line1);
			viewHolder.imageCheckBox = (CheckBox) convertView
					.findViewById(R.id.fav_checkbox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChannelListAdapter.DataListViewHolder) convertView
					.getTag();
		}
		final Data item = dataList.get(position);
		if (item != null && viewHolder != null) {
			// Setting the tick from checkedLists on every bind stops a recycled row from showing
			// another row's state; the tag gives onClick the row position.
			if (editerStateMark) {
				viewHolder.imageCheckBox.setVisibility(View.VISIBLE);
				viewHolder.imageCheckBox.setTag(position);
				viewHolder.imageCheckBox.setOnClickListener(this);
				// 当点击编辑模式的全选按钮的时候对复选框的当前状态进行判定
				if (checkedLists.contains(item.getId())) {
					viewHolder.imageCheckBox.setChecked(true);
				} else {
					viewHolder.imageCheckBox.setChecked(false);
				}
			} else {
				// INVISIBLE rather than GONE keeps the checkbox's space, so rows do not shift when
				// edit mode toggles.
				viewHolder.imageCheckBox.setVisibility(View.INVISIBLE);
			}
			// 状态改变时，对计数器进行重置，在点击的时候，有3中情况下发生的时候会优先执行该步骤 1.点击弹出菜单。2.执行选中与
			// 否的状态设置。3.点击取消按钮。
			if (listener != null && checkedLists.size() != counter) {
				counter = checkedLists.size();
				listener.stateNotify();
			}

			// Only tuji and huabao loads pass this adapter as listener, so only those images are
			// resized in onLoadingComplete.
			switch (type) {
			case ChannelListAdapter.TYPE_TUJI:
				String[] urls = item.imgCollections;
				if (urls != null && urls.length > 0) {
					ImageView[] imgs = new ImageView[] { viewHolder.image1,
							viewHolder.image2, viewHolder.image3 };
					for (int i = 0; i < 3; i++) {
						imgs[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
						// A set of one or two pictures leaves the other images to the empty-url
						// placeholder.
						String url = i < urls.length ? Url.buildImageUrl(urls[i],
								ChannelListAdapter.tuji_cdn_w) : null;

						imageLoader.displayImage(url, imgs[i], options2, this);
					}
				}
				break;
			case ChannelListAdapter.TYPE_HUABAO:
				if (item.imgCollections != null
						&& item.imgCollections.length > 0) {
					viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					String url = Url.buildImageUrl(item.imgCollections[0],
							ChannelListAdapter.huabao_cdn_w);
					imageLoader.displayImage(url, viewHolder.image, options3,
							this);
				} else {
					// With no pictures, the fail placeholder is set directly without going through
					// the loader.
					viewHolder.image.setImageDrawable(options3
							.getImageOnFail(context.getResources()));
				}
				viewHolder.lovenum.setText(item.getLoveCount() + " 喜欢");
				break;
			default:
				// Normal rows pass no listener, so their image keeps the size given by the layout.
				String url = Url.buildImageUrl(item.getImage(),
						ChannelListAdapter.normal_cdn_w);
				viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageLoader.displayImage(url, viewHolder.image, options1);
				viewHolder.lovenum.setText(item.getLoveCount() + " 喜欢");
				if (viewHolder.summary != null) {
					if (!TextUtils.isEmpty(item.summary)) {
						viewHolder.summary.setText(item.summary);
					} else {
						// With no summary on the item, text from its first non-blank page is shown
						// instead.
						StringBuilder stringBuilder = parseSummary(item);
						if (viewHolder.summary != null) {
							viewHolder.summary
									.setText(stringBuilder != null ? stringBuilder
											.toString() : "");
						}
					}
				}
				break;
			}

			// A blank short title falls back to the full title.
			String shortTitle = item.getShortTitle();
			if (StringUtils.isNotBlank(shortTitle)) {
				viewHolder.shortTitle.setText(shortTitle);
			} else if (StringUtils.isBlank(shortTitle)) {
				viewHolder.shortTitle.setText(item.getTitle());
			}

			// 上传频道焦点图展示日志
			if (item.articleType != ArticleType.ZIXUN.value) {
				String showUrl = item.cnurl;
				if (StringUtils.isNotBlank(showUrl)) {
					new EntranceAdTracer(context).execute(showUrl);
				}
				ChannelFocusTracerParam param = new ChannelFocusTracerParam(
						item.getId(), showUrl, ChannelFocusTracerParam.TRACE_SHOW_LIST_ITEM);
				new ChannelYokaTracer(context).execute(param);
			}
		}
		ChannelListAdapter.setTextViewColor(context, Channel.FAVORITE, item.getId(),
				viewHolder, false);

		return convertView;
	}

	/**
	 * Uses only the first page whose content is not blank. Line breaks and all whitespace are
	 * removed, the text is split at [/img], and each piece keeps what precedes [img]. Example: "Hi
	 * there[img]a.jpg[/img]More" becomes "HithereMore". Never returns null; with no usable page
	 * the builder is empty.
	 */
	private StringBuilder parseSummary(Data data) {
		StringBuilder stringBuilder = new StringBuilder();

		ArrayList<Page> pageList = data.getPages();
		if (pageList != null) {
			for (int i = 0; i < pageList.size(); i++) {
				Page page = pageList.get(i);
				String content = page.getContent();
				if (StringUtils.isNotBlank(content)) {
					// [img]/14/06/25/1103175380965980914/1.jpg?_yp_ssw=1080_1920[/img]

					content = StringUtils
							.replaceEach(content, new String[] { "\r", "\n" },
									new String[] { "", "" }); // 把所有换行符去掉
					content = StringUtils.deleteWhitespace(content); // 把所有空格去掉
					content = StringUtils.trim(content); // 去掉空串
					String[] temps = content.split("\\[/img\\]");
					for (String temp : temps) {
						int index = StringUtils.trim(temp).indexOf("[img]");
						temp = StringUtils.trim(temp);
						// A piece beginning with [img] is only a picture tag and adds nothing.
						if (index == 0)
							continue;
						else if (index > 0) {
							stringBuilder.append(temp.substring(0, index));
						} else if (StringUtils.isNotBlank(temp)) {
							stringBuilder.append(temp);
						}
					}
					break;
				}
			}
		}
		return stringBuilder;
	}

	/**
	 * Builds a path in the channel image directory from the url's last slash, slash included, up
	 * to the first &. For example, .../pics/abc.jpg&w=1 gives DIRECTORY_CHANNEL_IMAGE +
	 * "/abc.jpg". Returns null for a blank url.
	 */
	public String getLocalImagePath(String imageUrl) {
		String localImageName = null;
		if (StringUtils.isNotBlank(imageUrl)) {
			String[] imageNameUUID = imageUrl.substring(
					imageUrl.lastIndexOf("/"), imageUrl.length()).split("&");// 取参数
			String reallyName = "error.jpg";
			if (imageNameUUID.length > 0) {
				reallyName = imageNameUUID[0];
			}
			localImageName = Directory.DIRECTORY_CHANNEL_IMAGE + reallyName;
		}

		return localImageName;
	}

	/**
	 * 通过添加数据的方式来更新列表数据(下拉刷新的时候使用)
	 * 
	 * @param newDatas
	 */
	public void updateDataInPullDown(ArrayList<Data> newDatas) {
		// Items whose id is not yet listed go ahead of the old ones, and dataList then points at a
		// new list. Example: ids [3, 4] merged with [1, 3, 2] give [1, 2, 3, 4]. Ids repeated
		// within newDatas are not compared with each other, and the caller must call
		// notifyDataSetChanged.
		ArrayList<Data> tempContents = new ArrayList<Data>();
		boolean isExist = false;
		for (Data newData : newDatas) {
			isExist = false;
			for (Data data : dataList) {
				if (data.getId() == newData.getId()) {
					isExist = true;
					break;
				}
			}

			if (!isExist) {
				tempContents.add(newData);
			}
		}

		if (tempContents.size() > 0) {
			tempContents.addAll(dataList);
			dataList = tempContents;
		}
	}

	/**
	 * 通过添加数据的方式来更新列表数据（点击更多的时候使用）
	 * 
	 * @param newDatas
	 */
	public void updateDataInLoadMore(ArrayList<Data> newDatas) {
		// Uses the same id filter, but appends to the current list in place: ids [3, 4] merged
		// with [1, 3, 2] give [3, 4, 1, 2]. No redraw is triggered here.
		ArrayList<Data> tempContents = new ArrayList<Data>();
		boolean isExist = false;
		for (Data newData : newDatas) {
			isExist = false;
			for (Data data : dataList) {
				if (data.getId() == newData.getId()) {
					isExist = true;
					break;
				}
			}

			if (!isExist) {
				tempContents.add(newData);
			}
		}

		if (tempContents.size() > 0) {
			dataList.addAll(tempContents);
		}
	}

	/**
	 * 释放内存
	 */
	public void clear() {
		// Calls clear on every item, then empties the list object itself.
		if (dataList != null && dataList.size() > 0) {
			for (Data data : dataList) {
				data.clear();
			}
			dataList.clear();
		}
	}

	/*
	 * 删除功能
	 */
	public void deleteAllChecked() {
		// Nothing is touched when no row is ticked.
		if (checkedLists.size() == 0) {
			return;
		}

		// All ticked ids are deleted and committed before dataList is replaced by a fresh fetch,
		// so the rows shown come from what the database returns after the deletes; the selection
		// is emptied along with them.
		NewsFavoritesDB favDb = NewsFavoritesDB.getInstance(context);
		for (int i = 0; i < checkedLists.size(); i++) {
			favDb.deleteData(checkedLists.get(i));
		}
		favDb.commit();

		// 重置list列表
		checkedLists.clear();
		// 同时指向时间顺序排序的综合list
		dataList = favDb.fetchAllDatasDES();
		favDb.close();
		notifyDataSetChanged();
	}

	/***
	 * 切换选中状态
	 */
	public void changeCheckedState() {
		// Works as select-all or clear-all by comparing counts only: when as many ids are ticked
		// as there are rows, all are cleared, otherwise every row is ticked, e.g. 3 of 5 ticked
		// selects all 5.
		if (checkedLists.size() == dataList.size()) {
			checkedLists.clear();
		} else {
			checkedLists.clear();
			for (int i = 0; i < dataList.size(); i++) {
				// 全部设置为选中状态
				checkedLists.add(dataList.get(i).getId());
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 处理点击事件
	 */
	@Override
	public void onClick(View v) {
		// 获得tag，为每一个表项的位置值
		CheckBox cb = (CheckBox) v;
		int pos = (Integer) cb.getTag();
		// 根据位置值判断当前状态
		Data data = dataList.get(pos);
		int id = data.getId();
		// The checkbox has already toggled when onClick runs, so isChecked gives the new state.
		if (cb.isChecked()) {
			if (!checkedLists.contains(id)) {
				// 被点击状态发生改变且当前状态为被选中时，将id加入集合。
				checkedLists.add(id);
			}
		} else {
			// 取消状态的时候寻找该id所在的位置，该列表为整个list中一条条目对应一个位置值。
			for (int i = 0; i < checkedLists.size(); i++) {
				// The Integer is unboxed against the int id, so values are compared, not
				// references.
				if (checkedLists.get(i) == id) {
					checkedLists.remove(i);
				}
			}
		}

		// 这里根据默认的状态与当前状态的数量比较
		if (listener != null && checkedLists.size() != counter) {
			// This redraw is how the listener hears of the change: getView sees the size differ
			// from counter, updates it and calls stateNotify.
			notifyDataSetChanged();
		}

	}

	// 设置回调监听
	public void setChangeListener(ChangeStateListener listener) {
		this.listener = listener;
	}

	// 选中状态改变时接口的回调
	public interface ChangeStateListener {
		/**
		 * 回调事件
		 */
		public void stateNotify();
	}

	/**
	 * Leaving edit mode clears the selection and redraws to hide the checkboxes; entering it does
	 * not redraw, so the caller must refresh for checkboxes to appear.
	 */
	public void setEditerState(boolean is) {
		editerStateMark = is;
		if (!editerStateMark) {
			clearCheckedLists();
			notifyDataSetChanged();
		}
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		// Resizes the ImageView to the loaded bitmap for tuji and huabao rows. An empty url
		// completes with no bitmap, its placeholder already shown.
		if (loadedImage != null) {
			ChannelListAdapter.fitImageView((ImageView) view, loadedImage);
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
