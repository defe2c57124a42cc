/*
 * Parses a photo list response into an AlbumsInfo with SAX. Album-level elements such as
 * photo_count, catalog_id and next_page go straight to current. Photo fields fill picInfo until a
 * photo end tag appends it to picList and replaces it. Text is buffered in characters, trimmed and
 * routed in endElement, and cleared after every end tag.
 */
package com.calrovan.xiyou.handler;

import com.calrovan.xiyou.entity.AlbumsInfo;
import com.calrovan.xiyou.entity.PictureInfo;

import java.util.ArrayList;

import org.xml.sax.SAXException;

public class PictureHandler extends DefaultHandler{
	protected String content;
	int count;
	public AlbumsInfo current= new AlbumsInfo();
	ArrayList<PictureInfo> picList = new ArrayList<PictureInfo>();
	PictureInfo picInfo = new PictureInfo();
	

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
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
		else if("photo_count".equalsIgnoreCase(localName)){
			// An empty number element leaves the value as it was.
			if(content != null && content.length() > 0)
			current.setPicCount(Integer.parseInt(content));
		}
		else if("catalog_id".equalsIgnoreCase(localName)){
			// Unlike in AlbumsHandler, catalog_id here sets the id of the whole album, even when
			// it appears inside a photo element.
			if(content != null && content.length() > 0)
			current.setId(Integer.parseInt(content));
		}
		else if("next_page".equalsIgnoreCase(localName))
			current.setNextPage(content);	
		else if("photo".equalsIgnoreCase(localName)){
			picList.add(picInfo);
			// The same list is set each time, so current holds every photo closed so far.
			current.setPicList(picList);
			picInfo = new PictureInfo();
		}
		else if("photo_id".equalsIgnoreCase(localName)){
			if(content != null && content.length() > 0)
			picInfo.setPicId(Integer.valueOf(content));
		}
		else if("photo_name".equalsIgnoreCase(localName))
			picInfo.setPicTitle(content);
		else if("photo_path".equalsIgnoreCase(localName))
			picInfo.setPicPath(content);		
		else if("preview_path".equalsIgnoreCase(localName))
			picInfo.setPreviewPath(content);
		
		
		
		content = null;
	}

}
