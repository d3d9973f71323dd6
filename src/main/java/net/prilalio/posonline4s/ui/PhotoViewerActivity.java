/*
 * Shows a full-screen, swipeable gallery of images given as URL strings, starting at a chosen
 * index. The URL array and index come from the intent extras imgURLs and curPos, or from saved
 * state after recreation. The page listener keeps the index current so it survives rotation.
 * ImagePagerAdapter builds one zoomable PhotoView page per URL and loads it through the shared
 * ImageLoader with options built once in initData. A tap on a photo closes the screen with a
 * zoom-out animation, and a dot indicator tracks the page when there is more than one image.
 */
package net.prilalio.posonline4s.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.icar4s.posonline4s.baidu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import net.prilalio.posonline4s.widget.FlipperIndicatorDotView;
import net.prilalio.posonline4s.widget.HackyViewPager;
import net.prilalio.posonline4s.widget.PhotoView;
import net.prilalio.posonline4s.widget.PhotoViewAttacher;

/**
 * 点击图片进入用这个页面查看图片
 */
public class PhotoViewerActivity extends BaseActivity {

    /**
     * Index of the visible page: set from the extras (default 0), restored from saved state, and
     * updated on each page selection.
     */
    private int curPos;
    private String[] imgURLs;

    private Context mContext;
    
    private ViewPager mViewPager;
    private FlipperIndicatorDotView mIndicator;

    /**
     * Reassigned in every instantiateItem, so it holds the attacher of the page built most
     * recently, which may be a neighbour of the visible page.
     */
    private PhotoViewAttacher mAttacher;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayImageOptions;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuoshuo_rdb_pic_preview);

        initData(savedInstanceState);
        initViews();
    }

    /**
     * Saved state wins over the intent, so a recreated screen reopens on the page last viewed
     * rather than the first start page. Without saved state the launching intent must carry extras
     * with imgURLs.
     */
    private void initData(Bundle savedInstanceState) {
        mContext = PhotoViewerActivity.this;
        if (savedInstanceState != null) {
            curPos = savedInstanceState.getInt("curPos");
            imgURLs = savedInstanceState.getStringArray("imgURLs");
        } else {
            Bundle bundle = getIntent().getExtras();
            imgURLs = bundle.getStringArray("imgURLs");
            curPos = bundle.getInt("curPos", 0);
        }
        
        // getInstance returns the library's single shared loader, the same one other screens use.
        mImageLoader = ImageLoader.getInstance();
        
        // Empty URIs show a placeholder and failed loads an error drawable. Each view is blanked
        // before loading. Images are cached on disk, scaled to fit the view exactly, decoded as
        // RGB_565 (two bytes per pixel instead of four), rotated by their EXIF data and faded in
        // over 300 ms.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.img_holder)
            .showImageOnFail(R.drawable.ic_error)
            .resetViewBeforeLoading(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(300))
            .build();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("curPos", curPos);
        outState.putStringArray("imgURLs", imgURLs);
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        // setCurrentItem has to follow setAdapter, because the pager has no pages before an
        // adapter is set.
        mViewPager = (HackyViewPager) findViewById(R.id.vPager);
        mViewPager.setAdapter(new ImagePagerAdapter(mContext, imgURLs, mImageLoader));
        mViewPager.setCurrentItem(curPos);
        
        mIndicator = (FlipperIndicatorDotView) findViewById(R.id.mIndicator);
        // A single image hides the dots; otherwise there is one dot per URL, with the start page
        // selected.
        if (imgURLs.length == 1) {
            mIndicator.setVisibility(View.GONE);
        } else {
            mIndicator.setCount(imgURLs.length);
            mIndicator.setSeletion(curPos);
            mIndicator.setVisibility(View.VISIBLE);
        }
        // Only selection is handled: it moves the dot and records curPos for onSaveInstanceState.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                mIndicator.setSeletion(pos);
                curPos = pos;
            }

            @Override
            public void onPageScrolled(int position, float percent, int offsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Clearing the shared loader's memory cache frees the full-size bitmaps held for this gallery,
     * but also drops images cached in memory for other screens, which must then load them again.
     */
    @Override
    protected void onDestroy() {
        if(mImageLoader!=null){
            mImageLoader.clearMemoryCache();
        }
        super.onDestroy();
    }
    
    /**
     * Pages are not recycled: each position inflates a fresh layout, and destroyItem removes that
     * layout from the container.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private String[] imgURLs;
        private LayoutInflater inflater;
        
        private ImageLoader mImageLoader;
        private Context mContext;

        ImagePagerAdapter(Context mContext, String[] imgURLs, ImageLoader mImageLoader) {
            this.imgURLs = imgURLs;
            this.mImageLoader = mImageLoader;
            this.mContext = mContext;
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imgURLs.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View imageLayout = getLayoutInflater().inflate(R.layout.item_pager_image, null);
            PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);

            mAttacher = imageView.getPhotoViewAttacher();
            // overridePendingTransition right after finish swaps the exit animation for a
            // zoom-out, with no enter animation for the screen below.
            mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    finish();
                    overridePendingTransition(0, R.anim.zoomout);
                }
            });
            
            final ProgressBar pBar = (ProgressBar) imageLayout.findViewById(R.id.loading);

            // The progress bar shows while loading and is hidden on both success and failure; a
            // failure also raises a toast whose text depends on the failure type.
            mImageLoader.displayImage(imgURLs[position], imageView, mDisplayImageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    pBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    String message = null;
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "Input/Output error";
                            break;
                        case DECODING_ERROR:
                            message = "Image can't be decoded";
                            break;
                        case NETWORK_DENIED:
                            message = "Downloads are denied";
                            break;
                        case OUT_OF_MEMORY:
                            message = "Out Of Memory error";
                            break;
                        case UNKNOWN:
                            message = "Unknown error";
                            break;
                        default:
                            break;
                    }
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    pBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    pBar.setVisibility(View.GONE);
                }
            });
            container.addView(imageLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * Restoring nothing and saving null keeps no adapter state in the pager; the visible page
         * is restored through curPos instead.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }
    
    
    /**
     * Pause and resume are reported to the analytics agent.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
