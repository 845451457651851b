/*
 * Single shared entry point the game uses to show and remove icon ads. initIconAds stores the
 * activity and container, reads the online config for the ads, has IconAdsHelper parse it, check
 * for updates and download the ad data, and only then marks itself ready. loadAndShowIconAds
 * checks readiness and network, gets an item for the slot, builds an IconAdsView and posts
 * attaching it to the UI thread. ICON views get a positive handle that removeIconAds takes later;
 * INTERS views, like failures, return 0.
 */
package com.weltaria.game.ads.icon;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.net.NetUtil;
import com.weltaria.game.GameActHelper;
import com.weltaria.game.feed.FeedAdsGameRect;

import java.io.File;

/**
 * 游戏侧调用Icon相关逻辑
 */

public class IconAdsViewHelper {
    public static final int ICON = 0;
    public static final int INTERS = 1;
    private Activity mActivity;
    private FrameLayout mLayout = null;
    /**
     * Maps handles to shown ICON views; each initIconAds replaces it, so handles from an earlier
     * init no longer resolve.
     */
    private SparseArray<IconAdsView> relativeLayoutArray = null;
    private static IconAdsViewHelper instance;
    private static Object lock = new Object();
    private IconAdsHelper beanHelper;
    private boolean isInit = false;
    //在线参数Key
    private static final String OnlineParameKey = "DBTNewFeedIconInfo";

    public static IconAdsViewHelper getInstance(){
        if(instance == null){
            synchronized (lock){
                if(instance == null){
                    instance = new IconAdsViewHelper();
                }
            }
        }
        return instance;
    }

    public void initIconAds(Activity act, FrameLayout layout){
        // Cleared first and set only after downloadAdsData returns, so if any step throws,
        // canLoadAds keeps rejecting calls.
        isInit = false;
        this.mActivity = act;
        this.mLayout = layout;
        this.relativeLayoutArray = new SparseArray<IconAdsView>();
        String config = BaseActivityHelper.getOnlineConfigParams(OnlineParameKey);
        beanHelper = new IconAdsHelper(act.getApplication());
        beanHelper.parseOnlineParmas(config);
        beanHelper.checkUpdate();
        //下载配置中全部的广告数据
        beanHelper.downloadAdsData();
        isInit = true;
    }

    private static final String TAG = "DBT-IconAdsView";

    /**
     * Static counter, pre-incremented so the first handle is 1 and 0 can mean "nothing shown"; it
     * is not reset by initIconAds.
     */
    private static int viewTag;

    /**
     * 加载并展示广告位
     * @param name 游戏分析中的广告名,同时也是广告位标识
     * @param type 广告位类型 ICON = 0;INTERS = 1;
     */
    public int loadAndShowIconAds(final String name,final int type,int x, int y, int w, int h) {
        log("游戏调用：加载并展示"+name+"广告位,类型为:"+type+",位置为:"+x+","+y+","+w+","+h);
        // Per-slot folder under the external cache dir, passed to the view as the root for the
        // downloaded file names.
        final String path = GameActHelper.getExternalCacheDirPathStatic() + name + File.separator;
        if(!canLoadAds(name,type)){
            log("条件不符合，不允许展示");
            return 0;
        }
        final IconAdsBeanInfo item = beanHelper.getShowAds(name,type);

        if (item != null) {
            final IconAdsView r = new IconAdsView(mActivity,type);
            final FeedAdsGameRect rect = new FeedAdsGameRect(name,x,y,w,h);
            // The view is built and its bitmaps decoded on the calling thread; only attaching it
            // to mLayout is posted to the UI thread.
            boolean adsShown = r.loadAndShow(item, rect, path);
            if(adsShown) {
                log(name+"广告位，" + item.toString() + "展示成功");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout.LayoutParams lpara = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        mLayout.addView(r, lpara);
                    }
                });
                // Only ICON views stay removable by handle; an INTERS view is closed through its
                // own close button.
                if(type == ICON) {
                    viewTag++;
                    relativeLayoutArray.put(viewTag, r);
                    return viewTag;
                }
            }
        } else {
            log("广告元素为空，本次不展示");
        }
        return 0;
    }

    /**
     * 移除某一个广告位展示
     */
    public void removeIconAds(final String name, final int index) {
        final IconAdsView view = relativeLayoutArray.get(index);
        if (view != null) {
            // Removed on the calling thread, the one that puts handles in loadAndShowIconAds, as
            // SparseArray is not thread-safe.
            relativeLayoutArray.remove(index);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    log(name+"广告位开始移除，下标:"+index);
                    // Hidden first, then detached from whatever parent holds it, so it disappears
                    // even if it has no parent.
                    view.setVisibility(View.GONE);
                    if (view.getParent() != null) {
                        if (view.getParent() instanceof ViewGroup) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                    }
                }
            });
        }else{
            log(name + "广告位未找到需要移除的对象："+index);
        }
    }

    /**
     * 是否能继续展示广告
     */
    private boolean canLoadAds(String name,int type){
        // Conditions are checked in this order, and the first one that fails logs and rejects the
        // call.
        // isInit comes first: before initIconAds there is no activity to ask for the network.
        if(!isInit){
            log("未初始化，不能展示");
            return false;
        }
        if(!NetUtil.isConnectingNet(mActivity.getApplicationContext())){
            log("无网络连接，不能展示");
            return false;
        }
        if(beanHelper == null){
            log("beanHelper未初始化，不能展示");
            return false;
        }

        // The bean helper decides whether the slot name is known and has any ads configured.
        if(!beanHelper.canLoadAds(name)){
            log("没有找到当前广告位或者当前广告位未配置广告");
            return false;
        }

        return true;
    }

    private final static void log(String info){
        UserApp.LogD(TAG,info);
    }
}
