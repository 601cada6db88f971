/*
 * Parses the server's XML totals-query reply into a date, two currency strings, four totals groups
 * (authorizations, refunds, preauthorizations, confirmations) and two float totals, and carries
 * them across Android Parcels. The String constructor passes the text to the base class first,
 * then parseResponse reads it back through getResponse. A root whose single child is
 * resultadoConsultaTotales fills the fields. A single Error child sets a failure status and
 * message. Any exception, including a number that fails to parse, sets status 1021 and uses the
 * exception text as the message. Any other shape is only logged.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSXmlParser;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RedCLSTotalsQueryResponse extends RedCLSGenericOperativeResponse implements Parcelable {

	public static final Parcelable.Creator<RedCLSTotalsQueryResponse> CREATOR = new RedCLSTotalsQueryResponseCreator();

	private String date = null;
	private String currency = null;
	private String currencyFormat = null;

	private RedCLSTotalsGroup authorizations = null;
	private RedCLSTotalsGroup refunds = null;
	private RedCLSTotalsGroup preauthorizations = null;
	private RedCLSTotalsGroup confirmations = null;
	/**
	 * These stay -1 when total_neto or total_dto is absent, and the group fields stay null when
	 * their element is missing.
	 */
	private float netTotal = -1;
	private float dtoTotal = -1;
	private String logTag = this.getClass().getName();

	protected RedCLSTotalsQueryResponse() {

	}

	/**
	 * Base fields come first in the Parcel, then the fields in readFromParcel order.
	 */
	protected RedCLSTotalsQueryResponse(Parcel in) {
		super(in);
		this.readFromParcel(in);
	}

	protected RedCLSTotalsQueryResponse(RedCLSProcesoErroneoException e) {
		super(e);
	}

	protected RedCLSTotalsQueryResponse(String response) {
		super(response);
		this.parseResponse();
	}

	/**
	 * Builds a new group from one element's children, matching the RedCLSTotalsGroup key names
	 * without regard to case. Unknown children are skipped and missing ones leave -1. Number
	 * format errors are not caught here, so one bad value ends all of parseResponse in its catch
	 * block.
	 */
	private static RedCLSTotalsGroup parseGroup(Node node) {
		RedCLSTotalsGroup response = new RedCLSTotalsGroup();

		NodeList nodeList = node.getChildNodes();

		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node2 = nodeList.item(i);

			if (node2.getNodeName().equalsIgnoreCase(RedCLSTotalsGroup.AUTHORIZED_TRANSACTIONS)) {
				response.setAuthorizedTransactions(RedCLSXmlParser.secureGetNodeValue(node2));
			} else if (node2.getNodeName().equalsIgnoreCase(RedCLSTotalsGroup.REFUSED_TRANSACTIONS)) {
				response.setRefusalsTransactions(RedCLSXmlParser.secureGetNodeValue(node2));
			} else if (node2.getNodeName().equalsIgnoreCase(RedCLSTotalsGroup.AMOUNT_AUTHORIZED)) {
				response.setAmountAuthorizations(RedCLSXmlParser.secureGetNodeValue(node2));
			} else if (node2.getNodeName().equalsIgnoreCase(RedCLSTotalsGroup.DTO_AUTHORIZATIONS)) {
				response.setDtoAuthorizations(RedCLSXmlParser.secureGetNodeValue(node2));
			}
		}

		return response;
	}

	private void parseResponse() {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

		try {
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.parse(new ByteArrayInputStream(this.getResponse().getBytes()));

			// getChildNodes includes text nodes, so both length-one branches need the root's only
			// child to be the element itself, with no whitespace around it.
			NodeList nodeList = document.getDocumentElement().getChildNodes();

			// Response must be an object with only one son
			if (nodeList.getLength() == 1 && nodeList.item(0).getNodeName().equalsIgnoreCase("resultadoConsultaTotales")) {
				NodeList nodeList2 = nodeList.item(0).getChildNodes();

				// Each Totales child is read in turn, and a later one overwrites what an earlier
				// one set.
				for (int i = 0; i < nodeList2.getLength(); i++) {
					Node node2 = nodeList2.item(i);

					if (node2.getNodeName().equalsIgnoreCase("Totales")) {
						NodeList nodeList3 = node2.getChildNodes();
						for (int j = 0; j < nodeList3.getLength(); j++) {
							Node node = nodeList3.item(j);

							if (node.getNodeName().equalsIgnoreCase("fecha")) {
								this.setDate(RedCLSXmlParser.secureGetNodeValue(node));
							} else if (node.getNodeName().equalsIgnoreCase("moneda")) {
								this.setCurrency(RedCLSXmlParser.secureGetNodeValue(node));
							} else if (node.getNodeName().equalsIgnoreCase("formato_moneda")) {
								this.setCurrency_format(RedCLSXmlParser.secureGetNodeValue(node));
							} else if (node.getNodeName().equalsIgnoreCase("Autorizaciones")) {
								this.setAuthorizations(parseGroup(node));
							} else if (node.getNodeName().equalsIgnoreCase("Devoluciones")) {
								this.setRefunds(parseGroup(node));
							} else if (node.getNodeName().equalsIgnoreCase("PreAutorizaciones")) {
								this.setPreauthorizations(parseGroup(node));
							} else if (node.getNodeName().equalsIgnoreCase("Confirmaciones")) {
								this.setConfirmations(parseGroup(node));
							} else if (node.getNodeName().equalsIgnoreCase("total_neto")) {
								this.setNetTotal(RedCLSXmlParser.secureGetNodeValue(node));
							} else if (node.getNodeName().equalsIgnoreCase("total_dto")) {
								this.setDtoTotal(RedCLSXmlParser.secureGetNodeValue(node));
							}
						}
					}
				}
			} else if (nodeList.getLength() == 1 && nodeList.item(0).getNodeName().equalsIgnoreCase("Error")) {
				NodeList nodeList2 = nodeList.item(0).getChildNodes();
				// Empty defaults still build a message when codigo, mensaje or descripcion is
				// missing. With all three missing, msgKO is " :  : ".
				String code = "";
				String msg = "";
				String desc = "";

				for (int i = 0; i < nodeList2.getLength(); i++) {
					Node node = nodeList2.item(i);

					if (node.getNodeName().equalsIgnoreCase("codigo")) {
						code = RedCLSXmlParser.secureGetNodeValue(node);
					} else if (node.getNodeName().equalsIgnoreCase("mensaje")) {
						msg = RedCLSXmlParser.secureGetNodeValue(node);
					} else if (node.getNodeName().equalsIgnoreCase("descripcion")) {
						desc = RedCLSXmlParser.secureGetNodeValue(node);
					}
				}

				// Only PAY022 gives status 2002. Every other code, including an empty one, gives
				// 1021. Example: codigo PAY022, mensaje A and descripcion B give status 2002 and
				// msgKO "PAY022 : A : B".
				if ("PAY022".equals(code)) {
					this.setStatus(2002);
				} else {
					this.setStatus(1021);
				}

				this.setMsgKO(code + " : " + msg + " : " + desc);
			} else {
				// On this path the status and message are left as the base class set them.
				Log.e(this.logTag, "Unexpected structure in XML - No encountered:resultadoConsultaTotales");
			}
		} catch (Exception e) {
			// Reached on malformed XML, on a parser setup failure, or on a NumberFormatException
			// from a numeric setter. Fields set before the failure keep their values.
			Log.e(this.logTag, "Exception in parse response: " + e.getLocalizedMessage());
			this.setStatus(1021);
			this.setMsgKO(e.getLocalizedMessage());
		}

	}

	/**
	 * Reads in the same order as writeToParcel, after the base fields. readParcelable returns null
	 * for a group that was written as null.
	 */
	private void readFromParcel(Parcel in) {
		this.date = in.readString();
		this.currency = in.readString();
		this.currencyFormat = in.readString();
		this.authorizations = in.readParcelable(RedCLSTotalsGroup.class.getClassLoader());
		this.refunds = in.readParcelable(RedCLSTotalsGroup.class.getClassLoader());
		this.preauthorizations = in.readParcelable(RedCLSTotalsGroup.class.getClassLoader());
		this.confirmations = in.readParcelable(RedCLSTotalsGroup.class.getClassLoader());
		this.netTotal = in.readFloat();
		this.dtoTotal = in.readFloat();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public RedCLSTotalsGroup getAuthorizations() {
		return this.authorizations;
	}

	public RedCLSTotalsGroup getConfirmations() {
		return this.confirmations;
	}

	public String getCurrency() {
		return this.currency;
	}

	public String getCurrency_format() {
		return this.currencyFormat;
	}

	public String getDate() {
		return this.date;
	}

	public float getDtoTotal() {
		return this.dtoTotal;
	}

	public float getNetTotal() {
		return this.netTotal;
	}

	public RedCLSTotalsGroup getPreauthorizations() {
		return this.preauthorizations;
	}

	public RedCLSTotalsGroup getRefunds() {
		return this.refunds;
	}

	protected void setAuthorizations(RedCLSTotalsGroup authorizations) {
		this.authorizations = authorizations;
	}

	protected void setConfirmations(RedCLSTotalsGroup confirmations) {
		this.confirmations = confirmations;
	}

	protected void setCurrency(String currency) {
		this.currency = currency;
	}

	protected void setCurrency_format(String currencyFormat) {
		this.currencyFormat = currencyFormat;
	}

	protected void setDate(String date) {
		this.date = date;
	}

	protected void setDtoTotal(float dtoTotal) {
		this.dtoTotal = dtoTotal;
	}

	protected void setDtoTotal(String dtoTotal) {
		this.dtoTotal = Float.parseFloat(dtoTotal);
	}

	protected void setNetTotal(float netTotal) {
		this.netTotal = netTotal;
	}

	protected void setNetTotal(String netTotal) {
		this.netTotal = Float.parseFloat(netTotal);
	}

	protected void setPreauthorizations(RedCLSTotalsGroup preauthorizations) {
		this.preauthorizations = preauthorizations;
	}

	protected void setRefunds(RedCLSTotalsGroup refunds) {
		this.refunds = refunds;
	}

	/**
	 * Layout is the base fields, three strings, four groups, then two floats. readFromParcel must
	 * change in step with any edit here.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		super.writeToParcel(parcel, i);
		parcel.writeString(this.date);
		parcel.writeString(this.currency);
		parcel.writeString(this.currencyFormat);
		parcel.writeParcelable(this.authorizations, i);
		parcel.writeParcelable(this.refunds, i);
		parcel.writeParcelable(this.preauthorizations, i);
		parcel.writeParcelable(this.confirmations, i);
		parcel.writeFloat(this.netTotal);
		parcel.writeFloat(this.dtoTotal);
	}

}
