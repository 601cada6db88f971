package com.zenvatix.siodroid;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.fiscalization.Transmission;
import com.zenvatix.siodroid.helpers.cEndSaleBox;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class pVenta extends cSiodroidActivity
{
    private Context context;
    LinearLayout[] LL = new LinearLayout[2];

    private void doProformaFase1(final sdTicket TICKET) {
        gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDevicePRT(), new gsDevicePRTStatus.PrinterStatusListener() {
            @Override
            public void onResult(gsDevicePRTStatus.Status status) {
                // Nothing happens unless the printer reports Ok. Any other status ends the
                // proforma here.
                if (status== gsDevicePRTStatus.Status.Ok) {
                    if (cCommon.getFiscalEngine() == cCommon.FISCAL_ENGINES.Belgium) {
                        try {
                            cPrintParser.FiscalKindEnum KIND = cPrintParser.FiscalKindEnum.ProformaSale;
                            // A zero amount counts as a sale; only a negative total is fiscalized
                            // as a proforma refund.
                            if (TICKET.GetCabecera().getImporte()>=0) KIND=cPrintParser.FiscalKindEnum.ProformaSale;
                            else KIND = cPrintParser.FiscalKindEnum.ProformaRefund;

                            new SimpleDateFormat("yyyyMMddHHmmss");
                            // The header is stamped with the box, fiscal number, charge date and
                            // charging user before FiscalizeTicket runs. The failure path below
                            // must reset every one of these fields.
                            TICKET.GetCabecera().setCajaFiscal(gsConfigData.GetConfig("CAJA", "CAJA"));
                            // The fiscal number is taken from the ticket number.
                            TICKET.GetCabecera().setNumfiscal(TICKET.GetCabecera().getNumticket());
                            TICKET.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
                            TICKET.GetCabecera().setUsuarioCobro(cMain.USUARIO);
                            TICKET.GetCabecera().setUsuarioCobro_Nombre(cDBUsuarios.getNombreUsuario(cMain.USUARIO));

                            cPrintParser.FiscalizeTicket(TICKET, KIND, new cPrintParser.OnFiscalizeListener() {
                                @Override
                                public void onFinished(final Transmission.Status status) {
                                    if (status == Transmission.Status.OK || status == Transmission.Status.WARNING) {
                                        // The fiscalization listener can be called off the main
                                        // thread, so the toast and phase 2 are posted to the main
                                        // looper whenever it is not the current one. Both branches
                                        // must keep doing the same work.
                                        if (Looper.myLooper() == Looper.getMainLooper()) {
                                            if (status == Transmission.Status.WARNING)
                                                gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
                                            pVenta.this.doProformaFase2(TICKET);
                                        } else {
                                            Handler handler = new Handler(Looper.getMainLooper());
                                            handler.post(new Runnable() {
                                                public void run() {
                                                    if (status == Transmission.Status.WARNING)
                                                        gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
                                                    pVenta.this.doProformaFase2(TICKET);
                                                }
                                            });
                                        }
                                    } else {
                                        if (Looper.myLooper() == Looper.getMainLooper()) {
                                            pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Informaci\u00f3n al usuario"), cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL"));
                                            // Fiscalization failed, so the header stamps from
                                            // before FiscalizeTicket are undone. The fiscal number
                                            // goes back to null and the other fields to empty
                                            // strings.
                                            TICKET.GetCabecera().setCajaFiscal("");
                                            TICKET.GetCabecera().setNumfiscal(null);
                                            TICKET.GetCabecera().setFechaCobro("");
                                            TICKET.GetCabecera().setUsuarioCobro("");
                                            TICKET.GetCabecera().setUsuarioCobro_Nombre("");
                                        } else {
                                            Handler handler = new Handler(Looper.getMainLooper());
                                            handler.post(new Runnable() {
                                                public void run() {
                                                    pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Informaci\u00f3n al usuario"), cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL"));
                                                    TICKET.GetCabecera().setCajaFiscal("");
                                                    TICKET.GetCabecera().setNumfiscal(null);
                                                    TICKET.GetCabecera().setFechaCobro("");
                                                    TICKET.GetCabecera().setUsuarioCobro("");
                                                    TICKET.GetCabecera().setUsuarioCobro_Nombre("");
                                                }
                                            });
                                        }
                                    }
                                }
                            });

                        }catch (IOException e){
                        }
                    } else {
                        // Other fiscal engines skip fiscalization and go straight to printing.
                        pVenta.this.doProformaFase2(TICKET);
                    }
                }
            }
        },context);
    }

    /**
     * With a configured printer, the proforma is printed directly. Without one, the ticket is
     * saved first (PRINT false), and the follow-up depends on the connection kind.
     */
    private void doProformaFase2(final sdTicket TICKET) {
        if (dDevices.IsDeviceConfiguredPRT()) {

            try {
                String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");

                if (dDevices.IsDeviceConfiguredPRT()) {
                    // An empty or missing FORMATO falls back to print format 1. When it is set, it
                    // must hold an integer for parseInt.
                    if (cCommon.isNotNullAndEmpty(sFormato)) {
                        cTicket.getzTicket().PrintProforma(TICKET,Integer.parseInt(sFormato), true);
                    } else {
                        cTicket.getzTicket().PrintProforma(TICKET,1, true);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Payments are marked "D" even if printing threw, because the exception is caught
            // above.
            for (sdTicketPago pago : TICKET.GetPagosTicket()) {
                pago.setEstado("D");
            }
        } else {
            cDBTicket.cCommSaveTicket cCommInstance = new cDBTicket.cCommSaveTicket();

            cDBTicket.cCommSaveTicketData DATA = new cDBTicket.cCommSaveTicketData();
            DATA.TRAINING = cMain.TRAINING;
            DATA.TICKET = TICKET;
            DATA.PRINT = false;

            cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                @Override
                public void onCompleted(syTickets.syResult resultado, sdTicket elemento) {

                    // The proforma steps run only after a successful save. Any other result leaves
                    // the ticket as it is.
                    if (resultado == syTickets.syResult.syOK) {
                        switch (cCore.ConnectionKind) {
                            case local:
                                try {
                                    String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");

                                    if (dDevices.IsDeviceConfiguredPRT()) {
                                        if (cCommon.isNotNullAndEmpty(sFormato)) {
                                            cTicket.getzTicket().PrintProforma(TICKET, Integer.parseInt(sFormato), true);
                                        } else {
                                            cTicket.getzTicket().PrintProforma(TICKET, 1, true);
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                for (sdTicketPago pago : TICKET.GetPagosTicket()) {
                                    pago.setEstado("D");
                                }

                                // These extras and header fields are what doProformaFase1 and
                                // fiscalization wrote. Removing them returns the ticket to its
                                // state before the proforma. The siodroid/sioges branch repeats
                                // the same list and must stay in step with this one.
                                TICKET.DeleteInfoExtraTicket("FB_SIGNATURE");
                                TICKET.DeleteInfoExtraTicket("PLU_HASH");
                                TICKET.DeleteInfoExtraTicket("BFB_PRODUCTIONNUMBER");
                                TICKET.DeleteInfoExtraTicket("BFB_VCSIDENTIFICATION");
                                TICKET.DeleteInfoExtraTicket("BFB_DATE");
                                TICKET.DeleteInfoExtraTicket("BFB_TIME");
                                TICKET.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTER");
                                TICKET.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTERTOTAL");
                                TICKET.GetCabecera().setCajaFiscal("");
                                TICKET.GetCabecera().setNumfiscal(null);
                                TICKET.GetCabecera().setFechaCobro("");
                                TICKET.GetCabecera().setUsuarioCobro("");
                                TICKET.GetCabecera().setUsuarioCobro_Nombre("");

                                break;
                          case siodroid:
                          case sioges:
                              cDBTicket.cCommProformaTicket cCommProformaInstance = new cDBTicket.cCommProformaTicket();
                              // This DATA belongs to the proforma request. It is separate from the
                              // save request's DATA in the enclosing method.
                              cDBTicket.cCommProformaTicketData DATA = new cDBTicket.cCommProformaTicketData();
                              DATA.TRAINING = cMain.TRAINING;
                              DATA.CAJA = TICKET.GetCabecera().getCaja();
                              // The server finds the ticket by box and ticket number.
                              DATA.CODIGO = TICKET.GetCabecera().getNumticket();

                              cCommProformaInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                  @Override
                                  public void onCompleted(syTickets.syResult resultado, sdTicket elemento) {
                                      // This runs whatever result the proforma request returns.
                                      for (sdTicketPago pago : TICKET.GetPagosTicket()) {
                                          pago.setEstado("D");
                                      }

                                      TICKET.DeleteInfoExtraTicket("FB_SIGNATURE");
                                      TICKET.DeleteInfoExtraTicket("PLU_HASH");
                                      TICKET.DeleteInfoExtraTicket("BFB_PRODUCTIONNUMBER");
                                      TICKET.DeleteInfoExtraTicket("BFB_VCSIDENTIFICATION");
                                      TICKET.DeleteInfoExtraTicket("BFB_DATE");
                                      TICKET.DeleteInfoExtraTicket("BFB_TIME");
                                      TICKET.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTER");
                                      TICKET.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTERTOTAL");
                                      TICKET.GetCabecera().setCajaFiscal("");
                                      TICKET.GetCabecera().setNumfiscal(null);
                                      TICKET.GetCabecera().setFechaCobro("");
                                      TICKET.GetCabecera().setUsuarioCobro("");
                                      TICKET.GetCabecera().setUsuarioCobro_Nombre("");

                                  }
                              });

                              cCommProformaInstance.execute(DATA);
                              break;
                        }
                    }
                }
            });

            cCommInstance.execute(DATA);
        }
    }

    void Accion_FicheRepas() {
        // LastCobroCodigo 0 means no ticket has been charged yet.
        if (cMain.LastCobroCodigo == 0)
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
    }

    private void Accion_AddMovimientoCaja() {
        final Intent iCajaMovimientos = new Intent(this, pCaja.class);
        iCajaMovimientos.putExtra("LAUNCH", cCommon.CajaPagesEnum.Movimientos.value());
        iCajaMovimientos.putExtra("CAJA", cTicket.Get_Caja());
        // This opens the movements page for the current box and its open cash report, in the
        // current training mode.
        iCajaMovimientos.putExtra("CODIGO", cTicket.Get_Parte_Caja_Open(cMain.TRAINING));
        // The result of the box movements screen comes back under request code 33.
        startActivityForResult(iCajaMovimientos, 33);
    }

  protected interface iLastTenderedCallback {
    void processed();
  }

  /**
   * The end-of-sale box appears when SHOWLASTRECEIPTPAYMENT is "A", or when it is "C" and this was
   * not a quick charge. Any other value, including none, shows only a toast. The callback may be
   * null.
   */
  protected void showLastTendered(String caja, int ticket, double total, double propina, double devolucion, boolean cobrorapido, String compoundlastcobro, String invoice, final iLastTenderedCallback callback){
    boolean MUSTSHOW = false;
    String VALOR = gsConfigData.GetConfig("CAJA", "SHOWLASTRECEIPTPAYMENT");

    if (pBasics.isEquals("A", VALOR)) MUSTSHOW = true;
    if (pBasics.isEquals("C", VALOR) && !cobrorapido) MUSTSHOW = true;

    if (MUSTSHOW){
      final cEndSaleBox ESB = new cEndSaleBox(context);
      ESB.mTicketCaja = caja;
      ESB.mTicketNumber = ticket;
      ESB.mInvoiceAmount = total;
      ESB.mInvoicePropina = propina;
      ESB.mInvoiceReturn = devolucion;
      ESB.mInvoiceNumber = invoice;
      ESB.setOnDialogResult(new cEndSaleBox.OnDialogResult() {
        @Override
        public void onResult(Object sender, cEndSaleBox.DialogResultEnum resultado) {
          switch (resultado) {
            case OK:
              // Only OK reports back through the callback. The other buttons run their action
              // without calling it.
              if (callback!=null) callback.processed();
              break;
            case CashDrawer:
              Accion_AbrirCajon();
              break;
            case Reprint:
              Accion_Reimprimir();
              break;
            case SendEmail:
              Accion_EmailLastTicket();
              break;
            case GermanPrint:
              Accion_ReimprimirGermany();
              break;
            case Gift:
              Accion_Regalo();
              break;
          }
        }
      });
      ESB.RunNoModal();
    } else {
      gsSioToast.ShowSaleLongToast(compoundlastcobro);
      // Without the box, the callback runs at once after the toast.
      if (callback!=null) callback.processed();
    }
  }

  interface IGetTicketCompleted {
        void Completed(sdTicket TICKET);
    }


    /**
     * Serves the two LinearLayouts in LL as pages. Page count follows LL.length, so every entry
     * must be filled before the pager asks for it.
     */
    private class sliderPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return LL.length;
        }

        public Object instantiateItem(View collection, int position) {
            LinearLayout theObject = LL[position];
            ((ViewPager) collection).addView(theObject, 0);
            return theObject;
        }

        @Override
        public void destroyItem(View collection, int arg1, Object view) {
            ((ViewPager) collection).removeView((LinearLayout) view);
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
            // No pager state is saved, so restoreState has nothing to restore.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    public interface CreatePopupViewListener
    {
        void OnShow(final gsActionBar actionBar);
    }
}
