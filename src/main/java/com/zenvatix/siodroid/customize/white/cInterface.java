/*
 * Looks up Android resources by name after inserting the "_white" suffix between a base name and
 * an extension, resolving them in the package of the shared static psCommon.context, which must be
 * set before any call. Drawable and identifier lookups log a miss and hand back null or 0, color
 * lookups throw Resources.NotFoundException, and boolean and dimension lookups retry the
 * unsuffixed name before defaulting to false or 0. The two action bar logo getters pick between
 * two fixed drawable names depending on pBasics.isPlus8Inch().
 */
package com.zenvatix.siodroid.customize.white;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;

public class cInterface {
    /**
     * Suffix placed between base name and extension, for example "header" + "_white" + "_bg" gives
     * "header_white_bg".
     */
    private static String morphology = "_white";

    private static Drawable getDrawable(int referencia) {
        // Throws Resources.NotFoundException for id 0 or an unknown id; the drawable getters below
        // catch it and return null.
        return psCommon.context.getResources().getDrawable(referencia);
    }

    @SuppressWarnings("unused")
    public static Drawable getDrawableElement(String resourceName, String resourceExtension) {
        String rName = resourceName + morphology + resourceExtension;
        Drawable myDrawable = null;
        try {
            // When the suffixed drawable is absent, getIdentifier yields 0, getDrawable throws,
            // and the catch logs the name and keeps null.
            myDrawable = getDrawable(psCommon.context.getResources().getIdentifier(rName, "drawable", psCommon.context.getPackageName()));
        } catch (Exception er) {
            Log.e("GetMasterDrawable", "Resource not found: " + rName);
        }
        return myDrawable;
    }

    @SuppressWarnings("unused")
    public static int getDrawableElementAsResource(String resourceName, String resourceExtension) {
        String rName = resourceName + morphology + resourceExtension;
        int res = 0;
        try {
            // Only resolves the id; a 0 result means no drawable with the suffixed name exists in
            // the package.
            res = psCommon.context.getResources().getIdentifier(rName, "drawable", psCommon.context.getPackageName());
        } catch (Exception er) {
            Log.e("customize.base.getDrawableElementAsResource()", "Resource not found: " + rName);
        }
        return res;
    }

    @SuppressWarnings("unused")
    public static int getLayoutElementAsResource(String resourceName, String resourceExtension) {
        String rName = resourceName + morphology + resourceExtension;
        int res = 0;
        try {
            // Layout variant of the same identifier lookup; 0 marks a missing layout.
            res = psCommon.context.getResources().getIdentifier(rName, "layout", psCommon.context.getPackageName());
        } catch (Exception er) {
            Log.e("customize.base.getLayoutElementAsResource()", "Resource not found: " + rName);
        }
        return res;
    }

    @SuppressWarnings("unused")
    public static RelativeLayout.LayoutParams adjustSplashLiteralTopMargin(RelativeLayout.LayoutParams LP) {
        // Sets the top margin to 0 while keeping the other three; the argument is mutated and
        // returned, not copied.
        LP.setMargins(LP.leftMargin, 0, LP.rightMargin, LP.bottomMargin);
        return LP;
    }

    /////////COLORS//////////

    @SuppressWarnings("deprecation")
    private static int getColor(int referencia) {
        return psCommon.context.getResources().getColor(referencia);
    }

    @SuppressWarnings("unused")
    public static int getColorElement(String resourceName, String resourceExtension) throws Resources.NotFoundException {
        String rName = resourceName + morphology + resourceExtension;
        // A missing suffixed color is not retried without the suffix; id 0 reaches getColor, which
        // throws Resources.NotFoundException to the caller.
        return getColor(psCommon.context.getResources().getIdentifier(rName, "color", psCommon.context.getPackageName()));
    }

    public static Drawable getActionBarIcon() {
        String actionBarName = "actionbarlogo" + morphology;
        // The name is chosen by pBasics.isPlus8Inch(): true gives "actionbarlogo_white", false
        // gives "actionbarlogominus8_white".
        if (pBasics.isPlus8Inch())
            actionBarName = "actionbarlogo" + morphology;
        else
            actionBarName = "actionbarlogominus8" + morphology;

        Drawable myDrawable = null;
        try {
            // If the chosen drawable is absent, getDrawable throws and the catch returns null
            // after logging the chosen name.
            myDrawable = getDrawable(psCommon.context.getResources().getIdentifier(actionBarName, "drawable", psCommon.context.getPackageName()));
        } catch (Exception er) {
            Log.e("GetMasterDrawable", "Resource not found: " + actionBarName);
        }
        return myDrawable;
    }

    public static Drawable getMenuActionBarIcon() {
        String actionBarName;
        // Same selection for the menu logo: true gives "menuactionbarlogo_white", false gives
        // "menuactionbarlogominus8_white".
        if (pBasics.isPlus8Inch())
            actionBarName = "menuactionbarlogo" + morphology;
        else
            actionBarName = "menuactionbarlogominus8" + morphology;

        Drawable myDrawable = null;
        try {
            // Both logo names must exist as drawables, since a miss here is only logged and the
            // caller receives null.
            myDrawable = getDrawable(psCommon.context.getResources().getIdentifier(actionBarName, "drawable", psCommon.context.getPackageName()));
        } catch (Exception er) {
            Log.e("GetMasterDrawable", "Resource not found: " + actionBarName);
        }
        return myDrawable;
    }

    /////////BOOLEANOS//////////

    @SuppressWarnings("deprecation")
    private static boolean getBoolean(int referencia) {
        return psCommon.context.getResources().getBoolean(referencia);
    }

    @SuppressWarnings("unused")
    public static boolean getBooleanElement(String resourceName, String resourceExtension) throws Resources.NotFoundException {
        String rName = resourceName + morphology + resourceExtension;
        // Suffixed name is tried first; 0 from getIdentifier means absent and switches to the
        // unsuffixed name.
        int identificador = psCommon.context.getResources().getIdentifier(rName, "bool", psCommon.context.getPackageName());
        boolean res = false;
        if (identificador != 0)
            res = getBoolean(identificador);
        else {
            // Fallback without the suffix, for example "show_white_tip" becomes "show_tip"; when
            // that is missing too, false is returned.
            rName = resourceName + resourceExtension;
            identificador = psCommon.context.getResources().getIdentifier(rName, "bool", psCommon.context.getPackageName());
            if (identificador != 0)
                res = getBoolean(identificador);
        }
        return res;
    }

    /////////DIMENSIONES//////////

    private static float getDimension(int referencia) {
        // Result is in pixels, scaled by the current display metrics, and may be fractional.
        return psCommon.context.getResources().getDimension(referencia);
    }

    @SuppressWarnings("unused")
    public static float getDimensionElement(String resourceName, String resourceExtension) throws Resources.NotFoundException {
        String rName = resourceName + morphology + resourceExtension;
        // Suffixed name first, then plain name; 0 is returned when neither exists,
        // indistinguishable from a real zero dimension.
        int identificador = psCommon.context.getResources().getIdentifier(rName, "dimen", psCommon.context.getPackageName());
        float res = 0;
        if (identificador != 0)
            res = getDimension(identificador);
        else {
            rName = resourceName + resourceExtension;
            identificador = psCommon.context.getResources().getIdentifier(rName, "dimen", psCommon.context.getPackageName());
            if (identificador != 0)
                res = getDimension(identificador);
        }
        return res;
    }

}
