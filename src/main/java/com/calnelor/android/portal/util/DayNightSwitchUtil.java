/*
 * Restyles the app's screens for day or night mode: a boolean, true for night, selects which color
 * and drawable resources are applied to the views a caller passes in. Each view argument is
 * checked for null and skipped if absent, so callers can pass null for parts a screen lacks.
 * readDayNight copies the saved mode into the static YokaConfig.pageColorState, and the
 * default-image getters at the end read that static field instead of taking a parameter, so it
 * must be loaded first. Many styling methods act only when the flag is true and leave every view
 * unchanged for false.
 */
package com.calnelor.android.portal.util;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnelor.android.portal.constant.Channel;
import com.calnelor.android.portal.database.service.SharedPreferDayNightDBService;
import com.calnelor.android.portal800.R;
import com.calnelor.android.pulltorefresh.PullToRefreshListView;
import com.calnelor.client.YokaConfig;

/**
 * Holds no instance state. Every member is static and works only on the arguments passed in and on
 * YokaConfig.pageColorState.
 */
public class DayNightSwitchUtil {
	private static final String TAG = "DayNightSwitchUtil";
	/**
	 * 读取保存的日夜间模式到YokaConfig.pageColorState
	 * @param mContext
	 */
	public static void readDayNight(Context mContext){
		// A new service is built on each call. The value read is stored in the static
		// YokaConfig.pageColorState, which stays at whatever it held before until this runs.
		SharedPreferDayNightDBService mSharedPreferDayNightDBService =new SharedPreferDayNightDBService(mContext);
		YokaConfig.pageColorState=mSharedPreferDayNightDBService.getDayNightState();
		Log.d(TAG,"YokaApplication===readDayNight()==YokaConfig.pageColorState is "+YokaConfig.pageColorState);
	}
	
	/**
	 * 区域划分-右左布局样式(比如focus_item,浏览历史,本地藏书等等) 
	 * @param mContext
	 * @param rootView 
	 * @param tittleview  文章的标题
	 * @param dateView    文章的日期
	 * @param detaiView    文章的摘要
	 * @param pageColorState 日夜间模式  true为夜间模式 false为日间模式
	 */
	public static void switchDayNightLfRf(Context mContext,View rootView,TextView tittleview,TextView dateView,TextView detaiView,boolean pageColorState) {
		// Night mode sets all four views. Day mode gives the title the same night_tittl_text_color
		// resource as night mode, and leaves dateView as it was.
		if(pageColorState){
			if(rootView != null){
				rootView.setBackgroundColor(mContext.getResources().getColor(R.color.color_black));
			}
			if(tittleview!= null){
		       tittleview.setTextColor(mContext.getResources().getColor(R.color.night_tittl_text_color));
			}
			if(dateView != null){
		       dateView.setTextColor(mContext.getResources().getColor(R.color.night_date_text_color));
			}
			if(detaiView != null){
		       detaiView.setTextColor(mContext.getResources().getColor(R.color.night_detail_text_color));
			}
		} else{//如果是Day模式
			if(rootView != null){
				rootView.setBackgroundColor(mContext.getResources().getColor(R.color.day_rf_rootview_color));
			}
			if(tittleview!= null){
		       tittleview.setTextColor(mContext.getResources().getColor(R.color.night_tittl_text_color));
			}
			if(detaiView != null){
		       detaiView.setTextColor(mContext.getResources().getColor(R.color.day_detail_text_color));
			}
		}  	
	}
	
	
	/**
	 * 区域划分-中间布局样式(比如精选(elite),焦点图(play),你可能喜欢(maybelike),画报等等-中间列表区域) 
	 * @param mContext
	 * @param rootView 最外层的布局
	 * @param listview 列表
	 * @param footerTextView 底栏的加载
	 * @param litview_divider_line1 每个列表Item上面分隔线
	 * @param tittleview  文章的标题
	 * @param dateView    文章的日期
	 * @param detaiView    文章的摘要
	 * @param pageColorState 日夜间模式  true为夜间模式 false为日间模式
	 */
	public static void switchDayNightCentre(Context mContext,View rootView,ListView listview,Button
			footerTextView,View litview_divider_line1,TextView tittleview,TextView dateView
			,TextView detaiView,boolean pageColorState) {
		// In night mode the root becomes transparent and the title is left untouched. In day mode
		// the root gets the channel_content_bg_px drawable and dateView is left untouched.
		if(pageColorState){//如果是Night模式
			if(rootView != null){
				rootView.setBackgroundColor(Color.TRANSPARENT);
			}
			if(litview_divider_line1!= null){
				litview_divider_line1.setBackgroundColor(mContext.getResources().getColor(R.color.litview_divider_line1_night_color));
			 }
			if(dateView != null){
			   dateView.setTextColor(mContext.getResources().getColor(R.color.night_date_text_color));
			}
			if(detaiView != null){
			   detaiView.setTextColor(mContext.getResources().getColor(R.color.night_detail_text_color));
			}
		} else {//如果是Day模式
			if(rootView != null){
				// setBackgroundResource replaces any background color set earlier by the night
				// branch, so switching back from night to day restores the drawable.
				rootView.setBackgroundResource(R.drawable.channel_content_bg_px);
			}
			if(litview_divider_line1!= null){
				litview_divider_line1.setBackgroundColor(mContext.getResources().getColor(R.color.litview_divider_line1_day_color));
			}
			if(tittleview!= null){
			   tittleview.setTextColor(mContext.getResources().getColor(R.color.night_tittl_text_color));
			}
			if(detaiView != null){
			   detaiView.setTextColor(mContext.getResources().getColor(R.color.day_detail_text_color));
			}
		}  	
	}
	
	/**
	 * 区域划分-中间布局样式ViewPager(比如精选(elite),焦点图(play),你可能喜欢(maybelike),画报等等有ViewPager包含的 
	 * @param listview 列表
	 * @param headerView 头部的显示内容
	 * @param litview_divider_line1 每个列表Item头部分隔线
	 * @param litview_divider_line2 每个列表Item尾部分隔线
	 * @param footerTextView 底栏的加载
	 * @param pageColorState 日夜间模式  true为夜间模式 false为日间模式
	 */
	public static void switchDayNightCentreViewPager(Context mContext,PullToRefreshListView listview,View headerView,View litview_divider_line1,
			View litview_divider_line2,View footerView,View loadingView,Button footerTextView,boolean pageColorState) {
		// The divider color is chosen by the shared helper below. Only line1 is recolored there.
		divider_line1_line2_color(mContext,litview_divider_line1, litview_divider_line2, pageColorState);
		// The footer button swaps both its selector drawable and its text color, so it matches the
		// current mode whichever mode it was in before.
		if(footerTextView != null){
			if(pageColorState){
				footerTextView.setBackgroundResource(R.drawable.channel_item_view_selector_night);
				footerTextView.setTextColor(mContext.getResources().getColor(R.color.load_more_txt_night));
				
			}else{
				footerTextView.setTextColor(mContext.getResources().getColor(R.color.load_more_txt));
				footerTextView.setBackgroundResource(R.drawable.channel_item_view_selector);
			}
		} 
	}
	
	/**
	 * 日夜间模式点分隔线line1,line2
	 * @param mContext
	 * @param litview_divider_line1
	 * @param litview_divider_line2
	 * @param pageColorState
	 */
	private static void divider_line1_line2_color(Context mContext, View litview_divider_line1,
			View litview_divider_line2, boolean pageColorState) {
		// A single ternary picks the night or day divider color. A null line1 is skipped, so
		// callers may pass null.
		if(litview_divider_line1!= null){
			   litview_divider_line1.setBackgroundColor(pageColorState?mContext.getResources().getColor(R.color.litview_divider_line1_night_color):mContext.getResources().getColor(R.color.litview_divider_line1_day_color));
			 }
	}
	/**
	 * 区域划分-中间布局加载的LoadingView样式(比如精选(elite),焦点图(play),你可能喜欢(maybelike),画报等等LodingView 
	 * @param mContext
	 * @param loadingview 加载View
	 * @param text 显示字
	 * @param pageColorState 日夜间模式  true为夜间模式 false为日间模式
	 */
	public static void switchDayNightCentreLoadingView(Context mContext,View loadingview,TextView text,boolean pageColorState) {
		// Only the text color is switched, to white at night and color_black by day.
		if(pageColorState){//如果是Night模式
			if(text != null){
			   text.setTextColor(mContext.getResources().getColor(R.color.white));
			}
		} else {//如果是Day模式
			if(text !=null){
				text.setTextColor(mContext.getResources().getColor(R.color.color_black));
			}
		}  	
	}	
	
	
	
	/**
	 * 区域划分-中间布局样式(比如内页1,) rootView背景颜色
	 * @param mContext
	 * @param rootView
	 * @param tittl_dividerline
	 * @param pageColorState  日夜间模式  true为夜间模式 false为日间模式
	 */
	public static void switchDayNightChannelDetail1(Context mContext,View rootView,View tittl_dividerline,boolean pageColorState) {
		// Night only. A false flag changes nothing, so a divider made VISIBLE here stays visible
		// until the caller hides it.
		if(pageColorState ){//如果是Night模式
			if(rootView != null){
			    rootView.setBackgroundColor(mContext.getResources().getColor(R.color.root_view_background_color_night));
			}
			if(tittl_dividerline != null){
				  tittl_dividerline.setVisibility(View.VISIBLE);
			}
				
		} 	
	}
	
	/**
	 * 区域划分-中间布局样式(比如内页2,) 加载更多
	 * @param mContext
	 * @param rootView 最外层的布局
	 * @param bottom_line1 底部第一条细线
	 * @param bottom_line2 底部第二条细线
	 * @param load 底部加载
	 * @param detail_list_view 内页列表
	 * @param tittl    内页标题
	 * @param detail    内页文字
	 * @param maybelikeTitle    你喜欢-可能也喜欢
	 * @param pageColorState 皮肤选择
	 */
	public static void switchDayNightChannelDetail2(Context mContext,
			View rootView,View bottom_line1,View bottom_line2,
			View load,ListView detail_list_view,TextView tittl,
			TextView detail,TextView maybelikeTitle,boolean pageColorState) {
		// Night only. The list and the load view get the same root_view_background_color_night as
		// the root, and all three text views become white. bottom_line1 uses the list divider
		// night color.
		if(pageColorState ){//如果是Night模式 true
			if(rootView != null){
			    rootView.setBackgroundColor(mContext.getResources().getColor(R.color.root_view_background_color_night));
			}
			if(bottom_line1 != null){
				bottom_line1.setBackgroundColor(mContext.getResources().getColor(R.color.litview_divider_line1_night_color));
			}
			if(detail_list_view != null){
				detail_list_view.setBackgroundColor(mContext.getResources().getColor(R.color.root_view_background_color_night));
			}
			if(tittl != null){
				tittl.setTextColor(mContext.getResources().getColor(R.color.white));
			}
			if(detail != null){
				detail.setTextColor(mContext.getResources().getColor(R.color.white));
			}
			if(maybelikeTitle != null){
				maybelikeTitle.setTextColor(mContext.getResources().getColor(R.color.white));
			}
			if(load != null){
				load.setBackgroundColor(mContext.getResources().getColor(R.color.root_view_background_color_night));
			}
				
		} 	
	}
	
	
	/**
	 * 区域划分-中间布局样式("我的收藏"中的样式) 
	 * @param mContext
	 * @param rootView 最外层的布局
	 * @param litview_divider_line1 每个列表Item上面分隔线
	 * @param litview_divider_line2 每个列表Item下面分隔线
	 * @param tittleview  文章的标题
	 * @param timeTextView    显示时间
	 * @param detailsTextView  显示文章的摘要
	 * @param pageColorState 日夜间模式  true为夜间模式 false为日间模式
	 */
	public static void switchDayNightMyCollection2(Context mContext,View rootView,
			View litview_divider_line1,View litview_divider_line2,TextView tittleview,TextView timeTextView,
			TextView detailsTextView,boolean pageColorState) {
		// Night only. The title uses the night detail text color, not the title color used in the
		// other list layouts.
		if(pageColorState){//如果是Night模式
			if(rootView != null){
				rootView.setBackgroundColor(mContext.getResources().getColor(R.color.root_view_background_color_night));
			}
			if(litview_divider_line1!= null){
				litview_divider_line1.setBackgroundColor(mContext.getResources().getColor(R.color.litview_divider_line1_night_color));
			}
			if(tittleview!= null){
			   tittleview.setTextColor(mContext.getResources().getColor(R.color.night_detail_text_color));
			}
			if(timeTextView != null){
			   timeTextView.setTextColor(mContext.getResources().getColor(R.color.night_date_text_color));
			}
			if(detailsTextView != null){
			   detailsTextView.setTextColor(mContext.getResources().getColor(R.color.night_detail_text_color));
			}
		}	
	}
	
	
	/**
	 * 区域划分-中间布局样式("意见反馈"中的样式) 
	 * @param mContext
	 * @param rootView 最外层的布局
	 * @param view_head_divider_line 上面分隔线
	 * @param textview_feedback  标题1
	 * @param textview_feedback_telorQQ    标题2
	 * @param feedback_content    内容1
	 * @param feedback_telorqq_content    内容2
	 * @param snsform_submit    提交
	 * @param pageColorState pageColorState 日夜间模式  true为夜间模式 false为日间模式
	 */
	public static void switchDayNightFeedback(Context mContext,
			View rootView,View view_head_divider_line,TextView 
			textview_feedback,TextView textview_feedback_telorQQ,EditText feedback_content, 
			EditText feedback_telorqq_content, TextView snsform_submit,boolean pageColorState) {
		// Night only. Both input fields and the submit view share the circle_corner_bg drawable
		// and the edittext_text_color text color. The header divider is only made visible here,
		// never hidden.
		if(pageColorState){//如果是Night模式
			if(rootView!= null){
				rootView.setBackgroundColor(mContext.getResources().getColor(R.color.root_view_background_color_night));
			}
			if(view_head_divider_line!= null){
				view_head_divider_line.setVisibility(View.VISIBLE);
			}
			if(textview_feedback != null){
			   textview_feedback.setTextColor(mContext.getResources().getColor(R.color.feedback_text_left_color));
			}
			if(textview_feedback_telorQQ != null){
			   textview_feedback_telorQQ.setTextColor(mContext.getResources().getColor(R.color.feedback_text_right_color));
			}
			if(feedback_content!= null){
			   // The background is set before the text color. The two calls are independent, so
			   // their order does not affect the result.
			   feedback_content.setBackgroundResource(R.drawable.circle_corner_bg);   
			   feedback_content.setTextColor(mContext.getResources().getColor(R.color.edittext_text_color));
			}
			if(feedback_telorqq_content != null){
			   feedback_telorqq_content.setBackgroundResource(R.drawable.circle_corner_bg);
			   feedback_telorqq_content.setTextColor(mContext.getResources().getColor(R.color.edittext_text_color));
			}
			if(snsform_submit != null){
				   snsform_submit.setBackgroundResource(R.drawable.circle_corner_bg);
				   snsform_submit.setTextColor(mContext.getResources().getColor(R.color.edittext_text_color));
				}
		}	
	}
	
	
	
	
	/**
	 * 区域划分-中间布局样式("绑定账户"中的样式) 
	 * @param mContext
	 * @param rootView 最外层的布局
	 * @param view_head_divider_line 上面分隔线
	 * @param bindSinaRL 显示（新浪微博图标）
	 * @param textview_feedback  用户名1
	 * @param textview_feedback_telorQQ    内容1
	 * @param pageColorState pageColorState 日夜间模式  true为夜间模式 false为日间模式
	 */
	public static void switchDayNightBindAccount(Context mContext,
			View rootView,View view_head_divider_line,View bindSinaRL,TextView 
			textview_feedback,TextView textview_feedback_telorQQ,boolean pageColorState) {
		// Night only. The account row gets its own night rounded-corner drawable, and both text
		// views turn white.
		if(pageColorState){//如果是Night模式
			if(rootView!= null){
				rootView.setBackgroundColor(mContext.getResources().getColor(R.color.root_view_background_color_night));
			}
			if(view_head_divider_line!= null){
				view_head_divider_line.setVisibility(View.VISIBLE);
			}
			if(bindSinaRL != null){
				bindSinaRL.setBackgroundResource(R.drawable.share_setting_night_circle_corner_bg);
			}
			if(textview_feedback != null){
			   textview_feedback.setTextColor(mContext.getResources().getColor(R.color.white));
			}
			if(textview_feedback_telorQQ != null){
			   textview_feedback_telorQQ.setTextColor(mContext.getResources().getColor(R.color.white));
			}
		}	
	}
	
	/**
	 * 区域划分-中间布局样式("分享到新浪微博"中的样式) 
	 * @param mContext
	 * @param rootView 最外层的布局
	 * @param weibo_share_ll 微博背景布局
	 * @param share_title_tv  隐藏title
	 * @param share_surplus_text    完成
	 * @param share_content    内容1 
	 * @param pageColorState pageColorState 日夜间模式  true为夜间模式 false为日间模式
	 */
	public static void switchDayNightWeiboShare(Context mContext,
			View rootView,View weibo_share_ll,TextView 
			share_title_tv,TextView share_surplus_text,EditText share_content,boolean pageColorState) {
		// Night only. The share content text uses the night detail color, while the title and
		// counter text become white.
		if(pageColorState){//如果是Night模式
			if(rootView!= null){
				rootView.setBackgroundColor(mContext.getResources().getColor(R.color.root_view_background_color_night));
			}
			if(weibo_share_ll != null){
				weibo_share_ll.setBackgroundResource(R.drawable.circle_corner_bg);
			}
			if(share_title_tv != null){
			   share_title_tv.setTextColor(mContext.getResources().getColor(R.color.white));
			}
			if(share_surplus_text != null){
			   share_surplus_text.setTextColor(mContext.getResources().getColor(R.color.white));
			}
			if(share_content !=null){
				share_content.setTextColor(mContext.getResources().getColor(R.color.night_detail_text_color));
			}
		}	
	}
	
	
	
	/**
	 * 区域划分-中间布局样式("离线下载"中的样式) 
	 * @param mContext
	 * @param headView 头部布局
	 * @param litview_divider_line1 每个列表Item上面分隔线
	 * @param litview_divider_line2 每个列表Item下面分隔线
	 * @param download_offline_lv  列表
	 * @param download_all_start_btn 一键下载按钮  相当于footerView
	 * @param correspond_button 相当于headView
	 * @param pageColorState 日夜间模式  true为夜间模式 false为日间模式
	 */
	public static void switchDayNightDownloadOffline(Context mContext,
			View headView,View litview_divider_line1,
			View litview_divider_line2,ListView download_offline_lv,
			Button download_all_start_btn,Button correspond_button ,boolean pageColorState) {
		// Night only. The divider and both buttons use color literals written in the code rather
		// than color resources, and the list is cleared of its selected state.
		if(pageColorState){//如果是Night模式
			if(litview_divider_line1!= null){
				litview_divider_line1.setBackgroundColor(0XFF363738);
			}
			if(download_offline_lv != null){
				download_offline_lv.setSelected(false);
			}
			if(download_all_start_btn != null){
				download_all_start_btn.setBackgroundResource(R.drawable.download_btn_night);
				download_all_start_btn.setTextColor(0XFF878890);
			}
			if(correspond_button != null){
				correspond_button.setBackgroundResource(R.drawable.download_btn_night);
				correspond_button.setTextColor(0XFF878890);
			}
		}
		
	}
	
	/**
	 * 区域划分-中间布局样式("离线下载"中的列表Item样式) 
	 * @param mContext
	 * @param rootView 头部Hritem布局
	 * @param channel_name_Tv  名称
	 * @param channel_count_tv 下载数
	 * @param downloadBtn 下载按钮
	 * @param litview_divider_line1 上面分隔线
	 * @param litview_divider_line2 Hritem下面分隔线
	 * @param pageColorState 日夜间模式  true为夜间模式 false为日间模式
	 */
	public static void switchDayNightDownloadOfflineItem(Context mContext,
			View rootView,TextView channel_name_Tv,TextView channel_count_tv,ImageView 
			downloadBtn,View litview_divider_line1, View litview_divider_line2,boolean pageColorState) {
		// In night mode the name, count and top divider take literal colors, and the button gets
		// its night image. In day mode only the download button image is reset, so text and
		// divider colors set earlier at night stay in place.
		if(pageColorState ){//如果是Night模式 true
			if(channel_name_Tv!= null){
				channel_name_Tv.setTextColor(0XFF878890);
			}
			if(channel_count_tv != null){
				channel_count_tv.setTextColor(0XFF666666);
			}
			if(litview_divider_line1 != null){
				litview_divider_line1.setBackgroundColor(0XFF232425);
			}
			if(downloadBtn != null){
				downloadBtn.setImageResource(R.drawable.btn_download_offline_night);
			}
		} else {//如果是Day模式 false
			if(downloadBtn != null){
				System.out.println("日间模式");
				downloadBtn.setImageResource(R.drawable.btn_download_offline);
			}
				
		} 	
	}
	
	
	
	
	
	//------------------------------------------------------------------------------------------------------------
	//------------------------------------------默认背景图片 相关-----------------------------------------------------
	//--------------------------------------------------------------------------------------------------------------

	/**
	 * 中间部分Item小图默认图片
	 * @return
	 */
	public static int getItemHuabaoLoadingImageResid(){
		// Like the getters below, this reads the static flag filled by readDayNight and returns a
		// drawable resource id for the current mode.
		return YokaConfig.pageColorState?R.drawable.item_default_img_huabao_night:R.drawable.item_default_img_huabao;
	}
	
	/**
	 * 中间部分Item小图默认图片
	 * @return
	 */
	public static int getItemNormalLoadingImageResid(){
		return YokaConfig.pageColorState?R.drawable.item_default_img_normal_night:R.drawable.item_default_img_normal;
	}
	
	/**
	 * 中间部分Item小图默认图片。
	 * @return
	 */
	public static int getItemTujiLoadingImageResid(){
		return YokaConfig.pageColorState?R.drawable.item_default_img_tuji_night:R.drawable.item_default_img_tuji;
	}
	
	/**
	 * 内页默认图片
	 */
	public static int getDetailLoadingImageResid(){
		// Returns the night or day default background for detail pages, depending on the same
		// static flag.
		return YokaConfig.pageColorState?R.drawable.detail_background_default_night:R.drawable.detail_background_default;
	}
	
	
	/**
	 * 画报内页默认图片
	 */
	public static int getHuabaoDetailLoadingImageResid(){
		return YokaConfig.pageColorState?R.drawable.imgplace_bighuabao_night:R.drawable.imgplace_bighuabao;
	}
	/**
	 * 精选-首页焦点图默认图片
	 */
	public static int getFocusLoadingImageResid(int channelId){
		// The ELITE channel has its own pair of focus placeholders. Every other channel id,
		// including unknown ones, gets the normal-channel pair.
		if(channelId==Channel.ELITE){
			return YokaConfig.pageColorState?R.drawable.focus_item_background_elite_night:R.drawable.focus_item_background_elite;
		}else{
			return YokaConfig.pageColorState?R.drawable.focus_item_background_normalchannel_night:R.drawable.focus_item_background_normalchannel;
		}
	}
}
