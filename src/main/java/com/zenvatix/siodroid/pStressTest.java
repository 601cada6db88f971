/*
 * Stress-tests ticket saving. The Go button reads a count, then ten sample tickets are created one
 * after another through cCommCreateTicket and filled with fixed header, line and discount data.
 * After that, that many save requests are fired in batches of GRANULARITY, each saving a randomly
 * picked sample. Creation is a chain of callbacks in which each success starts the next, and only
 * the last one hands the shared INTERNAL_TICKETS array to doStuff. Save results come back through
 * OncCommCompleted, which updates the shared OK and error counters and posts their text to the
 * screen. It also starts the next batch once every request of the current one has answered, and
 * shows a message when all have.
 */
package com.zenvatix.siodroid;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketDto;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketLineaImpuesto;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBTicket;

import java.util.Date;
import java.util.Random;

public class pStressTest extends cSiodroidActivity {

	/**
	 * Number of save requests launched per batch; batch PASO+1 starts only after
	 * (PASO+1)*GRANULARITY results have arrived.
	 */
	int GRANULARITY = 20;
	/**
	 * Number of simulated tickets created before a run and also the bound of the random pick, so
	 * it must equal the length of INTERNAL_TICKETS.
	 */
	int SAMPLES = 10;
	/**
	 * Set to the requested total at the start of each run.
	 */
	int ROLLING_TEST;
	/**
	 * Running counts of save results, reset by doStuff; their sum drives batch chaining and the
	 * final message.
	 */
	int COMPLETED_OK;
	int COMPLETED_ERROR;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    TAG = pStressTest.class.getName(); 
	    context = this;
		super.onCreate(savedInstanceState);
		SetTitle(R.string.logindeusuario);
		
		SetScreenView();		
		SetActionBar();
		SetActions();
	}	
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{ 
		boolean retorno = false;
		// Back finishes the activity and reports the key as handled; other keys go to the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			finishActivity();
			retorno = true;
		} else {
			retorno = super.onKeyDown(keyCode, event);
		}
		
		return retorno; 
	} 
	
	/** Cuando cambiamos la orientation de la pantalla */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
        
		// Re-inflates the layout and rewires the Go button; the counter texts show the layout's
		// defaults again while the counter fields keep their values.
		SetScreenView();
	}	
	
	private Context context;
	gsActionBar ABAR = null;
	
	private void SetScreenView()
	{    
		setContentView(R.layout.stresstest);
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		final int orientation = getResources().getConfiguration().orientation;
		
		LinearLayout lv = (LinearLayout) findViewById(R.layout.stresstest);
		lv.setBackgroundColor(0xFF000080);
		// The background image depends on orientation, and setting it replaces the plain colour
		// set just before.
		if ( ( orientation == Configuration.ORIENTATION_PORTRAIT) || ( orientation == Configuration.ORIENTATION_SQUARE) )
			lv.setBackgroundDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "background_main_landscape", ""));
		else 
			lv.setBackgroundDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "background_main", ""));
		
				
		Button button = (Button) findViewById(R.id.stressGo); 
        button.setOnClickListener(new View.OnClickListener() 
        {
        	@Override
			public void onClick(View view) 
        	{
        		EditText edit = (EditText)findViewById(R.id.stressNumTickets); 
        		try {
	        		// Empty or non-numeric text throws NumberFormatException, which the empty
	        		// catch swallows, so no run starts.
	        		int numero = Integer.valueOf(edit.getText().toString());
	        		doStuff(numero);
        		} catch (Exception e)
        		{
        			
        		}
			}
		});
		
	}
	@Override
	protected void MenuCreated()
	{
		
	}
	
	public void SetActions() 
	{
		// Builds an anchored action bar inside layoutActionsPDA with a single "Continuar" action,
		// then creates and shows it.
		ABAR = new gsActionBar(context);
		ABAR.ActivityMenu = ActivityMenu;
		ABAR.setParentView(layoutActionsPDA);
		ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);
		
		ABAR.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));		 
		ABAR.CreateVisualComponent();

    	ABAR.Show();	
	}	
	
	public void finishActivity()
	{
		finish();		
	}

	protected void doStuff(int NUMTICKETS) {
		
		// Sample tickets are built first; if a creation fails the chain stops, this callback is
		// never reached and no saves are launched.
		getSimulatedTicket("", "", SAMPLES, new ITicketCreated () {

			@Override
			public void onFinish(sdTicket[] tickets) 
			{
		        // Resetting here means the counters restart from zero only once all samples exist.
		        ROLLING_TEST = NUMTICKETS;
		        COMPLETED_OK = 0;
		        COMPLETED_ERROR = 0;
				
				doStuffInside(tickets,NUMTICKETS,0);
			}

			@Override
			public void onError() 
			{
				
			}});
		
	}
	
	protected void doStuffInside(final sdTicket[] ticket, final int NUMTICKETS, final int PASO) 
	{
						
		// Batch PASO covers indices PASO*GRANULARITY up to, but excluding,
		// min((PASO+1)*GRANULARITY, NUMTICKETS); with NUMTICKETS=45 the batches are 0–19, 20–39
		// and 40–44.
		int DESDE = PASO*GRANULARITY;
		int HASTA = (PASO+1)*GRANULARITY;
		if ( HASTA > NUMTICKETS)
			HASTA = NUMTICKETS;
		
		for (int i=DESDE;i<HASTA;i++)
		{
			
            // A fresh save command and data object are built per request, with PRINT and TRAINING
            // off and UNLOCK on.
            cDBTicket.cCommSaveTicket cCommInstance = new cDBTicket.cCommSaveTicket();
            cDBTicket.cCommSaveTicketData DATA = (new cDBTicket.cCommSaveTicketData());
            DATA.PRINT = false;
            DATA.TRAINING = false;
            DATA.UNLOCK = true;
            Random r = new Random();
            // Index lies in 0..SAMPLES-1, always inside the sample array, so the same sample may
            // be saved many times in one run.
            int ticketIndex = r.nextInt(SAMPLES);
            DATA.TICKET = ticket[ticketIndex];

			cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {

				@Override
				public void onCompleted(syTickets.syResult resultado, sdTicket elemento) 
				{
					switch (resultado)
					{
					case syOK:
				        COMPLETED_OK++;
				        // Copying the count into a final local makes the posted runnable show the
				        // value at this completion, not the field's value when it later runs.
				        final int P_COMPLETED_OK = COMPLETED_OK;
				        // Posting to the container view queues the text update on the UI thread.
				        findViewById(R.id.stressLayoutContainer).post(new Runnable() {
				            public void run() {
				        		((TextView)findViewById(R.id.stressCompleted)).setText("Processes completed: " + P_COMPLETED_OK);
				            }
				        });
				        
						break;
					default:
				        COMPLETED_ERROR++;
				        final int P_COMPLETED_ERROR = COMPLETED_ERROR;
				        findViewById(R.id.stressLayoutContainer).post(new Runnable() {
				            public void run() {
				        		((TextView)findViewById(R.id.stressError)).setText("Processes failed: " + P_COMPLETED_ERROR);
				            }
				        });
				        
						break;
					}
					
					// Launch the next batch once the current one has fully completed
					if ( ((COMPLETED_OK+COMPLETED_ERROR)==(((PASO+1)*GRANULARITY))) && ((PASO+1)*GRANULARITY)<NUMTICKETS)
					{
						// With 45 tickets, batch 1 starts after 20 results and batch 2 after 40
						// (40<45); batch 2 starts no further batch because 60 is not below 45.
						doStuffInside(ticket, NUMTICKETS, PASO+1);
					}
					// Counts failures too, so the message appears once every launched request has
					// reported back.
					if ( (COMPLETED_OK+COMPLETED_ERROR)==(NUMTICKETS) )
					{
						gsGenericCommon.ShowMessageNoModal(pEnum.MensajeKind.Information, "Process completed." , "", gsGenericCommon.gsGenericCommonValues.context);
					}
				}});
            
            cCommInstance.execute(DATA);

	        // i is zero-based, so i+1 is the number launched including this one.
	        final int P_LAUNCHED = i;
	        findViewById(R.id.stressLayoutContainer).post(new Runnable() {
	            public void run() {
		    		((TextView)findViewById(R.id.stressLaunched)).setText("Processes launched so far: " + (P_LAUNCHED+1));
	            }
	        });
	        
		}
	}

	/**
	 * Shared buffer filled slot by slot by the creation chain and reallocated on each
	 * getSimulatedTicket call.
	 */
	private sdTicket [] INTERNAL_TICKETS = null;
	
	/**
	 * onFinish receives the sample array, or null from the inner chain; onError signals a failed
	 * creation.
	 */
	protected interface ITicketCreated
	{
		void onFinish(sdTicket [] tickets);
		void onError();		
	}
	
	protected void getSimulatedTicket(final String Zona, final String Puesto, final int numtickets, final ITicketCreated callback)
	{
		// Allocates exactly numtickets slots, which getSimulatedTicketInternal fills by index.
		INTERNAL_TICKETS = (sdTicket[]) new sdTicket[numtickets];
		
		getSimulatedTicketInternal(Zona,Puesto,0,numtickets,new ITicketCreated() {

			@Override
			public void onFinish(sdTicket[] tickets) 
			{
				if (callback != null)
				{
					// Ignores the null passed by the inner chain and hands on the filled shared
					// array.
					callback.onFinish(INTERNAL_TICKETS);						
				}
			}

			@Override
			public void onError() 
			{
				
			}});
		
	}
	
	
	/**
	 * Creates ticket number numticket and, on success, recurses for the next, so creations run
	 * strictly one after another; with numtickets=10 slots 0 to 9 are filled and onFinish fires
	 * after slot 9.
	 */
	protected void getSimulatedTicketInternal(final String Zona, final String Puesto, final int numticket, final int numtickets, final ITicketCreated callback)
	{
		
		// The till value from configuration is sent with each new ticket, while the tariff is
		// fixed at "1".
		String Caja = gsConfigData.GetConfig("CAJA", "CAJA");
		
		// Solicitar un nuevo ticket.
		cDBTicket.cCommCreateTicket cCommInstance = new cDBTicket.cCommCreateTicket();
		final cDBTicket.cCommCreateTicketData DATA = new cDBTicket.cCommCreateTicketData();
		DATA.TRAINING = cMain.TRAINING;
		DATA.ZONA = Zona;
		DATA.PUESTO = Puesto;
		DATA.TARIFA = "1";
		DATA.CAJA = Caja;
		
		cCommInstance.setOnNewTicketListener(new cDBTicket.cCommCreateTicket.OnNewTicketListener() {
			
			@Override
			public void onNewTicketCreated(syTickets.syResult resultado, sdTicket elemento) 
			{
				if (resultado == syTickets.syResult.syOK)
				{
					fillTicketData(elemento);
					INTERNAL_TICKETS[numticket] = elemento;
					if (numticket<(numtickets-1))
					{
						getSimulatedTicketInternal(Zona,Puesto,numticket+1,numtickets,callback);
					}
					else 
					{
						if (callback != null)
						{
							// Null is passed here; the wrapper in getSimulatedTicket supplies the
							// array instead.
							callback.onFinish(null);						
						}
					}
				} 
				else 
				{
					// A failed creation ends the chain at this slot, leaving later slots null and
					// onFinish uncalled.
					if (callback != null)
						callback.onError();
				}
			} });
		
		cCommInstance.execute(DATA);				
	}	
	
	/**
	 * Fills a created ticket with fixed header data, two sale lines that differ only in article
	 * code and name, each carrying one tax entry, and one 10% discount line.
	 */
	protected void fillTicketData(sdTicket TicketActual)
	{

		// Introducir alguna cabecera.
		TicketActual.GetCabecera().setCliente("1");
		TicketActual.GetCabecera().setCliente_Nombre("Nombre Cliente");
		TicketActual.GetCabecera().setEstado("P");
		// Header dates use getFieldFromDate, while line dates below use getStringFromDate.
		TicketActual.GetCabecera().setFechaCreacion(cCommon.getFieldFromDate(new Date()));
		TicketActual.GetCabecera().setFechaTicket(cCommon.getFieldFromDate(new Date()));
		TicketActual.GetCabecera().setFechaCobro(cCommon.getFieldFromDate(new Date()));
		TicketActual.GetCabecera().setTarifa("1");
		TicketActual.GetCabecera().setTarifa_Nombre("Nombre Tarifa");
		TicketActual.GetCabecera().setUsuarioCreacion("1");
		TicketActual.GetCabecera().setUsuarioCreacion_Nombre(cCommon.getLanguageString(R.string.Usuario));
		TicketActual.GetCabecera().setUsuarioCobro("1");
		TicketActual.GetCabecera().setUsuarioCobro_Nombre(cCommon.getLanguageString(R.string.Usuario));
		TicketActual.GetCabecera().setOwner("");
		TicketActual.GetCabecera().setPuesto_Nombre("PT0001");
		
		sdTicketLinea TL = null;
		sdTicketLineaImpuesto TIL = null;
		
		
		TL = TicketActual.AddLineaTicket();
		TL.setTipo("1");
		TL.setCodigoArticulo("25");
		TL.setCodigoImpuesto("1");
		TL.setEstado("A");
		TL.setFechaCreacion(cCommon.getStringFromDate(new Date()));
		TL.setUnidades(12f);
		TL.setImporteArticulo(112.3f);
		TL.setNombreArticulo("Item #1");
		TL.setPorcentajeDescuento(10f);
		TL.setPorcentajeIva(16f);
		TL.setPorcentajeRecargo(0f);
		TL.setTarifa("1");
		TL.setUsuarioCreacion("Usuario");
		// The tax entry carries tax code "1" with IVA percentage 0, while the line itself carries
		// 16.
		TIL = TL.AddImpuestoLinea();
		TIL.setPorcentajeIVA(0f);
		TIL.setImpuesto("1");
		
		TL = TicketActual.AddLineaTicket();
		TL.setTipo("1");
		TL.setCodigoArticulo("26");
		TL.setCodigoImpuesto("1");
		TL.setEstado("A");
		TL.setFechaCreacion(cCommon.getStringFromDate(new Date()));
		TL.setUnidades(12f);
		TL.setImporteArticulo(112.3f);
		TL.setNombreArticulo("Item #2");
		TL.setPorcentajeDescuento(10f);
		TL.setPorcentajeIva(16f);
		TL.setPorcentajeRecargo(0f);
		TL.setTarifa("1");
		TL.setUsuarioCreacion("Usuario");
		TIL = TL.AddImpuestoLinea();
		TIL.setPorcentajeIVA(0f);
		TIL.setImpuesto("1");
		
		
		// One ticket-level discount of 10, labelled with the localized discount prefix and "10%".
		sdTicketDto TD = TicketActual.AddLineaDto();
		TD.setDescuento("1");
		TD.setTipo("1");
		TD.setDescuento_Importe(10f);
		TD.setDescuento_Nombre(cCommon.getLanguageString(R.string.Dto_) + " 10%");
		TD.setDescuento_Percent(10f);
		
		
			
	}	
	
}
