/*
 * Serves article-catalogue data as strings: JSON arrays built by joining records from tm_Articulos
 * and its related tables, Base64 text of images or info fields, or a stock total. Each method
 * builds its own gsGenericDataSource, names a connection ("main", or "training" for stock), sets
 * one query, activates it, walks the cursor and then closes and destroys the source, so calls
 * share no state. Methods that take a code list decode the argument from Base64 twice and parse
 * the result as a JSON array of strings. Empty list results come back as "" rather than "[]".
 */
package com.zenvatix.siodroid.server.functions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.server.common.jSonUtils;

import org.json.JSONArray;
import org.kobjects.base64.Base64;

/**
 * Has no fields, so one instance can serve any number of calls in any order.
 */
public class fArticulos {
	
	public fArticulos()
	{
	}
	
	/**
	 * Lists every tm_Articulos row as a JSON array, each record passed to jSonUtils.GetJson
	 * together with the column name "Codigo".
	 */
	public String GetArticulosList()
	{
		String Result = "";
		
		gsGenericDataSource gds_datos = new gsGenericDataSource(null);
		gds_datos.setConnectionId("main");
		gds_datos.setQuery("SELECT * FROM tm_Articulos");
		gds_datos.ActivateDataConnection(false);
		
		Result = Result + "[";
		// The loop stops once the underlying cursor reports after-last, so a query with no rows
		// never enters the body.
		gds_datos.GetCursor().moveToFirst();
		while (gds_datos.GetCursor().getCursor().isAfterLast() == false)
		{
			Result = Result + jSonUtils.GetJson(pBasics.getRecord(gds_datos.GetCursor().getCursor()), "Codigo") +",";
			gds_datos.GetCursor().moveToNext();
		}
		// Drops the last character: after rows A and B, "[a,b," becomes "[a,b" and then "[a,b]".
		// With no rows this instead removes the opening "[".
		Result = Result.substring(0, Result.length() - 1);
		Result = Result + "]";
		
		// An empty table gives "[" then "" then "]", and that lone bracket becomes "" so callers
		// see an empty string instead of malformed JSON.
		if ("]".equals(Result)) Result = "";
		
		// The connection is closed before the data source is destroyed, and both happen on every
		// path that reaches the query.
		gds_datos.CloseDataConnection();
		gds_datos.Destroy();
		
		return Result;
	}	

	/**
	 * Returns the full tm_Articulos records for a list of codes. The argument is Base64 of Base64
	 * text holding a JSON array of code strings.
	 */
	public String GetArticuloFicha(String codigos)
	{
		String Result;

		// A null argument returns "" before any decoding is done.
		if (codigos == null) return "";
		
		// First decode; the text is passed through cCommon.ClearJSONString after each decode.
		codigos = cCommon.ClearJSONString(new String(org.kobjects.base64.Base64.decode(codigos)));
		
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		
		// Only the once-decoded text is checked for emptiness here, so "" comes back without
		// trying the second decode.
		if (codigos.equals("")) return "";
		
		String[] BUILDCODES = null;
		
		try {
			// Second decode and parse; any exception here is printed and swallowed, leaving
			// BUILDCODES null so the method returns "" below.
			codigos = cCommon.ClearJSONString(new String(org.kobjects.base64.Base64.decode(codigos)));
			JSONArray json = new JSONArray(codigos);
			// The text is parsed by org.json first, so malformed JSON throws before Gson maps the
			// array onto String[].
			BUILDCODES = gson.fromJson(json.toString(), String[].class);
			
		} catch (Exception e) {
			e.printStackTrace();
		}			
		
		// A decoded empty array "[]" also ends here with "", which guarantees the IN list built
		// below has at least one entry.
		if (BUILDCODES == null || BUILDCODES.length == 0) return "";

		gsGenericDataSource gds_datos = new gsGenericDataSource(null);
		gds_datos.setConnectionId("main");
	
		String SQL = "SELECT * FROM tm_Articulos where Codigo in (";
		
		// Each code is quoted with embedded single quotes doubled, e.g. ["A1","O'B"] gives in
		// ('A1','O''B',) before the trailing comma is cut; a null element becomes the text 'null'
		// through String.valueOf.
		for (String V :BUILDCODES )
		{
			SQL = SQL + "'" + String.valueOf(V).replace("'", "''") + "'" +",";
		}
			// Safe to cut one character because the non-empty array check above ensures the last
			// character is a comma.
			SQL = SQL.substring(0, SQL.length() - 1); //Quitamos la coma de más
			SQL = SQL + ")";
			
		gds_datos.setQuery(SQL);
		gds_datos.ActivateDataConnection(false);

		Result = "";
		Result = Result + "[";
		gds_datos.GetCursor().moveToFirst();
		while (gds_datos.GetCursor().getCursor().isAfterLast() == false)
		{
			// Unlike the list methods, GetJson is called with only the record, not a column name.
			Result = Result + jSonUtils.GetJson(pBasics.getRecord(gds_datos.GetCursor().getCursor())) +",";
			gds_datos.GetCursor().moveToNext();
		}
		
		// Same trailing-comma trim and empty-to-"" rule as in GetArticulosList.
		Result = Result.substring(0, Result.length() - 1);
		Result = Result + "]";
	
		if ("]".equals(Result)) Result = "";
			
		gds_datos.CloseDataConnection();
		gds_datos.Destroy();
		
		return Result;
	}
	
	/**
	 * Returns the Imagen blob of the first tm_Articulos row whose Codigo matches, reduced by
	 * jSonUtils.GetLowResImage and Base64 encoded; returns null when no row matches or the blob is
	 * null.
	 */
	public String GetArticuloImage(String Codigo)
	{
		gsGenericDataSource gds_datos = new gsGenericDataSource(null);
		gds_datos.setConnectionId("main");
		// String.valueOf turns a null code into the literal 'null', so a null argument queries for
		// that text instead of failing.
		gds_datos.setQuery("SELECT * FROM tm_Articulos where Codigo = '" + String.valueOf(Codigo).replace("'", "''") + "'");
		gds_datos.ActivateDataConnection(false);
		String Result = null;
		
		// Rows are checked with getCount before moving, so an empty result leaves Result null.
		if (gds_datos.GetCursor().getCursor().getCount() > 0)
		{
			gds_datos.GetCursor().getCursor().moveToFirst();
			byte[] Imagen = gds_datos.GetCursor().getBlob("Imagen");
			if (Imagen != null)
				Result = org.kobjects.base64.Base64.encode(jSonUtils.GetLowResImage(Imagen));
		}
		
		gds_datos.CloseDataConnection();
		gds_datos.Destroy();
		
		return Result;
	}

	/**
	 * Same lookup as GetArticuloImage but encodes the stored bytes unchanged, with no
	 * low-resolution step.
	 */
	public String GetArticuloImageHIRES(String Codigo)
	{
		gsGenericDataSource gds_datos = new gsGenericDataSource(null);
		gds_datos.setConnectionId("main");
		gds_datos.setQuery("SELECT * FROM tm_Articulos where Codigo = '" + String.valueOf(Codigo).replace("'", "''") + "'");
		gds_datos.ActivateDataConnection(false);
		String Result = null;
		
		if (gds_datos.GetCursor().getCursor().getCount() > 0)
		{
			gds_datos.GetCursor().getCursor().moveToFirst();
			byte[] Imagen = gds_datos.GetCursor().getBlob("Imagen");
			if (Imagen != null)
				Result = org.kobjects.base64.Base64.encode(Imagen);
		}
		
		gds_datos.CloseDataConnection();
		gds_datos.Destroy();
		
		return Result;
	}

	/**
	 * Lists the tm_ArticulosPad rows that have an Imagen, in the same array format and with the
	 * same empty-to-"" rule as GetArticulosList.
	 */
	public String GetArticulosImagePADList()
	{
		String Result = "";
		
		gsGenericDataSource gds_datos = new gsGenericDataSource(null);
		gds_datos.setConnectionId("main");
		gds_datos.setQuery("SELECT * FROM tm_ArticulosPad where Imagen is not null");
		gds_datos.ActivateDataConnection(false);
		
		Result = Result + "[";
		gds_datos.GetCursor().moveToFirst();
		while (gds_datos.GetCursor().getCursor().isAfterLast() == false)
		{
			Result = Result + jSonUtils.GetJson(pBasics.getRecord(gds_datos.GetCursor().getCursor()), "Codigo") +",";
			gds_datos.GetCursor().moveToNext();
		}
		Result = Result.substring(0, Result.length() - 1);
		Result = Result + "]";
		
		if ("]".equals(Result)) Result = "";
		
		gds_datos.CloseDataConnection();
		gds_datos.Destroy();
		
		return Result;
	}
	
	/**
	 * Lists tm_ArticulosPad rows whose Info is neither null nor the empty string; rows holding
	 * only an empty Info are left out.
	 */
	public String GetArticulosInfoPADList()
	{
		String Result = "";
		
		gsGenericDataSource gds_datos = new gsGenericDataSource(null);
		gds_datos.setConnectionId("main");
		gds_datos.setQuery("SELECT * FROM tm_ArticulosPad where (Info is not null and Info != '')");
		gds_datos.ActivateDataConnection(false);
		
		Result = Result + "[";
		gds_datos.GetCursor().moveToFirst();
		while (gds_datos.GetCursor().getCursor().isAfterLast() == false)
		{
			Result = Result + jSonUtils.GetJson(pBasics.getRecord(gds_datos.GetCursor().getCursor()), "Codigo") +",";
			gds_datos.GetCursor().moveToNext();
		}
		Result = Result.substring(0, Result.length() - 1);
		Result = Result + "]";
		
		if ("]".equals(Result)) Result = "";
		
		gds_datos.CloseDataConnection();
		gds_datos.Destroy();
		
		return Result;
	}
	
	/**
	 * Returns the stored Imagen of the first matching tm_ArticulosPad row as Base64, or null when
	 * there is no row or no image.
	 */
	public String GetArticuloImagePAD(String Codigo)
	{
		gsGenericDataSource gds_datos = new gsGenericDataSource(null);
		gds_datos.setConnectionId("main");
		gds_datos.setQuery("SELECT * FROM tm_ArticulosPad where Codigo = '" + String.valueOf(Codigo).replace("'", "''") + "'");
		gds_datos.ActivateDataConnection(false);
		String Result = null;
		
		if (gds_datos.GetCursor().getCursor().getCount() > 0)
		{
			gds_datos.GetCursor().getCursor().moveToFirst();
			byte[] Imagen = gds_datos.GetCursor().getBlob("Imagen");
			if (Imagen != null)
				Result = org.kobjects.base64.Base64.encode(Imagen);
		}
		
		gds_datos.CloseDataConnection();
		gds_datos.Destroy();
		
		return Result;
	}
	
	/**
	 * Reads the Info text of the first matching tm_ArticulosPad row and Base64-encodes its bytes;
	 * getBytes() uses the platform default charset.
	 */
	public String GetArticuloImageINFO(String Codigo)
	{
		gsGenericDataSource gds_datos = new gsGenericDataSource(null);
		gds_datos.setConnectionId("main");
		gds_datos.setQuery("SELECT * FROM tm_ArticulosPad where Codigo = '" + String.valueOf(Codigo).replace("'", "''") + "'");
		gds_datos.ActivateDataConnection(false);
		String Result = null;
		
		if (gds_datos.GetCursor().getCursor().getCount() > 0)
		{
			gds_datos.GetCursor().getCursor().moveToFirst();
			String INFO = gds_datos.GetCursor().getString("Info");
			// A null Info leaves Result null, the same result as an unknown code.
			if (INFO != null)
				Result = org.kobjects.base64.Base64.encode(INFO.getBytes());
		}
		
		gds_datos.CloseDataConnection();
		gds_datos.Destroy();
		
		return Result;
	}

	/**
	 * Same two-step decode and IN-list building as GetArticuloFicha, but selects
	 * tm_ArticulosDiferenciaciones rows by Codigo_Articulo, so one code can yield several records.
	 */
	public String GetArticulosDiferenciacionesList(String Codigos)
	{
		String Result;
		
		if (Codigos == null) return "";
		
		Codigos = cCommon.ClearJSONString(new String(org.kobjects.base64.Base64.decode(Codigos)));
		
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		
		if (Codigos.equals("")) return "";
		
		String[] BUILDCODES = null;
		
		try {
			Codigos = cCommon.ClearJSONString(new String(org.kobjects.base64.Base64.decode(Codigos)));
			JSONArray json = new JSONArray(Codigos);
			BUILDCODES = gson.fromJson(json.toString(), String[].class);
			
		} catch (Exception e) {
			e.printStackTrace();
		}			
		
		// An empty or unparsable code list returns "" without opening a connection, since the data
		// source is created only further down.
		if (BUILDCODES == null || BUILDCODES.length == 0) return "";
		
		String SQL = "SELECT * FROM tm_ArticulosDiferenciaciones where Codigo_Articulo in (";
		
		for (String V :BUILDCODES )
		{
			SQL = SQL + "'" + String.valueOf(V).replace("'", "''") + "'" +",";
		}
		
		SQL = SQL.substring(0, SQL.length() - 1); //Quitamos la coma de más
		SQL = SQL + ")";
		
		gsGenericDataSource gds_datos = new gsGenericDataSource(null);
		gds_datos.setConnectionId("main");
		gds_datos.setQuery(SQL);
		gds_datos.ActivateDataConnection(false);
		
		Result = "";
		Result = Result + "[";
		gds_datos.GetCursor().moveToFirst();
		while (gds_datos.GetCursor().getCursor().isAfterLast() == false)
		{
			Result = Result + jSonUtils.GetJson(pBasics.getRecord(gds_datos.GetCursor().getCursor())) +",";
			gds_datos.GetCursor().moveToNext();
		}
		
		Result = Result.substring(0, Result.length() - 1);
		Result = Result + "]";
		
		if ("]".equals(Result)) Result = "";
			
		gds_datos.CloseDataConnection();
		gds_datos.Destroy();

		return Result;
	}	

	/**
	 * Same flow as GetArticulosDiferenciacionesList, reading tm_ArticulosModificadores rows whose
	 * Codigo_Articulo is in the decoded list.
	 */
	public String GetArticulosModificadoresList(String Codigos)
	{
		String Result;
		
		if (Codigos == null) return "";
		
		Codigos = cCommon.ClearJSONString(new String(org.kobjects.base64.Base64.decode(Codigos)));
		
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		
		if (Codigos.equals("")) return "";
		
		String[] BUILDCODES = null;
		
		try {
			Codigos = cCommon.ClearJSONString(new String(org.kobjects.base64.Base64.decode(Codigos)));
			JSONArray json = new JSONArray(Codigos);
			BUILDCODES = gson.fromJson(json.toString(), String[].class);
			
		} catch (Exception e) {
			e.printStackTrace();
		}			
		
		if (BUILDCODES == null || BUILDCODES.length == 0) return "";
		
		String SQL = "SELECT * FROM tm_ArticulosModificadores where Codigo_Articulo in (";
		
		for (String V :BUILDCODES )
		{
			SQL = SQL + "'" + String.valueOf(V).replace("'", "''") + "'" +",";
		}
		
		SQL = SQL.substring(0, SQL.length() - 1); //Quitamos la coma de más
		SQL = SQL + ")";
		
		gsGenericDataSource gds_datos = new gsGenericDataSource(null);
		gds_datos.setConnectionId("main");
		gds_datos.setQuery(SQL);
		gds_datos.ActivateDataConnection(false);
		
		Result = "";
		Result = Result + "[";
		gds_datos.GetCursor().moveToFirst();
		while (gds_datos.GetCursor().getCursor().isAfterLast() == false)
		{
			Result = Result + jSonUtils.GetJson(pBasics.getRecord(gds_datos.GetCursor().getCursor())) +",";
			gds_datos.GetCursor().moveToNext();
		}
		
		Result = Result.substring(0, Result.length() - 1);
		Result = Result + "]";
		
		if ("]".equals(Result)) Result = "";
			
		gds_datos.CloseDataConnection();
		gds_datos.Destroy();

		return Result;
	}

	/**
	 * Same flow as GetArticulosDiferenciacionesList, reading tm_ArticulosPacks rows whose
	 * Codigo_Articulo is in the decoded list.
	 */
	public String GetArticulosPacksList(String Codigos)
	{
		String Result;
		
		if (Codigos == null) return "";
		
		Codigos = cCommon.ClearJSONString(new String(org.kobjects.base64.Base64.decode(Codigos)));
		
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		
		if (Codigos.equals("")) return "";
		
		String[] BUILDCODES = null;
		
		try {
			Codigos = cCommon.ClearJSONString(new String(org.kobjects.base64.Base64.decode(Codigos)));
			JSONArray json = new JSONArray(Codigos);
			BUILDCODES = gson.fromJson(json.toString(), String[].class);
			
		} catch (Exception e) {
			e.printStackTrace();
		}			
		
		if (BUILDCODES == null || BUILDCODES.length == 0) return "";
		
		String SQL = "SELECT * FROM tm_ArticulosPacks where Codigo_Articulo in (";
		
		for (String V :BUILDCODES )
		{
			SQL = SQL + "'" + String.valueOf(V).replace("'", "''") + "'" +",";
		}
		
		SQL = SQL.substring(0, SQL.length() - 1); //Quitamos la coma de más
		SQL = SQL + ")";
		
		gsGenericDataSource gds_datos = new gsGenericDataSource(null);
		gds_datos.setConnectionId("main");
		gds_datos.setQuery(SQL);
		gds_datos.ActivateDataConnection(false);
		
		Result = "";
		Result = Result + "[";
		gds_datos.GetCursor().moveToFirst();
		while (gds_datos.GetCursor().getCursor().isAfterLast() == false)
		{
			Result = Result + jSonUtils.GetJson(pBasics.getRecord(gds_datos.GetCursor().getCursor())) +",";
			gds_datos.GetCursor().moveToNext();
		}
		
		Result = Result.substring(0, Result.length() - 1);
		Result = Result + "]";
		
		if ("]".equals(Result)) Result = "";
			
		gds_datos.CloseDataConnection();
		gds_datos.Destroy();

		return Result;
	}

	/**
	 * Same flow as GetArticulosDiferenciacionesList, reading tm_ArticulosPropiedades rows whose
	 * Codigo_Articulo is in the decoded list.
	 */
	public String GetArticulosPropiedadesList(String Codigos)
	{
		String Result;
		
		if (Codigos == null) return "";
		
		Codigos = cCommon.ClearJSONString(new String(org.kobjects.base64.Base64.decode(Codigos)));
		
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		
		if (Codigos.equals("")) return "";
		
		String[] BUILDCODES = null;
		
		try {
			Codigos = cCommon.ClearJSONString(new String(org.kobjects.base64.Base64.decode(Codigos)));
			JSONArray json = new JSONArray(Codigos);
			BUILDCODES = gson.fromJson(json.toString(), String[].class);
			
		} catch (Exception e) {
			e.printStackTrace();
		}			
		
		if (BUILDCODES == null || BUILDCODES.length == 0) return "";
		
		String SQL = "SELECT * FROM tm_ArticulosPropiedades where Codigo_Articulo in (";
		
		for (String V :BUILDCODES )
		{
			SQL = SQL + "'" + String.valueOf(V).replace("'", "''") + "'" +",";
		}
		
		SQL = SQL.substring(0, SQL.length() - 1); //Quitamos la coma de más
		SQL = SQL + ")";
		
		gsGenericDataSource gds_datos = new gsGenericDataSource(null);
		gds_datos.setConnectionId("main");
		gds_datos.setQuery(SQL);
		gds_datos.ActivateDataConnection(false);
		
		Result = "";
		Result = Result + "[";
		gds_datos.GetCursor().moveToFirst();
		while (gds_datos.GetCursor().getCursor().isAfterLast() == false)
		{
			Result = Result + jSonUtils.GetJson(pBasics.getRecord(gds_datos.GetCursor().getCursor())) +",";
			gds_datos.GetCursor().moveToNext();
		}
		
		Result = Result.substring(0, Result.length() - 1);
		Result = Result + "]";
		
		if ("]".equals(Result)) Result = "";
			
		gds_datos.CloseDataConnection();
		gds_datos.Destroy();

		return Result;
	}

	/**
	 * Same flow as GetArticulosDiferenciacionesList, reading tm_ArticulosSuplementos rows whose
	 * Codigo_Articulo is in the decoded list.
	 */
	public String GetArticulosSuplementosList(String Codigos)
	{
		String Result;
		
		if (Codigos == null) return "";
		
		Codigos = cCommon.ClearJSONString(new String(org.kobjects.base64.Base64.decode(Codigos)));
		
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		
		if (Codigos.equals("")) return "";
		
		String[] BUILDCODES = null;
		
		try {
			Codigos = cCommon.ClearJSONString(new String(org.kobjects.base64.Base64.decode(Codigos)));
			JSONArray json = new JSONArray(Codigos);
			BUILDCODES = gson.fromJson(json.toString(), String[].class);
			
		} catch (Exception e) {
			e.printStackTrace();
		}			
		
		if (BUILDCODES == null || BUILDCODES.length == 0) return "";
		
		String SQL = "SELECT * FROM tm_ArticulosSuplementos where Codigo_Articulo in (";
		
		for (String V :BUILDCODES )
		{
			SQL = SQL + "'" + String.valueOf(V).replace("'", "''") + "'" +",";
		}
		
		SQL = SQL.substring(0, SQL.length() - 1); //Quitamos la coma de más
		SQL = SQL + ")";
		
		gsGenericDataSource gds_datos = new gsGenericDataSource(null);
		gds_datos.setConnectionId("main");
		gds_datos.setQuery(SQL);
		gds_datos.ActivateDataConnection(false);
		
		Result = "";
		Result = Result + "[";
		gds_datos.GetCursor().moveToFirst();
		while (gds_datos.GetCursor().getCursor().isAfterLast() == false)
		{
			Result = Result + jSonUtils.GetJson(pBasics.getRecord(gds_datos.GetCursor().getCursor())) +",";
			gds_datos.GetCursor().moveToNext();
		}
		
		Result = Result.substring(0, Result.length() - 1);
		Result = Result + "]";
		
		if ("]".equals(Result)) Result = "";
			
		gds_datos.CloseDataConnection();
		gds_datos.Destroy();

		return Result;
	}

	/**
	 * Sums td_Stocks.Unidades for one article and returns it as text. The query text is the same
	 * on both branches; only the connection differs.
	 */
	public String GetArticuloStock(String TRAINING, String Codigo)
	{
		gsGenericDataSource gds_articulos;
		
		// When pBasics.isEquals matches TRAINING to "S", the "training" connection is used; any
		// other value, including null, falls to "main".
		if (pBasics.isEquals(TRAINING,"S"))
		{
			gds_articulos = new gsGenericDataSource(null);
			gds_articulos.setConnectionId("training");
			// Grouping by Articulo yields no row at all when the article has no stock entries,
			// which is why the default below is needed.
			gds_articulos.setQuery("SELECT SUM(td_Stocks.Unidades) \"SUMA\" FROM td_Stocks WHERE (td_Stocks.Articulo = '" + String.valueOf(Codigo).replace("'", "''") + "') GROUP BY td_Stocks.Articulo");
			gds_articulos.setIsReadOnly(true);
		}
		else
		{
			gds_articulos = new gsGenericDataSource(null);
			gds_articulos.setConnectionId("main");
			gds_articulos.setQuery("SELECT SUM(td_Stocks.Unidades) \"SUMA\" FROM td_Stocks WHERE (td_Stocks.Articulo = '" + String.valueOf(Codigo).replace("'", "''") + "') GROUP BY td_Stocks.Articulo");
			gds_articulos.setIsReadOnly(true);
		}
		
	    // Unlike the other methods, this activation is called without an argument, after the
	    // source is marked read-only.
	    gds_articulos.ActivateDataConnection();
	    // Kept when the query returns no rows, so an article with no stock entries reports "0".
	    String Result = "0";
	    
		if (gds_articulos.GetCursor().getCursor().getCount() > 0 )
		{
			gds_articulos.GetCursor().getCursor().moveToFirst();
			// The sum is read by column index 0 and rendered as a float, e.g. units 2 and 3.5 give
			// "5.5" and a whole sum of 5 gives "5.0".
			Float valor = gds_articulos.GetCursor().getFloat(0);
			Result = String.valueOf(valor.floatValue());
		}

		// Closed and destroyed as in the other methods, after the value has been copied into
		// Result.
		gds_articulos.CloseDataConnection();
		gds_articulos.Destroy();
		
		return Result;
	}

}
