/*
 * Lets the user split the ticket being paid into two tickets and then pay the new one. On start it
 * copies cMain.TICKET_COBRO into cMain.TICKET_COBRO_DIVIDIR and shows that copy as the current
 * ticket. Clicking a line of type "1" or "2" moves one unit from one ticket view to the other; the
 * new ticket is created and saved on the first move, and moving a pack line also moves its type
 * "3" content lines. "Cobrar" backs up TICKET_COBRO, puts the new ticket in its place and opens
 * pCobro. onActivityResult then either finishes with result 1 or restores the backup. "Continuar"
 * and the back key ask for confirmation, delete the new ticket and finish with result 2.
 */
package com.zenvatix.siodroid;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.cCustomViewPager;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketDto;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Date;

public class pCobroDividirTicket extends cSiodroidActivity{

	private Context context;	
	private boolean LOADED = false;
	
	/**
	 * Left-hand ticket. It is assigned only by the onTicketReaded callbacks of CTICKETACTUAL.
	 * MoveLine, the line counters and CrearNuevoTicket all read it.
	 */
	sdTicket TicketActual;
	/**
	 * Right-hand ticket. It stays null until the first unit is moved, when CrearNuevoTicket builds
	 * and saves it. DescartarCambios deletes it, and AceptarCambios copies it into
	 * cMain.TICKET_COBRO.
	 */
	sdTicket TicketNuevo;
	
	/**
	 * Both views are recreated by SetScreenView, including on every configuration change, so the
	 * tickets are kept in the fields above and shown again afterwards.
	 */
	cTicketVista CTICKETACTUAL;
	cTicketVista CTICKETNUEVO;
	
	protected Intent callingIntent;
	/**
	 * CAJA, ZONA and PUESTO come from the starting intent and are only forwarded to pCobro in
	 * AceptarCambios.
	 */
	private String CAJA;
	private String ZONA;
	private String PUESTO;
	private Integer CODIGO;	
	
	/**
	 * Copy of cMain.TICKET_COBRO taken in AceptarCambios before that ticket is overwritten. It is
	 * copied back when the payment screen returns without COBRADO.
	 */
	private sdTicket BACKTICKET;
	
	/**
	 * The two pager pages used on screens that are not over 8 inches, index 0 for the current
	 * ticket and 1 for the new one. They are filled only in the pager branch of SetScreenView.
	 */
	LinearLayout [] LL = new LinearLayout[2];
	sliderPagerAdapter vPageAdapter;
	cCustomViewPager vPager;
	CirclePageIndicator indicator;
	LinearLayout rootView;
	
	/**
	 * Serves the two prebuilt layouts in LL as pages instead of inflating views, so getCount is
	 * fixed at LL.length, which is 2.
	 */
	private class sliderPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return LL.length;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Reuses the layout already built for this position. The same object is returned as
			// the page key, which isViewFromObject compares by identity.
			LinearLayout theObject = LL[position];
			((ViewPager) container).addView((View) theObject, 0);
			return theObject;
		}

		@Override
		public void destroyItem(View container, int position, Object view) {
			((ViewPager) container).removeView((LinearLayout) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((LinearLayout) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved; after a configuration change the pages are rebuilt from
			// scratch by SetScreenView.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		   
		Log.d(TAG, "Activity State: onCreate()");
		super.onCreate(savedInstanceState);		
        context = this;
		SetTitle(R.string.tituloventa);
		
		CAJA = getIntent().getStringExtra("CAJA");
		ZONA = getIntent().getStringExtra("ZONA");
		PUESTO = getIntent().getStringExtra("PUESTO");
		// Defaults to 0 when the extra is absent.
		CODIGO = getIntent().getIntExtra("CODIGO",0);
		

		// Must run before ShowTicket below, because it creates CTICKETACTUAL and CTICKETNUEVO.
		SetScreenView();

		LOADED = false;

		cMain c = (cMain) context.getApplicationContext();
		

		// The split works on a full copy, so cMain.TICKET_COBRO itself changes only when
		// AceptarCambios overwrites it.
		cMain.TICKET_COBRO_DIVIDIR = new sdTicket(); 
    	cTicket.getzTicket().DuplicarTicketCompleto(cMain.TICKET_COBRO, cMain.TICKET_COBRO_DIVIDIR);
    	
    	CTICKETACTUAL.ShowTicket(cMain.TICKET_COBRO_DIVIDIR);
    	
    	SetActionBar();
		
	}
	
	@Override
	public void onStop() {
		Log.i(TAG, "pVenta: onStop()");
		super.onStop();
    }

	@Override
	public void onRestart() {
		Log.i(TAG, "pVenta: onRestart()");
		super.onRestart();
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
	
		// Back does not close the screen directly. It goes through the same confirmation as
		// "Continuar", and returning true consumes the key even when the user declines.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			DescartarCambios();
				
			handled = true;
		}
		else
		{	
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    
	    // Rebuilds the whole layout and both ticket views, then shows the tickets kept in the
	    // fields again. TicketNuevo may still be null here if nothing has been moved.
	    SetScreenView();
	    
		CTICKETACTUAL.ShowTicket(TicketActual);
		CTICKETNUEVO.ShowTicket(TicketNuevo);
	}
	
    
    private void SetScreenView() {
    	
		// Both branches load the same layout.
		if(!pBasics.IsFullSize()){			
			setContentView(R.layout.divisionticket);
		}
		else
		{
			setContentView(R.layout.divisionticket);
		}
		
	    ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
	     
	    // Orientation is read from cMain.context, not from this activity's resources.
	    int orientation = cMain.context.getResources().getConfiguration().orientation;
	    
	    //Get Activity RelativeLayout
		RelativeLayout lv;
		if(!pBasics.IsFullSize()){			
			lv = (RelativeLayout) findViewById(R.layout.divisionticket);
		}
		else
		{
			lv = (RelativeLayout) findViewById(R.layout.divisionticket);
		}						
	    //Background para la pantalla
	    lv.setBackgroundColor(-16777088);
	    
	    // Portrait and square orientations get the drawable named "background_main_landscape";
	    // landscape gets "background_main".
	    if(orientation == Configuration.ORIENTATION_PORTRAIT || orientation == Configuration.ORIENTATION_SQUARE)
	    {				    	
	    	lv.setBackgroundDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND,"background_main_landscape",""));
	    }
	    else
	    {
	    	lv.setBackgroundDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND,"background_main",""));
	    }
	     
   	    LinearLayout mCabecera = (LinearLayout) findViewById(R.id.divisionticket_cabecera);
	    MountCabecera(context, mCabecera);
	     
	    LinearLayout mainLayout = (LinearLayout) findViewById(R.id.divisionticket_body);	    
	    
	    mainLayout.setPadding(8, 8, 8, 8);
	    
			// Larger screens show both tickets side by side. Otherwise the two tickets are two
			// pages of a swipeable pager with a dot indicator.
			if(pBasics.isPlus8Inch())
			{	
				LinearLayout.LayoutParams LP1;
				LinearLayout.LayoutParams LP2;
				LinearLayout.LayoutParams LP3;
							
				LinearLayout L1 = new LinearLayout(context);
				// Zero width with weight 5 on both ticket panes splits the width evenly between
				// them, with the 8px spacer L3 in between.
				LP1 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,5);
				L1.setLayoutParams(LP1);
				L1.setPadding(10, 10, 10, 10);
				L1.setOrientation(LinearLayout.VERTICAL);
				L1.setBackgroundResource(R.drawable.my_closedborderproducto);
				mainLayout.addView(L1);
				
				LinearLayout L3 = new LinearLayout(context);
				LP3 = new LinearLayout.LayoutParams(8,LinearLayout.LayoutParams.MATCH_PARENT);
				L3.setLayoutParams(LP3);				
				L3.setOrientation(LinearLayout.VERTICAL);
				mainLayout.addView(L3);
				
				LinearLayout L2 = new LinearLayout(context);
				LP2 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,5);
				L2.setLayoutParams(LP2);							
				L2.setPadding(10, 10, 10, 10);
				L2.setOrientation(LinearLayout.VERTICAL);
				L2.setBackgroundResource(R.drawable.my_closedborderproducto);
				mainLayout.addView(L2);
				
				CTICKETACTUAL = new cTicketVista(context);
				CTICKETACTUAL.ReadOnly = false;
				CTICKETACTUAL.CreateVisualComponent(L1);
				CTICKETACTUAL.setOnTicketListener(new cTicketVista.OnTicketListener() {
					
					@Override
					public void onTicketSaved() {
					}
					
					@Override
					public void onTicketReaded(sdTicket elemento) {
						
						// The view reports the ticket it has read here. This callback is the only
						// place TicketActual is set.
						TicketActual = elemento;
					}
					
					@Override
					public boolean onLineClicked(sdTicketLinea elemento) {
								   // Only line types "1" and "2" can be moved. Clicks on any other
								   // type, including pack content lines of type "3", do nothing.
								   // Separar true moves a unit from the current ticket to the new
								   // one.
								   if(pBasics.isEquals(elemento.getTipo(), "1") || pBasics.isEquals(elemento.getTipo(), "2")) {
							    	   MoveLine(elemento, true);
							       }														
					
						return true;
					}

					@Override
					public void onJornadaClosed() {
					}

					@Override
					public boolean onCabeceraClicked() {
						return false;
					}

					@Override
					public void onTicketChanged(sdTicket elemento) {
					}
					
				});
				
				CTICKETNUEVO = new cTicketVista(context);
				CTICKETNUEVO.ReadOnly = false;
				CTICKETNUEVO.CreateVisualComponent(L2);
				CTICKETNUEVO.setOnTicketListener(new cTicketVista.OnTicketListener() {
					
					@Override
					public void onTicketSaved() {
					}
					
					@Override
					public void onTicketReaded(sdTicket elemento) {
						
						TicketNuevo = elemento;
					}
					
					@Override
					public boolean onLineClicked(sdTicketLinea elemento) {
								
								if(pBasics.isEquals(elemento.getTipo(), "1") ||
												 pBasics.isEquals(elemento.getTipo(), "2")) {
							    	   // Clicks on the right-hand view move a unit back to the
							    	   // current ticket (Separar false).
							    	   MoveLine(elemento, false);
							       }														
					
						return true;
					}
					
					@Override
					public void onTicketChanged(sdTicket elemento) {
					}
	
					@Override
					public void onJornadaClosed() {
					}

					@Override
					public boolean onCabeceraClicked() {
						return false;
					}
					
				});
				
			}
			else
			{				
				// Pager layout: the indicator and pager are stacked vertically, and the indicator
				// must be added before the pager so it sits above it.
				mainLayout.setOrientation(LinearLayout.VERTICAL);
				
				//Instantiate a ViewPager
			    indicator = new CirclePageIndicator(context);
			    indicator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));			    
			    indicator.setPadding(0, 0, 0, 8);	
			    indicator.setBackgroundColor(Color.TRANSPARENT);
			    indicator.setFillColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND,"indicatorfillcolor",""));
			    
			    vPageAdapter = new sliderPagerAdapter();

			    vPager = new cCustomViewPager(context);
			    RelativeLayout.LayoutParams LP2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			    vPager.setLayoutParams(LP2);	    

			    vPager.setAdapter(vPageAdapter);
			    // The page change listener is set on the indicator, which relays pager events. All
			    // three handlers are empty.
			    indicator.setViewPager(vPager);
			    indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

	                @Override
	                public void onPageSelected(int position) {
	                }

	                @Override
	                public void onPageScrolled(int arg0, float arg1, int arg2) {
	                }

	                @Override
	                public void onPageScrollStateChanged(int arg0) {
	                }
	            });

			    mainLayout.addView(indicator);
			    mainLayout.addView(vPager);
				
				//Linear 1
				LL[0] = new LinearLayout(context);
				// Page 0 hosts the current ticket view with the same listener wiring as the wide
				// layout.
				LL[0].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
				LL[0].setOrientation(LinearLayout.VERTICAL);
				LL[0].setPadding(10, 0, 10, 0);
				    			
	        	CTICKETACTUAL = new cTicketVista(context);
				CTICKETACTUAL.ReadOnly = false;
				CTICKETACTUAL.CreateVisualComponent(LL[0]);
				CTICKETACTUAL.setOnTicketListener(new cTicketVista.OnTicketListener() {
					
					@Override
					public void onTicketSaved() {
					}
					
					@Override
					public void onTicketReaded(sdTicket elemento) {
						TicketActual = elemento;

					}
					
					@Override
					public boolean onLineClicked(sdTicketLinea elemento) {
								   if(pBasics.isEquals(elemento.getTipo(), "1") || pBasics.isEquals(elemento.getTipo(), "2")) {
							    	   MoveLine(elemento, true);
							       }					  							
					
						return true;
					}

					@Override
					public void onJornadaClosed() {
					}

					@Override
					public boolean onCabeceraClicked() {
						return false;
					}

					@Override
					public void onTicketChanged(sdTicket elemento) {
					}
					
				});
				
				
				//Linear 2
				LL[1] = new LinearLayout(context);
				// Page 1 hosts the new ticket view, whose clicks move units back with Separar
				// false.
				LL[1].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
				LL[1].setOrientation(LinearLayout.VERTICAL);
				LL[1].setPadding(10, 0, 10, 0);
				    			
	        	CTICKETNUEVO = new cTicketVista(context);
				CTICKETNUEVO.ReadOnly = false;
				CTICKETNUEVO.CreateVisualComponent(LL[1]);
				CTICKETNUEVO.setOnTicketListener(new cTicketVista.OnTicketListener() {
					
					@Override
					public void onTicketSaved() {
					}
					
					@Override
					public void onTicketReaded(sdTicket elemento) {
						
						TicketNuevo = elemento;

					}
					
					@Override
					public boolean onLineClicked(sdTicketLinea elemento) {
								
								if(pBasics.isEquals(elemento.getTipo(), "1") ||
												 pBasics.isEquals(elemento.getTipo(), "2")) {
							    	   MoveLine(elemento, false);
							       }														
					
						return true;
					}
					
					@Override
					public void onTicketChanged(sdTicket elemento) {
					}

					@Override
					public void onJornadaClosed() {
					}

					@Override
					public boolean onCabeceraClicked() {
						return false;
					}
					
				});
			}
			
			// Called at the end so the action bar is recreated together with the layout on
			// configuration changes.
			SetVentaActions();			
		}
    
    @Override
    protected void MenuCreated(){
		// a phone's action bar shows an item's title only where the item has no icon
		if (!pBasics.isPlus8Inch()) for (int i = 0; i < ActivityMenu.size(); i++) ActivityMenu.getItem(i).setIcon(null);
    }
    
    public void SetVentaActions()
	{
    	        
    	    // The bar is anchored in layoutActionsPDA and shares ActivityMenu with the activity.
    	    ABAR = new gsActionBar(context);
            ABAR.ActivityMenu = ActivityMenu;
			ABAR.setParentView(layoutActionsPDA);
			ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);
			
			// DoAction matches the codes "continuar" and "cobrar" ignoring case.
			ABAR.AddAction(CreateAction("Continuar",cCommon.getLanguageString(R.string.Continuar),"aa_continuar"));
    		ABAR.AddAction(CreateAction("Cobrar",cCommon.getLanguageString(R.string.Cobrar),"aa_finalizar"));
    		
    		ABAR.CreateVisualComponent();
    		ABAR.Show();
	}
		
    gsActionBar ABAR=null;

		@Override
		protected void DoAction(gsAction action) {
			
			// "continuar" discards the split after confirmation. "cobrar" proceeds only when a new
			// ticket exists and both tickets still have at least one active line; otherwise the
			// click does nothing.
			if(action.getCodigo().equalsIgnoreCase("continuar"))
			{
				DescartarCambios();
			}
			else
			if(action.getCodigo().equalsIgnoreCase("cobrar"))
			{
				if(TicketNuevo != null)
				{
					// Paying is refused if everything was moved to the new ticket, because the
					// current ticket would then have zero active lines.
					if(getTicketNuevoLineasCount() > 0 && getTicketActualLineasCount() > 0)
					{
						AceptarCambios();
					}
				}
			}	
		}
	
		public int getTicketNuevoLineasCount()
		{
			// Counts only lines in state "A". Lines emptied by moves are set to "D", so a line
			// moved out unit by unit stops counting once it reaches 0.
			int iReturn = 0;
			
			// Iterates under the ticket's line lock, as the other scans of ticket lines in this
			// class do.
			synchronized (TicketNuevo.lineasLockObject) {
				for(sdTicketLinea TL : TicketNuevo.GetLineasTicket())
				{
					if(pBasics.isEquals(TL.getEstado(), "A"))
					{
						iReturn = iReturn + 1;
					}
					
				}
			}
			
			return iReturn;
		}
		
		public int getTicketActualLineasCount()
		{
			int iReturn = 0;
			
			// Same count as above, for the current ticket. It requires TicketActual to have been
			// reported by its view.
			synchronized (TicketActual.lineasLockObject) {
				for(sdTicketLinea TL : TicketActual.GetLineasTicket())
				{
					if(pBasics.isEquals(TL.getEstado(), "A"))
					{
						iReturn = iReturn + 1;
					}
					
				}
			}
			
			return iReturn;
		}
		
	   protected sdTicket CrearNuevoTicket()
		{
			sdTicket ticket = new sdTicket();
			
			
			// Header setters run between Freeze and UnFreeze, the same bracketing used around line
			// edits below.
			ticket.GetCabecera().Freeze();
				
			    		
			// This local CAJA hides the field from the intent, so the new ticket's caja comes from
			// the "CAJA"/"CAJA" config value, falling back to "01" when that value is null or
			// empty.
			String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
			if(!pBasics.isNotNullAndEmpty(CAJA))
			{
				CAJA = "01";
			}
			
			ticket.GetCabecera().setCaja(CAJA);
			// The ticket number is taken from the counter of that caja. Each new ticket created
			// here consumes one number, even if it is later deleted by DescartarCambios.
			ticket.GetCabecera().setNumticket(cTicket.getzTicket().NextTicket(CAJA));
			ticket.GetCabecera().setEstado("P");
			ticket.GetCabecera().setTipo("N");
			
			Date d = new Date();
			ticket.GetCabecera().setFechaCreacion(pBasics.getFieldFromDate(d));
			
			
					
			// User, tariff, client, zone, place and series are inherited from the current ticket,
			// so the split ticket is billed under the same context. Diners are reset to 1 and
			// print count to 0.
			ticket.GetCabecera().setUsuarioCreacion(TicketActual.GetCabecera().getUsuarioCreacion());
			ticket.GetCabecera().setUsuarioCreacion_Nombre(TicketActual.GetCabecera().getUsuarioCreacion_Nombre());
			ticket.GetCabecera().setUsuarioCreacion_Foto(TicketActual.GetCabecera().getUsuarioCreacion_Foto());
			ticket.GetCabecera().setTarifa(TicketActual.GetCabecera().getTarifa());
			ticket.GetCabecera().setTarifa_Nombre(TicketActual.GetCabecera().getTarifa_Nombre());
			ticket.GetCabecera().setCliente(TicketActual.GetCabecera().getCliente());
			ticket.GetCabecera().setCliente_Nombre(TicketActual.GetCabecera().getCliente_Nombre());
			ticket.GetCabecera().setNumImpresiones(0f);
			
			ticket.GetCabecera().setZona(TicketActual.GetCabecera().getZona());
			ticket.GetCabecera().setPuesto(TicketActual.GetCabecera().getPuesto());
			ticket.GetCabecera().setPuesto_Nombre(TicketActual.GetCabecera().getPuesto_Nombre());
			ticket.GetCabecera().setSerie(TicketActual.GetCabecera().getSerie());
			
			ticket.GetCabecera().setComensales(1);
							
			ticket.GetCabecera().UnFreeze();
			
			//Descuentos
			for (sdTicketDto DTO:TicketActual.GetDtosTicket()){
				// Only discounts of type "1" are copied; other discount types stay on the current
				// ticket alone.
				if(pBasics.isEquals(DTO.getTipo(), "1")){
					sdTicketDto NEWDTO = ticket.AddLineaDto();
					NEWDTO.setDescuento(DTO.getDescuento());
					NEWDTO.setDescuento_Importe(DTO.getDescuento_Importe());
					NEWDTO.setDescuento_Nombre(DTO.getDescuento_Nombre());
					NEWDTO.setDescuento_Percent(DTO.getDescuento_Percent());
					NEWDTO.setTipo(DTO.getTipo());				
				}
			}	
			
			
			
			// The ticket is persisted immediately, which is why discarding the split must delete
			// it.
			cTicket.getzTicket().SaveTicket(ticket);
			
			// Showing it makes CTICKETNUEVO report it back through onTicketReaded.
			CTICKETNUEVO.ShowTicket(ticket);
				
			return ticket;
		}
	   
	   public boolean ConsolidarLineas()
	   {
		   // Consolidation is on only when config value CLNT/CONSOLIDARSINO is exactly "S". Any
		   // other value, or no value, makes every move add a new line.
		   return pBasics.isEquals(gsConfigData.GetConfig("CLNT","CONSOLIDARSINO"),"S") ;
	   }
	   
	   void MoveLine(sdTicketLinea sender, boolean Separar)
		{		
		   sdTicket TicketOrigen;
		   sdTicket TicketDestino;
		   
		   // Separar picks the direction: true moves from the current ticket to the new one, false
		   // moves back.
		   if(Separar)
		   {
			   TicketOrigen = TicketActual;
			   TicketDestino = TicketNuevo;
		   }
		   else
		   {
			   TicketOrigen = TicketNuevo;
			   TicketDestino = TicketActual;
		   }
		   
			sdTicketLinea Linea = (sdTicketLinea) sender;
			
			if(TicketOrigen != null && Linea != null){
				 
				// Plain article line: one unit moves per click.
				if(pBasics.isEquals(Linea.getTipo(),"1")){
					
					//Si no tenemos ticket nuevo lo creamos
					if(TicketDestino == null){
						// The first move creates the new ticket. TicketNuevo is assigned only when
						// moving forward, because a backward move implies it already exists.
						TicketDestino = CrearNuevoTicket();	
						if(Separar)
						{
							TicketNuevo = TicketDestino;
						}
					}
					
					// With consolidation on, a destination line of the same article and type
					// absorbs the unit. Otherwise a copy of the source line is appended with its
					// own line code and 1 unit.
					sdTicketLinea TL = null;
				    //Si lo tenemos miramos si hay una linea exactamente igual 
					if(ConsolidarLineas())
						TL = TicketDestino.GetLineaTicketByArticulo(Linea.getCodigoArticulo(), Linea.getTipo());					 
					
					if (TL !=null){
						//Hay una línea exacatamente igual				
						TL.setUnidades(TL.getUnidades() + 1f);	
						TL.setUnidadesCocina(TL.getUnidadesCocina() + 1f);
					}
					else{
						//No hay una línea exacatamente igual, por lo tanto la duplicamos
						TL = TicketDestino.AddLineaTicket();
						 
						TicketDestino.Freeze();					 
						cTicket.getzTicket().DuplicateLinea(Linea, TL);					 				 
						TL.setLinea(TicketDestino.GetNextLineaCode());
						TL.setUnidades(1f);
						TL.setUnidadesCocina(1f);
						 
						TicketDestino.UnFreeze();
					}
					 
					TicketOrigen.Freeze();
					// Units and kitchen units drop together. For example, a line with 3 units
					// clicked three times leaves 2, then 1, then 0, and the destination ends with
					// 3 units on one line when consolidating, or on three lines when not.
					Linea.setUnidades(Linea.getUnidades() - 1f);	
					Linea.setUnidadesCocina(Linea.getUnidadesCocina() - 1f);
					
					TicketOrigen.UnFreeze();
					 
					//Si hay menos de una unidad ponemos la línea como pendeinte de borrar
					if(Linea.getUnidades() == 0f)	{
						// A line at 0 units is marked "D" rather than removed, so the line
						// counters stop counting it.
						Linea.setEstado("D");
					}	
				}
				// Pack line: the pack header moves like a plain line, and then one unit of each of
				// its components follows.
				if(pBasics.isEquals(Linea.getTipo(),"2")){
					
					//Si no tenemos ticket nuevo lo creamos
					if(TicketDestino == null){
						TicketDestino = CrearNuevoTicket();	
						if(Separar)
						{
							TicketNuevo = TicketDestino;
						}	
					}
					
					sdTicketLinea TL = null;
					//Si lo tenemos miramos si hay una linea exactamente igual 
					if(ConsolidarLineas())
						TL = TicketDestino.GetLineaTicketByArticulo(Linea.getCodigoArticulo(), Linea.getTipo());
					
					if (TL !=null){
						//Hay una línea exacatamente igual				
						TL.setUnidades(TL.getUnidades() + 1f);				 
						TL.setUnidadesCocina(TL.getUnidadesCocina() + 1f);	
					}
					else{
						//No hay una línea exacatamente igual, por lo tanto la duplicamos
						TL = TicketDestino.AddLineaTicket();										
										 
						TicketDestino.Freeze();	
						cTicket.getzTicket().DuplicateLinea(Linea, TL);					 				 
						TL.setLinea(TicketDestino.GetNextLineaCode());
						TL.setUnidades(1f);
						TL.setUnidadesCocina(1f);
						 
						TicketDestino.UnFreeze();
					}
												
					TicketOrigen.Freeze();
					Linea.setUnidades(Linea.getUnidades() - 1f);				
					Linea.setUnidadesCocina(Linea.getUnidadesCocina() - 1f);
					
					TicketOrigen.UnFreeze();
			   
					// Runs after the header unit has moved, so TL (the destination pack line)
					// already exists to receive the component lines.
					MoverContenidoPack(TicketOrigen, TicketDestino, Linea, TL, Separar);
				 
					// After the components have moved, the destination pack line's IsPackComplete
					// flag is recomputed from the destination ticket.
					if(cTicket.IsPackComplete(TicketDestino, TL))
					{
						TL.setIsPackComplete(true);
					}
					else
					{
						TL.setIsPackComplete(false);
					}
				 
					//Si hay menos de una unidad ponemos la línea como pendeinte de borrar
					if(Linea.getUnidades() == 0f)	{
						Linea.setEstado("D");
					}	
				}
			}
		}
		    
		   
		   /**
		    * Reads the pack definition of the source article and moves one component unit per
		    * definition row. Rows from t0_PacksValores for the article's TipoPack are visited in
		    * Orden. For each row, the first active type "3" line in the origin ticket whose
		    * GrupoPack equals the row's Codigo and whose PerteneceA equals the source pack line
		    * number is moved by MoveLinePack. For example, a pack with two rows moves at most two
		    * component units. If the article is not found, nothing moves.
		    */
		   protected void MoverContenidoPack(sdTicket TicketOrigen, sdTicket TicketDestino, sdTicketLinea LineaOrigen, sdTicketLinea LineaDestino, boolean Separar)
			   {		    	
		    	ContentValues RArt=null;
		    	RArt = cTicket.GetArticuloByCodigo(LineaOrigen.getCodigoArticulo());
		    	if(RArt!=null){
			    	gsGenericDataSource gds_Familias = new gsGenericDataSource(null);
					gds_Familias.setConnectionId("main");
					
					//Pack de familias
					gds_Familias.setQuery("SELECT * FROM t0_PacksValores where Codigo_Pack = '" + RArt.getAsString("TipoPack") + "' order by Orden");
					 
					// The cursor is moved to the first row before the loop. An empty result is
					// immediately after last, so the loop body never runs.
					gds_Familias.ActivateDataConnection(false);
					gds_Familias.GetCursor().moveToFirst();
					while(!gds_Familias.GetCursor().getCursor().isAfterLast()){
						ContentValues Rfam = pBasics.getRecord(gds_Familias.GetCursor().getCursor());								
						synchronized (TicketOrigen.lineasLockObject) {
							//buscamos la linea correspondiente del producto del pack
							for(sdTicketLinea TL : TicketOrigen.GetLineasTicket()) {
								if(pBasics.isEquals(TL.getTipo(),"3")){
									//es una linea del pack y para verisñ quien es pertenece a LineaOrigen 
									if(pBasics.isEquals(TL.getGrupoPack(),Rfam.getAsString("Codigo")) && pBasics.isEquals(TL.getPerteneceA(), LineaOrigen.getLinea()) ){
										//es una linea del familia del pack, la añadimos a la linea del pack
										if(pBasics.isEquals(TL.getEstado(), "A"))
										{
											// Break stops the scan after one matching line, so
											// each definition row moves exactly one unit even when
											// several component lines match.
											MoveLinePack(TL, LineaDestino, Separar);
											break;
										}
									}
								}
							}
						}
						gds_Familias.GetCursor().moveToNext();  
					}
			        // The data source is closed and destroyed after the loop and is not reused.
			        gds_Familias.CloseDataConnection();
			        gds_Familias.Destroy();
		    	}
			}
			   
			   
			/**
			 * Moves one unit of a pack component line (type "3"). The tickets are resolved again
			 * from Separar instead of being passed in. When no matching component exists in the
			 * destination pack, the new line is attached to LineaDestino through PerteneceA.
			 */
			protected void MoveLinePack(sdTicketLinea LineaOrigen, sdTicketLinea LineaDestino, boolean Separar)
				{		
					sdTicket TicketOrigen;
					   sdTicket TicketDestino;
					   
					   if(Separar)
					   {
						   TicketOrigen = TicketActual;
						   TicketDestino = TicketNuevo;
					   }
					   else
					   {
						   TicketOrigen = TicketNuevo;
						   TicketDestino = TicketActual;
					   }
					
					sdTicketLinea Linea = (sdTicketLinea) LineaOrigen;
					if(TicketOrigen != null && Linea != null && pBasics.isEquals(Linea.getTipo(),"3")){
						
						//Si no tenemos ticket nuevo lo creamos
						if(TicketDestino == null){
							TicketDestino = CrearNuevoTicket();
							if(Separar)
							{
								TicketNuevo = TicketDestino;
							}
						}
						
						//Si lo tenemos miramos si hay una linea exactamente igual 
						sdTicketLinea TL = null;
						// When consolidating, the match is searched only among components of the
						// destination pack line, not across the whole ticket.
						if(ConsolidarLineas())
							TL = TicketDestino.GetLineaTicketByArticuloInPack(Linea.getCodigoArticulo(), LineaDestino);
						
						if (TL !=null){
							TicketDestino.Freeze();
							//Hay una línea exacatamente igual				
							TL.setUnidades(TL.getUnidades() + 1f);					
							TL.setUnidadesCocina(TL.getUnidadesCocina() + 1f);
							TicketDestino.UnFreeze();
						}
						else{
							//No hay una línea exacatamente igual, por lo tanto la duplicamos
							TL = TicketDestino.AddLineaTicket();										
											 
							TicketDestino.Freeze();	
							cTicket.getzTicket().DuplicateLinea(Linea, TL);					 				 
													 
							TL.setLinea(TicketDestino.GetNextLineaCode());
							// Links the copied component to the destination pack line, which is
							// what the PerteneceA check in MoverContenidoPack relies on for later
							// moves.
							TL.setPerteneceA(LineaDestino.getLinea());
							TL.setUnidades(1f);
							TL.setUnidadesCocina(1f);
							 
							TicketDestino.UnFreeze();
						}
						
						// Same unit decrement and "D" marking as in MoveLine.
						TicketOrigen.Freeze();
						Linea.setUnidades(Linea.getUnidades() - 1f);	
						Linea.setUnidadesCocina(Linea.getUnidadesCocina() - 1f);
						
						TicketOrigen.UnFreeze();
						 
						//Si hay menos de una unidad ponemos la línea como pendeinte de borrar
						if(Linea.getUnidades() == 0f)	{
							Linea.setEstado("D");
						}		
					}
				}
			
		   
		    public void DescartarCambios(){
		    	// Acts only when pQuestion.Run returns true. Then it deletes the saved new ticket,
		    	// if any, and finishes with result code 2, leaving cMain.TICKET_COBRO as it was.
		    	if(pQuestion.Run(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_deshacer_la_separacion_del_ticket_),context)){   
		    		if(TicketNuevo != null)
		    		{
		    			cTicket.getzTicket().DeleteTicket(TicketNuevo);
		    		}
		    		callingIntent = new Intent();
		    		setResult(2, callingIntent);
					finish();
		    	};
		    }

		    @Override
		   	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		   		super.onActivityResult(requestCode, resultCode, intent);
		   		
		   		Bundle extras = null;
		   		
		   		if(intent != null)
		   		{
		   			extras = intent.getExtras();
		   		}
		   		
		   		// Request code 23 is the one used by AceptarCambios for the pCobro screen.
		   		switch(requestCode) {
		   		case 23:
		   			Boolean cobrado = extras.getBoolean("COBRADO");
		   			
		   			if(cobrado)
		   			{
		   			
		   				//Cobro exitosamente
		   				cMain c = (cMain) context.getApplicationContext();

		   				callingIntent = new Intent();
		   				callingIntent.putExtra("CAJA", "");
		   				callingIntent.putExtra("CODIGO", 0);
		   				
		   				// After a successful payment, the remaining current ticket is published in
		   				// cMain.TICKET_COBRO_DIVIDIR, and the screen closes with result code 1 and
		   				// empty CAJA and zero CODIGO extras.
		   				cMain.TICKET_COBRO_DIVIDIR = TicketActual;
		   				
		   				setResult(1, callingIntent);
		   				finish();
		   				
		   			}
		   			else
		   			{
		   				//Cancela el cobro
		   				cMain c = (cMain) context.getApplicationContext();
		   				// When the payment is not completed, the original ticket is copied back
		   				// into cMain.TICKET_COBRO. The screen stays open with the split unchanged,
		   				// so payment can be retried.
		   				cTicket.getzTicket().DuplicarTicketCompleto(BACKTICKET, cMain.TICKET_COBRO);
		   			}				
		   		}
		    }

		    /**
		     * The order matters here: TICKET_COBRO is copied into BACKTICKET first, then
		     * overwritten with the new ticket, because pCobro reads the ticket to pay from
		     * cMain.TICKET_COBRO.
		     */
		    public void AceptarCambios(){
		    	cMain c = (cMain) context.getApplicationContext();
		    	
		    	Intent pCobro = new Intent(this, pCobro.class);
				pCobro.putExtra("CAJA",CAJA);
				pCobro.putExtra("CODIGO",new Integer(-1));
				pCobro.putExtra("ZONA",ZONA);
				pCobro.putExtra("PUESTO",PUESTO);
					pCobro.putExtra("FAST",false);
					pCobro.putExtra("FASTIMPORTE",0f);
					pCobro.putExtra("COBROCAJA","");
					pCobro.putExtra("COBROCODIGO",0);
					pCobro.putExtra("RECOBRO",false);
				
				BACKTICKET = new sdTicket();
				
				//Hacemos una copia del ticket simple
		    	cTicket.getzTicket().DuplicarTicketCompleto(cMain.TICKET_COBRO, BACKTICKET);
		    	
		    	//Cambiamos el ticket simple por el ticket dividido
		    	cTicket.getzTicket().DuplicarTicketCompleto(TicketNuevo, cMain.TICKET_COBRO);
		    	
				// The outcome arrives in onActivityResult under request code 23.
				startActivityForResult(pCobro, 23);
		    }
}
