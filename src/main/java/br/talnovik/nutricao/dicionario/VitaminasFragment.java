package br.talnovik.nutricao.dicionario;

import android.database.Cursor;
import android.os.Bundle;

import br.talnovik.nutricao.util.NutricaoDbAdapter;

/**
 * Lists vitamins as MineraisFragment lists minerals. Both tables have the same columns, so
 * MineraisVer shows the tapped vitamin.
 */
public class VitaminasFragment extends MineraisFragment
{
	public static VitaminasFragment newInstance(String text) {

		VitaminasFragment f = new VitaminasFragment();
		Bundle b = new Bundle();
		
		b.putString("title", text);

		f.setArguments(b);

		return f;
	}

	@Override
	Cursor lista(NutricaoDbAdapter db)
	{
		return db.ListaVitaminas();
	}

	@Override
	Cursor busca(NutricaoDbAdapter db, String nome)
	{
		return db.BuscaVitaminasPorNome(nome);
	}
}
