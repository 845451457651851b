/*
 * Shared test helpers. They cover a loopback HTTP server whose PNG answers feed the ad downloads,
 * and builders for the slot and ad JSON of the online config. They also include a game start that
 * first puts that config in preferences, plus lookups for the game layout and each image's cache
 * path. server is static, so startServer must run before url is called.
 */
package com.weltaria.game.ads.icon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.elbetix.cross.linkwords.GameAct;
import com.sun.net.httpserver.HttpServer;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.EncryptUtil;
import com.weltaria.game.GameActHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

/**
 * A local image server and the game's start, as the tests use them. "/<w>x<h>.png" answers a PNG
 * of that size; any other path answers 404.
 */
final class IconAdsTestSupport {
	static HttpServer server;

	static void startServer() throws Exception {
		// Port 0 picks a free port, which url reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A matching path becomes "w h" and splits in two; other paths stay as one piece and
			// get the 404.
			String[] size = exchange.getRequestURI().getPath().replaceAll("^/(\\d+)x(\\d+)\\.png$", "$1 $2").split(" ");
			byte[] body = new byte[0];
			if (size.length == 2) {
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB), "png", png);
				body = png.toByteArray();
			}
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	static String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
	}

	static JSONObject ad(String title, String icon, String pic, int total, String actUrl, String... dpUrl) throws Exception {
		return new JSONObject().put("title", title).put("icon", icon).put("pic", pic).put("total", total)
				.put("dpUrl", new JSONArray(dpUrl)).put("actUrl", actUrl);
	}

	static JSONObject slot(int version, int dayCount, int interval, JSONObject... ads) throws Exception {
		// These keys are spelled as the config parser reads them, including verion.
		return new JSONObject().put("verion", version).put("day_count", dayCount).put("show_interval", interval)
				.put("list", new JSONArray(ads));
	}

	/** Puts the config where the online-parameter service leaves it, and starts the game. */
	static GameAct startGame(JSONObject config) {
		PreferenceManager.getDefaultSharedPreferences(UserApp.curApp()).edit()
				.putString("DBTNewFeedIconInfo", config.toString()).commit();
		// setup takes the activity through create, start and resume.
		return Robolectric.buildActivity(GameAct.class).setup().get();
	}

	static ViewGroup gameLayout(GameAct act) {
		return (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
	}

	static File imageFile(String slot, String url) throws Exception {
		// The path is <cache folder><slot>/<MD5 of the url>.png.
		return new File(GameActHelper.getExternalCacheDirPathStatic() + slot + File.separator + EncryptUtil.getMD5String(url) + ".png");
	}

	/** Runs the main looper, where Volley answers, until every file is saved. */
	static void awaitFiles(File... files) throws Exception {
		// Up to 200 rounds of 50 ms, about 10 s, idling the main looper each round so Volley's
		// responses can run.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean all = true;
			for (File f : files) {
				all &= f.exists();
			}
			if (all) {
				return;
			}
			Thread.sleep(50);
		}
		assertTrue("images not saved in time", false);
	}
}
