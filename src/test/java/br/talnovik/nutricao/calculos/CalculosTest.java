/*
 * Checks the calculator screens reached from the main activity's drawer. Each test opens one
 * screen and presses Calcular with fields missing to see each refusal toast. It then fills the
 * fields and checks the result text, the band label and its color, and the text that the share
 * item sends. open stores the activity and the fragment view that every other helper reads, so it
 * must run first. Results are awaited by polling because some screens compute them off the main
 * thread, and most tests end by typing "." to check the not-a-number path.
 */
package br.talnovik.nutricao.calculos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.talnovik.nutricao.Nutricao;
import br.talnovik.nutricao.NutricaoTest;
import br.talnovik.nutricao.R;
import br.talnovik.nutricao.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalculosTest {

    Nutricao activity;
    View screen;

    /**
     * The position is the drawer entry tapped on a freshly started main activity, and each call
     * replaces both stored fields.
     */
    void open(int position) throws Exception {
        activity = NutricaoTest.start();
        screen = NutricaoTest.tap(activity, position).getView();
    }

    void type(int field, String value) {
        ((EditText) screen.findViewById(field)).setText(value);
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    void female() {
        screen.findViewById(R.id.Fem).performClick();
    }

    /** Presses Calcular and waits for the result, which some screens compute off the main thread. */
    void calculate(String result) throws Exception {
        ((TextView) screen.findViewById(R.id.txtResultado)).setText("");
        screen.findViewById(R.id.btnCalcular).performClick();
        Wait.until(() -> text(R.id.txtResultado).equals(result));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtResultado).getVisibility());
    }

    /** Presses Calcular with a field left empty: only its toast answers. */
    void refused(String toast) {
        screen.findViewById(R.id.btnCalcular).performClick();
        // Reads the latest toast without clearing it, so the expected text must differ from the
        // toast before it, or the check proves nothing.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Presses Calcular with text that is no number: a toast asks for a valid one and nothing is shared. */
    void notANumber(int field) throws Exception {
        type(field, ".");
        screen.findViewById(R.id.btnCalcular).performClick();
        Wait.until(() -> "Digite um número válido!!!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(share());
    }

    /**
     * The band's color must appear on both the label and the result, checked as parsed colors.
     */
    void band(String situacao, String color) {
        assertEquals(situacao, text(R.id.txtSituacao));
        assertEquals(Color.parseColor(color), ((TextView) screen.findViewById(R.id.txtSituacao)).getCurrentTextColor());
        assertEquals(Color.parseColor(color), ((TextView) screen.findViewById(R.id.txtResultado)).getCurrentTextColor());
    }

    /** The text shared from the share item, or null when it only asked for data. */
    String share() {
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        if (chooser == null) {
            assertEquals("Para compartilhar digite os dados!!!", ShadowToast.getTextOfLatestToast());
            return null;
        }
        // The started intent is a chooser; the actual share intent rides inside it as
        // EXTRA_INTENT.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.endsWith(activity.getString(R.string.share_via) + activity.getString(R.string.link_playstore)));
        return text;
    }

    @Test
    public void imc() throws Exception {
        open(7);
        refused("Digite o peso!!!");
        assertNull(share());
        type(R.id.txtPeso, "70");
        refused("Digite a altura!!!");
        type(R.id.txtAltura, "1.75");
        // 70 / 1.75² = 70 / 3.0625 ≈ 22.857, shown with two decimals as 22.86.
        calculate("IMC: 22.86");
        band("Peso normal", "#507700");
        assertEquals("Peso ideal: 56.7 kg / 76.5 kg", text(R.id.txtPesoIdeal));
        assertTrue(share().startsWith("Peso: 70 kg\nAltura: 1.75 metros\nIMC: 22.86\nSituação: Peso normal\n"
                + "Peso ideal: 56.7 kg / 76.5 kg"));
        notANumber(R.id.txtAltura);
    }

    @Test
    public void imcBandsStartAtTheirLowerBound() throws Exception {
        open(7);
        // With a height of 1.0 the IMC equals the weight, so each weight below is the IMC value
        // being probed. The cases sit at each band's lower bound, plus 24.99 just under 25.
        type(R.id.txtAltura, "1.0");
        Object[][] cases = {{"16.9", "IMC: 16.9", "Muito abaixo do peso", "#FF0000"},
                {"17", "IMC: 17.0", "Abaixo do peso", "#FFB700"}, {"18.5", "IMC: 18.5", "Peso normal", "#507700"},
                {"25", "IMC: 25.0", "Acima do peso", "#FFB700"}, {"30", "IMC: 30.0", "Obesidade I", "#FF0000"},
                {"35", "IMC: 35.0", "Obesidade II (severa)", "#FF0000"},
                {"40", "IMC: 40.0", "Obesidade III (mórbida)", "#FF0000"}, {"24.99", "IMC: 24.99", "Peso normal", "#507700"}};
        for (Object[] c : cases) {
            type(R.id.txtPeso, (String) c[0]);
            calculate((String) c[1]);
            band((String) c[2], (String) c[3]);
        }
    }

    @Test
    public void iacBandsForEachSex() throws Exception {
        open(8);
        refused("Digite a medida do Quadril!!!");
        type(R.id.txtQuadril, "100");
        refused("Digite a altura!!!");
        assertNull(share());
        type(R.id.txtAltura, "1.75");
        calculate("25.20");
        // A man with a 100 cm hip is above the normal band, and 90.17 cm falls within it.
        band("Sobrepeso", "#FFB700");
        assertTrue(share().startsWith("Sexo: Masculino\nAltura: 1.75 metros\nQuadril: 100 cm\nIAC: 25.20%\n"
                + "Situação: Sobrepeso"));
        type(R.id.txtQuadril, "90.17");
        calculate("20.95");
        band("Adiposidade Normal", "#507700");

        female();
        type(R.id.txtQuadril, "100.1");
        // A woman's 25.24 is still normal, while a man's 25.20 above was not, so the bands differ
        // by sex.
        calculate("25.24");
        band("Adiposidade Normal", "#507700");
        type(R.id.txtQuadril, "130");
        calculate("38.15");
        band("Sobrepeso", "#FFB700");
        assertTrue(share().startsWith("Sexo: Feminino\n"));
        notANumber(R.id.txtAltura);
    }

    @Test
    public void geb() throws Exception {
        open(9);
        refused("Digite o peso!!!");
        type(R.id.txtPeso, "70");
        type(R.id.txtAltura, "1.75");
        refused("Digite a idade!!!");
        assertNull(share());
        // Weight and height are filled before the age prompt appears, so the refusals here run in
        // the order weight, then age.
        type(R.id.txtIdade, "30");
        calculate("1701.17 Kcal");
        assertTrue(share().startsWith("Sexo: Masculino\nPeso: 70 Kg\nAltura: 1.75 metros\nIdade: 30\nGEB: 1701.17 Kcal"));

        female();
        type(R.id.txtPeso, "60");
        type(R.id.txtAltura, "1.65");
        calculate("1387.00 Kcal");
        notANumber(R.id.txtPeso);
    }

    @Test
    public void getIsTheGebTimesTheActivityFactor() throws Exception {
        open(10);
        refused("Digite o peso!!!");
        type(R.id.txtPeso, "70");
        refused("Digite a altura!!!");
        type(R.id.txtAltura, "1.75");
        refused("Digite a idade!!!");
        assertNull(share());
        type(R.id.txtIdade, "30");
        ((Spinner) screen.findViewById(R.id.spnAtividade)).setSelection(2);
        // These are the same inputs as the GEB test, where the result was 1701.17, and 1701.17 ×
        // 1.55 ≈ 2636.81. The female case below gives 1387.00 × 1.2 = 1664.40 and × 1.9 = 2635.30.
        calculate("2636.81 Kcal");
        assertTrue(share().startsWith("Sexo: Masculino\nPeso: 70 Kg\nAltura: 1.75 metros\nIdade: 30\n"
                + "Atividade: Moderadamente ativo\nGET: 2636.81 Kcal"));

        female();
        type(R.id.txtPeso, "60");
        type(R.id.txtAltura, "1.65");
        ((Spinner) screen.findViewById(R.id.spnAtividade)).setSelection(0);
        calculate("1664.40 Kcal");
        ((Spinner) screen.findViewById(R.id.spnAtividade)).setSelection(4);
        calculate("2635.30 Kcal");

        EditText altura = (EditText) screen.findViewById(R.id.txtAltura);
        altura.setText("");
        // Typed key by key, the height gets its decimal point after the first digit, so "1", "7",
        // "4" reads as 1.74.
        for (String key : new String[] {"1", "7", "4"}) altura.getText().append(key);
        assertEquals("1.74", altura.getText().toString());
        ((TextView) screen.findViewById(R.id.txtIdade)).onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("2666.08 Kcal", text(R.id.txtResultado));
        notANumber(R.id.txtPeso);
    }

    @Test
    public void fatWithoutCaliperAsksTheHipOfWomenOnly() throws Exception {
        open(11);
        refused("Digite a idade!!!");
        type(R.id.txtIdade, "30");
        type(R.id.txtPeso, "80");
        type(R.id.txtAltura, "1.75");
        type(R.id.txtPescoco, "38");
        refused("Digite a medida da cintura!!!");
        assertNull(share());
        type(R.id.txtCintura, "85");
        // The fat weight is 80 × 16.94% ≈ 13.55 kg and the lean weight is 80 − 13.55 = 66.45 kg.
        // The share text rounds the fat weight to one decimal: 13.6.
        calculate("16.94%");
        band("Normal", "#507700");
        assertEquals("Peso Gordo: 13.55 Kg", text(R.id.txtPesoG));
        assertEquals("Peso Magro: 66.45 Kg", text(R.id.txtPesoM));
        assertTrue(share().startsWith("Sexo: Masculino\nIdade: 30\nPeso: 80 Kg\nAltura: 1.75 metros\n"
                + "Pescoço: 38 cm\nCintura: 85 cm\nResultado: 16.94%\nSituação: Normal\nPeso Gordo: 13.6 Kg"));

        type(R.id.txtCintura, "76.7");
        calculate("9.95%");
        band("Bastante em forma", "#507700");

        // The hip row is hidden for men and shown once the female option is chosen, and only then
        // is a hip value demanded.
        assertEquals(View.GONE, screen.findViewById(R.id.relativeLayout4).getVisibility());
        female();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.relativeLayout4).getVisibility());
        type(R.id.txtPescoco, "32");
        type(R.id.txtCintura, "70");
        type(R.id.txtAltura, "1.65");
        refused("Digite a medida do quadril!!!");
        type(R.id.txtQuadril, "95");
        calculate("24.86%");
        band("Normal", "#507700");
        assertTrue(share().contains("\nQuadril: 95 cm\n"));
        notANumber(R.id.txtQuadril);
    }

    @Test
    public void fatWithCaliperBandsForEachSex() throws Exception {
        open(12);
        refused("Digite a idade!!!");
        type(R.id.txtIdade, "30");
        refused("Digite a medida do peito!!!");
        type(R.id.txtPeito, "10");
        type(R.id.txtAbdomen, "20");
        refused("Digite a medida da perna!!!");
        type(R.id.txtPerna, "15");
        refused("Digite o peso!!!");
        assertNull(share());
        type(R.id.txtPeso, "80");
        // 80 × 13.61% ≈ 10.89 kg of fat weight. The share text gives it as 10.9 and the lean
        // weight as 69.1.
        calculate("13.61%");
        band("Em forma", "#507700");
        assertEquals("Peso Gordo: 10.89 Kg", text(R.id.txtPesoG));
        assertTrue(share().startsWith("Sexo: Masculino\nIdade: 30\nPeito: 10 mm\nAbdômen: 20 mm\nPerna: 15 mm\n"
                + "Peso: 80 Kg\nGordura: 13.6%\nPeso Gordo: 10.9 Kg\nPeso Magro: 69.1 Kg\nSituação: Em forma"));

        female();
        // The same folds give the same 13.61% for a woman but a different band, so only the
        // banding depends on sex here.
        calculate("13.61%");
        band("Bastante em forma", "#507700");
        type(R.id.txtPeito, "5");
        type(R.id.txtAbdomen, "5");
        type(R.id.txtPerna, "5");
        calculate("4.29%");
        // Small folds reach the top band, which has its own color.
        band("Nível de competiçao", "#0639BA");
        type(R.id.txtPeito, "10");
        type(R.id.txtAbdomen, "20");
        type(R.id.txtPerna, "23");
        calculate("15.95%");
        band("Bastante em forma", "#507700");
        notANumber(R.id.txtPerna);
    }
}
