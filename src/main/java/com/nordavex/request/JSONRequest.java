package com.nordavex.request;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * One shared instance holds, for each content type, the current listener, the last result state
 * and the last request built. Each request method stores its listener first. Each inner
 * RequestListener reads that field only when its callback runs. So a second call of the same type
 * replaces the listener that will receive the outcome of a request still in flight.
 */
public class JSONRequest extends Activity {
	// ***THEMES!!! ******
	// listener que controla las peticiones para descargar información *********
	private OnThemesDownloaded themesListener=null;
	
	// Specifies the possible results that a themes request can
	// take - these should be self-descriptive
	public ApiRequestResult themesRequestResult=ApiRequestResult.NOT_SENT;
	
	// private reference used when calling the SpiceManager
	private HeaderRequest themesRequest;
	
	// ***CATEGORIES!!! *****
	// listener que controla las peticiones para descargar información *********
	private OnCategoriesDownloaded categoriesListener=null;
	
	// Specifies the possible results that a categories request can
	// take - these should be self-descriptive
	public ApiRequestResult categoriesRequestResult=ApiRequestResult.NOT_SENT;
		
	// private reference used when calling the SpiceManager
	private HeaderRequest categoriesRequest;
	
	// ***LINKS!!! *****
	// listener que controla las peticiones para descargar información *********
	private OnLinksDownloaded linksListener=null;
	
	// Specifies the possible results that a Links request can
	// take - these should be self-descriptive
	public ApiRequestResult linksRequestResult=ApiRequestResult.NOT_SENT;
		
	// private reference used when calling the SpiceManager
	private HeaderRequest linksRequest;
	
	// ***EVENTS!!! *****
		// listener que controla las peticiones para descargar información *********
		private OnEventsDownloaded eventsListener=null;
		
		// Specifies the possible results that a Events request can
		// take - these should be self-descriptive
		public ApiRequestResult eventsRequestResult=ApiRequestResult.NOT_SENT;
			
		// private reference used when calling the SpiceManager
		private HeaderRequest eventsRequest;
		
	// ***NEWSCHANNEL!!! *****
			// listener que controla las peticiones para descargar información *********
			private OnNewsChannelDownloaded newsChannelListener=null;
			
			// Specifies the possible results that a NewsChannel request can
			// take - these should be self-descriptive
			public ApiRequestResult newsChannelRequestResult=ApiRequestResult.NOT_SENT;
				
			// private reference used when calling the SpiceManager
			private HeaderRequest newsChannelRequest;
	
	// ***NEWSPOST!!! *****
				// listener que controla las peticiones para descargar información *********
				private OnNewsPostDownloaded newsPostListener=null;
			
				// Specifies the possible results that a NewsPost request can
				// take - these should be self-descriptive
				public ApiRequestResult newsPostRequestResult=ApiRequestResult.NOT_SENT;
			
				// private reference used when calling the SpiceManager
				private HeaderRequest newsPostRequest;
				
	// ***TWEETS!!! *****
		// listener que controla las peticiones para descargar información *********
		private OnTweetsDownloaded tweetsListener=null;
	
		// Specifies the possible results that a Tweets request can
		// take - these should be self-descriptive
		public ApiRequestResult tweetsRequestResult=ApiRequestResult.NOT_SENT;
	
		// private reference used when calling the SpiceManager
		private HeaderRequest tweetsRequest;	
		
		// ***GROUPS!!! *****
		// listener que controla las peticiones para descargar información *********
		private OnGroupsDownloaded groupsListener=null;
	
		// Specifies the possible results that a Groups request can
		// take - these should be self-descriptive
		public ApiRequestResult groupsRequestResult=ApiRequestResult.NOT_SENT;
	
		// private reference used when calling the SpiceManager
		private HeaderRequest groupsRequest;					
		
		// ***PUBLICATIONS!!! *****
			// listener que controla las peticiones para descargar información *********
			private OnPublicationsDownloaded publicationsListener=null;
			
			// Specifies the possible results that a Publications request can
			// take - these should be self-descriptive
			public ApiRequestResult publicationsRequestResult=ApiRequestResult.NOT_SENT;
		
			// private reference used when calling the SpiceManager
			private HeaderRequest publicationsRequest;
			
			// ***NOTIFICATIONS!!! *****
				// listener que controla las peticiones para descargar información *********
				private OnNotificationsDownloaded notificationsListener=null;
				
				// Specifies the possible results that a Notifications request can
				// take - these should be self-descriptive
				private ApiRequestResult notificationsRequestResult=ApiRequestResult.NOT_SENT;
			
				// private reference used when calling the SpiceManager
				private HeaderRequest notificationsRequest;
		
			// ***ORGLOCALIZATIONS!!! *****
					// listener que controla las peticiones para descargar información *********
					private OnOrgLocalizationsDownloaded orgLocalizationsListener=null;
					
					// Specifies the possible results that a OrgLocalizations request can
					// take - these should be self-descriptive
					private ApiRequestResult orgLocalizationsRequestResult=ApiRequestResult.NOT_SENT;
				
					// private reference used when calling the SpiceManager
					private HeaderRequest orgLocalizationsRequest;
						
			// ***STATUS!!! *****
				// listener que controla las peticiones para descargar información *********
				private OnStatusDownloaded statusListener=null;
				
				// Specifies the possible results that a Status request can
				// take - these should be self-descriptive
				private ApiRequestResult statusRequestResult=ApiRequestResult.NOT_SENT;
			
				// private reference used when calling the SpiceManager
				private HeaderRequest statusRequest;
				
			// ***PHARMA!!! *****
					// listener que controla las peticiones para descargar información *********
					private OnPharmaDownloaded pharmaListener=null;
					
					// Specifies the possible results that a Pharma request can
					// take - these should be self-descriptive
					private ApiRequestResult pharmaRequestResult=ApiRequestResult.NOT_SENT;
				
					// private reference used when calling the SpiceManager
					private HeaderRequest pharmaRequest;			
			
			// ***WEB OFFLINE!!! *****
				// listener que controla las peticiones para descargar información *********
				private OnWebOfflineDownloaded webOfflineListener=null;
				
				// Specifies the possible results that a web offline request can
				// take - these should be self-descriptive
				private ApiRequestResult webOfflineRequestResult=ApiRequestResult.NOT_SENT;
			
				// private reference used when calling the SpiceManager
				private HeaderRequest webOfflineRequest;
	
	// the SpiceManager instance that holds the reference to the
	// service that will carry out our requests
	private SpiceManager m_spiceManager=null;
	
	/**
	 * This is assigned only in getSharedInstance. Every caller then shares the listeners and
	 * result states held here.
	 */
	private static JSONRequest m_instance=null;
	
	public String resultado;
	
	// Allows access to the shared instance, created on first use
	public static synchronized JSONRequest getSharedInstance() {
		// The method is synchronized, so two threads calling it at once still get a single
		// instance. The fields reached through that instance are not guarded this way.
		if(m_instance==null) {
			m_instance=new JSONRequest();
		}
		return m_instance;
	}
	
	// se establece el SpiceManager para poder utilizar el Service
	// que realizará las peticiones
	public void setSpiceManager(SpiceManager spiceManager) {
		// This must be set before any request is made while connected. Until then m_spiceManager
		// is null, and the execute call in each request method throws a NullPointerException.
		this.m_spiceManager=spiceManager;

	}
	
	/**
	 * Each request method reads this when it builds its HeaderRequest, so a new value affects only
	 * requests made afterwards. It is null until setPreferences or a direct assignment sets it.
	 */
	public SharedPreferences etagPref;
	
	public void setPreferences(SharedPreferences pref){
		// Stored as given. It is passed on by the themes, categories, links, events, news channel,
		// news post, groups, publications and org localizations requests; the other request types
		// never read it.
		this.etagPref = pref;
	}
	
	///////////////////////////////////////////////////////////////////////////////
	//					THEMES REQUEST   										 //
	///////////////////////////////////////////////////////////////////////////////
	
	// Performs a request to download the themes online.
	// If eventListener is not null then a message will be sent out when the results
	// are ready
	public void themesRequest(Context context, OnThemesDownloaded eventListener, String url) {
		// The listener is stored before the network check, so OnNoNetwork below and the later
		// download callbacks both reach the one passed here. Passing null removes any themes
		// listener set earlier.
		themesListener=eventListener;
		
		// lo primero que se comprueba es si hay conexión a Internet *****
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		// With no active network, or one that is not connected, nothing is sent. The state becomes
		// FAILURE and OnNoNetwork is called before this method returns.
		if (networkInfo != null && networkInfo.isConnected()) {
			// Only the themes request has this guard. When OutOfMemoryError is caught,
			// themesRequestResult keeps its earlier value and no listener callback fires.
			try{
		    // crea la petición HeaderRequest para la url indicada *****
				themesRequest=new HeaderRequest(url);
		    // una vez creada se lanza a través del SpiceManager
			themesRequest.setPreferences(etagPref, "themes");
			// This is passed to execute as the cache expiry duration, and every request type here
			// uses the same -1.
			long duration = DurationInMillis.ALWAYS_EXPIRED;
			
			// The second argument is the RoboSpice cache key; each content type uses its own fixed
			// key.
			m_spiceManager.execute(themesRequest, "themes", duration,new ThemesRequestListener(context));
		       
			// SENT is set only after execute returns, so anything thrown by execute leaves the
			// earlier state in place.
			themesRequestResult=ApiRequestResult.SENT;
			}catch(OutOfMemoryError error){
				this.finish();
			}
		}
		else {
			themesRequestResult=ApiRequestResult.FAILURE;
			if(themesListener!=null) {
				themesListener.OnNoNetwork();
			}
		}
	}
	
	// Configures the listener for when the themes have been downloaded
	public void setThemesListener(OnThemesDownloaded eventListener) {
		themesListener=eventListener;
	}
	
	/**********************************************************************************
	 * Classes and interfaces related to controlling the event handling when a themes *
	 *  request is made 																  *
	 **********************************************************************************/
	
	// Listener used when a request to the themes has been made. It 
	// has to implement the RequestListener using the parametrized type 
	// that it will receive when the results are ready: String
	public final class ThemesRequestListener implements RequestListener<String> {
		private Context m_context;
		
		public ThemesRequestListener(Context context) {
			m_context=context;
		}
		
		// This method is called whenever the request made to the themes failed
		// to complete successfully
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// A failed request and a null result both set FAILURE and call OnThemesFailed, so the
			// listener cannot tell the two cases apart.
			themesRequestResult=ApiRequestResult.FAILURE;
			
			if(themesListener!=null) {
				themesListener.OnThemesFailed();
			}
		}

		// This method is called whenever the themes were downloaded 
		// successfully
		@Override
		public void onRequestSuccess(String result) {
			
			// le pasa el resultado si se ha descargado algo, en otro
			// caso el resultado será null
			if(result!=null) {
				// Any non-null string counts as SUCCESS, including an empty one; only null is
				// turned into a failure.
				themesRequestResult=ApiRequestResult.SUCCESS;
				
				if(themesListener!=null) {
					themesListener.OnThemesDownloaded(result);
				}
			}
			else {
				themesRequestResult=ApiRequestResult.FAILURE;
				
				if(themesListener!=null) {
					themesListener.OnThemesFailed();
				}
			}
		}
	}
	
	/***********************************************************************************
	 * Classes and interfaces related to controlling the event handling when a       *
	 * themes request is made and it has been already downloaded    *
	 *  
	 ***********************************************************************************/
	
	public interface OnThemesDownloaded {
		/**
		 * OnNoNetwork is called synchronously from themesRequest. The other two methods are called
		 * from the RoboSpice callbacks of ThemesRequestListener.
		 */
		public void OnThemesDownloaded(String result);
		public void OnThemesFailed();
		public void OnNoNetwork();
	}
	
	///////////////////////////////////////////////////////////////////////////////
	//					CATEGORIES REQUEST   										 //
	///////////////////////////////////////////////////////////////////////////////
	
	// Performs a request to download the categories online.
	// If eventListener is not null then a message will be sent out when the results
	// are ready
	public void categoriesRequest(Context context, OnCategoriesDownloaded eventListener, String url) {
		// Same flow as themesRequest, without its OutOfMemoryError guard. The listener field is
		// replaced first, and "categories" is both the preferences key and the cache key. With no
		// connected network, only the state and OnNoNetwork are touched.
		categoriesListener=eventListener;
		
		// lo primero que se comprueba es si hay conexión a Internet *****
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			
		    // crea la petición HeaderRequest para la url indicada *****
			categoriesRequest=new HeaderRequest(url);
		    // una vez creada se lanza a través del SpiceManager
			categoriesRequest.setPreferences(etagPref, "categories");
			long duration = DurationInMillis.ALWAYS_EXPIRED;
			
			m_spiceManager.execute(categoriesRequest, "categories", duration,new CategoriesRequestListener(context));
		       
			categoriesRequestResult=ApiRequestResult.SENT;
		}
		else {
			categoriesRequestResult=ApiRequestResult.FAILURE;	
			if(categoriesListener!=null) {
				
				categoriesListener.OnNoNetwork();
			}
		}
	}
	
	// Configures the listener for when the categories have been downloaded
	public void setCategoriesListener(OnCategoriesDownloaded eventListener) {
		categoriesListener=eventListener;
	}
	
	/**********************************************************************************
	 * Classes and interfaces related to controlling the event handling when a        *
	 * categories request is made 													  *
	 **********************************************************************************/
	
	// Listener used when a request to the categories has been made. It 
	// has to implement the RequestListener using the parametrized type 
	// that it will receive when the results are ready: String
	public final class CategoriesRequestListener implements RequestListener<String> {
		private Context m_context;
		
		public CategoriesRequestListener(Context context) {
			m_context=context;
		}
		
		// This method is called whenever the request made to the categories failed
		// to complete successfully
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Callbacks read categoriesListener at call time, so they reach whichever listener was
			// set last. With none set, only the state changes.
			categoriesRequestResult=ApiRequestResult.FAILURE;
			
			if(categoriesListener!=null) {
				categoriesListener.OnCategoriesFailed();
			}
		}

		// This method is called whenever the categories were downloaded 
		// successfully
		@Override
		public void onRequestSuccess(String result) {
			
			// le pasa el resultado si se ha descargado algo, en otro
			// caso el resultado será null
			if(result!=null) {
				// Only a non-null result counts as SUCCESS; null falls through to the same path as
				// onRequestFailure.
				categoriesRequestResult=ApiRequestResult.SUCCESS;
				
				if(categoriesListener!=null) {
					categoriesListener.OnCategoriesDownloaded(result);
				}
			}
			else {
				categoriesRequestResult=ApiRequestResult.FAILURE;
				
				if(categoriesListener!=null) {
					categoriesListener.OnCategoriesFailed();
				}
			}
		}
	}
	
	/***********************************************************************************
	 * Classes and interfaces related to controlling the event handling when a       *
	 * categories request is made and it has been already downloaded    *
	 *  
	 ***********************************************************************************/
	
	public interface OnCategoriesDownloaded {
		public void OnCategoriesDownloaded(String result);
		public void OnCategoriesFailed();
		public void OnNoNetwork();
	}
	
	
	///////////////////////////////////////////////////////////////////////////////
	//					LINKS REQUEST   										 //
	///////////////////////////////////////////////////////////////////////////////
	
	// Performs a request to download the links online.
	// If eventListener is not null then a message will be sent out when the results
	// are ready
	public void linksRequest(Context context, OnLinksDownloaded eventListener, String url) {
		// Same flow as categoriesRequest, with "links" as both the preferences key and the cache
		// key.
		linksListener=eventListener;
		
		// lo primero que se comprueba es si hay conexión a Internet *****
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			
		    // crea la petición HeaderRequest para la url indicada *****
			linksRequest=new HeaderRequest(url);
		    // una vez creada se lanza a través del SpiceManager
			linksRequest.setPreferences(etagPref, "links");
			long duration = DurationInMillis.ALWAYS_EXPIRED;
			
			m_spiceManager.execute(linksRequest, "links", duration,new LinksRequestListener(context));
		       
			linksRequestResult=ApiRequestResult.SENT;
		}
		else {
			linksRequestResult=ApiRequestResult.FAILURE;	
			if(linksListener!=null) {
				
				linksListener.OnNoNetwork();
			}
		}
	}
	
	// Configures the listener for when the links have been downloaded
	public void setLinksListener(OnLinksDownloaded eventListener) {
		linksListener=eventListener;
	}
	
	/**********************************************************************************
	 * Classes and interfaces related to controlling the event handling when a links  *
	 *  request is made 																  *
	 **********************************************************************************/
	
	// Listener used when a request to the links has been made. It 
	// has to implement the RequestListener using the parametrized type 
	// that it will receive when the results are ready: String
	public final class LinksRequestListener implements RequestListener<String> {
		private Context m_context;
		
		public LinksRequestListener(Context context) {
			m_context=context;
		}
		
		// This method is called whenever the request made to the links failed
		// to complete successfully
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Callbacks read linksListener at call time, so they reach whichever listener was set
			// last. With none set, only the state changes.
			linksRequestResult=ApiRequestResult.FAILURE;
			
			if(linksListener!=null) {
				linksListener.OnLinksFailed();
			}
		}

		// This method is called whenever the links were downloaded 
		// successfully
		@Override
		public void onRequestSuccess(String result) {
			
			// le pasa el resultado si se ha descargado algo, en otro
			// caso el resultado será null
			if(result!=null) {
				// Only a non-null result counts as SUCCESS; null ends in OnLinksFailed, as a
				// request failure does.
				linksRequestResult=ApiRequestResult.SUCCESS;
				
				if(linksListener!=null) {
					linksListener.OnLinksDownloaded(result);
				}
			}
			else {
				linksRequestResult=ApiRequestResult.FAILURE;
				
				if(linksListener!=null) {
					linksListener.OnLinksFailed();
				}
			}
		}
	}
	
	/***********************************************************************************
	 * Classes and interfaces related to controlling the event handling when a       *
	 * links request is made and it has been already downloaded    *
	 *  
	 ***********************************************************************************/
	
	public interface OnLinksDownloaded {
		public void OnLinksDownloaded(String result);
		public void OnLinksFailed();
		public void OnNoNetwork();
	}
	
	///////////////////////////////////////////////////////////////////////////////
	//					EVENTS REQUEST   										 //
	///////////////////////////////////////////////////////////////////////////////
	
	// Performs a request to download the events online.
	// If eventListener is not null then a message will be sent out when the results
	// are ready
	public void eventsRequest(Context context, OnEventsDownloaded eventListener, String url) {
		// Same flow as categoriesRequest, with "events" as both the preferences key and the cache
		// key.
		eventsListener=eventListener;
		
		// lo primero que se comprueba es si hay conexión a Internet *****
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			
		    // crea la petición HeaderRequest para la url indicada *****
			eventsRequest=new HeaderRequest(url);
		    // una vez creada se lanza a través del SpiceManager
			eventsRequest.setPreferences(etagPref, "events");
			long duration = DurationInMillis.ALWAYS_EXPIRED;
			
			m_spiceManager.execute(eventsRequest, "events", duration, new EventsRequestListener(context));
		       
			eventsRequestResult=ApiRequestResult.SENT;
		}
		else {
			eventsRequestResult=ApiRequestResult.FAILURE;	
			if(eventsListener!=null) {
				eventsListener.OnNoNetwork();
			}
		}
	}
	
	// Configures the listener for when the events have been downloaded
	public void setEventsListener(OnEventsDownloaded eventListener) {
		eventsListener=eventListener;
	}
	
	/**********************************************************************************
	 * Classes and interfaces related to controlling the event handling when an events*
	 *  request is made 																  *
	 **********************************************************************************/
	
	// Listener used when a request to the events has been made. It 
	// has to implement the RequestListener using the parametrized type 
	// that it will receive when the results are ready: String
	public final class EventsRequestListener implements RequestListener<String> {
		private Context m_context;
		
		public EventsRequestListener(Context context) {
			m_context=context;
		}
		
		// This method is called whenever the request made to the events failed
		// to complete successfully
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Callbacks read eventsListener at call time, so they reach whichever listener was set
			// last. With none set, only the state changes.
			eventsRequestResult=ApiRequestResult.FAILURE;
			
			if(eventsListener!=null) {
				eventsListener.OnEventsFailed();
			}
		}

		// This method is called whenever the events were downloaded 
		// successfully
		@Override
		public void onRequestSuccess(String result) {
			
			// le pasa el resultado si se ha descargado algo, en otro
			// caso el resultado será null
			if(result!=null) {
				// Only a non-null result counts as SUCCESS; null ends in OnEventsFailed, as a
				// request failure does.
				eventsRequestResult=ApiRequestResult.SUCCESS;
				
				if(eventsListener!=null) {
					eventsListener.OnEventsDownloaded(result);
				}
			}
			else {
				eventsRequestResult=ApiRequestResult.FAILURE;
				
				if(eventsListener!=null) {
					eventsListener.OnEventsFailed();
				}
			}
		}
	}
	
	/***********************************************************************************
	 * Classes and interfaces related to controlling the event handling when an      *
	 * events request is made and it has been already downloaded    *
	 *  
	 ***********************************************************************************/
	
	public interface OnEventsDownloaded {
		public void OnEventsDownloaded(String result);
		public void OnEventsFailed();
		public void OnNoNetwork();
	}
	
	///////////////////////////////////////////////////////////////////////////////
	//					NEWSCHANNEL REQUEST   										 //
	///////////////////////////////////////////////////////////////////////////////
	
	// Performs a request to download the news channel online.
	// If eventListener is not null then a message will be sent out when the results
	// are ready
	public void newsChannelRequest(Context context, OnNewsChannelDownloaded eventListener, String url) {
		// Same flow as categoriesRequest, with "newsChannel" as both the preferences key and the
		// cache key.
		newsChannelListener=eventListener;
		
		// lo primero que se comprueba es si hay conexión a Internet *****
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			
		    // crea la petición HeaderRequest para la url indicada *****
			newsChannelRequest=new HeaderRequest(url);
		    // una vez creada se lanza a través del SpiceManager
			newsChannelRequest.setPreferences(etagPref, "newsChannel");
			long duration = DurationInMillis.ALWAYS_EXPIRED;
			
			m_spiceManager.execute(newsChannelRequest, "newsChannel", duration, new NewsChannelRequestListener(context));
		       
			newsChannelRequestResult=ApiRequestResult.SENT;
		}
		else {
			newsChannelRequestResult=ApiRequestResult.FAILURE;	
			if(newsChannelListener!=null) {
				newsChannelListener.OnNoNetwork();
			}
		}
	}
	
	// Configures the listener for when the newsChannel have been downloaded
	public void setNewsChannelListener(OnNewsChannelDownloaded eventListener) {
		newsChannelListener=eventListener;
	}
	
	/**********************************************************************************
	 * Classes and interfaces related to controlling the event handling when a news   *
	 * channel request is made 														  *
	 **********************************************************************************/
	
	public final class NewsChannelRequestListener implements RequestListener<String> {
		private Context m_context;
		
		public NewsChannelRequestListener(Context context) {
			m_context=context;
		}
		
		// This method is called whenever the request made to the news channel failed
		// to complete successfully
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Callbacks read newsChannelListener at call time, so they reach whichever listener
			// was set last. With none set, only the state changes.
			newsChannelRequestResult=ApiRequestResult.FAILURE;
			
			if(newsChannelListener!=null) {
				newsChannelListener.OnNewsChannelFailed();
			}
		}

		// This method is called whenever the news channel was downloaded 
		// successfully
		@Override
		public void onRequestSuccess(String result) {
			
			// le pasa el resultado si se ha descargado algo, en otro
			// caso el resultado será null
			if(result!=null) {
				// Only a non-null result counts as SUCCESS; null ends in OnNewsChannelFailed, as a
				// request failure does.
				newsChannelRequestResult=ApiRequestResult.SUCCESS;
				
				if(newsChannelListener!=null) {
					newsChannelListener.OnNewsChannelDownloaded(result);
				}
			}
			else {
				newsChannelRequestResult=ApiRequestResult.FAILURE;
				
				if(newsChannelListener!=null) {
					newsChannelListener.OnNewsChannelFailed();
				}
			}
		}
	}
	
	/***********************************************************************************
	 * Classes and interfaces related to controlling the event handling when a       *
	 * news channel request is made and it has been already downloaded    *
	 *  
	 ***********************************************************************************/
	
	public interface OnNewsChannelDownloaded {
		public void OnNewsChannelDownloaded(String result);
		public void OnNewsChannelFailed();
		public void OnNoNetwork();
	}
	
	///////////////////////////////////////////////////////////////////////////////
	//					NEWSPOST REQUEST   										 //
	///////////////////////////////////////////////////////////////////////////////
	
	// Performs a request to download the news post online.
	// If eventListener is not null then a message will be sent out when the results
	// are ready
	public void newsPostRequest(Context context, OnNewsPostDownloaded eventListener, String url) {
		// Same flow as categoriesRequest, with "newsPost" as both the preferences key and the
		// cache key.
		newsPostListener=eventListener;
			
		// lo primero que se comprueba es si hay conexión a Internet *****
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
				
			// crea la petición HeaderRequest para la url indicada *****
			newsPostRequest=new HeaderRequest(url);
		    // una vez creada se lanza a través del SpiceManager
			newsPostRequest.setPreferences(etagPref, "newsPost");
			long duration = DurationInMillis.ALWAYS_EXPIRED;
			
			m_spiceManager.execute(newsPostRequest, "newsPost", duration, new NewsPostRequestListener(context));
		 
			newsPostRequestResult=ApiRequestResult.SENT;
		}
		else {
			newsPostRequestResult=ApiRequestResult.FAILURE;	
			if(newsPostListener!=null) {
				newsPostListener.OnNoNetwork();
			}
		}
	}
	
	// Configures the listener for when the newsPost have been downloaded
	public void setNewsPostListener(OnNewsPostDownloaded eventListener) {
		newsPostListener=eventListener;
	}
		
	/**********************************************************************************
	 * Classes and interfaces related to controlling the event handling when a news   *
	 * post request is made 														  *
	 **********************************************************************************/
		
	// Listener used when a request to the news post has been made. It 
	// has to implement the RequestListener using the parametrized type 
	// that it will receive when the results are ready: String
	public final class NewsPostRequestListener implements RequestListener<String> {
		private Context m_context;
			
		public NewsPostRequestListener(Context context) {
			m_context=context;
		}
			
		// This method is called whenever the request made to the news post failed
		// to complete successfully
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Callbacks read newsPostListener at call time, so they reach whichever listener was
			// set last. With none set, only the state changes.
			newsPostRequestResult=ApiRequestResult.FAILURE;
				
			if(newsPostListener!=null) {
				newsPostListener.OnNewsPostFailed();
			}
		}
		
		// This method is called whenever the news post was downloaded 
		// successfully
		@Override
		public void onRequestSuccess(String result) {
			// le pasa el resultado si se ha descargado algo, en otro
			// caso el resultado será null
			if(result!=null) {
				// Only a non-null result counts as SUCCESS; null ends in OnNewsPostFailed, as a
				// request failure does.
				newsPostRequestResult=ApiRequestResult.SUCCESS;	
				if(newsPostListener!=null) {
					newsPostListener.OnNewsPostDownloaded(result);
				}
			}
			else {
				newsPostRequestResult=ApiRequestResult.FAILURE;	
				if(newsPostListener!=null) {					
					newsPostListener.OnNewsPostFailed();
				}
			}
		}
	}
		
	/***********************************************************************************
	 * Classes and interfaces related to controlling the event handling when a       *
	 * news post request is made and it has been already downloaded    *
	 *  
	 ***********************************************************************************/
		
	public interface OnNewsPostDownloaded {
		public void OnNewsPostDownloaded(String result);
		public void OnNewsPostFailed();
		public void OnNoNetwork();
	}		   
	
	///////////////////////////////////////////////////////////////////////////////
	//					TWEETS REQUEST   										 //
	///////////////////////////////////////////////////////////////////////////////
	
	// Performs a request to download the tweets online.
	// If eventListener is not null then a message will be sent out when the results
	// are ready
	public void tweetsRequest(Context context, OnTweetsDownloaded eventListener, String url) {
		// Same flow as categoriesRequest, with "tweets" as the cache key. The listener field is
		// replaced first, and with no connected network only the state and OnNoNetwork are
		// touched.
		tweetsListener=eventListener;
		
		// lo primero que se comprueba es si hay conexión a Internet *****
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			
		    // crea la petición HeaderRequest para la url indicada *****
			tweetsRequest=new HeaderRequest(url);
		    // una vez creada se lanza a través del SpiceManager
			long duration = DurationInMillis.ALWAYS_EXPIRED;
			
			// No preferences are attached to this request, so etagPref plays no part in it.
			m_spiceManager.execute(tweetsRequest, "tweets", duration, new TweetsRequestListener(context));
		       
			tweetsRequestResult=ApiRequestResult.SENT;
		}
		else {
			tweetsRequestResult=ApiRequestResult.FAILURE;	
			if(tweetsListener!=null) {
				tweetsListener.OnNoNetwork();
			}
		}
	}
	
	// Configures the listener for when the tweets have been downloaded
	public void setTweetsListener(OnTweetsDownloaded eventListener) {
		tweetsListener=eventListener;
	}
	
	/**********************************************************************************
	 * Classes and interfaces related to controlling the event handling when a tweets *
	 *  request is made 																  *
	 **********************************************************************************/
	
	// Listener used when a request to the tweets has been made. It 
	// has to implement the RequestListener using the parametrized type 
	// that it will receive when the results are ready: String
	public final class TweetsRequestListener implements RequestListener<String> {
		private Context m_context;
		
		public TweetsRequestListener(Context context) {
			m_context=context;
		}
		
		// This method is called whenever the request made to the tweets failed
		// to complete successfully
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Callbacks read tweetsListener at call time, so they reach whichever listener was set
			// last. With none set, only the state changes.
			tweetsRequestResult=ApiRequestResult.FAILURE;
			
			if(tweetsListener!=null) {
				tweetsListener.OnTweetsFailed();
			}
		}

		// This method is called whenever the tweets were downloaded 
		// successfully
		@Override
		public void onRequestSuccess(String result) {
			
			// le pasa el resultado si se ha descargado algo, en otro
			// caso el resultado será null
			if(result!=null) {
				// Only a non-null result counts as SUCCESS; null ends in OnTweetsFailed, as a
				// request failure does.
				tweetsRequestResult=ApiRequestResult.SUCCESS;
				
				if(tweetsListener!=null) {
					tweetsListener.OnTweetsDownloaded(result);
				}
			}
			else {
				tweetsRequestResult=ApiRequestResult.FAILURE;
				
				if(tweetsListener!=null) {
					tweetsListener.OnTweetsFailed();
				}
			}
		}
	}
	
	/***********************************************************************************
	 * Classes and interfaces related to controlling the event handling when a       *
	 * tweets request is made and it has been already downloaded    *
	 *  
	 ***********************************************************************************/
	
	public interface OnTweetsDownloaded {
		public void OnTweetsDownloaded(String result);
		public void OnTweetsFailed();
		public void OnNoNetwork();
	}
	
	///////////////////////////////////////////////////////////////////////////////
	//					GROUPS REQUEST   										 //
	///////////////////////////////////////////////////////////////////////////////
	
	// Performs a request to download the groups online.
	// If eventListener is not null then a message will be sent out when the results
	// are ready
	public void groupsRequest(Context context, OnGroupsDownloaded eventListener, String url) {
		// Same flow as categoriesRequest, with "groups" as both the preferences key and the cache
		// key.
		groupsListener=eventListener;
		
		// lo primero que se comprueba es si hay conexión a Internet *****
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			
		    // crea la petición HeaderRequest para la url indicada *****
			groupsRequest=new HeaderRequest(url);
		    // una vez creada se lanza a través del SpiceManager
			groupsRequest.setPreferences(etagPref, "groups");
			
			long duration = DurationInMillis.ALWAYS_EXPIRED;
			
			m_spiceManager.execute(groupsRequest, "groups", duration, new GroupsRequestListener(context));
		       
			groupsRequestResult=ApiRequestResult.SENT;
		}
		else {
			groupsRequestResult=ApiRequestResult.FAILURE;	
			if(groupsListener!=null) {
				groupsListener.OnNoNetwork();
			}
		}
	}
	
	// Configures the listener for when the groups have been downloaded
	public void setGroupsListener(OnGroupsDownloaded eventListener) {
		groupsListener=eventListener;
	}
	
	/**********************************************************************************
	 * Classes and interfaces related to controlling the event handling when a groups *
	 *  request is made 																  *
	 **********************************************************************************/
	
	// Listener used when a request to the groups has been made. It 
	// has to implement the RequestListener using the parametrized type 
	// that it will receive when the results are ready: String
	public final class GroupsRequestListener implements RequestListener<String> {
		private Context m_context;
		
		public GroupsRequestListener(Context context) {
			m_context=context;
		}
		
		// This method is called whenever the request made to the groups failed
		// to complete successfully
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Callbacks read groupsListener at call time, so they reach whichever listener was set
			// last. With none set, only the state changes.
			groupsRequestResult=ApiRequestResult.FAILURE;
			
			if(groupsListener!=null) {
				groupsListener.OnGroupsFailed();
			}
		}

		// This method is called whenever the groups were downloaded 
		// successfully
		@Override
		public void onRequestSuccess(String result) {
			
			// le pasa el resultado si se ha descargado algo, en otro
			// caso el resultado será null
			if(result!=null) {
				// Only a non-null result counts as SUCCESS; null ends in OnGroupsFailed, as a
				// request failure does.
				groupsRequestResult=ApiRequestResult.SUCCESS;
				
				if(groupsListener!=null) {
					groupsListener.OnGroupsDownloaded(result);
				}
			}
			else {
				groupsRequestResult=ApiRequestResult.FAILURE;
				
				if(groupsListener!=null) {
					groupsListener.OnGroupsFailed();
				}
			}
		}
	}
	
	/***********************************************************************************
	 * Classes and interfaces related to controlling the event handling when a       *
	 * groups request is made and it has been already downloaded    *
	 *  
	 ***********************************************************************************/
	
	public interface OnGroupsDownloaded {
		public void OnGroupsDownloaded(String result);
		public void OnGroupsFailed();
		public void OnNoNetwork();
	}
	
	///////////////////////////////////////////////////////////////////////////////
	//					PUBLICATIONS REQUEST   										 //
	///////////////////////////////////////////////////////////////////////////////
		
	// Performs a request to download the publications online.
	// If eventListener is not null then a message will be sent out when the results
	// are ready
	public void publicationsRequest(Context context, OnPublicationsDownloaded eventListener, String url) {
		// Same flow as categoriesRequest, with "publications" as both the preferences key and the
		// cache key.
		publicationsListener=eventListener;
			
		// lo primero que se comprueba es si hay conexión a Internet *****
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
				
			// crea la petición HeaderRequest para la url indicada *****
			publicationsRequest=new HeaderRequest(url);
		    // una vez creada se lanza a través del SpiceManager
			publicationsRequest.setPreferences(etagPref, "publications");
			long duration = DurationInMillis.ALWAYS_EXPIRED;
			
			m_spiceManager.execute(publicationsRequest, "publications", duration,new PublicationsRequestListener(context));
		 
			publicationsRequestResult=ApiRequestResult.SENT;
		}
		else {
			publicationsRequestResult=ApiRequestResult.FAILURE;	
			if(publicationsListener!=null) {
				publicationsListener.OnNoNetwork();
			}
		}
	}
	
	// Configures the listener for when the publications have been downloaded
	public void setPublicationsListener(OnPublicationsDownloaded eventListener) {
		publicationsListener=eventListener;
	}
	
	// Configures the notifications listener
	public void setNotificationsListener(OnNotificationsDownloaded eventListener) {
		notificationsListener=eventListener;
	}
		
	/**********************************************************************************
	 * Classes and interfaces related to controlling the event handling when a        *
	 * publications request is made 												  *
	 **********************************************************************************/
		
	// Listener used when a request to the publications has been made. It 
	// has to implement the RequestListener using the parametrized type 
	// that it will receive when the results are ready: String
	public final class PublicationsRequestListener implements RequestListener<String> {
		private Context m_context;
			
		public PublicationsRequestListener(Context context) {
			m_context=context;
		}
			
		// This method is called whenever the request made to the publications failed
		// to complete successfully
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Callbacks read publicationsListener at call time, so they reach whichever listener
			// was set last. With none set, only the state changes.
			publicationsRequestResult=ApiRequestResult.FAILURE;
				
			if(publicationsListener!=null) {
				publicationsListener.OnPublicationsFailed();
			}
		}
		
		// This method is called whenever the publications were downloaded 
		// successfully
		@Override
		public void onRequestSuccess(String result) {
			// le pasa el resultado si se ha descargado algo, en otro
			// caso el resultado será null
			if(result!=null) {
				// Only a non-null result counts as SUCCESS; null ends in OnPublicationsFailed, as
				// a request failure does.
				publicationsRequestResult=ApiRequestResult.SUCCESS;	
				if(publicationsListener!=null) {
					publicationsListener.OnPublicationsDownloaded(result);
				}
			}
			else {
				publicationsRequestResult=ApiRequestResult.FAILURE;	
				if(publicationsListener!=null) {					
					publicationsListener.OnPublicationsFailed();
				}
			}
		}
	}
		
	/***********************************************************************************
	 * Classes and interfaces related to controlling the event handling when a       *
	 * publications request is made and it has been already downloaded    *
	 *  
	 ***********************************************************************************/
		
	public interface OnPublicationsDownloaded {
		public void OnPublicationsDownloaded(String result);
		public void OnPublicationsFailed();
		public void OnNoNetwork();
	}		   
	
	///////////////////////////////////////////////////////////////////////////////
	//					NOTIFICATIONS REQUEST   										 //
	///////////////////////////////////////////////////////////////////////////////
	
	// Performs a request to download the notifications online.
	// If eventListener is not null then a message will be sent out when the results
	// are ready
	public void notificationsRequest(Context context, OnNotificationsDownloaded eventListener, String url) {
		// Same flow as categoriesRequest, with "notifications" as the cache key.
		// notificationsListener is assigned only here, so this call is what decides who gets the
		// callbacks.
		notificationsListener=eventListener;
		
		// lo primero que se comprueba es si hay conexión a Internet *****
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			
		    // crea la petición HeaderRequest para la url indicada *****
			notificationsRequest=new HeaderRequest(url);
		    // una vez creada se lanza a través del SpiceManager
			long duration = DurationInMillis.ALWAYS_EXPIRED;
			
			// No preferences are attached to this request, so etagPref plays no part in it.
			m_spiceManager.execute(notificationsRequest, "notifications", duration, new NotificationsRequestListener(context));
		       
			notificationsRequestResult=ApiRequestResult.SENT;
		}
		else {
			notificationsRequestResult=ApiRequestResult.FAILURE;	
			if(notificationsListener!=null) {
				notificationsListener.OnNoNetwork();
			}
		}
	}
	
	/**********************************************************************************
	 * Classes and interfaces related to controlling the event handling when a        *
	 * notifications request is made 												  *
	 **********************************************************************************/
	
	// Listener used when a request to the notifications has been made. It 
	// has to implement the RequestListener using the parametrized type 
	// that it will receive when the results are ready: String
	public final class NotificationsRequestListener implements RequestListener<String> {
			private Context m_context;
				
			public NotificationsRequestListener(Context context) {
				m_context=context;
			}
				
			// This method is called whenever the request made to the notifications failed
			// to complete successfully
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				// Callbacks read notificationsListener at call time, so they reach whichever
				// listener the latest notificationsRequest passed in. With none set, only the
				// state changes.
				notificationsRequestResult=ApiRequestResult.FAILURE;
					
				if(notificationsListener!=null) {
					notificationsListener.OnNotificationsFailed();
				}
			}

			// This method is called whenever the notifications were downloaded 
			// successfully
			@Override
			public void onRequestSuccess(String result) {
				
				// le pasa el resultado si se ha descargado algo, en otro
				// caso el resultado será null
				if(result!=null) {
					// Only a non-null result counts as SUCCESS; null ends in
					// OnNotificationsFailed, as a request failure does.
					notificationsRequestResult=ApiRequestResult.SUCCESS;
					
					if(notificationsListener!=null) {
						notificationsListener.OnNotificationsDownloaded(result);
					}
				}
				else {
					notificationsRequestResult=ApiRequestResult.FAILURE;
					
					if(notificationsListener!=null) {
						notificationsListener.OnNotificationsFailed();
					}
				}
			}
	}
	
	/***********************************************************************************
	 * Classes and interfaces related to controlling the event handling when a       *
	 * notifications request is made and it has been already downloaded    *
	 *  
	 ***********************************************************************************/
	
	public interface OnNotificationsDownloaded {
			public void OnNotificationsDownloaded(String result);
			public void OnNotificationsFailed();
			public void OnNoNetwork();
	}
	
	///////////////////////////////////////////////////////////////////////////////
	//					ORGLOCALIZATIONS REQUEST   										 //
	///////////////////////////////////////////////////////////////////////////////
	
	// Performs a request to download the organization localizations online.
	// If eventListener is not null then a message will be sent out when the results
	// are ready
	public void orgLocalizationsRequest(Context context, OnOrgLocalizationsDownloaded eventListener, String url) {
		// Same flow as categoriesRequest, with "orgLocalizations" as both the preferences key and
		// the cache key.
		orgLocalizationsListener=eventListener;
		
		// lo primero que se comprueba es si hay conexión a Internet *****
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
		    // crea la petición HeaderRequest para la url indicada *****
		   
			orgLocalizationsRequest=new HeaderRequest(url);

			orgLocalizationsRequest.setPreferences(etagPref, "orgLocalizations");
			
			long duration = DurationInMillis.ALWAYS_EXPIRED;
			
			m_spiceManager.execute(orgLocalizationsRequest, "orgLocalizations", duration, new OrgLocalizationsRequestListener(context));
			orgLocalizationsRequestResult=ApiRequestResult.SENT;
		}
		else {
			orgLocalizationsRequestResult=ApiRequestResult.FAILURE;	
			if(orgLocalizationsListener!=null) {
				orgLocalizationsListener.OnNoNetwork();
			}
		}
	}
	
	/**********************************************************************************
	 * Classes and interfaces related to controlling the event handling when an       *
	 * OrgLocalizations request is made 											  *
	 **********************************************************************************/
	
	// Listener used when a request to the OrgLocalizations has been made. It 
	// has to implement the RequestListener using the parametrized type 
	// that it will receive when the results are ready: String
	public final class OrgLocalizationsRequestListener implements
			RequestListener<String> {
		private Context m_context;

		public OrgLocalizationsRequestListener(Context context) {
			m_context = context;
		}

		// This method is called whenever the request made to the OrgLocalizations failed
		// to complete successfully
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Callbacks read orgLocalizationsListener at call time, so they reach whichever
			// listener was set last. With none set, only the state changes.
			orgLocalizationsRequestResult = ApiRequestResult.FAILURE;

			if (orgLocalizationsListener != null) {
				orgLocalizationsListener.OnOrgLocalizationsFailed();
			}
		}

		// This method is called whenever the OrgLocalizations were downloaded
		// successfully
		@Override
		public void onRequestSuccess(String result) {
			// le pasa el resultado si se ha descargado algo, en otro
			// caso el resultado será null
			if (result != null) {
				// Only a non-null result counts as SUCCESS; null ends in OnOrgLocalizationsFailed,
				// as a request failure does.
				orgLocalizationsRequestResult = ApiRequestResult.SUCCESS;

				if (orgLocalizationsListener != null) {
					orgLocalizationsListener.OnOrgLocalizationsDownloaded(result);
				}
			} else {
				orgLocalizationsRequestResult = ApiRequestResult.FAILURE;

				if (orgLocalizationsListener != null) {
					orgLocalizationsListener.OnOrgLocalizationsFailed();
				}
			}
		}
	}
	
	// Configures the listener for when the OrgLocalizations have been downloaded
		public void setOrgLocalizationsListener(
				OnOrgLocalizationsDownloaded eventListener) {
			orgLocalizationsListener = eventListener;
		}
	
	/***********************************************************************************
	 * Classes and interfaces related to controlling the event handling when an      *
	 * OrgLocalizations request is made and it has been already downloaded    *
	 *  
	 ***********************************************************************************/
	
	public interface OnOrgLocalizationsDownloaded {
		public void OnOrgLocalizationsDownloaded(String result);

		public void OnOrgLocalizationsFailed();

		public void OnNoNetwork();
	}

	
////////////////////////////////////////////////////////////////////////////////
////					STATUS REQUEST   										 //
////////////////////////////////////////////////////////////////////////////////
	
	// Performs a request to download the status online.
		// If eventListener is not null then a message will be sent out when the results
		// are ready
		public void statusRequest(Context context, OnStatusDownloaded eventListener, String url) {
			// Same flow as categoriesRequest, with "status" as the cache key. The URL is also
			// logged at info level before the request is built.
			statusListener=eventListener;
			
			// lo primero que se comprueba es si hay conexión a Internet *****
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

			if (networkInfo != null && networkInfo.isConnected()) {
				
			    // crea la petición HeaderRequest para la url indicada *****
				Log.i("new",url);
				statusRequest=new HeaderRequest(url);
			    // una vez creada se lanza a través del SpiceManager
				long duration = DurationInMillis.ALWAYS_EXPIRED;
				
				// No preferences are attached to this request, so etagPref plays no part in it.
				m_spiceManager.execute(statusRequest, "status", duration, new StatusRequestListener(context));
			       
				statusRequestResult=ApiRequestResult.SENT;
			}
			else {
				statusRequestResult=ApiRequestResult.FAILURE;	
				if(statusListener!=null) {
					statusListener.OnNoNetwork();
				}
			}
		}
		
	/**********************************************************************************
	 * Classes and interfaces related to controlling the event handling when a status *
	 *  request is made 																  *
	 **********************************************************************************/
		
	// Listener used when a request to the status has been made. It 
	// has to implement the RequestListener using the parametrized type 
	// that it will receive when the results are ready: String
	public final class StatusRequestListener implements RequestListener<String> {
		private Context m_context;
			
		public StatusRequestListener(Context context) {
			m_context=context;
		}
			
		// This method is called whenever the request made to the status failed
		// to complete successfully
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Callbacks read statusListener at call time, so they reach whichever listener was set
			// last, through statusRequest or a setter. With none set, only the state changes.
			statusRequestResult=ApiRequestResult.FAILURE;
				
			if(statusListener!=null) {
				statusListener.OnStatusFailed();
			}
		}

		// This method is called whenever the status was downloaded 
		// successfully
		@Override
		public void onRequestSuccess(String result) {
			
			// le pasa el resultado si se ha descargado algo, en otro
			// caso el resultado será null
			if(result!=null) {
				// Only a non-null result counts as SUCCESS; null ends in OnStatusFailed, as a
				// request failure does.
				statusRequestResult=ApiRequestResult.SUCCESS;
				
				if(statusListener!=null) {
					statusListener.OnStatusDownloaded(result);
				}
			}
			else {
				statusRequestResult=ApiRequestResult.FAILURE;
				
				if(statusListener!=null) {
					statusListener.OnStatusFailed();
				}
			}
		}
	}
	
	// Configures the listener for when the status has been downloaded
	public void setStatusListener(OnStatusDownloaded eventListener) {
		statusListener=eventListener;
	}
				
	/***********************************************************************************
	 * Classes and interfaces related to controlling the event handling when a       *
	 * status request is made and it has been already downloaded    *
	 *  
	 ***********************************************************************************/
	
	public interface OnStatusDownloaded {
		public void OnStatusDownloaded(String result);
		public void OnStatusFailed();
		public void OnNoNetwork();
	}
	
	///////////////////////////////////////////////////////////////////////////////
	//					PHARMA REQUEST   										 //
	///////////////////////////////////////////////////////////////////////////////
	
	// Performs a request to download the pharma data online.
		// If eventListener is not null then a message will be sent out when the results
		// are ready
		public void pharmaRequest(Context context, OnPharmaDownloaded eventListener, String url) {
			// Same flow as categoriesRequest, with "pharma" as the cache key. pharmaListener is
			// assigned only here, so this call is what decides who gets the callbacks.
			pharmaListener=eventListener;
			
			// lo primero que se comprueba es si hay conexión a Internet *****
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

			if (networkInfo != null && networkInfo.isConnected()) {
				
			    // crea la petición HeaderRequest para la url indicada *****
				pharmaRequest=new HeaderRequest(url);
			    // una vez creada se lanza a través del SpiceManager
				long duration = DurationInMillis.ALWAYS_EXPIRED;
				
				// No preferences are attached to this request, so etagPref plays no part in it.
				m_spiceManager.execute(pharmaRequest, "pharma", duration, new PharmaRequestListener(context));
			       
				pharmaRequestResult=ApiRequestResult.SENT;
			}
			else {
				pharmaRequestResult=ApiRequestResult.FAILURE;	
				if(pharmaListener!=null) {
					pharmaListener.OnNoNetwork();
				}
			}
		}
		
	/**********************************************************************************
	 * Classes and interfaces related to controlling the event handling when a pharma *
	 *  request is made 																  *
	 **********************************************************************************/
		
	// Listener used when a request to the pharma data has been made. It 
	// has to implement the RequestListener using the parametrized type 
	// that it will receive when the results are ready: String
	public final class PharmaRequestListener implements RequestListener<String> {
		private Context m_context;
			
		public PharmaRequestListener(Context context) {
			m_context=context;
		}
			
		// This method is called whenever the request made to the pharma data failed
		// to complete successfully
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Callbacks read pharmaListener at call time, so they reach whichever listener the
			// latest pharmaRequest passed in. With none set, only the state changes.
			pharmaRequestResult=ApiRequestResult.FAILURE;
				
			if(pharmaListener!=null) {
				pharmaListener.OnPharmaFailed();
			}
		}

		// This method is called whenever the pharma data was downloaded 
		// successfully
		@Override
		public void onRequestSuccess(String result) {
			
			// le pasa el resultado si se ha descargado algo, en otro
			// caso el resultado será null
			if(result!=null) {
				// Only a non-null result counts as SUCCESS; null ends in OnPharmaFailed, as a
				// request failure does.
				pharmaRequestResult=ApiRequestResult.SUCCESS;
				
				if(pharmaListener!=null) {
					pharmaListener.OnPharmaDownloaded(result);
				}
			}
			else {
				pharmaRequestResult=ApiRequestResult.FAILURE;
				
				if(pharmaListener!=null) {
					pharmaListener.OnPharmaFailed();
				}
			}
		}
	}
	
	// Configures the pharma listener
	public void setPharmaListener(OnPharmaDownloaded eventListener) {
		pharmaListener=eventListener;
	}
				
	/***********************************************************************************
	 * Classes and interfaces related to controlling the event handling when a       *
	 * pharma request is made and it has been already downloaded    *
	 *  
	 ***********************************************************************************/
	
	public interface OnPharmaDownloaded {
		public void OnPharmaDownloaded(String result);
		public void OnPharmaFailed();
		public void OnNoNetwork();
	}
	
	///////////////////////////////////////////////////////////////////////////////
	//					WEB OFFLINE REQUEST   										 //
	///////////////////////////////////////////////////////////////////////////////
	
	// Performs a request to download the offline web content.
		// If eventListener is not null then a message will be sent out when the results
		// are ready
		public void webOfflineRequest(Context context, OnWebOfflineDownloaded eventListener, String url) {
			// Same flow as categoriesRequest, with "webOffline" as the cache key. The listener
			// field is replaced first, and with no connected network only the state and
			// OnNoNetwork are touched.
			webOfflineListener=eventListener;
			
			// lo primero que se comprueba es si hay conexión a Internet *****
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

			if (networkInfo != null && networkInfo.isConnected()) {
				
			    // crea la petición HeaderRequest para la url indicada *****
				webOfflineRequest=new HeaderRequest(url);
			    // una vez creada se lanza a través del SpiceManager
				long duration = DurationInMillis.ALWAYS_EXPIRED;
				
				// No preferences are attached to this request, so etagPref plays no part in it.
				m_spiceManager.execute(webOfflineRequest, "webOffline", duration, new WebOfflineRequestListener(context));
			       
				webOfflineRequestResult=ApiRequestResult.SENT;
			}
			else {
				webOfflineRequestResult=ApiRequestResult.FAILURE;
				if(webOfflineListener!=null) {
					webOfflineListener.OnNoNetwork();
				}
			}
		}
	
	/**********************************************************************************
	 * Classes and interfaces related to controlling the event handling when a web    *
	 * offline request is made 														  *
	 **********************************************************************************/
	
	// Listener used when a request to the offline web content has been made. It 
	// has to implement the RequestListener using the parametrized type 
	// that it will receive when the results are ready: String
	public final class WebOfflineRequestListener implements RequestListener<String> {
		private Context m_context;
			
		public WebOfflineRequestListener(Context context) {
			m_context=context;
		}
			
		// This method is called whenever the request made to the offline web content failed
		// to complete successfully
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Callbacks read webOfflineListener at call time, so they reach whichever listener was
			// set last. With none set, only the state changes.
			webOfflineRequestResult=ApiRequestResult.FAILURE;
				
			if(webOfflineListener!=null) {
				webOfflineListener.OnWebOfflineFailed();
			}
		}

		// This method is called whenever the offline web content was downloaded
		// successfully
		@Override
		public void onRequestSuccess(String result) {
				
			// le pasa el resultado si se ha descargado algo, en otro
			// caso el resultado será null
			if(result!=null) {
				// Only a non-null result counts as SUCCESS; null ends in OnWebOfflineFailed, as a
				// request failure does.
				webOfflineRequestResult=ApiRequestResult.SUCCESS;
					
				if(webOfflineListener!=null) {
					webOfflineListener.OnWebOfflineDownloaded(result);
				}
			}
			else {
				webOfflineRequestResult=ApiRequestResult.FAILURE;
					
				if(webOfflineListener!=null) {
					webOfflineListener.OnWebOfflineFailed();
				}
			}
		}
	}
	
	// Configures the listener for when the offline web content has been downloaded
	public void setWebOfflineListener(OnWebOfflineDownloaded eventListener) {
		webOfflineListener=eventListener;
	}
		
	/***********************************************************************************
	 * Classes and interfaces related to controlling the event handling when a       *
	 * web offline request is made and it has been already downloaded    *
	 *  
	 ***********************************************************************************/
	
	public interface OnWebOfflineDownloaded {
		public void OnWebOfflineDownloaded(String result);
		public void OnWebOfflineFailed();
		public void OnNoNetwork();
	}
}
