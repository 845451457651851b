/*
 * Downloads a list of images one after another and writes each one to disk as a PNG file. Each
 * list entry pairs a target file path with an image URL. startDownload hands a task to the app's
 * shared thread pool, and that task issues the first Volley image request. The success and error
 * callbacks each advance a shared index and request the next entry, so only one request is in
 * flight at a time and a failed download does not stop the rest.
 */
package com.weltaria.game.ads.icon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.weltaria.common.UserApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

@SuppressWarnings("rawtypes")
public class AnsyRequestIconAds {
	private Context ctx;

	public AnsyRequestIconAds(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * If the app has no thread pool, the task is built but never run. The list must hold at least
	 * one entry, because run reads the entry at index 0.
	 */
	public void startDownload(List<String[]> downloadInfo) {
		ExecutorService threadPool = UserApp.curApp().getThreadPool();
		SyncTask task = new SyncTask(downloadInfo);
		if (threadPool != null)
			threadPool.execute(task);
	}

	private class SyncTask extends TimerTask {
		private List<String[]> downloadInfo;
		/**
		 * Position of the entry being downloaded; only the Volley callbacks advance it, and only
		 * after the previous request has ended.
		 */
		private int index;

		public SyncTask(List<String[]> downloadInfo) {
			this.downloadInfo = downloadInfo;
			index = 0;
		}

		@Override
		public void run() {
			download(downloadInfo.get(index));
		}

		private void download(String[] data) {
			// A null entry, or one with fewer than two strings, returns here without advancing the
			// index, so later entries are not requested.
			if (data != null && data.length >= 2) {
				final String path = data[0];
				final String url = data[1];
				log("开始下载：" + url);
				try {
					Response.Listener listener = new Response.Listener<Bitmap>() {
						@Override
						@SuppressLint("NewApi")
						public void onResponse(Bitmap response) {
							log("下载成功：" + url+",即将保存到:"+path);
							saveToSdcard(response, path);
							// The next entry starts only while index is below the last position:
							// with three entries, index goes 0, 1, 2, and the callback at index 2
							// ends the chain.
							if(index < downloadInfo.size()-1){
								index++;
								download(downloadInfo.get(index));
							}
						}
					};

					Response.ErrorListener errorListener = new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							log("下载失败：" + url);
							if(index < downloadInfo.size()-1){
								index++;
								download(downloadInfo.get(index));
							}
						}
					};
					// Width and height of 0 tell Volley not to scale the image; RGB_565 uses two
					// bytes per pixel and drops alpha.
					ImageRequest req = new ImageRequest(url, listener, 0, 0,
							ImageView.ScaleType.CENTER, Bitmap.Config.RGB_565, errorListener);
					// Each attempt waits 5000 ms with up to three retries; a backoff multiplier of
					// 1.0 keeps every timeout at 5000 ms.
					req.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
					VolleySingleton.getInstance(ctx).addToRequestQueue(req);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		private void saveToSdcard(Bitmap bitmap, String path_fileName) {
			try {
				File file = new File(path_fileName);
				if (!file.exists()) {
					// Parent directories are created only for a new file; an existing file is
					// overwritten by the stream below.
					file.getParentFile().mkdirs();
					file.createNewFile();
				}
				try (FileOutputStream out = new FileOutputStream(file)) {
					// PNG is lossless, so the quality value 60 does not change the output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 60, out);
					out.flush();
				}
				log("保存成功：" + path_fileName);
			} catch (IOException e) {
				log("保存失败：" + path_fileName);
				e.printStackTrace();
			}
		}
	}

	private static final void log(String msg) {
	}
}
