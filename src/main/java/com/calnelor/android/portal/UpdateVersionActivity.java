/*
 * Shows a version update dialog built from an UpdateEntity passed in the launching intent, and
 * drives the download through UpdateApkService. onCreate registers a local receiver for the
 * "android.intent.action.updateversion" action, then initUI wires the three buttons, and initData
 * picks the texts and the visible panel from the entity's flag, the "mode" extra and the "type"
 * extra. The buttons start or stop the service. Broadcasts carrying max and progress move the bar,
 * and once progress equals max the receiver opens the package installer on the downloaded file. A
 * forced update (FLAG_FORCE) closes every activity on exit rather than only this one, and the back
 * key is blocked while downloading or forced.
 */
package com.calnelor.android.portal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnelor.android.portal.bean.UpdateEntity;
import com.calnelor.android.portal.service.UpdateApkService;
import com.calnelor.android.portal.util.NetworkUtil;
import com.calnelor.android.portal.util.ToastUtil;
import com.calnelor.android.portal.util.Tracer;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal800.R;

import java.io.File;

/***
 * PopUp dialog
 */
public class UpdateVersionActivity extends BaseActivity {

    public static final String TAG = UpdateVersionActivity.class.getSimpleName();

    // update style
    public static final int STYLE_BACKGROUND = 1;
    public static final int STYLE_MANUAL = 2;

    /**
     * Value of the "type" extra that opens the dialog straight in the progress panel; if
     * UpdateApkService is not running at that moment, initData finishes the activity at once.
     */
    public static final int TYPE_DOWNLOAD = 4096;

    // update flag
    public static final int FLAG_NORMAL = 1;
    public static final int FLAG_FORCE = 2;

    Button buttonLeft;
    Button buttonRight;
    Button buttonMiddle;

    TextView appDesTextView;
    TextView pSizeTextView;
    TextView versionTextView;

    TextView titleTextView;

    LinearLayout updateAppDescrLayout;
    LinearLayout updateProgressLayout;

    ProgressBar updateProgressBar;

    private String appVer;
    private String appPsize;
    private String appDes;
    private String downloadUrl;

    UpdateEntity upateEntity;

    TextView update_progress_text;

    int update_progress_text_num;

    // log
    private Tracer tracer;

    /**
     * getfileName appends appVer to this prefix, so version 2.1 yields this prefix followed by
     * 2.1. The receiver then expects that name plus ".apk" directly under path.
     */
    String appName = "fushimeirong_";
    /**
     * SDCard file path.
     */
    private String path = Environment.getExternalStorageDirectory().toString();

    /**
     * updateStyle stays 0 unless a "mode" extra is given, flag comes from UpdateEntity.getUpdate,
     * and type comes from the "type" extra with a default of 0.
     */
    int updateStyle;
    int flag;
    int type;

    UpdateVersionReceiver receiver;

    /**
     * Set when a download starts in the visible dialog or a nonzero progress arrives, and cleared
     * after install; onKeyDown reads it to block back.
     */
    boolean isDownloading = false;

    /**
     * The version and size lines get a localized label and a colon before the value, while the
     * description is shown as given.
     */
    private void setuiTextView(String des, String ver, String size) {
        // content
        appDesTextView.setText(des);
        versionTextView.setText(getString(R.string.update_app_version)
                + ":" + ver);
        pSizeTextView.setText(getString(R.string.update_app_pack_size) + ":"
                + size);
    }

    /**
     * Finds the views and sets up the button listeners.
     */
    private void initUI() {
        buttonLeft = (Button) findViewById(R.id.btn_left);
        buttonRight = (Button) findViewById(R.id.btn_right);
        buttonMiddle = (Button) findViewById(R.id.btn_middle);
        updateAppDescrLayout = (LinearLayout) findViewById(R.id.update_app_descr_layout);
        updateProgressLayout = (LinearLayout) findViewById(R.id.update_progress_layout);
        updateProgressBar = (ProgressBar) findViewById(R.id.update_progress_bar);
        update_progress_text = (TextView) findViewById(R.id.update_progress_text);
        titleTextView = (TextView) findViewById(R.id.dialog_title);
        appDesTextView = (TextView) findViewById(R.id.update_app_des);
        versionTextView = (TextView) findViewById(R.id.update_app_version);
        pSizeTextView = (TextView) findViewById(R.id.update_app_psize);

        // download btn
        // listener
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // download
                if (updateAppDescrLayout.getVisibility() == View.VISIBLE && NetworkUtil.isConnected(mContext)) {
                    startService(); // start download
                    // A normal update in background style closes the dialog at once and leaves the
                    // download to the service. Otherwise the dialog switches to the progress panel
                    // and relabels the buttons as hide and cancel.
                    if (updateStyle == UpdateVersionActivity.STYLE_BACKGROUND && flag == UpdateVersionActivity.FLAG_NORMAL) {
                        tracer.trace("1003058");
                        System.out.println("--------后台-------------");
                        finish();
                    } else {
                        updateProgressLayout.setVisibility(View.VISIBLE);
                        updateAppDescrLayout.setVisibility(View.GONE);
                        buttonLeft.setText(mContext.getResources().getString(
                                R.string.hide_dialog));
                        buttonRight.setText(mContext.getResources().getString(
                                R.string.cancel_upate));
                        isDownloading = true;
                        tracer.trace("1003058");
                    }

                } else if (updateAppDescrLayout.getVisibility() != View.VISIBLE) {
                    // hide
                    tracer.trace("1003060");
                    // Only finishes the dialog; the service is not stopped, so the download
                    // carries on.
                    finish();
                } else if (NetworkUtil.isConnected(mContext) == false) {
                    // The description is visible but there is no connection, so only a toast is
                    // shown and nothing starts.
                    String msg = getResources().getString(
                            R.string.POOR_NETWORK_STATUS);
                    ToastUtil.showToast(mContext, msg, false);
                }
            }
        });

        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // While the progress panel is visible, the right button cancels by stopping the
                // service; otherwise it means later. Either way exit() runs, which closes all
                // activities for a forced update.
                if (updateProgressLayout.getVisibility() == View.VISIBLE)
                    stopService();
                // stopService does not change visibility, so this repeats the earlier test and
                // selects the same branch.
                if (updateProgressLayout.getVisibility() == View.VISIBLE) {
                    tracer.trace("1003061");
                } else if (flag == FLAG_NORMAL
                        && updateStyle != UpdateVersionActivity.STYLE_BACKGROUND)
                    tracer.trace("1003059");
                else if (flag == FLAG_NORMAL
                        && updateStyle == UpdateVersionActivity.STYLE_BACKGROUND)
                {
                    tracer.trace("1003059");
                }
                exit();
            }
        });

        buttonMiddle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The middle button only becomes visible after startService runs for a forced
                // update. During a download it stops the service and pops every activity, so a
                // forced update cannot be skipped into the app.
                if (updateProgressLayout.getVisibility() == View.VISIBLE) {
                    stopService();
                    // exit all activity
                    YokaApplication app = ((YokaApplication) getApplication());
                    app.getActivityManager().popAllActivity();
                }
                finish();

            }
        });
    }

    /**
     * A forced update pops all activities through the application's activity manager; a normal one
     * finishes only this dialog.
     */
    private void exit() {
        if (flag == FLAG_FORCE) {
            YokaApplication application = (YokaApplication) getApplication();
            application.getActivityManager().popAllActivity();
        } else {
            finish();
        }
    }

    /**
     * Start UpdateApkService
     */
    private void startService() {
        // The entity is sent as a serializable, and the file name and URL as separate extras. The
        // receiver later rebuilds the same file name through getfileName.
        final Intent intent = new Intent();
        intent.setClass(mContext, UpdateApkService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("updateEntity", upateEntity);
        intent.putExtras(bundle);
        intent.putExtra("fileName", getfileName());
        intent.putExtra("download_url", downloadUrl);
        // With an empty URL no intent is sent, yet the title and buttons below still switch to the
        // downloading state.
        if (downloadUrl.length() != 0)
            startService(intent);
        titleTextView.setText(mContext.getResources().getString(
                R.string.update_notification_downloading));
        // For a forced update the left and right buttons are hidden, leaving only the middle one.
        if (flag == UpdateVersionActivity.FLAG_FORCE) {
            buttonRight.setVisibility(View.GONE);
            buttonLeft.setVisibility(View.GONE);
            buttonMiddle.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Stop UpdateApkService
     */
    private void stopService() {
        // An explicit intent for the same service class, so it stops the running download whatever
        // its progress.
        final Intent intent = new Intent();
        intent.setClass(mContext, UpdateApkService.class);
        stopService(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        // The background is applied to the first child of the content frame, which is the root of
        // activity_update.
        ViewGroup contentViewGroup = (ViewGroup) this.findViewById(android.R.id.content);
        contentViewGroup.getChildAt(0)
                .setBackgroundDrawable(getResources().getDrawable(R.drawable.update_layout_bg));
        tracer = new Tracer(UpdateVersionActivity.this);

        // Registered through LocalBroadcastManager, so only broadcasts sent in-process through the
        // same manager arrive; onDestroy unregisters it.
        receiver = new UpdateVersionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.updateversion");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(receiver, filter);

        initUI();
        initData();

    }

    /**
     * initialize data
     */
    private void initData() {
        Intent i = getIntent();
        Bundle bundle = i.getExtras();
        // -1 marks a missing "mode", which leaves updateStyle at 0, a value that matches neither
        // style constant.
        int mode = -1;
        if (bundle != null && bundle.getSerializable("updateEntity") != null) {
            upateEntity = (UpdateEntity) bundle.getSerializable("updateEntity");
            mode = bundle.getInt("mode", -1);

            // Without an entity these fields stay null or 0, so the text views get no content and
            // flag matches neither flag constant.
            if (upateEntity != null) {
                appVer = upateEntity.getVersion();
                appPsize = upateEntity.getpSize();
                appDes = upateEntity.getDescription();
                downloadUrl = upateEntity.getUrl();
                flag = upateEntity.getUpdate();
            }

            if (mode != -1) {
                updateStyle = mode;
            }
        }

        // init text views.
        setuiTextView(appDes, appVer, appPsize);

        type = getIntent().getIntExtra("type", 0);
        // Opens in the progress panel when asked to or when the static UpdateApkService.isRuning
        // is set, so reopening during a download shows progress rather than the prompt. Labels
        // change here only for a normal flag.
        if (type == TYPE_DOWNLOAD || UpdateApkService.isRuning) {
            updateProgressLayout.setVisibility(View.VISIBLE);
            updateAppDescrLayout.setVisibility(View.GONE);
            if (flag == FLAG_NORMAL) {
                buttonLeft.setText(mContext.getResources().getString(
                        R.string.hide_dialog));
                buttonRight.setText(mContext.getResources().getString(
                        R.string.cancel_upate));
                titleTextView.setText(mContext.getResources().getString(
                        R.string.update_notification_downloading));
            }
        }

        // Asked to show a download that is not running, so there is nothing to display and the
        // dialog closes.
        if (type == TYPE_DOWNLOAD && !UpdateApkService.isRuning) {
            YokaLog.i(TAG, "!!!!!!!!!finish!!!!!!!!!!!");
            finish();
        }

        // text
        if (type != TYPE_DOWNLOAD && updateStyle == STYLE_BACKGROUND
                && flag == FLAG_NORMAL) {
            // Labels outside download mode: background-normal shows hide, forced shows immediate
            // and later, and any other case shows immediate and leaves the right label from the
            // layout.
            buttonLeft.setText(mContext.getResources().getString(
                    R.string.hide_dialog));
        } else if (type != TYPE_DOWNLOAD && flag == FLAG_FORCE) {
            buttonLeft.setText(mContext.getResources().getString(
                    R.string.immediately_update));
            buttonRight.setText(mContext.getResources().getString(
                    R.string.later_update));
        } else if (type != TYPE_DOWNLOAD) {
            buttonLeft.setText(mContext.getResources().getString(
                    R.string.immediately_update));
        }
    }

    /**
     * startService and the receiver both use this name, so they agree on the file. A null appVer
     * gives a "null" suffix through string concatenation.
     */
    private String getfileName() {
        return appName + appVer;
    }

    /**
     * install apk
     * 
     * @param filePath
     */
    private void installApk(String filePath) {
        YokaLog.i(TAG, "path====" + filePath);
        File file;
        file = new File(filePath);
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        // ACTION_VIEW with the package-archive MIME type asks the system to install the file.
        // FLAG_ACTIVITY_NEW_TASK lets the installer start in its own task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops later broadcasts from reaching a destroyed activity.
        if (receiver != null) LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(receiver);
    }

    public class UpdateVersionReceiver extends BroadcastReceiver {

       @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // An interrupt broadcast leaves through exit(), the same as the right button but
            // without stopping the service.
            boolean interrupt = extras.getBoolean("interrupt");
            if (interrupt) {
                exit();
            } else {
                int max = (int) extras.getLong("max");
                int progress = (int) extras.getLong("progress");

                // A max of 0 leaves the bar's current maximum unchanged.
                if (max != 0 && updateProgressBar != null) {
                    updateProgressBar.setMax(max);
                }

                if (progress != 0) {
                    isDownloading = true;
                    if (updateProgressBar != null) {
                        updateProgressBar.setProgress(progress);
                    }
                    // The product is computed in long, so progress 30,000,000 of max 60,000,000
                    // gives 3,000,000,000 without int overflow, then 50 after division, shown as
                    // "50%".
                    update_progress_text_num = (int) (progress * 100L / max);
                    if (update_progress_text != null)
                        update_progress_text.setText(update_progress_text_num
                                + "%");
                }

                // The download is complete when progress equals max and is nonzero; for example
                // 4096 of 4096 installs path/<name>.apk and then calls exit().
                if (updateProgressBar != null && max == progress
                        && progress != 0) {
                    String filePath = path + File.separator
                            + getfileName() + ".apk";
                    installApk(filePath);
                    isDownloading = false;
                    exit();
                }
            }
       }
   }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reaches super, which closes the dialog, only when nothing is downloading and the
        // update is not forced. Otherwise false is returned without calling super, so the dialog
        // stays.
        switch(keyCode){
        case KeyEvent.KEYCODE_BACK:
            // back is blocked while downloading and for forced updates
            if(!isDownloading && flag != FLAG_FORCE){
                return super.onKeyDown(keyCode, event);
            } else {
                return false;
            }
        default:
            return super.onKeyDown(keyCode, event);    
        }
    }
    /**
     * Both lifecycle overrides only delegate to BaseActivity.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    
}
