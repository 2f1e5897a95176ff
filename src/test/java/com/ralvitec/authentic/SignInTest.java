package com.ralvitec.authentic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvitec.NFC.NFCApplication;
import nfc.stack.common.AppInitializer;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static void click(Activity a, int text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
        for (View v : found)
            if (((TextView) v).getText().toString().equals(a.getString(text))) { v.performClick(); break; }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T fill(Class<T> type, String email, String password) {
        T a = Robolectric.buildActivity(type).setup().get();
        ((EditText) a.findViewById(R.id.editText2)).setText(email);
        ((EditText) a.findViewById(R.id.editText)).setText(password);
        return a;
    }

    private static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }


    @Test
    @Config(application = NfcPhone.class)
    public void startOpensLoginWithApplicationReady() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        assertSame(app, NFCApplication.getInstance());
        assertEquals(AppInitializer.READER_ON, NFCApplication.getInstance().getReaderState());
        assertNotNull(Robolectric.buildActivity(LoginActivity.class, launch).setup().get().findViewById(R.id.editText2));
    }

    @Test
    public void registerThenSignInReachesMain() {
        String email = "buyer" + System.nanoTime() + "@shop.example";
        SetLoginActivity register = fill(SetLoginActivity.class, email, " secret1 ");
        click(register, R.string.register);
        assertEquals(MainActivity.class.getName(), started(register));
        assertTrue(register.isFinishing());

        LoginActivity wrong = fill(LoginActivity.class, email, "secret2");
        click(wrong, R.string.sign_in);
        assertEquals("Error in signing in !", ShadowToast.getTextOfLatestToast());
        assertNull(started(wrong));
        assertFalse(wrong.isFinishing());

        LoginActivity login = fill(LoginActivity.class, email, "secret1");
        click(login, R.string.sign_in);
        assertEquals(MainActivity.class.getName(), started(login));
        assertTrue(login.isFinishing());

        click(wrong, R.string.to_register);
        assertEquals(SetLoginActivity.class.getName(), started(wrong));
    }

    @Test
    public void registrationChecksFieldsInOrder() {
        SetLoginActivity a = fill(SetLoginActivity.class, " ", "");
        EditText email = a.findViewById(R.id.editText2), password = a.findViewById(R.id.editText);
        click(a, R.string.register);
        assertEquals("Please enter email", email.getError().toString());
        email.setText("someone");
        click(a, R.string.register);
        assertEquals("Please enter password", password.getError().toString());
        password.setText("  12345  ");
        click(a, R.string.register);
        assertEquals("Password at least 6 characters", password.getError().toString());
        password.setText("123456");
        click(a, R.string.register);
        assertEquals("Enter a valid email", email.getError().toString());
        assertNull(started(a));

        click(a, R.string.to_login);
        assertEquals(LoginActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());
    }
}
