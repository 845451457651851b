package com.weltaria.game.feed;

/**
 * A slot's name and its rectangle in the game, in pixels.
 */
public class FeedAdsGameRect {
	public String name;
	public int left;
	public int top;
	public int width;
	public int height;

	public FeedAdsGameRect(String name, int x, int y, int w, int h) {
		this.name = name;
		this.left = x;
		this.top = y;
		this.width = w;
		this.height = h;
	}
}
