/*
 * Builds a dialog card whose body is split into one or more pages, each with an optional toolbar
 * column and a scrolling or fixed content area, and a grid footer of buttons. Callers set the card
 * kind and caption, choose a page arrangement with SetMode, then call one of the CreateView
 * overloads. That call inflates the card layout, sizes the window and builds the pages, and only
 * then can AddBodyComponent, AddToolbarComponent and SetFooterDimension find containers to fill.
 * Where pBasics.isPlus8Inch() is true, pages sit side by side in the root view with their toolbars
 * on the right. Otherwise pages are shown one at a time in a ViewPager, and the focused page's
 * toolbar is moved into the header strip, which replaces the caption when that toolbar has
 * actions. The layouts list and focusedPage are the state shared by the pager adapter, the
 * page-change listener and the toolbar-visibility logic.
 */
package com.zenvatix.siobase.components.forms;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.FlowLayout;
import com.zenvatix.siobase.components.R;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.gsEditButtonSimple;
import com.zenvatix.siobase.components.gsEditImage;
import com.zenvatix.siobase.components.gsToolBarLegacy;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class inoutCardUnbound extends Dialog implements View.OnClickListener {

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * Read once by CreateViewInternalCard, so it must be set before CreateView; a later setCaption
     * does not change the shown title unless captionTextView is updated directly.
     */
    protected String caption;

    /**
     * Chooses the content layout in CreateViewInternalCard and must be set before any CreateView,
     * because a switch on a null enum throws NullPointerException; only Unbound inflates a layout
     * there.
     */
    private pEnum.CardKind cardKind;

    //region "CONSTRUCTORS"
    protected Context context;
    /**
     * Container in the inflated card into which the page views, the pager or the swipe header are
     * added; null until CreateViewInternalCard runs.
     */
    private RelativeLayout rootView;
    /**
     * Row of the inflated swipe header that hosts the page indicator; set only on the small-screen
     * path when there is more than one page.
     */
    private LinearLayout swipeDots;
    /**
     * Header title; on small screens InitializeUpperToolbarIfNecessary hides it whenever the
     * action strip is shown, so the two are never visible together.
     */
    public TextView captionTextView;
    /**
     * Header strip that, on small screens, receives the focused page's toolbar container so its
     * actions appear at the top instead of beside the page.
     */
    public LinearLayout layoutActionsPDA;

    public void setCardKind(pEnum.CardKind dialogKind) {
        this.cardKind = dialogKind;
    }

    public pEnum.CardKind getCardKind() {
        return this.cardKind;
    }

    /**
     * Uses the SIODROIDDialog style, a resizing soft-input mode so the window shrinks above the
     * keyboard, and optional fullscreen. Cancellation starts off, so the cancel listener only
     * fires once something makes the dialog cancelable, such as CreateView(int, int) turning on
     * cancel-on-touch-outside, which on Android also turns cancelable on.
     */
    public inoutCardUnbound(Context context) {
        super(context, R.style.SIODROIDDialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // callbackDismiss is read when the cancel happens, not when the listener is built,
                // so setOnCallbackDismiss may be called after construction; a plain dismiss() does
                // not reach it.
                if (callbackDismiss != null)
                    callbackDismiss.onDismiss();
            }
        });
        this.context = getContext();
        // The title feature must be requested before content is set; setContentView runs later,
        // inside CreateViewInternalCard.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (pBasics.forceFullScreen())
            getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // immersive mode
        psCommon.ApplyForInmersive(getWindow().getDecorView());
    }

    /**
     * Same setup with a caller-chosen style, except the keyboard starts hidden and the window is
     * not resized for it.
     */
    public inoutCardUnbound(Context context, int style) {
        super(context, style);
        this.context = getContext();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (callbackDismiss != null)
                    callbackDismiss.onDismiss();
            }
        });
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (pBasics.forceFullScreen())
            getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // ADJUST_NOTHING lets an opened keyboard overlap the card instead of shrinking it, and
        // STATE_HIDDEN keeps it closed when the card appears.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

    }
    //endregion

    private iCallbackDismiss callbackDismiss = null;

    /**
     * Only one callback is kept; a new call replaces the previous one and null turns notification
     * off.
     */
    public void setOnCallbackDismiss(iCallbackDismiss callback) {
        callbackDismiss = callback;
    }

    /**
     * Called from the cancel listener that both constructors install.
     */
    public interface iCallbackDismiss {
        public void onDismiss();
    }

    /**
     * Detaches each page's root layout from rootView and leaves the layouts list intact; it
     * expects CreateView to have run, since rootView is null before that.
     */
    public void Dispose() {
        for (MultiLayout lly : layouts)
            if (lly.layout != null)
                rootView.removeView(lly.layout);
    }

    public Context getDialogContext() {
        return getContext();
    }


    @Override
    public void onClick(View v) {

    }


    //region "FOOTER (BUTTONS)"
    private GridView footerGrid;
    /**
     * Column count asked for in SetFooterDimension; EndFooter derives the final grid width from
     * it.
     */
    private int footerCols;
    /**
     * Footer items in display order, read live by ButtonAdapter; may hold null, which renders as
     * an empty View.
     */
    private ArrayList<View> footerComponents = new ArrayList<View>();

    /**
     * Looks the grid up in the inflated card, so it must follow CreateView; EndFooter may later
     * widen the grid to make room for padding cells.
     */
    public void SetFooterDimension(int cols, int rows) {
        footerGrid = (GridView) findViewById(R.id.lsiopopup_piegrid);
        footerGrid.setNumColumns(cols);
        footerGrid.setHorizontalSpacing(20);
        footerCols = cols;
    }

    /**
     * Each item fills its cell's width and gets a fixed height converted from dip to pixels, so a
     * height constant of 48 on a density-2.0 screen gives 96 px. A null component is still stored
     * so it keeps its cell.
     */
    public void AddFooterComponent(View component) {
        if (component != null) {
            AbsListView.LayoutParams rLayout = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, psCommon.GLOBAL_MIN_BUTTON_HEIGHT, context.getResources().getDisplayMetrics()));
            component.setLayoutParams(rLayout);
        }
        footerComponents.add(component);
    }

    /**
     * Builds a button with its caption hidden, used only to pad footer cells; it gets the same
     * height as real items so padded rows line up.
     */
    public gsEditButtonSimple CreateDummyFooterComponent() {
        gsEditButtonSimple EBT = new gsEditButtonSimple(context);
        EBT.setViewTop(0);
        EBT.setViewLeft(0);
        EBT.setViewWidth(LayoutParams.WRAP_CONTENT);
        EBT.setViewHeight(LayoutParams.WRAP_CONTENT);
        EBT.setCaption("Dummy");
        EBT.setHideCaption(true);
        EBT.setNoCaption(false);
        gsEditor EDT = new gsEditor();
        EDT.setWebClass("DUMMY");
        EDT.setEditorLabel("Dummy");
        EDT.setEditorHeight(LayoutParams.WRAP_CONTENT);
        EDT.setEditorWidth(LayoutParams.WRAP_CONTENT);
        EBT.setEditor(EDT);
        AbsListView.LayoutParams rLayout = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, psCommon.GLOBAL_MIN_BUTTON_HEIGHT, context.getResources().getDisplayMetrics()));
        EBT.setLayoutParams(rLayout);
        EBT.CreateVisualComponent();
        return EBT;
    }

    /**
     * Pads the footer with dummy cells to centre the real buttons, then attaches the adapter, so
     * call it after the last AddFooterComponent. Full screen where isPlus6Inch() holds: one column
     * [B] becomes [D,B,D] in 3 columns, two columns [B1,B2] become [D,B1,D,B2,D] in 5, three
     * columns [B1,B2,B3] become [D,B1,B2,B3,D] in 5. Full screen on smaller devices only the
     * one-column case is padded, to 3 columns. Not full screen, nothing is padded.
     */
    public void EndFooter() {
        if (fullScreen) {
            if (pBasics.isPlus6Inch()) {
                if (footerCols <= 2) {
                    if (footerCols == 1) {
                        footerComponents.add(0, CreateDummyFooterComponent());
                        footerComponents.add(footerComponents.size(), CreateDummyFooterComponent());
                    }
                    if (footerCols == 2) {
                        footerComponents.add(0, CreateDummyFooterComponent());
                        // Inserts after the first real button, so with two columns at least one
                        // component must already be in the list or index 2 is out of range.
                        footerComponents.add(2, CreateDummyFooterComponent());
                        footerComponents.add(footerComponents.size(), CreateDummyFooterComponent());
                    }
                } else {
                    footerComponents.add(0, CreateDummyFooterComponent());
                    footerComponents.add(footerComponents.size(), CreateDummyFooterComponent());
                }
                // Three or more columns gain one padding column per side; one or two interleave
                // padding, so 1 gives 3 and 2 gives 5.
                int cols = footerCols;
                if (cols >= 3)
                    cols = cols + 2;
                else
                    cols = (cols * 2) + 1;

                footerGrid.setNumColumns(cols);
            } else {
                if (footerCols == 1) {
                    footerComponents.add(0, CreateDummyFooterComponent());
                    footerComponents.add(footerComponents.size(), CreateDummyFooterComponent());
                }

                int cols = footerCols;
                if (cols == 1)
                    cols = 3;
                footerGrid.setNumColumns(cols);
            }
        } else {
            int cols = footerCols;
            footerGrid.setNumColumns(cols);
        }

        footerGrid.setAdapter(new ButtonAdapter(this.getContext()));
    }

    /**
     * Exposes the live footerComponents list to the footer GridView, one cell per entry.
     */
    public class ButtonAdapter extends BaseAdapter {
        public ButtonAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return footerComponents.size();
        }

        public Object getItem(int position) {
            return footerComponents.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the stored view itself and ignores convertView, so each position always shows
         * its own instance instead of a recycled one moved from another cell. A null entry becomes
         * a new empty View on every call.
         */
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            return footerComponents.get(position) != null ? footerComponents.get(position) : new View(parent.getContext());
        }

        private Context mContext;
    }
    //endregion


    //region "BODY"
    public ArrayList<MultiLayout> layouts = new ArrayList<MultiLayout>();

    /**
     * Describes one page and, after CreateView, holds the views built for it. The flags are boxed
     * Booleans read by auto-unboxing, so setting one to null makes page building throw
     * NullPointerException.
     */
    public static class MultiLayout {
        /**
         * Page width: on large screens a positive value is multiplied by screen width and divided
         * by 1280 (640 on a 1920-pixel screen gives 960), while zero or negative values such as
         * MATCH_PARENT pass through; the small-screen path never scales it.
         */
        public int layout_params;
        /**
         * Container AddBodyComponent fills: a FlowLayout normally, a LinearLayout when isSimple is
         * true.
         */
        private Object body;
        /**
         * Root view of the page; holds the body or its ScrollView, and on large screens the
         * toolbar too.
         */
        private RelativeLayout layout;
        /**
         * Container for the page's toolbar, or null when hasToolbar is false.
         */
        private RelativeLayout toolbar;
        private ScrollView scroll;
        /**
         * Last toolbar passed to AddToolbarComponent for this page.
         */
        private gsToolBarLegacy toolbar_component;

        public Boolean hasToolbar = true;
        public Boolean isScrollable = true;
        public Boolean isSimple = false;
    }

    /**
     * Index into layouts of the page whose toolbar drives the header; written by the page-change
     * listener and setFocusedPage, read each time toolbar visibility is recomputed.
     */
    public int focusedPage = 0;

    @SuppressWarnings("unused")
    public void AddLayout(RelativeLayout.LayoutParams body_params, RelativeLayout.LayoutParams toolbar_params, Boolean hasToolbar) {
    }

    /**
     * These getters return null for an index past the end or before CreateView has built the page;
     * a negative index still throws.
     */
    @SuppressWarnings("unused")
    public RelativeLayout getBodyBase(int lyout) {
        return layouts.size() > lyout ? layouts.get(lyout).layout : null;
    }

    @SuppressWarnings("unused")
    public Object getBody(int lyout) {
        return layouts.size() > lyout ? layouts.get(lyout).body : null;
    }

    @SuppressWarnings("unused")
    public RelativeLayout getToolbar(int lyout) {
        return layouts.size() > lyout ? layouts.get(lyout).toolbar : null;
    }

    /**
     * Large-screen build: every page goes straight into rootView, chained RIGHT_OF the previous
     * page's id. Page roots get ids from 40000 upward and each toolbar gets its page id plus 1000,
     * so content can sit LEFT_OF its own toolbar; the second page is 40001, lies right of 40000,
     * and its content lies left of 41001.
     */
    protected void CreateViewInternal() {
        int lViewLeftOf = 0;
        int lViewRightOf = 0;
        int lView = 40000;
        int TOOLBARWIDTH = 0;
        if (pBasics.isPlus12Inch()) {

        }

        // Toolbar width grows with screen width above 900 pixels (1280 gives 100, 1920 gives 150)
        // and is fixed at 74 otherwise.
        if (pBasics.getScreenWidth() > 900)
            TOOLBARWIDTH = pBasics.getScreenWidth() * 100 / 1280;
        else
            TOOLBARWIDTH = 74;

        for (MultiLayout lly : layouts) {
            lly.layout = new RelativeLayout(this.context);
            RelativeLayout.LayoutParams LP2 = null;

            //TAMANYO BODY
            if (lly.layout_params > 0) {
                LP2 = new RelativeLayout.LayoutParams(lly.layout_params * pBasics.getScreenWidth() / 1280, LayoutParams.MATCH_PARENT);
            } else {
                LP2 = new RelativeLayout.LayoutParams(lly.layout_params, LayoutParams.MATCH_PARENT);
            }

            // Skipped for the first page, whose lViewRightOf is still 0, so it anchors at the
            // parent's left edge.
            if (lViewRightOf != 0)
                LP2.addRule(RelativeLayout.RIGHT_OF, lViewRightOf);
            LP2.setMargins(0, 0, 0, 0);
            lly.layout.setLayoutParams(LP2);
            lly.layout.setId(lView);
            lly.layout.setPadding(0, 0, 0, 0);
            lViewRightOf = lView;
            lViewLeftOf = lView + 1000;

            // The toolbar is pinned to the page's right edge and carries the id that the body or
            // ScrollView refers to with LEFT_OF.
            if (lly.hasToolbar) {
                lly.toolbar = new RelativeLayout(this.context);
                RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(TOOLBARWIDTH, LayoutParams.MATCH_PARENT);
                LP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                LP.setMargins(5, 0, 0, 0);
                lly.toolbar.setLayoutParams(LP);
                lly.toolbar.setId(lView + 1000);
                lly.toolbar.setPadding(5, 5, 5, 5);
                if (lly.layout != null)
                    lly.layout.addView(lly.toolbar);
            } else
                lly.toolbar = null;


            // Non-simple pages get a FlowLayout body, simple ones a LinearLayout; a scrollable
            // page wraps the body in a ScrollView that carries the LEFT_OF rule, and a fixed page
            // puts the rule on the body itself.
            if (!lly.isSimple) {
                if (lly.isScrollable) {
                    lly.scroll = new ScrollView(this.context);
                    RelativeLayout.LayoutParams LPs = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    LPs.addRule(RelativeLayout.LEFT_OF, lViewLeftOf);
                    lly.scroll.setLayoutParams(LPs);

                    lly.body = new FlowLayout(this.context);
                    RelativeLayout.LayoutParams LP1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    ((FlowLayout) lly.body).setPadding(5, 5, 5, 5);
                    ((FlowLayout) lly.body).setLayoutParams(LP1);
                } else {
                    lly.body = new FlowLayout(this.context);
                    RelativeLayout.LayoutParams LP1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    LP1.addRule(RelativeLayout.LEFT_OF, lViewLeftOf);
                    ((FlowLayout) lly.body).setPadding(5, 5, 5, 5);
                    ((FlowLayout) lly.body).setLayoutParams(LP1);
                }

                if (lly.layout != null) {
                    if (lly.isScrollable) {
                        lly.layout.addView(lly.scroll);
                        lly.scroll.addView((FlowLayout) lly.body);
                    } else
                        lly.layout.addView((FlowLayout) lly.body);
                }
            } else {
                if (lly.isScrollable) {
                    lly.scroll = new ScrollView(this.context);
                    RelativeLayout.LayoutParams LPs = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    LPs.addRule(RelativeLayout.LEFT_OF, lViewLeftOf);
                    lly.scroll.setLayoutParams(LPs);

                    lly.body = new LinearLayout(this.context);
                    RelativeLayout.LayoutParams LP1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    ((LinearLayout) lly.body).setPadding(5, 5, 5, 5);
                    ((LinearLayout) lly.body).setLayoutParams(LP1);
                } else {
                    lly.body = new LinearLayout(this.context);
                    RelativeLayout.LayoutParams LP1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                    LP1.addRule(RelativeLayout.LEFT_OF, lViewLeftOf);
                    ((LinearLayout) lly.body).setPadding(5, 5, 5, 5);
                    ((LinearLayout) lly.body).setLayoutParams(LP1);
                }

                if (lly.layout != null) {
                    if (lly.isScrollable) {
                        lly.layout.addView(lly.scroll);
                        lly.scroll.addView((LinearLayout) lly.body);
                    } else
                        lly.layout.addView((LinearLayout) lly.body);
                }
            }
            // Only this path adds page roots straight into rootView, which is what Dispose later
            // removes.
            if (rootView != null)
                rootView.addView(lly.layout);
            // Advances the id so the next page's root, toolbar and RIGHT_OF reference stay
            // distinct.
            lView++;
        }
    }

    /**
     * Small-screen build: creates the same per-page views, but the toolbar is never attached to
     * its page and bodies get no LEFT_OF rule, so content spans the page. Pages are then shown one
     * at a time in a ViewPager unless the first page is simple. layouts must hold at least one
     * page.
     */
    protected void CreateViewInternalLittle() {
        int lViewLeftOf = 0;
        int lViewRightOf = 0;
        int lView = 40000;
        for (MultiLayout lly : layouts) {
            lly.layout = new RelativeLayout(this.context);
            RelativeLayout.LayoutParams LP2 = null;
            // Width is used as given here, without the screen-width scaling of the large-screen
            // path.
            LP2 = new RelativeLayout.LayoutParams(lly.layout_params, LayoutParams.MATCH_PARENT);


            if (lViewRightOf != 0)
                LP2.addRule(RelativeLayout.RIGHT_OF, lViewRightOf);
            LP2.setMargins(0, 0, 0, 0);
            lly.layout.setLayoutParams(LP2);
            lly.layout.setId(lView);
            lly.layout.setPadding(0, 0, 0, 0);
            lViewRightOf = lView;
            lViewLeftOf = lView + 1000;

            // Left without a parent so the page-change listener can add it to layoutActionsPDA; a
            // view that already had a parent could not be added there.
            if (lly.hasToolbar) {
                lly.toolbar = new RelativeLayout(this.context);
                RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                LP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                LP.setMargins(0, 0, 0, 0);
                lly.toolbar.setLayoutParams(LP);
                lly.toolbar.setId(lView + 1000);
                lly.toolbar.setPadding(0, 0, 0, 0);
            } else
                lly.toolbar = null;

            if (lly.isScrollable) {
                lly.scroll = new ScrollView(this.context);
                RelativeLayout.LayoutParams LPs = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                lly.scroll.setLayoutParams(LPs);
            }

            if (!lly.isSimple) {
                lly.body = new FlowLayout(this.context);
                RelativeLayout.LayoutParams LP1 = null;

                LP1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);


                ((FlowLayout) lly.body).setPadding(5, 5, 5, 5);
                ((FlowLayout) lly.body).setLayoutParams(LP1);

                if (lly.layout != null) {
                    if (lly.isScrollable) {
                        lly.layout.addView(lly.scroll);
                        lly.scroll.addView((FlowLayout) lly.body);
                    } else
                        lly.layout.addView((FlowLayout) lly.body);
                }
            } else {
                lly.body = new LinearLayout(this.context);
                RelativeLayout.LayoutParams LP1 = null;
                LP1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                ((LinearLayout) lly.body).setPadding(5, 5, 5, 5);
                ((LinearLayout) lly.body).setLayoutParams(LP1);

                if (lly.layout != null) {
                    if (lly.isScrollable) {
                        lly.layout.addView(lly.scroll);
                        lly.scroll.addView((LinearLayout) lly.body);
                    } else
                        lly.layout.addView((LinearLayout) lly.body);
                }
            }
            lView++;
        }
        // The first page decides the mode: a simple first page replaces everything in rootView
        // with that page alone and no pager is built, so vPager stays null and setFocusedPage does
        // nothing.
        if (!layouts.get(0).isSimple) {
            vPageAdapter = new inoutPagerAdapter();
            vPager = new ViewPager(this.context);
            RelativeLayout.LayoutParams LP2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            vPager.setLayoutParams(LP2);


            // More than one page: a swipe header with a CirclePageIndicator sits on top, and the
            // pager is placed BELOW it through the id 12345 set on the inflated header.
            if (layouts.size() > 1) {
                RelativeLayout TTSS = new RelativeLayout(this.context);
                RelativeLayout.LayoutParams TTSSRL = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                TTSS.setLayoutParams(TTSSRL);
                TTSS.setId(lView);
                TTSS.setPadding(0, 0, 0, 0);

                // Inflated against rootView only for layout parameters (attachToRoot is false); it
                // is added to TTSS further down.
                LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View convertView = infalInflater.inflate(R.layout.swipe, this.rootView, false);
                swipeDots = ((LinearLayout) convertView.findViewById(R.id.swipelayout));
                indicator = new CirclePageIndicator(this.context);
                indicator.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                indicator.setBackgroundColor(Color.TRANSPARENT);
                indicator.setFillColor(cInterface.getColorElement(psCommon.currentPragma.PRAGMAKIND, "indicatorfillcolor", ""));


                swipeDots.addView(indicator);


                convertView.setId(12345);
                RelativeLayout.LayoutParams vPagerRL = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                vPagerRL.addRule(RelativeLayout.BELOW, 12345);
                vPagerRL.setMargins(0, 6, 0, 0);
                vPager.setLayoutParams(vPagerRL);

                rootView.addView(TTSS);
                TTSS.addView(convertView);
                TTSS.addView(vPager);


                vPager.setAdapter(vPageAdapter);
                indicator.setViewPager(vPager);
                mList = new MyPageChangeListener();
                // The listener goes to the indicator, which after setViewPager is the pager's own
                // listener and forwards page events; setting it on the pager directly would
                // displace the indicator.
                indicator.setOnPageChangeListener(mList);
                // No page event fires for the first page. These calls set focusedPage to 0 and run
                // the idle-state handler so that page 0's toolbar is
                // shown.
                mList.onPageSelected(0);
                mList.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
            } else {
                // Single page: no header; the listener goes straight on the pager, and the same
                // two calls show page 0's toolbar.
                mList = new MyPageChangeListener();
                vPager.setOnPageChangeListener(mList);
                rootView.addView(vPager);
                vPager.setAdapter(vPageAdapter);
                mList.onPageSelected(0);
                mList.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
            }

        } else {
            rootView.removeAllViews();
            rootView.addView(layouts.get(0).layout);
        }
    }

    /**
     * Moves the pager to the given page and shows that page's toolbar at once instead of waiting
     * for the scroll to settle; asking for the current page only rewrites focusedPage.
     */
    public void setFocusedPage(int page)
    {
        if (vPager != null) {
            if (page == focusedPage)
                mList.onPageSelected(page);
            else {
                // focusedPage is written before the toolbar code below, which reads it to pick the
                // new page's toolbar.
                mList.onPageSelected(page);
                vPager.setCurrentItem(page);
                if (layoutActionsPDA != null) {
                    layoutActionsPDA.removeAllViews();
                    if (layouts.get(focusedPage).toolbar != null)
                        layoutActionsPDA.addView(layouts.get(focusedPage).toolbar);
                }
                InitializeUpperToolbarIfNecessary();
            }
        }
    }

    /**
     * Null unless the small-screen path built a pager; setFocusedPage checks it.
     */
    private ViewPager vPager;
    private inoutPagerAdapter vPageAdapter;
    private MyPageChangeListener mList;

    CirclePageIndicator indicator;

    /**
     * onPageSelected only records the index; the header toolbar is swapped when scrolling returns
     * to idle, so it changes once per swipe and not during a drag.
     */
    private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (layoutActionsPDA != null) {
                    layoutActionsPDA.removeAllViews();
                    // removeAllViews first detaches the previous page's toolbar, so the one added
                    // next has no other parent.
                    if (layouts.get(focusedPage).toolbar != null)
                        layoutActionsPDA.addView(layouts.get(focusedPage).toolbar);
                }
                InitializeUpperToolbarIfNecessary();
            }
        }

        @Override
        public void onPageSelected(int position) {
            focusedPage = position;
        }
    }

    /**
     * Serves the prebuilt page roots from layouts; it creates no views of its own.
     */
    private class inoutPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return layouts.size();
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            // The page root is both the added view and the returned key, which is why
            // isViewFromObject compares by identity.
            RelativeLayout theObject = layouts.get(position).layout;
            ((ViewPager) collection).addView(theObject, 0);
            return theObject;
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((RelativeLayout) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((RelativeLayout) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returns null, so the pager keeps no adapter state across a restore.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * Set true by CreateView() and false by CreateView(int, int); the positioned overload keeps
     * the earlier value, which starts true. Read by EndFooter padding and by the logo choice.
     */
    boolean fullScreen = true;

    public RelativeLayout GetRootView() {
        return rootView;
    }

    /**
     * Order matters: CreateViewInternalCard inflates the card and finds rootView, the page builder
     * then adds into it, and toolbar visibility comes last, once pages and focusedPage exist.
     * SetMode must have filled layouts before this call.
     */
    public void CreateView() {
        fullScreen = true;
        CreateViewInternalCard();

        // Above API level 8 the window fills the screen; older versions use the display size with
        // 30 pixels taken off the height.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            // A dim amount of 0 leaves whatever is behind the card undimmed.
            lp.dimAmount = 0;
        } else {
            int width = psCommon.context.getResources().getDisplayMetrics().widthPixels;
            int height = psCommon.context.getResources().getDisplayMetrics().heightPixels - 30;
            new ViewGroup.LayoutParams(width, height);

            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = width;
            lp.height = height;
            lp.gravity = Gravity.CENTER;
            lp.dimAmount = (float)0;
        }

        if (pBasics.isPlus8Inch())
            CreateViewInternal();
        else
            CreateViewInternalLittle();

        InitializeUpperToolbarIfNecessary();
    }

    /**
     * Centred card of the given size with footer padding off; touching outside cancels it, which
     * reaches the cancel callback.
     */
    public void CreateView(int width, int height) {
        fullScreen = false;
        CreateViewInternalCard();

        new ViewGroup.LayoutParams(width, height);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = width;
        lp.height = height;
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0;
        setCanceledOnTouchOutside(true);

        if (pBasics.isPlus8Inch())
            CreateViewInternal();
        else
            CreateViewInternalLittle();
        InitializeUpperToolbarIfNecessary();
    }

    /**
     * With LEFT|TOP gravity, x and y become offsets from the top-left corner; left and top are
     * used as given while width and height go through pBasics.DPixelsPto.
     */
    public void CreateView(int left, int top, int width, int height) {
        CreateViewInternalCard();
        new ViewGroup.LayoutParams(width, height);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.x = left;
        lp.y = top;
        lp.width = pBasics.DPixelsPto(width);
        lp.height = pBasics.DPixelsPto(height);
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.dimAmount = 0;

        if (pBasics.isPlus8Inch())
            CreateViewInternal();
        else
            CreateViewInternalLittle();
        InitializeUpperToolbarIfNecessary();
    }


    /**
     * Inflates the card for the current kind and wires its header: logo, caption, action strip and
     * body container. Every CreateView overload calls it first, because all later steps look views
     * up in the content it sets.
     */
    protected void CreateViewInternalCard() {

        switch (getCardKind()) {
            case Unbound:
                setContentView(R.layout.lsiocardunbound);
                break;
        }

        int iSize = pBasics.getActionBarHeight();
        iSize = pBasics.getCaptionNormalizedSize(iSize);

        LinearLayout.LayoutParams LL = null;
        if (pBasics.IsDisplayPortrait()) {
            // Zero width with a weight lets the logo share the header row by proportion: weight 1
            // in portrait, 3 in landscape.
            LL = new LinearLayout.LayoutParams(0, iSize, 1F);
            ((ImageView) findViewById(R.id.imageView1)).setLayoutParams(LL);
        } else {
            LL = new LinearLayout.LayoutParams(0, iSize, 3F);
            ((ImageView) findViewById(R.id.imageView1)).setLayoutParams(LL);
        }
        // The _w logo is used only for full-screen cards on large devices, so fullScreen must be
        // set before this runs.
        if (pBasics.isPlus8Inch() && fullScreen)
            ((ImageView) findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_w"));
        else
            ((ImageView) findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_t"));


        captionTextView = ((TextView) findViewById(R.id.lsiopopup_caption));
        // Uppercased with the default locale; a null caption shows empty text.
        if (getCaption() != null)
            ((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption().toUpperCase());
        else
            ((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption());
        ((TextView) findViewById(R.id.lsiopopup_caption)).setTypeface(psCommon.tf_Bold);
        // Smaller devices get a fixed 14 sp caption.
        if (!pBasics.isPlus8Inch()) {
            ((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(14);
        }

        layoutActionsPDA = (LinearLayout) findViewById(R.id.layoutActionsPDA);


        rootView = (RelativeLayout) findViewById(R.id.lsiopopup_cuerpo);
    }

    /**
     * On small screens, shows the action strip only when the focused page's toolbar container has
     * a gsToolBarLegacy as first child with at least one item; every other case, large screens
     * included, shows the caption. It registers itself as that toolbar's change listener, so
     * adding or removing actions later flips the header again. Needs captionTextView set, layouts
     * non-empty and focusedPage in range.
     */
    private void InitializeUpperToolbarIfNecessary() {
        // upper toolbar
        if (layoutActionsPDA != null) {
            if (!pBasics.isPlus8Inch()) {
                if (layouts.get(focusedPage).toolbar != null) {
                    if (layouts.get(focusedPage).toolbar.getChildCount() > 0) {
                        if (layouts.get(focusedPage).toolbar.getChildAt(0) instanceof gsToolBarLegacy) {
                            gsToolBarLegacy TBC = (gsToolBarLegacy) layouts.get(focusedPage).toolbar.getChildAt(0);
                            if (TBC.getAdapter().getCount() > 0) {
                                layoutActionsPDA.setVisibility(View.VISIBLE);
                                captionTextView.setVisibility(View.GONE);
                            } else {
                                captionTextView.setVisibility(View.VISIBLE);
                                layoutActionsPDA.setVisibility(View.GONE);
                            }

                            TBC.setOnActionListChanged(new gsToolBarLegacy.OnActionListChanged() {
                                @Override
                                public void Changed() {
                                    InitializeUpperToolbarIfNecessary();
                                }
                            });
                        } else {
                            captionTextView.setVisibility(View.VISIBLE);
                            layoutActionsPDA.setVisibility(View.GONE);
                        }
                    } else {
                        captionTextView.setVisibility(View.VISIBLE);
                        layoutActionsPDA.setVisibility(View.GONE);
                    }
                } else {
                    captionTextView.setVisibility(View.VISIBLE);
                    layoutActionsPDA.setVisibility(View.GONE);
                }
            } else {
                captionTextView.setVisibility(View.VISIBLE);
                layoutActionsPDA.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Ignores an index past the end and pages not yet built, so components added before CreateView
     * are dropped.
     */
    public void AddBodyComponent(View component, int lyout) {
        if (layouts.size() > lyout) {
            if (layouts.get(lyout).body != null) {
                if (layouts.get(lyout).body instanceof FlowLayout)
                    ((FlowLayout) layouts.get(lyout).body).addView(component);
                if (layouts.get(lyout).body instanceof LinearLayout)
                    ((LinearLayout) layouts.get(lyout).body).addView(component);
            }
        }
    }

    /**
     * Marks the toolbar as belonging to this card even if the index is out of range. Large screens
     * may stack several toolbars in the container; small screens keep only the latest, so it is
     * child 0, the one InitializeUpperToolbarIfNecessary inspects.
     */
    public void AddToolbarComponent(gsToolBarLegacy component, int lyout) {
        component.IsCardUnbound = true;
        if (layouts.size() > lyout) {
            layouts.get(lyout).toolbar_component = component;
            if (pBasics.isPlus8Inch()) {
                if (layouts.get(lyout).toolbar != null)
                    layouts.get(lyout).toolbar.addView(component);
            } else {
                if (layouts.get(lyout).toolbar != null) {
                    layouts.get(lyout).toolbar.removeAllViews();
                    layouts.get(lyout).toolbar.addView(component);
                }
            }
        }

        InitializeUpperToolbarIfNecessary();
    }

    public void EndToolbarCreation() {
        InitializeUpperToolbarIfNecessary();
    }

    /**
     * Asks every FlowLayout body to measure and lay out again, for example after children changed
     * size; LinearLayout bodies are skipped.
     */
    public void InvalidateFlow() {
        for (MultiLayout lly : layouts)
            if (lly.body != null)
                if (lly.body instanceof FlowLayout)
                    ((FlowLayout) lly.body).requestLayout();
    }

    /**
     * Empties bodies and toolbar containers but keeps pages, pager and footer, so components can
     * be added again without another CreateView.
     */
    public void ClearViews() {
        if (layouts != null) {
            for (MultiLayout ML : layouts) {
                if (ML.body != null) {
                    if (ML.body instanceof FlowLayout)
                        ((FlowLayout) ML.body).removeAllViews();
                    if (ML.body instanceof LinearLayout)
                        ((LinearLayout) ML.body).removeAllViews();
                }

                if (ML.toolbar != null)
                    ML.toolbar.removeAllViews();
            }
        }
    }

    /**
     * Replaces layouts with a preset page description and must run before CreateView. Single modes
     * have no toolbar, Actions modes have one, Not_Scroll modes drop the ScrollView, and Simple
     * also switches to a LinearLayout body; Double and Double_Actions build the same single page
     * as Single_Actions. A mode with no case leaves layouts unchanged.
     */
    public void SetMode(pEnum.pageLayout modo, ArrayList<MultiLayout> manuallayout) {
        MultiLayout ml;

        switch (modo) {
            case Single:
                layouts.clear();
                ml = new MultiLayout();
                ml.hasToolbar = false;
                ml.layout_params = LayoutParams.MATCH_PARENT;
                layouts.add(ml);
                break;
            case Single_Not_Scroll:
                layouts.clear();
                ml = new MultiLayout();
                ml.hasToolbar = false;
                ml.isScrollable = false;
                ml.layout_params = LayoutParams.MATCH_PARENT;
                layouts.add(ml);
                break;
            case Simple:
                layouts.clear();
                MultiLayout mlp = new MultiLayout();
                mlp.hasToolbar = false;
                mlp.isScrollable = false;
                mlp.layout_params = LayoutParams.MATCH_PARENT;
                mlp.isSimple = true;
                layouts.add(mlp);
                break;
            case Single_Not_Scroll_Actions:
                layouts.clear();
                ml = new MultiLayout();
                ml.hasToolbar = true;
                ml.isScrollable = false;
                ml.layout_params = LayoutParams.MATCH_PARENT;
                layouts.add(ml);
                break;
            case Single_Actions:
                layouts.clear();
                ml = new MultiLayout();
                ml.hasToolbar = true;
                ml.layout_params = LayoutParams.MATCH_PARENT;
                layouts.add(ml);
                break;
            case Double:
            case Double_Actions:
                layouts.clear();
                ml = new MultiLayout();
                ml.hasToolbar = true;
                ml.layout_params = LayoutParams.MATCH_PARENT;
                layouts.add(ml);
                break;
            case Manual:
                // Adopts the caller's list itself, not a copy, so later edits to that list change
                // the card's pages.
                layouts = manuallayout;
                break;
        }
    }
    //endregion



    //region "DIALOGS"
    @Override
    public void onCreateContextMenu(ContextMenu menu1, View v, ContextMenu.ContextMenuInfo menuInfo) {
        v.getId();

        // Cast without a check, so only gsEditImage views should be registered for this dialog's
        // context menu; any other view throws ClassCastException. The editor is kept for
        // onMenuItemSelected.
        EIDUMMY = (gsEditImage) v;

        createMenu(R.menu.image_menu, menu1, psCommon.getMasterLanguageString("ASIGNAR_IMAGEN"));
    }

    /**
     * Image editor whose context menu was opened last; it stays set after the menu closes.
     */
    gsEditImage EIDUMMY = null;

    /**
     * Inflates the image menu, retitles each item from language strings, and hides and disables
     * the camera item when the device reports no rear camera.
     */
    private void createMenu(int menu, ContextMenu contxmenu, String title) {
        MenuInflater mInflater = new MenuInflater(getContext());
        mInflater.inflate(menu, contxmenu);
        contxmenu.findItem(R.id.imagen_catalogo).setTitle(psCommon.getMasterLanguageString("IMAGEN_CATALOGO"));
        contxmenu.findItem(R.id.imagen_colores).setTitle(psCommon.getMasterLanguageString("IMAGEN_COLORES"));
        contxmenu.findItem(R.id.imagen_galeria).setTitle(psCommon.getMasterLanguageString("IMAGEN_GALERIA"));
        contxmenu.findItem(R.id.imagen_camara).setTitle(psCommon.getMasterLanguageString("IMAGEN_CAMARA"));
        contxmenu.findItem(R.id.imagen_eliminar).setTitle(psCommon.getMasterLanguageString("IMAGEN_ELIMINAR"));

        PackageManager pm = context.getPackageManager();
        pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        boolean hasRearCam = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        if (!hasRearCam) {
            contxmenu.findItem(R.id.imagen_camara).setEnabled(false);
            contxmenu.findItem(R.id.imagen_camara).setVisible(false);
        }

        contxmenu.setHeaderTitle(title);
    }

    /**
     * Maps catalog, colors, gallery and camera to CallDialog(0) through CallDialog(3) and the
     * delete item to DeleteImage on the editor from the last context menu. These items return true
     * even with no editor set; anything else goes to Dialog's own handling.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean retval = true;
        int itemId = item.getItemId();
        if (itemId == R.id.imagen_catalogo) {
            if (EIDUMMY != null)
                EIDUMMY.CallDialog(0);
        } else if (itemId == R.id.imagen_colores) {
            if (EIDUMMY != null)
                EIDUMMY.CallDialog(1);
        } else if (itemId == R.id.imagen_galeria) {
            if (EIDUMMY != null)
                EIDUMMY.CallDialog(2);
        } else if (itemId == R.id.imagen_camara) {
            if (EIDUMMY != null)
                EIDUMMY.CallDialog(3);
        } else if (itemId == R.id.imagen_eliminar) {
            if (EIDUMMY != null)
                EIDUMMY.DeleteImage();
        } else {
            retval = super.onMenuItemSelected(featureId, item);
        }

        return retval;

    }


    //endregion


}
