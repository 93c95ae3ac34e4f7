/*
 * Hosts three standings screens under a bottom navigation bar and swaps them in the
 * content_standing container through the child fragment manager. onCreateView shows the motogp
 * instance first, then inflates the layout and sets the activity title. onViewCreated wires the
 * bar so that each selection gives the matching instance a fresh bundle with its category and
 * replaces the container with it.
 */
package com.lanrinor.mgp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class StandingFragment extends Fragment {
    private View root;
    private BottomNavigationView bottomNavigationView;

    /**
     * Three separate instances of the same fragment class, kept for this fragment's lifetime and
     * reused on each selection; only the category argument tells them apart.
     */
    final Fragment motogp = new RiderStandingFragment();
    final Fragment moto2 = new RiderStandingFragment();
    final Fragment moto3 = new RiderStandingFragment();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Fragment Rider
        final FragmentManager fragmentManager = getChildFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The first motogp instance is shown with no arguments set; it receives its category only
        // when the motogp item is selected.
        fragmentTransaction.replace(R.id.content_standing, motogp).commit();

        root = inflater.inflate(R.layout.fragment_standing, container, false);
        ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.menu_standing));

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bottom Navigation View
        bottomNavigationView = root.findViewById(R.id.standin_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Fragment Rider
                final FragmentManager fragmentManager = getChildFragmentManager();

                Bundle bundle = new Bundle();
                // An item id that matches none of the three branches changes nothing but is still
                // reported as handled by returning true.
                if (item.getItemId() == R.id.standing_motogp) {
                    bundle.putString("category", "motogp");
                    motogp.setArguments(bundle);
                    final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_standing, motogp).commit();
                } else if (item.getItemId() == R.id.standing_moto2) {
                    bundle.putString("category", "moto2");
                    moto2.setArguments(bundle);
                    final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_standing, moto2).commit();
                } else if (item.getItemId() == R.id.standing_moto3) {
                    bundle.putString("category", "moto3");
                    moto3.setArguments(bundle);
                    final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_standing, moto3).commit();
                }

                return true;
            }
        });
    }
}
