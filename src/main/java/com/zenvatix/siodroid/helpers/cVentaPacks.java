/*
 * Runs a card for editing the contents of a pack line in a sale ticket. The pack's master line
 * (LineaActual) and its child lines of tipo "3" in TicketActual are copied into a scratch ticket,
 * TicketDummy, and the card shows and edits that copy, so TicketActual stays untouched until the
 * user accepts. ManuallyCreateComponents builds a product grid split into pack groups, a ticket
 * view and a key panel, and ViewInitialized then fills the scratch ticket; TicketActual and
 * LineaActual must both be set before either runs. Picking a product adds it to the scratch ticket
 * as a child of the master, and a ticket listener then marks the group complete and either moves
 * to the next group or calls Force_Method_Unbound_Ok once the whole pack is complete. On accept,
 * ProcesaGeneracion replaces the master's old children in TicketActual with the scratch children
 * and renumbers the lines that follow; on a confirmed cancel the scratch ticket is just dropped.
 */
package com.zenvatix.siodroid.helpers;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siobase.components.gsKeyboardPanelKey;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketInfoExtra;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.components.cBotoneraTicket;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.components.cVentaProductosAdapterItemSimple;
import com.zenvatix.siodroid.components.cVentaProductosPack;
import com.zenvatix.siodroid.components.dProductoLinea;

import java.util.ArrayList;

public class cVentaPacks extends gsGenericData {

    public ContentValues RESULTADO = null;
    /**
     * Ticket being edited; it must be assigned before the card's view is initialized, because
     * CreateTicketItems reads its lines and ProcesaGeneracion rewrites them on accept.
     */
    public sdTicket TicketActual;
    /**
     * Master line of the pack in TicketActual; its Linea number identifies the children
     * (PerteneceA equal to it and tipo "3"), and on accept it takes the scratch master's units and
     * completion flag.
     */
    public sdTicketLinea LineaActual;
    public String Master;

    private cTicketVista CTICKET;
    private LinearLayout venta_lyticket;
    private LinearLayout venta_lyactions;
    private cBotoneraTicket cMV;
    private cVentaProductosPack CPRODUCTOS;
    private dProductoLinea LPRODUCTO;
    /**
     * Scratch ticket, created once in the constructor: index 0 holds a copy of the master with
     * Linea 0 and PerteneceA -1, and the following entries copy the children with Linea 1, 2, 3
     * and so on.
     */
    public sdTicket TicketDummy;
    gsEditor jADFamilias;

    /**
     * Sets the card up as an unbound grid of 660 by 660 with empty help texts and routes the
     * accept and cancel buttons to TheCard_OnButtonClick. On screens over 8 inches the page is a
     * single non-scrolling layout; otherwise two layers are added so that ManuallyCreateComponents
     * can put the product panel on layer 0 and the ticket on layer 1 of a manual layout.
     */
    public cVentaPacks(Object theParent, Context theContext)
    {
        super(null);
        //Aquí siempre hay que rellenar la tabla (puede ser fisica o dummy)
        this.DataTable="tm_Familias";
        this.Claves.add("Codigo");
        context=theContext;
        this.setWindowParent(theParent);
        //Clase Grid
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        //Introducir el titulo
        this.setHelpCaption("");
        this.setHelpMessage("");
        this.setCardHeight(  660);
        this.setCardWidth(   660);
        //////////////////////////////////////////////////////////////////////////
        //Evento llamado al Aceptar/Cancelar. Devuelve el editor de acciones para
        //saber cual se ha pulsado
        //////////////////////////////////////////////////////////////////////////
        this.setOnUnboundExitListener(TheCard_OnButtonClick);

        if (pBasics.isPlus8Inch() ) {
            PageLayout= pEnum.pageLayout.Single_Not_Scroll;
        } else {
            AddLayer(false, -1, false);
            AddLayer(false, -1, false);
            PageLayout = pEnum.pageLayout.Manual;
        }

        this.TicketDummy = new sdTicket();
    }//EndMethod --> (Constructor)

    /**
     * The standard builder hooks below have no work to do here: the card body is built in
     * ManuallyCreateComponents and the edited lines live in TicketDummy.
     */
    @Override
    public void CreateToolBar(){

    }

    @Override
    public void CreateFooterBar(){

    }

    @Override
    public void CreateFields(){

    }

    @Override
    public void CreateDataConnection(){

    }

    @Override
    public void DataInitialized(){

    }

    @Override
    public void CreateActions(){

    }

    @Override
    public void CreateFilterBar(){

    }

    /**
     * CreateTicketItems shows the scratch ticket through CTICKET, which is only assigned in
     * ManuallyCreateComponents, so that method must have run before this one or ShowTicket fails
     * on a null view.
     */
    @Override
    public void ViewInitialized(){
        //Y Creo el ticket
        CreateTicketItems();
    }

    ///////////////////////////////////////////////////////////////
    //Evento llamado al Aceptar/Cancelar
    ///////////////////////////////////////////////////////////////
    protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new gsGenericData.OnUnboundExitListener(){
        // Returns true for any editor other than BTCANCEL. On BTOK the scratch ticket is written
        // back with ProcesaGeneracion before the handler is told about button 0 and the card
        // closes, so the handler already sees the updated TicketActual.
        public Boolean Listener(gsEditor TheEditor){
            Boolean toReturn = true;
            if (pBasics.isEquals(TheEditor.getEditorName(),"BTOK")){
                ProcesaGeneracion();
                OnSetValueButtonClick( 0,  null);
                BeforeClose();
                Close();
                TheCardUnbound.Dismiss();
            }

            // Cancel is confirmed first: false is returned here and the card is closed only inside
            // the dialog callback, which reports button 1 and then calls onWindowCloseListener
            // with false. Declining the dialog leaves the card open with the scratch edits intact.
            if (pBasics.isEquals(TheEditor.getEditorName(), "BTCANCEL")){
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string._Desea_descatar_los_cambios_realizados_en_el_pack_),
                        context,
                        new pQuestion.OnDialogResult() {
                            public void onResult(Object sender, pQuestion.DialogResult resultado) {
                                if (resultado == pQuestion.DialogResult.OK) {
                                    OnSetValueButtonClick(1, null);
                                    BeforeClose();
                                    Close();
                                    TheCardUnbound.Dismiss();

                                    if (onWindowCloseListener != null)
                                        onWindowCloseListener.Listener(false);
                                }
                            }
                        });
                toReturn = false;
            }
            return toReturn;
        }

    };//EndMethod --> TheCard_OnButtonClick

    //////////////////////////////////////////////////////////////////////////
    //Evento llamado para saber si se ha dado al si o al no desde la Card
    //////////////////////////////////////////////////////////////////////////

    public interface OnSetValueButtonClickDiferenciacionesHandler{
        /**
         * button_id is 0 for accept and 1 for a confirmed cancel; value_id is null in both calls
         * made by this class.
         */
        public boolean ValueButtonClick(Object sender, int button_id, ContentValues value_id);
    }
    public OnSetValueButtonClickDiferenciacionesHandler onSetValueButtonClickHandler;

    public void setOnSetValueButtonClickHandler(OnSetValueButtonClickDiferenciacionesHandler eventHandler){
        onSetValueButtonClickHandler=eventHandler;
    }

    /**
     * Forwards to the registered handler and returns its answer, or false when no handler is set.
     */
    protected boolean OnSetValueButtonClick(int button_id, ContentValues value_id){
        if (onSetValueButtonClickHandler!=null)
            return onSetValueButtonClickHandler.ValueButtonClick(this,button_id,value_id);
        return false;
    }//EndMethod OnSetValueButtonClick


    /**
     * Writes the scratch pack back into TicketActual in three steps whose order matters: remove
     * the master's old children, shift the numbers of later lines, then insert copies of the
     * scratch children right after the master and sort. Always returns true. Worked numbers:
     * master Linea 5 and a scratch ticket of master plus 3 children (size 4); the old children of
     * 5 are deleted, a line numbered 6 becomes 10, and the new children get 6, 7 and 8 with
     * PerteneceA 5.
     */
    protected Boolean ProcesaGeneracion(){
        Boolean ok = true;

        Boolean Hay = true;
        // Passes repeat until one finds no match, so if a deletion shifts later entries down and
        // the for loop skips a matching line, the next pass still catches it.
        while(Hay){
            Hay = false;
            synchronized (TicketActual.lineasLockObject) {
                for (int i = 0; i < TicketActual.GetLineasTicket().size(); i++) {
                    if (pBasics.isEquals(TicketActual.GetLineasTicket().get(i).getTipo(), "3") && TicketActual.GetLineasTicket().get(i).getPerteneceA() == LineaActual.getLinea()) {
                        TicketActual.DeleteLineaTicket(TicketActual.GetLineasTicket().get(i).getLinea());
                        Hay = true;
                    }

                }
            }
        }

        // Index 0 of the scratch ticket is the master copy made in CreateTicketItems; the scratch
        // ticket must not be empty here or get(0) throws.
        LineaActual.setUnidades(TicketDummy.GetLineasTicket().get(0).getUnidades());
        LineaActual.setIsPackComplete(TicketDummy.GetLineasTicket().get(0).getIsPackComplete());
        synchronized (TicketActual.lineasLockObject) {
            for (int i = 0; i < TicketActual.GetLineasTicket().size(); i++) {
                // Lines numbered after the master move up by the scratch size (master plus
                // children), which frees the numbers from master+1 onward for the inserted
                // children.
                if (TicketActual.GetLineasTicket().get(i).getLinea()>LineaActual.getLinea())
                    TicketActual.GetLineasTicket().get(i).setLinea(TicketActual.GetLineasTicket().get(i).getLinea()+TicketDummy.GetLineasTicket().size());
            }
        }

        synchronized (TicketDummy.lineasLockObject) {
            // Starts at 1 to skip the scratch master, which already exists in TicketActual as
            // LineaActual.
            for (int i = 1; i < TicketDummy.GetLineasTicket().size(); i++) {
                sdTicketLinea TL = TicketActual.AddLineaTicket();
                DuplicateLinea(TicketDummy.GetLineasTicket().get(i), TL);
                // Each child's number is the master's number plus its scratch index, so after
                // SortLineasTicket the children follow the master in scratch order.
                TL.setLinea(LineaActual.getLinea()+i);
                TL.setPerteneceA(LineaActual.getLinea());
            }
            TicketActual.SortLineasTicket();
        }

        TicketActual.doMessage();

        return ok;
    }

    ///////////////////////////////////////////////////////////////
    //Forma el valor para la DATA
    ///////////////////////////////////////////////////////////////
    protected void CreateTicketItems(){

        //Cargo el temporal con las lineas de la linea master
        TicketDummy.Freeze();

        // The master copy is added first so it sits at index 0 with Linea 0, and PerteneceA -1
        // gives it no parent; every other method in this class reads the master from index 0.
        sdTicketLinea LPrincipal = TicketDummy.AddLineaTicket();
        DuplicateLinea(LineaActual,LPrincipal);
        LPrincipal.setPerteneceA(-1);
        LPrincipal.setLinea(0);

        synchronized (TicketActual.lineasLockObject) {

            // Only lines of tipo "3" whose PerteneceA equals the master's Linea are copied, so
            // every other line of TicketActual, including the children of other packs, stays out
            // of the scratch ticket.
            for (sdTicketLinea TL : TicketActual.GetLineasTicket()) {
                //busco todos los que pertenezcan al linea de este
                if (TL.getPerteneceA() == LineaActual.getLinea() && pBasics.isEquals(TL.getTipo(), "3")) {
                    sdTicketLinea LPack = TicketDummy.AddLineaTicket();
                    DuplicateLinea(TL, LPack);
                    // Numbers each child by its position right after it is appended, giving 1, 2,
                    // 3 and so on behind the master at 0; PerteneceA then points at 0, the scratch
                    // master's number.
                    LPack.setLinea(TicketDummy.GetLineasTicket().size()-1);
                    LPack.setPerteneceA(LPrincipal.getLinea());
                }
            }//FinBucle lineas de grupo

        }//synchronized

        TicketDummy.Initialize();
        TicketDummy.UnFreeze();

        // The ticket view shows and edits the scratch ticket, so nothing the user does reaches
        // TicketActual before accept.
        CTICKET.ShowTicket(TicketDummy);

        // Only the phone layout creates LPRODUCTO, so only there is the quantity panel bound to
        // the scratch ticket; the null check covers the other layout.
        if (!pBasics.isPlus8Inch()){
            if (LPRODUCTO != null) LPRODUCTO.setTicket(TicketDummy);
        }

    }//EndMethod --> CreateTicketItems


    /**
     * Copies the article, tax, price, units, discount, state, pack and kitchen fields from Origen
     * to Destino between Freeze and UnFreeze. Linea and PerteneceA are not copied; every caller
     * sets them afterwards, because the numbering differs between TicketActual and the scratch
     * ticket.
     */
    protected void DuplicateLinea(sdTicketLinea Origen,sdTicketLinea Destino){

        Destino.Freeze();
        Destino.setCodigoArticulo(Origen.getCodigoArticulo());
        Destino.setCodigoImpuesto(Origen.getCodigoImpuesto());
        Destino.setEstado(Origen.getEstado());
        Destino.setFechaCreacion(Origen.getFechaCreacion());
        Destino.setImagenArticulo(Origen.getImagenArticulo());
        Destino.setUnidades(Origen.getUnidades());
        Destino.setImporteArticulo(Origen.getImporteArticulo());
        Destino.setNombreArticulo(Origen.getNombreArticulo());
        Destino.setNombre(Origen.getNombre());
        Destino.setPorcentajeDescuento(Origen.getPorcentajeDescuento());
        Destino.setPorcentajeIva(Origen.getPorcentajeIva());
        Destino.setPorcentajeRecargo(Origen.getPorcentajeRecargo());
        Destino.setTarifa(Origen.getTarifa());
        Destino.setUsuarioCreacion(Origen.getUsuarioCreacion());
        Destino.setTipo(Origen.getTipo());
        Destino.setSuplementos(Origen.getSuplementos());
        Destino.setInvitacion(Origen.getInvitacion());
        Destino.setModificadores(Origen.getModificadores());
        Destino.setGrupoPack(Origen.getGrupoPack());
        Destino.setGrupoPackNombre(Origen.getGrupoPackNombre());
        Destino.setTipoPack(Origen.getTipoPack());
        Destino.setIsPackComplete(Origen.getIsPackComplete());
        Destino.setUnidadesCocina(Origen.getUnidadesCocina());
        Destino.setTextoCocina(Origen.getTextoCocina());
        Destino.UnFreeze();

    }


    //////////////////////////////////////////////////////////////////////////
    //Evento que crea los componentes
    //////////////////////////////////////////////////////////////////////////
    @Override
    public void ManuallyCreateComponents(){

        // Two layouts: on screens over 8 inches the products and the ticket sit side by side in
        // one body component; otherwise they are stacked on the two layers added in the
        // constructor. Both branches must assign CPRODUCTOS and CTICKET, which the shared code
        // after the branches and the event handlers use.
        if (pBasics.isPlus8Inch() ) {

            LinearLayout LLFull = new LinearLayout(context);

            LinearLayout.LayoutParams LPFull;
            LPFull = new LinearLayout.LayoutParams(  LinearLayout.LayoutParams.MATCH_PARENT ,  LinearLayout.LayoutParams.MATCH_PARENT  );

            LLFull.setLayoutParams(LPFull);
            LLFull.setOrientation(LinearLayout.HORIZONTAL);

            // With a weight sum of 10, the weights 6 and 4 below give the product grid 60% of the
            // width and the ticket 40%.
            LLFull.setWeightSum(10);

            TheCardUnbound.AddBodyComponent(LLFull,0);

            //////////////////////////////////////////////////////
            //Izquierda
            //////////////////////////////////////////////////////
            LinearLayout LLPro = new LinearLayout(context);
            LinearLayout.LayoutParams LPPro;
            LPPro = new LinearLayout.LayoutParams(  0,LinearLayout.LayoutParams.MATCH_PARENT  );
            LPPro.weight=6;
            LLPro.setLayoutParams(LPPro);
            LLPro.setOrientation(LinearLayout.VERTICAL);

            //////////////////////////////////////////////////////
            //Derecha
            //////////////////////////////////////////////////////
            LinearLayout LLTik = new LinearLayout(context);
            LinearLayout.LayoutParams LPTik;
            LPTik = new LinearLayout.LayoutParams(  0,LinearLayout.LayoutParams.MATCH_PARENT  );
            LPTik.weight=4;
            LLTik.setLayoutParams(LPTik);
            LLTik.setPadding(8,0,0,0);
            LLTik.setOrientation(LinearLayout.VERTICAL);

            LLFull.addView(LLPro);
            LLFull.addView(LLTik);

            CPRODUCTOS = new cVentaProductosPack(context);
            CPRODUCTOS.setRequestForUpgradeProductUnits (new cVentaProductosPack.IRequestForUpgradeProductUnits(){
                public void Request(){
                    InitializeEstadoProductos();
                }//EndMethod Request
            });
            CPRODUCTOS.setImagesVisibility(true);
            // The grid gets the master's article code, so LineaActual must already be set when
            // this method runs.
            CPRODUCTOS.ARTICULO = LineaActual.getCodigoArticulo();
            // context must be an Activity because of this cast.
            CPRODUCTOS.CreateVisualComponent(LLPro, (Activity) context);
            CPRODUCTOS.setOnProductoListener(new cVentaProductosPack.OnProductoListener() {
                @Override
                public void onFamiliaSelect(String codigofamilia) {

                }

                @Override
                public void onArticuloSelect(String codigoarticulo) {

                    // Each product pick adds one unit and passes no name.
                    AddProductoPackGeneric(codigoarticulo, Float.valueOf((float) 1.0), null);

                }
            });

            ////////////////////////////////////
            //Montaje ticket y teclas
            ////////////////////////////////////
            venta_lyticket = new LinearLayout(context);

            LinearLayout.LayoutParams venta_lyticket_params;
            venta_lyticket_params = new LinearLayout.LayoutParams(  LinearLayout.LayoutParams.MATCH_PARENT ,  LinearLayout.LayoutParams.MATCH_PARENT  );
            venta_lyticket.setLayoutParams(venta_lyticket_params);
            venta_lyticket.setPadding(0, 0, 0, 0);
            venta_lyticket.setOrientation(LinearLayout.VERTICAL);

            venta_lyactions = new LinearLayout(context);

            LinearLayout.LayoutParams venta_lyactions_params;
            venta_lyactions_params = new LinearLayout.LayoutParams(  LinearLayout.LayoutParams.MATCH_PARENT ,  LinearLayout.LayoutParams.MATCH_PARENT  );
            venta_lyactions.setLayoutParams(venta_lyactions_params);
            venta_lyactions.setPadding(0, 0, 0, 0);
            venta_lyactions.setOrientation(LinearLayout.VERTICAL);

            LLTik.addView(venta_lyticket);
            LLTik.addView(venta_lyactions);
            CTICKET = new cTicketVista(context);

            // Ticket lines stay editable while the header is read-only, and IsPack puts the view
            // in pack mode.
            CTICKET.ReadOnly = false;
            CTICKET.CabeceraReadOnly = true;

            CTICKET.IsPack = true;

            CTICKET.CreateVisualComponent(venta_lyticket);


            CTICKET.setOnTicketListener(new cTicketVista.OnTicketListener() {

                public void onJornadaClosed() {
                }
                // Reading, changing or discarding a line of the shown ticket refreshes both the
                // group completion marks and the unit counts on the product grid.
                public void onTicketReaded(sdTicket elemento) {
                    InitializeEstadoGrupos();
                    InitializeEstadoProductos();
                }

                public void onTicketChanged(sdTicket elemento) {
                    InitializeEstadoGrupos();
                    InitializeEstadoProductos();
                }

                public void onTicketSaved() {
                }

                public boolean onLineClicked(sdTicketLinea elemento) {
                    return false;
                }

                public boolean onCabeceraClicked() {
                    return false;
                }

            });

            CTICKET.setOnLineaDescartadaListener(new cTicketVista.OnLineaDescartadaListener() {
                public void LineaDescartada(sdTicketLinea Linea){
                    InitializeEstadoGrupos();
                    InitializeEstadoProductos();
                }//EndMethod LineaDescartada
            });

        } else {
            ////////////////////////////////////////////////
            //Versión mobiles y 7-8 pulgadas
            ////////////////////////////////////////////////
            LinearLayout LLFull = new LinearLayout(context);

            LinearLayout.LayoutParams LPFull;
            LPFull = new LinearLayout.LayoutParams(  LinearLayout.LayoutParams.MATCH_PARENT ,  LinearLayout.LayoutParams.MATCH_PARENT  );

            LLFull.setLayoutParams(LPFull);
            LLFull.setOrientation(LinearLayout.VERTICAL);

            LLFull.setWeightSum(10);

            //////////////////////////////////////////////////////
            //Arriba
            //////////////////////////////////////////////////////
            LinearLayout LLPro = new LinearLayout(context);
            LinearLayout.LayoutParams LPPro;
            LPPro = new LinearLayout.LayoutParams(  LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT   );
            LLPro.setLayoutParams(LPPro);
            LLPro.setOrientation(LinearLayout.VERTICAL);


            //////////////////////////////////////////////////////
            //Abajo
            //////////////////////////////////////////////////////
            LinearLayout LLTik = new LinearLayout(context);
            LinearLayout.LayoutParams LPTik;
            LPTik = new LinearLayout.LayoutParams(  LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT );
            LLTik.setLayoutParams(LPTik);
            LLTik.setOrientation(LinearLayout.VERTICAL);

            ////////////////////////////////////
            //Montaje ticket y teclas
            ////////////////////////////////////
            venta_lyticket = new LinearLayout(context);

            LinearLayout.LayoutParams venta_lyticket_params;
            venta_lyticket_params = new LinearLayout.LayoutParams(  LinearLayout.LayoutParams.MATCH_PARENT ,  LinearLayout.LayoutParams.MATCH_PARENT  );
            venta_lyticket.setLayoutParams(venta_lyticket_params);
            venta_lyticket.setPadding(0, 0, 0, 0);
            venta_lyticket.setOrientation(LinearLayout.VERTICAL);

            venta_lyactions = new LinearLayout(context);

            LinearLayout.LayoutParams venta_lyactions_params;
            venta_lyactions_params = new LinearLayout.LayoutParams(  LinearLayout.LayoutParams.MATCH_PARENT ,  LinearLayout.LayoutParams.MATCH_PARENT  );
            venta_lyactions.setLayoutParams(venta_lyactions_params);
            venta_lyactions.setPadding(0, 0, 0, 0);
            venta_lyactions.setOrientation(LinearLayout.VERTICAL);

            LLTik.addView(venta_lyticket);
            LLTik.addView(venta_lyactions);

            // Products go on layer 0 and the ticket on layer 1, the two layers the constructor
            // added for this layout.
            TheCardUnbound.AddBodyComponent(LLPro,0);
            TheCardUnbound.AddBodyComponent(LLTik,1);


            ////////////////////////////////////
            //Panel de cantidades
            ////////////////////////////////////
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The inflated products layout supplies both the quantity panel (productos_linea) and
            // the container for the grid (productos_grid).
            RelativeLayout RL = (RelativeLayout) inflater.inflate(R.layout.productos,LLPro, false);
            LLPro.addView(RL);
            LPRODUCTO = new dProductoLinea(context, (RelativeLayout) RL.findViewById(R.id.productos_linea));
            LPRODUCTO.Initialize();

            CPRODUCTOS = new cVentaProductosPack(context);
            CPRODUCTOS.setRequestForUpgradeProductUnits (new cVentaProductosPack.IRequestForUpgradeProductUnits(){
                public void Request(){
                    InitializeEstadoProductos();
                }//EndMethod Request
            });
            // Only this layout gives the grid a way to ask whether a group is complete; it answers
            // false while the view has no ticket yet.
            CPRODUCTOS.setRequestForUpgradeCompletedFamilia (new cVentaProductosPack.IRequestForUpgradeCompletedFamilia(){
                public boolean Request(String PADRE){
                    if (CTICKET.TICKET != null && TicketDummy != null && TicketDummy.GetLineasTicket().get(0) != null)
                        return cTicket.IsPackGroupComplete(CTICKET.TICKET,TicketDummy.GetLineasTicket().get(0),PADRE);
                    else
                        return false;
                }//EndMethod Request
            });
            CPRODUCTOS.ARTICULO = LineaActual.getCodigoArticulo();
            CPRODUCTOS.SetTicket(null);
            CPRODUCTOS.CreateVisualComponent((LinearLayout) RL.findViewById(R.id.productos_grid), (Activity) context);
            CPRODUCTOS.setOnProductoListener(new cVentaProductosPack.OnProductoListener() {
                @Override
                public void onFamiliaSelect(String codigofamilia) {

                }

                @Override
                public void onArticuloSelect(String codigoarticulo) {

                    AddProductoPackGeneric(codigoarticulo, Float.valueOf((float) 1.0), null);

                }
            });



            CTICKET = new cTicketVista(context);

            CTICKET.ReadOnly = false;
            CTICKET.CabeceraReadOnly = true;

            CTICKET.IsPack = true;

            CTICKET.CreateVisualComponent(venta_lyticket);


            CTICKET.setOnTicketListener(new cTicketVista.OnTicketListener() {

                public void onJornadaClosed() {
                }
                public void onTicketReaded(sdTicket elemento) {
                    InitializeEstadoGrupos();
                    InitializeEstadoProductos();
                }

                public void onTicketChanged(sdTicket elemento) {
                    InitializeEstadoGrupos();
                    InitializeEstadoProductos();
                }

                public void onTicketSaved() {
                }

                public boolean onLineClicked(sdTicketLinea elemento) {
                    return false;
                }

                public boolean onCabeceraClicked() {
                    return false;
                }

            });

            CTICKET.setOnLineaDescartadaListener(new cTicketVista.OnLineaDescartadaListener() {
                public void LineaDescartada(sdTicketLinea Linea){
                    InitializeEstadoGrupos();
                    InitializeEstadoProductos();
                }//EndMethod LineaDescartada
            });



            ///////////////////////////////////////////////
            //Para que interactuen ticket y linea de producto
            ///////////////////////////////////////////////
            CTICKET.PRODUCTOLINEA = LPRODUCTO;
            ///////////////////////////////////////////////

        }

        // The key panel is shared by both layouts and goes under the ticket in venta_lyactions.
        cMV = new cBotoneraTicket(context, "VENTA", true);
        cMV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        cMV.isMaxi = false;

        cMV.setOnKeyboardPanelListener(new gsKeyboardPanel.OnKeyboardPanelListener() {

            public void onKeyPress(String textointroducido, gsKeyboardPanelKey keypulsada) {

                Log.v("cBotoneraTicket", "TECLA PULSADA id " + this);

                cCommon.ClearSIOTOAST();

                if (keypulsada != null) {
                    if (keypulsada.getButtonKind() == gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom) {

                        // The custom keys Park1 and Park2 both clear the header highlight and
                        // return the panel to the "none" page; other keys do nothing here.
                        if (pBasics.isEquals(keypulsada.getCode(),"Park1")) {
                            if (CTICKET != null) CTICKET.unRemarkCabecera();
                            cMV.setPage("none");
                        }
                        if (pBasics.isEquals(keypulsada.getCode(),"Park2")) {
                            if (CTICKET != null) CTICKET.unRemarkCabecera();
                            cMV.setPage("none");
                        }

                    } //if (keypulsada.getButtonKind() == gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom)

                }//if (keypulsada != null)


            }

            public void onPageSelected(String oldpage, String page) {

                // Switching to any page other than "header" clears the header highlight.
                if (!pBasics.isEquals("header",page))
                    if (CTICKET != null) {
                        CTICKET.unRemarkCabecera();
                    }

            }

        });

        // The key panel is built one second later on the main thread rather than now;
        // getWindowParent must be an AppCompatActivity for the cast, and CTICKET receives the
        // panel only once it exists.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                //Create the KEY PANEL
                cMV.CreateVisualComponent(venta_lyactions, (AppCompatActivity) getWindowParent(), "none", venta_lyticket);

                if (CTICKET != null) CTICKET.setBotonera(cMV);
            }
        }, 1000);


        ///////////////////////////////////////////////
        //Se autoselecciona el primer grupo
        ///////////////////////////////////////////////
        try {
            // Selects the first group at start; any exception is ignored so the card still opens.
            CPRODUCTOS.ExecuteGrupoSeleccion(0);
        }catch (Exception ex){};

    }//EndMethod ManuallyCreateComponents


    /**
     * Marks each group of the grid complete or incomplete by checking the shown ticket against the
     * scratch master at index 0; needs CTICKET, CPRODUCTOS and a non-empty scratch ticket.
     */
    protected void InitializeEstadoGrupos(){

        for (String GR: CPRODUCTOS.GetAllGrupos()) {

            if (cTicket.IsPackGroupComplete(CTICKET.TICKET,TicketDummy.GetLineasTicket().get(0),GR)) {
                CPRODUCTOS.setFamiliaCompleted(GR);
            } else {
                CPRODUCTOS.setFamiliaIncompleted(GR);
            }

        }

    }

    /**
     * Sets on each product of the current group the total units of matching lines in the shown
     * ticket: lines whose PerteneceA equals the scratch master's Linea, whose Estado is "A" and
     * whose article code equals the product's. For example, two such lines of the same article
     * with 1 and 2 units give 3, and a product with no match gets 0. Does nothing while the view
     * has no ticket or the group list is null.
     */
    protected void InitializeEstadoProductos(){

        if (CTICKET.TICKET != null) {

            ArrayList<cVentaProductosAdapterItemSimple> AISL = CPRODUCTOS.GetAllProductsInCurrentGroup();

            if (AISL != null) {

                for (cVentaProductosAdapterItemSimple AIS : AISL) {

                    double units = 0;

                    // The lines are read under the ticket's lock, as everywhere else in this
                    // class.
                    synchronized (CTICKET.TICKET.lineasLockObject) {

                        for (sdTicketLinea TL : CTICKET.TICKET.GetLineasTicket()) {

                            if (TicketDummy.GetLineasTicket().get(0).getLinea().equals(TL.getPerteneceA()) && "A".equals(TL.getEstado()) && pBasics.isEquals(TL.getCodigoArticulo(), AIS.getCodigo())) {

                                units = units + TL.getUnidades();

                            }

                        }//Fin bucle lineas

                    } // synchronized

                    AIS.setUnidades(units);

                } //Bucle sobre todos los AIS

            }//if (AISL != null)

        }//if (CTICKET.TICKET != null)

    }


    /**
     * Adds one product to the shown ticket as a pack child, tagged through IPC with the grid's
     * current group, its name, the scratch master and the master's pack code. A ticket listener is
     * attached before AddProductoGeneric runs, so it is in place for any line that call adds. Does
     * nothing when CTICKET is null.
     */
    protected void AddProductoPackGeneric(String producto, Float unidades, String nombre) {

        if (CTICKET != null) {

            final cTicketVista.InfoPackChildren IPC =  CTICKET.new InfoPackChildren();

            IPC.grupopack = CPRODUCTOS.GRUPO;
            IPC.grupopacknombre = CPRODUCTOS.NOMBREGRUPO;
            IPC.lineamaster = TicketDummy.GetLineasTicket().get(0);
            IPC.codigopack = TicketDummy.GetLineasTicket().get(0).getTipoPack();

            // The listener left from an earlier pick is removed so that only one is attached at a
            // time; an error while removing it is ignored.
            try{
                if (LListener != null) CTICKET.TICKET.removeOnTicketListener(LListener);
            }catch (Exception ex){}

            LListener = new sdTicket.OnTicketListener() {

                public void onTicketChanged(sdTicket elemento) {
                }

                // Nothing happens until the current group is complete. Then the group is marked
                // complete, and either the whole pack is complete, in which case the master is
                // flagged and Force_Method_Unbound_Ok is called, or the grid moves on to the next
                // group. In both cases the listener detaches itself; while the group is still open
                // it stays attached until the next pick replaces it.
                public void onLineaAdded(sdTicketLinea Linea) {
                    if (cTicket.IsPackGroupComplete(CTICKET.TICKET, IPC.lineamaster, IPC.grupopack)) {

                        CPRODUCTOS.setFamiliaCompleted();

                        if (cTicket.IsPackComplete(CTICKET.TICKET,IPC.lineamaster)) {
                            CTICKET.TICKET.removeOnTicketListener(this);
                            TicketDummy.GetLineasTicket().get(0).setIsPackComplete(true);
                            Force_Method_Unbound_Ok("main");
                        } else {
                            CPRODUCTOS.NextGrupo();
                            CTICKET.TICKET.removeOnTicketListener(this);
                        }

                    }//if (cTicket.IsPackGroupComplete(CTICKET.TICKET,IPC.lineamaster,IPC.grupopack))
                }

                public void onCobroAdded(sdTicketPago Linea) {
                }

                public void onInfoExtraAdded(sdTicketInfoExtra Linea) {
                }
            };

            CTICKET.TICKET.addOnTicketListener(LListener);

            // The article passed along is built from the product code by
            // cPersistArticulos.generateArticulo.
            CTICKET.AddProductoGeneric(producto, unidades, nombre, IPC, null, cPersistArticulos.generateArticulo(producto));

        }//Fin de CTICKET != null


    }//Fin de AddProductoPackGeneric

    /**
     * Ticket listener attached by the latest AddProductoPackGeneric call, kept so that the next
     * call can detach it.
     */
    sdTicket.OnTicketListener LListener;



}//EndMethod --> (END CLASS)
