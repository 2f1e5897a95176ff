/*
 * Runs the second tap of a two-tap check of an NFC tag and then sends the user to a verified or
 * counterfeit screen. onCreate stores the first tap's values from the launching intent, onResume
 * and onPause turn NFC foreground dispatch on and off, and each new tag reaches internalNewIntent
 * through onNewIntent. A "413" tag is parsed from a fixed-layout URI payload, checked against the
 * first tap by compareNdef and sent to a server by HttpVerifyNdefPayloadStr, whose reply
 * compareEncrytedMessage judges. A "424" tag has its frame and UID checked and is sent to a second
 * endpoint by cloudFunction424Certify2. Replies arrive on Volley callbacks and lead to the
 * verified or counterfeit screen, while a network error only shows a toast.
 */
package com.ralvitec.authentic;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import app.core.ndef.NdefContent;
import app.core.ndef.NdefMultipleRecord;
import app.core.ndef.NdefSimpleRecord;
import app.core.ndef.NdefMessageType;
import app.core.ndef.NdefUriRecord;

import app.core.network.RequestManager;

import nfc.iso15693.HexUtils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;

import com.ralvitec.NFC.NdefTag;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the first tap's values in fields, so every later tag is judged only against what onCreate
 * stored; onCreate fills either the 413 group or the 424 group, never both.
 */
public class DualVerificationActivity extends AppCompatActivity {

    private NfcAdapter nfcAdapter;
    private PendingIntent nfcPendingIntent;

    /**
     * First-tap values for the 413 path, from the ENCMESS, UID, COUNTER and LOTNUMBER extras;
     * compareNdef reads them, and counter is parsed there as base-16.
     */
    private String encMess="";
    private String uid="";
    private String counter="";
    private String lotNumber = "";
    private String payload = "";
    /**
     * Whole DATA extra for the 424 path; cloudFunction424Certify2 appends it after the code taken
     * from the second tag.
     */
    private String data = "";


    /**
     * firstUid is the first 14 characters of data and is compared with the second tag's normalized
     * UID; firstCounter holds the rest of data.
     */
    private String firstUid="";
    private String firstCounter="";
    /**
     * Normalized UID of the latest 424 tag, set only in validate424NdefMessge.
     */
    private String tagUid = "";


    private ProgressBar progressBar;

    private static final String TAG = "AnonymousAuth";

    private FirebaseAuth auth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private FirebaseFunctions mFunctions;

    /**
     * Epoch seconds of the last NFC intent that carried both a tag and NDEF messages; starting at
     * 0 lets the first tap pass the three-second check.
     */
    private long scanTime = 0;


    private void HttpVerifyNdefPayloadStr(String sv2, String text, String dataStr, String tagUid, String counter, String lotNumber,String financeCode) {

        // For a 413 tag, sv2 is 32 characters (12 fixed, 14 UID, 6 counter), text is 32 characters
        // that become 64 hex digits, and the lot number adds 6, so the code is 102 characters.
        String code = sv2 + AsciiToHex(text) + lotNumber;
        Log.v(DualVerificationActivity.class.getName(), "code " + code);
        String url = "https://verify.example/php/verify.php?code=" + code;
        Log.v(DualVerificationActivity.class.getName(), "url " + url);
        Request<String> stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.INVISIBLE);
                String url;
                String desc;
                String result;
                Log.v(getClass().getName(), "http response:" + response);
                // A reply of exactly 72 characters passes this test and gives an empty
                // description.
                if(response.equals("Invalid") || response.length() < 72){
                    displayCounterfeit();
                }else{
                    // The reply is read as fixed-width fields: 32 characters of result, 40 of url,
                    // and the rest as description. A shorter reply counts as counterfeit.
                    result = response.substring(0, 32);
                    url = response.substring(32, 72);
                    desc = response.substring(72);
                    Log.v(getClass().getName(), "Response : " + response);
                    Log.v(getClass().getName(), "result : " + result);
                    Log.v(getClass().getName(), "url: " + url);
                    Log.v(getClass().getName(), "desc: " + desc);
                    // dataStr is the 16-character message read from the tag;
                    // compareEncrytedMessage chooses between the verified and counterfeit screens.
                    compareEncrytedMessage(result, dataStr, url, desc);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the activity stays open and foreground dispatch stays
                // active, so the user can tap the tag again.
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(DualVerificationActivity.this, "Internet connection problem !", Toast.LENGTH_LONG).show();
                Log.v(getClass().getName(), "Error  -------->  " + error);
            }
        });
        // Volley DefaultRetryPolicy: 5000 ms first timeout and one retry; a multiplier of 1 adds
        // the current timeout again, so the retry waits up to 10000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1));
        RequestManager.getInstance(getApplicationContext()).add(stringRequest);
    }

    /**
     * Sends the code taken from the second tag followed by the first tap's UID and counter, so the
     * server sees both taps in one request.
     */
    private void cloudFunction424Certify2(String financeCode){

        String code = financeCode+data;
        String url = "https://verify.example/php/verify2.php?code=" + code;
        Log.v(DualVerificationActivity.class.getName(), "url " + url);
        Request<String> stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.INVISIBLE);
                String url;
                String desc;

                Log.v(getClass().getName(), "http response:" + response);
                // "Invalid" and any reply shorter than 40 characters count as counterfeit.
                if( response.equals("Invalid") || response==null || response.length()<40){
                    displayCounterfeit();
                }else{
                    // For a 55-character reply, url is characters 0 to 39 and desc is the last 15.
                    url = response.substring(0, 40);
                    desc = response.substring(40);
                    Intent intent = new Intent(DualVerificationActivity.this, VerifiedActivity.class);
                    intent.putExtra("Url", url);
                    intent.putExtra("Desc", desc);
                    // finish() only marks this activity to close, so the startActivity call after
                    // it still opens VerifiedActivity, and this screen is gone when the user goes
                    // back.
                    finish();
                    startActivity(intent);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(DualVerificationActivity.this, "Internet connection error !", Toast.LENGTH_LONG).show();
                Log.v(getClass().getName(), "Error  -------->  " + error);
            }
        });
        // Same timeout and retry settings as the 413 request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1));
        RequestManager.getInstance(getApplicationContext()).add(stringRequest);

    }


    /**
     * Acts only on the three NFC discovery actions and ignores any other action. An intent that
     * lacks the tag or the NDEF messages goes straight to the counterfeit screen, without the time
     * check.
     */
    private void internalNewIntent(Intent intent) {
        String action = intent.getAction();
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (tag != null && rawMessages != null) {

                // Integer division drops the milliseconds, so the time check works in whole
                // seconds.
                long seconds = new Date().getTime() / 1000;
                boolean certify = false;
                // Ignore repeated scans within three seconds
                if(seconds > (scanTime+3)) {
                    progressBar.setVisibility(View.VISIBLE);
                    // getParcelableArrayExtra returns Parcelable[], which cannot be cast as a
                    // whole, so each element is cast into a new NdefMessage array.
                    NdefMessage[] messages = new NdefMessage[rawMessages.length];
                    for (int i = 0; i < rawMessages.length; i++) {
                        messages[i] = (NdefMessage) rawMessages[i];
                    }
                    NdefTag ndefTag = new NdefTag(tag, messages);
                    // A tag type other than 413 or 424 leaves certify false and so leads to the
                    // counterfeit screen.
                    String tech = ndefTag.getTagType();
                    if (tech.equals("413")) {
                        certify = validateNdefMessge(ndefTag);
                    } else if (tech.equals("424")) {
                        certify = validate424NdefMessge(ndefTag);
                    }
                    // True only means a request was sent; the verdict comes later from the network
                    // callback.
                    if (!certify) {
                        displayCounterfeit();
                    }
                }
                // scanTime is updated even for a skipped tap, so taps at 100, 103 and 106 seconds
                // process only the first, because each skipped tap moves the window forward.
                scanTime = seconds;


            } else {
                displayCounterfeit();
            }
        }
    }

    /**
     * Calls the Firebase callable function performVerification with the sv2, text and lotNumber
     * values the 413 path builds. The returned Task yields the function's reply cast to String; a
     * failed call, or a reply that is not a String, fails the returned Task.
     */
    private Task<String> verifyNdef(String sv2, String text, String lotNumber) {
        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();
        data.put("sv2", sv2);
        data.put("text", text);
        data.put("lotNumber",lotNumber );

        return mFunctions
                .getHttpsCallable("performVerification")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) {
                        // This continuation runs on either success or failure, but if the task
                        // has failed then getResult() will throw an Exception which will be
                        // propagated down.
                        return (String) task.getResult().getData();
                    }
                });
    }


    /**
     * Appends each character's code as lowercase hex with no zero padding, so "=A&" gives
     * "3d4126"; a character below 0x10 adds one digit and a character above 0xFF adds more than
     * two.
     */
    public String AsciiToHex(String asciiValue) {
        String result = "";
        for (int i = 0; i < asciiValue.length(); i++) {
            int ch = asciiValue.charAt(i);
            result += Integer.toHexString(ch);
        }
        return result;
    }

    /**
     * True when every character is a digit or an uppercase A to Z; lowercase letters and
     * punctuation fail, and an empty string passes.
     */
    public boolean checkAllCharactersInString(String value) {
        boolean allMatch = true;
        int length = value.length();
        for(int i = 0; i < length; i++)
        {
            char ch = value.charAt(i);
            if((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z'))
            {
                // Do nothing.
            }
            else
            {
                allMatch = false;
                break;
            }
        }

        return  allMatch;
    }

    /**
     * Like checkAllCharactersInString but limited to uppercase hex digits, so "0A" passes and "0a"
     * fails; an empty string passes.
     */
    public boolean checkAllHexDecimalInString(String value) {
        boolean allMatch = true;
        int length = value.length();
        for(int i = 0; i < length; i++)
        {
            char ch = value.charAt(i);
            if((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'F'))
            {
                // Do nothing.
            }
            else
            {
                allMatch = false;
                break;
            }
        }

        return allMatch;
    }

    /**
     * Keeps the last two characters of each four-character group of the 32-character result
     * (positions 2–3, 6–7, up to 30–31), uppercases the 16 characters and requires them to equal
     * data.
     */
    public void compareEncrytedMessage(String result, String data, String url, String desc) {
        // A null or empty result, or one whose length is not 32, falls through to the counterfeit
        // screen below.
        if (result != null && !(result.isEmpty())) {
            Log.v(DualVerificationActivity.class.getName(), "Completed result : " + result);
            if ((result.length() == 32)) {
                // For a result starting "00ab00cd", the first two kept pairs are "ab" and "cd",
                // which become "ABCD" after uppercasing.
                String uid = result.substring(2, 4) + result.substring(6, 8) + result.substring(10, 12) + result.substring(14, 16) + result.substring(18, 20) + result.substring(22, 24) + result.substring(26, 28) + result.substring(30, 32);
                Log.v(DualVerificationActivity.class.getName(), "truncates string =" + uid);
                uid = uid.toUpperCase();
                Log.v(DualVerificationActivity.class.getName(), "truncates string upper case =" + uid);
                if (uid.equals(data)) {
                    Log.v(DualVerificationActivity.class.getName(), "verify uid and counter success");
                    // The return skips the displayCounterfeit call at the end.
                    displayVerification(url, desc);
                    return;

                }
            }
        }
        displayCounterfeit();
    }

    /**
     * Accepts the second tap only if its UID and lot number equal the first tap's, its encrypted
     * message differs, and its counter is strictly higher.
     */
    public boolean compareNdef(String encMes, String uid, String counter, String lotNumber, String financeCode) {

        if (!(uid.equals(this.uid))) {
            return false;
        }

        // An unchanged message is rejected even when every other field matches.
        if (encMes.equals(this.encMess)) {
            return false;
        }

        if (!(lotNumber.equals(this.lotNumber))) {
            return false;
        }

        Log.v(DualVerificationActivity.class.getName(), "Counter: " + counter);
        Log.v(DualVerificationActivity.class.getName(), "P Counter :" + this.counter);
        // Base-16 parsing: a stored "00000A" (10) with a new "00000B" (11) passes, and equal
        // counters fail. The new counter is six checked hex digits, but the stored one comes
        // unchecked from the COUNTER extra, and a value that is not hex throws
        // NumberFormatException.
        Long newCounter = Long.parseLong(counter, 16);
        Long previousCounter = Long.parseLong(this.counter, 16);
        Log.v(DualVerificationActivity.class.getName(), " C and PC =" + newCounter + "," + previousCounter);

        if (previousCounter < newCounter) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Hides the spinner, finishes this activity and opens CounterfeitActivity with request code 3;
     * it is reached both from NFC handling and from network callbacks.
     */
    public void displayCounterfeit() {

        Log.v(DualVerificationActivity.class.getName(), "displayCounterfeit()");
        progressBar.setVisibility(View.INVISIBLE);
        Intent intent = new Intent(this, CounterfeitActivity.class);
        finish();
        startActivityForResult(intent, 3);
    }

    /**
     * Opens VerifiedActivity only when url is not empty; otherwise the activity stays open. From
     * HttpVerifyNdefPayloadStr the url is always 40 characters, so the empty case does not arise
     * there.
     */
    public void displayVerification(String url, String desc) {

        Log.v(DualVerificationActivity.class.getName(), "displayVerfification()");
        if (!(url.isEmpty())) {
            Intent intent = new Intent(this, VerifiedActivity.class);
            intent.putExtra("Url", url);
            intent.putExtra("Desc", desc);
            finish();
            startActivity(intent);
        }
    }

    /**
     * With TAG "424", DATA is split after 14 characters, so a 20-character DATA gives a
     * 14-character firstUid and a 6-character firstCounter; DATA shorter than 14 characters makes
     * substring throw. Any other TAG fills the 413 fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dual_verification);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        progressBar = findViewById(R.id.progressBarDual);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String tag = bundle.getString("TAG");
            if(tag.equals("424")){
                data = bundle.getString("DATA");
                firstUid = data.substring(0,14);
                firstCounter = data.substring(14);

            }else{
                this.encMess = bundle.getString("ENCMESS");
                this.uid = bundle.getString("UID");
                this.counter = bundle.getString("COUNTER");
                this.lotNumber = bundle.getString("LOTNUMBER");
                this.payload = bundle.getString("PAYLOAD");
                Log.v(DualVerificationActivity.class.getName(), "uid : " + this.uid);
            }
        }

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            // The PendingIntent targets this activity with FLAG_ACTIVITY_SINGLE_TOP, so a tag read
            // while it is on top arrives through onNewIntent instead of starting a new instance.
            // On devices without NFC it stays null, and every lifecycle method tests the same
            // feature before using it.
            nfcPendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, DualVerificationActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);


        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            internalNewIntent(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Foreground dispatch is turned off as the activity leaves the foreground, which pairs it with
     * the enable call in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    /**
     * Passing null filters and tech lists sends every tag to this activity as
     * ACTION_TAG_DISCOVERED while it is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);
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
     * Posts data as the form field uid and reads the status field of the JSON reply. Both "Match"
     * and any other status are only logged, and a reply that is not JSON or has no status is
     * caught as JSONException.
     */
    public void performVerification(final String data) {
        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://us-central1-YOUR_PROJECT_ID.cloudfunctions.net/authentic", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.INVISIBLE);
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getString("status").equals("Match")) {
                        Log.v(getClass().getName(), "Response -> match  ");
                    } else {
                        Log.v(getClass().getName(), "Response -> not match");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.INVISIBLE);
                Log.v(getClass().getName(), "Error  -------->  " + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", data);
                return params;
            }
        };

        RequestManager.getInstance(getApplicationContext()).add(stringRequest);

    }

    /**
     * Requires a multiple-record message that holds exactly one URI record, a payload that
     * HexUtils.isValidFrame accepts, and a tag UID equal to firstUid. On success it sends the code
     * from HexUtils.stripFrame to cloudFunction424Certify2 and returns true before any reply;
     * every other case returns false, which leads to the counterfeit screen.
     */
    public boolean validate424NdefMessge(NdefTag tag) {
        if (tag.getNdefIndex() != -1) {
            NdefContent entry = tag.getNdefContent(tag.getNdefIndex());
            if (entry != null) {
                NdefSimpleRecord record = entry.getRecord();
                NdefMessageType type = NdefMessageType.NDEF_SIMPLE_MSG_TYPE_EMPTY;
                if (record != null) {
                    type = record.getType();
                    NdefContent.describeType(type);
                    // A record that is not a multiple-record container falls through to false.
                    if (type == NdefMessageType.NDEF_SIMPLE_MULTIPLE_RECORD) {
                        List<NdefSimpleRecord> records = ((NdefMultipleRecord) record).getRecords();
                        if (records.size() != 1) {
                            return false;
                        }
                        Log.v(DualVerificationActivity.class.getName(), "record size  = " + records.size());
                        type = records.get(0).getType();
                        Log.v(DualVerificationActivity.class.getName(), "record type  = " + type);
                        if (type == NdefMessageType.NDEF_SIMPLE_MSG_TYPE_URI) {
                            NdefUriRecord uriRecord = (NdefUriRecord) records.get(0);
                            byte[] payloadValue = uriRecord.getPayload();
                            Log.v(DualVerificationActivity.class.getName(), "payload length =" + payloadValue.length);
                            if(!HexUtils.isValidFrame(payloadValue)){
                                return false;
                            }
                            tagUid = tag.getUid();
                            if(tagUid==null){
                                return false;
                            }
                            // Removing spaces and lowercasing puts the UID in the same form as
                            // firstUid, so a value such as "04 A1 B2 C3 D4 E5 F6" becomes
                            // "04a1b2c3d4e5f6".
                            tagUid = tagUid.replaceAll(" ", "");
                            tagUid = tagUid.toLowerCase();
                            if(!tagUid.equals(this.firstUid)){
                                return false;
                            }
                            Log.v(DualVerificationActivity.class.getName(), "tagUid :" + tagUid);

                            String financeCode = HexUtils.stripFrame(payloadValue);
                            cloudFunction424Certify2(financeCode);
                            return true;

                            }
                        }
                }
            }
        }
        return false;
    }

    /**
     * Checks a 78-byte URI payload field by field: 0x01 at byte 0, a fixed 22-character header at
     * 1–22, a six-character lot number at 23–28, "?" and "=" at 29 and 30, a 14-digit hex UID at
     * 31–44, "&CCC=" at 45–49, counter bytes c2, c1 and c0 at 50–55, "&MMMM=" at 56–61 and a
     * 16-character message at 62–77. A failed check only logs and falls through to the final
     * false.
     */
    public boolean validateNdefMessge(NdefTag tag) {
        if (tag.getNdefIndex() != -1) {
            NdefContent entry = tag.getNdefContent(tag.getNdefIndex());
            if (entry != null) {
                NdefSimpleRecord record = entry.getRecord();
                NdefMessageType type = NdefMessageType.NDEF_SIMPLE_MSG_TYPE_EMPTY;
                if (record != null) {
                    type = record.getType();
                    NdefContent.describeType(type);
                    if (type == NdefMessageType.NDEF_SIMPLE_MULTIPLE_RECORD) {
                        List<NdefSimpleRecord> records = ((NdefMultipleRecord) record).getRecords();
                        if (records.size() != 1) {
                            return false;
                        }
                        Log.v(DualVerificationActivity.class.getName(), "record size  = " + records.size());
                        type = records.get(0).getType();
                        Log.v(DualVerificationActivity.class.getName(), "record type  = " + type);
                        if (type == NdefMessageType.NDEF_SIMPLE_MSG_TYPE_URI) {
                            NdefUriRecord uriRecord = (NdefUriRecord) records.get(0);
                            byte[] payloadValue = uriRecord.getPayload();
                            // The substring offsets below assume exactly 78 bytes; ISO-8859-1
                            // decodes each byte to one character.
                            if (payloadValue.length == 78) {
                                Log.v(DualVerificationActivity.class.getName(), "payload length=" + payloadValue.length);
                                if (payloadValue[0] != 0x01) {
                                    Log.v(DualVerificationActivity.class.getName(), "payload 0 != 0x01");

                                } else {


                                    // The whole payload, including the leading 0x01 byte, is
                                    // decoded, so the header starts at index 1.
                                    String url = new String(uriRecord.getPayload(), Charset.forName("ISO-8859-1"));
                                    Log.v(DualVerificationActivity.class.getName(), "ndef content =" + url);
                                    String header = url.substring(1, 23);
                                    if (!(header.equals("tags.example/products#"))) {
                                        Log.v(DualVerificationActivity.class.getName(), "Content2 fail !");

                                    } else {
                                        String lotNumber = url.substring(23, 29);
                                        if (!(checkAllCharactersInString(lotNumber))) {
                                            Log.v(DualVerificationActivity.class.getName(), "Lot number fail !");

                                        } else {

                                            String question = url.substring(29, 30);
                                            if (!(question.equals("?"))) {
                                                Log.v(DualVerificationActivity.class.getName(), "question mark fail !");

                                            } else {

                                                String equal = url.substring(30, 31);
                                                if (!(equal.equals("="))) {
                                                    Log.v(DualVerificationActivity.class.getName(), "Equal fail !");
                                                } else {

                                                    String uidHex = url.substring(31, 45);
                                                    if (!(checkAllHexDecimalInString(uidHex))) {
                                                        Log.v(DualVerificationActivity.class.getName(), "Uid fail!");

                                                    } else {

                                                        String counterKey = url.substring(45, 50);
                                                        if (!(counterKey.equals("&CCC="))) {
                                                            Log.v(DualVerificationActivity.class.getName(), "Content1 fail!");

                                                        } else {
                                                            String c2 = url.substring(50, 52);
                                                            if (!(checkAllHexDecimalInString(c2))) {
                                                                Log.v(DualVerificationActivity.class.getName(), "C2 fail!");

                                                            } else {

                                                                String c1 = url.substring(52, 54);
                                                                if (!(checkAllHexDecimalInString(c1))) {
                                                                    Log.v(DualVerificationActivity.class.getName(), "C1 fail!");

                                                                } else {

                                                                    String c0 = url.substring(54, 56);
                                                                    if (!(checkAllHexDecimalInString(c0))) {
                                                                        Log.v(DualVerificationActivity.class.getName(), "C0 fail!");

                                                                    } else {
                                                                        String content = url.substring(56, 62);


                                                                        if (!(content.equals("&MMMM="))) {
                                                                            Log.v(DualVerificationActivity.class.getName(), "Content fail!");

                                                                        } else {
                                                                            String encryptedMess = url.substring(62, 78);
                                                                            Log.v(DualVerificationActivity.class.getName(), "encryted message =" + encryptedMess);
                                                                            if (!(checkAllCharactersInString(encryptedMess))) {

                                                                                Log.v(DualVerificationActivity.class.getName(), "Encry message fail!");

                                                                            } else {
                                                                                // sv2 puts the counter bytes in reverse order after
                                                                                // a fixed 12-character prefix and the UID, so
                                                                                // counter bytes 00, 01 and 2A make sv2 end in
                                                                                // "2A0100".
                                                                                String sv2 = "3CC300010080" + uidHex + c0 + c1 + c2;
                                                                                Log.v(DualVerificationActivity.class.getName(), "---------> sv2 =" + sv2);

                                                                                // text rebuilds the payload from "=" through
                                                                                // "&MMMM=" in its original order, 32 characters that
                                                                                // HttpVerifyNdefPayloadStr hex-encodes.
                                                                                String text = equal + uidHex + counterKey + c2 + c1 + c0 + content;
                                                                                Log.v(DualVerificationActivity.class.getName(), "---------> text :" + text);

                                                                                // counter keeps the order as read, so c2 is the most
                                                                                // significant byte when compareNdef parses it.
                                                                                String counter = c2 + c1 + c0;

                                                                                // The decoded payload goes in as financeCode; the
                                                                                // server is asked only when compareNdef accepts this
                                                                                // tap as a later, different scan of the same tag and
                                                                                // lot.
                                                                                if (compareNdef(encryptedMess, uidHex, counter, lotNumber, url)) {
                                                                                    HttpVerifyNdefPayloadStr(sv2, text, encryptedMess, uidHex, counter, lotNumber,url);
                                                                                } else {
                                                                                    return false;

                                                                                }
                                                                                return true;
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }


                            }
                        }
                    }
                }
            }
        }

        // Reached by every failed check above, including the tests that only log.
        return false;
    }


}
