/*
 * Subclasses ArrayList so that Gson can decode the result array straight into a typed list, and so
 * that the list itself can go into a Bundle as a Serializable.
 */
package net.prilalio.posonline4s.bean;

import java.util.ArrayList;

/**
 * 路书列表
 */
public class RoadBookList extends ArrayList<RoadBookList.RoadBook> {

	private static final long serialVersionUID = 1L;

	public static class RoadBook extends Base {
		private static final long serialVersionUID = 1L;
		public String id;
		public String title;
		public String content;
		public String time;
		public String[] imgURLs;
	}
}
