/*
 * Runs MainActivity under Robolectric and checks the screen's behaviour: tabs driving the pager,
 * the NFC prompt and foreground dispatch, switching between the introduction and authentication
 * pages, a history that outlives the activity, and the layers of the button background. The main
 * helper sets up the activity and drains the main looper, so fragment transactions, toasts and
 * dialogs exist before any assertion. page0 finds the page inside the main container fragment, and
 * history reads the rows by selecting the History tab. The NFC dialog test runs under the NfcPhone
 * application, which makes an adapter available.
 */
package com.ralvitec.authentic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import authentic.fragments.AuthenticationFragment;
import authentic.fragments.IntroductionFragment;
import authentic.fragments.MainContainerFragment;
import c.b.a.b.k.MaterialButton;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Runs everything queued on the main looper; without it, fragment commits and posted work
     * would not have run yet when the assertions look.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup takes the activity through create, start, resume and visible before the looper is
     * drained.
     */
    private static ActivityController<MainActivity> main() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return c;
    }

    /**
     * Returns null when no MainContainerFragment is attached.
     */
    private static Fragment page0(MainActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof MainContainerFragment)
                return f.getChildFragmentManager().findFragmentById(R.id.mainContainerId);
        return null;
    }

    @Test
    public void tabsDrivePagerAndNfcIsChecked() {
        MainActivity a = main().get();
        TabLayout tabs = a.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Scan", tabs.getTabAt(0).getText().toString());
        assertEquals("History", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        assertEquals(1, ((ViewPager) a.findViewById(R.id.container)).getCurrentItem());
        // Under the default test application no NFC support is found, and the activity reports it
        // in a toast.
        assertEquals("Mobile not support NFC feature !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(application = NfcPhone.class)
    public void disabledNfcAsksForSettingsAndDispatchFollowsResume() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        // With the adapter switched off, the activity asks in a dialog whether to open the NFC
        // settings.
        shadowOf(adapter).setEnabled(false);
        ActivityController<MainActivity> c = main();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enable NFC feature ?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(c.get()).getNextStartedActivity().getAction());
        // Foreground dispatch is enabled on resume and disabled only on pause.
        assertSame(c.get(), shadowOf(adapter).getEnabledActivity());
        assertNull(shadowOf(adapter).getDisabledActivity());
        c.pause();
        assertSame(c.get(), shadowOf(adapter).getDisabledActivity());
    }

    @Test
    public void introductionButtonsAndBackButton() {
        ActivityController<MainActivity> c = main();
        MainActivity a = c.get();
        assertTrue(page0(a) instanceof IntroductionFragment);
        a.findViewById(R.id.button2).performClick();
        idle();
        assertTrue(page0(a) instanceof AuthenticationFragment);
        // Recreating the activity, as on rotation, keeps the authentication page and the back
        // button.
        a = c.recreate().get();  // rotation keeps the authentication page
        idle();
        assertTrue(page0(a) instanceof AuthenticationFragment);
        assertEquals(View.VISIBLE, a.backButton.getVisibility());
        a.backButton.performClick();
        idle();
        assertTrue(page0(a) instanceof IntroductionFragment);
        // The back button is visible only while the authentication page is shown.
        assertEquals(View.INVISIBLE, a.backButton.getVisibility());
        a.findViewById(R.id.button4).performClick();
        Intent video = shadowOf(a).getNextStartedActivity();
        // The tutorial button opens VideoActivity with the video address in the VIDEOLINK extra.
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://videos.example/UploadImage/ARR_Tutorial.mp4", video.getStringExtra("VIDEOLINK"));
    }

    /**
     * Selects the History tab and returns each row of the list as its adapter item's toString.
     */
    private static String[] history(MainActivity a) {
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        ListView list = a.findViewById(R.id.historyList);
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++)
            rows[i] = list.getAdapter().getItem(i).toString();
        return rows;
    }

    @Test
    public void historyListsResultsNewestFirstAcrossRestarts() {
        ActivityController<MainActivity> c = main();
        assertEquals(0, history(c.get()).length);
        // Each result screen adds its entry as it is created; pausing and resuming the main screen
        // lets the list reload with both entries.
        c.pause();
        Robolectric.buildActivity(VerifiedActivity.class, new Intent()
                .putExtra("Desc", "Serum 30 ml").putExtra("Url", "https://shop.example/serum")).setup();
        Robolectric.buildActivity(CounterfeitActivity.class).setup();
        c.resume();
        String[] rows = history(c.get());
        assertEquals(2, rows.length);
        // The newest result comes first, and fields in a row are separated by two spaces.
        assertTrue(rows[0], rows[0].endsWith("  Counterfeit"));
        assertTrue(rows[1], rows[1].endsWith("  Verified  Serum 30 ml"));
        // A new activity after destroy lists the same rows, so the history is stored outside the
        // activity.
        c.pause().stop().destroy();
        assertArrayEquals(rows, history(main().get()));
    }

    @Test
    public void materialButtonBackgroundFollowsItsAttributes() {
        MainActivity a = main().get();
        MaterialButton button = a.findViewById(R.id.button2);
        float dp = a.getResources().getDisplayMetrics().density;
        // A ripple over an inset of 6 dp at top and bottom, wrapping two gradient layers with 8 dp
        // corners, the second one with a 2 dp stroke.
        RippleDrawable ripple = (RippleDrawable) button.getBackground();
        assertEquals("c.b.a.b.k.MaterialButtonBackgroundDrawable", ripple.getClass().getName());
        InsetDrawable inset = (InsetDrawable) ripple.getDrawable(0);
        Rect padding = new Rect();
        inset.getPadding(padding);
        assertEquals(new Rect(0, Math.round(6 * dp), 0, Math.round(6 * dp)), padding);
        LayerDrawable layers = (LayerDrawable) inset.getDrawable();
        assertEquals(2, layers.getNumberOfLayers());
        for (int i = 0; i < 2; i++)
            assertEquals(8 * dp, ((GradientDrawable) layers.getDrawable(i)).getCornerRadius(), 0.01);
        assertEquals(Math.round(2 * dp), shadowOf((GradientDrawable) layers.getDrawable(1)).getStrokeWidth());
        MaterialButton plain = new MaterialButton(a);
        // Compared with a button built in code, the top padding grows by the 6 dp inset while the
        // left padding stays the same.
        assertEquals(plain.getPaddingTop() + Math.round(6 * dp), button.getPaddingTop());
        assertEquals(plain.getPaddingLeft(), button.getPaddingLeft());

        Drawable mask = ripple.findDrawableByLayerId(android.R.id.mask);
        // A positive width shows that layout has run, so the mask bounds are the button's size
        // minus the inset at top and bottom.
        assertTrue(button.getWidth() > 0);
        assertEquals(new Rect(0, Math.round(6 * dp), button.getWidth(), button.getHeight() - Math.round(6 * dp)), mask.getBounds());
    }
}
