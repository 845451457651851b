/*
 * Runs the icon ads the way the game does under Robolectric. A local server, started once for the
 * class, serves the images. Each test starts GameAct with a JSON config of slots and waits until
 * the slot's image files are on disk. It then calls IconAdsViewHelper and checks three things: the
 * IconAdsView added last to the game layout, the activity a click starts, and the events logged
 * under the "DBT-Event" tag. The helpers build on each other: openPicture uses startHome, showIcon
 * and shown, and shown idles the main looper before reading the layout.
 */
package com.weltaria.game.ads.icon;

import static com.weltaria.game.ads.icon.IconAdsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.elbetix.cross.linkwords.GameAct;
import com.elbetix.cross.linkwords.Res;
import com.weltaria.common.UserApp;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The icon ads as the game uses them: GameAct started as Android starts it, then the game's calls.
 */
@RunWith(RobolectricTestRunner.class)
public class IconAdsGameTest {
	private static final String ICON = "40x40.png";
	private static final String PIC = "400x300.png";

	@BeforeClass
	public static void serve() throws Exception {
		startServer();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	private GameAct startHome(JSONObject... ads) throws Exception {
		// As the rules tests show, slot takes the version, the shows allowed per day, the interval
		// between shows in seconds and the ads. Here that is version 1, five shows a day and no
		// interval.
		GameAct act = startGame(new JSONObject().put("home", slot(1, 5, 0, ads)));
		// A show needs the slot's image files on disk, so the downloads are waited for before any
		// test calls showIcon.
		awaitFiles(imageFile("home", url(ICON)), imageFile("home", url(PIC)));
		return act;
	}

	private static int showIcon() {
		// Arguments are the slot key, the kind of show, then the icon's left, top, width and
		// height. A result above 0 is a handle for a shown icon, and 0 is a refusal.
		return IconAdsViewHelper.getInstance().loadAndShowIconAds("home", IconAdsViewHelper.ICON, 0, 0, 10, 10);
	}

	/** Shows the slot's icon, clicks it and gives the activity that the click started. */
	private Intent clickIcon(GameAct act) {
		showIcon();
		// Child 0 of the ad view is the icon.
		shown(act).getChildAt(0).performClick();
		// Gives the intent the click started, or null when it started none.
		return shadowOf(act.getApplication()).getNextStartedActivity();
	}

	/** Shows an ad's icon and clicks it, which opens the ad's picture. */
	private IconAdsView openPicture() throws Exception {
		GameAct act = startHome(ad("a", url(ICON), url(PIC), 0, url("act")));
		showIcon();
		IconAdsView view = shown(act);
		view.getChildAt(0).performClick();
		return view;
	}

	private IconAdsView shown(GameAct act) {
		// Runs the work queued on the main looper first, so views added there are in the layout
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup layout = gameLayout(act);
		// The newest ad view is the layout's last child.
		return (IconAdsView) layout.getChildAt(layout.getChildCount() - 1);
	}

	private static boolean logged(String event) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DBT-Event")) {
			// Event names such as "a_zhanshi" are matched at the message's end, starting with the
			// ad's title.
			if (item.msg.endsWith(event)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void startInitialisesTheIconAds() throws Exception {
		startHome(ad("a", url(ICON), url(PIC), 0, url("act")));
		assertFalse(UserApp.curApp().isRestored());
		assertTrue(showIcon() > 0);
	}

	@Test
	public void slotConfigSkipsAKeyThatLeavesTheCacheFolder() throws Exception {
		// The "../out" key would resolve outside the cache folder. The "home" slot in the same
		// config must still load.
		startGame(new JSONObject().put("home", slot(1, 5, 0, ad("a", url(ICON), "", 0, url("act"))))
				.put("../out", slot(1, 5, 0, ad("b", url("20x20.png"), "", 0, url("act")))));
		awaitFiles(imageFile("home", url(ICON)));
		assertTrue(showIcon() > 0);
		assertEquals(0, IconAdsViewHelper.getInstance().loadAndShowIconAds("../out", IconAdsViewHelper.ICON, 0, 0, 10, 10));
		assertFalse(imageFile("../out", url("20x20.png")).exists());
	}

	@Test
	public void aFailedImageIsSkippedAndTheNextSaved() throws Exception {
		// Ad "a"'s icon never arrives, yet ad "b"'s files are still saved after it.
		startGame(new JSONObject().put("home", slot(1, 5, 0,
				ad("a", url("missing.png"), "", 0, url("act")), ad("b", url(ICON), url(PIC), 0, url("act")))));
		awaitFiles(imageFile("home", url(ICON)), imageFile("home", url(PIC)));
		assertFalse(imageFile("home", url("missing.png")).exists());
	}

	@Test
	public void iconShowsAtItsRectangle() throws Exception {
		GameAct act = startHome(ad("a", url(ICON), url(PIC), 0, url("act")));
		int handle = IconAdsViewHelper.getInstance().loadAndShowIconAds("home", IconAdsViewHelper.ICON, 30, 40, 50, 60);
		assertTrue(handle > 0);
		View icon = shown(act).getChildAt(0);
		assertEquals(30, icon.getLeft());
		assertEquals(40, icon.getTop());
		assertEquals(50, icon.getWidth());
		assertEquals(60, icon.getHeight());
		assertTrue(logged("a_zhanshi"));
	}

	@Test
	public void leastShownAdFirstUntilTheDayCapIsReached() throws Exception {
		// The day cap is 1 and there are two ads. The first show takes "a", the second takes "b"
		// (now the least shown), and the third gets 0 because both ads are at their cap.
		startGame(new JSONObject().put("home", slot(1, 1, 0,
				ad("a", url(ICON), "", 0, url("act")), ad("b", url("20x20.png"), "", 0, url("act")))));
		awaitFiles(imageFile("home", url(ICON)), imageFile("home", url("20x20.png")));
		assertTrue(showIcon() > 0);
		assertTrue(showIcon() > 0);
		assertEquals(0, showIcon());
		assertTrue(logged("a_zhanshi"));
		assertTrue(logged("b_zhanshi"));
	}

	@Test
	public void iconClickOpensThePictureCentredOnABackdrop() throws Exception {
		IconAdsView view = openPicture();
		View pic = view.findViewById(IconAdsView.VIEW_ID_PIC);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pic.getLayoutParams();
		// The picture fits within 80% of the view's width and height.
		assertTrue(params.width <= 0.8 * view.getWidth() && params.height <= 0.8 * view.getHeight());
		// The picture keeps a 400 to 300 aspect ratio, about 1.333, within 0.02 after scaling.
		assertEquals(400f / 300f, (float) params.width / params.height, 0.02f);
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.CENTER_IN_PARENT]);
		// The backdrop is an ARGB colour: black with alpha 0xb0, so partly transparent.
		assertEquals(0xb0000000, ((ColorDrawable) view.getBackground()).getColor());
		// The close button is added last, above the picture.
		assertTrue(view.getChildAt(view.getChildCount() - 1) instanceof Button);
		assertTrue(logged("a_dianji"));
	}

	@Test
	public void adClickTriesDeepLinksThenTheBrowser() throws Exception {
		GameAct act = startGame(new JSONObject().put("home", slot(1, 5, 0,
				ad("a", url(ICON), "", 0, url("act"), url("skip"), "lwtest://open"))));
		awaitFiles(imageFile("home", url(ICON)));
		Intent deepLink = clickIcon(act);
		assertEquals("lwtest://open", deepLink.getDataString());
		assertTrue(deepLink.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertTrue(logged("a_tiaozhuan_lwtest"));

		// The only extra link is ftp, which is skipped, so the click falls back to a VIEW intent
		// for the ad's URL.
		act = startGame(new JSONObject().put("home", slot(1, 5, 0, ad("b", url(ICON), "", 0, url("act"), "ftp://skip"))));
		Intent browser = clickIcon(act);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url("act"), browser.getDataString());
		assertTrue(logged("b_tiaozhuan0"));
	}

	@Test
	public void closeRemovesThePictureAndKeepsTheIcon() throws Exception {
		IconAdsView view = openPicture();
		View icon = view.getChildAt(0);
		// The last child is the close button.
		view.getChildAt(view.getChildCount() - 1).performClick();
		assertNull(view.findViewById(IconAdsView.VIEW_ID_PIC));
		assertEquals(1, view.getChildCount());
		assertSame(icon, view.getChildAt(0));
		// Closing clears the backdrop, leaving just the icon visible.
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) view.getBackground()).getColor());
	}

	@Test
	public void removeTakesTheIconOffTheScreen() throws Exception {
		GameAct act = startHome(ad("a", url(ICON), url(PIC), 0, url("act")));
		int handle = showIcon();
		IconAdsView view = shown(act);
		IconAdsViewHelper.getInstance().removeIconAds("home", handle);
		// The removal is queued on the main looper, so it has to run before the parent is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(view.getParent());
	}

	@Test
	public void intersSlotShowsThePicture() throws Exception {
		GameAct act = startHome(ad("a", url(ICON), url(PIC), 0, url("act")));
		// An INTERS show returns 0 even when it shows, so the test checks the views instead of the
		// handle.
		assertEquals(0, IconAdsViewHelper.getInstance().loadAndShowIconAds("home", IconAdsViewHelper.INTERS, 0, 0, 0, 0));
		IconAdsView view = shown(act);
		assertNotNull(view.findViewById(IconAdsView.VIEW_ID_PIC));
		assertTrue(view.getChildAt(view.getChildCount() - 1) instanceof Button);
	}

	@Test
	public void resourcesAreReachedThroughRes() {
		assertEquals("Link Words", UserApp.curApp().getString(Res.string.app_name));
		assertNotNull(UserApp.curApp().getDrawable(Res.drawable.ic_ad_close));
	}
}
