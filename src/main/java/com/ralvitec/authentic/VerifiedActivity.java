package com.ralvitec.authentic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.core.fragments.HistoryFragment;
import com.ralvitec.NFC.NFCApplication;

/**
 * The product passed both taps: shows its description and its page (extras "Desc" and "Url"),
 * which a touch opens. Opening the screen adds the result to the history.
 */
public class VerifiedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verified);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // the server pads the page URL to 40 characters
        final String url = getIntent().getStringExtra("Url").trim();
        String desc = getIntent().getStringExtra("Desc").trim();
        ((TextView) findViewById(R.id.verifiedDesc)).setText(desc);
        TextView link = findViewById(R.id.verifiedUrl);
        link.setText(url);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        if (savedInstanceState == null) {
            HistoryFragment.addEntry(this, true, desc);
            // a result was shown: the main screen comes back on its introduction page
            NFCApplication.getInstance().setTagPresent(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
