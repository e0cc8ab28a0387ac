/*
 * Reads weight and height text and works out an IMC value and a weight range on the main thread.
 * It then labels and colors the result and lets it be shared. The Calcular button and the GO key
 * on the height field both call calculo. calculo stores the typed text in the peso and altura
 * fields, parses it, writes the result views and sets compartilhar. The share menu item checks
 * that flag and builds its message from those text fields plus what the result views show.
 */
package br.talnovik.nutricao.calculos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.TextView;
import android.widget.Toast;

import br.talnovik.nutricao.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ImcFragment extends Fragment {
	
	/**
	 * Bundle key used by newInstance for its content string.
	 */
	private static final String KEY_TITLE = "title";

	// Elementos da tela
	private EditText txtPeso;
	private EditText txtAltura;
	TextView txtResultado;
	TextView txtSituacao;
	TextView txtPesoIdeal;
	Button btnCalcular;
	View v;
	
	/**
	 * Set by calculo on every attempt, including one whose text then fails to parse.
	 */
	String peso;
	String altura;
	/**
	 * Filled from the result views at share time, not during the calculation.
	 */
	String imcResultado;
	/**
	 * Set in calculo without a label, then overwritten at share time with the view text, which
	 * begins with "Peso ideal: ".
	 */
	String pesoIdeal;
	String situacao;
	
	/**
	 * Turned on only after both inputs parse, and turned off at the start of each attempt.
	 */
	private boolean compartilhar = false;
	MenuItem shareItem;
	
	public static ImcFragment newInstance(String content) {
		ImcFragment fragment = new ImcFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, content);
        fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Required so onCreateOptionsMenu runs and the share item is added.
		setHasOptionsMenu(true);
		
		v = inflater.inflate(R.layout.l_imc, container, false);		
		
		// Elementos da tela
		txtPeso = (EditText) v.findViewById(R.id.txtPeso);
		txtAltura = (EditText) v.findViewById(R.id.txtAltura);
		txtResultado = (TextView) v.findViewById(R.id.txtResultado);
		txtSituacao = (TextView) v.findViewById(R.id.txtSituacao);
		txtPesoIdeal = (TextView) v.findViewById(R.id.txtPesoIdeal);
		
		// Typing the first digit into an empty height field adds a point after it, so typing 1 and
		// then 75 gives 1.75.
		txtAltura.addTextChangedListener(tw);
		txtAltura.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The GO key runs the same calculation as the button, then hides the keyboard;
				// returning false keeps the editor's default handling.
				if (actionId == EditorInfo.IME_ACTION_GO)
				{
					calculo();
					
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				return false;
			}
		});
		
		// ---------- Implementa AdMob ----------
		final AdView adView = (AdView) v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        // Hidden with GONE until onAdLoaded shows it, so a failed load leaves no empty space.
        adView.setVisibility(AdView.GONE);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
        	@Override
        	public void onAdLoaded() {
        		adView.setVisibility(AdView.VISIBLE);
        	}
        });
		
		btnCalcular = (Button) v.findViewById(R.id.btnCalcular);
		btnCalcular.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				calculo();
			}
		});
		
		return v;
	}
	
	TextWatcher tw = new TextWatcher(){
        
        boolean isEditing;

		@Override
		public void afterTextChanged(Editable s) {
			if(isEditing && s.length() == 1)
                s.append(".");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if((before == 0) && (start == 0))
                isEditing = true;
            else
                isEditing = false;
		}  
    };

    private String addCurrencySign(String text) {
		
		String moeda = "&";

		if (text.length() > 2)
			moeda = moeda + text.substring(0, text.length()-2) + "." + text.substring(text.length()-2);
		else if (text.length() == 1)
			moeda = moeda + "0.0" + text;
		else if (text.length() == 2)
			moeda = moeda + "0." + text;

		return moeda;
	}
	
	/**
	 * Runs on the main thread; each successful call overwrites all three result views.
	 */
	private void calculo(){
		
		peso = txtPeso.getText().toString();
		altura = txtAltura.getText().toString();
		
		double IMC, PESO_MAX, PESO_MIN;
		
		// A new attempt shares nothing until it has a result of its own.
		compartilhar = false;
		
		// The empty checks come first, so an empty field shows its own message rather than the
		// parse message.
		if (peso.toString().equals(""))
			Toast.makeText(getActivity(), "Digite o peso!!!", Toast.LENGTH_SHORT).show();
		else
		if (altura.toString().equals(""))
			Toast.makeText(getActivity(), "Digite a altura!!!", Toast.LENGTH_SHORT).show();
		else
		{
			// These locals shadow the String fields. The fields keep the typed text, which the
			// share message uses. Text that is no number, such as a lone ".", gets a Toast.
			double peso, altura;
			try {
				peso = Double.parseDouble(txtPeso.getText().toString());
				altura = Double.parseDouble(txtAltura.getText().toString());
			} catch (NumberFormatException e) {
				Toast.makeText(getActivity(), "Digite um número válido!!!", Toast.LENGTH_SHORT).show();
				// Returns with compartilhar still false, so the share item keeps showing its
				// prompt.
				return;
			}
			
			// Sharing is enabled once the values are parsed.
			compartilhar = true;
			
			// Cálculo do IMC
			IMC = peso / (altura * altura);
			
			// Peso ideal
			PESO_MIN = (altura * altura) * 18.5;
			// These are the weights that give IMC 18.5 and 24.99 at this height: for 1.75 m,
			// 3.0625 × 18.5 = 56.66 and 3.0625 × 24.99 = 76.53, shown as 56.7 / 76.5.
			PESO_MAX = (altura * altura) * 24.99;
			
			txtResultado.setVisibility(View.VISIBLE);
			txtSituacao.setVisibility(View.VISIBLE);
			txtPesoIdeal.setVisibility(View.VISIBLE);
			
			// For 70 kg and 1.75 m, 70 / 3.0625 = 22.857, which formats as 22.86.
			String formato = String.format("%.2f", IMC);
			
			int last; 
			
			// Last digit of the two-decimal text; when it is 0 the value is shown with one
			// decimal, so 22.50 appears as 22.5, while 22.86 keeps two decimals.
			last = Character.getNumericValue(formato.charAt(formato.length()-1));
			
			if(last == 0)
				txtResultado.setText("IMC: "+ String.format("%.1f", IMC));
			else
			    txtResultado.setText("IMC: "+ String.format("%.2f", IMC));
			
			txtPesoIdeal.setText("Peso ideal: "+ String.format("%.1f", PESO_MIN) + " kg / " + String.format("%.1f", PESO_MAX) + " kg");
			
			pesoIdeal = String.format("%.1f", PESO_MIN) + " kg / " + String.format("%.1f", PESO_MAX) + " kg";
			
			// The bands run below 17, then 17, 18.5, 25, 30, 35 and 40 and up, each lower bound
			// equal to the previous upper bound; 22.86 lands in Peso normal.
			if (IMC < 17){
				txtSituacao.setText("Muito abaixo do peso");
				txtSituacao.setTextColor(Color.parseColor("#FF0000"));
				txtResultado.setTextColor(Color.parseColor("#FF0000"));
			} else
			if (IMC >= 17 && IMC < 18.5){
				txtSituacao.setText("Abaixo do peso");
				txtSituacao.setTextColor(Color.parseColor("#FFB700"));
				txtResultado.setTextColor(Color.parseColor("#FFB700"));
			} else
			if (IMC >= 18.5 && IMC < 25){
				txtSituacao.setText("Peso normal");
				txtSituacao.setTextColor(Color.parseColor("#507700"));
				txtResultado.setTextColor(Color.parseColor("#507700"));
			} else
			if (IMC >= 25 && IMC < 30){
				txtSituacao.setText("Acima do peso");
				txtSituacao.setTextColor(Color.parseColor("#FFB700"));
				txtResultado.setTextColor(Color.parseColor("#FFB700"));
			} else
			if (IMC >= 30 && IMC < 35){
				txtSituacao.setText("Obesidade I");
				txtSituacao.setTextColor(Color.parseColor("#FF0000"));
				txtResultado.setTextColor(Color.parseColor("#FF0000"));
			} else
			if (IMC >= 35 && IMC < 40){
				txtSituacao.setText("Obesidade II (severa)");
				txtSituacao.setTextColor(Color.parseColor("#FF0000"));
				txtResultado.setTextColor(Color.parseColor("#FF0000"));
			} else
			if (IMC >= 40){
				txtSituacao.setText("Obesidade III (mórbida)");
				txtSituacao.setTextColor(Color.parseColor("#FF0000"));
				txtResultado.setTextColor(Color.parseColor("#FF0000"));
			}
		}
		
	}
	
	// ---------- Menu de Opções -----------
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Group 0, order 1, empty title, so only the icon is shown; the handler below matches on
        // R.id.menu_share.
        shareItem = menu.add(0, R.id.menu_share, 1, "");
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        shareItem.setIcon(R.drawable.ic_menu_share_holo_dark);        
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.menu_share:
			// The share text is taken from what the views show, so it repeats the "IMC: " label
			// and the "Peso ideal: " prefix.
			imcResultado = txtResultado.getText().toString();
			situacao = txtSituacao.getText().toString();
			pesoIdeal = txtPesoIdeal.getText().toString();
			
			if(!compartilhar){
				Toast.makeText(getActivity(), "Para compartilhar digite os dados!!!", Toast.LENGTH_SHORT).show();
			} else {
				Intent shareIntent = new Intent( Intent.ACTION_SEND );
			    shareIntent.setType( "text/plain" );
			    shareIntent.putExtra( Intent.EXTRA_SUBJECT, this.getString(R.string.app_name) );
			    // Weight and height appear as the typed strings, not as the parsed numbers.
			    shareIntent.putExtra( Intent.EXTRA_TEXT, "Peso: " + peso + " kg\n"
			    		+ "Altura: " + altura + " metros\n"
			    		+ imcResultado + "\n"
			    		+ "Situação: " + situacao + "\n"
			    		+ pesoIdeal
			    		+ getString(R.string.share_via) + getString(R.string.link_playstore));
			    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_por)));
			}
			// The share click is consumed whether or not a message was sent.
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
    }
	
}
