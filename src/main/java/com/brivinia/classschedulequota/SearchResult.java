/*
 * Shows class schedule quotas in an expandable list, with one group per class and one child per
 * section. On first entry it downloads a subject page in the background and scrapes its HTML by
 * string searching. With a course code it shows only the matching class; with none it lists the
 * subject about ten classes to a page. Each page change opens a new instance of this fragment,
 * passes the page-start headings in its arguments, and stores the page number, page count, state
 * and the unmodified page text in shared preferences. The new instance then parses that saved text
 * instead of downloading again. responseParser consumes response as it reads, so a full page must
 * be in response before each call.
 */
package com.brivinia.classschedulequota;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.veldatia.libraryfragmenttransactionextended.FragmentTransactionExtended;
import com.brivinia.classschedulequota.adapters.ExpandListAdapter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class SearchResult extends SherlockFragment {

	/**
	 * Set to the hosting activity in onCreateView and used for dialogs, preferences and the
	 * fragment manager.
	 */
	private Context mContext;
	private ExpandListAdapter ExpAdapter;
	private ArrayList<ExpandListGroup> ExpListItems;
	/**
	 * Looked up in onViewCreated; setStandardGroups gives it a new adapter after each parsed
	 * class.
	 */
	private ExpandableListView ExpandList;
	ArrayAdapter<String> adapter;
	SharedPreferences appData;
	/**
	 * Replaced in onViewCreated by the PERIOD preference, whose own default is "1310", so this
	 * initial value does not build the request path.
	 */
	String period = "1330";
	String URLBase = "https://w5.ab.ust.hk/wcq/cgi-bin/";
	/**
	 * Built in onViewCreated as URLBase + period + "/subject/" + the course preference; with the
	 * defaults the part after the base is "1310/subject/COMP".
	 */
	String subjectURL = "";
	/**
	 * Working copy of the page: responseParser strips tags from it and cuts it from the front as
	 * it reads, so after parsing it no longer holds the full page.
	 */
	String response = "";
	/**
	 * Course prefix, a space and the code, for example "COMP 1001" from the defaults; in search
	 * mode the class whose heading contains it is shown.
	 */
	String courseCode = "";
	String course = "";
	/**
	 * An empty code switches responseParser to the paged listing of the whole subject.
	 */
	String code = "";
	/**
	 * The page as downloaded, before parsing; arrow clicks store it in preferences so the next
	 * page is parsed without another request.
	 */
	String responseBackup = "";
	/**
	 * Indexed by page number: each slot holds the class heading that starts that page. Slot 0 is
	 * unused, and page + 1 must stay below 100.
	 */
	String[] classPointer = new String[100];
	/**
	 * Page shown, counting from 1; read by both arrow handlers and the paged parser.
	 */
	int page = 1;
	/**
	 * Pages known so far: after a paged parse it equals page + 1 if another page starts after this
	 * one, otherwise page.
	 */
	int maxPage = 1;
	/**
	 * ON_SEARCH_RESULT means download then parse; ON_ARROW_CLICKED means parse the saved page
	 * text.
	 */
	int menuState;
	/** The menu state, page and page count this page was opened with, for when Back returns to it. */
	int[] opened;
	final int ON_SEARCH_RESULT = 0;
	final int ON_ARROW_CLICKED = 1;
	
	/**
	 * Groups shown in the list; cleared in onViewCreated and appended to by each setStandardGroups
	 * call.
	 */
	ArrayList<ExpandListGroup> list = new ArrayList<ExpandListGroup>();
	
	/**
	 * Inflates the result layout and keeps the activity as mContext before onViewCreated needs it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflator.inflate(R.layout.search_result, container,
				false);
		mContext = getActivity();
		return rootView;
	}

	/**
	 * Reads period, course and code from preferences, wires the page arrows and restores the state
	 * this instance was opened with. It then either starts the download or parses the saved page
	 * at once.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		ExpandList = (ExpandableListView) view.findViewById(R.id.list);
		appData = mContext.getSharedPreferences("appData",
				Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = appData.edit();
		period = appData.getString("PERIOD", "1310");
		subjectURL = URLBase + period + "/subject/"
					+ appData.getString("course", "COMP");
		
		ImageButton arrowLeft = (ImageButton) view.findViewById(R.id.arrow_left);
		ImageButton arrowRight = (ImageButton) view.findViewById(R.id.arrow_right);
		// A new array: the one from the arguments is shared with the other pages.
		classPointer = new String[classPointer.length];
		// Drops groups from an earlier view of this instance, since setStandardGroups only
		// appends.
		list.clear();
		// Empty strings rather than nulls, so isEmpty checks on unset heading slots work.
		for(int i=0; i<classPointer.length; i++)
			classPointer[i] = "";
		
		arrowLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                
            	if(page != 1){
					// The next instance's parse adds one to maxPage again if another page follows,
					// so the count is first taken back. On page 2 with maxPage 3, classPointer[3]
					// is set, so maxPage drops to 1 and parsing page 1 raises it to 2. On a last
					// page 2 with maxPage 2, it drops to 1 and parsing page 1 raises it to 2.
					if(classPointer[page + 1].isEmpty())
						maxPage--;
					else
						maxPage -= 2;
					
					page--;
					// Target page, count, arrow state and full page text are committed before the
					// new instance reads them in its onViewCreated.
					editor.putInt("MAIN_MENU_PAGE", page);
					editor.putInt("MAX_PAGE", maxPage);
					editor.putInt("MAIN_MENU_STATE", ON_ARROW_CLICKED);
					editor.putString("RESPONSE_BACKUP", responseBackup);
					editor.putString("CLASS_POINTER", classPointer[page]);
					editor.commit();
					
					// The heading array goes in the arguments so the new instance knows where each
					// visited page starts.
					Bundle data = new Bundle();
					data.putStringArray("CLASS_POINTER", classPointer);
					refreshPage(data);
            	}
            	
            }
        });
		
		arrowRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                
            	// Moves only within pages already found: maxPage reaches page + 1 only after this
            	// page's parse has seen a following heading.
            	if(page != maxPage){
					page++;
					// maxPage is passed on unchanged; the new page's parse adds one if yet another
					// page follows it.
					editor.putInt("MAIN_MENU_PAGE", page);
					editor.putInt("MAX_PAGE", maxPage);
					editor.putInt("MAIN_MENU_STATE", ON_ARROW_CLICKED);
					editor.putString("RESPONSE_BACKUP", responseBackup);
					editor.commit();
					
					Bundle data = new Bundle();
					data.putStringArray("CLASS_POINTER", classPointer);
					refreshPage(data);
            	}
            	
            }
        });
		
		// An empty code preference makes the parser list the whole subject instead of searching.
		code = appData.getString("code", "1001");
		courseCode = appData.getString("course", "COMP")
				+ " " + code;
		// Preferences are read only on the first view of this instance; their defaults are the
		// field values, page 1 and maxPage 1.
		if (opened == null)
			opened = new int[] { appData.getInt("MAIN_MENU_STATE", ON_SEARCH_RESULT),
					appData.getInt("MAIN_MENU_PAGE", page), appData.getInt("MAX_PAGE", maxPage) };
		menuState = opened[0];
		page = opened[1];
		maxPage = opened[2];
		
		// Search state downloads asynchronously; parsing then runs in onPostExecute on the main
		// thread.
		if(menuState == ON_SEARCH_RESULT)
			new GetSubjectData().execute();
		if(menuState == ON_ARROW_CLICKED){
			// Takes over the previous page's heading array, so headings recorded here are also
			// seen by pages opened from this one.
			classPointer = getArguments().getStringArray("CLASS_POINTER");
					
			ProgressDialog pDialog = new ProgressDialog(mContext);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			
			// The saved full page is parsed directly with no request; copying it to responseBackup
			// lets the next arrow click store it again.
			response = appData.getString("RESPONSE_BACKUP", responseBackup);
			responseBackup = response;
			responseParser(courseCode);
			pDialog.dismiss();
		}
	}

	/**
	 * Downloads the subject page into the shared response field. doInBackground returns nothing,
	 * so onPostExecute checks response to decide between parsing and the no-connection dialog.
	 */
	public class GetSubjectData extends AsyncTask<String, String, String> {

		ProgressDialog pDialog;
		/** When the retries of an empty page give up; the nested retries share it. */
		Calendar time;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(mContext);
			pDialog.setMessage("Searching for class...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Reads the whole reply as ISO-8859-1, line by line with a newline appended. If the body
		 * is empty, it retries each second by calling itself. Each nested call that also sees an
		 * empty body nests one level deeper, all sharing one deadline, and every level returns
		 * once that deadline passes or a body arrives.
		 */
		protected String doInBackground(String... args) {

			HttpPost httppost = new HttpPost(subjectURL);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse r;
			HttpEntity ent;

			try {
				r = httpclient.execute(httppost);
				ent = r.getEntity();
				InputStream is = ent.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
				response = sb.toString();
				reader.close();

				// Retry while the page comes back empty, for 30 seconds from the first retry
				if (response.isEmpty()) {
					// Set only by the first empty reply; nested calls find it non-null and keep
					// the same deadline.
					if (time == null) {
						time = Calendar.getInstance();
						time.add(Calendar.SECOND, 30);
					}
					
					while (true) {
						if (Calendar.getInstance().after(time))
							return null;
						Thread.sleep(1000);
						// The result is ignored: the nested call writes response itself.
						doInBackground();
						if (!response.isEmpty())
							return null;
					}
				}

			} catch (Exception e) {
				// No page: onPostExecute shows the no-connection dialog.
				response = "";
			}

			return null;

		}

		protected void onPostExecute(String file_url) {
			// Without a page there is nothing to parse: the dialog leads back to the search form.
			if (response.isEmpty()) {
				AlertDialog.Builder accountDialog = new AlertDialog.Builder(mContext);
				accountDialog.setMessage("No connection.");
				accountDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						goBack();
					}
				});
				accountDialog.show();
				pDialog.dismiss();
				return;
			}
			// Keeps the full page before responseParser cuts response down.
			responseBackup = response;
			responseParser(courseCode);
			pDialog.dismiss();
		}

	}

	/**
	 * Fills classInfo for each class and hands it to setStandardGroups: slot 0 is the heading,
	 * then eight slots per section in the order of the child setters. The lint suppression covers
	 * setBackground, which runs only behind the SDK check.
	 */
	@SuppressLint("NewApi")
	private void responseParser(String courseCode) {
		
		// One class fits up to 124 sections here, since 1 + 8 × 124 = 993 slots.
		String[] classInfo = new String[1000];
		for(int i = 0; i < classInfo.length; i++)
			classInfo[i] = "";
		
		// Classes per page in the paged listing.
		int classLimit = 10;
		int index = 0;
		boolean isSearch = true;
		boolean isFound = true;
		int classInfoCounter = 0;
		int rowSpan = 0;
		
		// Removes markup that would otherwise end up in cell text; rowspan="1" is stripped so that
		// only multi-row cells match the " rowspan=" test below.
		response = response.replaceAll("<strong>", "");
		response = response.replaceAll("</strong>", "");
		response = response.replaceAll("<span>", "");
		response = response.replaceAll("</span>", "");
		response = response.replaceAll(" rowspan=\"1\"", "");
		response = response.replaceAll(" class=\"quota\"", "");

		// Without a course code the whole subject is listed page by page
		if(code.isEmpty())
			isSearch = false;
		
		
		if(isSearch){
			// classInfo[0] starts empty, so the loop runs at least once. Each pass moves past the
			// next <h2> and stores its heading in slot 0 until one contains courseCode or no
			// heading is left.
			while (!classInfo[classInfoCounter].contains(courseCode)) {
				if(!response.contains("<h2>")){
					isFound = false;
					break;
				}
				response = response.substring(response.indexOf("<h2>") + 4);
				classInfo[classInfoCounter] = response.substring(0,
						response.indexOf("</h2>"));
			}
			
			if (isFound) {
				// Sections start at slot 1, after the heading.
				classInfoCounter++;
				// Reads one section row per pass until the next class block appears within 300
				// characters or no "</h2>" remains.
				while (!response.substring(0, 300).contains("<div class=\"course\">")
						&& response.contains("</h2>")) {
					// From the row start, the cell with an align attribute holds the section.
					response = response.substring(response.indexOf("<tr class"));
					response = response.substring(response.indexOf("<td align"));
					response = response.substring(response.indexOf(">") + 1);
					classInfo[classInfoCounter++] = response.substring(0,
							response.indexOf("</td>"));
					
					// Date and time cell; its first <br> becomes a newline.
					response = response.substring(response.indexOf("<td>") + 4);
					if (response.substring(0, 50).contains("<br>"))
						classInfo[classInfoCounter++] = response.substring(0,
								response.indexOf("<br>"))
								+ "\n"
								+ response
										.substring(
												response.indexOf("<br>") + 4,
												response.indexOf("</td>"));
					else
						classInfo[classInfoCounter++] = response.substring(0,
								response.indexOf("</td>"));

					// Room cell.
					response = response.substring(response.indexOf("<td>") + 4);
					classInfo[classInfoCounter++] = response.substring(0,
							response.indexOf("</td>"));

					// An anchor within 50 characters gives the instructor from its text; otherwise
					// the next plain cell is used.
					if (response.substring(0, 50).contains("<a href")) {
						response = response
								.substring(response.indexOf("<a href"));
						response = response.substring(response.indexOf(">") + 1);
						classInfo[classInfoCounter++] = response.substring(0,
								response.indexOf("</a>"));
					} else {
						response = response.substring(response.indexOf("<td>") + 4);
						classInfo[classInfoCounter++] = response.substring(0,
								response.indexOf("</td>"));
					}
					
					// A rowspan within 100 characters marks a section that spans several rows: its
					// quota cells cover them all, and each following row holds only time, room and
					// instructor. Values other than 2, 3 or 4 leave rowSpan at 0, so no extra rows
					// are read.
					if (response.substring(0, 100).contains(" rowspan=")) {
						rowSpan = 0;
						if (response.substring(0, 100).contains(" rowspan=\"2\""))
							rowSpan = 2;
						if (response.substring(0, 100).contains(" rowspan=\"3\""))
							rowSpan = 3;
						if (response.substring(0, 100).contains(" rowspan=\"4\""))
							rowSpan = 4;

						response = response.substring(response.indexOf("<td"));
						response = response.substring(response.indexOf(">") + 1);

						// Text from a <div> within the first 20 characters onward is dropped from
						// the quota.
						if (response.substring(0, 20).contains("<div"))
							classInfo[classInfoCounter++] = response.substring(0,
									response.indexOf("<div"));
						else
							classInfo[classInfoCounter++] = response.substring(0,
									response.indexOf("</td>"));

						// Enrolled, available and waiting cells.
						for (int iterator = 0; iterator < 3; iterator++) {
							response = response.substring(response.indexOf("<td"));
							response = response.substring(response.indexOf(">") + 1);
							classInfo[classInfoCounter++] = response.substring(0,
									response.indexOf("</td>"));
						}
						
						// Each extra row is appended, after a newline, to the time, room and
						// instructor slots, 7, 6 and 5 back from the counter. After the first
						// section the counter is 9, so these are slots 2, 3 and 4.
						for (int iterator = 1; iterator < rowSpan; iterator++) {
							response = response.substring(response.indexOf("<td>") + 4);
							if (response.substring(0, 50).contains("<br>"))
								classInfo[classInfoCounter - 7] += "\n"
										+ response.substring(0,
												response.indexOf("<br>"))
										+ "\n"
										+ response.substring(
												response.indexOf("<br>") + 4,
												response.indexOf("</td>"));
							else
								classInfo[classInfoCounter - 7] += "\n"
										+ response.substring(0,
												response.indexOf("</td>"));
							response = response.substring(response.indexOf("<td>") + 4);
							classInfo[classInfoCounter - 6] += "\n"
									+ response.substring(0,
											response.indexOf("</td>"));

							// Unlike the first row, an extra row without an anchor adds no
							// instructor line.
							if (response.substring(0, 50).contains("<a href")) {
								response = response.substring(response
										.indexOf("<a href"));
								response = response.substring(response.indexOf(">") + 1);
								classInfo[classInfoCounter - 5] += "\n"
										+ response.substring(0,
												response.indexOf("</a>"));
							}
							
							if (response.substring(0, 100).contains("&nbsp;"))
								response = response.substring(response.indexOf("&nbsp;"));
						}
						
					} else {
						// Single-row section: quota, enrolled, available and waiting, each cut at
						// any <div>.
						for (int iterator = 0; iterator < 4; iterator++) {
							response = response.substring(response.indexOf("<td"));
							response = response.substring(response.indexOf(">") + 1);
							classInfo[classInfoCounter++] = response.substring(0,
									response.indexOf("</td>"));
							if(classInfo[classInfoCounter-1].contains("<div"))
								classInfo[classInfoCounter-1] = classInfo[classInfoCounter-1].substring(0, classInfo[classInfoCounter-1].indexOf("<div"));
						}
						if (response.substring(0, 100).contains("&nbsp;"))
							response = response.substring(response.indexOf("&nbsp;"));
					}
					
					// Reading stops when a script tag appears within the next 100 characters.
					if (response
							.substring(0, 100)
							.contains(
									"<script type=\"text/javascript\">"))
						break;
				}
				
				// classInfoCounter is now 1 + 8 × sections, the length setStandardGroups walks.
				setStandardGroups(classInfo, classInfoCounter);
			} else {
				// No heading matched, so the dialog returns to the search form.
				AlertDialog.Builder accountDialog = new AlertDialog.Builder(mContext);
				accountDialog.setMessage("Class is not found");
				accountDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						goBack();
					}
				});
				accountDialog.show();
			}
		}else{
			// Runs once; the break at the end leaves it.
			while (true) {
				classInfo = new String[1000];
				for(int i = 0; i < classInfo.length; i++)
					classInfo[i] = "";
				index = 0;
				// Later pages jump to their stored heading, backing up 4 characters over "<h2>" so
				// the loop below reads that heading first; page 1 records its own first heading in
				// slot 1.
				if (page != 1)
					response = response.substring(response.indexOf(classPointer[page]) - 4);
				else
					classPointer[1] = response.substring(response.indexOf("<h2>") + 4, response.indexOf("</h2>"));
				
				// Each pass reads one class into a fresh classInfo and adds it as a group; here
				// classInfoCounter counts classes, not slots.
				while (response.contains("<h2>")) {
					classInfo = new String[1000];
					index = 0;
					for(int i = 0; i < classInfo.length; i++)
						classInfo[i] = "";
					
					response = response.substring(response.indexOf("<h2>") + 4);
					classInfo[index++] = response.substring(0,
							response.indexOf("</h2>"));
					
					// Page is full: remember where the next page starts
					if(classInfoCounter == classLimit && response.contains("<h2>")){
						// The heading read once 10 classes are shown starts the next page only if
						// another heading follows; otherwise it is shown as an 11th class. With 25
						// classes: page 1 shows 1–10 and records 11, page 2 shows 11–20 and
						// records 21, and page 3 shows 21–25.
						classPointer[page + 1] = classInfo[index - 1];
						if(response.contains("<h2>"))
							maxPage++;
						break;
					}else
						classInfoCounter++;
					
					// Same row reading as the search branch, with index in place of
					// classInfoCounter.
					while (!response.substring(0, 300).contains("<div class=\"course\">")
							&& response.contains("</h2>")) {
						response = response.substring(response.indexOf("<tr class"));
						response = response.substring(response.indexOf("<td align"));
						response = response.substring(response.indexOf(">") + 1);
						classInfo[index++] = response.substring(0,
								response.indexOf("</td>"));
						
						response = response.substring(response.indexOf("<td>") + 4);
						if (response.substring(0, 50).contains("<br>"))
							classInfo[index++] = response.substring(0,
									response.indexOf("<br>"))
									+ "\n"
									+ response
											.substring(
													response.indexOf("<br>") + 4,
													response.indexOf("</td>"));
						else
							classInfo[index++] = response.substring(0,
									response.indexOf("</td>"));
	
						response = response.substring(response.indexOf("<td>") + 4);
						classInfo[index++] = response.substring(0,
								response.indexOf("</td>"));
	
						if (response.substring(0, 50).contains("<a href")) {
							response = response
									.substring(response.indexOf("<a href"));
							response = response.substring(response.indexOf(">") + 1);
							classInfo[index++] = response.substring(0,
									response.indexOf("</a>"));
						} else {
							response = response.substring(response.indexOf("<td>") + 4);
							classInfo[index++] = response.substring(0,
									response.indexOf("</td>"));
						}
						
						if (response.substring(0, 100).contains(" rowspan=")) {
							rowSpan = 0;
							if (response.substring(0, 100).contains(" rowspan=\"2\""))
								rowSpan = 2;
							if (response.substring(0, 100).contains(" rowspan=\"3\""))
								rowSpan = 3;
							if (response.substring(0, 100).contains(" rowspan=\"4\""))
								rowSpan = 4;
	
							response = response.substring(response.indexOf("<td"));
							response = response.substring(response.indexOf(">") + 1);
	
							if (response.substring(0, 20).contains("<div"))
								classInfo[index++] = response.substring(0,
										response.indexOf("<div"));
							else
								classInfo[index++] = response.substring(0,
										response.indexOf("</td>"));
	
							for (int iterator = 0; iterator < 3; iterator++) {
								response = response.substring(response.indexOf("<td"));
								response = response.substring(response.indexOf(">") + 1);
								classInfo[index++] = response.substring(0,
										response.indexOf("</td>"));
							}
							
							// Same offsets as in the search branch: index − 7, − 6 and − 5 are
							// this section's time, room and instructor.
							for (int iterator = 1; iterator < rowSpan; iterator++) {
								response = response.substring(response.indexOf("<td>") + 4);
								if (response.substring(0, 50).contains("<br>"))
									classInfo[index - 7] += "\n"
											+ response.substring(0, response.indexOf("<br>"))
											+ "\n"
											+ response.substring(response.indexOf("<br>") + 4
													, response.indexOf("</td>"));
								else
									classInfo[index - 7] += "\n"
											+ response.substring(0, response.indexOf("</td>"));
								
								response = response.substring(response.indexOf("<td>") + 4);
								classInfo[index - 6] += "\n"
										+ response.substring(0, response.indexOf("</td>"));
	
								if (response.substring(0, 50).contains("<a href")) {
									response = response.substring(response.indexOf("<a href"));
									response = response.substring(response.indexOf(">") + 1);
									classInfo[index - 5] += "\n"
											+ response.substring(0, response.indexOf("</a>"));
								}
								
								if (response.substring(0, 100).contains("&nbsp;"))
									response = response.substring(response.indexOf("&nbsp;"));
							}
						
						} else {
							for (int iterator = 0; iterator < 4; iterator++) {
								response = response.substring(response.indexOf("<td"));
								response = response.substring(response.indexOf(">") + 1);
								classInfo[index++] = response.substring(0,
										response.indexOf("</td>"));
								if(classInfo[index-1].contains("<div"))
									classInfo[index-1] = classInfo[index-1].substring(0, classInfo[index-1].indexOf("<div"));
							}
							if (response.substring(0, 100).contains("&nbsp;"))
								response = response.substring(response.indexOf("&nbsp;"));
						}
	
						if (response
								.substring(0, 100)
								.contains(
										"<script type=\"text/javascript\">"))
							break;
					}
					// index is 1 + 8 × sections for this class.
					setStandardGroups(classInfo, index);
				}
				
				// The disabled images only change the look; the click handlers do their own page
				// checks.
				if(page == 1){
					ImageButton arrowLeft = (ImageButton) getView().findViewById(R.id.arrow_left);
					// setBackground exists from Jelly Bean onward; older versions use
					// setBackgroundDrawable.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
						arrowLeft.setBackground(getResources().getDrawable(R.drawable.arrow_left_img_disabled));
					 else 
						arrowLeft.setBackgroundDrawable(getResources().getDrawable(R.drawable.arrow_left_img_disabled));
				}
				if(page == maxPage){
					ImageButton arrowRight = (ImageButton) getView().findViewById(R.id.arrow_right);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
						arrowRight.setBackground(getResources().getDrawable(R.drawable.arrow_right_img_disabled));
					 else 
						arrowRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.arrow_right_img_disabled));
				}
				break;
			}
		}
	}
	
	/**
	 * Builds a group named by slot 0 with one child per eight-slot section, appends it to list and
	 * sets a new adapter over all groups so far. With counter 17, j takes 1 and then 9, reading
	 * slots 1–8 and 9–16 into two children.
	 */
	public void setStandardGroups(String[] classInfo, int counter) {
		
		ArrayList<ExpandListChild> ch_list = new ArrayList<ExpandListChild>();
		int iterator = 0;
		int nums = 0;
		ExpandListGroup gru = new ExpandListGroup();
		gru.setName(classInfo[nums++]);
		// Preallocated children: at most 70 sections per class fit.
		ExpandListChild[] ch = new ExpandListChild[70];
		for(int i=0; i < ch.length; i++)
				ch[i] = new ExpandListChild();
		// Each section occupies eight consecutive entries after the class name
		for (int j = 1; j < counter; j++) {
			
			ch[iterator].setSection(classInfo[j++]);
			ch[iterator].setTimeDate(classInfo[j++]);
			ch[iterator].setRoom(classInfo[j++]);
			ch[iterator].setInstructor(classInfo[j++]);
			ch[iterator].setQuota(classInfo[j++]);
			ch[iterator].setEnroll(classInfo[j++]);
			ch[iterator].setAvail(classInfo[j++]);
			ch[iterator].setWait(classInfo[j]);
			ch_list.add(ch[iterator]);
			iterator++;
		}
		
		gru.setItems(ch_list);
		list.add(gru);
		ExpListItems = list;
		
		ExpAdapter = new ExpandListAdapter(mContext, ExpListItems);
		ExpandList.setAdapter(ExpAdapter);
	}
	
	/**
	 * Replaces the container with a new search form and adds the change to the back stack.
	 */
	private void goBack(){
		SearchForClass classesList = new SearchForClass();
		FragmentManager manager;
		manager = ((FragmentActivity) mContext).getSupportFragmentManager();
		manager.beginTransaction()
				.replace(R.id.frame_container, classesList, "SEARCH_CLASS")
				.addToBackStack(null)
				.replace(R.id.frame_container, classesList).commit();
	}
	
	/**
	 * Opens the adjacent page as a new instance with the heading array as arguments. The library
	 * transaction takes the fragment tagged SEARCH_RESULT, the new one, the container and
	 * transition 3. The new instance reads its page and state from the preferences just committed.
	 */
	private void refreshPage(Bundle data){
		SearchResult searchResult = new SearchResult();
		searchResult.setArguments(data);
		FragmentManager manager;
		manager = ((FragmentActivity) mContext).getSupportFragmentManager();
		FragmentTransaction transation = manager
				.beginTransaction();
		FragmentTransactionExtended transationBack = new FragmentTransactionExtended(
				mContext, transation, manager.findFragmentByTag("SEARCH_RESULT"), searchResult,
				R.id.frame_container);
		transationBack.addTransition(3);
		transationBack.commit();
	}
	
	/**
	 * Shows the text briefly as a toast on mContext.
	 */
	public void toastGenerator(String text) {
		Toast toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		toast.show();
	}

}
