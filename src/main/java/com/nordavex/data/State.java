/*
 * Collects the string names of app states as public static fields. Each value is a distinct
 * literal that code can compare against with String equality. Casing is not uniform across the
 * values, so any matching must use the exact text.
 */
package com.nordavex.data;

public class State {
    public static String INITIAL = "Initial";
    
    public static String CALENDAR = "Calendar";
    public static String COMMUNITY = "Community";
    /**
     * Lower-case unlike most neighbours, so a case-sensitive comparison with "Progress" does not
     * match it.
     */
    public static String PROGRESS = "progress"; 
    public static String TRAINING = "Training";
    
    public static String BIBLIOTECA = "Biblioteca";
    public static String ORGANIZATION = "Organization";
    public static String NEWS = "News";
    public static String EVENTS = "Events";
    public static String NOTIFICACIONES = "Notificaciones";
    public static String FORMULARIO  = "Formulario";

	//Calendario
	public static String CALENDAR_PICK = "CalendarPick";

    //New Detail
    public static String NEW_DETAIL = "NewDetail";
    /**
     * A separate key from NEW_DETAIL; a check for "NewDetail" does not match "NewDetail2".
     */
    public static String NEW_DETAIL2 = "NewDetail2";

	//Publication Detail
	public static String PUBLICATION_DETAIL = "PublicationDetail";
    
    public static String PUBLICATION_GRID = "PublicationGrid";

	//Library Secondary
	public static String SECONDARY_LIBRARY = "SecondaryLibrary";

	//NewsChannel
	public static String CHANNEL = "Channel";

	//Custom
	public static String SECONDARY_MENU = "SecondaryMenu";
    public static String LATERAL_IMAGE = "LateralImage";
	public static String PDF_VIEWER = "PdfViewer";
    public static String DATOS_SOCIEDAD = "DatosSociedad";
	public static String WEB_VIEWER = "WebViewer";
    /**
     * Both LINKS and LINK_GRID start lower-case, so their exact text must be used in comparisons.
     */
    public static String LINKS = "links";
    public static String LINK_GRID = "linkGrid";

	public static String IMC = "IMC";
    
    public static String GALLERY = "Gallery";
    public static String GALLERY_GRID = "GalleryGrid";    
    public static String ALBUM_GRID = "AlbumGrid";

    public static String DIRECTORIO = "Directorio";
    public static String DIRECTORIO_GRID = "DirectorioGrid";
}
