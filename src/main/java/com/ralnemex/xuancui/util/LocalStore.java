/*
 * Single app-wide store that keeps string settings in a private SharedPreferences file, and keeps
 * cached resources, subject lists, configs, reading positions and bookmarks in a SQLite database.
 * getLocalStoreInstance must run first, because it creates the instance and sets the static
 * preferences handle. Each database write except clear runs under _writeLock inside a transaction
 * and rethrows failures, so that transaction rolls back. Reads go through getItems, which builds a
 * model from each row through the model's Cursor constructor. Removing or overwriting resources
 * also evicts their cached descriptor and image files through CacheUtil.
 */
package com.ralnemex.xuancui.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralnemex.xuancui.activity.MRApplication;
import com.ralnemex.xuancui.model.Config;
import com.ralnemex.xuancui.model.Model;
import com.ralnemex.xuancui.model.NlcResource;
import com.ralnemex.xuancui.model.Subject;
import com.ralnemex.xuancui.model.book.BookMark;
import com.ralnemex.xuancui.model.book.BookReadConfig;

import greendroid.util.cache.CacheUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地缓存，数据库
 */
public class LocalStore {
	private static final String DATABASE_NAME = "xuancui.db";
	/**
	 * Raising this makes onUpgrade drop and recreate every table, which discards saved bookmarks
	 * and reading positions along with the caches.
	 */
	private static final int DATABASE_VERSION = 4;
	
	/**
	 * Zero-length array used only as a monitor; being static, it serializes every locked database
	 * write and the helper swap in getItems.
	 */
	private static final byte[] _writeLock = new byte[0];
	
	private static final String SQL_CREATE_TABLE_SUBJECT = "CREATE TABLE IF NOT EXISTS SUBJECT(modelName TEXT,value TEXT,sort INTEGER);";
	private static final String SQL_CREATE_TABLE_CONFIG = "CREATE TABLE IF NOT EXISTS CONFIG(name TEXT,value TEXT);";
	/**
	 * The three resource tables share one column layout, so getItems builds rows from any of them
	 * with the same NlcResource Cursor constructor.
	 */
	private static final String SQL_CREATE_TABLE_NAME_RESOURCE = "CREATE TABLE IF NOT EXISTS NLCRESOURCE(id INTEGER,version INTEGER,state INTEGER,price float,coverImage TEXT,recommend_img TEXT,thumbImage TEXT,top_img TEXT,creator TEXT,description TEXT,title TEXT,subject TEXT,resourceType TEXT);";
	private static final String SQL_CREATE_TABLE_NAME_RESOURCE_TOP = "CREATE TABLE IF NOT EXISTS NLCRESOURCE_TOP(id INTEGER,version INTEGER,state INTEGER,price float,coverImage TEXT,recommend_img TEXT,thumbImage TEXT,top_img TEXT,creator TEXT,description TEXT,title TEXT,subject TEXT,resourceType TEXT);";
	private static final String SQL_CREATE_TABLE_NAME_RESOURCE_RECOMMEND = "CREATE TABLE IF NOT EXISTS NLCRESOURCE_RECOMMEND(id INTEGER,version INTEGER,state INTEGER,price float,coverImage TEXT,recommend_img TEXT,thumbImage TEXT,top_img TEXT,creator TEXT,description TEXT,title TEXT,subject TEXT,resourceType TEXT);";
	/**
	 * The only table with an autoincrement primary key, and its column order must match the
	 * indexes read by BookMark(Cursor).
	 */
	private static final String SQL_CREATE_TABLE_NAME_BOOKMARK = "CREATE TABLE IF NOT EXISTS BOOKMARK(id integer primary key autoincrement,url TEXT,title TEXT,pagecount INTEGER,currentpage INTEGER,progressvalue INTEGER,book_id TEXT);";
    /**
     * id has no key constraint here, but saveOrUpdate keeps one row per positive id by updating
     * before it inserts, and getBookReadConfig takes the first match.
     */
    private static final String SQL_CREATE_TABLE_NAME_READCONFIG = "CREATE TABLE IF NOT EXISTS READCONFIG(id INTEGER,pagecount INTEGER,currentpage INTEGER,url TEXT);";
   
    /**
     * These names must match the CREATE statements above; BookMark and BookReadConfig return the
     * same strings from getTableName, and deleteFromDb relies on that.
     */
    public static final String TABLE_NAME_BOOKMARK = "BOOKMARK";
    public static final String TABLE_NAME_SUBJECT = "SUBJECT";
    public static final String TABLE_NAME_CONFIG = "CONFIG";
    public static final String TABLE_NAME_RESOURCE = "NLCRESOURCE";
    public static final String TABLE_NAME_RESOURCE_TOP = "NLCRESOURCE_TOP";
    public static final String TABLE_NAME_RESOURCE_RECOMMEND = "NLCRESOURCE_RECOMMEND";
    public static final String TABLE_NAME_READCONFIG = "READCONFIG";
    /**
     * Static but assigned in the constructor, so get, update and delete work only after
     * getLocalStoreInstance has run.
     */
    private static SharedPreferences settings;
    
    private static LocalStore store;
    
    /**
     * In-memory copies of saved configs, filled only by saveConfig and emptied by clear; getConfig
     * checks it before querying the CONFIG table.
     */
    private Map<String, Config> configs = new HashMap<String, Config>();
    
    private static final String PREFS_CONF = "PREFS_CONF";
    
    private LocalStore(Context ctx) {
		this.mOpenHelper = new DatabaseHelper(ctx);
		settings = ctx.getSharedPreferences(PREFS_CONF, Context.MODE_PRIVATE);
	}
    
    /**
     * 获取本地化存储对象
     */
    public static synchronized LocalStore getLocalStoreInstance(){
    	// Synchronized on the class, so concurrent first calls still create a single instance.
    	if(store == null){
    		store = new LocalStore(MRApplication.application);
    	}
    	return store;
    }
    
    
    /**
     * 获得最新的配置信息
     * @param name
     * @return
     */
    public Config getLastUpdateConfig(final String name){
    	return null;
    }
    
    /**
     * 更新配置
     * @param name
     * @param value
     */
    public void update(String name, String value){
    	// commit() writes synchronously, and its boolean success result is not checked.
    	SharedPreferences.Editor editor = settings.edit();
        editor.putString(name, value);
        editor.commit();
    }
    
    /**
     * 删除配置项
     * @param name
     */
    public void delete(final String name){
    	SharedPreferences.Editor editor = settings.edit();
        editor.remove(name);
        editor.commit();
    }
    
    /**
     * 获取配置项
     * @param name
     * @param defaultVal
     * @return
     */
    public String get(String name, String defaultVal){
    	return settings.getString(name, defaultVal);
    }
    
    /**
     * 静态内部类
     *
     */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		private Context context;
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Creates all seven tables; onUpgrade calls this again after dropping them.
			db.execSQL(SQL_CREATE_TABLE_NAME_RESOURCE);
			db.execSQL(SQL_CREATE_TABLE_NAME_RESOURCE_TOP);
			db.execSQL(SQL_CREATE_TABLE_NAME_RESOURCE_RECOMMEND);
			db.execSQL(SQL_CREATE_TABLE_SUBJECT);
			db.execSQL(SQL_CREATE_TABLE_CONFIG);
			db.execSQL(SQL_CREATE_TABLE_NAME_READCONFIG);
			db.execSQL(SQL_CREATE_TABLE_NAME_BOOKMARK);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// No migration: moving to a higher DATABASE_VERSION drops all seven tables, including
			// bookmarks and reading positions, then rebuilds the schema through onCreate.
			db.execSQL("DROP TABLE  "+TABLE_NAME_RESOURCE);
			db.execSQL("DROP TABLE  "+TABLE_NAME_RESOURCE_TOP);
			db.execSQL("DROP TABLE  "+TABLE_NAME_RESOURCE_RECOMMEND);
			db.execSQL("DROP TABLE  "+TABLE_NAME_SUBJECT);
			db.execSQL("DROP TABLE  "+TABLE_NAME_CONFIG);
			db.execSQL("DROP TABLE  "+TABLE_NAME_READCONFIG);
			db.execSQL("DROP TABLE  "+TABLE_NAME_BOOKMARK);
			onCreate(db);
		}
	}//end DatabaseHelper
	
	/**
	 * Not final because getItems replaces it with a fresh helper after a failed read.
	 */
	private DatabaseHelper mOpenHelper;
	
	/**
	 * 清空所有数据
	 */
	public void clear(){
		// Empties the config map and five cache tables only, so READCONFIG and BOOKMARK rows
		// survive.
		configs.clear();
		SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("delete from   "+TABLE_NAME_RESOURCE);
			db.execSQL("delete from  "+TABLE_NAME_RESOURCE_TOP);
			db.execSQL("delete from   "+TABLE_NAME_RESOURCE_RECOMMEND);
			db.execSQL("delete from  "+TABLE_NAME_SUBJECT);
			db.execSQL("delete from   "+TABLE_NAME_CONFIG);
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			// Errors are logged, not thrown, and the transaction then ends without success, so
			// none of the five deletes is kept.
			Log.e("clear error:", ex.getMessage(), ex);
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 删除热点
	 * @param modelName
	 * @throws Exception
	 */
	public void deleteSubject(String modelName) throws Exception{
		delete(TABLE_NAME_SUBJECT, "modelName = ?", modelName);
	}
	
	/**
	 * 删除热点列表及其缓存
	 * @param resourceType
	 * @param subject
	 * @throws Exception
	 */
	public void deleteNlcResource(String resourceType, String subject) throws Exception{
		// Reads the matching rows first so each row's cached files can be evicted. Each row is
		// then deleted in its own locked transaction by id and resourceType, which also removes
		// rows with the same id and type under a different subject.
		List<NlcResource> resources = getNlcResources(resourceType, subject);
		if(resources!=null&&resources.size()>0){
			for(NlcResource resource : resources){
				delete(TABLE_NAME_RESOURCE, "id = ? and resourceType = ?", ""+resource.id, resource.resourceType);
				removeResourceCache(resource);
			}
		}
	}
	
	/**
	 * 删除顶部推荐及其缓存
	 * @param resourceType
	 * @throws Exception
	 */
	public void deleteNlcResourceTop(String resourceType) throws Exception{
		// Same pattern as deleteNlcResource, applied to the top-recommendation table and selected
		// by resourceType only.
		List<NlcResource> resources = getNlcTopResources(resourceType);
		if(resources!=null&&resources.size()>0){
			for(NlcResource resource : resources){
				delete(TABLE_NAME_RESOURCE_TOP, "id = ? and resourceType = ?", ""+resource.id, resource.resourceType);
				removeResourceCache(resource);
			}
		}
	}
	
	/**
	 * 删除推荐记录及其缓存
	 * @param resourceType
	 * @throws Exception
	 */
	public void deleteNlcResourceRecommend(String resourceType) throws Exception{
		// Same pattern as deleteNlcResource, applied to the recommendation table and selected by
		// resourceType only.
		List<NlcResource> resources = getNlcRecommendResources(resourceType);
		if(resources!=null&&resources.size()>0){
			for(NlcResource resource : resources){
				delete(TABLE_NAME_RESOURCE_RECOMMEND, "id = ? and resourceType = ?", ""+resource.id, resource.resourceType);
				removeResourceCache(resource);
			}
		}
	}
    
    /**
     * NlcResoruce,Model delete
     * @param table
     * @param whereClause
     * @param whereArgs
     * @throws Exception
     */
    public void deleteResource(String table,String whereClause, String... whereArgs) throws Exception{
    	
    	// Same locking and transaction handling as delete: a failure rolls back and propagates to
    	// the caller.
    	synchronized (_writeLock) {
			SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.delete(table, whereClause, whereArgs);
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				throw ex;
			} finally {
				db.endTransaction();
			}
		}
    }
    
    
    
    
    /**
     * 删除数据库的Model
     * @param item
     * @throws Exception
     */
    public void deleteFromDb(Model item) throws Exception{
    	// A null item, or one with a null id, is ignored; otherwise the row is matched by id alone
    	// in the table the model names.
    	if(item==null||item.id==null){
			return ;
		}
		delete(item.getTableName(), "id = ? ",  ""+item.id);
    }
    
    /**
     * 批量删除数据库Model
     * @param items
     * @throws Exception
     */
    public void deleteFromDb(List items) throws Exception{
    	if(items==null||items.size()==0){
			return ;
		}
		// Elements that are not Models are skipped. Each deletion commits separately, so an
		// exception midway keeps the rows already deleted.
		for(Object item:items){
			if(item instanceof Model){
				deleteFromDb((Model)item);
			}
			
		}
    }
    
	/**
	 * 删除
	 * @param table
	 * @param whereClause
	 * @param whereArgs
	 * @throws Exception
	 */
	public void delete(String table,String whereClause, String... whereArgs) throws Exception{
		synchronized (_writeLock) {
			SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.delete(table, whereClause, whereArgs);
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				// Rethrowing skips setTransactionSuccessful, so endTransaction rolls the delete
				// back before the exception reaches the caller.
				throw ex;
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
     * 缓存热点
     * @param modelName
     * @param subjects
	 * @throws Exception 
     */
    public void saveOrUpdateSubject(String modelName , List<Subject> subjects) throws Exception{
    	// Replaces the whole subject list for modelName in one transaction by deleting the old
    	// rows and then inserting each subject. If any insert fails or subjects is null, the
    	// rollback keeps the previous list.
    	synchronized (_writeLock) {
			SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.delete(TABLE_NAME_SUBJECT, "modelName = ?", new String[]{modelName});
				for(Subject s : subjects){
					// Sets the key on the caller's own objects before they are turned into column
					// values.
					s.modelName = modelName;
					ContentValues cv = s.getContentValues();
					db.insertOrThrow(TABLE_NAME_SUBJECT, null, cv);
				}
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				throw ex;
			} finally {
				db.endTransaction();
			}
		}
    }
      
    /**
     * 清除缓存
     * @param nlc
     */
    private void removeResourceCache(NlcResource nlc){
    	try {
			// The descriptor cache key is built from the base address, resourceType and id; for
			// example, type book and id 12 give base/book/12.opf. The three image keys follow. An
			// IOException stops the remaining removals and is only printed.
			CacheUtil.getCacheUtil().remove(String.format(Constants.websiteUrl+"/"+nlc.resourceType+"/%s.opf", nlc.id));
			CacheUtil.getCacheUtil().remove(nlc.coverImage);
			CacheUtil.getCacheUtil().remove(nlc.top_img);
			CacheUtil.getCacheUtil().remove(nlc.thumbImage);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * 缓存数据，Model
	 * @param table
	 * @param items
     * @param <T>
	 * @throws Exception
	 */
	public <T extends Model> void saveOrUpdate(String table, List<T> items) throws Exception {
		// Upserts every item in one transaction, so a failure rolls back the whole batch. An item
		// with a positive id is updated in place, matched by id and resourceType for NlcResource
		// rows and by id alone otherwise. An item with a null or non-positive id, or whose update
		// touched no row, is inserted.
		synchronized (_writeLock) {
			SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				for (T item : items) {
					ContentValues cv = item.getContentValues();
					//如果存在，则覆盖
					if(item.id!=null&&item.id>0){
						if(item instanceof NlcResource){
							NlcResource nlc = (NlcResource)item;
							// Cached files are evicted before the update, and this is not undone
							// if the transaction later rolls back.
							removeResourceCache(nlc);
							int updateCount = db.update(table, cv, "id = ? and resourceType = ?", new String[]{String.valueOf(item.id),String.valueOf(((NlcResource) item).resourceType)});
							// For example, if id 7 is already stored, updateCount is 1 and the
							// item is done. If id 7 is absent, updateCount is 0 and the item falls
							// through to the insert below.
							if(updateCount>0){
								continue;
							}else{
								db.delete(table, "id = ? and resourceType = ?", new String[]{String.valueOf(item.id),String.valueOf(((NlcResource) item).resourceType)});
							}
						}else{
							int updateCount = db.update(table, cv, "id = ?", new String[]{String.valueOf(item.id)});
							if(updateCount>0){
								continue;
							}else{
								db.delete(table, "id = ?", new String[]{String.valueOf(item.id)});
							}
						}
					}
					// insertOrThrow raises on a failed insert instead of returning -1, which
					// aborts and rolls back the batch.
					db.insertOrThrow(table, null, cv);

				}
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				throw ex;
			} finally {
				db.endTransaction();
			}
		}
	}
    
    /**
     * 配置
     * @param name
     * @return
     */
    public Config getConfig(String name){
    	Config result;
    	// Checks the in-memory map first and then the CONFIG table. A config loaded from the table
    	// is not added to the map, and a missing name yields a new Config with that name and a
    	// null value rather than null.
    	if(this.configs.containsKey(name)){
    		result = this.configs.get(name);
    	}else{
    		List<Config> items = getItems(Config.class, TABLE_NAME_CONFIG, "name = ?" , new String[]{name}, null);
    		if(items==null||items.size()==0){
    			result = new Config();
    			result.name = name;
    			result.value = null;
    		}else{
    			result = items.get(0);
    		}
    	}
    	return result;
    }
    
    /**
     * 修改配置
     * @param config
     * @throws Exception
     */
    public void saveConfig(Config config) throws Exception{
    	// Deleting by name first leaves at most one CONFIG row per name. The delete and the insert
    	// commit in separate transactions, so if saveOrUpdate throws, the old row is already gone
    	// and the map keeps its previous entry.
    	this.delete(LocalStore.TABLE_NAME_CONFIG,"name = ? ", config.name);
    	List<Config> configs = new ArrayList<Config>();
    	configs.add(config);
    	this.saveOrUpdate(LocalStore.TABLE_NAME_CONFIG, configs);
		this.configs.put(config.name, config);
    }
    
    /**
     * 修改书签
     * @param bookmark
     * @throws Exception
     */
    public void saveBookMark(BookMark bookmark) throws Exception{
    	// A null bookmark is ignored. A bookmark with a positive id updates its existing row;
    	// otherwise it is inserted.
    	if(bookmark!=null){
	    	List<BookMark> bookMark = new ArrayList<BookMark>();
	    	bookMark.add(bookmark);
	    	this.saveOrUpdate(LocalStore.TABLE_NAME_BOOKMARK, bookMark);
    	}
    }
    
    /**
     * 获取热点
     * @param modelName
     * @return
     */
	public List<Subject> getSubjects(String modelName) {
		// Ordered by the stored sort column, lowest first.
		return getItems(Subject.class, TABLE_NAME_SUBJECT, "modelName = ?", new String[]{modelName}, "sort asc");
	}
	
	 /**
     * 获取阅读配置
     * @param id
     * @return
     */
	public BookReadConfig getBookReadConfig(long id){
		// Returns the first row by ascending id, or null when no row matches or the query fails.
		List<BookReadConfig> bookReadConfig = getItems(BookReadConfig.class, TABLE_NAME_READCONFIG, "id = ?", new String[]{""+id},"id asc");
		if(bookReadConfig!=null&&bookReadConfig.size()>0){
			return bookReadConfig.get(0);
		}
		return null;
	}
	
	/**
	 * 获取书签
	 * @param book_id
	 * @return
	 */
	public List<BookMark> getBookMark(String book_id) {
		// A null book_id yields null rather than an empty list; otherwise bookmarks come highest
		// id first, which with the autoincrement key means the most recently inserted first.
		if(book_id == null)
		{
			return null;
		}
		return getItems(BookMark.class, TABLE_NAME_BOOKMARK, "book_id = ?", new String[]{book_id}, "id desc");
	}
	
    /**
     * 获取推荐记录
     * @param <T>
     * @param resourceType
     * @return
     */
	public <T extends Model> List<T> getNlcRecommendResources(String resourceType) {
		// Rows are built as NlcResource whatever T the caller picks, and because the cast in
		// getItems is unchecked, a mismatched T fails only where an element is used.
		return getItems(NlcResource.class, TABLE_NAME_RESOURCE_RECOMMEND, "resourceType = ?", new String[]{resourceType}, "id DESC");
	}
	
	
	/**
     * 顶部推荐图片
     * @param <T>
     * @param resourceType
     * @return
     */
	public <T extends Model> List<T> getNlcTopResources(String resourceType) {
		return getItems(NlcResource.class, TABLE_NAME_RESOURCE_TOP, "resourceType = ?", new String[]{ resourceType}, "id DESC");
	}
	
    /**
     * 获取热点列表
     * @param <T>
     * @param resourceType
     * @param subject
     * @return
     */
	public <T extends Model> List<T> getNlcResources(String resourceType, String subject) {
		return getItems(NlcResource.class, TABLE_NAME_RESOURCE, "resourceType = ? and subject = ?", new String[]{ resourceType, subject}, "id DESC");
	}
	
	
	/**
	 * NlcResource,Model获取
	 * @param clazz
	 * @param table
	 * @param where
	 * @param args
	 * @param order
	 * @return
	 */
	public <T extends Model> List<T> getItems(Class<? extends Model> clazz,String table, String where, String[] args,
			String order) {
		// Returns an empty list when nothing matches. Each row becomes an object through a public
		// constructor of clazz that takes a Cursor, so that class must declare one matching the
		// table's column order.
		List<T> result = new ArrayList<T>();
		SQLiteDatabase db = this.mOpenHelper.getReadableDatabase();
		Cursor c = null;
		try {
			c = db.query(table, null, where, args, null, null,
					order);
			if (c.moveToFirst()) {
				for(int i=0;i<c.getCount();i++){
					Model m = clazz.getConstructor(Cursor.class).newInstance(c);
					result.add((T)m);
					c.moveToNext();
				}
			}
		} catch (Exception ex) {
			// On any failure, the helper is closed and replaced so later calls reopen the
			// database, and the rows built before the failure are returned; finally still closes
			// the cursor.
			Log.e("LocalItem error:", ex.getMessage(), ex);
			// Under the write lock, so no writer's database is closed under it.
			synchronized (_writeLock) {
				try {
					this.mOpenHelper.close();
				} catch (Exception ex1) {

				}
				this.mOpenHelper = new DatabaseHelper(MRApplication.application);
			}
			return result;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}
	
	public void close() {
		// Errors from closing are only logged.
		try {
			this.mOpenHelper.close();
		} catch (Exception ex) {
			Log.e("LocalItem  close error:", ex.getMessage(), ex);
		}
	}
	
}
