/*
 * Shows one race event screen with two tabs. When its view is built it sends a GET with Volley to
 * an event URL that carries the controller's token, takes the "Season" object from the reply,
 * keeps it as a string and places the info child fragment in the content area with that string as
 * argument "gpinfo". A bottom navigation then swaps the info and schedule child fragments in the
 * same area, passing each the stored string under that key. Both child instances are made once per
 * screen and reused on each swap.
 */
package com.lanrinor.mgp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GpFragment extends Fragment{

    // Event json url
    private String JsonURL = "https://www.motoapp.example/appdroid/moto-info/evento.php?token="+ MyController.getInstance().token();
    private BottomNavigationView bottomNavigationView;
    private View rootView;
    RequestQueue requestQueue;
    /**
     * Null until the first answer arrives; a tab tapped before then hands its fragment a null
     * "gpinfo", which both child fragments skip, leaving their views unfilled.
     */
    private String gpinfo;
    final Fragment gpInfo = new GpInfoFragment();
    final Fragment gpSchedule = new GpScheduleFragment();

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_gp,
                container, false);

        // Setting title in action bar
        ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.menu_gp));

        // Runs on every view creation, so coming back to this screen fetches the event again
        // rather than reusing gpinfo.
        volleyJson();

        return rootView;
    }

    private void volleyJson(){
        // The queue comes from the controller singleton; the request below runs off the main
        // thread and Volley calls its listeners back on the main thread.
        requestQueue = MyController.getInstance().getRequestQueue();

        JsonObjectRequest obreq = new JsonObjectRequest(Request.Method.GET,
                JsonURL, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // After the user has left the screen there is no container to show the info in.
                if (!isAdded()) return;
                try {
                    // A reply without a "Season" object throws here; the catch only logs it, so
                    // the content area stays empty.
                    JSONObject obj = response.getJSONObject("Season");

                    gpinfo = obj.toString();
                    FragmentManager fragmentManager = getChildFragmentManager();

                    Bundle args = new Bundle();
                    args.putString("gpinfo", gpinfo);
                    gpInfo.setArguments(args);
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Opens the info tab by default once data arrives; the schedule tab is reached
                    // only through the bottom navigation. The answer may land while the app is in
                    // the background, after the state is saved; this fragment fetches again when
                    // its view is rebuilt, so losing the tab then is harmless.
                    fragmentTransaction.replace(R.id.content_gp, gpInfo).commitAllowingStateLoss();
                } catch (JSONException e){
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @SuppressWarnings("unused")
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged: there is no retry and no message, and the content area
                // stays empty.
                Log.e("Volley","Error");
            }
        }
        );
        requestQueue.add(obreq);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bottomNavigationView = rootView.findViewById(R.id.gp_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        FragmentManager fragmentManager = getChildFragmentManager();
                        Bundle args = new Bundle();
                        args.putString("gpinfo", gpinfo);
                        // The args bundle is built before the branch and given to whichever tab
                        // was picked; an unknown item id changes nothing but still returns true,
                        // so the item shows as selected.
                        if(item.getItemId() == R.id.gp_info) {
                            gpInfo.setArguments(args);
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.content_gp, gpInfo).commit();
                        } else if(item.getItemId() == R.id.gp_schedule){
                            gpSchedule.setArguments(args);
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.content_gp, gpSchedule).commit();
                        }

                        return true;
                    }
                });
    }
}
