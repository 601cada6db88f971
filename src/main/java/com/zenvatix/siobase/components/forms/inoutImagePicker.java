/*
 * Shows a full-window dialog where the user picks a picture in one of three ways: a premade image
 * from a catalog grouped by category, a solid color chosen as a base color plus one of its shades,
 * or a photo from the camera or gallery. The constructor sets up the window and registers OPT with
 * pPipes so that camera and gallery results come back here. The caller sets the caption and both
 * cursors, then calls CreateView, which builds a title indicator over a three-page ViewPager. The
 * caller then calls SetFooterDimension to add the OK and Cancel footer, optionally SetPantalla,
 * and finally ShowModal. The pages are built on demand by imagePagerAdapter and store the user's
 * picks in selectedimage, COLORSELECTED and THEREADEDBITMAPDATA. When OK is pressed, focusedPage
 * decides which of these values goes to the OnDialogResultListener. Each page has two layouts:
 * side-by-side grids when pBasics.isPlus8Inch() is true, and a combo box above a grid otherwise.
 */
package com.zenvatix.siobase.components.forms;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pColors;
import com.zenvatix.siobase.common.pCommonClases;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pPipes;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.R;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.gsEditBaseControl;
import com.zenvatix.siobase.components.gsEditButtonSimple;
import com.zenvatix.siobase.components.gsEditComboBox;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.components.gsEditGridView;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siobase.persistence.gsField;
import com.viewpagerindicator.TitlePageIndicator;
import com.viewpagerindicator.TitleProvider;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class inoutImagePicker extends Dialog implements View.OnClickListener{
	/**
	 * Must be set before CreateView, because CreateViewInternal calls toUpperCase on it and a null
	 * caption would throw a NullPointerException.
	 */
	protected String caption;
	
	public String getCaption() {
		return caption;
	}
	
	public void setCaption(String caption) {
		this.caption = caption;
	}	

	/**
	 * Only stored and returned in this class; nothing here branches on it.
	 */
	private pEnum.sioDialogKind dialogKind;
	private int footerCols;
	
	public void setDialogKind(pEnum.sioDialogKind dialogKind) {
		this.dialogKind = dialogKind;
	}
	
	public pEnum.sioDialogKind getDialogKind() {
		return this.dialogKind;
	}
		
	/**
	 * Set from getContext() in the constructor, so it is the dialog's themed context, and every
	 * child view is built with it; supercontext keeps the raw constructor argument.
	 */
	protected Context context;
	
	public  Context getDialogContext() {
		return this.getContext();
	}
	
	/**
	 * Looked up by SetFooterDimension and used by EndFooter, so SetFooterDimension has to run
	 * before any footer method that touches the grid.
	 */
	private GridView footerGrid;
	/**
	 * Comes from the inflated layout in CreateViewInternal and holds the indicator, the pager and
	 * anything added through AddBodyComponent.
	 */
	private LinearLayout body;		
		
	@Override
	public void onClick(View arg0) {
		
	}
	
	protected android.content.Context supercontext;
	
	private ViewPager vPager; private imagePagerAdapter vPageAdapter;	
	/**
	 * Page count reported to the pager; it has to match the three entries of TITLES and the three
	 * cases in instantiateItem.
	 */
	private int NUM_AWESOME_VIEWS=3;
	/**
	 * Passed to pPipes for every camera and gallery request, so it must be set before ShowModal or
	 * before the user taps either button.
	 */
	public pEnum.imageSize ImageSize=pEnum.imageSize.Normal;
	/**
	 * Both cursors must be assigned before the pager builds page 0: the catalog page binds
	 * cursorCategorias and calls methods directly on cursorImagenes, so a null image cursor fails
	 * there.
	 */
	public pCursor cursorCategorias;
	public pCursor cursorImagenes;	
	String [] TITLES=new String[3];
	/**
	 * Index of the page on screen, kept current by MyPageChangeListener; the OK handler branches
	 * on it, and it starts at 0 to match the pager's first page.
	 */
	private int focusedPage=0;
	private gsEditGrid gridCategorias;
	private gsEditGridView gridCategoriasC;
	private gsEditGridView gridColores;	
	private gsEditGridView gridImagenes;
	private gsEditComboBox comboCategorias;
	private gsEditComboBox comboColores;
	private ImageView img;
	/**
	 * Bytes from the "imagen" column of the last catalog row the user picked; it stays null until
	 * a pick is made.
	 */
	private byte[] selectedimage=null;
	private int selectedcolor;
	/**
	 * Page requested through SetPantalla, where -1 means no request; values 2 and 3 also make
	 * ShowModal launch the gallery or the camera.
	 */
	private int PANTALLA=-1;
	private String INITIAL_CATEGORY=null;
	/**
	 * Shade picked in the secondary color grid; it is reset to null whenever a new base color is
	 * chosen, and the OK handler on the color page does nothing while it is null.
	 */
	Integer COLORSELECTED=null;


	/**
	 * Footer views in display order; ButtonAdapter hands these exact views to the footer grid, and
	 * EndFooter pads the list with dummy buttons.
	 */
	private ArrayList<View> footerComponents= new ArrayList<View>();		
	
	/*Modal!*/
	private boolean mChoice=false;
	private boolean mQuitModal=false; 			
	private Method mMsgQueueNextMethod=null;
	private Field mMsgTargetFiled =null;
	
	/**
	 * Sets only the window flags, the page titles and the picture callback; no view exists until
	 * CreateView runs.
	 */
	public inoutImagePicker(android.content.Context context) {
		super(context,R.style.SIODROIDDialog);   
		supercontext=context;
		
		this.context=getContext();
		// requestWindowFeature must come before setContentView, which happens later in
		// CreateViewInternal; calling it after that call would throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		if(pBasics.forceFullScreen())
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// With resize mode the window shrinks when the soft keyboard opens, so the footer stays
		// visible instead of being covered.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		psCommon.ApplyForInmersive(getWindow().getDecorView());
		
		// The order of these entries is the page order: getTitle returns TITLES[position].
		TITLES[0]=cComponentsCommon.getMasterLanguageString("Catalogo");
		TITLES[1]=cComponentsCommon.getMasterLanguageString("Colores");
		TITLES[2]=cComponentsCommon.getMasterLanguageString("Seleccionar Imagen");
		
		// Camera and gallery results arrive asynchronously through OPT and fill
		// THEREADEDBITMAPDATA and the preview image.
		pPipes.setOnPictureTaken(OPT);
	}
		
	/**
	 * Inflates the dialog layout, sizes the logo and caption, then builds the indicator and pager
	 * inside the body container.
	 */
	protected void CreateViewInternal(){
		 
		setContentView(R.layout.lsioimagepicker);
	 // The logo's height is the normalized action bar height; its width is 0 with a weight, so it
	 // takes a share of the row's free width (weight 3 in landscape against 1 in portrait).
	 int iSize=pBasics.getActionBarHeight();
	 iSize=pBasics.getCaptionNormalizedSize(iSize);
	     if(pBasics.IsDisplayPortrait()){
	    	 LayoutParams LL=new LinearLayout.LayoutParams(0, iSize,1);
	    	 ((ImageView)this.findViewById(R.id.imageView1)).setLayoutParams(LL);
	     	} else{
	     		LayoutParams LL=new LinearLayout.LayoutParams(0, iSize,3);
	     		((ImageView)this.findViewById(R.id.imageView1)).setLayoutParams(LL);
	     	}
	     
	     if(pBasics.isPlus8Inch()){
	     ((ImageView)this.findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_w"));
	     } else {
	    	 ((ImageView)this.findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_t"));
	    	 
	     }
	     
		 ((TextView)this.findViewById(R.id.lsiopopup_caption)).setText(this.getCaption().toUpperCase());
		 ((TextView)this.findViewById(R.id.lsiopopup_caption)).setTypeface(psCommon.tf_Bold);
		 // Screens smaller than 8 inches get a fixed 14sp caption instead of the layout's default
		 // size.
		 if(!pBasics.isPlus8Inch()) ((TextView)this.findViewById(R.id.lsiopopup_caption)).setTextSize(14);
		 body=((LinearLayout)this.findViewById(R.id.lsiopopup_cuerpo));
		 body.setBackgroundColor(Color.TRANSPARENT);


		    // Built in code and added to the body after the indicator, so the page titles sit
		    // above the pages.
		    vPageAdapter = new imagePagerAdapter();		        
		    vPager = new ViewPager(context);
		    LayoutParams LP2=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		    vPager.setLayoutParams(LP2);
		    
			TitlePageIndicator indicator = new TitlePageIndicator(context);
		    indicator.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		    // Density converts dp to pixels: at density 2.0 the footer line is 2 px and the
		    // underline is 6 px.
		    float density = context.getResources().getDisplayMetrics().density;
		    //the line below sets background color		
		    indicator.setBackgroundColor(Color.TRANSPARENT);
		    indicator.setFooterColor(Color.argb(160, 0, 0, 0));    
		    indicator.setFooterLineHeight( 1.0f * density ); //1dp    
		    indicator.setFooterIndicatorHeight( 3.0f * density ); //3dp    
		    indicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);    
		    // 0x40000000 is black at alpha 0x40 (64 of 255), so unselected titles appear faint
		    // next to the solid black selected title.
		    indicator.setTextColor(0x40000000);    
		    indicator.setSelectedColor( Color.BLACK );    
		    indicator.setSelectedBold( true );
			indicator.setTypeface(psCommon.tf_Normal);  
		    body.addView(indicator);
			body.addView(vPager);
			
			// The adapter is set before setViewPager because the indicator reads the pager's
			// adapter when it is attached.
			vPager.setAdapter(vPageAdapter);
			indicator.setViewPager( vPager );
			// The indicator takes over as the pager's page-change listener and passes changes on
			// to this one, which is how focusedPage is kept up to date.
			indicator.setOnPageChangeListener(new MyPageChangeListener()) ;				
	}
	
	/**
	 * Only tracks the selected page index; scroll and state callbacks keep their default no-op
	 * behavior.
	 */
	private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {    
				
		@Override    
		public void onPageSelected(int position) {        
			focusedPage=position; 
   	    }
	}	
	
	/**
	 * Maps 0 and 1 to their own pages and both 2 and 3 to the image page; any other value leaves
	 * the pager where it is. It needs vPager, so it must be called after CreateView.
	 */
	public void SetPantalla(int pantalla){
		PANTALLA=pantalla;  
		switch(PANTALLA){
		
			case 0:
				vPager.setCurrentItem(0);
				break;
			case 1:
				vPager.setCurrentItem(1);
				break;				
			case 2:
			case 3:
				vPager.setCurrentItem(2);
				break;
		}
	}

	/**
	 * Always stores the value; on large screens where the catalog grid already exists, it also
	 * looks up the translated category and selects it. In every other case the stored value is
	 * applied when the catalog page is built, since both branches read INITIAL_CATEGORY.
	 */
	public void SetInitialValueForCategory(String valor){
		INITIAL_CATEGORY=valor;
		if(pBasics.isNotNullAndEmpty(valor))
			if(pBasics.isPlus8Inch())
				if(gridCategorias!=null){
					// The lookup uses the translated name because the category column is marked to
					// be translated; only a position above zero changes the selection.
					int SELECT=gridCategorias.getAdapter().getItemPosition(cComponentsCommon.getMasterLanguageString(valor));
					if(SELECT>0) gridCategorias.setSelectedElementNEWANDPOSITION(SELECT);
				}
	}

	/**
	 * Builds each page the first time the pager asks for it, using the View-based PagerAdapter
	 * callbacks, and supplies the page titles through TitleProvider.
	 */
	private class imagePagerAdapter extends PagerAdapter implements TitleProvider{

		@Override
		public int getCount() {
			  return NUM_AWESOME_VIEWS;
		}
		
		
	    @Override
	    public Object instantiateItem(View collection, int position) {
	    	// Only positions 0 to 2 produce a page; any other position leaves v null.
	    	View v=null;
	    	switch(position){
	    		case(0):
	    			v=(View)createPageCatalog(collection);
	    			break;
	    		case(1):
	    			v=(View)createPageColores(collection);
	    			break;
	    		case(2):
	    			v=(View)createPageGetImagen(collection);
	    			break;
	    	}
	        ((ViewPager) collection).addView(v, 0);

	        return v;
	    }
	    
	    /**
	     * Large screens get a category grid on the left and an image grid on the right; smaller
	     * screens get a category combo box above the image grid.
	     */
	    private Object createPageCatalog(View collection){
	    	View v=null;
	    	
	    	if(pBasics.isPlus8Inch()){
	    	/*Crear el layout principal*/	    	
	    	RelativeLayout layout =createMainLayout();
	    	v=layout;
	    	
	    	/*Crear el layout izquierdo*/
	    	RelativeLayout layoutl=new RelativeLayout(context);
	    	// The category column takes a sixth of the screen width; for example, a 1200 px screen
	    	// gives 200 px.
	    	int NW=pBasics.getScreenWidth()/6;
	    	RelativeLayout.LayoutParams LPl=new RelativeLayout.LayoutParams(NW,LayoutParams.MATCH_PARENT);
	    	LPl.setMargins(5, 5, 5, 5);
	    	layoutl.setLayoutParams(LPl);
			// The right column's RIGHT_OF rule refers to id 28601, so the left column needs
			// exactly this id.
			layoutl.setId(28601); 
	    	layout.addView(layoutl);
	    	
	    	/*Crear el layout derecho*/
	    	RelativeLayout layoutr=new RelativeLayout(context);
	    	RelativeLayout.LayoutParams LPr=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	    	LPr.setMargins(5, 5, 5, 5);
	    	LPr.addRule(RelativeLayout.RIGHT_OF, 28601);
	    	layoutr.setLayoutParams(LPr);
			layoutr.setId(28602); 
	    	layout.addView(layoutr);	
	    	
	    	/*Crear el grid categorias en el layout izquierdo*/
	    	gridCategorias= new gsEditGrid(context);
	    	gridCategorias.setCaption(cComponentsCommon.getMasterLanguageString("Categorias_"));
	    	gridCategorias.setViewWidth(LayoutParams.MATCH_PARENT);
	    	gridCategorias.setViewHeight(LayoutParams.MATCH_PARENT);
	    	gridCategorias.bigText=true;
	    	gsEditor EDT=new gsEditor();
	    	EDT.setEditorLabel(cComponentsCommon.getMasterLanguageString("Categorias_"));
	    	EDT.setMustBeTranslated(true);
	    	EDT.setGridHideHeader(true);
	    	gridCategorias.setEditor(EDT);
	    	
			/*Columna Categoria*/
			gsField FLD_COL1=new gsField();
			FLD_COL1.setFieldDomain("DM_NOMBRE_60");
			FLD_COL1.setFieldName("categoria");			
			
			gsEditor EDT_COL1=new gsEditor();
			EDT_COL1.setEditorDomain("DM_NOMBRE_60");
			EDT_COL1.setEditorKind(pEnum.EditorKindEnum.Edit);
			EDT_COL1.setEditorField(FLD_COL1);
			EDT_COL1.setEditorWidth(180);
			EDT_COL1.setMustBeTranslated(true);
			EDT_COL1.setEditorReadOnly(true);
			
			gridCategorias.AddColumn(EDT_COL1);				
	    					
	    	// The cursor is bound before CreateVisualComponent, so the grid is built from the
	    	// category rows.
	    	gridCategorias.setDataCursor(cursorCategorias);
	    	gridCategorias.CreateVisualComponent();
	    	
	       	gridCategorias.isSorted=true;     		        	
	    	gridCategorias.sortEditor=EDT_COL1;
	    	gridCategorias.DoNow();
	    	
	    	// This runs after the grid is created, sorted and DoNow has been called, so it
	    	// searches the grid as populated at this point.
	    	int SELECT=gridCategorias.getAdapter().getItemPosition(cComponentsCommon.getMasterLanguageString(INITIAL_CATEGORY));    		
	    	if(SELECT>0) gridCategorias.setSelectedElementNEWANDPOSITION(SELECT);
	    	   	
	    	layoutl.addView(gridCategorias);
	    	
	    	/*Creando el grid de imagenes*/	    	
	    	gridImagenes= new gsEditGridView(context);
	    	gridImagenes.setIsFullImage(true);
	    	gridImagenes.setCaption("");
	    	gridImagenes.setViewWidth(LayoutParams.MATCH_PARENT);
	    	gridImagenes.setViewHeight(LayoutParams.MATCH_PARENT);

			/*Columna 1*/
			
			gsField FLD_CODIGO=new gsField();
			// Both the code field and the text field read the "nombre" column; the thumbnail comes
			// from "imagen".
			FLD_CODIGO.setFieldName("nombre");	
			gsField FLD_NOMBRE=new gsField();
			FLD_NOMBRE.setFieldName("nombre");	
			gsField FLD_IMAGEN=new gsField();
			FLD_IMAGEN.setFieldName("imagen");	
			
			
			gsEditor EDT1=new gsEditor();			
			EDT1.setEditorLabel("");															
			EDT1.setFieldCodigo(FLD_CODIGO);
			EDT1.setFieldTexto(FLD_NOMBRE);				
			EDT1.setFieldImage(FLD_IMAGEN);
			EDT1.setGridCols(6);
			EDT1.setGridColsLow(2);
			EDT1.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);							
			gridImagenes.setEditor(EDT1);

	    	// The value handed over is the picked row as ContentValues, and only its "imagen"
	    	// bytes are kept for the OK button.
	    	gridImagenes.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
				
				@Override
				public void onChangeValue(Object sender, Object value) {
					selectedimage=((ContentValues)value).getAsByteArray("imagen");
				}
			});	    	    	
	    	gridImagenes.setDataCursor(cursorImagenes);
	    	gridImagenes.CreateVisualComponent();	    	
	    	
    		// This page can be rebuilt after the pager destroys it, so the refresh listener is
    		// cleared before being added again. The listener reads the gridImagenes field at call
    		// time, so refreshes always go to the grid built most recently.
    		cursorImagenes.clearOnCursorRefreshed();    	
    		cursorImagenes.addOnCursorRefreshed(new pCursor.OnCursorRefreshed() {
				
				@Override
				public void onRefreshed(pCursor sender) {
		    		// The null check covers refreshes that arrive after Dispose has cleared the
		    		// grid.
		    		if(gridImagenes!=null) gridImagenes.CursorRefreshedEvent(sender);
					
				}
			});	
	    	
	    	layoutr.addView(gridImagenes);
			
	    	} else {

			   // Small-screen layout: a vertical stack with the category combo box on top and the
			   // image grid filling the rest.
			   LinearLayout layoutr=new LinearLayout(context);
		    	LayoutParams LPr=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		    	layoutr.setOrientation(LinearLayout.VERTICAL);
		    	layoutr.setPadding(15, 5, 15, 5);
		    	layoutr.setLayoutParams(LPr);
		    	
		    	comboCategorias= new gsEditComboBox(getDialogContext());
		    	comboCategorias.setBackgroundResource(R.drawable.btn_siodroid_dummy);
		    	comboCategorias.setCaption("");
		    	comboCategorias.setHideCaption(true);
		    	comboCategorias.setViewWidth(LayoutParams.MATCH_PARENT);
		    	comboCategorias.setViewHeight(55);
		    	gsEditor EDT=new gsEditor();
		    	EDT.setEditorLabel("");
		    	EDT.setMustBeTranslated(true);
		    	EDT.setGridHideHeader(true);
		    	EDT.setWebClass("BIG_BOLD");
		    	comboCategorias.setEditor(EDT);
		    	
				comboCategorias.MustTranslate=true;
				// The combo box lists rows from cursorCategorias, using "categoria" both as the
				// key and as the displayed path.
				comboCategorias.DataSourceList=cursorCategorias;
				comboCategorias.DataSourceListKey="categoria";
				comboCategorias.DataSourceListPath="categoria";

		    	comboCategorias.isSorted=true;     		        	
		    	comboCategorias.sortEditor=EDT;				    	

		    	comboCategorias.CreateVisualComponent();
		    	// The initial category is applied after CreateVisualComponent, once the combo box
		    	// has built its list.
		    	comboCategorias.SetValue(INITIAL_CATEGORY);

		    	
		    	layoutr.addView(comboCategorias);	

		    	/*Creando el grid de imagenes*/	    	
		    	gridImagenes= new gsEditGridView(context);
		    	gridImagenes.setIsFullImage(true);
		    	gridImagenes.setCaption("");
		    	gridImagenes.setViewWidth(LayoutParams.MATCH_PARENT);
		    	gridImagenes.setViewHeight(LayoutParams.MATCH_PARENT);

				/*Columna 1*/
				
				gsField FLD_CODIGO=new gsField();
				FLD_CODIGO.setFieldName("nombre");	
				gsField FLD_NOMBRE=new gsField();
				FLD_NOMBRE.setFieldName("nombre");	
				gsField FLD_IMAGEN=new gsField();
				FLD_IMAGEN.setFieldName("imagen");	
				
				
				gsEditor EDT1=new gsEditor();			
				EDT1.setEditorLabel("");															
				EDT1.setFieldCodigo(FLD_CODIGO);
				EDT1.setFieldTexto(FLD_NOMBRE);				
				EDT1.setFieldImage(FLD_IMAGEN);
				EDT1.setGridCols(6);
				EDT1.setGridColsLow(3);
				EDT1.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);							
				gridImagenes.setEditor(EDT1);

		    	gridImagenes.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
					
					@Override
					public void onChangeValue(Object sender, Object value) {
						selectedimage=((ContentValues)value).getAsByteArray("imagen");
					}
				});	    	    	
		    	gridImagenes.setDataCursor(cursorImagenes);
		    	gridImagenes.CreateVisualComponent();	    	
		    	
	    		cursorImagenes.clearOnCursorRefreshed();    	
	    		cursorImagenes.addOnCursorRefreshed(new pCursor.OnCursorRefreshed() {
					
					@Override
					public void onRefreshed(pCursor sender) {
			    		if(gridImagenes!=null) gridImagenes.CursorRefreshedEvent(sender);
						
					}
				});	
		    	
		    	layoutr.addView(gridImagenes);
		    	
		    	v=layoutr;
	    	}
	    	
	    	return v;
	    	

	    }

	    /**
	     * Shared outer container for the large-screen pages, with 5 px margins and padding on
	     * every side.
	     */
	    private RelativeLayout createMainLayout(){

	    	RelativeLayout layout=new RelativeLayout(context);
	    	RelativeLayout.LayoutParams LP2=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	    	LP2.setMargins(5, 5, 5, 5);
	    	layout.setLayoutParams(LP2);
	    	layout.setPadding(5, 5, 5, 5);
	    	
	    	return layout;
	    }
	    
	    private View createTitle(String title){
	    	TextView tv = new TextView(context);
	    	tv.setText(title);
	    	tv.setTextColor(Color.BLACK);
	    	tv.setTextSize(20);
	    	tv.setId(28600);
	    	
	    	RelativeLayout.LayoutParams LP2=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	    	LP2.setMargins(5, 5, 5, 5);
	    	tv.setLayoutParams(LP2);
	    	
	    	
	    	return tv;
	    }

	    /**
	     * Large screens show the base colors in a single-column grid on the left and their shades
	     * on the right; smaller screens use a color combo box above the shade grid.
	     */
	    private Object createPageColores(View collection){
	    	View v=null; 
	    	
	    	if(pBasics.isPlus8Inch()){	    	
	    	
	    	/*Crear el layout principal*/	    	
	    	RelativeLayout layout =createMainLayout();
	    	v=layout;
	    	
	    	/*Crear el layout izquierdo*/
	    	RelativeLayout layoutl=new RelativeLayout(context);
	    	
	    	
	    	if(pBasics.isPlus8Inch());
	    	// The base-color column takes a quarter of the screen width; for example, a 1200 px
	    	// screen gives 300 px.
	    	int NW=pBasics.getScreenWidth();    		    		
    		NW=(NW/4);    		
    		int wide=NW;
	    	
	    	RelativeLayout.LayoutParams LPl=new RelativeLayout.LayoutParams(wide,LayoutParams.MATCH_PARENT);
	    	LPl.setMargins(5, 5, 5, 5);
	    	layoutl.setLayoutParams(LPl);
			layoutl.setId(28601); 
	    	layout.addView(layoutl);
	    	
	    	/*Crear el layout derecho*/
	    	RelativeLayout layoutr=new RelativeLayout(context);
	    	RelativeLayout.LayoutParams LPr=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	    	LPr.setMargins(5, 5, 5, 5);
	    	LPr.addRule(RelativeLayout.RIGHT_OF, 28601);
	    	layoutr.setLayoutParams(LPr);
			layoutr.setId(28602); 
	    	layout.addView(layoutr);	
	    	
	    	/*Crear el grid PRIMARIO de colores izquierdo*/
	    	gridCategoriasC= new gsEditGridView(context);
	    	gridCategoriasC.setViewKind(pEnum.GridViewKind.Colors);
	    	gridCategoriasC.setCaption(cComponentsCommon.getMasterLanguageString("Colores_"));
	    	gridCategoriasC.setViewWidth(LayoutParams.MATCH_PARENT);
	    	gridCategoriasC.setViewHeight(LayoutParams.MATCH_PARENT);
	    	gsEditor EDT=new gsEditor();
	    	EDT.setEditorLabel(cComponentsCommon.getMasterLanguageString("Colores_"));
	    	EDT.setGridViewKind(pEnum.GridViewKind.Colors);
	    	EDT.setGridCols(1);
	    	EDT.setGridColsLow(1);
	    	gridCategoriasC.setEditor(EDT);

	    	gridCategoriasC.setDataCursor(null);
			
			// One entry per pColors region, in Regions order, using each region's RegionColor.
			ArrayList<Integer> colores = new ArrayList<Integer>();
			
			for(pColors.ColorRegion cr: pColors.Regions)colores.add(cr.RegionColor);
			
			gridCategoriasC.setColores(colores);
	    	
			gridCategoriasC.setOnControlSelectListener(new gsEditGridView.OnControlSelectListener() {
				
				@Override
				public void onSelect(Object sender, Object theColor, boolean isConfirmation, int layer) {
					
					// gridColores is built after this grid and cleared by Dispose, so a selection
					// at either time must not reach a null field.
					if(gridColores!=null){
						
						// Picking a base color fills the shade grid with the spot colors of every
						// region whose RegionColor matches it. The previous shade is then cleared,
						// so OK on this page does nothing until a new shade is picked.
						gridColores.setColores(CreateColorVariants((Integer)theColor));
						
						COLORSELECTED=null;
						gridColores.setSelectedElement(-1);
					}
				}
			});
	    	
	    	
	    	gridCategoriasC.CreateVisualComponent();
	    	
	    	layoutl.addView(gridCategoriasC);
	    	
	    	/*Creando el grid secundario de colores*/
	    	
	    	gridColores= new gsEditGridView(context);
	    	gridColores.setViewKind(pEnum.GridViewKind.Colors);
	    	gridColores.setIsFullImage(true);
	    	gridColores.setCaption("");
	    	gridColores.setViewWidth(LayoutParams.MATCH_PARENT);
	    	gridColores.setViewHeight(LayoutParams.MATCH_PARENT);

			/*Columna 1*/
			
			
			gsEditor EDT1=new gsEditor();			
			EDT1.setEditorLabel("");															
			EDT1.setGridCols(4);
			EDT1.setGridColsLow(3);
			EDT1.setGridViewKind(pEnum.GridViewKind.Colors);
			gridColores.setEditor(EDT1);

			// The shade grid starts with no colors, because it has no cursor and setColores is not
			// called until a base color is chosen.
			gridColores.setDataCursor(null);
			gridColores.CreateVisualComponent();
	    	
	    	gridColores.setOnControlSelectListener(new gsEditGridView.OnControlSelectListener() {
				
				@Override
				public void onSelect(Object sender, Object theColor, boolean isConfirmation, int layer) {
					
					// The shade grid delivers a boxed int color, which is kept as the Integer that
					// the OK handler later turns into a bitmap.
					COLORSELECTED=(Integer)theColor;
					
				}
			});	    	    	

	    	layoutr.addView(gridColores);
	    	} else {
				   // Small-screen layout: the base-color combo box on top and the shade grid below
				   // it.
				   LinearLayout layoutr=new LinearLayout(context);
				    	LayoutParams LPr=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				    	layoutr.setOrientation(LinearLayout.VERTICAL);
				    	layoutr.setPadding(15, 5, 15, 5);
				    	layoutr.setLayoutParams(LPr);
				    	
				    	comboColores= new gsEditComboBox(getDialogContext());
				    	comboColores.setBackgroundResource(R.drawable.btn_siodroid_dummy);
				    	comboColores.setCaption("");
				    	comboColores.setHideCaption(true);
				    	comboColores.setViewWidth(LayoutParams.MATCH_PARENT);
				    	comboColores.setViewHeight(55);
				    	gsEditor EDT=new gsEditor();
				    	EDT.setEditorLabel("");
				    	EDT.setMustBeTranslated(true);
				    	EDT.setGridHideHeader(true);
				    	EDT.setWebClass("BIG_BOLD");
				    	comboColores.setEditor(EDT);

			        	comboColores.isColors=true;
			        	ArrayList<pCommonClases.ComboBoxData> colores=new ArrayList<pCommonClases.ComboBoxData>();
			        	// Each entry gets a 1-based key ("1", "2", ...), an empty label and its
			        	// region color as the item object, and the change listener reads that
			        	// color back.
			        	int i=1;
			        	for(pColors.ColorRegion cr: pColors.Regions){
			        		colores.add(new pCommonClases.ComboBoxData(String.valueOf(i), "",Integer.valueOf(cr.RegionColor)));
			        		i++;
			        	}
			        	
			        	comboColores.setComboBoxData(colores);	

				    	
				    	
				    	comboColores.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {			
							@Override
							public void onChangeValue(Object sender, Object value) {
								
								if(gridColores!=null){
									
									// The value is the picked ComboBoxData, and its item object
									// unboxes to the region color used to look up the shades.
									gridColores.setColores(CreateColorVariants((Integer)((pCommonClases.ComboBoxData)value).getItemObject()));
									
									COLORSELECTED=null;
									gridColores.setSelectedElement(-1);
								}
					    	}
						});
				    	

				    	comboColores.CreateVisualComponent();
				    	
				    	
				    	layoutr.addView(comboColores);	

				    	
				    	/*Creando el grid de colores*/
				    	gridColores= new gsEditGridView(context);
				    	gridColores.setViewKind(pEnum.GridViewKind.Colors);
				    	gridColores.setIsFullImage(true);
				    	gridColores.setCaption("");
				    	gridColores.setViewWidth(LayoutParams.MATCH_PARENT);
				    	gridColores.setViewHeight(LayoutParams.MATCH_PARENT);

						/*Columna 1*/
						
						
						gsEditor EDT1=new gsEditor();			
						EDT1.setEditorLabel("");															
						EDT1.setGridCols(4);
						EDT1.setGridColsLow(3);
						EDT1.setGridViewKind(pEnum.GridViewKind.Colors);
						gridColores.setEditor(EDT1);

						gridColores.setDataCursor(null);
						gridColores.CreateVisualComponent();
				    	
				    	gridColores.setOnControlSelectListener(new gsEditGridView.OnControlSelectListener() {
							
							@Override
							public void onSelect(Object sender, Object theColor, boolean isConfirmation, int layer) {
								
								COLORSELECTED=(Integer)theColor;
								
							}
						});	    	    	

				    	layoutr.addView(gridColores);
				    	
				    	v=layoutr;
	    		}
	    	
	    	return v;
	    }
	    
	    /**
	     * Builds the preview image together with the Camera and Gallery buttons; the preview is
	     * filled later by OPT when a picture arrives.
	     */
	    private Object createPageGetImagen(View collection) {
	    	/*Crear el layout principal*/	    	
	    	RelativeLayout layout =new RelativeLayout(context);    	
	    	// Id 28600 marks the page root; the small-screen children name it in their
	    	// ALIGN_PARENT rules.
	    	layout.setId(28600); 
	    	RelativeLayout.LayoutParams LP0=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	    	LP0.setMargins(5, 5, 5, 5);
	    	if(pBasics.isPlus8Inch())layout.setLayoutParams(LP0);
	    	layout.setPadding(5, 5, 5, 5);
	    	
	    			/*Los botones*/
		    		int WW=pBasics.setMaxWidthInInches(2.8);
		    		int HH=WW;
		    		if(HH==-1) HH=(pBasics.getScreenWidth()-80);
		    		Button bt1=null;
		    		Button bt2=null;
		    		
		    		if(pBasics.isPlus8Inch()){
		    			LinearLayout LAY_MAX=new LinearLayout(context);
		    			RelativeLayout.LayoutParams LP_MAX=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		    			LAY_MAX.setLayoutParams(LP_MAX);
		    			// A weight sum of 2 with two children of weight 1 splits the row into
		    			// equal halves: the preview on the left and the stacked buttons on the
		    			// right.
		    			LAY_MAX.setWeightSum(2);
		    			
		    			
		    			LAY_MAX.setOrientation(LinearLayout.HORIZONTAL);
		    			layout.addView(LAY_MAX);
		    	
		    		   	LinearLayout LAY_LEFT=new LinearLayout(context);
		    	    	LinearLayout.LayoutParams LP_LEFT=new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT);
		    	    	LP_LEFT.weight=(float)1;
		    	    	LAY_LEFT.setLayoutParams(LP_LEFT);
		    	    	LAY_MAX.addView(LAY_LEFT);
		    	    	
		    	    	LinearLayout LAY_RIGHT=new LinearLayout(context);
		    	    	LinearLayout.LayoutParams LP_RIGHT=new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT);
		    	    	LP_RIGHT.weight=(float)1;
		    	    	LAY_RIGHT.setLayoutParams(LP_RIGHT);
		    	    	LAY_RIGHT.setOrientation(LinearLayout.VERTICAL);
		    	    	LAY_MAX.addView(LAY_RIGHT);		    	    	
		    	    	
		    	    	
		    	    	/*Crear la imagen topl*/
		    	    	img=new ImageView(context);
		    	    	LinearLayout.LayoutParams LPl=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		    	    	LPl.setMargins(5, 5, 5, 5);
		    	    	img.setLayoutParams(LPl);
		    			img.setId(28601);    			
		    			img.setAdjustViewBounds(true);
		    			img.setBackgroundResource(R.drawable.image_border);    	    	
		    	    	LAY_LEFT.addView(img);
		    	    	
		    		    bt1=new Button(context);
		    			LinearLayout.LayoutParams LP1=new LinearLayout.LayoutParams(WW,LayoutParams.WRAP_CONTENT);
		    			LP1.setMargins(5, 5, 5, 5);
		    			bt1.setLayoutParams(LP1);
		    			bt1.setText(cComponentsCommon.getMasterLanguageString("Camara"));
		    			bt1.setId(28602);
		    			bt1.setBackgroundResource(R.drawable.btn_siodroid_green);		
		    		    bt1.setTypeface(psCommon.tf_Normal);
		    		    bt1.setTextColor(Color.WHITE);
		    	    	LAY_RIGHT.addView(bt1);
		    	    	
		    	    	
		    		    bt2=new Button(context);
		    			LinearLayout.LayoutParams LP2=new LinearLayout.LayoutParams(WW,LayoutParams.WRAP_CONTENT);
		    			LP2.setMargins(5, 5, 5, 5);
		    			bt2.setLayoutParams(LP2);
		    			bt2.setText(cComponentsCommon.getMasterLanguageString("Galeria"));
		    			bt2.setId(28603);
		    			bt2.setBackgroundResource(R.drawable.btn_siodroid_green);		  		    
		    		    bt2.setTypeface(psCommon.tf_Normal);
		    		    bt2.setTextColor(Color.WHITE);	    			
		    			LAY_RIGHT.addView(bt2);
		    			
		    			
		    		} else {
		    		

		    		bt2=new Button(context);
		    		RelativeLayout.LayoutParams LP2=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		    			LP2.setMargins(5, 5, 5, 5);
		    			// ALIGN_PARENT rules treat any non-zero value as true, so passing 28600
		    			// turns the rule on rather than naming an anchor.
		    			LP2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 28600);
		    			bt2.setLayoutParams(LP2);
		    			bt2.setText(cComponentsCommon.getMasterLanguageString("Galeria"));
		    			bt2.setId(28603);
		    			bt2.setBackgroundResource(R.drawable.btn_siodroid_green);		  		    
		    		    bt2.setTypeface(psCommon.tf_Normal);
		    		    bt2.setTextColor(Color.WHITE);	    			
		    			layout.addView(bt2);

		    		    bt1=new Button(context);
		    		    RelativeLayout.LayoutParams LP1=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		    			LP1.setMargins(5, 5, 5, 5);
		    			// This stacks the page from the bottom up: Gallery at the bottom, Camera
		    			// above it (ABOVE 28603), and the preview filling the space from the top
		    			// down to the Camera button (ABOVE 28602).
		    			LP1.addRule(RelativeLayout.ABOVE, 28603);
		    			bt1.setLayoutParams(LP1);
		    			bt1.setText(cComponentsCommon.getMasterLanguageString("Camara"));
		    			bt1.setId(28602);
		    			bt1.setBackgroundResource(R.drawable.btn_siodroid_green);	    			
		    		    bt1.setTypeface(psCommon.tf_Normal);
		    		    bt1.setTextColor(Color.WHITE);
		    	    	layout.addView(bt1);	

		    	    	/*Crear la imagen arriba*/
		    	    	img=new ImageView(context);
		    	    	RelativeLayout.LayoutParams LPl=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		    	    	LPl.setMargins(5, 5, 5, 5);
		    	    	LPl.addRule(RelativeLayout.ALIGN_PARENT_TOP, 28600);
		    	    	LPl.addRule(RelativeLayout.ABOVE, 28602);
		    	    	img.setLayoutParams(LPl);
		    			img.setId(28601);    			
		    			img.setAdjustViewBounds(true);
		    			img.setBackgroundResource(R.drawable.image_border);    	    	
		    	    	layout.addView(img);
		    		}		    		
		    		
		    			/*Deshabilitar la cámara si no existe*/
		    	    	PackageManager pm = context.getPackageManager();
		    	    	pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
		    	    	// On a device without a camera, the Camera button is disabled while
		    	    	// Gallery stays usable.
		    	    	if(!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA))
		    	    		bt1.setEnabled(false);
   	    				
		    		    /*Eventos de Camara y Galeria*/
		    		    bt1.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								pPipes.TakePhoto(ImageSize);
								
							}
						});
		    		    bt2.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								pPipes.GetGalleryPicture(ImageSize);		
							}
						});		    	
		    
	    	return layout;
		}
	    

		/**
		 * Only the view is removed; the grid fields keep their old controls until instantiateItem
		 * rebuilds the page and replaces them.
		 */
		@Override
	    public void destroyItem(View collection, int position, Object view) {
		
			
		        ((ViewPager) collection).removeView((View) view);
			
		}
	    
		
	    @Override
	    public String getTitle(int position) {
	      // Position indexes TITLES directly, so it relies on the pager asking only for positions
	      // 0 to 2.
	      return TITLES[position];
	    }
    			


		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View)object);
		}

		@Override
		public void finishUpdate(View container) {
			
			
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
			
		}

		/**
		 * No state is saved; after a restore the pages are rebuilt from the fields and cursors.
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
	 * Serves footerComponents to the footer GridView, so item order equals list order after
	 * EndFooter's padding.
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
	        return (Object)footerComponents.get(position);
	    }
	 
	    public long getItemId(int position) {
	        return position;
	    }
	    
	    /**
	     * Always returns the stored view and ignores the recycled one, because each footer button
	     * is a single live instance.
	     */
	    public View getView(int position, View view, ViewGroup parent) {
	            return footerComponents.get(position);
	    }
	}	

	
	/**
	 * Adds an OK and a Cancel button and then pads the footer. Neither button closes the dialog;
	 * closing is left to the result listener.
	 */
	protected void CreateDefaultFooter(){

		gsEditButtonSimple BT_OK=new gsEditButtonSimple(context);
		gsEditor ED1=new gsEditor();
		ED1.setWebClass("INSERT");	
		BT_OK.setEditor(ED1);
		BT_OK.setCaption(cComponentsCommon.getLanguageString(R.string.Aceptar));  			
        BT_OK.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
			
			@Override
			public void onClick(Object sender, gsEditor editor) {
					
				// The page on screen decides the result: 0 reports the catalog image, 1 the color,
				// and 2 the camera or gallery picture.
				switch(focusedPage){
				
					case 0:  					/*Categoria*/

						// Reported even when nothing was picked, in which case the value is null.
						setDialogAccept(pEnum.ImagePickerKind.Premade,selectedimage,null); 
						break;
						
					case 1:  /*Color*/
						if(COLORSELECTED!=null){
							// A shade becomes an 80×80 RGB_565 bitmap filled with that color and
							// encoded as PNG (the quality argument has no effect for PNG). Both
							// the bytes and the raw color go to the listener.
							Bitmap BB=Bitmap.createBitmap(80,80,Bitmap.Config.RGB_565);
							BB.eraseColor(COLORSELECTED);
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							BB.compress(Bitmap.CompressFormat.PNG,100, bos);
							byte[] bitmapdata=bos.toByteArray();
							setDialogAccept(pEnum.ImagePickerKind.Color,bitmapdata,COLORSELECTED);							
						}
												
						break;
						
					case 2: /*Camara*/

						// THEREADEDBITMAPDATA holds the PNG bytes of the last picture delivered to
						// OPT, or null if none has arrived.
						if(THEREADEDBITMAPDATA!=null)						
							setDialogAccept(pEnum.ImagePickerKind.Camera,THEREADEDBITMAPDATA,null);
						else
							setDialogAccept(pEnum.ImagePickerKind.Camera,null,null);
						break;					
						
					case 3:
						
						setDialogAccept(pEnum.ImagePickerKind.Camera,null,null);
						break;					
				}

	    					
			}
		});				
		BT_OK.CreateVisualComponent();
		
		AddFooterComponent(BT_OK);		
		
		gsEditButtonSimple BT_CANCEL=new gsEditButtonSimple(context);
		gsEditor ED2=new gsEditor();
		ED2.setWebClass("CANCEL");	
		BT_CANCEL.setEditor(ED2); 
		BT_CANCEL.setCaption(cComponentsCommon.getLanguageString(R.string.Cancelar));  			
    	BT_CANCEL.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
			
			@Override
			public void onClick(Object sender, gsEditor editor) {
				setDialogCancel();
	    					
			}
		});				
		BT_CANCEL.CreateVisualComponent();
		
		AddFooterComponent(BT_CANCEL);			    	 
		EndFooter();
		
	}
	
	/**
	 * Builds the content and then fills the screen. Versions newer than FROYO use MATCH_PARENT for
	 * both sides; older ones use the display's pixel size with 30 px taken off the height. In both
	 * cases dimming is set to 0.
	 */
	@SuppressLint("NewApi")
	public void CreateView(){
		
		CreateViewInternal();

		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
		{
			WindowManager.LayoutParams lp = this.getWindow().getAttributes();
			lp.width=LayoutParams.MATCH_PARENT;
			lp.height=LayoutParams.MATCH_PARENT;
			lp.gravity=Gravity.CENTER;
			lp.dimAmount=0;
		} else {			
			int width=psCommon.context.getResources().getDisplayMetrics().widthPixels;
			int height=psCommon.context.getResources().getDisplayMetrics().heightPixels-30;
			
			android.view.ViewGroup.LayoutParams GLP=new android.view.ViewGroup.LayoutParams(width,height);
			
			WindowManager.LayoutParams lp = this.getWindow().getAttributes();
			lp.width=width;
			lp.height=height;
			lp.gravity=Gravity.CENTER;
			lp.dimAmount=0;
		}
		
	}

	/**
	 * Same as CreateView(), but with a caller-given size in pixels, centered.
	 */
	public void CreateView(int width,int height){
		
		CreateViewInternal();
			
		android.view.ViewGroup.LayoutParams GLP=new android.view.ViewGroup.LayoutParams(width,height);
			
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width=width;
		lp.height=height;
		lp.gravity=Gravity.CENTER;
		lp.dimAmount=0;
		
	}	
	
	/**
	 * Places the window at an explicit offset and size in pixels.
	 */
	public void CreateView(int left,int top,int width,int height){
		
		CreateViewInternal();
			
		android.view.ViewGroup.LayoutParams GLP=new android.view.ViewGroup.LayoutParams(width,height);
			
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.x=left;
		lp.y=top;
		lp.width=width;
		lp.height=height;
		// TOP and LEFT share no bits, so adding them gives the same value as TOP|LEFT; x and y are
		// then measured from the top-left corner.
		lp.gravity=Gravity.TOP+Gravity.LEFT;
		lp.dimAmount=0;
		
	}
	
	/**
	 * Must run after CreateView, because it looks up the footer grid in the inflated layout.
	 * footerCols is set before CreateDefaultFooter because EndFooter reads it.
	 */
	public void SetFooterDimension(int cols,int rows){
		 footerGrid=(GridView)findViewById(R.id.lsiopopup_piegrid);
		 
		 footerGrid.setNumColumns(cols);
		 footerGrid.setHorizontalSpacing(20);
		 
		 footerCols=cols;
		 
		 CreateDefaultFooter();
		 
	}
	
	
	/**
	 * Gives each footer view a height of GLOBAL_MIN_BUTTON_HEIGHT dp converted to pixels (for
	 * example, 48 at density 2.0 becomes 96 px). A null component skips this step but is still
	 * added to the list.
	 */
	public void AddFooterComponent(View component){
		
		if(component!=null){

			LayoutParams rLayout;			
			rLayout=new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 
					(int)TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP,psCommon.GLOBAL_MIN_BUTTON_HEIGHT,context.getResources().getDisplayMetrics()));
				
			component.setLayoutParams(rLayout);				
		}
		
		footerComponents.add(component);
	}
	
	/**
	 * Builds an invisible-caption button of the same height as the real ones, used only as a
	 * spacer so the real buttons sit centered in the footer grid.
	 */
	public gsEditButtonSimple CreateDummyFooterComponent(){
		gsEditButtonSimple EBT=new gsEditButtonSimple(context);
		EBT.setViewTop(0);
		EBT.setViewLeft(0);
		EBT.setViewWidth(LayoutParams.WRAP_CONTENT);
		EBT.setViewHeight(LayoutParams.WRAP_CONTENT);		
		EBT.setCaption("Dummy");
		EBT.setHideCaption(true);
		EBT.setNoCaption(false);			
		gsEditor EDT=new gsEditor();
		EDT.setWebClass("DUMMY");
		EDT.setEditorLabel("Dummy");
		EDT.setEditorHeight(LayoutParams.WRAP_CONTENT);
		EDT.setEditorWidth(LayoutParams.WRAP_CONTENT);
		EBT.setEditor(EDT);									
		AbsListView.LayoutParams rLayout=new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 
				(int)TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP,psCommon.GLOBAL_MIN_BUTTON_HEIGHT,context.getResources().getDisplayMetrics()));			
		EBT.setLayoutParams(rLayout);	        	
		EBT.CreateVisualComponent();
		return EBT;
	}
	
	/**
	 * Pads the footer with spacers and sets the column count. On a screen over 6 inches with
	 * footerCols = 2, [OK, Cancel] becomes [D, OK, D, Cancel, D] shown in 2*2+1 = 5 columns. With
	 * footerCols = 3 it becomes [D, OK, Cancel, D] in 3+2 = 5 columns.
	 */
	public void EndFooter(){
		
		if(pBasics.isPlus6Inch()){
			
			if(footerCols<=2){
				if(footerCols==1){
					footerComponents.add(0,CreateDummyFooterComponent());
					footerComponents.add(footerComponents.size(),CreateDummyFooterComponent());
				}
				if(footerCols==2){
					footerComponents.add(0,CreateDummyFooterComponent());
					footerComponents.add(2,CreateDummyFooterComponent());
					footerComponents.add(footerComponents.size(),CreateDummyFooterComponent());
				}
			} else {
					footerComponents.add(0,CreateDummyFooterComponent());
					footerComponents.add(footerComponents.size(),CreateDummyFooterComponent());					
			}

			// Three or more columns get one spacer column on each side; one or two columns get a
			// spacer before, between and after them.
			if(footerCols>=3){ footerGrid.setNumColumns(footerCols+2); }else{ footerGrid.setNumColumns(footerCols*2+1); }
			
		} else {
			
			if(footerCols==1){
				footerComponents.add(0,CreateDummyFooterComponent());
				footerComponents.add(footerComponents.size(),CreateDummyFooterComponent());
			}

			// On smaller screens only a single column is padded, giving three columns with the
			// real button in the middle.
			if(footerCols==1) footerGrid.setNumColumns(3);else footerGrid.setNumColumns(footerCols);
		}
		
		// The adapter is set last, so the grid sees the padded list.
		footerGrid.setAdapter(new ButtonAdapter(getContext()));
	}
	
	/**
	 * Needs the body container, so it only works after CreateView.
	 */
	public void AddBodyComponent(View component){
		body.addView(component);
	}
	
	/**
	 * Shows the dialog and, for a starting page of 3 or 2, immediately opens the camera or the
	 * gallery; the result then arrives through OPT.
	 */
	public void ShowModal(){		
		show();
		if(PANTALLA==3)
			pPipes.TakePhoto(ImageSize);
		if(PANTALLA==2)
			pPipes.GetGalleryPicture(ImageSize);
	}
	
	
	private boolean prepareModal(){ 		
		
		Class<?> clsMsgQueue =null;		
		try {
			clsMsgQueue= Class.forName("android.os.MessageQueue");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
			return false;
		}
		Class<?> clsMessage =null;		
		try {
			clsMessage = Class.forName("android.os.Message");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
			return false;
		}
		
		try {
			mMsgQueueNextMethod=clsMsgQueue.getDeclaredMethod("next");
		} catch (SecurityException e) {
			e.printStackTrace();
			return false;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return false;
		}
		mMsgQueueNextMethod.setAccessible(true);	
		
		try {
			mMsgTargetFiled = clsMessage.getDeclaredField("target");
		} catch (SecurityException e) {
			e.printStackTrace();
			return false;
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			return false;
		}
		mMsgTargetFiled.setAccessible(true);
		
		return true;
	}	 
	
	private void doModal() { 
			mQuitModal = false;
			final MessageQueue queue = Looper.myQueue();
			while (!mQuitModal) { 
				Message msg = null;  
				try {   			
		    		msg = (Message)mMsgQueueNextMethod.invoke(queue);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}

				if (msg!=null) {
					Handler target = null;
					try {
						target = (Handler)mMsgTargetFiled.get(msg);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					if (target == null) { 
						mQuitModal = true;
					} else {
						target.dispatchMessage(msg);
					}
					msg.recycle();
				}
			}
	}
	
    protected void CreateMasterColors(){
    	
    }
    
    /**
     * Collects the spot colors of every region whose RegionColor equals origen, keeping Regions
     * order. Two matching regions give their shades back to back, and no match gives an empty
     * list.
     */
    protected ArrayList<Integer> CreateColorVariants(int origen){
    	ArrayList<Integer> colores=new ArrayList<Integer>();
    	
    	for(pColors.ColorRegion cr: pColors.Regions){
    		if(cr.RegionColor==origen)
    			for(pColors.ColorSpot cs: cr.Spots)
    				colores.add(cs.SpotColor);
    	}
	  	  	
    	return colores;
    }
	
    /**
     * Receives the result; without a listener, OK and Cancel have no effect at all.
     */
    public OnDialogResultListener onDialogResultListener = null;

    public interface OnDialogResultListener {
        void onAccept(Object sender,pEnum.ImagePickerKind kind,Object value,Integer color);
        void onCancel(Object sender);
    }    
    
    public void setOnDialogResultListener(OnDialogResultListener listener) {
        this.onDialogResultListener = listener;    
    }
    
    /**
     * Does nothing when no listener is set; the value can be null, as on the catalog page before
     * any pick.
     */
    public void setDialogAccept(pEnum.ImagePickerKind kind,Object value,Integer color){      
        if (this.onDialogResultListener != null)
            this.onDialogResultListener.onAccept(this,kind,value,color);
    }   
    
    public void setDialogCancel(){      
        if (this.onDialogResultListener != null)
            this.onDialogResultListener.onCancel(this);
    }
    
    /**
     * The parameters come as height then width. For a 400×200 bitmap (width × height) resized to
     * height 100 and width 100, scaleWidth is 0.25 and scaleHeight is 0.5, giving a 100×100
     * result.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        
    	int width = bm.getWidth();
        int height = bm.getHeight();
        
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);
        
        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap=Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;

    }
    
	/**
	 * Holds the state of the last picture delivered through OPT; Dispose releases it together with
	 * the controls.
	 */
	Bitmap THEREADEDBITMAP=null;
	byte[] THEREADEDBITMAPDATA=null;
	int THEREADEDBITMAPWIDTH=200;
	 
    /**
     * Releases the bitmap data and every control built by the pages, then clears their fields; the
     * listeners' null checks keep late events from reaching the cleared controls.
     */
    public void Dispose(){
    	
    	if(THEREADEDBITMAP!=null) THEREADEDBITMAP.recycle();
    	THEREADEDBITMAP=null;
    	THEREADEDBITMAPDATA=null;
    
    	if(comboCategorias!=null) comboCategorias.Dispose();
    	comboCategorias=null;
    	if(gridCategorias!=null) gridCategorias.Dispose();
    	gridCategorias=null;    	
    	if(gridCategoriasC!=null) gridCategoriasC.Dispose();
    	gridCategoriasC=null;
    	if(gridColores!=null) gridColores.Dispose();
    	gridColores=null;    	
    	if(gridImagenes!=null) gridImagenes.Dispose();
    	gridImagenes=null;    	
    	img=null;    	
    }
       
	/**
	 * Handles each camera or gallery result: a null picture clears the stored bytes and the
	 * preview, and any other picture is encoded to PNG and shown.
	 */
	pPipes.OnPictureTaken OPT =new pPipes.OnPictureTaken() {
		
		@Override
		public void PictureTaken(Bitmap picture) {
			
			if(picture==null){	
				
				THEREADEDBITMAP=null;
				THEREADEDBITMAPDATA=null;
				if(img!=null) img.setImageBitmap(null);
				
			} else {	
				
				THEREADEDBITMAP=null;	
				// A bitmap that was already recycled is skipped, so the earlier bytes and preview
				// stay as they were.
				if(!picture.isRecycled()){				
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					picture.compress(Bitmap.CompressFormat.PNG,100, bos);
					THEREADEDBITMAPDATA=bos.toByteArray();
					if(img!=null) img.setImageBitmap(picture);	
				}
				
			}
			
		}
	};

}
