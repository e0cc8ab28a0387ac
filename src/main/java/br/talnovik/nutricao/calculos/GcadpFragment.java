/*
 * Estimates body fat from three skinfold measurements, age and weight, and shows the fat
 * percentage, fat and lean mass, and a rating band that depends on sex. Calcular, or the Go key on
 * the weight field, calls calculo. calculo copies the five fields and the sex buttons into fields,
 * rejects empty text with a toast and starts AsyncLoadCalculo. Its background step turns the
 * skinfold sum into a density and then a fat percentage, and onPostExecute fills the result views
 * and sets compartilhar. The share menu item sends the values saved by the last finished run, so
 * inputs must pass through calculo before sharing works.
 */
package br.talnovik.nutricao.calculos;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import br.talnovik.nutricao.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class GcadpFragment extends Fragment {

    private static final String KEY_TITLE = "title";

    /**
     * Input fields bound in onCreateView. calculo copies their text into the String fields below,
     * and those copies, not the live fields, feed both the formula and the share text.
     */
    private EditText txtPeito, txtAbdomen, txtPerna, txtIdade, txtPeso;
    TextView txtResultado, txtPesoG, txtPesoM, txtSituacao;
    Button btnCalcular;
    RadioButton rMasc, rFem;
    /**
     * Snapshots of the inputs taken at the last calculo call, plus sexoF, the sex label used only
     * in the shared text.
     */
    String peito, abdomen, perna, idade, peso, sexoF;
    /**
     * Fat and lean mass in kg, written by the background task when parsing succeeds; pesomagro is
     * weight minus pesogordo.
     */
    double pesogordo;
    double pesomagro;
    /**
     * 1 for the male button and 2 for the female one. When neither is checked it keeps its earlier
     * value, 0 at first, and then no rating band in onPostExecute matches.
     */
    int sexo;
    /**
     * resultado is the estimated body density, percentual the fat percentage derived from it, and
     * soma3 the sum of the three skinfolds in mm.
     */
    double resultado, percentual, soma3;
    MenuItem shareItem;
    /**
     * Becomes true only when a calculation has finished, and false again at the next press of
     * Calcular. Until then the share action shows a toast instead of sending.
     */
    private boolean compartilhar = false;
    /**
     * Rating text read back from txtSituacao at share time, so it carries whatever band the last
     * finished calculation set.
     */
    String situacao;

    View rootView;

    /**
     * Stores the title in the arguments bundle under KEY_TITLE, which the system keeps when it
     * recreates the fragment.
     */
    public static GcadpFragment newInstance(String title) {

        GcadpFragment fragment = new GcadpFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this the host never calls onCreateOptionsMenu, and the share icon would not
        // appear.
        setHasOptionsMenu(true);


        rootView = inflater.inflate(R.layout.l_gcadp, container, false);

        txtPeito        = (EditText) rootView.findViewById(R.id.txtPeito);
        txtAbdomen      = (EditText) rootView.findViewById(R.id.txtAbdomen);
        txtPerna        = (EditText) rootView.findViewById(R.id.txtPerna);
        txtIdade        = (EditText) rootView.findViewById(R.id.txtIdade);
        txtPeso        = (EditText) rootView.findViewById(R.id.txtPeso);
        txtResultado = (TextView) rootView.findViewById(R.id.txtResultado);
        txtPesoG = (TextView) rootView.findViewById(R.id.txtPesoG);
        txtPesoM = (TextView) rootView.findViewById(R.id.txtPesoM);
        txtSituacao = (TextView) rootView.findViewById(R.id.txtSituacao);
        rMasc    = (RadioButton) rootView.findViewById(R.id.Masc);
        rFem     = (RadioButton) rootView.findViewById(R.id.Fem);

        //Faz calculo ao pressionar enter
        txtPeso.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action runs the calculation and hides the keyboard. Returning false
                // leaves the event unconsumed, so the editor still applies its default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    calculo();
                    InputMethodManager imm = (InputMethodManager)   v.getContext().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });

        AdView adView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        // The ad view stays gone until onAdLoaded fires, so a failed load leaves no empty space in
        // the layout.
        adView.setVisibility(View.GONE);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        //Button do calculo
        btnCalcular = (Button)rootView.findViewById(R.id.btnCalcular);
        btnCalcular.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                calculo();
            }
        });

        return rootView;
    }




    /**
     * Validates on the UI thread and hands the arithmetic to a new AsyncLoadCalculo. An empty
     * field shows a toast for the first missing value, checked in the order idade, peito, abdomen,
     * perna, peso, and no task starts.
     */
    private void calculo(){
        if (rMasc.isChecked()) {sexo = 1; sexoF = "Masculino";}
        if (rFem.isChecked()) {sexo = 2; sexoF = "Feminino";}
        // Reset before validation, so a rejected input or a cancelled task leaves sharing blocked
        // even when an earlier run succeeded.
        compartilhar = false;

        // Text made only of spaces passes the empty checks below and then fails parsing in the
        // background, which cancels the task.
        peito = txtPeito.getText().toString();
        abdomen = txtAbdomen.getText().toString();
        perna = txtPerna.getText().toString();
        idade = txtIdade.getText().toString();
        peso = txtPeso.getText().toString();


        if(idade.toString().equals(""))
            Toast.makeText(getActivity(), "Digite a idade!!!", Toast.LENGTH_SHORT).show();
        else if(peito.toString().equals(""))
            Toast.makeText(getActivity(), "Digite a medida do peito!!!", Toast.LENGTH_SHORT).show();
        else if(abdomen.toString().equals(""))
            Toast.makeText(getActivity(), "Digite a medida do abdomen!!!", Toast.LENGTH_SHORT).show();
        else if(perna.toString().equals(""))
            Toast.makeText(getActivity(), "Digite a medida da perna!!!", Toast.LENGTH_SHORT).show();
        else if(idade.toString().equals(""))
            Toast.makeText(getActivity(), "Digite a idade!!!", Toast.LENGTH_SHORT).show();
        else if(peso.toString().equals(""))
            Toast.makeText(getActivity(), "Digite o peso!!!", Toast.LENGTH_SHORT).show();
        else
            new AsyncLoadCalculo().execute();

    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Adds an icon-only item with an empty title at order 1 and keeps it on the action bar;
        // onOptionsItemSelected matches it by R.id.menu_share.
        shareItem = menu.add(0, R.id.menu_share, 1, "");
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        shareItem.setIcon(R.drawable.ic_menu_share_holo_dark);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.menu_share:

                situacao = txtSituacao.getText().toString();
                if(!compartilhar){
                    Toast.makeText(getActivity(), "Para compartilhar digite os dados!!!", Toast.LENGTH_SHORT).show();
                }else{
                    // The text uses the strings kept from the last calculo, not the live fields,
                    // and rounds to one decimal where the screen shows two. With the example in
                    // doInBackground it reads Gordura: 13.6%.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Sexo: "+ sexoF +
                            "\nIdade: " + idade +
                            "\nPeito: "+ peito +" mm" +
                            "\nAbdômen: " + abdomen + " mm" +
                            "\nPerna: " + perna + " mm" +
                            "\nPeso: " + peso + " Kg" +
                            "\nGordura: "+ String.format("%.1f", percentual)+"%"+
                            "\nPeso Gordo: " + String.format("%.1f", pesogordo)+" Kg"+
                            "\nPeso Magro: " + String.format("%.1f", pesomagro)+" Kg" +
                            "\nSituação: " + situacao +
                            getString(R.string.share_via) +
                            getString(R.string.link_playstore));
                    // The chooser asks the user to pick the target app each time, with share_por
                    // as its title.
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.share_por)));
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Runs the formula off the UI thread and writes the results into the fragment's fields.
     * onPostExecute, or onCancelled when parsing fails, then runs on the UI thread. Each run needs
     * a fresh instance, since an AsyncTask executes only once.
     */
    private class AsyncLoadCalculo extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Text that is no number cancels the task, and onCancelled asks for a valid one.
            try {
                // Example: peito 10, abdomen 20 and perna 15 give soma3 45. With idade 30,
                // resultado is 1.10938 - 0.0372015 + 0.00324 - 0.007722 = 1.0676965.
                soma3 = (Double.parseDouble(peito)+Double.parseDouble(abdomen)+Double.parseDouble(perna));
                // Age goes through Integer.parseInt, so a value such as 30.5 throws and cancels
                // the task, while the measurements accept decimals.
                resultado =  1.10938 - (0.0008267 * soma3) + (0.0000016 * (soma3 * soma3)) - (0.0002574 * Integer.parseInt(idade));
                // With resultado 1.0676965, 4.95 / resultado is about 4.6361, which gives
                // percentual about 13.61. A weight of 80 then gives pesogordo 10.89 and pesomagro
                // 69.11.
                percentual = ((4.95 / resultado) - 4.5) * 100;
                pesogordo = ((Double.parseDouble(peso) * percentual) / 100);
                pesomagro = Double.parseDouble(peso)-pesogordo;
            } catch (NumberFormatException e) {
                // Passing false means a running task is not interrupted. AsyncTask then calls
                // onCancelled instead of onPostExecute, so the result views keep their old content
                // and compartilhar stays false.
                cancel(false);
            }
            return null;
        }
        @Override
        protected void onCancelled() {
            Toast.makeText(getActivity(), "Digite um número válido!!!", Toast.LENGTH_SHORT).show();
        }
        @Override
        protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Reached only after every parse succeeded, so from now on sharing sends the
                // values just computed.
                compartilhar = true;
                // Bands depend on sex. For sexo 1 they run from below 7 (competition) up to 26
                // and over (needs attention), each band below the next one's bound. For sexo 2 the
                // same bands sit higher, from below 13 up to 31 and over. Colours go blue, green, amber and red as the band
                // worsens.
                if(percentual < 7 && sexo ==1) {
                    txtSituacao.setText("Nível de competição");
                    txtSituacao.setTextColor(Color.parseColor("#0639BA"));
                    txtResultado.setTextColor(Color.parseColor("#0639BA"));
                } else if(percentual >=7 && percentual < 10 && sexo ==1) {
                    txtSituacao.setText("Bastante em forma");
                    txtSituacao.setTextColor(Color.parseColor("#507700"));
                    txtResultado.setTextColor(Color.parseColor("#507700"));
                } else if(percentual >=10 && percentual < 15 && sexo ==1) {
                    txtSituacao.setText("Em forma");
                    txtSituacao.setTextColor(Color.parseColor("#507700"));
                    txtResultado.setTextColor(Color.parseColor("#507700"));
                } else if(percentual >=15 && percentual < 20 && sexo ==1) {
                    txtSituacao.setText("Normal");
                    txtSituacao.setTextColor(Color.parseColor("#507700"));
                    txtResultado.setTextColor(Color.parseColor("#507700"));
                } else if(percentual >=20 && percentual < 26 && sexo ==1) {
                    txtSituacao.setText("Em excesso");
                    txtSituacao.setTextColor(Color.parseColor("#FFB700"));
                    txtResultado.setTextColor(Color.parseColor("#FFB700"));
                } else if(percentual >=26 && sexo ==1) {
                    txtSituacao.setText("Precisa de atenção");
                    txtSituacao.setTextColor(Color.parseColor("#FF0000"));
                    txtResultado.setTextColor(Color.parseColor("#FF0000"));
                } else if(percentual < 13 && sexo ==2) {
                    txtSituacao.setText("Nível de competiçao");
                    txtSituacao.setTextColor(Color.parseColor("#0639BA"));
                    txtResultado.setTextColor(Color.parseColor("#0639BA"));
                } else if(percentual >=13 && percentual < 16 && sexo ==2) {
                    txtSituacao.setText("Bastante em forma");
                    txtSituacao.setTextColor(Color.parseColor("#507700"));
                    txtResultado.setTextColor(Color.parseColor("#507700"));
                } else if(percentual >=16 && percentual < 21 && sexo ==2) {
                    txtSituacao.setText("Em forma");
                    txtSituacao.setTextColor(Color.parseColor("#507700"));
                    txtResultado.setTextColor(Color.parseColor("#507700"));
                } else if(percentual >=21 && percentual < 26 && sexo ==2) {
                    txtSituacao.setText("Normal");
                    txtSituacao.setTextColor(Color.parseColor("#507700"));
                    txtResultado.setTextColor(Color.parseColor("#507700"));
                } else if(percentual >=26 && percentual < 31 && sexo ==2) {
                    txtSituacao.setText("Em excesso");
                    txtSituacao.setTextColor(Color.parseColor("#FFB700"));
                    txtResultado.setTextColor(Color.parseColor("#FFB700"));
                } else if(percentual >=31 && sexo ==2) {
                    txtSituacao.setText("Precisa de atenção");
                    txtSituacao.setTextColor(Color.parseColor("#FF0000"));
                    txtResultado.setTextColor(Color.parseColor("#FF0000"));
                }
                txtResultado.setVisibility(View.VISIBLE);
                txtSituacao.setVisibility(View.VISIBLE);
                txtResultado.setText(String.format("%.2f", resultado)+"%");
                txtResultado.setVisibility(View.VISIBLE);
                txtSituacao.setVisibility(View.VISIBLE);
                txtPesoG.setVisibility(View.VISIBLE);
                txtPesoM.setVisibility(View.VISIBLE);
                // This replaces the text set a few lines above, so the view shows the fat
                // percentage, for example 13.61%, not the density.
                txtResultado.setText(String.format("%.2f", percentual)+"%");
                // Two decimals here, so the example shows Peso Gordo: 10.89 Kg and Peso Magro:
                // 69.11 Kg.
                txtPesoG.setText("Peso Gordo: " + String.format("%.2f", pesogordo)+" Kg");
                txtPesoM.setText("Peso Magro: " + String.format("%.2f", pesomagro)+" Kg");
            }
        }


}
