package br.talnovik.nutricao.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.talnovik.nutricao.R;

/**
 * First screen, shown under the toolbar when the app starts and from the drawer's first entry.
 */
public class Home extends Fragment {

    private static final String KEY_TITLE = "title";

    public static Home newInstance(String title) {
        Home fragment = new Home();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.l_home, container, false);
    }
}
