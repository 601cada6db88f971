package com.zenvatix.siodroid.commons.persistence;

import android.graphics.Bitmap;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.data.gsConfigData;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class cTicket {
    public enum voucherKindEnum {
        merchantCopy,
        cardholderCopy,
        bothCopy
    }

    /**
     * Text fields start empty rather than null, while transactionTime and carholderSignature start
     * null.
     */
    public static class PaymentStructCommon {
        public Date transactionTime;
        public String terminalID = "";
        public String merchantID = "";
        public String carholderType = "";
        public String carholderName = "";
        public String carholderNumber = "";
        public String carholderExpires = "";
        public Bitmap carholderSignature = null;
        public String transactionAmount = "";
        public String traceNumber = "";
        public String referenceNumber = "";
        public String authCode = "";
        public String RRN = "";
        public String AID = "";
        public String transactionStringDate = "";
        public String transactionStringTime = "";
        public String cardBrand = "";
        public String transactionType = "";
        public String transactionResult = "";
        public String entryMethod = "";
        public String purchaseSequence = "";
        public String transactionSymbol = "";
        public boolean onlyAuth = false;
        public String infoExtra = "";
    }

    public class zTicket {
        public void PrintVouchersAndTicketForTicket(final sdTicket temp, pEnum.printVoucherEnum mustPrintVoucher, String merchantID, String terminalID) {
            gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
            if (DevicePRT != null) {
                String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
                // A missing or empty ticket format stops everything, and nothing is printed.
                if (!pBasics.isNotNullAndEmpty(sFormato))
                    pMessage.ShowMessage(psCommon.context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("No tiene ningún formato de ticket configurado."), pEnum.MensajeKind.Error);
                else {
                    DevicePRT.ClosePort();
                    DevicePRT.DisposePort();
                    // A non-numeric FORMATO throws here, after the port has already been closed.
                    int iFormato = Integer.valueOf(sFormato);

                    // Verificar si se han de imprimir los vaucher
                    boolean HasVouchers = false;
                    boolean EmbeddedVouchers = false;

                    // Without a TEF device no vouchers are printed.
                    if (dDevices.LoadDeviceTEF() != null) {
                        // When the TEF device code is "TEF00001", HasVouchers stays false and only
                        // the plain ticket is printed, whatever mustPrintVoucher says.
                        if (!pBasics.isEquals(dDevices.LoadDeviceTEF().getDeviceModel().getDeviceCode(), "TEF00001")) {
                            if (mustPrintVoucher != pEnum.printVoucherEnum.Never) {
                                // A single payment with a non-empty PAYMENT_ID is enough to switch
                                // to voucher printing. Never skips this scan entirely.
                                for (sdTicketPago TP : temp.GetPagosTicket()) {
                                    if (pBasics.isNotNullAndEmpty(TP.getPAYMENT_ID()))
                                        HasVouchers = true;
                                }
                            }
                            if (mustPrintVoucher == pEnum.printVoucherEnum.Standalone)
                                EmbeddedVouchers = false;

                            // Only Embedded turns embedded vouchers on, so every other value
                            // prints them standalone.
                            if (mustPrintVoucher == pEnum.printVoucherEnum.Embedded)
                                EmbeddedVouchers = true;
                        } else {
                            HasVouchers = false;
                        }
                    }

                    if (!HasVouchers) {
                        try {
                            PrintTicket(temp, iFormato, true, false);
                            // The print count is raised only after PrintTicket returns, so an
                            // IOException leaves it unchanged.
                            IncNumImpresiones(temp.GetCabecera().getCaja(), temp.GetCabecera().getNumticket());

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Every payment with a PAYMENT_ID prints the ticket and raises the print
                        // count again, so two card payments give two ticket prints and two
                        // increments.
                        for (sdTicketPago TP : temp.GetPagosTicket()) {
                            if (pBasics.isNotNullAndEmpty(TP.getPAYMENT_ID())) {
                                PaymentStructCommon paymentinfo = new PaymentStructCommon();
                                paymentinfo.transactionAmount = TP.getPAYMENT_AMOUNT();
                                paymentinfo.authCode =TP.getPAYMENT_AUTHCODE();
                                paymentinfo.referenceNumber = TP.getPAYMENT_ID();
                                paymentinfo.traceNumber = TP.getPAYMENT_ORDERID();
                                paymentinfo.carholderNumber=TP.getPAYMENT_CARDHOLDERNUMBER();
                                paymentinfo.carholderName=TP.getPAYMENT_CARDHOLDERNAME();
                                paymentinfo.merchantID=merchantID;
                                paymentinfo.terminalID=terminalID;
                                Date DT = pBasics.getDateFromTextAndFormat(TP.getPAYMENT_DATETIME(), "yyyyMMdd HH\\:mm\\:ss");
                                paymentinfo.transactionStringDate = pBasics.getStringFromDateDDMMYYYYCulture(DT);
                                paymentinfo.transactionStringTime = pBasics.getStringFromTimeHHMMSSCulture(DT);
                                // Only the exact value "S" marks a pre-authorisation, and any
                                // other value is a normal sale.
                                if (pBasics.isEquals(TP.getPAYMENT_PREAUTH(), "S"))
                                    paymentinfo.onlyAuth = true;
                                else
                                    paymentinfo.onlyAuth = false;

                                try {
                                    // Embedded prints the ticket with the merchant copy, then the
                                    // ticket again with the cardholder copy, but counts only one
                                    // print. Standalone prints one ticket followed by a single
                                    // voucher holding both copies.
                                    if (EmbeddedVouchers) {
                                        PrintTicket(temp, iFormato, false, paymentinfo != null);
                                        IncNumImpresiones(temp.GetCabecera().getCaja(), temp.GetCabecera().getNumticket());
                                        // PAYMENT_AMOUNT must parse as a number. Otherwise
                                        // Double.valueOf throws, the catch below drops the
                                        // remaining prints for this payment, and the loop moves on
                                        // to the next one.
                                        PrintVoucher(temp, paymentinfo, true, voucherKindEnum.merchantCopy, true, isTipsEntered(temp), isTipsEnabled(temp), Double.valueOf(TP.getPAYMENT_AMOUNT()));
                                        PrintTicket(temp, iFormato, false, paymentinfo != null);
                                        PrintVoucher(temp, paymentinfo, true, voucherKindEnum.cardholderCopy, true, isTipsEntered(temp), isTipsEnabled(temp), Double.valueOf(TP.getPAYMENT_AMOUNT()));
                                    }
                                    else
                                    {
                                        PrintTicket(temp, iFormato, true, paymentinfo != null);
                                        IncNumImpresiones(temp.GetCabecera().getCaja(), temp.GetCabecera().getNumticket());
                                        PrintVoucher(temp, paymentinfo, true, voucherKindEnum.bothCopy, true, isTipsEntered(temp), isTipsEnabled(temp), Double.valueOf(TP.getPAYMENT_AMOUNT()));
                                    }
                                    // This extra voucher follows both branches, with the fifth
                                    // argument false and the tip flags fixed to true and false.
                                    PrintVoucher(temp, paymentinfo, true, voucherKindEnum.bothCopy, false, true, false, Double.valueOf(TP.getPAYMENT_AMOUNT()));
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                }
            } else {
                pMessage.ShowMessage(psCommon.context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("No tiene ninguna impresora definida en el programa."), pEnum.MensajeKind.Error);
            }
        }

        // Collects the text of the created template items, skipping those whose text is "null"
        protected ArrayList<String> GetTextFromCreatedItems(ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem> tcItems) {
            ArrayList<String> LIST = new ArrayList<String>();
            for (com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem TCI : tcItems) {
                if (TCI._Image != null) {
                }
                if (TCI._AccessText != null && !pBasics.isEquals(TCI._AccessText.getText(), "null"))
                    LIST.add(TCI._AccessText.getText());
            }
            return LIST;
        }

        public void PrintTicketRegalo(sdTicket ticket, int TipoTicket, Boolean CutPaper) throws IOException {
            // Uses the printer's language for the gift ticket.
            PrintTicketRegalo(ticket, TipoTicket, CutPaper, cCore.LanguageIdPrinter);
        }
    }

}
