/*
 * Turns a remote JSON config into per-slot ad lists, wipes a slot's cached images when its config
 * version rises, and answers which ad a slot may show. The config maps each slot key to an object
 * with a version, a daily count, an interval and a list of ads. checkConfigModify drives the flow:
 * it parses into the shared slot list, compares versions in checkUpdate, then queues missing
 * images in downloadAdsData. Images are stored under the external cache root plus the slot key,
 * named by IconAdsBeanInfo.getDownloadFileName.
 */
package com.weltaria.game.ads.icon;

import android.content.Context;
import android.text.TextUtils;

import com.weltaria.common.UserApp;
import com.weltaria.game.GameActHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IconAdsHelper {
	/**
	 * 配置里面的SP存储key
	 */
	public static final String SP_KEY_LOCAL_PARAMS = "dbt_icon_ads";
	
	private List<IconAdsBean> iconAdslist;
	private Context ctx;
	private String rootPath;
	
	private static final String KEY_VERSION = "verion";
	private static final String KEY_TITLE = "title";
	private static final String KEY_COUNT = "day_count";
	private static final String KEY_TOTAL = "total";
	private static final String KEY_INTERVAL = "show_interval";
	private static final String KEY_LIST = "list";
	private static final String KEY_ICON= "icon";
	private static final String KEY_PIC = "pic";
	private static final String KEY_DPURL = "dpUrl";
	private static final String KEY_ACTURL = "actUrl";
	
	
	public IconAdsHelper(Context ctx) {
		this.ctx = ctx;
		iconAdslist = new ArrayList<IconAdsBean>();
		rootPath = GameActHelper.getExternalCacheDirPathStatic();
	}

	/**
	 * 下载icon广告图片
	 */
	public void downloadAdsData() {
		// Each entry pairs the local target path with the remote URL. Only non-empty images not
		// yet on disk are queued, and no downloader is created when nothing is missing.
		List<String[]> downloadInfo = new ArrayList<String[]>();
		for (IconAdsBean bean : iconAdslist) {
			List<IconAdsBeanInfo> adsList = bean.adsList;
			if (adsList != null && adsList.size() > 0) {
				for (IconAdsBeanInfo info : adsList) {
					try {
						String localPath = rootPath + bean.adsKey+File.separator;
						if (!TextUtils.isEmpty(info.getIcon())&&!info.fileExist(localPath,info.getIcon())) {
							downloadInfo.add(new String[] {info.getDownloadFileName(localPath,info.getIcon()),info.getIcon() });
						}
						if (!TextUtils.isEmpty(info.getPic())&&!info.fileExist(localPath,info.getPic())) {
							downloadInfo.add(new String[] {info.getDownloadFileName(localPath,info.getPic()),info.getPic() });
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (downloadInfo.size() > 0) {
			AnsyRequestIconAds iconAds = new AnsyRequestIconAds(ctx);
			iconAds.startDownload(downloadInfo);
		}

	}

	/**
	 * 释放所有下载的图片
	 */
	private void delDir(File dir) {
		// Removes every file under dir, recursing into subfolders, but leaves the folders
		// themselves in place. A plain file passed in is deleted directly.
		if (dir == null || !dir.exists()) {
			return;
		}
		if (dir.isFile()) {
			dir.delete();
			return;
		}
		File[] files = dir.listFiles();
		if (files == null || files.length <= 0) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				delDir(file);
			} else {
				file.delete();
			}
		}
	}

	/**
	 * 解析远程配置
	 */
	public void parseOnlineParmas(String config) {
		log("开始解析配置");
		if (config == null || config.length() == 0) {
			return;
		}
		// An empty config returns above and keeps the old list. Otherwise the list is rebuilt from
		// scratch, and a JSON error in any slot stops parsing, so only the slots added before it
		// are kept.
		iconAdslist.clear();
		try {
			JSONObject item = new JSONObject(config);
			Iterator<String> iterator = item.keys();
			while (iterator.hasNext()) {
				String adsKey = iterator.next();
				// Skips slot keys whose folder would fall outside the cache root, since each key
				// becomes a folder name.
				if (!isInsideRootPath(adsKey)) {
					continue;
				}
				JSONObject value = item.getJSONObject(adsKey);
				int verion = value.getInt(KEY_VERSION);
				int showCount = value.getInt(KEY_COUNT);
				int showInterval = value.getInt(KEY_INTERVAL);
				ArrayList<IconAdsBeanInfo> data = new ArrayList<IconAdsBeanInfo>();
				
				JSONArray arrayData = value.getJSONArray(KEY_LIST);
				String log = adsKey+"广告位，广告列表";
				if (arrayData != null && arrayData.length() > 0) {
					for (int i = 0; i < arrayData.length(); i++) {
						JSONObject adsItem = arrayData.getJSONObject(i);
						IconAdsBeanInfo newInfo = new IconAdsBeanInfo();
						newInfo.setTitle(adsItem.getString(KEY_TITLE));
						newInfo.setIcon(adsItem.getString(KEY_ICON));
						newInfo.setPic(adsItem.getString(KEY_PIC));
						// The daily limit is read per slot and copied into every ad, while total
						// is read per ad.
						newInfo.setDay_count(showCount);
						newInfo.setTotal(adsItem.getInt(KEY_TOTAL));
						
						ArrayList<String> dpUrl = new ArrayList<String>();
						JSONArray dpUrls = adsItem.getJSONArray(KEY_DPURL);
						if(dpUrls!=null&&dpUrls.length()>0){
							for(int j = 0; j < dpUrls.length(); j++) {
								dpUrl.add(dpUrls.getString(j));
							}
						}
						newInfo.setDpUrl(dpUrl);
						newInfo.setActUrl(adsItem.getString(KEY_ACTURL));
						data.add(newInfo);
						log+=","+newInfo.toString();
					}
				}
				IconAdsBean newBean = new IconAdsBean(adsKey, verion,showInterval, data);
				iconAdslist.add(newBean);
				log(log);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isInsideRootPath(String adsKey) {
		try {
			String base = new File(rootPath).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			String target = new File(rootPath + adsKey).getCanonicalPath();
			// Example with root /cache/: key "home" resolves to /cache/home and passes. "../x"
			// resolves outside the root and fails. "." resolves to /cache itself, which lacks the
			// trailing separator and fails.
			return target.startsWith(base) && target.length() > base.length();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 检查配置变化，是否需要重新下载素材
	 */
	public boolean checkConfigModify(String config) {
		// An empty list with a non-empty config returns true without parsing. A filled list with
		// an empty config is cleared and returns true. Otherwise the config is parsed, and true is
		// returned only if a version rose, after downloads are queued.
		if (iconAdslist == null || iconAdslist.size() == 0) {
			if (!TextUtils.isEmpty(config)) {
				return true;
			}
		} else {
			if (iconAdslist != null && iconAdslist.size() > 0&&TextUtils.isEmpty(config)) {
				iconAdslist.clear();
				return true;
			}
		}
		parseOnlineParmas(config);
		if(checkUpdate()){
			downloadAdsData();
			return true;
		}
		return false;
	}

	/**
	 * 检查是否更新版本
	 */
	public boolean checkUpdate() {
		boolean updateStatus = false;
		if (iconAdslist != null && iconAdslist.size() > 0) {
			for (IconAdsBean bean : iconAdslist) {
				bean.loadAdsShowInfo(ctx);
				// The version key is the prefix plus the slot key, defaulting to 0. Example:
				// stored 2 and config 3 stores 3, deletes the slot's files and reports an update.
				// Every slot is checked, with no early exit.
				String spKey = SP_KEY_LOCAL_PARAMS + "_"+ bean.adsKey ;
				int localVersion = UserApp.curApp().getSharePrefParamIntValue(spKey, 0);
				if (localVersion < bean.verion) {
					UserApp.curApp().setSharePrefParamIntValue(spKey, bean.verion);
					updateStatus = true;
					delDir(new File(rootPath+bean.adsKey));
				}
			}
		}
		return updateStatus;
	}

	/**
	 * 判断是否能加载广告
	 */
	public boolean canLoadAds(String adsKey) {
		if (iconAdslist == null || iconAdslist.size() == 0) {
			return false;
		}
		for (final IconAdsBean item : iconAdslist) {
			// A matching slot whose ad list is empty counts as not loadable, and later slots with
			// the same key are still tried.
			if (adsKey.equals(item.adsKey)) {
				if (item.adsList != null && item.adsList.size() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 获取正在展示的广告实例
	 */
	public IconAdsBeanInfo getShowAds(String adsKey,int type) {
		if (iconAdslist == null || iconAdslist.size() == 0) {
			return null;
		}
		for (final IconAdsBean item : iconAdslist) {
			if (adsKey.equals(item.adsKey)) {
				// Only the first slot with a matching key is asked, and IconAdsBean picks the ad.
				return item.getShowAds(type);
			}
		}
		return null;
	}

	/**
	 * 打印日志
	 */
	private static final void log(String message) {
		UserApp.LogD("DBT-IconAdsView",message);
	}

}
