package com.weltaria.game;

import com.weltaria.common.UserApp;

/**
 * The game's base application.
 */
public class GameApp extends UserApp {
}
