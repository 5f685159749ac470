/*
 * Keeps one shared instance that stores Sina Weibo authorization state and the signed-in user's
 * profile in SharedPreferences, and sends Weibo API calls in the background. Token, lifetime in
 * seconds, user id and last login time go into the all_access_token file; avatar URL and screen
 * name go into USER. Every caller passes its Context to getInstance, which replaces the shared ctx
 * used by all preference access, toasts and requests. Status posts, picture uploads and the
 * friends fetch go through MeAsynRequest and AsyncWeiboRunner into ShareWeiboResponse or
 * FriendsResponse, while the profile comes from GetUserAsyncTask.
 */
package com.calnelor.android.portal.ver2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.weibo.net.AccessToken;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal800.R;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SinaWeiboUtil {

    private static final String TAG = "SinaWeiboUtil";

    public static final String SINA_WEIBO_APP_KEY = "YOUR_SINA_APP_KEY";
    public static final String SINA_WEIBO_APP_SECRET = "YOUR_SINA_APP_SECRET";

    private static final String SINA_TOKEN = "sina_token";
    private static final String SINA_EXPIRE_IN = "sina_expire_in";
    private static final String SINA_UID = "sina_uid";
    private static final String ACCESS_TOKEN = "all_access_token";
    private static final String CURRENT_SIGN = "current_times";

    private static final  String USER_URL = "https://api.weibo.com/2/users/show.json";
    public Context ctx;

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    public static SinaWeiboUtil instance;

    private FriendsNameListener mFriendListener;
    /**
     * Screen names from the last friends fetch, shared across calls; getFriendsList answers from
     * it when it holds more than one name, and clearCacheFriends empties it.
     */
    private static String[] friendsList = new String[0];

    public static final String INTENT_EXTRA_FRIEND_NAMES = "FriendNames";


    /**
     * 获取单例并更新其上下文
     */
    public static SinaWeiboUtil getInstance(Context ctx) {
        // The outer check skips locking once the instance exists; the inner one stops two threads
        // that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (SinaWeiboUtil.class) {
                if (instance == null)
                    instance = new SinaWeiboUtil();
            }
        }
        // Runs on every call, so the most recent caller's Context is the one later used by
        // preferences, toasts and requests still in flight.
        instance.ctx = ctx;
        return instance;
    }

    /***
     * 上传本地图片至微博
     *
     * @param ctx        上下文
     * @param weibo      当前微博
     * @param file       本地路径
     * @param status     状态信息
     * @param lon        经度
     * @param lat        纬度
     * @throws WeiboException
     */
    public void upload(Context ctx, Weibo weibo, String file, String status,
                              String lon, String lat) throws WeiboException {
        // The request is queued and this method returns before the server answers; the outcome is
        // shown only as a toast by ShareWeiboResponse.
        WeiboParameters bundle = new WeiboParameters();
        bundle.add("source", SINA_WEIBO_APP_KEY);
        // pic is sent only for a non-null path, and lon or lat only when non-empty, so a post
        // without location omits those keys.
        if (file != null) {
            bundle.add("pic", file);
        }
        bundle.add("status", status);
        if (!TextUtils.isEmpty(lon)) {
            bundle.add("lon", lon);
        }
        if (!TextUtils.isEmpty(lat)) {
            bundle.add("lat", lat);
        }
        String url = Weibo.SERVER + "statuses/upload.json";
        new MeAsynRequest(url, bundle, "POST", new ShareWeiboResponse(), false)
                .execute();
    }

    /***
     * 发布微博信息
     *
     * @param ctx    上下文
     * @param weibo  当前微博
     * @param status 状态信息
     * @param lon    经度
     * @param lat    纬度
     * @throws MalformedURLException
     * @throws IOException
     * @throws WeiboException
     */
    public String update(Context ctx, Weibo weibo, String status, String lon,
                                String lat) throws MalformedURLException, IOException,
            WeiboException {
        WeiboParameters bundle = new WeiboParameters();
        bundle.add("source", SINA_WEIBO_APP_KEY);
        bundle.add("status", status);
        if (!TextUtils.isEmpty(lon)) {
            bundle.add("lon", lon);
        }
        if (!TextUtils.isEmpty(lat)) {
            bundle.add("lat", lat);
        }
        String rlt = "";
        String url = Weibo.SERVER + "statuses/update.json";
        // Sent without a progress dialog; success or failure reaches the user only as a toast.
        new MeAsynRequest(url, bundle, "POST", new ShareWeiboResponse(), false)
                .execute();

        return rlt;
    }

    /**
     * 获得好友列表
     */
    public void getFriendsList(FriendsNameListener friendListener) {
        this.mFriendListener = friendListener;
        // The cache is used only when it holds two or more names: an empty list or a list with
        // exactly one name triggers a new fetch.
        if (friendsList.length > 1) {
            mFriendListener.nameReceiver(friendsList);
        } else {
            WeiboParameters bundle = new WeiboParameters();
            bundle.add("source", SINA_WEIBO_APP_KEY);
            // getEffectiveSinaToken may clear an expired token here, in which case null is passed
            // as access_token.
            bundle.add("access_token", getEffectiveSinaToken());
            bundle.add("uid", getSinaUid());
            bundle.add("count", "200");
            String url = Weibo.SERVER + "friendships/friends.json";
            // showDialog true opens the progress dialog in the constructor, on the calling thread,
            // before the task starts; FriendsResponse dismisses it.
            new MeAsynRequest(url, bundle, "GET", new FriendsResponse(), true)
                    .execute();
        }
    }

    /**清除缓存的好友列表.如用户变更等时需要清除，原好友列表 */
    public void clearCacheFriends() {
        // Leaves a zero-length array, so the next getFriendsList call goes to the network.
        friendsList = new String[0];
    }

    /***
     * 视图消失之后显示显示toast提示
     *
     * @param toastText 显示信息
     */
    private void destoryDialogAndShowToast(String toastText) {
        // Dismisses the progress dialog first, then shows the toast the way showToast does.
        DialogUtil.dismissDialog();
        showToast(toastText);
    }

    /***
     * 显示toast提示
     *
     * @param toastText 显示信息
     */
    private void showToast(final String toastText) {
        // Shown from the main thread, so the calling thread (the request's) goes on and ends.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // ctx is read when the Runnable runs, so the toast uses whichever Context
                // getInstance stored last.
                Toast.makeText(ctx, toastText, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /***
     * 历史记录信息中获取新浪授权信息
     */
    private String getSinaAccessToken(){
        SharedPreferences preferences = ctx.getSharedPreferences(ACCESS_TOKEN,Context.MODE_PRIVATE);
        // Returns the stored token without checking its lifetime; getEffectiveSinaToken is the
        // checked path.
        return preferences.getString(SINA_TOKEN, null);
    }

    /***
     * 设置新浪授权信息
     *
     * @param accessToken  授权的Token信息
     */
    public void setSinaAccessToken( String accessToken){
        SharedPreferences preferences = ctx.getSharedPreferences(ACCESS_TOKEN,Context.MODE_PRIVATE);
        // commit writes synchronously; passing null removes the key, so later reads fall back to
        // null.
        preferences.edit().putString(SINA_TOKEN, accessToken).commit();
    }

    /**
     * 保存授权过期时间
     * @param second 过期秒数
     */
    public void setSinaTokenExpireIn(String second){
        SharedPreferences preferences = ctx.getSharedPreferences(ACCESS_TOKEN,Context.MODE_PRIVATE);
        preferences.edit().putString(SINA_EXPIRE_IN, second).commit();
    }

    /**
     * 获取授权过期时间
     */
    public Long getSinaTokenExpireIn(){
        SharedPreferences preferences = ctx.getSharedPreferences(ACCESS_TOKEN,Context.MODE_PRIVATE);
        String expireIn = preferences.getString(SINA_EXPIRE_IN,null);
        // An absent value reads as 0, which makes any token count as expired; a stored string such
        // as 7200 becomes 7200 seconds, and a non-numeric string makes Long.parseLong throw
        // NumberFormatException.
        return expireIn != null ? Long.parseLong(expireIn) : Long.valueOf(0);
    }

    public AccessToken getAccessToken(){
        // Built from the lifetime-checked token, so after expiry the AccessToken carries null; the
        // lifetime is not set on it.
        AccessToken accessToken = new AccessToken(getEffectiveSinaToken(),SINA_WEIBO_APP_SECRET);
        accessToken.setUid(getSinaUid());
        return accessToken;
    }

    public void signLoginTime(){
        // Stored in milliseconds, the unit getEffectiveSinaToken subtracts before dividing by
        // 1000.
        setLoginTime(System.currentTimeMillis());
    }

    /**
     * 设置最后授权成功的时间{<code>System.currentTimeMillis()</code>}
     * @param currentTime  当前时间  此值为最后授权时间
     */
    public void setLoginTime(Long currentTime){
        SharedPreferences preferences = ctx.getSharedPreferences(ACCESS_TOKEN,Context.MODE_PRIVATE);
        preferences.edit().putLong(CURRENT_SIGN, currentTime).commit();
    }

    /**
     * 获取最后授权成功时间
     */
    public Long getLoginTime(){
        SharedPreferences preferences = ctx.getSharedPreferences(ACCESS_TOKEN,Context.MODE_PRIVATE);
        // 0 when no login was ever recorded.
        return preferences.getLong(CURRENT_SIGN, 0);
    }


    /***
     * 设置新浪用户信息
     * @param uid  新浪用户标示
     */
    public void setSinaUid( String uid){
        SharedPreferences preferences = ctx.getSharedPreferences(ACCESS_TOKEN,Context.MODE_PRIVATE);
        preferences.edit().putString(SINA_UID, uid).commit();
    }

    /**
     * 获取新浪用户信息
     */
    public String getSinaUid(){
        SharedPreferences preferences = ctx.getSharedPreferences(ACCESS_TOKEN,Context.MODE_PRIVATE);
        return preferences.getString(SINA_UID, null);
    }
    /**
     * 获取仍在有效期内的授权Token，过期则为 null
     */
    public String getEffectiveSinaToken(){
        // Seconds since the last login: login at 1,000,000 ms and now 8,201,000 ms gives 7,201 s,
        // which is past a stored lifetime of 7,200, so the token is cleared.
        long cur_expire_in = (System.currentTimeMillis() - getLoginTime()) / 1000;
        YokaLog.i(TAG, "Current (expire_in = " + cur_expire_in + ") / Get sina token (expire_in = " + getSinaTokenExpireIn() + ")");
        // Clearing lasts: the token stays null until a new authorization stores one, even though
        // expires_in and uid remain.
        if(cur_expire_in > getSinaTokenExpireIn()){
            //超过有效期，清空已保存的Token
            setSinaAccessToken(null);
        }
        return getSinaAccessToken();
    }

    /**
     * 注销当前平台所有第三方用户信息
     */
    public void destroyAccount(){
        // Resets the Weibo singleton to an empty-string token, then clears each saved field.
        // expires_in becomes "0" and login time 0, so getEffectiveSinaToken reports expiry for any
        // token stored before a new login time.
        Weibo.getInstance().setAccessToken(new AccessToken(""));
        setSinaUid(null);
        setSinaAccessToken(null);
        setSinaTokenExpireIn("0");
        setLoginTime(Long.valueOf(0));
        // A UserInfo with null name and avatar removes both keys from USER, so getUserInfo()
        // returns null afterwards.
        UserInfo userInfo=new UserInfo();
        userInfo.setUserName(null);
        userInfo.setUserThumImageUrl(null);
        this.setUserInfo(userInfo);
    }

    public void setUserInfo(UserInfo userInfo){
        // Only the avatar URL and screen name are kept; id and gender are not written.
        SharedPreferences preferences = ctx.getSharedPreferences("USER",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= preferences.edit();
        editor.putString("userUrl", userInfo.userThumImageUrl);
        editor.putString("userName", userInfo.userName);
        editor.commit();
    }
    public UserInfo getUserInfo(){
        UserInfo userInfo=null;
        SharedPreferences preferences = ctx.getSharedPreferences("USER",Context.MODE_PRIVATE);
        String url = preferences.getString("userUrl", null);
        String userName = preferences.getString("userName", null);
        // A profile is returned only when both values are stored, otherwise null; returned objects
        // have null id and gender since those are never saved.
        if(url != null&&userName != null){
           userInfo=new UserInfo();
           userInfo.setUserName(userName);
           userInfo.setUserThumImageUrl(url);
        }
      return userInfo;
    }

    public void getUserInfo(Context ctx,UserListener listener){
        // Returns at once; the listener is invoked from the task's background thread, not the main
        // thread.
        new GetUserAsyncTask(ctx, listener).execute();
    }
    /***
     * 封装网络连接访问，该层同时实现对UI的调用
     *
     */
    private class MeAsynRequest extends AsyncTask<Void, Void, Boolean> {
        String url = "";
        WeiboParameters bundle;
        String httpMethod;
        AsyncWeiboRunner.RequestListener listener;

        /**
         * When asked for, the dialog is shown from this constructor with the shared ctx, on the
         * thread that creates the task.
         */
        public MeAsynRequest(String url, WeiboParameters bundle,
                             String httpMethod, AsyncWeiboRunner.RequestListener listener,
                             boolean showDialog) {
            super();
            this.url = url;
            this.bundle = bundle;
            this.httpMethod = httpMethod;
            this.listener = listener;
            if (showDialog) {
                DialogUtil.showProgressDialog(ctx);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // 获取当前微博引用
                AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(Weibo
                        .getInstance());
                YokaLog.d("KKKKKLLLLL","xinlang    fengxiang   ctx is "+ctx+",url is "+url+",bundle is "+bundle+",httpMethod is "+httpMethod+",listener is "+listener+",weiboRunner is "+weiboRunner);
                // The response, WeiboException or IOException for this call is delivered to
                // listener through AsyncWeiboRunner.
                weiboRunner.request(ctx, url, bundle, httpMethod, listener);

            } catch (Exception e) {
                YokaLog.e(e);
                return null;
            }
            return null;
        }

    };

    /**
     * 微博发布信息返回
     *
     */
    public class ShareWeiboResponse implements AsyncWeiboRunner.RequestListener {

        /**
         * Each callback goes through showToast, which posts to the main looper, so these callbacks
         * may run on any thread.
         */
        public void onComplete(String response) {
            YokaLog.d(TAG, "Sina share success : " + response);
            showToast(ctx.getString(R.string.weibo_share_success));
        }

        public void onError(WeiboException e) {
            YokaLog.e(TAG, "Sina share error : " + e.toString());
            showToast(ctx.getString(R.string.weibo_share_failed));
        }

        public void onIOException(IOException e) {
            YokaLog.e(TAG, "Sina share error : " + e.toString());
            showToast(ctx.getString(R.string.weibo_share_failed));
        }
    }

    /**
     * 微博好友信息返回
     *
     */
    public class FriendsResponse implements AsyncWeiboRunner.RequestListener {
        @Override
        public void onComplete(String response) {
            // Parsing happens only when DialogUtil.dismissDialog() returns true; otherwise the
            // response is dropped and the listener is not called.
            if (DialogUtil.dismissDialog()) {
                try {
                    // Expects an object whose users array holds objects with a screen_name string.
                    JSONArray jsonArray = (JSONArray) (new JSONObject(response))
                            .get("users");
                    // The shared cache is replaced before filling; if parsing fails partway it
                    // keeps the names read so far, with null in the rest, and the listener is not
                    // called.
                    friendsList = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String name = (String) jsonArray
                                .getJSONObject(i).get("screen_name");
                        friendsList[i] = name;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                mFriendListener.nameReceiver(friendsList);
            }
        }

        @Override
        public void onError(WeiboException e) {
            // Errors close the dialog and show a toast; the friends listener is not called.
            destoryDialogAndShowToast(ctx
                    .getString(R.string.weibo_loading_failed));
            YokaLog.e(TAG, "Sina get friends error : " + e.toString());
        }

        @Override
        public void onIOException(IOException e) {
            destoryDialogAndShowToast(ctx
                    .getString(R.string.weibo_loading_failed));
            YokaLog.e(TAG, "Sina get friends error : " + e.toString());
        }
    }

    public interface FriendsNameListener {
        public void nameReceiver(String[] list);
    }

    /**
     * Plain holder for profile fields; as an inner class, each instance belongs to a
     * SinaWeiboUtil.
     */
    public class UserInfo{
        String id;
        String gender;
        String userName;
        String userThumImageUrl;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getUserThumImageUrl() {
            return userThumImageUrl;
        }

        public void setUserThumImageUrl(String userThumImageUrl) {
            this.userThumImageUrl = userThumImageUrl;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }

    public interface UserListener{
        public void onSuccess(UserInfo userInfo);
    }

    /**
     * Fetches the profile for the stored uid on a background thread, then both saves it and hands
     * it to the listener from that thread.
     */
    private class GetUserAsyncTask extends AsyncTask<Void, Void, String> {
        Context context;
        UserListener listener;
        public GetUserAsyncTask(Context context,UserListener listener) {
            super();
            this.context=context;
            this.listener=listener;
        }

        @Override
        protected String doInBackground(Void... arg0) {
            try{
                Weibo weibo= Weibo.getInstance();
                String url = USER_URL;
                WeiboParameters bundle = new WeiboParameters();
                // The source parameter comes from Weibo.getAppKey() here, not from
                // SINA_WEIBO_APP_KEY.
                bundle.add("source", Weibo.getAppKey());
                bundle.add("uid", getSinaUid());
                String result =null;
                try {
                    // A blocking call using the token held by the Weibo singleton; a
                    // WeiboException is only printed, leaving result null.
                    result = weibo.request(context, url, bundle, "GET", weibo.getAccessToken());
                } catch (WeiboException e) {
                    e.printStackTrace();
                }
                if(result!=null){
                    JSONObject jsonObject=new JSONObject(result);
                    YokaLog.e("weibo res",result);
                    // getString throws JSONException when any of these four keys is absent; the
                    // outer catch then only prints it, so the listener is never called.
                    String userImageUrl=jsonObject.getString("avatar_large");
                    String userName=jsonObject.getString("screen_name");
                    String gender=jsonObject.getString("gender");
                    String id=jsonObject.getString("id");
                    UserInfo userInfo=new UserInfo();
                    userInfo.setUserName(userName);
                    userInfo.setUserThumImageUrl(userImageUrl);
                    userInfo.setId(id);
                    userInfo.setGender(gender);
                    SinaWeiboUtil.this.setUserInfo(userInfo);
                    listener.onSuccess(userInfo);
                }else{
                    // A failed request reports null to the listener.
                    listener.onSuccess(null);
                }
            }catch(JSONException e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }

    }
}
