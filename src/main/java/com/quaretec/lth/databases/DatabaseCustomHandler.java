/*
 * Read-only lookups against the SQLite file named by DATABASE_NAME, covering states, cities, a
 * parallel FADCities table and city areas. Results come back as CityDTO, StateDTO and AreaDTO
 * objects, or as single strings and ids. Callers share one helper through getInstance. Each query
 * method opens a readable database, runs raw SQL, walks the cursor from the first row to the last,
 * and closes the cursor and the database in a finally block. Errors raised by a query are logged
 * rather than rethrown, so the caller gets whatever was collected: often an empty list, an empty
 * string or zero.
 */
package com.quaretec.lth.databases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import java.util.ArrayList;

public class DatabaseCustomHandler extends SQLiteOpenHelper {
    /**
     * Overwritten on every getInstance call, so it holds the context of the most recent caller,
     * not necessarily the one used to build the helper.
     */
    public Context context;
    /**
     * Passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade the next time an
     * existing file is opened.
     */
    public static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "happcities.db";

    private static final String TAG = "DatabaseCustomHandler";
    /**
     * Shared instance created lazily by getInstance; it stays null until the first call.
     */
    public static DatabaseCustomHandler dbhandler;

    /**
     * Builds the shared helper with the given context on the first call. Later calls reuse that
     * instance and only replace the public context field.
     */
    public static DatabaseCustomHandler getInstance(Context ctx) {
        if (dbhandler == null) {
            dbhandler = new DatabaseCustomHandler(ctx);
        }
        dbhandler.context = ctx;
        return dbhandler;
    }

    public DatabaseCustomHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Deletes the database file through the context. Returns true only when the platform reports
     * that the file was removed; a missing file or any caught exception gives false.
     */
    public static boolean deleteDataBase(Context context) {
        boolean result = false;
        try {

            result = context.deleteDatabase(DATABASE_NAME);

        } catch (Exception excp) {

        }

        if (result) {

            return true;
        } else {

            return false;
        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


    }

    /**
     * Lists rows of the cities table whose isTopCity text matches 'true', sorted by cityName.
     * SQLite's LIKE ignores ASCII case, so 'TRUE' or 'True' also match.
     */
    public ArrayList<CityDTO> getTopCity() {

        ArrayList<CityDTO> itemList = new ArrayList<CityDTO>();
        SQLiteDatabase dbSql = null;
        Cursor c = null;
        try {

            dbSql = this.getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            String selectQuery = "select * from " + "cities " + "where isTopCity LIKE 'true' " + " order by cityName";
            String sqlTables = "Item";
            qb.setTables(sqlTables);

            c = dbSql.rawQuery(selectQuery, null);

            if (c != null && c.moveToFirst()) {
                do {
                    // Columns are read by position, so select * must return cityID, stateID,
                    // cityName and isTopCity as its first four columns. Boolean.parseBoolean gives
                    // true only for "true" in any case, and false for null or any other text.
                    CityDTO item = new CityDTO();
                    item.setCityID(c.getString(0));
                    item.setStateID(c.getString(1));
                    item.setCityName(c.getString(2));
                    item.setTopCity(Boolean.parseBoolean(c.getString(3)));
                    itemList.add(item);

                } while (c.moveToNext());
            }


        } catch (Exception e) {
            Log.e("", "" + e);
        } finally {
            if (c != null) {
                c.close();
            }
            // Runs after the cursor is closed, whether the query succeeded or threw.
            dbSql.close();
        }
        return itemList;
    }

    /**
     * Same as getTopCity but over FADCities. The return inside finally hands back the rows
     * collected so far even when the query threw, which is why the finally warning is suppressed.
     */
    @SuppressWarnings("finally")
    public ArrayList<CityDTO> getFADTopCity() {

        ArrayList<CityDTO> itemList = new ArrayList<CityDTO>();
        SQLiteDatabase dbSql = null;
        Cursor c = null;
        try {

            dbSql = this.getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            String selectQuery = "select * from " + "FADCities " + "where isTopCity LIKE 'true' " + " order by cityName";
            String sqlTables = "Item";
            qb.setTables(sqlTables);

            c = dbSql.rawQuery(selectQuery, null);

            if (c != null && c.moveToFirst()) {
                do {
                    CityDTO item = new CityDTO();
                    item.setCityID(c.getString(0));
                    item.setStateID(c.getString(1));
                    item.setCityName(c.getString(2));
                    item.setTopCity(Boolean.parseBoolean(c.getString(3)));
                    itemList.add(item);

                } while (c.moveToNext());
            }

        } catch (Exception e) {
            Log.e("", "" + e);
        } finally {
            if (c != null) {
                c.close();
            }
            dbSql.close();
            return itemList;
        }

    }

    /**
     * Returns every Cities row ordered by name, with no top-city filter; an empty table gives an
     * empty list.
     */
    @SuppressWarnings("finally")
    public ArrayList<CityDTO> getCitiesList() {

        ArrayList<CityDTO> itemList = new ArrayList<CityDTO>();
        SQLiteDatabase dbSql = null;
        Cursor c = null;
        try {
            dbSql = this.getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            String selectQuery = "select * from " + "Cities" + " order by cityName";
            String sqlTables = "Cities";
            qb.setTables(sqlTables);

            c = dbSql.rawQuery(selectQuery, null);

            if (c != null && c.moveToFirst()) {
                do {
                    CityDTO item = new CityDTO();
                    item.setCityID(c.getString(0));
                    item.setStateID(c.getString(1));
                    item.setCityName(c.getString(2));
                    item.setTopCity(Boolean.parseBoolean(c.getString(3)));
                    itemList.add(item);

                } while (c.moveToNext());
            }

        } catch (Exception e) {
            Log.e("", "" + e);
        } finally {
            if (c != null) {
                c.close();
            }
            dbSql.close();
            return itemList;
        }

    }

    /**
     * FADCities counterpart of getCitiesList, mapping the same four leading columns in the same
     * way.
     */
    @SuppressWarnings("finally")
    public ArrayList<CityDTO> getFADCitiesList() {

        ArrayList<CityDTO> itemList = new ArrayList<CityDTO>();
        SQLiteDatabase dbSql = null;
        Cursor c = null;
        try {
            dbSql = this.getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            String selectQuery = "select * from " + "FADCities" + " order by cityName";
            String sqlTables = "Cities";
            qb.setTables(sqlTables);

            c = dbSql.rawQuery(selectQuery, null);

            if (c != null && c.moveToFirst()) {
                do {
                    CityDTO item = new CityDTO();
                    item.setCityID(c.getString(0));
                    item.setStateID(c.getString(1));
                    item.setCityName(c.getString(2));
                    item.setTopCity(Boolean.parseBoolean(c.getString(3)));
                    itemList.add(item);

                } while (c.moveToNext());
            }

        } catch (Exception e) {
            Log.e("", "" + e);
        } finally {
            if (c != null) {
                c.close();
            }
            dbSql.close();
            return itemList;
        }

    }

    /**
     * Looks up a city id as text, trying FADCities first and Cities only when that finds nothing.
     * With duplicate names the last matching row wins. Returns "" when neither table has the exact
     * name.
     */
    public String getCityIdByName(String cityname) {

        SQLiteDatabase dbSql = null;
        String cityId = "";
        Cursor c = null;
        try {
            dbSql = this.getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            String selectQuery = "select * from " + "FADCities" + " where cityName=?";
            String sqlTables = "FADCities";
            qb.setTables(sqlTables);
            c = dbSql.rawQuery(selectQuery, new String[]{cityname});
            if (c != null && c.moveToFirst()) {
                do {
                    cityId = c.getString(0);
                } while (c.moveToNext());
            }

            // fall back to the regular city table when the FAD table has no match
            if (cityId != null && cityId.length() > 0) {
                return cityId;
            } else {
                selectQuery = "select * from " + "Cities" + " where cityName=?";
                sqlTables = "Cities";
                qb.setTables(sqlTables);
                // The first cursor is closed before the variable is reassigned, because the
                // finally block only closes whichever cursor c holds last.
                if (c != null) {
                    c.close();
                }
                c = dbSql.rawQuery(selectQuery, new String[]{cityname});
                if (c != null && c.moveToFirst()) {
                    do {
                        cityId = c.getString(0);
                    } while (c.moveToNext());
                }
                return cityId;
            }

        } catch (Exception e) {
            Log.e("DB HANDLER", "" + e);
        } finally {
            if (c != null) {
                c.close();
            }
            dbSql.close();
            // This return in finally overrides the returns inside the try block. All of them carry
            // the same cityId, so the result is unchanged, and a caught exception still yields the
            // value found so far.
            return cityId;
        }

    }

    /**
     * Lists distinct areas of every city whose name contains the given text, sorted by area name.
     * The pattern '%' || ? || '%' makes a substring match, so "Pune" also matches a city named
     * "Pune Cantonment". DISTINCT collapses rows that repeat all four selected columns.
     */
    @SuppressWarnings("finally")
    public ArrayList<AreaDTO> getAreaListFromCity(String city) {

        ArrayList<AreaDTO> itemList = new ArrayList<AreaDTO>();
        SQLiteDatabase dbSql = null;
        Cursor c = null;
        try {

            dbSql = this.getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            String selectQuery = "select DISTINCT [areaName],[lat],[long],[pincode] from [Areas] inner join [Cities] on [Cities].[cityID] =  [Areas].[cityID]" +
                    "\twhere [Cities].[cityName] like '%' || ? || '%' " + " order by areaName";
            String sqlTables = "Areas";
            qb.setTables(sqlTables);

            c = dbSql.rawQuery(selectQuery, new String[]{city});

            if (c != null && c.moveToFirst()) {
                do {
                    AreaDTO areadto = new AreaDTO();
                    // trim() throws on a null column value. The catch then logs it, and the
                    // returned list keeps only the areas read before that row.
                    areadto.setAreaName(c.getString(0).trim());
                    areadto.setLattitude(c.getString(1).trim());
                    areadto.setLongitude(c.getString(2).trim());
                    areadto.setPinCode(c.getInt(3));
                    itemList.add(areadto);
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            Log.e("", "" + e);
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            dbSql.close();

            return itemList;

        }

    }

    /**
     * Returns every area paired with its city name, ordered by city. Unlike getAreaListFromCity,
     * area names here are lowercased as well as trimmed, so callers comparing names should
     * lowercase their own input.
     */
    @SuppressWarnings("finally")
    public ArrayList<AreaDTO> getAreaCityList() {

        ArrayList<AreaDTO> itemList = new ArrayList<AreaDTO>();
        SQLiteDatabase dbSql = null;
        Cursor c = null;
        try {

            dbSql = this.getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            String selectQuery = "select DISTINCT [areaName],[lat],[long],[cityName],[pincode] from [Areas] inner join [Cities] on [Cities].[cityID] =  [Areas].[cityID] order by cityName";
            String sqlTables = "Areas";
            qb.setTables(sqlTables);

            c = dbSql.rawQuery(selectQuery, null);

            if (c != null && c.moveToFirst()) {
                do {
                    AreaDTO areadto = new AreaDTO();
                    areadto.setAreaName(c.getString(0).toLowerCase().trim());
                    areadto.setLattitude(c.getString(1).trim());
                    areadto.setLongitude(c.getString(2).trim());
                    areadto.setCityName(c.getString(3).trim());
                    areadto.setPinCode(c.getInt(4));
                    itemList.add(areadto);
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            Log.e("", "" + e);
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            dbSql.close();

            return itemList;

        }

    }

    /**
     * Finds one area inside one city, comparing both names case-insensitively for an exact match.
     * Returns the area's coordinates and pincode as one string.
     */
    public String getLatLongFromArea(String area, String citynName) {
        Log.i("Database Custom Handler", "Area:: " + area);
        String latlong = "";
        SQLiteDatabase dbSql = null;
        Cursor c = null;
        try {

            dbSql = this.getReadableDatabase();

            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            String selectQuery = "select  distinct a.areaName, a.lat, a.long, a.pincode from Areas a  "
                    + "join Cities c  on c.cityID=a.cityID  "
                    + "where lower (c.cityName)= lower (?) and   lower (a.areaName) = lower (?)";

            Log.d("selectQuery", "selectQuery :" + selectQuery);

            String sqlTables = "Areas";
            qb.setTables(sqlTables);

            // Arguments follow placeholder order: the city name binds the first ?, the area name
            // the second.
            c = dbSql.rawQuery(selectQuery, new String[]{citynName, area});

            // result format: "lat,long,pincode", the form the callers split on ","
            if (c != null && c.moveToFirst()) {
                do {
                    // For lat " 18.52", long "73.85 " and pincode 411001 this yields
                    // "18.52,73.85,411001". If several rows match, the last one read is kept.
                    // The result stays "" when nothing matches.
                    latlong = c.getString(1).trim() + "," + c.getString(2).trim() + "," + c.getInt(3);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Log.e("", "" + e);
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            dbSql.close();

        }
        // Returned after the finally block, so an exception during the query still yields the
        // value set so far, usually "".
        return latlong;

    }

    /**
     * Lists all states ordered by name, reading stateID from column 0 and stateName from column 1.
     */
    @SuppressWarnings("finally")
    public ArrayList<StateDTO> getStatesList() {

        ArrayList<StateDTO> itemList = new ArrayList<StateDTO>();
        SQLiteDatabase dbSql = null;
        Cursor c = null;
        try {

            dbSql = this.getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            String selectQuery = "select * from States "
                    + "order by stateName";
            String sqlTables = "States";
            qb.setTables(sqlTables);

            c = dbSql.rawQuery(selectQuery, null);

            if (c != null && c.moveToFirst()) {
                do {
                    StateDTO item = new StateDTO();
                    item.setStateID(c.getString(0));
                    item.setStateName(c.getString(1));
                    itemList.add(item);

                } while (c.moveToNext());
            }

        } catch (Exception e) {
            Log.e("", "" + e);
        } finally {
            if (c != null) {
                c.close();
            }
            dbSql.close();
            return itemList;
        }

    }

    /**
     * Returns the cities of the state with exactly this name. In select * over "Cities c, States
     * s", SQLite puts the Cities columns first, so positions 0 to 3 still map to the city fields.
     */
    @SuppressWarnings("finally")
    public ArrayList<CityDTO> getCitiesListByState(String stateName) {

        ArrayList<CityDTO> itemList = new ArrayList<CityDTO>();
        SQLiteDatabase dbSql = null;
        Cursor c = null;
        try {
            dbSql = this.getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            String selectQuery = "select * from " + "Cities c, States s where s.stateID=c.stateID and s.stateName=?" + " order by c.cityName";
            String sqlTables = "Cities";
            qb.setTables(sqlTables);

            c = dbSql.rawQuery(selectQuery, new String[]{stateName});

            if (c != null && c.moveToFirst()) {
                do {
                    CityDTO item = new CityDTO();
                    item.setCityID(c.getString(0));
                    item.setStateID(c.getString(1));
                    item.setCityName(c.getString(2));
                    item.setTopCity(Boolean.parseBoolean(c.getString(3)));
                    itemList.add(item);

                } while (c.moveToNext());
            }

        } catch (Exception e) {
            Log.e("", "" + e);
        } finally {
            if (c != null) {
                c.close();
            }
            dbSql.close();
            return itemList;
        }

    }

    /**
     * Returns the trimmed name of the state that owns the given city, or "" when no city has that
     * exact name. With duplicate city names, the last row read wins.
     */
    @SuppressWarnings("finally")
    public String getStateNameByCity(String cityName) {

        String stateName = "";
        SQLiteDatabase dbSql = null;
        Cursor c = null;
        try {
            dbSql = this.getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            String selectQuery = "select s.stateName from States s,Cities c where c.cityName=? and c.stateID=s.stateID";

            String sqlTables = "States";
            qb.setTables(sqlTables);

            c = dbSql.rawQuery(selectQuery, new String[]{cityName});

            if (c != null && c.moveToFirst()) {
                do {
                    stateName = c.getString(0).trim();


                } while (c.moveToNext());
            }

        } catch (Exception e) {
            Log.e("", "" + e);
        } finally {
            if (c != null) {
                c.close();
            }
            dbSql.close();
            return stateName;
        }

    }

    /**
     * Numeric counterpart of getCityIdByName that searches only Cities. Returns 0 when the name is
     * absent, so callers can tell absence apart only if no city uses id 0.
     */
    @SuppressWarnings("finally")
    public int getCityIdByCityName(String cityName) {
        int cityId = 0;
        SQLiteDatabase dbSql = null;
        Cursor c = null;
        try {
            dbSql = this.getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            String selectQuery = "select c.cityID from Cities c where c.cityName=?";
            String sqlTables = "States";
            qb.setTables(sqlTables);

            c = dbSql.rawQuery(selectQuery, new String[]{cityName});

            if (c != null && c.moveToFirst()) {
                do {
                    cityId = c.getInt(0);

                } while (c.moveToNext());
            }

        } catch (Exception e) {
            Log.e("", "" + e);
        } finally {
            if (c != null) {
                c.close();
            }
            dbSql.close();
            return cityId;
        }

    }

}
