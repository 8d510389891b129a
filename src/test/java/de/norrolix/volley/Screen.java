package de.norrolix.volley;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests do as a user does it: wait for the app, read the screen, tap a row. */
public final class Screen {

	private Screen() {
	}

	/** Runs the main looper, with background work and delayed messages, until done holds (10 s at most). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Fragment content(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The content once it is a list fragment of that class with its rows, null if none came. */
	static <T extends ListFragment> T listed(MainActivity activity, Class<T> type) throws InterruptedException {
		waitFor(() -> type.isInstance(content(activity)) && ((ListFragment) content(activity)).getListAdapter() != null);
		return type.isInstance(content(activity)) ? type.cast(content(activity)) : null;
	}

	/** The texts of each row, joined by " | ". */
	static List<String> rows(ListFragment fragment) {
		ListAdapter adapter = fragment.getListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(texts(adapter.getView(i, null, fragment.getListView())));
		}
		return rows;
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			texts.append(i == 0 ? "" : " | ").append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}

	static void tap(ListFragment fragment, int position) {
		ListView list = fragment.getListView();
		list.performItemClick(fragment.getListAdapter().getView(position, null, list), position, position);
	}

	static void tap(ListFragment fragment, String row) {
		int position = rows(fragment).indexOf(row);
		if (position < 0) {
			throw new AssertionError("No row " + row + " in " + rows(fragment));
		}
		tap(fragment, position);
	}
}
