package com.cynelor.lib.db.dao;

import android.content.Context;

/**
 * A Factory for all models that supported by the Belgrade Genie.
 */
public class DaoFactory {
    /**
     * Each getter returns the per-class singleton, so the context passed on the first call is the
     * one that is kept.
     */
    public static PlacesDAO getPlacesDAO(Context context) {
        return PlacesDAO.getInstance(context);
    }
    
    public static GroupsDAO getGroupsDAO(Context context) {
      return GroupsDAO.getInstance(context);
    }

    public static POIDAO getPOIDAO(Context context) {
      return POIDAO.getInstance(context);
    }

    public static SyncDAO getSyncDAO(Context context) {
      return SyncDAO.getInstance(context);
    }
}
