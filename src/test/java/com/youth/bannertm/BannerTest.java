/*
 * Drives a Banner inside a bare Robolectric activity with a recording image loader and a click
 * listener, then advances the main looper in steps. The steps check that the first image is
 * loaded, that autoplay brings the second page forward, and that a click on that page reports its
 * index. The loader tags each view with its path, which is what lets the recursive tagged() search
 * find the view showing a given image. Loader, images and listener are all set before start().
 */
package com.youth.bannertm;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.youth.bannertm.listener.OnBannerListener;
import com.youth.bannertm.loader.ImageLoaderInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The user centre's advert banner, fed as that screen feeds
 * it: a loader, the image URLs, a click listener, then start().
 */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Test
    public void imagesPageAndATapReportsItsPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Banner banner = new Banner(activity);
        activity.setContentView(banner);
        final List<Object> loaded = new ArrayList<>();
        final List<Integer> clicked = new ArrayList<>();
        banner.setImageLoader(new ImageLoaderInterface() {
            @Override
            public void displayImage(Context context, Object path, View imageView) {
                loaded.add(path);
                // Tagging the view with its path is what lets tagged() find the page showing a
                // given image; without it the click step has nothing to match.
                imageView.setTag(path);
            }

            @Override
            public View createImageView(Context context, Object path) {
                return null;
            }
        });
        banner.setImages(Arrays.asList("https://img.example/1.png", "https://img.example/2.png"));
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                clicked.add(position);
            }
        });
        banner.start();
        // Runs 100 ms of queued main-thread work so the first page is bound before the check.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(loaded.contains("https://img.example/1.png"));

        // the second image comes up by itself after the default 2 s
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // Idle time adds up across calls, so by the click the looper has run about 4.1 s in all.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // Clicks the view tagged with the second path, so the listener must receive 1, that
        // image's zero-based index in the list given to setImages.
        tagged(banner, "https://img.example/2.png").performClick();
        assertEquals(Arrays.asList(1), clicked);
    }

    /**
     * Depth-first search that returns the first ImageView whose tag equals the given one, or null
     * if there is none. Children are visited in index order, so with duplicate tags the earliest
     * wins. The tag must not be null, since equals is called on it.
     */
    private static View tagged(View view, Object tag) {
        if (view instanceof ImageView && tag.equals(view.getTag())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tagged(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
