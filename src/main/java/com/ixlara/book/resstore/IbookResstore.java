/*
 * Fetches paged lists of downloadable resources of types 2 and 3 (KRequestIdRes_ttf and
 * KRequestIdRes_theme) from a JSON API. GetResource registers the caller's notifier under the
 * type, builds a GET URL with that type's current page index, and sends an async request with this
 * object as the callback. onComplete removes the notifier; on HTTP 200, ParseResourceData turns
 * each entry into a ResMeta$MResInfo, delivers the list and advances the page index. Callers reach
 * it through the lazily created singleton until Destroy drops it.
 */
package com.ixlara.book.resstore;

import android.text.format.Time;
import android.util.DisplayMetrics;

import com.ixlara.book.http.CustomHttpRequest;
import com.ixlara.book.http.CustomHttpRequest$METHOD;
import com.ixlara.book.http.IHttpCallback;
import com.ixlara.book.http.SingleHttpClient;
import com.ixlara.book.utils.DeviceInfo;
import com.ixlara.book.utils.PluginUtilImpl;
import com.ixlara.book.utils.Tracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IbookResstore implements IHttpCallback{
	public static final String KBaseDataUrl="http://static.resdata.example/web";
	public static final String KBaseUrl="http://api.reader.example";
	public static final int KRequestIdRes_theme=3;
	public static final int KRequestIdRes_ttf=2;
	private static IbookResstore iInstance;
	/**
	 * Maps each request type to its waiting notifier, one per type, since a new GetResource call
	 * replaces the old entry.
	 */
	private HashMap iObserverMap=new HashMap();
	/**
	 * Holds the notifier for the response being handled. onComplete sets it and ParseResourceData
	 * reads it.
	 */
	private IbookResstore$MDataUpdateNotify iObserver;
	/**
	 * Each type has its own page counter, so the two lists page independently.
	 */
	IbookResstore$MGetResParam iResTtfParam=new IbookResstore$MGetResParam();
	IbookResstore$MGetResParam iResThemeParam=new IbookResstore$MGetResParam();
	private int iPageSize;
	private int iRequestId;
	

	public IbookResstore(){
		// Page size follows screen density: low gives 10, medium gives 15, and high or any other
		// value gives 20.
		switch(DeviceInfo.DefaultDisplayMetrics().densityDpi){
		case DisplayMetrics.DENSITY_LOW:
			iPageSize=10;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			iPageSize=15;
			break;
		case DisplayMetrics.DENSITY_HIGH:
		default:
			iPageSize=20;
			break;
		}
	}
	public static IbookResstore GetInstance(){
		if(iInstance==null)
			iInstance=new IbookResstore();
		
		return iInstance;
	}
	public static void Destroy(){
		if(iInstance!=null){
			// Clearing the map drops pending notifiers, so any later response is only logged as
			// invalid. The next GetInstance call starts both page indexes at 0 again.
			iInstance.iObserverMap.clear();
			iInstance=null;
		}
	}
	
	public void	GetResource(int aType, IbookResstore$MDataUpdateNotify aNotify){
		iRequestId=aType;
		iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aNotify);
		
		// For type 2 on page 0 at high density this produces KBaseUrl +
		// "/appres/queryResList.json?version=1&typeid=2&page=0&pagesize=20&devicetype=0&vercode="
		// plus the version code. Other types get an empty page value.
		StringBuilder strbld=new StringBuilder(KBaseUrl);
		strbld.append(IbookResstore$MGetResParam.KRequestUrl).append("?").append("version=1&");
		strbld.append("typeid=").append(aType);
		strbld.append("&page=");
		if(aType==KRequestIdRes_ttf) strbld.append(iResTtfParam.iPageIndex);
		else if(aType==KRequestIdRes_theme) strbld.append(iResThemeParam.iPageIndex);
		strbld.append("&pagesize=").append(iPageSize);
		strbld.append("&devicetype=").append(0);
		strbld.append("&vercode=").append(PluginUtilImpl.getInstance().iVersionCode);
		
		// The type serves as both the request id and the attachment, so onComplete finds the
		// notifier by id and passes the type back as extra data.
		SingleHttpClient.Instance().doAsyncRequest(
				new CustomHttpRequest(iRequestId, strbld.toString(),
						CustomHttpRequest$METHOD.METHOD_GET, this, Integer.valueOf(aType)),
				true);
	}
	@Override
	public void onUpdate(int nRequestId, int aGotSize, int aTotalSize) {}
	@Override
	public void onComplete(int nRequestId, int aErrCode, Object aData,
			Object aAttachData) {
		// Removing the entry means each registered notifier hears about at most one response.
		iObserver=(IbookResstore$MDataUpdateNotify)iObserverMap.remove(Integer.valueOf(nRequestId));
		if(iObserver==null){
			Tracer.Log("Invalid request: "+nRequestId);
		}else if(aErrCode!=200){
			// Any non-200 status is passed through as the error code with null data.
			iObserver.OnNewDataArrived(nRequestId, aErrCode, null, aAttachData);
		}else{
			int retval=0;
			
			// Only types 2 and 3 are parsed. For any other id retval stays 0 and the notifier gets
			// no call.
			switch(nRequestId){
			case KRequestIdRes_ttf:
			case KRequestIdRes_theme:
				retval=ParseResourceData(nRequestId, (String)aData, aAttachData);
				break;
			}
			
			// A zero retval means ParseResourceData already delivered the list, so only failures
			// are reported here.
			if(retval!=0&&iObserver!=null)
				iObserver.OnNewDataArrived(nRequestId, retval, null, aAttachData);
		}
	}
	private int ParseResourceData(int nRequestId, String aData, Object aExtra){
		// Stays -1 for null or empty input, a response with a message object, or a JSON error. An
		// empty list gives Integer.MIN_VALUE instead.
		int retval=-1;
		JSONObject dataMeta;
		
		if(aData!=null&&aData.length()>0){
			try {
				dataMeta=new JSONObject(aData);
				
				if(dataMeta.optJSONObject(IbookResstore$MResponseMetaKey.KErrMsg)==null){
					JSONArray jsonArray=dataMeta.getJSONArray(IbookResstore$MResponseMetaKey.KResList);
					if(jsonArray!=null){
						int len=jsonArray.length();
						if(len>0){
							// On HD displays, the hd URL, size and outer URL are used when
							// hdResUrl is non-empty; otherwise the standard fields are used.
							boolean hdres=DeviceInfo.IsHdDisplay();
							List result=new ArrayList(len);
							for(int cnt=0; cnt<len; cnt++){
								ResMeta$MResInfo info=new ResMeta$MResInfo();
								JSONObject json=jsonArray.getJSONObject(cnt);
								info.iId=json.getInt("id");
								info.iType=json.getInt("resType");
								info.iDownCount=json.getInt("downloadCount");
								
								String hdr;
								if(hdres){
									hdr=json.optString("hdResUrl");
									
									if(hdr.length()>0){
										info.iDownUrl=KBaseDataUrl+hdr;
										info.iName=json.getString("resName");
										info.iSize=json.optLong("hdResFileSize", 0);
										info.iOutDownUrl=json.getString("hdResUrlOutter");
										info.iIsXhdpi=true;
									}else{
										info.iDownUrl=KBaseDataUrl+json.getString("resUrl");
										info.iName=json.getString("resName");
										info.iSize=json.optLong("resFileSize", 0);
										info.iOutDownUrl=json.getString("resUrlOutter");
										info.iIsXhdpi=false;
									}
								}else{
									info.iDownUrl=KBaseDataUrl+json.getString("resUrl");
									info.iName=json.getString("resName");
									info.iSize=json.optLong("resFileSize", 0);
									info.iOutDownUrl=json.getString("resUrlOutter");
									info.iIsXhdpi=false;
								}
								
								info.iAuthor=json.getString("ownerNickname");
								// Both thumbnail paths are relative and get KBaseDataUrl prefixed.
								info.iThumb=KBaseDataUrl+json.getString("mobileThumbnailUrl");
								info.iThumbWeb=KBaseDataUrl+json.getString("origThumbnailUrl");
								
								Time time=new Time();
								// gmtCreate is read as epoch milliseconds, defaulting to 0, and
								// formatted as year-month-day.
								time.set(json.optLong("gmtCreate"));
								info.iCreateTime=time.format("%Y-%m-%d");
								
								// hex RGB from the server, forced fully opaque
								try{
									// For "FF8000" this gives 0xFFFF8000. A value that fails to
									// parse leaves iThemeColor unchanged.
									info.iThemeColor=Integer.parseInt(
										json.optString("themeFontColor", "0"), 16)|0XFF000000;
								}catch(Exception ce){}
								result.add(info);
							}
							// Success is reported with code 0, and the page index then moves, so
							// the next GetResource for this type asks for the following page.
							if(iObserver!=null) iObserver.OnNewDataArrived(nRequestId, 0, result, aExtra);
							if(nRequestId==KRequestIdRes_ttf) iResTtfParam.iPageIndex++;
							else if(nRequestId==KRequestIdRes_theme) iResThemeParam.iPageIndex++;
							return 0;
						}
					}
					// missing or empty resource list
					retval=Integer.MIN_VALUE;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return retval;
	}
	public static void ReportDownCount(int aId){
		// Sends a download count for aId with request id -1 and no callback, so nothing handles
		// the response.
		SingleHttpClient.Instance().doAsyncRequest(
				new CustomHttpRequest(-1, KBaseUrl+"/resource/statistic?resource_id="+aId,
						CustomHttpRequest$METHOD.METHOD_GET, null),
				false);
	}
}
