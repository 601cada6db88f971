/*
 * Looks up Android resources by name after inserting the "_sampos" suffix between a caller's base
 * name and extension, resolving the name in the package of the shared static psCommon.context.
 * That context must be set before any method runs, since each call goes through it. Drawable and
 * identifier lookups log a miss and return null or 0, color lookups let
 * Resources.NotFoundException escape, and boolean and dimension lookups retry without the suffix
 * before defaulting to false or 0. Two methods build fixed action bar logo names from the suffix
 * alone, with no extension.
 */
package com.zenvatix.siodroid.customize.sampos;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.psCommon;

public class cInterface {
    /**
     * Suffix used to build every resource name, for example "icon" + "_sampos" + "_small" gives
     * "icon_sampos_small".
     */
    private static String morphology = "_sampos";

    private static Drawable getDrawable(int referencia) {
        // Throws Resources.NotFoundException on an id of 0 or an unknown id, which each drawable
        // getter below catches.
        return psCommon.context.getResources().getDrawable(referencia);
    }

    @SuppressWarnings("unused")
    public static Drawable getDrawableElement(String resourceName, String resourceExtension) {
        String rName = resourceName + morphology + resourceExtension;
        Drawable myDrawable = null;
        try {
            // A missing name gives id 0 from getIdentifier, so getDrawable throws and the catch
            // leaves null as the result after logging the name.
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
            // Returns the bare id without loading the drawable; 0 signals that no drawable of the
            // suffixed name exists.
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
            // Same identifier lookup for layouts; a 0 result must not be passed to an inflater.
            res = psCommon.context.getResources().getIdentifier(rName, "layout", psCommon.context.getPackageName());
        } catch (Exception er) {
            Log.e("customize.base.getLayoutElementAsResource()", "Resource not found: " + rName);
        }
        return res;
    }

    @SuppressWarnings("unused")
    public static RelativeLayout.LayoutParams adjustSplashLiteralTopMargin(RelativeLayout.LayoutParams LP) {
        // Replaces only the top margin with 0; left, right and bottom stay, and the passed object
        // itself is modified and returned.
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
        // Unlike the boolean and dimension getters there is no retry without the suffix; a miss
        // yields id 0 and getColor throws Resources.NotFoundException.
        return getColor(psCommon.context.getResources().getIdentifier(rName, "color", psCommon.context.getPackageName()));
    }

    public static Drawable getActionBarIcon() {
        // The name has no extension part, so the drawable must be named exactly
        // "actionbarlogo_sampos".
        String rName = "actionbarlogo" + morphology;
        Drawable myDrawable = null;
        try {
            // A missing drawable makes getDrawable throw, which is caught so the caller receives
            // null instead of an exception.
            myDrawable = getDrawable(psCommon.context.getResources().getIdentifier(rName, "drawable", psCommon.context.getPackageName()));
        } catch (Exception er) {
            Log.e("GetMasterDrawable", "Resource not found: " + rName);
        }
        return myDrawable;
    }

    public static Drawable getMenuActionBarIcon() {
        // Looks up exactly "menuactionbarlogo_sampos"; as above, a miss is logged and null
        // returned.
        String rName = "menuactionbarlogo" + morphology;
        Drawable myDrawable = null;
        try {
            myDrawable = getDrawable(psCommon.context.getResources().getIdentifier(rName, "drawable", psCommon.context.getPackageName()));
        } catch (Exception er) {
            Log.e("GetMasterDrawable", "Resource not found: " + rName);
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
        // First try the suffixed name; getIdentifier returns 0 when it is absent, which selects
        // the fallback branch.
        int identificador = psCommon.context.getResources().getIdentifier(rName, "bool", psCommon.context.getPackageName());
        boolean res = false;
        if (identificador != 0)
            res = getBoolean(identificador);
        else {
            // Fallback drops the suffix, for example "show_sampos_tip" becomes "show_tip"; if that
            // is also absent the result stays false.
            rName = resourceName + resourceExtension;
            identificador = psCommon.context.getResources().getIdentifier(rName, "bool", psCommon.context.getPackageName());
            if (identificador != 0)
                res = getBoolean(identificador);
        }
        return res;
    }

    /////////DIMENSIONES//////////

    private static float getDimension(int referencia) {
        // The returned float is in pixels, already scaled by the display metrics.
        return psCommon.context.getResources().getDimension(referencia);
    }

    @SuppressWarnings("unused")
    public static float getDimensionElement(String resourceName, String resourceExtension) throws Resources.NotFoundException {
        String rName = resourceName + morphology + resourceExtension;
        // Two-step lookup mirroring getBooleanElement: suffixed name, then plain name, then 0.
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
