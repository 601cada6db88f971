/*
 * Shows a borderless dialog that asks for a directory, or for a directory and a file name, in a
 * layout picked by the kind set beforehand. The caller sets the kind, then calls one of the
 * CreateView variants, which inflates that layout and sizes the window. After that it may fill a
 * footer grid through SetFooterDimension, AddFooterComponent and EndFooter, which pads the grid
 * with dummy buttons and binds the adapter. The browse button hands the typed directory to a
 * registered listener, and the getters and setters reach the text fields only once a view exists.
 * ShowModal uses the static dial and latch fields, so it works on the most recently constructed
 * instance.
 */
package com.zenvatix.siobase.components.forms;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.R;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.gsEditButtonSimple;
import com.zenvatix.siobase.persistence.gsEditor;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class sioFileSelector extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Holds the dialog's own themed context from getContext(), not the constructor argument;
	 * footer buttons and layout sizes are built from it.
	 */
	protected Context context;
	protected String caption;
	
	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * Must be set before any CreateView call, because CreateViewInternal switches on it and a null
	 * value throws a NullPointerException there.
	 */
	private pEnum.sioFileSelectorKind dialogKind;
	
	public void setDialogKind(pEnum.sioFileSelectorKind value){
		this.dialogKind = value;
	}
	
	public pEnum.sioFileSelectorKind getDialogKind(){
		return this.dialogKind;
	}

	/**
	 * Registers the new instance as the static dial, so a later ShowModal shows this one. The
	 * title feature is requested here because Android allows window features only before content
	 * is set.
	 */
	public sioFileSelector(Context context) {
		super(context, R.style.SIODROIDDialog);
		
		dial = this;
		
		this.context = getContext();

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (pBasics.forceFullScreen()){
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		psCommon.ApplyForInmersive(this.getWindow().getDecorView());
	}
	
	public Context getDialogContext(){
		return this.getContext();
	}
	
	protected void CreateDefaultQuestion() {
	}

	@Override
	public void onClick(android.view.View v) {
	}

	/**
	 * Each case inflates its own layout and looks up the body, the browse button and the directory
	 * field. Only the two file kinds also find edFileName, so after a SelectDirectory build it
	 * stays null.
	 */
	protected void CreateViewInternal() {

        switch (this.getDialogKind()){
        case SelectDirectory:
        	
            this.setContentView(R.layout.lsioselectdirectory);
            body = (RelativeLayout) this.findViewById(R.id.lsiopopup_cuerpo);
            body.setBackgroundColor(Color.TRANSPARENT);
            btDirectory = (Button) this.findViewById(R.id.btDirectorio);
            btDirectory.setTypeface(psCommon.tf_Bold);
            edDirectory = (EditText) this.findViewById(R.id.edDirectorio);
            
            btDirectory.setOnClickListener(new View.OnClickListener()
            {
               public void onClick(View v)
               {
            	   // Passes the directory field's text as it is at click time, so the listener can
            	   // start browsing from what the user typed.
            	   sioFileSelector.this.BrowseClick(edDirectory.getText().toString());
               }

             });      	
        	
            // With cancelable off, the back key does not dismiss the dialog, so it must be closed
            // from code.
            this.setCancelable(false);
            break;
        case SelectFileToWrite:
        	
            this.setContentView(R.layout.lsioselectdirectoryandfile);
            body = (RelativeLayout) this.findViewById(R.id.lsiopopup_cuerpo);
            body.setBackgroundColor(Color.TRANSPARENT);
            btDirectory = (Button) this.findViewById(R.id.btDirectorio);
            btDirectory.setTypeface(psCommon.tf_Bold);
            edDirectory = (EditText) this.findViewById(R.id.edDirectorio);
            edFileName = (EditText) this.findViewById(R.id.edFile);
            
            btDirectory.setOnClickListener(new View.OnClickListener()
            {
               public void onClick(View v)
               {
            	   sioFileSelector.this.BrowseClick(edDirectory.getText().toString());
               }

             });    
            
            this.setCancelable(false);
            break;
        case SelectFileToRead:
        	this.setContentView(R.layout.lsioselectdirectoryandfiletoopen);
            body = (RelativeLayout) this.findViewById(R.id.lsiopopup_cuerpo);
            body.setBackgroundColor(Color.TRANSPARENT);
            btDirectory = (Button) this.findViewById(R.id.btDirectorio);
            btDirectory.setTypeface(psCommon.tf_Bold);
            edDirectory = (EditText) this.findViewById(R.id.edDirectorio);
            edFileName = (EditText) this.findViewById(R.id.edFile);
            
            btDirectory.setOnClickListener(new View.OnClickListener()
            {
               public void onClick(View v)
               {
            	   sioFileSelector.this.BrowseClick(edDirectory.getText().toString());
               }

             });    
               
            this.setCancelable(false);
        	break;
        }
        
		// The logo's height comes from the action bar height after normalization, and its width is
		// 0 so the layout weight alone decides it. The weight is 1 in portrait and 3 in landscape.
		int iSize = pBasics.getActionBarHeight();
        iSize = pBasics.getCaptionNormalizedSize(iSize);

        if (pBasics.IsDisplayPortrait()){
                LinearLayout.LayoutParams LL = new LinearLayout.LayoutParams(
                                0, iSize, 1);
                ((ImageView) this.findViewById(R.id.imageView1))
                                .setLayoutParams(LL);
        } else {
                LinearLayout.LayoutParams LL = new LinearLayout.LayoutParams(
                                0, iSize, 3);
                ((ImageView) this.findViewById(R.id.imageView1))
                                .setLayoutParams(LL);
        }		
        
        
        // Picks one of two theme drawables for the logo depending on whether the screen is over 8
        // inches.
        if (pBasics.isPlus8Inch()){
            ((ImageView) this.findViewById(R.id.imageView1))
                    .setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_w"));
        }
        else{
        	((ImageView) this.findViewById(R.id.imageView1))
        			.setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_t"));
        }
        	
        ((TextView) this.findViewById(R.id.lsiopopup_caption))
		.setTypeface(psCommon.tf_Bold);
        
		// On screens of 8 inches or less the caption is fixed at 14, which setTextSize reads as
		// scaled pixels.
		if (!pBasics.isPlus8Inch()){
        	((TextView) this.findViewById(R.id.lsiopopup_caption)).setTextSize(14);
		}
	}
	
	/**
	 * Builds the view, then sets the window to wrap its content, centred and without a dim, by
	 * editing the window's attribute object in place.
	 */
	public void CreateAdjustView() {

		this.CreateViewInternal();
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			WindowManager.LayoutParams lp = this.getWindow().getAttributes();
			lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.CENTER;
			lp.dimAmount=0;			
			
		} else {

			// On FROYO and older the window takes the full screen width and the height minus 30
			// pixels, so a 480x800 display gives 480x770.
			int screenwidth = psCommon.context.getResources()
					.getDisplayMetrics().widthPixels;
			int screenheight = psCommon.context.getResources()
					.getDisplayMetrics().heightPixels
					- 30;

			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(screenwidth,
					screenheight);

			WindowManager.LayoutParams l = this.getWindow().getAttributes();
			l.width = screenwidth;
			l.height = screenheight;
			l.gravity = Gravity.CENTER;
			l.dimAmount=0;			
			
		}
	
	}
	
	/**
	 * Same as CreateAdjustView except that on newer platforms the window matches the parent
	 * instead of wrapping its content.
	 */
	public void CreateView() {

		this.CreateViewInternal();
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			WindowManager.LayoutParams lp = this.getWindow().getAttributes();
			
			lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			lp.gravity = Gravity.CENTER;
			lp.dimAmount=0;			
			
		} else {

			int screenwidth = psCommon.context.getResources()
					.getDisplayMetrics().widthPixels;
			int screenheight = psCommon.context.getResources()
					.getDisplayMetrics().heightPixels
					- 30;

			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(screenwidth,
					screenheight);

			WindowManager.LayoutParams l = this.getWindow().getAttributes();
			l.width = screenwidth;
			l.height = screenheight;
			l.gravity = Gravity.CENTER;
			l.dimAmount=0;			
			
		}

	}
	
	/**
	 * Gives the window an explicit width and height in pixels and keeps it centred.
	 */
	public void CreateView(int width, int height) {
		
		this.CreateViewInternal();
		
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, height);
		WindowManager.LayoutParams l = this.getWindow().getAttributes();
		l.width = width;
		l.height = height;
		l.gravity = Gravity.CENTER;
		l.dimAmount=0;
	}

	/**
	 * With LEFT|TOP gravity, x and y act as offsets from the screen's top-left corner, so the
	 * window sits at (left, top).
	 */
	public void CreateView(int left, int top, int width, int height) {
		
		this.CreateViewInternal();
		
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, height);
		WindowManager.LayoutParams l = this.getWindow().getAttributes();
		l.x = left;
		l.y = top;
		l.width = width;
		l.height = height;
		l.gravity = Gravity.LEFT | Gravity.TOP;
		l.dimAmount=0;
	}	
	
	/**
	 * Must follow a CreateView call, since the grid is looked up in the inflated content. The
	 * column count is kept so EndFooter can pad and widen the grid.
	 */
	public void SetFooterDimension(int cols, int rows){		
    	footerGrid = (GridView) this.findViewById(R.id.lsiopopup_piegrid);
    	footerGrid.setNumColumns(cols);
    	footerGrid.setHorizontalSpacing(20);	
		footerCols = cols;
	}	
	
	/**
	 * A null entry is still stored and holds a cell, which the adapter fills with an empty View.
	 * Non-null views get full width and a height of GLOBAL_MIN_BUTTON_HEIGHT converted from dp to
	 * pixels.
	 */
	public void AddFooterComponent(View component){		
		
		if (component != null){
			AbsListView.LayoutParams rLayout = new AbsListView.LayoutParams( android.widget.AbsListView.LayoutParams.MATCH_PARENT, 
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, psCommon.GLOBAL_MIN_BUTTON_HEIGHT , context.getResources().getDisplayMetrics()));
			component.setLayoutParams(rLayout);
		}
		
		this.footerComponents.add(component);
	}
	
	/**
	 * Builds a hidden-caption filler button with the same row height as real footer buttons, so
	 * padding cells line up with them.
	 */
	public gsEditButtonSimple CreateDummyFooterComponent(){
		
		gsEditButtonSimple EBT = new gsEditButtonSimple(this.context);
		EBT.setViewTop(0);
		EBT.setViewLeft(0);
		EBT.setViewWidth(-2);
		EBT.setViewHeight(-2);
		EBT.setCaption("Dummy");
		EBT.setHideCaption(true);
		EBT.setNoCaption(false);
		
		gsEditor EDT = new gsEditor();
		EDT.setWebClass("DUMMY");
		EDT.setEditorLabel("Dummy");
		EDT.setEditorHeight(-2);
		EDT.setEditorWidth(-2);
		EBT.setEditor(EDT);
		
		AbsListView.LayoutParams rLayout = new AbsListView.LayoutParams( android.widget.AbsListView.LayoutParams.MATCH_PARENT, 
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, psCommon.GLOBAL_MIN_BUTTON_HEIGHT , context.getResources().getDisplayMetrics()));
		EBT.setLayoutParams(rLayout);
		
		EBT.CreateVisualComponent();
		
		return EBT;
	}
	
	/**
	 * Needs SetFooterDimension first, since the grid is null before it, and should run once
	 * because each call inserts more dummies. Over 6 inches with two columns, [A,B] becomes
	 * [D,A,D,B,D] in 5 columns. With one column, [A] becomes [D,A,D] in 3. With three, [A,B,C]
	 * becomes [D,A,B,C,D] in 5.
	 */
	public void EndFooter(){
				
        if(pBasics.isPlus6Inch()){
        	
        	if (this.footerCols <= 2){
        		
        		if (this.footerCols == 1){
        			this.footerComponents.add(0, this.CreateDummyFooterComponent());
        			this.footerComponents.add( this.footerComponents.size(), this.CreateDummyFooterComponent());
        		}
        		
        		if (this.footerCols == 2){
        			this.footerComponents.add(0, this.CreateDummyFooterComponent());
        			this.footerComponents.add(2, this.CreateDummyFooterComponent());
        			this.footerComponents.add(this.footerComponents.size(),  this.CreateDummyFooterComponent());
        		}
        	}
        	else {
    			this.footerComponents.add(0, this.CreateDummyFooterComponent());
    			this.footerComponents.add( this.footerComponents.size(), this.CreateDummyFooterComponent());
        	}
        	
        	// Recomputes the grid width to fit the inserted dummies: 1 gives 3, 2 gives 5, and 3
        	// or more gives two extra columns.
        	int Cols = this.footerCols;
        	if (Cols >= 3)
        		Cols = Cols + 2;
        	else
        		Cols = Cols * 2 + 1; 
        	
        	this.footerGrid.setNumColumns(Cols);
        } 
        else {   
        	// On smaller screens only a single-column footer is padded, turning [A] into [D,A,D]
        	// across 3 columns; other counts keep their components and column count.
        	if (this.footerCols == 1){
        		this.footerComponents.add(0, this.CreateDummyFooterComponent());
    			this.footerComponents.add( this.footerComponents.size(), this.CreateDummyFooterComponent());
        	}
        	
        	int footerCols = this.footerCols;
        	if (footerCols == 1)
        		footerCols = 3;
        	
        	this.footerGrid.setNumColumns(footerCols);
        }
        
		// The adapter reads footerComponents live, so entries added after this point show up only
		// when the grid refreshes.
		this.footerGrid.setAdapter(new ButtonAdapter(this.getContext()));
	}	
	
	private RelativeLayout body;
	private GridView footerGrid;
	private Button btDirectory;
	private EditText edDirectory;
	private EditText edFileName;
	private int footerCols;
	/**
	 * Serves the prebuilt footer views by position and ignores convertView, so each cell always
	 * shows its own instance.
	 */
	public class ButtonAdapter extends BaseAdapter {
		private Context mContext;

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
		
		// returns the already built footer component at this position, or an empty view for a null entry
		public View getView(int position, View convertView, ViewGroup parent) {			
			View v = footerComponents.get(position);
			return v != null ? v : new View(mContext);
		}

	}
	
    /**
     * Works only after a CreateView call, because body is null until a layout is inflated.
     */
    public void AddBodyComponent(View component){
		body.addView(component);
	}
    
    private ArrayList<View> footerComponents = new ArrayList<View>();
    /**
     * Holds the most recently constructed instance, which ShowModal shows.
     */
    static sioFileSelector dial;
    /**
     * Shared by every instance. ShowModal recreates it with count 1 on each call, so every call
     * waits for its own dismissal.
     */
    static CountDownLatch latch = new CountDownLatch(1);
	
	// Shows the dialog from its own looper thread and blocks until it is dismissed
	public static void ShowModal(){
		latch = new CountDownLatch(1);
		
		// The dismiss callback comes through the main thread's handler, so waiting there would
		// never end: on the main thread the dialog is shown without waiting.
		if (Looper.myLooper() == Looper.getMainLooper()) { dial.show(); return; }
		
		// The dialog is shown from a new thread with its own looper, so the caller's thread only
		// waits on the latch until the dialog is dismissed.
		Thread t = new Thread()
		{
		     public void run()
		     {
		        Looper.prepare(); //For Preparing Message Pool for the child Thread
		        final Looper looper = Looper.myLooper();
		        // Replaces any dismiss listener set earlier on dial, because one shared listener
		        // slot is used for both the release and the loop shutdown.
		        dial.setOnDismissListener(new OnDismissListener(){
		        	public void onDismiss(DialogInterface dialog){
		        		// Counting down first releases the waiting caller. Quitting the looper
		        		// then ends Looper.loop() below, so the helper thread can finish.
		        		latch.countDown();
		        		looper.quit();
		        	}
		        });
		        dial.show();
		        Looper.loop(); //Loop in the message queue

		     }
		  };
		  t.start();
		
		try {
			// If the caller is interrupted, the trace is printed and ShowModal returns while the
			// dialog may still be showing.
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * The sender is the dialog itself, and path is the directory field's text when the browse
	 * button was pressed.
	 */
	public interface OnBrowseClickListener{
		void onClick(Object sender, String path);
	}

	public OnBrowseClickListener onBrowseClickListener = null;
	
	public void setOnBrowseClickListener(OnBrowseClickListener listener){
		this.onBrowseClickListener = listener;
	}
	
	/**
	 * Does nothing when no listener is registered.
	 */
	protected void BrowseClick(String path) {
		if (this.onBrowseClickListener != null){
			this.onBrowseClickListener.onClick(this, path);
		}
	}

	/**
	 * Does nothing before a view is built, so the path must be set after a CreateView call to show
	 * up.
	 */
	public void setDirectoryPath(String path){
		if (this.edDirectory != null){
			this.edDirectory.setText(path);
		}
	}
	
	/**
	 * Returns null until a view is built; afterwards it returns the field's current text, which
	 * may be empty.
	 */
	public String getDirectoryPath(){
		String Result = null;
	
		if (this.edDirectory != null)
			Result = this.edDirectory.getText().toString();
		
		return Result;
	}
	
	/**
	 * Does nothing for SelectDirectory or before a build, since there is no file-name field then.
	 */
	public void setFileName(String file){
		if (this.edFileName != null){
			this.edFileName.setText(file);
		}
	}
	
	/**
	 * Returns null for the SelectDirectory kind and before a build, because no file-name field
	 * exists in those cases.
	 */
	public String getFileName(){
		String Result = null;
	
		if (this.edFileName != null)
			Result = this.edFileName.getText().toString();
		
		return Result;
	}	
	
}
