/*
 * Builds and shows a non-cancelable dialog holding a gsEditDragList for reordering items, with a
 * logo header, a caption, a LinearLayout body and a footer grid of buttons. Callers set the
 * caption, call a CreateView overload to inflate lsiosort and size the window, then build the
 * footer with SetFooterDimension, AddFooterComponent and EndFooter, and finally call ShowModal.
 * The static dial points at the newest instance, which ShowModal shows, blocking the caller until
 * dismissal unless it runs on the main thread.
 */
package com.zenvatix.siobase.components.forms;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.R;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.gsEditButtonSimple;
import com.zenvatix.siobase.components.gsEditDragList;
import com.zenvatix.siobase.persistence.gsEditor;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class sioSort extends Dialog implements android.view.View.OnClickListener {
	/**
	 * Set by the constructor to the newest instance; static ShowModal acts on this one.
	 */
	static sioSort dial;
	/**
	 * Replaced on each ShowModal call and counted down by the dismiss listener installed there.
	 */
	static CountDownLatch latch = new CountDownLatch(1);

	private pEnum.sioDialogKind dialogKind;

	protected Context context;
	protected String caption;

	private LinearLayout body;
	/**
	 * Bound from the layout by CreateViewInternal; null until a CreateView overload runs.
	 */
	private gsEditDragList dragview;

	public gsEditDragList getDragView() {
		return dragview;
	}

	private GridView footerGrid;
	private ArrayList<View> footerComponents=new ArrayList<View>();
	private int footerCols;

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setDialogKind(pEnum.sioDialogKind dialogKind) {
		this.dialogKind = dialogKind;
	}
	public pEnum.sioDialogKind getDialogKind() {
		return this.dialogKind;
	}

	public sioSort(Context context) {
		super(context, R.style.SIODROIDDialog);
		dial=this;

		this.context = this.getContext();

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Fullscreen only when pBasics.forceFullScreen() is true; no CreateView overload reassigns
		// the window flags, so this setting stays.
		if(pBasics.forceFullScreen())getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the drag list is not
		// covered.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		psCommon.ApplyForInmersive(getWindow().getDecorView());

	}

	public Context getDialogContext(){
		return this.getContext();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Always inflates lsiosort, whatever dialog kind is set; caption text comes from getCaption(),
	 * so setCaption must be called first.
	 */
	protected void CreateViewInternal() {
		this.setContentView(R.layout.lsiosort);

		// Logo height starts from the action bar height, normalized by
		// pBasics.getCaptionNormalizedSize.
		int iSize= pBasics.getActionBarHeight();
		iSize=pBasics.getCaptionNormalizedSize(iSize);

		// Width 0 with a weight lets the LinearLayout share the row by weight: 1 in portrait, 3 in
		// landscape.
		if(pBasics.IsDisplayPortrait()){
			LinearLayout.LayoutParams LL= new LinearLayout.LayoutParams(0,iSize,1);
			((ImageView)findViewById(R.id.imageView1)).setLayoutParams(LL);
		}
		else {
			LinearLayout.LayoutParams LL= new LinearLayout.LayoutParams(0,iSize,3);
			((ImageView)findViewById(R.id.imageView1)).setLayoutParams(LL);
		}
		((ImageView)findViewById(R.id.imageView1)).setLayoutParams(new LinearLayout.LayoutParams(0,pBasics.getCaptionNormalizedSize(),3));
		if(pBasics.isPlus8Inch()) ((ImageView)findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_w"));
		else ((ImageView)findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_t"));

		((TextView)findViewById(R.id.lsiopopup_caption)).setText(getCaption());
		((TextView)findViewById(R.id.lsiopopup_caption)).setTypeface(psCommon.tf_Bold);
		// Caption drops to 14 sp when pBasics.isPlus8Inch() is false.
		if(!pBasics.isPlus8Inch()) ((TextView)findViewById(R.id.lsiopopup_caption)).setTextSize(14);

		body = (LinearLayout)findViewById(R.id.lsiopopup_cuerpo);
		body.setBackgroundColor(0x00000000);
		dragview= (gsEditDragList)findViewById(R.id.lsiopopup_drag);

		// The back key and outside touches do not close it, so closing relies on code calling
		// dismiss or cancel.
		this.setCancelable(false);	
	}
	
	protected void CreateDefaultQuestion() {
	}
	
	/**
	 * Builds the content, then fills the screen centred with no dimming; window flags are left as
	 * the constructor set them.
	 */
	public void CreateView(){
		this.CreateViewInternal();
		WindowManager.LayoutParams lp;
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.FROYO){
			lp= this.getWindow().getAttributes();
			lp.width = WindowManager.LayoutParams.FILL_PARENT;
			lp.height = WindowManager.LayoutParams.FILL_PARENT;
			lp.gravity = Gravity.CENTER;
			lp.dimAmount=0.0f; //Dim level
		}
		else{
			final int screenWidth = psCommon.context.getResources().getDisplayMetrics().widthPixels;
			// Height is 30 px short of the display, e.g. 800 px gives 770 px.
			final int screenHeight = psCommon.context.getResources().getDisplayMetrics().heightPixels -30;
			
			new ViewGroup.LayoutParams(screenWidth, screenHeight);
			lp= this.getWindow().getAttributes();
			lp.width = screenWidth;
			lp.height = screenHeight;
			lp.gravity = Gravity.CENTER;
			lp.dimAmount=0.0f; //Dim level
		}
		
	}

	public void CreateView(int width ,int height){
		this.CreateViewInternal();

		final int screenWidth = width;
		final int screenHeight = height;

		new ViewGroup.LayoutParams(screenWidth, screenHeight);
		WindowManager.LayoutParams lp= this.getWindow().getAttributes();
		lp.width = screenWidth;
		lp.height = screenHeight;
		lp.gravity = Gravity.CENTER;
		lp.dimAmount=0.0f; //Dim level
		
	}

	/**
	 * With TOP|LEFT gravity, left and top are pixel offsets from the screen's top-left corner.
	 */
	public void CreateView(int left,int top,int width ,int height){
		this.CreateViewInternal();

		new ViewGroup.LayoutParams(width, height);

		WindowManager.LayoutParams lp= this.getWindow().getAttributes();
		lp.x = left;
		lp.y = top;
		lp.width = width;
		lp.height = height;
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		lp.dimAmount=0.0f; //Dim level
		
	}

	/**
	 * Looks the grid up in the content view, so CreateView must run first; records nbCols for
	 * EndFooter.
	 */
	public void SetFooterDimension(int nbCols, int nbRows){
		footerGrid= (GridView)findViewById(R.id.lsiopopup_piegrid);
	    footerGrid.setNumColumns(nbCols);
	    footerGrid.setHorizontalSpacing(20);
	    footerCols=nbCols;
	}
	
	/**
	 * Non-null components get full cell width and GLOBAL_MIN_BUTTON_HEIGHT dp converted to pixels;
	 * null is still appended and shown as an empty view.
	 */
	public void AddFooterComponent(View component){

        if (component!=null) {

            AbsListView.LayoutParams rLayout=new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, psCommon.GLOBAL_MIN_BUTTON_HEIGHT, context.getResources().getDisplayMetrics()));
            component.setLayoutParams(rLayout);

        }

		this.footerComponents.add(component);
	}
	
	/**
	 * Caption-hidden button used by EndFooter as a spacer cell, sized like real footer components.
	 */
	public gsEditButtonSimple CreateDummyFooterComponent(){
		gsEditButtonSimple EBT;
		
        EBT=new gsEditButtonSimple(context);
	
		EBT.setViewTop(0);
		EBT.setViewLeft(0);
		EBT.setViewWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		EBT.setViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		EBT.setCaption("Dummy");
		EBT.setHideCaption(true);
		EBT.setNoCaption(false);
		gsEditor EDT = new gsEditor();
		EDT.setWebClass("DUMMY");
		EDT.setEditorLabel("Dummy");
		EDT.setEditorHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	    EDT.setEditorWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
	    EBT.setEditor(EDT);

		AbsListView.LayoutParams rLayout= new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, psCommon.GLOBAL_MIN_BUTTON_HEIGHT, context.getResources().getDisplayMetrics()) );
		EBT.setLayoutParams(rLayout);

	    EBT.CreateVisualComponent();
	    

		return EBT;
	}
	
	/**
	 * Pads with spacers and widens the grid, then attaches the adapter; call after
	 * SetFooterDimension and every AddFooterComponent. On larger screens [A,B] becomes [D,A,D,B,D]
	 * in 5 columns; on smaller ones only [A] is padded, to [D,A,D] in 3 columns.
	 */
	public void EndFooter(){
		if(pBasics.isPlus6Inch()){
			if(this.footerCols<=2){
				if(this.footerCols==1){
					this.footerComponents.add(0,this.CreateDummyFooterComponent());
					this.footerComponents.add(this.footerComponents.size(),this.CreateDummyFooterComponent());
				}
				if(this.footerCols==2){
					this.footerComponents.add(0,this.CreateDummyFooterComponent());
					// Index 2 sits between the first two real components; with no component added,
					// it is past the end and add throws.
					this.footerComponents.add(2,this.CreateDummyFooterComponent());
					this.footerComponents.add(this.footerComponents.size(),this.CreateDummyFooterComponent());
				}
			}
			else{
				this.footerComponents.add(0,this.CreateDummyFooterComponent());
				this.footerComponents.add(this.footerComponents.size(),this.CreateDummyFooterComponent());
			}
			int newCols=this.footerCols;
			if(newCols>=3) newCols+=2;
			else newCols=(newCols*2)+1;
			footerGrid.setNumColumns(newCols);
		}
		else{
			if(this.footerCols==1){
				this.footerComponents.add(0,this.CreateDummyFooterComponent());
				this.footerComponents.add(this.footerComponents.size(),this.CreateDummyFooterComponent());
			}
		
			int newCols=this.footerCols;
			if(newCols==1) newCols=3;
			footerGrid.setNumColumns(newCols);
		}

		// The adapter reads footerComponents directly rather than a copy.
		footerGrid.setAdapter(new ButtonAdapter( this.getContext() ));
	}
	
	/**
	 * Adds to the LinearLayout body bound by CreateViewInternal, so a CreateView overload must run
	 * first.
	 */
	public void AddBodyComponent(View component){
		body.addView(component);
	}
	
	 /**
	  * Serves footerComponents to the grid by position; each item id equals its position.
	  */
	 public class ButtonAdapter extends BaseAdapter {
	        private Context mContext;

	        public ButtonAdapter(Context c) {
	            mContext = c;
	        }

	        @Override
	        public int getCount() {
	            return footerComponents.size();
	        }

	        @Override
	        public Object getItem(int position) {
	            return footerComponents.get(position);
	        }

	        @Override
	        public long getItemId(int position) {
	            return position;
	        }
	        
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            // Returns the stored view itself, or a new empty View for null entries.
	            return footerComponents.get(position) != null ? footerComponents.get(position) : new View(parent.getContext());
	        }
	 }
	 
	    //Para mostrar la ventana de dialogo como modal
		public static void ShowModal(){
    	    // A counted-down latch cannot be reset, so each call starts a fresh one.
    	    latch = new CountDownLatch(1);
    	    // The dismiss callback comes through the main thread's handler, so waiting there would
    	    // never end: on the main thread the dialog is shown without waiting.
    	    if (Looper.myLooper() == Looper.getMainLooper()) { dial.show(); return; }
    	    // The dialog runs on a helper thread with its own Looper, since the caller blocks in
    	    // latch.await and cannot process events.
    	    new Thread() {
                @Override
                public void run() {
                  Looper.prepare();
                  final Looper looper = Looper.myLooper();
                  dial.setOnDismissListener(new DialogInterface.OnDismissListener() {
                      @Override
                      public void onDismiss(DialogInterface dict) {
                    	  // Releases the waiting caller; quitting the looper ends Looper.loop so
                    	  // the helper thread exits.
                    	  latch.countDown();
                    	  looper.quit();
                      }
                  });
                  dial.show();
                  // Dispatches the dialog's events until the dismiss listener quits this looper.
                  Looper.loop();
                }

              }.start();
    	    try {
                // On interruption the trace is printed and the method returns while the dialog may
                // still be showing.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
    	}
	    		
	
}
