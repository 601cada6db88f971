/*
 * Builds a floor-plan editor that places a drawing canvas beside a grid of furniture images, and
 * fills the canvas from the ContentValues rows given to the constructor. Tapping a grid image
 * opens a chooser that either asks the listener for a new element or shows again one of the
 * canvas's hidden elements for that image. openContextMenu offers copy, delete, edit and paste on
 * the canvas's active element. Copy, paste and the edit dialog share the current field and the x,
 * y, width and height inputs. On small screens the grid and canvas each take the full width, and a
 * button switches between them.
 */
package com.zenvatix.siodroid.plano;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

import java.util.ArrayList;

public class FlatDesign extends LinearLayout {

	/**
	 * Inflated into the parent only once; the null check stops a second inflation when
	 * initializeView runs again after a configuration change.
	 */
	View viewInflated;
	private Context context;
	private AlertDialog menuDialog;
	private ImageAdapter imageAdapterLayout;
	private FlatDesignView canvasLayout;
	private AlertDialog createDialog;
	private View theViewParent;
	/**
	 * True while the grid is shown instead of the canvas on small screens; it also picks the
	 * toggle button's label.
	 */
	private boolean isMenu;
	private Button menuButton;
	private GridView gridElementos;
	private LinearLayout mainCanvasLayout;
	private OnFlatDesignListener onFlatDesignListener;
	/**
	 * Inflated once; it is the view of the reused menuDialog, and its four EditText fields are
	 * filled by setDialogValues and read by setFurnishingValues.
	 */
	private View contextMenuView;
	/**
	 * Set by copy and also by setDialogValues, so opening the edit dialog replaces what paste will
	 * apply.
	 */
	private Furnishing current;
	private EditText height;
	private EditText width;
	private EditText y;
	private EditText x;

	
	public interface OnFlatDesignListener{
		/**
		 * Receives the chosen image id as its first argument and the drawable's height-to-width
		 * ratio; its return value is ignored here.
		 */
		public boolean onCreateNewElement(int widthLeft,float ratio);
	}
	
	/**
	 * The order matters: initialize creates canvasLayout and the adapter that initializeView
	 * attaches, and loadFurnishing needs the canvas to exist.
	 */
	public FlatDesign(Context _context, View _theViewParent,ArrayList<ContentValues> dcv) {
		super(_context);
		theViewParent = _theViewParent;
		context = _context;
		initialize();
		initializeView();
		loadFurnishing(dcv);
	}
	
	/**
	 * contextMenuView must be inflated before getMenuAlert runs, because that dialog uses it as
	 * its content view.
	 */
	private void initialize() {
		current = null;
		isMenu = false;
		contextMenuView = LayoutInflater.from(context).inflate(R.layout.edit_dialog, null);
		height = (EditText) contextMenuView.findViewById(R.id.set_height);
		width = (EditText) contextMenuView.findViewById(R.id.set_width);
		x = (EditText) contextMenuView.findViewById(R.id.set_x);
		y = (EditText) contextMenuView.findViewById(R.id.set_y);
		menuDialog = getMenuAlert();
		canvasLayout = new FlatDesignView(context,this);
		imageAdapterLayout = new ImageAdapter(context);
		
	}
		
	/**
	 * Builds a row with a weight sum of 6. On large screens the canvas gets weight 5 and the grid
	 * 1. On small screens each gets 6, so each fills the row and showMenu or hideMenu hides one of
	 * them. A rerun from onConfigurationChanged creates a new grid and container but reuses
	 * canvasLayout, so its elements are kept.
	 */
	private void initializeView() {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		if (viewInflated == null) {
			viewInflated = layoutInflater.inflate(R.layout.activity_flat_design, (ViewGroup) theViewParent,true);
		}
		LinearLayout mainLayout = new LinearLayout(context);
		LayoutParams mainLayoutParams = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		mainLayout.setLayoutParams(mainLayoutParams);
		mainLayout.setWeightSum(6);

		mainCanvasLayout = new LinearLayout(context);
		LayoutParams maiCanvasParams = new LayoutParams(0, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		if(isSmallScreen()){
			maiCanvasParams.weight = 6;
		}else{
			maiCanvasParams.weight = 5;
		}
		mainCanvasLayout.setLayoutParams(maiCanvasParams);

		RelativeLayout.LayoutParams canvasLayoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		canvasLayout.setLayoutParams(canvasLayoutParams);
		canvasLayout.setBackgroundColor(Color.RED);
		mainCanvasLayout.addView(canvasLayout);
		mainLayout.addView(mainCanvasLayout);
		canvasLayout.updateScreen();
		
		gridElementos = new GridView(context);
		LayoutParams gridViewLayout = new LayoutParams(0, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		if(isSmallScreen()){
			gridViewLayout.weight = 6;
		}else{
			gridViewLayout.weight = 1;
		}
		gridElementos.setLayoutParams(gridViewLayout);
		mainLayout.addView(gridElementos);
		gridElementos.setAdapter(imageAdapterLayout);
		// Small screens use 4 columns; large screens use 2 in landscape and 1 otherwise.
		if(isSmallScreen() == false){
			if(((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) == true) || isSmallScreen()){
				gridElementos.setNumColumns(2);
			}else{
				gridElementos.setNumColumns(1);
			}
		}else{
			gridElementos.setNumColumns(4);
		}
		gridElementos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
            	addElement(position);
            }

			
        });
		
		// The new row goes into HorizontalLayout; onConfigurationChanged removes the previous row
		// before calling this again.
		LinearLayout HorizontalLayout = (LinearLayout)viewInflated.findViewById(R.id.HorizontalLayout);
		HorizontalLayout.addView(mainLayout);

		if(isSmallScreen()){
			setSmallScreen();
		}
	
		
		
	}
	
	/**
	 * A screen counts as small whenever pBasics.isPlus8Inch returns false.
	 */
	private boolean isSmallScreen() {
		return !pBasics.isPlus8Inch();
	}

	/**
	 * The label follows isMenu, so a button rebuilt after rotation names the action matching the
	 * current mode.
	 */
	private void setSmallScreen(){
		LinearLayout buttonLayout = (LinearLayout)viewInflated.findViewById(R.id.ButtonLayout);
		
		LayoutParams layoutParams = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		menuButton = new Button(context);
		if(isMenu){
			menuButton.setText(cCommon.getLanguageString(R.string.hide_menu).toUpperCase());
		}else{
			menuButton.setText(cCommon.getLanguageString(R.string.show_menu).toUpperCase());
		}
		menuButton.setBackgroundResource(R.drawable.btn_siodroid_blue);
		menuButton.setTextColor(Color.DKGRAY);
		menuButton.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		menuButton.setOnClickListener(
		        new Button.OnClickListener(){
		            public void onClick(View v) {
		            	if(isMenu){
		            		hideMenu();
		            	}else{
		            		showMenu();
		            	}
		            }
		        });
		menuButton.setTypeface(psCommon.tf_Bold);
		menuButton.setTextColor(Color.WHITE);
		buttonLayout.addView(menuButton,layoutParams);
	}


	/**
	 * Called only from the toggle button and, on small screens, from processSelection, so
	 * menuButton exists whenever this runs.
	 */
	private void hideMenu() {
		menuButton.setText(cCommon.getLanguageString(R.string.show_menu).toUpperCase());
		gridElementos.setVisibility(GONE);
		mainCanvasLayout.setVisibility(VISIBLE);
		isMenu = false;
	}

	private void showMenu() {
		menuButton.setText(cCommon.getLanguageString(R.string.hide_menu).toUpperCase());
		gridElementos.setVisibility(VISIBLE);
		mainCanvasLayout.setVisibility(GONE);
		isMenu = true;
	}

	/**
	 * Rows whose Tipo is FLO go to addFloor; every other row goes to addElement.
	 */
	private void loadFurnishing(ArrayList<ContentValues> data) {
		for (ContentValues current : data) {
			if(!pBasics.isEquals("FLO",current.getAsString("Tipo"))){
				canvasLayout.addElement(current);
			}else {
				canvasLayout.addFloor(current);
			}
		}
	}



	/**
	 * The adapter's item id is used as the image id, and the chooser lists the canvas's invisible
	 * elements for that image.
	 */
	private void addElement(int position){
    	int image = (int)imageAdapterLayout.getItemId(position);
		ArrayList<Furnishing> invisibleElements = canvasLayout.getInvisible(image);
		createDialog = getElementsAlert(invisibleElements,image,getScale(position));
		createDialog.show();
	}

    /**
     * Height divided by width of the drawable's minimum size, so 100 by 50 gives 2.0. Because this
     * is float division, a zero width gives Infinity or NaN instead of throwing.
     */
    private float getScale (int position){
		Drawable d = imageAdapterLayout.getDrawable(position);
		return ((float)d.getMinimumHeight() / (float)d.getMinimumWidth());
    }

	/**
	 * Entry 0 is the new-element choice, and entry k (k ≥ 1) is invisibleElements index k-1;
	 * getSelected relies on this layout.
	 */
	private AlertDialog getElementsAlert(final ArrayList<Furnishing> invisibleElements, final int image,final float ratio) {
		CharSequence[] items = new String[invisibleElements.size()+1];
		int i = 0;
		items[i++] = cCommon.getLanguageString(R.string.new_element);
		for(Furnishing current:invisibleElements){
			items[i++] = current.getName();
		}
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder 
			.setTitle(R.string.select_dialog_tittle)
			 .setItems(items, new DialogInterface.OnClickListener() {
	    			
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				processSelection(invisibleElements,image,ratio,which);
	    			}

		});
		
		return alertDialogBuilder.create();
	}

	/**
	 * Rows with Tipo FLO are ignored. Other rows are added with the given image and ratio, made
	 * active by their Codigo value, and then drawn.
	 */
	public void addNewPuesto(ContentValues _cv,int image,float ratio) {
		if(!pBasics.isEquals(_cv.getAsString("Tipo"),"FLO")){
			canvasLayout.addElement(_cv,image, ratio);
			canvasLayout.setActiveElement(_cv.getAsString("Codigo"));
			canvasLayout.updateScreen();
		}
	}

	/**
	 * Choice 0 goes to the listener if one is set. Any other choice hands the hidden element back
	 * to the canvas with this image and ratio and makes it active. Small screens then switch back
	 * to the canvas view.
	 */
	private void processSelection(final ArrayList<Furnishing> invisibleElements, int image,float ratio,int which) {
		if(which==0){
			if(onFlatDesignListener !=null) {
				onFlatDesignListener.onCreateNewElement(image,ratio);
			}
		}else{
			Furnishing current = getSelected(invisibleElements,which);
			if (current!=null) {
				canvasLayout.setSeletedFurnishing(current,image,ratio);
				canvasLayout.setActiveElement(current.getId());
			}
		}
		if(isSmallScreen()){
			hideMenu();
		}
		canvasLayout.updateScreen();
	}

	/**
	 * Counts from 1 to map a dialog position to a list element; for example, which 2 returns the
	 * second element. Returns null when the position is past the end.
	 */
	private Furnishing getSelected(final ArrayList<Furnishing> invisibleElements, int i) {
		Furnishing current = null;
		int j = 1;

		for(Furnishing current2:invisibleElements){
			if(j==i){
				 current = current2;
				break;
			}
			j++;
		}
		return current;
	}

	public ArrayList<ContentValues> getContentValues() {
		return canvasLayout.getContentValues();
	}
	
	/**
	 * The canvas must be detached from its wrapper before reuse, because Android throws
	 * IllegalStateException when a view that still has a parent is added elsewhere. The old row
	 * (the wrapper's parent) and the old toggle button are then removed, and the layout is rebuilt
	 * around the same canvas.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LinearLayout parent = (LinearLayout)canvasLayout.getParent();
		parent.removeView(canvasLayout);
		ViewGroup oldMainLayout = (ViewGroup) parent.getParent();
		((ViewGroup) oldMainLayout.getParent()).removeView(oldMainLayout);
		if (menuButton != null && menuButton.getParent() != null) {
			((ViewGroup) menuButton.getParent()).removeView(menuButton);
		}
		initializeView();
	}

	/**
	 * The switch cases 0 to 3 follow the order of items, so reordering the strings requires
	 * reordering the cases.
	 */
	public void openContextMenu(View view) {
		CharSequence[] items = new String[4];
		int i = 0;
		items[i++] = cCommon.getLanguageString(R.string.context_copy);
		items[i++] = cCommon.getLanguageString(R.string.context_delete);
		items[i++] = cCommon.getLanguageString(R.string.context_edit);
		items[i++] = cCommon.getLanguageString(R.string.context_paste);


		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder 
			.setTitle(R.string.select_dialog_tittle)
			 .setItems(items, new DialogInterface.OnClickListener() {
	    			
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				switch(which){
	    					case 0:
	    						copy();
	    						break;
	    					case 1:
	    						delete();
	    						break;
	    					case 2:
	    						edit();
	    						break;
	    					case 3:
	    						paste();
	    						break;
	    					default:
	    						break;
	    				}
	    			}

		});
		
		alertDialogBuilder.create().show();
	}
	
	private void copy() {
		String activeElement = canvasLayout.getActiveElement();
		current = canvasLayout.getElements().get(activeElement);		
	}

	/**
	 * Clears the active selection first, then marks the element invisible instead of removing it
	 * from the canvas.
	 */
	private void delete() {
		String activeElement = canvasLayout.getActiveElement();
		canvasLayout.setActiveElement(null);
		canvasLayout.setVisibility(activeElement,false);
		canvasLayout.updateScreen();
	}

	/**
	 * Runs only while an element is active; the dialog is reused, so setDialogValues refreshes its
	 * fields from the element each time.
	 */
	private void edit() {
		String activeElement = canvasLayout.getActiveElement();
		if(activeElement!=null){
			menuDialog.show();
			setDialogValues(activeElement);
		}		
	}
	
	/**
	 * Back presses and outside touches do not dismiss this dialog; OK writes the fields to the
	 * active element and Cancel discards them.
	 */
	private AlertDialog getMenuAlert() {
				
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		
		alertDialogBuilder 
			.setTitle(R.string.context_tittle)
			.setView(contextMenuView)
			.setCancelable(false)
			.setPositiveButton(R.string.dialog_ok,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					setFurnishingValues();
				}
			  })
			.setNegativeButton(R.string.dialog_cancel,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		
		return alertDialogBuilder.create();
	}

	

	private void setFurnishingValues() {
		// The field texts are passed unparsed, in the order x, y, width, height.
		canvasLayout.setValuesToElement(canvasLayout.getActiveElement(),x.getText().toString(),y.getText().toString(),width.getText().toString(),height.getText().toString());
		canvasLayout.updateScreen();
	}

	private void setDialogValues(String activeElement) {
		current = canvasLayout.getElements().get(activeElement);
		x.setText(current.getX()+"");
		y.setText(current.getY()+"");
		width.setText(current.getWidth()+"");
		height.setText(current.getHeight()+"");
	}

	private void paste() {
		if(current!=null) {
			// Only the copied element's width and height are applied; the active element keeps its
			// own position.
			canvasLayout.setValuesToElement(canvasLayout.getActiveElement(), current.getWidth(), current.getHeight());
			canvasLayout.updateScreen();
		}
	}


	public class Holder<T> {

	    public T value;

	    public Holder(T value) {
	      this.value = value;
	    }

	}

	/**
	 * With no listener set, choosing the new-element entry only hides the menu on small screens
	 * and redraws the canvas.
	 */
	public void setOnFlatDesignListener(
			OnFlatDesignListener onFlatDesignListener) {
		this.onFlatDesignListener = onFlatDesignListener;
	}
}
