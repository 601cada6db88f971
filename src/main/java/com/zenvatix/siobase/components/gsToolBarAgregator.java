/*
 * Shows a floating action button in the bottom-right corner of a RelativeLayout for a list of
 * gsAction entries, and relays options-menu creation to registered toolbars. ShowFloatingAction
 * supplies the layout, creates the button once and registers each action a single time. A click
 * runs a lone action directly or toggles a stacked submenu with one button and label per action.
 * fmElements is non-null exactly while that submenu is open. UpgradeMenu installs OMC as the
 * static gsToolBarInterface listener, so every toolbar added through AddToolBarNotifier receives
 * the Menu.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pUnits;
import com.zenvatix.siobase.persistence.gsAction;

import java.util.ArrayList;

public class gsToolBarAgregator extends gsEditBaseControl {

    /**
     * Kept in registration order; the first entry decides the main button's image.
     */
    protected ArrayList<gsAction> ACTIONS = new ArrayList<gsAction>();
    protected FloatingActionButton FAB = null;
    protected RelativeLayout MAIN_LAYOUT = null;
    /**
     * Set by ShowSubMenu and reset to null by HideSubMenu; the main click handler reads it to know
     * whether to open or close the submenu.
     */
    ArrayList<FloatingMenuElement> fmElements = null;

    public gsToolBarAgregator(Context context) {
        super(context);
    }

    /**
     * This control holds no value: SetValue ignores its argument and GetValue returns null.
     */
    @Override
    public void SetValue(Object Valor) {

    }

    @Override
    public Object GetValue() {
        return null;
    }

    /**
     * An Insert action always gets the add icon. A String resource is resolved through
     * cComponentsCommon.getDrawable, and any other resource is cast to Drawable.
     */
    private void UpgradeFABButtonImage(FloatingActionButton FAMB, gsAction ACTION){

        if ((FAMB == null) || (ACTION == null))
            return;

        if (ACTION.getAction() == pEnum.ToolBarAction.Insert)
            FAMB.setImageResource(R.drawable.ic_add_white_48dp);
        else if (ACTION.getBitmapResource() instanceof String)
            FAMB.setImageDrawable(cComponentsCommon.getDrawable((String) ACTION.getBitmapResource()));
        else {

            FAMB.setImageDrawable((Drawable) ACTION.getBitmapResource());
        }

    }

    /**
     * The button is created and added to MAIN_LAYOUT only on the first call; later calls only show
     * it. MAIN_LAYOUT must therefore be set before the first call, or the button is never
     * attached.
     */
    protected void InternalCreate(){

        if (FAB == null) {

            FAB = new FloatingActionButton(theContext);
            FAB.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if ((ACTIONS != null) && (ACTIONS.size() > 0)) {

                                // A single action runs straight away, with no submenu.
                                if (ACTIONS.size() == 1)
                                    ACTIONS.get(0).DoAction(ACTIONS.get(0));
                                else {

                                    if (fmElements == null)
                                        ShowSubMenu();
                                    else
                                        HideSubMenu();
                                }

                            }

                        }
                    });

            // setElevation is only available from API 21 (LOLLIPOP).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                FAB.setElevation(4);

            RelativeLayout.LayoutParams LParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Margins are given in dp and converted to pixels: 24 dp normally, or 32 dp when
            // pBasics.isPlus8Inch() is true.
            if (!pBasics.isPlus8Inch())
                LParams.setMargins(pUnits.getPixelValue(24), pUnits.getPixelValue(24), pUnits.getPixelValue(24), pUnits.getPixelValue(24));
            else
                LParams.setMargins(pUnits.getPixelValue(32), pUnits.getPixelValue(32), pUnits.getPixelValue(32), pUnits.getPixelValue(32));
            LParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            LParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            FAB.setLayoutParams(LParams);

            if (MAIN_LAYOUT != null)
                MAIN_LAYOUT.addView(FAB);
            FAB.show();

        }
        else {

            FAB.show();

        }

    }

    /**
     * Adds one mini button and one caption label per action, stacked upward above the main button,
     * and records each pair in fmElements so HideSubMenu can remove them.
     */
    protected void ShowSubMenu() {


        fmElements = new ArrayList<FloatingMenuElement>();
        LayoutInflater.from(theContext);

        // Extra bottom margin added for each entry; it grows by 70 dp per action. On the smaller
        // layout the buttons sit 94, 164 and 234 dp from the bottom, and their labels 100, 170 and
        // 240 dp.
        int iResta = 0;
        for (final gsAction ACTION : ACTIONS) {

            FloatingActionButton FAMB = new FloatingActionButton(theContext);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                FAMB.setElevation(4);

            // The tag carries the action so the click handler can retrieve it from the clicked
            // view.
            FAMB.setTag(ACTION);
            RelativeLayout.LayoutParams LParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (! pBasics.isPlus8Inch())
                LParams1.setMargins(pUnits.getPixelValue(124), pUnits.getPixelValue(124), pUnits.getPixelValue(24), pUnits.getPixelValue(94) + iResta);
            else
                LParams1.setMargins(pUnits.getPixelValue(132), pUnits.getPixelValue(132), pUnits.getPixelValue(32), pUnits.getPixelValue(104) + iResta);
            LParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            LParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            FAMB.setCompatElevation(4);
            FAMB.setRippleColor(0xFF0D47A1);
            FAMB.setBackgroundTintList(ColorStateList.valueOf(0xFF1976D2));
            // A disabled action still gets its views, but they are GONE. Since iResta still
            // advances, its 70 dp slot stays empty in the stack.
            if (! ACTION.getIsEnabled()) {
                FAMB.setEnabled(false);
                FAMB.setVisibility(View.GONE);
            }
            FAMB.setLayoutParams(LParams1);
            FAMB.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The submenu is closed before the action runs.
                            HideSubMenu();
                            final gsAction GSAC = (gsAction) v.getTag();

                            if (GSAC != null)
                                GSAC.DoAction(GSAC);
                        }
                    });

            UpgradeFABButtonImage(FAMB, ACTION);
            if (MAIN_LAYOUT != null)
                MAIN_LAYOUT.addView(FAMB);


            TextView TV = new TextView(theContext);
            // The label is 44 dp tall. Its larger right margin (98 or 106 dp) puts it to the left
            // of its button.
            RelativeLayout.LayoutParams LParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, pUnits.getPixelValue(44));
            if (! pBasics.isPlus8Inch())
                LParams2.setMargins(pUnits.getPixelValue(124), pUnits.getPixelValue(124), pUnits.getPixelValue(98), pUnits.getPixelValue(100) + iResta);
            else
                LParams2.setMargins(pUnits.getPixelValue(132), pUnits.getPixelValue(132), pUnits.getPixelValue(106), pUnits.getPixelValue(110) + iResta);
            LParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            LParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            TV.setBackgroundResource(R.drawable.btn_siodroid_greydark_2);
            TV.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            TV.setLayoutParams(LParams2);
            TV.setText(ACTION.getCaption());
            TV.setTextColor(0xFFFFFFFF);

            if (! ACTION.getIsEnabled()) {
                TV.setEnabled(false);
                TV.setVisibility(View.GONE);
            }

            if (MAIN_LAYOUT != null)
                MAIN_LAYOUT.addView(TV);

            iResta += pUnits.getPixelValue(70);

            FloatingMenuElement FME = new FloatingMenuElement();
            FME.faButton = FAMB;
            FME.faLabel = TV;
            fmElements.add(FME);

        }
    }

    /**
     * Removes every submenu view from the layout and sets fmElements to null. fmElements must be
     * non-null on entry; both shown callers only call it while the submenu is open.
     */
    protected void HideSubMenu(){

        for (FloatingMenuElement FME : fmElements) {

            if (MAIN_LAYOUT != null) {
                MAIN_LAYOUT.removeView(FME.faButton);
                MAIN_LAYOUT.removeView(FME.faLabel);
            }
            FME.faLabel = null;
            FME.faButton = null;
        }
        fmElements.clear();
        fmElements = null;

    }

    class FloatingMenuElement {
        FloatingActionButton faButton;
        TextView faLabel;
    }

    /**
     * Actions are compared by identity. Registering the same instance again returns early, after
     * the button has been shown but without refreshing its image.
     */
    public void ShowFloatingAction(RelativeLayout MAIN_LAYOUT, gsAction ACTION) {

        this.MAIN_LAYOUT = MAIN_LAYOUT;
        InternalCreate();

        for (gsAction gsa : ACTIONS) {

            if (gsa == ACTION)
                return;
        }

        ACTIONS.add(ACTION);
        UpgradeFABImage();

    }

    /**
     * Removing the last action hides the button; otherwise the image is refreshed from the new
     * first action.
     */
    public void RemoveFloatingAction(gsAction ACTION) {

        if (ACTIONS != null) {

            ACTIONS.remove(ACTION);

            if (ACTIONS.size() <= 0) {

                if (FAB != null)
                    FAB.hide();
            }
            else
                UpgradeFABImage();
        }

    }

    /**
     * The button stays visible while any action is enabled, and its image always follows
     * ACTIONS.get(0), even when that first action is disabled.
     */
    private void UpgradeFABImage(){

        if ((FAB != null) && (ACTIONS != null) && (ACTIONS.size() > 0)) {

            if (someActionsEnabled()) {

                FAB.show();

                if (ACTIONS.get(0).getAction() == pEnum.ToolBarAction.Insert)
                    FAB.setImageResource(R.drawable.ic_add_white_48dp);
                else if (ACTIONS.get(0).getBitmapResource() instanceof String)
                    FAB.setImageDrawable(cComponentsCommon.getDrawable((String) ACTIONS.get(0).getBitmapResource()));
                else
                    FAB.setImageDrawable((Drawable) ACTIONS.get(0).getBitmapResource());
            }
            else {

                FAB.hide();
            }

        }

    }

    /**
     * Returns true if at least one action is enabled; false for an empty or null list.
     */
    protected boolean someActionsEnabled(){

        boolean result = false;

        if (ACTIONS != null) {

            for(gsAction gsA: ACTIONS){

                if (gsA.getIsEnabled())
                    result = true;
            }

        }

        return result;
    }

    /**
     * Posts to a Handler bound to the calling thread's Looper. The Runnable replaces any listener
     * already installed in gsToolBarInterface with OMC, then asks the activity to rebuild its
     * options menu.
     */
    public void UpgradeMenu(final AppCompatActivity ActivityForm){

        final Handler uiHandler = new Handler();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                gsToolBarInterface.setOnMenuCreated(OMC);

                if (ActivityForm != null)
                    ActivityForm.supportInvalidateOptionsMenu();
            }
        });
    }

    /**
     * Forwards the Menu to each registered toolbar's own OMC, in registration order.
     */
    public gsToolBarInterface.OnMenuCreated OMC = new gsToolBarInterface.OnMenuCreated(){

        @Override
        public void MenuCreatedEvent(Menu MM) {

            for (gsToolBar tb : ToolBars)
                tb.OMC.MenuCreatedEvent(MM);
        }
    } ;

    /**
     * Toolbars notified by OMC; adding the same toolbar twice makes it receive the Menu twice.
     */
    ArrayList<gsToolBar> ToolBars = new ArrayList<gsToolBar>();

    public void AddToolBarNotifier(gsToolBar tb){

        ToolBars.add(tb);
    }

    public void RemoveToolbarNotifier(gsToolBar tb){
        ToolBars.remove(tb);
    }
}
