/*
 * Parses a live video list with SAX into VideoInfo objects, one per living element. characters
 * buffers text, skipping lone newline chunks; endElement trims it and routes it by local name into
 * current. The living end tag stamps the latest count, adds current to videos and starts a new
 * object. The timestamp element goes to a static field on VideoInfo, shared by every instance.
 */
package com.calrovan.xiyou.handler;

import com.calrovan.xiyou.entity.VideoInfo;

import java.util.ArrayList;

import org.xml.sax.SAXException;

public class VideoLiveInfoHandler extends DefaultHandler{
	protected String content;
	/**
	 * Holds the last parsed count element, zero if none has appeared yet. It carries over to every
	 * later video, so <count>3</count> before two living elements gives both videos a count of 3.
	 */
	int count;
	public VideoInfo current = new VideoInfo();
	public ArrayList<VideoInfo> videos = new ArrayList<VideoInfo>();
	
	public VideoLiveInfoHandler(){
		
	}

	public ArrayList<VideoInfo> getVideos() {
		return videos;
	}

	/**
	 * Replacing the list makes later living elements go to the new one.
	 */
	public void setVideos(ArrayList<VideoInfo> videos) {
		this.videos = videos;
	}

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
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if(content!=null)
		content = content.trim();
		if("id".equalsIgnoreCase(localName)){
			// lid starts equal to id, but a later channelid element overwrites it; a channelid
			// that comes before id is lost.
			current.setId(content);
			current.setLid(content);
		}
		else if("userid".equalsIgnoreCase(localName))
			current.setUserid(content);
		else if("imageurl".equalsIgnoreCase(localName))
			current.setImageurl(content);
		else if("time".equalsIgnoreCase(localName))
			current.setTime(content);
		else if("name".equalsIgnoreCase(localName))
			current.setName(content);
		else if("status".equalsIgnoreCase(localName)){
			if(content != null && content.length() > 0)
			current.setStatus(Integer.parseInt(content));
			else
				current.setStatus(-1);
		}
		else if("living".equalsIgnoreCase(localName)){
			current.setCount(count);
			videos.add(current);
			current = new VideoInfo();
		}
		else if("count".equalsIgnoreCase(localName)){
			if(content != null && content.length() > 0)
			count = Integer.parseInt(content);
		}
		else if("channelid".equalsIgnoreCase(localName))
			current.setLid(content);
		else if("fid".equalsIgnoreCase(localName))
			current.setFid(content);
		else if("nick".equalsIgnoreCase(localName))
			current.setNickname(content);
		else if("timeInMillis".equalsIgnoreCase(localName))
			current.setTimeStamp(content);	
		else if("timestamp".equalsIgnoreCase(localName))
			VideoInfo.lastUpdate=content;	
		
		else if("duration".equalsIgnoreCase(localName))
			current.setDuration(content);
		else if("playurl".equalsIgnoreCase(localName))
			current.setUrl(content);
		else if("client".equalsIgnoreCase(localName))
			current.setClient(content);
		else if("vip".equalsIgnoreCase(localName))
			current.setIsvip(content);
		else if("pcnt".equalsIgnoreCase(localName))
			current.setPlayCount(content);
		else if("lcnt".equalsIgnoreCase(localName))
			current.setLikeCount(content);
		else if("category".equalsIgnoreCase(localName))
			current.setCategory(content);
		
		content = null;
	}

}
