/*
 * Supplies a prebuilt SQLite database shipped as the asset nutricao.sqlite. Each construction
 * deletes the database file when databaseExists finds it and then copies the asset into place, so
 * the file is refreshed from the asset. getDatabase opens that copied file read-write by its path,
 * and falls back to the helper's own writable database if an exception occurs. onCreate and
 * onUpgrade are empty because the schema and rows come from the asset.
 */
package br.talnovik.nutricao.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {
	 private static String DBNAME = "nutricao.sqlite"; 
	 private static String DBPATH = "/data/data/br.talnovik.nutricao/databases/";
	 private Context context;	
	 
	 public DatabaseHelper(Context con) {
		    super(con, DBNAME, null, 2);	
		    context = con;
		    initialize();		
		 }
	 /**
	  * Called from the constructor before anything opens the file. An IOException during the copy
	  * becomes an Error in createDataBase, and the catch(Exception) here does not stop an Error.
	  */
	 private void initialize() {
		  if(databaseExists()){
			  File f = context.getDatabasePath(DBPATH+DBNAME);
			  f.delete();
		  }	
		  if(!databaseExists()){
		   try{
		    createDataBase();
		   }catch(Exception e){
		    e.printStackTrace();
		   }
		  }	
		 }

	 
		 private boolean databaseExists(){
		 	  File f = context.getDatabasePath(DBPATH+DBNAME);
		 	  return f.exists();
		 }
	 
	    @Override
	    public void onOpen(SQLiteDatabase database) {
	        super.onOpen(database);

	        database.disableWriteAheadLogging();
	    }
	 private boolean checkDataBase() {		
	  SQLiteDatabase checkDB = null;		
	  try {
	   String path = DBPATH + DBNAME;
	   File file = new File(path);
	   return file.exists();	   
	  } catch (SQLiteException e) {
	  }

	  return checkDB != null;
	 }

	 private void createDataBase() throws Exception{
	  boolean dbExist = checkDataBase();
	  if(!dbExist){	
	   // Opening once makes SQLiteOpenHelper create the databases directory before the asset is
	   // copied over the file. It is closed again, so no handle stays on the replaced file.
	   this.getReadableDatabase();	
	   this.close();
	   try {
	    copyDatabase();
	   } catch (IOException e) {
	    throw new Error("Não foi possível copiar o arquivo");
	   }
	  }	
	 }

	 /**
	  * Streams the asset over the file in 1024-byte chunks. For example, a 2500-byte asset is
	  * written as 1024, 1024 and then 452 bytes.
	  */
	 private void copyDatabase() throws IOException{
	  String outFileName = DBPATH + DBNAME;
	  OutputStream myOutput = new FileOutputStream(outFileName);
	  InputStream myInput = context.getAssets().open(DBNAME);
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myInput.close();
		myOutput.flush();
		myOutput.close();	
	 }

	 @Override
	 public void onCreate(SQLiteDatabase db) {
	 }

	 @Override
	 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	 }
	 /**
	  * After the constructor's copy, createDataBase finds the file, so only the direct open by
	  * path runs.
	  */
	 public SQLiteDatabase getDatabase() {	
	  try{
	   createDataBase();	
	   return SQLiteDatabase.openDatabase(DBPATH + DBNAME, null, SQLiteDatabase.OPEN_READWRITE);		
	  }catch(Exception e){
	   return getWritableDatabase();
	  }

	 }

	 }
