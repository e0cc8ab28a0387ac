package br.talnovik.nutricao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;

import br.talnovik.nutricao.home.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NutricaoTest {

    @Test
    public void startShowsHomeUnderTheToolbar() {
        Nutricao activity = Robolectric.buildActivity(Nutricao.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof Home);
        assertEquals("Nutrição", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
    }
}
