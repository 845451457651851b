/*
 * Holds one ad slot's settings and the ads it rotates through, and picks which ad to show next.
 * loadAdsShowInfo must run first: it reads the last show time from shared preferences, and when a
 * new local day has begun it clears that time and every ad's daily counter. getShowAds then
 * enforces the minimum gap between shows. It picks the eligible ad with the lowest daily count,
 * records the show in the counters and the stored time, and remembers the ad for repeat calls.
 */
package com.weltaria.game.ads.icon;

import android.content.Context;

import com.weltaria.common.UserApp;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class IconAdsBean {
	public List<IconAdsBeanInfo> adsList;
	public String adsKey;
	public int verion;
	public int show_interval;
	/**
	 * Seconds since the epoch of this slot's last show, mirrored under the key ending in
	 * "_last_show_time"; 0 means no show since the last day change.
	 */
	private int lastShowTime;
	/**
	 * The ad most recently returned, handed out again for type 0 while the gap has not yet passed.
	 */
	private IconAdsBeanInfo currentInfo;
	
	public IconAdsBean(String _adsKey, int _verion, int _show_interval,List<IconAdsBeanInfo> _adsList) {
		adsKey = _adsKey;
		verion = _verion;
		show_interval = _show_interval;
		adsList = _adsList;
	}

	
	/**
	 * 载入本应用广告信息
	 */
	public void loadAdsShowInfo(Context ctx) {
		//从SP中读取;
		String spKey = IconAdsHelper.SP_KEY_LOCAL_PARAMS +"_"+adsKey;
		lastShowTime = UserApp.curApp().getSharePrefParamIntValue(spKey + "_last_show_time", 0);
		
		//判断是否跨天，跨天重置所有广告的用户每日展示次数
		int currentTime = (int) (new Date().getTime()/1000);
		// Days are counted on the local calendar, so a show at 23:00 and a load at 08:00 the next
		// day are one day apart.
		TimeZone zone = TimeZone.getDefault();
		// Each instant is shifted by its zone offset and divided by 86400000 ms to give a local
		// day number; the gap in days is the difference of the two day numbers.
		int intervalDay = (int) ((currentTime*1000L+zone.getOffset(currentTime*1000L))/86400000L
				- (lastShowTime*1000L+zone.getOffset(lastShowTime*1000L))/86400000L);
		if(intervalDay>=1){
			log("跨天");
			lastShowTime = 0;
			UserApp.curApp().setSharePrefParamIntValue(spKey + "_last_show_time", 0);
			
			//用户重置本应用的用户每日展示总次数
			if (adsList != null && adsList.size() > 0) {
				for (IconAdsBeanInfo info : adsList) {
					info.resetUserDayCount(adsKey);
				}
			}
		}
		log(String.format(Locale.ENGLISH, "更新广告信息,上一次展示时间：%d,  间隔天数:%d", lastShowTime,intervalDay));
	}

	/**
	 * 获取当前可以显示的广告
	 */
	public IconAdsBeanInfo getShowAds(int type) {
		log("开始获取将要展示的广告");
		int currentTime = (int) (new Date().getTime()/1000);
		log("时间间隔限制, 最小间隔时间:"+show_interval+",当前间隔时间:"+(currentTime-lastShowTime));
		// With show_interval 60 and a last show at 1000, a call at 1059 fails this test and a call
		// at 1060 passes.
		if (currentTime-lastShowTime>=show_interval) {
			if (adsList != null && adsList.size() > 0) {
				log("广告每天展示次数升序排序结束【前前前】的广告列表");
				for (IconAdsBeanInfo info : adsList) {
					log(info.toString()+"当前展示次数:"+info.getUserDayCount(adsKey)+",总展示次数:"+info.getUserTotal(adsKey));
				}
				
				int index = -1;
				// 999 marks "none found", so an ad whose daily count is 999 or more is never
				// chosen.
				int minSize = 999;
				for (int i = 0; i < adsList.size(); i++) {
					IconAdsBeanInfo item = adsList.get(i);
					int userCount = item.getUserDayCount(adsKey);
					// Strict less-than keeps the earlier ad on ties: daily counts 2, 1, 1 pick the
					// second ad, if it passes canShowAds.
					if (userCount < minSize && item.canShowAds(adsKey,type)) {
						index = i;
						minSize = userCount;
					}
				}
				if (index != -1 && index < adsList.size() && minSize != 999) {
					IconAdsBeanInfo result = adsList.get(index);
					result.addUserDayCount(adsKey);
					result.addUserTotal(adsKey);
					
					 //更新最后一次的显示时间;
					lastShowTime = currentTime;
					String spKey = IconAdsHelper.SP_KEY_LOCAL_PARAMS +"_"+adsKey;
					UserApp.curApp().setSharePrefParamIntValue(spKey + "_last_show_time", lastShowTime);
					
					currentInfo = result;
					log(result.toString() + "即将展示");
					return result;
				}
			}
		}else if(type==0&&currentInfo!=null){
			log("间隔时间未到，不展示广告");
			return currentInfo;
		}
		return null;
	}

	/**
	 * 打印日志
	 */
	private final void log(String message) {
		UserApp.LogD("DBT-IconAdsView", adsKey+"广告, " + message);
	}
}
