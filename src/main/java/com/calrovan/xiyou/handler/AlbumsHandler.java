/*
 * Parses the catalog XML with SAX into a BaseInfo. characters buffers an element's text;
 * endElement trims it, routes it by local name to BaseInfo or to the AlbumInfo being built, then
 * clears the buffer. Each catalog end tag appends the finished AlbumInfo to a shared list and
 * starts a new one, so a catalog's child elements must close before it does.
 */
package com.calrovan.xiyou.handler;

import com.calrovan.xiyou.entity.AlbumInfo;
import com.calrovan.xiyou.entity.BaseInfo;

import java.util.ArrayList;

import org.xml.sax.SAXException;

public class AlbumsHandler extends DefaultHandler{
	protected String content;
	int count;
	
	public AlbumInfo albumInfo = new AlbumInfo();
	ArrayList<AlbumInfo> albumsList = new ArrayList<AlbumInfo>();
	public BaseInfo current= new BaseInfo();
	

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Only chunks of exactly one newline are dropped; other whitespace is kept and removed
		// later by trim. For example, chunks "\n  " and "5" give "\n  5", which is stored as 5.
		String tmp= new String(ch, start, length);
		if(!tmp.equals("\n"))
		if(content!=null)
		content+=tmp;
		else{
			content = tmp;			
		} 
	}
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if(content!=null)
		content = content.trim();
		if("image_url".equalsIgnoreCase(localName))
			current.setBasePath(content);
		else if("catalog_count".equalsIgnoreCase(localName)){
			if(content != null && content.length() > 0)
			current.setCount(Integer.parseInt(content));
		}
		else if("catalog".equalsIgnoreCase(localName)){
			albumsList.add(albumInfo);
			// The same list object is passed each time, so BaseInfo sees later additions too.
			current.setAlbumList(albumsList);
			albumInfo = new AlbumInfo();
		}
		else if("catalog_id".equalsIgnoreCase(localName)){
			if(content != null && content.length() > 0)
			albumInfo.setAlbumId(Integer.parseInt(content));
		}
		else if("catalog_name".equalsIgnoreCase(localName))
			albumInfo.setAlbumTitle(content);
		else if("catalog_cover".equalsIgnoreCase(localName))
			albumInfo.setAlbumPicurl(content);
		else if("next_type".equalsIgnoreCase(localName))
			albumInfo.setNextType(content);
		else if("list_count".equalsIgnoreCase(localName)){
			if(content != null && content.length() > 0)
			albumInfo.setCatalogCount(Integer.parseInt(content));
		}
		
		content = null;
	}

}
