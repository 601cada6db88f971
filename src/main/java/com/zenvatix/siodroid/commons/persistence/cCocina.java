/*
 * Builds kitchen order receipts from the quantity changes on a ticket's lines and sends them to up
 * to six kitchen printers. Each line's change is the difference between its current units and the
 * units already sent (UnidadesCocina). The change is routed by the article's production group to a
 * bitmask of printer slots, either grouped into one receipt per group and printer or split into
 * one receipt per unit. The receipts are built while holding the ticket's line lock, then printed
 * in a task posted to the main looper. When every printer attempt succeeds, ConcileTicket sets
 * UnidadesCocina to the current units, so the next call sends only new changes.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.structs.CocinaData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class cCocina
{

  /**
   * Shared across calls: PrintTicketCocina clears it at the start and CreateCocinaTicket sets it,
   * so the kitchen code is replaced at most once per run unless the stored code is zero.
   */
  static boolean NEW_CODE_ASIGNED = false;

  /**
   * Records the units just sent to the kitchen by copying each line's units into UnidadesCocina.
   * Deleted lines, or every line on a deleted ticket, get zero. PrintTicketCocina diffs against
   * this value on its next call.
   */
  public static void ConcileTicket(sdTicket ticket)
  {
    // The frozen state is remembered so the method unfreezes only a ticket it froze itself; a
    // caller that already froze the ticket keeps it frozen.
    boolean IsF = ticket.IsFreezed;
    if (!IsF)
    {
      ticket.Freeze();
    }
    // Holds the same lock PrintTicketCocina uses while it reads the lines, so the baseline is not
    // written while receipts are being built.
    synchronized (ticket.lineasLockObject) {
        for(sdTicketLinea TL : ticket.GetLineasTicket())
        {
          TL.Freeze();
          // A line counts as deleted when either its own state or the ticket header state is "D".
          if ((("D".equals(TL.getEstado())) || ("D".equals(ticket.GetCabecera().getEstado()))))
          {
            TL.setUnidadesCocina(0f);
          }
          else
          {
            // A line with 3 units gets UnidadesCocina 3, so adding one more unit later makes the
            // next print send a difference of 1.
            TL.setUnidadesCocina(TL.getUnidades());
          }
          TL.UnFreezeNoMessage();
        }
    }
    // UnFreezeNoRecalc is used here, so unfreezing does not trigger a ticket recalculation.
    if (!IsF)
    {
      ticket.UnFreezeNoRecalc();
    }
  }

  /**
   * Sets UnidadesCocina to zero on every line, deleted or not. The next PrintTicketCocina then
   * sends the full units of each non-deleted line, while deleted lines produce nothing because
   * their difference is zero.
   */
  public static void ResetTicket(sdTicket ticket)
  {
    boolean IsF = ticket.IsFreezed;
    if (!IsF)
    {
      ticket.Freeze();
    }
    // The lock is held across the loop so that no receipt build sees a mix of reset and unreset
    // lines.
    synchronized (ticket.lineasLockObject){
      for(sdTicketLinea TL : ticket.GetLineasTicket())
      {
        TL.Freeze();
        if ((("D".equals(TL.getEstado())) || ("D".equals(ticket.GetCabecera().getEstado()))))
        {
          TL.setUnidadesCocina(0f);
        }
        else
        {
          TL.setUnidadesCocina(0f);
        }
        TL.UnFreezeNoMessage();
      }
    }
    if (!IsF)
    {
      ticket.UnFreezeNoRecalc();
    }
  }

  /**
   * Uses the printer language held in cCore.LanguageIdPrinter; an explicit IDIOMA of -1 makes
   * CreateCocinaTicket use the default master language string.
   */
  public static void PrintTicketCocina(sdTicket ticket, Boolean CutPaper) throws IOException{
    PrintTicketCocina(ticket,CutPaper, cCore.LanguageIdPrinter);
  }

  /**
   * One receipt bound to one printer slot and one production group. It pairs the receipt data with
   * the TemplateManager that renders it. Grouped instances are shared per (group, printer) pair,
   * while per-unit instances are created fresh for each unit.
   */
  public static class PrintIndividual{
    /**
     * Printer slot index 0 to 5. It matches the bit position used in the routing mask and the CO1
     * to CO6 device order.
     */
    int num_printer;
    /**
     * Production group code. It is used both to match grouped receipts and to choose between the
     * normal and large template.
     */
    String grupo_produccion;
    com.zenvatix.siobase.components.printerlib.TemplateManager templateManager;
    /**
     * Receipt fields and legs handed to the printer engine. Legs are added after construction by
     * PrintTicketCocina.
     */
    com.zenvatix.siodroid.commons.structs.CocinaData receipt_cocina;

    /**
     * Sets up the template manager's character table and builds the receipt header. Calling this
     * can draw a new kitchen code through CreateCocinaTicket, so constructing receipts has a side
     * effect on the ticket.
     */
    public PrintIndividual(Boolean CutPaper, int IDIOMA, gsDevicePRT DevicePRT_TMP, int prtnum,String grupoproduccion,sdTicket ticket)
    {
      num_printer = prtnum;
      grupo_produccion = grupoproduccion;
      templateManager = new com.zenvatix.siobase.components.printerlib.TemplateManager();
      templateManager.PrintLanguage = IDIOMA;
      try {
        // A slot with no loaded device falls back to the bundled international character asset.
        // The print phase calls Init again with the real device's command characters before
        // printing.
        if(DevicePRT_TMP == null)
          templateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
        else
          templateManager.Init(cCore.context.getAssets().open(DevicePRT_TMP.Get_Command_Characters()));
      } catch (IOException e){}

      // The header is built per receipt, so the date, time and preparation-station name reflect
      // this group at the moment the receipt is created.
      this.receipt_cocina = cCocina.CreateCocinaTicket(ticket,grupoproduccion,IDIOMA);
      // The template reads the "Yes"/"No" string rather than a boolean.
      if (CutPaper)
      {
        this.receipt_cocina.cortar_papel = "Yes";
      }
      else
      {
        this.receipt_cocina.cortar_papel = "No";
      }
    }

    /**
     * Selects the template: Normal uses Cocina.xml and Large uses CocinaLarge.xml.
     */
    public enum TipoImpresionEnum{
      Normal,Large
    };

    /**
     * Looks up the production group record by code. A missing record, an empty TipoImpresion or
     * the value "D" give Normal, and any other non-empty value gives Large.
     */
    public TipoImpresionEnum GetTipoImpresion(){
      ContentValues CV = cTicket.GetGrupoProduccionByCodigo(this.grupo_produccion);
      if(CV!=null){
        // An empty or null setting is treated like "D", so unconfigured groups print with the
        // normal template.
        if(!pBasics.isNotNullAndEmpty(CV.getAsString("TipoImpresion")))
          return TipoImpresionEnum.Normal;
        if(pBasics.isEquals("D",CV.getAsString("TipoImpresion")))
          return TipoImpresionEnum.Normal;
        else
          return  TipoImpresionEnum.Large;
      }
      else
        return TipoImpresionEnum.Normal;
    }
  }

  /**
   * Returns the grouped receipt for the given group and printer slot, creating and registering one
   * if none exists. A new entry is added only when no entry matches, so the list holds at most one
   * receipt per (group, slot) pair and later legs for that pair accumulate on it.
   */
  private static PrintIndividual GetPrintAgrupado(ArrayList<PrintIndividual> PrintAgrupados, Boolean CutPaper, int IDIOMA, gsDevicePRT DevicePRT_TMP, int prtnum,String grupoproduccion,sdTicket ticket){
    PrintIndividual PI = null;
    for(PrintIndividual pi : PrintAgrupados){
      // Both the group code and the slot must match. The same group sent to two printers therefore
      // gets two separate receipts.
      if(pBasics.isEquals(pi.grupo_produccion,grupoproduccion) && pi.num_printer==prtnum){
        PI=pi;
      }
    }

    // The device, language and cut-paper arguments matter only on creation; an existing receipt
    // keeps the values it was built with.
    if(PI==null){
      PI=new PrintIndividual(CutPaper,IDIOMA,DevicePRT_TMP,prtnum,grupoproduccion,ticket);
      PrintAgrupados.add(PI);
    }

    return  PI;
  }

  /**
   * Fills the unit display fields of a leg from its article's unit type: two complementary Yes/No
   * flags for decimals and the unit literal. A null leg is left untouched.
   */
  private static void FillProductLine(com.zenvatix.siodroid.commons.structs.CocinaData.CocinaLegData LegC)
  {
    if (LegC != null)
    {
      String codigounidades = cTicket.GetTipoUnidadesArticulo(LegC.Codigo_Articulo);
      // Exactly one of the two flags is "Yes", so the template can branch on either of them.
      if (cCodigoUnidadesLiteral.getHasDecimals(codigounidades))
      {
        LegC.ISWITHDECIMALS = "Yes";
        LegC.ISWITHOUTDECIMALS = "No";
      }
      else
      {
        LegC.ISWITHDECIMALS = "No";
        LegC.ISWITHOUTDECIMALS = "Yes";
      }
      LegC.TextoUnidades = cCodigoUnidadesLiteral.getLiteral(codigounidades);
    }
  }

  /**
   * Diffs each line against UnidadesCocina, routes the change to printer slots and builds the
   * receipts under the line lock. It then posts the printing and the reconciliation to the main
   * looper and returns before anything is printed. Lines of type "2" are printed only through
   * their child lines of type "3", each child preceded by the parent as a header. Lines of any
   * other type, except "3", print on their own. Lines of type "3" are never printed by the outer
   * loop.
   */
  public static void PrintTicketCocina(sdTicket ticket, Boolean CutPaper, int IDIOMA) throws IOException
  {
    // Cleared first so that the first receipt created in this run replaces the ticket's kitchen
    // code.
    NEW_CODE_ASIGNED = false;
    Log.d("cCocina","PrintTicketCocina STARTED");

    // The two lists hold receipts built in separate modes: grouped receipts collect many legs per
    // (group, slot) pair, and individual receipts each carry a single unit.
    ArrayList<PrintIndividual> PrintIndividuals = new ArrayList<PrintIndividual>();
    final ArrayList<PrintIndividual> PrintAgrupados = new ArrayList<PrintIndividual>();
    // Devices are loaded here only to choose the character table while receipts are built. The
    // print task loads them again when it runs.
    final gsDevicePRT[] devicelist = new gsDevicePRT[6];

    int i = 0;
    // Slots 0 to 5 correspond to CO1 to CO6 and to mask bits 1, 2, 4, 8, 16 and 32.
    for (i = 0; i <= 5; i++)
    {
      gsDevicePRT DevicePRT_TMP = null;
      switch (i)
      {
        case 0:
          DevicePRT_TMP = dDevices.LoadDeviceCO1();
          break;
        case 1:
          DevicePRT_TMP = dDevices.LoadDeviceCO2();
          break;
        case 2:
          DevicePRT_TMP = dDevices.LoadDeviceCO3();
          break;
        case 3:
          DevicePRT_TMP = dDevices.LoadDeviceCO4();
          break;
        case 4:
          DevicePRT_TMP = dDevices.LoadDeviceCO5();
          break;
        case 5:
          DevicePRT_TMP = dDevices.LoadDeviceCO6();
          break;
      }
      // A slot may be null; its receipts are still built but are skipped in the print phase.
      devicelist[i] = DevicePRT_TMP;
    }

    // Used only as the enclosing instance for creating inner leg, supplement and modifier objects.
    // Those legs are added to the per-printer receipts, and this object itself is not passed to
    // the printer.
    com.zenvatix.siodroid.commons.structs.CocinaData COCINADATA = new com.zenvatix.siodroid.commons.structs.CocinaData();
    Log.d("cCocina","Before lineasLockObject");
    // The lock is held for the whole build and released before the print task is posted, so
    // printing does not block line edits.
    synchronized (ticket.lineasLockObject) {
      Log.d("cCocina","After lineasLockObject");
      for (sdTicketLinea TL : ticket.GetLineasTicket()) {
        Log.d("cCocina","Procesando línea ... " + TL.getNombreArticulo());
        // Type "2" lines act as headers for their child lines. The header is emitted only when at
        // least one child has a nonzero change of its own.
        if (pBasics.isEquals(TL.getTipo(), "2")) {
          Boolean IsDelete = false;
          Float Unidades = 0f;
          // For a deleted line or ticket, whatever was sent before is sent again as a deletion.
          // For example, UnidadesCocina 2 yields Unidades 2 with IsDelete true, and UnidadesCocina
          // 0 yields nothing.
          if (pBasics.isEquals(TL.getEstado(), "D") || pBasics.isEquals(ticket.GetCabecera().getEstado(), "D")) {
            if (TL.getUnidadesCocina().floatValue() != 0) {
              IsDelete = true;
              Unidades = Math.abs(TL.getUnidadesCocina().floatValue());
            } else {
              Unidades = 0f;
            }
          } else {
            // Units 3 against 1 already sent gives 2 new units. Units 1 against 3 sent gives 2
            // units marked for deletion. Equal values leave Unidades at 0, and the line is
            // skipped.
            if (TL.getUnidades() > TL.getUnidadesCocina()) {
              IsDelete = false;
              Unidades = TL.getUnidades() - TL.getUnidadesCocina();
            }
            if (TL.getUnidades() < TL.getUnidadesCocina()) {
              IsDelete = true;
              Unidades = TL.getUnidadesCocina() - TL.getUnidades();
            }
          }
          // A parent whose own units did not change is skipped entirely, even if its children
          // changed.
          if (Unidades.floatValue() != 0) {
            // Tracks, per printer slot, whether this parent's header leg has already been added.
            // This keeps several children routed to the same slot from repeating the header.
            boolean[] SENDED = new boolean[6];
            for (int ii = 0; ii < 6; ii++) {
              SENDED[ii] = false;
            }
            // Scans every line again to find children. Cost grows with the square of the line
            // count.
            for (sdTicketLinea TL1 : ticket.GetLineasTicket()) {
              // A child is a type "3" line whose getPerteneceA equals the parent's line number.
              if (pBasics.isEquals(TL1.getTipo(), "3") && TL1.getPerteneceA() == TL.getLinea()) {
                Boolean IsDeleteC = false;
                Float UnidadesC = 0f;
                // The child's change uses the same rules as the parent: a deletion resends the
                // absolute sent units, and otherwise the difference is taken in either direction.
                if (pBasics.isEquals(TL1.getEstado(), "D") || pBasics.isEquals(ticket.GetCabecera().getEstado(), "D")) {
                  if (TL1.getUnidadesCocina().floatValue() != 0) {
                    IsDeleteC = true;
                    UnidadesC = Math.abs(TL1.getUnidadesCocina().floatValue());
                  } else {
                    UnidadesC = 0f;
                  }
                } else {
                  if (TL1.getUnidades() > TL1.getUnidadesCocina()) {
                    IsDeleteC = false;
                    UnidadesC = TL1.getUnidades() - TL1.getUnidadesCocina();
                  }
                  if (TL1.getUnidades() < TL1.getUnidadesCocina()) {
                    IsDeleteC = true;
                    UnidadesC = TL1.getUnidadesCocina() - TL1.getUnidades();
                  }
                }
                // A child with no change adds nothing, and neither does its parent's header.
                if (UnidadesC.floatValue() != 0) {
                  // Built once per child and shared by reference among every receipt it is routed
                  // to.
                  com.zenvatix.siodroid.commons.structs.CocinaData.CocinaLegData Leg = COCINADATA.new CocinaLegData();
                  Leg.Codigo_Articulo = TL1.getCodigoArticulo();
                  FillProductLine(Leg);
                  // A name stored on the line overrides the kitchen name looked up by article
                  // code.
                  if (pBasics.isNotNullAndEmpty(TL1.getNombre())) {
                    Leg.Nombre_Articulo = TL1.getNombre();
                  } else {
                    Leg.Nombre_Articulo = cTicket.GetArticuloNombreCocinaByCodigo(TL1.getCodigoArticulo());
                  }
                  // Both branches copy TextoCocina; only the IsTextoCocina flag differs, and that
                  // flag is what decides whether the template prints the text.
                  if (pBasics.isNotNullAndEmpty(TL1.getTextoCocina())) {
                    Leg.IsTextoCocina = "Yes";
                    Leg.TextoCocina = TL1.getTextoCocina();
                  } else {
                    Leg.IsTextoCocina = "No";
                    Leg.TextoCocina = TL1.getTextoCocina();
                  }
                  // Always true in this branch because only type "3" lines reach it, so every
                  // child name printed here carries the "@" prefix.
                  if (pBasics.isEquals(TL1.getTipo(), "3")) {
                    Leg.Nombre_Articulo = "@" + Leg.Nombre_Articulo;
                  }
                  // The child's own difference, independent of the parent's Unidades.
                  Leg.Unidades = UnidadesC;
                  if (IsDeleteC) {
                    Leg.IsDelete = "Yes";
                  } else {
                    Leg.IsDelete = "No";
                  }
                  // Supplements are copied with their current units and total price, not with a
                  // difference against earlier prints.
                  for (sdTicketLinea TSUP : TL1.getSuplementos()) {
                    com.zenvatix.siodroid.commons.structs.CocinaData.CocinaSuplementosData Suplemento = COCINADATA.new CocinaSuplementosData();
                    Suplemento.Codigo_Articulo = TSUP.getCodigoArticulo();
                    Suplemento.Nombre_Articulo = cTicket.GetArticuloNombreCocinaByCodigo(TSUP.getCodigoArticulo());
                    Suplemento.Unidades = TSUP.getUnidades();
                    Suplemento.Precio_Total = TSUP.getImporteTotal();
                    Leg.AddSuplemento(Suplemento);
                  }
                  // Only the chosen value name of each modifier reaches the receipt.
                  for (sdTicketLineaModificador TMOD : TL1.getModificadores()) {
                    com.zenvatix.siodroid.commons.structs.CocinaData.CocinaModificadoresData Modificador = COCINADATA.new CocinaModificadoresData();
                    Modificador.Modificador = TMOD.getNombreModificadorValor();
                    Leg.AddModificador(Modificador);
                  }

                  // Routing follows the child's production group, so a child can go to different
                  // printers than its parent's own group would.
                  int XX = cTicket.GetImpresoraCocina(cTicket.GetGrupoProduccion(TL1.getCodigoArticulo()));
                  // -1 means the group has no kitchen printer, and the child is not printed
                  // anywhere.
                  if (XX != -1) {
                    // Values below 1000 are a plain bitmask for grouped printing. For example, 5
                    // selects bits 1 and 4, which are slots 0 and 2.
                    if (XX < 1000) {
                      // The grouped receipt is keyed by the child's group. The parent header is
                      // therefore placed in the first group receipt reached on this slot for this
                      // parent.
                      if ((XX & 1) == 1) {
                        CocinaData COCINADATA_INNER = GetPrintAgrupado(PrintAgrupados, CutPaper, IDIOMA, devicelist[0], 0, cTicket.GetGrupoProduccion(TL1.getCodigoArticulo()), ticket).receipt_cocina;
                        // Because SENDED is per slot and not per group, a second child on the same
                        // slot but in another group gets no header of its own.
                        if (!SENDED[0]) {
                          com.zenvatix.siodroid.commons.structs.CocinaData.CocinaLegData Leg1 = COCINADATA_INNER.new CocinaLegData();
                          Leg1.Codigo_Articulo = TL.getCodigoArticulo();
                          FillProductLine(Leg1);
                          if (pBasics.isNotNullAndEmpty(TL.getNombre())) {
                            Leg1.Nombre_Articulo = TL.getNombre();
                          } else {
                            Leg1.Nombre_Articulo = cTicket.GetArticuloNombreCocinaByCodigo(TL.getCodigoArticulo());
                          }
                          Leg1.IsTextoCocina = "No";
                          Leg1.TextoCocina = "";
                          Leg1.Unidades = Unidades;
                          if (IsDelete) {
                            Leg1.IsDelete = "Yes";
                          } else {
                            Leg1.IsDelete = "No";
                          }
                          COCINADATA_INNER.AddLeg(Leg1);
                          SENDED[0] = true;
                        }
                        // The header leg is added before the child, so the child always follows
                        // its parent on the receipt.
                        COCINADATA_INNER.AddLeg(Leg);
                      }
                      // Same steps as slot 0, for mask bit 2 and slot 1.
                      if ((XX & 2) == 2) {
                        CocinaData COCINADATA_INNER = GetPrintAgrupado(PrintAgrupados, CutPaper, IDIOMA, devicelist[1], 1, cTicket.GetGrupoProduccion(TL1.getCodigoArticulo()), ticket).receipt_cocina;
                        if (!SENDED[1]) {
                          com.zenvatix.siodroid.commons.structs.CocinaData.CocinaLegData Leg1 = COCINADATA_INNER.new CocinaLegData();
                          Leg1.Codigo_Articulo = TL.getCodigoArticulo();
                          FillProductLine(Leg1);
                          if (pBasics.isNotNullAndEmpty(TL.getNombre())) {
                            Leg1.Nombre_Articulo = TL.getNombre();
                          } else {
                            Leg1.Nombre_Articulo = cTicket.GetArticuloNombreCocinaByCodigo(TL.getCodigoArticulo());
                          }
                          Leg1.IsTextoCocina = "No";
                          Leg1.TextoCocina = "";
                          Leg1.Unidades = Unidades;
                          if (IsDelete) {
                            Leg1.IsDelete = "Yes";
                          } else {
                            Leg1.IsDelete = "No";
                          }
                          COCINADATA_INNER.AddLeg(Leg1);
                          SENDED[1] = true;
                        }
                        COCINADATA_INNER.AddLeg(Leg);
                      }
                      // Same steps, for mask bit 4 and slot 2.
                      if ((XX & 4) == 4) {
                        CocinaData COCINADATA_INNER = GetPrintAgrupado(PrintAgrupados, CutPaper, IDIOMA, devicelist[2], 2, cTicket.GetGrupoProduccion(TL1.getCodigoArticulo()), ticket).receipt_cocina;
                        if (!SENDED[2]) {
                          com.zenvatix.siodroid.commons.structs.CocinaData.CocinaLegData Leg1 = COCINADATA_INNER.new CocinaLegData();
                          Leg1.Codigo_Articulo = TL.getCodigoArticulo();
                          FillProductLine(Leg1);
                          if (pBasics.isNotNullAndEmpty(TL.getNombre())) {
                            Leg1.Nombre_Articulo = TL.getNombre();
                          } else {
                            Leg1.Nombre_Articulo = cTicket.GetArticuloNombreCocinaByCodigo(TL.getCodigoArticulo());
                          }
                          Leg1.IsTextoCocina = "No";
                          Leg1.TextoCocina = "";
                          Leg1.Unidades = Unidades;
                          if (IsDelete) {
                            Leg1.IsDelete = "Yes";
                          } else {
                            Leg1.IsDelete = "No";
                          }
                          COCINADATA_INNER.AddLeg(Leg1);
                          SENDED[2] = true;
                        }
                        COCINADATA_INNER.AddLeg(Leg);
                      }
                      // Same steps, for mask bit 8 and slot 3.
                      if ((XX & 8) == 8) {
                        CocinaData COCINADATA_INNER = GetPrintAgrupado(PrintAgrupados, CutPaper, IDIOMA, devicelist[3], 3, cTicket.GetGrupoProduccion(TL1.getCodigoArticulo()), ticket).receipt_cocina;
                        if (!SENDED[3]) {
                          com.zenvatix.siodroid.commons.structs.CocinaData.CocinaLegData Leg1 = COCINADATA_INNER.new CocinaLegData();
                          Leg1.Codigo_Articulo = TL.getCodigoArticulo();
                          FillProductLine(Leg1);
                          if (pBasics.isNotNullAndEmpty(TL.getNombre())) {
                            Leg1.Nombre_Articulo = TL.getNombre();
                          } else {
                            Leg1.Nombre_Articulo = cTicket.GetArticuloNombreCocinaByCodigo(TL.getCodigoArticulo());
                          }
                          Leg1.IsTextoCocina = "No";
                          Leg1.TextoCocina = "";
                          Leg1.Unidades = Unidades;
                          if (IsDelete) {
                            Leg1.IsDelete = "Yes";
                          } else {
                            Leg1.IsDelete = "No";
                          }
                          COCINADATA_INNER.AddLeg(Leg1);
                          SENDED[3] = true;
                        }
                        COCINADATA_INNER.AddLeg(Leg);
                      }
                      // Same steps, for mask bit 16 and slot 4.
                      if ((XX & 16) == 16) {
                        CocinaData COCINADATA_INNER = GetPrintAgrupado(PrintAgrupados, CutPaper, IDIOMA, devicelist[4], 4, cTicket.GetGrupoProduccion(TL1.getCodigoArticulo()), ticket).receipt_cocina;
                        if (!SENDED[4]) {
                          com.zenvatix.siodroid.commons.structs.CocinaData.CocinaLegData Leg1 = COCINADATA_INNER.new CocinaLegData();
                          Leg1.Codigo_Articulo = TL.getCodigoArticulo();
                          FillProductLine(Leg1);
                          if (pBasics.isNotNullAndEmpty(TL.getNombre())) {
                            Leg1.Nombre_Articulo = TL.getNombre();
                          } else {
                            Leg1.Nombre_Articulo = cTicket.GetArticuloNombreCocinaByCodigo(TL.getCodigoArticulo());
                          }
                          Leg1.IsTextoCocina = "No";
                          Leg1.TextoCocina = "";
                          Leg1.Unidades = Unidades;
                          if (IsDelete) {
                            Leg1.IsDelete = "Yes";
                          } else {
                            Leg1.IsDelete = "No";
                          }
                          COCINADATA_INNER.AddLeg(Leg1);
                          SENDED[4] = true;
                        }
                        COCINADATA_INNER.AddLeg(Leg);
                      }
                      // Same steps, for mask bit 32 and slot 5.
                      if ((XX & 32) == 32) {
                        CocinaData COCINADATA_INNER = GetPrintAgrupado(PrintAgrupados, CutPaper, IDIOMA, devicelist[5], 5, cTicket.GetGrupoProduccion(TL1.getCodigoArticulo()), ticket).receipt_cocina;
                        if (!SENDED[5]) {
                          com.zenvatix.siodroid.commons.structs.CocinaData.CocinaLegData Leg1 = COCINADATA_INNER.new CocinaLegData();
                          Leg1.Codigo_Articulo = TL.getCodigoArticulo();
                          FillProductLine(Leg1);
                          if (pBasics.isNotNullAndEmpty(TL.getNombre())) {
                            Leg1.Nombre_Articulo = TL.getNombre();
                          } else {
                            Leg1.Nombre_Articulo = cTicket.GetArticuloNombreCocinaByCodigo(TL.getCodigoArticulo());
                          }
                          Leg1.IsTextoCocina = "No";
                          Leg1.TextoCocina = "";
                          Leg1.Unidades = Unidades;
                          if (IsDelete) {
                            Leg1.IsDelete = "Yes";
                          } else {
                            Leg1.IsDelete = "No";
                          }
                          COCINADATA_INNER.AddLeg(Leg1);
                          SENDED[5] = true;
                        }
                        COCINADATA_INNER.AddLeg(Leg);
                      }
                    } else {
                      // Values of 1000 and above select per-unit printing with the mask in the
                      // remainder. For example, 1003 gives 3, so slots 0 and 1 each get one
                      // receipt per unit.
                      XX = XX - 1000;
                      // The count is saved before the loops set Leg.Unidades to 1. Without it, the
                      // second selected slot would see only one unit.
                      float UnidadesComposicion = Leg.Unidades;
                      if ((XX & 1) == 1) {
                        // The float count truncates in the comparison: 2.5 units give two
                        // receipts, and fewer than 1 unit give none.
                        for (int ij = 1; ij <= UnidadesComposicion; ij++) {
                          // Each unit gets a new receipt, and so a new header built through
                          // CreateCocinaTicket.
                          PrintIndividual PI = new PrintIndividual(CutPaper, IDIOMA, devicelist[0], 0, cTicket.GetGrupoProduccion(TL1.getCodigoArticulo()), ticket);

                          com.zenvatix.siodroid.commons.structs.CocinaData.CocinaLegData Leg1 = PI.receipt_cocina.new CocinaLegData();
                          Leg1.Codigo_Articulo = TL.getCodigoArticulo();
                          FillProductLine(Leg1);
                          if (pBasics.isNotNullAndEmpty(TL.getNombre())) {
                            Leg1.Nombre_Articulo = TL.getNombre();
                          } else {
                            Leg1.Nombre_Articulo = cTicket.GetArticuloNombreCocinaByCodigo(TL.getCodigoArticulo());
                          }
                          Leg1.IsTextoCocina = "No";
                          Leg1.TextoCocina = "";
                          Leg1.Unidades = 1f;
                          if (IsDelete) {
                            Leg1.IsDelete = "Yes";
                          } else {
                            Leg1.IsDelete = "No";
                          }
                          // The header is added per receipt here, so SENDED is not needed in this
                          // mode.
                          PI.receipt_cocina.AddLeg(Leg1);
                          // The same Leg object is added to every per-unit receipt, so they all
                          // show 1 unit.
                          Leg.Unidades = 1f;
                          PI.receipt_cocina.AddLeg(Leg);
                          PrintIndividuals.add(PI);
                        }
                      }
                      // Same per-unit steps, for mask bit 2 and slot 1.
                      if ((XX & 2) == 2) {
                        for (int ij = 1; ij <= UnidadesComposicion; ij++) {
                          PrintIndividual PI = new PrintIndividual(CutPaper, IDIOMA, devicelist[1], 1, cTicket.GetGrupoProduccion(TL1.getCodigoArticulo()), ticket);

                          com.zenvatix.siodroid.commons.structs.CocinaData.CocinaLegData Leg1 = PI.receipt_cocina.new CocinaLegData();
                          Leg1.Codigo_Articulo = TL.getCodigoArticulo();
                          FillProductLine(Leg1);
                          if (pBasics.isNotNullAndEmpty(TL.getNombre())) {
                            Leg1.Nombre_Articulo = TL.getNombre();
                          } else {
                            Leg1.Nombre_Articulo = cTicket.GetArticuloNombreCocinaByCodigo(TL.getCodigoArticulo());
                          }
                          Leg1.IsTextoCocina = "No";
                          Leg1.TextoCocina = "";
                          Leg1.Unidades = 1f;
                          if (IsDelete) {
                            Leg1.IsDelete = "Yes";
                          } else {
                            Leg1.IsDelete = "No";
                          }
                          PI.receipt_cocina.AddLeg(Leg1);
                          Leg.Unidades = 1f;
                          PI.receipt_cocina.AddLeg(Leg);
                          PrintIndividuals.add(PI);
                        }
                      }
                      // Same per-unit steps, for mask bit 4 and slot 2.
                      if ((XX & 4) == 4) {
                        for (int ij = 1; ij <= UnidadesComposicion; ij++) {
                          PrintIndividual PI = new PrintIndividual(CutPaper, IDIOMA, devicelist[2], 2, cTicket.GetGrupoProduccion(TL1.getCodigoArticulo()), ticket);

                          com.zenvatix.siodroid.commons.structs.CocinaData.CocinaLegData Leg1 = PI.receipt_cocina.new CocinaLegData();
                          Leg1.Codigo_Articulo = TL.getCodigoArticulo();
                          FillProductLine(Leg1);
                          if (pBasics.isNotNullAndEmpty(TL.getNombre())) {
                            Leg1.Nombre_Articulo = TL.getNombre();
                          } else {
                            Leg1.Nombre_Articulo = cTicket.GetArticuloNombreCocinaByCodigo(TL.getCodigoArticulo());
                          }
                          Leg1.IsTextoCocina = "No";
                          Leg1.TextoCocina = "";
                          Leg1.Unidades = 1f;
                          if (IsDelete) {
                            Leg1.IsDelete = "Yes";
                          } else {
                            Leg1.IsDelete = "No";
                          }
                          PI.receipt_cocina.AddLeg(Leg1);
                          Leg.Unidades = 1f;
                          PI.receipt_cocina.AddLeg(Leg);
                          PrintIndividuals.add(PI);
                        }
                      }
                      // Same per-unit steps, for mask bit 8 and slot 3.
                      if ((XX & 8) == 8) {
                        for (int ij = 1; ij <= UnidadesComposicion; ij++) {
                          PrintIndividual PI = new PrintIndividual(CutPaper, IDIOMA, devicelist[3], 3, cTicket.GetGrupoProduccion(TL1.getCodigoArticulo()), ticket);

                          com.zenvatix.siodroid.commons.structs.CocinaData.CocinaLegData Leg1 = PI.receipt_cocina.new CocinaLegData();
                          Leg1.Codigo_Articulo = TL.getCodigoArticulo();
                          FillProductLine(Leg1);
                          if (pBasics.isNotNullAndEmpty(TL.getNombre())) {
                            Leg1.Nombre_Articulo = TL.getNombre();
                          } else {
                            Leg1.Nombre_Articulo = cTicket.GetArticuloNombreCocinaByCodigo(TL.getCodigoArticulo());
                          }
                          Leg1.IsTextoCocina = "No";
                          Leg1.TextoCocina = "";
                          Leg1.Unidades = 1f;
                          if (IsDelete) {
                            Leg1.IsDelete = "Yes";
                          } else {
                            Leg1.IsDelete = "No";
                          }
                          PI.receipt_cocina.AddLeg(Leg1);
                          Leg.Unidades = 1f;
                          PI.receipt_cocina.AddLeg(Leg);
                          PrintIndividuals.add(PI);
                        }
                      }
                      // Same per-unit steps, for mask bit 16 and slot 4.
                      if ((XX & 16) == 16) {
                        for (int ij = 1; ij <= UnidadesComposicion; ij++) {
                          PrintIndividual PI = new PrintIndividual(CutPaper, IDIOMA, devicelist[4], 4, cTicket.GetGrupoProduccion(TL1.getCodigoArticulo()), ticket);

                          com.zenvatix.siodroid.commons.structs.CocinaData.CocinaLegData Leg1 = PI.receipt_cocina.new CocinaLegData();
                          Leg1.Codigo_Articulo = TL.getCodigoArticulo();
                          FillProductLine(Leg1);
                          if (pBasics.isNotNullAndEmpty(TL.getNombre())) {
                            Leg1.Nombre_Articulo = TL.getNombre();
                          } else {
                            Leg1.Nombre_Articulo = cTicket.GetArticuloNombreCocinaByCodigo(TL.getCodigoArticulo());
                          }
                          Leg1.IsTextoCocina = "No";
                          Leg1.TextoCocina = "";
                          Leg1.Unidades = 1f;
                          if (IsDelete) {
                            Leg1.IsDelete = "Yes";
                          } else {
                            Leg1.IsDelete = "No";
                          }
                          PI.receipt_cocina.AddLeg(Leg1);
                          Leg.Unidades = 1f;
                          PI.receipt_cocina.AddLeg(Leg);
                          PrintIndividuals.add(PI);
                        }
                      }
                      // Same per-unit steps, for mask bit 32 and slot 5.
                      if ((XX & 32) == 32) {
                        for (int ij = 1; ij <= UnidadesComposicion; ij++) {
                          PrintIndividual PI = new PrintIndividual(CutPaper, IDIOMA, devicelist[5], 5, cTicket.GetGrupoProduccion(TL1.getCodigoArticulo()), ticket);

                          com.zenvatix.siodroid.commons.structs.CocinaData.CocinaLegData Leg1 = PI.receipt_cocina.new CocinaLegData();
                          Leg1.Codigo_Articulo = TL.getCodigoArticulo();
                          FillProductLine(Leg1);
                          if (pBasics.isNotNullAndEmpty(TL.getNombre())) {
                            Leg1.Nombre_Articulo = TL.getNombre();
                          } else {
                            Leg1.Nombre_Articulo = cTicket.GetArticuloNombreCocinaByCodigo(TL.getCodigoArticulo());
                          }
                          Leg1.IsTextoCocina = "No";
                          Leg1.TextoCocina = "";
                          Leg1.Unidades = 1f;
                          if (IsDelete) {
                            Leg1.IsDelete = "Yes";
                          } else {
                            Leg1.IsDelete = "No";
                          }
                          PI.receipt_cocina.AddLeg(Leg1);
                          Leg.Unidades = 1f;
                          PI.receipt_cocina.AddLeg(Leg);
                          PrintIndividuals.add(PI);
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
        // Plain lines print on their own. Type "2" lines are handled above, and type "3" lines
        // only through their parent.
        if ((!pBasics.isEquals(TL.getTipo(), "2")) && (!pBasics.isEquals(TL.getTipo(), "3"))) {
          Boolean IsDelete = false;
          Float Unidades = 0f;
          // Same change rules as for type "2" lines: a deleted line resends its sent units as a
          // deletion, and otherwise the signed difference decides add or delete.
          if ((pBasics.isEquals(TL.getEstado(), "D")) || (pBasics.isEquals(ticket.GetCabecera().getEstado(), "D"))) {
            if (TL.getUnidadesCocina().floatValue() != 0) {
              IsDelete = true;
              Unidades = Math.abs(TL.getUnidadesCocina().floatValue());
            } else {
              Unidades = 0f;
            }
          } else {
            if (TL.getUnidades() > TL.getUnidadesCocina()) {
              IsDelete = false;
              Unidades = TL.getUnidades() - TL.getUnidadesCocina();
            }
            if (TL.getUnidades() < TL.getUnidadesCocina()) {
              IsDelete = true;
              Unidades = TL.getUnidadesCocina() - TL.getUnidades();
            }
          }
          // Lines whose units match what was already sent are left off every receipt.
          if (Unidades.floatValue() != 0) {
            com.zenvatix.siodroid.commons.structs.CocinaData.CocinaLegData Leg = COCINADATA.new CocinaLegData();
            Leg.Codigo_Articulo = TL.getCodigoArticulo();
            FillProductLine(Leg);
            if (pBasics.isNotNullAndEmpty(TL.getNombre())) {
              Leg.Nombre_Articulo = TL.getNombre();
            } else {
              Leg.Nombre_Articulo = cTicket.GetArticuloNombreCocinaByCodigo(TL.getCodigoArticulo());
            }
            if (pBasics.isNotNullAndEmpty(TL.getTextoCocina())) {
              Leg.IsTextoCocina = "Yes";
              Leg.TextoCocina = TL.getTextoCocina();
            } else {
              Leg.IsTextoCocina = "No";
              Leg.TextoCocina = TL.getTextoCocina();
            }
            if (pBasics.isEquals(TL.getTipo(), "3")) {
              Leg.Nombre_Articulo = "@" + Leg.Nombre_Articulo;
            }
            Leg.Unidades = Unidades;
            if (IsDelete) {
              Leg.IsDelete = "Yes";
            } else {
              Leg.IsDelete = "No";
            }
            // Supplements and modifiers follow the same rules as for child lines: current units
            // and price, and only the value name.
            for (sdTicketLinea TSUP : TL.getSuplementos()) {
              com.zenvatix.siodroid.commons.structs.CocinaData.CocinaSuplementosData Suplemento = COCINADATA.new CocinaSuplementosData();
              Suplemento.Codigo_Articulo = TSUP.getCodigoArticulo();
              Suplemento.Nombre_Articulo = cTicket.GetArticuloNombreCocinaByCodigo(TSUP.getCodigoArticulo());
              Suplemento.Unidades = TSUP.getUnidades();
              Suplemento.Precio_Total = TSUP.getImporteTotal();
              Leg.AddSuplemento(Suplemento);
            }
            for (sdTicketLineaModificador TMOD : TL.getModificadores()) {
              com.zenvatix.siodroid.commons.structs.CocinaData.CocinaModificadoresData Modificador = COCINADATA.new CocinaModificadoresData();
              Modificador.Modificador = TMOD.getNombreModificadorValor();
              Leg.AddModificador(Modificador);
            }

            Log.d("cCocina","Obtenemos grupos de producción ... " + TL.getNombreArticulo());

            // Routed by this line's own production group, with the same mask rules as child lines.
            int XX = cTicket.GetImpresoraCocina(cTicket.GetGrupoProduccion(TL.getCodigoArticulo()));
            if (XX != -1) {
              // Grouped mode adds the single shared leg to the receipt of each selected slot.
              if (XX < 1000) {
                if ((XX & 1) == 1) {
                  GetPrintAgrupado(PrintAgrupados, CutPaper, IDIOMA, devicelist[0], 0, cTicket.GetGrupoProduccion(TL.getCodigoArticulo()), ticket).receipt_cocina.AddLeg(Leg);
                }
                if ((XX & 2) == 2) {
                  GetPrintAgrupado(PrintAgrupados, CutPaper, IDIOMA, devicelist[1], 1, cTicket.GetGrupoProduccion(TL.getCodigoArticulo()), ticket).receipt_cocina.AddLeg(Leg);
                }
                if ((XX & 4) == 4) {
                  GetPrintAgrupado(PrintAgrupados, CutPaper, IDIOMA, devicelist[2], 2, cTicket.GetGrupoProduccion(TL.getCodigoArticulo()), ticket).receipt_cocina.AddLeg(Leg);
                }
                if ((XX & 8) == 8) {
                  GetPrintAgrupado(PrintAgrupados, CutPaper, IDIOMA, devicelist[3], 3, cTicket.GetGrupoProduccion(TL.getCodigoArticulo()), ticket).receipt_cocina.AddLeg(Leg);
                }
                if ((XX & 16) == 16) {
                  GetPrintAgrupado(PrintAgrupados, CutPaper, IDIOMA, devicelist[4], 4, cTicket.GetGrupoProduccion(TL.getCodigoArticulo()), ticket).receipt_cocina.AddLeg(Leg);
                }
                if ((XX & 32) == 32) {
                  GetPrintAgrupado(PrintAgrupados, CutPaper, IDIOMA, devicelist[5], 5, cTicket.GetGrupoProduccion(TL.getCodigoArticulo()), ticket).receipt_cocina.AddLeg(Leg);
                }
              } else {
                // Per-unit mode with the mask taken from the value minus 1000.
                XX = XX - 1000;
                //Individuales
                if ((XX & 1) == 1) {
                  // The loop bound is the separate Unidades variable, so setting Leg.Unidades to 1
                  // does not shorten later loops. For example, 3 units on mask 3 give six
                  // receipts.
                  for (int ij = 1; ij <= Unidades; ij++) {
                    PrintIndividual PI = new PrintIndividual(CutPaper, IDIOMA, devicelist[0], 0, cTicket.GetGrupoProduccion(TL.getCodigoArticulo()), ticket);
                    // The same leg is shared by every per-unit receipt and shows 1 unit on each of
                    // them.
                    Leg.Unidades = 1f;
                    PI.receipt_cocina.AddLeg(Leg);
                    PrintIndividuals.add(PI);
                  }
                }
                if ((XX & 2) == 2) {
                  for (int ij = 1; ij <= Unidades; ij++) {
                    PrintIndividual PI = new PrintIndividual(CutPaper, IDIOMA, devicelist[1], 1, cTicket.GetGrupoProduccion(TL.getCodigoArticulo()), ticket);
                    Leg.Unidades = 1f;
                    PI.receipt_cocina.AddLeg(Leg);
                    PrintIndividuals.add(PI);
                  }
                }
                if ((XX & 4) == 4) {
                  for (int ij = 1; ij <= Unidades; ij++) {
                    PrintIndividual PI = new PrintIndividual(CutPaper, IDIOMA, devicelist[2], 2, cTicket.GetGrupoProduccion(TL.getCodigoArticulo()), ticket);
                    Leg.Unidades = 1f;
                    PI.receipt_cocina.AddLeg(Leg);
                    PrintIndividuals.add(PI);
                  }
                }
                if ((XX & 8) == 8) {
                  for (int ij = 1; ij <= Unidades; ij++) {
                    PrintIndividual PI = new PrintIndividual(CutPaper, IDIOMA, devicelist[3], 3, cTicket.GetGrupoProduccion(TL.getCodigoArticulo()), ticket);
                    Leg.Unidades = 1f;
                    PI.receipt_cocina.AddLeg(Leg);
                    PrintIndividuals.add(PI);
                  }
                }
                if ((XX & 16) == 16) {
                  for (int ij = 1; ij <= Unidades; ij++) {
                    PrintIndividual PI = new PrintIndividual(CutPaper, IDIOMA, devicelist[4], 4, cTicket.GetGrupoProduccion(TL.getCodigoArticulo()), ticket);
                    Leg.Unidades = 1f;
                    PI.receipt_cocina.AddLeg(Leg);
                    PrintIndividuals.add(PI);
                  }
                }
                if ((XX & 32) == 32) {
                  for (int ij = 1; ij <= Unidades; ij++) {
                    PrintIndividual PI = new PrintIndividual(CutPaper, IDIOMA, devicelist[5], 5, cTicket.GetGrupoProduccion(TL.getCodigoArticulo()), ticket);
                    Leg.Unidades = 1f;
                    PI.receipt_cocina.AddLeg(Leg);
                    PrintIndividuals.add(PI);
                  }
                }
              }
            }
          }
        }
      }
    }
    Log.d("cCocina","Y a partir de aquí IMPRIMIMOS ...");

    // Final copies so the anonymous Runnable can capture the list and the ticket.
    final ArrayList<PrintIndividual> printIndividuals2 = PrintIndividuals;
    final sdTicket ticket2 = ticket;

    // Printing and reconciliation run later on the main thread, so the caller returns before any
    // receipt is printed or any quantity is reconciled.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        int i = 0;
        boolean printFailed = false;

        // Devices are loaded again here, so the device configured at print time decides the port
        // and template for each slot.
        for(i=0; i <= 5; i++)
        {
          gsDevicePRT DevicePRT = null;
          switch (i)
          {
            case 0:
              DevicePRT = dDevices.LoadDeviceCO1();
              break;
            case 1:
              DevicePRT = dDevices.LoadDeviceCO2();
              break;
            case 2:
              DevicePRT = dDevices.LoadDeviceCO3();
              break;
            case 3:
              DevicePRT = dDevices.LoadDeviceCO4();
              break;
            case 4:
              DevicePRT = dDevices.LoadDeviceCO5();
              break;
            case 5:
              DevicePRT = dDevices.LoadDeviceCO6();
              break;
          }
          // Captured so the receipts for this slot can be matched against num_printer.
          int p = i;

          //Hacer primero los agrupados
          try{
            // Grouped receipts for a slot are sent before its per-unit receipts.
            for(PrintIndividual PI : PrintAgrupados)
            {
              // A null device skips this slot's receipts without raising an error or setting
              // printFailed.
              if (DevicePRT != null && PI.num_printer==p)
              {
                PI.templateManager.DevicePRT = DevicePRT;
                // Both MUSTBEEP and MUSTOPENDRAWER follow the device's drawer-port setting.
                if (DevicePRT.getPortDrawer())
                {
                  PI.receipt_cocina.MUSTBEEP = "Yes";
                }
                else
                {
                  PI.receipt_cocina.MUSTBEEP = "No";
                }
                if (DevicePRT.getPortDrawer())
                {
                  PI.receipt_cocina.MUSTOPENDRAWER = "Yes";
                }
                else
                {
                  PI.receipt_cocina.MUSTOPENDRAWER = "No";
                }

                // The template file is resolved through the device and the region prefix; Large
                // groups use CocinaLarge.xml.
                if(PI.GetTipoImpresion() == PrintIndividual.TipoImpresionEnum.Normal)
                  PI.templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Cocina.xml",com.zenvatix.siodroid.commons.persistence.cTicket.getRegionPrefixForPrinting())), "ES", "PruebaReceipt");
                else
                  PI.templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "CocinaLarge.xml",com.zenvatix.siodroid.commons.persistence.cTicket.getRegionPrefixForPrinting())), "ES", "PruebaReceipt");
                // Re-initialises the character table with this device's command characters,
                // replacing the table set in the constructor.
                PI.templateManager.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));

                Log.d("KITCHEN","Before printing grouped receipt");
                // A new engine is created per receipt on the device's resolved port and baud rate.
                com.zenvatix.siobase.components.printerlib.CustomPrinterEngine InnerEngine = new com.zenvatix.siobase.components.printerlib.CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);

                InnerEngine.setDataToPrint(PI.receipt_cocina);
                // The receipt is handed to a new queue manager instance with the Kitchen document
                // kind.
                InnerEngine.Print(PI.templateManager,"ES","PruebaReceipt", com.zenvatix.siobase.components.devices.gsDeviceQManager.QueueItemDocumentKind.Kitchen,com.zenvatix.siobase.components.devices.gsDeviceQManager.QManagerNewInstance());
              }
            }

            //Ahora los separados
            for(PrintIndividual PI : printIndividuals2)
            {
              // Same skip rule and setup as the grouped receipts.
              if (DevicePRT != null && PI.num_printer==p)
              {
                PI.templateManager.DevicePRT = DevicePRT;
                if (DevicePRT.getPortDrawer())
                {
                  PI.receipt_cocina.MUSTBEEP = "Yes";
                }
                else
                {
                  PI.receipt_cocina.MUSTBEEP = "No";
                }
                if (DevicePRT.getPortDrawer())
                {
                  PI.receipt_cocina.MUSTOPENDRAWER = "Yes";
                }
                else
                {
                  PI.receipt_cocina.MUSTOPENDRAWER = "No";
                }
                if(PI.GetTipoImpresion() == PrintIndividual.TipoImpresionEnum.Normal)
                  PI.templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Cocina.xml",com.zenvatix.siodroid.commons.persistence.cTicket.getRegionPrefixForPrinting())), "ES", "PruebaReceipt");
                else
                  PI.templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "CocinaLarge.xml",com.zenvatix.siodroid.commons.persistence.cTicket.getRegionPrefixForPrinting())), "ES", "PruebaReceipt");
                PI.templateManager.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));

                Log.d("KITCHEN","Before printing separate receipt");
                com.zenvatix.siobase.components.printerlib.CustomPrinterEngine InnerEngine = new com.zenvatix.siobase.components.printerlib.CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);

                InnerEngine.setDataToPrint(PI.receipt_cocina);
                InnerEngine.Print(PI.templateManager,"ES","PruebaReceipt", com.zenvatix.siobase.components.devices.gsDeviceQManager.QueueItemDocumentKind.Kitchen,com.zenvatix.siobase.components.devices.gsDeviceQManager.QManagerNewInstance());
              }
            }
          }catch (Exception e){
            // An exception stops the remaining receipts of this slot only; the outer loop goes on
            // to the next slot.
            Log.e("cCocina", "Kitchen receipt printing failed", e);
            // Any failure on any slot keeps the ticket from being reconciled, so the same
            // differences are sent again on the next call.
            printFailed = true;
          }
        }

        Log.d("cCocina","PrintTicketCocina FINISHED");

        // Reconciliation runs after all printers have been tried, and only when none of them
        // failed. It records the printed quantities so the next call sends only new differences.
        if (printFailed)
        {
          return;
        }
        cCocina.ConcileTicket(ticket2);

        Log.d("cCocina","PrintTicketCocina TICKET RECONCILED");
      }
    });
  }

  /**
   * Builds the shared header of one kitchen receipt: ticket number, date and time, employee,
   * location, diners, split, discount, client, kitchen code, tendered-ticket name and preparation
   * station. The legs are added later by the caller. It may also assign a new kitchen code to the
   * ticket.
   */
  private static CocinaData CreateCocinaTicket(sdTicket ticket, String grupoproduccion, int IDIOMA)
  {
    com.zenvatix.siodroid.commons.structs.CocinaData receipt = new com.zenvatix.siodroid.commons.structs.CocinaData();
    receipt.BetType = "multiple";
    // The cash register and the formatted ticket number, joined with "/".
    receipt.NumFactura = ticket.GetCabecera().getCaja() + "/" + cCore.dFormat.format(ticket.GetCabecera().getNumticket());
    // Date and time come from the device clock and locale format at build time, not from the
    // ticket.
    receipt.Fecha = DateFormat.getDateFormat(cCore.context).format(new Date());
    receipt.Hora = DateFormat.getTimeFormat(cCore.context).format(new Date());

    receipt.Empleado = ticket.GetCabecera().getUsuarioCreacion_Nombre();
    // Without a post, the parking name is used when one exists, and no zone is printed. With a
    // post, both the post name and its zone name are printed.
    if (!pBasics.isNotNullAndEmpty(ticket.GetCabecera().getPuesto()))
    {
      if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getNombreParking()))
      {
        receipt.imprimir_puesto = "Yes";
        receipt.nombre_puesto = ticket.GetCabecera().getNombreParking();
        receipt.nombre_zona = "";
      }
      else
      {
        receipt.imprimir_puesto = "No";
        receipt.nombre_puesto = "";
        receipt.nombre_zona = "";
      }
    }
    else
    {
      receipt.imprimir_puesto = "Yes";
      receipt.nombre_puesto = ticket.GetCabecera().getPuesto_Nombre();
      receipt.nombre_zona = cTicket.GetNombreZona(ticket.GetCabecera().getZona());
    }

    // Diners are printed unless the COMENSALESPRCOCINA setting is exactly "N"; a missing setting
    // also prints them.
    if (!pBasics.isEquals("N", gsConfigData.GetConfig("CLNT", "COMENSALESPRCOCINA")))
    {
      receipt.IMPRIMIRCOMENSALES = "Yes";
      receipt.NOIMPRIMIRCOMENSALES = "No";
    }
    else
    {
      receipt.IMPRIMIRCOMENSALES = "No";
      receipt.NOIMPRIMIRCOMENSALES = "Yes";
    }

    // The count is set only when positive; otherwise comensales keeps its default.
    if (ticket.GetCabecera().getComensales() > 0)
    {
      receipt.imprimir_comensales = "Yes";
      receipt.comensales = ticket.GetCabecera().getComensales();
    }
    else
    {
      receipt.imprimir_comensales = "No";
    }

    // Any error while reading the split values falls back to no split printing.
    try
    {
      if (ticket.GetCabecera().getDividirEntre() != null)
      {
        if (ticket.GetCabecera().getDividirEntre() != 0)
        {
          receipt.imprimir_division = "Yes";
          receipt.dividirentre = ticket.GetCabecera().getDividirEntre();
          receipt.importedividir = ticket.GetCabecera().getTotalDividir();
        }
        else
        {
          receipt.imprimir_division = "No";
        }
      }
      else
      {
        receipt.imprimir_division = "No";
      }
    }
    catch (Exception e)
    {
      receipt.imprimir_division = "No";
    }
    // -1 selects the default master language, and any other value selects that language id.
    if (IDIOMA == -1)
    {
      receipt.label_articulos = cCore.getMasterLanguageString("Articulos:");
    }
    else
    {
      receipt.label_articulos = cCore.getMasterLanguageString("Articulos:",IDIOMA);
    }
    // Only the name of the first discount is shown, with the ticket's gross and total discount
    // amounts.
    if (ticket.GetDtosTicket().size() > 0)
    {
      receipt.imprimir_descuento = "Yes";
      receipt.total_subtotal = ticket.GetCabecera().getImporte_Bruto();
      receipt.total_descuento = ticket.GetCabecera().getImporte_Descuentos();
      receipt.label_descuento = ((sdTicketDto)ticket.GetDtosTicket().get(0)).getDescuento_Nombre();
    }
    else
    {
      receipt.imprimir_descuento = "No";
    }
    receipt.Total = ticket.GetCabecera().getImporte();
    // A client code with no stored record falls back to localized placeholder text and zero-filled
    // numbers.
    if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getCliente()))
    {
      ContentValues CLIENTE = cTicket.GetClienteByCodigo(ticket.GetCabecera().getCliente());
      receipt.imprimir_cliente = "Yes";
      receipt.no_imprimir_cliente = "No";
      receipt.nombre_cliente = ticket.GetCabecera().getCliente_Nombre();
      // The stored record's name overrides the client name on the ticket header.
      if (CLIENTE != null)
      {
        receipt.nombre_cliente = CLIENTE.getAsString("Nombre");
        receipt.direccion_cliente = CLIENTE.getAsString("Direccion");
        receipt.poblacion_cliente = CLIENTE.getAsString("Poblacion");
        receipt.cpostal_cliente = CLIENTE.getAsString("CPostal");
        receipt.provincia_cliente = CLIENTE.getAsString("Provincia");
        receipt.nif_cliente = CLIENTE.getAsString("NIF");
        receipt.nif2_cliente = CLIENTE.getAsString("NIF2");
        receipt.telefono_cliente = CLIENTE.getAsString("Telefono");
        // is_nif2_cliente and isnot_nif2_cliente are always set opposite to each other, so the
        // template can test either one.
        if (!pBasics.isNotNullAndEmpty(CLIENTE.getAsString("NIF2")))
        {
          receipt.is_nif2_cliente = "No";
          receipt.isnot_nif2_cliente = "Yes";
        }
        else
        {
          receipt.is_nif2_cliente = "Yes";
          receipt.isnot_nif2_cliente = "No";
        }
      }
      else
      {
        receipt.nombre_cliente = cCore.getMasterLanguageString("NOMBRE_DEL_CLIENTE");
        receipt.direccion_cliente = cCore.getMasterLanguageString("DIRECCION_DEL_CLIENTE");;
        receipt.poblacion_cliente = cCore.getMasterLanguageString("POBLACION_DEL_CLIENTE");;
        receipt.cpostal_cliente = "00000";
        receipt.provincia_cliente = cCore.getMasterLanguageString("PROVINCIA_DEL_CLIENTE");;
        receipt.nif_cliente = "000000000";
        receipt.nif2_cliente = "";
        receipt.telefono_cliente = "000000000";
        receipt.is_nif2_cliente = "No";
        receipt.isnot_nif2_cliente = "Yes";
      }
    }
    else
    {
      receipt.imprimir_cliente = "No";
      receipt.no_imprimir_cliente = "Yes";

      receipt.is_nif2_cliente = "No";
      receipt.isnot_nif2_cliente = "Yes";
    }

    // A zero code always draws a new number and sets the flag. A nonzero code, or a null
    // one (which does not equal 0), is replaced only on the first receipt of the run. Because this
    // runs once per receipt created, the code is settled while the receipts are being built.
    if (new Integer(0).equals(ticket.GetCabecera().getCodigoCocina()))
    {
      ticket.GetCabecera().setCodigoCocina(cTicket.getzTicket().NextCocina());
      NEW_CODE_ASIGNED = true;
    }
    else if (!NEW_CODE_ASIGNED)
    {
      ticket.GetCabecera().setCodigoCocina(cTicket.getzTicket().NextCocina());
      NEW_CODE_ASIGNED = true;
    }

    // Stays "0000000" if formatting the code throws.
    String NCOCINA = "0000000";
    try
    {
      NCOCINA = cCore.dFormat.format(ticket.GetCabecera().getCodigoCocina());
    }
    catch (Exception e)
    {

    }
    // TwoDigits keeps the last two characters. For example, "0001234" prints as "34". This needs
    // NCOCINA to have at least two characters.
    if (GetKitchenCodeKind() == KitchenCodeKindEnum.Full)
    {
      receipt.NumCocina = NCOCINA;
      receipt.ISFULLCODEPRINTING = "Yes";
      receipt.ISNOTFULLCODEPRINTING = "No";
    }
    else
    {
      receipt.NumCocina = NCOCINA.substring(NCOCINA.length() - 2, NCOCINA.length());
      receipt.ISFULLCODEPRINTING = "No";
      receipt.ISNOTFULLCODEPRINTING = "Yes";
    }

    // The name block is printed only when the feature is enabled and the ticket carries a
    // non-empty CODE_KITCHEN value.
    if ((!MustEnterCodeForTenderedTicket()) || (!pBasics.isNotNullAndEmpty(GetKitchenCodeForTenderedTicketValue(ticket))))
    {
      receipt.ISNAMED = "No";
      receipt.ISNOTNAMED = "Yes";
    }
    else
    {
      receipt.ISNAMED = "Yes";
      receipt.ISNOTNAMED = "No";
      receipt.NAMETITLE = GetKitchenCodeForTenderedTicketName();
      receipt.NAMEVALUE = GetKitchenCodeForTenderedTicketValue(ticket);
    }

    // The preparation station name comes from the production group record and is left unset when
    // the group is not found.
    ContentValues CV =  cTicket.GetGrupoProduccionByCodigo(grupoproduccion);
    if (CV != null)
    {
      receipt.nombre_puesto_preparacion = CV.getAsString("Nombre");
    }

    return receipt;
  }

  /**
   * Reads NAMEDTENDEREDRECEIPT: "0" or "A" enables the kitchen name field, and empty or any other
   * value disables it.
   */
  public static boolean MustEnterCodeForTenderedTicket()
  {
    boolean enable = false;
    String VALUE= gsConfigData.GetConfig("CAJA", "NAMEDTENDEREDRECEIPT");
    if (pBasics.isNotNullAndEmpty(VALUE))
    {
      if (pBasics.isEquals("0", VALUE))
      {
        enable = true;
      }
      else if (pBasics.isEquals("A", VALUE))
      {
        enable = true;
      }
    }
    return enable;
  }

  /**
   * Reads KITCHENORDERLENGTH: empty or "F" gives Full, and any other non-empty value gives
   * TwoDigits.
   */
  public static KitchenCodeKindEnum GetKitchenCodeKind()
  {
    KitchenCodeKindEnum kind = KitchenCodeKindEnum.Full;
    String VALUE = gsConfigData.GetConfig("CAJA", "KITCHENORDERLENGTH");
    if (!pBasics.isNotNullAndEmpty(VALUE)) {
      kind = KitchenCodeKindEnum.Full;
    } else if (pBasics.isEquals("F", VALUE)) {
      kind = KitchenCodeKindEnum.Full;
    } else {
      kind = KitchenCodeKindEnum.TwoDigits;
    }
    return kind;
  }

  /**
   * The label printed as NAMETITLE when the name block is shown.
   */
  public static String GetKitchenCodeForTenderedTicketName()
  {
    return gsConfigData.GetConfig("CAJA", "FIELDTENDEREDRECEIPT");
  }

  /**
   * Returns the CODE_KITCHEN extra-info value, or an empty string when the ticket is null or has
   * no such entry.
   */
  public static String GetKitchenCodeForTenderedTicketValue(sdTicket TICKET)
  {
    String CADENA = "";
    if ((TICKET != null) && (TICKET.GetInfoExtraTicket("CODE_KITCHEN") != null)) {
      CADENA = TICKET.GetInfoExtraTicket("CODE_KITCHEN").getValor();
    }
    return CADENA;
  }

  /**
   * Full prints the whole formatted kitchen code, and TwoDigits prints only its last two
   * characters.
   */
  public static enum KitchenCodeKindEnum
  {
    Full,  TwoDigits;

  }
}
