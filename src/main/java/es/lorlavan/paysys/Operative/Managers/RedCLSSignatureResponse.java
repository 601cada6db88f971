/*
 * Parses the server's XML reply to a signature submission into merchant, terminal, transaction
 * number, response code, timestamp and signature strings, and carries those values across Android
 * Parcels. The String constructor passes the raw reply to the base class first, then runs
 * parseResponse, which reads it back through getResponse. Parsing follows a fixed nesting of root,
 * then Firma, then datosRespuesta, and matches element names without regard to case. A response
 * code other than FRM000 marks the base status as failed. A parse exception or an unexpected
 * nesting is only logged, so the fields stay null and the status is not changed.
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

public class RedCLSSignatureResponse extends RedCLSGenericOperativeResponse implements Parcelable {

	/**
	 * Android looks up this static field by name when it rebuilds the object from a Parcel.
	 */
	public static final Parcelable.Creator<RedCLSSignatureResponse> CREATOR = new RedCLSSignatureResponseCreator();

	private String merchant = null;
	private String terminal = null;
	private String numTransaction = null;
	private String responseCode = null;
	private String timeStamp = null;
	private String signature = null;
	/**
	 * getClass() runs on the real object, so a subclass logs under its own class name.
	 */
	private String logTag = this.getClass().getName();

	protected RedCLSSignatureResponse() {

	}

	/**
	 * Base fields must be read before this class's six strings, the same order writeToParcel uses
	 * to write them.
	 */
	protected RedCLSSignatureResponse(Parcel in) {
		super(in);
		this.readFromParcel(in);
	}

	protected RedCLSSignatureResponse(RedCLSProcesoErroneoException e) {
		super(e);
	}

	protected RedCLSSignatureResponse(String response) {
		super(response);
		this.parseResponse();
	}

	private void parseResponse() {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

		try {
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.parse(new ByteArrayInputStream(this.getResponse().getBytes()));

			// getChildNodes counts text nodes as well as elements, so the length-one checks below
			// pass only when Firma and datosRespuesta have no whitespace or other nodes beside
			// them.
			NodeList nodeList = document.getDocumentElement().getChildNodes();

			// Response must be an object with only one son
			if (nodeList.getLength() == 1 && nodeList.item(0).getNodeName().equalsIgnoreCase("Firma")) {
				NodeList nodeList2 = nodeList.item(0).getChildNodes();
				if (nodeList2.getLength() == 1 && nodeList2.item(0).getNodeName().equalsIgnoreCase("datosRespuesta")) {
					NodeList nodeList3 = nodeList2.item(0).getChildNodes();
					// Children with other names are skipped. If a name appears twice, the later
					// one wins: two comercio elements leave merchant holding the second one's
					// value.
					for (int j = 0; j < nodeList3.getLength(); j++) {
						Node node = nodeList3.item(j);

						if (node.getNodeName().equalsIgnoreCase("comercio")) {
							this.setMerchant(RedCLSXmlParser.secureGetNodeValue(node));
						} else if (node.getNodeName().equalsIgnoreCase("terminal")) {
							this.setTerminal(RedCLSXmlParser.secureGetNodeValue(node));
						} else if (node.getNodeName().equalsIgnoreCase("numOperacion")) {
							this.setNumTransaction(RedCLSXmlParser.secureGetNodeValue(node));
						} else if (node.getNodeName().equalsIgnoreCase("codRespuesta")) {
							this.setResponseCode(RedCLSXmlParser.secureGetNodeValue(node));
						} else if (node.getNodeName().equalsIgnoreCase("timestamp")) {
							this.setTimeStamp(RedCLSXmlParser.secureGetNodeValue(node));
						} else if (node.getNodeName().equalsIgnoreCase("signature")) {
							this.setSignature(RedCLSXmlParser.secureGetNodeValue(node));
						}
					}
				} else {
					Log.e(this.logTag, "Unexpected structure in XML - No encountered:datosRespuesta");
				}
			} else {
				Log.e(this.logTag, "Unexpected structure in XML - No encountered:Firma");
			}

			// Validating response
			if (this.getResponseCode() != null && !this.getResponseCode().equals("FRM000")) {
				this.setStatus(1021);
				this.setMsgKO("Send Signature KO -> Server error: " + this.getResponseCode());
			}

		} catch (Exception e) {
			// Catches errors from parser setup and from malformed XML. The status and message are
			// left as they were, and any fields set before the failure keep their values.
			Log.e(this.logTag, "Exception in parse response: " + e.getLocalizedMessage());
		}
	}

	private void readFromParcel(Parcel in) {
		this.merchant = in.readString();
		this.terminal = in.readString();
		this.numTransaction = in.readString();
		this.responseCode = in.readString();
		this.timeStamp = in.readString();
		this.signature = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getMerchant() {
		return this.merchant;
	}

	public String getNumTransaction() {
		return this.numTransaction;
	}

	public String getResponseCode() {
		return this.responseCode;
	}

	public String getSignature() {
		return this.signature;
	}

	public String getTerminal() {
		return this.terminal;
	}

	public String getTimeStamp() {
		return this.timeStamp;
	}

	protected void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	protected void setNumTransaction(String numTransaction) {
		this.numTransaction = numTransaction;
	}

	protected void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	protected void setSignature(String signature) {
		this.signature = signature;
	}

	protected void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	protected void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * The Parcel layout is base fields first, then merchant, terminal, numTransaction,
	 * responseCode, timeStamp and signature. readFromParcel must read them in this exact order.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		super.writeToParcel(parcel, i);
		parcel.writeString(this.merchant);
		parcel.writeString(this.terminal);
		parcel.writeString(this.numTransaction);
		parcel.writeString(this.responseCode);
		parcel.writeString(this.timeStamp);
		parcel.writeString(this.signature);

	}

}
