/*
 * Runs the cash-drawer closing screen for the parte whose box and code arrive as the CAJA and
 * CODIGO intent extras. onCreate reads those extras and the logged-in user, then SetScreenView
 * loads the parte and builds the payment-method, payment-line, keypad and preview panels, either
 * in fixed containers or as pages of a ViewPager. Picking a payment method adds a line for the
 * amount typed on the keypad, and ShowInfoParte recomputes the totals and colours the balance.
 * Continuar sets result 2 with CERRADO false; Finalizar asks for confirmation and then
 * FinalizarInterno closes and saves the parte, prints its tickets and sets result 1.
 */
package com.zenvatix.siodroid.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.devices.gsDeviceDRA;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siobase.components.gsKeyboardPanelKey;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cParte;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdParte;
import com.zenvatix.siodroid.commons.persistence.sdPartePago;
import com.zenvatix.siodroid.components.cBotoneraCaja;
import com.zenvatix.siodroid.components.cMediosPago;
import com.zenvatix.siodroid.components.cMenuCobro;
import com.zenvatix.siodroid.components.cParteLineasCobro;
import com.zenvatix.siodroid.components.cPartePreview;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Date;

public class cCajaCierre extends cSiodroidActivity {
	
	/**
	 * Tag passed to Log for this activity's lifecycle messages.
	 */
	public static final String TAG = "Cierre";
	
	static Integer ACTIVITY_CREATE = 0;
	
	/**
	 * Parte loaded by SetScreenView from CAJA and CODIGO. ShowInfoParte, Continuar, Finalizar and
	 * FinalizarInterno all read it; the last three dereference it without a null check.
	 */
	public sdParte PARTE;
	public sdParte PARTEREF;

	private String FAMILIA = "";
	private cMenuCobro CMENUCOBRO;
	private cMediosPago CMEDIOSPAGO;
	private cParteLineasCobro CLINEASCOBRO;
	private cBotoneraCaja CBOTONERACAJA;
	private cPartePreview CPARTEPREVIEW;
	/**
	 * Box and parte code from the launching intent. CODIGO falls back to 0 when the extra is
	 * absent. FinalizarInterno hands both back in the result intent.
	 */
	private String CAJA;
	private Integer CODIGO;

	public String getCodigo_Usuario() {
		return codigo_Usuario;
	}
	public void setCodigo_Usuario(String value) {
		codigo_Usuario = value;
	}
	public byte[] getFoto_Usuario() {
		return foto_Usuario;
	}
	public void setFoto_Usuario(byte[] value) {
		foto_Usuario = value;
	}
	public String getNombre_Usuario() {
		return nombre_Usuario;
	}
	public void setNombre_Usuario(String value) {
		nombre_Usuario = value;
	}
	public boolean getTraining_Usuario() {
		return training_Usuario;
	}
	public void setTraining_Usuario(boolean value) {
		training_Usuario = value;
	}
	/**
	 * Filled from the cMain globals in onCreate. codigo_Usuario becomes the parte's closing user
	 * in FinalizarInterno.
	 */
	private String codigo_Usuario;
	private byte[] foto_Usuario;
	private String nombre_Usuario;
	private boolean training_Usuario;

	/**
	 * Keypad listener attached to CBOTONERACAJA in both layouts. Only a key whose code equals
	 * "Finalizar" (ignoring case) acts, and it opens the same confirmation as the Finalizar
	 * action.
	 */
	gsKeyboardPanel.OnKeyboardPanelListener OKPL = new gsKeyboardPanel.OnKeyboardPanelListener() {

		@Override
		public void onPageSelected(String pagecode, String pagedescription) {

		}

		

		@Override
		public void onKeyPress(String TextoIntroducido, gsKeyboardPanelKey Key) {
			
			if (pBasics.isEqualsIgnoreCase("Finalizar", Key.getCode()))
				Finalizar();
			
		}
	};
	

	
	/**
	 * Total fields looked up once the content view is set. Only ShowInfoParte writes them.
	 */
	private TextView lit_importePendiente;
	private TextView val_importeCobrado;
	private TextView val_importePendiente;
	private TextView val_importeTicket;


	/**
	 * The activity itself, stored before SetScreenView because every panel and dialog is built
	 * with it.
	 */
	private Context context;
	gsActionBar ABAR = null;

	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Extras are read before super.onCreate, so CAJA and CODIGO are set before any screen
		// set-up uses them.
		CAJA= getIntent().getStringExtra("CAJA");
		CODIGO= getIntent().getIntExtra("CODIGO", 0);

	    // ===========================================================
		
		Log.d(TAG, "Activity State: onCreate()");
		super.onCreate(savedInstanceState);
		
		context = this;
		
		SetTitle(R.string.Arqueo_de_Caja);
		
		// USUARIO
		setCodigo_Usuario(cMain.USUARIO);
		setNombre_Usuario(cMain.USUARIO_NOMBRE);
		setFoto_Usuario(cMain.USUARIO_FOTO);
		setTraining_Usuario(cMain.TRAINING);
		
		// Builds the whole screen and loads PARTE.
		SetScreenView();
		SetActionBar();
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		 // Back goes through Continuar, so it gets the same confirmation and result (2, CERRADO
		 // false). Returning true stops the default finish.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 Continuar();
			 return true;
		 }

		 return super.onKeyDown(keyCode, event);
	}	

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// Rebuilds everything along the onCreate path: new content view, new panels and pager
    	// pages, and PARTE is loaded again by box and code.
    	SetScreenView();
    }
	
	/**
	 * Result intent; each exit path builds a fresh one just before calling setResult.
	 */
	protected Intent callingIntent; 
	/**
	 * Used only when the screen is 8 inches or smaller, where the panels are pages of a slider.
	 */
	LinearLayout rootView;
	ViewPager vPager;
	CirclePageIndicator indicator;
	
	/**
	 * Uses the simple layout unless pBasics.IsFullSize. The branch further down instead tests
	 * isPlus8Inch.
	 */
	public void SetScreenView(){
		
		if (!pBasics.IsFullSize())
			setContentView(R.layout.cierresimple);
		else 
			setContentView(R.layout.cierre);

		// If a lookup throws, the user is told the resolution isn't supported. The activity then
		// ends with the same result as Continuar, and returning skips the rest of the set-up.
		try {
			if (!pBasics.IsFullSize()) { RelativeLayout SL =  (RelativeLayout) findViewById(R.layout.cobro); } else {
											 RelativeLayout GL =  (RelativeLayout) findViewById(R.layout.cobro); }
		} catch (Exception e) {
			pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.incorrectresolution));
			callingIntent = new Intent();
			callingIntent.putExtra("CERRADO", false);
			setResult(2, callingIntent); 
			finish();
			return;
		}
				
		
		
		
		View llTotalTicket = findViewById(R.id.ll_totalticket);
		 
		if (llTotalTicket!=null) {
			// View.setBackground exists only from API 16 (JELLY_BEAN); older devices use the
			// deprecated setBackgroundDrawable.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
				llTotalTicket.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregion1", "")));
			}else{
				llTotalTicket.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregion1", "")));
			}
		 }

		View llTotalEntregado = findViewById(R.id.ll_totalentregado);
		 
		if (llTotalEntregado!=null) {
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
				llTotalEntregado.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregion1", "")));
			}else{
				llTotalEntregado.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregion1", "")));
			}
		 }
			
		View llMedios = findViewById(R.id.cobro_lymedios);
		 
		if (llMedios!=null) {
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
				llMedios.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregion2", "")));
			}else{
				llMedios.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregion2", "")));
			}
		 }
		
		int orientation = cMain.context.getResources().getConfiguration().orientation;
		
		LinearLayout mCabecera = (LinearLayout) findViewById(R.id.cobro_cabecera);	
		// Header row drawn into cobro_cabecera.
		MountCabecera(context, mCabecera);
        
		
		// CARGAMOS EL PARTE ACTUAL ...
		
		PARTE = cParte.GetParteByCodigo(CAJA, CODIGO);
		 
		// MODULO DE COBRO - MEDIOS DE PAGO
		
		CMEDIOSPAGO =  new cMediosPago(context);
		// Simple mode without tips: the panel only lists payment methods.
		CMEDIOSPAGO.setSimple(true);
		CMEDIOSPAGO.setPropinas(false);
		CMEDIOSPAGO.CreateVisualComponent((LinearLayout) findViewById(R.id.cobro_lymedios), (Activity) context);
		// Choosing a method hands its code to AddLineaPago, which uses the keypad value as the
		// amount.
		CMEDIOSPAGO.setOnMediosPagoListener(new cMediosPago.OnMediosPagoListener() {
			
			@Override
			public void onOtherActionSelect(String valor) {
			}
			
			@Override
			public void onMedioPagoSelect(String codigoMedioPago) {
	        		AddLineaPago(codigoMedioPago);
			}

			@Override
			public void onDivisaSelect() {
				
			}
		});			
			
		if (pBasics.IsFullSize()) {
			
		
			
			
		}
						
		// Large screens place each panel in its own container in the layout. Smaller ones build
		// three LinearLayouts and page through them.
		if (pBasics.isPlus8Inch()) {

			// MODULO LINEAS COBRO
			CLINEASCOBRO = new cParteLineasCobro(context);
			CLINEASCOBRO.CreateVisualComponent((LinearLayout) findViewById(R.id.cobro_lineascobro));
			// Deleting a payment line refreshes the totals. The other callbacks do nothing here.
			CLINEASCOBRO.setOnLineasCobroListener(new cParteLineasCobro.OnLineasCobroListener() {
				
				@Override
				public void onPagoDeleted(sdPartePago elemento) {
					ShowInfoParte();
				}

				@Override
				public void onParteChanged(sdParte elemento) {

				}

				@Override
				public void onParteSaved() {
		
					
				}

				@Override
				public void onParteReaded(sdParte elemento) {

					
					
				}
			});
			
						
			// Keypad whose typed value AddLineaPago reads and clears. OKPL gives it the Finalizar
			// key.
			CBOTONERACAJA = new cBotoneraCaja(context, "CAJA");
			CBOTONERACAJA.setOnKeyboardPanelListener(OKPL);
			CBOTONERACAJA.CreateVisualComponent((LinearLayout) findViewById(R.id.cobro_botonera), (AppCompatActivity) context, "default", null);
			
			// HACK PARA DIMENSIONAR EL TAMANO DE LA LISTA DE LINEAS DE COBRO DINAMICAMENTE
			
			final ViewTreeObserver vto = ((RelativeLayout) findViewById(R.id.cobro_panels)).getViewTreeObserver(); 
		    // Waits for the first pre-draw in which cobro_panels has a non-zero height. It then
		    // unregisters itself and sizes the payment-line list to that height / 2.2; for
		    // example, a 660 px panel gives a 300 px list.
		    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 
		        @SuppressWarnings("deprecation")
				@Override 
		        public boolean onPreDraw() { 
                	
		            int HEIGHT = ((RelativeLayout) findViewById(R.id.cobro_panels)).getHeight(); 

		            // Height 0 means layout hasn't measured the panel yet. The listener stays
		            // registered and tries again on the next pass.
		            if (HEIGHT!=0) {
		            
			       		//..... calcular height desde aki .....
		                if (vto.isAlive())
		                	vto.removeOnPreDrawListener(this);
		                else { // Just in case it's not an active 
		                	// ViewTreeObserver throws when a listener is removed from an observer
		                	// that is no longer alive. In that case the view's current observer is
		                	// fetched and used instead.
		                	ViewTreeObserver VT = null;
		                	if (((RelativeLayout) findViewById(R.id.cobro_panels))!=null){
		                	VT = ((RelativeLayout) findViewById(R.id.cobro_panels)).getViewTreeObserver(); 
		                	VT.removeOnPreDrawListener(this); 
		                	}
		                } 
		                
		                RelativeLayout.LayoutParams LP = (RelativeLayout.LayoutParams) ((LinearLayout) findViewById(R.id.cobro_lylineas)).getLayoutParams();
		                LP.height = (int) (float) (HEIGHT / 2.2F);
		                ((LinearLayout) findViewById(R.id.cobro_lylineas)).setLayoutParams(LP);
		            } 
		            
		            // Always true, so this listener never cancels a draw.
		            return true; 
		        } 
		    });
			    
			CPARTEPREVIEW = new cPartePreview(context);
			
			// PREVIEW TICKET ########################
			
			CPARTEPREVIEW.CreateVisualComponent((LinearLayout) findViewById(R.id.cobro_preview));
			try {
				// Users without UP_VERARQUEO get an empty preview, so they can't see the parte's
				// figures. Preview errors are only printed, so the rest of the screen still
				// builds.
				if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_VERARQUEO))
					CPARTEPREVIEW.ShowParte(PARTE, null);
				else
					CPARTEPREVIEW.ShowParte(null, null);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			 
			// The parte is filled for closing before the payment-line panel displays it.
			cParte.FillParteParaCerrar(PARTE);
			CLINEASCOBRO.ShowParte(PARTE);
						
		} else {
			
			// Pages are LL[0] keypad, LL[1] payment lines and LL[2] preview. The payment-method
			// panel stays outside the pager in cobro_lymedios.
			rootView = (LinearLayout) findViewById(R.id.cobro_slider);
			
			// LL has exactly three slots, and the adapter's page count is LL.length.
			LL[0] = new LinearLayout(context);
			LL[0].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			LL[0].setOrientation(LinearLayout.VERTICAL);
			LL[0].setPadding(10, 0, 10, 0);

			CBOTONERACAJA = new cBotoneraCaja(context, "CAJA");
			CBOTONERACAJA.setOnKeyboardPanelListener(OKPL);
			CBOTONERACAJA.CreateVisualComponent(LL[0], (AppCompatActivity) context, "default", null);
			
			LL[1] = new LinearLayout(context);
			LL[1].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			LL[1].setPadding(5, 0, 5, 0);

			CLINEASCOBRO = new cParteLineasCobro(context);
			CLINEASCOBRO.CreateVisualComponent(LL[1]);
			CLINEASCOBRO.ShowParte(PARTE);
			CLINEASCOBRO.setOnLineasCobroListener(new cParteLineasCobro.OnLineasCobroListener() {
				
				@Override
				public void onPagoDeleted(sdPartePago elemento) {
					ShowInfoParte();
				}

				@Override
				public void onParteChanged(sdParte elemento) {

				}

				@Override
				public void onParteSaved() {
		
					
				}

				@Override
				public void onParteReaded(sdParte elemento) {

					
					
				}
			});			
			
			LL[2] = new LinearLayout(context);
			LL[2].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			LL[2].setPadding(10, 0, 10, 0);
			
			// Here FillParteParaCerrar runs after CLINEASCOBRO has already been given PARTE.
			cParte.FillParteParaCerrar(PARTE);
			
			CPARTEPREVIEW = new cPartePreview(context);
			CPARTEPREVIEW.CreateVisualComponent(LL[2]);
			try {
				if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_VERARQUEO))
					CPARTEPREVIEW.ShowParte(PARTE, null);
				else
					CPARTEPREVIEW.ShowParte(null, null);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			
			// Dot indicator for the three pages, filled with the themed indicator colour. It is
			// added to rootView before the pager, so it sits above it.
			indicator = new CirclePageIndicator(context);
			indicator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			indicator.setPadding(0, 0, 0, 8);
			indicator.setBackgroundColor(Color.TRANSPARENT);
			indicator.setFillColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "indicatorfillcolor", ""));
			vPageAdapter = new sliderPagerAdapter();
			vPager = new ViewPager(context);
			// Keeps focusedPage in step with the visible page.
			vPager.setOnPageChangeListener(new MyPageChangeListener());
			RelativeLayout.LayoutParams LP2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			vPager.setLayoutParams(LP2);
			rootView.addView(indicator);
			rootView.addView(vPager);
			// The adapter is set before indicator.setViewPager, which needs the pager to already
			// have one.
			vPager.setAdapter(vPageAdapter);
			indicator.setViewPager(vPager);
			
			
		}

		// Looked up after both branches because the views belong to the layout, not to a page.
		val_importeTicket = (TextView) findViewById(R.id.cobro_ed_totalticket);
		val_importeCobrado = (TextView) findViewById(R.id.cobro_ed_totalentregado);
		val_importePendiente= (TextView) findViewById(R.id.cobro_ed_totalpendiente);
		lit_importePendiente = (TextView) findViewById(R.id.cobro_lb_totalpendiente);
		
		ShowInfoParte();
	
		// Action bar buttons are added last, after the totals are shown.
		SetCobroActions();
		
	}
	
	@Override
	protected void MenuCreated() {
		// a phone's action bar shows an item's title only where the item has no icon
		if (!pBasics.isPlus8Inch()) for (int i = 0; i < ActivityMenu.size(); i++) ActivityMenu.getItem(i).setIcon(null);
	}
	
	/**
	 * Builds an anchored action bar in layoutActionsPDA with Continuar, Finalizar and cash-drawer
	 * actions; DoAction dispatches them by code. Large screens also wire the layout's own exit and
	 * finish buttons when present.
	 */
	public void SetCobroActions() {
		
		// ### Botones derecha
		
		ABAR = new gsActionBar(context); 
		// The bar shares the base activity's menu, so its actions also appear there; MenuCreated
		// strips their icons on small screens.
		ABAR.ActivityMenu = ActivityMenu;
		ABAR.setParentView(layoutActionsPDA);
		ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);
		ABAR.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));
		ABAR.AddAction(CreateAction("Finalizar", cCommon.getLanguageString(R.string.Finalizar), "aa_finalizar"));	
		
		if (pBasics.isPlus8Inch()) { 
			
			Button BT_CONTINUAR = (Button)findViewById(R.id.buttonSalir);
			Button BT_FINALIZAR = (Button)findViewById(R.id.buttonFinalizar);
			if(BT_CONTINUAR!=null){
				BT_CONTINUAR.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Continuar();
					}
				});
			}
			if(BT_FINALIZAR!=null){
				BT_FINALIZAR.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Finalizar();
					}
				});
			}
			
		}
		
		ABAR.AddAction(CreateAction("AbrirCajon", cCommon.getLanguageString(R.string.Cajon), "aa_cajon"));
		
		
		// Actions must all be added before the bar builds its views and shows them.
		ABAR.CreateVisualComponent();
		ABAR.Show();
		
	};	
	
	@Override
	protected void DoAction(gsAction action) {
		
		// Codes are compared ignoring case, so "Continuar" matches "continuar". Each check is
		// separate, but the three codes differ, so at most one runs.
		if (action.getCodigo().equalsIgnoreCase("continuar"))
			Continuar();
		if (action.getCodigo().equalsIgnoreCase("finalizar"))
			Finalizar();
		if (action.getCodigo().equalsIgnoreCase("abrircajon"))
			AbrirCajon();
		
	};	

	/**
	 * Adds a payment line for MEDIO with the keypad value, then clears the keypad and refreshes
	 * the totals. For example, typing 50 and picking a method adds one line of 50. A value of 0
	 * adds nothing.
	 */
	private void AddLineaPago(String MEDIO) {
		
		if (CBOTONERACAJA==null) {
			CLINEASCOBRO.AddProducto(MEDIO, (float) 12);
		} else {
				if (CBOTONERACAJA.getValueAsFloat()!=0){
					CLINEASCOBRO.AddProducto(MEDIO, CBOTONERACAJA.getValueAsFloat());
					CBOTONERACAJA.clearValue();
					ShowInfoParte();
				}
		}
		
	}
	
	/**
	 * Collected amount is the parte's importeParte. Users with UP_VERARQUEO also see the tickets
	 * total and the absolute difference, coloured by whether the till is short, balanced or over.
	 */
	private void ShowInfoParte() {
		
		if (PARTE!=null){
			
	       	val_importeCobrado.setText(cMain.nFormat.format(PARTE.GetCabecera().getImporteParte()));
	    	
	    	if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_VERARQUEO)){
	    		
	    		float TT = PARTE.GetCabecera().getImporteTickets();
				val_importeTicket.setText(cMain.nFormat.format(TT));
				
				// Balanced means the absolute difference formats the same as zero. Differences too
				// small for cMain.nFormat to show therefore count as balanced rather than as a
				// deficit.
				boolean CUADRADA = cMain.nFormat.format(Math.abs(PARTE.GetCabecera().getImporteTickets() - PARTE.GetCabecera().getImporteParte())).equals(cMain.nFormat.format(0F));
				// Tickets above collected means money is missing. For example, tickets 120 and
				// collected 100 give a deficit of 20 in orange. Tickets 100 and collected 110 fall
				// to the green branch as a surplus, shown as 10.
				if (!CUADRADA && PARTE.GetCabecera().getImporteTickets() - PARTE.GetCabecera().getImporteParte()>0){
	        		View LL_PENDIENTE = findViewById(R.id.ll_totalpendiente);
	        		if (LL_PENDIENTE!=null) 
	        			LL_PENDIENTE.setBackgroundResource(R.drawable.gridview_closedborder_3_orange);
					lit_importePendiente.setText(R.string.Deficit_de_caja_);
		    		lit_importePendiente.setTextColor(0xFFBF360C);
		    		val_importePendiente.setTextColor(0xFFBF360C);
				} else {
					View LL_PENDIENTE = findViewById(R.id.ll_totalpendiente);
					if (LL_PENDIENTE!=null) 
						LL_PENDIENTE.setBackgroundResource(R.drawable.gridview_closedborder_3_green);
					if (CUADRADA)
						lit_importePendiente.setText(R.string.Caja_Cuadrada_);
					else
						lit_importePendiente.setText(R.string.Sobrante_de_Caja_);
		    		lit_importePendiente.setTextColor(0xFF1B5E20);
		    		val_importePendiente.setTextColor(0xFF1B5E20);
				}
				val_importePendiente.setText(cMain.nFormat.format(Math.abs(PARTE.GetCabecera().getImporteTickets() - PARTE.GetCabecera().getImporteParte())));
	    	} else {
	    		val_importeTicket.setText("");
	    		val_importePendiente.setText("");
	    		lit_importePendiente.setText("");
	    	}
		} else {
			val_importeTicket.setText("");
    		val_importeCobrado.setText("");
    		val_importePendiente.setText("");
	    	if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_VERARQUEO))
				lit_importePendiente.setText(R.string.Falta_por_Pagar_);
	    	else
	    		lit_importePendiente.setText("");
    		lit_importePendiente.setTextColor(0xFFB70F0F);
    		val_importePendiente.setTextColor(0xFFB70F0F);
		}
		
	}
	
	/**
	 * Needs UP_ABRIRCAJON. Each opening is also recorded through cTicket.AddCashDrawerOpenAction;
	 * otherwise the user only gets a message.
	 */
	public void AbrirCajon() {
		
    	
    	
    	if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_ABRIRCAJON)){
    		DRA_OpenDrawer();
    		cTicket.AddCashDrawerOpenAction();
    	} else 
    		pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_tiene_permiso_para_abrir_el_cajon_));
    	
	}	
	
	public void Continuar() {
		
		
			// With payment lines entered, leaving needs confirmation, because it would discard
			// them. With none, it leaves straight away.
			if (PARTE.GetPagosParte().size()>0) {
				pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.Si_cancela_el_cierre__se_eliminaran_todas_las_lineas_de_parte_introducidas_),context);
				PQ.setOnDialogResult(new pQuestion.OnDialogResult() {
					
					@Override
					public void onResult(Object sender, pQuestion.DialogResult resultado) {
						
						// The callback does nothing; whether to leave is decided by the value
						// PQ.Run returns.
						if (resultado == pQuestion.DialogResult.OK) {
						}
									
					}
				});
				
				if (PQ.Run()) {
				
					callingIntent = new Intent();
					callingIntent.putExtra("CERRADO", false);

					// Result code 2 with CERRADO false tells the caller the parte stayed open.
					setResult(2, callingIntent); 
					finish();
				}
			} else {
				
				callingIntent = new Intent();
				callingIntent.putExtra("CERRADO", false);
				setResult(2, callingIntent); 
				finish();
				
				
			}
				
		
	}

	/**
	 * Users with UP_VERARQUEO whose tickets total exceeds the collected amount get a deficit
	 * warning; everyone else gets the plain irreversible-close question. This test compares raw
	 * floats, not formatted values as ShowInfoParte does.
	 */
	public void Finalizar() {
		
		Float TOTAL = 0F;
		
		if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_VERARQUEO))
			if (PARTE.GetCabecera().getImporteTickets() > PARTE.GetCabecera().getImporteParte()) {
	
				pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Va_a_cerrar_el_parte_con_deficit_de_caja__Es_correcto__),context);
				PQ.setOnDialogResult(new pQuestion.OnDialogResult() {
					
					
					
					@Override
					public void onResult(Object sender, pQuestion.DialogResult resultado) {
						
						if (resultado == pQuestion.DialogResult.OK) {
							
							// The callback may arrive off the UI thread, and FinalizarInterno
							// finishes the activity, so it is posted to the UI thread.
							runOnUiThread(new Runnable() {
								public void run() {
									FinalizarInterno();
								}
							});							
						}
									
					}
				});
				// Run's return value is ignored; closing happens only through the OK callback.
				PQ.Run();
		
			} else {
					
				pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string._Desea_cerrar_el_parte_de_caja__Esta_operacion_no_se_puede_deshacer_),context);
				PQ.setOnDialogResult(new pQuestion.OnDialogResult() {
					
					@Override
					public void onResult(Object sender, pQuestion.DialogResult resultado) {
						
						if (resultado == pQuestion.DialogResult.OK) {
							
							runOnUiThread(new Runnable() {
								public void run() {
									FinalizarInterno();
								}
							});								
						}
									
					}
				});
				PQ.Run();
				
			}				
		else {
					
					// Users without the reckoning permission are never warned about a deficit.
					pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string._Desea_cerrar_el_parte_de_caja__Esta_operacion_no_se_puede_deshacer_),context);
					PQ.setOnDialogResult(new pQuestion.OnDialogResult() {
						
						@Override
						public void onResult(Object sender, pQuestion.DialogResult resultado) {
							
							if (resultado == pQuestion.DialogResult.OK) {
								
								runOnUiThread(new Runnable() {
									public void run() {
										FinalizarInterno();
									}
								});								
							}
										
						}
					});
					PQ.Run();
					
			
						
		}
		
		
		
	}
				

	/**
	 * Header fields are set before SaveParte so they are stored. CerrarParte runs only after the
	 * save, and the two Create_Parte_Caja calls follow, with true for online and false for
	 * history.
	 */
	private void FinalizarInterno() {
	
		// TODO - HARDCODE - ESTADO CERRADO
		
		PARTE.GetCabecera().setEstado("A");
		PARTE.GetCabecera().setFechaCierre(pBasics.getFieldFromDate(new Date()));
		PARTE.GetCabecera().setUsuarioCierre(getCodigo_Usuario());
		cParte.AjustaFechaInicioParte(PARTE);
		
		cParte.SaveParte(PARTE);	
		
		cParte.CerrarParte(PARTE);
		
		// ONLINE
		cTicket.Create_Parte_Caja(true);
		
		// HISTORICO
		cTicket.Create_Parte_Caja(false);
		
		callingIntent = new Intent();
		callingIntent.putExtra("CERRADO", true);
		callingIntent.putExtra("CAJA", CAJA);
		callingIntent.putExtra("CODIGO", CODIGO);
		// Result code 1 with CERRADO true and the box and code lets the caller tell a real close
		// from the code-2 exits.
		setResult(1, callingIntent); 
		finish();
		
	}



	/**
	 * Drawer device, held only during DRA_OpenDrawer.
	 */
	gsDeviceDRA DeviceDRA;
	
	// ========================================================================================================================================
	/// DEVICES
	// ========================================================================================================================================		

    public void LoadDevices() {
    	DeviceDRA = dDevices.LoadDeviceDRA();
    }
	
	public void InitializeDevices() {

	}
	
	public void CloseDevices() {
		if (DeviceDRA!=null){
	   		DeviceDRA.ClosePort();
	   		DeviceDRA.DisposePort();
		}
	}

	public void UnloadDevices() {
		DeviceDRA = null;
	}	

	/**
	 * Loads the drawer, sends the open command only if one was loaded, then closes, disposes and
	 * drops it. The port is never left open between calls.
	 */
	public void DRA_OpenDrawer() {
		
    	LoadDevices();	
    	InitializeDevices();
    	if (DeviceDRA!=null)
    		DeviceDRA.Command_OpenDrawer();
    	CloseDevices();
    	UnloadDevices();
    	
	}
    
		
	/**
	 * Serves the three prebuilt LL pages instead of creating new views. isViewFromObject compares
	 * identity because each page is its own key object.
	 */
	private class sliderPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return LL.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((LinearLayout) object);
		}

		@Override
		public Object instantiateItem(View collection, int position) {

			// The same LinearLayout is re-added every time the page comes back. destroyItem must
			// remove it first, since a view can have only one parent.
			LinearLayout theObject = LL[position];	
			((ViewPager) collection).addView(theObject, 0);
			
			return theObject;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((LinearLayout) view);
		}

		@Override
		public void finishUpdate(View arg0) {}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, so pager state isn't restored from this adapter.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {}
	}

	/**
	 * Index of the page last selected in the pager.
	 */
	private int focusedPage = 0;
	sliderPagerAdapter vPageAdapter;
	LinearLayout[] LL = new LinearLayout[3];

	/******************************************************************************/
	/*                                                                            */
	/*                                                                            */
	/*                           EVENTOS SOBRE LA PAGER                           */
	/*                                                                            */
	/*                                                                            */
	/******************************************************************************/

	private class MyPageChangeListener extends
			ViewPager.SimpleOnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			focusedPage = position;
		}

	}
	
	/**
	 * Maps editor "BTOK" to Finalizar and "BTCANCEL" to Continuar, and always returns true.
	 */
	protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new gsGenericData.OnUnboundExitListener() {
		
		@Override
		public Boolean Listener(gsEditor sender) {
			
			if (pBasics.isEquals(sender.getEditorName(), "BTOK")){
				Finalizar();
			}
			if (pBasics.isEquals(sender.getEditorName(), "BTCANCEL")){
				Continuar();
			}
			
			return true;
		}
		
	};
	
	
	

}
