/*
 * Search form fragment: the user types a subject, with autocomplete from a fixed list, plus an
 * optional code, picks a period from an action-bar drop-down list, and starts a search. The
 * entered values and reset paging state are committed to the appData preferences, then a
 * SearchResult fragment replaces this one in frame_container with a back-stack entry. The period
 * field is shared between the drop-down listener, which sets it, and the search button, which
 * stores it. A banner ad follows the fragment's pause, resume and destroy calls.
 */
package com.brivinia.classschedulequota;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

@SuppressLint("DefaultLocale") public class SearchForClass extends SherlockFragment {

	/**
	 * Shown as autocomplete suggestions only; any other text can still be typed.
	 */
	private static final String[] suggestions = new String[] { "ACCT", "BIEN",
			"BTEC", "CBME", "CENG", "CHEM", "CIEM", "CIVL", "COMP", "CSIT",
			"ECON", "EEMT", "EESM", "ELEC", "ENEG", "ENGG", "ENVR", "ENVS",
			"EVNG", "EVSM", "FINA", "FYTG", "GBUS", "GNED", "HART", "HLTH",
			"HMMA", "HUMA", "IBTM", "IDPO", "IELM", "ISOM", "JEVE", "LABU",
			"LANG", "LIFS", "MAFS", "MALS", "MARK", "MATH", "MECH", "MESF",
			"MGCS", "MGMT", "MIMT", "NANO", "PHYS", "RMBI", "SBMT", "SCED", 
			"SCIE", "SHSS", "SOSC", "SSMA", "TEMG", "UROP" };
	private ActionBar actionBar;
	private AdView adView;

	private SharedPreferences mAppData;
	private Context mContext;

	int menuState;
	/**
	 * The default matches drop-down position 0, so a search made before any selection stores the
	 * same value.
	 */
	String period = "1410";
	
	final private String filename = "appData";
	/**
	 * Written as MAIN_MENU_STATE when a search starts.
	 */
	int ON_SEARCH_RESULT = 0;
	int ON_ARROW_CLICKED = 1;
	
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflator.inflate(R.layout.search_for_class, container,
				false);
		mContext = getActivity();
		mAppData = mContext.getSharedPreferences(filename, 0);

		// The theme is applied to the hosting activity's context.
		mContext.setTheme(R.style.MyThemeDark);

		// Get the action bar
		actionBar = ((SherlockFragmentActivity) mContext).getSupportActionBar();
		// Opaque ARGB colour for the action bar background.
		ColorDrawable cd = new ColorDrawable(0xff6e9efd);
		actionBar.setBackgroundDrawable(cd);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// Look up the AdView as a resource and load a request.
		adView = (AdView) view.findViewById(R.id.adView1);
		// The emulator and the one listed device receive test ads.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("0627de820ae4d7bb")
				.build();
		adView.loadAd(adRequest);

		final EditText codeBox = (EditText) view.findViewById(R.id.codeBox);
		Button searchButton = (Button) view.findViewById(R.id.searchButton);

		// Suggestions
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_list_item_1, suggestions);
		final AutoCompleteTextView courseBox = (AutoCompleteTextView) view
				.findViewById(R.id.courseBox);
		courseBox.setAdapter(adapter);

		initializeDropDownMenu();
		Toast.makeText(
				mContext,
				"To search for all courses in a subject, just simply leave code blank."
						, Toast.LENGTH_LONG).show();

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Upper-cased with the default locale, which the DefaultLocale suppression allows;
				// "comp" becomes "COMP".
				String course = courseBox.getText().toString();
				course = course.toUpperCase();

				String code = codeBox.getText().toString();
				code = code.toUpperCase();

				// search query
				if (course.isEmpty() && code.isEmpty()) {
					// error message that the user didn't enter anything

					AlertDialog.Builder accountDialog = new AlertDialog.Builder(
							mContext);
					accountDialog.setMessage("Please enter class (and code).");
					accountDialog.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
					accountDialog.show();

				} else {

					// Only both fields empty is rejected; a subject with a blank code passes, as
					// the toast says, e.g. "COMP" with "" stores course "COMP" and code "".
					SharedPreferences.Editor editor = mAppData.edit();
					editor.putString("course", course);
					editor.putString("code", code);
					editor.putInt("MAIN_MENU_STATE", ON_SEARCH_RESULT);
					// Page counters restart at 1 and the backup is cleared so the new search does
					// not reuse an earlier one.
					editor.putInt("MAIN_MENU_PAGE", 1); // default value
					editor.putInt("MAX_PAGE", 1); // default value
					editor.putString("RESPONSE_BACKUP", "");
					editor.putString("PERIOD", period);
					// commit writes synchronously, so the stored values are in place before the
					// result fragment is created.
					editor.commit();
					doClassQuery();
				}
			}
		});
	}

	private void doClassQuery() {

		Fragment refresh = new SearchResult();
		FragmentManager fragmentManager = ((FragmentActivity) mContext)
				.getSupportFragmentManager();
		// The transaction is put on the back stack, so Back returns to this search form.
		fragmentManager
				.beginTransaction()
				.replace(R.id.frame_container, refresh, "SEARCH_RESULT")
				.addToBackStack(null).replace(R.id.frame_container, refresh)
				.commit();
	}

	/** Called when leaving the activity */
	@Override
	public void onPause() {
		// Forwards the lifecycle to the ad view, as do onResume and onDestroy.
		adView.pause();
		super.onPause();
	}

	/** Called when returning to the activity */
	@Override
	public void onResume() {
		super.onResume();
		adView.resume();
	}

	/** Called before the activity is destroyed */
	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	@SuppressLint("ValidFragment")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public class ListContentFragment extends Fragment {
		private String mText;

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			mText = getTag();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			TextView text = new TextView(getActivity());
			text.setText(mText);
			return text;
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void initializeDropDownMenu() {
		// Items come from R.array.action_list; the listener maps their positions to period values.
		SpinnerAdapter mSpinnerAdapter = ArrayAdapter.createFromResource(
				mContext, R.array.action_list,
				android.R.layout.simple_spinner_dropdown_item);
		ActionBar.OnNavigationListener mOnNavigationListener = new ActionBar.OnNavigationListener() {
			public boolean onNavigationItemSelected(int position, long itemId) {
				// Positions 0–3 each set a period; any other position leaves it unchanged.
				// Returning true marks the selection as handled.
				switch (position) {
				case 0:
					period = "1410";
					break;
				case 1:
					period = "1340";
					break;
				case 2:
					period = "1330";
					break;
				case 3:
					period = "1320";
					break;
				}
				
				return true;
			}
		};

		// The title is hidden so the list navigation takes its place in the bar.
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(mSpinnerAdapter,
				mOnNavigationListener);

	}

}
