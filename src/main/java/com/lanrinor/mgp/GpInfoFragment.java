/*
 * Fills the info tab from the event JSON string given as argument "gpinfo": title, location,
 * country, city, circuit figures and three pictures picked by name from the "Image" field. Each
 * view creation also calls AlarmBootReceiver's servicio with the application context, whether or
 * not data is present. After the fields are set, or after a parsing error, it hides a progress bar
 * that lives in the host activity's layout.
 */
package com.lanrinor.mgp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class GpInfoFragment extends Fragment {

    // Log tag
    private String TAG = GpInfoFragment.class.getSimpleName();
    private View rootView;
    RequestQueue requestQueue;
    private String title;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_gp_info,
                container, false);

        // Setting title in action bar
        ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.menu_gp));

        AlarmBootReceiver servicio = new AlarmBootReceiver();
        servicio.servicio(getActivity().getApplicationContext());

        // With no arguments or no "gpinfo" value, such as a tab chosen before the fetch answered,
        // showGpInfo is skipped, so the views keep their layout defaults and the progress bar is
        // not hidden.
        Bundle bundle = this.getArguments();
        if(bundle != null) {
            String value = bundle.getString("gpinfo");
            if(value != null) {
                showGpInfo(value);
            }
        }
        return rootView;
    }

    /**
     * Fills the views from the given event JSON; nothing is fetched here.
     */
    private void showGpInfo(String value){
        try {
            // Each getString throws on a missing key; the catch then skips every setter after that
            // point, so earlier views are filled and later ones keep their defaults.
            JSONObject obj = new JSONObject(value);

                // Gp Image
                String image = obj.getString("Image");
                // Lowered because Android resource names are lowercase; the value becomes part of
                // the drawable names built below.
                image = image.toLowerCase();

                //Gp Title
                title = obj.getString("Title");

                //Country and City
                String city = obj.getString("City");
                String delims = "[,]";
                // Keeps only the text before the first comma, so "Town, Region" becomes "Town";
                // text without a comma is kept whole.
                String[] nCity = city.split(delims);
                city = nCity[0];
                String country = obj.getString("Country");

                //Location
                String location = obj.getString("Location");

                // Date is required in the payload but not shown
                obj.getString("Fecha");

                // Setting Title
                TextView gpTitle = rootView.findViewById(R.id.gpTitle);
                gpTitle.setText(title);
                // Setting location
                TextView gpLocation = rootView.findViewById(R.id.gpLocation);
                gpLocation.setText(location);

                // Getting the image
                ImageView thumbNail = rootView.findViewById(R.id.gearImage);
                // The drawable name is "c_" + image + a suffix, e.g. image "abc" gives "c_abc_f";
                // getIdentifier returns 0 when no such drawable exists, and then the view keeps
                // its layout image.
                int imageId = getResources().getIdentifier("c_"+image +"_f", "drawable", getActivity().getPackageName());
                if(imageId!=0){
                    thumbNail.setImageResource(imageId);
                }

                // Getting Circuit image
                ImageView circuitImage = rootView.findViewById(R.id.ivCircuit);
                // Same naming with suffix "_i" for the circuit picture, so "abc" gives "c_abc_i".
                imageId = getResources().getIdentifier("c_"+image +"_i", "drawable", getActivity().getPackageName());
                if(imageId!=0){
                    circuitImage.setImageResource(imageId);
                }

                // Getting Flag image
                ImageView flagImage = rootView.findViewById(R.id.ivFlag);
                // Suffix "_b" picks the flag picture, e.g. "c_abc_b".
                imageId = getResources().getIdentifier("c_"+image +"_b", "drawable", getActivity().getPackageName());
                if(imageId!=0){
                    flagImage.setImageResource(imageId);
                }

                // Setting Country
                TextView tvCountry = rootView.findViewById(R.id.tvCountry);
                tvCountry.setText(country);

                // Setting City
                TextView tvCity = rootView.findViewById(R.id.tvCity);
                tvCity.setText(city);

                // Circuit Constructed year
                TextView tvCircuitConstructed = rootView.findViewById(R.id.tvCircuitConstructed);
                // The server value is HTML-escaped before Html.fromHtml so characters such as < or
                // & show as text, while the label from resources stays bold.
                tvCircuitConstructed.setText(Html.fromHtml("<b>"+getString(R.string.txt_construccion)+":</b> \t" + TextUtils.htmlEncode(obj.getString("circuitConstructed"))));

                // Circuit Length
                TextView tvCircuitLength = rootView.findViewById(R.id.tvCircuitLength);
                tvCircuitLength.setText(Html.fromHtml("<b>"+getString(R.string.txt_length)+":</b> \t" + TextUtils.htmlEncode(obj.getString("circuitLength"))));

                // Circuit Width
                TextView tvCircuitWidth = rootView.findViewById(R.id.tvCircuitWidth);
                tvCircuitWidth.setText(Html.fromHtml("<b>"+getString(R.string.txt_width)+":</b> \t" + TextUtils.htmlEncode(obj.getString("circuitWidth"))));

                // Circuit RightCurves
                TextView tvCircuitRightCurves = rootView.findViewById(R.id.tvCircuitRightCurves);
                tvCircuitRightCurves.setText(Html.fromHtml("<b>"+getString(R.string.txt_rightCurves)+":</b> \t" + TextUtils.htmlEncode(obj.getString("circuitRightCurves"))));

                // Circuit LeftCurves
                TextView tvCircuitLeftCurves = rootView.findViewById(R.id.tvCircuitLeftCurves);
                tvCircuitLeftCurves.setText(Html.fromHtml("<b>"+getString(R.string.txt_leftCurves)+":</b> \t" + TextUtils.htmlEncode(obj.getString("circuitLeftCurves"))));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        // Looked up in the activity, not rootView, and run after the catch, so the bar hides even
        // when parsing fails partway.
        View progressBarGp = getActivity().findViewById(R.id.progressBarGp);
        progressBarGp.setVisibility(View.GONE);

    }



}
