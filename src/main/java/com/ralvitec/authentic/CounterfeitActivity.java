package com.ralvitec.authentic;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.core.fragments.HistoryFragment;
import com.ralvitec.NFC.NFCApplication;

/**
 * A tag failed a check: says the product could not be verified. Opening the screen adds the
 * result to the history.
 */
public class CounterfeitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_counterfeit);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            HistoryFragment.addEntry(this, false, "");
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
