package com.ralvitec.authentic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.core.network.RequestManager;
import stubs.SdmCrypto;
import stubs.nfc.NtagDnaChip;
import stubs.nfc.NtagDnaChip.Tap;
import stubs.nfc.TagField;
import stubs.server.VerificationServer;
import stubs.server.VerificationServer.Product;

@RunWith(RobolectricTestRunner.class)
@Config(application = NfcPhone.class)
public class TagTapTest {

    private static final String UID = "045A1B226C7180", OTHER_UID = "04112233445566";
    private static final Product P413 = VerificationServer.product("AR0413"), P424 = VerificationServer.product("DN0424");
    private static final byte[] WRONG_KEY = new byte[16];

    private VerificationServer server;

    @Before
    public void setUp() throws Exception {
        server = new VerificationServer(0).start();
        System.setProperty(RequestManager.SERVER_PROPERTY, server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty(RequestManager.SERVER_PROPERTY);
        server.stop();
    }

    private static NtagDnaChip chip(Product p, String type, byte[] fileKey, String urlUid, boolean sdm) {
        return new NtagDnaChip(type, p.key, fileKey, SdmCrypto.unhex(UID), SdmCrypto.unhex(urlUid), p.lot, 0x41, sdm);
    }

    private static NtagDnaChip genuine(Product p, String type) {
        return chip(p, type, p.key, UID, true);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(5);
        }
    }

    private static ActivityController<MainActivity> mainScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main;
    }

    private static ActivityController<MainActivity> authPage() {
        ActivityController<MainActivity> main = mainScreen();
        authenticate(main);
        return main;
    }

    private static void authenticate(ActivityController<MainActivity> main) {
        main.get().findViewById(R.id.button2).performClick();
        idle();
        assertTrue(main.get().checkAuthenticationFragment());
    }

    /** Foreground dispatch: the activity is paused, gets the tag's intent, and is resumed. */
    private static void tap(ActivityController<? extends Activity> screen, Tap tap) {
        screen.pause().newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tap.tag).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, tap.messages)).resume();
    }

    /** The next activity the screen starts, waiting for a server reply if need be. */
    private static Intent started(Activity screen) throws InterruptedException {
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertTrue("nothing started", next != null);
        return next;
    }

    private static void assertOpens(Class<?> activity, Intent intent) {
        assertEquals(activity.getName(), intent.getComponent().getClassName());
    }

    private static ActivityController<DualVerificationActivity> dual(Intent fromMain) {
        assertOpens(DualVerificationActivity.class, fromMain);
        return Robolectric.buildActivity(DualVerificationActivity.class, fromMain).setup();
    }

    /** A result screen opens over the main screen; back on it, the introduction page shows. */
    private static void showResultAndReturn(ActivityController<MainActivity> main, Class<? extends Activity> screen, Intent intent) {
        main.pause().stop();
        Robolectric.buildActivity(screen, intent).setup();
        main.restart().resume();
        assertFalse(main.get().checkAuthenticationFragment());
        assertEquals(View.INVISIBLE, main.get().findViewById(R.id.backButtonId).getVisibility());
    }

    private static void assertVerified(Product product, Intent intent) {
        assertOpens(VerifiedActivity.class, intent);
        assertEquals(product.url, intent.getStringExtra("Url").trim());
        assertEquals(product.description, intent.getStringExtra("Desc"));
    }

    @Test
    public void genuine413TwoTapsEndVerified() throws Exception {
        NtagDnaChip chip = genuine(P413, "413");
        ActivityController<MainActivity> main = authPage();
        Tap first = chip.tap();
        tap(main, first);
        Intent intent = started(main.get());
        String payload = new String(first.messages[0].getRecords()[0].getPayload(), StandardCharsets.UTF_8);
        Bundle extras = intent.getExtras();
        assertEquals("413", extras.getString("TAG"));
        assertEquals(UID, extras.getString("UID"));
        assertEquals("000042", extras.getString("COUNTER"));
        assertEquals(P413.lot, extras.getString("LOTNUMBER"));
        assertEquals(payload.substring(62), extras.getString("ENCMESS"));
        assertEquals(payload, extras.getString("PAYLOAD"));

        ActivityController<DualVerificationActivity> second = dual(intent);
        tap(second, chip.tap());
        assertVerified(P413, started(second.get()));
    }

    @Test
    public void forgedOrUnreadable413FirstTapOpensCounterfeit() throws Exception {
        NtagDnaChip copied = new NtagDnaChip("413", P413.key, P413.key, SdmCrypto.unhex(OTHER_UID), SdmCrypto.unhex(UID), P413.lot, 0x41, true);
        Tap sdmOff = chip(P413, "413", P413.key, UID, false).tap();
        Tag notDna = TagField.place(SdmCrypto.unhex("04000000000001"), command -> new byte[] {0x6D, 0x00}, IsoDep.class, NfcA.class);
        Tap lowerCaseLot = new NtagDnaChip("413", P413.key, SdmCrypto.unhex("04000000000002"), "aBC123", 0x41).tap();
        Tap counter = new NtagDnaChip("413", P413.key, SdmCrypto.unhex("04000000000003"), P413.lot, 0x41).tap();
        String url = new String(counter.messages[0].getRecords()[0].getPayload(), StandardCharsets.UTF_8);
        byte[] badCounter = (url.substring(0, 50) + "G" + url.substring(51)).getBytes(StandardCharsets.UTF_8);
        Tap nonHexCounter = new Tap(counter.tag, new NdefMessage[] {new NdefMessage(new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_URI, null, badCounter))});
        // the URL copied onto another chip; SDM off; no NDEF message; a chip that is no NTAG DNA;
        // a lower-case first letter in the lot; a counter pair "G0"
        for (Tap tap : new Tap[] {copied.tap(), sdmOff, new Tap(sdmOff.tag, null), new Tap(notDna, sdmOff.messages), lowerCaseLot, nonHexCounter}) {
            ActivityController<MainActivity> main = authPage();
            tap(main, tap);
            assertOpens(CounterfeitActivity.class, started(main.get()));
        }
    }

    @Test
    public void tapsOnIntroductionPageOrWithinThreeSecondsAreIgnored() throws Exception {
        NtagDnaChip chip = genuine(P413, "413");
        ActivityController<MainActivity> main = mainScreen();
        tap(main, chip.tap());
        idle();
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        authenticate(main);
        tap(main, chip.tap());
        Intent intent = started(main.get());
        tap(main, chip.tap());
        idle();
        assertTrue(main.get().checkAuthenticationFragment());
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // backing out of the second-tap screen without a second tap
        main.pause().stop();
        dual(intent).pause().stop().destroy();
        main.restart().resume();
        assertTrue(main.get().checkAuthenticationFragment());
    }

    @Test
    public void second413TapRepeatedFromAnotherTagOrForgedIsCounterfeit() throws Exception {
        ActivityController<MainActivity> main = authPage(), forgedMain = authPage();
        Tap first = genuine(P413, "413").tap();
        tap(main, first);
        Intent intent = started(main.get());
        Tap other = new NtagDnaChip("413", P413.key, SdmCrypto.unhex(OTHER_UID), P413.lot, 0x50).tap();
        for (Tap second : new Tap[] {first, other}) {
            ActivityController<DualVerificationActivity> dual = dual(intent);
            tap(dual, second);
            assertOpens(CounterfeitActivity.class, started(dual.get()));
        }
        // a tag signing with another key passes the first tap's layout checks; the server's MAC fails it
        NtagDnaChip forged = chip(P413, "413", WRONG_KEY, UID, true);
        tap(forgedMain, forged.tap());
        ActivityController<DualVerificationActivity> dual = dual(started(forgedMain.get()));
        tap(dual, forged.tap());
        assertOpens(CounterfeitActivity.class, started(dual.get()));
    }

    @Test
    public void genuine424TwoTapsEndVerified() throws Exception {
        NtagDnaChip chip = genuine(P424, "424");
        ActivityController<MainActivity> main = authPage();
        View progressBar = main.get().findViewById(R.id.progressBar2);
        tap(main, chip.tap());
        assertTrue(main.get().checkAuthenticationFragment());
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        Intent intent = started(main.get());
        assertEquals(View.INVISIBLE, progressBar.getVisibility());
        assertEquals("424", intent.getStringExtra("TAG"));
        assertEquals(UID.toLowerCase() + "000042", intent.getStringExtra("DATA"));

        ActivityController<DualVerificationActivity> second = dual(intent);
        tap(second, chip.tap());
        Intent verified = started(second.get());
        assertVerified(P424, verified);
        showResultAndReturn(main, VerifiedActivity.class, verified);
    }

    @Test
    public void forged424OrReplayedSecondTapIsCounterfeit() throws Exception {
        // CMAC made with another key; PICC data naming another UID than the chip's
        for (NtagDnaChip forged : new NtagDnaChip[] {chip(P424, "424", WRONG_KEY, UID, true), chip(P424, "424", P424.key, OTHER_UID, true)}) {
            ActivityController<MainActivity> main = authPage();
            tap(main, forged.tap());
            assertOpens(CounterfeitActivity.class, started(main.get()));
        }
        ActivityController<MainActivity> main = authPage();
        Tap first = genuine(P424, "424").tap();
        tap(main, first);
        ActivityController<DualVerificationActivity> dual = dual(started(main.get()));
        tap(dual, first);  // the same counter again
        Intent counterfeit = started(dual.get());
        assertOpens(CounterfeitActivity.class, counterfeit);
        showResultAndReturn(main, CounterfeitActivity.class, counterfeit);
    }

    @Test
    public void shortServerReplyOnSecondTapIsCounterfeit() throws Exception {
        NtagDnaChip[] chips = {genuine(P413, "413"), genuine(P424, "424")};
        Intent[] firstTaps = new Intent[2];
        for (int i = 0; i < 2; i++) {
            ActivityController<MainActivity> main = authPage();
            tap(main, chips[i].tap());
            firstTaps[i] = started(main.get());
        }
        byte[] reply = "Service unavailable, retry later".getBytes(StandardCharsets.UTF_8);  // 32 chars
        HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        busy.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        busy.start();
        System.setProperty(RequestManager.SERVER_PROPERTY, "http://127.0.0.1:" + busy.getAddress().getPort());
        try {
            for (int i = 0; i < 2; i++) {
                ActivityController<DualVerificationActivity> dual = dual(firstTaps[i]);
                tap(dual, chips[i].tap());
                assertOpens(CounterfeitActivity.class, started(dual.get()));
            }
        } finally {
            busy.stop(0);
        }
    }

    @Test
    public void serverDownShowsToastNotCounterfeit() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(RequestManager.SERVER_PROPERTY, "http://127.0.0.1:" + closedPort);
        ActivityController<MainActivity> main = authPage();
        View progressBar = main.get().findViewById(R.id.progressBar2);
        assertEquals(View.INVISIBLE, progressBar.getVisibility());
        tap(main, genuine(P424, "424").tap());
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Internet connection error !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }
}
