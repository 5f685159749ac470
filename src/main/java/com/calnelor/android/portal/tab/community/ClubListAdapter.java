/*
 * Binds a list of club posts to scrollable rows and handles each row's actions: opening the post,
 * liking it, replying and sharing it. For each row, getView applies day or night colours from
 * YokaConfig.pageColorState, loads the avatar and the first image through the shared ImageLoader,
 * and appends one inflated row per reply. The constructor registers the adapter as the hosting
 * SlidingActivity's share and login callback. When sharing or replying first needs an account
 * step, the activity result comes back through weiboShareCallBack or loginCallBack, and those
 * methods finish the action by using sharePost or the stored row position.
 */
package com.calnelor.android.portal.tab.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calnelor.android.portal.AccountActivity;
import com.calnelor.android.portal.WeiboShareActivity;
import com.calnelor.android.portal.bean.ClobPost;
import com.calnelor.android.portal.bean.Post;
import com.calnelor.android.portal.constant.Url;
import com.calnelor.android.portal.login.LoginActivity;
import com.calnelor.android.portal.slidingview.ui.SlidingActivity;
import com.calnelor.android.portal.util.BitmapUtil;
import com.calnelor.android.portal.util.DeviceInfoUtil;
import com.calnelor.android.portal.util.LoveArticle;
import com.calnelor.android.portal.util.NetworkUtil;
import com.calnelor.android.portal.util.WeixinUtil;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal.ver2.util.WeiboStateUtil;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ClubListAdapter extends BaseAdapter implements SlidingActivity.ShareCallBack,SlidingActivity.LoginCallBack{
	/**
	 * Request code for the account screen started from the sina share button; the host activity's
	 * result handling then reaches weiboShareCallBack.
	 */
	private static final int WEIBO_SAHRE_RESOULT = 1003;
	/**
	 * Request code for the login screen started from the reply button; the row position travels in
	 * the intent extra "position" and returns through loginCallBack.
	 */
	private static final int LOGIN_BACK = 2003;
	private Context context;
	private PopupWindow mPop;
	/**
	 * Post of the most recent showShar call, kept so weiboShareCallBack can share it after the
	 * account step returns.
	 */
	private ClobPost sharePost;//分享ClobPost
	/**
	 * Returned by reference from getList and replaced wholesale by setList; may be set to null,
	 * which getCount reports as zero rows.
	 */
	private List<ClobPost> list = new ArrayList<ClobPost>();
	/**
	 * Single toast reused for every like, so a new click replaces the one on screen instead of
	 * stacking.
	 */
	private Toast loveToast;
	protected ImageLoader imageLoader = ImageLoader.getInstance(); //universalimageloder 组件
	/**
	 * Built once in initOptions; holds the avatar placeholder and caching rules shared by post and
	 * reply avatars.
	 */
	private DisplayImageOptions userIconOption;	
	/**
	 * Its placeholder depends on the colour mode at construction time, so a later mode switch
	 * keeps the old placeholder until a new adapter is built.
	 */
	private DisplayImageOptions firstImageOption;	
	private LoveArticle loadLoveCounTask;
	private ClubFragment clubf;
	private int screenw;
	/**
	 * Width available to the first image: screen width minus the item padding on both sides.
	 */
	private int imagevieww;
	private int ClickPosition;
	public ClubListAdapter(ClubFragment clubf) {
		this.clubf=clubf;
		// The hosting activity must be a SlidingActivity, or this cast throws.
		SlidingActivity activity = (SlidingActivity)clubf.getActivity();
		// Registers this adapter as the share callback so the host can resume a pending share
		// through weiboShareCallBack.
		activity.weiboshare=this;
		context = clubf.getActivity();
		initOptions();
		screenw = DeviceInfoUtil.getDeviceInfo(context).getScreenWidth();
		
		YokaLog.e("screenw---", screenw+"");
		// Example: a 1080 px screen with 30 px padding gives 1080 - 2*30 = 1020 px.
		imagevieww = screenw - 2* context.getResources().getDimensionPixelSize(R.dimen.aricle_listviewitem_padding);
		((SlidingActivity)clubf.getActivity()).loginCallBack=this;;
		
	}

	public List<ClobPost> getList() {
		return list;
	}

	/**
	 * Only swaps the reference; the caller still has to notify the adapter that the data changed.
	 */
	public void setList(List<ClobPost> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The position is written into the post so the reply click can pass it to the login screen
		// and later back to showSendPostDialog.
		final ClobPost post = list.get(position);
		post.setPosition(position);
		ViewHolder holder;
		
		// Inflates and caches the child views only when there is no recycled row. Every later step
		// re-sets each field, so a recycled row shows nothing from its previous post.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.club_listview_item, null);
			holder = new ViewHolder();
			holder.line1 = convertView.findViewById(R.id.litview_divider_line1);
			holder.line2 = convertView.findViewById(R.id.litview_divider_line2);
			holder.userIcon = (ImageView) convertView.findViewById(R.id.user_avatar);
			holder.firstImage=(ImageView) convertView.findViewById(R.id.post_first_image);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.sendTime = (TextView) convertView.findViewById(R.id.send_time);
			holder.subject=(TextView)convertView.findViewById(R.id.post_subject);
			holder.shareLL=(Button) convertView.findViewById(R.id.share_ll);
			holder.loveLL = (Button) convertView.findViewById(R.id.club_love_ll);
			holder.content=(LinearLayout) convertView.findViewById(R.id.content);
			holder.msgLL = (Button)convertView.findViewById(R.id.msg_ll);
			holder.club_rl=(LinearLayout) convertView.findViewById(R.id.club_rl);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Read on every bind, so rows pick up a colour-mode change as they are redrawn.
		boolean nightMode = YokaConfig.pageColorState;
		holder.line1.setBackgroundResource(nightMode?R.color.litview_divider_line1_night_color:
			R.color.litview_divider_line1_day_color);
		holder.line2.setBackgroundResource(nightMode?R.color.litview_divider_line1_night_color:
			R.color.litview_divider_line1_day_color);
		holder.userName.setTextColor(nightMode?context.getResources().getColor(R.color.club_username_night):
			context.getResources().getColor(R.color.club_username_day));
		holder.sendTime.setTextColor(nightMode?context.getResources().getColor(R.color.club_sub_night):
			context.getResources().getColor(R.color.club_username_day));
		holder.subject.setTextColor(nightMode?context.getResources().getColor(R.color.club_sub_night):
			context.getResources().getColor(R.color.club_username_day));
		holder.loveLL.setTextColor(nightMode?context.getResources().getColor(R.color.club_sub_night):
			context.getResources().getColor(R.color.club_username_day));
		holder.msgLL.setTextColor(nightMode?context.getResources().getColor(R.color.club_sub_night):
			context.getResources().getColor(R.color.club_username_day));
		holder.shareLL.setTextColor(nightMode?context.getResources().getColor(R.color.club_sub_night):
			context.getResources().getColor(R.color.club_username_day));
		Drawable shareDrable=null;
		if (nightMode) {
			shareDrable=context.getResources().getDrawable(R.drawable.post_share_night);
		}else {
			shareDrable=context.getResources().getDrawable(R.drawable.post_detail_shar);
		}
		// Compound drawables set with setCompoundDrawables need explicit bounds; here each uses
		// its intrinsic minimum size.
		shareDrable.setBounds(0, 0,shareDrable.getMinimumWidth(), shareDrable.getMinimumHeight());  
		holder.shareLL.setCompoundDrawables(shareDrable, null, null, null);
		Drawable loveDrable=null;
		if (nightMode) {
			loveDrable=context.getResources().getDrawable(R.drawable.post_like_night);
		}else {
			loveDrable=context.getResources().getDrawable(R.drawable.post_detail_like);
		}
		loveDrable.setBounds(0, 0,loveDrable.getMinimumWidth(), loveDrable.getMinimumHeight());  
		holder.loveLL.setCompoundDrawables(loveDrable, null, null, null);
		Drawable msgDrable=null;
		if (nightMode) {
			msgDrable=context.getResources().getDrawable(R.drawable.msg_night);
		}else {
			msgDrable=context.getResources().getDrawable(R.drawable.club_send_msg_bg);
		}
		msgDrable.setBounds(0, 0,msgDrable.getMinimumWidth(), msgDrable.getMinimumHeight());  
		holder.msgLL.setCompoundDrawables(msgDrable, null, null, null);
		holder.club_rl.setBackgroundResource(nightMode?R.color.club_item_title_night:R.color.club_item_title_day);
		// The listeners are replaced on each bind, so they always act on the post now shown in the
		// row.
		holder.content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent pd=new Intent(context,PostDetailActivity.class);
				pd.putExtra("tid", post.getTid());
				pd.putExtra("post_subject", post.getSubject());
				context.startActivity(pd);
			}
		});
		
		holder.shareLL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShar(post);
				
			}
		});
		holder.msgLL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null user means nobody is logged in. The login screen is started for a result,
				// and loginCallBack opens the reply dialog once login succeeds.
				if(YokaConfig.user == null){
					Intent loginIntent = new Intent(context, LoginActivity.class);
					loginIntent.putExtra("position", post.getPosition());
					((SlidingActivity)context).startActivityForResult(loginIntent, LOGIN_BACK);
					((Activity)context).overridePendingTransition
					(R.anim.in_from_right, R.anim.out_to_left);
				}
				else{
					showSendPostDialog(post.getPosition());
				}
			}
		});
		// Starting value for this listener's count; it must be a numeric string, since parseInt
		// throws otherwise.
		final int likes=post.getLikes() != null ? Integer.parseInt(post.getLikes()) : 0;
		final ViewHolder holder1=holder;
		holder.loveLL.setOnClickListener(new View.OnClickListener() {
			 // Per-listener counter. Because each click also stores the new value into the post,
			 // the next bind starts from the incremented count.
			 int relikes=likes;
			@Override
			public void onClick(View v) {
				// Without a network the count is left unchanged and only a warning toast is shown.
				if (NetworkUtil.isConnected(context)) {
					relikes++;
					YokaLog.e("---click", "----" + post.getTid());
					loadLoveCounTask = new LoveArticle(
							context, true, true);
					// The count is updated in the post and on the button before the task runs, so
					// the row shows the new value at once.
					post.setLikes(relikes+"");
					holder1.loveLL.setText(relikes+"");  
					YokaLog.e("---click", "----" + relikes);
					View view = LayoutInflater.from(context).inflate(
							R.layout.love_toast, null);
					// The toast depends on the flag carried by the task created just above.
					if (loadLoveCounTask.isShowToast)
						showToast(context, view, relikes+"",
								false);
					loadLoveCounTask.execute(post.getTid());

				} else {
					Toast.makeText(context, R.string.network_unvailable_check,
							Toast.LENGTH_SHORT).show();
				}
				
			}


		});
		
		if (post.getUsername() != null) {
			holder.userName.setText(post.getUsername());
		}
		
		if (post.getDateline() != null) {
			holder.sendTime.setText(post.getDateline());
		}
		if (post.getSubject() != null) {
			holder.subject.setText(post.getSubject());
		}
		
		// Null fields leave the previous text in a recycled row.
		if (post.getLikes() != null) {
			holder.loveLL.setText(post.getLikes());
		}
		if (post.getReplies() != null) {
			holder.msgLL.setText(post.getReplies());
		}
		if (post.getAvatar() != null) {
			// The view is wrapped in ImageViewAware so the loader can tie the request to this view
			// and drop a stale result if the row is reused.
			imageLoader.displayImage(post.getAvatar(), new ImageViewAware(
					holder.userIcon, false), userIconOption,
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							YokaLog.e("---------",
									"---------------onLoadingComplete");
							ImageView imageview = (ImageView) view;
							// Replaces the loader's plain bitmap with a round-cornered copy.
							imageview.setImageDrawable(new BitmapDrawable(
									BitmapUtil.toRoundCorner(loadedImage)));
						}
					});
			} else {
				// No picture of this user: the row shows the placeholder, not an earlier post's.
				imageLoader.cancelDisplayTask(holder.userIcon);
				holder.userIcon.setImageResource(R.drawable.login_icon_normal);
			}
		
		// A null or blank first-image URL hides the image entirely.
		if (post.getFirst_img_url() != null) {
			if (post.getFirst_img_url().trim().equals("")) {
				holder.firstImage.setVisibility(View.GONE);	
			}else{
				holder.firstImage.setVisibility(View.VISIBLE);	
				String url = post.getFirst_img_url().trim();
				String imageReallyUrl = "";
				// When not online, known image hosts are rewritten to a fixed server; other URLs
				// pass through unchanged.
				if (!YokaConfig.isOnline){
					if (url.contains("http://img1.cdn.example")) {
						url = url.replace("http://img1.cdn.example", "http://203.0.113.10:8081");
					}else if (url.contains("http://img2.cdn.example")) {
						url = url.replace("http://img2.cdn.example", "http://203.0.113.10:8081");
					}
					imageReallyUrl = url;
				}else{
					// Online URLs go through Url.buildImageUrl, which yields the final address.
					imageReallyUrl = Url.buildImageUrl(url, -1);
				}
				ViewGroup.LayoutParams lp = holder.firstImage.getLayoutParams();
				// The image is made square at about imagevieww pixels. Example: 1020/580*580 gives
				// 1020, or one pixel less after float truncation.
				float scale = imagevieww * 1f / 580f;
				YokaLog.e("scale----", scale+"");
				lp.width = (int) (580 * scale);
				YokaLog.e("wd----", lp.width+"");
				lp.height = (int) (580 * scale);
				holder.firstImage.setLayoutParams(lp);
				imageLoader.displayImage(imageReallyUrl, new ImageViewAware(holder.firstImage, false),firstImageOption, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// The size is set again on completion, so the square size holds even if
						// something changed the layout params during loading.
						ViewGroup.LayoutParams lp = view.getLayoutParams();
						float scale = imagevieww * 1f / 580f;
						YokaLog.e("scale----", scale+"");
						lp.width = (int) (580 * scale);
						YokaLog.e("wd----", lp.width+"");
						lp.height = (int) (580 * scale);
						holder1.firstImage.setLayoutParams(lp);
						// A bitmap of a .gif shows only one frame, so the cached file is decoded
						// into a GifDrawable to animate it. This needs the view to be a
						// GifImageView.
						if (imageUri.endsWith(".gif")) {
							GifImageView gifImageView = (GifImageView) view;
							gifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							GifDrawable gifFromPath;
							try {
								// Reads the file the loader has just written to its disc cache for
								// this URI.
								gifFromPath = new GifDrawable(ImageLoader.getInstance().getDiscCache().get(imageUri));
								gifImageView.setImageDrawable(gifFromPath);
							} catch (IOException e) {
								// On a decode failure the static bitmap already displayed stays.
								YokaLog.e(e);
							}
						}
						
					}
				});
			
	}
		}else{
			holder.firstImage.setVisibility(View.GONE);	
		}
		
		
		// Keeps the first five children of club_rl, the fixed ones from the item layout, and
		// drops reply rows added on an earlier bind, also for a post without a reply list;
		// club_rl must hold at least five children.
		holder.club_rl.removeViews(5, holder.club_rl.getChildCount()-5);
		if (post.getPostlist()!=null) {
			if (post.getPostlist().size()>0){
				
		         // A new view is inflated for each reply on every bind, since earlier reply rows
		         // were removed above.
		         for (int i = 0; i < post.getPostlist().size(); i++) {
		         	Post itemPost=post.getPostlist().get(i);
		        	View intem=View.inflate(context, R.layout.post_listview_item, null);
		        	intem.setBackgroundResource(nightMode?R.color.post_item_bg_night:R.color.post_item_bg_day);
		    		final View line1 = intem.findViewById(R.id.litview_divider_line1);
		    		line1.setBackgroundResource(nightMode ? R.color.litview_divider_line1_night_color
		    				: R.color.litview_divider_line1_day_color);
		    		final ImageView postUserIcon = (ImageView) intem
		    				.findViewById(R.id.psot_user_icon);
		    		final TextView postUserName = (TextView) intem
		    				.findViewById(R.id.post_user_name);
		    		final TextView postTitle = (TextView) intem
		    				.findViewById(R.id.post_title);
		    		postUserName
		    				.setTextColor(nightMode ? context.getResources().getColor(
		    						R.color.post_username_night) : context
		    						.getResources().getColor(
		    								R.color.post_username_day));
		    		postTitle
		    				.setTextColor(nightMode ? context.getResources().getColor(
		    						R.color.club_sub_night) : context
		    						.getResources().getColor(
		    								R.color.club_username_day));
		    		if (itemPost.getUsername() != null){
		    			postUserName.setText(itemPost.getUsername());
		    		
		    	}
		    		if (itemPost.getPost_content() != null) {
		    			postTitle.setText(itemPost.getPost_content());
		    		}
		    		if (itemPost.getAvatar() != null) {
		    			imageLoader.displayImage(itemPost.getAvatar(),
		    					new ImageViewAware(postUserIcon, false), userIconOption,
		    					new SimpleImageLoadingListener() {

		    						@Override
		    						public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
		    							YokaLog.e("---------", "---------------onLoadingComplete");
		    							ImageView imageview = (ImageView) view;
		    							imageview.setImageDrawable(new BitmapDrawable(BitmapUtil.toRoundCorner(loadedImage)));
		    						}
		    					});
		    		}
		    		// Appended after the five fixed children, in list order.
		    		holder.club_rl.addView(intem);
				}
		        
			}
		}
		
		return convertView;
	}

	public void initOptions() {

		// RGB_565 uses half the memory of ARGB_8888. The fade lasts 300 ms for images coming from
		// the network or disc, but not for images served from memory.
		userIconOption = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.login_icon_normal)
				.showImageForEmptyUri(R.drawable.login_icon_normal)
				.showImageOnFail(R.drawable.login_icon_normal)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300, true, true, false))
				.build();
		// Placeholder for loading, empty URI and failure alike, matching the colour mode when the
		// adapter is built.
		int onloding=0;
		if (YokaConfig.pageColorState) {
			onloding=R.drawable.club_night;
		}else{
			onloding=R.drawable.club_day;
		}
		
		firstImageOption = new DisplayImageOptions.Builder()
		.showImageOnLoading(onloding)
		.showImageForEmptyUri(onloding)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnFail(onloding)
		.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300, true, true, false))
		.build();

	}

	/**
	 * Caches a row's child views in the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	static class ViewHolder {

		public View line1, line2;
		public LinearLayout club_rl;
		private ImageView userIcon,firstImage;
		private TextView userName, sendTime,subject;
		private Button shareLL,loveLL,msgLL;
		private LinearLayout content;

	}
	
	/**
	 * Each call gives the reused toast the freshly inflated view, so the shown text is the value
	 * passed for this click.
	 */
	private void showToast(Context context, View view, String text,
			boolean isLongTime) {
		if (loveToast == null) {
			loveToast = new Toast(context);
		}
		if (isLongTime)
			loveToast.setDuration(Toast.LENGTH_LONG);
		else {
			loveToast.setDuration(Toast.LENGTH_SHORT);
		}
		loveToast.setView(view);
		TextView textView = (TextView) view.findViewById(R.id.msg);
		textView.setText(text);
		loveToast.setGravity(Gravity.CENTER, 0, 0);
		loveToast.show();
	}
	/**
	 * 分享
	 */
	private void showShar(final ClobPost postpost) {
		// Stored before the popup is shown, because the sina path may return later through
		// weiboShareCallBack, which has only this field.
		sharePost=postpost;
		// The popup is created once and reused; only its button listeners are rebound on each
		// call, so they capture the current post.
		if (mPop == null) {
			View view = View
					.inflate(context, R.layout.layout_chanel_detail_share, null);
			mPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			BitmapDrawable drawable = new BitmapDrawable();
			// Alpha 204 of 255 is about 80 percent opacity. Giving the popup a background is what
			// lets it close on an outside touch.
			drawable.setAlpha(204);
			mPop.setBackgroundDrawable(drawable);
			mPop.setFocusable(true);
			mPop.setOutsideTouchable(true);
		}

		View view = mPop.getContentView();
		ImageButton saveIB = (ImageButton) view.findViewById(R.id.save);
		ImageButton sinaIB = (ImageButton) view.findViewById(R.id.sina);
		sinaIB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPopwindow();
				
				// When the sina state is false, the account screen is opened first with
				// JUDGE_SHARE, and the share resumes in weiboShareCallBack after it returns.
				if (!WeiboStateUtil.getSinaWeiboState(context)) {
					Intent intent = new Intent(context,
							AccountActivity.class);
					intent.putExtra("JUDGE_SHARE", true);
					((Activity) context).startActivityForResult(intent,
							WEIBO_SAHRE_RESOULT);
				} else {
					Intent intent = new Intent(context,
							WeiboShareActivity.class);
					intent.putExtra("isPostShare", true);
					intent.putExtra("ClobPost", postpost);
					
					// The new-task flag lets the start work from a plain Context.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
		ImageButton pengyouIB = (ImageButton) view.findViewById(R.id.pengyou);
		pengyouIB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPopwindow();
				// pengyou and weixin both call clubSendToWeiXin with the same post fields and an
				// empty description; they differ only in the integer, 0 here and 1 below.
				WeixinUtil.clubSendToWeiXin(context,
						0,
						postpost.getUrl_3g(),
						postpost.getSubject(), "",
						postpost.getFirst_img_url(),
						postpost.getTid());

			}
		});
		ImageButton weixinIB = (ImageButton) view.findViewById(R.id.weixin);
		weixinIB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPopwindow();
				
				WeixinUtil.clubSendToWeiXin(context,
						1,
						postpost.getUrl_3g(),
						postpost.getSubject(), "",
						postpost.getFirst_img_url(),
						postpost.getTid());
			}
		});

		// The popup is centred over the activity's content view, so the context must be an
		// Activity that has that id.
		mPop.showAtLocation((View) ((Activity) context).findViewById(R.id.content),
				Gravity.CENTER, 0, 0);
	}
	/**
	 * Does nothing when the popup was never created or is already hidden.
	 */
	private void dismissPopwindow() {
		if (mPop != null) {
			if (mPop.isShowing())
				mPop.dismiss();
		}
	}
	@Override
	public void weiboShareCallBack() {
		  // Checks the state again, so nothing is shared if the account step did not change it.
		  // Uses the post stored by the last showShar.
		  if (WeiboStateUtil.getSinaWeiboState(context)) {
				Intent intent = new Intent(context,WeiboShareActivity.class);
				intent.putExtra("isPostShare", true);
				intent.putExtra("ClobPost", sharePost);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
	        }
	}


	@Override
	public void loginCallBack(int loginPosition) {
		// Opens the dialog only if a user is now set; if login was cancelled, nothing happens.
		if(YokaConfig.user != null){
			showSendPostDialog(loginPosition);
		}
	}
	/**
	 * Passes the row position through to the fragment, and does nothing without a fragment.
	 */
	public void showSendPostDialog(int loginPosition) {
		if (clubf != null) {
			clubf.showSendPostDialog(context, loginPosition);
		}
	}
}
