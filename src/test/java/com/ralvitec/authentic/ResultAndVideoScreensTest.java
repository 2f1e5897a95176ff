package com.ralvitec.authentic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class ResultAndVideoScreensTest {

    private static void assertUpFinishes(AppCompatActivity a) {
        assertTrue(shadowOf(a).clickMenuItem(android.R.id.home));
        assertTrue(a.isFinishing());
    }

    private static boolean fullScreen(AppCompatActivity a) {
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void videoPlaysTheLinkGoesFullScreenInLandscapeAndUpGoesBack() {
        String link = "http://videos.example/tutorial.mp4";
        ActivityController<VideoActivity> c = Robolectric.buildActivity(VideoActivity.class,
                new Intent().putExtra("VIDEOLINK", link)).setup();
        VideoActivity a = c.get();
        ShadowVideoView video = shadowOf((VideoView) a.findViewById(R.id.videoView4));
        assertEquals(link, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        Configuration config = new Configuration(a.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        c.configurationChange(config);
        assertSame(a, c.get());
        assertTrue(fullScreen(a));
        assertFalse(a.getSupportActionBar().isShowing());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        c.configurationChange(config);
        assertFalse(fullScreen(a));
        assertTrue(a.getSupportActionBar().isShowing());
        assertUpFinishes(a);
    }

    @Test
    public void verifiedShowsProductAndOpensItsPageCounterfeitShows() {
        VerifiedActivity v = Robolectric.buildActivity(VerifiedActivity.class, new Intent()
                .putExtra("Desc", "Hand cream 50 ml ").putExtra("Url", "https://shop.example/cream      ")).setup().get();
        assertEquals("Hand cream 50 ml", ((TextView) v.findViewById(R.id.verifiedDesc)).getText().toString());
        TextView url = v.findViewById(R.id.verifiedUrl);
        assertEquals("https://shop.example/cream", url.getText().toString());
        url.performClick();
        Intent page = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("https://shop.example/cream"), page.getData());
        assertUpFinishes(v);

        CounterfeitActivity f = Robolectric.buildActivity(CounterfeitActivity.class).setup().get();
        ArrayList<View> text = new ArrayList<>();
        f.getWindow().getDecorView().findViewsWithText(text, f.getString(R.string.counterfeit), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(text.get(0).isShown());
        assertUpFinishes(f);
    }
}
