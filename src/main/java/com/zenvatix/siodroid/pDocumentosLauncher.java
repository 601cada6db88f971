/*
 * Hosts one documents page chosen by the integer "LAUNCH" intent extra. The four document kinds
 * share one selection view fed a two-letter type code, while the low-stock, stock list and stock
 * movement pages each build their own view object inside mainLayout. A footer built in code holds
 * help, print and close buttons. Print opens a floating action bar whose entries send a
 * PrintAction back to whichever page object is live. Close and the back key ask that page to
 * close, then finish with RESULT_CANCELED. The current page lives in AssistPage, and every
 * dispatch method switches on it.
 */
package com.zenvatix.siodroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.documents.aDocumentosSeleccion;
import com.zenvatix.siodroid.documents.aListadoMinimos;
import com.zenvatix.siodroid.documents.aListadoMovimientosStocks;
import com.zenvatix.siodroid.documents.aListadoStocks;

public class pDocumentosLauncher  extends cSiodroidActivity {

	/**
	 * Floating popup behind the print button. A new one is created on every print press, and
	 * DoPopupAction hides the most recent one.
	 */
	gsActionBar ABAR;
	
	/**
	 * ShowActionPopup reads these flags to decide which entries to add. ShowActionPopup also
	 * clears print_showgoogleprint for good on this instance when the device is below KitKat or
	 * isCHDROID is true.
	 */
	public boolean print_showexcel=true;
	public boolean print_showacrobat=true;
	public boolean print_showgoogleprint=true;
	public boolean print_showprinter=false;
	public boolean print_showtxt=false;
	public boolean print_showemail=false;
	
	/**
	 * Declared as Object because each holds a Button on screens of 8 inches or more and an
	 * ImageButton otherwise. Casts must match the branch taken in CreateFooter.
	 */
	public Object btAyuda;
	public Object btCerrar;	
	public Object btImprimir;
		
	protected LinearLayout mainLayout;
	protected LinearLayout footerLayout;
	protected Context context;
	
	/**
	 * Only the object matching the launched page is created; the rest stay null, which is why
	 * every dispatch switch checks for null first.
	 */
	private aDocumentosSeleccion aDO_SEL;
	private aListadoMinimos aDO_LMI;
	private aListadoStocks aDO_STK; 
	private aListadoMovimientosStocks aDO_MST;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		TAG = "Assist";
		Log.d(TAG, "Activity State: onCreate()");
		super.onCreate(savedInstanceState);
		context = this;
		
		super.SetTitle(R.string.configassist);
		
		//Mostramos el layout 
		setContentView(R.layout.documentoslauncher);
		
		//Creamos el layout de contenido y los botones
		SetScreenView();
		// Must run after SetScreenView, which assigns footerLayout; reversing them would make
		// footerLayout.addView fail on null. AssistPage is still None at this point, so
		// SetScreenView skipped the page refresh.
		CreateFooter();
		SetActionBar();
		
		//Página a mostrar según el extra LAUNCH
		AssistPage = cCommon.DocumentosPagesEnum.getByIndex(getIntent().getIntExtra("LAUNCH", 0));
		
		// Runs only after AssistPage is set, so the page object is built into the mainLayout
		// fetched above. If the page is None, no view is built and later dispatches do nothing.
		CreateOption(AssistPage);
		
		
	}

	@Override
	protected void MenuCreated(){
		
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After a rotation this looks up the header and layouts again and redraws the live page
		// through ExecuteSequenceRefresh. The footer is not rebuilt.
		SetScreenView();
	}
	
	private void SetScreenView() {
		
		// ORIENTACION
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		Display d = wm.getDefaultDisplay(); 
		int orientation = cMain.context.getResources().getConfiguration().orientation;
				
		//Establecer color del fondo en cada pantalla
		RelativeLayout rl = (RelativeLayout) findViewById(R.layout.documentoslauncher);
		rl.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "activitybackgroundcolor", ""));
			
		//CABECERA DE LA PANTALLA
		LinearLayout headerLayout = (LinearLayout)findViewById(R.id.documento_cabecera);
		MountCabecera(context, headerLayout);
		
		mainLayout = (LinearLayout)findViewById(R.id.documento_mainlayout);
		
		
		footerLayout = (LinearLayout)findViewById(R.id.documento_footer);
		
		
		// During onCreate AssistPage is still None here, so the first real drawing comes from
		// CreateOption rather than from this refresh.
		if (AssistPage != cCommon.DocumentosPagesEnum.None) {
			ExecuteSequenceRefresh(AssistPage);
		}
	}
	//CREAR BARRA DE PIE EXTERNA AL CONTENIDO CON LOS DIFERENTES BOTONES DE ACCION  
	//3 BOTONES - AYUDA,IMPRIMIR/EXPORTAR,CERRAR
	public void CreateFooter(){
		
		// Container that fills the footer. The three buttons inside it are placed by relative
		// rules that point at ids 100 to 102.
		RelativeLayout rel =new RelativeLayout(context);
		
		
		
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		
		rel.setLayoutParams(layoutParams);
		
		
		// Larger screens get 4 pixels of vertical padding as well, to fit the taller
		// icon-plus-caption buttons.
		if (pBasics.isPlus8Inch()){
			rel.setPadding(8, 4, 8, 4);
		} else {
			rel.setPadding(8, 0, 8, 0);
		}
		
		footerLayout.addView(rel);
		
		//ACABAMOS DE CREAR EL LAYOUT DESDE EL QUE VAMOS A CREAR EL RESTO SOBRE RL
		
		//CREAR BOTON AYUDA
		if (pBasics.isPlus8Inch()) {
			// On 8-inch-plus screens each action is a transparent Button with its icon drawn above
			// a white 12sp caption held to one line.
			btAyuda = new Button(context);
			((Button)btAyuda).setOnClickListener(ClickAyuda);
			((Button)btAyuda).setBackgroundColor(Color.TRANSPARENT);
			((Button)btAyuda).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.help,0,0);
			 
			RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            ((Button)btAyuda).setId(100);
            
            if (pBasics.isPlus8Inch()) {
	            ((Button)btAyuda).setTextColor(Color.WHITE);
	            ((Button)btAyuda).setText(cCommon.getLanguageString(R.string.Ayuda));
	            ((Button)btAyuda).setTextSize(12);
            }
            ((Button)btAyuda).setMaxLines(1);
            ((Button)btAyuda).setLines(1);
            
			((Button)btAyuda).setLayoutParams(layoutParams1);
			// Id 100 is what the print button's RIGHT_OF rule anchors to, so it has to be set
			// before the layout pass.
			rel.addView(((Button)btAyuda));			
			
			//CREAR BOTON IMPRIMIR
			btImprimir = new Button(context);
			((Button)btImprimir).setOnClickListener(ClickPrint);
			((Button)btImprimir).setBackgroundColor(Color.TRANSPARENT);
			((Button)btImprimir).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.imprimir,0,0);
			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Puts print directly right of help, which carries id 100.
			layoutParams2.addRule(RelativeLayout.RIGHT_OF, 100);
			((Button)btImprimir).setId(101);
			
            if (pBasics.isPlus8Inch()) {
	            ((Button)btImprimir).setTextColor(Color.WHITE);
	            ((Button)btImprimir).setText(cCommon.getLanguageString(R.string.Imprimir));
	            ((Button)btImprimir).setTextSize(12);
            }
            ((Button)btImprimir).setMaxLines(1);
            ((Button)btImprimir).setLines(1);
            
            ((Button)btImprimir).setLayoutParams(layoutParams2);
			rel.addView(((Button)btImprimir));			
				
			//CREAR BOTON CERRAR
			btCerrar = new Button(context);
			((Button)btCerrar).setOnClickListener(ClickCerrar);
			((Button)btCerrar).setBackgroundColor(Color.TRANSPARENT);
			((Button)btCerrar).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.back,0,0);
			RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Pins close to the footer's right edge whatever the other buttons measure.
			layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			((Button)btCerrar).setId(102);

            if (pBasics.isPlus8Inch()) {
	            ((Button)btCerrar).setTextColor(Color.WHITE);
	            ((Button)btCerrar).setText(cCommon.getLanguageString(R.string.Menu));
	            ((Button)btCerrar).setTextSize(12);
            }
            ((Button)btCerrar).setMaxLines(1);
            ((Button)btCerrar).setLines(1);            
            
			((Button)btCerrar).setLayoutParams(layoutParams3);
			rel.addView(((Button)btCerrar));
		} else {
            //CREAR BOTON AYUDA
            btAyuda = new ImageButton(context);
            ((ImageButton)btAyuda).setOnClickListener(ClickAyuda);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            ((ImageButton)btAyuda).setId(100);
            ((ImageButton)btAyuda).setImageResource(R.drawable.help);
            ((ImageButton)btAyuda).setLayoutParams(layoutParams1);
            ((ImageButton)btAyuda).setBackgroundColor(Color.TRANSPARENT);
            rel.addView(((ImageButton)btAyuda));


            //CREAR BOTON IMPRIMIR
            btImprimir = new ImageButton(context);
            ((ImageButton)btImprimir).setOnClickListener(ClickPrint);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams2.addRule(RelativeLayout.RIGHT_OF, 100);
            ((ImageButton)btImprimir).setId(101);
            ((ImageButton)btImprimir).setImageResource(R.drawable.imprimir);
            ((ImageButton)btImprimir).setLayoutParams(layoutParams2);
            ((ImageButton)btImprimir).setBackgroundColor(Color.TRANSPARENT);
            rel.addView(((ImageButton)btImprimir));


            //CREAR BOTON CERRAR
            btCerrar = new ImageButton(context);
            ((ImageButton)btCerrar).setOnClickListener(ClickCerrar);
            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ((ImageButton)btCerrar).setId(102);
            ((ImageButton)btCerrar).setImageResource(R.drawable.back);
            ((ImageButton)btCerrar).setLayoutParams(layoutParams3);
            ((ImageButton)btCerrar).setBackgroundColor(Color.TRANSPARENT);
            rel.addView(((ImageButton)btCerrar));
        }
		
	}
	
   /**
    * DestroyOption runs first so the page can release its state. finish runs even if the page
    * refused to close.
    */
   public View.OnClickListener ClickCerrar = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DestroyOption(AssistPage);
			setResult(Activity.RESULT_CANCELED, getIntent());
			finish();
		}
	};
	    
    public View.OnClickListener ClickAyuda = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ShowHelp();
		}
	};
	
     public View.OnClickListener ClickPrint = new View.OnClickListener() {
 		@Override
 		public void onClick(View v) {
 			// Opens the export/print popup for the current page; the chosen entry later reaches
 			// the two-argument ShowPrint.
 			ShowPrint(AssistPage);
 		}
 	};
 	 
	/**
	 * Stays None until onCreate reads the LAUNCH extra. Every click handler and dispatch method
	 * passes this value through.
	 */
	private  cCommon.DocumentosPagesEnum AssistPage = cCommon.DocumentosPagesEnum.None;

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the back key exactly like the close button and consumes the event so the default
		// back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK){
    		DestroyOption(AssistPage);
			setResult(Activity.RESULT_CANCELED, getIntent());
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
    }	

	/**
	 * Maps each page to its view. The four document kinds pass the codes PP, PC, AC and IN to a
	 * shared selection view, and the other three create dedicated list objects. Each object
	 * receives layoutActionsPDA and builds its "main" layout into mainLayout. Any value not listed
	 * here, such as None, creates nothing.
	 */
	public void CreateOption(cCommon.DocumentosPagesEnum optionenum) {
		
		switch (optionenum) {
		case PropuestasPedido:
			ShowListOption("PP");
			break;
		case PedidosCompra:
			ShowListOption("PC");
			break;
		case AlbaranesCompra:
			ShowListOption("AC");
			break;
		case Inventarios:
			ShowListOption("IN");
			break;
		case StockBajoMinimos:
			aDO_LMI = new aListadoMinimos(mainLayout,this,this);
			aDO_LMI.layoutActionsPDA = layoutActionsPDA;
			aDO_LMI.CreateLayout("main");			
			break;
		case ListadoStocks:
			aDO_STK = new aListadoStocks(mainLayout,this,this);
			aDO_STK.layoutActionsPDA = layoutActionsPDA;
			aDO_STK.CreateLayout("main");
			break;
		case MovimientosStocks:
			aDO_MST = new aListadoMovimientosStocks(mainLayout,this,this);
			aDO_MST.layoutActionsPDA = layoutActionsPDA;
			aDO_MST.CreateLayout("main");
			break;
		}
		
	}

	/**
	 * Builds the selection view for one document type code; for example PedidosCompra passes "PC".
	 * The new object replaces whatever aDO_SEL held.
	 */
	public void ShowListOption(String doctype) {
		
		aDO_SEL=new aDocumentosSeleccion(mainLayout,this,this,doctype);
		aDO_SEL.layoutActionsPDA = layoutActionsPDA;
		aDO_SEL.CreateLayout("main");
	}
	
	/**
	 * Closes the live page only when its CanClose returns true; the reference is cleared only
	 * then. When CanClose returns false, the object stays in place.
	 */
	public void DestroyOption(cCommon.DocumentosPagesEnum optionenum) {
		
		switch (optionenum) {
		case PropuestasPedido:
		case PedidosCompra:
		case AlbaranesCompra:
		case Inventarios:
			if (aDO_SEL != null) {
				if (aDO_SEL.CanClose()) {												
					aDO_SEL.Close();
					aDO_SEL = null;
				}
			}
			break;
		case StockBajoMinimos:
			if (aDO_LMI != null) {
				if (aDO_LMI.CanClose()) {												
					aDO_LMI.Close();
					aDO_LMI = null;
				}
			}
			break;
		case ListadoStocks:
			if (aDO_STK != null) {
				if (aDO_STK.CanClose()) {												
					aDO_STK.Close();
					aDO_STK = null;
				}
			}
			break;
		case MovimientosStocks:			
			if (aDO_MST != null) {
				if (aDO_MST.CanClose()) {												
					aDO_MST.Close();
					aDO_MST = null;
				}
			}
			break;
		}
	}

	/**
	 * Redraws the live page. The null checks cover calls made before CreateOption has built it or
	 * after DestroyOption has cleared it.
	 */
	public void ExecuteSequenceRefresh(cCommon.DocumentosPagesEnum optionenum) {
		
		switch (optionenum) {
		case PropuestasPedido:
		case PedidosCompra:
		case AlbaranesCompra:
		case Inventarios:
			if (aDO_SEL != null) {
				aDO_SEL.RefreshView();
			}
			break;
		case StockBajoMinimos:
			if (aDO_LMI != null) {
				aDO_LMI.RefreshView();
			}
			break;
		case ListadoStocks:
			if (aDO_STK != null) {
				aDO_STK.RefreshView();
			}
			break;
		case MovimientosStocks:
			if (aDO_MST != null) {
				aDO_MST.RefreshView();
			}
			break;
		}
		
	}
	
	/**
	 * The single-argument form only opens the popup. The overload below carries out the action the
	 * user picks there.
	 */
	public void ShowPrint(cCommon.DocumentosPagesEnum optionenum){
		ShowActionPopup(optionenum);
	}
	
	/**
	 * Sends the action to the live page's Command_Generic. For example, Inventarios with ExportPDF
	 * reaches aDO_SEL.Command_Generic(ExportPDF). Nothing happens if that page object is null.
	 */
	public void ShowPrint(cCommon.DocumentosPagesEnum optionenum,pEnum.PrintAction action){
		switch (optionenum) {
		case PropuestasPedido:
		case PedidosCompra:
		case AlbaranesCompra:
		case Inventarios:
			if (aDO_SEL != null) {
				aDO_SEL.Command_Generic(action);
			}
			break;
		case StockBajoMinimos:
			if (aDO_LMI != null) {
				aDO_LMI.Command_Generic(action);
			}
			break;
		case ListadoStocks:
			if (aDO_STK != null) {
				aDO_STK.Command_Generic(action);
			}
			break;
		case MovimientosStocks:
			if (aDO_MST != null) {
				aDO_MST.Command_Generic(action);
			}
			break;
		}
	}
	
	
	/**
	 * Builds a fresh floating action bar anchored to the print button, whichever button class it
	 * is, and adds one entry per enabled flag in a fixed order.
	 */
	public void ShowActionPopup(cCommon.DocumentosPagesEnum optionenum){
		
		ABAR = new gsActionBar(context);
		ABAR.setParentView((View) btImprimir);
		ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Floating);
		
		// The Android print framework needs API 19 (KitKat), so the Google entry is dropped on
		// older devices.
		if (android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.KITKAT) {print_showgoogleprint=false;}
		if (pBasics.isCHDROID()) {print_showgoogleprint=false;}
		
		// The order of these calls sets the popup order. With the default flags on KitKat or
		// newer, and isCHDROID false, the entries are CSV, PDF, EMAIL and GOOGLE.
		if (print_showexcel) ABAR.AddAction(CreateAction("CSV", "CSV", cCommon.getDrawable(R.drawable.act_excel), optionenum));
		if (print_showacrobat) ABAR.AddAction(CreateAction("PDF", "PDF", cCommon.getDrawable(R.drawable.act_acrobat), optionenum));
		// The EMAIL entry is tied to print_showacrobat, not print_showemail.
		if (print_showacrobat) ABAR.AddAction(CreateAction("EMAIL", "EMAIL", cCommon.getDrawable(R.drawable.act_email), optionenum));
		
		if (print_showgoogleprint) {
			ABAR.AddAction(CreateAction("GOOGLE", "GOOGLE", cCommon.getDrawable(R.drawable.act_gcloud), optionenum));
		}
		
		if (print_showprinter) {
			ABAR.AddAction(CreateAction("PRINTER", "PRINTER", cCommon.getDrawable(R.drawable.act_prt), optionenum));
		}
		if (print_showtxt) {
			ABAR.AddAction(CreateAction("TXT", "TXT", cCommon.getDrawable(R.drawable.act_txt), optionenum));
		}
		if (print_showemail) {
			// The code EMAILPRINTER keeps this entry apart from the EMAIL above even though both
			// show the caption EMAIL, so DoPopupAction maps it to PrintTicketEmail.
			ABAR.AddAction(CreateAction("EMAILPRINTER", "EMAIL", cCommon.getDrawable(R.drawable.act_email), optionenum));
		}
		
		
		// Must follow every AddAction and come before Show, so the visual component includes every
		// entry.
		ABAR.CreateVisualComponent();

		ABAR.Show();
	}

	/**
	 * Builds an enabled Custom toolbar action wired to the shared OALIST listener. The page enum
	 * travels in InfoExtra, which is how DoPopupAction knows which page to target.
	 */
	public gsAction CreateAction(String codigo,String caption,Drawable image,Object elemento){
		gsAction gsA=new gsAction();
		gsA.setCodigo(codigo);
		gsA.setCaption(caption);
		gsA.setIsEnabled(true);
		gsA.setBitmapResource(image);
		gsA.setAction(pEnum.ToolBarAction.Custom);
		gsA.addOnActionListener(OALIST);
		gsA.InfoExtra = elemento;
		return gsA;
	}
	
	/**
	 * One listener shared by all popup entries. It forwards taps to DoPopupAction and ignores
	 * changes to the enabled state.
	 */
	gsAction.OnActionListener OALIST=new gsAction.OnActionListener()
    {
            @Override
            public void onDoAction(gsAction Action, String ViewKey, String ActionKey) {

            	DoPopupAction(Action);
            }

			@Override
			public void onChangeEnabled(gsAction action) {
				
			} 
			
    };

	/**
	 * Matches the tapped entry's code to a PrintAction and sends it, with the page enum cast back
	 * from InfoExtra, to the two-argument ShowPrint. The codes are distinct, so at most one branch
	 * runs. The popup is hidden only when a code matches; an unknown code leaves it open. For
	 * example, TXT becomes PrintAction.TXT.
	 */
	protected void DoPopupAction(gsAction action){
		
		if (pBasics.isEquals(action.getCodigo(), "CSV")) {
			ShowPrint((cCommon.DocumentosPagesEnum)action.InfoExtra,pEnum.PrintAction.ExportCSV);
			// Hides the popup after the action has been sent to the page.
			ABAR.Hide();
		}		
		if (pBasics.isEquals(action.getCodigo(), "PDF")) {
			ShowPrint((cCommon.DocumentosPagesEnum)action.InfoExtra,pEnum.PrintAction.ExportPDF);	
			ABAR.Hide();
		}
		if (pBasics.isEquals(action.getCodigo(), "EMAIL")) {
			ShowPrint((cCommon.DocumentosPagesEnum)action.InfoExtra,pEnum.PrintAction.SendEmail);	
			ABAR.Hide();
		}
		if (pBasics.isEquals(action.getCodigo(), "GOOGLE")) {
			ShowPrint((cCommon.DocumentosPagesEnum)action.InfoExtra,pEnum.PrintAction.GooglePrint);	
			ABAR.Hide();
		}
		if (pBasics.isEquals(action.getCodigo(), "PRINTER")) {
			ShowPrint((cCommon.DocumentosPagesEnum)action.InfoExtra,pEnum.PrintAction.PrintTicket);	
			ABAR.Hide();
		}
		if (pBasics.isEquals(action.getCodigo(), "EMAILPRINTER")) {
			ShowPrint((cCommon.DocumentosPagesEnum)action.InfoExtra,pEnum.PrintAction.PrintTicketEmail);	
			ABAR.Hide();
		}
		if (pBasics.isEquals(action.getCodigo(), "TXT")) {
			ShowPrint((cCommon.DocumentosPagesEnum)action.InfoExtra,pEnum.PrintAction.TXT);	
			ABAR.Hide();
		}
		
	
		
	}
}
