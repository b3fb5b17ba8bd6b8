/*
 * A singleton builds GET URLs for the book service, sends them asynchronously through
 * SingleHttpClient with itself as callback, and turns the JSON replies into BookMeta and DataMeta
 * objects delivered to MDataUpdateNotify observers. Each request method stores its observer in
 * iObserverMap under a request id. onComplete takes that observer out, stores it in iObserver, and
 * dispatches by id to a private Parse method that reports through iObserver. Paged lists keep
 * their offsets in static fields of the nested param classes; a refresh resets the offset, and a
 * successful parse stores the offset the server returned. The chapter-detail key is kept in a
 * static field between the request and the decryption of its reply.
 */
package com.ixlara.book.bookstore;

import com.ixlara.book.config.DataMeta;
import android.util.DisplayMetrics;

import com.ixlara.book.config.DataMeta.MRecBanner;
import com.ixlara.book.http.CustomHttpRequest;
import com.ixlara.book.http.CustomHttpRequest$METHOD;
import com.ixlara.book.http.IHttpCallback;
import com.ixlara.book.http.SingleHttpClient;
import com.ixlara.book.http.URLEncoderHZ;
import com.ixlara.book.netdata.MDataUpdateNotify;
import com.ixlara.book.utils.DeviceInfo;
import com.ixlara.book.utils.Encryptor;
import com.ixlara.book.utils.Tracer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YdxBookstore implements IHttpCallback{
	/*
	 * 请求URL：基地址/资源路径
	 * 返回值： 
	 *  	如果失败，则为负数
	 *  	如果成功，不一定都是正数。为了用int同时包含成功失败时的情况，用高位区分失败时的各种错误情况。
	 */
	public final static String KBaseUrl = "http://api.ixlara.com";
	public final static int KRequestId_Base = 100000;
	public final static int KPaymentType_Alipay = 0;
	public final static int KPaymentType_CmccIap = 1;
	public final static int KPaymentType_WoplusIap = 2;
	public final static int KPaymentType_WostoreIap = 3;
	public final static int KPaymentType_Weixin = 4;
	
	// 获取书籍详情
	public final static int KRequestId_BookDetail = 100001;
	// 获取章节列表
	public final static int KRequestId_CharpterList = 100002;
	// 获取章节详情
	public final static int KRequestId_CharpterDetail = 100003;
	// 获取推荐书籍
	public final static int KRequestId_HotBookList = 100004;
	// 获取分类标签
	public final static int KRequestId_NavigationTitle = 100005;
	// 二级分类书籍列表
	public final static int KRequestId_NavigationBooklist = 100006;
	// 分品牌书籍栏目列表
	public final static int KRequestId_CustomBookCategory = 100007;
	// 免费书籍列表
	public final static int KRequestId_FreeBookList = 100008;
	// 分品牌书籍列表
	public final static int KRequestId_CustomSubCategoryBooks = 100009;
	// 作者所属书籍
	public final static int KRequestId_BooksByAuthor = 100010;
	// 榜单列表
	public final static int KRequestId_RankingList = 100011;
	// 排行榜书籍列表
	public final static int KRequestId_BookListByRankingType = 100012;
	/**
	 * Dispatched together with KRequestId_CharpterDetail in onComplete; the parser reports both
	 * under KRequestId_CharpterDetail and passes a flag that tells them apart.
	 */
	public final static int KRequestId_CharpterDetailByOrder = 100013;
	public final static int KRequestId_BookDetailByOrder = 100014;
	// 获取账户余额
	public final static int KRequestId_AccountBalance = 100016;
	public final static int KRequestId_JDCharpterDetail = 100017;
	// 获取可使用优惠券
	public final static int KRequestId_GetCurrentCoupon = 100018;
	public final static int KRequestId_GenerateOrder = 100020;
	public final static int KRequestId_CheckOrder = 100021;
	
	// 精品推荐专辑
	public final static int KRequestId_GetBookAlbums_v2 = 100105;
	// 综合推荐书籍
	public final static int KRequestId_GetRecommendBooksForMe_v2 = 100103;
	// 作者所属书籍
	public final static int KRequestId_GetBooksByAuthor_v2 = 100104;
	// 查询书籍
	public final static int KRequestId_SearchBookList = 100106;
	
	/* 系统页面相关 */
	// Banner
	public static final int KRequestId_RecBanner = 100050;
	/**
	 * Upper end of the banner id range. GetRecBanner_v2 adds the banner type to
	 * KRequestId_RecBanner, so type 3 gives 100053, and onComplete folds every id from 100050 to
	 * 100100 back to KRequestId_RecBanner.
	 */
	public static final int KRequestId_RecBannerMax = 100100;
	// 综合推荐版块
	public static final int KRequestId_SynthesizeRecommendCategory = 100101;
	// 综合推荐书籍
	public static final int KRequestId_SynthesizeRecommendBookList = 100102;
	
	/**
	 * Observer of the reply now being handled. onComplete sets it before calling a Parse method,
	 * and the Parse methods report through it rather than through a parameter.
	 */
	private MDataUpdateNotify iObserver;
	/**
	 * Pending observers keyed by autoboxed request id. An entry lives from the request call until
	 * onComplete removes it; methods that check containsKey refuse a new request while an entry of
	 * the same id exists.
	 */
	private HashMap iObserverMap = new HashMap();
	/**
	 * Last id set by a request method; onComplete uses the id handed back by the HTTP client
	 * instead.
	 */
	private int iRequestId;
	
	// 一次获取的数量
	private int iPageSize;
	// 查询的一次获取数量
	private int iSearchPageSize;
	
	// 常用参数
	YdxBookstore$MGetHotBookListParam iHotBookListParam = new YdxBookstore$MGetHotBookListParam();
	YdxBookstore$MGetFreeBookListParam iFreeBookListParam = new YdxBookstore$MGetFreeBookListParam();
	
	/**
	 * Page sizes follow screen density: low gives 10 and 10, medium 15 and 10, high 20 and 12, and
	 * any other value (for example 320 dpi) 20 and 15. iPageSize is the count for album and author
	 * lists, and iSearchPageSize the count for search.
	 */
	public YdxBookstore(){
		int density = DeviceInfo.DefaultDisplayMetrics().densityDpi;
		switch( density ){
			case DisplayMetrics.DENSITY_LOW:
				iPageSize = 10;
				iSearchPageSize = 10;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				iPageSize = 15;
				iSearchPageSize = 10;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				iPageSize = 20;
				iSearchPageSize = 12;
				break;
			default:
				iPageSize = 20;
				iSearchPageSize = 15;
				break;
		}
	}
	
	/**
	 * Created lazily by GetInstance and cleared by Destroy; a later GetInstance builds a new
	 * instance with an empty observer map.
	 */
	private static YdxBookstore iInstance = null;
	public static YdxBookstore GetInstance(){
		if( iInstance==null )
			iInstance = new YdxBookstore();
		return iInstance;
	}
	/**
	 * Clearing the map first means a reply that still reaches the old instance finds no observer,
	 * so it is only logged and not delivered.
	 */
	public static void Destroy(){
		if( iInstance != null ){
			iInstance.iObserverMap.clear();
			iInstance = null;
		}
	}
	/**
	 * Fetches one page of ten chapters. The call is ignored while a chapter-list request is still
	 * pending. aSort true sends order=0 and false sends order=1.
	 */
	public void GetCharpterList(long aBookId, int aBeginId, boolean aBackground,  boolean aSort, MDataUpdateNotify aObserver){
		String url;
		iRequestId = KRequestId_CharpterList;
		if( iObserverMap.containsKey(KRequestId_CharpterList) ){
			Tracer.Log("GetChapterList:后台同类任务还没有结束");
			return;
		}
		iObserverMap.remove(KRequestId_CharpterList);
		iObserverMap.put(KRequestId_CharpterList, aObserver);
		
		StringBuilder sb = new StringBuilder();
		sb.append(KBaseUrl);
		sb.append("/book/chapters?");
		sb.append("bid="); sb.append(aBookId);
		// The page number is derived from the first chapter index: aBeginId 0 to 9 gives page 1,
		// and 25 gives 25/10 + 1 = 3.
		sb.append("&page.page="); int page= aBeginId/10 + 1; sb.append(page);
		if( aSort )
			sb.append("&order=0");
		else
			sb.append("&order=1");
		// Fixed at 10 rather than iPageSize; the page formula above and the numbering in
		// ParseCharpterListData both assume 10 chapters per page.
		sb.append("&page.size=10"); 
		url = sb.toString();
		
		// Returned by the HTTP client as aParam; ParseCharpterListData casts it back to this type
		// to get the background flag and the page.
		YdxBookstore$MRequestCharpterListExtData requestData = new YdxBookstore$MRequestCharpterListExtData(aBackground, page);
		CustomHttpRequest request = new CustomHttpRequest(KRequestId_CharpterList, url, CustomHttpRequest$METHOD.METHOD_GET, this, requestData);
		SingleHttpClient.Instance().doAsyncRequest(request, false);
	}
	/**
	 * Key from the latest accepted GetCharpterDetail call. ParseCharpterDetailData decodes it for
	 * plain and order-based chapter replies alike, so an order reply is decrypted with whichever
	 * key the last detail request stored.
	 */
	private static String sEncryptKey = null;
	/**
	 * Fetches one chapter's content. A pending detail request makes this call return before the
	 * key or MYdxTempParam is changed. Otherwise the book id, chapter id and chapter name are
	 * recorded in MYdxTempParam, and aBackground travels as aParam back to every observer callback
	 * for this reply.
	 */
	public void GetCharpterDetail(long aBookId, int aChapterId, String aChapterName, boolean aBackground, String aEncryptKey, MDataUpdateNotify aObserver){
		iRequestId = KRequestId_CharpterDetail;
		if( iObserverMap.containsKey(KRequestId_CharpterDetail) ){
			Tracer.Log("GetChapterDetail:后台同类任务还没有结束");
			return;
		}
		sEncryptKey=aEncryptKey;
		iObserverMap.remove(KRequestId_CharpterDetail);
		iObserverMap.put(KRequestId_CharpterDetail, aObserver);
		YdxBookstore$MYdxTempParam.GLastOrderCharpterName = aChapterName;
		YdxBookstore$MYdxTempParam.GLastOrderBookId = aBookId;
		YdxBookstore$MYdxTempParam.GLastOrderCharpterId = aChapterId;
		
		String url = KBaseUrl+"/book/chapter?bid="+aBookId+"&cid="+aChapterId;
		CustomHttpRequest request = new CustomHttpRequest(KRequestId_CharpterDetail, url, CustomHttpRequest$METHOD.METHOD_GET, this, aBackground);
		SingleHttpClient.Instance().doAsyncRequest(request, false);	
	}
	// 订购章节(MYdxTempParam.GOrderChapterUrl)：回调同GetCharpterDetail，用同一密钥解密
	public void GetCharpterDetailByOrder(String aOrderUrl, boolean aBackground, MDataUpdateNotify aObserver){
		// Unlike the other request methods, this does not set iRequestId, and aOrderUrl is sent as
		// the full URL without KBaseUrl or any encoding.
		if( iObserverMap.containsKey(KRequestId_CharpterDetailByOrder) ){
			Tracer.Log("GetChapterDetailByOrder:后台同类任务还没有结束");
			return;
		}
		iObserverMap.put(KRequestId_CharpterDetailByOrder, aObserver);
		CustomHttpRequest request = new CustomHttpRequest(KRequestId_CharpterDetailByOrder, aOrderUrl, CustomHttpRequest$METHOD.METHOD_GET, this, aBackground);
		SingleHttpClient.Instance().doAsyncRequest(request, false);
	}
	
	
	// v2版本
	// 查询书籍
	public void SearchBookList(String aKeyword, int aSearchType, boolean ReloadAll, MDataUpdateNotify aObserver){
		// A new search replaces any observer still waiting for a search. The first search reply to
		// arrive is delivered to that observer and removes the entry.
		String url = null;
		iRequestId = KRequestId_SearchBookList;
		iObserverMap.remove(KRequestId_SearchBookList);
		iObserverMap.put(iRequestId, aObserver);
		
		StringBuilder sb = new StringBuilder(KBaseUrl);	
		sb.append("/publish_books/query?")
		  .append("key="+URLEncoder.encode(aKeyword))
		  .append("&type="+aSearchType);
		// ReloadAll restarts at offset 0. Otherwise the offset stored from the last parsed search
		// reply is sent, so each call continues where the previous page ended.
		if( ReloadAll ){
			YdxBookstore$MSearchBookList.iBeginOffset = 0;
		}
		sb.append("&offset="+YdxBookstore$MSearchBookList.iBeginOffset);
		sb.append("&count="+iSearchPageSize);
		
	  	url = sb.toString();
	  	CustomHttpRequest hr = new CustomHttpRequest(iRequestId, url, CustomHttpRequest$METHOD.METHOD_GET,this);
	  	SingleHttpClient.Instance().doAsyncRequest(hr, false);	
	}	
	// 精品推荐专辑
	private int ParseBookAlbums_v2(int aRequestId, String aStr){
		int ret = 0;
		if( aStr==null || aStr.length()<=0 )
			return -1;
		
		try{
			JSONObject root = new JSONObject(aStr);
			int newoffset = root.getInt("offset");
			JSONArray books = root.getJSONArray("albums");
			if( books==null || books.length()<=0 )
				return Integer.MIN_VALUE;
			
			List bookList = new ArrayList( books.length() );
			for(int i = 0; i < books.length(); i++)
	        {    
				BookMeta$MCmccBoardInfo book = new BookMeta$MCmccBoardInfo();
				JSONObject obj = books.getJSONObject(i);
				book.iId = obj.getInt("id");
				book.iName = obj.getString("name");
				// Missing remarks or tags fall back to the (无) placeholder. id, name, count and
				// cover_url are required, and one missing key throws, failing the whole page.
				book.iRecMsg = obj.optString("remarks", "(无)");
				book.iTag = obj.optString("tags", "(无)");
				book.iCount = obj.getInt("count");
				book.iThumb = URLEncoderHZ.encode( obj.getString("cover_url"), "UTF-8");
					
				bookList.add(book);
	        }  
			YdxBookstore$MGetBookAlbums_v2.iBeginOffset = newoffset;
			if( iObserver!=null )
				iObserver.OnNewDataArrived(aRequestId, ret, bookList);
		}
		catch(Exception ex){
			ex.printStackTrace();
			ret = -1;
		}	
		return ret;	
	}
	/**
	 * Fetches albums for a book and bookstore, iPageSize at a time. aRefresh resets the shared
	 * offset to 0; otherwise the request continues from the offset stored by the last successful
	 * parse. A pending album request's observer is replaced.
	 */
	public void GetBookAlbums_v2(long aBookId, int aBookStore, boolean aRefresh, MDataUpdateNotify aObserver){
		StringBuilder sb;
		String url = null;
		iRequestId = KRequestId_GetBookAlbums_v2;
		iObserverMap.remove(KRequestId_GetBookAlbums_v2);
		iObserverMap.put(iRequestId, aObserver);
		
		sb = new StringBuilder(KBaseUrl);
		sb.append("/books/book_albums?");
		sb.append("bid="+aBookId); 
		sb.append("&bookstore="+aBookStore);
		sb.append("&offset=");
		if( aRefresh )
			YdxBookstore$MGetBookAlbums_v2.iBeginOffset = 0;
		sb.append(YdxBookstore$MGetBookAlbums_v2.iBeginOffset);
		sb.append("&count="+iPageSize);
	    url = sb.toString();
	
	  	CustomHttpRequest hr = new CustomHttpRequest(iRequestId, url, CustomHttpRequest$METHOD.METHOD_GET,this);
	  	SingleHttpClient.Instance().doAsyncRequest(hr, false);
	}

	// 作者所属书籍
	private int ParseBooksByAuthor_v2(int aRequestId, String aStr){
		int ret = 0;
		if( aStr==null || aStr.length()<=0 )
			return -1;
		
		try{
			JSONObject root = new JSONObject(aStr);
			
			int count = root.getInt("count");
			if( count<=0 ){
				return Integer.MIN_VALUE;
			}
			int newoffset = root.getInt("offset");
			
			JSONArray books = root.optJSONArray("books");
			List bookList = null;
			if( books==null || books.length()<=0 )
				bookList = null;
			else{
				bookList = new ArrayList();
				
				for(int i = 0; i < books.length(); i++)
		        {    
					JSONObject obj = books.getJSONObject(i);
					BookMeta$MBookSimpleInfo book = new BookMeta$MBookSimpleInfo();
					
					book.iOrgId =  obj.optLong("id", -1);
					book.iId =  obj.optLong("bid", -1);
					book.iBookStore = obj.optInt("bookstore", 1);	
					
					book.iName =  obj.optString("name", "");
					book.iAuthor = obj.optString("author", "");					
					book.iBigCover =  obj.optString("bigCoverLogo", "");
					book.iThumb =  obj.optString("smallCoverLogo", "");
					book.iIntro =  obj.optString("introduction", "");
					book.iStatus = obj.optString("status", "");
					book.iClick = obj.optLong("click_count", 0);
					book.iCategory = obj.optString("category", "未知分类");
					// Both keys use optString without a default, which in org.json yields an empty
					// string when absent.
					book.iWordCount = obj.optString("word_count");
					book.iSubName = obj.optString("sub_title");
					// current_chapter is the only required key per book; one book without it
					// throws, and the whole page then returns -1 with no data delivered.
					book.iCharpterCount = obj.getInt("current_chapter");					
					bookList.add(book);
		        }    
			}
			YdxBookstore$MGetBooksByAuthorParam_v2.iBeginOffset = newoffset;
			if( iObserver!=null )
				iObserver.OnNewDataArrived(aRequestId, ret, bookList);
		}
		catch(Exception ex){
			ex.printStackTrace();
			ret = -1;
		}	
		return ret;
		
	}
	/**
	 * Same paging scheme as GetBookAlbums_v2, with its own offset in MGetBooksByAuthorParam_v2.
	 * The author name is encoded with the single-argument URLEncoder, which uses the platform
	 * default charset.
	 */
	public void GetBooksByAuthor_v2(String aAuthor, boolean aRefresh, MDataUpdateNotify aObserver){
		StringBuilder sb;
		String url = null;
		iRequestId = KRequestId_GetBooksByAuthor_v2;
		iObserverMap.remove(KRequestId_GetBooksByAuthor_v2);
		iObserverMap.put(iRequestId, aObserver);
		
		sb = new StringBuilder(KBaseUrl);	
		sb.append("/books/query_by_author?author="+URLEncoder.encode(aAuthor));
		sb.append("&offset=");
		if( aRefresh )
			YdxBookstore$MGetBooksByAuthorParam_v2.iBeginOffset = 0;
		sb.append(YdxBookstore$MGetBooksByAuthorParam_v2.iBeginOffset);
		sb.append("&count="+iPageSize);
	    url = sb.toString();
	
	  	CustomHttpRequest hr = new CustomHttpRequest(iRequestId, url, CustomHttpRequest$METHOD.METHOD_GET,this);
	  	SingleHttpClient.Instance().doAsyncRequest(hr, false);
	}
	
	// 综合推荐书籍
	private int ParseRecommendBooksForMe_v2(int aRequestId, String aStr){
		int ret = 0;
		if( aStr==null || aStr.length()<=0 )
			return -1;
		
		try{
			JSONObject root = new JSONObject(aStr);
			long bookId = root.optLong("bid", -1);
			int bookStore = root.optInt("bookstore", 0);
			String author = root.optString("author", "");
			
			JSONArray books = root.optJSONArray("books");
			List bookList = null;
			if( books!=null && books.length()>0 ){
				bookList = new ArrayList();
				
				for(int i = 0; i < books.length(); i++)
		        {    
					JSONObject obj = books.getJSONObject(i);
					BookMeta$MBookSimpleInfo book = new BookMeta$MBookSimpleInfo();
					
					book.iOrgId =  obj.optLong("id", -1);
					book.iId =  obj.optLong("bid", -1);
					book.iBookStore = obj.optInt("bookstore", 1);	
					
					book.iName =  obj.optString("name", "");
					book.iAuthor = obj.optString("author", "");					
					book.iBigCover =  obj.optString("bigCoverLogo", "");
					book.iThumb =  obj.optString("smallCoverLogo", "");
					book.iIntro =  obj.optString("introduction", "");
					book.iStatus = obj.optString("status", "");
					book.iClick = obj.optLong("click_count", 0);
					book.iCategory = obj.optString("category", "未知分类");
					bookList.add(book);
		        }    
			}
			if( iObserver!=null )
				iObserver.OnNewDataArrived(aRequestId, ret, bookList, bookId, bookStore, author);
		}
		catch(Exception ex){
			ex.printStackTrace();
			ret = -1;
		}	
		return ret;
	}
	/**
	 * Asks for a fixed 30 recommendations, independent of screen density, with no offset;
	 * aBookName is URL-encoded with the platform default charset.
	 */
	public void GetRecommendBooksForMe_v2(long aBookId, int aBookstore, String aBookName, MDataUpdateNotify aObserver){
		String url = null;
		iRequestId = KRequestId_GetRecommendBooksForMe_v2;
		iObserverMap.remove(iRequestId);
		iObserverMap.put(iRequestId, aObserver);
		
		StringBuilder sb = new StringBuilder(KBaseUrl);	
		sb.append("/books/book_recommends?bid="+aBookId)
		  .append("&bookstore="+aBookstore)
		  .append("&name="+URLEncoder.encode(aBookName))
		  .append("&count=30");
	  	url = sb.toString();
	  	CustomHttpRequest hr = new CustomHttpRequest(iRequestId, url, CustomHttpRequest$METHOD.METHOD_GET,this);
	  	SingleHttpClient.Instance().doAsyncRequest(hr, false);		
	}
	
	// 获取书城页各Banner列表
	private int ParseRecBannerData(int aRequestId, String aStr){
		int ret = -1;
		if( aStr==null || aStr.length()<=0 )
			return ret;
		
		try{
			JSONObject root = new JSONObject(aStr);			
			int totalCount = root.optInt("count", 0);
			if( totalCount<=0 ){
				return ret;
			}
			
			JSONArray banners = root.getJSONArray("banners");
			List bannerList = new ArrayList(totalCount);
			
			for(int i = 0; i <  totalCount && i < banners.length(); i++) {   
				DataMeta.MRecBanner bannerItem = new DataMeta.MRecBanner();
				JSONObject obj = banners.getJSONObject(i);
				bannerItem.iId = obj.optLong("bid", 0);
				bannerItem.iOrgId = obj.optLong("id", 0);
				bannerItem.iName = obj.optString("name");
				
				// ad_url, ad_type, banner_url and cover_url are required for each banner; the rest
				// have defaults, with bookstore falling back to 3.
				bannerItem.iAdUrl = obj.getString("ad_url");
				bannerItem.iAdType = obj.getInt("ad_type");	
				bannerItem.iSubType = obj.optInt("subType", 0);
				
				bannerItem.iBannerUrl = obj.getString("banner_url");				
				bannerItem.iBookCoverUrl = obj.getString("cover_url");				
				bannerItem.iRecDesc = obj.optString("description");				
				bannerItem.iRecWord = obj.optString("words");
				bannerItem.iBookStore = obj.optInt("bookstore", 3);
				bannerList.add(bannerItem);
	 		   }
			// No null check is needed: onComplete returns early when no observer is registered, so
			// iObserver is set here. aRequestId has already been folded to KRequestId_RecBanner.
			iObserver.OnNewDataArrived(aRequestId, 0, bannerList);	   
		}catch(Exception ex){
			ex.printStackTrace();
			return ret;
		}
		ret = 0;
		return ret;
	}
	/**
	 * Each banner type has its own id, KRequestId_RecBanner plus aBannerType (type 2 gives
	 * 100052). Different types can be in flight together, but a second request of the same type is
	 * refused until the first completes. A type of 0 or less omits banner_type. Every call asks
	 * for offset 0 and 30 banners.
	 */
	public void GetRecBanner_v2(int aBannerType, MDataUpdateNotify aObserver){
		StringBuilder sb;
		String url = null;
		iRequestId = KRequestId_RecBanner+aBannerType;
		if( iObserverMap.containsKey(iRequestId) ){
			Tracer.Log("同类banner请求未完成");
			return;
		}
		iObserverMap.put(iRequestId, aObserver);
		
		sb = new StringBuilder(KBaseUrl);
		sb.append("/books/get_banner_book?");
		if( aBannerType>0 )
			sb.append("banner_type=").append(aBannerType).append('&');
		sb.append("offset=0");
		sb.append("&count="+30);
	    url = sb.toString();
	
	  	CustomHttpRequest hr = new CustomHttpRequest(iRequestId, url, CustomHttpRequest$METHOD.METHOD_GET,this);
	  	SingleHttpClient.Instance().doAsyncRequest(hr, false);
	}	

	/**
	 * A pending detail request's observer is replaced rather than refused.
	 */
	public void GetBookDetail(long aBookId, MDataUpdateNotify aObserver){
		iRequestId = KRequestId_BookDetail;
		iObserverMap.remove(KRequestId_BookDetail);
		iObserverMap.put(iRequestId, aObserver);
		
		String url = KBaseUrl+"/book/detail?bid="+aBookId;
		CustomHttpRequest request = new CustomHttpRequest(iRequestId, url, CustomHttpRequest$METHOD.METHOD_GET, this);
		SingleHttpClient.Instance().doAsyncRequest(request, false);	
	}

	/**
	 * The observer is taken out of the map before anything else, so the entry is cleared on every
	 * outcome, including a non-200 status and a parse failure; this lets the next request of that
	 * id start. A non-200 status goes to the observer as the result code, with null data and
	 * aParam. Otherwise a Parse method either delivers data itself and returns 0, or returns a
	 * nonzero code that is sent at the end with null data.
	 */
	@Override
	public void onComplete(int aRequestId, int aStatusCode, Object aEntity, Object aParam) {
		int ret = 0;
		MDataUpdateNotify observer = (MDataUpdateNotify) iObserverMap.remove(aRequestId);
		// Must be set before the switch because every Parse method reports through iObserver.
		iObserver = observer;
		if( observer==null ){
			Tracer.Log("Invalid request: "+aRequestId);		
			return;
		}
		// 所有Banner类型的请求统一按KRequestId_RecBanner回调
		if( aRequestId>=KRequestId_RecBanner && aRequestId<=KRequestId_RecBannerMax )
			aRequestId = KRequestId_RecBanner;
		if( aStatusCode!=200 ){
			observer.OnNewDataArrived(aRequestId, aStatusCode, null, aParam);
			return;
		}
		
		switch(aRequestId){
			case KRequestId_BookDetail:
				ret = ParseBookDetailData(aRequestId, (String)aEntity);
				break;
			case KRequestId_CharpterList:
				ret = ParseCharpterListData(aRequestId, (String)aEntity, aParam);
				break;
			case KRequestId_CharpterDetail:
			case KRequestId_CharpterDetailByOrder:
				// Both ids share one parser; the flag records whether this reply came from the
				// order URL and is forwarded to the observer.
				boolean bDetailByOrder = (aRequestId==KRequestId_CharpterDetailByOrder);
				ret = ParseCharpterDetailData(aRequestId, (String)aEntity, aParam, bDetailByOrder);
				break;
	
			case KRequestId_SearchBookList:
				ret = ParseSearchBookListData(aRequestId, (String)aEntity);
				break;
			case KRequestId_GetBookAlbums_v2:
				ret = ParseBookAlbums_v2(aRequestId, (String)aEntity);
				break;
				
			case KRequestId_GetRecommendBooksForMe_v2:
				ret = ParseRecommendBooksForMe_v2(aRequestId, (String)aEntity);
				break;
			case KRequestId_GetBooksByAuthor_v2:
				ret = ParseBooksByAuthor_v2(aRequestId, (String)aEntity);
				break;

				
			default:
				// Banner ids were already folded to KRequestId_RecBanner above, so this matches
				// them. Any other id without a case leaves ret at 0, and no callback is made.
				if( aRequestId>=KRequestId_RecBanner && aRequestId<=KRequestId_RecBannerMax ){
					ret = ParseRecBannerData(aRequestId, (String)aEntity);
				}
				break;
		}

		// Sends the single failure or end-of-list callback for a nonzero code such as -1 or
		// Integer.MIN_VALUE.
		if( ret!=0 && observer!=null )
			observer.OnNewDataArrived(aRequestId, ret, null, aParam);
	}	
	/**
	 * Progress callbacks are ignored; only completion is handled.
	 */
	@Override
	public void onUpdate(int aRequestId, int aCurrent, int aTotal) {
		
	}


	
	/**
	 * Appends one entry per item of the content array, numbered from aBeginNumber: 20 with three
	 * items gives 20, 21 and 22. Returns false for a null object, or when an item lacks name, id
	 * or fee; items before the bad one stay appended to aDstContentList. A missing or empty
	 * content array adds nothing and returns true.
	 */
	public static boolean ParseBookContent(int aBeginNumber, JSONObject aObj, List aDstContentList){
		if( aObj==null )
			return false;
		try{
			JSONArray contentArray = aObj.optJSONArray("content");
			if( contentArray!=null  && contentArray.length()>0){
		        for(int j=0; j<contentArray.length(); j++){
		        	JSONObject bookContentItem = contentArray.getJSONObject(j);
		        	BookMeta$MBookContent bookContent = new BookMeta$MBookContent();
		        	bookContent.iCharpterNum = aBeginNumber+j;
		        	bookContent.iName =  bookContentItem.getString("name");
		        	bookContent.iCharpterId = bookContentItem.getInt("id");
					bookContent.iUrl =  bookContentItem.optString("url", "");
		        	// A free chapter gets the (免费) label as its price text; a paid chapter gets an
		        	// empty string, not a price.
		        	if( bookContentItem.getBoolean("fee")==false ){
		        		bookContent.iPrice = "(免费)";
		        	}else
		        		bookContent.iPrice = "";
		        	aDstContentList.add(bookContent);
		        }		
			}
		}catch(Exception ex){
			return false;
		}		
		return true;
	}	
	/**
	 * Returns -1 unless success is true and the content parses. The first chapter number comes
	 * from the page sent with the request: page 3 gives (3-1)*10 = 20. The observer receives a
	 * detail object holding only totalCount and the chapter list, plus the background flag and the
	 * first number.
	 */
	private int ParseCharpterListData(int aRequestId, String aStr, Object aParam){
		int ret = -1;
		if( aStr==null || aStr.length()<=0 )
			return ret;
		try{
			JSONObject root = new JSONObject(aStr);
			if( root.getBoolean("success") ){
				JSONObject obj = root.getJSONObject("data");
				YdxBookstore$MRequestCharpterListExtData requestData = (YdxBookstore$MRequestCharpterListExtData) aParam;
				int beginNumber = (requestData.iPageId-1)*10;
				BookMeta$MYdxBookDetailInfo bookDetail = new BookMeta$MYdxBookDetailInfo();
				
				bookDetail.iCharpterCount = obj.getInt("totalCount");
				bookDetail.iContentList = new ArrayList();
				if( ParseBookContent(beginNumber, obj, bookDetail.iContentList)==true ){
					if( iObserver!=null ){
						iObserver.OnNewDataArrived(aRequestId, 0, bookDetail, requestData.iBackground, beginNumber);
					}	
					ret = 0;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return ret;
	}
	/**
	 * On success the chapter name and a newline are placed before the decrypted content, all in
	 * the reused iSharedContent. That same builder object is delivered on every reply, under
	 * KRequestId_CharpterDetail with aByOrder. Purchase and invalid-chapter replies return 0 after
	 * their own callback; any other failure returns -1.
	 */
	private int ParseCharpterDetailData(int aRequestId, String aStr, Object aParam, boolean aByOrder){
		if( aStr==null || aStr.length()<=0 )
			return -1;
		try{
			JSONObject root = new JSONObject(aStr);
			boolean success = root.getBoolean("success");
			if( success ) {
				JSONObject obj = root.optJSONObject("data");
				if( obj!=null ){
					if( iSharedContent==null )
						iSharedContent = new StringBuilder();
					iSharedContent.setLength(0);
					String name = obj.optString("name", "");
					if( name.length()>0 ){
						iSharedContent.append(name);
						iSharedContent.append('\n');
					}
					String ciphertext = obj.optString("content", "");
					//解密
					ciphertext = new String(Encryptor.decrypt(ciphertext.getBytes("ISO-8859-1"), Encryptor.decodeKey(sEncryptKey)));
				
					iSharedContent.append(ciphertext);
					List dataList = new ArrayList(1);
					dataList.add(iSharedContent);
					if( iObserver!=null ){
						iObserver.OnNewDataArrived(KRequestId_CharpterDetail, 0, dataList, aParam, aByOrder);
					}
					return 0;
				}		
			}else{
				// Only codes 1 and 2 are handled; any other code, or success true without a data
				// object, falls through to -1.
				int code = root.getInt("code");
				if( code==1 ){
					// 需要购买
					JSONObject dataobj = root.optJSONObject("data");
					// Type 1 or 3 stores orderUrl and reports Integer.MAX_VALUE. Any other type
					// stores rechargeUrl and reports 2147483646, which is Integer.MAX_VALUE - 1.
					// The button texts, message, recharge tip and price are saved beforehand in
					// both cases.
					int type = dataobj.getInt("type");
					YdxBookstore$MYdxTempParam.GOrderBtn1 = dataobj.getString("btn1");
					YdxBookstore$MYdxTempParam.GOrderBtn2 = dataobj.getString("btn2");
					YdxBookstore$MYdxTempParam.GOrderMsg = dataobj.getString("msg");
					YdxBookstore$MYdxTempParam.GRechargeTip = dataobj.optString("rechargeTip", "");
					YdxBookstore$MYdxTempParam.GOrderPrice = dataobj.optDouble("price", 0);
					
					if( type==1 || type==3 ){
						YdxBookstore$MYdxTempParam.GOrderChapterUrl = dataobj.getString("orderUrl");
						if( iObserver!=null )
							iObserver.OnNewDataArrived(KRequestId_CharpterDetail, Integer.MAX_VALUE, null, aParam);
						return 0;
					}
					else {
						YdxBookstore$MYdxTempParam.GRechargeUrl = dataobj.getString("rechargeUrl");
						if( iObserver!=null )
							iObserver.OnNewDataArrived(KRequestId_CharpterDetail, 2147483646, null, aParam);
						return 0;
					}
				}
				else if( code==2 ){
					// 无效章节
					if( iObserver!=null )
						iObserver.OnNewDataArrived(KRequestId_CharpterDetail, Integer.MIN_VALUE, null, aParam);
					return 0;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 * Created on first use and emptied with setLength(0) before each chapter is built.
	 */
	private StringBuilder iSharedContent = null;

	/**
	 * Returns -1 for an empty body, success false, or any missing required key or non-numeric
	 * clickValue, chapterSize or format. Exceptions here are swallowed without logging. format 0
	 * maps to txt and any other number to epub; status 1 maps to 完本 and anything else to 连载.
	 */
	private int ParseBookDetailData(int aRequestId, String aStr){
		int ret = -1;
		if( aStr==null || aStr.length()<=0 )
			return ret;
		try{
			JSONObject root = new JSONObject(aStr);
			if( root.getBoolean("success") ){
				BookMeta$MYdxBookDetailInfo bookDetail = new BookMeta$MYdxBookDetailInfo();
				JSONObject obj = root.getJSONObject("data");
				
				bookDetail.iBookStore = 3;
					
				bookDetail.iId = obj.optLong("bid", 0);
				// iOrgId falls back to the bid value when id is absent, the same rule used for
				// readList entries and search results.
				bookDetail.iOrgId = obj.optLong("id", bookDetail.iId);
				
				bookDetail.iName = obj.getString("showName");	
				bookDetail.iCategory = obj.getString("category");
				bookDetail.iAuthor = obj.getString("author");
				bookDetail.iIntro = obj.getString("desc");
						

				bookDetail.iWordCount = obj.getString("wordSize");
				bookDetail.iClick = Integer.parseInt(obj.getString("clickValue"));
				bookDetail.iCharpterCount = Integer.parseInt(obj.getString("chapterSize")); 
				bookDetail.iThumb = obj.getString("bigCoverLogo");
				bookDetail.iSource = obj.optString("cp");	
				bookDetail.iEncryptKey = obj.optString("encryptKey");
				if (Integer.parseInt(obj.getString("format")) == 0)
				{
					bookDetail.iFormat = "txt";
				} else
				{
					bookDetail.iFormat = "epub";
				}
				if(obj.getString("status").equalsIgnoreCase("1")){
					bookDetail.iStatus = "完本";
					}else{ 
						bookDetail.iStatus = "连载";
						}
				bookDetail.iPrice = obj.optString("price", "");
				bookDetail.iOrderUrl = obj.optString("toOrderUrl", "");
				bookDetail.iDownUrl = obj.optString("bookUrl", "");
				
				
				// When readList is present, the list starts with a non-clickable header of view
				// type 0, followed by one view-type-1 entry per item. When readList is absent, the
				// list stays empty with no header.
				bookDetail.iSameReadlist = new ArrayList();
				JSONArray sameReadArray = obj.optJSONArray("readList");
				if( sameReadArray!=null ){
					BookMeta$MYdxBookDetailInfo same = new BookMeta$MYdxBookDetailInfo();
					same.iName = "同类书籍推荐";
					same.setViewType(0);
					same.setClickable(false);
					bookDetail.iSameReadlist.add(same);
					
					int sizeSimilarBook = sameReadArray.length();
					for(int i=0;i< sizeSimilarBook;i++){
						JSONObject sameObj = sameReadArray.getJSONObject(i);
						same = new BookMeta$MYdxBookDetailInfo();
						same.iName = sameObj.optString("showName", "");
						same.iId = sameObj.optLong("bid", 0);	
						same.iOrgId = sameObj.optLong("id", same.iId);
						same.setViewType(1);
						bookDetail.iSameReadlist.add(same);
					}
				}
				if( iObserver!=null )
					iObserver.OnNewDataArrived(aRequestId, 0, bookDetail);
				ret = 0;
			}
		}catch(Exception ex){
		}
		return ret;
	}


	/**
	 * Returns Integer.MIN_VALUE when count is 0 or less, leaving the search offset unchanged.
	 * Otherwise it stores the returned offset and delivers the books together with total. A
	 * missing books array gives an empty list rather than null. bid, introduction and status are
	 * required for each book.
	 */
	private int ParseSearchBookListData(int aRequestId, String aStr){
		int ret = 0;
		if( aStr==null || aStr.length()<=0 )
			return -1;
		
		try{
			JSONObject root = new JSONObject(aStr);
			int totalCount = root.optInt("total", 0);
			int newoffset = root.optInt("offset", 0);
			int count = root.optInt("count", 0);
			if( count<=0 )
				return Integer.MIN_VALUE;
			JSONArray books = root.optJSONArray("books");
			List bookList = new ArrayList();
			if( books!=null && books.length()>0 ){
				  
		      for(int i = 0; i < books.length(); i++)
		      {    
				JSONObject obj = books.getJSONObject(i);
				
				BookMeta$MBookSimpleInfo book = new BookMeta$MBookSimpleInfo();
				book.iId =  obj.getLong("bid");
				book.iOrgId =  obj.optLong("id", book.iId);
				book.iName =  obj.optString("name", "");
				book.iAuthor =  obj.optString("author", "");
				book.iThumb =  obj.optString("smallCoverLogo");
				book.iBigCover =  obj.optString("bigCoverLogo");	
				book.iIntro =  obj.getString("introduction");	
				book.iStatus =  obj.getString("status");
				book.iBookStore = obj.optInt("bookstore",3);
				bookList.add(book);
		       }    
		      }
			YdxBookstore$MSearchBookList.iBeginOffset = newoffset;
			if( iObserver!=null )
				iObserver.OnNewDataArrived(aRequestId, ret, bookList, totalCount);
		}
		catch(Exception ex){
			ex.printStackTrace();
			ret = -1;
		}	
		return ret;
	}
	
	
	/**
	 * Leaves iObserverMap untouched; a pending entry is removed only when onComplete runs for that
	 * id.
	 */
	public void cancelCurrentRequest(){
		SingleHttpClient.Instance().cancelCurrentRequest();
	}
}
