/*
 * Holds the items of a floor plan in a map keyed by item id, draws each visible one as a scaled
 * Picture on a white canvas that can be panned, and edits them by touch. ACTION_DOWN selects the
 * item under the finger or one of the eight resize handles of the selected item. If nothing ends
 * up selected, the gesture pans the plan; otherwise ACTION_MOVE resizes through the touched handle
 * or drags the item, and ACTION_UP ends the edit. The pan offset mPosX/mPosY is added when drawing
 * and subtracted from touch points, so item coordinates stay in plan space. A one-second
 * background task started on each press opens the host's context menu unless a move or release
 * cancels it first.
 */
package com.zenvatix.siodroid.plano;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvatix.siodroid.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class FlatDesignView extends LinearLayout  {

    /**
     * Pan offset of the plan. The scroll clamp in onTouchEvent keeps it at or below zero, so the
     * plan only shifts left or up from its origin.
     */
    private float mPosX;
    private float mPosY;
    /**
     * Reference point for the next pan delta; on each axis it advances only when that axis was
     * actually panned.
     */
    private float mLastTouchX;
    private float mLastTouchY;
    private float mPriX;
    private float mPriY;
    private static final int INVALID_POINTER_ID = -1;
    private boolean isExpander = false;
    private boolean isRunning = false;
    private boolean showExtensor = false;
	/**
	 * Index 0..7 of the handle grabbed in checkExpander; read only while isExpander is true.
	 */
	private int currentExpander = -1;
	/**
	 * Pending long-press task; an AsyncTask runs once, so a fresh instance is needed for each
	 * press.
	 */
	private LongTouch longTouch = null;

	private Map<String, Furnishing> elements = new HashMap<String,Furnishing>();
    private Paint paint = new Paint();
    /**
     * Offset from the grabbed handle's touch point to the item's top-left, set in checkExpander so
     * edge drags keep that offset.
     */
    private Point distance = new Point();
    /**
     * Press position in plan coordinates; isMoving measures the drag threshold from it.
     */
    private Point downPosition = new Point();
    private String activeElement = null;

    /**
     * Lets the inner LongTouch task pass this view to openContextMenu.
     */
    private View view = this;
	private Context context;
	private FlatDesign FS;
	/**
	 * Optional extra record that getContentValues appends after the items.
	 */
	private ContentValues FLOOR = null;

	private int mActivePointerId = INVALID_POINTER_ID;

	private boolean isPlanoScrolling = false;
	
	public FlatDesignView(Context context, FlatDesign FS) {
		super(context);
		this.context = context;
		this.FS = FS;
	    initialize();
	}
	 
	
	@TargetApi(11)
    private void initialize() {
		// setLayerType exists from API 11 on, hence the check. A software layer makes the
		// drawPicture calls in drawElements render in software rather than on a hardware canvas.
		if (Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1){
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		this.setBackgroundColor(Color.GREEN);
		
	}

	public void addFloor(ContentValues data){
		FLOOR = data;
	}

    /**
     * The longer side becomes 100 px and scale is the height/width ratio: scale 0.5 gives 100x50
     * and scale 2 gives 50x100. The box is centred in the view, so the view's current size
     * matters: a 400 px wide view and a 50 px wide item give x = 150.
     */
    public void addElement(int img,float scale) {
    	String id ="" + elements.size();
    	int width=0;
        int height=0;
    	if (scale<1) {
    		width =100;
        	height =(int) (width*scale);
    	}else {
    		height =100;
        	width =(int) (height/scale);
    	}
    	int x = this.getWidth()/2 -width/2;
    	int y = this.getHeight()/2 -height/2;
        Furnishing f = new Furnishing(id, img, x, y, width, height,context);
        elements.put(id, f);
	}

	public void addElement(ContentValues data) {
		// A saved record without a usable position is loaded but kept hidden.
		boolean visible = isVisible(data);
		Furnishing element = new Furnishing(data,visible,context);
		elements.put(element.getId(), element);
	}

	public void addElement(ContentValues data,int image,float scale){
			String name = context.getString(R.string.Nuevo) + " " + (elements.size()+1);
	    	int width=0;
	        int height=0;
	    	if (scale<1) {
	    		width =100;
	        	height =(int) (width*scale);
	    	}else {
	    		height =100;
	        	width =(int) (height/scale);
	    	}
	    	int x = this.getWidth()/2 -width/2;
	    	int y = this.getHeight()/2 -height/2;
	    	// Writes the centred box into the caller's ContentValues as floats before the
	    	// Furnishing is built from it.
	    	data.put("XPOS", (float) x);
	    	data.put("YPOS", (float) y);
	    	data.put("WIDTH", (float) width);
	    	data.put("HEIGHT", (float) height);
	    	Furnishing element = new Furnishing(data, true, context);
	    	element.setImage(image);
	    	elements.put(element.getId(), element);
		
	}

	private boolean isVisible(ContentValues data) {
		// A missing coordinate, or a zero on either axis, counts as hidden. These are the zeros
		// that removeActiveElement writes.
		if (data.get("XPOS")==null || data.get("YPOS")==null){
			return false;
		}
		float x = data.getAsFloat("XPOS");
				float y = data.getAsFloat("YPOS");
						if (x==0 || y==0){
							return false;
						} else{ 
							return true;
						}
	}

	/**
	 * The img argument is not read. The result holds every hidden item, in the map's unspecified
	 * order.
	 */
	public ArrayList<Furnishing> getInvisible(int img) {
    	ArrayList<Furnishing> created = new ArrayList<Furnishing>();
    	Collection<Furnishing> data = elements.values();
        Iterator<Furnishing> iterator = data.iterator();
        while (iterator.hasNext()) {
    		Furnishing element = iterator.next();
    		if (!element.getVisibility()){
    			created.add(element);
    		}
    	}
		return created;
	}
	
	public String getActiveElement() {
		return activeElement ;
	}

	/**
	 * One record per item, plus FLOOR last when it has been set.
	 */
	public ArrayList<ContentValues> getContentValues(){
		ArrayList<ContentValues> returned = new ArrayList<ContentValues>();
		Collection<Furnishing> data = elements.values();
		Iterator<Furnishing> iterator = data.iterator();
		while (iterator.hasNext()) {
			Furnishing element = iterator.next();
			returned.add(element.getContentValues());
		}
		if (FLOOR!=null){
			returned.add(FLOOR);
		}
		return returned;
	}

	/**
	 * Returns the live map itself, so changes made by the caller alter what this view draws.
	 */
	public Map<String, Furnishing> getElements() {
		return elements ;
	}
	
	public void setActiveElement(String aciveElement) {
		this.activeElement = aciveElement;
	}
	
	/**
	 * Sizes the item by the same longer-side-100 rule as addElement, centres it and makes it
	 * visible. A missing id makes elements.get return null and throws. The centring reads
	 * selected's size, which is the new size only when selected is the same instance as the map
	 * entry.
	 */
	public void setSeletedFurnishing(Furnishing selected,int image,float scale){
    	String id ="" + elements.size();
    	int width=0;
        int height=0;
    	if (scale<1) {
    		width =100;
        	height =(int) (width*scale);
    	}else {
    		height =100;
        	width =(int) (height/scale);
    	}
    	elements.get(selected.getId()).setWidth(width);
    	elements.get(selected.getId()).setHeight(height);
    	elements.get(selected.getId()).setX(getWidth()/2 -selected.getWidth()/2);
    	elements.get(selected.getId()).setY(getHeight()/2 -selected.getHeight()/2);
    	elements.get(selected.getId()).setImage(image);
    	elements.get(selected.getId()).setVisibility(true);
	}
	
	public void setValuesToElement(String activeElement,String x, String y, String width, String height) {
		elements.get(activeElement).setX(x);
		elements.get(activeElement).setY(y);
		elements.get(activeElement).setWidth(width);
		elements.get(activeElement).setHeight(height);
		
	}

	/**
	 * Despite the parameter names, x and y become the item's width and height.
	 */
	public void setValuesToElement(String activeElement, float x,float y) {
		elements.get(activeElement).setWidth(x);
		elements.get(activeElement).setHeight(y);
		
	}

	/**
	 * The item stays in the map, and stays selected, with a zero box.
	 */
	public void removeActiveElement(String activeElement) {
		elements.get(activeElement).setX(0);
		elements.get(activeElement).setY(0);
		elements.get(activeElement).setWidth(0);
		elements.get(activeElement).setHeight(0);
	}

	public void updateScreen(){
		invalidate();
	}


	@Override
	public void dispatchDraw(Canvas canvas) {
		// Draws only when no pass is flagged as running, or while panning. super.dispatchDraw is
		// not called, so child views never appear, and the white fill covers the green background.
		if (!isRunning || isPlanoScrolling){
			isRunning = true;
			paint.setAntiAlias(true);
	        canvas.drawColor(Color.WHITE);

	        if (!elements.isEmpty()){
	        	drawElements(canvas);
	        }
	        isRunning = false;
		}
	}


	private void drawElements(Canvas canvas) {
    	for (Entry<String, Furnishing> entry : elements.entrySet()) {
    		Furnishing element = entry.getValue();
    		if (element.getVisibility()) {
				// Plan coordinates plus the pan offset give screen coordinates; drawPicture scales
				// the Picture to fill this rectangle.
				RectF rec = new RectF(element.getX()+mPosX, element.getY()+mPosY,element.getX()+mPosX +element.getWidth(),element.getY()+mPosY + element.getHeight());
	            canvas.drawPicture(element.getPicture(),rec);
	            drawName(canvas,paint,element);
				// The handles are redrawn after every visible item, so the last copy lies above
				// all pictures.
				if (showExtensor && activeElement!=null){
					drawExtensor(canvas,paint,elements.get(activeElement));
				}
			}
		}
	}

	/**
	 * The name is centred under the item with its baseline 20 px below the bottom edge. For x=100,
	 * width 80 and text 40 px wide, the text starts at 120. The text size is in raw pixels.
	 */
	private void drawName(Canvas canvas, Paint paint, Furnishing furnishing) {
		int separation =20;
		paint.setColor(Color.DKGRAY);
        paint.setTextSize(14);
        float textLenth = paint.measureText(furnishing.getName());
        float x = furnishing.getX() + furnishing.getWidth()/2 -textLenth/2 ;
        float y = furnishing.getY() + furnishing.getHeight()+separation;
        canvas.drawText(furnishing.getName(), x +mPosX, y +mPosY, paint);
	}

	private void drawExtensor(Canvas canvas, Paint paint, Furnishing furnishing) {
		int radius =10;
		paint.setColor(Color.RED);
		canvas.drawCircle(furnishing.getXExpander(0) +mPosX, furnishing.getYExpander(0) +mPosY, radius, paint);
		canvas.drawCircle(furnishing.getXExpander(1) +mPosX, furnishing.getYExpander(1) +mPosY, radius, paint);
		canvas.drawCircle(furnishing.getXExpander(2) +mPosX, furnishing.getYExpander(2) +mPosY, radius, paint);
		canvas.drawCircle(furnishing.getXExpander(3) +mPosX, furnishing.getYExpander(3) +mPosY, radius, paint);
		canvas.drawCircle(furnishing.getXExpander(4) +mPosX, furnishing.getYExpander(4) +mPosY, radius, paint);
		canvas.drawCircle(furnishing.getXExpander(5) +mPosX, furnishing.getYExpander(5) +mPosY, radius, paint);
		canvas.drawCircle(furnishing.getXExpander(6) +mPosX, furnishing.getYExpander(6) +mPosY, radius, paint);
		canvas.drawCircle(furnishing.getXExpander(7) +mPosX, furnishing.getYExpander(7) +mPosY, radius, paint);
	}

    @Override 
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true even with no items, so the view keeps receiving the whole gesture.
		// getAction() is compared without masking, so extra fingers going down or up match no
		// branch.
		if (!elements.isEmpty()) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			startLongTouch();

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mLastTouchX = x;
				mLastTouchY = y;
				mPriX = x;
				mPriY = y;
				mActivePointerId = event.getPointerId(0);
				isPlanoScrolling = false;
				// Pan only when the press leaves no item selected.
				isPlanoScrolling = !actionDown(x, y);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				try {
					final int pointerIndex = event.findPointerIndex(mActivePointerId);
					// The results are unused. If the pointer id is not found, the lookup throws
					// into the catch below and this move is skipped.
					event.getX(pointerIndex);
					event.getY(pointerIndex);

					if (isPlanoScrolling) {

						final float dX = x - mLastTouchX;
						final float dY = y - mLastTouchY;

						// A delta that would push the offset above zero is dropped and mLastTouchX
						// stays put. With mPosX=-5 and last=100, a touch at 120 is ignored; a
						// later touch at 95 gives mPosX=-10.
						if (mPosX + dX <= 0) {
							mPosX += dX;
							mLastTouchX = x;
						}
						if (mPosY + dY <= 0) {
							mPosY += dY;
							mLastTouchY = y;
						}
						invalidate();
					} else {
						actionMove(x, y);
					}
				} catch (Exception ex) {
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				isPlanoScrolling = false;
				actionUp();
			}
		}
		return true;
	}

	/**
	 * Runs on every touch event but replaces the task only when there is none or it was cancelled.
	 * A cancelled task never reaches onPostExecute, so it would otherwise never be cleared.
	 */
	private void startLongTouch(){
		if (longTouch==null){
			longTouch = new LongTouch();
		}else if (longTouch!=null && longTouch.isCancelled()){
			longTouch = new LongTouch();
		}
	}
	
	private void stopLongTouch(){
		if (longTouch!=null){
			longTouch.cancel(true);
		}
	}
	
	/**
	 * Selects the touched element (or keeps the active one when an expander is hit).
	 * @param x
	 *            axis coordinate.
	 * @param y
	 *            axis coordinate.
	 * @return true if an element is active after the touch.
	 */
	private boolean actionDown(int x,int y) {
		boolean returned = false;
		boolean searchElement = true;
		// The press is stored in plan space so that isMoving can compare it with later plan-space
		// points.
		downPosition = new Point(x-(int)mPosX,y-(int)mPosY);
		
		if (longTouch!=null){
			longTouch.execute();
		}
		
		// A press inside the selected item keeps it, and so does a press on one of its handles;
		// any other press deselects it first and then searches, so one tap can move the selection
		// to another item.
		if (activeElement != null) {
			Furnishing element = elements.get(activeElement);
			if (!isInsideFurnishing(element,(x-(int)mPosX),(y-(int)mPosY))) {
				checkExpander(element,(x-(int)mPosX),(y-(int)mPosY) );
				if (!isExpander) {
					activeElement = null;
    				showExtensor = false;
    				invalidate();
				}else {
					searchElement = false;
				}
			}else{
				searchElement = false;
			}
		}
		if (searchElement) {
			// The first hit in HashMap order wins, so with overlapping items the choice is
			// unspecified.
			for (Entry<String, Furnishing> entry : elements.entrySet()) {
				Furnishing element = entry.getValue();
				if (element.getVisibility() && isInsideFurnishing(element,(x-(int)mPosX),(y-(int)mPosY))) {
					activeElement = element.getId();
    				showExtensor = true;
    				invalidate();
					break;
				}
			}
		}

		returned = (activeElement != null);
		
		return returned;
	}

	
	/**
	 * @param element
	 * @param x
	 *            axis coordinate.
	 * @param y
	 *            axis coordinate.
	 * @return true if the point lies strictly inside the element's bounds.
	 */
	private boolean isInsideFurnishing(Furnishing element, int x, int y) {
		boolean returned = false;
		// Bounds are strict: for x=100 and width 50, only 101..149 hit, and the edges do not.
		if (x>element.getX() && x< (element.getX()+element.getWidth())) {
			if (y>element.getY() && y< (element.getY()+element.getHeight())) {
				returned = true;
			}
		}
		return returned;
	}

	/**
	 * 
	 * @param element
	 * @param x axis coordinate.
	 * @param y axis coordinate.
	 */
	private void checkExpander(Furnishing element,int x, int y) {
		// All eight handles are tested, so where handles overlap on a small item the highest index
		// wins. isExpander is set here and cleared only in actionUp.
		for (int i = 0; i < 8; i++) {
		 	if (element.isExpander(i,x,y)){
		 		activeElement = element.getId(); 
    			distance = new Point(getDiference(element.getX(),x), getDiference(element.getY(),y));
		 		isExpander = true;
		 		currentExpander = i;
		 	}
        }
	}

	/**
	 * Signed difference of the truncated absolute values, e.g. (120.7, 100) gives 20 and
	 * (80.7, 100) gives -20.
	 */
	private int getDiference(float x,int y){
		int a =(int) Math.abs(x);
		int b =Math.abs(y);
		if (a<b) {
			return a-b;
		}else{
			return a-b;
		}
	}

	/**
	 * Resizes or drags the active element.
	 * 
	 * @param x
	 *            axis coordinate.
	 * @param y
	 *            axis coordinate.
	 */
	private void actionMove(int x, int y) {
		if (activeElement != null) {
			Furnishing element = elements.get(activeElement);
			// Resizing starts at once, while dragging waits for the 10 px threshold; both cancel
			// the long press.
			if (isExpander) {
				stopLongTouch();
				moveExtensor(element,currentExpander,new Point(x-(int)mPosX,y-(int)mPosY));
				invalidate();
			} else if (isMoving(x-(int)mPosX,y-(int)mPosY)) {
				stopLongTouch();
				// The drag centres the item on the finger. isFurnishing only allows moves that
				// keep the new top-left above zero.
				if (isFurnishing(element,(x-(int)mPosX),(y-(int)mPosY))) {
					element.setX(x-mPosX-element.getWidth()/2);
					element.setY(y-mPosY-element.getHeight()/2);
					invalidate();
				}
			}	
		}			
	}


	/**
	 * @param furnishing
	 * @param expander
	 * @param point
	 */
	private void moveExtensor(Furnishing furnishing, int expander,Point point) {
		Furnishing scaled = getFurnishingScaled(furnishing, expander, point);
		// A null result means the point was rejected, and the item keeps its box.
		if (scaled!=null){
			furnishing.setX(scaled.getX());
			furnishing.setY(scaled.getY());
			furnishing.setWidth(scaled.getWidth());
			furnishing.setHeight(scaled.getHeight());
		}
	}


	// Expanders go clockwise from the upper left corner (0) to the left side (7).
	private Furnishing getFurnishingScaled(Furnishing furnishing,int expander, Point point) {
		Furnishing returned = null;
    	// Points at or left of / above the plan origin are ignored. Each handle also refuses
    	// points past the opposite edge, so an edge cannot be dragged through its partner.
    	if (point.x>0 && point.y>0){
    		if (expander==0 && point.x<=furnishing.getX()+furnishing.getWidth() && point.y<=furnishing.getY()+furnishing.getHeight()){
    			returned = getUpLeft(furnishing,point);
    		}else if (expander==1 && point.y<=furnishing.getY()+furnishing.getHeight()){
				returned = getUp(furnishing,point);
    		}else if (expander==2 && point.x>=furnishing.getX() && point.y<=furnishing.getY()+furnishing.getHeight()){
				returned = getUpRight(furnishing,point);
    		}else if (expander==3 && point.x>=furnishing.getX()){
				returned = getRight(furnishing,point);
    		}else if (expander==4 && point.x>=furnishing.getX() && point.y>=furnishing.getY()){
				returned = getDownRight(furnishing,point);
    		}else if (expander==5 && point.y>=furnishing.getY()){
				returned = getDown(furnishing,point);
    		}else if (expander==6 && point.x<=furnishing.getX()+furnishing.getWidth() && point.y>=furnishing.getY()){
				returned = getDownLeft(furnishing,point);
    		}else if (expander==7 && point.x<=furnishing.getX()+furnishing.getWidth()){
				returned = getLeft(furnishing,point);
    		}
    	}
		
	
		return returned;
	}

	/**
	 * The top edge follows the finger plus the grab offset while the bottom edge stays fixed. For
	 * y=50 and h=40, a new y of 30 gives h=60.
	 */
	private Furnishing getUp(Furnishing furnishing,Point point) {
		float x = furnishing.getX();
		float y = point.y+distance.y;
		float w = furnishing.getWidth();
		float h = furnishing.getHeight()+(furnishing.getY()-y);
		return new Furnishing(x,y,w,h,context);
	}

	private Furnishing getDown(Furnishing furnishing, Point point) {
		float x = furnishing.getX();
		float y = furnishing.getY();
		float w = furnishing.getWidth();
		// Reduces to point.y - y, so the bottom edge jumps to the finger.
		float h = furnishing.getHeight()+(point.y-(furnishing.getHeight()+y));
		return new Furnishing(x,y,w,h,context);
	}

	private Furnishing getUpLeft(Furnishing furnishing, Point point) {
		float x = point.x+distance.x;
		// Corner handles change width and height by the same amount. Here the top edge moves up as
		// far as the left edge moves left.
		float y = furnishing.getY()-(furnishing.getX()-x);
		float w = (furnishing.getWidth()+furnishing.getX()-x);
		float h = furnishing.getHeight()+furnishing.getY()-y;
		return new Furnishing(x,y,w,h,context);
	}

	/**
	 * Example: x=100, w=50, and a grab offset of 2 with the finger moving to 80 give x=82 and
	 * w=68, while the right edge stays at 150.
	 */
	private Furnishing getLeft(Furnishing furnishing, Point point) {
		float x = point.x+distance.x;
		float y = furnishing.getY();
		float w = (furnishing.getWidth()+furnishing.getX()-x);
		float h = furnishing.getHeight();
		return new Furnishing(x,y,w,h,context);
	}

	private Furnishing getDownLeft(Furnishing furnishing, Point point) {
		float x = point.x+distance.x;
		float y = furnishing.getY();
		float w = (furnishing.getWidth()+furnishing.getX()-x);
		// Height grows by the width's growth, and the top stays fixed.
		float h = furnishing.getHeight()+(w-furnishing.getWidth());
		return new Furnishing(x,y,w,h,context);
	}

	private Furnishing getUpRight(Furnishing furnishing, Point point) {
		float x = furnishing.getX();
		// The top moves up by however much the right edge moves out, and the bottom stays fixed.
		float y = furnishing.getY()-(point.x-x-furnishing.getWidth());
		float w = point.x-x;
		float h = furnishing.getHeight()+(furnishing.getY()-y);
		return new Furnishing(x,y,w,h,context);
	}

	private Furnishing getRight(Furnishing furnishing, Point point) {
		float x = furnishing.getX();
		float y = furnishing.getY();
		float w = point.x-x;
		float h = furnishing.getHeight();
		return new Furnishing(x,y,w,h,context);
	}

	private Furnishing getDownRight(Furnishing furnishing, Point point) {
		float x = furnishing.getX();
		float y = furnishing.getY();
		float w = point.x-x;
		// Example: x=100, w=50, h=30 with the finger at 170 give w=70 and h=50.
		float h = furnishing.getHeight()+(w-furnishing.getWidth());
		return new Furnishing(x,y,w,h,context);
	}


	/**
	 * Check if the actual position is sufficient to consider the event of furnishing moving.
	 * @param x
	 * @param y
	 * @return
	 */
	private boolean isMoving(int x,int y) {
		// True once the finger is more than 10 px from the press on either axis. A press at 100
		// moving to 111 counts; 110 does not.
		return downPosition.x>x+10 || downPosition.x<x-10 || downPosition.y>y+10 || downPosition.y<y-10;		
	}


	private boolean isFurnishing(Furnishing element,int x, int y) {
		boolean returned = false;
		// For width 60, x must exceed 30, so the new left edge (x - 30) stays positive.
		if (x>element.getWidth()/2 && y>element.getHeight()/2) {
			returned = true;
		}
		return returned;
	}

	/**
	 * The selection stays; only the resize mode and the pending long press end.
	 */
	private void actionUp() {
		stopLongTouch();
		isExpander = false;
		invalidate();
	}
	
	private class LongTouch extends AsyncTask<Void, Void, Boolean> {

          @Override
          protected Boolean doInBackground(Void... url) {
              try {
            	  Thread.sleep(1000);
              } catch (InterruptedException e) {}
              
              // cancel(true) interrupts the sleep, so a press that is moved or released within a
              // second yields false.
              return isCancelled()? false: true;
          }
          
          @Override
          protected void onPostExecute(Boolean result) {
        	  // Runs on the UI thread. The menu opens only if an item is still selected when the
        	  // second has passed.
        	  if (result && activeElement!=null){
        		  FS.openContextMenu( view);
        	  }
        	  longTouch=null;
          }
    }


	/**
	 * Sets only the item's flag without redrawing, so call updateScreen afterwards. A missing id
	 * throws.
	 */
	public void setVisibility(String furnishing, boolean visible) {
		elements.get(furnishing).setVisibility(visible);
	}

}
