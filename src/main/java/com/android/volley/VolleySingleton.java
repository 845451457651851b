/*
 * Lazily builds one Volley request queue on the application context and adds requests to it;
 * synchronized getInstance stops concurrent first calls from building two.
 */
package com.android.volley;

import android.content.Context;

import com.android.volley.toolbox.Volley;

/**
 * One request queue for the app.
 */
public class VolleySingleton {
	private static VolleySingleton instance;
	private final RequestQueue requestQueue;

	private VolleySingleton(Context ctx) {
		requestQueue = Volley.newRequestQueue(ctx.getApplicationContext());
	}

	public static synchronized VolleySingleton getInstance(Context ctx) {
		if (instance == null) {
			// Only the first call's context is used.
			instance = new VolleySingleton(ctx);
		}
		return instance;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		requestQueue.add(req);
	}
}
