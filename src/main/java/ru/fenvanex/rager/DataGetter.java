/*
 * Fetches new comic entries in the background. The thread runs parseRss, which asks the main
 * screen for the newest stored server id, downloads and SAX-parses the feed into RagerData items
 * appended to the screen's mVector, and then has the screen store them. Afterwards it posts an
 * empty message to the screen's handler, so UI work happens on the main thread. The thread is
 * created in the constructor but started by the caller. Checked network and parse errors are
 * printed and swallowed, so the handler is still notified with whatever was collected.
 */
package ru.fenvanex.rager;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class DataGetter implements Runnable {

	MainScreen mMain;
	MainScreen.MyHandler mHandler;
	Thread mThread;
	boolean mWaiting = false;

	DataGetter(MainScreen view, MainScreen.MyHandler handler){
		mMain 		 = view;
		// Created here but not started; MainScreen.getData starts it.
		mThread      = new Thread(this);
		mHandler     = handler;
	}

	public void parseRss(){

		Log.d("Add","парсер");
		URL link = null;
		try {
			// The newest stored server id, or -1 when none is stored, is sent as the server_id
			// query value.
			link = new URL("http://comics.example/rager/api.php?server_id="+mMain.getLastComics());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		getData(link,new XmlHandler());

		// Runs on the worker thread and writes the collected items to the database before the
		// handler is notified.
		mMain.updateData();
	}

	/**
	 * Streams the document straight from the URL into the handler's callbacks.
	 */
	static void getData(URL url, XmlHandler handler){

		SAXParserFactory spf = SAXParserFactory.newInstance();
		// XmlHandler matches on localName, which only a namespace-aware parser fills.
		spf.setNamespaceAware(true);
		try {
			InputStream is = url.openStream();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			xr.setContentHandler(handler);
			// external entities are never fetched
			xr.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});

			xr.parse(new InputSource(is));
			is.close();

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	public class XmlHandler extends DefaultHandler{

		/**
		 * Parse state shared across callbacks: the current element name, one flag per tracked
		 * element, and a buffer for text that may arrive over several characters calls.
		 */
		String thisElement = null, thisAttr = null;
		RagerData cd = new RagerData();
		int index = 0;
		boolean isTitleStart = false, isImageStart = false, isServerStart = false, isSourceStart = false;
		StringBuilder string = new StringBuilder("");	


		public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
		throws SAXException {

			thisElement = localName;
			if (thisElement.equals("item")){
				// Each item starts a fresh object, so fields from the previous item don't carry
				// over.
				cd = new RagerData();
			}
			if (thisElement.equals("title")){
				isTitleStart = true;
			}
			if (thisElement.equals("image")){
				isImageStart = true;
			}
			if (thisElement.equals("serverid")){
				isServerStart = true;
			}
			if (thisElement.equals("source")){
				isSourceStart = true;
			}
		}

		public void endElement(String namespaceURI, String localName, String qName)
		throws SAXException 
		{
			if (localName.equals("item")){
				// The object is added only on the closing tag, after its children have filled it.
				mMain.mVector.add(cd);
			}
			if (localName.equals("title")){
				isTitleStart = false;
				cd.setTitle(string.toString().trim());

				// Reset so the next title or image does not inherit this text.
				string = new StringBuilder("");
			}
			if (localName.equals("image")){
				isImageStart = false;
				cd.setImg(string.toString().trim());

				string = new StringBuilder("");
			}
			// Numbers are read once the element closes, as their text may come in several chunks
			// and with surrounding whitespace.
			if (localName.equals("serverid") && string.length() > 0){
				cd.setServerID(Integer.parseInt(string.toString().trim()));
				string = new StringBuilder("");
			}
			if (localName.equals("source") && string.length() > 0){
				cd.setSource(Integer.parseInt(string.toString().trim()));
				string = new StringBuilder("");
			}
			// Cleared so text between elements is not attributed to the element that just closed.
			thisElement = "";
		}

		public void characters(char[] ch, int start, int length)
		throws SAXException {
			if ((thisElement.equals("title"))){
				String chars = new String(ch, start, length);
				if (isTitleStart) string.append(chars);
			}	
			if ((thisElement.equals("image"))){
				String chars = new String(ch, start, length);
				if (isImageStart) string.append(chars);
			}
			if ((thisElement.equals("serverid"))){
				String chars = new String(ch, start, length);
				if (isServerStart) string.append(chars);
			}
			if ((thisElement.equals("source"))){
				String chars = new String(ch, start, length);
				if (isSourceStart) string.append(chars);
			}
		}
	}

	public void run() {
		parseRss();
		// Sent only after parseRss returns, so the handler reads data that is already stored.
		mHandler.sendEmptyMessage(0);
	}



}
