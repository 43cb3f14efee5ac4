/*
 * Checks the places and groups DAOs against a fresh database folder. A group must list only the
 * active places mapped to it, sorted by name. Updating a place and deleting a mapping must change
 * what the group lists.
 */
package com.cynelor.lib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.cynelor.lib.AppTestSupport;
import com.cynelor.lib.db.dao.DaoFactory;
import com.cynelor.lib.db.model.GroupModel;
import com.cynelor.lib.db.model.PlaceModel;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlacesDaoTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = AppTestSupport.freshApp();
		AppTestSupport.makeDatabaseFolder();
	}

	/**
	 * Builds a PlaceModel from a 14-field row. The id feeds the image path and the telephone, the
	 * thirteenth field is the active flag, and the last is the place type.
	 */
	static PlaceModel place(String id, String name, String active, int type) {
		return new PlaceModel(new String[] { id, name, "About " + name, "/places/" + id + ".jpg", "0-24", "Knez Mihailova 1",
				"+38111000" + id, "", "", "44.81", "20.46", "2", active, String.valueOf(type) });
	}

	/**
	 * A group row holds the mapping id, the group id, the place id and a fixed 1.
	 */
	static GroupModel mapping(String id, String group, String place) {
		return new GroupModel(new String[] { id, group, place, "1" });
	}

	@Test
	public void groupListsItsActivePlacesByNameAndUpdatesReplaceRows() {
		DaoFactory.getPlacesDAO(context).insert(place("2", "Zlatni bokal", "1", 1));
		DaoFactory.getPlacesDAO(context).insert(place("1", "Dva jelena", "1", 1));
		// Place 3 is mapped to group 211 but is inactive, and place 4 is active but mapped only to
		// 214. So 211 must list two places, ordered by name even though they were inserted the
		// other way round.
		DaoFactory.getPlacesDAO(context).insert(place("3", "Closed for good", "0", 1));
		DaoFactory.getPlacesDAO(context).insert(place("4", "Elsewhere", "1", 4));
		DaoFactory.getGroupsDAO(context).insert(mapping("1", "211", "1"));
		DaoFactory.getGroupsDAO(context).insert(mapping("2", "211", "2"));
		DaoFactory.getGroupsDAO(context).insert(mapping("3", "211", "3"));
		DaoFactory.getGroupsDAO(context).insert(mapping("4", "214", "4"));

		assertEquals(List.of("Dva jelena", "Zlatni bokal"), AppTestSupport.names(DaoFactory.getPlacesDAO(context).getPlacesGroup("211")));

		PlaceModel renamed = place("2", "Aaa bokal", "1", 1);
		// After place 2 is renamed and place 1's mapping is removed, group 211 lists only the
		// renamed place.
		DaoFactory.getPlacesDAO(context).update(renamed, "ID", "2");
		DaoFactory.getGroupsDAO(context).delete("place_id", "1");

		assertEquals(List.of("Aaa bokal"), AppTestSupport.names(DaoFactory.getPlacesDAO(context).getPlacesGroup("211")));
		PlaceModel read = DaoFactory.getPlacesDAO(context).get("ID", "2");
		// Reading back by ID gives the telephone built from the id (+38111000 plus 2) and the type
		// parsed to int. An unknown ID gives null.
		assertEquals("+381110002", read.getTelephone());
		assertEquals(1, read.getPlace_type());
		assertNull(DaoFactory.getPlacesDAO(context).get("ID", "99"));
	}
}
