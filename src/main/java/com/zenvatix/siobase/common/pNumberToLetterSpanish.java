package com.zenvatix.siobase.common;

/**
 * Writes an amount in Spanish words, as invoices in Spanish-speaking countries print it under
 * the total: 1234.50 with "LEMPIRAS" gives "MIL DOSCIENTOS TREINTA Y CUATRO LEMPIRAS CON 50/100".
 */
public class pNumberToLetterSpanish {

    private static final String[] UNIDADES = {"", "UN", "DOS", "TRES", "CUATRO", "CINCO", "SEIS", "SIETE",
            "OCHO", "NUEVE", "DIEZ", "ONCE", "DOCE", "TRECE", "CATORCE", "QUINCE", "DIECISEIS", "DIECISIETE",
            "DIECIOCHO", "DIECINUEVE", "VEINTE", "VEINTIUN", "VEINTIDOS", "VEINTITRES", "VEINTICUATRO",
            "VEINTICINCO", "VEINTISEIS", "VEINTISIETE", "VEINTIOCHO", "VEINTINUEVE"};
    private static final String[] DECENAS = {"", "", "", "TREINTA", "CUARENTA", "CINCUENTA", "SESENTA",
            "SETENTA", "OCHENTA", "NOVENTA"};
    private static final String[] CENTENAS = {"", "CIENTO", "DOSCIENTOS", "TRESCIENTOS", "CUATROCIENTOS",
            "QUINIENTOS", "SEISCIENTOS", "SETECIENTOS", "OCHOCIENTOS", "NOVECIENTOS"};

    /**
     * The amount in words followed by the currency word and the cents as NN/100. Gives null for
     * a negative amount or one of a thousand million or more.
     */
    public static String convertNumberToLetter(float number, String currency) {
        return convertNumberToLetter((double) number, currency);
    }

    private static String convertNumberToLetter(double number, String currency) {
        if (number < 0 || number >= 1000000000d) return null;
        long cents = Math.round(number * 100d);
        long whole = cents / 100;
        int fraction = (int) (cents % 100);

        String words = whole == 0 ? "CERO" : millions(whole);
        StringBuilder sb = new StringBuilder(words);
        if (currency != null && currency.length() > 0) sb.append(' ').append(currency);
        sb.append(" CON ").append(fraction < 10 ? "0" + fraction : String.valueOf(fraction)).append("/100");
        return sb.toString();
    }

    private static String millions(long n) {
        long m = n / 1000000;
        long rest = n % 1000000;
        String text = "";
        if (m == 1) text = "UN MILLON";
        else if (m > 1) text = thousands(m) + " MILLONES";
        if (rest > 0) text = (text.length() > 0 ? text + " " : "") + thousands(rest);
        return text;
    }

    private static String thousands(long n) {
        long t = n / 1000;
        long rest = n % 1000;
        String text = "";
        if (t == 1) text = "MIL";
        else if (t > 1) text = hundreds((int) t) + " MIL";
        if (rest > 0) text = (text.length() > 0 ? text + " " : "") + hundreds((int) rest);
        return text;
    }

    private static String hundreds(int n) {
        if (n == 100) return "CIEN";
        int c = n / 100;
        int rest = n % 100;
        String text = CENTENAS[c];
        if (rest > 0) text = (text.length() > 0 ? text + " " : "") + tens(rest);
        return text;
    }

    private static String tens(int n) {
        if (n < 30) return UNIDADES[n];
        int d = n / 10;
        int u = n % 10;
        return u == 0 ? DECENAS[d] : DECENAS[d] + " Y " + UNIDADES[u];
    }
}
