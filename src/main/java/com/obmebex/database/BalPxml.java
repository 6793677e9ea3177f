/*
 * SAX handler for the decoded login reply. Text is gathered per element and routed by name when
 * the element closes. The balance is saved to preferences at once, while account fields collect in
 * one XmlData that replaces the stored account row only at endDocument, and only if a sipip
 * element came. The public error field is left for the caller to check after parsing.
 */
package com.obmebex.database;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

// Reads the zem server's reply: <balance>, the account (<sipip>, <ivr>, <header>, <footer>) or <error>.
public class BalPxml extends DefaultHandler {

	private final Context context;
	private final StringBuilder text = new StringBuilder();
	private final XmlData data = new XmlData();
	public String error;

	public BalPxml(Context context) {
		this.context = context;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Reset at every start tag, so for nested tags only the text after the last inner tag
		// reaches the outer end tag.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// localName is empty when the parser is not namespace-aware, which is the factory default,
		// so qName is used then.
		String name = localName.length() > 0 ? localName : qName;
		String value = text.toString().trim();
		if (name.equals("balance"))
			new zemSettings(context).setBalance(value);
		else if (name.equals("sipip"))
			data.setSipIp(value);
		else if (name.equals("ivr"))
			data.setIVR(value);
		else if (name.equals("header"))
			data.setHeader(value);
		else if (name.equals("footer"))
			data.setFooter(value);
		else if (name.equals("error"))
			error = value;
	}

	@Override
	public void endDocument() {
		if (data.getSipIp() != null) {
			DatabaseHandler db = new DatabaseHandler(context);
			db.setAccount(data);
			db.close();
		}
	}
}
