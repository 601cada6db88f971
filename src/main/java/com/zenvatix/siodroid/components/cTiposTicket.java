/*
 * Lists the ticket types in a one-column GridView and lets the user pick one. A pick writes the
 * type code into the current ticket's header, moves the check mark in cTiposTicketAdapter to the
 * stored value, and passes the code to the registered listener. SetTicket aligns the mark with a
 * ticket supplied from outside. Touches on the grid also pass through a gesture detector that
 * recognises horizontal flings.
 */
package com.zenvatix.siodroid.components;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.sdTicket;

public class cTiposTicket extends cSiodroidComponent {

	public interface OnTiposTicketListener {
        void onTipoTicketSelect(String InfoExtra);
    };

    /**
     * Fling limits used by MyGestureDetector: horizontal travel must exceed 120 px, vertical drift
     * must stay within 250 px, and horizontal speed must exceed 200 px per second.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    /**
     * Created in the constructor, so it exists before SetTicket or CreateVisualComponent use it.
     */
    private cTiposTicketAdapter tiposticketAdapter=null;
    private LinearLayout layoutLista;
    OnTiposTicketListener onTiposTicketListener=null;
    private sdTicket TICKET;
    /**
     * Code of the type most recently picked in the grid.
     */
    private String TIPOTICKET;
    
    Context mContext;
	Spinner spin;
	
	Button bt;
	GridView gridTiposTicket;
	RelativeLayout cabeceraTicket;
	Boolean FirstTime = false;

	
		/**
		 * The ticket must be non-null here, because its header is read to move the check mark to
		 * its stored type.
		 */
		public void SetTicket(sdTicket ticket) {
			this.TICKET=ticket;
			if (tiposticketAdapter!=null){
				tiposticketAdapter.SetCurrentTipo(TICKET.GetCabecera().getTipoTicket());
				tiposticketAdapter.notifyDataSetChanged();
			}	

		}

	public cTiposTicket(Context context){
		this.mContext=context;
        tiposticketAdapter=new cTiposTicketAdapter(this.mContext);

		
	}
	
	public void setOnTiposTicketListener(OnTiposTicketListener listener){

		onTiposTicketListener=listener;
	}
	
	public void CreateVisualComponent(ViewGroup view, Activity Context) {

	    	
        
		MyGestureDetector GD = new MyGestureDetector();
		GD.setOnSwipeAction(new cSiodroidActivity.OnSwipeAction() {
			@Override
			public void onSwipeRight() {

			}
			
			@Override
			public void onSwipeLeft() {
				
			}
		});
		
    	final GestureDetector gestureDetector = new GestureDetector(GD);
		gestureDetector.setIsLongpressEnabled(false);
		
		// The touch listener returns the detector's result, so a recognised fling consumes that
		// touch event.
		View.OnTouchListener gestureListener = new View.OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		        return gestureDetector.onTouchEvent(event);
		    }
		};

	    		gridTiposTicket = new GridView(mContext);
	    		gridTiposTicket.setOnTouchListener(gestureListener);
		    	LinearLayout.LayoutParams AA=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		    	AA.setMargins(0, 0, 0, 5);
				gridTiposTicket.setLayoutParams(AA);

                gridTiposTicket.setNumColumns(1);
                gridTiposTicket.setHorizontalSpacing(3);
                gridTiposTicket.setVerticalSpacing(3);                
		    	gridTiposTicket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> l, View v, int position, long id) {
						// The item value is the type code string supplied by
						// cTiposTicketAdapter.getItem.
						TIPOTICKET=(String) l.getItemAtPosition(position);

                        // With no ticket set, the pick is still reported to the listener, but it
                        // is not stored and the mark does not move.
                        if (TICKET!=null){
                        	TICKET.GetCabecera().setTipoTicket(TIPOTICKET);
                        }
                        
                        // The mark is taken from the value read back from the header, not from
                        // TIPOTICKET directly.
                        if (tiposticketAdapter!=null && TICKET!=null){
			                tiposticketAdapter.SetCurrentTipo(TICKET.GetCabecera().getTipoTicket());
			                tiposticketAdapter.notifyDataSetChanged();
                        }
                        
				        if (onTiposTicketListener!=null){
				        	onTiposTicketListener.onTipoTicketSelect(TIPOTICKET);
				        }
				}
		        });

				if (view!=null){
					view.addView(gridTiposTicket);
				}
				gridTiposTicket.setAdapter(tiposticketAdapter);

                
                
	}

	/**
	 * Turns fling gestures into left or right swipe callbacks and returns true when one is
	 * recognised.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		cSiodroidActivity.OnSwipeAction onSwipeAction=null;
		
		public void setOnSwipeAction(cSiodroidActivity.OnSwipeAction listener){
			onSwipeAction=listener;
		}
		
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	        boolean dret=false;
	    	try {
	            // A fling that drifts more than 250 px vertically counts as not horizontal and is
	            // left unhandled.
	            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
	                return dret;
	            
	    	
	            // right to left swipe
	            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                // For example, a fling from x 400 to x 200 at 300 px/s travels 200 > 120 at a
	                // speed above 200, so onSwipeLeft fires and true is returned.
	                if (onSwipeAction!=null){
	                	onSwipeAction.onSwipeLeft();
	                }
	                dret=true;
	            }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                if (onSwipeAction!=null){
	                	onSwipeAction.onSwipeRight();
	                }
	                dret=true;
	            }
	        } catch (Exception e) {
	        }
	        // An exception inside the checks leaves the result false.
	        return dret;
	    }
	}	
}
