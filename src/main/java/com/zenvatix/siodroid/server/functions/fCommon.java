/*
 * Keeps a process-wide, in-memory map from a cash-box code to a print language number. The map is
 * a static list of PrintLanguage pairs searched linearly, and each method recreates the list first
 * if it is null.
 */
package com.zenvatix.siodroid.server.functions;

import com.zenvatix.siobase.common.pBasics;

import java.util.ArrayList;

public class fCommon {

    public static class PrintLanguage {
        public String Caja;
        public int Language;
    }
    private static ArrayList<PrintLanguage> PrintLanguages = new ArrayList<PrintLanguage>();

    public static boolean printLanguageKeyExists(String Caja) {
        if (PrintLanguages == null) PrintLanguages = new ArrayList<PrintLanguage>();
        for (int i = 0; i < PrintLanguages.size(); i++)
            if (pBasics.isEquals(Caja, PrintLanguages.get(i).Caja)) {
                return true;
            }
        return false;
    }

    /**
     * Returns -1 when no entry has the given box code.
     */
    public static int printLanguageGetKeyValue(String Caja) {
        if (PrintLanguages == null) PrintLanguages = new ArrayList<PrintLanguage>();
        for (int i = 0; i < PrintLanguages.size(); i++)
            if (pBasics.isEquals(Caja, PrintLanguages.get(i).Caja))
                return PrintLanguages.get(i).Language;
        return -1;
    }

    /**
     * Updates the first entry with the same box code or appends a new one, so each code appears at
     * most once as long as only this method adds entries.
     */
    public static void printLanguageSetKeyValue(String Caja, int Idioma) {
        if (PrintLanguages == null) PrintLanguages = new ArrayList<PrintLanguage>();
        for (int i = 0; i < PrintLanguages.size(); i++)
            if (pBasics.isEquals(Caja, PrintLanguages.get(i).Caja)) {
                PrintLanguages.get(i).Language = Idioma;
                return;
            }

        PrintLanguage np = new PrintLanguage();
        np.Caja = Caja;
        np.Language = Idioma;
        PrintLanguages.add(np);
    }
}
