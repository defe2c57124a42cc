/*
 * Parses a flat XML response into a single MainInfo. characters collects text, ignoring chunks
 * that are just a newline; endElement trims it, stores it in the field matching the element's
 * local name, then clears the buffer. An element with no text passes null to its setter.
 */
package com.calrovan.xiyou.handler;

import com.calrovan.xiyou.entity.MainInfo;

import org.xml.sax.SAXException;

public class MainHandler extends DefaultHandler{
	protected String content;
	public MainInfo current = new MainInfo();
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String tmp= new String(ch, start, length);
		if(tmp.equals("\n"))
			return;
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
		else if("uid".equalsIgnoreCase(localName))
			current.setUid(content);
		else if("type".equalsIgnoreCase(localName))
			current.setType(content);
		else if("root_id".equalsIgnoreCase(localName)){
			// An empty root_id is skipped, leaving the earlier root id in place, but non-numeric
			// text still makes parseInt throw.
			if(content!= null && content.length() > 0)
			current.setRootId(Integer.parseInt(content));
		}				
		else if("app_name".equalsIgnoreCase(localName))
			current.setAppName(content);
		else if("app_cover_name".equalsIgnoreCase(localName))
			current.setCoverName(content);
		else if("new_version".equalsIgnoreCase(localName))
			current.setVersion(content);	
		else if("last_version".equalsIgnoreCase(localName))
			current.setLastVersion(content);	
		else if("app_dl_path".equalsIgnoreCase(localName))
			current.setApkPath(content);
		else if("list_type".equalsIgnoreCase(localName))
			current.setListType(content);
	
		content = null;
	}


}
