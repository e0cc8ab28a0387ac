/*
 * Query layer over the termos, vitaminas and minerais tables of the database that DatabaseHelper
 * copies. The constructor keeps the connection returned by getDatabase and uses it for every
 * query, and close releases both the helper and that connection. Each search method lists its
 * whole table sorted by name when given null or empty text, and does a prefix match otherwise.
 * Every returned cursor has already been moved to its first row.
 */
package br.talnovik.nutricao.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class NutricaoDbAdapter {
	
	private DatabaseHelper helper;
	private SQLiteDatabase db;
	
	public static final String KEY_TERMO = "termo";
	public static final String KEY_DESCRICAO = "descricao";
	public static final String KEY_NOME = "nome";
	public static final String KEY_FUNCAO = "funcoes";
	public static final String KEY_CARENCIA = "carencia";
	public static final String KEY_EXCESSO = "excesso";
	public static final String KEY_FONTES = "fontes";
	public static final String KEY_NECESSIDADE = "necessidades";
	public static String KEY_ID = "_id";
	private static final String TABELA1 = "termos";
	private static final String TABELA2 = "vitaminas";
	private static final String TABELA3 = "minerais";

	/**
	 * Building the helper refreshes the database file from the asset, so every new adapter starts
	 * from the shipped data.
	 */
	public NutricaoDbAdapter(Context context){
		helper = new DatabaseHelper(context);	
		db = helper.getDatabase();
	}
	
	public void close(){
		if (helper != null){
			helper.close();
		}
		// db was opened apart from the helper, so it is closed on its own.
		if (db != null){
			db.close();
		}
	}
	//Metodo que busca termo através do nome
	public Cursor BuscaTermoPorNome(String Termo) throws SQLException{
		Cursor Cursor;		
		// Null or empty text gives the same result as ListaTermos, sorted with locale-aware
		// collation. Otherwise the text plus % is passed as a bound LIKE argument, so "vit"
		// matches any term starting with "vit". A % or _ typed by the user still acts as a
		// wildcard. The distinct prefix branch has no ORDER BY, so its rows come in SQLite's own
		// order.
		if(Termo == null || Termo.length() == 0){
			Cursor = db.query(TABELA1, new String[]{KEY_ID,KEY_TERMO,KEY_DESCRICAO}, null, null ,
					null, null , KEY_TERMO + " COLLATE LOCALIZED ASC");
		}else{
			Cursor = db.query(true, TABELA1, new String[]{KEY_ID,KEY_TERMO, KEY_DESCRICAO}, KEY_TERMO + " like ?", new String[]{Termo + "%"}, 
					null, null , null, null);
		}
		// Positions the cursor on the first row so callers can read columns at once. On an empty
		// result, moveToFirst returns false and there is no row to read.
		if(Cursor != null){
			Cursor.moveToFirst();
		}
		return Cursor;
	}
	
	//metodo que lista todos os termos
	public Cursor ListaTermos() {
		Cursor Cursor;
		Cursor = db.query(TABELA1, new String[]{KEY_ID,KEY_TERMO,KEY_DESCRICAO}, null, null ,
				null, null , KEY_TERMO+ " COLLATE LOCALIZED ASC");
		if(Cursor!= null){
			Cursor.moveToFirst();
		}
		return Cursor;
	}
	
	//metodo que busca vitaminas através do nome
	public Cursor BuscaVitaminasPorNome(String Vitamina) throws SQLException {
		Cursor Cursor;
		// Works like BuscaTermoPorNome, but returns all eight vitamin columns and matches on nome.
		if(Vitamina == null || Vitamina.length() == 0){
			Cursor = db.query(TABELA2, new String[]{KEY_ID,KEY_NOME,KEY_DESCRICAO,KEY_FUNCAO,KEY_CARENCIA,KEY_EXCESSO,KEY_FONTES,
					KEY_NECESSIDADE}, null, null ,
					null, null , KEY_NOME + " COLLATE LOCALIZED ASC");
		}else{
			Cursor = db.query(true, TABELA2, new String[]{KEY_ID,KEY_NOME, KEY_DESCRICAO, KEY_FUNCAO,KEY_CARENCIA,KEY_EXCESSO,KEY_FONTES,
					KEY_NECESSIDADE}, KEY_NOME + " like ?", new String[]{Vitamina + "%"}, 
					null, null , null, null);
		}
		if(Cursor!= null){
			Cursor.moveToFirst();
		}
		return Cursor;
	}
	
	//metodo que lista todas as vitaminas
	public Cursor ListaVitaminas() {
		Cursor Cursor;
		Cursor = db.query(TABELA2, new String[]{KEY_ID,KEY_NOME,KEY_DESCRICAO,KEY_FUNCAO,KEY_CARENCIA,KEY_EXCESSO,KEY_FONTES,
				KEY_NECESSIDADE}, null, null ,
				null, null , KEY_NOME + " COLLATE LOCALIZED ASC");
		if(Cursor!= null){
			Cursor.moveToFirst();
		}
		return Cursor;
		
	}
	
	//metodo que busca mineral através do nome
	public Cursor BuscaMineraisPorNome(String Mineral) throws SQLException {
		Cursor Cursor;
		// Same two branches again, over minerais and matching on nome.
		if(Mineral == null || Mineral.length() == 0){
			Cursor = db.query(TABELA3, new String[]{KEY_ID,KEY_NOME,KEY_DESCRICAO,KEY_FUNCAO,KEY_CARENCIA,KEY_EXCESSO,KEY_FONTES,
					KEY_NECESSIDADE}, null, null ,
					null, null , KEY_NOME + " COLLATE LOCALIZED ASC");
		}else{
			Cursor = db.query(true, TABELA3, new String[]{KEY_ID,KEY_NOME, KEY_DESCRICAO, KEY_FUNCAO,KEY_CARENCIA,KEY_EXCESSO,KEY_FONTES,
					KEY_NECESSIDADE}, KEY_NOME + " like ?", new String[]{Mineral + "%"}, 
					null, null , null, null);
		}
		if(Cursor!= null){
			Cursor.moveToFirst();
		}
		return Cursor;
	}
	
	//metodo que lista todos os minerais
	public Cursor ListaMinerais() {
		Cursor Cursor;
		Cursor = db.query(TABELA3, new String[]{KEY_ID,KEY_NOME,KEY_DESCRICAO,KEY_FUNCAO,KEY_CARENCIA,KEY_EXCESSO,KEY_FONTES,
				KEY_NECESSIDADE}, null, null ,	null, null , KEY_NOME + " COLLATE LOCALIZED ASC");
		if(Cursor!= null){
			Cursor.moveToFirst();
		}
		return Cursor;
	}

}
