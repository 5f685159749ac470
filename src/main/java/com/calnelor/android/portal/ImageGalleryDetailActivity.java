package com.calnelor.android.portal;

/**
 * 图集 (showType 1) articles. They take the same extras ("channelID", "article_id", "data") as the
 * 画报 viewer and are shown by it: the article's pages are fetched by id and browsed as a gallery.
 */
public class ImageGalleryDetailActivity extends DefaultScanPictorialActivity {
}
