/*
 * Mutable holder for the four account fields. BalPxml fills it while parsing, or DatabaseHandler
 * fills it from a row, and it is passed to setAccount. Any field that was not set stays null.
 */
package com.obmebex.database;

// The account row: sip server, IVR number, header and footer.
public class XmlData {

	private String sipIp, ivr, header, footer;

	public String getSipIp() {
		return sipIp;
	}

	public void setSipIp(String sipIp) {
		this.sipIp = sipIp;
	}

	public String getIVR() {
		return ivr;
	}

	public void setIVR(String ivr) {
		this.ivr = ivr;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getFooter() {
		return footer;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}
}
