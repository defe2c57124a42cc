/*
 * Parses a two-entry live feed through VideoLiveInfoHandler and checks how each entry's fields,
 * the shared count and the feed timestamp land in VideoInfo.
 */
package com.calrovan.xiyou;

import static org.junit.Assert.assertEquals;

import com.calrovan.xiyou.entity.VideoInfo;
import com.calrovan.xiyou.handler.VideoLiveInfoHandler;

import java.util.List;

import org.junit.Test;

/** The live-video feed parsed into VideoInfo objects. */
public class VideoLiveInfoHandlerTest {

	@Test
	public void livingEntriesBecomeVideos() throws Exception {
		VideoLiveInfoHandler handler = new VideoLiveInfoHandler();
		AppHarness.parse(handler, "<feed><timestamp>1765843200</timestamp>"
				+ "<count>2</count><living><id>7</id><name>西湖</name>\n\t<status></status></living>"
				+ "<living><id>8</id><channelid>c8</channelid><name>断桥</name><status>1</status>"
				+ "</living></feed>");

		List<VideoInfo> videos = handler.getVideos();
		assertEquals(2, videos.size());
		// Without a channelid, getLid gives the entry's id, 7.
		assertEquals("7", videos.get(0).getLid());
		assertEquals("西湖", videos.get(0).getName());
		// An empty status element, even after whitespace, gives -1.
		assertEquals(-1, videos.get(0).getStatus());
		assertEquals(2, videos.get(0).getCount());
		assertEquals("8", videos.get(1).getId());
		// With a channelid, getId keeps 8 while getLid gives c8.
		assertEquals("c8", videos.get(1).getLid());
		assertEquals(1, videos.get(1).getStatus());
		assertEquals(2, videos.get(1).getCount());
		// The timestamp is kept as its text in the static VideoInfo.lastUpdate, shared by all
		// videos.
		assertEquals("1765843200", VideoInfo.lastUpdate);
	}
}
