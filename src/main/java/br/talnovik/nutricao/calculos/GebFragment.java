/*
 * Estimates basal energy expenditure in kcal from weight, height in metres, age and sex, and lets
 * the user share the result. Calcular, or the Go key on the age field, calls calculo, which copies
 * the fields into strings, rejects empty ones with a toast and starts AsyncLoadCalculo. Its
 * background step applies a formula chosen by sex and stores it in GEB. onPostExecute shows GEB
 * and sets compartilhar, which the share menu item checks before sending the saved values. A text
 * watcher on the height field adds the decimal point after the first digit.
 */
package br.talnovik.nutricao.calculos;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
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

public class GebFragment extends Fragment {

    private static final String KEY_TITLE = "title";

    private EditText txtPeso, txtAltura, txtIdade;
    TextView txtResultado, txtGEBF, txtGEBM;
    Button btnCalcular;
    RadioButton rMasc, rFem;
    /**
     * Inputs as typed at the last calculo call. They feed both the formula and the share text,
     * which repeats them unrounded.
     */
    String GEB_PESO, GEB_ALTURA, GEB_IDADE, sexoF;
    /**
     * 1 for male and 2 for female. When neither button is checked it keeps its earlier value, 0 at
     * first, and the background step leaves GEB unchanged.
     */
    int sexo;
    /**
     * Result in kcal, written in the background and read on the UI thread after the task ends.
     */
    double GEB;
    MenuItem shareItem;
    /**
     * True only between a finished calculation and the next calculo call.
     */
    private boolean compartilhar = false;

    View rootView;

    /**
     * Stores the title in the arguments bundle under KEY_TITLE, which the system keeps when it
     * recreates the fragment.
     */
    public static GebFragment newInstance(String title) {

        GebFragment fragment = new GebFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Needed for the host to call onCreateOptionsMenu and show the share icon.
        setHasOptionsMenu(true);


        rootView = inflater.inflate(R.layout.l_geb, container, false);

        txtPeso        = (EditText) rootView.findViewById(R.id.txtPeso);
        txtAltura        = (EditText) rootView.findViewById(R.id.txtAltura);
        txtIdade        = (EditText) rootView.findViewById(R.id.txtIdade);
        txtResultado = (TextView) rootView.findViewById(R.id.txtResultado);
        rMasc    = (RadioButton) rootView.findViewById(R.id.Masc);
        rFem     = (RadioButton) rootView.findViewById(R.id.Fem);

        //Faz calculo ao pressionar enter
        txtIdade.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action triggers the calculation and hides the keyboard. Returning
                // false leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    calculo();
                    InputMethodManager imm = (InputMethodManager)   v.getContext().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });

        // Only the height field gets the watcher, so typing 1, 7, 5 there gives 1.75.
        txtAltura.addTextChangedListener(decimalWatcher);

        AdView adView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        // Kept gone until onAdLoaded, so no space is reserved for an ad that never arrives.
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
     * Checks the fields in the order peso, altura, idade and stops at the first empty one with a
     * toast. A new AsyncLoadCalculo starts only when all three have text.
     */
    private void calculo(){
        if (rMasc.isChecked()) {sexo = 1; sexoF = "Masculino";}
        if (rFem.isChecked()) {sexo = 2; sexoF = "Feminino";}
        // A new attempt shares nothing until it has a result of its own.
        compartilhar = false;

        GEB_PESO = txtPeso.getText().toString();
        GEB_ALTURA = txtAltura.getText().toString();
        GEB_IDADE = txtIdade.getText().toString();



        if(GEB_PESO.toString().equals(""))
            Toast.makeText(getActivity(), "Digite o peso!!!", Toast.LENGTH_SHORT).show();
        else if(GEB_ALTURA.toString().equals(""))
            Toast.makeText(getActivity(), "Digite a altura!!!", Toast.LENGTH_SHORT).show();
        else if(GEB_IDADE.toString().equals(""))
            Toast.makeText(getActivity(), "Digite a idade!!!", Toast.LENGTH_SHORT).show();
        else
            new AsyncLoadCalculo().execute();

    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Icon-only item with an empty title, kept on the action bar and matched by
        // R.id.menu_share below.
        shareItem = menu.add(0, R.id.menu_share, 1, "");
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        shareItem.setIcon(R.drawable.ic_menu_share_holo_dark);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.menu_share:
                // Sharing stays blocked until the last calculation has finished.
                if(!compartilhar){
                    Toast.makeText(getActivity(), "Para compartilhar digite os dados!!!", Toast.LENGTH_SHORT).show();
                }else{
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    // Altura is sent as typed, in metres, while the formula uses it in
                    // centimetres. GEB is rounded to two decimals, so the 70 kg example sends GEB:
                    // 1701.17 Kcal.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Sexo: "+ sexoF +
                            "\nPeso: "+ GEB_PESO +" Kg" +
                            "\nAltura: " + GEB_ALTURA + " metros" +
                            "\nIdade: " + GEB_IDADE +
                            "\nGEB: " + String.format("%.2f", GEB)+" Kcal" +
                            getString(R.string.share_via) +
                            getString(R.string.link_playstore));

                    startActivity(Intent.createChooser(sendIntent, getString(R.string.share_por)));
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    //Insere o ponto decimal depois do primeiro dígito da altura
    TextWatcher decimalWatcher = new TextWatcher() {

        // Set for each change by onTextChanged and read by the afterTextChanged call that follows
        // it. It is true only for an insertion at position 0 that replaced nothing, such as the
        // first key typed into an empty field.
        boolean isEditing;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(before == 0 && start == 0){
                isEditing = true;
            }
            else{
                isEditing = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Requiring length 1 limits the point to a lone first digit, so 1 becomes 1. The
            // append fires the watcher again with start 1, which clears isEditing and stops a
            // repeat. Deleting back to one digit has before above 0, so no point is added then,
            // and pasting 175 into an empty field is left as is.
            if(isEditing && s.length() == 1)
                s.append(".");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };

    /**
     * One instance per run. The formula runs off the UI thread, then onPostExecute, or onCancelled
     * after a parse failure, runs on the UI thread.
     */
    private class AsyncLoadCalculo extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Height is converted from metres to centimetres. Example for sexo 1 with 70 kg, 1.75
            // m and age 30: 962.5 + 66.47 + 875 - 202.8 = 1701.17. Example for sexo 2 with 60 kg,
            // 1.65 m and age 30: 576 + 655 + 297 - 141 = 1387. Text that is no number cancels the
            // task, and onCancelled asks for a valid one.
            try {
                // Height must be in metres, because it is multiplied by 100 before its
                // coefficient. A value typed in centimetres, such as 175, would count as 17500.
                if (sexo == 1)
                    GEB =(13.75 * (Double.parseDouble(GEB_PESO))) + 66.47 + (5 * (Double.parseDouble(GEB_ALTURA) * 100)) - (6.76 * (Double.parseDouble(GEB_IDADE)));
                else if (sexo == 2)
                    GEB = (9.6 * (Double.parseDouble(GEB_PESO))) + 655 + (1.8 * (Double.parseDouble(GEB_ALTURA) * 100)) - (4.7 * (Double.parseDouble(GEB_IDADE)));
            } catch (NumberFormatException e) {
                // The task is not interrupted. AsyncTask calls onCancelled instead of
                // onPostExecute, so the result view keeps its old text and compartilhar stays
                // false.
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
            // Reached after a successful parse, or when sexo matched neither branch; in that case
            // the view shows the earlier GEB, 0.00 Kcal at first.
            txtResultado.setVisibility(View.VISIBLE);
            txtResultado.setText(String.format("%.2f", GEB)+" Kcal");
            // Set only here, so the share item opens only once the screen shows a computed value.
            compartilhar = true;
        }
    }


}
