/*
 * Downloads channel content for offline reading and keeps it in two named key-value stores. It
 * also serves as the read and write point for cached JSON such as article details, posts and forum
 * lists. saveDataStruct walks the channel IDs in YokaConfig.downloadQueue. For each one,
 * downloadAllData fetches the focus list and the channel list and caches each item's article
 * pages. When the newest page image is not already stored locally, it pulls thumbnails and detail
 * images through ImageLoader's disc cache. Per-channel counters turn processed images into
 * progress values sent through DownloadOffLineListener, with 100 marking a finished channel, and
 * are reset after every channel.
 */
package com.calnelor.android.portal.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiscCacheUtils;
import com.calnelor.android.portal.ChannelFragment;
import com.calnelor.android.portal.adapter.ChannelListAdapter;
import com.calnelor.android.portal.bean.ArticleRelativeAssembly;
import com.calnelor.android.portal.bean.Data;
import com.calnelor.android.portal.bean.Page;
import com.calnelor.android.portal.bean.TopicContents;
import com.calnelor.android.portal.constant.Directory;
import com.calnelor.android.portal.constant.Interface;
import com.calnelor.android.portal.constant.Url;
import com.calnelor.android.portal.database.service.SharedPreferDBService;
import com.calnelor.android.portal.network.Network;
import com.calnelor.client.YokaConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps its own counters and exit flag, so the helper instance created in
 * downloadAllData shares no progress state with the download run; both open their stores under the
 * same two names.
 */
public class LocalCachDataManagerByFile {
    private SharedPreferDBService mSharedPreferDBService;
    private SharedPreferDBService mSharedPreferDBImgUrlService;
    private Context mContext;
    private float mPercent;
    private float mTotalProgress;
    /**
     * 头图数据图片数
     */
    private int focusImgCount = 0;
    /**
     * 头图详情数据图片数
     */
    private int focusDetailImgCount = 0;
    /**
     * 频道数据图片数
     */
    private int channnelImgCount = 0;
    /**
     * 频道详情数据图片数
     */
    private int channnelDetailImgCount = 0;

    /**
     * The four counts are all zero at construction, so this starts at 0. It gets its real value
     * only in downloadAllData, where it becomes the denominator in countProgress.
     */
    private int channnelImgTotalCount = focusImgCount
            + focusDetailImgCount + channnelImgCount + channnelDetailImgCount;
    /**
     * 下载失败的图片数
     */
    private int failedImgCount = 0;
    /**
     * 频道头图数据个数
     */
    private int focusDataCount = 0;
    /**
     * 频道列表数据
     */
    private int channelsDataCount = 0;
    /**
     * 频道详情数据
     */
    private int channelsDetailImgCount = 0;
    /**
     * Starts at 0. countProgress overwrites it with the image share of progress, 0 to 99 while
     * imgCount does not exceed the total, and downloadImage adds focusDataCount to it.
     */
    private int focus_channels_dataCount = focusDataCount
            + channelsDataCount + channelsDetailImgCount;
    private static final String TAG = "LocalCachDataManagerByFile";

    /**
     * May be null. Most callbacks check for that, and each downLoading call also requires isExit
     * false and YokaConfig.download_start true.
     */
    private DownloadOffLineListener mDownloadOffLineListener;
    /**
     * Raised after five counted failures, or as soon as hasNewData sees a null or empty channel
     * list. No code in this class sets it back to false, so once raised, every later loop of this
     * instance stops.
     */
    private boolean isExit = false;




    /**
     * 图片对象
     */
    public static final class Image {
        /**
         * 图片所属的主体数据对象ID
         */
        public int id;
        /**
         * 图片的网络路径
         */
        public String netImgUrl;
        /**
         * 图片的本地路径
         */
        public String localImgUrl;
    }

    /**
     * 离线下载进度监听
     */
    public interface DownloadOffLineListener {
        void downLoadOneChannel(String channelID);

        void downLoadChannelsDataFailed();

        void downLoadChannelsImgFailed();

        void downLoadChannelsImgFailed(String channelID);

        /**
         * 下载完毕
         */
        void downLoadComplete();

        /**
         * 下载频道实际数据成功后
         * @param channelId
         */
        void downLoadChannelSuccess(String channelId);

        /**
         * 下载频道数据失败
         * @param channelId
         */
        void downLoadChannelFailed(String channelId);

        /**
         * 下载进度
         * @param channelId
         * @param progress
         */
        void downLoading(String channelId, int progress);

        /**
         * sdcard存储空间不足
         */
        void sdcardSpaceUnvailable();

        void stopDownloadChannel(String channelId);

        /**
         * 网络不可用
         */
        void networkUnAvailable();
    }


    /**
     * Opens two stores by name. The first holds raw JSON keyed by strings; the second is queried
     * by the local image path lookups further down.
     */
    public LocalCachDataManagerByFile(Context context) {

        mContext = context;
        mSharedPreferDBService = new SharedPreferDBService(mContext, "yokafashion");
        mSharedPreferDBImgUrlService = new SharedPreferDBService(mContext, "yokafashionimg");

    }
    /**
     * 根据key获得json数据
     * @param key key
     * @return json数据
     */
    public String getDataByKey( String key ) {

        // Reads from the same store that saveJsonStr writes to.
        return mSharedPreferDBService.getDataByKey( key );
    }

    /**
     * 设置离线下载状态监听
     * @param downloadOffLineListener 离线下载状态监听
     */
    public void setDownloadOffLineListener(
            DownloadOffLineListener downloadOffLineListener) {
        this.mDownloadOffLineListener = downloadOffLineListener;
    }
    /**
     * 保存所有更新到本地的数据及对应的图片
     */
    public void saveDataStruct( ) {
        YokaLog.d(TAG, "开始离线下载功能==要下载的频道个数 is "+YokaConfig.downloadQueue.size()+"频道接口号 is "+YokaConfig.downloadQueue.toString());
        // With an empty queue nothing runs and no listener callback fires.
        if (YokaConfig.downloadQueue.size() != 0) {
            downloadOffLineChannelData();
        }
    }

    /**
     * Called after each channel so the next channel's progress starts again from zero.
     * focus_channels_dataCount is recomputed from the counts just zeroed, so it becomes 0.
     */
    private void resetProgressCount() {
        focusDataCount = 0;
        channelsDataCount = 0;
        channelsDetailImgCount = 0;
        focus_channels_dataCount = focusDataCount + channelsDataCount + channelsDetailImgCount;
        mTotalProgress = 0;
    }

    /**
     * 批量下载下载队列中的频道数据及对应的图片
     */
    private void downloadOffLineChannelData() {
        // One map is reused for every channel and sent to both the focus request and the list
        // request; only cateid changes between passes.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("previd", "0");
        params.put("count", String.valueOf(ChannelFragment.PAGESIZE));

        // 批量下载频道数据及对应的图片
        for (int i = 0; i < YokaConfig.downloadQueue.size(); i++) {
            // Checked before each channel. A cleared download_start or a raised isExit ends the
            // run here without calling downLoadComplete.
            if (!YokaConfig.download_start || isExit) {
                return;
            }

            String infaceParameter = YokaConfig.downloadQueue.get(i);
            YokaLog.d("CCCC","频道"+i+"is "+infaceParameter);
            // Overwriting cateid each pass makes both requests in downloadAllData carry the
            // current channel ID.
            params.put("cateid", infaceParameter);
            // 下载频道头图和频道列表数据及对应的图片
            downloadAllData(params, infaceParameter);
            // Counters are reset only after downloadAllData returns, so the next channel's
            // progress does not include this channel's images.
            resetProgressCount();
            resetImgCount();
            // A channel is counted as finished only while download_start is still true. Otherwise
            // the count drops to zero, so the completion check below cannot match.
            if (YokaConfig.download_start) {
                YokaConfig.channeldownloadCount++;
            }else {
                YokaConfig.channeldownloadCount = 0;
            }
            // The five-failure limit restarts for each channel, but an isExit already raised stays
            // raised.
            failedImgCount = 0;
        }

        YokaLog.d("havefinished", "下载完后==downloadQueue.size is "+YokaConfig.downloadQueue.size()+",channeldownloadCount is "+YokaConfig.channeldownloadCount+",download_start "+YokaConfig.download_start);
        // 当所有频道数据列表都下载完毕，则进行相应的回调
        if (!isExit && YokaConfig.channeldownloadCount == YokaConfig.downloadQueue.size() && YokaConfig.download_start) {
            // The listener must be set before saveDataStruct, because this call does not check it
            // for null.
            mDownloadOffLineListener.downLoadComplete();
            YokaConfig.channeldownloadCount = 0;
        }
    }

    /**
     * 下载频道头图和频道列表数据及对应的图片
     * @param channelID 频道接口号
     * @param params 频道接口参数
     */
    private void downloadAllData(HashMap<String, String> params, String channelID) {
        // 下载频道头图数据
        ArrayList<Data> focusDataList = downloadFocusData(channelID, params);
        // 下载频道列表数据
        ArrayList<Data> channelsDataList = downloadChannelsData(channelID, params);
        // A null list means a failed request, a JSONException, or a non-zero Code. It counts as
        // one failure, and hasNewData below then raises isExit for this instance right away.
        if (channelsDataList == null) {
            networkUnavaliable();
        }else {
            failedImgCount = 0;
        }

        // The helper instance only reads and writes article JSON. Its own exit flag and counters
        // play no part here.
        LocalCachDataManagerByFile mLocalCachDataManagerByFile = new LocalCachDataManagerByFile(mContext);
        // 下载频道头图详情数据
        downloadArticle(focusDataList,mLocalCachDataManagerByFile);
        // 下载频道列表详情数据
        downloadArticle(channelsDataList,mLocalCachDataManagerByFile);

        // When nothing new is found, no images are fetched and only the final 100 below is
        // reported.
        if (hasNewData(channelID,focusDataList,channelsDataList)) {
            // 下载频道的头图数据成功则标记
            focusDataCount++;

            // resetProgressCount zeroes focusDataCount after every channel, so this first report
            // for a channel is always 1.
            if (mDownloadOffLineListener != null && !isExit && YokaConfig.download_start) {
                mDownloadOffLineListener.downLoading(channelID, focusDataCount);
            }
            // 计算所有数据图片的个数
            recordFocusImgCount(focusDataList);
            recourdChannelImgCount(channelsDataList);
            // For example, 5 focus items with 10 pages in total and 20 list items with 60 pages in
            // total give 5 + 10 + 20 + 60 = 95.
            channnelImgTotalCount = focusImgCount + focusDetailImgCount + channnelImgCount + channnelDetailImgCount;

            // 下载频道头图数据图片
            if (!YokaConfig.download_start || isExit) {
                return;
            }
            // Order is focus thumbnails, focus detail images, list thumbnails, then list detail
            // images. imgCount keeps growing across all four, so progress rises through the whole
            // sequence.
            saveFocusImg(channelID, focusDataList);
            // 下载头图详情图片
            if (!YokaConfig.download_start || isExit) {
                return;
            }
            saveFocusDetailImg(channelID, focusDataList);

            // 下载频道列表数据图片
            if (!YokaConfig.download_start || isExit) {
                return;
            }
            saveChannelImg(channelID, channelsDataList);
            // 下载频道详情图片
            if (!YokaConfig.download_start || isExit) {
                return;
            }
            saveChannelDetailImg( channelID, channelsDataList);
        }

        // Sent even when hasNewData found nothing new, but never after the channel list failed or
        // isExit was raised.
        if (channelsDataList != null && !isExit && YokaConfig.download_start) {
            if (mDownloadOffLineListener != null ) {
                // 通知当前频道已下载完毕
                mDownloadOffLineListener.downLoading(channelID, 100);
            }
        }

    }

    //下载文章详情
    private void downloadArticle(ArrayList<Data> dataList , LocalCachDataManagerByFile mLocalCachDataManagerByFile){
        // For each item, takes its article pages from the stored JSON if present, otherwise from a
        // request to interface "152". It then replaces the item's pages with the result.
        if (dataList != null && dataList.size() > 0) {
            for (Data data : dataList) {


                String articletypewap = "152";

                // For item id 42 the key is "42channelDetails_152_1_".
                String articlefileName = data.getId()+"channelDetails"+"_"+articletypewap+"_"+1+"_";

                // getChannelDetailsData returns null on a JSONException, which falls through to a
                // network request.
                Data cachedata = mLocalCachDataManagerByFile.getChannelDetailsData(articlefileName);

                ArrayList<Page> pages = new ArrayList<Page>();
                // A stored entry is used only if it has at least one page; an entry with no pages
                // is fetched again.
                if( cachedata!=null && cachedata.getPages()!=null && cachedata.getPages().size()>0 ){
                    pages = cachedata.getPages();
                } else {
                    Data DetailData = null;
                    String result;
                    try {
                        HashMap<String, String> rparams = new HashMap<String, String>();
                        rparams.put("aid", data.getId()+"");
                        result = Network.getInstance().requestByPostMethod(mContext, rparams, articletypewap);

                        JSONObject respJson;
                        respJson = new JSONObject(result);

                        // optJSONObject returns null when State is missing. The next line then
                        // throws a NullPointerException, which the Throwable catch absorbs,
                        // leaving pages as the empty list.
                        JSONObject mStateJsonObject = respJson.optJSONObject("State");

                        int mCode = mStateJsonObject.optInt("Code", -1);
                        // Only Code 0 is parsed and stored. Any other code stores nothing and
                        // leaves pages empty, so the next run requests the article again.
                        if (mCode == 0) {
                            // 成功调用接口
                            // 1. 转化成Data
                            // 2. 保存此json字符串到本地

                            DetailData = JsonParserUtil.parseData(respJson);
                            pages = DetailData.getPages();
                            // The raw response is stored only after parsing has succeeded, so a
                            // response that fails to parse is never cached.
                            mLocalCachDataManagerByFile.saveJsonStr(articlefileName, result);

                        }
                    } catch (Throwable e) {
                        YokaLog.e(e);
                    }
                }
                // Runs on every path, so each item leaves with its pages replaced by the cached,
                // freshly parsed or empty list.
                data.setPages(pages);

            }
        }
    }



    private boolean hasNewData(String channelID  ,ArrayList<Data> focusDataList, ArrayList<Data> channelsDataList) {
        if (channelsDataList != null && channelsDataList.size() != 0) {
            // Only the last page of the last list item is checked. If its image is already mapped
            // to an existing local file, the whole channel is treated as up to date and no images
            // are fetched. A last item without pages, or a last page without an image tag, counts
            // as new data.
            ArrayList<Page> pages = channelsDataList.get(channelsDataList.size() - 1).getPages();
            if (pages != null && pages.size() != 0) {
                String detailImg = pages.get(pages.size() - 1).getContent();
                // For "[img]a.jpg[/img]", the first "]" is at 4 and the last "[/img]" at 10, so
                // substring(5, 10) yields "a.jpg".
                if (detailImg.contains("[img]") && detailImg.contains("[/img]")) {
                    int startIndex = detailImg.indexOf("]");
                    int endIndex = detailImg.lastIndexOf("[/img]");
                    detailImg = detailImg.substring(startIndex + 1, endIndex);
                    String localImg2 = getLocalImgUrl2FromDownload(detailImg);
                    if (YokaUtil.checkStr(localImg2)) {
                        // 本地已有最新数据 ，则不进行图片的下载
                        return false;
                    }
                }
            }
            return true;
        }else {
            // The caller then skips all image batches and the final 100 report, and the outer loop
            // stops before the next channel.
            isExit = true;
            if (mDownloadOffLineListener != null) {
                mDownloadOffLineListener.networkUnAvailable();
            }
        }
        return false;
    }

    /**
     * Also clears imgCount, so the next channel's progress ratio starts from zero processed
     * images.
     */
    private void resetImgCount() {
        focusImgCount = 0;
        // 头图详情数据图片数
        focusDetailImgCount = 0;
        // 频道数据图片数
        channnelImgCount = 0;
        // 频道详情数据图片数
        channnelDetailImgCount = 0;

        channnelImgTotalCount = 0;

        imgCount = 0;

        mPercent = 0;


    }

    /**
     * Counts one thumbnail per list item. For details it counts every page of every item, whether
     * or not the page holds an image tag.
     */
    private void recourdChannelImgCount(ArrayList<Data> channelsDataList) {
        if (channelsDataList != null && channelsDataList.size() > 0) {
            channnelImgCount = channelsDataList.size();
            // 记录频道详情图片统计项
            channnelDetailImgCount = getDetailImgCount(channelsDataList);
        }
    }

    /**
     * Same counting rule as for list items, applied to the focus list.
     */
    private void recordFocusImgCount(ArrayList<Data> focusDataList) {
        if (focusDataList != null && focusDataList.size() > 0) {
            focusImgCount = focusDataList.size();
            // 记录头图详情图片统计项
            focusDetailImgCount = getDetailImgCount(focusDataList);
        }
    }

    /**
     * The list must not be null. Page counts of 3, 0 and a null pages list sum to 3; an empty list
     * returns 0.
     */
    private int getDetailImgCount(ArrayList<Data> focusDataList) {
        if (focusDataList.size() > 0) {
            int count = 0;
            ArrayList<Integer> sizeList = new ArrayList<Integer>();
            for (Data data : focusDataList) {
                ArrayList<Page> pages = data.getPages();
                if (pages != null) {
                    sizeList.add(pages.size());
                }

            }
            for (int i = 0; i < sizeList.size(); i++) {
                int num = sizeList.get(i);
                count +=num;
            }
            return count;
        }

        return 0;
    }

    /**
     * 从头图数据中提取相应的详情图片，
     * 然后保存这些图片到本地
     *
     * @param channelID 频道接口号
     * @param focusDataList 头图数据列表
     */
    private void saveFocusDetailImg(String channelID, ArrayList<Data> focusDataList) {
        // 批量保存头图详情图片到本地
        saveChannelDetailImg( channelID, focusDataList);
    }

    /**
     * 从频道列表数据中提取相应的详情图片，
     * 然后保存这些图片到本地
     *
     * @param channelID 频道接口号
     * @param channelsDataList 频道列表数据列表
     */
    private void saveChannelDetailImg(String channelID, ArrayList<Data> channelsDataList) {
        // Builds one image list per item from page contents and downloads them; a null or empty
        // list does nothing.
        if (channelsDataList == null || channelsDataList.size() == 0) {
            return;
        }

        // 创建频道详情图片集合
        HashMap<String, ArrayList<Image>> channelDetailImgListMap = new HashMap<String, ArrayList<Image>>();
        ArrayList<Integer> countUrls = new ArrayList<Integer>();

        // 遍历频道列表数据集合
        for (Data data : channelsDataList) {
            // 存储数据的id和它对应的详情数据列表
            int dataId = data.getId();
            // Pages are not null-checked here; in downloadAllData, downloadArticle has already set
            // each item's pages. The map is keyed by item id as a string, so two items with the
            // same id keep only the later list.
            ArrayList<Page> pages = data.getPages();
            // 存储对应ID的图片集合
            ArrayList<Image> channelDetailImgList = new ArrayList<Image>();
            // 遍历频道详情集合
            for (Page page : pages) {
                // The Image id is the page number, not the item id.
                int id = page.getNumber();
                String content = page.getContent();
                // Text between the first "]" and the last "[/img]" is taken as the URL, the same
                // rule hasNewData uses. Pages without both tags add no image.
                if (content.contains("[img]") && content.contains("[/img]")) {
                    int startIndex = content.indexOf("]");
                    int endIndex = content.lastIndexOf("[/img]");
                    String channelDetailImgUrl = content.substring(startIndex + 1, endIndex);

                    // 保存对应详情图片到集合对象
                    Image channelDetailimg = new Image();
                    channelDetailimg.id = id;
                    channelDetailimg.netImgUrl = channelDetailImgUrl;
                    // Width -1 is passed to Url.buildImageUrl for detail images, as for focus
                    // images.
                    channelDetailimg.netImgUrl = Url.buildImageUrl(channelDetailimg.netImgUrl, -1);
                    channelDetailImgList.add(channelDetailimg);
                }

            }

            // 统计图片数
            countUrls.add(channelDetailImgList.size());
            // 添加到对应Map对象
            channelDetailImgListMap.put(dataId + "", channelDetailImgList);

        }
        getchannelDetailImgCount( countUrls);
        // 批量保存对应的频道详情图片到本地
        batchDownloadChannelDetailImg(channelDetailImgListMap, channelID);
    }

    /**
     * Counts of [2, 0, 5] give 7; an empty list gives 0.
     */
    private int getchannelDetailImgCount(ArrayList<Integer> countUrls) {

        if (countUrls.size() > 0) {
            int count = 0;
            for (int i = 0; i < countUrls.size(); i++) {
                int num = countUrls.get(i);
                count +=num;
            }
            return count;
        }
        return 0;
    }

    /**
     * 批量从集合中保存对应的图片到本地
     * @param channelDetailImgListMap 图片集合对象
     * @param channelID  频道接口号
     */
    private void batchDownloadChannelDetailImg(
            HashMap<String, ArrayList<Image>> channelDetailImgListMap, String channelID) {

        File cachChannelDetailImgDir;
        String cachChannelDetailImgPath = Directory.DIRECTORY_CHANNEL_DETAIL_IMAGES;
        cachChannelDetailImgDir = new File(cachChannelDetailImgPath);
        // The detail image directory is created with any missing parents before downloading
        // starts.
        if (!cachChannelDetailImgDir.exists()) {
            cachChannelDetailImgDir.mkdirs();
        }


        // HashMap order applies, so items are not processed in list order. Once isExit is raised,
        // this counts one more failure and stops before the next item's images.
        for (Map.Entry<String, ArrayList<Image>> entry : channelDetailImgListMap.entrySet()) {
            if (isExit) {
                networkUnavaliable();
                break;
            }
            ArrayList<Image> channelDetailImgList = entry.getValue();
            // 批量保存当前频道详情图片到本地
            imageBatchDownload(channelDetailImgList,channelID,cachChannelDetailImgDir);

        }
    }

    /**
     * 批量保存频道列表数据的图片到本地
     * @param channelID 频道接口号
     * @param channelsDataList 频道列表集合对象
     */
    private void saveChannelImg(String channelID, ArrayList<Data> channelsDataList ) {

        File cachChannelImgDir;
        String cachChannelImgDirPath = Directory.DIRECTORY_CHANNEL_IMAGE;
        // Uses the same directory constant as saveFocusImg.
        cachChannelImgDir = new File(cachChannelImgDirPath);
        if (!cachChannelImgDir.exists()) {
            cachChannelImgDir.mkdirs();
        }



        // The list is null for a null or empty channel list, and imageBatchDownload returns at
        // once for null.
        ArrayList<Image> channelImgList = downloadChannelImg(channelID, channelsDataList);
        // 批量保存频道缩略图
        imageBatchDownload(channelImgList,channelID,cachChannelImgDir);
    }

    /**
     * 保存头图图片到本地
     * @param focusDataList 头图数据列表
     */
    private void saveFocusImg(String channelID, ArrayList<Data> focusDataList ) {
        // 创建头图图片存储目录
        File cachFocusImgDir;
        String cachFocusImgDirPath = Directory.DIRECTORY_CHANNEL_IMAGE;
            cachFocusImgDir = new File(cachFocusImgDirPath);
        if (!cachFocusImgDir.exists()) {
            cachFocusImgDir.mkdirs();
        }


       downloadFocusImg(channelID,focusDataList,cachFocusImgDir);

    }

    /**
     * 生成频道列表图片集合
     * @param channelId 频道接口号
     * @param dataList 频道列表集合对象
     * @return 频道列表图片集合
     */
    private ArrayList<Image> downloadChannelImg(String channelId, ArrayList<Data> dataList) {
        ArrayList<Image> channelImgList = null;
        if (dataList != null && dataList.size() > 0) {
            channelImgList = new ArrayList<LocalCachDataManagerByFile.Image>();
            for (Data data : dataList) {
                // showType 1 yields one image per URL in imgCollections and type 2 yields only the
                // first URL. Any other value uses getImage(). Each type uses its own width
                // constant from ChannelListAdapter.
                int showType = data.showType;
                switch (showType) {
                case 1: // 相册封面
                    String[] imgCollections  = data.imgCollections;
                    // An album item with three URLs adds three Images sharing the item's id.
                    if (imgCollections != null && imgCollections.length > 0) {
                        for (int i = 0; i < imgCollections.length; i++) {
                            Image channelImg = new Image();
                            channelImg.id = data.getId();
                            String url = imgCollections[i];
                            channelImg.netImgUrl = Url.buildImageUrl( url , ChannelListAdapter.tuji_cdn_w );
                            channelImgList.add(channelImg);
                        }
                    }

                    break;
                case 2: // 单图封面
                    String[] imgCollections2 = data.imgCollections;
                    if (imgCollections2 != null && imgCollections2.length > 0) {
                        Image channelImg = new Image();
                        channelImg.id = data.getId();
                        channelImg.netImgUrl = Url.buildImageUrl( imgCollections2[0] , ChannelListAdapter.huabao_cdn_w );
                        channelImgList.add(channelImg);
                    }
                    break;

                // Any other showType always adds one Image, even if getImage() is not a usable
                // URL; imageBatchDownload skips URLs that fail checkStr.
                default:
                    Image channelImg = new Image();
                    channelImg.id = data.getId();
                    channelImg.netImgUrl = Url.buildImageUrl( data.getImage() , ChannelListAdapter.normal_cdn_w );
                    channelImgList.add(channelImg);
                    break;
                }

            }

        }
        return channelImgList;
    }



    /**
     * 下载头图图片
     * @param channelID 频道接口号
     * @param focusDataList 头图数据数组
     * @param focusDataDir 图片缓存目录
     * @return 批量下载的结果
     */
    private ArrayList<Image> downloadFocusImg(String channelID, ArrayList<Data> focusDataList , File focusDataDir) {
        // Returns null for a null or empty list without touching the network.
        if (focusDataList != null && focusDataList.size() > 0) {
            ArrayList<Image> focusImgList = new ArrayList<Image>();
            for (Data data : focusDataList) {
                Image focusImg = new Image();
                focusImg.id = data.getId();
                focusImg.netImgUrl = data.getFocalImageUrl();
                // Focus images use width -1, like detail images.
                focusImg.netImgUrl = Url.buildImageUrl(focusImg.netImgUrl, -1);

                focusImgList.add(focusImg);
            }

            // 批量下载头图列表数据的图片
            return imageBatchDownload(focusImgList,channelID,focusDataDir);

        }
        return null;

    }




    /**
     * 下载频道的头图数据
     * @param channelID 频道的接口号
     * @param params 下载的参数
     * @return 成功下载的数据
     */
	private ArrayList<Data> downloadFocusData(String channelID, HashMap<String, String> params) {
		String result;
        ArrayList<Data> datas = null;
        try {
            // A JSONException from parsing, for example a body without State, is printed and null
            // is returned.
            result = Network.getInstance().requestByPostMethod(mContext, params, Interface.FETCH_FOCUS_DATA);
            datas = parseFocusJsonData(channelID,result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;

	}


	/**
     * 解析头图json字符串
     * @param channelID 频道接口号
     * @param json 字符串
     * @return 转换后的 List<Data> 数据
     * @throws JSONException
     */
    private ArrayList<Data> parseFocusJsonData(String channelID, String json)
            throws JSONException {
        ArrayList<Data> datas = null;

        // A response rejected by YokaUtil.checkStr returns null without parsing.
        if( YokaUtil.checkStr( json ) ) {
            JSONObject respJson;
            respJson = new JSONObject(json);

            // getJSONObject throws when State is missing, and the exception reaches
            // downloadFocusData.
            JSONObject mStateJsonObject = respJson.getJSONObject("State");

            int mCode = mStateJsonObject.optInt("Code", -1);
            // On Code 0 the raw response is stored under the channel ID plus "focusData_153_", for
            // example "12focusData_153_", before it is parsed. Any other code returns null.
            if (mCode == 0) {
                // 成功调用接口
                // 1. 保存此json字符串到本地
                // 2. 转化成DataList返回
                saveJsonStr(channelID + "focusData_153_", json);
                datas = JsonParserUtil.parseJsonData(respJson).getData();

            }
        }


        return datas;
    }


    /**
     * 把json字符串保存到本地数据库
     * @param promptStr 保存的key
     * @param jsonStr
     */
    public void saveJsonStr(String promptStr, String jsonStr) {
        Map<String, String> saveJsonMap = new HashMap<String, String>();
        // Writes a one-entry map to the main store. A key or body rejected by checkStr is not
        // stored.
        if( YokaUtil.checkStr( promptStr ) && YokaUtil.checkStr( jsonStr ) ) {
            saveJsonMap.put( promptStr , jsonStr );
            mSharedPreferDBService.saveData(saveJsonMap);
        }
    }

    /**
     * 获得本地保存的频道列表数据
     * @param channelID 频道接口号
     */
    public ArrayList<Data> getChannelData(String channelID) throws JSONException {
        // Reads from the main store's file data; a JSONException goes to the caller.
        return mSharedPreferDBService.getChannelDataByFile(channelID);
    }

    /**
     * 获得本地保存的专题数据
     * @param channelID 频道接口号
     */
    public TopicContents getTopic(String channelID) throws JSONException {
        return mSharedPreferDBService.getTopicByFile(channelID);
    }

    /**
     * 获得本地保存的文章详情数据
     * @param detailsid 详情数据的key
     * @return 详情数据，解析失败时返回null
     */
    public Data getChannelDetailsData(String detailsid) {
        Data data = null;
        try {
            // A JSONException is logged and null returned, which downloadArticle treats as no
            // cached entry.
            data = mSharedPreferDBService.getChannelDetailsDataByFile(detailsid);
        } catch (JSONException e) {
            YokaLog.e(e);
        }
        return data;
    }

    /**
     * 获得本地保存的相关文章数据
     * @param detailsid 详情数据的key
     * @return 相关文章数据，解析失败时返回null
     */
    public ArticleRelativeAssembly getArticleRelative(String detailsid) {
        ArticleRelativeAssembly data = null;
        try {
            data = mSharedPreferDBService.getArticleRelative(detailsid);
        } catch (JSONException e) {
            YokaLog.e(e);
        }
        return data;
    }

    /**
     * 下载频道列表数据
     * @param channelID 频道的接口号
     * @param params 下载的参数
     * @return 成功下载的数据
     */
    private ArrayList<Data> downloadChannelsData(String channelID, HashMap<String, String> params) {
        String result;
        ArrayList<Data> datas = null;
        try {
            // Failure handling matches downloadFocusData: a JSONException gives null.
            result = Network.getInstance().requestByPostMethod(mContext, params, Interface.FETCH_CHANNEL_DATA);
            datas = parseChannelsData(channelID, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * 解析频道列表json字符串
     * @param channelID 频道接口号
     * @param json 字符串
     * @return 转换后的 List<Data> 数据
     * @throws JSONException
     */
    private ArrayList<Data> parseChannelsData(String channelID, String json)
            throws JSONException {
        ArrayList<Data> datas = null;

        if( YokaUtil.checkStr( json ) ) {
            JSONObject respJson = new JSONObject(json);

            JSONObject mStateJsonObject = respJson.getJSONObject("State");

            // On Code 0 the raw response is stored under the channel ID plus "listData_151_"
            // before parsing; any other code returns null.
            int mCode = mStateJsonObject.optInt("Code", -1);
            if (mCode == 0) {
                // 保存此json字符串到本地并转化成DataList返回
                saveJsonStr(channelID + "listData_151_", json);
                datas = JsonParserUtil.parseJsonData(respJson).getData();
            }
        }

        return datas;
    }


    /**
    * 批量保存图片的方法
    * @param imgUrls 需要加上参数后的图片地址集合
    */
    private ArrayList<Image> imageBatchDownload(ArrayList<Image> imgUrls,String channelID,File imgDir) {
        // A null or empty list returns null immediately.
        if (imgUrls == null || imgUrls.size() <= 0) {
            return null;
        }
        ArrayList<Image> localUrls = new ArrayList<Image>();
        for (Image img : imgUrls) {
            // Checked before each image. A raised isExit notifies networkUnAvailable and abandons
            // the rest of the batch.
            if (isExit) {
                if (mDownloadOffLineListener != null) {
                    mDownloadOffLineListener.networkUnAvailable();
                }
                return null;
            }

             String netImgUrl = img.netImgUrl;
            // URLs rejected by checkStr are skipped; they are not counted and do not advance
            // progress.
            if( YokaUtil.checkStr( netImgUrl ) ) {
                downloadImage(imgUrls, channelID, imgDir, img, netImgUrl);

            }
        }
        return localUrls;
    }

    /**
     * Images processed for the current channel across all four batches; cleared by resetImgCount.
     */
    int imgCount = 0;

    private void downloadImage(ArrayList<Image> imgUrls, String channelID,
            File imgDir, Image img, String netImgUrl) {


        // While download_start is false, images are skipped without being counted.
        if (YokaConfig.download_start) {

            ImageLoader loader = ImageLoader.getInstance();
            // Looks up the URL in ImageLoader's disc cache; a hit means the image is not fetched
            // again.
            File cachedFile = DiscCacheUtils.findInCache(img.netImgUrl, loader.getDiscCache());
            // Counted before the cache check, so cached images advance the ratio too. Only the
            // non-cached branch sends a progress callback.
            imgCount ++ ;
			countProgress(imgUrls, imgCount );

            YokaLog.d("imgCount", "imgCount is "+imgCount+",channnelImgTotalCount is "+channnelImgTotalCount);
            if (cachedFile != null && cachedFile.exists()) {
                YokaLog.d("imgCount", "download_image已存在--->"+img.netImgUrl);
            } else {
                try{
	                // Disc caching on and memory caching off, so each download lands on disk
	                // without holding bitmaps in memory.
	                DisplayImageOptions options = new DisplayImageOptions.Builder()
	                .cacheInMemory(false)
				    .cacheOnDisc(true)
				    .considerExifParams(true)
				    .build();
		            Bitmap bitmap = loader.loadImageSync(img.netImgUrl, options);
		            // A null bitmap counts as a failure only when NetworkUtil reports no
		            // connection; a null bitmap while connected is not counted.
		            if( bitmap==null && !NetworkUtil.isConnected(mContext) ){
		            	networkUnavaliable();//把网络异常加入计算
		            }
                }catch(Exception e){
                    YokaLog.e(e);
                }finally{

                    // With focusDataCount 1 and countProgress having set 49, the reported value is
                    // 50. When imgCount reaches the total it is 1 + 99 = 100.
                    int progtress = focusDataCount+focus_channels_dataCount;
                    YokaLog.d("progtress", "图片下载finally==progtress is "+progtress);
                    if (mDownloadOffLineListener != null && !isExit && YokaConfig.download_start) {
                        mDownloadOffLineListener.downLoading(channelID, progtress);
                    }
                }
            }
        }
    }

    /**
     * Failures add up per channel. The fifth, for example the fifth image that comes back null
     * while offline, raises isExit.
     */
    private void networkUnavaliable() {
        ++failedImgCount;
        if (failedImgCount >= 5) {
            isExit = true;
        }
    }






    /**
     * 计算总下载进度的百分比
     * @param imgUrls 图片的集合
     * @param anImgCount 已处理的图片数目
     */
    private void countProgress(ArrayList<Image> imgUrls, int anImgCount ) {
        // For 20 of 40 images, 20 / 40 = 0.5 and 99 × 0.5 = 49.5, which the int cast truncates to
        // 49.
        float prgressValue = (float)anImgCount / (float)channnelImgTotalCount;
        int result = (int)(99 * prgressValue);
        focus_channels_dataCount = result;
        YokaLog.d("mPercent", "imgCount is "+anImgCount+",channnelImgTotalCount is "+channnelImgTotalCount+
                "prgressValue is "+prgressValue+",result is "+result+",focus_channels_dataCount is "+focus_channels_dataCount);
    }

    /**
     * 保存频道数据
     * @param channelID 频道接口号
     * @param resultJsonStr 数据
     */
    public void saveChannelData(String channelID, String resultJsonStr) {
        HashMap<String, String> saveChannelMap = new HashMap<String, String>();
        if( YokaUtil.checkStr( channelID ) && YokaUtil.checkStr( resultJsonStr ) ) {
            saveChannelMap.put(channelID , resultJsonStr);
            mSharedPreferDBService.saveData(saveChannelMap);
        }
    }

    /**
     * 根据网络地址获得本地地址
     * @param httpUrl 网络地址
     * @return 如果本地文件存在，则返回指定的本地文件路径，否则返回null
     */
    public String getLocalImgUrl2FromDownload(String httpUrl) {
        String localImgUrl2 = mSharedPreferDBImgUrlService.getLocalImgUrl2(httpUrl);
        if (YokaUtil.checkStr(localImgUrl2)) {
            if (localImgUrl2.startsWith("file:")) {
                int indexOf = localImgUrl2.indexOf(":");
                localImgUrl2 = localImgUrl2.substring(indexOf+3);
            }
            // 使用File验证路径文件是否存在
            File file = new File(localImgUrl2);
            // A stored path whose file is gone returns null, which hasNewData treats as new data.
            if (file.exists()) {
                //如果本地文件存在，则返回指定的本地文件路径
                return localImgUrl2;
            }

        }
        return null;
    }

    /**
     * 获得图片的本地存储路径
     * @param cachImgDirPath 图片缓存目录
     * @param channelID 频道接口号
     * @param id 数据ID
     * @return 文件存储路径或者返回null
     */
    public String getLocalFocusImgUrl( String cachImgDirPath , String channelID , int id ) {
        // Delegates the lookup to the image store by directory, channel ID and item id.
        return mSharedPreferDBImgUrlService.getLocalImgUrl( cachImgDirPath , channelID , id );
    }


    /**
     * Clears both stores; image files on disk are not removed by this method.
     */
    public void deleteCachDatas() {
        deleteDatas();

    }


    /**
     * 删除缓存目录下的所有文件
     */
    private void deleteImgs() {
        String fileCachPath = Directory.FASHION;

        File file = new File(fileCachPath);
        deleteImgDatas(file);
    }

    /**
     * Deletes files at every depth but leaves each directory in place, including the one passed
     * in. A plain file argument is deleted directly, and a directory whose listing is null or
     * empty returns at once.
     */
    private static void deleteImgDatas(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                return;
            }

            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteImgDatas(files[i]); // 递规的方式删除文件夹
                } else {
                    files[i].delete(); // 删除文件
                }
            }
        } else {
            file.delete();
        }

    }

    private void deleteImgUrls() {

    }

    /**
     * 删除本地保存的json数据和图片地址数据
     */
    private void deleteDatas( ) {

        // 删除本地保存的json数据
        mSharedPreferDBService.deleteFileData("yokafashion");

        // 删除图片地址数据
        mSharedPreferDBImgUrlService.deleteFileData("yokafashionimg");

    }
    


    
    /**
    * 保存推荐帖子
    * @param postDataKey
    * @param resoult
    */
    public void saveRecommendPost(String postDataKey, String resoult) {
        // Goes through saveJsonStr, so the same checkStr rule applies to the key and the body.
        saveJsonStr(postDataKey, resoult);

    }

    /**
    * 提取保存的推荐帖子
    * @param postDataKey
    */
    public String getRecommendPost(String postDataKey) {
        // Reads from the main store, where saveRecommendPost wrote the value.
        return mSharedPreferDBService.getDataByKey(postDataKey);

    }
    
    /**
    * 保存帖子列表
    * @param postDataKey
    * @param resoult
    */
    public void savePostData(String postDataKey, String resoult) {
        saveJsonStr(postDataKey, resoult);
    }
    /**
    * 提取保存的帖子列表
    * @param postDataKey
    * @param resoult
    */
    public String getPostData(String postDataKey, String resoult) {
        // Reads by key only.
        return mSharedPreferDBService.getDataByKey(postDataKey);
    }
    
    /**
     * 提取保存的论坛列表
     */
     public String getForumListData() {
         // Uses the fixed key that saveForumListData writes under.
         return mSharedPreferDBService.getDataByKey("ForumListDataKey");

     }
     /**
     * 保存论坛列表
     * @param result
     */
     public void saveForumListData(String result) {
         saveJsonStr("ForumListDataKey", result);

     }


}
