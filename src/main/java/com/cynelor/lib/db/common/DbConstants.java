/*
 * Holds the SQLite database location and, for each table, its column names, a column list and
 * DROP/CREATE statements built from shared SQL fragments when the class initializes. Each nested
 * class builds its CREATE_TABLE from startCreateTableStatement, one fragment per column and
 * endCreateTableStatement, so queries and schema use the same column constants. Table names are
 * public so DAOs can use them in hand-written SQL.
 */
package com.cynelor.lib.db.common;

import com.cynelor.lib.common.CyneLorConstants;

/**
 * Database constants
 */
public class DbConstants {
  /******************************
   * SQLite
   ******************************/
  public static String DB_NAME = "cynelor"; // the name of our database
  public static String DB_PATH = CyneLorConstants.SDCARD_APP_PATH + "/database/";
  /**
   * Computed once when the class initializes; because DB_NAME and DB_PATH are not final, assigning
   * them later leaves this value unchanged.
   */
  public static String DB_FULLPATH = DB_PATH + DB_NAME;
  public static int DB_VERSION = 10; // the version of our database 
  /**
   * The table name is appended directly, e.g. "DROP TABLE IF EXISTS Groups", and IF EXISTS lets
   * the drop succeed even when the table was never created.
   */
  private static final String DB_DROP_TABLE = "DROP TABLE IF EXISTS ";
  /**
   * Type and constraint fragments start with a space so they can follow a column name or another
   * fragment, e.g. "latitude" + " real" + " NOT NULL".
   */
  private static final String DB_TYPE_INTEGER = " integer";
  private static final String DB_TYPE_TEXT = " text";
  private static final String DB_TYPE_REAL = " real";
  private static final String DB_TYPE_DATE = " date";
  private static final String DB_PRIMARY_KEY = " PRIMARY KEY";
  private static final String DB_AUTOINCREMENT = " AUTOINCREMENT";
  private static final String DB_NOT_NULL = " NOT NULL";
  private static final String DB_UNIQUE = " UNIQUE";
  /**
   * Has no space, so columns join as "a integer,b text"; each table's last column leaves it out so
   * no comma comes before the closing parenthesis.
   */
  private static final String DB_COLUMNS_SEPARATOR = ",";
  
  /**
   * PlacesDAO and POIDAO also put these names directly into their raw SQL, so renaming a table
   * here changes those queries too.
   */
  public static final String TABLE_GROUPS = "Groups";
  public static final String TABLE_PLACES = "Places";
  public static final String TABLE_POI = "POI";
  public static final String TABLE_SYNC = "Sync";

  /**
   * Returns only the opening "CREATE TABLE name ("; callers must append at least one column and
   * then endCreateTableStatement to get complete SQL.
   */
  private static String startCreateTableStatement(String tableName) {
    StringBuilder sb = new StringBuilder();
    sb.append("CREATE").append(" TABLE ").append(tableName).append(" (");
    
    return sb.toString();
  }

  private static String endCreateTableStatement() {
    StringBuilder sb = new StringBuilder();
    sb.append(");");
    return sb.toString();
  }
  
  /**
   * Groups table own structure queries
   *
   */
  public static class Group {
    public static final String ID = "ID";
    public static final String PLACE_ID = "place_id";
    public static final String GROUP_ID = "group_id";
    public static final String ACTIVE = "active";
    
    /**
     * Lists the columns in the same order as CREATE_TABLE.
     */
    public static final String[] ALL_COLUMNS = new String[] {ID, GROUP_ID, PLACE_ID, ACTIVE};
    public static final String DROP_TABLE = DB_DROP_TABLE + TABLE_GROUPS;

    /**
     * Builds "CREATE TABLE Groups (ID integer PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,group_id
     * integer NOT NULL,place_id integer NOT NULL,active integer);", where active is the only
     * nullable column.
     */
    public static final String CREATE_TABLE =
        startCreateTableStatement(TABLE_GROUPS)
          .concat(ID + DB_TYPE_INTEGER + DB_PRIMARY_KEY + DB_AUTOINCREMENT + DB_NOT_NULL + DB_UNIQUE + DB_COLUMNS_SEPARATOR)
          .concat(GROUP_ID + DB_TYPE_INTEGER + DB_NOT_NULL + DB_COLUMNS_SEPARATOR)
          .concat(PLACE_ID + DB_TYPE_INTEGER + DB_NOT_NULL + DB_COLUMNS_SEPARATOR)
          .concat(ACTIVE + DB_TYPE_INTEGER)
          .concat(endCreateTableStatement())
          .toString();
  }
  
  /**
   * Places table own structure queries
   *
   */
  public static class Place {
    public static final String ID = "ID";
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String DESCRIPTION = "description";
    public static final String IMAGE = "image";
    public static final String WORKINGTIME = "workingtime";
    public static final String ADDRESS = "address";
    public static final String TELEPHONE = "telephone";
    public static final String EMAIL = "email";
    public static final String WEB = "web";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String PRICE_RATE = "price_rate";
    public static final String ACTIVE = "active";
    
    /**
     * Uses the same column order as CREATE_TABLE below, with type last.
     */
    public static final String[] ALL_COLUMNS = new String[] {ID, NAME, DESCRIPTION
      , IMAGE, WORKINGTIME, ADDRESS, TELEPHONE, EMAIL, WEB, LATITUDE, LONGITUDE, PRICE_RATE
      , ACTIVE, TYPE};
    public static final String DROP_TABLE = DB_DROP_TABLE + TABLE_PLACES;

    /**
     * Only workingtime, address, telephone, email and web may be null; SQLite rejects an insert
     * that leaves out any other column, such as image or price_rate.
     */
    public static final String CREATE_TABLE =
        startCreateTableStatement(TABLE_PLACES)
           .concat(ID + DB_TYPE_INTEGER + DB_PRIMARY_KEY + DB_AUTOINCREMENT + DB_NOT_NULL + DB_UNIQUE + DB_COLUMNS_SEPARATOR)
           .concat(NAME + DB_TYPE_TEXT + DB_NOT_NULL + DB_COLUMNS_SEPARATOR)
           .concat(DESCRIPTION + DB_TYPE_TEXT + DB_NOT_NULL + DB_COLUMNS_SEPARATOR)
           .concat(IMAGE + DB_TYPE_TEXT + DB_NOT_NULL + DB_COLUMNS_SEPARATOR)
           .concat(WORKINGTIME + DB_TYPE_TEXT + DB_COLUMNS_SEPARATOR)
           .concat(ADDRESS + DB_TYPE_TEXT + DB_COLUMNS_SEPARATOR)
           .concat(TELEPHONE + DB_TYPE_TEXT + DB_COLUMNS_SEPARATOR)
           .concat(EMAIL + DB_TYPE_TEXT + DB_COLUMNS_SEPARATOR)
           .concat(WEB + DB_TYPE_TEXT + DB_COLUMNS_SEPARATOR)
           .concat(LATITUDE + DB_TYPE_REAL + DB_NOT_NULL + DB_COLUMNS_SEPARATOR)
           .concat(LONGITUDE + DB_TYPE_REAL + DB_NOT_NULL + DB_COLUMNS_SEPARATOR)
           .concat(PRICE_RATE + DB_TYPE_TEXT + DB_NOT_NULL + DB_COLUMNS_SEPARATOR)
           .concat(ACTIVE + DB_TYPE_INTEGER + DB_NOT_NULL + DB_COLUMNS_SEPARATOR)
           .concat(TYPE + DB_TYPE_INTEGER + DB_NOT_NULL)
           .concat(endCreateTableStatement())
           .toString();
  }

  /**
   * POI table own structure queries
   *
   */
  public static class POI {
    public static final String ID = "ID";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String TYPE = "type";
    
    /**
     * POIDAO.getPoisByType(int) passes this as its projection, so its cursor holds exactly these
     * six columns in this order.
     */
    public static final String[] ALL_COLUMNS = new String[] {ID, NAME, DESCRIPTION, LATITUDE, LONGITUDE, TYPE};
    public static final String DROP_TABLE = DB_DROP_TABLE + TABLE_POI;

    public static final String CREATE_TABLE =
      startCreateTableStatement(TABLE_POI)
          .concat(ID + DB_TYPE_INTEGER + DB_PRIMARY_KEY + DB_AUTOINCREMENT + DB_NOT_NULL + DB_UNIQUE + DB_COLUMNS_SEPARATOR)
          .concat(NAME + DB_TYPE_TEXT + DB_NOT_NULL + DB_COLUMNS_SEPARATOR)
          .concat(DESCRIPTION + DB_TYPE_TEXT + DB_NOT_NULL + DB_COLUMNS_SEPARATOR)
          .concat(LATITUDE + DB_TYPE_REAL + DB_NOT_NULL + DB_COLUMNS_SEPARATOR)
          .concat(LONGITUDE + DB_TYPE_REAL + DB_NOT_NULL + DB_COLUMNS_SEPARATOR)
          .concat(TYPE + DB_TYPE_INTEGER + DB_NOT_NULL)
          .concat(endCreateTableStatement())
          .toString();
  }

  /**
   * Synchronization table own structure queries
   *
   */
  public static class Sync {
    public static final String LAST_SYNC = "last_sync";
    
    public static final String[] ALL_COLUMNS = new String[] {LAST_SYNC};
    public static final String DROP_TABLE = DB_DROP_TABLE + TABLE_SYNC;

    /**
     * Yields "CREATE TABLE Sync (last_sync date NOT NULL);". The table has no ID column, and
     * SyncDAO finds the newest row by sorting on last_sync.
     */
    public static final String CREATE_TABLE =
      startCreateTableStatement(TABLE_SYNC)
          .concat(LAST_SYNC + DB_TYPE_DATE + DB_NOT_NULL)
          .concat(endCreateTableStatement())
          .toString();
  }

}
