/*
 * Tests the Home list and the My Questions list of MoreQuestion against the Backend server, with
 * questions seeded directly through its scripts. Two users are registered in a fixed order, and
 * the preferences sign in as the second, id "2". Paging is triggered by clicking the more row.
 * Backend.dragAfter lets the loading thread finish and then forces a layout, before the test waits
 * for the new count.
 */
package com.fentevo.shannamd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuestionListTest {
	@Rule
	public Backend backend = new Backend();

	@Before
	public void signedIn() throws Exception {
		backend.register("doctor@clinic.example", "Doctor");
		backend.register("pat@mail.example", "Patricia");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("user_id", "2").putString("userName", "pat@mail.example").commit();
	}

	void ask(String userId, String title) throws Exception {
		// Posts straight to askquestion.php and skips the app; the question ids follow the order
		// of these calls.
		backend.call("askquestion.php", "title", title, "tags", "flu cold", "description", "text", "user_id", userId, "status", "Public");
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void homeListsLatestTenAndMoreRowLoadsNextPage() throws Exception {
		// Twelve questions: the first page holds the ten newest and one more row, so it has 11
		// rows; the second page holds the remaining two.
		for (int i = 1; i <= 12; i++) {
			ask("2", "Question " + i);
		}
		// A comment by user 1 on post 11 makes the second row, Question 11, show "Replied".
		backend.call("comment.php", "post_id", "11", "user_id", "1", "comments", "Rest.");
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		Backend.await(() -> home.getListAdapter() != null);
		ListAdapter list = home.getListAdapter();
		assertEquals(11, list.getCount());

		View first = list.getView(0, null, home.getListView());
		assertEquals("Question 12", text(first, R.id.txtTitle));
		// Long author names and tags are cut short and end in "...".
		assertEquals("Patric...", text(first, R.id.txtAskedBy));
		assertEquals("flu...", text(first, R.id.txtTags));
		assertEquals("0", text(first, R.id.txtAnswer));
		assertEquals("Public", text(first, R.id.txtQuestion));
		assertEquals("Replied", text(list.getView(1, null, home.getListView()), R.id.reply_message));

		// Row 10 is the more row; its button starts Home.threadNotify to load the next page.
		list.getView(10, null, home.getListView()).findViewById(R.id.btnRowMore).performClick();
		Backend.dragAfter(Home.threadNotify.class, home.getListView());
		// After paging there are 10 questions, plus Questions 2 and 1, and no more row, which
		// gives 12.
		Backend.await(() -> list.getCount() == 12);
		assertEquals("Question 1", text(list.getView(11, null, home.getListView()), R.id.txtTitle));

		list.getView(11, null, home.getListView()).performClick();
		// Clicking a question stores its id under "postid" before ViewQuestion opens; the last row
		// is Question 1, post 1.
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(home).getString("postid", null));
		assertEquals(ViewQuestion.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myQuestionsFromThePopupShowsOnlyTheUsersOwnOverTwoPages() throws Exception {
		// The two users' questions alternate, so the list must filter by user rather than show a
		// block of ids; each user has 11.
		for (int i = 1; i <= 11; i++) {
			ask("2", "Mine " + i);
			ask("1", "Other " + i);
		}
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.findViewById(R.id.btnMore).performClick();
		// text5 in the popup menu is the item that opens MoreQuestion as My Questions.
		PopupMenu.popupWindow.getContentView().findViewById(R.id.text5).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(MoreQuestion.class.getName(), started.getComponent().getClassName());

		MoreQuestion more = Robolectric.buildActivity(MoreQuestion.class, started).setup().get();
		assertEquals("My Questions", ((TextView) more.findViewById(R.id.txtHeding)).getText().toString());
		Backend.await(() -> more.getListAdapter() != null);
		ListAdapter list = more.getListAdapter();
		assertEquals(11, list.getCount());
		list.getView(10, null, more.getListView()).findViewById(R.id.btnRowMore).performClick();
		Backend.dragAfter(MoreQuestion.threadNotify.class, more.getListView());
		// The count stays at 11 after paging, because the more row gives way to the eleventh
		// question, so the test also waits for entry 10 of views to become something other than
		// -1.
		Backend.await(() -> list.getCount() == 11 && more.views.get(10) != -1);
		for (int i = 0; i < 11; i++) {
			// Titles run newest first, from Mine 11 down to Mine 1.
			assertEquals("Mine " + (11 - i), more.title.get(i));
		}
	}

	@Test
	public void aRowWithANonNumericCountEndsThePageInBothListsWithoutMisaligningThem() throws Exception {
		// The stub server is stopped early to free port 8080 for the hand-built server below.
		backend.after();
		String row = "{\"ID\":\"%s\",\"post_title\":\"Q\",\"author_name\":\"Pat\",\"tags\":\"t\",\"views\":\"%s\","
				+ "\"comment_count\":\"0\",\"category\":\"Public\"}";
		// Two rows with ids 1 and 2, whose views are "5" and "many".
		byte[] reply = String.format("[" + row + "," + row + "]", "1", "5", "2", "many").getBytes(StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		// Every path under /iphone/ gets the same reply, so Home and MoreQuestion both receive it.
		server.createContext("/iphone/", ex -> {
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		server.start();
		try {
			Home home = Robolectric.buildActivity(Home.class).setup().get();
			Backend.await(() -> home.getListAdapter() != null);
			// Only the first row is shown; the row with "many" ends the page, and the columns stay
			// the same length, as question_id and views each hold one entry.
			assertEquals(1, home.getListView().getCount());
			assertEquals(1, home.views.size());
			MoreQuestion more = Robolectric.buildActivity(MoreQuestion.class).setup().get();
			Backend.await(() -> more.getListAdapter() != null);
			assertEquals(1, more.getListView().getCount());
			assertEquals(Arrays.asList("1"), more.question_id);
			assertEquals(1, more.views.size());
		} finally {
			server.stop(0);
		}
	}
}
