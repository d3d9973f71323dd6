/*
 * Keeps one Volley request queue for the whole app, bound to the Application object that is
 * current.
 */
package net.prilalio.posonline4s.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import net.prilalio.posonline4s.PosOnlineApp;

/**
 * 全局唯一的Volley请求队列
 */
public class MyVolley {

	private static RequestQueue mRequestQueue;
	private static Context mContext;

	/**
	 * Synchronized so that two threads cannot each build a queue. When pThis has changed, the old
	 * queue is stopped before a new one is made from the new context.
	 */
	public static synchronized <T> void addToRequestQueue(Request<T> req) {
		// 应用对象变了（如重新创建）时换用新的队列
		if (mRequestQueue == null || mContext != PosOnlineApp.pThis) {
			if (mRequestQueue != null)
				mRequestQueue.stop();
			mContext = PosOnlineApp.pThis;
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		mRequestQueue.add(req);
	}
}
