/*
 * Turns a grid or a data-source listing into one of several outputs: a CSV or PDF file in the
 * Downloads folder, a temporary PDF handed to the activity for Google printing or for attaching to
 * an email, or a fixed-width receipt for the configured ticket printer. doPrintCommand picks the
 * route from the print action. The file exports ask for a name when none is given and then call
 * themselves again with a full path. Direct printing walks an IntraListado's data source, lays
 * each row out as one or two padded text lines sized to the printer width, sums the requested
 * columns into footer lines and sends a GenericPrintData to cGenericPrint. Most routes report back
 * through OnFrameworkListener.ListadoFinished: true once output is produced, and false on a
 * cancelled prompt, missing listing data or a caught error.
 */
package com.zenvatix.siodroid.reports;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.format.DateFormat;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pInputDialog;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.persistence.gsCommonDomains;
import com.zenvatix.siobase.persistence.gsDataDomain;
import com.zenvatix.siobase.persistence.gsField;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cGenericPrint;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.structs.GenericPrintData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public class aListadoFramework {

    /**
     * Passes no IntraListado and no listener, so a DirectPrint action sent through this overload
     * prints nothing and notifies no one.
     */
    public static void doPrintCommand(pEnum.PrintAction pAction, gsEditGrid eGrid, cSiodroidActivity activity, String title, String rangeTitle) {
        doPrintCommand(pAction, eGrid, activity, title, rangeTitle, null, null);
    }

    public static void doPrintCommand(pEnum.PrintAction pAction, gsEditGrid eGrid, cSiodroidActivity activity, String title, String rangeTitle, IntraListado mIntraListado) {
        doPrintCommand(pAction, eGrid, activity, title, rangeTitle, mIntraListado, null);
    }

    /**
     * Routes to one handler per action. Any action value not listed here falls through and does
     * nothing, and the listener is not called.
     */
    public static void doPrintCommand(pEnum.PrintAction pAction, gsEditGrid eGrid, cSiodroidActivity activity, String title, String rangeTitle, IntraListado mIntraListado, final OnFrameworkListener listener) {
        switch (pAction) {
            // The file name is passed as null, so both file exports always prompt the user for a
            // name first.
            case ExportCSV:
                doExportToCsv(eGrid, null, listener);
                break;
            case ExportPDF:
                doExportToPDF(eGrid, null, title, rangeTitle, listener);
                break;
            // No listener is passed on, so the caller gets no completion callback for Google
            // printing.
            case GooglePrint:
                doGooglePrint(eGrid, activity, title, rangeTitle);
                break;
            case SendEmail:
                doSendEmail(eGrid, activity, title, rangeTitle, listener);
                break;
            case DirectPrint:
                doDirectPrint(eGrid, activity, title, rangeTitle, mIntraListado, listener);
                break;
        }
    }

    /**
     * Works in two passes. With no usable file name it shows a name prompt and returns at once.
     * The prompt's OK handler then calls this method again with a full path, which takes the
     * export branch. A null grid does nothing and notifies nobody.
     */
    public static void doExportToCsv(final gsEditGrid eGrid, final String fileName, final OnFrameworkListener listener) {
        if (eGrid != null) {
            if (!pBasics.isNotNullAndEmpty(fileName)) {


                pInputDialog dlg = new pInputDialog(cMain.context, R.string.Informacion_al_usuario, R.string.Nombre_del_archivo__) {
                    @Override
                    public boolean onOkClicked(String input) {
                        if (pBasics.isNotNullAndEmpty(input)) {
                            // The typed name gets ".csv" appended and is placed directly in the
                            // public Downloads directory. For example, the input "ventas" becomes
                            // "<Downloads path>/ventas.csv".
                            File externalStorage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                            String sdcardPath = externalStorage.getAbsolutePath();
                            String PATH = sdcardPath + "/" + input + ".csv";

                            // Re-enters with a non-empty path, so the else branch below runs the
                            // export and reports success. An empty input skips the export, and
                            // this code does not call the listener.
                            doExportToCsv(eGrid, PATH, listener);

                        }
                        return false;
                    }

                    @Override
                    public void onCancelClicked(DialogInterface dialog) {
                        // Cancelling counts as an unfinished listing, so the listener receives
                        // false.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.ListadoFinished(false);
                        }
                    }
                };

                dlg.show();
            } else {
                // Reached only with a caller-supplied or prompt-built path. Success is reported
                // right after ExportToCsv returns, because no failure is checked here.
                eGrid.ExportToCsv(fileName);
                if (listener != null) {
                    listener.ListadoFinished(true);
                }
            }
        }
    }

    /**
     * Same two-pass prompt-then-export flow as doExportToCsv. It writes a ".pdf" file in
     * Downloads, and the title and range are passed through to the PDF header.
     */
    public static void doExportToPDF(final gsEditGrid eGrid, final String fileName, final String title, final String rangeTitle, final OnFrameworkListener listener) {
        if (eGrid != null) {
            if (!pBasics.isNotNullAndEmpty(fileName)) {

                pInputDialog dlg = new pInputDialog(cMain.context, R.string.Informacion_al_usuario, R.string.Nombre_del_archivo__) {
                    @Override
                    public boolean onOkClicked(String input) {
                        if (pBasics.isNotNullAndEmpty(input)) {
                            File externalStorage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                            String sdcardPath = externalStorage.getAbsolutePath();
                            String PATH = sdcardPath + "/" + input + ".pdf";

                            doExportToPDF(eGrid, PATH, title, rangeTitle, listener);

                        }
                        return false;
                    }

                    @Override
                    public void onCancelClicked(DialogInterface dialog) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.ListadoFinished(false);
                        }
                    }
                };

                dlg.show();

            } else {
                // The company trade name and address come from cTicket, so every exported PDF
                // carries the current company data alongside the title and range text.
                eGrid.ExportToPDF(fileName, true, title, rangeTitle, cTicket.GetEmpresaNombreComercial(), cTicket.GetEmpresaDireccion());
                if (listener != null) {
                    listener.ListadoFinished(true);
                }
            }
        }
    }

    /**
     * Writes the PDF to a fresh temporary file in the app cache directory and hands that file to
     * the activity's Google print launcher. The activity is required and is dereferenced before
     * the try block.
     */
    public static void doGooglePrint(gsEditGrid eGrid, final cSiodroidActivity activity, final String title, final String rangeTitle) {
        if (eGrid != null) {
            File outputDir = activity.getCacheDir();
            File outputFile = null;
            try {
                // createTempFile adds a unique part between "siodroid" and ".pdf", so repeated
                // prints never overwrite each other's file.
                outputFile = File.createTempFile("siodroid", ".pdf", outputDir);
                String fileName = outputFile.getAbsolutePath();
                eGrid.ExportToPDFGoogle(fileName, false, title, rangeTitle, cTicket.GetEmpresaNombreComercial(), cTicket.GetEmpresaDireccion());
                activity.LaunchGooglePrint(outputFile, title);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Exports the grid to a timestamp-named PDF in the root of external storage, then asks the
     * activity to email it as an attachment to the recipients configured in the app settings.
     */
    public static void doSendEmail(gsEditGrid eGrid, final cSiodroidActivity activity, final String title, final String rangeTitle, final OnFrameworkListener listener) {
        if (eGrid != null) {
            activity.getCacheDir();

            try {
                // The 14-digit stamp (year, month, day, hour with "kk", minute, second) makes the
                // file name unique per second. Two sends within the same second would target the
                // same path.
                String TEMPORAL_VALUE = (String) DateFormat.format("yyyyMMddkkmmss", new Date());
                String name = "siodroid" + TEMPORAL_VALUE + ".pdf";

                // Unlike the file exports, this uses the external storage root, not the Downloads
                // folder.
                File externalStorage = Environment.getExternalStorageDirectory();
                String sdcardPath = externalStorage.getAbsolutePath();
                File outputFile = new File(sdcardPath + "/" + name);

                String fileName = outputFile.getAbsolutePath();
                eGrid.ExportToPDF(fileName, false, title, rangeTitle, cTicket.GetEmpresaNombreComercial(), cTicket.GetEmpresaDireccion());

                // Recipients come from the "EMAIL_RECIPIENTS" setting in the "CLNT" configuration
                // group. They are passed on as returned.
                String emadress = gsConfigData.GetConfig("CLNT", "EMAIL_RECIPIENTS");

                //COGER LOS DATOS DE LA EMPRESA
                gsGenericDataSource gds_Empresa = new gsGenericDataSource(null);
                gds_Empresa.setConnectionId("main");
                gds_Empresa.setQuery("SELECT * from t0_Empresa");
                gds_Empresa.ActivateDataConnection();
                pCursor CurrentEmpresa = gds_Empresa.GetCursor();
                if (CurrentEmpresa.getCount() > 0) {
                    CurrentEmpresa.moveToFirst();
                }
                gds_Empresa.CloseDataConnection();
                gds_Empresa.Destroy();

                // Success is not reported when this call returns. The listener hears true only
                // when the activity invokes onSafe on the handler.
                activity.SendEmailFileAttach(emadress, cCommon.getLanguageString(R.string.InformeEmailSubject), cCommon.getLanguageString(R.string.InformeEmailBody), outputFile, true, new cSiodroidActivity.OnSendEmailSafeHandler() {
                    @Override
                    public void onSafe() {
                        if (listener != null) {
                            listener.ListadoFinished(true);
                        }
                    }
                });

            } catch (Exception e) {
                // Any exception thrown during export, config lookup, database access or the email
                // request ends up here and reports false.
                e.printStackTrace();

                if (listener != null) {
                    listener.ListadoFinished(false);
                }
            }
        }
    }

    /**
     * Completion callback shared by the export, email and direct-print routes. The flag is true
     * when output was produced and false on cancellation or failure.
     */
    public interface OnFrameworkListener {
        void ListadoFinished(boolean finished);
    }

    /**
     * Builds the range caption for a listing. When both dates are present it gives "(from - to)"
     * using pBasics date formatting. If either date is null it falls back to the translated
     * "Todas_las_Fechas" text in parentheses.
     */
    public static String getParsedDates(Date fDate, Date tDate) {
        return fDate != null && tDate != null ? "(" + pBasics.getStringFromDate(fDate) + " - " + pBasics.getStringFromDate(tDate) + ")" : "(" + cCommon.getLanguageString("Todas_las_Fechas") + ")";
    }

    /**
     * Comparison form of the range caption, "(from1 - to1) vs (from2 - to2)". If any one of the
     * four dates is null, the whole caption becomes the single translated all-dates text.
     */
    public static String getParsedDates(Date fDate1, Date tDate1, Date fDate2, Date tDate2) {
        return fDate1 != null && tDate1 != null && fDate2 != null && tDate2 != null ? "(" + pBasics.getStringFromDate(fDate1) + " - " + pBasics.getStringFromDate(tDate1) + ") vs (" + pBasics.getStringFromDate(fDate2) + " - " + pBasics.getStringFromDate(tDate2) + ")" : "(" + cCommon.getLanguageString("Todas_las_Fechas") + ")";
    }

    /**
     * Translates the field caption and fits it to the field's column width, aligned the same way
     * as that column's values so headers sit above their data. A null field yields "".
     */
    private static String getHeaderFieldName(IntraListado.PrintField mPrintField) {
        String s = "";

        if (mPrintField != null) {
            String mTranslatedFieldCaption = cCommon.getLanguageString(mPrintField.mFieldCaption);
            if (!mPrintField.mRightAlign)
                s = getFilledString(mTranslatedFieldCaption, mPrintField.mFieldSize, false);
            else
                s = getFilledString(mTranslatedFieldCaption, mPrintField.mFieldSize, true);
        }

        return s;
    }

    /**
     * Footer captions are only translated here. Fitting them to a width happens after the total is
     * appended.
     */
    private static String getFooterFieldName(IntraListado.PrintSumarizeField mPrintSumarizeField) {
        String s = "";

        if (mPrintSumarizeField != null) {
            s = cCommon.getLanguageString(mPrintSumarizeField.mFieldCaption);
        }

        return s;
    }

    /**
     * Fixed-width cell formatter. Null or empty input becomes blanks, longer text is cut to mSize,
     * and shorter text is padded on the right, or on the left when rightalign is set. For example,
     * ("Total", 8, true) gives "   Total", and ("Descripcion", 6, false) gives "Descri".
     */
    private static String getFilledString(String mValue, int mSize, boolean rightalign) {
        String mNewValue;

        if (!pBasics.isNotNullAndEmpty(mValue)) {
            mNewValue = "";
        } else {
            mNewValue = mValue;
        }

        if (mNewValue.length() > mSize) {
            mNewValue = mNewValue.substring(0, mSize);
        }

        while (mNewValue.length() < mSize) {
            if (!rightalign)
                mNewValue = mNewValue + " ";
            else
                mNewValue = " " + mNewValue;
        }

        return mNewValue;
    }

    /**
     * Builds the receipt model in several stages: printer width, resolved column widths, two
     * header lines, one leg per data row with running sums, footer totals, then user, date and
     * title fields. It then prints the model. A null listing or data source skips straight to a
     * false callback.
     */
    public static void doDirectPrint(gsEditGrid eGrid, final cSiodroidActivity activity, final String title, final String rangeTitle, IntraListado mIntraListado, final OnFrameworkListener listener) {

        if (mIntraListado != null && mIntraListado.mDataSource != null) {
            GenericPrintData mGPD = new GenericPrintData();

            GenericPrintData.ReceiptLegData LD;

            //Sacamos el ancho de línea según el tamaño del ticket de la impresora
            gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
            // Line width in characters chosen from the printer's command-length setting: "57" and
            // "80NOCOMPRESS" give 40, "60" gives 56 and "57NOCOMPRESS" gives 32. No printer, or
            // any other value, keeps the default of 40.
            int MAXCOL = 40;
            if (DevicePRT != null) {
                if (pBasics.isEqualsIgnoreCase("57", DevicePRT.Get_Command_Length())) {
                    MAXCOL = 40;
                }
                if (pBasics.isEqualsIgnoreCase("60", DevicePRT.Get_Command_Length())) {
                    MAXCOL = 56;
                }
                if (pBasics.isEqualsIgnoreCase("80NOCOMPRESS", DevicePRT.Get_Command_Length())) {
                    MAXCOL = 40;
                }
                if (pBasics.isEqualsIgnoreCase("57NOCOMPRESS", DevicePRT.Get_Command_Length())) {
                    MAXCOL = 32;
                }
            }

            // Separator line made of exactly MAXCOL dashes, so it spans the full printer width.
            mGPD.LINE = "";
            while (mGPD.LINE.length() < MAXCOL)
                mGPD.LINE = mGPD.LINE + "-";

            String CAB = "";

            //Los campos con tamaño -1 ocupan el resto de su línea
            int iFila1 = 0;
            for (IntraListado.PrintField PF : mIntraListado.mPrintFields) {
                if (PF.mNumLine == 1) {
                    if (PF.mFieldSize >= 0) {
                        iFila1 += PF.mFieldSize + 1;
                    }
                }
            }
            for (IntraListado.PrintField PF : mIntraListado.mPrintFields) {
                if (PF.mNumLine == 1) {
                    if (PF.mFieldSize == -1) {
                        PF.mFieldSize = MAXCOL - iFila1;
                    }
                }
            }
            int iFila2 = 0;
            for (IntraListado.PrintField PF : mIntraListado.mPrintFields) {
                if (PF.mNumLine == 2) {
                    if (PF.mFieldSize >= 0) {
                        iFila2 += PF.mFieldSize + 1;
                    }
                }
            }
            for (IntraListado.PrintField PF : mIntraListado.mPrintFields) {
                if (PF.mNumLine == 2) {
                    if (PF.mFieldSize == -1) {
                        PF.mFieldSize = MAXCOL - iFila2;
                    }
                }
            }

            CAB = "";
            for (IntraListado.PrintField PF : mIntraListado.mPrintFields) {
                if (PF.mNumLine == 1) {
                    CAB += getHeaderFieldName(PF);
                    CAB += " ";
                }
            }
            // Drops the space added after the last caption, so the header is exactly as wide as
            // the data lines.
            if (CAB.length() > 0) {
                CAB = CAB.substring(0, CAB.length() - 1);
            }
            mGPD.HeaderLinea1 = CAB;

            CAB = "";
            for (IntraListado.PrintField PF : mIntraListado.mPrintFields) {
                if (PF.mNumLine == 2) {
                    CAB = CAB + getHeaderFieldName(PF);
                    CAB += " ";
                }
            }
            if (CAB.length() > 0) {
                CAB = CAB.substring(0, CAB.length() - 1);
            }
            mGPD.HeaderLinea2 = CAB;

            // Totals restart at zero on every print, so reusing an IntraListado does not carry
            // sums over. A footer width of -1 expands to the whole line.
            if (mIntraListado.mPrintSumarizeFields != null && mIntraListado.mPrintSumarizeFields.size() > 0) {
                for (IntraListado.PrintSumarizeField PSF : mIntraListado.mPrintSumarizeFields) {
                    PSF.mSumarizedValue = 0f;
                    if (PSF.mFieldSize == -1) {
                        PSF.mFieldSize = MAXCOL;
                    }
                }
            }

            // The cursor is shared with the caller, so its current row is saved here and restored
            // after the totals are built. This keeps the on-screen selection where it was.
            int mCurrentPosition = mIntraListado.mDataSource.GetCursor().internalPosition;
            mIntraListado.mDataSource.GetCursor().moveToFirst();

            // Walks the cursor from the first row until it is past the last row. Each row produces
            // exactly one leg with up to two text lines.
            while (!mIntraListado.mDataSource.GetCursor().getCursor().isAfterLast()) {
                String LI1 = "";
                String LI2 = "";

                for (IntraListado.PrintField PF : mIntraListado.mPrintFields) {

                    // The field's data domain decides how the cell value is turned into text.
                    gsField TF = mIntraListado.mDataSource.FieldCollectionFindByName(PF.mFieldName);
                    gsDataDomain tDomain = gsCommonDomains.GetDataDomainFindById(TF.getFieldDomain());

                    // A field whose domain cannot be found adds nothing to the line, not even
                    // blank padding. Later columns in that row then shift left.
                    if (tDomain != null) {
                        if (tDomain.getDomain_Kind() == pEnum.DataDomainKind.AsIs) {
                            String mValue = gsEditGrid.getDisplayValue(tDomain, PF.mFieldName, mIntraListado.mDataSource.GetCursor());
                            if (tDomain.getMustBeTranstated()) {
                                mValue = cCommon.getLanguageString(mValue);
                            }
                            mValue = getFilledString(mValue, PF.mFieldSize, PF.mRightAlign);

                            if (PF.mNumLine == 1) {
                                LI1 += mValue + " ";
                            } else {
                                LI2 += mValue + " ";
                            }
                        } else if (tDomain.getDomain_Kind() == pEnum.DataDomainKind.LookupData) {
                            String mValue = mIntraListado.mDataSource.GetCursor().getString(PF.mFieldName);
                            mValue = getFilledString(mValue, PF.mFieldSize, PF.mRightAlign);

                            if (PF.mNumLine == 1) {
                                LI1 += mValue + " ";
                            } else {
                                LI2 += mValue + " ";
                            }
                        } else {
                            String mValue = gsEditGrid.getDisplayValue(tDomain, PF.mFieldName, mIntraListado.mDataSource.GetCursor());
                            if (tDomain.getMustBeTranstated()) {
                                mValue = cCommon.getLanguageString(mValue);
                            }
                            mValue = getFilledString(mValue, PF.mFieldSize, PF.mRightAlign);

                            if (PF.mNumLine == 1) {
                                LI1 += mValue + " ";
                            } else {
                                LI2 += mValue + " ";
                            }
                        }
                    }

                }

                // Removes the trailing separator left by the last appended cell on each line.
                if (LI1.length() > 0)
                    LI1 = LI1.substring(0, LI1.length() - 1);
                if (LI2.length() > 0)
                    LI2 = LI2.substring(0, LI2.length() - 1);

                // ReceiptLegData is an inner class of GenericPrintData, so it has to be created
                // through the mGPD instance.
                LD = Objects.requireNonNull(mGPD).new ReceiptLegData();
                LD.TextoLinea1 = LI1;
                LD.TextoLinea2 = LI2;
                mGPD.AddLeg(LD);

                // Adds this row's value for each summed column. Columns missing from the cursor
                // and null cells are skipped, so they count as zero rather than failing.
                if (mIntraListado.mPrintSumarizeFields != null && mIntraListado.mPrintSumarizeFields.size() > 0) {
                    for (IntraListado.PrintSumarizeField PSF : mIntraListado.mPrintSumarizeFields) {
                        if (mIntraListado.mDataSource.GetCursor().getCursor().getColumnIndex(PSF.mFieldName) >= 0) {
                            if (!mIntraListado.mDataSource.GetCursor().isNull(PSF.mFieldName))
                                PSF.mSumarizedValue += mIntraListado.mDataSource.GetCursor().getFloat(PSF.mFieldName);
                        }
                    }
                }

                mIntraListado.mDataSource.GetCursor().moveToNext();
            }


            // Print flags are passed as the strings "Yes" and "No". Totals are printed only when
            // at least one sum field exists.
            mGPD.ISPRINTTOTALES = "No";
            if (mIntraListado.mPrintSumarizeFields != null && mIntraListado.mPrintSumarizeFields.size() > 0) {
                mGPD.ISPRINTTOTALES = "Yes";
                for (IntraListado.PrintSumarizeField PSF : mIntraListado.mPrintSumarizeFields) {
                    gsField TF = mIntraListado.mDataSource.FieldCollectionFindByName(PSF.mFieldName);
                    gsDataDomain tDomain = gsCommonDomains.GetDataDomainFindById(TF.getFieldDomain());

                    // The sum is formatted through its column's domain, right-aligned to 12
                    // characters, then prefixed with the caption and fitted to the footer width.
                    // For example, if the domain yields "125.50", the caption "Total" becomes
                    // "Total       125.50", which is then padded or cut to mFieldSize.
                    String mValue = gsEditGrid.getDisplayValue(tDomain, PSF.mFieldName, Float.valueOf(PSF.mSumarizedValue));
                    mValue = getFilledString(mValue, 12, true);
                    mValue = getFilledString(getFooterFieldName(PSF) + " " + mValue, PSF.mFieldSize, PSF.mRightAlign);

                    GenericPrintData.ReceiptPieData LT = Objects.requireNonNull(mGPD).new ReceiptPieData();
                    LT.TextoLinea = mValue;

                    mGPD.AddPie(LT);
                }
            }

            // Puts the cursor back on the row it was on before printing began.
            mIntraListado.mDataSource.GetCursor().moveToPosition(mCurrentPosition);

            // Prints the user's name from the user record when one is found, and falls back to the
            // raw user code otherwise.
            ContentValues CV = cTicket.GetUsuarioByCodigo(cCore._CodigoUsuario);
            if (CV != null) {
                mGPD.Empleado = CV.getAsString("Nombre");
            } else {
                mGPD.Empleado = cCore._CodigoUsuario;
            }

            mGPD.titulo = title;
            mGPD.rango = rangeTitle;
            mGPD.Fecha = pBasics.getStringFromDateDDMMYYYYCulture(new Date());
            mGPD.Hora = pBasics.getStringFromTimeHHMMCulture(new Date());

            // Both flags are always set as a complementary pair, so exactly one of them is "Yes".
            if (mIntraListado.mPrint2Lines) {
                mGPD.ISPRINT2LINEAS = "Yes";
                mGPD.ISNOTPRINT2LINEAS = "No";
            } else {
                mGPD.ISPRINT2LINEAS = "No";
                mGPD.ISNOTPRINT2LINEAS = "Yes";
            }

            try {
                // After a successful print the method returns early. Without that return, the
                // false callback below would also fire.
                cGenericPrint.GenericPrint(mGPD, true, cMain.CURRENT_IDIOMA);
                if (listener != null) {
                    listener.ListadoFinished(true);
                }
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached when there is no listing or data source, or when printing threw an IOException.
        if (listener != null) {
            listener.ListadoFinished(false);
        }

    }

    /**
     * Describes a direct-print listing: the data source to walk, the ordered columns for the one
     * or two receipt lines, the columns to total in the footer, and whether two lines are printed
     * per row.
     */
    public static class IntraListado {
        boolean mPrint2Lines;
        gsGenericDataSource mDataSource;
        ArrayList<PrintField> mPrintFields = new ArrayList<PrintField>();
        ArrayList<PrintSumarizeField> mPrintSumarizeFields = new ArrayList<PrintSumarizeField>();

        /**
         * Appends a column in call order, which is also its left-to-right print order on its line.
         * The created field is returned so the caller can keep a reference to it.
         */
        public IntraListado.PrintField AddPrintField(String mFieldName, String mFieldCaption, int mFieldSize, boolean mRightAlign, int mLine) {
            PrintField PF = new PrintField();
            PF.mFieldName = mFieldName;
            PF.mFieldSize = mFieldSize;
            PF.mNumLine = mLine;
            PF.mFieldCaption = mFieldCaption;
            PF.mRightAlign = mRightAlign;
            mPrintFields.add(PF);

            return PF;
        }

        /**
         * Registers a column to total across all rows, with its running sum starting at zero. Each
         * one becomes a separate footer line, in the order added.
         */
        public IntraListado.PrintSumarizeField AddPrintSumarizeField(String mFieldName, String mFieldCaption, int mFieldSize, boolean mRightAlign, int mLine) {
            PrintSumarizeField PF = new PrintSumarizeField();
            PF.mFieldName = mFieldName;
            PF.mFieldSize = mFieldSize;
            PF.mNumLine = mLine;
            PF.mFieldCaption = mFieldCaption;
            PF.mRightAlign = mRightAlign;
            PF.mSumarizedValue = 0f;
            mPrintSumarizeFields.add(PF);

            return PF;
        }

        /**
         * One printed column. It is mutable, because doDirectPrint replaces a size of -1 with the
         * computed remaining width.
         */
        public class PrintField {
            String mFieldName;
            String mFieldCaption;
            /**
             * A width of -1 means the field takes the rest of its line once the other widths on
             * that line are known.
             */
            int mFieldSize;
            int mNumLine;
            boolean mRightAlign = false;
        }

        /**
         * One footer total. It reuses the column layout data, plus a running float sum that
         * doDirectPrint resets and fills.
         */
        public class PrintSumarizeField {
            String mFieldName;
            String mFieldCaption;
            int mFieldSize;
            int mNumLine;
            boolean mRightAlign = false;
            /**
             * Accumulated with float addition across every row, so large listings can show float
             * rounding in the total.
             */
            float mSumarizedValue = 0f;
        }
    }
}
