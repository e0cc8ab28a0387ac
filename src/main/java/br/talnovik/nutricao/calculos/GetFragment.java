/*
 * Computes GET from weight, height in metres, age, sex and an activity level, either on the age
 * field's Go key or on the button. calculo checks the text, applies the Harris-Benedict basal
 * formula and multiplies the result by the spinner's factor. It leaves the typed strings, the
 * activity label and the result in fields that the share item reads later. compartilhar gates that
 * item, so sharing works only after a calculation has succeeded.
 */
package br.talnovik.nutricao.calculos;

import android.content.Intent;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.talnovik.nutricao.R;

/**
 * Screen that computes GET in Kcal: the GEB of GebFragment, from weight, height in metres, age and
 * sex, times the factor of the activity level picked. The result can be shared as plain text.
 */
public class GetFragment extends Fragment {

    /**
     * Key under which newInstance stores the title in the arguments, which Android keeps when it
     * recreates the fragment.
     */
    private static final String KEY_TITLE = "title";
    // Sedentário, levemente, moderadamente, muito and extremamente ativo, in the spinner's order.
    private static final double[] FATORES = {1.2, 1.375, 1.55, 1.725, 1.9};

    private EditText txtPeso, txtAltura, txtIdade;
    TextView txtResultado;
    Button btnCalcular;
    RadioButton rMasc, rFem;
    Spinner spnAtividade;
    /**
     * Raw text and labels from the last calculo. The share text quotes these as typed, so a height
     * entered as 1.75 is shared as 1.75 metres, not as the 175 cm the formula uses.
     */
    String GET_PESO, GET_ALTURA, GET_IDADE, sexoF, atividade;
    double GET;
    /**
     * Set true only at the end of a calculo that got through validation and parsing, and reset at
     * the start of every attempt.
     */
    private boolean compartilhar = false;

    View rootView;

    public static GetFragment newInstance(String title) {

        GetFragment fragment = new GetFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu never runs, and the share item never appears.
        setHasOptionsMenu(true);

        rootView = inflater.inflate(R.layout.l_get, container, false);

        txtPeso        = (EditText) rootView.findViewById(R.id.txtPeso);
        txtAltura        = (EditText) rootView.findViewById(R.id.txtAltura);
        txtIdade        = (EditText) rootView.findViewById(R.id.txtIdade);
        txtResultado = (TextView) rootView.findViewById(R.id.txtResultado);
        rMasc    = (RadioButton) rootView.findViewById(R.id.Masc);
        rFem     = (RadioButton) rootView.findViewById(R.id.Fem);
        spnAtividade = (Spinner) rootView.findViewById(R.id.spnAtividade);

        // Height is typed in metres; GEB's watcher supplies the decimal point after the first digit.
        txtAltura.addTextChangedListener(new GebFragment().decimalWatcher);

        //Faz calculo ao pressionar enter
        txtIdade.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    calculo();
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Returning false leaves the action unconsumed, so the editor's own handling of Go
                // still runs after the calculation.
                return false;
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

    private void calculo(){
        // If neither radio is checked, sexoF keeps its earlier value, and the formula below takes
        // the female branch because it tests rMasc alone.
        if (rMasc.isChecked()) {sexoF = "Masculino";}
        if (rFem.isChecked()) {sexoF = "Feminino";}

        // Cleared before the string fields are overwritten, so a failed attempt cannot leave
        // sharing on with new inputs beside the old GET.
        compartilhar = false;
        GET_PESO = txtPeso.getText().toString();
        GET_ALTURA = txtAltura.getText().toString();
        GET_IDADE = txtIdade.getText().toString();

        // Text made only of spaces passes these emptiness checks and is caught by the parse below
        // instead.
        if(GET_PESO.equals(""))
            Toast.makeText(getActivity(), "Digite o peso!!!", Toast.LENGTH_SHORT).show();
        else if(GET_ALTURA.equals(""))
            Toast.makeText(getActivity(), "Digite a altura!!!", Toast.LENGTH_SHORT).show();
        else if(GET_IDADE.equals(""))
            Toast.makeText(getActivity(), "Digite a idade!!!", Toast.LENGTH_SHORT).show();
        else {
            double peso, altura, idade;
            try {
                peso = Double.parseDouble(GET_PESO);
                // Metres to centimetres: 1.75 becomes 175.0.
                altura = Double.parseDouble(GET_ALTURA) * 100;
                idade = Double.parseDouble(GET_IDADE);
            } catch (NumberFormatException e) {
                Toast.makeText(getActivity(), "Digite um número válido!!!", Toast.LENGTH_SHORT).show();
                return;
            }
            // The same Harris-Benedict formula as GebFragment, height in centimetres.
            double GEB = rMasc.isChecked() ? (13.75 * peso) + 66.47 + (5 * altura) - (6.76 * idade)
                    : (9.6 * peso) + 655 + (1.8 * altura) - (4.7 * idade);
            // Example: a man of 70 kg, 1.75 m and 30 years gives GEB 962.5 + 66.47 + 875 − 202.8 =
            // 1701.17. With the third spinner entry (index 2, factor 1.55), GET is 2636.8135,
            // shown as 2636.81 Kcal. The spinner position indexes FATORES directly, so the
            // spinner's entries must stay five and in this order.
            GET = GEB * FATORES[spnAtividade.getSelectedItemPosition()];
            atividade = spnAtividade.getSelectedItem().toString();
            txtResultado.setVisibility(View.VISIBLE);
            // %.2f follows the device's default locale, so the decimal mark may be a comma.
            txtResultado.setText(String.format("%.2f", GET)+" Kcal");
            compartilhar = true;
        }
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Group 0, id menu_share, order 1 and an empty title, so only the icon represents the item
        // in the bar.
        MenuItem shareItem = menu.add(0, R.id.menu_share, 1, "");
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        shareItem.setIcon(R.drawable.ic_menu_share_holo_dark);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menu_share)
            return super.onOptionsItemSelected(item);
        if(!compartilhar){
            Toast.makeText(getActivity(), "Para compartilhar digite os dados!!!", Toast.LENGTH_SHORT).show();
        }else{
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            // The body repeats the inputs as typed, the activity label and GET to two decimals,
            // then appends the share_via and link_playstore strings without adding a separator
            // here.
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Sexo: "+ sexoF +
                    "\nPeso: "+ GET_PESO +" Kg" +
                    "\nAltura: " + GET_ALTURA + " metros" +
                    "\nIdade: " + GET_IDADE +
                    "\nAtividade: " + atividade +
                    "\nGET: " + String.format("%.2f", GET)+" Kcal" +
                    getString(R.string.share_via) +
                    getString(R.string.link_playstore));
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_por)));
        }
        // The share item counts as handled whether it shared or only showed the toast.
        return true;
    }
}
