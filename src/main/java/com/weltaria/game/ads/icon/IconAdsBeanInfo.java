/*
 * Holds one icon ad's settings from the remote config and keeps its per-user show counters in
 * shared preferences. Counters are stored under a key built from the helper's prefix, the slot key
 * and the ad title, with "_day_count" or "_total" appended. canShowAds is the check made before a
 * show. It tests the daily count, then the total count, then that the needed image is in the
 * slot's cache folder under a name derived from its URL. Callers raise the counters with
 * addUserDayCount and addUserTotal, and clear the daily one with resetUserDayCount.
 */
package com.weltaria.game.ads.icon;

import android.text.TextUtils;

import com.weltaria.common.UserApp;
import com.weltaria.common.utils.EncryptUtil;
import com.weltaria.game.GameActHelper;

import java.io.File;
import java.util.List;

public class IconAdsBeanInfo {
	public int getDay_count() {
		return day_count;
	}
	public void setDay_count(int day_count) {
		this.day_count = day_count;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getIcon() {
		return icon;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getPic() {
		return pic;
	}
	
	public void setDpUrl(List<String> dpUrl) {
		this.dpUrl = dpUrl;
	}
	public List<String> getDpUrl() {
		return dpUrl;
	}
	
	public void setActUrl(String actUrl) {
		this.actUrl = actUrl;
	}
	public String getActUrl() {
		return actUrl;
	}
	
	/**
	 * 每天最多展示次数
	 */
	private int day_count; 
	/**
	 * 总展示次数
	 */
	private int total;  //<=0表示无限制
	/**
	 * 唯一标识
	 */
	private String title;
	
	/**
	 * ico小图
	 */
	private String icon;
	
	/**
	 * 下载大图
	 */
	private String pic;
	private List<String> dpUrl;
	private String actUrl;

	private String getSPPerfix(String adsKey){
		// Two ads with the same title in one slot share counters. Example: slot "home" and title
		// "a" give "dbt_icon_ads_home_a", so the daily key is "dbt_icon_ads_home_a_day_count".
		String spKey = IconAdsHelper.SP_KEY_LOCAL_PARAMS +"_"+adsKey;
		return spKey+"_"+title;
	}
	
	
	/**
	 * 在跨天的时候重置用户每天展示次数
	 */
	public void resetUserDayCount(String adsKey) {
		String spKey = getSPPerfix(adsKey) + "_day_count";
		UserApp.curApp().setSharePrefParamIntValue(spKey, 0);
	}

	/**
	 * 用户每日展示次数递增
	 */
	public void addUserDayCount(String adsKey) {
		String spKey = getSPPerfix(adsKey) + "_day_count";
		// Reads the stored count, which defaults to 0, and writes it back plus one.
		UserApp.curApp().setSharePrefParamIntValue(spKey, getUserDayCount(adsKey)+1);
	}

	/**
	 * 获取当前展示次数
	 */
	public int getUserDayCount(String adsKey) {
		String spKey = getSPPerfix(adsKey) + "_day_count";
		return UserApp.curApp().getSharePrefParamIntValue(spKey, 0);
	}
	
	/**
	 * 判断广告是否能展示
	 * 1.每日次数限制 2.总次数限制  3.素材已下载
	 */
	public boolean canShowAds(String adsKey,int type) {
		int userCount = getUserDayCount(adsKey);
		log("每天次数限制，每天总次数:" + day_count+"，当前次数:"+userCount);
		// Passes while count < day_count. With day_count 3, counts 0 through 2 pass, giving three
		// shows a day.
		if(userCount>=day_count){
			return false;
		}
		
		if(moreThenMaxShowCount(adsKey)){
			return false;
		}
		
		// Uses the same folder layout as the helper's download path (cache root, then slot key,
		// then separator), so the files checked here are the ones it saved.
		String rootPath = GameActHelper.getExternalCacheDirPathStatic()+adsKey+File.separator;
		if(!adsFileExits(rootPath, type)){
			return false;
		}
		return true;
	}
	
	/**
	 * 判断是否超过最大展示次数
	 */
	private boolean moreThenMaxShowCount(String adsKey){
		int total_userCount = getUserTotal(adsKey);
		log("总次数限制，总次数:" + this.total+"，当前次数:"+total_userCount);
		// A total of 0 or below means no limit. Otherwise total is the most shows: total 5
		// allows counts 0 to 4.
		if(total>0&&total_userCount>=total){
			return true;
		}
		return false;
	}
	
	/**
	 * 获取当前总展示次数，不跨天使用限制
	 */
	public int getUserTotal(String adsKey) {
		String spKey = getSPPerfix(adsKey)+"_total";
		return UserApp.curApp().getSharePrefParamIntValue(spKey, 0);
	}
	/**
	 * 总次数递增
	 */
	public void addUserTotal(String adsKey) {
		String spKey = getSPPerfix(adsKey)+"_total";
		UserApp.curApp().setSharePrefParamIntValue(spKey,getUserTotal(adsKey)+1);
	}
	
	
	
	/**
	 * 判断素材图片都是否存在在卡里
	 */
	public boolean adsFileExits(String rootPath,int type){
		boolean iconResult = this.fileExist(rootPath,icon);
		boolean bigPicResult = fileExist(rootPath,pic);
		log("检查"+type+"类型广告素材，icon是否存在:"+iconResult+",大图是否存在:"+bigPicResult);
		//类型1需要大图
		if(type==1&&!bigPicResult){
		    return false;
		}
		
		//类型0需要小图
		if(type==0&&!iconResult){
			return false;
		}
		return true;
	}
	
	/**
	 * 根据url获取其图片名称
	 * @param url
	 */
	public String getDownloadFileName(String rootPath,String url){
		try {
			// The name is the MD5 string of the URL plus ".png" under rootPath. If hashing throws,
			// null is returned instead.
			return rootPath + EncryptUtil.getMD5String(url)+".png";	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 判断图片是否存在
	 */
	public boolean fileExist(String rootPath,String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		try {
			// A null path makes the File constructor throw NullPointerException, which is caught
			// and reported as a missing file.
			String path = getDownloadFileName(rootPath, url);
			File f = new File(path);
			return f.exists();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	@Override
	public String toString() {
		return title+"广告";
	}
	
	/**
	 * 打印日志
	 */
	private final void log(String message) {
		UserApp.LogD("DBT-IconAdsView", title+"广告, " + message);
	}
}
