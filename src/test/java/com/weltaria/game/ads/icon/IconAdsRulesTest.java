/*
 * Checks IconAdsHelper's rules directly, with no server. load parses a config, runs checkUpdate,
 * then creates empty files wherever downloads would leave slot "s"'s images. After that, which ad
 * is chosen depends only on the counts kept in the app's preferences. Tests move those counts
 * through keys such as dbt_icon_ads_s_a_day_count and dbt_icon_ads_s_last_show_time. Each test
 * gets a new helper over the current UserApp.
 */
package com.weltaria.game.ads.icon;

import static com.weltaria.game.ads.icon.IconAdsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.elbetix.cross.linkwords.GameAct;
import com.weltaria.common.UserApp;
import com.weltaria.game.GameActHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The rules the icon ads rest on: caps and choice, versions, slot keys, a restored start, config
 * changes, refusals and deep links. Images are put on disk as downloads leave them; no server is needed.
 */
@RunWith(RobolectricTestRunner.class)
public class IconAdsRulesTest {
	private UserApp app;
	private IconAdsHelper helper;

	@Before
	public void setUp() {
		app = UserApp.curApp();
		helper = new IconAdsHelper(app);
	}

	/** Parses the config and writes every image of slot s, as a finished download would. */
	private void load(JSONObject config) throws Exception {
		// parseOnlineParmas comes before checkUpdate so the new version is seen. The files are
		// written after both calls, so a version rise, which deletes the slot's files, cannot
		// remove them.
		helper.parseOnlineParmas(config.toString());
		helper.checkUpdate();
		JSONArray ads = config.getJSONObject("s").getJSONArray("list");
		for (int i = 0; i < ads.length(); i++) {
			touch(imageFile("s", ads.getJSONObject(i).getString("icon")));
			touch(imageFile("s", ads.getJSONObject(i).getString("pic")));
		}
	}

	private static void touch(File f) throws Exception {
		// The slot's folder may not exist yet on a first load.
		f.getParentFile().mkdirs();
		// An empty file is enough: the choice looks only at whether the image is there, as
		// deleting "p" below shows.
		f.createNewFile();
	}

	private String showTitle(int type) {
		IconAdsBeanInfo info = helper.getShowAds("s", type);
		// null when no ad in the slot qualifies.
		return info == null ? null : info.getTitle();
	}

	@Test
	public void dayCapAndTotalCapAreTheMostShows() throws Exception {
		// A day cap of 2 with total 0 gives "a", "a", then null. Setting the day count back to 0
		// allows another show, because a total of 0 sets no cap.
		load(new JSONObject().put("s", slot(1, 2, 0, ad("a", "i", "p", 0, ""))));
		assertEquals("a", showTitle(IconAdsViewHelper.ICON));
		assertEquals("a", showTitle(IconAdsViewHelper.ICON));
		assertNull("day_count 2 gives two shows a day", showTitle(IconAdsViewHelper.ICON));

		app.setSharePrefParamIntValue("dbt_icon_ads_s_a_day_count", 0);
		assertEquals("total 0 or less sets no cap", "a", showTitle(IconAdsViewHelper.ICON));

		load(new JSONObject().put("s", slot(1, 5, 0, ad("b", "i", "p", 1, ""))));
		// "b" has a total of 1. After one show, clearing its day count still leaves it refused.
		assertEquals("b", showTitle(IconAdsViewHelper.ICON));
		app.setSharePrefParamIntValue("dbt_icon_ads_s_b_day_count", 0);
		assertNull("total 1 gives one show in all", showTitle(IconAdsViewHelper.ICON));
	}

	@Test
	public void leastShownAdThatHasItsImageIsTaken() throws Exception {
		load(new JSONObject().put("s", slot(1, 5, 0, ad("a", "i", "p", 0, ""), ad("b", "i2", "p2", 0, ""))));
		// "a" is at 1 and "b" at 0, so "b" goes first. After that both stand at 1 and the tie goes
		// to "a".
		app.setSharePrefParamIntValue("dbt_icon_ads_s_a_day_count", 1);
		assertEquals("b", showTitle(IconAdsViewHelper.ICON));
		assertEquals("ties go to the first in the list", "a", showTitle(IconAdsViewHelper.ICON));

		imageFile("s", "p").delete();
		// Putting "b" at its cap of 5 leaves only "a", whose picture was deleted, so an INTERS
		// show finds nothing.
		app.setSharePrefParamIntValue("dbt_icon_ads_s_b_day_count", 5);
		assertNull("an INTERS show needs the picture", showTitle(IconAdsViewHelper.INTERS));
	}

	@Test
	public void showIntervalKeepsTheIconAndHoldsOffTheRest() throws Exception {
		// The interval is 3600 seconds. A repeated ICON request returns the same ad without
		// counting a second show, while an INTERS request within the interval gets nothing.
		load(new JSONObject().put("s", slot(1, 5, 3600, ad("a", "i", "p", 0, ""), ad("b", "i2", "p2", 0, ""))));
		assertEquals("a", showTitle(IconAdsViewHelper.ICON));
		assertEquals("an ICON slot keeps its ad", "a", showTitle(IconAdsViewHelper.ICON));
		assertEquals(1, helper.getShowAds("s", IconAdsViewHelper.ICON).getUserDayCount("s"));
		assertNull(showTitle(IconAdsViewHelper.INTERS));
	}

	@Test
	public void dayCountsResetAfterADay() throws Exception {
		load(new JSONObject().put("s", slot(1, 1, 3600, ad("a", "i", "p", 0, ""))));
		assertEquals("a", showTitle(IconAdsViewHelper.INTERS));
		// A checkUpdate within the same day does not reset the counts.
		helper.checkUpdate();
		assertNull("within the day", showTitle(IconAdsViewHelper.INTERS));

		// The stamp is stored in whole seconds. Moving it back 86401 seconds, one day and one
		// second, makes the next checkUpdate reset the day counts.
		app.setSharePrefParamIntValue("dbt_icon_ads_s_last_show_time", (int) (System.currentTimeMillis() / 1000) - 86401);
		helper.checkUpdate();
		assertEquals("a", showTitle(IconAdsViewHelper.INTERS));
	}

	@Test
	public void onlyARaisedVersionClearsTheSlotFiles() throws Exception {
		load(new JSONObject().put("s", slot(1, 5, 0, ad("a", "i", "p", 0, ""))));
		helper.parseOnlineParmas(new JSONObject().put("s", slot(1, 5, 0, ad("a", "i", "p", 0, ""))).toString());
		// Version 1 again is no change, so the files stay.
		assertFalse(helper.checkUpdate());
		assertTrue(imageFile("s", "i").exists());

		helper.parseOnlineParmas(new JSONObject().put("s", slot(2, 5, 0, ad("a", "i", "p", 0, ""))).toString());
		assertTrue(helper.checkUpdate());
		assertFalse(imageFile("s", "i").exists());
	}

	@Test
	public void slotKeysOutsideTheCacheFolderAreSkipped() throws Exception {
		// This path starts with the cache folder's name, yet resolves to a folder beside it.
		String sibling = "../" + new File(GameActHelper.getExternalCacheDirPathStatic()).getName() + "X";
		JSONObject config = new JSONObject();
		for (String key : new String[] {"s", "", sibling}) {
			config.put(key, slot(1, 5, 0, ad("a", "i", "p", 0, "")));
		}
		helper.parseOnlineParmas(config.toString());
		assertTrue(helper.canLoadAds("s"));
		// An empty key would resolve to the cache folder itself.
		assertFalse("the cache folder itself", helper.canLoadAds(""));
		assertFalse("a folder beside it", helper.canLoadAds(sibling));
	}

	@Test
	public void onlyTheFirstActivityTellsARestoredStart() {
		// The first activity is created from a saved Bundle and the second without one; the app
		// stays restored.
		Robolectric.buildActivity(GameAct.class).create(new Bundle());
		Robolectric.buildActivity(GameAct.class).create();
		assertTrue(app.isRestored());
	}

	@Test
	public void checkConfigModifyBranches() throws Exception {
		String v1 = new JSONObject().put("s", slot(1, 5, 0, ad("a", "i", "p", 0, ""))).toString();
		assertFalse("nothing held, nothing given", helper.checkConfigModify(""));
		// A first config counts as a change but is not parsed, so slot "s" is still unknown.
		assertTrue("a first config is a change", helper.checkConfigModify(v1));
		assertFalse("it is not parsed there", helper.canLoadAds("s"));

		load(new JSONObject(v1));
		assertFalse("the same version", helper.checkConfigModify(v1));
		assertTrue(helper.canLoadAds("s"));

		String v2 = new JSONObject().put("s", slot(2, 5, 0, ad("a", "i", "p", 0, ""), ad("b", "i2", "p2", 0, ""))).toString();
		// A raised version deletes the slot's files and takes in the new config.
		assertTrue("a raised version", helper.checkConfigModify(v2));
		assertFalse(imageFile("s", "i").exists());
		assertTrue(helper.canLoadAds("s"));

		// An empty config, when one is held, is a change that drops the slot.
		assertTrue("an emptied config", helper.checkConfigModify(""));
		assertFalse(helper.canLoadAds("s"));
	}

	@Test
	public void loadAndShowIconAdsRefuses() throws Exception {
		// A helper never initialised by the game refuses every show.
		assertEquals("no init", 0, new IconAdsViewHelper().loadAndShowIconAds("s", IconAdsViewHelper.ICON, 0, 0, 1, 1));

		startGame(new JSONObject().put("s", slot(1, 5, 0, ad("a", "i", "p", 0, ""))).put("empty", slot(1, 5, 0)));
		touch(imageFile("s", "i"));
		IconAdsViewHelper viewHelper = IconAdsViewHelper.getInstance();
		assertEquals("unknown slot", 0, viewHelper.loadAndShowIconAds("x", IconAdsViewHelper.ICON, 0, 0, 1, 1));
		assertEquals("empty slot", 0, viewHelper.loadAndShowIconAds("empty", IconAdsViewHelper.ICON, 0, 0, 1, 1));

		// With no active network, even a known slot with its icon on disk is refused.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("no network", 0, viewHelper.loadAndShowIconAds("s", IconAdsViewHelper.ICON, 0, 0, 1, 1));
	}

	@Test
	public void deepLinkResults() {
		// null, empty, http, https and ftp links return 0 and start nothing.
		for (String skipped : new String[] {null, "", "http://a", "https://a", "ftp://a"}) {
			assertEquals(skipped, 0, IconAdsView.deepLink(app, skipped));
		}
		assertEquals(1, IconAdsView.deepLink(app, "lwtest://open"));
		// Robolectric now makes a start fail when no activity resolves the intent, and deepLink
		// reports that as 2.
		shadowOf(app).checkActivities(true);
		assertEquals("nothing opens it", 2, IconAdsView.deepLink(app, "lwtest://open"));
	}
}
