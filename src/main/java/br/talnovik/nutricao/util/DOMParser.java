package br.talnovik.nutricao.util;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DOMParser {


	/**
	 * Created once per parser, so repeated parseXml calls append to the same feed.
	 */
	private RSSFeed _feed = new RSSFeed();
	int length;
	// Constructor
	public DOMParser() {

	}

	/**
	 * Static, so it is shared by every parser and holds the count from the latest parseXml call.
	 */
	static public int qtdnull;
	// This returns a RSSfeed object that contains all the new items
	public RSSFeed parseXml(String url, int tamanho) {
		URL res_url;
		try {
			res_url = new URL(url);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			res_url = null;
		}

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities from the downloaded document
		dbf.setExpandEntityReferences(false);
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// the parser does not support these features
		}
		DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(res_url.openStream()));
			doc.getDocumentElement().normalize();
			// This finds all item element from tou xml

			NodeList itemlst = doc.getElementsByTagName("item");
			// A tamanho of 1 reads every item element; any other value is used as the number of
			// items to read.
			if(tamanho==1){
			length = itemlst.getLength();
			}
			else
				length = tamanho;
			for (int i = 0; i < length; i++) {
				Node item = itemlst.item(i);
				RSSItem myitem = new RSSItem();
				NodeList itemchilds = item.getChildNodes();
				int size = itemchilds.getLength();
				// This goes through all the childnodes for the item node. Whitespace between them and
				// empty elements have no first child, so they give no text.
		for (int j = 0; j < size; j++) {
					String nodename = itemchilds.item(j).getNodeName();
					Node first = itemchilds.item(j).getFirstChild();
					String text = first == null ? null : first.getNodeValue();
					if (text != null) {
						if ("title".equals(nodename)) {
							myitem.setTitle(text);
						} else if ("description".equals(nodename)) {
							myitem.setDescription(text);
							// The image is the src of the img tags in the description HTML;
							// Jsoup's attr returns the first matching value.
							org.jsoup.nodes.Document docurl = Jsoup.parse(text);
							Elements link = docurl.select("img");
							String img = link.attr("src");
							myitem.setImage(img);
						} else if ("pubDate".equals(nodename)) {
							// A date ending in " +0000" is stored without that suffix.
							myitem.setDate(text.replace(" +0000", ""));
						} else if ("link".equals(nodename)) {
							myitem.setLink(text);
						}
					}
				}

				_feed.addItem(myitem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set even when an exception ended the loop early.
		qtdnull = length;
		return _feed;
	}
}
