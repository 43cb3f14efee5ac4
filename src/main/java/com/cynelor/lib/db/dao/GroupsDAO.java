/*
 * Keeps one GroupsDAO in a static field, created on the first getInstance call, whose inherited
 * queries all go through a GroupModel.
 */
package com.cynelor.lib.db.dao;

import android.content.Context;

import com.cynelor.lib.db.model.GroupModel;

public class GroupsDAO extends AbstractDAO<GroupModel> {
  private static GroupsDAO instance = null;
  
  public static GroupsDAO getInstance(Context context) {
    if (instance == null) {
      instance = new GroupsDAO(context);
    }
    return instance;
  }
  private GroupsDAO(Context context) { super(context, new GroupModel()); }
}
