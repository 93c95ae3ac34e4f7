/*
 * Fetches the season's races as JSON through Volley, lists them, and opens the detail screen for a
 * tapped race. onCreateView builds the list view around the shared list and queues one GET
 * request. The response callback refills that list with one CalendarData per race, then notifies
 * the adapter. Session times are converted to DATE_FORMAT on the way in, and sessions missing from
 * the JSON are left unset. The chosen CalendarData travels to CalendarDetailActivity as a
 * Serializable extra under the key calendario.
 */
package com.lanrinor.mgp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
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

public class CalendarFragment extends Fragment {

    private static final String tag = CalendarFragment.class.getSimpleName();
    /**
     * Built once when the class loads, so the token from MyController is read at that moment and
     * reused by every request.
     */
    private static final String url = "https://api.example/appdroid/moto-info/calendario.php?token=" + MyController.getInstance().token();
    /**
     * Shared by reference with the adapter: the callback changes it in place, and the adapter
     * shows the change after notifyDataSetChanged.
     */
    private List<CalendarData> list = new ArrayList<>();
    private CalendarAdapter calendarAdapter;
    private ProgressBar progressBar;
    /**
     * Pattern for the stored session times; CalendarDetailActivity parses its countdown target
     * with its own copy of this pattern, so the two must stay equal.
     */
    static public String DATE_FORMAT = "dd MMMM yyyy HH:mm";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_calendar, container, false);

        ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.menu_calendar));
        // Stays visible until the response is parsed without error or the request fails.
        progressBar = rootView.findViewById(R.id.progressBar);

        ListView listView = rootView.findViewById(R.id.list);
        calendarAdapter = new CalendarAdapter(getActivity(), list);
        listView.setAdapter(calendarAdapter);

        // Volley delivers both callbacks on the main thread, so they can change the list and the
        // views directly.
        JsonObjectRequest jsonreq = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A rebuilt view on this same instance fetches again, so each answer replaces
                    // the rounds instead of appending them twice.
                    list.clear();
                    // Races is required; without it getJSONArray throws and the list stays empty.
                    JSONArray season = response.getJSONArray("Races");
                    for (int i = 0; i < season.length(); i++) {
                        JSONObject obj = season.getJSONObject(i);
                        CalendarData calendarData = new CalendarData();
                        // These keys are required. A missing one throws JSONException, which ends
                        // the loop, keeps the rounds added before it and leaves the progress bar
                        // showing.
                        calendarData.setId(obj.getInt("id"));
                        // Lowercased because the detail screen builds a drawable resource name
                        // from it.
                        calendarData.setImage(obj.getString("Image").toLowerCase());
                        calendarData.setTitle(obj.getString("Title"));
                        calendarData.setLocation(obj.getString("Location"));
                        calendarData.setCountry(obj.getString("Country"));
                        calendarData.setCircuitConstructed(obj.getString("circuitConstructed"));
                        calendarData.setCircuitLength(obj.getString("circuitLength"));
                        calendarData.setCircuitWidth(obj.getString("circuitWidth"));
                        calendarData.setCircuitRightCurves(obj.getInt("circuitRightCurves"));
                        calendarData.setCircuitLeftCurves(obj.getInt("circuitLeftCurves"));
                        // Each session is optional: has() skips a missing key and its setter is
                        // never called. The detail screen hides any switch whose time is null.
                        if (obj.has("MotoGPFP1")){
                            // The two-argument dateFormat turns the server value into text in
                            // DATE_FORMAT, the form the detail screen expects.
                            calendarData.setMotoGPFP1(MyController.getInstance().dateFormat(obj.getString("MotoGPFP1"), DATE_FORMAT));
                        }
                        if (obj.has("MotoGPFP2")){
                            calendarData.setMotoGPFP2(MyController.getInstance().dateFormat(obj.getString("MotoGPFP2"), DATE_FORMAT));
                        }
                        if (obj.has("MotoGPFP3")){
                            calendarData.setMotoGPFP3(MyController.getInstance().dateFormat(obj.getString("MotoGPFP3"), DATE_FORMAT));
                        }
                        if (obj.has("MotoGPFP4")){
                            calendarData.setMotoGPFP4(MyController.getInstance().dateFormat(obj.getString("MotoGPFP4"), DATE_FORMAT));
                        }
                        if (obj.has("MotoGPQ1")){
                            calendarData.setMotoGPQ1(MyController.getInstance().dateFormat(obj.getString("MotoGPQ1"), DATE_FORMAT));
                        }
                        if (obj.has("MotoGPQ2")){
                            calendarData.setMotoGPQ2(MyController.getInstance().dateFormat(obj.getString("MotoGPQ2"), DATE_FORMAT));
                        }
                        if (obj.has("MotoGPWUP")){
                            calendarData.setMotoGPWUP(MyController.getInstance().dateFormat(obj.getString("MotoGPWUP"), DATE_FORMAT));
                        }
                        if (obj.has("MotoGPRace")){
                            calendarData.setMotoGPRace(MyController.getInstance().dateFormat(obj.getString("MotoGPRace"), DATE_FORMAT));
                        }
                        if (obj.has("Moto2FP1")){
                            calendarData.setMoto2FP1(MyController.getInstance().dateFormat(obj.getString("Moto2FP1"),DATE_FORMAT));
                        }
                        if (obj.has("Moto2FP2")){
                            calendarData.setMoto2FP2(MyController.getInstance().dateFormat(obj.getString("Moto2FP2"), DATE_FORMAT));
                        }
                        if (obj.has("Moto2FP3")){
                            calendarData.setMoto2FP3(MyController.getInstance().dateFormat(obj.getString("Moto2FP3"),DATE_FORMAT));
                        }
                        if (obj.has("Moto2QP")){
                            calendarData.setMoto2QP(MyController.getInstance().dateFormat(obj.getString("Moto2QP"), DATE_FORMAT));
                        }
                        if (obj.has("Moto2WUP")){
                            calendarData.setMoto2WUP(MyController.getInstance().dateFormat(obj.getString("Moto2WUP"), DATE_FORMAT));
                        }
                        if (obj.has("Moto2Race")){
                            calendarData.setMoto2Race(MyController.getInstance().dateFormat(obj.getString("Moto2Race"), DATE_FORMAT));
                        }
                        if (obj.has("Moto3FP1")){
                            calendarData.setMoto3FP1(MyController.getInstance().dateFormat(obj.getString("Moto3FP1"), DATE_FORMAT));
                        }
                        if (obj.has("Moto3FP2")){
                            calendarData.setMoto3FP2(MyController.getInstance().dateFormat(obj.getString("Moto3FP2"), DATE_FORMAT));
                        }
                        if (obj.has("Moto3FP3")){
                            calendarData.setMoto3FP3(MyController.getInstance().dateFormat(obj.getString("Moto3FP3"), DATE_FORMAT));
                        }
                        if (obj.has("Moto3QP")){
                            calendarData.setMoto3QP(MyController.getInstance().dateFormat(obj.getString("Moto3QP"),DATE_FORMAT));
                        }
                        if (obj.has("Moto3WUP")){
                            calendarData.setMoto3WUP(MyController.getInstance().dateFormat(obj.getString("Moto3WUP"),DATE_FORMAT));
                        }
                        if (obj.has("Moto3Race")){
                            calendarData.setMoto3Race(MyController.getInstance().dateFormat(obj.getString("Moto3Race"), DATE_FORMAT));
                        }
                        // Agregar la data ya formateada al objeto list
                        list.add(calendarData);
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a JSONException, so any rounds parsed so far are still shown.
                calendarAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // After the user has left the screen there is no activity to show the toast on.
                if (!isAdded()) return;
                // Uses the application context so the toast does not hold on to the activity.
                Toast.makeText(getActivity().getApplicationContext(),getString(R.string.txt_error), Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
        // Queued once each time the view is created. The request runs asynchronously, so the list
        // starts empty and fills in when the answer arrives.
        MyController.getInstance().addToRequestQueue(jsonreq);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapter, final View v, int position, final long id) {
                // position indexes list directly, since the adapter is backed by this same list.
                CalendarData calendario = list.get(position);
                Intent intent = new Intent(getActivity().getApplicationContext(), CalendarDetailActivity.class);
                // The key must match the one CalendarDetailActivity reads with
                // getSerializableExtra.
                intent.putExtra("calendario", calendario);
                startActivity(intent);
            }
        });
        return rootView;
    }
}
