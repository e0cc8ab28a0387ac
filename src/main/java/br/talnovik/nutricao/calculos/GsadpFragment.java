/*
 * Estimates body fat percentage from age, weight, height and neck, waist and (for women) hip
 * measurements, then shows the result, a band label and the fat and lean weights. calculo reads
 * the radio buttons and fields into the fragment's fields and checks that none are empty. It then
 * starts AsyncLoadCalculo, whose background step applies a base-10 logarithm formula chosen by sex
 * and whose UI step colours and fills the result views. The share menu item builds a text message
 * from those same fields, and only after a calculation has completed.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.talnovik.nutricao.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class GsadpFragment extends Fragment {
	
	private EditText txtPeso;
	private EditText txtIdade;
	private EditText txtAltura;
	private EditText txtPescoco;
	private EditText txtCintura;
	private EditText txtQuadril;
	TextView txtResultado;
	TextView txtSituacao;
	TextView txtPesoG;
	TextView txtPesoM;
	Button btnCalcular;
	
	RadioButton rFem;
	RadioButton rMasc;
	
	View v;
	
	/**
	 * Raw text captured by calculo on each attempt; the background task parses it and the share
	 * message repeats it verbatim, so both see the values of the latest attempt.
	 */
	String peso;
	String idade;
	String altura;
	String pescoco;
	String cintura;
	String quadril;
	/**
	 * Body fat percentage and the fat and lean weights in kilograms; written in doInBackground and
	 * read in onPostExecute and when sharing.
	 */
	double resultado;
	double pesogordo;
	double pesomagro;
	/**
	 * 1 when the male radio was checked at the last calculo and 2 for female; it picks the
	 * formula, the band table, the hip check and the share text. It stays 0 until a radio has been
	 * checked.
	 */
	int sexo;
	String sexoF;
	
	String situacao;
	
	/**
	 * Gates the share action: false at the start of every calculo and true only once onPostExecute
	 * has run.
	 */
	private boolean compartilhar = false;
	
	MenuItem shareItem;
	
	/**
	 * Shown by the female choice and hidden by the male one, together with the change of which
	 * field ends input.
	 */
	RelativeLayout relativeLayout4;
	
	private static final String KEY_TITLE = "title";
	
	// Inserts the decimal point after the first digit typed into the height field
	TextWatcher tw = new TextWatcher() {
		
		// Set in onTextChanged and read in afterTextChanged, which the framework calls next for
		// the same edit.
		boolean isEditing;
		
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	        // True only when text was inserted at position 0 without replacing anything, which is
	        // what typing the first character into an empty field produces.
	        isEditing = before == 0  && start == 0;
	    }
	    
	    public void beforeTextChanged(CharSequence s, int start, int count, int after){}
	    
	    public void afterTextChanged(Editable s) {
	        // Typing "1" gives "1.", so entering 1, 8, 0 yields "1.80". The appended dot fires the
	        // watcher again with start 1, which clears isEditing, so no second dot follows.
	        // Deleting back to one character has before 1, so no dot is added then either.
	        if (isEditing && s.length() == 1)
	        	s.append(".");
	    }
	};
	
	/**
	 * Stores the title in the fragment arguments under KEY_TITLE, where it is kept across
	 * re-creation and can be read back through getArguments.
	 */
	public static GsadpFragment newInstance(String title) {
		GsadpFragment gsadpfragment = new GsadpFragment();
		Bundle args = new Bundle();
		args.putString(KEY_TITLE, title);
		gsadpfragment.setArguments(args);
		return gsadpfragment;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		
		// Without this call onCreateOptionsMenu is not invoked and the share item never appears.
		setHasOptionsMenu(true);
		
		v = inflater.inflate(R.layout.l_gsadp, container, false);
		
		txtIdade = (EditText) v.findViewById(R.id.txtIdade);
		txtPeso = (EditText) v.findViewById(R.id.txtPeso);
		txtPescoco = (EditText) v.findViewById(R.id.txtPescoco);
		txtAltura = (EditText) v.findViewById(R.id.txtAltura);
		txtCintura = (EditText) v.findViewById(R.id.txtCintura);
		txtQuadril = (EditText) v.findViewById(R.id.txtQuadril);
		txtResultado = (TextView) v.findViewById(R.id.txtResultado);
		txtSituacao = (TextView) v.findViewById(R.id.txtSituacao);
		rMasc = (RadioButton) v.findViewById(R.id.Masc);
		rFem = (RadioButton) v.findViewById(R.id.Fem);
		txtPesoG = (TextView) v.findViewById(R.id.txtPesoG);
		txtPesoM = (TextView) v.findViewById(R.id.txtPesoM);
		
		// Only the height field is watched, because the height is entered in metres and the
		// formula multiplies it by 100.
		txtAltura.addTextChangedListener(tw);
		
		relativeLayout4 = (RelativeLayout) v.findViewById(R.id.relativeLayout4);
		
		// Waist is the last field for men, so its Go action computes and then hides the soft
		// keyboard. The female radio switches this field to Next so that input moves on to the
		// hip.
		txtCintura.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                	
                	calculo();
                	//Fecha o teclado
                  	InputMethodManager imm;
                  	Context context = v.getContext();
                  	imm = (InputMethodManager)context.getSystemService(getActivity().INPUT_METHOD_SERVICE); 	
                  	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Returning false leaves the event unconsumed, so the framework's default handling
                // for the action still runs.
                return false;
            }
        });
		
		// Hip is the last field for women; its Go action is only offered after the female radio
		// sets it.
		txtQuadril.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                	
                	calculo();
                	//Fecha o teclado
                  	InputMethodManager imm;
                  	Context context = v.getContext();
                  	imm = (InputMethodManager)context.getSystemService(getActivity().INPUT_METHOD_SERVICE); 	
                  	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });
		
		rFem.setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				// Reveals the extra layout and moves the Go action from waist to hip, so the
				// keyboard leads through every field a woman needs.
				relativeLayout4.setVisibility(View.VISIBLE);
				
				txtCintura.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				txtQuadril.setImeOptions(EditorInfo.IME_ACTION_GO);
			}
		});
		
		rMasc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the extra layout and makes waist the field that triggers the calculation
				// again.
				relativeLayout4.setVisibility(View.GONE);
				
				txtCintura.setImeOptions(EditorInfo.IME_ACTION_GO);
			}
		});
		
		final AdView adView = (AdView) v.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
		.build();
		// The ad stays hidden until onAdLoaded fires, so a failed load leaves no empty space in
		// the layout.
		adView.setVisibility(View.GONE);
		adView.loadAd(adRequest);
		
		adView.setAdListener(new AdListener() {
			
		       @Override
		       public void onAdLoaded() {
		           adView.setVisibility(View.VISIBLE);
		       }
		    });
		
		btnCalcular = (Button) v.findViewById(R.id.btnCalcular);
		
		btnCalcular.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  calculo();	
		      }
		 }); 	  
		
		return v;
	}
	
	/**
	 * Entry point for the button and for both Go actions. If neither radio is checked, sexo and
	 * sexoF keep their earlier values.
	 */
	private void calculo() {
		//peguei o que foi escolhido no Radio Button sexo
		if(rMasc.isChecked()) {
			sexo = 1;	
			sexoF = "Masculino";
		}
		if(rFem.isChecked()) {
			sexo = 2;
			sexoF = "Feminino";
		}
		
		// A new attempt shares nothing until it has a result of its own.
		compartilhar = false;
		peso = txtPeso.getText().toString();
		idade = txtIdade.getText().toString();
		pescoco = txtPescoco.getText().toString();
		altura = txtAltura.getText().toString();
		cintura = txtCintura.getText().toString();
		quadril = txtQuadril.getText().toString();
		
		// Fields are checked in screen order, and only the first empty one is reported. Text that
		// is present but not a number passes here and is caught later by the background task.
		if(idade.toString().equals("")) {
			
			Toast.makeText(getActivity(), "Digite a idade!!!", Toast.LENGTH_SHORT).show();
		
		} else if(peso.toString().equals("")) {
		
			Toast.makeText(getActivity(), "Digite o peso!!!", Toast.LENGTH_SHORT).show();
		
		} else if(altura.toString().equals("")) {		
		
			Toast.makeText(getActivity(), "Digite a altura!!!", Toast.LENGTH_SHORT).show();
		
		} else if(pescoco.toString().equals("")) {
		
			Toast.makeText(getActivity(), "Digite a medida do pescoço!!!", Toast.LENGTH_SHORT).show();
		
		} else if(cintura.toString().equals("")) {
		
			Toast.makeText(getActivity(), "Digite a medida da cintura!!!", Toast.LENGTH_SHORT).show();
		
		} else if((quadril.toString().equals("")) && (sexo == 2)) {
		
			Toast.makeText(getActivity(), "Digite a medida do quadril!!!", Toast.LENGTH_SHORT).show();
		
		} else {		
				// A new task is started for every valid attempt.
				new AsyncLoadCalculo().execute();
		}		
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The item is added in code with an empty title and always shown as an icon, and its id is
		// matched in onOptionsItemSelected.
		shareItem = menu.add(0, R.id.menu_share, 1, "");
		shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		shareItem.setIcon(R.drawable.ic_menu_share_holo_dark);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_share:
			
			// The band label is read back from the view at share time, so the message uses
			// whatever the last onPostExecute wrote.
			situacao = txtSituacao.getText().toString();
			
			if(compartilhar == false) {
				Toast.makeText(getActivity(), "Para compartilhar digite os dados!!!", Toast.LENGTH_SHORT).show();
			} else {
				// The two messages differ only in the hip line. Weights are rounded to one decimal
				// here, while the screen shows two.
				if(sexo == 1) {
					Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
							"Sexo: "+sexoF+"\nIdade: "+idade+"\nPeso: "+peso+" Kg\nAltura: "+altura+" metros\nPescoço: "+pescoco+" cm\nCintura: "+cintura+" cm"+"\nResultado: "+String.format("%.2f", resultado)+"%"+"\nSituação: "+situacao+"\nPeso Gordo: "+String.format("%.1f", pesogordo)+" Kg\nPeso Magro: "+String.format("%.1f", pesomagro)+" Kg"+getString(R.string.share_via)+getString(R.string.link_playstore));
					startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_por)));
				} else if(sexo == 2) {
					Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
							"Sexo: "+sexoF+"\nIdade: "+idade+"\nPeso: "+peso+" Kg\nAltura: "+altura+" metros\nPescoço: "+pescoco+" cm\nCintura: "+cintura+" cm\nQuadril: "+quadril+" cm"+"\nResultado: "+String.format("%.2f", resultado)+"%"+"\nSituação: "+situacao+"\nPeso Gordo: "+String.format("%.1f", pesogordo)+" Kg\nPeso Magro: "+String.format("%.1f", pesomagro)+" Kg"+getString(R.string.share_via)+getString(R.string.link_playstore));
					startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_por)));
				}
			}			
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * The body runs off the UI thread and only writes fields; onPostExecute runs on the UI thread,
	 * where the views can be touched. If the task was cancelled, onCancelled runs in its place.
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
				if(sexo == 1) {
					// Waist minus neck must be positive for log10 to be finite. For example, waist
					// 90, neck 38 and height 1.80 give 1.0324 − 0.19077·log10(52) +
					// 0.15456·log10(180) = 1.0324 − 0.3274 + 0.3486 = 1.0536, and 495 / 1.0536 −
					// 450 ≈ 19.81%.
					resultado = (495D / (1.0324D - (0.19077D * Math.log10(Double.parseDouble(cintura) - Double.parseDouble(pescoco))) + (0.15456D * Math.log10(Double.parseDouble(altura)*100D))) - 450D);
				} else if (sexo == 2) {
					// Waist 75, hip 100, neck 33 and height 1.65 give 1.29579 − 0.35004·log10(142)
					// + 0.221·log10(165) = 1.29579 − 0.75339 + 0.49006 = 1.03246, and 495 /
					// 1.03246 − 450 ≈ 29.44%.
					resultado = (495D / (1.29579D - (0.35004D * Math.log10(Double.parseDouble(cintura) + Double.parseDouble(quadril) - Double.parseDouble(pescoco))) + (0.22100D * Math.log10(Double.parseDouble(altura)*100D))) - 450D);
				}
			
				// At 80 kg and 19.81%, fat is 80 × 19.81 / 100 ≈ 15.85 kg and lean is 80 − 15.85 ≈
				// 64.15 kg.
				pesogordo = (Double.parseDouble(peso) * resultado) / 100D;
				pesomagro = Double.parseDouble(peso) - pesogordo;
			} catch (NumberFormatException e) {
				// cancel(false) does not interrupt this thread; the method returns normally, and
				// onCancelled then runs instead of onPostExecute, so the views and the share flag
				// keep their previous state.
				cancel(false);
			}
			
			return null;
		}
		
		@Override
		protected void onCancelled() {
			// Runs on the UI thread after a cancel, so showing a Toast here is allowed.
			Toast.makeText(getActivity(), "Digite um número válido!!!", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Sharing is allowed only once a calculation has finished here. calculo resets the
			// flag.
			compartilhar = true;
			
			// Bands are checked per sex. For men: below 7 competition, then from 7, 10, 15 and 20,
			// each below the next bound, then 26 and over. For example, 16.94% shows "Normal".
			if((resultado < 7D) && (sexo == 1)) {
				txtSituacao.setText("Nível de competição");
				txtSituacao.setTextColor(Color.parseColor("#0639BA"));
				txtResultado.setTextColor(Color.parseColor("#0639BA"));			
			} else if((resultado >= 7D && resultado < 10D) && (sexo == 1)) {
				txtSituacao.setText("Bastante em forma");
				txtSituacao.setTextColor(Color.parseColor("#507700"));
				txtResultado.setTextColor(Color.parseColor("#507700"));
			} else if((resultado >= 10D && resultado < 15D) && (sexo == 1)) {
				txtSituacao.setText("Em forma");
				txtSituacao.setTextColor(Color.parseColor("#507700"));
				txtResultado.setTextColor(Color.parseColor("#507700"));
			} else if((resultado >= 15D && resultado < 20D) && (sexo == 1)) {
				txtSituacao.setText("Normal");
				txtSituacao.setTextColor(Color.parseColor("#507700"));
				txtResultado.setTextColor(Color.parseColor("#507700"));
			} else if((resultado >= 20D && resultado < 26D) && (sexo == 1)){
				txtSituacao.setText("Em excesso");
				txtSituacao.setTextColor(Color.parseColor("#FFB700"));
				txtResultado.setTextColor(Color.parseColor("#FFB700"));
			} else if((resultado >= 26D) && (sexo == 1)) {
				txtSituacao.setText("Precisa de atenção");
				txtSituacao.setTextColor(Color.parseColor("#FF0000"));
				txtResultado.setTextColor(Color.parseColor("#FF0000"));
			} else if((resultado < 13D) && (sexo == 2)) {
				txtSituacao.setText("Nível de competição");
				txtSituacao.setTextColor(Color.parseColor("#0639BA"));
				txtResultado.setTextColor(Color.parseColor("#0639BA"));
			} else if((resultado >= 13D && resultado < 16D) && (sexo == 2)) {
				txtSituacao.setText("Bastante em forma");
				txtSituacao.setTextColor(Color.parseColor("#507700"));
				txtResultado.setTextColor(Color.parseColor("#507700"));
			} else if((resultado >= 16D && resultado < 21D) && (sexo == 2)) {
				txtSituacao.setText("Em forma");
				txtSituacao.setTextColor(Color.parseColor("#507700"));
				txtResultado.setTextColor(Color.parseColor("#507700"));
			} else if((resultado >= 21D && resultado < 26D) && (sexo == 2)) {
				txtSituacao.setText("Normal");
				txtSituacao.setTextColor(Color.parseColor("#507700"));
				txtResultado.setTextColor(Color.parseColor("#507700"));
			} else if((resultado >= 26D && resultado < 31D) && (sexo == 2)){
				txtSituacao.setText("Em excesso");
				txtSituacao.setTextColor(Color.parseColor("#FFB700"));
				txtResultado.setTextColor(Color.parseColor("#FFB700"));
			} else if((resultado >= 31D) && (sexo == 2)) {
				txtSituacao.setText("Precisa de atenção");
				txtSituacao.setTextColor(Color.parseColor("#FF0000"));
				txtResultado.setTextColor(Color.parseColor("#FF0000"));
			}
			
			// The result views are made visible on every completed calculation.
			txtResultado.setVisibility(TextView.VISIBLE);
			txtSituacao.setVisibility(TextView.VISIBLE);
			txtPesoG.setVisibility(TextView.VISIBLE);
			txtPesoM.setVisibility(TextView.VISIBLE);
			txtResultado.setText(String.format("%.2f", resultado)+"%");
			txtPesoG.setText("Peso Gordo: "+String.format("%.2f", pesogordo)+" Kg");
			txtPesoM.setText("Peso Magro: "+String.format("%.2f", pesomagro)+" Kg");
			
		}
	}
}
