/*
 * Drives the class search screen, drawer row 2, against UstServer. One test checks the parsed
 * sections of a course and that its heading is readable on screen. Others check that the term
 * picked in the action bar is used and that input, empty-page and connection errors are reported.
 * The last checks paging through a whole subject ten courses at a time, both forwards and back
 * through the back stack.
 */
package com.brivinia.classschedulequota;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import ust.UstServer;

public class SearchTest extends AppTest {

	/** COMP 1021's section L2: three rows, a date range in the first one's time. */
	static final String THREE_ROWS = "L2 (1502)|01-SEP-2014 - 29-NOV-2014\nTuTh 03:00PM - 04:20PM\nSa 09:00AM - 09:50AM\nSa 10:00AM - 10:50AM"
			+ "|LTC\nRm 2406, Lift 17-18\nRm 2407, Lift 17-18|HO, Ada\nHO, Ada\nCHEUNG, Bill|90|90|0|7";

	/** COMP 1021's section LA2: one row, a quota of three digits. */
	static final String LAB = "LA2 (1507)|Fr 02:00PM - 02:50PM|Rm 4210, Lift 19|TBA|120|105|15|0";

	/**
	 * Opens the home screen and picks drawer row 2, which must show the SEARCH_CLASS fragment.
	 */
	static HomeActivity searchScreen() throws InterruptedException {
		HomeActivity home = pick(home(), 2);
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("SEARCH_CLASS").isVisible());
		return home;
	}

	static void search(HomeActivity home, String subject, String code) throws InterruptedException {
		((EditText) home.findViewById(R.id.courseBox)).setText(subject);
		((EditText) home.findViewById(R.id.codeBox)).setText(code);
		home.findViewById(R.id.searchButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Empty boxes raise an alert with no background task and no progress dialog, so there is
		// nothing to wait for.
		if (!(subject + code).isEmpty())
			awaitProgress();
	}

	/**
	 * Fails unless SEARCH_RESULT is the fragment on show, then returns the adapter behind its
	 * list.
	 */
	static ExpandableListAdapter result(HomeActivity home) {
		SearchResult result = (SearchResult) home.getSupportFragmentManager().findFragmentByTag("SEARCH_RESULT");
		assertTrue(result.isVisible());
		return ((ExpandableListView) result.getView().findViewById(R.id.list)).getExpandableListAdapter();
	}

	/**
	 * Joins the eight fields with "|" in the same order as THREE_ROWS and LAB. Multi-row fields
	 * keep one line per row.
	 */
	static String section(ExpandableListAdapter groups, int group, int child) {
		ExpandListChild c = (ExpandListChild) groups.getChild(group, child);
		return String.join("|", c.getSection(), c.getTimeDate(), c.getRoom(), c.getInstructor(),
				c.getQuota(), c.getEnroll(), c.getAvail(), c.getWait());
	}

	static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		// Dismissing through the neutral button means the next alert() reads a newly shown dialog.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}

	/** How far apart two colours' brightness is, 0 to 255. */
	static double contrast(int a, int b) {
		// Weights the channel differences by 0.299, 0.587 and 0.114. Black against white gives
		// 255, and black against (128,128,128) gives 128.
		return Math.abs(0.299 * (Color.red(a) - Color.red(b)) + 0.587 * (Color.green(a) - Color.green(b))
				+ 0.114 * (Color.blue(a) - Color.blue(b)));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void searchShowsTheCoursesSections() throws Exception {
		HomeActivity home = searchScreen();
		search(home, "comp", "1021");

		ExpandableListAdapter groups = result(home);
		assertEquals(1, groups.getGroupCount());
		assertEquals("COMP 1021 - Introduction to Computer Science (3 units)",
				((ExpandListGroup) groups.getGroup(0)).getName());
		assertEquals(3, groups.getChildrenCount(0));
		assertEquals("L1 (1501)|MoWe 09:00AM - 10:20AM\nFr 11:00AM - 11:50AM|Rm 2407, Lift 17-18\nRm 2302, Lift 17-18"
				+ "|YEUNG, Kam\nYEUNG, Kam|90|88|2|4", section(groups, 0, 0));
		assertEquals(THREE_ROWS, section(groups, 0, 1));
		assertEquals(LAB, section(groups, 0, 2));

		View decor = home.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		TextView heading = (TextView) ((ExpandableListView) home.findViewById(R.id.list)).getChildAt(0);
		int[] at = new int[2];
		heading.getLocationInWindow(at);
		// Samples 2 px inside the heading's top-right corner, which is background rather than
		// text, and compares it with the text colour.
		int page = screen.getPixel(at[0] + heading.getWidth() - 2, at[1] + 2);
		assertTrue("readable heading", contrast(heading.getCurrentTextColor(), page) > 100);
	}

	@Test
	public void theTermPickedInTheActionBarIsSearched() throws Exception {
		HomeActivity home = searchScreen();
		// Navigation item 2 is another term, whose section numbers start with 3501 instead of
		// 1501.
		home.getSupportActionBar().setSelectedNavigationItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		search(home, "COMP", "1021");
		assertEquals("L1 (3501)|TuTh 09:00AM - 10:20AM|LTD|PONG, Ting|60|44|16|0", section(result(home), 0, 0));

		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// Going to item 2 and then to 0 checks that returning to the first term also takes effect,
		// giving 1501 again.
		home.getSupportActionBar().setSelectedNavigationItem(2);
		home.getSupportActionBar().setSelectedNavigationItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		search(home, "COMP", "1021");
		assertEquals("L1 (1501)", ((ExpandListChild) result(home).getChild(0, 0)).getSection());
	}

	@Test
	public void searchMistakesAreReported() throws Exception {
		HomeActivity home = searchScreen();
		search(home, "", "");
		assertEquals("Please enter class (and code).", alert());

		// UstServer answers this subject path blank once, which the app must report as not found
		// while staying on the search form.
		UstServer.blankOnce = "/wcq/cgi-bin/1410/subject/COMP";
		search(home, "COMP", "9999");
		assertEquals("Class is not found", alert());
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("SEARCH_CLASS").isVisible());

		// With the server gone, the search cannot connect.
		UstServer.stop();
		search(home, "COMP", "1021");
		assertEquals("No connection.", alert());
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("SEARCH_CLASS").isVisible());
	}

	@Test
	public void aWholeSubjectIsListedTenCoursesAPage() throws Exception {
		HomeActivity home = searchScreen();
		search(home, "COMP", "");
		ExpandableListAdapter page = result(home);
		assertEquals(10, page.getGroupCount());
		assertEquals("COMP 1001 - Exploring Multimedia and Internet Computing (3 units)",
				((ExpandListGroup) page.getGroup(0)).getName());
		assertEquals(THREE_ROWS, section(page, 1, 1));
		assertEquals(LAB, section(page, 1, 2));

		home.findViewById(R.id.arrow_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		page = result(home);
		assertEquals(10, page.getGroupCount());
		assertEquals("COMP 3111 - Software Engineering (4 units)",
				((ExpandListGroup) page.getGroup(0)).getName());

		home.findViewById(R.id.arrow_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		page = result(home);
		// Ten, ten and then three groups make 23 COMP courses; on the last page the right arrow
		// shows its disabled image.
		assertEquals(3, page.getGroupCount());
		assertEquals("COMP 4981 - Final Year Project (6 units)", ((ExpandListGroup) page.getGroup(2)).getName());
		assertEquals(R.drawable.arrow_right_img_disabled,
				shadowOf(home.findViewById(R.id.arrow_right).getBackground()).getCreatedFromResId());

		home.findViewById(R.id.arrow_left).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("COMP 3111 - Software Engineering (4 units)",
				((ExpandListGroup) result(home).getGroup(0)).getName());

		// Back retraces the page moves: page 3, then page 2, then page 1, which is loaded again
		// and shown with a progress dialog. A fourth Back returns to the form.
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("COMP 4981 - Final Year Project (6 units)", ((ExpandListGroup) result(home).getGroup(2)).getName());
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("COMP 3111 - Software Engineering (4 units)", ((ExpandListGroup) result(home).getGroup(0)).getName());
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		awaitProgress();
		assertEquals(10, result(home).getGroupCount());
		assertEquals("COMP 1001 - Exploring Multimedia and Internet Computing (3 units)",
				((ExpandListGroup) result(home).getGroup(0)).getName());
		assertEquals(R.drawable.arrow_left_img_disabled,
				shadowOf(home.findViewById(R.id.arrow_left).getBackground()).getCreatedFromResId());
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("SEARCH_CLASS").isVisible());

		search(home, "LANG", "");
		// Nine more clicks reach page 10. It holds 2 groups, so LANG has 92 courses.
		for (int next = 2; next <= 10; next++) {
			home.findViewById(R.id.arrow_right).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, result(home).getGroupCount());
		assertEquals("LANG 1092 - English Practice 92 (1 unit)", ((ExpandListGroup) result(home).getGroup(1)).getName());
	}
}
