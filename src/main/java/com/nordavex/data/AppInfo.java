/*
 * Holds app-wide settings as mutable static fields, with no instances: the database name and
 * schema version, the configuration file name, the API endpoint, UI colours and flags,
 * event-detail buttons, section codes and banner timings. Fields with no initializer start at Java
 * defaults (0, false, null) until other code assigns them, so code that reads them has to run
 * after that setup.
 */
package com.nordavex.data;

public class AppInfo {
	/**
	 * Database.onUpgrade has steps for old versions up to 6, so a higher value here needs a
	 * matching new step there.
	 */
	public static int database_version = 7;
	public static String databaseName = "DBimobile";
	
	public static String configuration =  "imobile_configuration.json";
	public static String apiendpoint;
	public static String notModified = "NOT_MODIFIED";
	
	public static EventDetailButton webButton;
	public static EventDetailButton emailButton;
	public static EventDetailButton programButton;
	
	
	public static int userbar_bgcolor;
	public static int userbar_textcolor;
	public static int navbar_bgcolor;
	public static int navbar_textcolor;
	public static int default_tilecolor;
	public static boolean center_textHorizontal;
	public static boolean center_textVertical;
	
	public static String text_tileshow;
	public static int text_tilecolor;
	public static int text_tilesize;
	public static String shadow_tilecolor;
	
	public static boolean hide;
	public static int animation_duration;
	
	/**
	 * The twelve section codes are all distinct, so a single code is enough to tell the sections
	 * apart.
	 */
	public static int ComunidadCode = 1234;
	public static int EventsCode = 4562;
	public static int LinksCode = 8912;
	public static int NewsCode = 2345;
	public static int LibraryCode = 3456;
	public static int OrgLocationsCode = 5678;
	public static int NotificationsCode = 6789;
	public static int WebViewerCode = 7891;
	public static int WebOfflineCode = 9123;
	public static int GalleryCode = 9876;
	public static int DirectoryCode = 8765;
	public static int ChatCode = 7654;
	
	public static int eventlist_header_bgcolor;
	public static int eventlist_header_textcolor;
	
	public static String eventTypeDays = "days";
	
	public static int msHBanner = 20000; // 20 seconds
	public static int outHBanner = 60*1000; // 60 seconds
}
