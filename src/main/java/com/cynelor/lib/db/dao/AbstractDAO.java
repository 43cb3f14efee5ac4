package com.cynelor.lib.db.dao;

import android.content.Context;
import android.database.Cursor;

import com.cynelor.lib.db.DbCyneLorHelper;
import com.cynelor.lib.db.model.AbstractModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract DAO implementation
 */
public abstract class AbstractDAO<T> {
  /**
   * All DAOs share one helper, built from the context the first DAO was created with, so that the
   * database is created once even when several threads open it at the same time.
   */
  private static DbCyneLorHelper sharedDbCyneLorHelper;
  private final DbCyneLorHelper dbCyneLorHelper;
  /**
   * A prototype instance used only for its table name, columns and cursor mapping, never as a
   * stored row.
   */
  private AbstractModel model;
  
  public AbstractDAO(Context context, AbstractModel model) {
    synchronized (AbstractDAO.class) {
      if (sharedDbCyneLorHelper == null) {
        sharedDbCyneLorHelper = new DbCyneLorHelper(context);
      }
      this.dbCyneLorHelper = sharedDbCyneLorHelper;
    }
    this.model = model;
  }
  
  public DbCyneLorHelper getDbHelper() {
    return dbCyneLorHelper;
  }
  
  public AbstractModel getModel() {
    return model;
  }
  
  /**
   * Insert object to DB.
   * @param entity object to be inserted to the DB
   * @return id of the inserted row
   */
  public long insert(AbstractModel entity) {
    // The SQLite insert returns -1 instead of throwing when the row cannot be written.
    return dbCyneLorHelper.getWritableDatabase().insert(entity.getTableName(), null, entity.getContentValues());
  }
  
  /**
   * Update object in DB. The method uses the {@link AbstractModel} type to identify the table
   * @param dto that holding all new information for object to update
   * @param key to search by
   * @param value to search by
   * @return true if updated successfully, or false
   */
  public boolean update(AbstractModel dto, String key, String value) {
    // Only the first argument is bound; key is pasted into the where clause, so it must be a
    // column name.
    return dbCyneLorHelper.getWritableDatabase().update(dto.getTableName(), dto.getContentValues(), key + "=?", new String[] {value}) > 0;
  }
  
  /**
   * Delete single row
   * @param key to find the row to delete
   * @param value that used to find specific row
   */
  public void delete(String key, String value) {
    String sQuery = key + "=?";
    // The table comes from this DAO's model, not from any entity passed in.
    dbCyneLorHelper.getWritableDatabase().delete(this.model.getTableName(), sQuery, new String[] {value});
  }

  /**
   * SELECT ALL
   * Return the whole table objects as a list
   * @return a list of objects
   */
  public List<T> getAll() {
    return getAll(this.model.getAllColumns());
  }

  /**
   * SELECT using custom columns
   * Return the whole table objects as a list
   * @return a list of objects
   */
  @SuppressWarnings("unchecked")
  public List<T> getAll(String[] dColumns) {
    // An empty table yields an empty list, never null.
    List<T> entities = new ArrayList<T>();

    Cursor cursor = dbCyneLorHelper
        .getReadableDatabase()
        .query(this.model.getTableName(), dColumns, null, null, null, null, null);

    // On an empty cursor moveToFirst leaves it after the last row, so the loop body never runs.
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      // Each row is built by the shared model prototype, and the result is cast to T without a
      // check.
      entities.add((T) model.initModelFromCursor(cursor));
      cursor.moveToNext();
    }

    cursor.close();
    return entities;
  }

  /**
   * SELECT a single object
   * Get single object for DB table row
   * @param key to find the row by
   * @param value to find the row by
   * @return object maps the table row
   */
  public T get(String key, String value) {
    return get(key, value, this.model.getAllColumns());
  }
  
  /**
   * SELECT a single object (columns also must be included)
   * Get single object for DB table row
   * @param key to find the row by
   * @param value to find the row by
   * @param columns to be included in the select statement
   * @return object maps the table row
   */
  @SuppressWarnings("unchecked")
  public T get(String key, String value, String[] columns) {
    T entity = null;

    Cursor cursor = dbCyneLorHelper
        .getReadableDatabase()
        .query(this.model.getTableName(), 
            columns,
            key + "=?", 
            new String[] {value}, null, null, null);
    
    // When no row matches, null is returned; with several matches only the first is used.
    if (cursor != null && cursor.getCount() > 0) {
      cursor.moveToFirst();
      entity = (T) model.initModelFromCursor(cursor);
    }
    cursor.close();
    return entity;    
  }
}
