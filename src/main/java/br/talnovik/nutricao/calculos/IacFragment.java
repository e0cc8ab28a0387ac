/*
 * Reads hip and height text, works out an IAC value on a background task, then labels and colors
 * it by sex and lets the result be shared. The Calcular button and the GO key on the height field
 * both lead to calculo. calculo copies the inputs into the quadril and altura fields, takes sex
 * from the checked radio button, and starts AsyncLoadCalculo only when both fields hold text. The
 * task writes IAC, and its completion sets compartilhar. The share menu item checks that flag
 * before building its message from those same fields.
 */
package br.talnovik.nutricao.calculos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

public class IacFragment extends Fragment {

	/**
	 * Bundle key under which newInstance stores its content string; no code in this class reads it
	 * back.
	 */
	private static final String KEY_TITLE = "title";
	
	// Elementos da tela
	private EditText txtAltura;
	private EditText txtQuadril;
	TextView txtResultado;
	TextView txtSituacao;
	Button btnCalcular;
	View v;
	
	/**
	 * Raw text copied from the inputs by calculo; the background task parses these, and the share
	 * message repeats them exactly as typed.
	 */
	String altura;
	String quadril;
	String pergunta;
	String sexoF;
	/**
	 * Written by doInBackground and read on the main thread by onPostExecute and the share action;
	 * a failed parse skips the assignment, so it keeps the last successful result.
	 */
	double IAC;
	double GET;
	String situacao;
	/**
	 * 1 for male, 2 for female, set both by the radio clicks and again in calculo; it starts at 0.
	 */
	int sexo;
	
	RadioButton rFem, rMasc;
	
	/**
	 * Gates the share menu item and is true only after onPostExecute of the latest successful run.
	 */
	private boolean compartilhar = false;
	MenuItem shareItem;
	
	public static IacFragment newInstance(String content) {
		IacFragment fragment = new IacFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, content);
        fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Without this the fragment's onCreateOptionsMenu is not called and the share item does
		// not appear.
		setHasOptionsMenu(true);
		
		v = inflater.inflate(R.layout.l_iac, container, false);		
		
		// Elementos da tela
		txtQuadril = (EditText) v.findViewById(R.id.txtQuadril);
		txtAltura = (EditText) v.findViewById(R.id.txtAltura);
		txtAltura.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Runs the same calculation as the button, then hides the keyboard; returning
				// false leaves the editor's default handling in place.
				if (actionId == EditorInfo.IME_ACTION_GO)
				{
					calculo();
					
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				return false;
			}
		});
		txtResultado = (TextView) v.findViewById(R.id.txtResultado);
		txtSituacao = (TextView) v.findViewById(R.id.txtSituacao);
		rMasc = (RadioButton) v.findViewById(R.id.Masc);
		rFem = (RadioButton) v.findViewById(R.id.Fem);
		
		// Only the height field gets the watcher, so its first typed digit is followed by a
		// decimal point.
		txtAltura.addTextChangedListener(tw);
		
		// ---------- Implementa AdMob ----------
		final AdView adView = (AdView) v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        // Hidden with GONE so the ad takes no space until onAdLoaded makes it visible.
        adView.setVisibility(AdView.GONE);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
        	@Override
        	public void onAdLoaded() {
        		adView.setVisibility(AdView.VISIBLE);
        	}
        });
		
        // These clicks record sex immediately; calculo also reads the checked state, so either
        // path sets the value before a calculation.
        rFem.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				sexo = 2; // Sexo Feminino
			}
		});
        
        rMasc.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				sexo = 1; // Sexo Masculino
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
	
	/**
	 * Adds a decimal point after the first character typed into an empty field: typing 1 gives
	 * "1.", and typing 75 next gives 1.75.
	 */
	TextWatcher tw = new TextWatcher(){
        
        boolean isEditing;

		@Override
		public void afterTextChanged(Editable s) {
			// The append fires onTextChanged again with start 1, which clears isEditing, so the
			// point is added once and the watcher does not loop.
			if(isEditing && s.length() == 1)
                s.append(".");
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// True only for an insert at position 0 that replaced nothing; combined with the
			// length check above, this means the first character entered into an empty field.
			if((before == 0) && (start == 0))
                isEditing = true;
            else
                isEditing = false;
			
		}  
    }; 
	
	private void calculo(){
		
		// A new attempt shares nothing until it has a result of its own.
		compartilhar = false;
		quadril = txtQuadril.getText().toString();
		altura = txtAltura.getText().toString();
		
		// The two buttons are checked separately; with neither checked, sexo and sexoF keep
		// whatever they held before.
		if (rMasc.isChecked()){
			sexo = 1;
			sexoF = "Masculino";
		}
		
		if (rFem.isChecked()){
			sexo = 2;
			sexoF = "Feminino";
		}
		
		// Only emptiness is checked here; text that is not a number is caught inside the task.
		if (quadril.toString().equals(""))
			Toast.makeText(getActivity(), "Digite a medida do Quadril!!!", Toast.LENGTH_SHORT).show();
		else
		if (altura.toString().equals(""))
			Toast.makeText(getActivity(), "Digite a altura!!!", Toast.LENGTH_SHORT).show();
		else {
			// A new task is created on each call because an AsyncTask instance can be executed
			// only once.
			new AsyncLoadCalculo().execute();	
		}
		
	}
	
	/**
	 * Does the parsing and arithmetic in doInBackground, then updates the views in onPostExecute
	 * on the main thread.
	 */
	private class AsyncLoadCalculo extends AsyncTask<Void, Void, Void> {
        
        @Override
        protected void onPreExecute() {
           super.onPreExecute();
        }
        
        @Override
        protected Void doInBackground(Void... params) {
        	// Formula: hip / (height * sqrt(height)) - 18. Example: hip 100, height 1.75 gives 100
        	// / (1.75 * 1.3229) = 43.20, and 43.20 - 18 = 25.20. Text that is no number cancels the
        	// task, and onCancelled asks for a valid one.
        	try {
        		IAC = (Double.parseDouble(quadril) / (Double.parseDouble(altura) * Math.sqrt(Double.parseDouble(altura)))) -18;
        	} catch (NumberFormatException e) {
        		// With cancel, onCancelled runs instead of onPostExecute once this method returns,
        		// so no band is set and sharing stays off.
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
        	
        	// Sharing is enabled by each completed calculation. calculo sets it back to false.
        	compartilhar = true;
        	
        	// Male bands are below 8.0, then from 8.0, 21.0 and 26.0, each below the next bound.
        	// Female bands are below 21.0, then from 21.0, 33.0 and 39.0. With sexo 0, no band
        	// matches and txtSituacao keeps its previous text and color.
        	if(IAC < 8.0 && sexo == 1){
        		txtSituacao.setText("Adiposidade Baixa");
            	txtSituacao.setTextColor(Color.parseColor("#FFB700"));
            	txtResultado.setTextColor(Color.parseColor("#FFB700"));
            } else if(IAC >= 8.0 && IAC < 21.0 && sexo == 1){
            	txtSituacao.setText("Adiposidade Normal");
            	txtSituacao.setTextColor(Color.parseColor("#507700"));
            	txtResultado.setTextColor(Color.parseColor("#507700"));
            } else if(IAC >= 21.0 && IAC < 26.0 && sexo == 1){
            	txtSituacao.setText("Sobrepeso");
            	txtSituacao.setTextColor(Color.parseColor("#FFB700"));
            	txtResultado.setTextColor(Color.parseColor("#FFB700"));
            } else if (IAC >= 26.0 && sexo == 1){
            	txtSituacao.setText("Obesidade");
            	txtSituacao.setTextColor(Color.parseColor("#FF0000"));
            	txtResultado.setTextColor(Color.parseColor("#FF0000"));
            } else if (IAC < 21.0 && sexo == 2){
            	txtSituacao.setText("Adiposidade Baixa");
            	txtSituacao.setTextColor(Color.parseColor("#FFB700"));
            	txtResultado.setTextColor(Color.parseColor("#FFB700"));
            } else if (IAC >= 21.0 && IAC < 33.0 && sexo == 2){
        		txtSituacao.setText("Adiposidade Normal");
            	txtSituacao.setTextColor(Color.parseColor("#507700"));
            	txtResultado.setTextColor(Color.parseColor("#507700"));
            } else if (IAC >= 33.0 && IAC < 39.0 && sexo == 2){
            	txtSituacao.setText("Sobrepeso");
            	txtSituacao.setTextColor(Color.parseColor("#FFB700"));
            	txtResultado.setTextColor(Color.parseColor("#FFB700"));
            } else if (IAC >= 39.0 && sexo == 2){
            	txtSituacao.setText("Obesidade");
            	txtSituacao.setTextColor(Color.parseColor("#FF0000"));
            	txtResultado.setTextColor(Color.parseColor("#FF0000"));
            }
        	
        	txtResultado.setVisibility(View.VISIBLE);
        	txtSituacao.setVisibility(View.VISIBLE);
        	
        	// Two decimals, matching the share text; the earlier example shows 25.20.
        	txtResultado.setText(String.format("%.2f", IAC));
        }
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Group 0, order 1, empty title, so only the icon is shown; the handler below matches
        // R.id.menu_share.
        shareItem = menu.add(0, R.id.menu_share, 1, "");
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        shareItem.setIcon(R.drawable.ic_menu_share_holo_dark);        
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.menu_share:
			// The label is read back from the screen rather than recomputed.
			situacao = txtSituacao.getText().toString();
			
			if(!compartilhar){
				Toast.makeText(getActivity(), "Para compartilhar digite os dados!!!", Toast.LENGTH_SHORT).show();
			} else {
				Intent shareIntent = new Intent( Intent.ACTION_SEND );
			    shareIntent.setType( "text/plain" );
			    shareIntent.putExtra( Intent.EXTRA_SUBJECT, this.getString(R.string.app_name) );
			    // The message is built from the typed text and the stored IAC; for the example it
			    // lists height 1.75, hip 100 and IAC 25.20%.
			    shareIntent.putExtra( Intent.EXTRA_TEXT, "Sexo: " + sexoF + "\n"
			    		+ "Altura: " + altura + " metros\n"
			    		+ "Quadril: " + quadril + " cm\n"
			    		+ "IAC: " + String.format("%.2f", IAC) + "%\n"
			    		+ "Situação: " + situacao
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
