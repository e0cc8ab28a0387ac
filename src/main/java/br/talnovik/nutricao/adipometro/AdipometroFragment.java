/*
 * Menu screen that starts AdipometroActivity with a "tempo" extra of "11", "21" or "31", from
 * three buttons or from an action-bar submenu whose item ids 10, 20 and 30 match the labels. It
 * also loads a banner ad that stays hidden until an ad arrives.
 */
package br.talnovik.nutricao.adipometro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import br.talnovik.nutricao.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdipometroFragment extends Fragment {

    /**
     * Key for the title argument that newInstance stores.
     */
    private static final String KEY_TITLE = "title";
    View v;
    Button btnDez,btnVinte,btnTrinta;


    /**
     * The title goes into the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static AdipometroFragment newInstance(String title) {
        AdipometroFragment fragment = new AdipometroFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Item ids 10, 20 and 30 are read back as the switch cases in onOptionsItemSelected.
        SubMenu subMenu = menu.addSubMenu("");
        subMenu.add(Menu.NONE, 10, Menu.NONE, "10 Segundos");
        subMenu.add(Menu.NONE, 20, Menu.NONE, "20 Segundos");
        subMenu.add(Menu.NONE, 30, Menu.NONE, "30 Segundos");


        // getItem returns the submenu's own item, which carries the clock icon in the action bar.
        MenuItem subMenuItem = subMenu.getItem();
        subMenuItem.setIcon(R.drawable.clocksync);

        //show icon always in action bar
        subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT|MenuItem.SHOW_AS_ACTION_ALWAYS);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch(id) {
            // Each extra is one second more than its label: "10 Segundos" sends "11", which the
            // activity turns into an 11000 ms countdown.
            case 10:
                Intent iten = new Intent(getActivity().getApplicationContext(), AdipometroActivity.class);
                iten.putExtra("tempo", "11");
                startActivity(iten);
                break;
            case 20:
                Intent itenV = new Intent(getActivity().getApplicationContext(), AdipometroActivity.class);
                itenV.putExtra("tempo", "21");
                startActivity(itenV);
                break;
            case 30:
                Intent itenT = new Intent(getActivity().getApplicationContext(), AdipometroActivity.class);
                itenT.putExtra("tempo", "31");
                startActivity(itenT);

                break;

            default:
                // Ids not in this switch go to the default handling.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

         v = inflater.inflate(R.layout.adipometro_menu, container, false);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);
        // The buttons start the same three round lengths as the submenu items.
        btnDez = (Button) v.findViewById(R.id.btnDezS);
        btnDez.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent item = new Intent(getActivity().getApplicationContext(), AdipometroActivity.class);
                    item.putExtra("tempo", "11");
                    startActivity(item);
            }
        });

        btnVinte = (Button) v.findViewById(R.id.btnVinteS);
        btnVinte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itenV = new Intent(getActivity().getApplicationContext(), AdipometroActivity.class);
                itenV.putExtra("tempo", "21");
                startActivity(itenV);
            }
        });

        btnTrinta = (Button) v.findViewById(R.id.btnTrintaS);
        btnTrinta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itenT = new Intent(getActivity().getApplicationContext(), AdipometroActivity.class);
                itenT.putExtra("tempo", "31");
                startActivity(itenT);
            }
        });

        final AdView adView = (AdView) v.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        // The banner stays hidden, leaving no empty space, until onAdLoaded makes it visible.
        adView.setVisibility(View.GONE);

        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        return v;
    }
}
