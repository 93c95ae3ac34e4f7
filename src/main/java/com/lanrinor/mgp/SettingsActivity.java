/*
 * Shows a list of links fetched as JSON from a backend. onCreate sets up the Up button and then
 * calls parseJson. parseJson attaches SettingsAdapter to the shared list, queues a Volley GET
 * request and sets the row click handler. When the response arrives, makeAdvice builds a header
 * from the "advice" object, and each element of "entries" becomes a SettingsData whose text is
 * chosen by the device language. Each one is appended to list, and the adapter is then told to
 * redraw. Tapping the header button or a row opens its url through a view intent.
 */
package com.lanrinor.mgp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Built once when the class is initialised, so the token from MyController is read at that
     * moment and reused by every instance of this activity.
     */
    private static String url = "https://www.app-backend.example/appdroid/moto-info/info.php?token=" + MyController.getInstance().token();
    /**
     * Shared by three parts: the response handler appends to it, the adapter renders it and the
     * click handler indexes it. It holds only entries, never the header.
     */
    private List<SettingsData> list = new ArrayList<>();
    /**
     * Language code of the default locale, read when the activity is constructed. It is matched
     * with contains, so "es" selects the Spanish strings, "it" the Italian ones, and any other
     * language falls back to the "en" key.
     */
    private String locale = Locale.getDefault().getLanguage();
    private ProgressBar progressBar;
    private SettingsAdapter settingsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupActionBar();
        parseJson();
    }

    /**
     * Set up the Up button in the action bar, if there is an action bar.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Must run after setContentView, because it looks up the progress bar and the list in the
     * inflated layout. The adapter is attached while list is still empty, so rows appear only
     * after the response fills list and notifyDataSetChanged runs.
     */
    private void parseJson() {
        progressBar = findViewById(R.id.progressBar);
        ListView listView = findViewById(R.id.list);

        // Initialize Adapter
        settingsAdapter = new SettingsAdapter(this, list);

        // Set Adapter
        listView.setAdapter(settingsAdapter);

        // Creating volley request obj
        JsonObjectRequest jsonreq = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The header is built before the entries loop, so a missing "advice"
                            // key throws here and neither the header nor any entry is added.
                            JSONObject advice = response.getJSONObject("advice");
                            makeAdvice(advice);
                            JSONArray entries = response.getJSONArray("entries");
                            for (int i = 0; i < entries.length(); i++) {
                                JSONObject obj = entries.getJSONObject(i);
                                SettingsData settingsData = new SettingsData();
                                settingsData.setName(obj.getString("name"));
                                settingsData.setImage(obj.getString("image"));
                                settingsData.setUrl(obj.getString("url"));
                                // Same language choice as in makeAdvice. Every entry must have
                                // text under the chosen key, or getString throws and the loop ends
                                // with only the entries added so far.
                                if (locale.contains("es")) {
                                    settingsData.setText(obj.getString("es"));
                                } else if (locale.contains("it")) {
                                    settingsData.setText(obj.getString("it"));
                                } else {
                                    settingsData.setText(obj.getString("en"));
                                }
                                list.add(settingsData);
                            }
                            // Hidden only when the whole response parsed; a JSONException leaves
                            // the spinner showing, although the adapter is still notified below.
                            progressBar.setVisibility(View.INVISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // notifying list adapter about data changes
                        // so that it renders the list view with updated data
                        settingsAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure the list stays empty and no header is added.
                Toast.makeText(getApplicationContext(),
                        getString(R.string.txt_error), Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

        // Adding request to request queue
        MyController.getInstance().addToRequestQueue(jsonreq);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Position 0 is the header view
                if (position < 1) {
                    return;
                }
                // Row positions count the header, so tapping position 3 opens the url of list
                // index 2.
                String url = list.get(position - 1).getUrl();
                Intent i = new Intent(Intent.ACTION_VIEW);
                // Required because the intent is started from the base context rather than from
                // the activity itself.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setData(Uri.parse(url));
                getBaseContext().startActivity(i);
            }
        });
    }

    /**
     * Inflates the header layout and adds it to the list even when "enable" is false. Only when
     * "enable" is true are the title and button text filled in the chosen language, the button
     * wired to open the "url" of advice, and rlHeader made visible. It throws JSONException when a
     * required key is absent, and in that case no header is added.
     */
    private void makeAdvice(final JSONObject advice) throws JSONException {
        // Header
        LayoutInflater layoutInflater =
                (LayoutInflater) getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerview = layoutInflater.inflate(R.layout.activity_settings_header, null, false);
        if (advice.getBoolean("enable")) {
            TextView infoName = headerview.findViewById(R.id.infoName);
            JSONObject name = advice.getJSONObject("name");
            if (locale.contains("es")) {
                infoName.setText(name.getString("es"));
            } else if (locale.contains("it")) {
                infoName.setText(name.getString("it"));
            } else {
                infoName.setText(name.getString("en"));
            }
            Button infoText = headerview.findViewById(R.id.infoText);
            JSONObject text = advice.getJSONObject("text");
            if (locale.contains("es")) {
                infoText.setText(text.getString("es"));
            } else if (locale.contains("it")) {
                infoText.setText(text.getString("it"));
            } else {
                infoText.setText(text.getString("en"));
            }
            infoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The url is read at click time from the retained advice object, so a
                        // missing "url" key only logs a stack trace when the button is tapped.
                        String url = advice.getString("url");
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setData(Uri.parse(url));
                        getBaseContext().startActivity(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            RelativeLayout headerAdvice = headerview.findViewById(R.id.rlHeader);
            headerAdvice.setVisibility(View.VISIBLE);
        }
        ListView listView = findViewById(R.id.list);
        listView.addHeaderView(headerview);
    }

    /**
     * Adapter over the shared list. getCount excludes the header, because ListView wraps the
     * adapter and accounts for header rows itself.
     */
    public class SettingsAdapter extends BaseAdapter {
        ImageLoader imageLoader = MyController.getInstance().getImageLoader();
        private Activity activity;
        private LayoutInflater inflater;
        private List<SettingsData> DataList;

        public SettingsAdapter(Activity activity, List<SettingsData> dataitem) {
            this.activity = activity;
            this.DataList = dataitem;
        }

        @Override
        public int getCount() {
            return DataList.size();
        }

        @Override
        public Object getItem(int location) {
            return DataList.get(location);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The inflater is fetched on the first getView call and cached for later calls.
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // Recycled rows are reused as they are; name, text and image are all overwritten
            // below, so no data from a previous row remains.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.activity_settings_list, null);

            TextView name = convertView.findViewById(R.id.name);
            TextView text = convertView.findViewById(R.id.text);
            ImageView image = convertView.findViewById(R.id.thumbnail);

            SettingsData m = DataList.get(position);

            name.setText(String.valueOf(m.getName()));
            text.setText(String.valueOf(m.getText()));
            // An empty image string shows the bundled download icon instead of loading an image
            // through Picasso.
            if (!m.getImage().isEmpty()) {
                Picasso.with(convertView.getContext())
                        .load(m.getImage())
                        .into(image);
            } else {
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_download));
            }
            return convertView;
        }
    }

    /**
     * Holder for one entry: its name, image address, link to open and localised text, all filled
     * by the response handler.
     */
    public class SettingsData {
        private String name;
        private String image;
        private String url;
        private String text;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
