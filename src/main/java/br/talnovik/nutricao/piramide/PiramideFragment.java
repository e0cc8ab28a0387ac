/*
 * Shows the food pyramid layout with no logic of its own; newInstance puts the title in the
 * arguments, which Android keeps across recreation.
 */
package br.talnovik.nutricao.piramide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.talnovik.nutricao.R;

/**
 * The food pyramid: a picture of its shape and its levels as text.
 */
public class PiramideFragment extends Fragment {

    private static final String KEY_TITLE = "title";

    public static PiramideFragment newInstance(String title) {
        PiramideFragment fragment = new PiramideFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.l_piramide, container, false);
    }
}
