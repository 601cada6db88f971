/*
 * Builds and shows a borderless popup dialog whose layout is chosen by a pEnum.sioDialogKind, with
 * a caption, a body area, an optional WebView and a footer grid of buttons. Callers set the kind
 * and caption, then call a CreateView overload to inflate the layout and size the window. They
 * then build the footer with SetFooterDimension, AddFooterComponent and EndFooter, in that order,
 * and finally call ShowModal. The static dial holds the most recently constructed instance, and
 * ShowModal shows that one, blocking the calling thread until dismissal when it is not the main
 * thread.
 */
package com.zenvatix.siobase.components.forms;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.FlowLayout;
import com.zenvatix.siobase.components.R;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.gsEditButtonSimple;
import com.zenvatix.siobase.persistence.gsEditor;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

@SuppressLint("InlinedApi")
public class sioPersistMessage extends Dialog implements android.view.View.OnClickListener {
	/**
	 * Most recently constructed instance, set by the constructor; static ShowModal shows this one,
	 * so constructing another dialog before ShowModal redirects it.
	 */
	static sioPersistMessage dial;
	/**
	 * Released by the dismiss listener installed in ShowModal; ShowModal replaces it with a fresh
	 * count-of-one latch on each call because a counted-down latch cannot be reset.
	 */
	static CountDownLatch latch = new CountDownLatch(1);

	/**
	 * Must be set before CreateViewInternal runs: a switch on a null enum throws
	 * NullPointerException.
	 */
	private pEnum.sioDialogKind dialogKind;

	protected Context context;
	protected String caption;

	/**
	 * Bound by CreateViewInternal for every kind except Plano, which binds bodyfix instead;
	 * AddBodyComponent writes here.
	 */
	private FlowLayout body;
	public LinearLayout bodyfix;
	private WebView webview;

	public WebView getWebView() {
		return webview;
	}

	private GridView footerGrid;
	/**
	 * Footer cells in grid order; entries may be null, which ButtonAdapter renders as blank views,
	 * and EndFooter inserts spacer buttons among them.
	 */
	private ArrayList<View> footerComponents=new ArrayList<View>();
	/**
	 * Column count given to SetFooterDimension; EndFooter derives the final grid width from it.
	 */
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

	public sioPersistMessage(Context context) {
		super(context, R.style.SIODROIDDialog);
		dial=this;

		// Taken from Dialog.getContext(), which wraps the argument with the dialog theme, rather
		// than the raw constructor argument.
		this.context = this.getContext();

		// Must come before setContentView, which happens later in CreateViewInternal; requesting a
		// window feature after content is added throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		psCommon.ApplyForInmersive(getWindow().getDecorView());
		// Colour 0 is fully transparent, so only the inflated layout's own drawing is visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}

	public Context getDialogContext(){
		return this.getContext();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Inflates the layout for the dialog kind and binds caption, body and web view; caption text
	 * comes from getCaption(), so setCaption must be called first. WhatsNew and Plano are made
	 * non-cancelable, so the back key and outside touches do not close them.
	 */
	protected void CreateViewInternal() {
		switch(getDialogKind()){
			case DataEntry:
			case MsgAlert:
			case MsgError:
			case MsgInfo:
			case Help:
				this.setContentView(R.layout.lsiopopuprect);
				((TextView)findViewById(R.id.lsiopopup_caption)).setText(getCaption());
				// Caption drops to 13 sp when pBasics.isPlus8Inch() is false.
				if(!pBasics.isPlus8Inch()) ((TextView)findViewById(R.id.lsiopopup_caption)).setTextSize(13);
				body = (FlowLayout)findViewById(R.id.lsiopopup_cuerpo);
				body.setBackgroundColor(0x00000000);
				webview= (WebView)findViewById(R.id.lsiopopup_web);
				break;

			case Question:
				this.setContentView(R.layout.lsiopopup);
				((TextView)findViewById(R.id.lsiopopup_caption)).setText(getCaption());
				if(!pBasics.isPlus8Inch()) ((TextView)findViewById(R.id.lsiopopup_caption)).setTextSize(13);
				body = (FlowLayout)findViewById(R.id.lsiopopup_cuerpo);
				body.setBackgroundColor(0x00000000);
				webview= (WebView)findViewById(R.id.lsiopopup_web);

				// Hook run after body and webview are bound; empty here, so a subclass can fill
				// the Question body.
				CreateDefaultQuestion();
				break;
			case WhatsNew:
				this.setContentView(R.layout.lsiowhatsnew);
				((TextView)findViewById(R.id.lsiopopup_caption)).setText(getCaption());
				if(!pBasics.isPlus8Inch()) ((TextView)findViewById(R.id.lsiopopup_caption)).setTextSize(13);

				body = (FlowLayout)findViewById(R.id.lsiopopup_cuerpo);
				body.setBackgroundColor(0x00000000);
				webview= (WebView)findViewById(R.id.lsiopopup_web);
				this.setCancelable(false);
				break;

			case Plano:
				this.setContentView(R.layout.lsioplano);
				((TextView)findViewById(R.id.lsiopopup_caption)).setText(getCaption());
				if(!pBasics.isPlus8Inch()) ((TextView)findViewById(R.id.lsiopopup_caption)).setTextSize(13);

				// Plano binds no FlowLayout body or web view, so body and webview keep whatever
				// they held (null on a first build); add Plano content through bodyfix.
				bodyfix = (LinearLayout)findViewById(R.id.lsiopopup_cuerpo);
				bodyfix.setBackgroundColor(0x00000000);
				this.setCancelable(false);
				break;

			default:
				this.setContentView(R.layout.lsiopopup);
				((TextView)findViewById(R.id.lsiopopup_caption)).setText(getCaption());
				if(!pBasics.isPlus8Inch()) ((TextView)findViewById(R.id.lsiopopup_caption)).setTextSize(13);
				body = (FlowLayout)findViewById(R.id.lsiopopup_cuerpo);
				body.setBackgroundColor(0x00000000);
				webview= (WebView)findViewById(R.id.lsiopopup_web);
				break;

		}

		((ImageView)findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_header"));
		((TextView)findViewById(R.id.lsiopopup_caption)).setTypeface(psCommon.tf_Bold);
	}
	
	protected void CreateDefaultQuestion() {
	}
	
	/**
	 * Builds the content, then sizes the window to fill the screen, centred, with dimAmount 0 so
	 * nothing behind is darkened; lp is the window's own attribute object, edited in place.
	 */
	public void CreateView(){
		this.CreateViewInternal();
		WindowManager.LayoutParams lp;
		// Above API 8 the window uses FILL_PARENT; older versions get explicit pixel sizes from
		// the display metrics.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.FROYO){
			lp= this.getWindow().getAttributes();
			lp.width = WindowManager.LayoutParams.FILL_PARENT;
			lp.height = WindowManager.LayoutParams.FILL_PARENT;
			lp.gravity = Gravity.CENTER;
			lp.dimAmount=0.0f; //Dim level
			if(pBasics.forceFullScreen()){
				// Assignment replaces every window flag, including FLAG_FORCE_NOT_FULLSCREEN from
				// the constructor. NOT_TOUCH_MODAL lets touches outside the window reach windows
				// behind, LAYOUT_NO_LIMITS lets it extend past screen decorations, and FULLSCREEN
				// is added only when psCommon.isFullScreen is true.
				if(psCommon.isFullScreen) lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN;
				else lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			}
		}
		else{
			final int screenWidth = psCommon.context.getResources().getDisplayMetrics().widthPixels;
			// Height is 30 px short of the display, e.g. an 800 px display gives a 770 px window.
			final int screenHeight = psCommon.context.getResources().getDisplayMetrics().heightPixels -30;
			
			new ViewGroup.LayoutParams(screenWidth, screenHeight);
			lp= this.getWindow().getAttributes();
			lp.width = screenWidth;
			lp.height = screenHeight;
			lp.gravity = Gravity.CENTER;
			lp.dimAmount=0.0f; //Dim level
			if(pBasics.forceFullScreen()){
				if(psCommon.isFullScreen) lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN;
				else lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			}
		}
		
	}

	/**
	 * Like CreateView() but with caller-given width and height, in pixels or LayoutParams
	 * constants, still centred.
	 */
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
		if(pBasics.forceFullScreen()){
			if(psCommon.isFullScreen) lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN;
			else lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		}
		
	}

	/**
	 * With TOP|LEFT gravity, lp.x and lp.y are offsets from the screen's top-left corner, e.g.
	 * (100, 50) puts the window's corner 100 px right and 50 px down.
	 */
	public void CreateView(int left, int top, int width ,int height){
		this.CreateViewInternal();

		final int screenWidth = width;
		final int screenHeight = height;
		
		new ViewGroup.LayoutParams(screenWidth, screenHeight);

		WindowManager.LayoutParams lp= this.getWindow().getAttributes();
		lp.x = left;
		lp.y = top;
		lp.width = screenWidth;
		lp.height = screenHeight;
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		lp.dimAmount=0.0f; //Dim level
		if(pBasics.forceFullScreen()){
			if(psCommon.isFullScreen) lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN;
			else lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		}
		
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
	 * Non-null components get full cell width and a height of psCommon.GLOBAL_MIN_BUTTON_HEIGHT dp
	 * converted to pixels, e.g. 40 dp at density 2.0 gives 80 px; null is still appended.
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
	 * Builds a button with its caption hidden, used by EndFooter as a spacer cell, sized like real
	 * footer components so cells line up.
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
	 * Pads the footer with spacer buttons, widens the grid and attaches the adapter, so it must
	 * follow SetFooterDimension and every AddFooterComponent. When isPlus6Inch() is true: [A]
	 * becomes [D,A,D] in 3 columns; [A,B] becomes [D,A,D,B,D] in 5 columns; 3 or more columns get
	 * one spacer at each end and two extra columns, e.g. 3 becomes 5.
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
					// After the leading spacer, index 2 falls between the first two real
					// components; with no component added, index 2 is past the end and add throws.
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
	 * Valid only for kinds that bind body; Plano leaves it unset.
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
	        
	        boolean isOdd(int val) { return (val & 0x01) != 0; }

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            // Returns the stored view itself instead of recycling convertView, and a new empty
	            // View for null entries.
	            return footerComponents.get(position) != null ? footerComponents.get(position) : new View(parent.getContext());
	        }
	 }
	 
	    //Para mostrar la ventana de dialogo como modal
		public static void ShowModal(){
    	    // Off the main thread the caller blocks until the dialog is dismissed. The dialog is shown
    	    // from a new thread that runs its own Looper, because the waiting thread cannot pump
    	    // events. dial must be set by a constructor first.
    	    latch = new CountDownLatch(1);
    	    // The dismiss callback comes through the main thread's handler, so waiting there would
    	    // never end: on the main thread the dialog is shown without waiting.
    	    if (Looper.myLooper() == Looper.getMainLooper()) { dial.show(); return; }
    	    new Thread() {
                @Override
                public void run() {
                  Looper.prepare();
                  final Looper looper = Looper.myLooper();
                  dial.setOnDismissListener(new DialogInterface.OnDismissListener() {
                      @Override
                      public void onDismiss(DialogInterface dict) {
                    	  // Counting down releases the thread blocked in latch.await; quitting the
                    	  // looper ends Looper.loop so the helper thread finishes.
                    	  latch.countDown();
                    	  looper.quit();
                      }
                  });
                  dial.show();
                  // Blocks the helper thread, dispatching the dialog's events, until the dismiss
                  // listener quits the looper.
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
