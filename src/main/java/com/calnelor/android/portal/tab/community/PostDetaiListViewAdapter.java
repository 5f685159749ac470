/*
 * An adapter that feeds a ListView with the rows of a post detail, where each PdPost row is an
 * image, a plain text block or an author header with level, floor number, time, body text and
 * avatar. getView picks one of three layouts from the row's item type. When no recycled view is
 * given, it inflates that layout, colors it for day or night mode and stores its child views in a
 * ViewHolder tag. It then binds the row's data on every call. Images and avatars load
 * asynchronously through the shared ImageLoader, using the two option sets built in initOption.
 * Floor numbers depend on the page value the caller sets.
 */
package com.calnelor.android.portal.tab.community;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calnelor.android.portal.bean.PdPost;
import com.calnelor.android.portal.constant.Url;
import com.calnelor.android.portal.util.BitmapUtil;
import com.calnelor.android.portal.util.DayNightSwitchUtil;
import com.calnelor.android.portal.util.DeviceInfoUtil;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Each row's view type is the PdPost item type itself, so item types must be IMAGE, TEXT or NORMAL
 * (0 to 2) to match getViewTypeCount.
 */
public class PostDetaiListViewAdapter extends BaseAdapter {

    /**
     * The list starts empty, so getCount returns 0 until setList supplies data.
     */
    private List<PdPost> list = new ArrayList<PdPost>();
    /**
     * This is the process-wide ImageLoader instance, so clearMm and the loads started here act on
     * state shared with the rest of the app.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private Context context;
    /**
     * Avatar rows use userIconOption and image rows use firstImageOption; both are built once in
     * the constructor through initOption.
     */
    private DisplayImageOptions userIconOption, firstImageOption;
    public static final int IMAGE = 0;
    public static final int TEXT = 1;
    public static final int NORMAL = 2;
    /**
     * imagevieww is the width in pixels that non-GIF images are stretched to, derived from the
     * screen width in the constructor.
     */
    private int screenw, screenh, imagevieww;
    private Drawable drawable;

    public PostDetaiListViewAdapter(Context context) {
        this.context = context;
        initOption();
        screenw = DeviceInfoUtil.getDeviceInfo(context).getScreenWidth();
        screenh = DeviceInfoUtil.getDeviceInfo(context).getScreenHeight();
        // The content width is the screen width minus the item padding on both sides, e.g. 1080 -
        // 2 * 30 = 1020 pixels.
        imagevieww = screenw
                - context.getResources().getDimensionPixelSize(
                        R.dimen.aricle_listviewitem_padding) * 2;
        YokaLog.e("imagevieww", imagevieww + "");

    }

    /**
     * ListView uses this value to hand back only a view of the same layout as convertView, which
     * is why getView can trust the holder fields for that type.
     */
    @Override
    public int getItemViewType(int position) {
        return list.get(position).getItemType();
    }

    /**
     * This must stay at least as large as the highest item type plus one, or ListView's recycler
     * fails on an out-of-range type.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Page is treated as 1-based in the floor calculation: page 1 gives an offset of 0, page 2 an
     * offset of 20.
     */
    private int page;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public List<PdPost> getList() {
        return list;
    }

    /**
     * This keeps the caller's list reference rather than copying it, so later changes to that list
     * show up in the adapter's rows.
     */
    public void setList(List<PdPost> list) {
        this.list = list;
        YokaLog.e("---------lisy", list.toString());
    }

    /**
     * Both option sets show a placeholder while loading, for an empty URI and on failure. They
     * keep images on disc but not in memory, honor EXIF orientation and fade images in over 300
     * ms.
     */
    private void initOption() {
        int place=R.drawable.login_icon_normal;
        userIconOption = new DisplayImageOptions.Builder().showImageOnLoading(place)
                .showImageForEmptyUri(place)
                .showImageOnFail(place).cacheInMemory(false)

                .cacheOnDisc(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300, true, true, false))
                .build();

        // The image-row placeholder comes from DayNightSwitchUtil and is read only once, when the
        // adapter is constructed.
        int viewplace = DayNightSwitchUtil.getDetailLoadingImageResid();

        // RGB_565 halves the memory per pixel against ARGB_8888 for the large post images, at the
        // cost of alpha.
        firstImageOption = new DisplayImageOptions.Builder().showImageOnLoading(viewplace)
                .showImageForEmptyUri(viewplace).bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(viewplace).cacheInMemory(false)
                .cacheOnDisc(true).considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300, true, true, false))

                .build();
    }

    /**
     * A null list is treated as empty here, though getItem and getView index the list directly.
     */
    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The row position doubles as its id, so ids are not stable across changes to the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * getView works in two phases. The first builds and colors a view only when none is recycled.
     * The second binds this row's data every time, because a recycled view still holds another
     * row's content.
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PdPost pdpost = list.get(position);
        YokaLog.e("--getPost_content-", pdpost.getPost_content());
        int type = getItemViewType(position);
        ViewHolder holder;
        // Night mode is read when a view is inflated, so text and line colors are set only at
        // inflation; recycled views keep the colors they were built with.
        boolean nightMode = YokaConfig.pageColorState;

        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
            case IMAGE:
                convertView = View.inflate(context, R.layout.postdetail_image,
                        null);
                holder.image = (ImageView) convertView
                        .findViewById(R.id.post_image);

                break;

            case TEXT:
                convertView = View.inflate(context, R.layout.postdetail_text,
                        null);
                holder.post_text = (TextView) convertView
                        .findViewById(R.id.post_text);

                if (type == TEXT) {
                    if (nightMode) {
                        holder.post_text.setTextColor(context.getResources()
                                .getColor(R.color.post_detail_like_night));
                    } else {
                        holder.post_text.setTextColor(context.getResources()
                                .getColor(R.color.post_detail_sub_day));
                    }
                }
                break;
            case NORMAL:
                convertView = View.inflate(context,
                        R.layout.post_detail_listview_item, null);
                holder.psot_detail_user_icon = (ImageView) convertView
                        .findViewById(R.id.psot_detail_user_icon);
                holder.post_detail_user_name = (TextView) convertView
                        .findViewById(R.id.post_detail_user_name);
                holder.post_detail_name = (TextView) convertView
                        .findViewById(R.id.post_detail_name);
                holder.post_detail_louzhu = (TextView) convertView
                        .findViewById(R.id.post_detail_louzhu);
                holder.post_detail_time = (TextView) convertView
                        .findViewById(R.id.post_detail_time);
                holder.post_detail_sub = (TextView) convertView
                        .findViewById(R.id.post_detail_sub);
                holder.head_line = convertView
                        .findViewById(R.id.head_line);

                if (nightMode) {
                    holder.head_line
                            .setBackgroundResource(R.drawable.detail_line_night);
                } else {

                    holder.head_line
                            .setBackgroundResource(R.drawable.post_detail_listview_line);
                }
                if (nightMode) {

                    holder.post_detail_user_name.setTextColor(context
                            .getResources().getColor(R.color.color_elite));
                } else {
                    holder.post_detail_user_name.setTextColor(context
                            .getResources().getColor(
                                    R.color.recomend_post_name_color));
                }

                if (nightMode) {
                    holder.post_detail_name.setTextColor(context
                            .getResources().getColor(
                                    R.color.post_detail_like_night));
                } else {
                    holder.post_detail_name.setTextColor(context
                            .getResources().getColor(
                                    R.color.recomend_post_time_color));
                }
                if (nightMode) {
                    holder.post_detail_louzhu.setTextColor(context
                            .getResources().getColor(
                                    R.color.post_detail_title_night));
                } else {
                    holder.post_detail_louzhu.setTextColor(context
                            .getResources().getColor(R.color.color_black));
                }
                if (nightMode) {
                    holder.post_detail_time.setTextColor(context
                            .getResources().getColor(
                                    R.color.post_detail_like_night));
                } else {
                    holder.post_detail_time.setTextColor(context
                            .getResources().getColor(
                                    R.color.recomend_post_time_color));
                }
                if (nightMode) {
                    holder.post_detail_sub.setTextColor(context.getResources()
                            .getColor(R.color.post_detail_like_night));
                } else {
                    holder.post_detail_sub.setTextColor(context.getResources()
                            .getColor(R.color.post_detail_sub_day));
                }

                break;
            }
            // The holder is attached as the tag so that the else branch can recover the child
            // views without calling findViewById again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        switch (type) {
        case IMAGE:
            // In offline mode, either of two known image hosts in the URL is swapped for a fixed
            // host, and the URL is used as is. Online, the URL goes through Url.buildImageUrl with
            // -1 as its second argument.
            String url = pdpost.getPost_content();
            String imageReallyUrl = null;
            if (!YokaConfig.isOnline) {
                if (url.contains("http://bp1.images.example")) {
                    url = url.replace("http://bp1.images.example",
                            "http://203.0.113.10:8081");
                } else if (url.contains("http://bp2.images.example")) {
                    url = url.replace("http://bp2.images.example",
                            "http://203.0.113.10:8081");
                }
                imageReallyUrl = url;

            } else {
                imageReallyUrl = Url.buildImageUrl(url, -1);
            }

            YokaLog.e("---------", imageReallyUrl);
            // ImageViewAware is built with false, so the loader does not check the view's actual
            // measured size when choosing the decode size.
            if (imageReallyUrl != null) {
                imageLoader.displayImage(imageReallyUrl, new ImageViewAware(
                        holder.image, false), firstImageOption,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                    View view, Bitmap loadedImage) {

                                // The listener casts the view to GifImageView, so the post_image
                                // view in the image layout must be a GifImageView. GIFs are shown
                                // at natural size, centered.
                                if (imageUri.endsWith(".gif")) {
                                    GifImageView gifImageView = (GifImageView) view;
                                    gifImageView
                                            .setScaleType(ImageView.ScaleType.CENTER);

                                    GifDrawable gifFromPath;
                                    try {
                                        // A GIF is decoded again from the file the loader cached
                                        // on disc, so it animates instead of showing the single
                                        // decoded frame. This relies on disc caching being enabled
                                        // in firstImageOption.
                                        gifFromPath = new GifDrawable(
                                                ImageLoader.getInstance()
                                                        .getDiscCache()
                                                        .get(imageUri));

                                        gifImageView
                                                .setImageDrawable(gifFromPath);
                                    } catch (IOException e) {
                                        // If the cached file can't be read, the error is logged
                                        // and the static bitmap the loader already showed stays in
                                        // place.
                                        YokaLog.e(e);
                                    }

                                } else {
                                    ((GifImageView) view)
                                            .setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    // Other images fill the content width and keep their aspect
                                    // ratio. For example, a 510 x 300 bitmap with imagevieww 1020
                                    // gets scale 2.0 and a height of 600.
                                    ViewGroup.LayoutParams lp = view
                                            .getLayoutParams();
                                    lp.width = imagevieww;
                                    float scale = imagevieww * 1.0f
                                            / loadedImage.getWidth();

                                    lp.height = (int) (loadedImage.getHeight() * scale);
                                    view.setLayoutParams(lp);
                                }
                            }
                        });
            }
            break;
        case TEXT:

            // Text rows show the content with leading and trailing whitespace removed.
            holder.post_text.setText(pdpost.getPost_content().trim());

            break;
        case NORMAL:
            // A null level shows no label. An empty level shows a fixed default label instead.
            if (pdpost.getLevel() != null) {
                if (pdpost.getLevel().equals("")) {
                    holder.post_detail_name.setText("无业游民");
                } else {
                    holder.post_detail_name.setText(pdpost.getLevel());
                }

            } else {
                holder.post_detail_name.setText("");
            }
            holder.post_detail_user_name.setText(pdpost.getUsername());
            holder.post_detail_time.setText(pdpost.getDateline());
            // Each page holds 20 floors, so the offset converts a page-local index to a
            // thread-wide one.
            int offset = (getPage() - 1) * 20;
            // An index of -100 leaves the floor label untouched.
            if (pdpost.getIndex() != -100) {
                // Thread index 0 gets the fixed first-floor label. Any other index is shown
                // 1-based with the floor suffix; for example, page 2, index 3 gives 3 + 20 + 1 =
                // 24.
                if ((pdpost.getIndex() + offset) == 0) {
                    holder.post_detail_louzhu.setText("楼主");
                } else {
                    holder.post_detail_louzhu.setText(pdpost.getIndex() + offset
                            + 1 + "楼");
                }
            }

            // The emptiness check runs before trimming, so whitespace-only content keeps the view
            // visible but blank.
            if (!pdpost.getPost_content().equals("")) {
                holder.post_detail_sub.setVisibility(View.VISIBLE);
                holder.post_detail_sub.setText(pdpost.getPost_content().trim());
            } else {
                holder.post_detail_sub.setVisibility(View.GONE);
            }
            // With no avatar URL, the icon is not loaded for this row; it shows the placeholder.
            if (pdpost.getAvatar() != null) {

                // The avatar is loaded with the disc-only options and then replaced by a
                // rounded-corner copy made by BitmapUtil.toRoundCorner.
                imageLoader.displayImage(pdpost.getAvatar(),
                        new ImageViewAware(holder.psot_detail_user_icon, false), userIconOption,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                    View view, Bitmap loadedImage) {
                                YokaLog.e("---------",
                                        "---------------onLoadingComplete");
                                ImageView imageview = (ImageView) view;
                                imageview
                                        .setImageDrawable(new BitmapDrawable(
                                                BitmapUtil
                                                        .toRoundCorner(loadedImage)));

                            }
                        });
            } else {
                // Cancelling first stops a load started for the row this view showed before from
                // landing on the placeholder later.
                imageLoader.cancelDisplayTask(holder.psot_detail_user_icon);
                holder.psot_detail_user_icon.setImageResource(R.drawable.login_icon_normal);
            }
            break;
        }
        return convertView;
    }

    /**
     * The holder caches the child views of whichever of the three layouts was inflated; fields for
     * the other two layouts stay null.
     */
    class ViewHolder {
        ImageView image; // 图片
        TextView post_text;
        public ImageView psot_detail_user_icon;
        TextView post_detail_user_name, post_detail_name, post_detail_louzhu,
                post_detail_time, post_detail_sub;
        public View head_line;
    }

    /**
     * This clears the shared loader's memory cache; the option sets here already skip memory
     * caching, so their images are kept only on disc.
     */
    public void clearMm() {
        imageLoader.clearMemoryCache();
    }

}
