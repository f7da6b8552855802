/*
 * Collects the rows of an XML document into a list of string maps through SAX callbacks.
 * startDocument creates the list, and each item or config start tag opens a new map and appends
 * it. Any other element counts as a field: its text is buffered across characters calls and stored
 * under its local name when the element ends. getResult hands back the list once parsing is done.
 */
package com.melsaria.nanfang.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigHandler extends DefaultHandler {

	/**
	 * Null until startDocument runs, so getResult returns null if no parse has started.
	 */
	private List<Map<String, String>> items = null;
	private Map<String, String> currentRow = null;
	/**
	 * Non-null only between a field's start and end tag, so text between rows is dropped.
	 */
	private StringBuffer stringValue = null;

	// Parsed rows, one map per item or config element
	public List<Map<String, String>> getResult() {
		return items;
	}

	// Start tags
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// The items wrapper adds nothing of its own.
		if ("items".equals(localName)) {
		} else if ("item".equals(localName)) {
			currentRow = new HashMap<String, String>();
			items.add(currentRow);
		} else if ("config".equals(localName)) {
			currentRow = new HashMap<String, String>();
			items.add(currentRow);
		} else {
			stringValue = new StringBuffer();
		}
	}

	// Content tags
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String theString = new String(ch, start, length);
		if (stringValue != null) {
			stringValue.append(theString);
		}
	}

	// End tags
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("items".equals(localName)) {
		} else if ("item".equals(localName)) {
		} else if ("config".equals(localName)) {
		} else {
			// A field must sit inside an item or config element, because currentRow is null before
			// the first one. A repeated field name in one row overwrites the earlier value.
			currentRow.put(localName, stringValue.toString());
			stringValue = null;
		}
	}

	// Document start
	@Override
	public void startDocument() throws SAXException {
		items = new ArrayList<Map<String, String>>();
	}

	// Document end
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

}
