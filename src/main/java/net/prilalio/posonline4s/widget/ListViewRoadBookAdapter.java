/*
 * Binds each RoadBook of the list to a row, loading the shared avatar URL and the book's first
 * image through the given ImageLoader. Tapping that image opens PhotoViewerActivity with all of
 * the book's image URLs, starting at index 0.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.icar4s.posonline4s.baidu.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.prilalio.posonline4s.bean.RoadBookList;
import net.prilalio.posonline4s.ui.PhotoViewerActivity;

/**
 * 路书列表：每行一本路书（头像、标题、时间、内容、图片），点击图片进入图片浏览
 */
public class ListViewRoadBookAdapter extends BaseAdapter {

	private Context mContext;
	private RoadBookList mList;
	private ImageLoader mImageLoader;
	private String mAvatarURL;

	public ListViewRoadBookAdapter(Context context, RoadBookList list, ImageLoader imageLoader, String avatarURL) {
		mContext = context;
		mList = list;
		mImageLoader = imageLoader;
		mAvatarURL = avatarURL;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item IDs are only positions, so they change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old texts, picture visibility and click listener, so every
		// field is set again on each bind.
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_roadbook, parent, false);
		// final so the click listener captures this row's book and not whatever the recycled view
		// shows later.
		final RoadBookList.RoadBook book = mList.get(position);
		((TextView) convertView.findViewById(R.id.tv_rdb_title)).setText(book.title);
		((TextView) convertView.findViewById(R.id.tv_rdb_time)).setText(book.time);
		((TextView) convertView.findViewById(R.id.tv_rdb_content)).setText(book.content);
		mImageLoader.displayImage(mAvatarURL, (ImageView) convertView.findViewById(R.id.iv_rdb_avatar));
		ImageView pic = (ImageView) convertView.findViewById(R.id.iv_rdb_pic);
		// A null or empty URL array hides the picture. Its old listener stays, but a GONE view
		// gets no clicks.
		if (book.imgURLs == null || book.imgURLs.length == 0) {
			pic.setVisibility(View.GONE);
		} else {
			pic.setVisibility(View.VISIBLE);
			mImageLoader.displayImage(book.imgURLs[0], pic);
			pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PhotoViewerActivity.class);
					intent.putExtra("imgURLs", book.imgURLs);
					intent.putExtra("curPos", 0);
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}
}
