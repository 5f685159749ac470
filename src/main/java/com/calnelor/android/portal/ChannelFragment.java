/*
 * Shows one news channel as a pull-to-refresh article list whose header holds an auto-sliding
 * focus gallery. Cached articles and focus items are read from file first. initnet then fetches
 * the first article page, the focus items and a recommendation payload from the network, and the
 * footer button appends further pages after the last article. The list, the gallery, both adapters
 * and every callback share channelData, whose dataList and focusList are replaced or extended as
 * responses arrive. The slider fakes a swipe by injecting touch events through the handler;
 * lifecycle methods, list scroll position and the parent page's foreground check start, reschedule
 * and stop it.
 */
package com.calnelor.android.portal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.android.portal.adapter.ChannelFocusGalleryAdapter;
import com.calnelor.android.portal.adapter.ChannelListAdapter;
import com.calnelor.android.portal.bean.ArticleRequestParams;
import com.calnelor.android.portal.bean.ArticleType;
import com.calnelor.android.portal.bean.ChannelData;
import com.calnelor.android.portal.bean.ChannelEnum;
import com.calnelor.android.portal.bean.ChannelFocusTracerParam;
import com.calnelor.android.portal.bean.Contents;
import com.calnelor.android.portal.bean.Data;
import com.calnelor.android.portal.database.service.ReadStateUtil;
import com.calnelor.android.portal.extra.TopFocusGallery;
import com.calnelor.android.portal.network.HttpRequestTask;
import com.calnelor.android.portal.network.Network;
import com.calnelor.android.portal.slidingview.ui.CenterFragment;
import com.calnelor.android.portal.util.ChannelYokaTracer;
import com.calnelor.android.portal.util.DayNightSwitchUtil;
import com.calnelor.android.portal.util.DisplayUtil;
import com.calnelor.android.portal.util.EntranceAdTracer;
import com.calnelor.android.portal.util.FetchData;
import com.calnelor.android.portal.util.FetchFocusData;
import com.calnelor.android.portal.util.LocalCachDataManagerByFile;
import com.calnelor.android.portal.util.NetworkUtil;
import com.calnelor.android.portal.util.ToastUtil;
import com.calnelor.android.portal.util.Tracer;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal800.R;
import com.calnelor.android.pulltorefresh.PullToRefreshBase;
import com.calnelor.android.pulltorefresh.PullToRefreshListView;
import com.calnelor.client.YokaConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, HttpRequestTask.HttpTaskCallBack {
    /**
     * Created only once focus items exist, from the cache or the network; until then it stays
     * null.
     */
    ChannelFocusGalleryAdapter focusAdapter;
    ListView listview;
    public PullToRefreshListView ptrListview;
    ChannelListAdapter listAdapter;
    View loadingView;
    Handler handler = new Handler();
    LinearLayout layout;
    public View rootview;
    /**
     * Read from the fragment arguments in onCreate and compared with ChannelEnum.ELITE.id to
     * choose gallery height, tracking URLs and tracer codes.
     */
    public int channelId;
    LinearLayout footerViewLayout;
    RelativeLayout headViewLayout;
    Tracer tracer;
    /**
     * Shared model for the whole fragment: the list adapter, the focus adapter and the fetch
     * callbacks all read or replace its dataList and focusList.
     */
    public ChannelData channelData;
    private LayoutInflater inflater;
    private LocalCachDataManagerByFile mLocalCachDataManagerByFile;
    TopFocusGallery gallery;
    public final static String ARGS_CHANEL_ID = "chanel_id";
    public final static String ARGS_CHANEL_POSITION = "position";
    /**
     * Index of this page inside the parent CenterFragment, passed to checkOnePageIsInforeground to
     * decide whether sliding and exposure tracking run.
     */
    private int position;
    public boolean load;
    public static final String TAG = "ChannelFragment";

    /**
     * Slide delays in milliseconds: restartAutoSlider uses showTimeFirst while needChangeInterval
     * is true and showTimeOther otherwise. A focus response with positive values overwrites both.
     */
    int showTimeFirst = 3000;
    int showTimeOther = 3000;
    /**
     * Page size for every article request; a load-more reply shorter than this is taken as the
     * last page.
     */
    public static int PAGESIZE = 20;
    private int screenWidth;
    /**
     * inited is set once by initnet. inited_success is set when a refresh starts and cleared when
     * the pull-down request fails, which lets backCenter retry.
     */
    boolean inited = false, inited_success = false;


    /**
     * Stores the channel id and page position in the arguments Bundle, which the framework
     * restores when the fragment is recreated, so onCreate can always read them back.
     */
    public static ChannelFragment newInstance(int channelId, int position) {
        ChannelFragment f = new ChannelFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_CHANEL_ID, channelId);
        args.putInt(ARGS_CHANEL_POSITION, position);
        f.setArguments(args);
        return f;
    }

    /**
     * Stops the pending slide when this page stops being the visible one.
     */
    public void leaveCenter() {
        stopAutoSlider();
        YokaLog.e(TAG, "leaveCenter");
    }

    /**
     * Restarts sliding and reports exposure of the current focus item. If initnet already ran but
     * the last refresh did not succeed, it retries the network refresh when connected; offline, it
     * loads the cache only when the list is still empty, because initcache appends rather than
     * replaces.
     */
    public void backCenter() {
        YokaLog.e(TAG, "backCenter");
        restartAutoSlider();
        exposureStatistics();
        if (inited) {
            if (inited_success) {
            } else {
                if (NetworkUtil.isConnected(mContext))
                    refreshList();
                else if (channelData.dataList == null || channelData.dataList.size() == 0)
                    initcache();

            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Both values come only from arguments; a fragment built without newInstance has a null
        // Bundle here.
        channelId = args.getInt(ARGS_CHANEL_ID);
        position = args.getInt(ARGS_CHANEL_POSITION);
        // Lists start empty, not null, so initcache can addAll into dataList and the empty checks
        // elsewhere work before any load.
        channelData = new ChannelData();
        channelData.channelId = channelId;
        channelData.focusList = new ArrayList<Data>();
        channelData.dataList = new ArrayList<Data>();
        inflater = LayoutInflater.from(mActivity);
        mLocalCachDataManagerByFile = new LocalCachDataManagerByFile(mContext);
        tracer = new Tracer(mContext);
        WindowManager manage = mActivity.getWindowManager();
        Display display = manage.getDefaultDisplay();
        // Width in pixels; it sizes the gallery, sets the start and end of the fake swipe, and is
        // passed to the focus adapter.
        screenWidth = display.getWidth();
        YokaLog.e(TAG, "onCreate");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        YokaLog.e(TAG, "onCreateView");
        // The root view is built once and reused when the view is recreated. A reused view still
        // attached to its old parent is detached first, because a View can have only one parent
        // and attaching it again would throw.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.channel_viewpage_item, null);
            initChildView(rootview);
        } else {
            ViewGroup parent = (ViewGroup) rootview.getParent();
            if (parent != null) {
                parent.removeView(rootview);
            }
        }
        YokaLog.e("----------", "ChannelFragment------onCreateView");
        return rootview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds the list, its gallery header, load-more footer and loading view, wires every listener
     * and fills the list from cache. It runs only once per fragment, from the first onCreateView.
     */
    private void initChildView(final View view) {
        YokaLog.e(TAG, "initChildView");
        ptrListview = (PullToRefreshListView) view.findViewById(R.id.channel_list_view);
        ptrListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listview = ptrListview.getRefreshableView();
        // The list has no adapter yet at this point, so this returns null; the assignment a few
        // lines below is the one that holds.
        listAdapter = getPullToRefreshListViewAdapter(ptrListview);
        final View tempFooterView = inflater.inflate(R.layout.layout_footer_view, null);
        final View temPheaderView = inflater.inflate(R.layout.layout_focus_gallery, null);
        final View tempLoadingView = inflater.inflate(R.layout.channel_loading, null);
        layout = (LinearLayout) temPheaderView.findViewById(R.id.gallery_index_linear);
        ((LinearLayout) tempFooterView.findViewById(R.id.layout)).setVisibility(View.VISIBLE);
        TopFocusGallery tempGallery = (TopFocusGallery) temPheaderView.findViewById(R.id.gallery);
        listAdapter = new ChannelListAdapter(mContext, channelData);
        listAdapter.setFooterView(tempFooterView);
        listAdapter.setHeaderView(temPheaderView);
        listAdapter.setGallery(tempGallery);
        // The loading view is shown by ListView while the adapter reports no rows.
        listview.setEmptyView(tempLoadingView);
        // Header and footer are added before setAdapter, which ListView requires on older Android
        // versions. The ListView then wraps listAdapter in a HeaderViewListAdapter. The footer is
        // not selectable, so the list never reports it as an article row.
        listview.addFooterView(tempFooterView, null, false);
        listview.addHeaderView(temPheaderView);
        ptrListview.setAdapter(listAdapter);

        Button tempLoadMoreButton = (Button) tempFooterView.findViewById(R.id.load_more);
        // Final copy so the anonymous listeners below can capture the adapter.
        final ChannelListAdapter temp = listAdapter;
        tempLoadMoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkUtil.isConnected(mContext)) {
                    loadMoreData(temp);
                    tracer.trace("1003010");
                } else {
                    String msg = mContext.getResources().getString(R.string.network_is_unvailable);
                    ToastUtil.showToast(mContext, msg, false);
                }
            }
        });
        ptrListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getRefreshData(temp, ChannelFragment.this.layout, ptrListview);
                tracer.trace("1003009");
            }
        });
        // The lookups below read back the views just attached to the adapter, for theming, the
        // loading message and the gallery index layout.
        final ChannelListAdapter adapter = listAdapter;
        final View headerView = adapter.getHeaderView();
        final View footerView = adapter.getFooterView();
        loadingView = listview.getEmptyView();
        gallery = adapter.getGallery();

        final View litview_divider_line1 = headerView.findViewById(R.id.litview_divider_line1);
        final RelativeLayout load_cover = (RelativeLayout) loadingView.findViewById(R.id.load_cover);
        final View prgBar = loadingView.findViewById(R.id.channel_list_view_progress_bar);
        final TextView loading_msg = (TextView) loadingView.findViewById(R.id.loading_msg);
        headViewLayout = (RelativeLayout) headerView.findViewById(R.id.layout);
        final LinearLayout layout = (LinearLayout) footerView.findViewById(R.id.layout);
        final Button loadMoreButton = (Button) footerView.findViewById(R.id.load_more);
        // Points the field at the header's gallery_index_linear; getFocusData and initcache hand
        // it to the focus adapter.
        this.layout


                = (LinearLayout) headerView.findViewById(R.id.gallery_index_linear);
        final ChannelData item = channelData;
        ViewGroup.LayoutParams galleyLayoutGarams = gallery.getLayoutParams();
        // A gallery with no layout params yet gets full-width, wrap-content params so its size can
        // be set below.
        if (galleyLayoutGarams == null)
            galleyLayoutGarams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The elite channel uses a 128:72 box and the others a 0.4208 height ratio; on a 1080 px
        // wide screen that gives heights of 607 and 454 px.
        if (item.channelId == ChannelEnum.ELITE.id) {
            galleyLayoutGarams.height = (int) (screenWidth * 72f / 128f);
            galleyLayoutGarams.width = screenWidth;
        } else {
            galleyLayoutGarams.height = (int) (screenWidth * 0.4208f);
            galleyLayoutGarams.width = screenWidth;
        }
        gallery.setLayoutParams(galleyLayoutGarams);
        // The cache fills the list before any network reply, so the list is not blank while the
        // first request runs.
        initcache();
        // The spinner shows in both cases; only the text differs, a failure message offline and
        // the progress message online.
        if (!NetworkUtil.isConnected(mContext)) {
            prgBar.setVisibility(View.VISIBLE);
            loading_msg.setText(mContext.getString(R.string.load_more_fail));

        } else {
            prgBar.setVisibility(View.VISIBLE);
            loading_msg.setText(mContext.getString(R.string.progress_bar_message));
        }

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header rows. With one header, a tap at position 3 maps to
                // dataList index 2; a negative result is clamped to 0.
                int count = 0;
                count = listview.getHeaderViewsCount();
                int realPosition = position - count;
                if (realPosition < 0)
                    realPosition = 0;

                ArrayList<Data> dataList = item.dataList;
                Data data = dataList.get(realPosition);
                Intent intent = null;

                intent = matchIntent(mContext, item.channelId, item.dataList, realPosition, false);
                tracer.trace("1003012", data.getId() + "");
                // Read state is keyed by channel id and article id joined with an underscore, for
                // example 3_1024, and is set before the detail screen opens.
                String key = item.channelId + "_" + data.getId();
                ReadStateUtil.getIntance().putState(key, true);
                mActivity.startActivity(intent);
            }

        });

        listview.setVerticalScrollBarEnabled(false);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            // First visible position seen when the last scroll ended; it starts at 1, the gallery
            // area.
            int latest_p = 1;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The scroll bar is shown only while the user drags and hidden again once
                // scrolling stops.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    listview.setVerticalScrollBarEnabled(true);
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int current_p = view.getFirstVisiblePosition();
                    YokaLog.e(TAG, "当前listviewfirstposition=" + current_p);
                    // Positions 0 and 1 still show the gallery header, so sliding restarts only
                    // when the list settles back there from elsewhere. Settling further down stops
                    // it; for example ending at 5 stops it, and then ending at 0 restarts it.
                    if (current_p <= 1) {
                        if (latest_p != current_p) {
                            restartAutoSlider();
                        }
                    } else if (current_p > 1) {
                        stopAutoSlider();
                    }
                    latest_p = current_p;
                    listview.setVerticalScrollBarEnabled(false);
                }
            }
        });
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // getItem takes the raw gallery position, while matchIntent needs the index into
                // focusList that getRealPosition returns.
                Data data = focusAdapter.getItem(position);
                mActivity.startActivity(matchIntent(mContext, item.channelId, item.focusList, focusAdapter.getRealPosition(position), false));
                tracer.trace("1003011", data.getId() + "");
                // Only YIGNGUANG items report a click: the conversion URL is hit when it is not
                // blank, and the channel tracer always runs with a code that depends on whether
                // this is the elite channel.
                if (data.articleType == ArticleType.YIGNGUANG.value) {
                    String clickurl = data.convesionUrl;
                    boolean isELITE = channelId == ChannelEnum.ELITE.id;
                    if (StringUtils.isNotBlank(clickurl)) {
                        new EntranceAdTracer(mContext).execute(new String[]{clickurl});
                    }
                    new ChannelYokaTracer(mContext).execute(new ChannelFocusTracerParam(data.getId(), clickurl, isELITE ? ChannelFocusTracerParam.TRACE_CLICK_ELITE_FOCUS : ChannelFocusTracerParam.TRACE_CLICK_CHANNEL_FOCUS));
                }
            }
        });
        // Applies the current day or night colours, from YokaConfig.pageColorState, to the list,
        // divider, footer, button and loading views.
        DayNightSwitchUtil.switchDayNightCentreViewPager(mContext, ptrListview, null, litview_divider_line1, null, footerView, load_cover, loadMoreButton, YokaConfig.pageColorState);
        DayNightSwitchUtil.switchDayNightCentreLoadingView(mContext, load_cover, loading_msg, YokaConfig.pageColorState);

    }

    /**
     * Cached lists are keyed by channel id plus a suffix, for example 3listData_151_ and
     * 3focusData_153_ for channel 3. Cached articles are appended to dataList, so callers run this
     * only while the list is empty. Focus items replace focusList, and the gallery header is shown
     * with a new focus adapter only when there are focus items; otherwise it is hidden. A
     * JSONException from the cache is printed and leaves the data as it was.
     */
    public void initcache() {
        try {
            YokaLog.e(TAG, "initcache");
            ArrayList<Data> cachChannelData = mLocalCachDataManagerByFile.getChannelData(channelData.channelId + "listData_151_");
            ArrayList<Data> cachFocusChannelData = mLocalCachDataManagerByFile.getChannelData(channelData.channelId + "focusData_153_");
            if (cachFocusChannelData != null && cachFocusChannelData.size() > 0)
                channelData.focusList = cachFocusChannelData;
            if (cachChannelData != null && cachChannelData.size() > 0) {
                channelData.dataList.addAll(cachChannelData);
                listAdapter.notifyDataSetChanged();
            }
            if (channelData.focusList != null && channelData.focusList.size() > 0) {
                headViewLayout.setVisibility(View.VISIBLE);
                focusAdapter = new ChannelFocusGalleryAdapter(mContext, layout, channelData, screenWidth);
                gallery.setAdapter(focusAdapter);
                gallery.setSelection(focusAdapter.getFirstPosition());
                gallery.setOnItemSelectedListener(this);
            } else headViewLayout.setVisibility(View.GONE);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Performs one automatic slide by feeding the gallery a fake leftward swipe. The running flag
     * keeps a second run from starting while a swipe is still being played.
     */
    Runnable autoSlider = new Runnable() {
        boolean running = false;

        public void run() {
            if (running == true) return;
            running = true;
            ChannelFocusGalleryAdapter adapter = (ChannelFocusGalleryAdapter) gallery.getAdapter();
            // Galleries with no adapter or with at most one real item are not slid.
            if (adapter != null && adapter.getRealSize() > 1) {
                MotionEvent touch = MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN,
                        screenWidth, 265.333333f, 0);
                gallery.onTouchEvent(touch);//模拟按下
                // Each step adds base_step to change and moves the finger left by the growing
                // change, so steps speed up. With a 1080 px width and a 90 px base_step, the
                // finger moves to 990, 810, 540 and 180; 180 is below the 540 px half width, so
                // the next step sends ACTION_UP there and frees the flag.
                handler.post(new Runnable() {
                    int change = 0;
                    int p = screenWidth;//手指位置
                    int max_distance = (int) (screenWidth * 0.5f);
                    int base_step = DisplayUtil.dipToPx(mContext, 30f);

                    @Override
                    public void run() {
                        change += base_step;
                        if (p >= max_distance) {
                            MotionEvent touch = MotionEvent.obtain(SystemClock.uptimeMillis(),
                                    SystemClock.uptimeMillis(),
                                    MotionEvent.ACTION_MOVE,
                                    (p -= change), 265.333333f, 0);
                            gallery.onTouchEvent(touch);//模拟滑动
                            // Posting itself again plays the next move on a later pass of the main
                            // loop, so the gallery can animate between steps.
                            handler.post(this);
                        } else {
                            MotionEvent userUptouch = MotionEvent.obtain(SystemClock.uptimeMillis(),
                                    SystemClock.uptimeMillis(),
                                    MotionEvent.ACTION_UP,
                                    p, 265.333333f, 0);
                            gallery.onTouchEvent(userUptouch);
                            running = false;
                        }
                    }
                });
                // After the first automatic slide, later delays use showTimeOther.
                needChangeInterval = false;
            } else {
                running = false;
            }
        }
    };
    boolean needChangeInterval = false;


    /**
     * Schedules the next slide only when this page is in the foreground of the parent
     * CenterFragment. Pending runs are removed first so repeated calls leave one scheduled slide.
     * getParentFragment must return a CenterFragment here.
     */
    public void restartAutoSlider() {
        CenterFragment fragment = (CenterFragment) getParentFragment();
        if (fragment.checkOnePageIsInforeground(position)) {
            handler.removeCallbacks(autoSlider);
            handler.postDelayed(autoSlider, needChangeInterval ? showTimeFirst : showTimeOther);
        }
    }

    public void stopAutoSlider() {
        handler.removeCallbacks(autoSlider);
    }

    /**
     * Starts network loading once per fragment, and only after the view exists. The cache is
     * loaded first only if the list is still empty, and refreshList then guards against a second
     * concurrent refresh.
     */
    public void initnet() {
        if (rootview == null)
            return;
        if (inited) return;
        YokaLog.e(TAG, "initnet");
        inited = true;
        if (channelData.dataList == null || channelData.dataList.size() == 0)
            initcache();
        refreshList();
    }

    /**
     * Sets inited_success before the request completes; the pull-down failure callback clears it
     * again.
     */
    private void refreshList() {
        YokaLog.e(TAG, "refreshList");
        if (inited_success) return;
        inited_success = true;
        refresh();
    }

    /**
     * With data already present it scrolls to the top and puts the pull-to-refresh view into its
     * refreshing state; with no data it starts a full fetch directly.
     */
    public void refresh() {
        if (channelData != null && channelData.dataList != null && channelData.dataList.size() > 0) {
            listview.setSelection(0);
            ptrListview.setRefreshing(false);
        } else getRefreshData(listAdapter, layout, ptrListview);
    }

    /**
     * Requests the next page (type 3) after the id of the last loaded article. The button is
     * disabled and relabelled during the request and re-enabled on success or failure.
     */
    private void loadMoreData(final ChannelListAdapter adapter) {
        final ChannelData item = channelData;
        final View footerView = adapter.getFooterView();
        final LinearLayout layout = (LinearLayout) footerView.findViewById(R.id.layout);

        layout.setVisibility(View.VISIBLE);
        final Button button = (Button) footerView.findViewById(R.id.load_more);

        if (button != null) {
            button.setText(mContext.getString(R.string.loading_more));
            button.setEnabled(false);
        }
        FetchData fetchData = new FetchData(mContext);
        Data data = this.getLastData();

        ArticleRequestParams params = new ArticleRequestParams(mContext, 3, item.channelId, data.getId() + "", PAGESIZE + "");
        String time = data.getCreateTime();
        // The last article's creation time is sent as preArttime only when it is longer than 10
        // characters.
        if (time != null && time.length() > 10) {
            params.preArttime = time;
        }
        fetchData.execute(new ArticleRequestParams[]{params});
        fetchData.setOnLoadMoreListener(new FetchData.OnLoadMoreListener() {

            @Override
            public void onLoadMoreFail(ArticleRequestParams articleRequestParams) {
                if (button != null) {
                    button.setEnabled(true);
                    button.setText(mContext.getString(R.string.load_more_fail));
                }
            }

            @Override
            public void onLoadMoreComplete(ArrayList<Data> dataList, ArticleRequestParams articleRequestParams) {

                if (button != null) {
                    button.setEnabled(true);
                    button.setText(mContext.getString(R.string.load_more));
                }
                LinearLayout footerViewLayout = (LinearLayout) footerView.findViewById(R.id.layout);
                // New rows are appended. A reply shorter than PAGESIZE, for example 12 against 20,
                // or an empty reply hides the footer, because no further page is expected.
                if (dataList != null && dataList.size() > 0) {
                    channelData.dataList.addAll(dataList);
                    adapter.notifyDataSetChanged();
                    if (dataList.size() < PAGESIZE)
                        footerViewLayout.setVisibility(View.GONE);
                } else
                    footerViewLayout.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Returns the last article in dataList, or null when the list is empty.
     */
    public Data getLastData() {
        ArrayList<Data> dataList = this.channelData.dataList;
        if (dataList != null && dataList.size() > 0)
            return dataList.get(dataList.size() - 1);
        return null;
    }

    /**
     * Starts three requests at once: the recommendation task, the first article page (type 1 from
     * id 0) and the focus items. The pull-to-refresh header's last-updated label is set to the
     * current date and time.
     */
    private void getRefreshData(final ChannelListAdapter adapter, final LinearLayout layout, final PullToRefreshListView ptrListview) {
        final ChannelData item = channelData;
        // The task calls back into onTaskRunning with 172 as its only parameter.
        new HttpRequestTask(this).execute("172");
        String label = DateUtils.formatDateTime(mContext.getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        if (label != null && ptrListview != null) {
            // Update the LastUpdatedLabel
            ptrListview.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        }
        FetchData fetchData = new FetchData(mContext);
        ArticleRequestParams params = new ArticleRequestParams(mContext, 1, item.channelId, "0", PAGESIZE + "");
        fetchData.execute(new ArticleRequestParams[]{params});
        getFocusData(adapter, layout);
        fetchData.setOnLoadPullDownListener(new FetchData.OnLoadPullDownListener() {

            @Override
            public void onLoadPullDownFail(ArticleRequestParams arp) {
                showDataFailPrompty(mContext);
                ptrListview.onRefreshComplete();
                inited_success = false;
            }

            @Override
            public void onLoadPullDownComplete(ArrayList<Data> dataList, ArticleRequestParams arp) {
                // A non-empty reply replaces dataList rather than appending, and the footer is
                // shown again so paging can resume after an earlier last page. An empty reply
                // keeps the current rows; the pull animation ends either way.
                if (dataList != null && dataList.size() > 0) {
                    channelData.dataList = dataList;
                    YokaLog.e("----channelData-------", channelData.dataList.toString());
                    View adapterfooterView = adapter.getFooterView();
                    if (adapterfooterView != null) {
                        LinearLayout layout = (LinearLayout) adapterfooterView.findViewById(R.id.layout);
                        layout.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }
                ptrListview.onRefreshComplete();
            }
        });

    }

    /**
     * Fetches focus items (type 0) and, on success, rebinds the gallery. A failed fetch changes
     * nothing.
     */
    private void getFocusData(final ChannelListAdapter adapter, final LinearLayout layout) {
        final TopFocusGallery gallery = adapter.getGallery();
        final ChannelData item = channelData;
        FetchFocusData fetchFocusData = new FetchFocusData(mContext);

        fetchFocusData.execute(new ArticleRequestParams[]{new ArticleRequestParams(mContext, 0, item.channelId, null, PAGESIZE + "")});
        fetchFocusData.setOnLoadFocusDataListener(new FetchFocusData.OnLoadFocusDataListener() {

            @Override
            public void onLoadFocusDataFail() {
            }

            @Override
            public void onLoadFocusDataComplete(Contents contents, ArticleRequestParams arp) {
                ArrayList<Data> dataList = contents.getData();
                // Slide times are applied only when both are positive, and are multiplied by 1000,
                // so a value of 5 becomes 5000 ms.
                if (contents.showTimeFirst > 0 && contents.showTimeOther > 0) {
                    showTimeFirst = (int) (contents.showTimeFirst * 1000);
                    showTimeOther = (int) (contents.showTimeOther * 1000);
                }
                if (dataList != null && dataList.size() > 0) {
                    item.focusList = dataList;
                    // needChangeInterval makes the first slide after new focus data wait
                    // showTimeFirst.
                    needChangeInterval = true;
                    // The adapter is created once and rebound afterwards; it holds the same
                    // channelData whose focusList was just replaced.
                    if (focusAdapter == null)
                        focusAdapter = new ChannelFocusGalleryAdapter(mContext, layout, item, screenWidth);
                    gallery.setAdapter(focusAdapter);
                    LinearLayout gallery_point = (LinearLayout) layout.findViewById(R.id.gallery_point);
                    // The indicator dots in gallery_point are cleared before the new selection is
                    // made.
                    gallery_point.removeAllViews();

                    gallery.setSelection(focusAdapter.getFirstPosition());
                    gallery.setOnItemSelectedListener(ChannelFragment.this);

                    RelativeLayout layout = (RelativeLayout) adapter.getHeaderView().findViewById(R.id.layout);
                    layout.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Unwraps the ChannelListAdapter from the HeaderViewListAdapter that ListView puts around an
     * adapter when headers or footers exist. It returns null when there is no adapter, and prints
     * the error and returns null when either cast fails.
     */
    private ChannelListAdapter getPullToRefreshListViewAdapter(final PullToRefreshListView pulltoListview) {
        if (pulltoListview != null && pulltoListview.getRefreshableView() != null) {
            final ListView listview = pulltoListview.getRefreshableView();
            final ListAdapter adapter = listview.getAdapter();
            if (adapter != null) {
                try {
                    HeaderViewListAdapter listviewApater = (HeaderViewListAdapter) adapter;
                    if (listviewApater != null) {
                        return (ChannelListAdapter) listviewApater.getWrappedAdapter();
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    @Override
    public void onResume() {
        YokaLog.e(TAG, "onResume");
        super.onResume();
        // Both adapters are told to redraw so rows reflect read state set while away, then sliding
        // restarts if this page is in front.
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
        if (focusAdapter != null)
            focusAdapter.notifyDataSetChanged();
        restartAutoSlider();
    }


    @Override
    public void onDestroyView() {
        YokaLog.e(TAG, "onDestroyView");
        super.onDestroyView();
    }

    /**
     * Calls clearCache on the list adapter, unwrapped from the header wrapper; any failure is
     * logged and ignored.
     */
    private void clearChildViewCache() {
        YokaLog.e(TAG, "clearChildViewCache");
        if (ptrListview != null && ptrListview.getRefreshableView() != null) {
            final ListView listview = ptrListview.getRefreshableView();
            final ListAdapter adapter = listview.getAdapter();
            if (adapter != null) {
                try {
                    HeaderViewListAdapter listviewApater = (HeaderViewListAdapter) adapter;
                    ChannelListAdapter channelListAdapter = (ChannelListAdapter) listviewApater.getWrappedAdapter();
                    channelListAdapter.clearCache();

                } catch (Exception e) {
                    YokaLog.e(e);
                }
            }
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (focusAdapter.getRealPosition(position) > 0)
            needChangeInterval = false;
        focusAdapter.movePoint(position);
        restartAutoSlider();
        CenterFragment fragment = (CenterFragment) getParentFragment();
        if (fragment.checkOnePageIsInforeground(this.position)) {
            exposureStatistics();
        }
    }

    /**
     * Reports exposure of the focus item currently selected in the gallery. Items of type ZIXUN
     * are skipped. The elite channel reports msUrl and the others cFUrl; the URL is hit only when
     * not blank, while the channel tracer always runs.
     */
    public void exposureStatistics() {
        Data data = null;
        if (focusAdapter != null && focusAdapter.getCount() > 0)
            data = focusAdapter.getItem(gallery.getSelectedItemPosition());
        if (data != null) {
            YokaLog.e(TAG, position + "当前title：" + data.getTitle());
            if (data.articleType != ArticleType.ZIXUN.value) {

                boolean isELITE = channelId == ChannelEnum.ELITE.id;
                String showUrl = isELITE ? data.msUrl : data.cFUrl;
                if (StringUtils.isNotBlank(showUrl))
                    new EntranceAdTracer(mContext).execute(new String[]{showUrl});
                new ChannelYokaTracer(mContext).execute(new ChannelFocusTracerParam(data.getId(), showUrl, isELITE ? ChannelFocusTracerParam.TRACE_SHOW_ELITE_FOCUS : ChannelFocusTracerParam.TRACE_SHOW_CHANNEL_FOCUS));

            }
        }
    }

    /**
     * Detail-screen exposure, reported only for RUANWEN articles, using dsurl and the detail
     * tracer code.
     */
    public static void articleDetailexposureStatistics(Context mContext, Data data) {
        if (data != null && data.articleType == ArticleType.RUANWEN.value) {
            String showUrl = data.dsurl;
            if (StringUtils.isNotBlank(showUrl))
                new EntranceAdTracer(mContext).execute(new String[]{showUrl});
            new ChannelYokaTracer(mContext).execute(new ChannelFocusTracerParam(data.getId(), showUrl, ChannelFocusTracerParam.TRACE_SHOW_DETAIL));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAutoSlider();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Clears the list adapter's cache and stops sliding whenever the fragment leaves the
        // screen.
        clearChildViewCache();
        stopAutoSlider();
    }

    /**
     * Picks the screen for the item at position, checked in this order: a YIGNGUANG item opens the
     * in-app web view at spreadurl; a non-zero transferType opens the topic screen unless the
     * caller is already a topic page; otherwise showType 1 opens the image gallery, 2 the
     * pictorial viewer, and any other value the article detail with the whole list and the
     * position, so the reader can page through it.
     */
    public static Intent matchIntent(Context mContext, int channelId, ArrayList<Data> datalist, int position, boolean istopicpage) {
        Intent intent = new Intent();
        Data data = datalist.get(position);
        if (data.articleType == ArticleType.YIGNGUANG.value) {
            intent = new Intent(mContext, BuildinWebViewActivity.class);
            intent.putExtra("url", data.spreadurl);
        } else if (data.transferType != 0 && !istopicpage) {
            intent = new Intent(mContext, TopicActivity.class);
            intent.putExtra("stid", data.specialTopicID);
        } else {
            switch (data.showType) {
                case 1:
                    intent.putExtra("channelID", channelId);
                    intent.putExtra("article_id", data.getId());
                    intent.putExtra("data", data);
                    intent.setClass(mContext, ImageGalleryDetailActivity.class);
                    break;
                case 2:
                    intent.putExtra("channelID", channelId);
                    intent.putExtra("article_id", data.getId());
                    intent.putExtra("data", data);
                    intent.setClass(mContext, DefaultScanPictorialActivity.class);
                    break;
                default:
                    intent.putExtra("channelID", channelId);
                    intent.putExtra("position", position);
                    intent.setClass(mContext, ChannelDetailActivity.class);
                    intent.putExtra("list", datalist);
                    break;
            }

        }
        return intent;
    }

    /**
     * Offline the user sees the network-unavailable message; otherwise the generic load-failure
     * message.
     */
    public static void showDataFailPrompty(Context mContext) {
        if (!NetworkUtil.isConnected(mContext)) {
            String msg = mContext.getResources().getString(R.string.network_is_unvailable);
            ToastUtil.showToast(mContext, msg, false);
        } else {
            String msg = mContext.getResources().getString(R.string.load_more_fail);
            ToastUtil.showToast(mContext, msg, false);
        }
    }

    @Override
    public void onTaskStart() {

    }

    @Override
    public Object onTaskRunning(String... params) {
        HashMap<String, String> ps = new HashMap<String, String>();
        ps.put("size", "50");
        int channelId = 0;
        channelId = channelData.channelId;
        YokaLog.e("----11", channelId + "--");
        switch (channelId) {
            case 1:
                ps.put("fid", "36");
                requestNet(ps, params[0], channelId);
                break;
            case 2:
                ps.put("fid", "34");
                requestNet(ps, params[0], channelId);
                break;
            case 3:
                ps.put("fid", "87");
                requestNet(ps, params[0], channelId);
                break;
            case 6:
                ps.put("fid", "97");
                requestNet(ps, params[0], channelId);
                break;
            case 9:
                ps.put("fid", "95");
                requestNet(ps, params[0], channelId);
                break;
            default:
                break;

        }
        return null;
    }

    /**
     * Posts the parameters and stores the reply's Contents string under channel id and forum id
     * joined by an underscore, for example 1_36. If the reply is not valid JSON the error is
     * printed and the raw reply is stored instead; a null reply stores nothing.
     */
    private void requestNet(HashMap<String, String> ps, String url, int channelId) {
        String resoult = Network.getInstance().requestByPostMethod(getActivity(), ps, url);
        YokaLog.e("---资讯推荐数据------", resoult);
        if (resoult != null) {
            try {
                resoult = new JSONObject(resoult).getString("Contents");
            } catch (JSONException e) {

                e.printStackTrace();
            }
            mLocalCachDataManagerByFile.saveRecommendPost(channelId + "_" + ps.get("fid"), resoult);
        }

        YokaLog.e("--------111-------", resoult);
    }

    @Override
    public void onTaskFinished(Object result) {

    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onDestroy() {
        YokaLog.e("----------", "ChannelFragment------onDestroy");
        super.onDestroy();
    }


}
