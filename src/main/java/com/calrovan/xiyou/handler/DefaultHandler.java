/*
 * Adds a readable and writable filter flag, false by default, on top of the standard SAX
 * DefaultHandler.
 */
package com.calrovan.xiyou.handler;

/**
 * 重写 默认的handler类，可以过滤handler
 */
public class DefaultHandler extends org.xml.sax.helpers.DefaultHandler {
	private boolean isFilter;

	public boolean isFilter() {
		return isFilter;
	}

	public void setFilter(boolean isFilter) {
		this.isFilter = isFilter;
	}
}
