/*
 * Reads and rewrites rows of tm_Traducciones, which hold the per-language text for an item
 * identified by a class and a code. A single lookup returns one Descripcion, the bulk read returns
 * whole rows, and the save replaces every row for the class and code pair with the given ones.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

import java.util.ArrayList;

public class cTranslations {

    // Doubles single quotes so the value can be embedded in an SQL string literal
    private static String EscapeSql(String value) {
        // A null argument is compared as the four-letter text null, the same way the terminal
        // helper treats it.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Returns the Descripcion of the first matching row, or an empty string when the class, code
     * and language match nothing.
     */
    public static String GetTranslation(String Clase, String Codigo, String Language) {
        String RES = "";

        gsGenericDataSource DS1 = new gsGenericDataSource(null);
        DS1.setConnectionId("main");
        DS1.setQuery("SELECT * FROM tm_Traducciones where trClase= '" + EscapeSql(Clase) + "' and trCodigo = '" + EscapeSql(Codigo) + "' and trIdioma = '" + EscapeSql(Language) + "'");
        DS1.ActivateDataConnection();
        if (DS1.GetCursor().getCount() > 0) {
            DS1.GetCursor().moveToFirst();
            RES = DS1.GetCursor().getString("Descripcion");
        }
        DS1.CloseDataConnection();
        DS1.Destroy();

        return RES;
    }

    /**
     * Each matching row, across all languages, is copied into its own ContentValues; no match
     * gives an empty list, never null.
     */
    public static ArrayList<ContentValues> GetAllTranslations(String Clase, String Codigo) {
        ArrayList<ContentValues> CVS = new ArrayList<>();

        gsGenericDataSource DS1 = new gsGenericDataSource(null);
        DS1.setConnectionId("main");
        DS1.setQuery("SELECT * FROM tm_Traducciones where trClase= '" + EscapeSql(Clase) + "' and trCodigo = '" + EscapeSql(Codigo) + "'");
        DS1.ActivateDataConnection();
        DS1.GetCursor().moveToFirst();
        while (!DS1.GetCursor().getCursor().isAfterLast()) {
            ContentValues ROW = pBasics.getRecord(DS1.GetCursor().getCursor());
            CVS.add(ROW);
            DS1.GetCursor().moveToNext();
        }
        DS1.CloseDataConnection();
        DS1.Destroy();

        return CVS;
    }


    /**
     * Deletes all rows for the class and code, then inserts each given row unchanged, so each row
     * must carry its own trClase and trCodigo to be found again under this pair.
     */
    public static void SaveAllTranslations(String Clase, String Codigo, ArrayList<ContentValues> VALUES) {
        ArrayList<ContentValues> CVS = new ArrayList<>();

        gsGenericDataSource DS1 = new gsGenericDataSource(null);
        DS1.setConnectionId("main");
        DS1.ActivateDataConnection(false);
        // The delete is keyed by the class and code as given.
        DS1.Delete("tm_Traducciones", "trClase = ? and trCodigo = ?", new String[]{Clase, Codigo});
        DS1.CloseDataConnection();
        DS1.Destroy();

        gsGenericDataSource DS = new gsGenericDataSource(null);
        DS.setConnectionId("main");
        DS.setQuery("SELECT * FROM tm_Traducciones where trClase= '" + EscapeSql(Clase) + "' and trCodigo = '" + EscapeSql(Codigo) + "'");
        DS.ActivateDataConnection(false);

        // A null list leaves the pair with no translations after the delete.
        if (VALUES != null) {
            for (ContentValues CV : VALUES)
                DS.Insert("tm_Traducciones", CV);
        }
        DS.CloseDataConnection();
        DS.Destroy();


    }


}
