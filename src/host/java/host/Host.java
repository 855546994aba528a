// The Android host of this project, in place of a phone: it starts the stand-in services of stubs/,
// opens the app's launcher activity in Robolectric, starts whatever activity the app starts, hands
// results back as Android would, and lets a user drive it by lines on standard input (see README).
// It knows no job of the app: views are named by their resource id names.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Host {
	private static Process services;
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final Deque<Integer> requestCodes = new ArrayDeque<>();
	private int logsShown;

	/** The start: reads commands from standard input and prints the screen after each. */
	@Test
	public void drive() throws Exception {
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		launch();
		out.print(screen());
		out.print("> ");
		for (String line; !stack.isEmpty() && (line = in.readLine()) != null; out.print(stack.isEmpty() ? "" : "> ")) {
			if (line.trim().equals("quit")) {
				break;
			}
			try {
				out.print(run(line));
			} catch (RuntimeException e) {
				out.println("! " + e);
			}
		}
		out.println();
	}

	/** Starts the stand-in services (unless they already answer) and opens the launcher activity. */
	public Host launch() throws Exception {
		startServices();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		open(launcher, -1);
		settle();
		return this;
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.peek().get();
	}

	/** Runs one command line, lets the app's pending work finish, and returns what the screen shows. */
	public String run(String line) {
		String[] w = line.trim().split("\\s+", 3);
		String rest = w.length > 2 ? w[2] : "";
		switch (w[0]) {
			case "type":
				((EditText) view(w[1])).setText(rest);
				break;
			case "pick":
				Spinner spinner = (Spinner) view(w[1]);
				int position = -1;
				for (int i = 0; i < spinner.getCount(); i++) {
					position = String.valueOf(spinner.getItemAtPosition(i)).equals(rest) ? i : position;
				}
				if (position < 0) {
					throw new IllegalArgumentException("no item " + rest + " in " + w[1]);
				}
				spinner.setSelection(position);
				break;
			case "tap":
				(w.length > 2 ? rowView(w[1], Integer.parseInt(rest)) : view(w[1])).performClick();
				break;
			case "ok":
			case "cancel":
				dialog().getButton(w[0].equals("ok") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
				break;
			case "back":
				Dialog d = showingDialogs().isEmpty() ? null : dialog();
				for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
					KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
					if (d != null) d.dispatchKeyEvent(key); else top().dispatchKeyEvent(key);
				}
				break;
			case "":
				break;
			default:
				throw new IllegalArgumentException("commands: type ID TEXT, pick ID TEXT, tap ID [ROW], ok, cancel, back, quit");
		}
		settle();
		return screen();
	}

	/** Lets the app's worker threads end and runs what they posted to the main thread. */
	public void settle() {
		for (int calm = 0, turns = 0; calm < 3 && turns < 1000; turns++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = workersAlive() || !shadowOf(Looper.getMainLooper()).isIdle() || switchActivities();
			calm = busy ? 0 : calm + 1;
			if (busy) {
				sleep(10);
			}
		}
	}

	private static boolean workersAlive() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && t.getName().matches("Thread-\\d+")) {
				return true;
			}
		}
		return false;
	}

	/** Starts the activity the top one asked for, or closes a finishing one and hands back its result. */
	private boolean switchActivities() {
		Activity top = top();
		if (top == null) {
			return false;
		}
		IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
		if (next != null) {
			stack.peek().pause();
			open(next.intent, next.requestCode);
			return true;
		}
		if (!top.isFinishing()) {
			return false;
		}
		int resultCode = shadowOf(top).getResultCode();
		Intent data = shadowOf(top).getResultIntent();
		stack.pop().pause().stop().destroy();
		int requestCode = requestCodes.pop();
		if (!stack.isEmpty()) {
			stack.peek().restart();
			if (requestCode >= 0) {
				shadowOf(top()).callOnActivityResult(requestCode, resultCode, data);
			}
			stack.peek().resume();
		}
		return true;
	}

	private void open(Intent intent, int requestCode) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			if (!stack.isEmpty()) {
				stack.peek().stop();
			}
			stack.push(Robolectric.buildActivity(type, intent).setup());
			requestCodes.push(requestCode);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private View view(String name) {
		View v = find(top().getWindow().getDecorView(), name);
		if (v == null) {
			throw new IllegalArgumentException("no view " + name + " on " + top().getClass().getSimpleName());
		}
		return v;
	}

	/** The named view inside row N of the list on screen that holds such a view. */
	private View rowView(String name, int row) {
		for (View list : all(top().getWindow().getDecorView())) {
			if (list instanceof ListView && list.isShown() && row < ((ListView) list).getCount()) {
				ListView lv = (ListView) list;
				View item = lv.getAdapter().getView(row, null, lv);
				View v = find(item, name);
				if (v != null) {
					return v;
				}
			}
		}
		throw new IllegalArgumentException("no row " + row + " holding " + name);
	}

	private View find(View root, String name) {
		for (View v : all(root)) {
			if (name.equals(name(v)) && (v.isShown() || !v.isAttachedToWindow())) {
				return v;
			}
		}
		return null;
	}

	private static List<View> all(View root) {
		List<View> views = new ArrayList<>();
		views.add(root);
		if (root instanceof ViewGroup && !(root instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				views.addAll(all(((ViewGroup) root).getChildAt(i)));
			}
		}
		return views;
	}

	private static String name(View v) {
		try {
			return v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return v.getClass().getSimpleName();
		}
	}

	private List<AlertDialog> showingDialogs() {
		List<AlertDialog> showing = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d instanceof AlertDialog && activityOf(d.getContext()) == top()) {
				showing.add((AlertDialog) d);
			}
		}
		return showing;
	}

	private static Context activityOf(Context c) {
		return c instanceof ContextWrapper && !(c instanceof Activity) ? activityOf(((ContextWrapper) c).getBaseContext()) : c;
	}

	private AlertDialog dialog() {
		List<AlertDialog> showing = showingDialogs();
		if (showing.isEmpty()) {
			throw new IllegalStateException("no dialog is showing");
		}
		return showing.get(showing.size() - 1);
	}

	/** What the screen shows: the activity, its visible texts, spinners, list rows and images, the dialogs, new log lines. */
	public String screen() {
		StringBuilder s = new StringBuilder();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; logsShown < logs.size(); logsShown++) {
			ShadowLog.LogItem log = logs.get(logsShown);
			if (log.type >= Log.ERROR) {
				s.append("(log ").append(log.tag).append(": ").append(log.msg).append(")\n");
			}
		}
		if (top() == null) {
			return s.append("(the app has finished)\n").toString();
		}
		s.append("[").append(top().getClass().getSimpleName()).append("]\n");
		List<String> images = new ArrayList<>();
		for (View v : all(top().getWindow().getDecorView())) {
			if (!v.isShown()) {
				continue;
			}
			if (v instanceof Spinner) {
				Spinner sp = (Spinner) v;
				s.append("  ").append(name(v)).append(": ").append(sp.getSelectedItem())
						.append(" (").append(sp.getSelectedItemPosition() + 1).append(" of ").append(sp.getCount()).append(")\n");
			} else if (v instanceof ListView) {
				ListView lv = (ListView) v;
				for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
					s.append("  ").append(name(v)).append(" ").append(i).append(": ").append(texts(lv.getAdapter().getView(i, null, lv))).append("\n");
				}
			} else if (v instanceof TextView && (v instanceof EditText || ((TextView) v).getText().length() > 0)) {
				s.append("  ").append(name(v)).append(": ").append(((TextView) v).getText()).append("\n");
			} else if (v instanceof ImageView && v.getId() != View.NO_ID) {
				images.add(name(v));
			}
		}
		if (!images.isEmpty()) {
			s.append("  images: ").append(String.join(" ", images)).append("\n");
		}
		for (AlertDialog d : showingDialogs()) {
			s.append("  dialog: ").append(shadowOf(d).getTitle()).append(" / ").append(shadowOf(d).getMessage());
			for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
				if (d.getButton(button) != null && d.getButton(button).getVisibility() == View.VISIBLE) {
					s.append(button == DialogInterface.BUTTON_POSITIVE ? "  [ok: " : "  [cancel: ").append(d.getButton(button).getText()).append("]");
				}
			}
			s.append("\n");
		}
		return s.toString();
	}

	private static String texts(View row) {
		List<String> texts = new ArrayList<>();
		for (View v : all(row)) {
			if (v instanceof TextView) {
				texts.add(String.valueOf(((TextView) v).getText()));
			}
		}
		return String.join(" | ", texts);
	}

	private static synchronized void startServices() throws Exception {
		int port = Integer.parseInt(System.getProperty("http.proxyPort"));
		if (services != null || answers(port)) {
			return;
		}
		String java = System.getProperty("java.home") + "/bin/java";
		services = new ProcessBuilder(java, "-Dfile.encoding=UTF-8", "stubs/StandInServices.java", String.valueOf(port),
				System.getProperty("https.proxyPort"))
				.redirectErrorStream(true).start();
		Thread output = new Thread(() -> {
			try {
				services.getInputStream().transferTo(System.out);
			} catch (IOException e) {
				// the services have stopped
			}
		}, "stand-in services output");
		output.setDaemon(true);
		output.start();
		Runtime.getRuntime().addShutdownHook(new Thread(services::destroy));
		for (int i = 0; i < 300 && !answers(port); i++) {
			sleep(100);
		}
	}

	private static boolean answers(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
