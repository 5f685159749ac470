/*
 * A screen for writing a forum post (a title, a body and up to five photos) and sending it to the
 * server. Each photo picked from the gallery is compressed and saved as a JPEG, and a removable
 * thumbnail for it appears in a row. When the send button is pressed, each saved photo is uploaded
 * on its own thread. A shared lock and counters collect the returned image ids, and a handler on
 * the main thread then starts the post request. The post request runs through HttpRequestTask,
 * whose callbacks on this class build the form, read the numeric reply and close the screen on
 * success.
 */
package com.calnelor.android.portal.tab.community;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnelor.android.portal.BaseActivity;
import com.calnelor.android.portal.network.HttpRequestTask;
import com.calnelor.android.portal.network.HttpRequestTask.HttpTaskCallBack;
import com.calnelor.android.portal.network.Network;
import com.calnelor.android.portal.util.BitmapUtil;
import com.calnelor.android.portal.util.NetworkUtil;
import com.calnelor.android.portal.util.ToastUtil;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SendPostActivity extends BaseActivity implements OnClickListener,HttpTaskCallBack {
    
	/**
	 * Kept as the last child of image_container: each new thumbnail is inserted before it by
	 * removing it and adding it back.
	 */
	private ImageView send_post_add_image;
    private static final String IMAGE_PATH="服饰美容";
	/**
	 * Request code for the gallery pick, routed back through onActivityResult to startPhotoZoom.
	 */
	private static final int  PICTURN=1000;
	/**
	 * Request code for the camera capture; its result is read from cameraPicturePath rather than
	 * from the returned intent.
	 */
	private static final int 	CAMERA=1001;
	private String subject=""; 
	private String title="";
	private String fid;
	private EditText send_post_subject;
	private EditText send_post_title;
	/**
	 * Grows by one for each photo result and is never reused, so it serves both as the thumbnail
	 * view's tag and as its key in picturePathMap.
	 */
	private int pictureTag;
	/**
	 * Thumbnail tag to absolute path of the saved JPEG; its size is the number of uploads a send
	 * starts and the count sendImage waits for.
	 */
	private HashMap<Integer, String> picturePathMap;
	private LinearLayout image_container;
	private AlertDialog checkImagedialog;
	private TextView tip;
	private View topbar;
	private ImageView right_view;
	/**
	 * Number of photos at the moment send was pressed, used only as the denominator in the
	 * progress message.
	 */
	private int total;
	private ProgressDialog imagePd;
	/**
	 * Finished upload attempts, successful or not, within one send; reaching picturePathMap.size()
	 * marks the batch as done.
	 */
	private int index;
	private File cameraPicturePath;

	/**
	 * Successful uploads so far, shown as the numerator of the progress message.
	 */
	private int currentImagePostIndex;
	/**
	 * Server image ids in the order the uploads finished, later joined with commas into the post's
	 * "image" field.
	 */
	private List<String> imageIdList;


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendpost);
		// Board id from the launching intent, sent as "fid" with the post.
		fid=getIntent().getStringExtra("fid");
		picturePathMap=new HashMap<Integer, String>();
		imageIdList=new ArrayList<String>();
		initTopBar();
		initView();
		resetViewRes();
	}
	
	private void initView() {
		send_post_add_image=(ImageView)findViewById(R.id.send_post_add_image);
		send_post_add_image.setOnClickListener(this);
		send_post_subject=(EditText)findViewById(R.id.send_post_subject);
		send_post_subject.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				subject=s.toString();
				// More than 4 characters in both fields enables the send button, but this counts
				// untrimmed text: "  ab  " has length 6 and enables it, while the click handler's
				// trimmed check still rejects it.
				if(subject.length()>4&&title.length()>4){
					right_view.setClickable(true);
					right_view.setFocusable(true);
					right_view.setBackgroundResource(R.drawable.send_click);
				}else {
					right_view.setClickable(false);
					right_view.setFocusable(false);
					right_view.setBackgroundResource(R.drawable.send_normal);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		send_post_title=(EditText)findViewById(R.id.send_post_title);
		send_post_title.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				title=s.toString();
				// Same rule as the body watcher, rerun here because either field can be the one
				// that completes the pair.
				if(subject.length()>4&&title.length()>4){
					right_view.setClickable(true);
					right_view.setFocusable(true);
					right_view.setBackgroundResource(R.drawable.send_click);
				}else {
					right_view.setClickable(false);
					right_view.setFocusable(false);
					right_view.setBackgroundResource(R.drawable.send_normal);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		tip=(TextView)findViewById(R.id.send_post_tip);
		image_container=(LinearLayout)findViewById(R.id.image_container);
	}
	private void initTopBar() {
		ImageView left_view;
		left_view=(ImageView)findViewById(R.id.left_view);
		left_view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitCurrentActivity(SendPostActivity.this);
			}
		});
		right_view = (ImageView) findViewById(R.id.right_view);
		right_view.setBackgroundResource(R.drawable.send_normal);
		right_view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checked again on every press: the message tells the user that title and body
				// each need at least 5 characters after trimming, and the title is checked first.
				if (NetworkUtil.isConnected(SendPostActivity.this)) {
					if (title.trim().length() < 5) {
						Toast.makeText(SendPostActivity.this, "添加标题至少5个汉字，字母或数字", Toast.LENGTH_SHORT).show();
					}else if(subject.trim().length() < 5){
						Toast.makeText(SendPostActivity.this, "添加内容至少5个汉字，字母或数字", Toast.LENGTH_SHORT).show();
					}else {
						// With photos, the post request is delayed until the uploads finish;
						// sendImage reports through the handler, and message 3 then starts the
						// same request as the branch below.
						if(picturePathMap.size()>0) {
							imagePd=ProgressDialog.show(SendPostActivity.this, "", "正在上传图片...请稍候", true);
							Set<Entry<Integer, String>> entrySet = picturePathMap.entrySet();
							Iterator<Entry<Integer, String>> iterator = entrySet.iterator();
							total = picturePathMap.size();
							while(iterator.hasNext()){
								Entry<Integer, String> entry = iterator.next();
								final String value=entry.getValue();
								final Integer key = entry.getKey();
								// One thread per photo; they queue on the lock in sendImage, so
								// uploads run one after another, not in parallel.
								new Thread() {
									public void run() {
										sendImage(value,key);
									};
								}.start();
							}
						}else {
							imagePd=ProgressDialog.show(SendPostActivity.this, "", "正在发布", true);
							new HttpRequestTask(SendPostActivity.this).execute("178");
						}
					}
				} else {
					String string_noNetData = getResources().getString(R.string.network_is_unvailable);
					ToastUtil.showToast(SendPostActivity.this, string_noNetData, false);
				}
			}
		});
		// Starts disabled until both text watchers see enough text.
		right_view.setClickable(false);
		right_view.setFocusable(false);
		findViewById(R.id.tittl_dividerline);
		topbar=findViewById(R.id.topbar);
}
	
	private void resetViewRes() {
		boolean pageColorState = YokaConfig.pageColorState;
		// YokaConfig.pageColorState picks the night resources when true and the day resources when
		// false, for every view styled here.
		findViewById(R.id.tittl_dividerline).setBackgroundResource(pageColorState ? R.color.topbar_bottom_night : R.color.topbar_bottom);
		topbar.setBackgroundResource(pageColorState ? R.color.top_footbar_bar_night : R.color.top_footbar_bar);
		image_container.setBackgroundResource(pageColorState ? R.color.top_footbar_bar_night : R.color.top_footbar_bar);
		send_post_subject.setBackgroundResource(pageColorState ? R.drawable.send_post_ed_bg_night : R.drawable.send_post_ed_bg);
		send_post_subject.setHintTextColor(pageColorState ? getResources().getColor(R.color.sendpost_title_night) : getResources().getColor(R.color.sendpost_title_day));
		send_post_title.setBackgroundResource(pageColorState ? R.drawable.send_post_ed_bg_night : R.drawable.send_post_ed_bg);
		send_post_title.setHintTextColor(pageColorState ? getResources().getColor(R.color.sendpost_title_night) : getResources().getColor(R.color.sendpost_title_day));
	}
	
	@Override
	public void onClick(View v) {
		// Handles the add-image button plus the two buttons inside the chooser dialog, which
		// showCheckImage points at this same listener.
		switch (v.getId()) {
		case R.id.send_post_add_image:
			showCheckImage(this);
			break;
		case R.id.switch_pictures:
			if (checkImagedialog != null) {
				checkImagedialog.cancel();
				checkImagedialog.dismiss();
			}
			// Closes the chooser first, then opens the gallery; the chosen item comes back to
			// onActivityResult under PICTURN.
			Intent intent = new Intent(Intent.ACTION_PICK,null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
            startActivityForResult(intent, PICTURN);
			break;
		case R.id.switch_cancles:
			if (checkImagedialog != null) {
				checkImagedialog.cancel();
				checkImagedialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	private void showCheckImage(Context context) {
		checkImagedialog = new AlertDialog.Builder(context).create();
		View contentView = View.inflate(context,R.layout.change_inage_dialog, null);
		checkImagedialog.getWindow().setGravity(Gravity.CENTER);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = ((Activity) context).getWindowManager();
		wm.getDefaultDisplay().getMetrics(dm);
		// The dialog is the screen width minus 40 pixels, for example 1040 pixels on a 1080-pixel
		// display.
		checkImagedialog.getWindow().setLayout(dm.widthPixels - 40, LayoutParams.WRAP_CONTENT);
		checkImagedialog.setView(contentView, 0, 0, 0, 0);
		checkImagedialog.show();
		

		// The buttons belong to the inflated dialog layout, so they are looked up on contentView
		// and not on the activity.
		Button switch_pictures = (Button) contentView.findViewById(R.id.switch_pictures);
		switch_pictures.setOnClickListener(this);
		Button switch_cancles = (Button) contentView.findViewById(R.id.switch_cancles);
		switch_cancles.setOnClickListener(this);
	}
	
	public void startPhotoZoom(Uri uri) {
		if(uri != null) {
			// The tag is taken before the save is tried, so a failed save still uses up a number.
			pictureTag++;
			try {
					Bitmap compImage = BitmapUtil.compressImageFromFile(uri, this);
					final Drawable drawable=new BitmapDrawable(compImage);
				    File  file = new File(Environment.getExternalStorageDirectory()+"/"+IMAGE_PATH+"/");   
				    if(file!=null&&!file.exists()) {
						file.mkdirs();
					}
				    // The millisecond timestamp names the file, which keeps each saved photo apart
				    // from earlier ones.
				    file=new File(file,System.currentTimeMillis()+".jpeg");
					FileOutputStream fo = new FileOutputStream(file);
					compImage.compress(CompressFormat.JPEG, 100,fo);
					final View sendImage=View.inflate(context, R.layout.send_post_image, null);
					sendImage.setTag(pictureTag);
					ImageView img=(ImageView)sendImage.findViewById(R.id.send_thread_icon);
					img.setBackgroundDrawable(drawable);
					// Removing the tip and the add button and then adding the thumbnail and the
					// add button again keeps the add button last in the row.
					image_container.removeView(tip);
					image_container.removeView(send_post_add_image);
					image_container.addView(sendImage);
					image_container.addView(send_post_add_image);
					ImageView send_post_delete=(ImageView)sendImage.findViewById(R.id.send_post_delete);
					send_post_delete.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							image_container.removeView(sendImage);
							picturePathMap.remove(sendImage.getTag());
							// Fewer than 6 children means fewer than 5 thumbnails, so adding is
							// allowed again; a count of 1 means only the add button is left, so
							// the empty-row tip returns.
							if(image_container.getChildCount()<6){
								send_post_add_image.setVisibility(View.VISIBLE);
								if(image_container.getChildCount()==1){
									image_container.addView(tip);
								}
							}
						}
					});
					// Five thumbnails plus the add button make 6 children, so a sixth photo cannot
					// be added.
					if(image_container.getChildCount()>5){
						send_post_add_image.setVisibility(View.GONE);
					}
					// The path is recorded only after the file and the thumbnail exist, so any
					// path sendImage uploads was written here.
					picturePathMap.put(pictureTag, file.getAbsolutePath());
				} catch (FileNotFoundException e) {
					YokaLog.e("--------", "保存图片失败");
					e.printStackTrace();
				}
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
        case PICTURN:
     	   if(data!=null) {
     		   startPhotoZoom(data.getData());
			}
     	   break;
        case CAMERA:
			// cameraPicturePath was set by startCamera before launching the capture, and the
			// camera app writes its picture to that file.
			if(cameraPicturePath != null) {
				startPhotoZoom(Uri.fromFile(cameraPicturePath));
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void startCamera() {
		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            Intent intent = null;
            try {
                File  file = new File(Environment.getExternalStorageDirectory()+"/"+IMAGE_PATH+"/");   
                if(file!=null&&!file.exists()) {
        			file.mkdirs();
        		}
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The timestamped file is handed to the camera app as EXTRA_OUTPUT and kept in a
                // field so onActivityResult can find it.
                cameraPicturePath = new File(file,System.currentTimeMillis()+".jpg");
                Uri uri = Uri.fromFile(cameraPicturePath);
                intent.putExtra("orientation", 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, CAMERA);
            } catch (ActivityNotFoundException e) {
            }
        }
	}
	
	/**
	 * Optional sign, then digits only, as Integer.parseInt reads them: "12" and "-1" match, while
	 * the empty string, "3.5" and ".5" do not.
	 */
	public static boolean isNum(String str) {
		Pattern pattern = Pattern.compile("^[-+]?[0-9]+$");
		return pattern.matcher(str).matches();
	}
	
	@Override
	public void onTaskStart() {
		// Every execute call in this class shows imagePd just before it, so the dialog exists when
		// this runs.
		imagePd.setMessage("正在发布");
	}

	@Override
	public Object onTaskRunning(String... params) {
		Map<String, String> postParams = new HashMap<String, String>();
		// Without a logged-in user nothing is sent and null is returned, which onTaskFinished
		// reports as a failed post.
		if (YokaConfig.user == null || null == YokaConfig.user.getUid()) {

		} else {
			postParams.put("uid", YokaConfig.user.getUid());
			postParams.put("username", YokaConfig.user.getUsername());
			postParams.put("fid", fid);
			String imageId="";
			
			// Joins ids with commas and no trailing comma: ["7","9","12"] gives "7,9,12", and an
			// empty list gives "".
			for(int i=0;i<imageIdList.size();i++){
				if(i==imageIdList.size()-1){
					imageId+=imageIdList.get(i);
				}else {
					imageId=imageId+imageIdList.get(i)+",";
				}
			}
			YokaLog.e("----imageId", imageId);
			postParams.put("image",imageId);
			// The title field goes out as "subject" and the body field as "message".
			postParams.put("subject", title);
			postParams.put("message", subject);
			String response = Network.getInstance().requestByPostMethod(this, postParams, params[0]);
			if(response!=null){
				try {
					// The reply's "Contents" value becomes the result; if the reply is not JSON
					// with that key, the raw reply is returned, which counts as success only if it
					// is a number other than 0 and -1.
					return new JSONObject(response).getString("Contents");
				} catch (JSONException e) {
					e.printStackTrace();
					return response;
				}
				
			}else {
				return null;
			}
		}

		return null;
	}
	@Override
	public void onTaskFinished(Object result) {
		// onTaskRunning only ever returns a String or null, so this cast holds.
		final String resultText = (String) result;
		YokaLog.e("---------", resultText);
		if(resultText!=null){
			// A numeric result of 0 means failure, -1 means banned words, and any other number
			// counts as success. That number is also sent as "p" in the follow-up request.
			if(isNum(resultText)){
				int i = Integer.parseInt(resultText);
				if(i==0){
					Toast.makeText(this, "发布失败", Toast.LENGTH_SHORT).show();
					errMsg();
				}else if(i==-1){
					Toast.makeText(this, "内容含违禁词", Toast.LENGTH_SHORT).show();
					errMsg();
				}else {
					Toast.makeText(this, "发布成功", Toast.LENGTH_SHORT).show();
					imagePd.cancel();
					imagePd.dismiss();
					if (checkImagedialog != null) {
						checkImagedialog.cancel();
						checkImagedialog.dismiss();
					}
					new Thread(){
						public void run() {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							String uid = YokaConfig.user == null ? "0" : YokaConfig.user.getUid() + "";
							hashMap.put("userid", uid);
							hashMap.put("p", resultText);
							hashMap.put("act", "10");
							Network.getInstance().requestByPostMethod(SendPostActivity.this, hashMap, "165");
						};
					}.start();
					// The result tells the board that started this screen to switch its pager back
					// to its first page so the new post can be seen.
					setResult(RESULT_OK);
					this.finish();
				}
			}else {
				Toast.makeText(this, "发布失败", Toast.LENGTH_SHORT).show();
				errMsg();
			}
		}else {
			Toast.makeText(this, "发布失败", Toast.LENGTH_SHORT).show();
		   errMsg();
		}
	}

	/**
	 * Closes the progress dialog, resets the upload counters and drops the uploaded ids so a later
	 * send starts counting from zero.
	 */
	public void errMsg() {
		imagePd.cancel();
		imagePd.dismiss();
		index=0;
		currentImagePostIndex=0;
		imageIdList.clear();
	}
	
	@Override
	public void onCancelled() {
	   // Only the progress dialog is closed here; the upload counters and ids are left as they
	   // are.
	   imagePd.dismiss();
	}
	/**
	 * Serializes the upload threads so that index, currentImagePostIndex and imageIdList are
	 * updated by one thread at a time.
	 */
	private final ReentrantLock lock=new ReentrantLock();
	/**
	 * Uploads one saved photo and records its id. The call that brings index up to the photo count
	 * decides the batch: message 3 if every photo returned an id, otherwise message 2. For
	 * example, with 3 photos and 2 ids, the third attempt sees 2 ≠ 3 and reports failure.
	 */
	public void sendImage(String path,Integer key) {
		try {
			lock.lock();
			YokaLog.e("--------------key", key+"----");
			// Without a logged-in user the attempt is not counted, so index does not advance for
			// it.
			if (YokaConfig.user == null || null == YokaConfig.user.getUid()) {

			} else {
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("uid", YokaConfig.user.getUid());
				map.put("imgname", path);
				String sendPicturnResoult = Network.getInstance().requestByPostSendImage4Url(this, map, "176", new File(path));
				if (sendPicturnResoult != null) {
					JSONObject json = new JSONObject(sendPicturnResoult);
					String  id = json.getString("image_id");
					if (id != null) {
						currentImagePostIndex++;
						imageIdList.add(id);
						YokaLog.e("--resoult00---", sendPicturnResoult);
						handler.sendEmptyMessage(1);
					}
				}
				index++;
				YokaLog.e("----index-----picturePathMap.size()---",picturePathMap.size()+"-----"+index);
				// picturePathMap.size() is read at this moment, not taken from total.
				if (index == picturePathMap.size()) {
					if (picturePathMap.size() == imageIdList.size()) {
						handler.sendEmptyMessage(3);
					} else {
						handler.sendEmptyMessage(2);
						// The ids are dropped so that a later send does not mix them with a new
						// batch.
						imageIdList.clear();
					}
				}
			}
		} catch (Exception e) {
			// Any exception, including a response without "image_id", is a finished attempt that
			// gave no id; as above, the last attempt reports the failure and drops the ids.
			index++;
			if (index == picturePathMap.size()) {
				handler.sendEmptyMessage(2);
				imageIdList.clear();
			}
	   } finally {
			lock.unlock();
	   }
		
	}
	// 1: upload progress, 2: upload failed, 3: all images uploaded, send the post
	private Handler handler = new Handler() {
		// Runs on the main thread, which is why the upload threads pass their results through here
		// instead of touching the dialog themselves.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				imagePd.setMessage("图片正在上传，已完成"+currentImagePostIndex+"/"+total);
				break;
			case 2:
				imagePd.setMessage("图片上传失败");
				imagePd.cancel();
				imagePd.dismiss();
				// Resets the counters for a retry; sendImage has already cleared imageIdList
				// before posting this message.
				index=0;
				currentImagePostIndex=0;
				Toast.makeText(SendPostActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// Sends the post with the ids now in imageIdList; onTaskStart then changes the
				// dialog's message.
				new HttpRequestTask(SendPostActivity.this).execute("178");
				break;
			default:
				break;
			}
		};
	};
	
	
	
}
