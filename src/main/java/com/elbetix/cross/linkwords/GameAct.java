/*
 * Cocos2d-x game activity that, after the engine's own setup, starts ad requests, sets up payments
 * and attaches icon ads to the frame layout the base activity provides.
 */
package com.elbetix.cross.linkwords;

import android.os.Bundle;

import com.weltaria.ad.AdsManager;
import com.weltaria.ad.PayManager;
import com.weltaria.common.UserApp;
import com.weltaria.game.ads.icon.IconAdsViewHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GameAct extends Cocos2dxActivity {

	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ads and payments get a full init first only when the app reports it was restored.
		if (UserApp.curApp().isRestored()) {
			AdsManager.getInstance().initAds(this);
			PayManager.getInstance().init(this);
		}
		AdsManager.getInstance().startRquestAds(this);
		PayManager.getInstance().init(this);
		IconAdsViewHelper.getInstance().initIconAds(this, mFrameLayout);
	}
	
}
