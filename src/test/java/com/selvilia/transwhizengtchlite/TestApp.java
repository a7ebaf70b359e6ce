/*
 * Shared helpers that start MainActivity with its data files in place and drive its UI on the main
 * looper. install copies the dictionary tree from stubs/dict into the app's external files folder
 * and copies the two expansion databases into the expansion library's save folder. start runs
 * install before it builds the activity. The click, text and key helpers each act on a view and
 * then idle the main looper, so posted work has run before a test reads the result. ShadowXml
 * swaps the parsing in android.util.Xml for the JDK's SAX parser.
 */
package com.selvilia.transwhizengtchlite;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/** Starts the app as a device would, with the engine's dictionaries and the expansion databases in place. */
public class TestApp {
	public static void install(Context context) throws IOException {
		// Marks external storage as mounted, as it is on a device, before the external files
		// folder is asked for.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Path dicts = Paths.get("stubs/dict");
		Path ext = context.getExternalFilesDir(null).toPath();
		try (Stream<Path> files = Files.walk(dicts)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				// relativize gives the part under stubs/dict, so stubs/dict/JpnTCh/basic.dic lands
				// at JpnTCh/basic.dic under ext. Files.walk lists a folder before its contents, so
				// every target folder exists before its files are copied in.
				Path target = ext.resolve(dicts.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(target);
				else
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// Helpers.getSaveFilePath names the folder the expansion library saves its files to;
		// mkdirs creates it and leaves an existing one alone.
		File obb = new File(Helpers.getSaveFilePath(context));
		obb.mkdirs();
		// Both databases must already be in target/assets; a missing one makes Files.copy throw
		// and the start fails.
		for (String db : new String[] {"EngTChWord.mp3", "EngTChAudio.mp3"})
			Files.copy(Paths.get("target/assets", db), obb.toPath().resolve(db), StandardCopyOption.REPLACE_EXISTING);
	}

	public static MainActivity start() throws IOException {
		install(RuntimeEnvironment.getApplication());
		// setup() runs create, start, postCreate, resume and visible, so the activity returned is
		// on screen; the idle then runs what those steps posted.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Runs the main looper until the condition holds (worker threads post their results to it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls at most 500 times, sleeping 10 ms between checks, which is about 5 seconds. If the
		// condition never holds it returns without failing and leaves the caller's assert to
		// report it; the last idle runs anything posted after the final check.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper();
	}

	public static void click(Activity activity, int id) {
		// performClick runs the listener at once; the idle runs whatever that listener posted to
		// the main looper.
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	public static String text(Activity activity, int id) {
		// Throws if the id is missing from the layout or is not a TextView.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void setText(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
		ShadowLooper.idleMainLooper();
	}

	/** The HTML the web view was last given. */
	public static String page(WebView web) {
		// Only loadDataWithBaseURL calls are recorded; if the view never got one, the shadow gives
		// null and reading data throws.
		return Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** Types a word into the Dictionary screen's box and presses Enter (down, then up, as a keyboard sends it). */
	public static void lookUp(Activity activity, String word) {
		setText(activity, com.selvilia.transwhizlibrary.R.id.inputword, word);
		// The key events go straight to the box, so its own key listener sees Enter as it would
		// from a keyboard.
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
			activity.findViewById(com.selvilia.transwhizlibrary.R.id.inputword).dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_ENTER));
		ShadowLooper.idleMainLooper();
	}

	public static void idle(long ms) {
		// Moves the main looper's clock ahead by ms and runs the posts that fall due, which covers
		// delayed work.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** android.util.Xml.parse needs the native Expat, which Robolectric lacks: the JDK's namespace-aware SAX parser stands in. */
	@org.robolectric.annotation.Implements(android.util.Xml.class)
	public static class ShadowXml {
		@org.robolectric.annotation.Implementation
		protected static void parse(String xml, org.xml.sax.ContentHandler handler) throws org.xml.sax.SAXException {
			// Wraps the string in a reader so both entry points share the same private parse.
			parse(new org.xml.sax.InputSource(new java.io.StringReader(xml)), handler);
		}

		@org.robolectric.annotation.Implementation
		protected static void parse(java.io.InputStream in, android.util.Xml.Encoding encoding, org.xml.sax.ContentHandler handler)
				throws java.io.IOException, org.xml.sax.SAXException {
			org.xml.sax.InputSource source = new org.xml.sax.InputSource(in);
			// Xml.Encoding names such as UTF_8 or ISO_8859_1 become the charset names UTF-8 and
			// ISO-8859-1 when underscores are swapped for hyphens.
			source.setEncoding(encoding.name().replace('_', '-'));
			parse(source, handler);
		}

		private static void parse(org.xml.sax.InputSource source, org.xml.sax.ContentHandler handler) throws org.xml.sax.SAXException {
			try {
				javax.xml.parsers.SAXParserFactory factory = javax.xml.parsers.SAXParserFactory.newDefaultInstance();
				// With namespace awareness on, the handler gets a URI and a local name in
				// startElement and endElement.
				factory.setNamespaceAware(true);
				org.xml.sax.XMLReader reader = factory.newSAXParser().getXMLReader();
				reader.setContentHandler(handler);
				reader.parse(source);
			} catch (javax.xml.parsers.ParserConfigurationException | java.io.IOException e) {
				// Configuration and read errors are wrapped, so both public forms surface only
				// SAXException.
				throw new org.xml.sax.SAXException(e);
			}
		}
	}
}
