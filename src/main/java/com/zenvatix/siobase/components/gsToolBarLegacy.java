/*
 * Shows a list of gsAction buttons either as a GridView inside this control or as items of the
 * host activity's options menu, and enables or disables each one as two pCursor objects move. Grid
 * mode is used when pBasics.isPlus8Inch() is true or IsCardUnbound is set; otherwise
 * ConstructMenu, the OMC callback and UpdateMenu build and refresh the menu items through
 * gsToolBarInterface. CreateVisualComponent builds the grid, subscribes to both cursors and waits
 * for the first real layout height before calling Show, which in grid mode depends on that grid.
 * The Actions list is shared by the adapter, the menu callback and the cursor handlers, and the
 * handlers push enabled changes to the grid through adapter notifications and to the menu through
 * UpdateMenu.
 */
package com.zenvatix.siobase.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.persistence.gsAction;

import java.util.ArrayList;

public class gsToolBarLegacy extends gsEditBaseControl {

    /**
     * Grid that hosts the buttons; it stays null in menu mode, where CreateVisualComponent never
     * creates it.
     */
    private GridView component;

    /**
     * Column count used by the grid at creation; large screens keep this value, while small
     * card-unbound grids are set to 4 and later resized to one column per action by Show and the
     * add methods.
     */
    public int NumeroColumnas = 1;

    Object dataSource;

    public Object getDataSource() {
        return dataSource;
    }

    public void setDataSource(Object dataSource) {
        this.dataSource = dataSource;
    }

    public gsToolBarLegacy(Context context) {
        super(context);
    }

    public String fieldCodigo;
    public String fieldNombre;
    public String fieldImagen;

    public Cursor dataCursor;
    /**
     * Set before CreateVisualComponent to force grid mode on small screens; together with
     * pBasics.isPlus8Inch() it selects grid or menu mode in every method below.
     */
    public boolean IsCardUnbound = false;

    // cursor que controla la habilitacion de las acciones de tipo insertar
    private pCursor dataCursorSubscriptor = null;

    public pCursor getDataCursorSubscriptor() {
        return dataCursorSubscriptor;
    }

    public void setDataCursorSubscriptor(pCursor value) {
        dataCursorSubscriptor = value;
    }

    /**
     * Listener trio for the subscriber cursor, kept as fields so the same instances can be removed
     * and re-added in CreateVisualComponent without stacking duplicates; each forwards to the
     * matching SC handler.
     */
    pCursor.OnCursorPositionChange OCPSC = new pCursor.OnCursorPositionChange() {
        @Override
        public void onPositionChange(pCursor sender) {
            CursorPositionChangeEventSC(sender);
        }
    };

    pCursor.OnCursorRefreshed OCRSC = new pCursor.OnCursorRefreshed() {
        @Override
        public void onRefreshed(pCursor sender) {
            CursorRefreshedEventSC(sender);
        }
    };

    pCursor.OnCursorChanged OCCSC = new pCursor.OnCursorChanged() {
        @Override
        public void onChanged(pCursor sender) {
            CursorChangedEventSC(sender);
        }
    };

    /**
     * Created by Show in grid mode and dropped by Hide; while it is null the add methods skip both
     * the notification and the grid resize.
     */
    private gsToolBarAdapter adapter = null;

    public gsToolBarAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void CreateVisualComponent() {
        // Large screens get a grid that fills the parent; card-unbound small screens get one that
        // wraps its content and sits on the right, since its width is later set from the number of
        // buttons.
        if (pBasics.isPlus8Inch()) {
            setSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            component = new GridView(theContext);
            AbsListView.LayoutParams LP = new AbsListView.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            component.setLayoutParams(LP);
            component.setVerticalSpacing(3);
        } else if (IsCardUnbound) {
            setSize(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            setGravity(Gravity.RIGHT);
            component = new GridView(theContext);
            AbsListView.LayoutParams LP = new AbsListView.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            component.setLayoutParams(LP);
        }

        if (pBasics.isPlus8Inch() || IsCardUnbound) {
            if (!pBasics.isPlus8Inch()) {
                // Four columns only until Show replaces the count with one column per action.
                NumeroColumnas = 4;
            }

            // A partir de aqui ya no es necessario cambiar nada para phones o
            // tablets
            component.setVerticalScrollBarEnabled(false);
            component.setNumColumns(NumeroColumnas);
            component.setVerticalSpacing(3);
            component.setHorizontalSpacing(3);
            // Clicks run only enabled actions; getItem returns null for an out-of-range position,
            // which the null check also covers.
            component.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v,
                                        int position, long id) {
                    gsAction ACTION = (gsAction) component
                            .getItemAtPosition(position);
                    if (ACTION != null && ACTION.getIsEnabled()) {
                        ACTION.DoAction(ACTION);
                    }
                }
            });
            addView(component);
        }

        // Removing before adding keeps a repeated CreateVisualComponent from registering the
        // base-class listeners twice; the final call fires the position listener once for the
        // cursor's current state.
        if (getDataCursor() != null) {
            getDataCursor().removeOnCursorChanged(super.OCC);
            getDataCursor().removeOnCursorPositionChange(super.OCP);
            getDataCursor().removeOnCursorRefreshed(super.OCR);

            getDataCursor().addOnCursorRefreshed(super.OCR);
            getDataCursor().addOnCursorChanged(super.OCC);
            getDataCursor().addOnCursorPositionChange(super.OCP);
            OCP.onPositionChange(getDataCursor());
        }
        // Same pattern for the subscriber cursor, which only drives Insert actions through
        // CursorChangedSC.
        if (getDataCursorSubscriptor() != null) {
            getDataCursorSubscriptor().removeOnCursorChanged(OCCSC);
            getDataCursorSubscriptor().removeOnCursorPositionChange(OCPSC);
            getDataCursorSubscriptor().removeOnCursorRefreshed(OCRSC);

            getDataCursorSubscriptor().addOnCursorRefreshed(OCRSC);
            getDataCursorSubscriptor().addOnCursorChanged(OCCSC);
            getDataCursorSubscriptor().addOnCursorPositionChange(OCPSC);
            OCPSC.onPositionChange(getDataCursorSubscriptor());
        }
        final ViewTreeObserver vto = this.getViewTreeObserver();
        // Show needs the real height to size buttons, so it waits for a pre-draw pass where the
        // height differs from RESOLVEDHEIGHT. Each button is square plus the separation: a 48 px
        // height gives RESOLVEDELEMENTWIDTH 51. While the height is still 0 it equals the initial
        // RESOLVEDHEIGHT, so the listener stays registered until a non-zero height appears.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                if (RESOLVEDHEIGHT != getHeight()) {
                    RESOLVEDHEIGHT = getHeight();
                    RESOLVEDELEMENTWIDTH = RESOLVEDHEIGHT + HORIZONTALSEPARATION;
                    Show();
                    if (vto.isAlive())
                        vto.removeOnPreDrawListener(this);

                }
                // Returning true lets the current draw go ahead.
                return true;

            }

        });

    }

    /**
     * Callback fired after each action is added, through any of the three add methods.
     */
    public interface OnActionListChanged {
        public void Changed();
    }

    public OnActionListChanged onActionListChanged;

    public void setOnActionListChanged(OnActionListChanged listener) {
        onActionListChanged = listener;
    }

    /**
     * Builds a standard action from a code and a type, taking the caption from the master language
     * strings and adding an icon; large screens get the full-size drawables, smaller ones the _low
     * variants, except Cancel, which uses the same star drawable in both. Types outside the four
     * cases get neither caption nor icon.
     */
    public void AddStandardAction(String Codigo,
                                  pEnum.ToolBarAction Action) {
        gsAction temp = new gsAction();
        temp.setCodigo(Codigo);
        temp.setAction(Action);
        if (pBasics.isPlus8Inch()) {
            switch (Action) {
                case Cancel:
                    temp.setCaption(cComponentsCommon
                            .getMasterLanguageString("Cancelar"));
                    temp.setBitmapResource(cComponentsCommon
                            .getDrawable(R.drawable.star));
                    break;
                case Delete:
                    temp.setCaption(cComponentsCommon
                            .getMasterLanguageString("Eliminar"));
                    temp.setBitmapResource(cComponentsCommon
                            .getDrawable(R.drawable.delete));
                    break;
                case Edit:
                    temp.setCaption(cComponentsCommon
                            .getMasterLanguageString("Editar"));
                    temp.setBitmapResource(cComponentsCommon
                            .getDrawable(R.drawable.edit));
                    break;
                case Insert:
                    temp.setCaption(cComponentsCommon
                            .getMasterLanguageString("Insertar"));
                    temp.setBitmapResource(cComponentsCommon
                            .getDrawable(R.drawable.add));
                    break;
                default:
                    break;
            }
        } else {
            switch (Action) {
                case Cancel:
                    temp.setCaption(cComponentsCommon
                            .getMasterLanguageString("Cancelar"));
                    temp.setBitmapResource(cComponentsCommon
                            .getDrawable(R.drawable.star));
                    break;
                case Delete:
                    temp.setCaption(cComponentsCommon
                            .getMasterLanguageString("Eliminar"));
                    temp.setBitmapResource(cComponentsCommon
                            .getDrawable(R.drawable.delete_low));
                    break;
                case Edit:
                    temp.setCaption(cComponentsCommon
                            .getMasterLanguageString("Editar"));
                    temp.setBitmapResource(cComponentsCommon
                            .getDrawable(R.drawable.edit_low));
                    break;
                case Insert:
                    temp.setCaption(cComponentsCommon
                            .getMasterLanguageString("Insertar"));
                    temp.setBitmapResource(cComponentsCommon
                            .getDrawable(R.drawable.add_low));
                    break;
                default:
                    break;
            }
        }
        // Order equals the index the action is about to take, e.g. 0 for the first one added.
        temp.setOrder(Actions.size());
        Actions.add(temp);

        if (adapter != null) adapter.notifyDataSetInvalidated();
        // On small screens a live grid is resized to one column per action, each
        // RESOLVEDELEMENTWIDTH wide: with 3 actions and a width of 51 the grid becomes 153 px
        // wide. The view is removed and re-added around the change.
        if (!pBasics.isPlus8Inch()) {
            if (component != null && adapter != null) {
                removeView(component);
                component.setNumColumns(adapter.getCount());
                component.setLayoutParams(new AbsListView.LayoutParams((adapter
                        .getCount() * RESOLVEDELEMENTWIDTH),
                        LayoutParams.MATCH_PARENT));
                addView(component);
            }
        }

        // The listener runs after the list and grid are updated, so it sees the new count.
        if (onActionListChanged != null)
            onActionListChanged.Changed();
    }

    /**
     * Same as the other overload but takes a ready action, keeping its code and type; caption and
     * icon are overwritten only for the four standard types, and other fields are left as given.
     */
    public void AddStandardAction(gsAction temp) {
        temp.setCodigo(temp.getCodigo());
        if (pBasics.isPlus8Inch()) {
            switch (temp.getAction()) {
                case Cancel:
                    temp.setCaption(cComponentsCommon
                            .getMasterLanguageString("Cancelar"));
                    temp.setBitmapResource(cComponentsCommon
                            .getDrawable(R.drawable.star));
                    break;
                case Delete:
                    temp.setCaption(cComponentsCommon
                            .getMasterLanguageString("Eliminar"));
                    temp.setBitmapResource(cComponentsCommon
                            .getDrawable(R.drawable.delete));
                    break;
                case Edit:
                    temp.setCaption(cComponentsCommon
                            .getMasterLanguageString("Editar"));
                    temp.setBitmapResource(cComponentsCommon
                            .getDrawable(R.drawable.edit));
                    break;
                case Insert:
                    temp.setCaption(cComponentsCommon
                            .getMasterLanguageString("Insertar"));
                    temp.setBitmapResource(cComponentsCommon
                            .getDrawable(R.drawable.add));
                    break;
                default:
                    break;
            }
        } else {
            switch (temp.getAction()) {
                case Cancel:
                    temp.setCaption(cComponentsCommon
                            .getMasterLanguageString("Cancelar"));
                    temp.setBitmapResource(cComponentsCommon
                            .getDrawable(R.drawable.star));
                    break;
                case Delete:
                    temp.setCaption(cComponentsCommon
                            .getMasterLanguageString("Eliminar"));
                    temp.setBitmapResource(cComponentsCommon
                            .getDrawable(R.drawable.delete_low));
                    break;
                case Edit:
                    temp.setCaption(cComponentsCommon
                            .getMasterLanguageString("Editar"));
                    temp.setBitmapResource(cComponentsCommon
                            .getDrawable(R.drawable.edit_low));
                    break;
                case Insert:
                    temp.setCaption(cComponentsCommon
                            .getMasterLanguageString("Insertar"));
                    temp.setBitmapResource(cComponentsCommon
                            .getDrawable(R.drawable.add_low));
                    break;
                default:
                    break;
            }
        }
        // Order is set to the index here too, replacing any order the caller had set.
        temp.setOrder(Actions.size());
        Actions.add(temp);
        if (adapter != null)
            adapter.notifyDataSetInvalidated();
        if (!pBasics.isPlus8Inch()) {
            if (component != null && adapter != null) {
                removeView(component);
                component.setNumColumns(adapter.getCount());
                component.setLayoutParams(new AbsListView.LayoutParams((adapter
                        .getCount() * RESOLVEDELEMENTWIDTH),
                        LayoutParams.MATCH_PARENT));
                addView(component);
            }
        }

        if (onActionListChanged != null)
            onActionListChanged.Changed();
    }

    /**
     * Adds the action exactly as given: no caption, icon or order is assigned, and its enabled
     * state stays as it is until a cursor handler reaches a position different from the last one
     * it handled.
     */
    public void AddCustomAction(gsAction gsA) {
        Actions.add(gsA);
        if (adapter != null)
            adapter.notifyDataSetInvalidated();
        if (!pBasics.isPlus8Inch()) {
            if (component != null && adapter != null) {
                removeView(component);
                component.setNumColumns(adapter.getCount());
                component.setLayoutParams(new AbsListView.LayoutParams((adapter
                        .getCount() * RESOLVEDELEMENTWIDTH),
                        LayoutParams.MATCH_PARENT));
                addView(component);
            }
        }
        if (onActionListChanged != null)
            onActionListChanged.Changed();
    }

    /**
     * Adapter over the toolbar's own Actions list, stored by reference, so adds become visible
     * after notifyDataSetInvalidated without recreating it.
     */
    public class gsToolBarAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<gsAction> theActions;

        public gsToolBarAdapter(Context context, ArrayList<gsAction> actions) {
            mContext = context;
            theActions = actions;
        }

        public int getCount() {
            return theActions.size();
        }

        /**
         * Out-of-range positions are caught and yield null instead of throwing.
         */
        public Object getItem(int position) {
            Object item = null;
            try {
                item = theActions.get(position);
            } catch (Exception ex) {
            }
            return item;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * True from API 11 upward; getView uses it to choose between a height computed from the
         * grid width and a fixed height.
         */
        public Boolean IsHoneycomb() {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
                return false;
            return true;
        }

        // inflate the toolbar button view for each action
        @SuppressLint("NewApi")
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call and convertView is not reused, so each item
            // reflects the current caption, icon and enabled state.
            View itemView;
            LayoutInflater infalInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (pBasics.isPlus8Inch()) {
                itemView = infalInflater.inflate(R.layout.toolbar_item, parent,
                        false);
                if (IsHoneycomb()) {
                    int CWIDTH = 0;
                    GridView TT = (GridView) parent;

                    // Item height comes from the column width divided by 1.2: a 600 px grid with 3
                    // columns gives 200, then 166 after the integer cast.
                    CWIDTH = TT.getWidth() / TT.getNumColumns();
                    CWIDTH = (int) (CWIDTH / 1.2);

                    itemView.setLayoutParams(new AbsListView.LayoutParams(
                            LayoutParams.MATCH_PARENT, CWIDTH));
                } else {
                    // Both branches give 95 px, so before Honeycomb the height does not depend on
                    // the screen size.
                    if (pBasics.isPlus12Inch())
                        itemView.setLayoutParams(new AbsListView.LayoutParams(
                                LayoutParams.MATCH_PARENT, 95));
                    else
                        itemView.setLayoutParams(new AbsListView.LayoutParams(
                                LayoutParams.MATCH_PARENT, 95));
                }

				// Background colour follows the action type; all four cases use white text.
				switch (theActions.get(position).getAction()) {
					case Delete:
						itemView.setBackgroundResource(R.drawable.btn_siodroid_red);
						((TextView) itemView.findViewById(R.id.toolbar_item_textmain))
								.setTextColor(Color.WHITE);
						break;
					case Edit:
						itemView.setBackgroundResource(R.drawable.btn_siodroid_green);
						((TextView) itemView.findViewById(R.id.toolbar_item_textmain))
								.setTextColor(Color.WHITE);
						break;
					case Insert:
						itemView.setBackgroundResource(R.drawable.btn_siodroid_blue);
						((TextView) itemView.findViewById(R.id.toolbar_item_textmain))
								.setTextColor(Color.WHITE);
						break;
					default:
						itemView.setBackgroundResource(R.drawable.btn_siodroid_greydark);
						((TextView) itemView.findViewById(R.id.toolbar_item_textmain))
								.setTextColor(Color.WHITE);
						break;
				}

                ((TextView) itemView.findViewById(R.id.toolbar_item_textmain))
                        .setText(theActions.get(position).getCaption());
                ((TextView) itemView.findViewById(R.id.toolbar_item_textmain))
                        .setSingleLine(true);
                ((TextView) itemView.findViewById(R.id.toolbar_item_textmain))
                        .setTypeface(psCommon.tf_Bold);

                // The icon may be stored as a drawable name, resolved through cComponentsCommon,
                // or as a Drawable used directly; a null resource leaves the layout's own image.
                if (theActions.get(position).getBitmapResource() != null) {
                    ImageView image = (ImageView) itemView
                            .findViewById(R.id.toolbar_item_image);
                    if (theActions.get(position).getBitmapResource() instanceof String)
                        image.setImageDrawable(cComponentsCommon
                                .getDrawable((String) theActions.get(position)
                                        .getBitmapResource()));
                    else
                        image.setImageDrawable((Drawable) theActions
                                .get(position).getBitmapResource());
                }
                // Disabled actions are drawn at 30% opacity. When pBasics.isPlus30() is false the
                // opacity comes from an instant AlphaAnimation that setFillAfter keeps after it
                // ends; otherwise View.setAlpha sets it directly.
                if (theActions.get(position).getIsEnabled()) {
                    if (!pBasics.isPlus30()) {
                        AlphaAnimation alpha = new AlphaAnimation(1F, 1F);
                        alpha.setDuration(0); // Make animation instant
                        alpha.setFillAfter(true);
                        itemView.startAnimation(alpha);
                    } else
                        itemView.setAlpha(1F);
                } else {
                    if (!pBasics.isPlus30()) {
                        AlphaAnimation alpha = new AlphaAnimation(0.3F, 0.3F);
                        alpha.setDuration(0); // Make animation instant
                        alpha.setFillAfter(true);
                        itemView.startAnimation(alpha);
                    } else
                        itemView.setAlpha(0.3F);
                }

            } else {
                // Small-screen grid items use a compact layout that shows only the icon, with no
                // caption, and 3 px vertical padding.
                itemView = infalInflater.inflate(R.layout.toolbar_item_little,
                        parent, false);
                itemView.setPadding(0, 3, 0, 3);
                // Same height rule as above on Honeycomb and later; earlier versions take
                // RESOLVEDHEIGHT, the control height recorded by the pre-draw listener.
                if (IsHoneycomb()) {
                    int CWIDTH = 0;
                    GridView TT = (GridView) parent;

                    CWIDTH = TT.getWidth() / TT.getNumColumns();
                    CWIDTH = (int) (CWIDTH / 1.2);

                    itemView.setLayoutParams(new AbsListView.LayoutParams(
                            LayoutParams.MATCH_PARENT, CWIDTH));
                } else
                    itemView.setLayoutParams(new AbsListView.LayoutParams(
                            LayoutParams.MATCH_PARENT, RESOLVEDHEIGHT));

                if (theActions.get(position).getBitmapResource() != null) {
                    ImageView image = (ImageView) itemView
                            .findViewById(R.id.toolbar_item_image);
                    if (theActions.get(position).getBitmapResource() instanceof String)
                        image.setImageDrawable(cComponentsCommon
                                .getDrawable((String) theActions.get(position)
                                        .getBitmapResource()));
                    else
                        image.setImageDrawable((Drawable) theActions
                                .get(position).getBitmapResource());
                }

                // Same opacity rule as the large layout.
                if (theActions.get(position).getIsEnabled()) {
                    if (!pBasics.isPlus30()) {
                        AlphaAnimation alpha = new AlphaAnimation(1F, 1F);
                        alpha.setDuration(0); // Make animation instant
                        alpha.setFillAfter(true);
                        itemView.startAnimation(alpha);
                    } else
                        itemView.setAlpha(1F);
                } else {
                    if (!pBasics.isPlus30()) {
                        AlphaAnimation alpha = new AlphaAnimation(0.3F, 0.3F);
                        alpha.setDuration(0); // Make animation instant
                        alpha.setFillAfter(true);
                        itemView.startAnimation(alpha);
                    } else
                        itemView.setAlpha(0.3F);
                }
            }

            return itemView;
        }

        /**
         * Returning false makes the grid consult isEnabled for each position.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Defaults to false, so a position past the end of the list is treated as disabled.
            boolean enabled = false;
            try {
                enabled = theActions.get(position).getIsEnabled();
            } catch (Exception ex) {
            }
            return enabled;
        }
    }

    /**
     * Makes the toolbar visible in the current mode, first firing the base position listener for
     * the data cursor's current state.
     */
    public void Show() {
        if (getDataCursor() != null) {
            OCP.onPositionChange(getDataCursor());
        }
        if (!pBasics.isPlus8Inch() && !IsCardUnbound) {
            // ConstructMenu is a no-op once isShown is true, so isShown is set after it and later
            // Show calls do not post another rebuild.
            ConstructMenu(ActivityMenu);
            isShown = true;
        } else {
            // A fresh adapter is built on each call over the shared Actions list.
            adapter = new gsToolBarAdapter(theContext, Actions);
            component.setAdapter(adapter);

            if (!pBasics.isPlus8Inch()) {
                if (component != null && adapter != null) {
                    // An empty list still gets one column, so the grid is one element wide rather
                    // than zero; with 4 actions and a width of 51 the grid is 204 px wide.
                    int numColumns = adapter.getCount();
                    if (numColumns == 0) numColumns = 1;
                    removeView(component);
                    component.setNumColumns(numColumns);
                    component.setLayoutParams(new AbsListView.LayoutParams(
                            (RESOLVEDELEMENTWIDTH * numColumns),
                            LayoutParams.MATCH_PARENT));
                    addView(component);
                }
            }
            isShown = true;
        }
    }

    /**
     * Menu mode removes the menu items through Dispose; small-screen grids detach the grid and
     * drop the adapter so later adds skip the resize. Large-screen grids stay attached and only
     * the flag changes.
     */
    public void Hide() {
        isShown = false;
        if (!pBasics.isPlus8Inch() && !IsCardUnbound) {
            Dispose();
        } else if (!pBasics.isPlus8Inch()) {
            if (component != null && adapter != null) {
                removeView(component);
                adapter = null;
            }
        }
    }

    /**
     * Like Hide but never touches the menu. The condition holds only for card-unbound grids on
     * small screens; in every other mode only isShown changes.
     */
    public void HideNoDispose() {
        isShown = false;
        if ((pBasics.isPlus8Inch() || IsCardUnbound)
                && !pBasics.isPlus8Inch()) {
            if (component != null && adapter != null) {
                removeView(component);
                adapter = null;
            }
        }
    }

    /**
     * Control height seen by the last pre-draw pass that differed from it; 0 until layout.
     */
    public int RESOLVEDHEIGHT = 0;
    /**
     * Width of one small-screen button: RESOLVEDHEIGHT plus HORIZONTALSEPARATION.
     */
    public int RESOLVEDELEMENTWIDTH = 0;
    private ArrayList<gsAction> Actions = new ArrayList<gsAction>();
    /**
     * Snapshot of code and enabled state per action as last placed into the options menu;
     * UpdateMenu compares against it to decide whether the menu needs rebuilding.
     */
    private ArrayList<gsAction> ActionsBC = new ArrayList<gsAction>();
    /**
     * Set by Show and cleared by Hide and HideNoDispose; ConstructMenu and UpdateMenu read it.
     */
    public boolean isShown = false;
    public int HORIZONTALSEPARATION = 3;

    /**
     * Last positions handled for the data cursor and the subscriber cursor. Starting at -2, a
     * value the handlers never pass, makes sure the first event, even one with -1, is processed.
     */
    private int lastposition = -2;
    private int lastpositionSC = -2;

    /**
     * Recomputes enabled states from the data cursor position, where -1 stands for no row. Calls
     * with the same position as the last handled one return early, as do calls while there are no
     * actions, which leave lastposition unchanged.
     */
    public void CursorChanged(int position) {
        if (Actions.size() < 1)
            return;

        if (lastposition == position)
            return;

        for (gsAction ACT : Actions) {
            switch (ACT.getAction()) {
                // Row-dependent actions need a current row: position 3 enables them, -1 disables
                // them.
                case Delete:
                case Edit:
                    if (position >= 0)
                        ACT.setIsEnabled(true);
                    else
                        ACT.setIsEnabled(false);
                    break;
                case Insert:
                    // Insert ignores the data cursor position and follows the subscriber cursor:
                    // enabled when there is no subscriber, otherwise only while the subscriber
                    // sits on a row.
                    if (getDataCursorSubscriptor() == null) {
                        ACT.setIsEnabled(true);
                    } else {
                        if (getDataCursorSubscriptor().getCursor() != null
                                && getDataCursorSubscriptor().getCursor()
                                .getPosition() >= 0)
                            ACT.setIsEnabled(true);
                        else
                            ACT.setIsEnabled(false);
                    }

                    break;
                case Cancel:
                default:
                    ACT.setIsEnabled(true);
                    break;

            }
        }
        // The position is recorded before the view refresh; in menu mode UpdateMenu rebuilds the
        // menu only if some enabled state changed.
        lastposition = position;
        if (adapter != null)
            adapter.notifyDataSetChanged();
        if (!pBasics.isPlus8Inch() && !IsCardUnbound)
            UpdateMenu();

    }

    /**
     * A null sender, or a sender without an underlying Cursor, counts as position -1, so row
     * actions are disabled.
     */
    public void CursorPositionChangeEvent(pCursor sender) {
        if (sender == null) {
            CursorChanged(-1);
        } else if (sender.getCursor() != null) {

            CursorChanged(sender.getCursor().getPosition());
        } else {
            CursorChanged(-1);
        }
    }

    /**
     * Same mapping to a position as CursorPositionChangeEvent, run after the cursor is refreshed.
     */
    public void CursorRefreshedEvent(pCursor sender) {

        if (sender != null) {
            if (sender.getCursor() != null) {

                CursorChanged(sender.getCursor().getPosition());
            } else {
                CursorChanged(-1);
            }
        } else {
            CursorChanged(-1);
        }
    }

    /**
     * Same mapping again, run when the cursor itself is changed.
     */
    public void CursorChangedEvent(pCursor sender) {

        if (sender != null) {
            if (sender.getCursor() != null) {

                CursorChanged(sender.getCursor().getPosition());
            } else {
                CursorChanged(-1);
            }
        } else {
            CursorChanged(-1);
        }
    }

    /*
     * Repetimos estos mismos eventos para el cursor SUSCRIPTOR
     */

    public void CursorChangedSC(int position) {
        // Subscriber-cursor counterpart of CursorChanged that touches only Insert actions, with
        // its own lastpositionSC so the two cursors are deduplicated separately. Both methods set
        // Insert, so whichever handler ran last decides its state.
        if (Actions.size() < 1)
            return;

        if (lastpositionSC == position)
            return;

        for (gsAction ACT : Actions) {
            switch (ACT.getAction()) {
                // Insert is enabled only while the subscriber cursor has a current row.
                case Insert:
                    if (position >= 0)
                        ACT.setIsEnabled(true);
                    else
                        ACT.setIsEnabled(false);
                    break;
            }
        }
        lastpositionSC = position;
        if (adapter != null)
            adapter.notifyDataSetChanged();
        if (!pBasics.isPlus8Inch() && !IsCardUnbound)
            UpdateMenu();

    }

    /**
     * Same null and missing-Cursor mapping to -1 as the data-cursor handlers.
     */
    public void CursorPositionChangeEventSC(pCursor sender) {
        if (sender == null) {
            CursorChangedSC(-1);
        } else if (sender.getCursor() != null) {

            CursorChangedSC(sender.getCursor().getPosition());
        } else {
            CursorChangedSC(-1);
        }
    }

    public void CursorRefreshedEventSC(pCursor sender) {

        if (sender != null) {
            if (sender.getCursor() != null) {

                CursorChangedSC(sender.getCursor().getPosition());
            } else {
                CursorChangedSC(-1);
            }
        } else {
            CursorChangedSC(-1);
        }
    }

    public void CursorChangedEventSC(pCursor sender) {

        if (sender != null) {
            if (sender.getCursor() != null) {

                CursorChangedSC(sender.getCursor().getPosition());
            } else {
                CursorChangedSC(-1);
            }
        } else {
            CursorChangedSC(-1);
        }
    }

    /**
     * Menu handed to the OMC callback and the activity whose options menu is rebuilt; with
     * ActivityForm null, ConstructMenu and UpdateMenu register the callback but trigger no
     * rebuild.
     */
    public Menu ActivityMenu = null;
    public AppCompatActivity ActivityForm = null;

    /**
     * The toolbar holds no value: setting one does nothing and GetValue returns null.
     */
    @Override
    public void SetValue(Object Valor) {

    }

    @Override
    public Object GetValue() {
        return null;
    }

    /**
     * Callback run when the activity's options menu is created; it adds one item per action and
     * brings ActionsBC up to date.
     */
    public gsToolBarInterface.OnMenuCreated OMC = new gsToolBarInterface.OnMenuCreated() {

        @Override
        public void MenuCreatedEvent(Menu MM) {

            ActivityMenu = MM;
            if (ActionsBC == null) {
                ActionsBC = new ArrayList<gsAction>();
            }
            // Snapshot entries are matched by code: an existing entry takes the action's enabled
            // state and a missing one is added, so UpdateMenu later compares against what this
            // menu shows.
            for (gsAction AA : Actions) {
                Boolean BCExists = false;
                for (gsAction BB : ActionsBC) {
                    if (pBasics.isEquals(AA.getCodigo(), BB.getCodigo())) {
                        BCExists = true;
                        BB.setIsEnabled(AA.getIsEnabled());
                    }
                }
                if (!BCExists) {
                    gsAction NA = new gsAction();
                    NA.setCodigo(AA.getCodigo());
                    NA.setIsEnabled(AA.getIsEnabled());
                    ActionsBC.add(NA);
                }
                // Item id and order are the action's list index; the click listener relies on the
                // id to find the action again with Actions.get.
                MenuItem MI = MM.add(0, Actions.indexOf(AA),
                        Actions.indexOf(AA), AA.getCaption());
                Drawable DW;
                // A drawable name gets the _low suffix before lookup, so the menu uses the small
                // icon variant; a Drawable is used as is.
                if (AA.getBitmapResource() instanceof String)
                    DW = cComponentsCommon.getDrawable((String) AA
                            .getBitmapResource() + "_low");
                else
                    DW = (Drawable) AA.getBitmapResource();

                // Insert is always on the action bar together with its caption; other actions
                // appear there only if there is room.
                if (AA.getAction() == pEnum.ToolBarAction.Insert) {
                    MenuItemCompat
                            .setShowAsAction(
                                    MI,
                                    MenuItemCompat.SHOW_AS_ACTION_ALWAYS
                                            | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
                } else {
                    MenuItemCompat.setShowAsAction(MI,
                            MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
                }

                // Icon opacity is 255 when enabled and 100 when disabled.
                if (DW != null && AA.getIsEnabled()) {
                    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                        DW.setAlpha(255);
                    else
                        DW.setAlpha(255);
                } else if (DW != null) {
                    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                        DW.setAlpha(100);
                    else
                        DW.setAlpha(100);
                }
                MI.setEnabled(AA.getIsEnabled());
                MI.setIcon(DW);
                MI.setVisible(true);
                MI.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Only enabled actions run; returning false leaves the click unconsumed.
                        gsAction ACTION = Actions.get(item.getItemId());
                        if (ACTION != null && ACTION.getIsEnabled()) {
                            ACTION.DoAction(ACTION);
                        }
                        return false;
                    }
                });
            }

        }
    };

    /**
     * Posts the menu rebuild instead of running it at once: the no-argument Handler uses the
     * calling thread's looper, so registration and invalidation run after the current work on that
     * thread. Nothing is posted while isShown is true.
     */
    public void ConstructMenu(Menu MM) {
        if (isShown)
            return;
        Handler uiHandler = new Handler();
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
     * Copies changed enabled states into ActionsBC and rebuilds the menu only when at least one
     * differed, so cursor moves that keep every state avoid a rebuild. Actions without a snapshot
     * entry are not compared.
     */
    public void UpdateMenu() {
        if (!isShown)
            return;

        Boolean isChanged = false;
        for (gsAction AA : Actions) {

            if (ActionsBC != null) {
                for (gsAction BB : ActionsBC) {
                    if (pBasics.isEquals(AA.getCodigo(), BB.getCodigo())) {
                        if (AA.getIsEnabled() != BB.getIsEnabled()) {
                            BB.setIsEnabled(AA.getIsEnabled());
                            isChanged = true;
                        }

                    }
                }
            }
        }
        if (isChanged) {
            Handler uiHandler = new Handler();
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    gsToolBarInterface.setOnMenuCreated(OMC);
                    if (ActivityForm != null)
                        ActivityForm.supportInvalidateOptionsMenu();

                }
            });
        }
    }

    /**
     * In menu mode removes each action's item by its index id and calls
     * gsToolBarInterface.removeOnMenuCreated; grid modes do nothing here.
     */
    @Override
    public void Dispose() {
        if (!pBasics.isPlus8Inch() && !IsCardUnbound) {
            if (ActivityMenu != null) {
                for (gsAction AA : Actions) {
                    ActivityMenu.removeItem(Actions.indexOf(AA));
                }
                gsToolBarInterface.removeOnMenuCreated();
            }
            gsToolBarInterface.removeOnMenuCreated();
        }
    }
}
