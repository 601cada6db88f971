/*
 * Holds the parameters of a merchant query (date range, page, amount range, RTS identifier) and
 * turns them into the XML request text sent for that query. generateXML picks one of five private
 * builders from the inherited type code. Each builder reads the terminal and user data and
 * concatenates a fixed sequence of fields with the license and device values. It hashes that text
 * with RedCLSCifradoUtil.SHA and fills a template or StringBuilder with the same values plus the
 * hash. The constructors chain into one another and share one creation timestamp; any field no
 * constructor takes must be set before generateXML runs.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;
import android.util.Log;

import es.lorlavan.paysys.Exceptions.RedCLSCifradoException;
import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.Utils.RedCLSCifradoUtil;
import es.lorlavan.paysys.Utils.RedCLSTimeUtil;
import es.lorlavan.paysys.Utils.TpvLibUtils;

import java.util.Date;

public class RedCLSQueryData extends RedCLSGenericOperativeData {

    private static final String TAG = RedCLSQueryData.class.getName();
    /**
     * Null until set; every builder except buildRtsQuery formats startDate, and the date, virtual
     * and amount-range builders also format endDate, so the constructor or setter used must match
     * the query type.
     */
    private Date startDate = null;
    private Date endDate = null;
    /**
     * Page number written into numpagina by the date and amount-range queries; it stays 0 unless a
     * page constructor or setPage supplies another value.
     */
    private int page = 0;
    /**
     * Only set through setIdRts, since no constructor takes it, so it must be set before an RTS
     * query (type 5) is generated.
     */
    private String idRts = null;

    /**
     * Amount bounds used only by buildAmountRangeQuery; nothing here checks that minAmount is not
     * above maxAmount, and both stay 0 unless set.
     */
    private float maxAmount = 0;
    private float minAmount = 0;

    /**
     * Constructor para las consultas de totales que no necesitan más valores propios
     */
    public RedCLSQueryData(final RedCLSTerminalData terminalData) {
        // The timestamp is taken once here, so every chained constructor and every later
        // generateXML call on this object uses the same value in both the template and the
        // signature.
        super(terminalData, RedCLSTimeUtil.getCurrentTime());
    }

    /**
     * Constructor para consultas que requieren una fecha de inicio
     */
    public RedCLSQueryData(final RedCLSTerminalData terminalData, final Date startDate) {
        this(terminalData);
        setStartDate(startDate);
    }

    /**
     * Constructor para ser usado en consultas de fecha con fecha de inicio y de fin
     */
    public RedCLSQueryData(final RedCLSTerminalData terminalData, final Date startDate, final Date endDate) {
        this(terminalData, startDate);
        setEndDate(endDate);
    }

    public RedCLSQueryData(final RedCLSTerminalData terminalData, final Date startDate,
            final Date endDate, final float minAmount, final float maxAmount) {
        this(terminalData, startDate, endDate);
        setMaxAmount(maxAmount);
        setMinAmount(minAmount);

    }

    /**
     * Constructor para ser usado en consultas de rango de importes con página
     */
    public RedCLSQueryData(final RedCLSTerminalData terminalData, final Date startDate, final Date endDate,
            final float minAmount, final float maxAmount, final int page) {
        this(terminalData, startDate, endDate, minAmount, maxAmount);
        setPage(page);
    }

    /**
     * Constructor para ser usado en consultas de fecha con página
     */
    public RedCLSQueryData(final RedCLSTerminalData terminalData, final Date startDate, final Date endDate,
            final int page) {
        this(terminalData, startDate, endDate);
        setPage(page);
    }

    private String buildTotalsQuery(final Context appContext) {
        String peticionTransaccion;
        // dc is turned into text by appending an empty string, so the identical text goes into the
        // hashed string and into the dc element.
        final String dc = this.getTerminalData().getUser().getDc(appContext) + "";

        // Only startDate is used here and endDate is ignored; the day is the year, month and day
        // parts from RedCLSTimeUtil joined by hyphens.
        final String fecha = RedCLSTimeUtil.getAnoTimestamp(this.getStartDate()) + "-" + RedCLSTimeUtil.getMesTimestamp(this.getStartDate()) + "-" + RedCLSTimeUtil.getDiaTimestamp(this.getStartDate());
        // The hash covers this exact order: merchant code, terminal, day, timestamp, dc, then
        // license, device identifier, bundle, activation code and user signature. Reordering or
        // changing any part changes the signature even if the XML looks the same.
        String firma = this.getTerminalData().getFuc() + this.getTerminalData().getTerminal() + fecha + this.getTimestamp() + dc + RedCLSConfigurationLibrary.getAppLicense() + this.getTerminalData().getUser().getUniqueDispositiveIdentifier(appContext) + this.getTerminalData().getUser().getAppBundle(appContext) + this.getTerminalData().getUser().getActivationCode(appContext) + this.getTerminalData().getUserSignature();
        try {
            firma = RedCLSCifradoUtil.SHA(firma);
        } catch (final RedCLSCifradoException e) {
            new RedCLSTotalsQueryResponse(new RedCLSProcesoErroneoException(e, "Error in encryption signature", 1008));

        }

        // The template is wrapped in a CDATA section. Its placeholders are filled with the same
        // merchant code, terminal, day, timestamp and dc that were hashed, so the signature
        // matches the fields sent.
        peticionTransaccion = ("<![CDATA[<consultas version='2.2'><consultaTotales><comercio>#comercio</comercio><terminal>#terminal</terminal><fecha>#fecha</fecha><timestamp>#timestamp</timestamp><dc>#dc</dc><firma>#firma</firma></consultaTotales></consultas> ]]>").replaceAll("#comercio", this.getTerminalData().getFuc()).replaceAll("#terminal", this.getTerminalData().getTerminal()).replaceAll("#fecha", fecha).replaceAll("#timestamp", this.getTimestamp()).replaceAll("#dc", dc).replaceAll("#firma", firma);

        DebugLog.log(RedCLSQueryData.TAG, peticionTransaccion);

        DebugLog.log(RedCLSQueryData.TAG, "peticionConsultaTotalesDia: La petición está preparada y va a ser enviada");
        return peticionTransaccion;
    }

    private String buildDateQuery(final Context appContext) {

        String peticionConsultaFecha;
        final String dc = this.getTerminalData().getUser().getDc(appContext) + "";

        // The range runs from 00.00.01 on the start day to 23.59.59 on the end day. A one-day
        // query passes the same date twice, giving 'Y-M-D 00.00.01' and 'Y-M-D 23.59.59'.
        final String startDate = RedCLSTimeUtil.getAnoTimestamp(this.getStartDate()) + "-" + RedCLSTimeUtil.getMesTimestamp(this.getStartDate()) + "-" + RedCLSTimeUtil.getDiaTimestamp(this.getStartDate()) + " " + "00.00.01";
        final String endDate = RedCLSTimeUtil.getAnoTimestamp(this.getEndDate()) + "-" + RedCLSTimeUtil.getMesTimestamp(this.getEndDate()) + "-" + RedCLSTimeUtil.getDiaTimestamp(this.getEndDate()) + " " + "23.59.59";

        // The signed order differs from the totals query: terminal and both range bounds come
        // before the merchant code.
        String firma = this.getTerminalData().getTerminal() + startDate + endDate + this.getTerminalData().getFuc() + this.getTimestamp() + dc + RedCLSConfigurationLibrary.getAppLicense() + this.getTerminalData().getUser().getUniqueDispositiveIdentifier(appContext) + this.getTerminalData().getUser().getAppBundle(appContext) + this.getTerminalData().getUser().getActivationCode(appContext) + this.getTerminalData().getUserSignature();
        try {
            firma = RedCLSCifradoUtil.SHA(firma);
        } catch (final RedCLSCifradoException e) {
            new RedCLSDateQueryResponse(new RedCLSProcesoErroneoException(e, "Error in encryption signatura", 1008));
        }
        // numpagina takes the page field, which is 0 when neither a page constructor nor setPage
        // was used.
        peticionConsultaFecha = ("<![CDATA[<Consultas version='2.2'><consulta><operacion><terminal>#terminal</terminal><fechaInicio>#fechaInicio</fechaInicio><fechaFin>#fechaFin</fechaFin></operacion><numpagina>#numpagina</numpagina><comercio>#comercio</comercio><timestamp>#timestamp</timestamp><dc>#dc</dc><firma>#firma</firma></consulta></Consultas> ]]>").replaceAll("#terminal", this.getTerminalData().getTerminal()).replaceAll("#fechaInicio", startDate).replaceAll("#fechaFin", endDate).replaceAll("#numpagina", Integer.toString(getPage())).replaceAll("#comercio", this.getTerminalData().getFuc()).replaceAll("#timestamp", this.getTimestamp()).replaceAll("#dc", dc + "").replaceAll("#firma", firma);

        DebugLog.log(RedCLSQueryData.TAG, peticionConsultaFecha);
        Log.i(RedCLSQueryData.TAG, "peticionConsultaFecha: La petición está preparada para ser enviada.");
        return peticionConsultaFecha;
    }

    private String buildDateVirtualQuery(final Context appContext) {
        final String dc = this.getTerminalData().getUser().getDc(appContext) + "";

        // This format joins the time to the date with a hyphen and adds microseconds, running from
        // 00.00.00.000000 to 23.59.59.999999, unlike the space-separated seconds of the date
        // query.
        final String startDate = RedCLSTimeUtil.getAnoTimestamp(this.getStartDate()) + "-" +
                RedCLSTimeUtil.getMesTimestamp(this.getStartDate()) + "-" +
                RedCLSTimeUtil.getDiaTimestamp(this.getStartDate()) + "-" + "00.00.00.000000";
        final String endDate = RedCLSTimeUtil.getAnoTimestamp(this.getEndDate()) + "-" +
                RedCLSTimeUtil.getMesTimestamp(this.getEndDate()) + "-" +
                RedCLSTimeUtil.getDiaTimestamp(this.getEndDate()) + "-" + "23.59.59.999999";

        // The builder is used twice: its first contents form the start of the signed text, and it
        // is then extended in place into the full request.
        final StringBuilder requestBuilder = new StringBuilder();

        requestBuilder.append("<Version Ds_Version=\"0.0\">");
        requestBuilder.append("<Message>");
        requestBuilder.append("<MonitorMasiva>");
        requestBuilder.append("<Ds_MerchantCode>");
        requestBuilder.append(this.getTerminalData().getFuc());
        requestBuilder.append("</Ds_MerchantCode>");
        requestBuilder.append("<Ds_Terminal>");
        requestBuilder.append(this.getTerminalData().getTerminal());
        requestBuilder.append("</Ds_Terminal>");
        requestBuilder.append("<Ds_Fecha_inicio>");
        requestBuilder.append(startDate);
        requestBuilder.append("</Ds_Fecha_inicio>");
        requestBuilder.append("<Ds_Fecha_fin>");
        requestBuilder.append(endDate);
        requestBuilder.append("</Ds_Fecha_fin>");
        requestBuilder.append("</MonitorMasiva>");
        requestBuilder.append("</Message>");
        requestBuilder.append("</Version>");

        // Here the signed text is the XML body itself followed by dc and the device values; this
        // query carries no timestamp.
        String firma = requestBuilder.toString() + dc +
                RedCLSConfigurationLibrary.getAppLicense() +
                this.getTerminalData().getUser().getUniqueDispositiveIdentifier(appContext) +
                this.getTerminalData().getUser().getAppBundle(appContext) +
                this.getTerminalData().getUser().getActivationCode(appContext) +
                this.getTerminalData().getUserSignature();
        try {
            firma = RedCLSCifradoUtil.SHA(firma);
        } catch (final RedCLSCifradoException e) {
            new RedCLSDateVirtualQueryResponse(new RedCLSProcesoErroneoException(e, "Error in encryption signatura", 1008));
        }

        // Wrapping and appending happen only after hashing, so dc and Signature sit outside the
        // signed body. Moving these lines above the hash would change the signature.
        requestBuilder.insert(0, "<![CDATA[<Messages>");
        requestBuilder.append("<dc>");
        requestBuilder.append(dc);
        requestBuilder.append("</dc>");
        requestBuilder.append("<Signature>");
        requestBuilder.append(firma);
        requestBuilder.append("</Signature>");
        requestBuilder.append("</Messages>]]>");

        Log.i(RedCLSQueryData.TAG, "peticionConsultaFechaTPV_Virtual: La petición está preparada para ser enviada.");
        return requestBuilder.toString();
    }

    private String buildRtsQuery(final Context appContext) {

        String peticionConsultaFecha;
        final String dc = this.getTerminalData().getUser().getDc(appContext) + "";

        // Only the RTS identifier, merchant code, timestamp, dc and device values are signed; no
        // dates or terminal take part.
        String firma = this.getIdRts() + this.getTerminalData().getFuc() + this.getTimestamp() + dc + RedCLSConfigurationLibrary.getAppLicense() + this.getTerminalData().getUser().getUniqueDispositiveIdentifier(appContext) + this.getTerminalData().getUser().getAppBundle(appContext) + this.getTerminalData().getUser().getActivationCode(appContext) + this.getTerminalData().getUserSignature();
        try {
            firma = RedCLSCifradoUtil.SHA(firma);
        } catch (final RedCLSCifradoException e) {
            new RedCLSDateQueryResponse(new RedCLSProcesoErroneoException(e, "Error in encryption signatura", 1008));
        }

        // Unlike the totals and date templates, this one has no CDATA wrapper.
        peticionConsultaFecha = ("<Consultas version='2.2'><consulta><operacion><identificadorRTS>#rts</identificadorRTS></operacion><comercio>#comercio</comercio><timestamp>#timestamp</timestamp><dc>#dc</dc><firma>#firma</firma></consulta></Consultas>").replaceAll("#rts", getIdRts()).replaceAll("#comercio", this.getTerminalData().getFuc()).replaceAll("#timestamp", this.getTimestamp()).replaceAll("#dc", dc + "").replaceAll("#firma", firma);

        DebugLog.log(RedCLSQueryData.TAG, peticionConsultaFecha);
        Log.i(RedCLSQueryData.TAG, "peticionConsultaRTS: La petición está preparada para ser enviada.");

        return peticionConsultaFecha;
    }

    /**
     * Note: startDate and endDate must be set in order to work properly.
     */
    private String buildAmountRangeQuery(final Context appContext) {
        String peticionConsultaRangoImportes;

        final String dc = this.getTerminalData().getUser().getDc(appContext) + "";

        // Uses the same date bounds and signed field order as buildDateQuery; the amounts and page
        // are sent but are not part of the hashed text.
        final String startDate = RedCLSTimeUtil.getAnoTimestamp(this.getStartDate()) + "-" + RedCLSTimeUtil.getMesTimestamp(this.getStartDate()) + "-" + RedCLSTimeUtil.getDiaTimestamp(this.getStartDate()) + " " + "00.00.01";
        final String endDate = RedCLSTimeUtil.getAnoTimestamp(this.getEndDate()) + "-" + RedCLSTimeUtil.getMesTimestamp(this.getEndDate()) + "-" + RedCLSTimeUtil.getDiaTimestamp(this.getEndDate()) + " " + "23.59.59";

        String firma = this.getTerminalData().getTerminal() + startDate + endDate + this.getTerminalData().getFuc() + this.getTimestamp() + dc + RedCLSConfigurationLibrary.getAppLicense() + this.getTerminalData().getUser().getUniqueDispositiveIdentifier(appContext) + this.getTerminalData().getUser().getAppBundle(appContext) + this.getTerminalData().getUser().getActivationCode(appContext) + this.getTerminalData().getUserSignature();
        try {
            firma = RedCLSCifradoUtil.SHA(firma);
        } catch (final RedCLSCifradoException e) {
            new RedCLSDateQueryResponse(new RedCLSProcesoErroneoException(e, "Error in encryption signatura", 1008));
        }

        // Both amounts are formatted by TpvLibUtils.roundFloatTwoDecimals before substitution, so
        // with the defaults of 0 both elements carry that formatted zero.
        peticionConsultaRangoImportes = ("<Consultas version='2.2'><consulta><operacion><terminal>#terminal</terminal><fechaInicio>#fechaInicio</fechaInicio><fechaFin>#fechaFin</fechaFin></operacion><comercio>#comercio</comercio><timestamp>#timestamp</timestamp><dc>#dc</dc><numpagina>#numpagina</numpagina><firma>#firma</firma><imporMin>#impMin</imporMin><imporMax>#impMax</imporMax></consulta></Consultas>").replaceAll("#terminal", this.getTerminalData().getTerminal()).replaceAll("#fechaInicio", startDate).replaceAll("#fechaFin", endDate).replaceAll("#comercio", this.getTerminalData().getFuc()).replaceAll("#timestamp", this.getTimestamp()).replaceAll("#dc", dc + "").replaceAll("#numpagina", getPage() + "").replaceAll("#firma", firma).replaceAll("#impMin", TpvLibUtils.roundFloatTwoDecimals(getMinAmount())).replaceAll("#impMax", TpvLibUtils.roundFloatTwoDecimals(getMaxAmount()));

        DebugLog.log(RedCLSQueryData.TAG, peticionConsultaRangoImportes);
        Log.i(RedCLSQueryData.TAG, "generateTPV_PC_AmountsRangeQuery: La petición está preparada para ser enviada.");

        return peticionConsultaRangoImportes;
    }

    @Override
    protected String generateXML(final Context appContext) {
        // Returned as null when type matches none of the five codes.
        String requestBuffer = null;

        // Codes 2 to 6 match the numbers RedCLSQueryManager passes to
        // OperativeDispatcher.dispatch: 2 is totals, 3 date, 4 virtual date, 5 RTS and 6 amount
        // range.
        if (type == 2) {
            requestBuffer = buildTotalsQuery(appContext);
        } else if (type == 3) {
            requestBuffer = buildDateQuery(appContext);
        } else if (type == 4) {
            requestBuffer = buildDateVirtualQuery(appContext);
        } else if (type == 5) {
            requestBuffer = buildRtsQuery(appContext);
        } else if (type == 6) {
            requestBuffer = buildAmountRangeQuery(appContext);
        }

        return requestBuffer;
    }

    public Date getEndDate() {
        return this.endDate;
    }

    public String getIdRts() {
        return this.idRts;
    }

    public float getMaxAmount() {
        return this.maxAmount;
    }

    public float getMinAmount() {
        return this.minAmount;
    }

    public int getPage() {
        return this.page;
    }

    public Date getStartDate() {
        return this.startDate;
    }

    public void setEndDate(final Date endDate) {
        this.endDate = endDate;
    }

    public void setIdRts(final String idRts) {
        this.idRts = idRts;
    }

    public void setMaxAmount(final float maxAmount) {
        this.maxAmount = maxAmount;
    }

    public void setMinAmount(final float minAmount) {
        this.minAmount = minAmount;
    }

    public void setPage(final int page) {
        this.page = page;
    }

    public void setStartDate(final Date startDate) {
        this.startDate = startDate;
    }
}
