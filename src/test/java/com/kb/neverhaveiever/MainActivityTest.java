/*
 * Drives MainActivity through Robolectric. Each test gets a fresh activity, taps views, then idles
 * the main looper so that committed fragment transactions and posted messages run before the
 * asserts. The helpers tap, shown and nextQuestion wrap that idling. The tests cover tab switching
 * and highlighting, screen texts, the about links, pressing back twice to exit, question order and
 * shuffled rounds, the answer screen, and starting over from settings.
 */
package com.kb.neverhaveiever;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	MainActivity activity = Robolectric.buildActivity(MainActivity.class)
			.setup().get();

	/**
	 * commit only schedules a transaction, so without idling first the previous fragment would
	 * still be found.
	 */
	Fragment shown() {
		shadowOf(getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(
				R.id.ll_container);
	}

	void tap(View v) {
		v.performClick();
		shadowOf(getMainLooper()).idle();
	}

	int color(int id) {
		return activity.getResources().getColor(id);
	}

	String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Leaving for Home and coming back makes Play build a new screen with the next question;
	 * tapping Play while it shows keeps the same question.
	 */
	String nextQuestion() {
		tap(activity.home);
		tap(activity.play);
		return text(shown().getView(), R.id.tv_question);
	}

	/**
	 * The \A delimiter makes next return the whole asset at once, and splitting on newlines gives
	 * the questions in file order.
	 */
	List<String> questions() throws Exception {
		return Arrays.asList(new Scanner(activity.getAssets().open(
				"questions.txt"), "UTF-8").useDelimiter("\\A").next().split("\n"));
	}

	@Test
	public void startsOnHome() {
		assertEquals(Home.class, shown().getClass());
		assertEquals(color(R.color.theme_color), activity.home.getCurrentTextColor());
	}

	@Test
	public void tabsShowTheirScreensAndHighlightOnlyTheirTab() {
		TextView[] tabs = { activity.rules, activity.play, activity.settings,
				activity.about, activity.home };
		Class<?>[] screens = { Rules.class, Play.class, Settings.class,
				About.class, Home.class };
		int[] plain = { R.drawable.rules, R.drawable.play, R.drawable.settings,
				R.drawable.about, R.drawable.home };
		int[] selected = { R.drawable.rules_b, R.drawable.play_b,
				R.drawable.settings_b, R.drawable.about_b, R.drawable.home_b };
		// Tab i must show screen i. Only tab i gets the theme colour and its _b drawable; index 1
		// of getCompoundDrawables is the top drawable.
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].performClick();
			assertEquals(screens[i], shown().getClass());
			for (int j = 0; j < tabs.length; j++) {
				assertEquals(color(i == j ? R.color.theme_color
						: R.color.light_grey), tabs[j].getCurrentTextColor());
				assertEquals(i == j ? selected[j] : plain[j], shadowOf(
						tabs[j].getCompoundDrawables()[1]).getCreatedFromResId());
			}
		}
		// A second tap on Play while it shows must keep the same fragment and the same question.
		tap(activity.play);
		Fragment play = shown();
		String q = text(play.getView(), R.id.tv_question);
		tap(activity.play);
		assertEquals(play, shown());
		assertEquals(q, text(play.getView(), R.id.tv_question));
	}

	@Test
	public void homeAndRulesShowTheirTexts() {
		String[] starts = { "Welcome", "Rules" };
		// The activity starts on Home, so the first pass checks Home's first child, and the tap on
		// Rules sets up the second pass.
		for (String start : starts) {
			assertTrue(((TextView) ((ViewGroup) shown().getView()).getChildAt(0))
					.getText().toString().startsWith(start));
			tap(activity.rules);
		}
	}

	@Test
	public void aboutLinksOpenTheirPages() {
		tap(activity.about);
		View about = shown().getView();
		assertFalse(text(about, R.id.tv_about).isEmpty());
		int[] links = { R.id.tv_url, R.id.tv_fb_share, R.id.tv_tweet };
		String[] pages = { "http://www.game.example",
				"https://www.facebook.com/examplegamepage",
				"https://twitter.com/examplegamepage" };
		// getNextStartedActivity consumes each intent, so every pass sees only the page its own
		// link opened.
		for (int i = 0; i < links.length; i++) {
			tap(about.findViewById(links[i]));
			Intent page = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertEquals(pages[i], page.getDataString());
		}
	}

	@Test
	public void backWarnsThenLeavesWithinTwoSeconds() {
		// The first press only warns. Idling 2001 ms lets the two-second window run out, so the
		// second press warns again (two toasts) instead of exiting. The third press, right after,
		// finishes the activity.
		activity.onBackPressed();
		assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2001));
		activity.onBackPressed();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void playShowsQuestionsInOrderThenShuffledRounds() throws Exception {
		// The first pass must follow the asset's order exactly. If the asset has no duplicate
		// lines, equal sets and equal sizes mean each later round shows every question once, and
		// each round's order must differ from the round before.
		List<String> all = questions();
		for (String q : all)
			assertEquals(q, nextQuestion());
		List<String> last = all;
		for (int round = 0; round < 2; round++) {
			List<String> shown = new ArrayList<String>();
			for (int i = 0; i < all.size(); i++)
				shown.add(nextQuestion());
			assertEquals(new HashSet<String>(all), new HashSet<String>(shown));
			assertEquals(all.size(), shown.size());
			assertNotEquals(last, shown);
			last = shown;
		}
	}

	@Test
	public void guiltyAndNotGuiltyOpenTheAnswerOverTheScreen() throws Exception {
		List<String> all = questions();
		// Shows the first question. Guilty is answered on it and Next brings the second, so answer
		// i is checked against all.get(i).
		nextQuestion();
		String[] answers = { "Guilty", "Not guilty" };
		int[] buttons = { R.id.fl_guilty, R.id.fl_not_guilty };
		int[] colors = { R.color.guilty, R.color.not_guilty };
		for (int i = 0; i < 2; i++) {
			tap(shown().getView().findViewById(buttons[i]));
			// The answer screen is placed in ll_full_container, over the screen in ll_container.
			View next = activity.getSupportFragmentManager()
					.findFragmentById(R.id.ll_full_container).getView();
			TextView answer = (TextView) next.findViewById(R.id.tv_answer);
			assertEquals(answers[i], answer.getText().toString());
			assertEquals(color(colors[i]),
					((ColorDrawable) answer.getBackground()).getColor());
			assertEquals(all.get(i), text(next, R.id.tv_question));
			// The first pass leaves by Next and the second by the settings link; after each, no
			// fragment tagged play_next may remain.
			tap(next.findViewById(i == 0 ? R.id.tv_next : R.id.tv_to_settings));
			assertNull(activity.getSupportFragmentManager()
					.findFragmentByTag("play_next"));
		}
		// Leaving by the settings link must show Settings with its tab highlighted.
		assertEquals(Settings.class, shown().getClass());
		assertEquals(color(R.color.theme_color),
				activity.settings.getCurrentTextColor());
	}

	@Test
	public void settingsStartsTheQuestionsOver() throws Exception {
		// After two questions, starting over must bring back the asset's first question.
		nextQuestion();
		nextQuestion();
		tap(activity.settings);
		tap(shown().getView().findViewById(R.id.tv_start_over));
		assertEquals("The questions start over.",
				ShadowToast.getTextOfLatestToast());
		assertEquals(questions().get(0), nextQuestion());
	}
}
