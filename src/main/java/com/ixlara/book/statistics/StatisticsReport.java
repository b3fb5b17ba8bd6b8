/*
 * Sends statistics to the server as async requests through SingleHttpClient and clears the local
 * StatisticsData queues once the server acknowledges them. Search, package-order and offline
 * reports are GET requests with a null callback, so their responses are ignored. Chapter-order,
 * verify-code and credits reports POST JSON built by StatisticsData with this object as the
 * callback, and onComplete dispatches on the request id to decide what to delete. Verify-code rows
 * go in batches of 20, and each acknowledged batch starts the next, so the table drains one batch
 * at a time.
 */
package com.ixlara.book.statistics;

import android.text.format.Time;

import com.ixlara.book.activityComm.ToastHelper;
import com.ixlara.book.http.CustomHttpRequest;
import com.ixlara.book.http.CustomHttpRequest$METHOD;
import com.ixlara.book.http.IHttpCallback;
import com.ixlara.book.http.SingleHttpClient;
import com.ixlara.book.utils.Encryptor;
import com.ixlara.book.utils.PluginUtilImpl;
import com.ixlara.book.utils.StringUtil;
import com.ixlara.book.utils.Tracer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StatisticsReport implements IHttpCallback {
	/** START report request codes */
	private static final int KReqeust_ReportCmccBookPkgOrderState = 0x7FFFFFFA;
	private static final int KReqeust_ReportUserCredits			= 0x7FFFFFFB;
	private static final int KReqeust_CmccBookOfflineReport		= 0x7FFFFFFC;	
	private static final int KReqeust_SearchReport				= 0x7FFFFFFD;
	private static final int KReqeust_StatisticsReport			= 0x7FFFFFFE;
	
	private static final int KReport_Cmcc_CharpterOrder			= 1;
	private static final int KReport_Cmcc_VerifyCodeAndError	= 2;
	/** END report request codes */
	
	public static final String KBaseUrl = "http://api.reader.example";
	private static StringBuilder iStrBuf = new StringBuilder(128);
	/**
	 * A static buffer reused by YL_ReportSearchKey; setLength(0) clears the previous URL before
	 * each build.
	 */
	private static StringBuilder gRequestStrBuf = new StringBuilder(512);
	
	/** Report search keyword START **/
	public static void YL_ReportSearchKey(int queryType, String keyword) {
		gRequestStrBuf.setLength(0);
		gRequestStrBuf.append(StatisticsReport.KBaseUrl);
		gRequestStrBuf.append("/client_books/query_keyword?");
		gRequestStrBuf.append("query_type=");
		gRequestStrBuf.append(queryType);
		gRequestStrBuf.append("&keyword=");
		gRequestStrBuf.append(keyword);
		gRequestStrBuf.append("&need_books=0");
		// The null callback means no response handling happens for search reports.
		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(
				KReqeust_SearchReport, gRequestStrBuf.toString(), CustomHttpRequest$METHOD.METHOD_GET, null), false);
	}
	/** Report search keyword END **/
	
	public static void YL_ReportCmccBookPkgOrderState(int pkgId, int subscribe) {
		StringBuilder builder = new StringBuilder(StatisticsReport.KBaseUrl);
		builder.append("/books/mp/cmccsubscribe?pkg=").append(pkgId);
		builder.append("&subscribed=").append(subscribe);
		CustomHttpRequest request = new CustomHttpRequest(
				StatisticsReport.KReqeust_ReportCmccBookPkgOrderState, 
						builder.toString(), CustomHttpRequest$METHOD.METHOD_GET, null);
		SingleHttpClient.Instance().doAsyncRequest(request, false);
	}
	
	public static void YL_ReportCmccBookOffline(int bookId) {
		StringBuilder builder = new StringBuilder(StatisticsReport.KBaseUrl);
		builder.append("/book/offline?bid=").append(bookId);
		CustomHttpRequest request = new CustomHttpRequest(
				StatisticsReport.KReqeust_CmccBookOfflineReport, 
						builder.toString(), CustomHttpRequest$METHOD.METHOD_GET, null);
		SingleHttpClient.Instance().doAsyncRequest(request, false);
	}
	
	public void YL_ReportCmccBookCharpterOrder() {
		// GetChapterClick also sets the rowid bound that RemoveChapterClick uses later, so this
		// read must come before the send. A null result means nothing is cached, and no request is
		// made.
		String chapters = StatisticsData.GetChapterClick();
		if (chapters != null && chapters.length() > 0) {
			StringBuilder urlBuilder = new StringBuilder(StatisticsReport.KBaseUrl);
			urlBuilder.append("/client_books/batch_read_log");
			Map<String, String> params = new HashMap<String, String>();
			params.put("imei", PluginUtilImpl.getInstance().iDeviceImei);
			params.put("data", chapters);
			try {
				CustomHttpRequest request = new CustomHttpRequest(
						KReport_Cmcc_CharpterOrder, urlBuilder.toString(), 
						CustomHttpRequest$METHOD.METHOD_POST, this);
				request.setPostData(params);
				SingleHttpClient.Instance().doAsyncRequest(request, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean YL_ReportCmccVerifyCodeAndError() {
		boolean state = false;
		// Reads at most the 20 oldest rows, matching RemoveVerifyCodeAndError(20) in onComplete.
		String errOut = StatisticsData.GetVerifyCodeAndError(20);
		if (!StringUtil.isBlank(errOut)) {
			StringBuilder urlBuilder = new StringBuilder(StatisticsReport.KBaseUrl);
			urlBuilder.append("/log/cmcc_vcode");
			Map<String, String> params = new HashMap<String, String>();
			params.put("data", errOut);
			try {
				CustomHttpRequest request = new CustomHttpRequest(
						KReport_Cmcc_VerifyCodeAndError, urlBuilder.toString(), 
						CustomHttpRequest$METHOD.METHOD_POST, this);
				request.setPostData(params);
				SingleHttpClient.Instance().doAsyncRequest(request, false);
				// True only when a request was queued. False, when the table is empty or building
				// the request fails, ends the batch chain driven from onComplete.
				state = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return state;
	}
	
	public void YL_ReportUserCredits(int pagetype, int chapterId) {
		Time now = new Time();
		now.setToNow();
		// toMillis(true) ignores daylight-saving time; the record becomes
		// "pagetype,chapterId,millis,imei".
		String timestamp = String.valueOf(now.toMillis(true));
		
		StringBuilder data = new StringBuilder();
		data.append(pagetype).append(",").append(chapterId).append(",").append(timestamp);
		data.append(",").append(PluginUtilImpl.getInstance().iDeviceImei);
		try {
			// The encrypted bytes are turned back into a String with UTF-8 before they are cached.
			byte[] output = Encryptor.encrypt(data.toString().getBytes("UTF-8"), 
					Encryptor.decodeKey("EinlbmjBIKYdS6x1DDMBpA=="));
			String dataEncoded = new String(output, "UTF-8");
			
			// The new record is cached first. The POST then carries every cached record, including
			// those left over when an earlier report was not acknowledged.
			StatisticsData.CacheUserCredits(dataEncoded);
			String credits = StatisticsData.GetUserCredits();
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("data", credits);
			
			StringBuilder urlBuilder = new StringBuilder(StatisticsReport.KBaseUrl);
			urlBuilder.append("/redeem/report");
			CustomHttpRequest request = new CustomHttpRequest(KReqeust_ReportUserCredits
					, urlBuilder.toString(), CustomHttpRequest$METHOD.METHOD_POST, this);
			request.setPostData(params);
			SingleHttpClient.Instance().doAsyncRequest(request, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static StatisticsReport iInstance;
	/**
	 * Created on first call and reused, so callbacks from all reports reach one object.
	 */
	public static StatisticsReport Instance() {
		if (iInstance == null) {
			iInstance = new StatisticsReport();
		}
		return iInstance;
	}

	@Override
	public void onComplete(int reqId, int code, Object data, Object userData) {
		// Responses other than 200 leave every queue intact, so the next report resends the same
		// rows.
		if(code == 200){
			switch (reqId) {
			case KReport_Cmcc_CharpterOrder :{
					try {
						String rspStr = (String)data;
						JSONObject rspObj = new JSONObject(rspStr);
						// A status of 0 removes the rows up to the bound recorded by the last
						// GetChapterClick; any parse failure is dropped silently.
						if(rspObj.getInt("status") == 0){
							StatisticsData.RemoveChapterClick();
						}
						//java.lang.NullPointerException if rspStr is null
					} catch (Exception e) {
					}
			}
			break;
				
			case KReport_Cmcc_VerifyCodeAndError:{
				try {
					String rspStr = (String)data;
					JSONObject rspObj = new JSONObject(rspStr);
					// On success, the 20 rows just sent are deleted and the next batch is sent.
					// For example, 45 rows go as 20, 20 and 5, and then the empty read stops the
					// chain.
					if (rspObj.getBoolean("success")) {
						StatisticsData.RemoveVerifyCodeAndError(20);
						YL_ReportCmccVerifyCodeAndError();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
			case KReqeust_ReportUserCredits:
				try {
					String rspStr = (String)data;
					Tracer.Log("积分报告 = " + rspStr);
					
					JSONObject rspObj = new JSONObject(rspStr);
					// On success, all cached credit records are cleared, and a toast shows
					// redeemedPoints with 5000 as its duration argument.
					if (rspObj.getBoolean("success")) {
						StatisticsData.RemoveUserCredits();
						
						JSONObject dataObj = rspObj.getJSONObject("data");
						int credits = dataObj.getInt("redeemedPoints");
						ToastHelper.makeText(PluginUtilImpl.getInstance().getApplicationContext(), 
								"阅读星任务积分提醒", 
								String.format("恭喜您完成本次任务，您成功获得（%d）积分，请至个人中心查看并兑换", 
										credits), 5000).show();
					} else {
						// When success is false, only code 1 drops the cache; other codes keep the
						// records for the next YL_ReportUserCredits.
						int resultCode = rspObj.getInt("code");
						if (resultCode == 1) {
							StatisticsData.RemoveUserCredits();
						}
					}
				} catch (Exception e) {
				}
				break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Progress updates are ignored by these reports.
	 */
	@Override
	public void onUpdate(int reqId, int current, int total) {
	}
}
