/*
 * Runs the emergency screen as one activity that swaps views inside a single container instead of
 * starting new screens. onCreate reads the display width and then builds every view once: a
 * four-button menu (medical, police, moto, PC), a shared detail view of image, text and call
 * button, and a PC view with call, map and web buttons. show() records the current view id and
 * fills the container, using showEmergency() for the medical, moto and police details. Back goes
 * from any other view to the button menu, and from the menu to the menu screen.
 */
package com.cynelor.lib.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynelor.lib.R;
import com.cynelor.lib.common.CyneLorConstants;
import com.cynelor.lib.map.common.MapConstants;
import com.cynelor.lib.menu.common.MenuConstants;
import com.cynelor.lib.moreofbelgrade.common.MoreOfBelgradeConstants;
import com.cynelor.lib.pois.common.POIConstants;

/**
 * Emergency screen.
 *
 */
public class EmergencyActivity extends CyneLorActivity {

	private static final String TAG = "EmergencyActivity";

	/**
	 * Filled in onCreate before the init methods run, since all three read widthPixels to choose
	 * paddings.
	 */
	private DisplayMetrics dm;

	private ImageView emergencyImage;

	private TextView emergencyTextView;

	private ImageView emergencyCallButton;

	private ImageView emergencyMedicalButton;

	private ImageView emergencyPoliceButton;

	private LinearLayout medicalAndPoliceButtons;

	private ImageView emergencyMotoButton;

	private ImageView emergencyPcButton;

	private LinearLayout motoAndPcButtons;

	private RelativeLayout emergencyPcView;

	private LinearLayout emergencyViewContainer;

	private ImageView emergencyPcCallButton;

	private ImageView emergencyPcMapButton;

	private ImageView emergencyPcWebButton;

	/**
	 * Id of the view last passed to show(). onBackPressed compares it with the buttons-view id to
	 * decide whether back stays on this screen.
	 */
	private int currentView;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emergency);
		Log.d(TAG, "Created");
		
		// we get the current device viewport
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		emergencyViewContainer = (LinearLayout) findViewById(R.id.emergencyViewContainer);

		// show() adds the views these init methods create, so they must run before it.
		initButtons();

		initEmergencyView();

		initEmergencyPCView();

		// An incoming extra picks the first view. The map button stores the PC view id under this
		// key for that purpose. Without the extra the button menu is shown.
		Bundle paramsBundle = getIntent().getExtras();
		if (paramsBundle.containsKey(MoreOfBelgradeConstants.Emergency.PARAM_EMERGENCY)) {
			show(paramsBundle.getInt(MoreOfBelgradeConstants.Emergency.PARAM_EMERGENCY));
		} else {
			show(MoreOfBelgradeConstants.Emergency.EMERGENCY_BUTTONS_VIEW);
		}
	}

	/**
	 * Builds the two horizontal rows of menu buttons once. Each click handler only calls show()
	 * with its view id, so the same rows are added again whenever the menu is shown.
	 */
	private void initButtons() {
		// medical button
		emergencyMedicalButton = new ImageView(this);
		emergencyMedicalButton.setImageResource(R.drawable.emergency_button_medical);
		emergencyMedicalButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		emergencyMedicalButton.setClickable(true);
		emergencyMedicalButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				show(MoreOfBelgradeConstants.Emergency.EMERGENCY_MEDICAL_VIEW);
			}
		});

		// police button
		emergencyPoliceButton = new ImageView(this);
		emergencyPoliceButton.setImageResource(R.drawable.emergency_button_police);
		emergencyPoliceButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		emergencyPoliceButton.setClickable(true);
		emergencyPoliceButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				show(MoreOfBelgradeConstants.Emergency.EMERGENCY_POLICE_VIEW);
			}
		});

		medicalAndPoliceButtons = new LinearLayout(this);
		medicalAndPoliceButtons.setOrientation(LinearLayout.HORIZONTAL);
		medicalAndPoliceButtons.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		medicalAndPoliceButtons.addView(emergencyMedicalButton);
		medicalAndPoliceButtons.addView(emergencyPoliceButton);
		// top padding depends on the screen width
		if (dm.widthPixels == 540 || dm.widthPixels == 720) {
			medicalAndPoliceButtons.setPadding(0, 80, 0, 0);
		} else if (dm.widthPixels == 480) {
			medicalAndPoliceButtons.setPadding(0, 65, 0, 0);
		} else if (dm.widthPixels == 320) {
			medicalAndPoliceButtons.setPadding(0, 50, 0, 0);
		} else if (dm.widthPixels == 240) {
			medicalAndPoliceButtons.setPadding(0, 35, 0, 0);
		} else {
			medicalAndPoliceButtons.setPadding(0, 65, 0, 0);
		}

		// moto button
		emergencyMotoButton = new ImageView(this);
		emergencyMotoButton.setImageResource(R.drawable.emergency_button_moto);
		emergencyMotoButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		emergencyMotoButton.setClickable(true);
		emergencyMotoButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				show(MoreOfBelgradeConstants.Emergency.EMERGENCY_MOTO_VIEW);
			}
		});

		// pc button
		emergencyPcButton = new ImageView(this);
		emergencyPcButton.setImageResource(R.drawable.emergency_button_pc);
		emergencyPcButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		emergencyPcButton.setClickable(true);
		emergencyPcButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				show(MoreOfBelgradeConstants.Emergency.EMERGENCY_PC_VIEW);
			}
		});

		motoAndPcButtons = new LinearLayout(this);
		motoAndPcButtons.setOrientation(LinearLayout.HORIZONTAL);
		motoAndPcButtons.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		motoAndPcButtons.addView(emergencyMotoButton);
		motoAndPcButtons.addView(emergencyPcButton);
	}

	/**
	 * Creates the detail image, text and call button once. showEmergency later changes only their
	 * content and the call listener.
	 */
	private void initEmergencyView() {
		// emergency image
		emergencyImage = new ImageView(this);
		emergencyImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		Typeface robotoRegular = Typeface.createFromAsset(getAssets(), CyneLorConstants.Fonts.DIR + CyneLorConstants.PATH_SEPARATOR + CyneLorConstants.Fonts.ROBOTO_REGULAR);

		// emergency text view
		emergencyTextView = new TextView(this);
		emergencyTextView.setTypeface(robotoRegular);
		emergencyTextView.setTextColor(Color.BLACK);
		emergencyTextView.setTextSize(20);
		emergencyTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		emergencyTextView.setPadding(40, 40, 40, 40);

		// paddings depend on the screen width
		if (dm.widthPixels == 540 || dm.widthPixels == 720) {
			emergencyImage.setPadding(0, 80, 0, 0);
			emergencyTextView.setPadding(40, 40, 40, 40);
		} else if (dm.widthPixels == 480) {
			emergencyImage.setPadding(0, 60, 0, 0);
			emergencyTextView.setPadding(40, 40, 40, 40);
		} else if (dm.widthPixels == 320) {
			emergencyImage.setPadding(0, 40, 0, 0);
			emergencyTextView.setPadding(40, 20, 40, 20);
		} else if (dm.widthPixels == 240) {
			emergencyImage.setPadding(0, 20, 0, 0);
			emergencyTextView.setPadding(20, 10, 30, 10);
		} else {
			emergencyImage.setPadding(0, 60, 0, 0);
			emergencyTextView.setPadding(40, 40, 40, 40);
		}

		// emergency call button
		emergencyCallButton = new ImageView(this);
		emergencyCallButton.setImageResource(R.drawable.more_of_belgrade_button_call);
		emergencyCallButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// No click listener is set here. showEmergency sets one for each emergency so the button
		// dials the number of the view being shown.
		emergencyCallButton.setClickable(true);
	}

	/**
	 * Builds the PC view as a full-size relative layout with a horizontal row of three buttons at
	 * its bottom centre.
	 */
	private void initEmergencyPCView() {

		// emergency PC view
		emergencyPcView = new RelativeLayout(this);
		emergencyPcView.setBackgroundResource(R.drawable.background_emergency_pc_view);
		emergencyPcView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));

		// emergency PC buttons
		LinearLayout emergencyPcButtons = new LinearLayout(this);
		emergencyPcButtons.setOrientation(LinearLayout.HORIZONTAL);
		// These are RelativeLayout parameters because the row is a child of the relative layout.
		// The size constants come from LinearLayout, and both classes inherit the same
		// WRAP_CONTENT value.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// we place the buttons at the bottom of the screen
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// we centre the buttons horizontally
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		emergencyPcButtons.setLayoutParams(params);
		// bottom padding depends on the screen width
		if (dm.widthPixels == 540 || dm.widthPixels == 720) {
			emergencyPcButtons.setPadding(0, 0, 0, 90);
		} else if (dm.widthPixels == 480) {
			emergencyPcButtons.setPadding(0, 0, 0, 60);
		} else if (dm.widthPixels == 320) {
			emergencyPcButtons.setPadding(0, 0, 0, 20);
		} else if (dm.widthPixels == 240) {
			emergencyPcButtons.setPadding(0, 0, 0, 10);
		} else {
			emergencyPcButtons.setPadding(0, 0, 0, 60);
		}

		// emergency PC call button
		emergencyPcCallButton = new ImageView(this);
		emergencyPcCallButton.setImageResource(R.drawable.emergency_pc_view_call_button);
		emergencyPcCallButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		emergencyPcCallButton.setPadding(0, 0, 10, 0);
		emergencyPcCallButton.setClickable(true);
		emergencyPcCallButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// ACTION_CALL dials at once. Any exception from starting it, such as a
				// SecurityException when the call permission is missing, is printed and the screen
				// stays as it is.
				try {
					startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
							+ getResources().getString(R.string.emergencyPcPhone))));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		emergencyPcButtons.addView(emergencyPcCallButton);

		// emergency PC map button
		emergencyPcMapButton = new ImageView(this);
		emergencyPcMapButton.setImageResource(R.drawable.emergency_pc_view_map_button);
		emergencyPcMapButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		emergencyPcMapButton.setPadding(0, 0, 10, 0);
		emergencyPcMapButton.setClickable(true);
		emergencyPcMapButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Packs what the map screen is given: the emergency view to return to, the POI map
				// type, the place name, the marker type and the coordinates.
				Bundle paramsBundle = new Bundle();

				// we set the emergency view to return to
				paramsBundle.putInt(MoreOfBelgradeConstants.Emergency.PARAM_EMERGENCY, MoreOfBelgradeConstants.Emergency.EMERGENCY_PC_VIEW);

				// we set the map type to display
				paramsBundle.putInt(MapConstants.PARAM_MAP_TYPE, MapConstants.MAP_POI);

				// we set POI parameters
				paramsBundle.putString(MapConstants.PARAM_MAP_POI_TEXT, getResources().getString(R.string.emergencyPcName));
				paramsBundle.putInt(MapConstants.PARAM_MAP_POI_TYPE, POIConstants.Type.FOOTPRINT);
				// The coordinates are stored as string resources and parsed to doubles here. A
				// value that does not parse throws NumberFormatException before the map is
				// started.
				paramsBundle.putDouble(MapConstants.PARAM_MAP_POI_LATITUDE, new Double(getResources().getString(R.string.emergencyPcMapLatitude)));
				paramsBundle.putDouble(MapConstants.PARAM_MAP_POI_LONGITUDE, new Double(getResources().getString(R.string.emergencyPcMapLongitude)));

				Intent mapIntent = new Intent(getApplicationContext(), MapActivity.class);
				mapIntent.putExtras(paramsBundle);
				startActivity(mapIntent);
				// This activity finishes after starting the map, so the stored PC view id is the
				// only record of where the user was.
				finish();
			}
		});
		emergencyPcButtons.addView(emergencyPcMapButton);

		// emergency PC web button
		emergencyPcWebButton = new ImageView(this);
		emergencyPcWebButton.setImageResource(R.drawable.emergency_pc_view_web_button);
		emergencyPcWebButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		emergencyPcWebButton.setClickable(true);
		emergencyPcWebButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					// The web address comes from a string resource. Any failure to start a viewer
					// for it is printed and otherwise ignored.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.emergencyPcWeb))));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		emergencyPcButtons.addView(emergencyPcWebButton);

		emergencyPcView.addView(emergencyPcButtons);
	}

	/**
	 * currentView is set before the switch, so even an id that hits the default branch, which
	 * leaves the container untouched, changes what back does.
	 */
	private void show(int view) {
		currentView = view;
		switch (view) {
		case MoreOfBelgradeConstants.Emergency.EMERGENCY_BUTTONS_VIEW:
			// The container is emptied first so each case starts clean. A view already attached to
			// a parent cannot be added again.
			if (emergencyViewContainer.getChildCount() > 0) {
				// if the container has any views, we clean it up
				emergencyViewContainer.removeAllViews();
			}
			emergencyViewContainer.addView(medicalAndPoliceButtons);
			emergencyViewContainer.addView(motoAndPcButtons);
			break;
		case MoreOfBelgradeConstants.Emergency.EMERGENCY_MEDICAL_VIEW:
			showEmergency(R.drawable.emergency_medical, getResources().getString(R.string.emergencyMedicalText), getResources()
					.getString(R.string.emergencyMedicalPhone));
			break;
		case MoreOfBelgradeConstants.Emergency.EMERGENCY_MOTO_VIEW:
			showEmergency(R.drawable.emergency_moto, getResources().getString(R.string.emergencyMotoText), getResources()
					.getString(R.string.emergencyMotoPhone));
			break;
		case MoreOfBelgradeConstants.Emergency.EMERGENCY_POLICE_VIEW:
			showEmergency(R.drawable.emergency_police, getResources().getString(R.string.emergencyPoliceText), getResources()
					.getString(R.string.emergencyPolicePhone));
			break;
		case MoreOfBelgradeConstants.Emergency.EMERGENCY_PC_VIEW:
			if (emergencyViewContainer.getChildCount() > 0) {
				// if the container has any views, we clean it up
				emergencyViewContainer.removeAllViews();
			}
			emergencyViewContainer.addView(emergencyPcView);
			break;
		default:
			break;
		}
	}

	/**
	 * Reuses the single image, text and call button for all three emergency types, so only one
	 * detail view is ever on screen.
	 */
	private void showEmergency(final int emergencyImageIdentifier, String emergencyText, final String emergencyPhone) {
		if (emergencyViewContainer.getChildCount() > 0) {
			// if the container has any views, we clean it up
			emergencyViewContainer.removeAllViews();
		}

		// emergency
		emergencyImage.setImageResource(emergencyImageIdentifier);
		emergencyViewContainer.addView(emergencyImage);

		// emergency text
		emergencyTextView.setText(emergencyText);

		Typeface robotoRegular = Typeface.createFromAsset(getAssets(), CyneLorConstants.Fonts.DIR + CyneLorConstants.PATH_SEPARATOR + CyneLorConstants.Fonts.ROBOTO_REGULAR);
		emergencyTextView.setTypeface(robotoRegular);
		emergencyViewContainer.addView(emergencyTextView);

		// call to action
		emergencyCallButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + emergencyPhone)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		emergencyViewContainer.addView(emergencyCallButton);
	}

	@Override
	public void onBackPressed() {
		// From any detail or PC view, back returns to the button menu instead of leaving the
		// screen.
		if (currentView != MoreOfBelgradeConstants.Emergency.EMERGENCY_BUTTONS_VIEW) {
			show(MoreOfBelgradeConstants.Emergency.EMERGENCY_BUTTONS_VIEW);
		} else {
			Bundle paramsBundle = new Bundle();
			// From the button menu, back opens the menu screen with the more-of-Belgrade menu id
			// as the back menu id, then finishes this activity.
			paramsBundle.putInt(MenuConstants.PARAM_BACK_MENU_ID, new Integer(MenuConstants.MORE_OF_BELGRADE_MENU_ID));
			Intent menuIntent = new Intent(this, MenuActivity.class);
			menuIntent.putExtras(paramsBundle);
			startActivity(menuIntent);
			finish();
		}
	}

}
