/*
 * Resolves Android resources by name by inserting the "_royal" suffix between a base name and an
 * extension, then looking the result up in the package of psCommon.context. Every public method
 * builds the name the same way and reads the shared static psCommon.context, so that field must be
 * set before any call or a NullPointerException follows. Failure handling differs by resource
 * kind: drawables and raw identifiers log and yield null or 0, colors throw to the caller, and
 * booleans and dimensions retry the unsuffixed name before falling back to false or 0.
 */
package com.zenvatix.siodroid.customize.royal;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.psCommon;

public class cInterface {
    /**
     * Suffix placed between base name and extension in every lookup, for example "button" +
     * "_royal" + "_bg" gives "button_royal_bg".
     */
    private static String morphology = "_royal";

    /**
     * Throws Resources.NotFoundException for an id of 0 or an unknown id; getDrawableElement
     * relies on that to reach its catch.
     */
    private static Drawable getDrawable(int referencia) {
        return psCommon.context.getResources().getDrawable(referencia);
    }

    @SuppressWarnings("unused")
    public static Drawable getDrawableElement(String resourceName, String resourceExtension) {
        String rName = resourceName + morphology + resourceExtension;
        Drawable myDrawable = null;
        try {
            // getIdentifier returns 0 when no drawable has this name, so getDrawable throws, the
            // catch logs the name, and null is returned.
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
            // Only the id is looked up and nothing is loaded; a result of 0 means no drawable of
            // that name exists, and callers must check for it before use.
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
            // Same lookup in the layout type; 0 comes back when the suffixed layout is absent.
            res = psCommon.context.getResources().getIdentifier(rName, "layout", psCommon.context.getPackageName());
        } catch (Exception er) {
            Log.e("customize.base.getLayoutElementAsResource()", "Resource not found: " + rName);
        }
        return res;
    }

    @SuppressWarnings("unused")
    public static RelativeLayout.LayoutParams adjustSplashLiteralTopMargin(RelativeLayout.LayoutParams LP) {
        // Only the top margin is forced to 0, the other three are kept, and the same object is
        // changed in place and returned.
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
        // No fallback here: a missing suffixed color makes getIdentifier return 0, and getColor
        // then throws Resources.NotFoundException to the caller.
        return getColor(psCommon.context.getResources().getIdentifier(rName, "color", psCommon.context.getPackageName()));
    }

    /////////BOOLEANOS//////////

    @SuppressWarnings("deprecation")
    private static boolean getBoolean(int referencia) {
        return psCommon.context.getResources().getBoolean(referencia);
    }

    @SuppressWarnings("unused")
    public static boolean getBooleanElement(String resourceName, String resourceExtension) throws Resources.NotFoundException {
        String rName = resourceName + morphology + resourceExtension;
        int identificador = psCommon.context.getResources().getIdentifier(rName, "bool", psCommon.context.getPackageName());
        boolean res = false;
        // The suffixed name wins; if absent, the plain name is tried, for example "flag_royal_on"
        // then "flag_on", and false is returned when neither exists.
        if (identificador != 0)
            res = getBoolean(identificador);
        else {
            rName = resourceName + resourceExtension;
            identificador = psCommon.context.getResources().getIdentifier(rName, "bool", psCommon.context.getPackageName());
            if (identificador != 0)
                res = getBoolean(identificador);
        }
        return res;
    }

    /////////DIMENSIONES//////////

    private static float getDimension(int referencia) {
        // getDimension converts the stored value to pixels using the current display metrics, so
        // the float may be fractional.
        return psCommon.context.getResources().getDimension(referencia);
    }

    @SuppressWarnings("unused")
    public static float getDimensionElement(String resourceName, String resourceExtension) throws Resources.NotFoundException {
        String rName = resourceName + morphology + resourceExtension;
        int identificador = psCommon.context.getResources().getIdentifier(rName, "dimen", psCommon.context.getPackageName());
        float res = 0;
        // Same two-step lookup as getBooleanElement; 0 is returned when neither name exists, which
        // callers cannot tell apart from a dimension really set to 0.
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
