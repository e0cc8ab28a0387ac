package br.talnovik.nutricao.util;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class RSSFeed implements Serializable {
	private static final long serialVersionUID = 1L;
	// This stores the number of items present in the RSSfeed
	private int _itemcount = 0;
	// You can access the items in the Feed using this List
	private List<RSSItem> _itemlist;

	/**
	 * Package-private, so feeds are only created inside this package, as DOMParser does.
	 */
	RSSFeed() {
		_itemlist = new Vector<RSSItem>(0);
	}

	/**
	 * _itemcount tracks the list size only because items are added solely through this method.
	 */
	void addItem(RSSItem item) {
		_itemlist.add(item);
		_itemcount++;
	}
	// Returns the item at the specified location
	public RSSItem getItem(int location) {
		return _itemlist.get(location);
	}

	public int getItemCount() {
		return _itemcount;
	}

}
