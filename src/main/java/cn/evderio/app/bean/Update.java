/*
 * Parses an update description from an XML stream into an Update holding a version code, version
 * name, download URL and update log. A pull parser walks the UTF-8 document start tag by start
 * tag. An "android" element opens a new record, and the four child elements fill it. The result is
 * null when no "android" element appears.
 */
package cn.evderio.app.bean;

import android.util.Xml;

import cn.evderio.app.AppException;
import cn.evderio.app.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("serial")
public class Update implements Serializable{
	public final static String UTF8 = "UTF-8"; 
	private int versionCode;
	private String versionName;
	private String downloadUrl;
	private String updateLog;
	
	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public String getUpdateLog() {
		return updateLog;
	}
	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}


	/**
	 * The input stream is always closed before returning or throwing, so callers must not reuse it
	 * afterwards. XML syntax errors are rethrown as AppException.parse.
	 */
	public static Update parse(InputStream is) throws IOException, AppException {		
		Update update = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(is, UTF8);
			int evtType = xmlParser.getEventType();			
			while(evtType != XmlPullParser.END_DOCUMENT){ 
				String tag = xmlParser.getName();			
				switch(evtType){
				case XmlPullParser.START_TAG:
					// Fields are set only after an "android" start tag has created the record, so
					// matching tags that come earlier are ignored. A second "android" tag discards
					// the first record and starts again.
					if(tag.equalsIgnoreCase("android")) 
						update = new Update();				
					else if(update != null) {
						// Tag names match case-insensitively. nextText reads the element's text
						// and leaves the parser on its end tag, and next() then moves past it. A
						// versionCode value is converted with 0 passed as the fallback.
						if(tag.equalsIgnoreCase("versionCode")) 
							update.setVersionCode(StringUtils.toInt(xmlParser.nextText(),0));
						else if(tag.equalsIgnoreCase("versionName"))
							update.setVersionName(xmlParser.nextText());
						else if(tag.equalsIgnoreCase("downloadUrl"))
							update.setDownloadUrl(xmlParser.nextText());
						else if(tag.equalsIgnoreCase("updateLog"))
							update.setUpdateLog(xmlParser.nextText());
					}
					break;				
				case XmlPullParser.END_TAG:					
					break;	
				}				
				evtType = xmlParser.next();
			}		
			
		} catch (XmlPullParserException e) {  
			throw AppException.parse(e);
		} finally {
			is.close();
		}
		return update;
	}
}
