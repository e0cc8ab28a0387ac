/*
 * Drives the caliper quiz screen through Robolectric. Each test opens AdipometroActivity with a
 * "tempo" extra, starts a round, types an answer on the on-screen keypad, and then checks the
 * dialog or toast and the hit, miss and timeout counters. Every helper reads the quiz field that
 * open sets, so open must run first in each test. Some tests read the activity's fields, or
 * overwrite them, to know or to fix the expected answer: the gauges are read by reflection and the
 * answer fields by plain assignment.
 */
package br.talnovik.nutricao.adipometro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import br.talnovik.nutricao.Nutricao;
import br.talnovik.nutricao.NutricaoTest;
import br.talnovik.nutricao.R;
import br.talnovik.nutricao.Wait;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdipometroTest {

    /**
     * Indexed by digit value, so DIGITS[7] is the button that types "7".
     */
    static final int[] DIGITS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6,
            R.id.btn_7, R.id.btn_8, R.id.btn_9};

    AdipometroActivity quiz;

    /**
     * The extra is passed as a string, and the start test below checks that the menu sends the
     * same form ("11", "21", "31").
     */
    void open(String tempo) {
        quiz = Robolectric.buildActivity(AdipometroActivity.class, new Intent().putExtra("tempo", tempo)).setup().get();
    }

    /** Presses Iniciar and lets the gauges roll to the values of the round. */
    void startRound() {
        quiz.findViewById(R.id.btn_Iniciar).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
    }

    /**
     * Only digits and '.' are accepted; any other char gives an index outside DIGITS and throws.
     */
    void key(String keys) {
        for (char k : keys.toCharArray()) {
            quiz.findViewById(k == '.' ? R.id.btn_p : DIGITS[k - '0']).performClick();
        }
    }

    String typed() {
        return ((TextView) quiz.findViewById(R.id.resultado)).getText().toString();
    }

    void ok() {
        // The OK button gets a bare ACTION_DOWN touch event rather than performClick.
        quiz.findViewById(R.id.btn_ok).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /**
     * Joins title and message with one space, so a test can match the whole text or check only its
     * start or end.
     */
    String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage();
    }

    @Test
    public void eachStartButtonAndMenuItemOpensTheQuizWithItsTime() throws Exception {
        Nutricao activity = NutricaoTest.start();
        AdipometroFragment menu = (AdipometroFragment) NutricaoTest.tap(activity, 6);
        // The first three pairs hold view ids, which are generated R values far above 30, so they
        // are clicked as buttons. The last three hold the menu item ids 10, 20 and 30. Each pair
        // also gives the tempo that its start must send.
        int[][] starts = {{R.id.btnDezS, 11}, {R.id.btnVinteS, 21}, {R.id.btnTrintaS, 31}, {10, 11}, {20, 21}, {30, 31}};
        for (int[] start : starts) {
            if (start[0] > 30) {
                menu.getView().findViewById(start[0]).performClick();
            } else {
                shadowOf(activity).clickMenuItem(start[0]);
            }
            Intent quizIntent = shadowOf(activity).getNextStartedActivity();
            assertEquals(AdipometroActivity.class.getName(), quizIntent.getComponent().getClassName());
            assertEquals(String.valueOf(start[1]), quizIntent.getStringExtra("tempo"));
        }
    }

    @Test
    public void aRoundReadFromTheGaugesCountsAHit() throws Exception {
        open("11");
        assertFalse(quiz.findViewById(R.id.btn_5).isEnabled());
        startRound();
        assertTrue(quiz.findViewById(R.id.btn_5).isEnabled());

        // Read the dials as a person would: the tens from the second, the millimetres from the first.
        float mm = Wait.field(quiz.findViewById(R.id.gauge_view1), "value");
        float tens = Wait.field(quiz.findViewById(R.id.gauge_view2), "value");
        // Keeps one decimal and drops a trailing ".0". For example, 4.0 becomes "4" and 4.5 stays
        // "4.5".
        String reading = String.format(Locale.US, "%.1f", mm).replace(".0", "");
        // A second dial at 30.0 gives the digit 3. For 0 nothing is typed, so there is no leading
        // zero: with a first dial at 4.5 the keys are "34.5", or "4.5" alone.
        int tensDigit = (int) (Float.parseFloat(String.format(Locale.US, "%.1f", tens)) / 10);
        key((tensDigit == 0 ? "" : String.valueOf(tensDigit)) + reading);
        ok();

        // A hit clears the typed text and disables the keypad until the next round.
        assertEquals("Certa resposta!!!! Parabéns sua resposta foi " + quiz.ResultadoFinal + " mm, e está correta!!!", dialog());
        assertEquals("1", quiz.txtCerto.getText().toString());
        assertEquals("", typed());
        assertFalse(quiz.findViewById(R.id.btn_5).isEnabled());
    }

    @Test
    public void underALocaleWithOtherDigitsTheAnswersStayInTheKeypadsDigits() throws Exception {
        Locale before = Locale.getDefault();
        // Under this locale String.format writes non-ASCII digits by default. The finally block
        // restores the default so that later tests are unaffected.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            open("11");
            startRound();
        } finally {
            Locale.setDefault(before);
        }
        // The round's values are computed during startRound, so the check can run after the locale
        // is restored.
        assertTrue(quiz.totalADP4, quiz.totalADP4.matches("[0-9]{2}\\.[0-9]"));
    }

    @Test
    public void shortAndLongFormsHitAWrongValueMissesAndNoValueOnlyAsks() throws Exception {
        open("21");
        String[][] rounds = {{"34", "Certa"}, {"34.0", "Certa"}, {"3.4", "Resposta Errada"}};
        for (String[] round : rounds) {
            startRound();
            // Overwrites the answer fields after each start, so every round has the same known
            // answer in its short and long forms. "34" and "34.0" then hit, and "3.4" misses.
            quiz.RPA = 35;
            quiz.totalADP1 = "4";
            quiz.totalADP2 = "34";
            quiz.totalADP3 = "4.0";
            quiz.totalADP4 = "34.0";
            key(round[0]);
            ok();
            assertTrue(dialog(), dialog().startsWith(round[1]));
        }
        // The miss quotes the short form of the answer. After three rounds the tally is two hits
        // and one miss.
        assertTrue(dialog().endsWith("Você errou a resposta correta era 34 mm."));
        assertEquals("2", quiz.txtCerto.getText().toString());
        assertEquals("1", quiz.txtErros.getText().toString());

        // OK with nothing typed only shows a toast: no result is shown and OK stays enabled for a
        // later answer.
        startRound();
        ok();
        assertEquals("Digite a resposta!!!", ShadowToast.getTextOfLatestToast());
        assertFalse(quiz.findViewById(R.id.resultadoO).isShown());
        assertTrue(quiz.findViewById(R.id.btn_ok).isEnabled());
    }

    @Test
    public void letTheTimeRunOutCountsATimeout() throws Exception {
        open("11");
        startRound();
        // Idling 10 s with no answer is enough for a tempo of "11" to expire. The timeout counter
        // rises, the miss counter does not, the start button gets its start label back and OK is
        // disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Tempo encerrado!!!", ShadowToast.getTextOfLatestToast());
        assertEquals("1", quiz.txtTCancel.getText().toString());
        assertEquals("0", quiz.txtErros.getText().toString());
        assertEquals(quiz.getString(R.string.enter), ((Button) quiz.findViewById(R.id.btn_Iniciar)).getText().toString());
        assertFalse(quiz.findViewById(R.id.btn_ok).isEnabled());
    }

    @Test
    public void backspaceRemovesTheLastCharacter() throws Exception {
        open("31");
        startRound();
        key("3.5");
        quiz.findViewById(R.id.btn_x).performClick();
        assertEquals("3.", typed());
        quiz.findViewById(R.id.btn_x).performClick();
        // The third press runs on an already empty field and must leave it empty.
        quiz.findViewById(R.id.btn_x).performClick();
        quiz.findViewById(R.id.btn_x).performClick();
        assertEquals("", typed());
    }
}
