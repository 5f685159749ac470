/*
 * Hosts the vision tab: a cover-flow carousel of article covers, fetched 20 at a time on a
 * background task and appended to one list shared with the adapter. onCreateView registers a
 * day/night broadcast receiver, requests the first page with previd 0 and shows the loading view.
 * Once layout gives the carousel a height, cover size is derived and the adapter rebound. A
 * leftward fling on the last cover requests the next page keyed by the last loaded id, until the
 * loaded count equals the server's total. The sliding menu is locked while this tab shows, and
 * resetViewRes recolours the views for the current mode.
 */
package com.calnelor.android.portal.tab.vision;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Toast;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.calnelor.android.portal.BaseFragment;
import com.calnelor.android.portal.YokaApplication;
import com.calnelor.android.portal.bean.ViewItem;
import com.calnelor.android.portal.constant.Interface;
import com.calnelor.android.portal.extra.CenterFrameLayout;
import com.calnelor.android.portal.network.HttpRequestTask;
import com.calnelor.android.portal.network.JsonUtil;
import com.calnelor.android.portal.network.Network;
import com.calnelor.android.portal.slidingview.lib.SlidingMenu;
import com.calnelor.android.portal.slidingview.ui.SlidingActivity;
import com.calnelor.android.portal.util.DisplayUtil;
import com.calnelor.android.portal.util.ToastUtil;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisionFragment extends BaseFragment implements HttpRequestTask.HttpTaskCallBack,
        GestureDetector.OnGestureListener {

    /**
     * Stays true until a next-page request is made from onFling, so a failed first load keeps the
     * loading view up while later failures only show a toast.
     */
    private boolean isFirstNet = true;

    private FancyCoverFlow fancyCoverFlow;

    private CoverFlowAdapter adapter;

    /**
     * Accumulates every page; after the first successful load the adapter holds this same list.
     */
    private List<ViewItem.ViewData> dataList;

    private DayNightReceiver mDayNightReceiver;

    private ImageView settingButton;

    private View loading;

    private CenterFrameLayout centerLayout;

    /**
     * Dereferences views found in initView and the adapter, so it must run after initView; the
     * broadcast receiver also calls it on each mode switch.
     */
    private void resetViewRes() {
        boolean momeState = YokaConfig.pageColorState;
        settingButton.setImageResource(momeState ? R.drawable.account_button_124_night : R.drawable.account_button_124);
        titleImage.setImageResource(momeState ? R.drawable.view_title_night : R.drawable.view_title);
        int color1 = momeState ? R.color.root_view_background_color_night : R.color.root_view_background_color;
        int color2 = momeState ? R.color.topbar_bottom_night : R.color.topbar_bottom;
        centerLayout.setBackgroundColor(getResources().getColor(color1));
        tittl_dividerline.setBackgroundResource(color2);

        topbar.setBackgroundResource(momeState ? R.color.top_footbar_bar_night : R.color.top_footbar_bar);

        // Rebinding makes each cover re-read the night flag for its background.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private SlidingMenu mSlidingMenu;

    private ImageView titleImage;

    private View tittl_dividerline;

    private View topbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentVeiw = View.inflate(mContext, R.layout.fragment_vision, null);
        YokaLog.e("---VisionFragment--------", "onCreateView----");
        mDayNightReceiver = new DayNightReceiver();
        // The receiver is created first because registration passes the field; it is unregistered
        // only in onDestroy.
        registerDayNightReceiver();
        dataList = new ArrayList<ViewItem.ViewData>();
        SlidingActivity activtiy = (SlidingActivity)this.getActivity();
        mSlidingMenu = activtiy.mSlidingMenu;
        // Disables sliding in both directions; onFling re-applies the same lock.
        mSlidingMenu.setCanSliding(false, false);
        initView(contentVeiw);
        // The first request passes previd "0"; later pages pass the id of the last loaded entry.
        new HttpRequestTask(this).execute(new String[] {
            "0"
        });
        loading.setVisibility(View.VISIBLE);
        return contentVeiw;
    }

    private void initView(View contentVeiw) {
        loading = contentVeiw.findViewById(R.id.loading);
        fancyCoverFlow = (FancyCoverFlow)contentVeiw.findViewById(R.id.fancyCoverFlow);
        // The fragment is the listener; the detector's return value decides whether the carousel
        // still receives the event, and of the callbacks only onFling can return true, at the
        // first cover.
        final GestureDetector detector = new GestureDetector(this);
        fancyCoverFlow.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return detector.onTouchEvent(event);

            }
        });

        adapter = new CoverFlowAdapter(this);
        fancyCoverFlow.setAdapter(adapter);
        // Runs on every layout pass, but the zero check limits the sizing to the first pass that
        // sees it, after the carousel has a height.
        fancyCoverFlow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (adapter.itemW == 0 && adapter.itemH == 0) {
                    // A spacing of -80dp makes neighbouring covers overlap.
                    float space = DisplayUtil.dipToPx(mContext, -80);
                    fancyCoverFlow.setSpacing((int)space);
                    fancyCoverFlow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    // Leaves 42 + 18 = 60dp of the carousel height free; width follows by a fixed
                    // ratio, e.g. a 500px item height gives (int)(500 * 0.6175772) = 308px.
                    adapter.itemH = fancyCoverFlow.getHeight() - DisplayUtil.dipToPx(mContext, 42 + 18);
                    float scale = 0.6175772f;
                    adapter.itemW = (int)(adapter.itemH * scale);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // The adapter itself opens the tapped article.
        fancyCoverFlow.setOnItemClickListener(adapter);

        settingButton = (ImageView)contentVeiw.findViewById(R.id.right_view);
        // The right top-bar button opens the sliding menu's right side; the left button is hidden
        // below.
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SlidingActivity)getActivity()).showRight();

            }
        });

        contentVeiw.findViewById(R.id.left_view).setVisibility(View.GONE);
        titleImage = (ImageView)contentVeiw.findViewById(R.id.center_view);
        tittl_dividerline = contentVeiw.findViewById(R.id.tittl_dividerline);
        topbar = contentVeiw.findViewById(R.id.topbar);
        centerLayout = (CenterFrameLayout)contentVeiw.findViewById(R.id.rootFL);
        centerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the root returns the sliding menu to its center view when a menu was
                // obtained.
                if (mSlidingMenu != null) {
                    mSlidingMenu.showCenterView();
                }

            }
        });

        resetViewRes();

    }

    /**
     * Server's total item count as a string, parsed in onFling; while null, a fling on the last
     * cover requests nothing.
     */
    private String totalPage;
    /**
     * Cleared in onTaskStart and set in onTaskFinished whatever the outcome; onFling starts a
     * next-page fetch only while it is true, so a fling during a fetch starts no second one.
     */
    private boolean isNeting = false;

    @Override
    public void onTaskStart() {
        isNeting = false;

    }

    @Override
    public Object onTaskRunning(String... articleID) {
        Map<String, String> ps = new HashMap<String, String>();
        ps.put("previd", articleID[0]);
        ps.put("count", "20");
        String rsoult = Network.getInstance().requestByPostMethod(getActivity(), ps, Interface.FETCH_VIEW);
        ViewItem item;
        try {
            item = JsonUtil.TransformJson2Vo(rsoult, ViewItem.class);
        } catch (Throwable e) {
            e.printStackTrace();
            item = null;
        }

        return item;
    }

    @Override
    public void onTaskFinished(Object result) {
        ViewItem viewItem = (ViewItem)result;
        isNeting = true;
        if (viewItem != null) {
            YokaLog.e("-----viewItem-----", viewItem.getContents().getData().toString());
            totalPage = viewItem.getContents().getTotalCount();
            // Appending is what builds the pages: with 20 loaded and 20 more arriving the adapter
            // count becomes 40 and the last index 39.
            dataList.addAll(viewItem.getContents().getData());
            adapter.setData(dataList);
            adapter.notifyDataSetChanged();
            loading.setVisibility(View.GONE);
        } else {
            String msg = mContext.getResources().getString(R.string.network_is_unvailable);
            ToastUtil.showToast(mContext, msg, false);
            // Only the initial load keeps the loading view visible after a failure.
            if (isFirstNet) {
                loading.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCancelled() {
        // A cancelled task always hides the loading view, even on the first load.
        loading.setVisibility(View.GONE);
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
    }

    /**
     * 80dp in pixels, computed once when the class is loaded, from the application context.
     */
    public static final int SWIPE_MIN_DISTANCE = DisplayUtil.dipToPx(YokaApplication.getContext(), 80);

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (fancyCoverFlow == null) {
            return false;
        }
        // Only horizontal travel over SWIPE_MIN_DISTANCE counts; shorter flings fall through and
        // return false.
        if (Math.abs(e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE) {

            int currPosition = fancyCoverFlow.getSelectedItemPosition();
            // Negative velocityX is a leftward fling, toward later covers; paging is checked only
            // when the selected cover is the last one.
            if (velocityX < 0) {
                if (fancyCoverFlow.getAdapter() != null && currPosition == fancyCoverFlow.getAdapter().getCount() - 1) {
                    if (totalPage != null) {
                        // E.g. totalPage "40" with 40 loaded shows the last-page toast; with 20
                        // loaded the next page is requested with the id of the item at index 19.
                        if (adapter.getCount() == Integer.parseInt(totalPage)) {
                            Toast t = Toast.makeText(getActivity(), R.string.the_last_page, Toast.LENGTH_SHORT);
                            t.setGravity(Gravity.CENTER, 0, 0);
                            t.show();
                        } else {
                            mSlidingMenu.setCanSliding(false, false);
                            // Later pages load without the loading view, and cached bitmaps are
                            // dropped before more covers arrive.
                            loading.setVisibility(View.GONE);
                            adapter.clearMemary();
                            isFirstNet = false;
                            if (isNeting) {
                                new HttpRequestTask(this).execute(new String[] {
                                    adapter.getData().get(adapter.getCount() - 1).getId()
                                });
                            }
                        }
                    }
                } else {
                    mSlidingMenu.setCanSliding(false, false);
                }

            } else if (velocityX > 0) {
                mSlidingMenu.setCanSliding(false, false);
                if (currPosition == 0) {
                    Toast t = Toast.makeText(getActivity(), R.string.the_first_page, Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                    // Returning true consumes the fling at the first cover; every other path
                    // returns false.
                    return true;
                }
            }
        }
        return false;
    }

    private class DayNightReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same action string as the filter in registerDayNightReceiver.
            if (intent.getAction().equals("com.calnelor.android.portal.daynight.switch")) {
                resetViewRes();
            }
        }
    }

    @Override
    public void onDestroy() {
        unregisterDayNightReceiver();
        super.onDestroy();
    }

    public void unregisterDayNightReceiver() {
        if (mDayNightReceiver != null) {
            // Nulling the field makes a second call do nothing, avoiding the
            // IllegalArgumentException Android throws when a receiver is unregistered twice.
            mActivity.unregisterReceiver(mDayNightReceiver);
            mDayNightReceiver = null;
        }
    }

    private void registerDayNightReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.calnelor.android.portal.daynight.switch");
        mActivity.registerReceiver(mDayNightReceiver, filter);
    }

    @Override
    public void onPause() {
        // Drops the shared loader's memory cache whenever the tab pauses; covers bound later come
        // back from the disk cache or the network.
        adapter.clearMemary();
        super.onPause();
    }

}
