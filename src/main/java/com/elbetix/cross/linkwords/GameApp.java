/*
 * Application subclass that adds nothing beyond the inherited game startup.
 */
package com.elbetix.cross.linkwords;

public class GameApp extends com.weltaria.game.GameApp {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
