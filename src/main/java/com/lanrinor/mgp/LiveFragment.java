/*
 * Shows the live timing screen. It inflates a list whose scrolling header carries a circuit image,
 * an info block and a sticky bar. It then requests the live session JSON once per view creation
 * and fills both the header texts and the rider rows from it. The adapter reads its rows from the
 * list field, which the response handler rewrites before telling the adapter to redraw. A scroll
 * listener keeps the sticky bar and both images placed against the header as it scrolls away. A
 * network failure only shows a toast and hides the spinner.
 */
package com.lanrinor.mgp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveFragment extends Fragment {

    private final static String tag = LiveFragment.class.getSimpleName();
    /**
     * Built once when the class is initialised, so the query string holds whatever token
     * MyController returned at that moment, and every later view creation reuses it.
     */
    private static final String url = "https://www.motoservice.example/appdroid/moto-info/envivo.php?token="+ MyController.getInstance().token();
    public static String DATE_FORMAT = "dd MMMM yyyy HH:mm";
    private ProgressBar progressBar;
    private LiveAdapter liveAdapter;
    /**
     * Created with the fragment and handed to each new adapter, so its rows outlive a rebuilt
     * view; the adapter shows whatever this list holds when it is notified.
     */
    private List<LiveData> list = new ArrayList<>();
    private TextView category, date, event_name, session_name, circuitName, status;
    private FrameLayout live;
    private View image;
    private ListView listView;
    private RelativeLayout stickyView, infoImage;
    private View stickyViewSpacer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_live, container, false);
        ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.menu_live));

        progressBar = rootView.findViewById(R.id.progressBar);
        listView = rootView.findViewById(R.id.list);

        liveAdapter = new LiveAdapter(getActivity(), list);
        listView.setAdapter(liveAdapter);

        live = rootView.findViewById(R.id.flLive);
        image = rootView.findViewById(R.id.liveImage);
        stickyView = rootView.findViewById(R.id.stickyView);
        infoImage = rootView.findViewById(R.id.infoImage);
        category = rootView.findViewById(R.id.category);
        date = rootView.findViewById(R.id.date);
        event_name = rootView.findViewById(R.id.event_name);
        session_name = rootView.findViewById(R.id.session_name);
        circuitName = rootView.findViewById(R.id.circuitName);
        status = rootView.findViewById(R.id.status);

        LayoutInflater layoutInflater = (LayoutInflater) this.getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        //Attach scrollably linear_layout
        View listHeader = layoutInflater.inflate(R.layout.fragment_live_header, null);
        // The placeholder inside the header marks where the sticky bar rests before it pins; its
        // top within the header is read again on every scroll event.
        stickyViewSpacer = listHeader.findViewById(R.id.stickyViewPlaceholder);
        // Adding the header makes it list position 0, which the scroll listener relies on to know
        // the header is still on screen.
        listView.addHeaderView(listHeader);

        /** implements scrol listener for scrollably linear_layout */
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Check if the first item is already reached to top.
                if (listView.getFirstVisiblePosition() == 0) {
                    // While the header is position 0, child 0 is the header itself, and its top
                    // goes negative as it scrolls up; once the header leaves, none of these
                    // positions change until it returns.
                    View firstChild = listView.getChildAt(0);
                    int topY = 0;
                    if (firstChild != null) {
                        topY = firstChild.getTop();
                    }

                    int heroTopY = stickyViewSpacer.getTop();
                    // The bar follows the placeholder until that would put it above the list top,
                    // then pins at 0: with the placeholder at 300 px and the header at -120 the
                    // bar sits at 180, and at -400 it clamps to 0.
                    stickyView.setY(Math.max(0, heroTopY + topY));

                    // Set the image to scroll with the list
                    // at fraction 0.7 of the scrolling speed to create parallax
                    image.setY(topY * 0.7f);
                    // Both images move at 70% of the header offset, so a header top of -120 places
                    // them at -84, lagging behind the list.
                    infoImage.setY(topY * 0.7f);
                }
            }
        });

        // Queued once per onCreateView; the answer arrives in a later main-thread callback, after
        // the view has already been returned.
        JsonObjectRequest jsonreq = new JsonObjectRequest(Request.Method.GET,
                url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // After the user has left the screen there is no activity to fill in.
                if (!isAdded()) return;
                try {

                    // This local lookup shadows the image field, which points at the same view id.
                    ImageView image = rootView.findViewById(R.id.liveImage);
                    // The drawable is found by a name built from the response, so a circuit_image
                    // of x resolves to resource c_x_f in this package.
                    String imageName = "c_" + response.get("circuit_image").toString() + "_f";
                    image.setImageResource(getResources().getIdentifier(imageName, "drawable", getActivity().getPackageName()));

                    circuitName.setText(response.get("circuit_name").toString());
                    category.setText(response.get("category").toString());
                    date.setText(response.get("date").toString());
                    event_name.setText(response.get("event_name").toString());
                    session_name.setText(response.get("session_name").toString());
                    // N maps to not started, S to started, and any other value to finished.
                    if (response.get("status").toString().equals("N")) {
                        status.setText(getString(R.string.txt_notStarted));
                    } else if (response.get("status").toString().equals("S")) {
                        status.setText(getString(R.string.txt_started));
                    } else {
                        status.setText(getString(R.string.txt_finished));
                    }

                    // The list outlives a rebuilt view on this same instance, so each response
                    // replaces the rows already shown rather than adding to them.
                    list.clear();
                    // Each rider object must carry every key read below; a missing one throws
                    // JSONException, which ends the loop and leaves the rows added so far in the
                    // list.
                    JSONArray riders = response.getJSONArray("riders");
                    for (int i = 0; i < riders.length(); i++) {
                        JSONObject obj = riders.getJSONObject(i);

                        LiveData liveData = new LiveData();
                        liveData.setPosition(obj.getString("position"));
                        liveData.setNumber(obj.getString("rider_number"));
                        liveData.setRiderName(obj.getString("rider_name") + " " + obj.getString("rider_surname"));
                        liveData.setTeamName(obj.getString("team_name"));
                        liveData.setLapTime(obj.getString("lap_time"));

                        liveData.setNumLap(obj.getString("num_lap"));
                        liveData.setLastLap(obj.getString("last_lap"));
                        liveData.setLastLapTime(obj.getString("last_lap_time"));

                        liveData.setGapFirst(obj.getString("gap_first"));
                        liveData.setGapPrev(obj.getString("gap_prev"));
                        liveData.setOnPit(obj.getString("on_pit"));

                        list.add(liveData);

                    }
                    // Reached only when every field parsed, so after a parse failure the spinner
                    // stays and the live frame is not made visible.
                    progressBar.setVisibility(View.INVISIBLE);
                    live.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after the catch as well, so a partly filled list is still drawn.
                liveAdapter.notifyDataSetChanged();
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        // Only the spinner is hidden; the header texts and rows keep what they
                        // held before.
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.txt_error), Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
        );
        MyController.getInstance().addToRequestQueue(jsonreq);

        return rootView;
    }


}
