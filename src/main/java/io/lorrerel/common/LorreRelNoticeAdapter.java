/*
 * Backs a ViewPager of notice images. instantiateItem creates a page's ImageView, adds it to the
 * container and starts a thread that downloads the image and sets it on the UI thread. destroyItem
 * removes the view, and isViewFromObject matches pages by that same view object.
 */
package io.lorrerel.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Pager adapter for the notice dialog: one page per notice edge, each showing the notice's image.
 * Images are downloaded off the main thread and set on it; a tap on a page reports its index.
 */
public class LorreRelNoticeAdapter extends PagerAdapter {

    private Activity activity;
    private NoticeCountQuery.NoticeApp noticeApp;
    private ImageClickListener imageClickListener;

    public interface ImageClickListener {
        void onClick(View v, int index);
    }

    public LorreRelNoticeAdapter(Activity activity, NoticeCountQuery.NoticeApp noticeApp) {
        this.activity = activity;
        this.noticeApp = noticeApp;
    }

    public void setOnImageClickListener(ImageClickListener listener) {
        this.imageClickListener = listener;
    }

    @Override
    public int getCount() {
        // Reads the edge list on every call, so noticeApp has to keep a non-null edge list for as
        // long as the adapter is in use.
        return noticeApp.edges().size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ImageView imageView = new ImageView(activity);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it may be set after pages exist but must be
                // set before any tap; position is the page index captured when the page was made.
                imageClickListener.onClick(v, position);
            }
        });
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final String imageUrl = noticeApp.edges().get(position).node().img_url();
        // Each page creation starts its own download with no cache, so a page the pager destroys
        // and recreates fetches its image again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(imageUrl).openStream()) {
                    // decodeStream gives null for data that is not an image, which leaves the page
                    // blank.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    LorreRelLog.e("notice image was failed. " + imageUrl, e);
                }
            }
        }).start();
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
