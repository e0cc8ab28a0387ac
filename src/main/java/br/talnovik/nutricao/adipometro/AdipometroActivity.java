/*
 * Runs a timed drill in reading two gauges. Pressing start begins a countdown of the seconds
 * passed in the "tempo" extra, fills both gauges with random values and enables an on-screen
 * keypad. The result button compares the typed text with answer strings built from the gauge
 * values and counts hits, misses and timeouts in the action bar. Every outcome goes through
 * PressResultado, which stops the countdown, zeroes the gauges, clears the input and locks the
 * keypad. The mTimer tick passes the expected answers to the touch handler through shared fields,
 * and the "adsadp" preference makes an interstitial load on alternate sessions and show in
 * onDestroy.
 */
package br.talnovik.nutricao.adipometro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.talnovik.nutricao.R;
import br.talnovik.nutricao.util.GaugeView;
import br.talnovik.nutricao.util.GaugeViewPA;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;
import java.util.Random;

public class AdipometroActivity extends AppCompatActivity {

    /**
     * Source of the random raw values that mTimer scales onto the two gauges.
     */
    private final Random RAND = new Random();
    private GaugeView mGaugeView1;
    private GaugeViewPA mGaugeView2;
    private Button mStartButton;
    private Button mResultButton;
    /**
     * Round length in milliseconds: the "tempo" extra times 1000.
     */
    private long startTime;
    private CountDownTimer countDownTimer;
    private Button mbtn0, mbtnx, mbtnp, mbtn1, mbtn2, mbtn3, mbtn4, mbtn5, mbtn6, mbtn7, mbtn8, mbtn9;
    public String str = "";
    Character op ='q';
    /**
     * PH is 0..99 and PA is 0..999, both drawn from RAND; PHR and PAR are those times 0.1, the
     * values the first and second gauges show.
     */
    float PH, PHR, PA, PAR;
    EditText resultado;
    /**
     * RPA is the whole part of the second gauge value and decides which answer form is expected;
     * decimal is the tenths digit of the first gauge value.
     */
    int num, numtemp,RPA,resultadoC,decimal;
    /**
     * totalADP1/totalADP2 are the expected answers shown and quoted in dialogs;
     * totalADP3/totalADP4 are the same readings with the tenths digit always kept, so "4.0" is
     * accepted as well as "4".
     */
    String ResultadoFinal,ResultadoFinal2,totalADP1,totalADP2,totalADP3,totalADP4,resultadoRand;
    TextView txtCerto, txtErros, txtTCancel;
    TextView resultadoO;
    /**
     * Hit, miss and timeout counters shown in txtCerto, txtErros and txtTCancel.
     */
    private int acerto=0, erro=0, tempo=0;
    SharedPreferences pref;
    /**
     * adsadp is the stored session counter read in onCreate; adpads is the value written back in
     * onDestroy.
     */
    int adsadp,adpads;
    MenuItem shareItem;
    int i;
    private InterstitialAd mInterstitial;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adipometro);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Custom action-bar view that holds the three counters; it appears only because both
        // setCustomView and setDisplayShowCustomEnabled are called.
        final View view = LayoutInflater.from(this).inflate(R.layout.adipometro_bar, null);
        getSupportActionBar().setTitle(R.string.action_adipometro);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setCustomView(view);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        txtCerto = (TextView) view.findViewById(R.id.txtCerto);
        txtErros = (TextView) view.findViewById(R.id.txtErros);
        txtTCancel = (TextView) view.findViewById(R.id.txtTCancel);

        mGaugeView1 = (GaugeView) findViewById(R.id.gauge_view1);
        mGaugeView2 = (GaugeViewPA) findViewById(R.id.gauge_view2);

        Intent intent = getIntent();
        String tempo = intent.getStringExtra("tempo");
        // parseInt throws if the extra is missing or not numeric; for example, "11" gives 11000
        // ms.
        startTime = Integer.parseInt(tempo) * 1000;

        mbtn1 = (Button)findViewById(R.id.btn_1);
        mbtn2 = (Button)findViewById(R.id.btn_2);
        mbtn3 = (Button)findViewById(R.id.btn_3);
        mbtn4 = (Button)findViewById(R.id.btn_4);
        mbtn5 = (Button)findViewById(R.id.btn_5);
        mbtn6 = (Button)findViewById(R.id.btn_6);
        mbtn7 = (Button)findViewById(R.id.btn_7);
        mbtn8 = (Button)findViewById(R.id.btn_8);
        mbtn9 = (Button)findViewById(R.id.btn_9);
        mbtn0 = (Button)findViewById(R.id.btn_0);
        mbtnp = (Button)findViewById(R.id.btn_p);
        mbtnx = (Button) findViewById(R.id.btn_x);

        // interval is a field initializer, so it is already 1000 here; onCreate runs after
        // construction.
        countDownTimer = new MyCountDownTimer(startTime, interval);
        mStartButton = (Button) findViewById(R.id.btn_Iniciar);
        mStartButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The start button toggles: the first press starts a round, and a press while
                // running ends it.
                if (!timerHasStarted) {
                    countDownTimer.start();
                    timerHasStarted = true;
                    // mTimer draws the random gauge values and builds the expected answers on its
                    // ticks.
                    mTimer.start();

                    mResultButton.setEnabled(true);
                    mStartButton.setText(String.valueOf(startTime / 1000));
                    mStartButton.setBackgroundResource(R.drawable.btn_vermelho);
                    VerNumeros();

                }else {
                    // Ending the round here changes none of the counters.
                    PressResultado();
                }
            }
        });

        mResultButton = (Button) findViewById(R.id.btn_ok);
        mResultButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only the press-down is graded; returning false leaves the event unconsumed.
                if(event.getAction() !=  MotionEvent.ACTION_DOWN)
                    return false;


                // For example, with a first gauge of 4.7 and a second of 35.6, RPA is 35, so
                // "34.7" is expected; with a second gauge of 5.6, only "4.7" is expected.
                if (RPA < 10){
                    resultadoO.setText(totalADP1);
                    ResultadoFinal =(totalADP1);
                    ResultadoFinal2 =(totalADP3);
                }
                else{
                    resultadoO.setText(totalADP2);
                    ResultadoFinal =(totalADP2);
                    ResultadoFinal2 =(totalADP4);
                }
                resultado = (EditText)findViewById(R.id.resultado);
                resultadoRand = resultado.getText().toString();


                // This is an exact string match, so "4.70" or " 4.7" counts as wrong.
                if(resultadoRand.toString().equals(ResultadoFinal)) {
                    // PressResultado clears the field, but the text is already captured in
                    // resultadoRand, so the checks below still see it.
                    PressResultado();
                    acerto++;
                    txtCerto.setText(Integer.toString(acerto));
                    AlertDialog.Builder builder = new AlertDialog.Builder(AdipometroActivity.this);
                    builder.setTitle("Certa resposta!!!!");
                    builder.setMessage("Parabéns sua resposta foi " + ResultadoFinal + " mm, e está correta!!!");
                    builder.setIcon(R.drawable.ok);
                    builder.setPositiveButton("Voltar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
                else if (resultadoRand.toString().equals("")){
                    Toast.makeText(AdipometroActivity.this, "Digite a resposta!!!", Toast.LENGTH_SHORT).show();
                }
                else if (resultadoRand.toString().equals(ResultadoFinal2)) {
                    PressResultado();
                    acerto++;
                    txtCerto.setText(Integer.toString(acerto));

                    AlertDialog.Builder builder = new AlertDialog.Builder(AdipometroActivity.this);
                    builder.setTitle("Certa resposta!!!!");
                    builder.setMessage("Parabéns sua resposta foi " + ResultadoFinal2 + " mm, e está correta!!!");
                    builder.setIcon(R.drawable.ok);
                    builder.setPositiveButton("Voltar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();

                }
                else {
                    PressResultado();
                    erro++;
                    txtErros.setText(Integer.toString(erro));

                    // The miss message quotes only the primary answer form.
                    AlertDialog.Builder builder = new AlertDialog.Builder(AdipometroActivity.this);
                    builder.setTitle("Resposta Errada!!!!");
                    builder.setMessage("Você errou a resposta correta era " + ResultadoFinal + " mm.");
                    builder.setIcon(R.drawable.cancel);
                    builder.setPositiveButton("Voltar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();

                }

                return false;
            }
        });

        resultadoO = (TextView)findViewById(R.id.resultadoO);
        resultado = (EditText)findViewById(R.id.resultado);

        // Gauges start at zero, and grading stays disabled until start is pressed.
        mGaugeView1.setTargetValue(0f);
        mGaugeView2.setTargetValue(0f);
        mResultButton.setEnabled(false);

        pref = getSharedPreferences("config", MODE_PRIVATE);
        adsadp = pref.getInt("adsadp", 0);


        // The interstitial exists only when the counter is 0, so mInterstitial stays null in other
        // sessions.
        if (adsadp == 0) {
            mInterstitial = new InterstitialAd(this);
            mInterstitial.setAdUnitId(getResources().getString(R.string.ad_unit_id));
            mInterstitial.loadAd(
                    new AdRequest.Builder()
                            .addTestDevice("YOUR_TEST_DEVICE_ID")
                            .build());

        }

        // The keypad stays locked until a round starts.
        OcultarNumeros();

    }

    /**
     * Shows the ad only once it has loaded; it needs mInterstitial, which is created only when
     * adsadp was 0.
     */
    public void showInterstitial() {

        if (mInterstitial.isLoaded()) {
            mInterstitial.show();

        }
    }

    /**
     * Ends a round on any path (hit, miss, give-up, timeout) and returns the screen to its idle
     * state.
     */
    private void PressResultado(){
        countDownTimer.cancel();
        timerHasStarted = false;
        mStartButton.setText(getString(R.string.enter));
        mStartButton.setBackgroundResource(R.drawable.btn_verde);
        // mStop zeroes both gauges on its ticks after the round ends.
        mStop.start();
        mResultButton.setEnabled(false);
        reset();
        OcultarNumeros();

    }



    private void OcultarNumeros(){
        mbtn1.setEnabled(false);
        mbtn2.setEnabled(false);
        mbtn3.setEnabled(false);
        mbtn4.setEnabled(false);
        mbtn5.setEnabled(false);
        mbtn6.setEnabled(false);
        mbtn7.setEnabled(false);
        mbtn8.setEnabled(false);
        mbtn9.setEnabled(false);
        mbtn0.setEnabled(false);
        mbtnp.setEnabled(false);
        mbtnx.setEnabled(false);
    }

    private void VerNumeros(){
        mbtn1.setEnabled(true);
        mbtn2.setEnabled(true);
        mbtn3.setEnabled(true);
        mbtn4.setEnabled(true);
        mbtn5.setEnabled(true);
        mbtn6.setEnabled(true);
        mbtn7.setEnabled(true);
        mbtn8.setEnabled(true);
        mbtn9.setEnabled(true);
        mbtn0.setEnabled(true);
        mbtnp.setEnabled(true);
        mbtnx.setEnabled(true);
    }

    @Override
    public void onResume() {

        super.onResume();

    }

    /**
     * Each digit handler appends the clicked view's label to the answer field.
     */
    public void btn0(View view ) {
        String i = ((TextView)view).getText().toString();
        resultado.setText(resultado.getText() + i );
    }
    public void btn1(View view ) {
        String i = ((TextView)view).getText().toString();
        resultado.setText(resultado.getText() + i);
    }
    public void btn2(View view ) {
        String i = ((TextView)view).getText().toString();
        resultado.setText(resultado.getText() + i );
    }
    public void btn3(View view ) {
        String i = ((TextView)view).getText().toString();
        resultado.setText(resultado.getText() + i );
    }
    public void btn4(View view ) {
        String i = ((TextView)view).getText().toString();
        resultado.setText(resultado.getText() + i );
    }
    public void btn5(View view ) {
        String i = ((TextView)view).getText().toString();
        resultado.setText(resultado.getText() + i );
    }
    public void btn6(View view ) {
        String i = ((TextView)view).getText().toString();
        resultado.setText(resultado.getText() + i);
    }
    public void btn7(View view ) {
        String i = ((TextView)view).getText().toString();
        resultado.setText(resultado.getText() + i );
    }
    public void btn8(View view ) {
        String i = ((TextView)view).getText().toString();
        resultado.setText(resultado.getText() + i);
    }
    public void btn9(View view ) {
        String i = ((TextView)view).getText().toString();
        resultado.setText(resultado.getText() + i );
    }
    /**
     * Deletes the last typed character and does nothing when the field is empty.
     */
    public void btnx(View view ) {
        String i = resultado.getText().toString();
        if( i.length() > 0 ) {
            i = i.substring( 0, i.length() - 1 );
            resultado.setText( i );
        }
    }

    /**
     * Clears the answer field along with the str, op, num and numtemp fields.
     */
    private void reset() {
        str = "";
        op ='q';
        num=0;
        numtemp=0;
        resultado.setText(str);
    }

    /**
     * Appends the clicked view's label, like the digit handlers.
     */
    public void btnp(View view) {
        String i = ((TextView)view).getText().toString();
        resultado.setText(resultado.getText() + i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            // The Up arrow just closes this screen.
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_share:

                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }



    @Override
    public void onDestroy() {

        // The ad is shown only in a session where it was created (counter 0).
        if ( adsadp == 0) {
            mInterstitial.show();

        }

        // The counter alternates: 0 becomes 1 and 1 or more becomes 0, so the next launch loads an
        // ad only every other session.
        if (adsadp >=1) {
            adpads = 0;
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("adsadp", adpads);
            editor.commit();

        }else{
            adpads = adsadp+1;
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("adsadp", adpads);
            editor.commit();
        }
        super.onDestroy();
        countDownTimer.cancel();
        timerHasStarted = false;
    }



    /**
     * Tick period of 1000 ms shared by all three timers.
     */
    private final long interval = 1 * 1000;

    /**
     * Two-second timer whose ticks hold both gauges at zero after a round.
     */
    private final CountDownTimer mStop = new CountDownTimer(2000, interval) {


        public void onTick(long millisUntilFinished) {
            mGaugeView1.setTargetValue(0f);
            mGaugeView2.setTargetValue(0f);
        }

        @Override
        public void onFinish() {

        }
    };


    /**
     * Two-second timer whose ticks draw new gauge values and rebuild the answer strings each time.
     */
    private final CountDownTimer mTimer = new CountDownTimer(2000, interval) {

        public void onTick(long millisUntilFinished) {

            // PH is 0..99, so PHR is 0.0..9.9; PA is 0..999, so PAR is 0.0..99.9.
            PH = RAND.nextInt(100);
            PA = RAND.nextInt(1000);
            PHR = PH * 0.1f;
            PAR = PA * 0.1f;

            // Formatted in Locale.US, so the digits are ASCII and the separator is ".", whatever
            // the device's locale. The split below accepts "," too.
            String PHF = String.format(Locale.US, "%.1f", PHR);
            String PAF = String.format(Locale.US, "%.1f", PAR);

            mGaugeView1.setTargetValue(PHR);
            mGaugeView2.setTargetValue(PAR);

            // For example, PAF "35.6" gives part1 "35", and PHF "4.7" gives part3 "4" and part4
            // "7".
            String[] parts1 = PAF.split("[,.]");
            String part1 = parts1[0].trim();
            String[] parts2 = PHF.split("[,.]");
            String part3 = parts2[0].trim();
            String part4 = parts2[1].trim();


            decimal = Integer.parseInt(part4);
            RPA = Integer.parseInt(part1);

            totalADP3 = part3+"."+part4;
            // The combined reading puts the first character of the second gauge's whole part in
            // front of the first gauge's reading: "3" + "4" + ".7" is "34.7".
            totalADP4 = part1.substring(0, 1)+part3+"."+part4;

            // The int is widened for the comparison; a zero tenths digit drops ".0", so PH 40
            // gives "4" and "34" instead of "4.0" and "34.0".
            if (decimal == 0.0) {
                totalADP1 = part3;
                totalADP2 = part1.substring(0, 1)+part3;
            }else{
                totalADP1 = part3+"."+part4;
                totalADP2 = part1.substring(0, 1)+part3+"."+part4;
            }
        }


        @Override
        public void onFinish() {

        }
    };

    /**
     * Round countdown: it shows the seconds left on the start button and counts a timeout when it
     * finishes.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            Toast.makeText(AdipometroActivity.this, "Tempo encerrado!!!", Toast.LENGTH_SHORT).show();
            // Timeout ends the round and counts it separately, not as a miss.
            PressResultado();
            tempo++;
            txtTCancel.setText(Integer.toString(tempo));

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // For example, with 7400 ms left, the integer division shows "7".
            mStartButton.setText("" + millisUntilFinished / 1000);

        }
    }

    /**
     * True while a round's countdown runs; the start button and PressResultado read and reset it.
     */
    private boolean timerHasStarted = false;
}
