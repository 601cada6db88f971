package com.zenvatix.siobase.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Static helpers shared by the whole program: what kind of device and screen it runs on, null-safe
 * string tests, the date formats of the database and of the printed documents, byte and image
 * conversions, the serial-port enum converters and the version of the installed package.
 *
 * Device probes answer from what the running machine reports about itself (Build.MANUFACTURER,
 * Build.MODEL, Build.DEVICE), so on any other machine they answer false.
 */
public class pBasics {

    private static final String TAG = "pBasics";

    /** Date columns in the database hold yyyyMMddHHmmss, so they sort and compare as text. */
    private static final String FIELD_DATE_FORMAT = "yyyyMMddHHmmss";
    /** Payment terminals stamp their transactions as yyyyMMdd HH:mm:ss. */
    private static final String TRANSACTION_DATE_FORMAT = "yyyyMMdd HH:mm:ss";
    /** The central server (Sioges) reads dates in the ISO form. */
    private static final String SIOGES_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Diagonal of the screen in inches; set by setScreenInches at start-up. While it is 0 the
     * isPlus* tests measure the screen themselves.
     */
    public static double screenInches = 0;

    /**
     * When false, the grids do not reload their row images while they move the cursor around.
     */
    public static boolean autoRefreshImagenes = true;

    // ------------------------------------------------------------------------------------------
    // Device probes
    // ------------------------------------------------------------------------------------------

    private static String manufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toUpperCase(Locale.ROOT);
    }

    private static String model() {
        return Build.MODEL == null ? "" : Build.MODEL.toUpperCase(Locale.ROOT).replace(" ", "").replace("_", "").replace("-", "");
    }

    private static String device() {
        return Build.DEVICE == null ? "" : Build.DEVICE.toUpperCase(Locale.ROOT);
    }

    private static boolean isCitaq() {
        return manufacturer().contains("CITAQ");
    }

    private static boolean isPoslab() {
        return manufacturer().contains("POSLAB");
    }

    public static boolean isCHDROID() {
        return manufacturer().startsWith("CHD") || model().startsWith("CHD");
    }

    /** Citaq H series (H10, H14, H15 ...). */
    public static boolean isCitaqH() {
        return isCitaq() && model().startsWith("H");
    }

    /** Citaq V series (V8, V81, ...); the first V1 models are told apart by isCitaqV1. */
    public static boolean isCitaqV() {
        return isCitaq() && model().startsWith("V") && !model().startsWith("V1");
    }

    public static boolean isCitaqV1() {
        return isCitaq() && model().startsWith("V1");
    }

    /** Citaq H/V models whose built-in printer takes 2-inch (58 mm) paper. */
    public static boolean isCitaqV2inches() {
        return (isCitaqH() || isCitaqV()) && (model().contains("58") || model().endsWith("2I"));
    }

    public static boolean isDYNAMICA910inch() {
        return isPoslab() && model().contains("DYNAMIC") && model().contains("10");
    }

    public static boolean isECOMINI() {
        return isPoslab() && model().contains("ECOMINI");
    }

    public static boolean isECOPLUS() {
        return isPoslab() && model().equals("ECOPLUS");
    }

    public static boolean isECOPLUS66() {
        return isPoslab() && model().startsWith("ECOPLUS") && model().contains("66");
    }

    public static boolean isECOPLUSA9() {
        return isPoslab() && model().startsWith("ECOPLUS") && model().contains("A9");
    }

    public static boolean isECOPLUSOCTACORE() {
        return isPoslab() && model().startsWith("ECOPLUS") && (model().contains("8CORE") || model().contains("OCTA"));
    }

    public static boolean isSAM4S_SAP4000() {
        return (manufacturer().contains("SAM4S") || manufacturer().contains("SHINHEUNG")) && model().contains("SAP4000");
    }

    public static boolean isSunmiT1() {
        return manufacturer().contains("SUNMI") && model().startsWith("T1");
    }

    public static boolean isZONERICH() {
        return manufacturer().contains("ZONERICH");
    }

    public static boolean isP2C() {
        return manufacturer().contains("P2C") || model().startsWith("P2C");
    }

    public static boolean isFLYTECH() {
        return manufacturer().contains("FLYTECH");
    }

    public static boolean isRCH() {
        return manufacturer().equals("RCH") || model().startsWith("RCH");
    }

    public static boolean isYarvik() {
        return manufacturer().contains("YARVIK");
    }

    public static boolean isEMULATOR() {
        String fp = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
        return fp.startsWith("generic") || fp.startsWith("unknown")
                || model().contains("SDK") || model().contains("EMULATOR")
                || device().startsWith("GENERIC");
    }

    /**
     * True on the POS terminals whose peripherals (printer, drawer, display) are wired to the
     * motherboard, i.e. any device that pCompliant recognises.
     */
    public static boolean isMotherboardBased() {
        return pCompliant.getDeviceIdentifier() != pCompliant.InternalDeviceEnum.Unknown;
    }

    public static boolean isCameraPresent() {
        Context ctx = psCommon.context;
        if (ctx == null) return false;
        PackageManager pm = ctx.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    // ------------------------------------------------------------------------------------------
    // Android version
    // ------------------------------------------------------------------------------------------

    /** Android 3.0 (Honeycomb) or later: setAlpha, Cursor.getType, ... */
    public static boolean isPlus30() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Android 4.0 (Ice Cream Sandwich) or later. */
    public static boolean isPlus40() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    // ------------------------------------------------------------------------------------------
    // Screen
    // ------------------------------------------------------------------------------------------

    private static DisplayMetrics metrics() {
        if (psCommon.context != null) return psCommon.context.getResources().getDisplayMetrics();
        return Resources.getSystem().getDisplayMetrics();
    }

    private static DisplayMetrics metrics(Activity activity) {
        if (activity == null) return metrics();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    private static double inches(DisplayMetrics dm) {
        double w = dm.widthPixels / (double) (dm.xdpi > 0 ? dm.xdpi : dm.densityDpi);
        double h = dm.heightPixels / (double) (dm.ydpi > 0 ? dm.ydpi : dm.densityDpi);
        return Math.sqrt(w * w + h * h);
    }

    private static double currentInches() {
        return screenInches > 0 ? screenInches : inches(metrics());
    }

    public static void setScreenInches(Activity activity) {
        screenInches = getScreenInches(activity);
    }

    /** The settings' manual size (sw_dimmension on, ed_dimmension a number), else the measure. */
    public static double getScreenInches(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (prefs.getBoolean("sw_dimmension", false)) {
            try {
                return Double.parseDouble(prefs.getString("ed_dimmension", ""));
            } catch (NumberFormatException e) {
                // not a number: the measure
            }
        }
        return inches(metrics(activity));
    }

    public static double getScreenWidthInches(Activity activity) {
        DisplayMetrics dm = metrics(activity);
        return dm.widthPixels / (double) (dm.xdpi > 0 ? dm.xdpi : dm.densityDpi);
    }

    public static double getScreenHeightInches(Activity activity) {
        DisplayMetrics dm = metrics(activity);
        return dm.heightPixels / (double) (dm.ydpi > 0 ? dm.ydpi : dm.densityDpi);
    }

    public static boolean isPlus6Inch() {
        return currentInches() >= 6.0;
    }

    public static boolean isPlus7Inch() {
        return currentInches() >= 7.0;
    }

    public static boolean isPlus8Inch() {
        return currentInches() >= 8.0;
    }

    public static boolean isPlus12Inch() {
        return currentInches() >= 12.0;
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenWidth(Activity activity) {
        return metrics(activity).widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return metrics(activity).heightPixels;
    }

    public static boolean IsDisplayPortrait() {
        if (psCommon.context != null)
            return psCommon.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        DisplayMetrics dm = metrics();
        return dm.heightPixels > dm.widthPixels;
    }

    /** Large and extra-large screens (tablets, POS terminals) of 8 inches and up show the full-size layouts. */
    public static boolean IsFullSize() {
        Configuration cfg = psCommon.context != null ? psCommon.context.getResources().getConfiguration()
                : Resources.getSystem().getConfiguration();
        int size = cfg.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE && isPlus8Inch();
    }

    /** Dialogs take the whole screen when the program runs full screen. */
    public static boolean forceFullScreen() {
        return psCommon.isFullScreen && psCommon.isFullScreenEnabled;
    }

    public static int DPtoPixels(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics()));
    }

    /** Pixels to dp; MATCH_PARENT and WRAP_CONTENT (negative) pass through. */
    public static int DPixelsPto(int pixels) {
        if (pixels < 0) return pixels;
        return Math.round(pixels / metrics().density);
    }

    public static int dpToPx(Context context, int dp) {
        DisplayMetrics dm = context != null ? context.getResources().getDisplayMetrics() : metrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm));
    }

    /** Size in pixels of value given in unit (a TypedValue.COMPLEX_UNIT_*, e.g. 4 = inches). */
    public static int convertDimmension(int unit, float value) {
        return Math.round(TypedValue.applyDimension(unit, value, metrics()));
    }

    /** Pixel width of the given inches, or -1 when the screen is narrower than that. */
    public static int setMaxWidthInInches(double inchesWidth) {
        int px = convertDimmension(TypedValue.COMPLEX_UNIT_IN, (float) inchesWidth);
        return px > getScreenWidth() ? -1 : px;
    }

    /** Pixel width of the given inches, never more than the screen width. */
    public static float setMaxWidthInDP(float inchesWidth) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, inchesWidth, metrics());
        return Math.min(px, (float) getScreenWidth());
    }

    public static int getActionBarHeight() {
        Context ctx = psCommon.context;
        if (ctx != null) {
            TypedValue tv = new TypedValue();
            if (ctx.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                return TypedValue.complexToDimensionPixelSize(tv.data, ctx.getResources().getDisplayMetrics());
        }
        return DPtoPixels(isPlus8Inch() ? 64 : 48);
    }

    /** Caption height: the action bar height, kept between 40 dp and 64 dp. */
    public static int getCaptionNormalizedSize(int size) {
        int min = DPtoPixels(40);
        int max = DPtoPixels(64);
        if (size < min) return min;
        if (size > max) return max;
        return size;
    }

    public static int getCaptionNormalizedSize() {
        return getCaptionNormalizedSize(getActionBarHeight());
    }

    /** Cell heights never drop below the global minimum button height. */
    public static int NormalizeHeight(int height) {
        int min = DPtoPixels(psCommon.GLOBAL_MIN_BUTTON_HEIGHT);
        return height < min ? min : height;
    }

    public static LayoutInflater GetLayoutInflater(Context context) {
        return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static void HideKeyboard(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) return;
        View v = dialog.getCurrentFocus();
        if (v == null) v = dialog.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /** Hides the navigation bar (immersive) on the activity and on the given view. */
    public static void hideLowerBar(Activity activity, View view) {
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (view != null) view.setSystemUiVisibility(flags);
        if (activity != null && activity.getWindow() != null)
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /** The colour with its brightness lowered by 20%, alpha kept. */
    public static int GetDarkerColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    // ------------------------------------------------------------------------------------------
    // Strings and nulls
    // ------------------------------------------------------------------------------------------

    /** Null-safe equality: two nulls are equal, a null and a text are not. */
    public static boolean isEquals(String a, String b) {
        if (a == null) return b == null;
        return a.equals(b);
    }

    /** Null-safe equality of two numbers (line numbers, language ids, ...). */
    public static boolean isEquals(Integer a, Integer b) {
        if (a == null) return b == null;
        return a.equals(b);
    }

    public static boolean isEqualsIgnoreCase(String a, String b) {
        if (a == null) return b == null;
        return a.equalsIgnoreCase(b);
    }

    public static boolean isNotNull(String s) {
        return s != null;
    }

    public static boolean isNotNullAndEmpty(String s) {
        return s != null && s.length() > 0;
    }

    public static boolean isNotNullAndEmptyTRIM(String s) {
        return s != null && s.trim().length() > 0;
    }

    /** True only when a is not null and equals b. */
    public static boolean isNotNullAndEquals(String a, String b) {
        return a != null && a.equals(b);
    }

    /** Text ready to go inside a quoted SQL literal: null gives "", a quote is doubled. */
    public static String Normalize(String s) {
        if (s == null) return "";
        return s.replace("'", "''");
    }

    /**
     * As Normalize, cut to maxLen characters first when maxLen is positive (-1: no limit). Line
     * breaks are kept.
     */
    public static String NormalizeAndEnter(String s, int maxLen) {
        if (s == null) return "";
        if (maxLen > 0 && s.length() > maxLen) s = s.substring(0, maxLen);
        return Normalize(s);
    }

    /** s right-aligned in n columns (never cut). */
    public static String padLeft(String s, int n) {
        if (s == null) s = "";
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < n; i++) sb.append(' ');
        return sb.append(s).toString();
    }

    /** s left-aligned in n columns (never cut). */
    public static String padRight(String s, int n) {
        if (s == null) s = "";
        StringBuilder sb = new StringBuilder(s);
        for (int i = s.length(); i < n; i++) sb.append(' ');
        return sb.toString();
    }

    /**
     * Splits text into lines of at most maxLen characters, breaking at spaces where it can and
     * at existing line breaks always. A word longer than a line is cut.
     */
    public static String[] SplitIntoLines(String text, int maxLen) {
        ArrayList<String> lines = new ArrayList<String>();
        if (text == null) return new String[0];
        if (maxLen <= 0) return text.split("\r?\n");
        for (String para : text.split("\r?\n", -1)) {
            String rest = para;
            while (rest.length() > maxLen) {
                int cut = rest.lastIndexOf(' ', maxLen);
                if (cut <= 0) {
                    lines.add(rest.substring(0, maxLen));
                    rest = rest.substring(maxLen);
                } else {
                    lines.add(rest.substring(0, cut));
                    rest = rest.substring(cut + 1);
                }
            }
            lines.add(rest);
        }
        return lines.toArray(new String[0]);
    }

    /** One entry per line of the text (CR LF or LF); null gives an empty list. */
    public static ArrayList<String> StringToArrayList(String text) {
        ArrayList<String> result = new ArrayList<String>();
        if (text == null) return result;
        result.addAll(Arrays.asList(text.split("\r?\n|\r")));
        return result;
    }

    public static String[] getSubArray(String[] array, int start, int count) {
        if (array == null || start >= array.length || count <= 0) return new String[0];
        int end = Math.min(array.length, start + count);
        return Arrays.copyOfRange(array, Math.max(0, start), end);
    }

    /** Text a customer display can show: accents dropped, anything else outside ASCII as '?'. */
    public static String vfdString(String s) {
        if (s == null) return "";
        String d = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        StringBuilder sb = new StringBuilder();
        for (char c : d.toCharArray()) sb.append(c < 128 ? c : '?');
        return sb.toString();
    }

    /**
     * Text for a display with an international code page: Latin-1 letters are kept, others lose
     * their accents, and the euro sign becomes "EUR".
     */
    public static String vfdStringIntl(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c < 256) sb.append(c);
            else if (c == '\u20AC') sb.append("EUR");
            else {
                String d = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
                sb.append(d.length() == 1 && d.charAt(0) < 256 ? d.charAt(0) : '?');
            }
        }
        return sb.toString();
    }

    /**
     * Replaces the product's own texts with the build's brand (the pragma's dictionary, its
     * custom program name) and then with the region's terms (pRegionDictionarys).
     */
    public static String debrandString(String text, pPragma pragma, String region) {
        if (text == null) return null;
        String result = text;
        if (pragma != null) {
            if (pragma.hasDictionaryElements()) {
                for (pPragma.dictionary d : pragma.dictionaries) {
                    if (isNotNullAndEmpty(d.origen) && d.destino != null)
                        result = result.replace(d.origen, d.destino);
                }
            }
            if (isNotNullAndEmpty(pragma.CUSTOMPROGRAMNAME))
                result = result.replace("SIODROID", pragma.CUSTOMPROGRAMNAME);
        }
        return pRegionDictionarys.FindEntry(result, region);
    }

    // ------------------------------------------------------------------------------------------
    // Languages (ids as stored by the language screen: 9 Chinese, 15 Hebrew, 17 Arabic, 18
    // Japanese) and regions (21 Japan)
    // ------------------------------------------------------------------------------------------

    public static pEnum.enumLanguageKind getLanguageKind(int language) {
        switch (language) {
            case 9:
                return pEnum.enumLanguageKind.Chinesse;
            case 18:
                return pEnum.enumLanguageKind.Japanese;
            default:
                return pEnum.enumLanguageKind.NotAsian;
        }
    }

    public static pEnum.enumLanguageKind getLanguageKindFromRegion(int region) {
        switch (region) {
            case 21:
                return pEnum.enumLanguageKind.Japanese;
            default:
                return pEnum.enumLanguageKind.NotAsian;
        }
    }

    /** Hebrew and Arabic are written right to left. */
    public static boolean IsLanguageRTL(int language) {
        return language == 15 || language == 17;
    }

    /**
     * Whether the word "Version" goes before the number in the given locale language (ISO code):
     * Japanese, Chinese, Korean and Turkish put it after.
     */
    public static boolean isVersionBeforeBuild(String language) {
        if (language == null) return true;
        String l = language.toLowerCase(Locale.ROOT);
        return !(l.equals("ja") || l.equals("zh") || l.equals("ko") || l.equals("tr"));
    }

    // ------------------------------------------------------------------------------------------
    // Numbers
    // ------------------------------------------------------------------------------------------

    public static double pow(double base, double exponent) {
        return Math.pow(base, exponent);
    }

    /**
     * dec is a scale factor, not a count of digits: round(2.346f, 100) gives 2.35.
     */
    public static float round(float value, double dec) {
        return 1.0f * Math.round(value * (float) dec) / (float) dec;
    }

    /** As round, in double precision. */
    public static double roundd(double value, double dec) {
        return Math.round(value * dec) / dec;
    }

    // ------------------------------------------------------------------------------------------
    // Dates and times
    // ------------------------------------------------------------------------------------------

    private static Locale locale() {
        return psCommon.siodroidLocale != null ? psCommon.siodroidLocale : Locale.getDefault();
    }

    /** As DateFormat.format: a null date throws (callers fall back to the current date). */
    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static Date parse(String text, String pattern) {
        if (!isNotNullAndEmpty(text)) return null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
            sdf.setLenient(false);
            return sdf.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** The database form of a date: yyyyMMddHHmmss. */
    public static String getFieldFromDate(Date date) {
        return format(date, FIELD_DATE_FORMAT);
    }

    /**
     * Reads a database date (yyyyMMddHHmmss; a bare yyyyMMdd is midnight); null if unreadable.
     * The getStringFrom* formatters, like DateFormat.format, throw on a null date, which is what
     * the printouts catch to print the current date instead.
     */
    public static Date getDateFromField(String field) {
        if (!isNotNullAndEmpty(field)) return null;
        String f = field.trim();
        if (f.length() == 8) f = f + "000000";
        return parse(f, FIELD_DATE_FORMAT);
    }

    public static String getTransactionFieldFromDate(Date date) {
        return format(date, TRANSACTION_DATE_FORMAT);
    }

    public static Date getDateFromTransactionField(String field) {
        return parse(field, TRANSACTION_DATE_FORMAT);
    }

    /** Parses text with a SimpleDateFormat pattern; a backslash escapes the next character. */
    public static Date getDateFromTextAndFormat(String text, String pattern) {
        if (pattern == null) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\\' && i + 1 < pattern.length()) {
                char n = pattern.charAt(++i);
                if (Character.isLetter(n)) sb.append('\'').append(n).append('\'');
                else sb.append(n);
            } else sb.append(c);
        }
        return parse(text, sb.toString());
    }

    public static String getSiogesFieldFromDate(Date date) {
        return format(date, SIOGES_DATE_FORMAT);
    }

    /** A stamp usable in a file name: yyyyMMdd_HHmmss. */
    public static String getIdentifierFromDate(Date date) {
        return format(date, "yyyyMMdd_HHmmss");
    }

    /** The date alone as yyyyMMdd. */
    public static String getStrDateFromDate(Date date) {
        return format(date, "yyyyMMdd");
    }

    /** The date in the short form of the program's locale. */
    public static String getStringFromDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.SHORT, locale()).format(date);
    }

    public static String getStringFromDate(Calendar calendar) {
        return getStringFromDate(calendar.getTime());
    }

    /** The time as HH:mm. */
    public static String getStringFromTime(Date date) {
        return format(date, "HH:mm");
    }

    public static String getStringFromTimeHHMMSS(Date date) {
        return format(date, "HH:mm:ss");
    }

    public static String getStringFromDateDDMMYYYY(Date date) {
        return format(date, "dd/MM/yyyy");
    }

    public static String getStringFromDateDDMMYYGermany(Date date) {
        return format(date, "dd.MM.yy");
    }

    public static String getStringFromTimeHHMMGermany(Date date) {
        return format(date, "HH:mm");
    }

    /** Day, month and four-digit year in the order and with the separator of the locale. */
    public static String getStringFromDateDDMMYYYYCulture(Date date) {
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, locale());
        if (df instanceof SimpleDateFormat) {
            String p = ((SimpleDateFormat) df).toPattern();
            if (!p.contains("yyyy")) p = p.replaceAll("y+", "yyyy");
            return new SimpleDateFormat(p, locale()).format(date);
        }
        return df.format(date);
    }

    public static String getStringFromTimeHHMMCulture(Date date) {
        return DateFormat.getTimeInstance(DateFormat.SHORT, locale()).format(date);
    }

    public static String getStringFromTimeHHMMSSCulture(Date date) {
        return DateFormat.getTimeInstance(DateFormat.MEDIUM, locale()).format(date);
    }

    public static Calendar DateToCalendar(Date date) {
        Calendar c = Calendar.getInstance();
        if (date != null) c.setTime(date);
        return c;
    }

    public static Date CalendarToDate(Calendar calendar) {
        return calendar == null ? null : calendar.getTime();
    }

    /** Days in the month; month counts from 0 as in Calendar. */
    public static int GetMaxDaysInMonth(int year, int month) {
        Calendar c = new GregorianCalendar(year, month, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    // ------------------------------------------------------------------------------------------
    // Bytes, images and records
    // ------------------------------------------------------------------------------------------

    public static byte[] concat(byte[]... arrays) {
        int len = 0;
        for (byte[] a : arrays) if (a != null) len += a.length;
        byte[] result = new byte[len];
        int pos = 0;
        for (byte[] a : arrays) {
            if (a == null) continue;
            System.arraycopy(a, 0, result, pos, a.length);
            pos += a.length;
        }
        return result;
    }

    /** Index of the first occurrence of needle in data, or -1. */
    public static int findArray(byte[] data, byte[] needle) {
        if (data == null || needle == null || needle.length == 0) return -1;
        outer:
        for (int i = 0; i <= data.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++)
                if (data[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    public static String toHexString(byte[] data) {
        if (data == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(String.format("%02X", b & 0xFF));
        return sb.toString();
    }

    /**
     * Reads a command written as numbers in the given base ("1B 70 00", "1B,70,00" or "1B7000"
     * for base 16; "27 112 0" for base 10) into its bytes.
     */
    public static byte[] TextToByteArrayNoString(String text, pEnum.StringBase base) {
        if (text == null) return new byte[0];
        String t = text.trim();
        if (t.length() == 0) return new byte[0];
        int radix = base == pEnum.StringBase.Base10 ? 10 : 16;
        String[] tokens = t.split("[\\s,;:]+");
        if (tokens.length == 1 && radix == 16 && t.length() > 2) {
            tokens = new String[(t.length() + 1) / 2];
            for (int i = 0; i < tokens.length; i++)
                tokens[i] = t.substring(i * 2, Math.min(t.length(), i * 2 + 2));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String tok : tokens) {
            if (tok.length() == 0) continue;
            String v = tok;
            if (radix == 16 && (v.startsWith("0x") || v.startsWith("0X"))) v = v.substring(2);
            out.write(Integer.parseInt(v, radix) & 0xFF);
        }
        return out.toByteArray();
    }

    /** As TextToByteArrayNoString, the bytes given back one char each (ISO-8859-1). */
    public static String TextToByteArray(String text, pEnum.StringBase base) {
        byte[] b = TextToByteArrayNoString(text, base);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append((char) (x & 0xFF));
        return sb.toString();
    }

    public static Bitmap getBitmapFromPicture(Picture picture) {
        if (picture == null) return null;
        int w = Math.max(1, picture.getWidth());
        int h = Math.max(1, picture.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawPicture(picture);
        return bitmap;
    }

    /** PNG bytes of the bitmap. */
    public static byte[] getBytesFromImage(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static byte[] getBytesFromDrawable(Drawable drawable) {
        if (drawable == null) return null;
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int w = Math.max(1, drawable.getIntrinsicWidth());
            int h = Math.max(1, drawable.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }
        return getBytesFromImage(bitmap);
    }

    /**
     * The cursor's current row, column by column, with each value in its own type; null when the
     * cursor has no current row (callers read null as "no stored record").
     */
    public static ContentValues getRecord(Cursor cursor) {
        return record(cursor, false, false);
    }

    /** As getRecord, without the blob (image) columns. */
    public static ContentValues getRecordWithoutImages(Cursor cursor) {
        return record(cursor, true, false);
    }

    /**
     * As getRecordWithoutImages, with the colour columns (a name containing "Color") written as
     * #RRGGBB text.
     */
    public static ContentValues getRecordWithoutImagesHexColor(Cursor cursor) {
        return record(cursor, true, true);
    }

    private static ContentValues record(Cursor cursor, boolean skipBlobs, boolean hexColors) {
        // No current row (no cursor, empty result, before first / after last): no record.
        if (cursor == null || cursor.getPosition() < 0 || cursor.getPosition() >= cursor.getCount()) return null;
        ContentValues values = new ContentValues();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String name = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_NULL:
                    values.putNull(name);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    long l = cursor.getLong(i);
                    if (hexColors && name.toLowerCase(Locale.ROOT).contains("color"))
                        values.put(name, String.format("#%06X", l & 0xFFFFFF));
                    else
                        values.put(name, l);
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(name, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    if (!skipBlobs) values.put(name, cursor.getBlob(i));
                    break;
                default:
                    values.put(name, cursor.getString(i));
                    break;
            }
        }
        return values;
    }

    // ------------------------------------------------------------------------------------------
    // Serial-port enums (as stored in t0_Dispositivos)
    // ------------------------------------------------------------------------------------------

    /** The speed in bauds, e.g. bps_9600 gives 9600. */
    public static int BaudFromEnum(pEnum.SerialPortSpeedEnum speed) {
        if (speed == null) return 9600;
        return Integer.parseInt(pEnum.SerialPortSpeedLit[speed.value()].replace(" bps", ""));
    }

    /** The enum of a speed in bauds; an unknown speed gives bps_9600. */
    public static pEnum.SerialPortSpeedEnum EnumFromBaud(int baud) {
        return pEnum.SerialPortSpeedEnum.getByLit(baud + " bps");
    }

    public static pEnum.SerialPortParityEnum EnumFromSerialPortParity(int value) {
        return pEnum.SerialPortParityEnum.getByIndex(value);
    }

    public static pEnum.SerialPortBitsEnum EnumFromSerialPortBits(int value) {
        return pEnum.SerialPortBitsEnum.getByIndex(value);
    }

    public static pEnum.SerialPortStopBitsEnum EnumFromSerialPortStopBits(int value) {
        return pEnum.SerialPortStopBitsEnum.getByIndex(value);
    }

    public static pEnum.SerialPortProtocolEnum EnumFromSerialPortProtocol(int value) {
        return pEnum.SerialPortProtocolEnum.getByIndex(value);
    }

    /** The connection kind with that ordinal; out of range gives Serial. */
    public static pEnum.DeviceConnectionKindEnum EnumFromConnectionKind(int value) {
        pEnum.DeviceConnectionKindEnum[] all = pEnum.DeviceConnectionKindEnum.values();
        return value >= 0 && value < all.length ? all[value] : pEnum.DeviceConnectionKindEnum.Serial;
    }

    /** The device kind named by its code ("PRT", "VFD", ...); unknown codes give NNO. */
    public static pEnum.DeviceKindEnum EnumFromDeviceKind(String code) {
        for (int i = 0; i < pEnum.DeviceKindLit.length; i++)
            if (isEqualsIgnoreCase(pEnum.DeviceKindLit[i], code == null ? null : code.trim()))
                return pEnum.DeviceKindEnum.values()[i];
        return pEnum.DeviceKindEnum.NNO;
    }

    // ------------------------------------------------------------------------------------------
    // Package version and files
    // ------------------------------------------------------------------------------------------

    private static PackageInfo packageInfo(Context context) {
        Context ctx = context != null ? context : psCommon.context;
        if (ctx == null) return null;
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The installed package's version code (0 when unknown). */
    public static int GetBuild(Context context) {
        PackageInfo pi = packageInfo(context);
        return pi == null ? 0 : pi.versionCode;
    }

    public static int GetBuild() {
        return GetBuild(null);
    }

    /** The installed package's version name ("" when unknown). */
    public static String GetVersion(Context context) {
        PackageInfo pi = packageInfo(context);
        return pi == null || pi.versionName == null ? "" : pi.versionName;
    }

    public static String GetVersion() {
        return GetVersion(null);
    }

    /**
     * Makes sure the program's folder on the shared storage exists (run once the storage
     * permission is granted).
     */
    public static boolean TestAndCreateInnerDirectory() {
        String path = pExternalStorage.getExternalStoragePath();
        if (path == null) path = pExternalStorage.getInternalStoragePath();
        if (path == null) return false;
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
