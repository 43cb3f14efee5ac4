package com.cynelor.lib.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.cynelor.lib.common.CyneLorConstants;
import com.cynelor.lib.db.common.DbConstants;
import com.cynelor.lib.db.dao.DaoFactory;
import com.cynelor.lib.db.model.GroupModel;
import com.cynelor.lib.db.model.PlaceModel;
import com.cynelor.lib.db.model.SyncModel;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Fetches places and group mappings, only changes since the last sync when there is one. It then
 * stores them, records the sync time, and broadcasts and starts photo caching if any place
 * changed.
 */
public class SyncService extends Service {

	private static String TAG = "[SyncService]";

	private Context context;

	private boolean updated = false;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		this.context = this;

		// Start thread to work with data
		final Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				RestTemplate restTemplate = new RestTemplate(true);

				// This is null on the first sync, so the first run fetches everything.
				Date sync = DaoFactory.getSyncDAO(context).getLastSync();

				List<MediaType> acceptableMediaTypes = new ArrayList<MediaType>();
				acceptableMediaTypes.add(new MediaType("application", "json"));
				HttpHeaders requestHeaders = new HttpHeaders();
				requestHeaders.setAccept(acceptableMediaTypes);
				HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
				
				// get the places
				String url = "http://cityguide-api.example/places.json";
				// check if it is first sync
				Format dateFormater = new SimpleDateFormat("yyyyMMddHHmm");

				if (sync != null) {
					url += "?since=" + dateFormater.format(sync);
				}

				// This call blocks on the network. An HTTP error status throws out of run, so no
				// data after that point is written and no sync date is stored.
				ResponseEntity<PlaceModel[]> placesResponseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, PlaceModel[].class);
				PlaceModel[] places = placesResponseEntity.getBody();

				// If got some data then update the database
				if (places.length > 0) {
					// loop over places and add or update them in the database
					for (PlaceModel place : places) {
						// check if place exists in db
						PlaceModel placeInDb = DaoFactory.getPlacesDAO(context).get(DbConstants.Place.ID, place.getId());
						// Each place is inserted or updated, keyed by its id.
						if (placeInDb != null) {
							DaoFactory.getPlacesDAO(context).update(place, DbConstants.Place.ID, place.getId());
							Log.d(TAG, "Updating place: " + place);
						} else {
							DaoFactory.getPlacesDAO(context).insert(place);
							Log.d(TAG, "Adding place: " + place);
						}

						// Only places set this flag. A sync that changes only group mappings sends
						// no broadcast and starts no photo caching.
						if (!updated) {
							updated = true;
						}
					}
				}
				
				// get group mappings 
				url = "http://cityguide-api.example/groups.json";
				// check if it is first sync
				if (sync != null) {
					url += "?since=" + dateFormater.format(sync);
				}

				ResponseEntity<GroupModel[]> groupsResponseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, GroupModel[].class);
				GroupModel[] groups = groupsResponseEntity.getBody();

				// If got some data then update the database
				if (groups.length > 0) {
					// delete all group mappings for particular place id, before adding a set
					List<String> placesIds = new ArrayList<String>();
					for (GroupModel group : groups) {
						String placeMappingsToDelete = "";
						// check if place is already processed
						if (!placesIds.contains(group.getPlace_id())) {
							// if not add id to the list and prepare for delete
							placesIds.add(group.getPlace_id());
							if ("".equals(placeMappingsToDelete)) {
								placeMappingsToDelete = group.getPlace_id();
							} else {
								placeMappingsToDelete += "," + group.getPlace_id();
							}
							Log.d(TAG, "Place mappings to delete: " + placeMappingsToDelete);
							
						}
					}
					// delete all group mappings for placeIds
					if (!placesIds.isEmpty()) {
						// All stored mappings of each place in the response are removed first. The
						// response is therefore the complete mapping set for those places, and any
						// mapping it leaves out is dropped.
						for (String placeId : placesIds) {
							Log.d(TAG, "Deleting group mappings for placeId: " + placeId);
							DaoFactory.getGroupsDAO(context).delete(DbConstants.Group.PLACE_ID, placeId);
						}
					}
					
					// loop over mappings and add or update them in the database
					for (GroupModel group : groups) {
						// check if group exists in db
						GroupModel groupInDb = DaoFactory.getGroupsDAO(context).get(DbConstants.Group.ID, group.getId());
						if (groupInDb != null) {
							DaoFactory.getGroupsDAO(context).update(group, DbConstants.Group.ID, group.getId());
							Log.d(TAG, "Updating group: " + group);
						} else {
							DaoFactory.getGroupsDAO(context).insert(group);
							Log.d(TAG, "Adding group: " + group);
						}
					}
				}
				
				// update sync date
				DaoFactory.getSyncDAO(context).insert(new SyncModel(new Date()));
				
				// broadcast to UI that db is updated
				if (updated) {
					Intent i = new Intent();
					i.setAction(CyneLorConstants.Broadcast.ACTION_DB_UPDATED);
					SyncService.this.context.sendBroadcast(i);
					// cache the photos of the places the sync brought
					startService(new Intent(context, PlacesPhotosService.class));
				}
			}
		});

		thread.start();

		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Toast.makeText(this, "Sync service done", Toast.LENGTH_LONG).show();
	}
}
