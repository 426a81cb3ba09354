/*
 * Lists the store editions of one category, whose key arrives in the "key" extra from
 * StoreActivity's "see all" buttons. Known keys map to localized titles, and any other key is
 * shown as it is after the shop label. Rows come from StoreEditionsListAdapter over the editions
 * list; tapping a row opens StoreDetailActivity with the shared detail request code.
 * editionsListHandler appends each returned edition to the adapter, refreshes the list once and
 * closes the progress indicator with a success flag.
 */
package net.melvitia.tts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import net.melvitia.tts.api.TTSHandlerArray;
import net.melvitia.tts.api.TTSIndonesia;
import net.melvitia.tts.view.adapter.StoreEditionsListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StoreEditionsListActivity extends ActionBarActivity {

    private StoreEditionsListAdapter adapter;
    private ArrayList<JSONObject> editions = new ArrayList<JSONObject>();
    private ListView listView;
    private ProgressDialog progressDialog;
    /**
     * The default is replaced in onCreate by the extra; if the extra is missing, requestType
     * becomes null and the first comparison below throws.
     */
    String requestType = "edition_new";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_store_editions_list);

        ActionBar ab = getSupportActionBar();
        ab.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);

        requestType = getIntent().getStringExtra("key");
        String title = requestType;
        // Matching ignores case: "Featured" selects label_editions_featured, while an unknown key
        // such as "weekly" is used as the title unchanged.
        if (requestType.equalsIgnoreCase("newest"))
            title = getString(R.string.label_editions_newest);
        else if (requestType.equalsIgnoreCase("featured"))
            title = getString(R.string.label_editions_featured);
        else if (requestType.equalsIgnoreCase("special"))
            title = getString(R.string.label_editions_special);
        else if (requestType.equalsIgnoreCase("free"))
            title = getString(R.string.label_editions_free);
        else if (requestType.equalsIgnoreCase("paid"))
            title = getString(R.string.label_editions_paid);

        ab.setTitle( getString(R.string.menu_home_shop) + " > " + title);

        initViews();
        initEditions();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    public void initViews() {

        listView = (ListView) findViewById(R.id.listViewEditionList);
        adapter = new StoreEditionsListAdapter(this, 0, editions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds JSONObjects, so the item at the tapped position can be cast
                // directly.
                JSONObject edition = (JSONObject) parent.getItemAtPosition(position);
                Intent intent = new Intent(StoreEditionsListActivity.this, StoreDetailActivity.class);
                intent.putExtra("edition", edition.toString());
                // Uses StoreActivity's request code, so both screens start the detail screen the
                // same way.
                startActivityForResult(intent, StoreActivity.REQUEST_DETAIL_EDITION);
                overridePendingTransition(R.anim.animation_enter_left, R.anim.animation_leave_left);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_store_editions_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything.
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void dismissProgressDialog( boolean value) {
        progressDialog.dismiss();
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.label_progress));
        progressDialog.show();
    }

    public void initEditions() {
        showProgressDialog();
        TTSIndonesia.getEditions(requestType, editionsListHandler);
    }

    private TTSHandlerArray editionsListHandler = new TTSHandlerArray() {
        @Override
        public void onSuccess(JSONArray response) {
            int count = response.length();
            for (int i=0; i<count; i++) {
                // optJSONObject returns null for an entry that is not an object, and that null is
                // added to the adapter as it is.
                JSONObject thisEdition = response.optJSONObject(i);
                adapter.add(thisEdition);
            }

            // The list is refreshed once after the whole batch is added, then the progress
            // indicator closes with true on success and false in onFailure.
            adapter.notifyDataSetChanged();
            dismissProgressDialog(true);
        }

        @Override
        public void onFailure(String message) {
            dismissProgressDialog(false);
        }
    };

}
