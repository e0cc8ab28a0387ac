/*
 * Shows the about layout with no logic of its own; newInstance puts the title in the arguments,
 * which outlive a recreation.
 */
package br.talnovik.nutricao.sobre;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.talnovik.nutricao.R;

/**
 * About screen: the app's name and version.
 */
public class SobreFragment extends Fragment {

    private static final String KEY_TITLE = "title";

    public static SobreFragment newInstance(String title) {
        SobreFragment fragment = new SobreFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is not attached here; the fragment manager places it in the container.
        return inflater.inflate(R.layout.l_sobre, container, false);
    }
}
