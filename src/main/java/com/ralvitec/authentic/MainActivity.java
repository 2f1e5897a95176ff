/*
 * Hosts a two-page tabbed screen and turns NFC tag scans into authenticity checks. While the
 * activity is resumed, foreground dispatch routes tags to onNewIntent. internalNewIntent handles a
 * tag only when page 0 shows its authentication view and more than 3 seconds have passed since the
 * last scan. For a "413" tag, validateNdefMessge parses its single URI record field by field and,
 * if all fields pass, forwards them to DualVerificationActivity. For a "424" tag, its code goes to
 * a remote check whose reply picks the next screen. Failures open CounterfeitActivity. The tagUid
 * and scanTime fields carry state from one scan to its later handling.
 */
package com.ralvitec.authentic;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import authentic.fragments.AuthenticationFragment;
import app.core.fragments.HistoryFragment;
import authentic.fragments.MainContainerFragment;
import app.core.ndef.NdefContent;
import app.core.ndef.NdefMessageType;
import app.core.ndef.NdefMultipleRecord;
import app.core.ndef.NdefSimpleRecord;
import app.core.ndef.NdefUriRecord;
import app.core.network.RequestManager;
import nfc.iso15693.HexUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.functions.FirebaseFunctions;
import com.ralvitec.NFC.NFCApplication;
import com.ralvitec.NFC.NdefTag;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity implements AuthenticationFragment.OnFragmentInteractionListener {
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private static String TAG = "Main";
    private FirebaseFunctions mFunctions;
    private ViewPager mViewPager;
    ProgressDialog pDialog;
    private NfcAdapter nfcAdapter;
    private PendingIntent nfcPendingIntent;
    Toolbar toolbar;
    public ImageButton backButton;
    public String  url = "http://uid-check.example/checkUid.php";
    private FirebaseAuth auth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    AlertDialog alertDialogCopy;
    /**
     * Epoch seconds of the last NFC intent that reached the debounce check; the initial 0 lets the
     * first scan through.
     */
    private long scanTime = 0;
    private String LotNumber = "ARXXXX";
    /**
     * UID of the last "424" tag, with spaces removed and lower-cased. validate424NdefMessge writes
     * it, and the response listener in cloudFunction424Certify1 reads it later.
     */
    private String tagUid = "";
    /**
     * Hides the progress bar of the page-0 container fragment and does nothing while another page
     * is shown. The fragment is found by the "android:switcher:<pager id>:<position>" tag that
     * FragmentPagerAdapter gives its pages, so that page must already exist.
     */
    public void stopAuthenticationProgressBar()
    {
        if ( mViewPager.getCurrentItem() == 0) { // item 1
            Fragment containerFragment =
                    getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":0");
            ((MainContainerFragment) containerFragment).hideProgressBar();
        }
    }
    /**
     * Counterpart of stopAuthenticationProgressBar, with the same page-0 condition and the same
     * fragment lookup.
     */
    public void startAuthenticationProgressBar()
    {
        if ( mViewPager.getCurrentItem() == 0) { // item 1
            Fragment containerFragment =
                    getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":0");
            ((MainContainerFragment) containerFragment).showProgressBar();
        }
    }

    /**
     * Sends the tag code as the code query parameter of a GET request and shows the progress bar
     * until a reply or an error arrives. Volley delivers both callbacks on the main thread, so
     * they may touch views and start activities.
     */
    private void cloudFunction424Certify1( String code)
    {
       String http_url = "https://verify.example/check/authenticate1.php?code=" + code;

        startAuthenticationProgressBar();
        Log.v( MainActivity.class.getName(), "url " + http_url);
        Request<String> stringRequest = new StringRequest(
                Request.Method.GET,
                http_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        stopAuthenticationProgressBar();
                        // response
                        Log.v( getClass().getName(), "http response:" + response);

                        // A reply counts only when it is not "Invalid" and is exactly 20
                        // characters long. Its first 14 characters must then equal tagUid; for a
                        // tag UID "04 A1 B2 C3 D4 E5 F6", tagUid is "04a1b2c3d4e5f6", so the reply
                        // must start with exactly that text.
                        if ((response.equals("Invalid") != true) && (response.length() == 20))
                        {
                            String responseUid = response.substring(0,14);
                            Log.v( getClass().getName(), "response uid :" + responseUid);
                            if ( responseUid.equals(tagUid) == true)
                            {
                                Intent intent;
                                intent = new Intent(MainActivity.this, DualVerificationActivity.class);
                                // DualVerificationActivity receives the tag kind "424" under TAG
                                // and the whole 20-character reply under DATA.
                                intent.putExtra("TAG", "424");
                                intent.putExtra("DATA", response);
                                startActivity(intent);
                                return;

                            }

                        }
                        // Any other reply, including a wrong length or a UID mismatch, is treated
                        // as counterfeit.
                        displayCounterfeit();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures and timeouts only show a toast; they do not open the
                        // counterfeit screen.
                        stopAuthenticationProgressBar();
                        Toast.makeText(MainActivity.this, "Internet connection error !", Toast.LENGTH_LONG).show();

                        Log.v( getClass().getName(), "Error  -------->  " + error);
                    }
                }
        );
        // Add the request to the RequestQueue.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000,1, 1.0f));
        // The retry policy set just above gives each attempt 5 seconds and allows one retry with
        // multiplier 1.0, so at most two attempts. The request then joins the queue held by
        // RequestManager.
        RequestManager.getInstance(getApplicationContext()).add(stringRequest);
    }

    /**
     * Opens CounterfeitActivity; every failed local check and every rejected remote reply ends
     * here.
     */
    public void displayCounterfeit()
    {
        Log.v( MainActivity.class.getName(), "displayCounterfeit()");
        Intent intent;
        intent = new Intent(this, CounterfeitActivity.class);
        startActivity(intent);
    }

    /**
     * Entry point for each NFC intent. A scan is ignored unless page 0 is current and its
     * container reports the authentication view as shown.
     */
    private void internalNewIntent(  Intent intent)
    {
        Log.v( MainActivity.class.getName(), "internnalNewIntent()");
        if ( mViewPager.getCurrentItem() == 0)
        {
            if (checkAuthenticationFragment() == true)
            {
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                String action = intent.getAction();
                // Foreground dispatch is enabled without filters, so a tag may arrive under any of
                // these three discovery actions.
                if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
                        || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                        || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {

                    Parcelable[] data = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

                    // A tag without NDEF messages cannot be checked and goes straight to the
                    // counterfeit screen; this exit skips the scanTime update below.
                    if ((tag == null) || (data == null)){
                        displayCounterfeit();
                        return;
                    }

                    // Whole seconds since the epoch. A scan is handled only when strictly more
                    // than 3 seconds have passed: with scanTime 100, a scan at 103 is dropped and
                    // a scan at 104 is handled.
                    long tm = new Date().getTime() / 1000;
                    // ignore repeated scans within 3 seconds
                    if (tm > (scanTime + 3)) {
                        Log.v(MainActivity.class.getName(), "scan time > 3");
                        // The extras arrive as a Parcelable array, so each entry is cast to
                        // NdefMessage into a new typed array for NdefTag.
                        NdefMessage[] messages = new NdefMessage[data.length];
                        for (int i = 0; i < data.length; i++) {
                            messages[i] = (NdefMessage) data[i];
                        }
                        NdefTag ndefTag = new NdefTag( tag, messages);
                        // The type string from NdefTag picks the validator. Any other type, or a
                        // validator returning false, leads to displayCounterfeit.
                        if ( ndefTag.getTagType().equals("413"))
                        {
                            if ( validateNdefMessge( ndefTag) == false)
                            {
                                displayCounterfeit();
                            }
                        }
                        else if ( ndefTag.getTagType().equals("424"))
                        {
                            if ( validate424NdefMessge( ndefTag) == false)
                            {
                                displayCounterfeit();
                            }
                        }
                        else
                            displayCounterfeit();
                    }
                    // The time is stored for dropped scans too, so a tag held against the phone
                    // keeps pushing the 3-second window forward.
                    scanTime = tm;
                }
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }



    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Shows a toast when the device lacks NFC hardware; otherwise asks the user to turn NFC on if
     * it is off. nfcAdapter must already be set, which onCreate does before calling this.
     */
    private void checkNfc() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            Toast.makeText(MainActivity.this, "Mobile not support NFC feature !", Toast.LENGTH_LONG).show();
        } else if (!nfcAdapter.isEnabled()) {
            showAlertDialog();
        }
    }
    /**
     * Asks the user to enable NFC. YES opens system settings, and NO only closes the dialog.
     */
    public void showAlertDialog() {
        // build alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // set dialog message
        builder.setCancelable(true)
                .setTitle("Enable NFC feature ?")
                .setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {


                                Intent intent;
                                // Settings.ACTION_NFC_SETTINGS exists only from API level 16, so
                                // older devices get the general wireless settings page instead.
                                if (Build.VERSION.SDK_INT >= 16)
                                {
                                    intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                                }
                                else
                                {
                                    intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                                }
                                startActivity(intent);

                            }
                        })

                .setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        builder.create().show();
    }


    /**
     * The dialog is non-cancelable, so the back key cannot close it; it stays until pDialog is
     * dismissed.
     */
    public void showDialog() {
        pDialog = new ProgressDialog(this, 0);
        pDialog.setTitle("Product Verifying ...");
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Required by AuthenticationFragment.OnFragmentInteractionListener; messages from the fragment
     * are ignored.
     */
    public void onFragmentInteraction(String s)
    {

    }

    /**
     * Appends the lower-case Integer.toHexString of each char code, with no padding or separator.
     * "AB" gives "4142", but a char below 0x10 such as '\n' adds the single digit "a", so the
     * output length varies.
     */
    public String AsciiToHex(String ascii) {
        String res = "";
        for (int i = 0; i < ascii.length(); i++) {
            int n = ascii.charAt(i);
            String b = Integer.toHexString(n);
            res = res + b;
        }
        return res;
    }



    /**
     * Accepts '0'-'9' and upper-case 'A'-'F'. An empty string returns true.
     */
    public boolean checkAllHexDecimalInString ( String s)
    {
        boolean allMatch = true;


        for (int i = 0; i < s.length(); ++i) {

            final char ch = s.charAt(i);
            // 0x30-0x39 are '0'-'9' and 0x41-0x46 are 'A'-'F'. The loop stops at the first other
            // char, so "0A1F" passes and "0a1f" fails.
            if (( ch >= 0x30 && ch <= 0x39) || (ch >= 0x41 && ch <= 0x46)) {
                continue;
            }

            allMatch = false;
            break;
        }

        return allMatch;
    }

    /**
     * True when every char is '0'-'9' or 'A'-'Z'; an empty string passes. For example "AR12CD"
     * passes, while "ar12" and "AR-1" fail.
     */
    public boolean checkAllCharactersInString ( String s)
    {
        boolean allMatch = true;


        for (int i = 0; i < s.length(); ++i) {

            final char ch = s.charAt(i);
            if (( ch >= 0x30 && ch <= 0x39) || (ch >= 0x41 && ch <= 0x5a)) {
                continue;
            }

            allMatch = false;
            break;
        }

        return allMatch;
    }
    /**
     * Accepts a "424" tag only when its selected content is a multiple record holding exactly one
     * URI record. That record's payload must pass HexUtils.isValidFrame, and the tag must report a
     * UID. On success it stores the normalised UID, starts the remote check and returns true; the
     * verdict itself then comes from the HTTP reply.
     */
    public boolean validate424NdefMessge( NdefTag ndefMessage)
    {
        int idx = ndefMessage.getNdefIndex();
        // An index of -1, and every failed check nested below, fall through to the final return
        // false.
        if (idx != -1) {
            NdefContent record = ndefMessage.getNdefContent(idx);
            if (record != null) {
                NdefSimpleRecord ndefRecord = record.getRecord();
                NdefMessageType tnf = NdefMessageType.NDEF_SIMPLE_MSG_TYPE_EMPTY;
                if (ndefRecord != null) {
                    tnf = ndefRecord.getType();
                    NdefContent.describeType( tnf);
                    if (tnf == NdefMessageType.NDEF_SIMPLE_MULTIPLE_RECORD) {
                        NdefMultipleRecord ndefMultipleRecord = (NdefMultipleRecord) ndefRecord;
                        List<NdefSimpleRecord> list = ndefMultipleRecord.getRecords();
                        if (list.size() == 1) {

                            Log.v(MainActivity.class.getName(), "record size  = " + list.size());
                            final NdefMessageType type = list.get(0).getType();
                            Log.v(MainActivity.class.getName(), "record type  = " + type);

                            if ( type == NdefMessageType.NDEF_SIMPLE_MSG_TYPE_URI)
                            {
                                final NdefUriRecord uriMessage  = (NdefUriRecord) list.get(0);
                                byte[] ndefMessageData = uriMessage.getPayload();
                                Log.v(MainActivity.class.getName(), "payload length =" + ndefMessageData.length );
                                String value = new String( ndefMessageData, Charset.forName("UTF-8"));
                                Log.v(MainActivity.class.getName(), " ---- NDEF MESSAGE =" + value);

                                Log.v(MainActivity.class.getName(), " ---- NDEF MESSAGE 2 =" + HexUtils.bytesToHex( ndefMessageData));

                                if ( HexUtils.isValidFrame(ndefMessageData) == true)
                                {
                                    // tagUid must be set before the request starts, because the
                                    // response listener compares the reply against it.
                                    tagUid = ndefMessage.getUid();
                                    if (tagUid == null) {
                                        return false;
                                    }
                                    // Spaces are removed and letters lower-cased, so "04 A1 B2"
                                    // becomes "04a1b2", matching the form the reply is compared
                                    // in.
                                    tagUid = tagUid.replaceAll(" ", "");
                                    tagUid = tagUid.toLowerCase();
                                    Log.v(MainActivity.class.getName(), "tagUid :" + tagUid);
                                    String code = HexUtils.stripFrame (ndefMessageData );
                                    cloudFunction424Certify1(code);
                                    return true;
                                }

                            }

                        }
                    }
                }
            }
        }
        return false;

    }

    /**
     * Forwards a visibility change to the fragment of the current page, if that page has been
     * created. The switch runs on position + 1: position 0 is cast to AuthenticationFragment and
     * position 1 to HistoryFragment.
     */
    public void findTabFragment( boolean visible)
    {
        Fragment pageFragment =
                getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + mViewPager.getCurrentItem());
        if (pageFragment != null)
        {
            int fragment = mViewPager.getCurrentItem() + 1;
            switch (fragment)
            {
                case 1:
                    AuthenticationFragment authenticationFragment = (AuthenticationFragment) pageFragment;
                    authenticationFragment.onFragmentVisibilityChanged( visible);
                    break;
                case 2:
                    HistoryFragment historyFragment = (HistoryFragment) pageFragment;
                    historyFragment.onFragmentVisibilityChanged( visible);
                    break;

            }

        }
    }
    /**
     * Asks the page-0 container whether its authentication view is shown. Unlike the other
     * helpers, it does not check the current page and needs that fragment to exist.
     */
    public boolean checkAuthenticationFragment()
    {
        Fragment containerFragment =
                getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":0");
        return ( ((MainContainerFragment) containerFragment).isAuthenticationFragmentShown());
    }

    /**
     * Switches the page-0 container to its authentication view; ignored while another page is
     * current.
     */
    public void displayAuthenticationFragment()
    {
        Log.v( MainActivity.class.getName(), "fragment number  -->  " + mViewPager.getCurrentItem());
        if ( mViewPager.getCurrentItem() == 0) { // item 1
            Fragment containerFragment =
                    getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":0");
            ((MainContainerFragment) containerFragment).showAuthenticationFragment();
        }
    }
    /**
     * Returns page 0 to its introduction view and hides the toolbar back button. The back button
     * and onResume use it.
     */
    public void displayIntroductionFragment()
    {
        if ( mViewPager.getCurrentItem() == 0) { // item 1
            Fragment containerFragment =
                    getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":0");
            ((MainContainerFragment) containerFragment).showIntroductionFragment();
            backButton.setVisibility( View.INVISIBLE);
        }
    }

    /**
     * Checks a "413" tag's single URI record against a fixed 78-byte layout. By index: 0 is 0x01,
     * 1-22 the header, 23-28 the lot number, 29 '?', 30 '=', 31-44 a 14-char hex UID, 45-49
     * "&CCC=", 50-55 three 2-digit hex counter bytes, 56-61 "&MMMM=", 62-77 a 16-char message. It
     * returns false at the first failure; if all pass, it calls dualVerification and returns true.
     */
    public boolean validateNdefMessge( NdefTag ndefMessage)
    {
        boolean valid = false;
        int idx = ndefMessage.getNdefIndex();
        if (idx != -1) {
            NdefContent record = ndefMessage.getNdefContent(idx);
            if (record != null) {
                NdefSimpleRecord ndefRecord = record.getRecord();
                NdefMessageType tnf = NdefMessageType.NDEF_SIMPLE_MSG_TYPE_EMPTY;
                if (ndefRecord != null) {
                    tnf = ndefRecord.getType();
                    NdefContent.describeType( tnf);
                    if (tnf == NdefMessageType.NDEF_SIMPLE_MULTIPLE_RECORD) {
                        NdefMultipleRecord ndefMultipleRecord = (NdefMultipleRecord) ndefRecord;
                        List<NdefSimpleRecord> list = ndefMultipleRecord.getRecords();
                        if (list.size() == 1) {

                            Log.v(MainActivity.class.getName(), "record size  = " + list.size());
                            final NdefMessageType type = list.get(0).getType();
                            Log.v(MainActivity.class.getName(), "record type  = " + type);

                            if ( type == NdefMessageType.NDEF_SIMPLE_MSG_TYPE_URI)
                            {
                                NdefUriRecord uriMessage  = (NdefUriRecord) list.get(0);
                                byte[] ndefMessageData = uriMessage.getPayload();
                                // The length is counted in bytes and the substrings below use
                                // character indices; ISO-8859-1 decodes every payload byte to
                                // exactly one char.
                                if ( ndefMessageData.length == 78)
                                {
                                    Log.v(MainActivity.class.getName(), "payload length=" + ndefMessageData.length );

                                    // The first byte of an NDEF URI payload is its prefix code
                                    // rather than text, which is why the string fields start at
                                    // index 1.
                                    if ( ndefMessageData[0] == 0x01)  // first payload byte must be 0x01
                                    {
                                        String value = new String( uriMessage.getPayload(), Charset.forName("ISO-8859-1"));
                                        Log.v(MainActivity.class.getName(), "ndef content =" + value);

                                        // substring(1,23) is the 22 chars after the prefix byte,
                                        // compared with the fixed product header.
                                        String header = value.substring(1,23);
                                        if ( header.equals("tags.example/products#") != true)
                                        {
                                            Log.v(MainActivity.class.getName(), "Content2 fail !");

                                            return false;
                                        }

                                        // Six chars that may only be digits or upper-case letters.
                                        String lotNumber =  value.substring(23,29);
                                        if ( checkAllCharactersInString(lotNumber) == false)
                                        {
                                            Log.v(MainActivity.class.getName(), "Lot number fail !");

                                            return false;
                                        }

                                        String question = value.substring(29, 30);
                                        if ( question.equals("?") == false)
                                        {
                                            Log.v(MainActivity.class.getName(), "question mark fail !");

                                            return false;
                                        }

                                        String equal = value.substring(30,31);
                                        if ( equal.equals("=") == false)
                                        {
                                            Log.v(MainActivity.class.getName(), "Equal fail !");

                                            return false;
                                        }

                                        String uid = value.substring(31,45);
                                        if ( checkAllHexDecimalInString( uid) == false)
                                        {
                                            Log.v(MainActivity.class.getName(), "Uid fail!");

                                            return false;
                                        }

                                        // A tag that reports no UID is rejected.
                                        String tagSerial =  ndefMessage.getUid();
                                        if (tagSerial == null) {
                                            return false;
                                        }
                                        tagSerial = tagSerial.replaceAll(" ", "");
                                        // The comparison keeps letter case. The payload UID
                                        // already had to be upper-case hex, so the tag's UID, with
                                        // spaces removed, must read the same upper-case text.
                                        if ( tagSerial.equals( uid) == false) {
                                            return false;
                                        }

                                        String counterKey = value.substring(45,50);
                                        if ( counterKey.equals("&CCC=") == false)
                                        {
                                            Log.v(MainActivity.class.getName(), "Content1 fail!");

                                            return false;
                                        }

                                        // The counter is read high byte first as c2, c1, c0, and
                                        // dualVerification receives the three joined, so "00",
                                        // "01", "2A" become "00012A".
                                        String c2 = value.substring(50,52);
                                        if ( checkAllHexDecimalInString( c2) == false)
                                        {
                                            Log.v(MainActivity.class.getName(), "C2 fail!");

                                            return false;
                                        }
                                        String c1 =  value.substring(52,54);
                                        if ( checkAllHexDecimalInString( c1) == false)
                                        {
                                            Log.v(MainActivity.class.getName(), "C1 fail!");

                                            return false;
                                        }
                                        String c0 = value.substring(54,56);
                                        if ( checkAllHexDecimalInString( c0) == false)
                                        {
                                            Log.v(MainActivity.class.getName(), "C0 fail!");

                                            return false;
                                        }

                                        String content = value.substring(56,62);
                                        if ( content.equals("&MMMM=") == false)
                                        {
                                            Log.v(MainActivity.class.getName(), "Content fail!");

                                            return false;
                                        }
                                        // The last 16 chars, ending at the 78th byte, must be
                                        // digits or upper-case letters.
                                        String encryMessage = value.substring(62, 78);

                                        Log.v(MainActivity.class.getName(), "encryted message =" + encryMessage);

                                        if ( checkAllCharactersInString( encryMessage) == false)
                                        {
                                            Log.v(MainActivity.class.getName(), "Encry message fail!");

                                            return false;
                                        }


                                        // Last check, on the tag's file settings as NdefTag
                                        // reports them; a payload that passed every text check is
                                        // still rejected if it fails.
                                        if ( ndefMessage.hasValidFileSettings() == false)
                                        {
                                            Log.v(MainActivity.class.getName(), "File settings error!");

                                            return false;
                                        }

                                        Log.v(MainActivity.class.getName(),
                                                "header=" + header +
                                                        ",lot number=" + lotNumber +
                                                        ",question=" + question +
                                                        ",equal=" + equal +
                                                        ",uid string=" + uid +
                                                        ",counter key=" + counterKey +
                                                        ",c2=" + c2 +
                                                        ",c1=" + c1 +
                                                        ",c0=" + c0 +
                                                        ",content=" + content +
                                                        ",encryted message=" + encryMessage  );

                                        // Starts DualVerificationActivity with the parsed fields
                                        // and the whole decoded payload; true is returned once
                                        // that screen is launched.
                                        dualVerification( encryMessage, uid, c2 + c1 + c0, lotNumber, value);
                                        valid = true;
                                    }
                                    else
                                    {
                                        // A 78-byte payload with a different first byte is
                                        // rejected here. Payloads of any other length never reach
                                        // this branch and return the initial false.
                                        Log.v(MainActivity.class.getName(), "payload 0 != 0x01");

                                        valid = false;
                                    }

                                }

                            }

                        }
                    }
                }
            }
        }
        return valid;

    }

    /**
     * Passes the "413" fields as string extras under TAG, ENCMESS, UID, COUNTER, LOTNUMBER and
     * PAYLOAD. The TAG value "413" tells DualVerificationActivity this path from the "424" one,
     * which sends DATA instead.
     */
    public  void dualVerification( String encryptedMessage, String uid, String counter, String lotNumber, String payload)
    {
        Intent intent;
        intent = new Intent(MainActivity.this, DualVerificationActivity.class);
        intent.putExtra("TAG", "413");
        intent.putExtra("ENCMESS", encryptedMessage);
        intent.putExtra("UID", uid);
        intent.putExtra("COUNTER", counter);
        intent.putExtra("LOTNUMBER", lotNumber);
        intent.putExtra("PAYLOAD", payload);
        startActivity(intent);
    }

    /**
     * Builds the toolbar, the two-page pager and NFC dispatch. mViewPager and nfcAdapter must be
     * set here before any NFC intent or checkNfc uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);

        // The toolbar back button returns page 0 to its introduction view.
        backButton = toolbar.findViewById(R.id.backButtonId);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayIntroductionFragment();
            }
        });
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle( null);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter( getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        // These two listeners keep tabs and pages in step both ways: swiping selects the matching
        // tab, and tapping a tab moves the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener( tabLayout));
        tabLayout.addOnTabSelectedListener( new TabLayout.ViewPagerOnTabSelectedListener( mViewPager));

        // --------------------------- NFC Start ----------------------
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            // FLAG_ACTIVITY_SINGLE_TOP makes dispatched tag intents reach this running instance
            // through onNewIntent instead of starting a new one. On devices without NFC,
            // nfcPendingIntent stays null, and every use of it sits behind the same feature check.
            nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        }
        checkNfc();

        // --------------------------- NFC End ----------------------

    }

    /**
     * Supplies the two pages: position 0 is a new MainContainerFragment and position 1 a
     * HistoryFragment built with two empty arguments. FragmentPagerAdapter keeps created pages
     * tagged by pager id and position, which every findFragmentByTag lookup in this activity
     * relies on.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter
    {
        public SectionsPagerAdapter( FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem( int position) {
            switch( position + 1)
            {
                case 1:
                    return new MainContainerFragment();
                case 2:
                    return HistoryFragment.newInstance("","");
            }
            // Reached only for positions outside 0-1, which a count of 2 excludes.
            return null;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data)
    {
        // Only logs and then defers to the superclass, which routes results to any fragment that
        // started the request.
        Log.v(MainActivity.class.getName(), "----- Main activity onActivityResult()");
        super.onActivityResult( requestCode, resultCode, data);

    }

    /**
     * Foreground dispatch must be turned off before the activity leaves the foreground. It is
     * paired with enableForegroundDispatch in onResume under the same feature check.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC))
        {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v(MainActivity.class.getName(), "-------> Main Activiy Resume(");
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            // Null intent filters and null tech lists let this activity receive every tag while it
            // is resumed.
            nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);
        }
        // When NFCApplication reports a tag as present, page 0 returns to its introduction view.
        // The flag is then cleared, so this runs once per setting.
        if ( NFCApplication.getInstance().isTagPresent())
        {
            displayIntroductionFragment();
            NFCApplication.getInstance().setTagPresent( false);
        }


    }

    /**
     * Tag intents from foreground dispatch arrive here; devices without NFC ignore them.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC))
        {
            internalNewIntent(intent);
        }
    }
}
