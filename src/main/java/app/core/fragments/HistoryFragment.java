/*
 * Keeps a list of verification results in the app's shared preferences and shows it as a list
 * page. addEntry appends one result as a JSON object to a JSON array stored as a single string.
 * readEntries turns that array into text lines, iterating from the end. The list is rebuilt on
 * resume and whenever the pager marks the page visible, but only once the view exists.
 */
package app.core.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvitec.authentic.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * History page: past verification results, newest first. The results are kept in the app's
 * shared preferences, so they survive restarts, and are read again whenever the page is shown.
 */
public class HistoryFragment extends androidx.fragment.app.Fragment {
    /**
     * The preference file and key under which the entire history lives, as one JSON array string.
     */
    private static final String PREFERENCES = "history";
    private static final String ENTRIES = "entries";

    private ListView listView;

    /**
     * Fragments are recreated through their no-argument constructor, so this must stay public and
     * empty.
     */
    public HistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Both strings are stored in the arguments bundle under the keys "param1" and "param2".
     */
    public static HistoryFragment newInstance(String param1, String param2) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds a result, stamped with the current time, to the stored history.
     */
    public static void addEntry(Context context, boolean verified, String description) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        try {
            // A missing key defaults to "[]", so the first entry starts a new array.
            JSONArray entries = new JSONArray(preferences.getString(ENTRIES, "[]"));
            // New entries are appended at the end, so the stored array runs oldest to newest.
            entries.put(new JSONObject()
                    .put("time", System.currentTimeMillis())
                    .put("verified", verified)
                    .put("description", description));
            // The whole array is rewritten on every call, and apply commits the change to disk
            // asynchronously.
            preferences.edit().putString(ENTRIES, entries.toString()).apply();
        } catch (JSONException e) {
            // A stored string that is not a valid array surfaces as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The stored results as lines of text, newest first.
     */
    private static List<String> readEntries(Context context) {
        List<String> lines = new ArrayList<String>();
        // Locale.US keeps the digits ASCII. The time is formatted in the device's default time
        // zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        try {
            JSONArray entries = new JSONArray(context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                    .getString(ENTRIES, "[]"));
            // Iterating from the last index gives newest first.
            for (int i = entries.length() - 1; i >= 0; i--) {
                JSONObject entry = entries.getJSONObject(i);
                // An entry with verified false and an empty description becomes just the formatted
                // time, two spaces and "Counterfeit".
                String line = format.format(new Date(entry.getLong("time")))
                        + "  " + (entry.getBoolean("verified") ? "Verified" : "Counterfeit");
                // getString throws if the key is missing, and the exception is wrapped below.
                if (!entry.getString("description").isEmpty())
                    line += "  " + entry.getString("description");
                lines.add(line);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return lines;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_history, container, false);
        listView = viewRoot.findViewById(R.id.historyList);
        // The empty view is shown instead of the list while the adapter has no items.
        listView.setEmptyView(viewRoot.findViewById(R.id.historyEmpty));
        return viewRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        onFragmentVisibilityChanged(true);
    }

    /**
     * The pager tells the page when it becomes the one shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The hint can arrive before onCreateView, while listView is still null, which the check
        // below guards against.
        super.setUserVisibleHint(isVisibleToUser);
        onFragmentVisibilityChanged(isVisibleToUser);
    }

    /**
     * Reads the history again when the page is shown.
     */
    public void onFragmentVisibilityChanged(boolean visible) {
        if (visible && listView != null) {
            // A new adapter is built each time, so the preferences are read again on every show.
            listView.setAdapter(new ArrayAdapter<String>(listView.getContext(),
                    android.R.layout.simple_list_item_1, readEntries(listView.getContext())));
        }
    }
}
