/*
 * Shows the rider standings for one category. Each view creation clears the kept row list, binds a
 * new adapter to it and requests the standings JSON. The category comes from the arguments, or
 * stays motogp when there are none. The response appends one row per rider and tells the adapter
 * to redraw; a failure shows a toast and hides the spinner.
 */
package com.lanrinor.mgp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class RiderStandingFragment extends Fragment {

    private final static String tag = RiderStandingFragment.class.getSimpleName();
    /**
     * Static and built once, ending in the category parameter name so parseJson only appends the
     * value; the token is fixed when the class is initialised.
     */
    private static String url = "https://www.motoservice.example/appdroid/moto-info/clasificacion.php?token="+ MyController.getInstance().token()+"&category=";
    private String category = "motogp";
    private ProgressBar progressBar;
    private RiderStandingAdapter riderStandingAdapter;
    /**
     * Kept on the fragment across view rebuilds, which is why onCreateView empties it before a new
     * request fills it.
     */
    private List<RiderStandingData> list = new ArrayList<>();
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_rider_standing, container, false);
        ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.menu_standing));

        if(!list.isEmpty()){
            list.clear();
        }
        parseJson();
        return rootView;
    }

    private void parseJson(){

        Bundle args = getArguments();

        if(args!=null){
            // A category from the arguments replaces the default and stays in the field for later
            // requests.
            category= args.getString("category");
        }

        String urlJson = url+category;

        progressBar = rootView.findViewById(R.id.progressBar);
        ListView listView = rootView.findViewById(R.id.list);
        // A fresh adapter for each view, reading the same list object.
        riderStandingAdapter = new RiderStandingAdapter(getActivity(), list);

        listView.setAdapter(riderStandingAdapter);

        JsonObjectRequest jsonreq = new JsonObjectRequest(Request.Method.GET,

                urlJson, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Rows are appended in the order the server sends them; a missing pos, name or
                    // points key throws, keeping the rows added before it.
                    JSONArray riders = response.getJSONArray("riders");
                    for (int i = 0; i<riders.length(); i++){
                        JSONObject obj = riders.getJSONObject(i);

                        RiderStandingData riderStandingData = new RiderStandingData();
                        riderStandingData.setPosition(obj.getString("pos"));
                        riderStandingData.setName(obj.getString("name"));
                        riderStandingData.setPoints(obj.getString("points"));

                        list.add(riderStandingData);

                    }

                    // Only reached when the whole array parsed, so after a parse failure the
                    // spinner stays visible.
                    progressBar.setVisibility(View.INVISIBLE);

                }catch (JSONException e){
                    e.printStackTrace();
                }

                // Outside the try, so rows parsed before a failure are still shown.
                riderStandingAdapter.notifyDataSetChanged();
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // After the user has left the screen there is no activity to show it on.
                        if (!isAdded()) return;
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.txt_error), Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
        );
        MyController.getInstance().addToRequestQueue(jsonreq);

    }

}
