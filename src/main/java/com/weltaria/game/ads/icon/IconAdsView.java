/*
 * Shows one locally stored ad image inside this RelativeLayout and handles taps on it. In ICON
 * mode a small icon is placed at the rect's position, and tapping it opens a centred full picture
 * over a dimmed background, or goes straight to the click-through if the picture cannot be
 * decoded. In INTERS mode the picture overlay is shown at once. Both images are decoded from files
 * under adsRootPath. A click-through tries each deep link first and falls back to opening actUrl.
 * adsBeanInfo and rect are stored by loadAndShow and read later by the click handlers and by
 * trackAds, so loadAndShow must run before any tap.
 */
package com.weltaria.game.ads.icon;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.game.R;
import com.weltaria.game.feed.FeedAdsGameRect;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * Icon广告位展示界面
 */

public class IconAdsView extends RelativeLayout {
    private Context ctx;
    private ImageView iconView;
    private ImageView picView;
    private IconAdsBeanInfo adsBeanInfo;

    public static final String TAG = "DBT-IconAdsView";
    private FeedAdsGameRect rect;

    /**
     * Chooses the display mode in loadAndShow; a value other than ICON or INTERS shows nothing and
     * returns false.
     */
    private int type;
    //ImageView 的 id，防止后续的按钮的定位被打乱
    public static final int VIEW_ID_PIC = 1000;

    public IconAdsView(Context context, int type) {
        super(context);
        this.ctx = context;
        this.type = type;
    }

    /**
     * Keeps item and rect even when one is null, so trackAds and clicks use the last values
     * passed. This returns true only when the ICON bitmap, or the INTERS picture, decoded and its
     * view was added.
     */
    public boolean loadAndShow(IconAdsBeanInfo item, FeedAdsGameRect rect, final String adsRootPath) {
        this.adsBeanInfo = item;
        this.rect = rect;
        // The fields are assigned before this check, so a null item also makes later trackAds
        // calls do nothing.
        if(item == null || rect == null){
            return false;
        }
        log("开始展示"+rect.name+"广告位，"+item.toString());

        //icon广告类型
        if (this.type == IconAdsViewHelper.ICON) {
            iconView = new ImageView(ctx);
            Bitmap iconBm = getLoacalBitmap(item.getDownloadFileName(adsRootPath, item.getIcon()));
            // An unreadable icon file aborts before anything is added or tracked.
            if(iconBm == null){
                return false;
            }
            iconView.setAdjustViewBounds(true);
            iconView.setScaleType(ImageView.ScaleType.FIT_XY);
            iconView.setImageBitmap(iconBm);

            // Size and position come straight from rect in pixels, as margins from this layout's
            // top-left corner.
            RelativeLayout.LayoutParams lpara = new LayoutParams(rect.width,rect.height);
            lpara.leftMargin = rect.left;
            lpara.topMargin = rect.top;

            iconView.setLayoutParams(lpara);

            this.addView(iconView);

            iconView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    log("点击ICON");
                    //点击icon附在一张大图
                    if (!drawPicAdsView(adsRootPath)) {
                        clickAds();
                    } else {
                        trackAds(rect.name,"dianji");
                    }
                }
            });
            trackAds(rect.name,"zhanshi");
            return true;
        } else if (this.type == IconAdsViewHelper.INTERS) {
            //附加
            boolean shown = drawPicAdsView(adsRootPath);
            // The show event is sent even when the picture failed to load and false is returned.
            trackAds(rect.name,"zhanshi");
            return shown;
        }
        return false;
    }

    private boolean drawPicAdsView(String adsRootPath) {
        // picView is replaced on each call, so the close button only ever removes the most
        // recently added picture.
        picView = new ImageView(ctx);
        Bitmap picBm = getLoacalBitmap(adsBeanInfo.getDownloadFileName(adsRootPath, adsBeanInfo.getPic()));
        if (picBm == null) {
            return false;
        }
        picView.setImageBitmap(picBm);
        picView.setAdjustViewBounds(true);
        picView.setId(VIEW_ID_PIC);
        picView.setScaleType(ImageView.ScaleType.FIT_XY);
        picView.setPadding(0, 0, 0, 0);

        int picWidth = picBm.getWidth(); //获取位图的宽
        int picHeight = picBm.getHeight();

        int screenWidth = BaseActivityHelper.getScreenWidth(ctx);
        int screenHeight = BaseActivityHelper.getScreenHeight(ctx);
        double maxWidthRate = 0.8d;
        double maxHeightRate = 0.8d;
        int screenMaxWidth = (int) (maxWidthRate * screenWidth);
        int screenMaxHeight = (int) (maxHeightRate * screenHeight);

        // Fits the picture into 80% of the screen, scaling by width first and by height if the
        // result is too tall. On a 1080x1920 screen the bounds are 864x1536: a 400x300 picture
        // gets scale 2.16 and 864x648, while a 300x1000 picture would be 2880 tall, so it gets
        // scale 1.536 and 460x1536.
        float scale = screenMaxWidth / ((float) picWidth);
        if (!(scale * picHeight < screenMaxHeight)) {
            scale = screenMaxHeight / ((float) picHeight);
        }

        int realWidth = (int) (scale * picWidth);
        int realHeight = (int) (scale * picHeight);
        RelativeLayout.LayoutParams picLayoutParams = new RelativeLayout.LayoutParams(realWidth, realHeight);
        picLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        picLayoutParams.setMargins(0, 0, 0, 0);
        picView.setLayoutParams(picLayoutParams);

        picView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                log("点击大图");
                clickAds();
            }
        });
        this.addView(picView);
        // Translucent black dims the content behind the picture; the close button restores
        // transparency.
        this.setBackgroundColor(0xb0000000);
        // The button is laid out relative to the picture's id, which is why VIEW_ID_PIC is set
        // above.
        addCloseButton(this.picView);
        return true;
    }

    private void clickAds() {
        UserApp.setAllowShowInter(false);
        String tag = rect.name;
        String adName = adsBeanInfo.getTitle();
        int total = adsBeanInfo.getUserTotal(tag);
        // With title "A" and a total of 3 the id is "A_zhanshi3_tiaozhuan".
        String eventId = adName + "_zhanshi"+ total + "_tiaozhuan";
        BaseActivityHelper.onEvent(tag, eventId);

        List<String> deepLinkList = adsBeanInfo.getDpUrl();
        int deepLinkResult = 0;
        if (deepLinkList != null && deepLinkList.size() > 0) {
            //尝试用deeplink 打开，只要有一个Dp链接跳转成功，就退出
            for (int index = 0; index < deepLinkList.size(); index++) {
                String link = deepLinkList.get(index);
                deepLinkResult = deepLink(ctx, link);
                if (deepLinkResult == 1) {
                    //跳转到deeplink,不再使用内部浏览器
                    String linkPrefix = getDeeplinkUrlPerfix(link);
                    trackAds(tag, "tiaozhuan_" + linkPrefix);
                    break;
                }
            }
        }
        // Covers an empty or null list as well as links that were skipped (0) or failed (2);
        // nothing happens if actUrl is also empty.
        if (deepLinkResult != 1) {
            //deeplink未打开成功
            log("点击大图, deeplink打开结果" + deepLinkResult + "，即将判断是否使用内部浏览器打开");
            if (!TextUtils.isEmpty(adsBeanInfo.getActUrl())) {
                trackAds(rect.name, "tiaozhuan0");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adsBeanInfo.getActUrl()));
                ctx.startActivity(intent);
            }
        }
    }


    private String getDeeplinkUrlPerfix(String url) {
        String result = url.substring(0, Math.min(10, url.length()));
        if (url.contains(":")) {
            result = url.split(":")[0];
        }
        if (result.contains(".")) {
            result = result.replace(".", "_");
        }
        if (result.contains(":")) {
            result = result.replace(":", "");
        }
        if (result.contains("/")) {
            result = result.replace("/", "");
        }
        return result;
    }

    /**
     * 加载本地图片
     */
    private Bitmap getLoacalBitmap(String url) {
        File file = new File(url);
        // Reads the file through a content URI from the helper rather than a direct file stream.
        Uri imageUri = BaseActivityHelper.getFileUri(ctx, file);
        ContentResolver resolver = ctx.getContentResolver();
        try (InputStream in = resolver.openInputStream(imageUri)) {
            // Returns null when the data cannot be decoded as an image, just as the catch does for
            // a missing or unreadable file.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            log("Exception");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns 0 for an empty link or one starting with "http" or "ftp", 1 once an activity was
     * started, and 2 when parsing or starting threw.
     */
    public static int deepLink(Context context, String linkurl) {
        if (linkurl == null || linkurl.length() == 0)
            return 0;
        if (linkurl.startsWith("http")|| linkurl.startsWith("ftp")) {
            return 0;
        }

        try {
            log("使用Deeplink:" + linkurl);
            Intent intent = Intent.parseUri(linkurl, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Clearing component and selector leaves only the parsed action, data and the
            // browsable category to decide which activity handles the link.
            intent.setComponent(null);
            intent.setSelector(null);
            context.startActivity(intent);
            return 1;
        } catch (Exception e) {
        e.printStackTrace();
        return 2;
        }
    }

    protected void addCloseButton(View v) {
        Drawable drawableNormal = ctx.getResources().getDrawable(R.drawable.ic_ad_close);

        final Button closeImage = new Button(ctx);
        closeImage.setBackgroundDrawable(drawableNormal);
        closeImage.setPadding(0, 0, 0, 0);
        closeImage.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                log("点击关闭按钮");
                // The parent checks keep a second tap from removing views that are already gone;
                // the icon view itself stays.
                if (IconAdsView.this.picView != null && IconAdsView.this.picView.getParent() != null) {
                    removeView(picView);
                    setBackgroundColor(Color.TRANSPARENT);
                }
                if (closeImage != null && closeImage.getParent() != null) {
                    removeView(closeImage);
                }
            }
        });
        RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeLayoutParams.addRule(RelativeLayout.ALIGN_TOP, v.getId());
        closeLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, v.getId());
        int closeMargin = CommonUtil.dip2px(ctx, 4.0f);
        closeLayoutParams.setMargins(0, closeMargin, closeMargin, 0);
        this.addView(closeImage, closeLayoutParams);
    }

    /**
     * Every event is prefixed with the ad title, so "dianji" for title "A" is sent as "A_dianji".
     */
    public void trackAds(String tag,String eventId) {
        if(adsBeanInfo == null){
            return;
        }
        BaseActivityHelper.onEvent(tag,adsBeanInfo.getTitle()+"_"+eventId);
    }

    private final static void log(String info){
        UserApp.LogD(TAG,info);
    }
}
