/*
 * A manual run of the game. It reads a config file, a slot and a show type from system properties,
 * then starts GameAct with that config. It waits until every non-empty icon and picture of the
 * slot is saved. It then shows the slot at 20,20 with size 96x96 and prints the handle, the game
 * layout's view tree and the saved files.
 */
package com.weltaria.game.ads.icon;

import static com.weltaria.game.ads.icon.IconAdsTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elbetix.cross.linkwords.GameAct;
import com.weltaria.game.GameActHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the game as Android would and shows a slot as the game's code would call it. Not part of
 * the plain test run: mvn -q test -Dtest=StartExample -Dconfig=FILE -Dslot=NAME -Dtype=0
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("config")))));
		String slot = System.getProperty("slot");
		// The type defaults to 0 when the property is absent.
		int type = Integer.parseInt(System.getProperty("type", "0"));
		GameAct act = startGame(config);

		List<File> images = new ArrayList<File>();
		JSONArray ads = config.getJSONObject(slot).getJSONArray("list");
		for (int i = 0; i < ads.length(); i++) {
			for (String key : new String[] {"icon", "pic"}) {
				// An ad with an empty icon or pic has nothing to wait for, so that image is left
				// out.
				if (ads.getJSONObject(i).getString(key).length() > 0) {
					images.add(imageFile(slot, ads.getJSONObject(i).getString(key)));
				}
			}
		}
		awaitFiles(images.toArray(new File[0]));

		int handle = IconAdsViewHelper.getInstance().loadAndShowIconAds(slot, type, 20, 20, 96, 96);
		// Idles the looper so that the shown view is added before the tree is printed.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("loadAndShowIconAds(" + slot + ", " + type + ", 20, 20, 96, 96) = " + handle);
		print(gameLayout(act), "");
		for (File f : new File(GameActHelper.getExternalCacheDirPathStatic(), slot).listFiles()) {
			System.out.println("saved " + f + " (" + f.length() + " bytes)");
		}
	}

	/**
	 * Prints each view's class, position and size, indenting two spaces per level of depth.
	 */
	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName() + " [" + view.getLeft() + "," + view.getTop()
				+ " " + view.getWidth() + "x" + view.getHeight() + "]");
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
