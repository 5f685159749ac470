/*
 * Feeds article entries to a cover-flow carousel and opens the matching pictorial screen when one
 * is tapped. Each cover is built with its image sized to itemW by itemH, which the owning fragment
 * fills in after layout; until then both stay 0. The image loads asynchronously through the shared
 * image loader, with a placeholder picked for the current day or night mode. Private shared
 * preferences record clicked ids: a click writes the record, and the "new" tag is hidden on that
 * click and whenever a recorded entry is rebound.
 */
package com.calnelor.android.portal.tab.vision;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.calnelor.android.portal.DefaultScanPictorialActivity;
import com.calnelor.android.portal.bean.Data;
import com.calnelor.android.portal.bean.ViewItem;
import com.calnelor.android.portal.constant.Url;
import com.calnelor.android.portal.util.DayNightSwitchUtil;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

import java.util.ArrayList;
import java.util.List;

public class CoverFlowAdapter extends FancyCoverFlowAdapter implements AdapterView.OnItemClickListener {

    /**
     * Name of the private preferences file; its keys are article ids and a stored true marks an
     * entry already opened.
     */
    private static final String spName = "view_click_position";

    /**
     * Cover height and width in pixels, written by the fragment's layout listener; while both are
     * 0 the image gets zero-sized layout params.
     */
    public int itemH;
    public int itemW;
    private Context context;

    /**
     * Starts empty so getCount returns 0 before any load; setData stores the given reference, so
     * the fragment's list and this one are the same object.
     */
    private List<ViewItem.ViewData> data = new ArrayList<ViewItem.ViewData>();

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private SharedPreferences sp;

    private DisplayImageOptions firstImageOption;

    public List<ViewItem.ViewData> getData() {
        return data;
    }

    public void setData(List<ViewItem.ViewData> data) {
        this.data = data;
    }

    public CoverFlowAdapter(VisionFragment visionFragment) {
        this.context = visionFragment.getActivity();

        sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        // One day/night-dependent resource serves as the loading, empty-URI and failure
        // placeholder, fixed when the adapter is constructed.
        int viewplace = DayNightSwitchUtil.getHuabaoDetailLoadingImageResid();
        // RGB_565 uses half the memory per pixel of ARGB_8888, and with memory caching off the
        // disk cache is what lets a revisited cover reload without the network.
        firstImageOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(viewplace) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(viewplace) // 设置图片Uri为空或是错误的时候显示的图片
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .showImageOnFail(viewplace) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(false)// 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .displayer(new FadeInBitmapDisplayer(300, true, true, false))// 是否图片加载好后渐入的动画时间
                .build(); // 构建完成
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they follow the list order rather than the article.
        return position;
    }

    /**
     * Inflates a new item view on every call without using reusableView, so each
     * notifyDataSetChanged (after a resize, a new page or a mode switch) re-inflates every cover
     * and asks the loader for its image again.
     */
    @Override
    public View getCoverFlowItem(int position, View reusableView, ViewGroup parent) {
        boolean momeState = YokaConfig.pageColorState;
        final ViewItem.ViewData vd = data.get(position);
        Holder holder = new Holder();
        View view = View.inflate(context, R.layout.view_adapter_item, null);
        view.setLayoutParams(new FancyCoverFlow.LayoutParams(FancyCoverFlow.LayoutParams.WRAP_CONTENT,
                FancyCoverFlow.LayoutParams.WRAP_CONTENT));
        holder.viewImage = (ImageView)view.findViewById(R.id.view_mage);
        holder.viewImage.setLayoutParams(new RelativeLayout.LayoutParams(itemW, itemH));

        // FIT_XY stretches the bitmap to exactly itemW by itemH regardless of its own aspect
        // ratio.
        holder.viewImage.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.viewImage.setAdjustViewBounds(true);
        holder.viewTitle = (TextView)view.findViewById(R.id.view_title);
        holder.viewNewTg = (ImageView)view.findViewById(R.id.view_new_tag);
        holder.flow_ll = (LinearLayout)view.findViewById(R.id.flow_ll);
        view.setTag(holder);
        holder.viewTitle.setTextColor(context.getResources().getColor(R.color.club_sub_night));
        holder.viewTitle.setText(vd.getShortTitle());
        // Reads the global night flag captured at the top, so a rebind after a mode switch
        // recolours each cover's background.
        int id = momeState ? R.color.root_view_background_color_night : R.color.root_view_background_color;
        holder.flow_ll.setBackgroundColor(context.getResources().getColor(id));
        YokaLog.e("-------" + position, Url.buildImageUrl(vd.getImage(), -1));
        imageLoader.displayImage(Url.buildImageUrl(vd.getImage(), -1), holder.viewImage, firstImageOption);
        // This only hides the tag; an id with no stored true leaves the tag as it was inflated.
        boolean isShow = sp.getBoolean(vd.getId(), false);
        if (isShow) {
            holder.viewNewTg.setVisibility(View.GONE);
        }
        return view;
    }

    class Holder {
        private ImageView viewImage;
        private TextView viewTitle;
        private ImageView viewNewTg;
        private LinearLayout flow_ll;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The id string is sent as text and also parsed to int for channelID and Data.id, so a
        // non-numeric id throws NumberFormatException before the activity starts.
        intent.putExtra("article_id", getData().get(position).getId());
        intent.putExtra("channelID", Integer.parseInt(getData().get(position).getId()));

        Data data = new Data();
        data.setTitle(getData().get(position).getTitle());
        data.setCreateTime(getData().get(position).getArticleTime());
        data.setImage(getData().get(position).getImage());
        data.setId(Integer.parseInt(getData().get(position).getId()));
        intent.putExtra("data", data);
        intent.setClass(context, DefaultScanPictorialActivity.class);
        context.startActivity(intent);
        // commit writes synchronously, so the mark is stored before the tag is hidden on the
        // tapped view, and later rebinds keep it hidden through the preference check.
        sp.edit().putBoolean(getData().get(position).getId(), true).commit();
        view.findViewById(R.id.view_new_tag).setVisibility(View.GONE);
    }

    /**
     * ImageLoader.getInstance is a process-wide singleton, so this drops cached bitmaps for every
     * screen that uses it.
     */
    public void clearMemary() {
        imageLoader.clearMemoryCache();
    }

}
