/*
 * Builds the sales-screen option grid and reports taps on it. The constructor creates the adapter;
 * CreateVisualComponent then makes a GridView, wires a fling detector and an item click listener,
 * adds the grid to the given ViewGroup and attaches the adapter. A tap reads the code string the
 * adapter returns for that cell, stores it in SELECTED and passes it to the OnMenuListener if one
 * is set. setOnMenuListener works before or after CreateVisualComponent because the click handler
 * reads the field at tap time.
 */
package com.zenvatix.siodroid.components;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cSiodroidActivity;

public class cMenuVenta extends cSiodroidComponent{
    
    /**
     * Largest vertical drift, in pixels, that a fling may have and still count as horizontal.
     */
    private static final int SWIPE_MAX_OFF_PATH = 250;
    /**
     * Smallest horizontal travel, in pixels, for a fling to count as a swipe.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    /**
     * Smallest horizontal speed, in pixels per second as GestureDetector reports it, for a swipe.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    GridView gridOpciones;
    RelativeLayout cabeceraTicket;
    Button bt;
    
    private cMenuVentaAdapter menuventaAdapter= null;
    private String SELECTED;
    
    private LinearLayout layoutLista;
    Spinner spin;
    
    Context mContext; 
    
    OnMenuListener onMenuListener = null;
    
    public cMenuVenta(Context context) {
    	super();
    	
        mContext = context;
        
        // The adapter is built here, so its localized labels and images load once per component.
        menuventaAdapter= new cMenuVentaAdapter(mContext);
        
    }

    /**
     * Callback that receives the code of the tapped option, for example "Cobro".
     */
    public interface OnMenuListener {
        public void  onOptionSelect(String itemname);
    }
    
    Boolean FirstTime = false;
    
    public void setOnMenuListener(OnMenuListener listener) {
        this.onMenuListener = listener;
    }
   
    public void CreateVisualComponent(ViewGroup view, Activity activity) {
    
    	MyGestureDetector GD = new MyGestureDetector ();
    	GD.setOnSwipeAction (new cSiodroidActivity.OnSwipeAction () {
			
			@Override
			public void onSwipeRight() {
				
				
			}
			
			@Override
			public void onSwipeLeft() {
				
			}
		});

    	// Long press is switched off. The touch listener returns the detector's result, so an
    	// event the detector handles counts as consumed.
    	final GestureDetector gestureDetector = new GestureDetector (GD);
		gestureDetector.setIsLongpressEnabled (false);
		final View.OnTouchListener gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
    	
    	gridOpciones = new GridView(mContext);

    	
        gridOpciones.setOnTouchListener (gestureListener);

        LinearLayout.LayoutParams AA = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        AA.setMargins(0, 0, 0, 0);
        
        gridOpciones.setLayoutParams(AA);
        gridOpciones.setBackgroundResource(R.drawable.my_closedborderselectorfamilias);

        // The grid uses eight columns in portrait and six in landscape; IsDisplayPortrait is
        // inherited from cSiodroidComponent.
        if (IsDisplayPortrait()) {
        		gridOpciones.setNumColumns(8);        		
        	} else {
        		gridOpciones.setNumColumns(6);
        	}

        gridOpciones.setHorizontalSpacing(3);
        gridOpciones.setVerticalSpacing(3);
        
              
        gridOpciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                	// getItemAtPosition goes to the adapter's getItem, so the value is the code
                	// string and not the displayed label.
                	SELECTED=(String)parent.getItemAtPosition(position);
                	
                	
                	if (onMenuListener!=null) {
                		onMenuListener.onOptionSelect(SELECTED);
                	}
                }
            }
        );
        
        
        // The grid is added to the parent first and given its adapter afterwards.
        view.addView(gridOpciones);
        gridOpciones.setAdapter(menuventaAdapter);
        
       
    }

    // Detects horizontal swipes and forwards them to the swipe action
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
    	cSiodroidActivity.OnSwipeAction onSwipeAction = null;

    	public void setOnSwipeAction(cSiodroidActivity.OnSwipeAction listener) {
    		onSwipeAction = listener;
    	}

    	@Override
    	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    		boolean handled = false;
    		try {
    			if (!(Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)) {
    				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
    					if (onSwipeAction != null) {
    						onSwipeAction.onSwipeLeft();
    					}
    					handled = true;
    				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
    					if (onSwipeAction != null) {
    						onSwipeAction.onSwipeRight();
    					}
    					handled = true;
    				}
    			}
    		} catch (Exception ex) {}
    		return handled;
    	}
    }

}
