/*
 * Loads the stored schedule page HTML from preferences and parses it into class entries. It then
 * draws a weekday table of those classes and posts an ongoing notification that sums up today's
 * classes. A navigation drawer swaps screens in one fragment container. Refreshing on the home
 * screen runs ConnectToSIS in the background, which logs in, fetches the page, stores it under
 * SC_MENU, and then reruns the parsing and the table. The response field and the classes array are
 * shared state: refreshPage fills classes from response, and tableInit and enableNotification read
 * classes, so refreshPage has to run before them.
 */
package com.brivinia.classschedulequota;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.brivinia.classschedulequota.adapters.NavDrawerListAdapter;
import com.brivinia.classschedulequota.util.SimpleCrypto;
import com.sherlock.navigationdrawer.compat.SherlockActionBarDrawerToggle;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HomeActivity extends SherlockFragmentActivity {

	/**
	 * Static and shared; the reload, back and forward actions and onBackPressed all act on
	 * whichever view it holds at the time.
	 */
	public static WebView mWebView;
	/*
	 * defines what menu items are currently visible
	 * 1 = refresh
	 * 2 = refresh, back, forward
	 * -1 = invisible
	 */
	private int mActionBarMenuState;
	/**
	 * Also serves as the drawer position of the home entry: onCreate and onBackPressed pass it to
	 * selectItem, where case 1 shows the home fragment.
	 */
	private static final int ACTIONBAR_HOME = 1;
	private static final int ACTIONBAR_WEBVIEW = 2;
	private static final int ACTIONBAR_MENU_INVISIBLE = -1;
	
	private NavDrawerListAdapter drawerAdapter;
	private DrawerLayout mDrawerLayout;
	private ListView navDrawerList;
	private SherlockActionBarDrawerToggle mDrawerToggle;
	/**
	 * Replaced in onCreate by the drawer_options resource array; selectItem takes the title for a
	 * position from it.
	 */
	private static String[] drawerOptions = new String[5];
	/**
	 * Timed classes found by refreshPage, one per slot as "section\ntime\nroom", with "" marking
	 * an unused slot; refreshPage resets every slot to "" before parsing.
	 */
	private String[] classes=new String[30];
	/**
	 * Loaded from SC_MENU in onCreate and replaced by ConnectToSIS; refreshPage cuts it down in
	 * place while parsing, so it no longer holds the whole page afterwards.
	 */
	String response = "Hello World";
	/**
	 * Name of the private preferences store that holds SC_MENU, CLASSES_LIST and isLoggedIn.
	 */
	final String filename = "appData";
	/**
	 * Same numbering as Calendar.DAY_OF_WEEK (Sunday 1 through Saturday 7), so enableNotification
	 * switches on the calendar value directly; tableInit uses a value minus one as a column index.
	 */
	final int SUNDAY = 1;
	final int MONDAY = 2;
	final int TUESDAY = 3;
	final int WEDNESDAY = 4;
	final int THURSDAY = 5;
	final int FRIDAY = 6;
	final int SATURDAY = 7;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		
		setContentView(R.layout.activity_home);
		
		// With nothing stored the default "ERROR" holds no grid cells, so parsing yields an empty
		// schedule.
		SharedPreferences appData = getSharedPreferences(filename,MODE_PRIVATE);
		response = appData.getString("SC_MENU", "ERROR");
		response = response.replace("&nbsp;", " ");

		navDrawerList = (ListView)findViewById(R.id.left_drawer);

		drawerOptions = getResources().getStringArray(R.array.drawer_options);
		drawerAdapter = new NavDrawerListAdapter(this, android.R.id.text1, drawerOptions);
		navDrawerList.setAdapter(drawerAdapter);
		enableAppIconClickListener();
		navDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// Must run before tableInit and enableNotification, since both read the classes array it
		// fills.
		refreshPage();
		// On a recreate the fragment manager restores the shown fragment itself, so home is
		// selected only on a fresh start.
		if (savedInstanceState == null) {
			selectItem(ACTIONBAR_HOME);
		}

		tableInit();
		enableNotification();
		
		// refreshPage has started the notifier service when notifications are on
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ENABLE_NOTIF", true)){
			// Id 18 is the notification enableNotification posts, so with notifications off it is
			// removed right after being posted.
			stopService(new Intent(this,ClassNotifierService.class));
			((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(18);
		}


	}

	@TargetApi(14)
	public void enableAppIconClickListener(){
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				Gravity.START);
		// the drawer button which allows the user to open or close the drawer

		mDrawerToggle = new SherlockActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.app_indicator, R.string.drawer_open,
				R.string.drawer_close) {

			// Always restores the home title on close, whichever screen is showing.
			@Override
			public void onDrawerClosed(View view) {
				getSupportActionBar().setTitle(
						getResources().getString(R.string.home));

			}

			@Override
			public void onDrawerOpened(View drawerView) {

				getSupportActionBar().setTitle("My BRIVINIA");
			}

		};
		// Without this listener neither the title swaps above nor the indicator updates would
		// happen.
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// With these set, a tap on the app icon reaches onOptionsItemSelected as
		// android.R.id.home, which toggles the drawer.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	/**
	 * Passes the tapped row position unchanged, so drawer rows and the switch cases in selectItem
	 * share one numbering.
	 */
	@TargetApi(11)
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectItem(position);
		}
	}

	/**
	 * Cases 1 to 5 replace the fragment in frame_container, add the transaction to the back stack
	 * and tag it, so onOptionsItemSelected and onBackPressed can find it by tag; each also sets
	 * mActionBarMenuState for onPrepareOptionsMenu. Case 6 opens settings and case 7 logs out.
	 * Positions without a case leave the container alone but still update the menu, selection,
	 * title and drawer below.
	 */
	@TargetApi(11)
	private void selectItem(int position) {											
		
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);


		switch (position) {

		case ACTIONBAR_HOME:
			// Home shows only refresh, which there runs ConnectToSIS instead of reloading a web
			// view.
			mActionBarMenuState = ACTIONBAR_HOME;
			HomeFragment home = new HomeFragment();
			Bundle barArgs = new Bundle();
			barArgs.putInt("image_action_bs_res", R.drawable.actionbar_color);
			home.setArguments(barArgs);

			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
			.replace(R.id.frame_container, home, "HOME").addToBackStack(null)
			.replace(R.id.frame_container, home).commit();
			break;

		case 2:
			// The search screen shows no refresh, back or forward actions.
			mActionBarMenuState = ACTIONBAR_MENU_INVISIBLE;
			SearchForClass searchClass = new SearchForClass();
			fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
			.replace(R.id.frame_container, searchClass, "SEARCH_CLASS").addToBackStack(null)
			.replace(R.id.frame_container, searchClass).commit();
			break;

		case 3:
			// Web screens show refresh, back and forward, which act on mWebView.
			mActionBarMenuState = ACTIONBAR_WEBVIEW;
			StudentCenterFragment scFragment = new StudentCenterFragment();
			barArgs = new Bundle();
			barArgs.putInt("image_action_bs_res", R.drawable.actionbar_color);
			scFragment.setArguments(barArgs);
			fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
			.replace(R.id.frame_container, scFragment, "STUDENT_CENTER").addToBackStack(null)
			.replace(R.id.frame_container, scFragment).commit();
			break;

		case 4:
			mActionBarMenuState = ACTIONBAR_WEBVIEW;
			EmailFragment emailFragment = new EmailFragment();
			barArgs = new Bundle();
			barArgs.putInt("image_action_bs_res", R.drawable.actionbar_color);
			emailFragment.setArguments(barArgs);
			fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
			.replace(R.id.frame_container, emailFragment, "EMAIL").addToBackStack(null)
			.replace(R.id.frame_container, emailFragment).commit();
			break;

		case 5:
			mActionBarMenuState = ACTIONBAR_WEBVIEW;
			LMESFragment lmes = new LMESFragment();
			barArgs = new Bundle();
			barArgs.putInt("image_action_bs_res", R.drawable.actionbar_color);
			lmes.setArguments(barArgs);
			fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
			.replace(R.id.frame_container, lmes, "LMES").addToBackStack(null)
			.replace(R.id.frame_container, lmes).commit();
			break;

		case 6:
			Intent settings = new Intent(this,SettingsActivity.class);
			startActivity(settings);
			break;

		case 7:
			// Logout wipes the stored data first, then records the logged-out flag, stops the
			// notifier and opens the login screen; CLEAR_TOP removes activities above an existing
			// login screen in the task.
			clearSharedPreferences(this);
			SharedPreferences appData = getSharedPreferences(filename,MODE_PRIVATE);
			SharedPreferences.Editor editor = appData.edit();
			editor.putBoolean("isLoggedIn", false);
			editor.commit();
			stopService(new Intent(this,ClassNotifierService.class));
			Intent intent = new Intent(this, LoginScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			
			break;
		}

		// Forces the menu to be prepared again, so onPrepareOptionsMenu applies the state set
		// above.
		invalidateOptionsMenu();
		drawerAdapter.selectItem(position);

		// drawerOptions needs an entry for every position passed in, including the settings and
		// logout positions.
		setTitle(drawerOptions[position]);

		mDrawerLayout.closeDrawer(navDrawerList);

	}


	@TargetApi(15)
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Brings the drawer indicator in line with the drawer's open state after any restore.
		mDrawerToggle.syncState();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics tracking is started here and stopped in onStop, so the two stay paired.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@TargetApi(15)
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle redraws its indicator for the new configuration.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean answer = true;

		// Looked up first, because refresh behaves differently when the home fragment is the
		// visible one.
		HomeFragment home = (HomeFragment) getSupportFragmentManager().findFragmentByTag("HOME");

		// android.R.id.home has no case in the switch below, so after toggling the drawer it also
		// reaches default and the result comes from the superclass.
		if (item.getItemId() == android.R.id.home) {
			if (mDrawerLayout.isDrawerOpen(navDrawerList)) {
				mDrawerLayout.closeDrawer(navDrawerList);

			} else {
				mDrawerLayout.openDrawer(navDrawerList);
			}
		}
		switch (item.getItemId()) {

		case R.id.refresh:
			// If its refreshing the home page, call Connect To SIS asynchronously
			if(home != null && home.isVisible()){
				// A new task each time, because an AsyncTask instance can be executed only once.
				new ConnectToSIS().execute();
			}
			else
				mWebView.reload();

			break;

		case R.id.go_back:
			if(mWebView.canGoBack())
				mWebView.goBack();
			break;

		case R.id.forward:
			if(mWebView.canGoForward())
				mWebView.goForward();

			break;

		default:
			answer = super.onOptionsItemSelected(item);
		}

		return answer;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) { 

		// A state matching no case, such as 0 before any selectItem call, leaves the items as
		// inflated.
		switch (mActionBarMenuState) {

		case ACTIONBAR_HOME:
			menu.findItem(R.id.refresh).setVisible(true);
			menu.findItem(R.id.go_back).setVisible(false);
			menu.findItem(R.id.forward).setVisible(false);
			break;

		case ACTIONBAR_WEBVIEW:
			menu.findItem(R.id.refresh).setVisible(true);
			menu.findItem(R.id.go_back).setVisible(true);
			menu.findItem(R.id.forward).setVisible(true);
			break;

		case ACTIONBAR_MENU_INVISIBLE:
			menu.findItem(R.id.refresh).setVisible(false);
			menu.findItem(R.id.go_back).setVisible(false);
			menu.findItem(R.id.forward).setVisible(false);
			break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		HomeFragment home = (HomeFragment) getSupportFragmentManager().findFragmentByTag("HOME");
		StudentCenterFragment sc = (StudentCenterFragment) getSupportFragmentManager().findFragmentByTag("STUDENT_CENTER");
		EmailFragment email = (EmailFragment) getSupportFragmentManager().findFragmentByTag("EMAIL");
		LMESFragment lmes = (LMESFragment) getSupportFragmentManager().findFragmentByTag("LMES");
		SearchForClass search = (SearchForClass) getSupportFragmentManager().findFragmentByTag("SEARCH_CLASS");
		SearchResult result = (SearchResult) getSupportFragmentManager().findFragmentByTag("SEARCH_RESULT");
		int stackPos;
		FragmentManager fm;

		// From home, back ends the whole process instead of popping the back stack.
		if(home != null && home.isVisible()){
			System.exit(0);
		}

		// Web screens first step back through page history; back leaves the screen only when that
		// history is empty.
		if((sc != null && sc.isVisible()) || (email !=null && email.isVisible()) || (lmes != null && lmes.isVisible())){
			//If the WebView can go back
			if(mWebView!=null && mWebView.canGoBack()) {
				mWebView.goBack();
			} // check if last screen is home fragment
			else {
				mWebView.stopLoading();
				
				// With a back-stack count of 2, the fragment at list index 0 is checked; if its
				// tag is HOME a fresh home is selected, otherwise the stack is popped.
				stackPos = getSupportFragmentManager().getBackStackEntryCount();
				fm = getSupportFragmentManager();
				if (fm.getFragments().get(stackPos - 2).getTag().contentEquals("HOME"))
					selectItem(ACTIONBAR_HOME);
				else
					getSupportFragmentManager().popBackStack();
			}

		}
		// Search screens have no page history, so back goes straight to the same back-stack check.
		if((search != null && search.isVisible()) || (result != null && result.isVisible())){
			final ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			
			stackPos = getSupportFragmentManager().getBackStackEntryCount();
			fm = getSupportFragmentManager();
			if (fm.getFragments().get(stackPos - 2).getTag().contentEquals("HOME"))
				selectItem(ACTIONBAR_HOME);
			else
				getSupportFragmentManager().popBackStack();
		}
	} // end of onBackPressed

	/**
	 * Parses response into cards and the classes array, stores the cards as JSON, then starts the
	 * notifier when notifications are on.
	 */
	private void refreshPage() {
		ArrayList<CardListChild> list = new ArrayList<CardListChild>();
		int arrayCounter = 0;
		CardListChild child[] = new CardListChild[30];
		// Initialize strings array elements to empty
		for(int x=0; x<classes.length; x++)
			classes[x]="";
		
		// Each pass handles one row: its first grid cell gives the section and the next gives time
		// and room. Cutting past the markers consumes response, so the loop ends when no grid cell
		// is left.
		while(response.contains("<td align='left'  class='PSLEVEL3GRID' >")){
			response = stringCutter(response, "class='PSLEVEL3GRID' >");
			child[arrayCounter] = new CardListChild();
			// Section text runs from the disabled-hyperlink span to the first line break, with
			// newlines removed.
			String thisClass = stringBuilder(response, "class='PSHYPERLINKDISABLED' >", "<br />").replace("\n", "");
			child[arrayCounter].setSection(thisClass);
			// if the string contains a TimeDate
			if(stringBuilder(response, "class='PSLEVEL3GRID' >", "</span>").contains("<br />")){
				response = stringCutter(response, "class='PSLEVEL3GRID' >");
				child[arrayCounter].setTimeDate(stringBuilder(response, "<span  class='PSLONGEDITBOX' >", "<br />"));
				String room = stringBuilder(response, "<br />", "</span>").replace("\n", "");
				// Further breaks inside the room text become newlines, so multi-line rooms keep
				// their lines.
				if(room.contains("<br />"))
					room = room.replaceAll("<br />","\n");
				child[arrayCounter].setRoom(room);

				//store classes
				thisClass+="\n"+stringBuilder(response, "<span  class='PSLONGEDITBOX' >", "<br />");
				thisClass+="\n"+room;
				for(int x=0; x<classes.length; x++){
					if(classes[x].isEmpty()){
						classes[x]=thisClass;
						break;
					}
				}
			}
			// if the string doesnt contain a TimeDate
			else{
				// Rows without a time become cards marked N/A but never enter classes, so the
				// table and the notification skip them.
				child[arrayCounter].setTimeDate("N/A");
				response = stringCutter(response, "class='PSLEVEL3GRID' >");
				child[arrayCounter].setRoom(stringBuilder(response, "<span  class='PSLONGEDITBOX' >", "</span>"));
			}
			arrayCounter++;
			list.add(child[arrayCounter-1]);
		}

		Gson gson = new Gson();
		// Every card, timed or not, is serialized and stored under CLASSES_LIST.
		String json = gson.toJson(list);

		SharedPreferences appData = getSharedPreferences(filename,MODE_PRIVATE);
		SharedPreferences.Editor editor = appData.edit();
		editor.putString("CLASSES_LIST",json);
		editor.commit();
		
		// Defaults to on when the setting was never saved; the service receives the classes array
		// as the CLASSES extra.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ENABLE_NOTIF", true)){
			Intent notifierService = new Intent(this, ClassNotifierService.class);
			notifierService.putExtra("CLASSES", classes);
			startService(notifierService);
		}
	}

	/**
	 * Lays out 35 cells in 7 rows of 5 columns, one column per weekday from Monday to Friday. Each
	 * class goes into the first empty cell of every weekday column whose two-letter code its text
	 * contains.
	 */
	private void tableInit(){

		// refreshPage fills slots from 0 upward without gaps, so the first numOfClasses slots are
		// exactly the filled ones.
		int numOfClasses = 0;

		int colorCounter = 0;
		final int[] color={R.color.GoogleLightBlue,R.color.GoogleLightPurple,R.color.GoogleLightGreen,R.color.GoogleLightOrange,R.color.GoogleLightRed,R.color.LightYellow,R.color.Snow,R.color.FloralWhite,R.color.LemonChiffon,R.color.Gold,R.color.Pink};

		// Set typeFace
		Typeface type = Typeface.createFromAsset(getAssets(),"fonts/roboto/Roboto-Light.ttf");

		// Get number of classes
		for(int x=0; x<classes.length; x++)
			if(!classes[x].isEmpty())
				numOfClasses++;
		
		TableLayout s = (TableLayout)findViewById(R.id.schedule);
		// Drop the rows of an earlier call, keeping the weekday header at index 0
		s.removeViews(1, s.getChildCount() - 1);
		TableRow[] r = new TableRow[7];
		for(int x=0; x<r.length; x++){
			r[x] = new TableRow(this);		
			TableRow.LayoutParams trParams=new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
			r[x].setLayoutParams(trParams);
		}

		// Cell x sits in row x/5 and column x%5.
		TextView[] tv = new TextView[35];
		for(int x=0; x<tv.length; x++)
			tv[x] = new TextView(this);

		for(int x=0; x<numOfClasses; x++){
			// Monday
			if(classes[x].contains("Mo")){
				// Monday is column 0 (SUNDAY-1), stepping 5 per row: the first Monday class lands
				// in tv[0], row 0, and the second in tv[5], row 1. A class containing both "Mo"
				// and "We" fills one cell in column 0 and one in column 2.
				for(int y=SUNDAY-1; y<tv.length; y+=5){
					if(tv[y].getText().toString().isEmpty()){

						// A free cell is detected by its empty text and then replaced with a new,
						// styled view.
						tv[y] = new TextView(this);
						tv[y].setBackgroundColor(getResources().getColor(color[colorCounter]));
						tv[y].setText(classes[x]);
						tv[y].setTypeface(type);
						break;
					}
				}
			}

			// Tuesday
			if(classes[x].contains("Tu")){
				for(int y=MONDAY-1; y<tv.length; y+=5){
					if(tv[y].getText().toString().isEmpty()){
						tv[y] = new TextView(this);
						tv[y].setBackgroundColor(getResources().getColor(color[colorCounter]));
						tv[y].setText(classes[x]);
						tv[y].setTypeface(type);
						break;
					}
				}
			}
			// Wednesday
			if(classes[x].contains("We")){
				for(int y=TUESDAY-1; y<tv.length; y+=5){
					if(tv[y].getText().toString().isEmpty()){
						tv[y] = new TextView(this);
						tv[y].setBackgroundColor(getResources().getColor(color[colorCounter]));
						tv[y].setText(classes[x]);
						tv[y].setTypeface(type);
						break;
					}
				}
			}
			// Thursday
			if(classes[x].contains("Th")){
				for(int y=WEDNESDAY-1; y<tv.length; y+=5){
					if(tv[y].getText().toString().isEmpty()){
						tv[y] = new TextView(this);
						tv[y].setBackgroundColor(getResources().getColor(color[colorCounter]));
						tv[y].setText(classes[x]);
						break;
					}
				}
			}
			// Friday
			if(classes[x].contains("Fr")){
				for(int y=THURSDAY-1; y<tv.length; y+=5){
					if(tv[y].getText().toString().isEmpty()){
						tv[y] = new TextView(this);
						tv[y].setBackgroundColor(getResources().getColor(color[colorCounter]));
						tv[y].setText(classes[x]);
						break;
					}
				}
			}
			// The class in slot x gets color[x % 10].
			colorCounter=(colorCounter+1)%10;
		}
		for(int x=0; x<tv.length; x++){
			// Integer division sends each run of five cells into one row.
			r[x/5].addView(tv[x]);

		}
		for(int x=0; x<r.length; x++){
			// Rows are inserted from index 1, right after the header row.
			s.addView(r[x],1+x);
		}
	}

	/**
	 * Posts an ongoing notification with id 18. Its text counts the classes whose string contains
	 * today's two-letter day code.
	 */
	public void enableNotification(){
		int classesToday = 0;
		String classNotificationShortText = "";
		Calendar c = Calendar.getInstance(); 
		String classInbox [] = new String[5];
		for(int x=0; x<classInbox.length; x++)
			classInbox[x] = "";

		int curDay = c.get(Calendar.DAY_OF_WEEK);

		// The text is recomputed after each slot, so the final value reflects the full count: on a
		// Tuesday with three "Tu" classes it reads "You got 3 classes today.", and on a weekday
		// with none it reads "Day off!". Weekends always give "Day off!".
		for(int x=0; x<classes.length; x++){
			// Count the classes held on the current day
			switch(curDay){
			case SUNDAY:
				classNotificationShortText = "Day off!";
				break;
			case MONDAY:
				if(classes[x].contains("Mo"))
					classesToday++;
				break;
			case TUESDAY:
				if(classes[x].contains("Tu"))
					classesToday++;
				break;
			case WEDNESDAY:
				if(classes[x].contains("We"))
					classesToday++;
				break;
			case THURSDAY:
				if(classes[x].contains("Th"))
					classesToday++;
				break;
			case FRIDAY:
				if(classes[x].contains("Fr"))
					classesToday++;
				break;
			case SATURDAY:
				classNotificationShortText = "Day off!";
				break;
			default:
				classNotificationShortText = "Day off!";
				break;
			}
			if((classesToday==0 && curDay != SATURDAY && curDay != SUNDAY))
				classNotificationShortText = "Day off!";
			else if (classesToday == 1)
				classNotificationShortText = "You got "+classesToday+" class today.";
			if (classesToday > 1)
				classNotificationShortText = "You got "+classesToday+" classes today.";



		}
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.ic_notif)
		.setContentTitle("Your classes today")
		.setContentText(classNotificationShortText);

		// The expanded list of today's classes is built only from API 16 (Jelly Bean) onward;
		// older versions show just the short text.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

			NotificationCompat.InboxStyle inboxStyle =
					new NotificationCompat.InboxStyle();
			for(int x=0; x<classes.length; x++){
				// List the classes held on the current day
				switch(curDay){
				case SUNDAY:
					inboxStyle.addLine("Day off!");
					break;
				case MONDAY:
					if(classes[x].contains("Mo"))
						inboxStyle.addLine(classes[x]);
					break;
				case TUESDAY:
					if(classes[x].contains("Tu"))
						inboxStyle.addLine(classes[x]);
					break;
				case WEDNESDAY:
					if(classes[x].contains("We"))
						inboxStyle.addLine(classes[x]);
					break;
				case THURSDAY:
					if(classes[x].contains("Th"))
						inboxStyle.addLine(classes[x]);
					break;
				case FRIDAY:
					if(classes[x].contains("Fr"))
						inboxStyle.addLine(classes[x]);
					break;
				case SATURDAY:
					inboxStyle.addLine("Day off!");
					break;
				default:
					inboxStyle.addLine("Day off!");
					break;
				}
				// On weekends the loop stops after the first slot, so only one "Day off!" line is
				// added.
				if(curDay == SATURDAY || curDay == SUNDAY)
					break;
			}
			// A weekday with no matching class gets a single "Day off!" line, since no class
			// string was added.
			if((classNotificationShortText.contentEquals("Day off!") && curDay != SATURDAY && curDay != SUNDAY))
				inboxStyle.addLine("Day off!");
			mBuilder.setStyle(inboxStyle);
		}
		Intent resultIntent = new Intent(this, HomeActivity.class);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// Tapping the notification opens this activity with its parent stack built in; request
		// code 0.
		stackBuilder.addParentStack(HomeActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(
						0,
						2
						);

		mBuilder.setContentIntent(resultPendingIntent);
		// Ongoing, so it stays in place; onCreate removes it with cancel(18) when notifications
		// are turned off.
		mBuilder.setOngoing(true);
		NotificationManager mNotificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(18,mBuilder.build());
	}

	/**
	 * Runs the refresh: logs in with the stored username and decrypted password, posts the
	 * returned ticket form, fetches the main content frame, and leaves the page in response.
	 * onPostExecute then stores and parses it while a progress dialog shows.
	 */
	public class ConnectToSIS extends AsyncTask<String, String, String> {

		ProgressDialog pDialog;
		final String filename = "appData";
		/**
		 * Created with the task itself, on the same appData store that the activity reads.
		 */
		SharedPreferences appData = getSharedPreferences(filename,MODE_PRIVATE);


		HttpClient httpclient = null;
		/** When the retries of an empty page give up; the nested retries share it. */
		Calendar timeout;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(HomeActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			// The GET must come first, because the login page carries the lt value that the POST
			// sends back.
			HttpGet httpGet = new HttpGet(getBaseContext().getString(R.string.login_link));
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(getBaseContext().getString(R.string.post_link));

			try {
				String username = appData.getString("ACTIVE_USERNAME", "Username");
				String password = SimpleCrypto.decrypt(appData.getString("ENCRYPTED_PASSWORD", "password"));
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				String lt;
				HttpResponse httpResponse;

				httpResponse = httpclient.execute(httpGet);

				// lt is the value attribute that follows name="lt" in the login page body.
				lt = stringBuilder(httpResponse.getEntity().getContent(), "name=\"lt\" value=\"", "\"",true);

				params.add(new BasicNameValuePair("username", username));
				params.add(new BasicNameValuePair("password", password));
				params.add(new BasicNameValuePair("warn", "true"));
				params.add(new BasicNameValuePair("lt", lt));
				params.add(new BasicNameValuePair("_eventId", "submit"));
				params.add(new BasicNameValuePair("submit", "LOGIN"));

				httppost.setEntity(new UrlEncodedFormEntity(params));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity httpEntity = response.getEntity();
				
				// Get response
				HomeActivity.this.response = stringBuilder(httpEntity.getContent(),null,null,false);

				// The ticket is the textarea text, and the next post goes to the first action
				// attribute in the page.
				String ticket = stringBuilder(HomeActivity.this.response, "name=\"ticket\">", "</textarea");
				String URL = stringBuilder(HomeActivity.this.response, "action=\"","\"");
				httppost = new HttpPost(URL);
				List<BasicNameValuePair> ticketParams = new ArrayList<BasicNameValuePair>();
				ticketParams.add(new BasicNameValuePair("ticket", ticket));
				httppost.setEntity(new UrlEncodedFormEntity(ticketParams));
				response = httpclient.execute(httppost);
				httpEntity = response.getEntity();

				HomeActivity.this.response = stringBuilder(httpEntity.getContent(),null,null,false);

				// Check if response contains any input else sleep and retry
				if(HomeActivity.this.response.isEmpty()){
					// The deadline is set only at the first empty result; nested calls find it
					// already set, so all retries stop about 30 seconds after that point, however
					// deep they go.
					if(timeout == null){
						timeout = Calendar.getInstance();
						timeout.add(Calendar.SECOND, 30);
					}

					for(;;){
						//Timeout 30 seconds after the first retry
						if(Calendar.getInstance().after(timeout)){
							break;
						}

						Thread.sleep(1000);
						// Reruns the whole login sequence within the same task; an empty result
						// there starts another nested retry loop.
						doInBackground();

						// The retry has fetched the schedule page already
						if(!HomeActivity.this.response.isEmpty()){
							Thread.sleep(1000);
							return null;
						}
					}

				}

			} catch (Exception e) {
				// The exception text replaces the page and goes through the marker check below
				// like any other response.
				HomeActivity.this.response = e.toString();
			}

			// If response contains "Oracle", fetch the main content frame
			// Else do not allow refreshing and produce an error
			if(HomeActivity.this.response.contains("Oracle")){

				// The frame URL is the src attribute of the iframe titled Main Content; that
				// frame's body becomes the schedule page.
				String URL = stringBuilder(HomeActivity.this.response, "title=\"Main Content\" scrolling=\"auto\" frameborder=\"no\" noresize src=\"", "\"");

				HttpGet httpGet3 = new HttpGet(URL);
				try {
					HttpResponse httpResponse = httpclient.execute(httpGet3);
					HomeActivity.this.response = stringBuilder(httpResponse.getEntity().getContent(),null,null,false);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// On a failed fetch the previously stored page is kept.
					HomeActivity.this.response = appData.getString("SC_MENU", "");
				} catch (IOException e) {
					e.printStackTrace();
					HomeActivity.this.response = appData.getString("SC_MENU", "");
				}

			}
			else{
				// Keep the stored schedule
				HomeActivity.this.response = appData.getString("SC_MENU", "");
				// Dialogs must be shown on the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity.this);
						alertDialog.setMessage("No connection.");

						// The button only closes the dialog.
						alertDialog.setNeutralButton("Got it", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						});

						alertDialog.show();
					}
				});
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(String file_url) {
			// The raw page is stored before refreshPage runs, because refreshPage consumes
			// response while parsing; the stored copy keeps the &nbsp; entities, which onCreate
			// replaces again when loading it.
			SharedPreferences.Editor editor = appData.edit();
			editor.putString("SC_MENU", HomeActivity.this.response);
			editor.commit();
			HomeActivity.this.response = response.replace("&nbsp;", " ");

			// tableInit clears the old rows before adding new ones, so redrawing after each
			// refresh does not stack tables.
			refreshPage();
			tableInit();

			pDialog.dismiss();
		}


	}// END OF CONNECT TO SIS
	
	
	/**
	 * Returns the text between the first start and the first end after it: "a[b]c" with "[" and
	 * "]" gives "b". If start is absent, indexOf gives -1 and the cut begins at start.length()-1.
	 * If end is absent, the second substring throws and the catch appends the exception text and a
	 * marker to the partly cut text.
	 */
	private String stringBuilder(String input, String start, String end){

		try {
			input = input.substring(input.indexOf(start) + start.length());
			input = input.substring(0, input.indexOf(end));

		} catch (Exception e) {
			input += e.toString()+"error222";
		}
		return input;
	}

	/**
	 * Reads the whole stream as ISO-8859-1, ending each line with "\n", then closes the reader and
	 * the stream; a read failure appends the exception text and a marker. start and end are used
	 * only when isSubstring is true, so they may be null otherwise.
	 */
	private String stringBuilder(InputStream is, String start, String end, boolean isSubstring){
		String result = "";
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader
					(is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = "";
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			result = sb.toString();

			reader.close();
			is.close();
		} catch (Exception e) {
			result += e.toString()+"error111";
		}
		if(isSubstring)
			try {
				result = result.substring(result.indexOf(start) + start.length());
				result = result.substring(0, result.indexOf(end));

			} catch (Exception e) {
				result += e.toString()+"error222";
			}
		return result;
	}

	/**
	 * Drops everything up to and including the first cutUntil: "x>y>z" cut at ">" gives "y>z".
	 */
	private String stringCutter(String original,String cutUntil){
		original = original.substring(original.indexOf(cutUntil) + cutUntil.length());
		return original;
	}
	
	/**
	 * Clears the appData preferences through the API, then deletes a file named appData in
	 * shared_prefs and display_picture.png in files; the results of both deletes are not checked.
	 */
	public static void clearSharedPreferences(Context ctx)
	{
		// Clear Shared Preferences
		String filename = "appData";
		File dir = new File(ctx.getFilesDir().getParent() + "/shared_prefs/");
		ctx.getSharedPreferences(filename.replace(".xml", ""), 0).edit().clear().commit();

		// Delete Display Picture file
		String picFilename = "display_picture.png";
		File picDir = new File(ctx.getFilesDir().getParent() + "/files/");

		File userDataFile = new File(dir, filename);
		File userDisplayPic = new File(picDir, picFilename);
		userDataFile.delete();
		userDisplayPic.delete();
	}


}
