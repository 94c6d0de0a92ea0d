/*
 * Keeps an on-device SQLite catalogue for the app center: servers, app listings, extra
 * descriptions, categories, home-screen tiles, and the new-app and top-app lists. The constructor
 * opens one database that every instance and static method shares through a static field, and it
 * creates any missing table. So one AppDataStore must be built before any static method is called.
 * Reads turn rows into AppEntry, CategoryEntry, HomeItemData and ExtrasRequest objects, and most
 * app lists drop entries whose package type the game engine rejects. Bulk app loading runs in this
 * order: prepareStatements, then insertAppRecord once per row, then closeStatements, optionally
 * inside beginTransaction and commitTransaction.
 */
package info.selnorex.appcenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import info.selnorex.engineinterface.GameEngineUtil;

import java.util.Vector;

public final class AppDataStore {
	/**
	 * Shared by all instances and static methods. It is null until the first constructor call, and
	 * after that it is never reset to null, even when closeDatabase closes it.
	 */
	private static SQLiteDatabase database = null;
	private Context context = null;

	/**
	 * On the first call this opens or creates the private database file and runs every create
	 * statement. Later calls skip the create statements and only reopen the handle if it has been
	 * closed.
	 */
	public AppDataStore( Context pContext) {
		context = pContext;

		if( database == null ) {
			database = context.openOrCreateDatabase( APP_DB_NAME, Context.MODE_PRIVATE, null );

			// In the servers table, uri is the key. napk defaults to -1, and updatetime and delta
			// default to "0"; resetServer writes these same values back.
			database.execSQL( "create table if not exists servers (uri text primary key, inuse integer not null, napk integer default -1 not null, user text, psd text, secure integer default 0 not null, updatetime text default 0 not null, base_path text, delta text default 0 not null, npackage integer default 0 not null);" );
			database.execSQL( "create table if not exists extra (apkid text, desc text, down integer default 0, primary key(apkid));" );
			// The select * readers below read appcenter by position: 0 apkid, 1 name, 2 path, 3
			// vercode, 4 ver, 5 rat, 6 md5hash, 7 pkg_type, 8 catg_type, 9 size, 10 iconUrl, 11
			// sdkVer, 12 status, 13 down, 14 romname. Inserting or reordering columns shifts those
			// indexes. resetDatabase repeats these statements, so both copies must change
			// together.
			database.execSQL( "create table if not exists appcenter (apkid text, name text not null, path text not null, vercode integer, ver text, rat float, md5hash text, pkg_type integer, catg_type integer, size integer, iconUrl text, sdkVer integer, status integer default 0, down integer, romname text, updatetime integer default 0, primary key(apkid));" );
			database.execSQL( "create table if not exists local (apkid text, instver text not null, instvercode integer not null, primary key(apkid));" );
			database.execSQL( "create table if not exists scheduled (apkid text, name text, instver text not null,server text not null);" );
			database.execSQL( "create table if not exists old_versions (apkid text, name text not null, path text not null, ver text not null, vercode integer not null,  md5hash text, size integer default 0 not null, server text, dwn integer, primary key(apkid,ver,server));" );
						
			// loadHomeItems reads this table by position, from index 0 for date through index 13
			// for textvalue.
			database.execSQL( "create table if not exists home (date number, left integer not null, top integer not null, width integer not null, height integer not null, iconurl text, iconlocalpath text, onclick text, halign text, valign text, size integer, color text, margin integer, textvalue text, primary key(date));" );			
			database.execSQL( "create table if not exists category (type number, lastupdate integer not null, fullname text, typename text, count integer, sortorder integer default 0, primary key(type));" );
			database.execSQL( "create table if not exists newapp (apkid text, primary key(apkid));" );
			database.execSQL( "create table if not exists topapp (apkid text, primary key(apkid));" );
		}
		else {
			if( !database.isOpen() ) {
				database = context.openOrCreateDatabase( APP_DB_NAME, Context.MODE_PRIVATE, null );
			}
		}
	}

	// ------------------
	// local installed apps
	public static boolean insertLocalApp( String pApkid, String pInstVer )
	{
		// Records an installed version with instvercode 0, so isUpdateNeeded reports true for this
		// app against any nonzero version code. apkid is the primary key, so a second insert for
		// the same id fails; insert then returns -1 and the method returns false.
		ContentValues lValues = new ContentValues();
		lValues.put( "apkid", pApkid );
		lValues.put( "instver", pInstVer );
		lValues.put( "instvercode", 0 );
		long insert_id = database.insert( "local", null, lValues );
		return insert_id > 0;
	}

	public static boolean removeScheduled( String pApkid, String pInstVer ) {
		// Returns true only when at least one scheduled row matched both the apkid and the version
		// string.
		return database.delete( "scheduled", "apkid=? and instver=?", new String[]{ pApkid, pInstVer } ) > 0;
	}

	/**
	 * With no local row the answer stays true. With a row, it is true whenever the codes differ in
	 * either direction. For example, stored 0 and asked 12 gives true, while stored 12 and asked
	 * 12 gives false.
	 */
	public static boolean isUpdateNeeded( String pApkId, int pVersionCode )
	{
		boolean result = true;

		Cursor c = database.query( "local", new String[]{"instvercode"}, "apkid=?", new String[]{ pApkId }, null, null, null );
		if( c.moveToFirst() ) {
			int installed_version = c.getInt( 0 );
			c.close();

			result = pVersionCode != installed_version;
		}

		return result;
	}

	// categories table
	public static void updateCategory(int pCategoryId, long pLastUpdate, String pFullName, String pTypeName, int pCount, int pSortOrder) {
		ContentValues values = new ContentValues();
		values.put( "type", pCategoryId );
		values.put( "lastupdate", pLastUpdate );
		values.put( "fullname", pFullName );
		values.put( "typename", pTypeName );
		values.put( "count", pCount );
		values.put( "sortorder", pSortOrder );

		// The type is compared as quoted text. This only changes an existing row and creates
		// nothing when the type is absent; insertCategory adds new categories.
		database.update( "category", values, "type='" + pCategoryId + "'", null );
	}

	/**
	 * Sets status to 1 and stamps updatetime with the current time in milliseconds; loadActiveApps
	 * sorts by that stamp, newest first. Returns false when no appcenter row has this apkid.
	 */
	public static boolean markAppActive( String pApkId ) {
		ContentValues lValues = new ContentValues();
		lValues.put( "apkid", pApkId );
		lValues.put( "status", 1 );
		lValues.put("updatetime", System.currentTimeMillis());
		return database.update( "appcenter", lValues, "apkid=?", new String[]{ pApkId } ) > 0;
	}

	/**
	 * Clears status but leaves updatetime unchanged, so re-activating the app later stamps a fresh
	 * time.
	 */
	public static boolean markAppInactive( String pApkId ) {
		ContentValues lValues = new ContentValues();
		lValues.put( "apkid", pApkId );
		lValues.put( "status", 0 );
		return database.update( "appcenter", lValues, "apkid=?", new String[]{ pApkId } ) > 0;
	}

	/**
	 * Returns the desc of the first matching extra row. The result is null when there is no row,
	 * when desc is null, or when the query throws.
	 */
	public static String getExtraDescription( String pApkId ) {
		String result = null;
		Cursor c = null;
		try {
			c = database.query( "extra", new String[]{"desc"}, "apkid=?", new String[]{ pApkId }, null, null, null );

			if( c.getCount() > 0 ) {
				c.moveToFirst();
				result = c.getString( 0 );
			}
		}
		catch( Exception e ) {
			return null;
		}
		finally {
			c.close();
		}
		return result;
	}

	/**
	 * Writes to extra only when the appcenter query finds a row for this server and apkid. A
	 * description of length 0 or 1 is stored as null. The update never inserts, so an apkid with
	 * no extra row stays absent. Any exception is swallowed and the cursor is closed when one was
	 * opened.
	 */
	public static void updateExtraDescription( String pApkId, String pDescription, String pServer ) {
		Cursor c = null;
		try {
			c = database.query( "appcenter", new String[]{"lastvercode"}, "server=? and apkid=?", new String[]{ pServer, pApkId }, null, null, null );
			if( c.getCount() > 0 )
			{
				ContentValues idValues = new ContentValues();
				if( pDescription.length() > 1 ) {
					idValues.put( "desc", pDescription );
				}
				else {
					idValues.putNull( "desc" );
				}
				database.update( "extra", idValues, "apkid=?", new String[]{ pApkId } );
			}
		}
		catch( Exception e ) {
		}
		finally {
			if( c != null ) {
				c.close();
			}
		}
	}

	/**
	 * A version code of 0 selects every appcenter row for the apkid; any other value adds a
	 * vercode match. Because apkid is appcenter's primary key, the vector holds at most one
	 * AppItem. If an error occurs, whatever was collected up to that point is returned.
	 */
	public static Vector getAppFiles( String pApkId, int pVersionCode ) {
		Vector files = new Vector();
		Cursor c = null;
		try {
			if( pVersionCode != 0 ) {
				c = database.query( "appcenter", new String[]{"path", "md5hash", "size", "ver"}, "apkid=? and vercode ='" + pVersionCode + "'", new String[]{ pApkId }, null, null, null );
			}
			else {
				c = database.query( "appcenter", new String[]{"path", "md5hash", "size", "ver"}, "apkid=?", new String[]{ pApkId }, null, null, null );
			}
			c.moveToFirst();
			for( int j = 0; j < c.getCount(); j++ ) {
				String hash = null;
				// md5hash may be null in the table, so the hash is passed on as null instead of
				// being read.
				if( !c.isNull( 1 ) ) {
					hash = c.getString( 1 );
				}
				int size = c.getInt( 2 );
				// AppItem gets an empty first argument, the stored path, the hash and the size;
				// the version string is set on the item afterwards.
				AppItem file = new AppItem( "", c.getString( 0 ), hash, size );
				file.version = c.getString(3);
				files.add( file );
				c.moveToNext();
			}
		}
		catch( Exception e ) {
		}
		finally {
			c.close();
		}
		return files;
	}

	/**
	 * Resolves each apkid listed in topapp to its full appcenter row through getAppByApkid. Ids
	 * with no appcenter row are skipped.
	 */
	public static Vector loadTopApps()
	{
		Cursor c = null;
		Vector apps = new Vector();
		try {
			c = database.rawQuery( "select * from topapp", null );
			c.moveToFirst();

			for( int j = 0; j < c.getCount(); j++ ) {
				AppEntry ai = getAppByApkid( c.getString( 0 ) );
				if( ai != null ) {
					// Keeps the app only when GameEngineUtil.mIsGameSupported, invoked on
					// GameEngineUtil.mGameEngine with the package type, yields true. If that call
					// throws, the outer catch ends the loop and the apps gathered so far are
					// returned.
					if((Boolean)GameEngineUtil.mIsGameSupported.invoke(GameEngineUtil.mGameEngine, ai.packageType)) {
						apps.add( ai );
					}
				}
				c.moveToNext();
			}
		}
		catch( Exception e ) {
		}
		finally {
			if( c != null ) {
				c.close();
			}
		}
		return apps;
	}
	
	/**
	 * The count is concatenated into the SQL as an int, and the server uri is bound as a
	 * parameter.
	 */
	public static void updateServerNapkCount(String pServer, int pCount) {
		// update napk count
		database.execSQL("update servers set napk=" + pCount + " where uri=?", new Object[]{ pServer });
	}
	
	/**
	 * pId becomes the primary key, stored in the date column. Inserting an id that already exists
	 * fails without an exception, so callers replacing tiles run clearHome first.
	 */
	public static void insertHomeItem(long pId, int pDisplayLeft, int pDisplayTop, int pDisplayWidth, int pDisplayHeight,
											 String pIconurl, String pIconlocalpath, String pOnclick,
											 String pHalign, String pValign, int pSize, String pColor, int pMargin, String pTextvalue) {
		ContentValues values = new ContentValues();
		values.put( "date", pId );
		values.put( "left", pDisplayLeft );
		values.put( "top", pDisplayTop );
		values.put( "width", pDisplayWidth );
		values.put( "height", pDisplayHeight );
		values.put( "iconurl", pIconurl );
		values.put( "iconlocalpath", pIconlocalpath );
		values.put( "onclick", pOnclick );
		values.put( "halign", pHalign );
		values.put( "valign", pValign );
		values.put( "size", pSize );
		values.put( "color", pColor );
		values.put( "margin", pMargin );
		values.put( "textvalue", pTextvalue );

		database.insert( "home", null, values );
		values.clear();
	}
	
	/**
	 * Builds one HomeItemData per row, reading by position in the order of the home create
	 * statement. There is no ORDER BY, so tiles come back in whatever order the table returns
	 * them.
	 */
	public static Vector loadHomeItems() {
		Cursor c = null;
		Vector items = new Vector();
		try {
			c = database.query( "home", null, null, null, null, null, null );
			c.moveToFirst();

			for( int j = 0; j < c.getCount(); j++ ) {
				HomeItemData item = new HomeItemData();
				item.id = c.getLong( 0 );
				item.left = c.getInt( 1 );
				item.top = c.getInt( 2 );
				item.width = c.getInt( 3 );
				item.height = c.getInt( 4 );
				item.imageUrl = c.getString( 5 );
				item.cachePath = c.getString( 6 );
				item.onClick = c.getString( 7 );
				item.align = c.getString( 8 );
				item.valign = c.getString( 9 );
				item.textSize = c.getInt( 10 );
				item.textColor = c.getString( 11 );
				item.margin = c.getInt( 12 );
				item.text = c.getString( 13 );
				items.add( item );
				c.moveToNext();
			}
		}
		catch( Exception e ) {
		}
		finally {
			if( c != null ) {
				c.close();
			}
		}
		return items;
	}

	public static void clearHome() {
		database.delete( "home", null, null );
	}

	public static void deleteCategory(int pCategoryId) {
		// As in updateCategory, the type is matched as quoted text.
		database.delete( "category", "type='" + pCategoryId + "'", null );
	}

	/**
	 * type is the primary key, so inserting an id that already exists fails silently; use
	 * updateCategory for existing rows.
	 */
	public static void insertCategory( int pType, long pLastupdate, String pFullName, String pTypeName, int pCount, int pSortOrder ) {
		ContentValues values = new ContentValues();
		values.put( "type", pType );
		values.put( "lastupdate", pLastupdate );
		values.put( "fullname", pFullName );
		values.put( "typename", pTypeName );
		values.put( "count", pCount );
		values.put( "sortorder", pSortOrder );
		database.insert( "category", null, values );
	}

	/**
	 * Rows are returned in ascending sortorder, and the column indexes 0 to 5 follow the category
	 * create statement.
	 */
	public static Vector loadCategories() {
		Cursor c = null;
		Vector categories = new Vector();
		try	{
			c = database.query( "category", null, null, null, null, null, "sortorder" );
			c.moveToFirst();

			for( int j = 0; j < c.getCount(); j++ ) {
				CategoryEntry ai = new CategoryEntry();
				ai.id = c.getInt( 0 );
				ai.timestamp = c.getLong( 1 );
				ai.name = c.getString( 2 );
				ai.typeName = c.getString( 3 );
				ai.count = c.getInt( 4 );
				ai.sortOrder = c.getInt( 5 );
				categories.add( ai );
				c.moveToNext();
			}
		}
		catch( Exception e ) {
		}
		finally {
			if( c != null ) {
				c.close();
			}
		}
		return categories;
	}

	/**
	 * Only id and typeName are filled in. The result is null when no row matches or the query
	 * throws. When several rows share the full name, the first returned is used.
	 */
	public static CategoryEntry getCategoryByFullName( String pFullname ) {
		CategoryEntry ai = null;
		Cursor c = null;
		try {
			c = database.query( "category", new String[]{"type", "typename"}, " fullname=?", new String[]{ pFullname }, null, null, null );
			c.moveToFirst();

			if( c.getCount() > 0 ) {
				ai = new CategoryEntry();
				ai.id = c.getInt( 0 );
				ai.typeName = c.getString( 1 );
			}
		}
		catch( Exception e ) {
			return null;
		}
		finally {
			if( c != null ) {
				c.close();
			}
		}
		return ai;
	}
	
	/**
	 * Must be paired with commitTransaction on the same thread; every write made in between is
	 * committed together.
	 */
	public static void beginTransaction() { database.beginTransaction(); }
	/**
	 * endTransaction sits in finally so the transaction is always closed. If
	 * setTransactionSuccessful throws, the transaction is never marked successful, and
	 * endTransaction then rolls back the writes instead of committing them.
	 */
	public static void commitTransaction() {
		try {
			database.setTransactionSuccessful();
		}
		catch( Exception e ) {
		}
		finally {
			database.endTransaction();
		}
	}

	/**
	 * The apkid is bound as a parameter, and the version code is matched as quoted text.
	 */
	public static void deleteAppByVersion( String pApkId, int pVersionCode ) {
		String filter = "apkid=? and vercode='" + pVersionCode + "'";
		database.delete( "appcenter", filter, new String[]{ pApkId } );
	}

	/**
	 * A missing server makes getInt throw on the empty cursor; the catch turns that into 0. A
	 * stored -1 is the column default that resetServer writes back.
	 */
	public static int getServerNapkCount( String pServer ) {
		int result = 0;
		Cursor c = null;
		try	{
			c = database.query( "servers", new String[]{"napk"}, "uri=?", new String[]{ pServer }, null, null, null );
			c.moveToFirst();
			result = c.getInt( 0 );
		}
		catch( Exception e ) {
		}
		finally {
			c.close();
		}
		return result;
	}

	public static void updateServerBasePath( String pServer, String pBasePath ) {
		ContentValues values = new ContentValues();
		values.put( "base_path", pBasePath );
		database.update( "servers", values, "uri=?", new String[]{ pServer } );
	}

	/**
	 * Failures are ignored, so a missing server or a database error leaves delta unchanged without
	 * signalling the caller.
	 */
	public static void updateServerDelta( String pServer, String pDelta ) {
		try {
			ContentValues values = new ContentValues();
			values.put( "delta", pDelta );
			database.update( "servers", values, "uri=?", new String[]{ pServer } );
		}
		catch( Exception e ) {
		}
	}

	/**
	 * Returns apps of one category sorted by name, mapped by the same column positions as
	 * loadAllApps and filtered by the game-engine check.
	 */
	public static Vector loadAppsByCategory( int pCategoryId ) {
		Cursor c = null;

		Vector apps = new Vector();
		try	{
			String query = "select * from appcenter where catg_type=" + pCategoryId + " order by name ";
			c = database.rawQuery( query, null );
			c.moveToFirst();

			for( int j = 0; j < c.getCount(); j++ ) 	{
				AppEntry ai = new AppEntry();
				ai.appId = c.getString( 0 );
				ai.name = c.getString( 1 );
				ai.localPath = c.getString( 2 );
				ai.versionCode = c.getInt( 3 );
				ai.version = c.getString( 4 );
				ai.rating = c.getFloat( 5 );
				ai.md5Hash = c.getString( 6 );
				ai.packageType = c.getInt( 7 );
				ai.categoryType = c.getInt( 8 );
				ai.fileSize = c.getInt( 9 );
				ai.iconUrl = c.getString( 10 );
				ai.sdkVersion = c.getInt( 11 );
				ai.status = c.getInt( 12 );
				ai.downloadCount = c.getInt( 13 );
				ai.romName = c.getString( 14 );
				if((Boolean)GameEngineUtil.mIsGameSupported.invoke(GameEngineUtil.mGameEngine, ai.packageType)) {
					apps.add( ai );
				}
				c.moveToNext();
			}
		}
		catch( Exception e ) {
		}
		finally {
			if( c != null ) {
				c.close();
			}
		}
		return apps;
	}

	/**
	 * Same as loadAppsByCategory, but it selects on pkg_type instead of catg_type.
	 */
	public static Vector loadAppsByPkgType( int pPkgType ) {
		Cursor c = null;

		Vector apps = new Vector();
		try	{
			String query = "select * from appcenter where pkg_type=" + pPkgType + " order by name ";
			c = database.rawQuery( query, null );
			c.moveToFirst();

			for( int j = 0; j < c.getCount(); j++ ) 	{
				AppEntry ai = new AppEntry();
				ai.appId = c.getString( 0 );
				ai.name = c.getString( 1 );
				ai.localPath = c.getString( 2 );
				ai.versionCode = c.getInt( 3 );
				ai.version = c.getString( 4 );
				ai.rating = c.getFloat( 5 );
				ai.md5Hash = c.getString( 6 );
				ai.packageType = c.getInt( 7 );
				ai.categoryType = c.getInt( 8 );
				ai.fileSize = c.getInt( 9 );
				ai.iconUrl = c.getString( 10 );
				ai.sdkVersion = c.getInt( 11 );
				ai.status = c.getInt( 12 );
				ai.downloadCount = c.getInt( 13 );
				ai.romName = c.getString( 14 );
				if((Boolean)GameEngineUtil.mIsGameSupported.invoke(GameEngineUtil.mGameEngine, ai.packageType)) {
					apps.add( ai );
				}
				c.moveToNext();
			}
		}
		catch( Exception e ) {
		}
		finally {
			if( c != null ) {
				c.close();
			}
		}
		return apps;
	}

	public static void deleteAppsByCategory( int pCategoryId ) {
		// The id is concatenated into the filter as an int; every app row in that category is
		// removed.
		database.delete( "appcenter", "catg_type=" + pCategoryId, null );
	}

	/**
	 * apkid is the primary key of topapp, so adding an id already listed fails silently and leaves
	 * one entry.
	 */
	public static void addTopApp( String pApkId ) {
		ContentValues values = new ContentValues();
		values.put( "apkid", pApkId );
		database.insert( "topapp", null, values );
		values.clear();
	}

	public static void clearTopApps() {		
		database.delete( "topapp", null, null );
	}

	/**
	 * Works like loadTopApps over the newapp list: it resolves each id, skips ids with no
	 * appcenter row, and applies the game-engine check.
	 */
	public static Vector loadNewApps() {
		Cursor c = null;

		Vector apps = new Vector();
		try	{
			c = database.rawQuery( "select * from newapp", null );
			c.moveToFirst();

			for( int j = 0; j < c.getCount(); j++ ) 	{
				String apkid = c.getString( 0 );
				AppEntry ai = getAppByApkid( apkid );
				if(ai != null) {					
					if((Boolean)GameEngineUtil.mIsGameSupported.invoke(GameEngineUtil.mGameEngine, ai.packageType)) {
						apps.add( ai );
					}
				}
				c.moveToNext();
			}
		}
		catch( Exception e ) {
		}
		finally {
			if( c != null ) {
				c.close();
			}
		}
		return apps;
	}

	/**
	 * A duplicate id is rejected by the primary key without an exception.
	 */
	public static void addNewApp( String pApkId ) {
		ContentValues values = new ContentValues();
		values.put( "apkid", pApkId );
		database.insert( "newapp", null, values );
		values.clear();
	}

	public static void clearNewApps() {
		database.delete( "newapp", null, null );
	}

	public static void updateServerPackageCount ( String pServer, int pCount ) {
		ContentValues values = new ContentValues();
		values.put( "npackage", pCount );
		database.update( "servers", values, "uri=?", new String[]{ pServer } );
	}

	/**
	 * The time is stored as text and read back as text by getServerUpdateTime; resetServer writes
	 * "0".
	 */
	static void updateServerUpdateTime( String pUpdateTime, String pServer ) {
		ContentValues values = new ContentValues();
		values.put( "updatetime", pUpdateTime );
		database.update( "servers", values, "uri=?", new String[]{ pServer } );
	}

	/**
	 * Returns null both when no server row matches and when the query throws.
	 */
	static String getServerUpdateTime( String pServer ) {
		Cursor c = null;
		try {
			c = database.query( "servers", new String[]{"updatetime"}, "uri=?", new String[]{ pServer }, null, null, null );
			return c.moveToFirst() ? c.getString( 0 ) : null;
		}
		catch( Exception e ) {
			return null;
		}
		finally {
			c.close();
		}
	}

	/**
	 * Restores the counters to the values the servers table starts with: napk -1, updatetime "0"
	 * and delta 0.
	 */
	public static void resetServer( String pServer ) {
		ContentValues values = new ContentValues();
		values.put( "napk", -1 );
		values.put( "updatetime", "0" );
		values.put("delta", 0);
		database.update( "servers", values, "uri=?", new String[]{ pServer } );
	}

	public static void addServer( String pServer ) {
		ContentValues values = new ContentValues();
		if( pServer.endsWith( "/" ) ) {
			values.put( "uri", pServer );
		}
		else {
			values.put( "uri", pServer + "/" );
		}
		values.put( "inuse", 1 );
		database.insert( "servers", null, values );
	}

	// Returns null when the server is not marked secure.
	public static String[] getServerCredentials(String pServer) {
		// When no server row matches, the array is still returned, holding two nulls; the same
		// happens if the query throws.
		String[] credentials = new String[2];

		Cursor c = null;
		try	{
			c = database.query( "servers", new String[]{"secure", "user", "psd"}, "uri=?", new String[]{ pServer }, null, null, null );
			if( c.moveToFirst() ) {
				int secure = c.getInt( 0 );
				if( secure == 0 ) {
					return null;
				}
				credentials[0] = c.getString( 1 );
				credentials[1] = c.getString( 2 );
			}
		}
		catch( Exception e ) {
		}
		finally {
			c.close();
		}
		return credentials;
	}

	/**
	 * Builds one AppEntry from apkid and an int column for each appcenter row. On any exception
	 * the result is null instead of an empty vector, so callers must check for null.
	 */
	public static Vector getAlertApps() {
		Vector apps = new Vector();
		Cursor c = null;
		try {
			c = database.query( "appcenter", new String[]{"apkid", "lastvercode"}, null, null, null, null, null );
			if( c.moveToFirst() ) {
				apps.add( new AppEntry( c.getString( 0 ), c.getInt( 1 ) ) );
				while( c.moveToNext() )
				{
					apps.add( new AppEntry( c.getString( 0 ), c.getInt( 1 ) ) );
				}
			}
			c.close();
		}
		catch( Exception e ) {
			apps = null;
			if( c != null ) {
				c.close();
			}
		}
		return apps;
	}

	/**
	 * Lists servers ordered by uri, ignoring case, with only the uri, inuse, napk and delta
	 * columns.
	 */
	public static Vector loadServers() {
		Vector servers = new Vector();

		Cursor c = null;
		try {
			c = database.rawQuery( "select uri, inuse, napk, delta from servers order by uri collate nocase", null );
			c.moveToFirst();

			for( int j = 0; j < c.getCount(); j++ ) {
				ExtrasRequest server = new ExtrasRequest();
				server.name = c.getString( 0 );
				// Only an inuse value of 1 counts as enabled; any other value disables the server.
				if( c.getInt( 1 ) == 1 ) {
					server.enabled = true;
				}
				else {
					server.enabled = false;
				}

				server.apkCount = c.getInt( 2 );
				// The text in delta is passed on unchanged as the request's data.
				server.data = c.getString( 3 );

				servers.add( server );
				c.moveToNext();
			}
		}
		catch(Exception e ) {
		}
		finally {
			c.close();
		}
		return servers;
	}

	/**
	 * Returns every appcenter row that passes the game-engine check. Column positions follow the
	 * appcenter create statement.
	 */
	public static Vector loadAllApps() {
		Cursor c = null;

		Vector apps = new Vector();
		try {
			String query = "select * from appcenter";
			c = database.rawQuery( query, null );

			c.moveToFirst();

			for( int j = 0; j < c.getCount(); j++ )	{
				AppEntry ai = new AppEntry();
				ai.appId = c.getString( 0 );
				ai.name = c.getString( 1 );
				ai.localPath = c.getString( 2 );
				ai.versionCode = c.getInt( 3 );
				ai.version = c.getString( 4 );
				ai.rating = c.getFloat( 5 );
				ai.md5Hash = c.getString( 6 );
				ai.packageType = c.getInt( 7 );
				ai.categoryType = c.getInt( 8 );
				ai.fileSize = c.getInt( 9 );
				ai.iconUrl = c.getString( 10 );
				ai.sdkVersion = c.getInt( 11 );
				ai.status = c.getInt( 12 );
				ai.downloadCount = c.getInt( 13 );
				ai.romName = c.getString( 14 );
				if((Boolean)GameEngineUtil.mIsGameSupported.invoke(GameEngineUtil.mGameEngine, ai.packageType)) {
					apps.add( ai );
				}		
				c.moveToNext();
			}
		}
		catch( Exception e ) {
		}
		finally {
			if( c != null ) {
				c.close();
			}
		}
		return apps;
	}

	static void removeServerData( String pServer ) {
		// extra is cleared first because its filter finds the server's apps through appcenter;
		// deleting the appcenter rows first would leave this filter nothing to match.
		database.delete( "extra", "exists (select * from appcenter where appcenter.apkid = extra.apkid and server=?)", new String[]{ pServer } );
		database.delete( "appcenter", "server=?", new String[]{ pServer } );
		database.delete( "old_versions", "server=?", new String[]{ pServer } );
	}

	/**
	 * Loads every appcenter row and keeps those whose name contains the query, ignoring case. For
	 * example, the query "ches" matches the name "Chess". An empty query matches every name.
	 */
	public static Vector searchApps( String pQuery ) {
		Cursor c = null;

		Vector apps = new Vector();
		try {
			String query = "select * from appcenter";
			c = database.rawQuery( query, null );
			c.moveToFirst();

			for( int j = 0; j < c.getCount(); j++ ) {
				AppEntry ai = new AppEntry();
				// The name is read first so non-matching rows can be skipped before the remaining
				// columns are read.
				ai.name = c.getString( 1 );

				if( !ai.name.toLowerCase().contains( pQuery.toLowerCase() ) ) {
					c.moveToNext();
					continue;
				}

				ai.appId = c.getString( 0 );
				ai.localPath = c.getString( 2 );
				ai.versionCode = c.getInt( 3 );
				ai.version = c.getString( 4 );
				ai.rating = c.getFloat( 5 );
				ai.md5Hash = c.getString( 6 );
				ai.packageType = c.getInt( 7 );
				ai.categoryType = c.getInt( 8 );
				ai.fileSize = c.getInt( 9 );
				ai.iconUrl = c.getString( 10 );
				ai.sdkVersion = c.getInt( 11 );
				ai.status = c.getInt( 12 );
				ai.downloadCount = c.getInt( 13 );
				ai.romName = c.getString( 14 );
				if((Boolean)GameEngineUtil.mIsGameSupported.invoke(GameEngineUtil.mGameEngine, ai.packageType)) {
					apps.add( ai );	
				}
				c.moveToNext();
			}
		}
		catch( Exception e ) {
		}
		finally {
			if( c != null ) {
				c.close();
			}
		}
		return apps;
	}

	/**
	 * Returns one fully populated entry, or null when the apkid is absent or the query throws. It
	 * does no game-engine filtering; loadTopApps and loadNewApps apply that themselves.
	 */
	public static AppEntry getAppByApkid( String pApkid ) {		
		Cursor c = null;

		AppEntry app = null;
		try {
			String query = "select * from appcenter where apkid=?";
			c = database.rawQuery( query, new String[]{ pApkid } );
			c.moveToFirst();

			if( c.getCount() > 0 ) 	{
				app = new AppEntry();
				app.appId = c.getString( 0 );
				app.name = c.getString( 1 );
				app.localPath = c.getString( 2 );
				app.versionCode = c.getInt( 3 );
				app.version = c.getString( 4 );
				app.rating = c.getFloat( 5 );
				app.md5Hash = c.getString( 6 );
				app.packageType = c.getInt( 7 );
				app.categoryType = c.getInt( 8 );
				app.fileSize = c.getInt( 9 );
				app.iconUrl = c.getString( 10 );
				app.sdkVersion = c.getInt( 11 );
				app.status = c.getInt( 12 );
				app.downloadCount = c.getInt( 13 );
				app.romName = c.getString( 14 );
			}
		}
		catch( Exception e ) {
			return null;
		}
		finally {
			if( c != null ) {
				c.close();
			}
		}
		return app;
	}

	/**
	 * Returns apps with status 1 ordered by updatetime, newest first, which makes the most
	 * recently activated apps lead. Each one must also pass the game-engine check.
	 */
	public static Vector loadActiveApps() {
		Cursor c = null;

		Vector apps = new Vector();
		try {
			String query = "select * from appcenter where status=1 order by updatetime desc";
			c = database.rawQuery( query, null );
			c.moveToFirst();

			for( int j = 0; j < c.getCount(); j++ )	{
				AppEntry ai = new AppEntry();
				ai.appId = c.getString( 0 );
				ai.name = c.getString( 1 );
				ai.localPath = c.getString( 2 );
				ai.versionCode = c.getInt( 3 );
				ai.version = c.getString( 4 );
				ai.rating = c.getFloat( 5 );
				ai.md5Hash = c.getString( 6 );
				ai.packageType = c.getInt( 7 );
				ai.categoryType = c.getInt( 8 );
				ai.fileSize = c.getInt( 9 );
				ai.iconUrl = c.getString( 10 );
				ai.sdkVersion = c.getInt( 11 );
				ai.status = c.getInt( 12 );
				ai.downloadCount = c.getInt( 13 );
				ai.romName = c.getString( 14 );
				if((Boolean)GameEngineUtil.mIsGameSupported.invoke(GameEngineUtil.mGameEngine, ai.packageType)) {
					apps.add( ai );
				}

				c.moveToNext();
			}
		}
		catch( Exception e ) {
		}
		finally {
			if( c != null ) {
				c.close();
			}
		}
		return apps;
	}
	
	/**
	 * Drops every table and recreates it empty with the same schemas as the constructor. If a
	 * statement throws, the stack trace is printed and the remaining statements do not run.
	 */
	public static void resetDatabase() {
		try {
			database.execSQL("drop table if exists appcenter");
			database.execSQL("drop table if exists extra");
			database.execSQL("drop table if exists local");
			database.execSQL("drop table if exists servers");
			database.execSQL("drop table if exists old_versions");
			database.execSQL("drop table if exists scheduled");
			
			database.execSQL("drop table if exists home");
			database.execSQL("drop table if exists category");
			database.execSQL("drop table if exists newapp");
			database.execSQL("drop table if exists topapp");
			
			database.execSQL("create table if not exists servers (uri text primary key, inuse integer not null, napk integer default -1 not null, user text, psd text, secure integer default 0 not null, updatetime text default 0 not null, base_path text, delta text default 0 not null, npackage integer default 0 not null);");
			database.execSQL("create table if not exists extra (apkid text, desc text, down integer default 0, primary key(apkid));");
			database.execSQL("create table if not exists appcenter (apkid text, name text not null, path text not null, vercode integer, ver text, rat float, md5hash text, pkg_type integer, catg_type integer, size integer, iconUrl text, sdkVer integer, status integer default 0, down integer, romname text, updatetime integer default 0, primary key(apkid));");
			database.execSQL("create table if not exists local (apkid text, instver text not null, instvercode integer not null, primary key(apkid));");
			database.execSQL("create table if not exists old_versions (apkid text, name text not null, path text not null, ver text not null, vercode integer not null,  md5hash text, size integer default 0 not null, server text, dwn integer, primary key(apkid,ver,server));");
			database.execSQL("create table if not exists scheduled (apkid text, name text, instver text not null,server text not null);");
						
			database.execSQL("create table if not exists home (date number, left integer not null, top integer not null, width integer not null, height integer not null, iconurl text, iconlocalpath text, onclick text, halign text, valign text, size integer, color text, margin integer, textvalue text, primary key(date));");			
			database.execSQL("create table if not exists category (type number, lastupdate integer not null, fullname text, typename text, count integer, sortorder integer default 0, primary key(type));");			
			database.execSQL("create table if not exists newapp (apkid text, primary key(apkid));");
			database.execSQL("create table if not exists topapp (apkid text, primary key(apkid));");		
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * The static handle stays set after closing; a later constructor call sees it is closed and
	 * reopens it.
	 */
	static void closeDatabase() {
		database.close(); 
	}
		
	/**
	 * Compiled by prepareStatements and released by closeStatements; it is null until
	 * prepareStatements runs.
	 */
	private SQLiteStatement insertStatement;
	/**
	 * Replaces any appcenter row for the apkid with the given data. It requires prepareStatements
	 * to have run, and it reuses the two compiled statements for each call.
	 */
	public final void insertAppRecord(String name, String path, int vercode, String ver, String apkid, 
							String iconUrl, float rating, String md5, int pkgType, int catgType, int size, int sdkVer, int down, String romName) {
		// delete the existing row with the same apkid
		deleteStatement.bindString(1, apkid);
		// Removing the old row first keeps the apkid primary key from rejecting the insert that
		// follows.
		deleteStatement.executeInsert();
		
		// now insert new data
		insertStatement.bindString(1, apkid);
		// Parameter numbers follow the column list in prepareStatements, not table order. For
		// example, 6 is iconurl, 8 is size and 9 is rat.
		insertStatement.bindString(2, name);
		insertStatement.bindString(3, path);
		insertStatement.bindLong(4,vercode);
		insertStatement.bindString(5, ver);
		insertStatement.bindString(6, iconUrl);		
		insertStatement.bindString(7, md5);
		insertStatement.bindLong(8, size);
		insertStatement.bindDouble(9, rating);
		insertStatement.bindLong(10, sdkVer);
		insertStatement.bindLong(11, pkgType);
		insertStatement.bindLong(12, catgType);
		// status is always written as 0, so a re-inserted app drops out of loadActiveApps until
		// markAppActive runs. updatetime is not listed, so it takes its default of 0.
		insertStatement.bindLong(13, 0);
		insertStatement.bindLong(14, down);		
		// A null romName is stored as an empty string.
		insertStatement.bindString(15, (romName == null)? "":romName);		
		insertStatement.executeInsert();
	}
	
	/**
	 * Compiles the insert and delete statements that insertAppRecord binds and runs; call it once
	 * before a batch of inserts.
	 */
	public final void prepareStatements() {
		insertStatement = database.compileStatement("insert into appcenter (apkid,name,path,vercode,ver,iconurl,md5hash,size,rat,sdkVer,pkg_type,catg_type,status,down,romname) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		deleteStatement = database.compileStatement("delete from appcenter where apkid=?");		
	}
	
	/**
	 * Releases both compiled statements. After this, prepareStatements must run again before
	 * insertAppRecord can be used.
	 */
	public final void closeStatements() {
		insertStatement.close();
		deleteStatement.close();		
	}
	
	// ############## CONSTANTS SECTION ##############
	
	private final static String APP_DB_NAME = "appcenter_db";		
	/**
	 * Compiled by prepareStatements alongside insertStatement. insertAppRecord runs it first to
	 * remove the row for the apkid being replaced.
	 */
	private SQLiteStatement deleteStatement;
}
