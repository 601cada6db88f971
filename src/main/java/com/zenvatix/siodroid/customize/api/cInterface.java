package com.zenvatix.siodroid.customize.api;

import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pPragma;

/**
 * Holds only static dispatch methods and no fields, so calls need no instance, no setup and no
 * particular order. Each branded cInterface is reached by its fully qualified name because all of
 * them share this class's simple name. Adding a new enum constant means adding it to each switch;
 * otherwise it lands in the default branch where one exists, and gets null from the two icon
 * methods.
 */
public class cInterface {

    /**
     * Returns a Drawable for the named element. The branded package is asked first, and base is
     * asked only when that answer is null. Example: with mode posx_market, the posx package is
     * queried; if it returns null, base is queried with the same element and context, and base's
     * answer (possibly null) is returned.
     */
    static public Drawable  getDrawableElement(pPragma.pragmaKindEnum mode, String element, String context){
        Drawable result;
        // Switching on an enum dereferences it, so a null mode throws NullPointerException here,
        // and likewise in every other method below, before any package is consulted.
        switch (mode) {
            case royal_beta:
            case royal_market:
            case royal_cli_beta:
            case royal_cli_market:
                result = com.zenvatix.siodroid.customize.royal.cInterface.getDrawableElement(element, context);
                // The null check is the fallback rule: a branded package only needs to supply the
                // drawables it overrides, and base covers everything else.
                if (result == null) result = com.zenvatix.siodroid.customize.base.cInterface.getDrawableElement(element, context);
                break;
            case common_beta:
            case common_market:
            // none is grouped with the common kinds, so a missing or unset build kind behaves
            // exactly like the common builds and reads only from base.
            case none:
                result = com.zenvatix.siodroid.customize.base.cInterface.getDrawableElement(element, context);
                if (result == null) result = com.zenvatix.siodroid.customize.base.cInterface.getDrawableElement(element, context);
                break;
            case posx_beta:
            case posx_market:
                result = com.zenvatix.siodroid.customize.posx.cInterface.getDrawableElement(element, context);
                if (result == null) result = com.zenvatix.siodroid.customize.base.cInterface.getDrawableElement(element, context);
                break;
            case sampos_beta:
            case sampos_market:
            case sampos_cashr_market:
            case sampos_cashr_beta:
            case sampos_cli_beta:
            case sampos_cli_market:
                result = com.zenvatix.siodroid.customize.sampos.cInterface.getDrawableElement(element, context);
                if (result == null) result = com.zenvatix.siodroid.customize.base.cInterface.getDrawableElement(element, context);
                break;
            // chd_market has its own branch for drawables, but the two resource-id lookups below
            // have no chd_market case, so chd builds get base ids from their default branches.
            case chd_market:
                result = com.zenvatix.siodroid.customize.chd.cInterface.getDrawableElement(element, context);
                if (result == null) result = com.zenvatix.siodroid.customize.base.cInterface.getDrawableElement(element, context);
                break;
            case hello_beta:
            case hello_market:
            case hello_cashr_market:
            case hello_cashr_beta:
            case hello_cli_beta:
            case hello_cli_market:
                result = com.zenvatix.siodroid.customize.hello.cInterface.getDrawableElement(element, context);
                if (result == null) result = com.zenvatix.siodroid.customize.base.cInterface.getDrawableElement(element, context);
                break;
            case white_beta:
            case white_market:
                result = com.zenvatix.siodroid.customize.white.cInterface.getDrawableElement(element, context);
                if (result == null) result = com.zenvatix.siodroid.customize.base.cInterface.getDrawableElement(element, context);
                break;
            // Any kind not listed above, such as a constant added to the enum later, reads
            // directly from base without a branded attempt.
            default:
                result = com.zenvatix.siodroid.customize.base.cInterface.getDrawableElement(element, context);
                break;
        }

        return result;
    }

    /**
     * Returns an int resource identifier rather than a loaded Drawable. The value 0 marks "not
     * found", matching Android's convention that 0 is never a valid resource id. Branded packages
     * are tried first and base is used on 0. The common and none kinds go straight to base,
     * because retrying there would repeat the same query.
     */
    static public int  getDrawableElementAsResource(pPragma.pragmaKindEnum mode, String element, String context){
        int result;
        switch (mode) {
            case common_beta:
            case common_market:
            case none:
                result = com.zenvatix.siodroid.customize.base.cInterface.getDrawableElementAsResource(element, context);
                break;

            case royal_beta:
            case royal_market:
            case royal_cli_beta:
            case royal_cli_market:
                result = com.zenvatix.siodroid.customize.royal.cInterface.getDrawableElementAsResource(element, context);
                // Example: with royal_beta and an element the royal package does not override,
                // royal returns 0, the condition holds, and base supplies the id. A nonzero royal
                // id is returned unchanged.
                if (result == 0) result = com.zenvatix.siodroid.customize.base.cInterface.getDrawableElementAsResource(element, context);
                break;
            case posx_beta:
            case posx_market:
                result = com.zenvatix.siodroid.customize.posx.cInterface.getDrawableElementAsResource(element, context);
                if (result == 0) result = com.zenvatix.siodroid.customize.base.cInterface.getDrawableElementAsResource(element, context);
                break;

            case sampos_beta:
            case sampos_market:
            case sampos_cashr_market:
            case sampos_cashr_beta:
            case sampos_cli_beta:
            case sampos_cli_market:
                result = com.zenvatix.siodroid.customize.sampos.cInterface.getDrawableElementAsResource(element, context);
                if (result == 0) result = com.zenvatix.siodroid.customize.base.cInterface.getDrawableElementAsResource(element, context);
                break;
            case hello_beta:
            case hello_market:
            case hello_cashr_market:
            case hello_cashr_beta:
            case hello_cli_beta:
            case hello_cli_market:
                result = com.zenvatix.siodroid.customize.hello.cInterface.getDrawableElementAsResource(element, context);
                if (result == 0) result = com.zenvatix.siodroid.customize.base.cInterface.getDrawableElementAsResource(element, context);
                break;
            case white_beta:
            case white_market:
                result = com.zenvatix.siodroid.customize.white.cInterface.getDrawableElementAsResource(element, context);
                if (result == 0) result = com.zenvatix.siodroid.customize.base.cInterface.getDrawableElementAsResource(element, context);
                break;
            // Besides unlisted kinds, this branch serves chd_market and the common kinds'
            // neighbours, so chd builds never see a chd-specific drawable id.
            default:
                result = com.zenvatix.siodroid.customize.base.cInterface.getDrawableElementAsResource(element, context);
                break;
        }

        return result;
    }

    /**
     * Returns a layout resource id, using the same 0-means-absent rule and base retry as the
     * drawable id lookup. Only posx, sampos, white, royal and hello kinds get a branded attempt;
     * every other kind, including common, none and chd_market, lands in the default branch.
     */
    static public int  getLayoutElementAsResource(pPragma.pragmaKindEnum mode, String element, String context){
        int result;
        switch (mode) {
            case posx_beta:
            case posx_market:
                result = com.zenvatix.siodroid.customize.posx.cInterface.getLayoutElementAsResource(element, context);
                if (result == 0) result = com.zenvatix.siodroid.customize.base.cInterface.getLayoutElementAsResource(element, context);
                break;

            case sampos_beta:
            case sampos_market:
            case sampos_cashr_market:
            case sampos_cashr_beta:
            case sampos_cli_beta:
            case sampos_cli_market:
                result = com.zenvatix.siodroid.customize.sampos.cInterface.getLayoutElementAsResource(element, context);
                if (result == 0) result = com.zenvatix.siodroid.customize.base.cInterface.getLayoutElementAsResource(element, context);
                break;
            case white_beta:
            case white_market:
                result = com.zenvatix.siodroid.customize.white.cInterface.getLayoutElementAsResource(element, context);
                if (result == 0) result = com.zenvatix.siodroid.customize.base.cInterface.getLayoutElementAsResource(element, context);
                break;

            case royal_beta:
            case royal_market:
            case royal_cli_beta:
            case royal_cli_market:
                result = com.zenvatix.siodroid.customize.royal.cInterface.getLayoutElementAsResource(element, context);
                if (result == 0) result = com.zenvatix.siodroid.customize.base.cInterface.getLayoutElementAsResource(element, context);
                break;
            case hello_beta:
            case hello_market:
            case hello_cashr_market:
            case hello_cashr_beta:
            case hello_cli_beta:
            case hello_cli_market:
                result = com.zenvatix.siodroid.customize.hello.cInterface.getLayoutElementAsResource(element, context);
                if (result == 0) result = com.zenvatix.siodroid.customize.base.cInterface.getLayoutElementAsResource(element, context);
                break;
            // Here the default path is the normal route for common, none and chd_market, not only
            // for unexpected kinds.
            default:
                result = com.zenvatix.siodroid.customize.base.cInterface.getLayoutElementAsResource(element, context);
                break;
        }

        return result;
    }

    /**
     * Returns a color as an int. Unlike the drawable and layout lookups, a branded result is never
     * checked, so a branded package must return a usable color for every element it is asked
     * about. Base is consulted again only when the branded call throws.
     */
    static public int getColorElement(pPragma.pragmaKindEnum mode, String element, String context){
        int result;

        // The try wraps the whole switch, so any Exception from a branded package, for example an
        // unknown element name, turns into a base lookup rather than reaching the caller.
        try {
            switch (mode) {
                case common_beta:
                case common_market:
                case none:
                    result = com.zenvatix.siodroid.customize.base.cInterface.getColorElement(element, context);
                    break;

                case royal_beta:
                case royal_market:
                case royal_cli_beta:
                case royal_cli_market:
                    result = com.zenvatix.siodroid.customize.royal.cInterface.getColorElement(element, context);
                    break;

                case posx_beta:
                case posx_market:
                    result = com.zenvatix.siodroid.customize.posx.cInterface.getColorElement(element, context);
                    break;

                case sampos_beta:

                case sampos_market:

                case sampos_cashr_market:

                case sampos_cashr_beta:

                case sampos_cli_beta:

                case sampos_cli_market:

                    result = com.zenvatix.siodroid.customize.sampos.cInterface.getColorElement(element, context);

                    break;

                case chd_market:
                    result = com.zenvatix.siodroid.customize.chd.cInterface.getColorElement(element, context);
                    break;

                case hello_beta:

                case hello_market:

                case hello_cashr_market:

                case hello_cashr_beta:

                case hello_cli_beta:

                case hello_cli_market:

                    result = com.zenvatix.siodroid.customize.hello.cInterface.getColorElement(element, context);

                    break;

                case white_beta:

                case white_market:

                    result = com.zenvatix.siodroid.customize.white.cInterface.getColorElement(element, context);

                    break;

                default:
                    result = com.zenvatix.siodroid.customize.base.cInterface.getColorElement(element, context);
                break;
            }
        }catch(Exception ex){
            // If the exception came from base itself, as in the common and none branch, base is
            // called a second time with the same arguments, and a second failure propagates out of
            // this method.
            result = com.zenvatix.siodroid.customize.base.cInterface.getColorElement(element, context);
        }
        return result;
    }

    /**
     * Lets the branded package change the layout parameters for the splash screen text and returns
     * whatever that package returns. Each kind reaches exactly one package, and no result is ever
     * checked or replaced by base, so a null from a branded package reaches the caller as is.
     */
    static public RelativeLayout.LayoutParams adjustSplashLiteralTopMargin(pPragma.pragmaKindEnum mode, RelativeLayout.LayoutParams layout){
        // The null start value is always overwritten, because every case, including default,
        // assigns result before the return.
        RelativeLayout.LayoutParams result = null;
        switch (mode) {
            case common_beta:
            case common_market:
            case none:
                result = com.zenvatix.siodroid.customize.base.cInterface.adjustSplashLiteralTopMargin(layout);
                break;
            case chd_market:
                result = com.zenvatix.siodroid.customize.chd.cInterface.adjustSplashLiteralTopMargin(layout);
                break;
            case posx_beta:
            case posx_market:
                result = com.zenvatix.siodroid.customize.posx.cInterface.adjustSplashLiteralTopMargin(layout);
                break;
            case royal_beta:
            case royal_market:
            case royal_cli_beta:
            case royal_cli_market:
                result = com.zenvatix.siodroid.customize.royal.cInterface.adjustSplashLiteralTopMargin(layout);
                break;
            case hello_beta:
            case hello_market:
            case hello_cashr_market:
            case hello_cashr_beta:
            case hello_cli_beta:
            case hello_cli_market:
                result = com.zenvatix.siodroid.customize.hello.cInterface.adjustSplashLiteralTopMargin(layout);
                break;
            case white_beta:
            case white_market:
                result = com.zenvatix.siodroid.customize.white.cInterface.adjustSplashLiteralTopMargin(layout);
                break;
            case sampos_beta:
            case sampos_market:
            case sampos_cashr_market:
            case sampos_cashr_beta:
            case sampos_cli_beta:
            case sampos_cli_market:
                result = com.zenvatix.siodroid.customize.sampos.cInterface.adjustSplashLiteralTopMargin(layout);
                break;
            default:
                result = com.zenvatix.siodroid.customize.base.cInterface.adjustSplashLiteralTopMargin(layout);
                break;
        }

        return result;
    }

    /**
     * Supplies a branded action bar icon only for the sampos, hello and white kinds. The switch
     * has no default, so every other kind, including common and none, returns null, and callers
     * must treat null as "keep the standard icon" or guard against it.
     */
    static public Drawable getActionBarIcon(pPragma.pragmaKindEnum mode) {
        Drawable result = null;
        switch (mode) {
            case sampos_beta:
            case sampos_market:
            case sampos_cashr_market:
            case sampos_cashr_beta:
            case sampos_cli_beta:
            case sampos_cli_market:
                result = com.zenvatix.siodroid.customize.sampos.cInterface.getActionBarIcon();
                break;
            case hello_beta:
            case hello_market:
            case hello_cashr_market:
            case hello_cashr_beta:
            case hello_cli_beta:
            case hello_cli_market:
                result = com.zenvatix.siodroid.customize.hello.cInterface.getActionBarIcon();
                break;
            case white_beta:
            case white_market:
                result = com.zenvatix.siodroid.customize.white.cInterface.getActionBarIcon();
                break;
        }
        // For kinds with a branch, the branded package's value is returned directly; base is never
        // asked, even when that value is null.
        return result;
    }

    /**
     * Same shape as getActionBarIcon but for the icon shown with the menu: only sampos, hello and
     * white kinds get a Drawable, and all others receive null.
     */
    static public Drawable getMenuActionBarIcon(pPragma.pragmaKindEnum mode) {
        Drawable result = null;
        switch (mode) {
            case sampos_beta:
            case sampos_market:
            case sampos_cashr_market:
            case sampos_cashr_beta:
            case sampos_cli_beta:
            case sampos_cli_market:
                result = com.zenvatix.siodroid.customize.sampos.cInterface.getMenuActionBarIcon();
                break;
            case hello_beta:
            case hello_market:
            case hello_cashr_market:
            case hello_cashr_beta:
            case hello_cli_beta:
            case hello_cli_market:
                result = com.zenvatix.siodroid.customize.hello.cInterface.getMenuActionBarIcon();
                break;
            case white_beta:
            case white_market:
                result = com.zenvatix.siodroid.customize.white.cInterface.getMenuActionBarIcon();
                break;
        }
        return result;
    }

    /**
     * Returns a branded boolean flag for the element, with no fallback: whatever the selected
     * package returns is final. common, none and unlisted kinds read from base.
     */
    static public boolean getBooleanElement(pPragma.pragmaKindEnum mode, String element, String context){
        boolean result;
        switch (mode) {
            case common_beta:
            case common_market:
            case none:
                result = com.zenvatix.siodroid.customize.base.cInterface.getBooleanElement(element, context);
                break;
            case chd_market:
                result = com.zenvatix.siodroid.customize.chd.cInterface.getBooleanElement(element, context);
                break;
            case posx_beta:
            case posx_market:
                result = com.zenvatix.siodroid.customize.posx.cInterface.getBooleanElement(element, context);
                break;
            case royal_beta:
            case royal_market:
            case royal_cli_beta:
            case royal_cli_market:
                result = com.zenvatix.siodroid.customize.royal.cInterface.getBooleanElement(element, context);
                break;
            case hello_beta:
            case hello_market:
            case hello_cashr_market:
            case hello_cashr_beta:
            case hello_cli_beta:
            case hello_cli_market:
                result = com.zenvatix.siodroid.customize.hello.cInterface.getBooleanElement(element, context);
                break;
            case white_beta:
            case white_market:
                result = com.zenvatix.siodroid.customize.white.cInterface.getBooleanElement(element, context);
                break;
            case sampos_beta:
            case sampos_market:
            case sampos_cashr_market:
            case sampos_cashr_beta:
            case sampos_cli_beta:
            case sampos_cli_market:
                result = com.zenvatix.siodroid.customize.sampos.cInterface.getBooleanElement(element, context);
                break;
            default:
                result = com.zenvatix.siodroid.customize.base.cInterface.getBooleanElement(element, context);
                break;
        }

        return result;
    }

    /**
     * Returns a branded float dimension for the element, following the same one-package-only rule
     * as getBooleanElement. No value is checked or converted here, so any unit or scaling is
     * whatever the chosen package produces.
     */
    static public float getDimensionElement(pPragma.pragmaKindEnum mode, String element, String context){
        float result;
        switch (mode) {
            case common_beta:
            case common_market:
            case none:
                result = com.zenvatix.siodroid.customize.base.cInterface.getDimensionElement(element, context);
                break;
            case chd_market:
                result = com.zenvatix.siodroid.customize.chd.cInterface.getDimensionElement(element, context);
                break;
            case posx_beta:
            case posx_market:
                result = com.zenvatix.siodroid.customize.posx.cInterface.getDimensionElement(element, context);
                break;
            case royal_beta:
            case royal_market:
            case royal_cli_beta:
            case royal_cli_market:
                result = com.zenvatix.siodroid.customize.royal.cInterface.getDimensionElement(element, context);
                break;
            case hello_beta:
            case hello_market:
            case hello_cashr_market:
            case hello_cashr_beta:
            case hello_cli_beta:
            case hello_cli_market:
                result = com.zenvatix.siodroid.customize.hello.cInterface.getDimensionElement(element, context);
                break;
            case white_beta:
            case white_market:
                result = com.zenvatix.siodroid.customize.white.cInterface.getDimensionElement(element, context);
                break;
            case sampos_beta:
            case sampos_market:
            case sampos_cashr_market:
            case sampos_cashr_beta:
            case sampos_cli_beta:
            case sampos_cli_market:
                result = com.zenvatix.siodroid.customize.sampos.cInterface.getDimensionElement(element, context);
                break;
            default:
                result = com.zenvatix.siodroid.customize.base.cInterface.getDimensionElement(element, context);
                break;
        }

        return result;
    }
}
