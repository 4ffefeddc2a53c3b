/*
 * Builds a Banner in a live activity with a no-op image loader, two images and two titles, and
 * checks that the title view follows the shown page. The first title shows right after start();
 * one 2000 ms delay later the banner has turned to the second page, an advert, whose title shows
 * with its tag and a space in front.
 */
package com.xw.banner;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.xw.banner.loader.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/**
 * The video list's banner, set up as its binder sets it up:
 * style 5 shows the current image's title, an advert with its tag in front.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Test
    public void titleFollowsTheImage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Banner banner = new Banner(activity);
        activity.setContentView(banner);
        banner.setBannerStyle(5);
        // Draws nothing, so the test needs no image loading and runs only the paging and title
        // logic.
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
            }
        });
        banner.setBannerAnimation(Transformer.Default);
        banner.setDelayTime(2000);
        banner.setIndicatorGravity(7);
        banner.setImages(Arrays.asList("https://img.example/v1.png", "https://img.example/ad.png"));
        // The second title takes the extra arguments 1 and "广告"; the last assertion shows "广告"
        // placed before the title text.
        banner.setBannerTitles(Arrays.asList(new TitleData("第一条"), new TitleData("推广内容", 1, "广告")));
        banner.start();

        TextView title = banner.findViewById(com.youth.bannertm.R.id.tm_bannerTitle);
        assertEquals("第一条", title.getText().toString());
        // 2000 ms equals setDelayTime, enough for exactly one automatic turn to the second page.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals("广告 推广内容", title.getText().toString());
    }
}
