/*
 * gsActionBar shows a list of gsAction objects in one of three forms, picked by actionBarKind: a
 * PopupMenu on the parent view (Floating), a hand-placed PopupWindow holding a ListView
 * (Windowed), or items in the activity's options menu (Anchored). Callers add actions with
 * AddAction, call CreateVisualComponent, then Show and later Hide. For Floating and Windowed, Show
 * and Hide use the popup that CreateVisualComponent built, so that call must come first. Every
 * menu item id is the action's position in Actions, and click handlers use that id to find the
 * action again. Showing a popup can swap the parent's background to SelectedBackground, and the
 * dismiss listeners restore the saved background and padding.
 */
package com.zenvatix.siobase.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.persistence.gsAction;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class gsActionBar {

    /**
     * Inflates and builds the popups. ConstructMenu casts it to AppCompatActivity, so for the
     * Anchored kind it must be one.
     */
    private Context theContext;

    public gsActionBar(Context theContext) {
        this.theContext = theContext;
    }

    /**
     * Picks the branch that CreateVisualComponent, Show and Hide take. The default is Floating.
     */
    private gsActionBarKindEnum actionBarKind = gsActionBarKindEnum.Floating;
    public gsActionBarKindEnum getActionBarKind() {
        return actionBarKind;
    }
    public void setActionBarKind(gsActionBarKindEnum actionBarKind) {
        this.actionBarKind = actionBarKind;
    }

    /**
     * Anchors both popups and is the view whose background and padding are swapped. The Floating
     * and Windowed paths call methods on it, so it must be set before CreateVisualComponent.
     */
    private View parentView = null;
    public void setParentView(View value){
        parentView=value;
    }
    public View getParentView() {
        return parentView;
    }

    /**
     * Added to the computed x position only in ShowWindowed, after all fit checks, so it shifts
     * the popup without changing which side is chosen.
     */
    private int horizontalOffset = 0;
    public void setHorizontalOffset(int value){
        horizontalOffset = value;
    }

    /**
     * Added to the computed y position only in ShowWindowed, after the above-or-below decision.
     */
    private int verticalOffset = 0;
    public void setVerticalOffset(int value){
        verticalOffset=value;
    }

    /**
     * For Floating it picks the PopupMenu gravity. For Windowed it picks which edge of the area
     * the popup lines up with in ShowWindowed.
     */
    private gsActionBarHorizontalAlign horizontalAlign = gsActionBarHorizontalAlign.Left;
    public void setHorizontalAlign(gsActionBarHorizontalAlign value){
        this.horizontalAlign=value;
    }

    /**
     * When set, ShowWindowed shifts the parent's window position by its left and top and uses its
     * width and height in place of the parent's.
     */
    private Rect insideRect = null;
    public void setInsideRect(Rect value){
        insideRect = value;
    }

    /**
     * When false, ShowWindowed adds the area's width to the x position, so the popup sits beside
     * the area rather than over it.
     */
    private boolean overrideHorizontal = true;
    public void setOverrideHorizontal(boolean value){
        overrideHorizontal = value;
    }

    /**
     * When false, ShowWindowed adds the area's height to the y position, so the popup clears the
     * area vertically.
     */
    private boolean overrideVertical = true;
    public void setOverrideVertical(boolean value){
        overrideVertical = value;
    }

    private gsActionBarAdapter adapter = null;
    public gsActionBarAdapter getAdapter(){
        return adapter;
    }

    /**
     * Only the Floating and Windowed kinds build anything here. The Anchored menu is built when
     * Show is called.
     */
    public void CreateVisualComponent(){
        switch (getActionBarKind()){
            case Floating: {
                CreateVisualComponentFloating();
                break;
            }
            case Anchored: {
                CreateVisualComponentAnchored();
                break;
            }
            case Windowed:{
                CreateVisualComponentWindowed();
                break;
            }
        }
    }

    private void CreateVisualComponentAnchored(){

    }





    /**
     * Notified before DoAction in the Floating and Windowed click paths. The Anchored menu click
     * and OICL call DoAction without notifying it.
     */
    protected OnActionItemClickListener actionItemClickListener;

    public interface OnActionItemClickListener {
        void onItemClick(gsAction item);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener event) {
        this.actionItemClickListener = event;
    }

    public void fireOnActionItemClickListener(gsAction item) {
        if (actionItemClickListener != null) {
            actionItemClickListener.onItemClick(item);
        }
    }


    /**
     * Stays null until CreateVisualComponentFloating runs. ShowFloating and HideFloating call
     * methods on it.
     */
    PopupMenu popupMenu=null;
    /**
     * Builds the PopupMenu with a gravity matching horizontalAlign and adds one item per action in
     * group 1, using its index in Actions as both id and order.
     */
    private void CreateVisualComponentFloating(){
        int[] xy;
        xy = new int[2];
        getParentView().getLocationInWindow(xy);

        switch (horizontalAlign){
            case Left: {
                popupMenu = new PopupMenu(theContext, getParentView());
                break;
            }
            case Center:{
                popupMenu = new PopupMenu(theContext, getParentView(), Gravity.CENTER);
                break;
            }
            case Right: {
                popupMenu = new PopupMenu(theContext, getParentView(), Gravity.RIGHT);
                break;
            }
        }

        // The item id is the index into Actions. A disabled action is ignored even if its menu
        // item was clicked.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(android.view.MenuItem item) {
                if (item != null) {
                    int i=item.getItemId();
                    gsAction ACT = Actions.get(i);
                    if (ACT!=null && ACT.getIsEnabled()) {
                        fireOnActionItemClickListener(ACT);
                        ACT.DoAction(ACT);
                    }
                }

                return false;
            }
        });

        // setBackground exists only from API 16 (JELLY_BEAN), so older devices fall back to
        // setBackgroundDrawable.
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu arg0) {
                if (SelectedBackground!=null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getParentView().setBackground(parentBackground);
                    } else {
                        getParentView().setBackgroundDrawable(parentBackground);
                    }
                    getParentView().setPadding(parentLeftPadding, parentTopPadding, parentRightPadding, parentBottomPadding);
                }
            }
        });

        // indexOf returns the first matching position, so an action added twice gives both items
        // the same id.
        for (gsAction ACT:Actions)
        {
            MenuItem MI = popupMenu.getMenu().add(1, Actions.indexOf(ACT),Actions.indexOf(ACT),ACT.getCaption());
            MI.setEnabled(ACT.getIsEnabled());
            // A String resource is looked up through getMasterDrawable. Any other value is cast to
            // Drawable, so a non-null object of another type throws ClassCastException.
            if (ACT.getBitmapResource() instanceof String) {
                MI.setIcon(cComponentsCommon.getMasterDrawable((String) ACT.getBitmapResource()));
            }else{
                MI.setIcon((Drawable)ACT.getBitmapResource());
            }
        }

    }



    /**
     * Builds a white PopupWindow holding a ListView of actions. Its width comes from the widest
     * caption, and its height wraps the list.
     */
    private void CreateVisualComponentWindowed(){
        int[] xy = new int[2];
        getParentView().getLocationInWindow(xy);

        popupWindow = new PopupWindow(theContext);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (SelectedBackground != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getParentView().setBackground(parentBackground);
                    } else {
                        getParentView().setBackgroundDrawable(parentBackground);
                    }
                    getParentView().setPadding(parentLeftPadding, parentTopPadding, parentRightPadding, parentBottomPadding);
                }
            }
        });

        // Get layout inflater
        LayoutInflater layoutInflater
                = (LayoutInflater) theContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // inflate the custom popup layout
        final View layout1 = layoutInflater.inflate(R.layout.actionbar_windowed_menu, null);

        // Holds the widest caption in pixels. With no actions it stays 0 and the popup is just the
        // icon allowance wide.
        int iSize=0;
        for (gsAction ACT:Actions){
            Rect bounds = new Rect();
            TextView textView = new TextView(theContext);
            // Captions are measured at 16dp, and a fresh
            // TextView is created for each action only to get its Paint.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            Paint textPaint = textView.getPaint();
            textPaint.getTextBounds(ACT.getCaption(), 0, ACT.getCaption().length(), bounds);
            if (bounds.width()>iSize){
                iSize=bounds.width();
            }

        }

        // Popup width: widest caption plus room for the icon
        int iSIZEITEM=pBasics.DPtoPixels(80);
        // For example, captions measuring 120 and 200 pixels, with DPtoPixels(80) returning 240,
        // give a width of 200 + 240 = 440.
        iSize+=iSIZEITEM;
        popupWindow.setContentView(layout1);

        // Set the popup size
        popupWindow.setWidth(iSize);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Make the popup window focusable
        popupWindow.setFocusable(true);

        // The adapter receives the same Actions list object, so row positions match indexes in
        // Actions.
        final WindowedAdapter WA = new WindowedAdapter(theContext, Actions);

        ListView LV = (ListView) layout1.findViewById(R.id.lv_testpop);
        LV.setDivider(null);
        LV.setDividerHeight(0);
        LV.setAdapter(WA);
        // Add the click listener for each ListView items
        LV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // WindowedAdapter does not override isEnabled, so the ListView still delivers
                // clicks on disabled rows. This check is what ignores them.
                gsAction ACT = (gsAction) WA.getItem(arg2);
                if (ACT!=null && ACT.getIsEnabled()){
                    fireOnActionItemClickListener(ACT);
                    ACT.DoAction(ACT);
                }
            }
        });

        // setElevation exists only from API 21 (LOLLIPOP), so earlier devices get the popup
        // without elevation.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(20);
        }
    }




    private GridView component;
    AdapterView.OnItemClickListener OICL=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            gsAction ACTION=(gsAction)component.getItemAtPosition(position);
            if (ACTION!=null){
                if(ACTION.getIsEnabled()){
                    ACTION.DoAction(ACTION);
                }
            }
        }
    };

    /**
     * The activity's options menu. UpdateMenu and Dispose do nothing until a caller assigns it.
     */
    public Menu ActivityMenu=null;

    /**
     * Grid adapter over a list of actions. Each cell is freshly inflated from toolbar_item_little
     * at height RESOLVEDHEIGHT, and disabled actions are faded to 0.3 alpha.
     */
    public class gsActionBarAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<gsAction> theActions;

        public gsActionBarAdapter(Context context,ArrayList<gsAction> theActions ) {
            this.mContext = context;
            this.theActions=theActions;
        }

        public int getCount() {
            return theActions.size();
        }

        /**
         * The exception from an out-of-range position is swallowed, so such a position returns
         * null instead of throwing.
         */
        public Object getItem(int position) {
            Object o = null;
            try {
                o = theActions.get(position);
            } catch (Exception e) { }
            return o;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * True on API 11 (HONEYCOMB) and above.
         */
        public Boolean IsHoneycomb(){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                return false;
            } else {
                return true;
            }
        }

        @SuppressLint({"NewApi", "NewApi"})
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View grid = infalInflater.inflate(R.layout.toolbar_item_little, parent, false);

            grid.setPadding(0, 0, 0, 0);

            // The parent is cast to GridView, so using this adapter with another AdapterView
            // throws ClassCastException.
            GridView TT = (GridView) parent;
            int iMid = TT.getWidth() / theActions.size();

            grid.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, RESOLVEDHEIGHT));

            gsAction thisAction = theActions.get(position);

            // String resources get the suffix "_low" and go through getDrawable, unlike the
            // popups, which use getMasterDrawable.
            if (thisAction.getBitmapResource() != null) {
                ImageView i = (ImageView) grid.findViewById(R.id.toolbar_item_image);
                if (thisAction.getBitmapResource() instanceof String) {
                    i.setImageDrawable(cComponentsCommon.getDrawable((String) thisAction.getBitmapResource() + "_low"));
                } else {
                    i.setImageDrawable((Drawable) thisAction.getBitmapResource());
                }
            }

            // When pBasics.isPlus30() is false, an instant AlphaAnimation that keeps its end state
            // holds the alpha. Otherwise View.setAlpha sets it directly.
            if (thisAction.getIsEnabled()) {
                if (!pBasics.isPlus30()){
                    AlphaAnimation alpha = new AlphaAnimation(1F, 1F);
                    alpha.setDuration(0); // Make animation instant
                    alpha.setFillAfter(true); // Tell it to persist after the animation ends
                    grid.startAnimation(alpha);
                }else{
                    grid.setAlpha(1f);
                }
            } else {
                if (!pBasics.isPlus30()){
                    AlphaAnimation alpha = new AlphaAnimation(0.3F, 0.3F);
                    alpha.setDuration(0); // Make animation instant
                    alpha.setFillAfter(true); // Tell it to persist after the animation ends
                    grid.startAnimation(alpha);
                }else{
                    grid.setAlpha(0.3f);
                }
            }

            return grid;
        }

        /**
         * Returning false makes the AdapterView ask isEnabled for each position, so disabled
         * actions cannot be selected in the grid.
         */
        @Override
        public boolean areAllItemsEnabled()
        {
            return false;
        }

        @Override
        public boolean isEnabled(int position)
        {
            // An out-of-range position falls through the swallowed exception and counts as
            // disabled.
            boolean isEnabled = false;
            try {
                isEnabled = theActions.get(position).getIsEnabled();
            } catch (Exception e) {
            }
            return isEnabled;
        }

    }
    /**
     * The single ordered list of actions. A position in it is the menu item id in every form of
     * the bar.
     */
    private ArrayList<gsAction> Actions = new ArrayList<gsAction>();
    /**
     * Appends the action, asks a set adapter to rebuild, and subscribes to enabled changes so
     * UpdateMenu keeps the options menu in step. It returns the same action so the caller can keep
     * configuring it.
     */
    public gsAction AddAction(gsAction gsA){
        Actions.add(gsA);
        if (adapter!=null){
            adapter.notifyDataSetInvalidated();
        }
        gsA.addOnActionListener(new gsAction.OnActionListener() {
            @Override
            public void onDoAction(gsAction action, String datasourceid, String codigo) {

            }

            @Override
            public void onChangeEnabled(gsAction action) {
                UpdateMenu();
            }

        });
        return gsA;
    }

    /**
     * Used by gsActionBarAdapter as the height of each grid cell. The default is 0 until a caller
     * sets it.
     */
    public int RESOLVEDHEIGHT = 0;
    public int RESOLVEDELEMENTWIDTH = 0;
    public int HORIZONTALSEPARATION = 3;

    /**
     * Floating and Windowed show the popup made by CreateVisualComponent. Calling Show first
     * leaves popupMenu or popupWindow null.
     */
    public void Show(){
        switch (getActionBarKind()){
            case Anchored: {
                ShowAnchored();
                break;
            }
            case Floating:{
                ShowFloating();
                break;
            }
            case Windowed: {
                ShowWindowed();
                break;
            }
        }
    }

    /**
     * Registers the menu-building callback, then copies the current enabled states into any items
     * already present.
     */
    private void ShowAnchored(){
        ConstructMenu(ActivityMenu);
        UpdateMenu();
    }

    /**
     * Holds the parent's own background and padding, written by ShowFloating and ShowWindowed and
     * read back by both dismiss listeners.
     */
    private Drawable parentBackground=null;
    /**
     * Drawn behind the parent while a popup is open. Null means the parent is left untouched and
     * nothing is restored.
     */
    public Drawable SelectedBackground=null;
    private int parentTopPadding;
    private int parentLeftPadding;
    private int parentRightPadding;
    private int parentBottomPadding;

    private void ShowFloating(){

        int[] xy;
        xy = new int[2];
        getParentView().getLocationInWindow(xy);

        Rect r = new Rect(xy[0], xy[1], xy[0] + getParentView().getWidth(), xy[1]
                + getParentView().getHeight());

        Rect RR=new Rect();
        RR.left=getParentView().getLeft();
        RR.top=getParentView().getTop();
        RR.bottom=getParentView().getTop()+getParentView().getHeight();
        RR.right=getParentView().getLeft()+getParentView().getWidth();

        // Saved before the menu appears and before any swap, so the dismiss listener restores the
        // parent's real appearance.
        parentBackground=getParentView().getBackground();
        parentTopPadding=getParentView().getPaddingTop();
        parentLeftPadding=getParentView().getPaddingLeft();
        parentRightPadding=getParentView().getPaddingRight();
        parentBottomPadding=getParentView().getPaddingBottom();

        Object menuHelper=null;
        try {
            Field fMenuHelper;
            // PopupMenu keeps its helper in a private field, so icons can only be forced on
            // through reflection. If the field or the method cannot be reached, the menu is shown
            // without icons and the method returns early: the parent's background and padding are
            // then not swapped.
            fMenuHelper = PopupMenu.class.getDeclaredField("mPopup");
            fMenuHelper.setAccessible(true);
            menuHelper = fMenuHelper.get(popupMenu);
            Class[] argTypes = new Class[] { boolean.class };
            menuHelper.getClass().getDeclaredMethod("setForceShowIcon", argTypes).invoke(menuHelper, true);
        } catch (Exception e1) {
            try {
                popupMenu.show();
                return;
            }catch (Exception se){
                return;
            }
        }

        // Reached only after setForceShowIcon succeeded. The catch path above has already shown
        // the menu and returned.
        try {
            popupMenu.show();
        } catch (Exception se) {
            return;
        }

        // Reaches the helper's list popup, reads its width, sets the negative of it as the
        // horizontal offset and shows it again. A width of 300 gives an offset of -300. Any
        // failure is swallowed, and the menu stays where PopupMenu placed it.
        try {
            Field fListPopup = menuHelper.getClass().getDeclaredField("mPopup");
            fListPopup.setAccessible(true);
            Object listPopup = fListPopup.get(menuHelper);
            Class[] argTypes = new Class[] { int.class};
            Class listPopupClass = listPopup.getClass();
            int width = ((Integer) listPopupClass.getDeclaredMethod("getWidth").invoke(listPopup)).intValue();
            listPopupClass.getDeclaredMethod("setHorizontalOffset", argTypes).invoke(listPopup, -width);
            listPopupClass.getDeclaredMethod("show").invoke(listPopup);
        } catch (Exception e) {

        }

        // The parent's background and padding were saved before the menu was shown. The dismiss
        // listener restores them only when SelectedBackground is set, which is the same condition
        // used for the swap below.
        if (SelectedBackground!=null) {
            // Uses setBackgroundDrawable at every API level, unlike the dismiss listener, which
            // picks by version.
            getParentView().setBackgroundDrawable(SelectedBackground);
        }



    }

    /**
     * Created in CreateVisualComponentWindowed. ShowWindowed reads its width, so it must already
     * exist.
     */
    PopupWindow popupWindow;
    /**
     * Places the PopupWindow by hand. It goes below the area if the estimated list height fits in
     * psCommon.MAX_WINDOW_HEIGHT and above it otherwise, and horizontalAlign picks the x position,
     * flipped to stay inside MAX_WINDOW_WIDTH.
     */
    private void ShowWindowed(){

        int[] xy;
        xy = new int[2];
        getParentView().getLocationInWindow(xy);

        Rect r = new Rect(xy[0], xy[1], xy[0] + getParentView().getWidth(), xy[1]
                + getParentView().getHeight());

        Rect RR=new Rect();
        RR.left=getParentView().getLeft();
        RR.top=getParentView().getTop();
        RR.bottom=getParentView().getTop()+getParentView().getHeight();
        RR.right=getParentView().getLeft()+getParentView().getWidth();

        int XPOS=0;
        int YPOS=0;
        int GRAVITY=0;

        // An estimate rather than a measurement. Five actions give five times DPtoPixels(56)
        // pixels.
        int MAXLENGTH=pBasics.DPtoPixels(56)*Actions.size(); // 48 de icono mas 8 de espacio
        int CURWINSIZE=psCommon.MAX_WINDOW_HEIGHT;

        int Coordenada_x = xy[0];  // Coordenada inicial X
        int Coordenada_y = xy[1];  // Coordenada inicial Y
        int Anchura = getParentView().getWidth();
        int Altura = getParentView().getHeight();

        // The rectangle is relative to the parent, so its left and top are added to the parent's
        // window position.
        if (insideRect!=null) {
            Coordenada_x += insideRect.left;
            Coordenada_y += insideRect.top;
            Anchura = insideRect.width();
            Altura = insideRect.height();
        }

        // Como no lo hemos positionado, tendremos en cuenta la altura o anchura del componente
        int AlturaHide = 0;
        int AnchuraHide =0;

        if (!overrideHorizontal){
            if (insideRect!=null) {
                AnchuraHide = insideRect.width();
            }else{
                AnchuraHide = getParentView().getWidth();
            }
        }
        if (!overrideVertical){
            if (insideRect!=null) {
                AlturaHide = insideRect.height();
            }else{
                AlturaHide = getParentView().getHeight();
            }
        }

        // Position Y
        if ((Coordenada_y + 10 + MAXLENGTH+AlturaHide) < CURWINSIZE) {
            // Enough room below: position from the top
            YPOS = Coordenada_y + 10 + AlturaHide;
            // Example: with y 400, MAXLENGTH 300, AlturaHide 0 and a window height of 1000, 400 +
            // 10 + 300 = 710 < 1000, so the popup's top sits at 410.
            GRAVITY= Gravity.TOP;
        } else {
            // Otherwise position from the bottom
            YPOS = psCommon.MAX_WINDOW_HEIGHT - Coordenada_y - 10 - AlturaHide;
            // With y 800 in the same setup the check fails, and YPOS = 1000 - 800 - 10 = 190,
            // measured up from the bottom edge because of Gravity.BOTTOM.
            GRAVITY= Gravity.BOTTOM;
        }

        // Position X
        switch (horizontalAlign){
            case Left: {
                // Example: x 900, Anchura 200, AnchuraHide 0, popup 400 and window width 1080 give
                // 900 + 400 = 1300 > 1080. The popup's right edge then lines up with the area's
                // right edge: XPOS = 900 + 200 - 400 = 700.
                XPOS=Coordenada_x+AnchuraHide;
                if ((XPOS+(popupWindow.getWidth())>psCommon.MAX_WINDOW_WIDTH)){
                    // Show a la izquierda
                    XPOS=Coordenada_x+Anchura-AnchuraHide;
                    XPOS-=popupWindow.getWidth();
                    GRAVITY|=Gravity.LEFT;
                } else {
                    // show a la derecha
                    GRAVITY|=Gravity.LEFT;
                }
                break;
            }
            case Center:{
                // Example: x 100, Anchura 200 and popup 400 give XPOS = 200. 200 + 200 fits and
                // 200 - 200 is not negative, so the popup is centred at 100 + 100 - 200 = 0.
                XPOS=Coordenada_x+(Anchura/2);
                if ((XPOS+(popupWindow.getWidth()/2)>psCommon.MAX_WINDOW_WIDTH)){
                    // Show a la izquierda
                    XPOS=Coordenada_x+Anchura;
                    XPOS-=popupWindow.getWidth();
                    GRAVITY|=Gravity.LEFT;
                } else {
                    if ((XPOS - (popupWindow.getWidth() / 2)) < 0) {
                        // show a la derecha
                        XPOS=Coordenada_x;
                        GRAVITY|=Gravity.LEFT;
                    } else {
                        XPOS = (Coordenada_x + (Anchura / 2) - (popupWindow.getWidth() / 2));
                        GRAVITY|=Gravity.LEFT;
                    }
                }
                break;
            }
            case Right: {
                // Example: x 50, Anchura 100 and popup 400 give 150 - 400 < 0, so the popup starts
                // at the area's left edge, 50, instead.
                XPOS=Coordenada_x+Anchura;
                if ((XPOS-popupWindow.getWidth()<0)){
                    // show a la derecha
                    XPOS=Coordenada_x;
                    GRAVITY|=Gravity.LEFT;
                } else {
                    XPOS-=popupWindow.getWidth();
                    GRAVITY|=Gravity.LEFT;
                }
                break;
            }
        }

        // Each branch above adds Gravity.LEFT, so XPOS is always measured from the left edge.
        popupWindow.showAtLocation(getParentView(), GRAVITY, horizontalOffset+XPOS, YPOS+verticalOffset);

        // Here the appearance is saved after the popup is shown but before the swap, so the
        // dismiss listener still gets the parent's own values.
        parentBackground=getParentView().getBackground();
        parentTopPadding=getParentView().getPaddingTop();
        parentLeftPadding=getParentView().getPaddingLeft();
        parentRightPadding=getParentView().getPaddingRight();
        parentBottomPadding=getParentView().getPaddingBottom();
        if (SelectedBackground!=null) {
            getParentView().setBackgroundDrawable(SelectedBackground);
        }

    }

    /**
     * For Floating and Windowed, dismissing the popup runs the dismiss listener, which restores
     * the parent's background and padding.
     */
    public void Hide(){
        switch (getActionBarKind()){
            case Anchored: {
                HideAnchored();
                break;
            }
            case Floating:{
                HideFloating();
                break;
            }
            case Windowed: {
                HideWindowed();
                break;
            }
        }

    }

    /**
     * The Anchored kind hides by removing its items from ActivityMenu.
     */
    private void HideAnchored(){
        Dispose();
    }

    private void HideFloating(){
        popupMenu.dismiss();
    }

    private void HideWindowed(){
        popupWindow.dismiss();
    }

    /**
     * Registered through gsToolBarInterface.setOnMenuCreated. It adds one item per action to the
     * given menu in group 0, using the action's index as id and order, with the "_low" icon
     * variant.
     */
    public gsToolBarInterface.OnMenuCreated OMC=new gsToolBarInterface.OnMenuCreated() {

        @Override
        public void MenuCreatedEvent(Menu MM) {
            for (gsAction AA : Actions){
                MenuItem MI = MM.add(0, Actions.indexOf(AA),Actions.indexOf(AA),AA.getCaption());
                if (AA.getBitmapResource() instanceof String) {
                    MI.setIcon(cComponentsCommon.getDrawable((String)AA.getBitmapResource() + "_low"));
                }else{
                    MI.setIcon((Drawable)AA.getBitmapResource());
                }

                // The two fixed codigo values are always shown with text. Other actions follow
                // getForceShow when pBasics.IsFullSize() is true, and are shown only if there is
                // room otherwise.
                if (pBasics.isEquals(AA.getCodigo(), "Continuar")){
                    MenuItemCompat.setShowAsAction(MI, MenuItemCompat.SHOW_AS_ACTION_ALWAYS |
                            MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
                }else if (pBasics.isEquals(AA.getCodigo(), "CodBarras")){
                    MenuItemCompat.setShowAsAction(MI, MenuItemCompat.SHOW_AS_ACTION_ALWAYS |
                            MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
                }else{
                    if (pBasics.IsFullSize()){
                        switch (AA.getForceShow()){
                            case None: {
                                MenuItemCompat.setShowAsAction(MI, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
                                break;
                            }
                            case Icon:{
                                MenuItemCompat.setShowAsAction(MI, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
                                break;
                            }
                            case IconText:{
                                MenuItemCompat.setShowAsAction(MI, MenuItemCompat.SHOW_AS_ACTION_ALWAYS |
                                        MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
                                break;
                            }

                        }
                    }else{
                        MenuItemCompat.setShowAsAction(MI, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
                    }
                }

                // The enabled state is copied here, and UpdateMenu keeps it current through the
                // listener added in AddAction.
                MI.setEnabled(AA.getIsEnabled());
                MI.setVisible(true);
                MI.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // This path calls DoAction without notifying actionItemClickListener, and
                        // returns false for every click.
                        gsAction ACT = Actions.get(item.getItemId());
                        if (ACT!=null) {
                            if(ACT.getIsEnabled()){
                                ACT.DoAction(ACT);
                            }
                        }

                        return false;
                    }
                });
            }
        }

    };

    /**
     * Registers OMC, then asks the activity to rebuild its options menu so the callback runs. The
     * cast throws if theContext is not an AppCompatActivity.
     */
    public void ConstructMenu(Menu MM){
        gsToolBarInterface.setOnMenuCreated(OMC);
        if (theContext!=null) {
            ((AppCompatActivity) theContext).supportInvalidateOptionsMenu();
        }
    }

    /**
     * Looks up each action's item by its index id and copies the enabled state. Missing items are
     * skipped, and nothing happens while ActivityMenu is null.
     */
    public void UpdateMenu(){
        if (ActivityMenu != null){
            for (gsAction AA : Actions){
                if (ActivityMenu.findItem(Actions.indexOf(AA))!=null) {
                    ActivityMenu.findItem(Actions.indexOf(AA)).setEnabled(AA.getIsEnabled());
                }
            }
        }
    }

    /**
     * Removes each action's item by its index id. When pBasics.isPlus8Inch() is true, the items
     * are left in place.
     */
    public void Dispose(){
        if (!pBasics.isPlus8Inch()) {
            if (ActivityMenu!=null) {
                for (gsAction AA : Actions){
                    ActivityMenu.removeItem(Actions.indexOf(AA));
                }
            }
        }
    }

    /**
     * List adapter for the Windowed popup. It reuses row views through a ViewHolder stored in the
     * view tag and fades disabled actions.
     */
    public class WindowedAdapter extends BaseAdapter {

        private LayoutInflater Layf;
        private Context context;
        private ArrayList<gsAction> MenuList;

        public WindowedAdapter(Context context, ArrayList<gsAction> MenuList) {
            this.context = context;
            this.MenuList = MenuList;
            Layf = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return MenuList.size();
        }

        @Override
        public Object getItem(int position) {
            // Unlike gsActionBarAdapter.getItem, an out-of-range position throws here.
            return MenuList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int posicion, View v, ViewGroup parent) {

            final ViewHolder holder;
            if (v == null) {
                holder = new ViewHolder();
                // Inflated without a parent, so the row layout's own root layout parameters are
                // not applied.
                v = Layf.inflate(R.layout.actionbar_windowed_menu_item, null);

                holder.img_testiconmenu = (ImageView) v.findViewById(R.id.img_testiconmenu);
                holder.tv_testtitlemenu = (TextView) v.findViewById(R.id.tv_testtitlemenu);

                v.setTag(holder);

            } else {
                holder = (ViewHolder) v.getTag();
            }

            gsAction info = MenuList.get(posicion);

            if (info != null) {

                if (holder.tv_testtitlemenu != null) {
                    holder.tv_testtitlemenu.setText(info.getCaption());
                }

                if (holder.img_testiconmenu != null) {
                    if (info.getBitmapResource() instanceof String) {
                        holder.img_testiconmenu.setImageDrawable(cComponentsCommon.getMasterDrawable((String) info.getBitmapResource()));
                    }else{
                        holder.img_testiconmenu.setImageDrawable((Drawable)info.getBitmapResource());
                    }
                }
            }

            // Disabling the row view only changes its look. The ListView click listener's
            // getIsEnabled check is what ignores the click.
            if (info.getIsEnabled()){
                v.setEnabled(true);
                v.setAlpha(1f);
            }else{
                v.setEnabled(false);
                v.setAlpha(0.3f);
            }

            return v;

        }

        /**
         * Caches the row's icon and caption views, so a reused row skips findViewById.
         */
        public class ViewHolder {

            ImageView img_testiconmenu;
            TextView tv_testtitlemenu;

        }

    }


    /**
     * Selects the form the bar takes: the activity's options menu, a PopupMenu, or a hand-placed
     * PopupWindow.
     */
    public enum gsActionBarKindEnum {
        Anchored, Floating, Windowed
    }

    /**
     * Edge the popup lines up with: PopupMenu gravity in Floating, and the x-placement rule in
     * Windowed.
     */
    public enum gsActionBarHorizontalAlign{
        Left,Right,Center
    }

}
