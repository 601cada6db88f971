/*
 * Custom keyboard key view with a main state (code, text, image) and, once AddKeyOnFill has been
 * called, an alternate fill state (altCode, altText, altImage) that setFillState switches to.
 * RedrawButton is the one render path. It places the image and text children by the button mode,
 * picks the label and its size from fillState, readable text and doubleSize, decides which child
 * is visible, and then applies the image and its padding. Setters for text, image, mode and fill
 * state redraw at once, while the alt, readable and kind setters only store values, which show on
 * the next redraw. getCode returns the code of whichever state is active.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.customize.api.cInterface;

public class gsKeyboardPanelKey extends RelativeLayout {

    /**
     * Returned by getCode whenever the key has no alternate state or fillState is false.
     */
    private String code;
    private String text;
    /**
     * Main-state picture; when null, RedrawButton hides the ImageView and shows the text view
     * instead.
     */
    private Drawable image;
    /**
     * Kept apart from the View's own enabled flag and read only through isEnabled0.
     */
    private boolean enabled0 = true;

    private gsKeyboardPanel. gsKeyboardPanelKeyButtonKindEnum buttonKind;

    /**
     * Alternate-state values, normally set together by AddKeyOnFill and used by RedrawButton and
     * getCode only while fillState is true.
     */
    private String altCode;
    private String altText;
    private Drawable altImage;
    private gsKeyboardPanel. gsKeyboardPanelKeyButtonKindEnum altButtonKind;

    /**
     * Starts as Common; setButtonColor applies the matching background drawable.
     */
    private gsKeyboardPanel. gsKeyboardPanelKeyButtonColorEnum buttonColor = gsKeyboardPanel. gsKeyboardPanelKeyButtonColorEnum.Common;


    /**
     * Column span kept for the owning panel; RedrawButton does not read it.
     */
    private int colspan = 1;


    /**
     * Chosen through setKeyboardButtonMode; decides how the image and text children are laid out
     * and which label sizes apply.
     */
    public enum gsKeyboardPanelKeyButtonMode {
        Icon,
        Text,
        IconText,
    }

    /**
     * Optional labels that, when non-null, replace text or altText in Text and IconText modes and
     * get the smaller font sizes.
     */
    private String readableText = null;
    private String readableAltText = null;

    private gsKeyboardPanelKeyButtonMode keyboardButtonMode=gsKeyboardPanelKeyButtonMode.Icon;
    /**
     * Selects main or alternate values; it can only become true after AddKeyOnFill has set
     * hasStates.
     */
    private boolean fillState = false;
    /**
     * Set only by AddKeyOnFill; until then setFillState ignores every call and getCode always
     * returns code.
     */
    private boolean hasStates = false;
    /**
     * Picks the larger font sizes; the constructor overrides this default from the screen size.
     */
    private boolean doubleSize = true;
    private boolean altEnabled = true;


    public gsKeyboardPanelKeyButtonMode getKeyboardButtonMode() { return  keyboardButtonMode; }
    /**
     * Redraws only on a real change, so setting the current mode again leaves the view untouched.
     */
    public void setKeyboardButtonMode(gsKeyboardPanelKeyButtonMode value) {
        if (keyboardButtonMode != value) {
            keyboardButtonMode = value;
            RedrawButton();
        }
    }
    /**
     * Stores only, with no redraw, so the label appears once a setter that calls RedrawButton runs
     * afterwards.
     */
    public void setReadableText(String value) {
        readableText = value;
    }
    public void setReadableAltText(String value) {
        readableAltText = value;
    }
    public String getReadableText() { return readableText ; }
    public String getReadableAltText() { return readableAltText ; }
    public void setButtonColor(gsKeyboardPanel. gsKeyboardPanelKeyButtonColorEnum value) {
        buttonColor = value;
        switch(buttonColor) {
            case Red:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    (findViewById(R.id.RelativeLayout1)).setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND,"drawablebuttonkeyboardred","")));
                } else {
                    (findViewById(R.id.RelativeLayout1)).setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND,"drawablebuttonkeyboardred","")));
                }
                break;
            case Green:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    (findViewById(R.id.RelativeLayout1)).setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND,"drawablebuttonkeyboardgreen","")));
                } else {
                    (findViewById(R.id.RelativeLayout1)).setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND,"drawablebuttonkeyboardgreen","")));
                }
                break;
            case Blue:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    (findViewById(R.id.RelativeLayout1)).setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND,"drawablebuttonkeyboardblue","")));
                } else {
                    (findViewById(R.id.RelativeLayout1)).setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND,"drawablebuttonkeyboardblue","")));
                }
                break;
            // Common uses the standard keyboard drawable, matching the field's default value.
            case Common:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    (findViewById(R.id.RelativeLayout1)).setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND,"drawablebuttonkeyboardstandard","")));
                } else {
                    (findViewById(R.id.RelativeLayout1)).setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND,"drawablebuttonkeyboardstandard","")));
                }
                break;
        }
    }
    public gsKeyboardPanel. gsKeyboardPanelKeyButtonColorEnum getButtonColor() { return this.buttonColor; }

    public int getColspan() { return colspan; }
    public void setColspan(int value) { colspan = value;    }

    public boolean getFillState() { return fillState; }
    /**
     * Ignored unless AddKeyOnFill has set hasStates, and no redraw happens when the value is
     * unchanged; a key without an alternate state stays in its main state even after
     * setFillState(true).
     */
    public void setFillState(boolean value) {
        if ((hasStates)&&(fillState!=value)) {
            fillState = value;
            RedrawButton();
        }
    }
    /**
     * Returns altCode only when the key has states and fillState is true; in every other case it
     * returns code.
     */
    public String  getCode() { if (!hasStates) { return code; } else { if (fillState) return altCode; else return code; } }

    public void setDoubleSize(boolean value) { doubleSize = value; }

    /**
     * Applies the theme's button background, then sets doubleSize from pBasics.isPlus7Inch, so
     * larger screens get the bigger font sizes. No redraw happens here; the first one comes from a
     * later setter.
     */
    public gsKeyboardPanelKey(Context context, AttributeSet attrs) {
        super(context, attrs);

        (findViewById(R.id.RelativeLayout1)).setBackgroundResource(cComponentsCommon.getMasterDrawableThemeResource("button_botonera_drawable"));

        //Ajustamos el tamaño
        if (pBasics.isPlus7Inch()) {
            this.setDoubleSize(true);
        } else {
            this.setDoubleSize(false);
        }
    }

    public void setCode(String code){
        this.code = code;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Redraws immediately, so readable text or alt values set after this call do not show until
     * the next redraw.
     */
    public void setText(String text) {
        this.text = text;
        RedrawButton();
    }

    public Drawable getImage() {
        return this.image;
    }

    /**
     * Converts density-independent pixels to physical pixels for padding; the returned value comes
     * from TypedValue.applyDimension, not from the xdpi-based figure computed first.
     */
    public int dpToPx(int dp) {

        //Lo he separado por comodidad de lectura
        //Convertimos la densidad de pixeles absoluta "dpi" a una densidad relativa.
        //Esto los hacemos a traves de los recursos. Una vez que hemos conseguido
        // el dpi relativo lo multiplicamos con el valor que queremos convertir
        // y lo dividimos entre el dpi color predeterminado

        DisplayMetrics displayMetrics =this.getContext().getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        // applyDimension multiplies by the display density and the int cast truncates; for example
        // 8 dp at density 1.5 gives 12 px.
        px = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return px;
    }


    /**
     * Redraws at once; a null image makes every mode fall back to showing the text view.
     */
    public void setImage(Drawable image) {
        this.image = image;
        RedrawButton();
    }

    public boolean isEnabled0() {
        return enabled0;
    }

    /**
     * Only stores the flag; it neither redraws nor changes the View's enabled state.
     */
    public void setEnabled0(boolean enabled0) {
        this.enabled0 = enabled0;
    }

    public gsKeyboardPanel. gsKeyboardPanelKeyButtonKindEnum getButtonKind() {
        return buttonKind;
    }

    public void setButtonKind(gsKeyboardPanel. gsKeyboardPanelKeyButtonKindEnum buttonKind) {
        this.buttonKind = buttonKind;
    }


    /**
     * Stores only; read by getCode while the key is in its fill state.
     */
    public void setAltCode(String value) {
        this.altCode = value;
    }

    public String getAltText() {
        return this.altText;
    }

    public void setAltText(String value) {
        this.altText = value;
    }


    public Drawable getAltImage() {
        return this.altImage;
    }

    public void setAltImage(Drawable value) {
        this.altImage = value;
    }

    public gsKeyboardPanel. gsKeyboardPanelKeyButtonKindEnum getAltButtonKind() {
        return altButtonKind;
    }

    public void setAltButtonKind(gsKeyboardPanel. gsKeyboardPanelKeyButtonKindEnum value) {
        this.altButtonKind = value;
    }


    /**
     * Turns the key into a two-state key by setting hasStates, so setFillState starts working, and
     * stores the alternate values. It does not redraw; the alternate state shows once
     * setFillState(true) triggers RedrawButton. Returns this so calls can be chained.
     */
    public gsKeyboardPanelKey AddKeyOnFill(String altCodigo, String altTexto, Drawable altImagen, gsKeyboardPanel. gsKeyboardPanelKeyButtonKindEnum altKind){
        this.hasStates = true;
        this.setAltCode(altCodigo);
        this.setAltText(altTexto);
        this.setAltImage(altImagen);
        this.setAltButtonKind(altKind);

        return this;
    }


    /**
     * With full true the text view fills the key, centered vertically, showing 0 to 2 lines at 0.8
     * spacing with no padding. With full false it wraps its content at the bottom with exactly two
     * lines at 0.7 spacing and 2 dp bottom padding, leaving the space above for the image in
     * IconText mode.
     */
    protected void AdjustTextView(boolean full) {
        if (full) {
            RelativeLayout.LayoutParams LP = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            LP.addRule(RelativeLayout.CENTER_VERTICAL);
            ((TextView)(findViewById(R.id.button_botonera_item_textmain))).setGravity(Gravity.CENTER);
            ((TextView)(findViewById(R.id.button_botonera_item_textmain))).setLayoutParams(LP);
            ((TextView)(findViewById(R.id.button_botonera_item_textmain))).setMaxLines(2);
            ((TextView)(findViewById(R.id.button_botonera_item_textmain))).setMinLines(0);
            ((TextView)(findViewById(R.id.button_botonera_item_textmain))).setLineSpacing(0,0.8f);
            ((TextView)(findViewById(R.id.button_botonera_item_textmain))).setPadding(0,0,0,0);
        } else {
            RelativeLayout.LayoutParams LP = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            LP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((TextView)(findViewById(R.id.button_botonera_item_textmain))).setGravity(Gravity.CENTER);
            ((TextView)(findViewById(R.id.button_botonera_item_textmain))).setLayoutParams(LP);
            ((TextView)(findViewById(R.id.button_botonera_item_textmain))).setMaxLines(2);
            ((TextView)(findViewById(R.id.button_botonera_item_textmain))).setMinLines(2);
            ((TextView)(findViewById(R.id.button_botonera_item_textmain))).setLineSpacing(0,0.7f);
            ((TextView)(findViewById(R.id.button_botonera_item_textmain))).setPadding(0,0,0,dpToPx(2));
        }
    }

    /**
     * Works in four passes: layout params by mode, label and size choice, child visibility for the
     * active state, then image and padding. Each pass looks the children up again by id, and each
     * reads fillState to choose main or alternate values.
     */
    protected void RedrawButton() {
        // Every mode branch below overwrites this starting size of 18; all sizes here are in sp.
        String TEXTO = "";
        float TEXTOSIZE = 18;
        switch (getKeyboardButtonMode()) {
            // Icon and Text stretch only their own child to fill the key; the other child keeps
            // the params it had before.
            case Icon:
                RelativeLayout.LayoutParams lpIcon = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
                (findViewById(R.id.button_botonera_item_imagemain)).setLayoutParams(lpIcon);
                ((TextView)(findViewById(R.id.button_botonera_item_textmain))).setGravity(Gravity.CENTER);
                break;
            case Text:
                RelativeLayout.LayoutParams lpText = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
                ((findViewById(R.id.button_botonera_item_textmain))).setLayoutParams(lpText);
                ((TextView)(findViewById(R.id.button_botonera_item_textmain))).setGravity(Gravity.CENTER);
                break;
            // Text is pinned to the bottom and the image to the top, above the text view, so the
            // image takes whatever height the text leaves.
            case IconText:
                RelativeLayout.LayoutParams lpText1 = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
                    lpText1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    ((findViewById(R.id.button_botonera_item_textmain))).setLayoutParams(lpText1);
                    ((TextView)(findViewById(R.id.button_botonera_item_textmain))).setGravity(Gravity.CENTER);
                RelativeLayout.LayoutParams lpIcon1 = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
                    lpIcon1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lpIcon1.addRule(RelativeLayout.ABOVE, (findViewById(R.id.button_botonera_item_textmain)).getId());
                    (findViewById(R.id.button_botonera_item_imagemain)).setLayoutParams(lpIcon1);
                break;
        }
        // Plain labels use 15 sp, or 29 sp with doubleSize; readable labels use 11 sp, or 15 sp
        // with doubleSize, except in IconText where they stay at 11 sp.
        float TEXTO_MINI = 11;
        float TEXTO_NORMAL = 15;
        float TEXTO_MAXI = 29;

        switch (getKeyboardButtonMode()) {
            case Icon:
                // Icon mode ignores readable labels; for example, with doubleSize on and fillState
                // off, text is set at 29 sp.
                if (fillState) TEXTO = getAltText() ; else TEXTO = getText();
                if (!doubleSize) TEXTOSIZE = TEXTO_NORMAL; else TEXTOSIZE = TEXTO_MAXI;
                break;
            case Text:
                // A readable label wins when set and takes the smaller size; for example, without
                // doubleSize, readableAltText shows at 11 sp where altText would show at 15 sp.
                if (fillState) {
                    if (getReadableAltText() != null) {
                        TEXTO = getReadableAltText();
                        if (!doubleSize) TEXTOSIZE = TEXTO_MINI; else TEXTOSIZE = TEXTO_NORMAL;
                    } else {
                        TEXTO = getAltText();
                        if (!doubleSize) TEXTOSIZE = TEXTO_NORMAL; else TEXTOSIZE = TEXTO_MAXI;
                    }
                } else {
                    if (getReadableText()!=null) {
                        TEXTO = getReadableText(); if (!doubleSize) TEXTOSIZE = TEXTO_MINI; else TEXTOSIZE = TEXTO_NORMAL;
                    }
                    else {
                        TEXTO = getText();if (!doubleSize) TEXTOSIZE = TEXTO_NORMAL; else TEXTOSIZE = TEXTO_MAXI;
                    }

                }
                break;
            case IconText:
                if (fillState) {
                    if (getReadableAltText() != null) {
                        TEXTO = getReadableAltText();
                        // Both branches give TEXTO_MINI, so IconText readable labels stay at 11 sp
                        // whatever the screen size.
                        if (!doubleSize) TEXTOSIZE = TEXTO_MINI; else TEXTOSIZE = TEXTO_MINI;
                    } else {
                        TEXTO = getAltText();
                        if (!doubleSize) TEXTOSIZE = TEXTO_NORMAL; else TEXTOSIZE = TEXTO_MAXI;
                    }
                } else {
                    if (getReadableText() != null) {
                        TEXTO = getReadableText();
                        if (!doubleSize) TEXTOSIZE = TEXTO_MINI; else TEXTOSIZE = TEXTO_MINI;
                    } else {
                        TEXTO = getText();
                        if (!doubleSize) TEXTOSIZE = TEXTO_NORMAL; else TEXTOSIZE = TEXTO_MAXI;
                    }
                }
                break;
        }

        // Logs the chosen size at debug level.
        Log.d("gsKeyboardPanelKey","SIZE DEL TEXTO: " + TEXTOSIZE);

        (((TextView)(findViewById(R.id.button_botonera_item_textmain)))).setText(TEXTO);
        ((TextView)(findViewById(R.id.button_botonera_item_textmain))).setSingleLine(false);
        ((TextView)(findViewById(R.id.button_botonera_item_textmain))).setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXTOSIZE);
        ((TextView)(findViewById(R.id.button_botonera_item_textmain))).setTypeface(psCommon.tf_Normal);
        ((TextView)(findViewById(R.id.button_botonera_item_textmain))).setTextColor (Color.WHITE);

        //set padding
        int NP = dpToPx(8);

        // NP, the image padding, starts at 8 dp and drops to 1 dp only when IconText shows both
        // the image and a readable label. In Icon mode the image wins whenever one exists.
        if (!fillState) {
            switch (getKeyboardButtonMode()) {
                case Icon:
                    if (getImage() != null) {
                        (((ImageView) (findViewById(R.id.button_botonera_item_imagemain)))).setVisibility(View.VISIBLE);
                        (((TextView) (findViewById(R.id.button_botonera_item_textmain)))).setVisibility(View.GONE);
                    } else {
                        (((ImageView) (findViewById(R.id.button_botonera_item_imagemain)))).setVisibility(View.GONE);
                        (((TextView) (findViewById(R.id.button_botonera_item_textmain)))).setVisibility(View.VISIBLE);
                    }
                    AdjustTextView(true);
                    break;
                // With an image, Text mode shows the image only when there is no readable label; a
                // readable label hides the image and shows the text instead.
                case Text:
                    if (getImage() != null) {
                        if (getReadableText() == null) {
                            (((ImageView) (findViewById(R.id.button_botonera_item_imagemain)))).setVisibility(View.VISIBLE);
                            (((TextView) (findViewById(R.id.button_botonera_item_textmain)))).setVisibility(View.GONE);
                        } else {
                            (((ImageView) (findViewById(R.id.button_botonera_item_imagemain)))).setVisibility(View.GONE);
                            (((TextView) (findViewById(R.id.button_botonera_item_textmain)))).setVisibility(View.VISIBLE);
                        }
                    } else {
                        (((ImageView) (findViewById(R.id.button_botonera_item_imagemain)))).setVisibility(View.GONE);
                        (((TextView) (findViewById(R.id.button_botonera_item_textmain)))).setVisibility(View.VISIBLE);
                    }
                    AdjustTextView(true);
                    break;
                // Only IconText shows both children, and only when there is an image and a
                // readable label; the text then moves to the bottom through AdjustTextView(false).
                case IconText:
                    if (getImage() != null) {
                        if (getReadableText() == null) {
                            (((ImageView) (findViewById(R.id.button_botonera_item_imagemain)))).setVisibility(View.VISIBLE);
                            (((TextView) (findViewById(R.id.button_botonera_item_textmain)))).setVisibility(View.GONE);
                            AdjustTextView(true);
                        } else {
                            (((ImageView) (findViewById(R.id.button_botonera_item_imagemain)))).setVisibility(View.VISIBLE);
                            (((TextView) (findViewById(R.id.button_botonera_item_textmain)))).setVisibility(View.VISIBLE);
                            // Shrinks image padding to 1 dp so the image has room above the
                            // two-line text.
                            NP = dpToPx(1);
                            //Ahora tenemos el texto tirado abajo de todo
                            AdjustTextView(false);
                        }
                    } else {
                        (((ImageView) (findViewById(R.id.button_botonera_item_imagemain)))).setVisibility(View.GONE);
                        (((TextView) (findViewById(R.id.button_botonera_item_textmain)))).setVisibility(View.VISIBLE);
                        //Ojo para que el texto centre bien
                        AdjustTextView(true);
                    }
                    break;
            }
        } else {
            // Same visibility rules as the main state, applied to altImage and readableAltText.
            switch (getKeyboardButtonMode()) {
                case Icon:
                    if (getAltImage() != null) {
                        (((ImageView) (findViewById(R.id.button_botonera_item_imagemain)))).setVisibility(View.VISIBLE);
                        (((TextView) (findViewById(R.id.button_botonera_item_textmain)))).setVisibility(View.GONE);
                    } else {
                        (((ImageView) (findViewById(R.id.button_botonera_item_imagemain)))).setVisibility(View.GONE);
                        (((TextView) (findViewById(R.id.button_botonera_item_textmain)))).setVisibility(View.VISIBLE);
                    }
                    AdjustTextView(true);
                    break;
                case Text:
                    if (getAltImage() != null) {
                        if (getReadableAltText() == null) {
                            (((ImageView) (findViewById(R.id.button_botonera_item_imagemain)))).setVisibility(View.VISIBLE);
                            (((TextView) (findViewById(R.id.button_botonera_item_textmain)))).setVisibility(View.GONE);
                        } else {
                            (((ImageView) (findViewById(R.id.button_botonera_item_imagemain)))).setVisibility(View.GONE);
                            (((TextView) (findViewById(R.id.button_botonera_item_textmain)))).setVisibility(View.VISIBLE);
                        }
                    } else {
                        (((ImageView) (findViewById(R.id.button_botonera_item_imagemain)))).setVisibility(View.GONE);
                        (((TextView) (findViewById(R.id.button_botonera_item_textmain)))).setVisibility(View.VISIBLE);
                    }
                    AdjustTextView(true);
                    break;
                case IconText:
                    if (getAltImage() != null) {
                        if (getReadableAltText() == null) {
                            (((ImageView) (findViewById(R.id.button_botonera_item_imagemain)))).setVisibility(View.VISIBLE);
                            (((TextView) (findViewById(R.id.button_botonera_item_textmain)))).setVisibility(View.GONE);
                            AdjustTextView(true);
                        } else {
                            (((ImageView) (findViewById(R.id.button_botonera_item_imagemain)))).setVisibility(View.VISIBLE);
                            (((TextView) (findViewById(R.id.button_botonera_item_textmain)))).setVisibility(View.VISIBLE);
                            NP = dpToPx(1);
                            //Ahora tenemos el texto tirado abajo de todo
                            AdjustTextView(false);
                        }
                    } else {
                        (((ImageView) (findViewById(R.id.button_botonera_item_imagemain)))).setVisibility(View.GONE);
                        (((TextView) (findViewById(R.id.button_botonera_item_textmain)))).setVisibility(View.VISIBLE);
                        //Ojo para que el texto centre bien
                        AdjustTextView(true);
                    }
                    break;
            }
        }

        // The drawable and padding are set only when the active state has an image. Otherwise the
        // ImageView keeps its previous drawable but was set to GONE in the pass above.
        if (!fillState) {
            if (getImage() != null) {
                (((ImageView) (findViewById(R.id.button_botonera_item_imagemain)))).setPadding (NP, NP, NP, NP);
                (((ImageView) (findViewById(R.id.button_botonera_item_imagemain)))).setImageDrawable(getImage() );
            }
        }
        else {
            if (getAltImage() != null) {
                (((ImageView) (findViewById(R.id.button_botonera_item_imagemain)))).setPadding (NP, NP, NP, NP);
                (((ImageView) (findViewById(R.id.button_botonera_item_imagemain)))).setImageDrawable(getAltImage() );
            }
        }
    }
}
