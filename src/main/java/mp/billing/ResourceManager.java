/*
 * Static loader for localized strings and PNG drawables. A string is looked up in its cache, then
 * in the strings.xml files that exist for the current locale, then in BuiltInStrings. Files come
 * from the downloaded translation zip when one is open; otherwise they come from the bundle zip in
 * the app's files directory, then from the classpath. updateTranslations opens, swaps or drops the
 * versioned translation zip, and starts a TranslationDownloader when the file is absent; the
 * downloader calls back into it once the file is saved. Changing the zip, the resource path or the
 * locale clears the string cache.
 */
package mp.billing;

import com.tormerio.log.Logger2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import mp.SessionStats;

@SuppressWarnings({"unchecked", "rawtypes"})
public class ResourceManager {
	
	// Open translation zip, or null when strings come from the bundle or the classpath; it is
	// replaced and closed only in updateTranslations.
	private static ZipFile translationZip;
	// Locale that stringFiles was built for. Setting it to null makes the next getString2 rebuild
	// the file list, because a real locale never equals null.
	private static Locale currentLocale;
    
    // 131205 is the version of the built-in translations
    public static int translationVersion = 131205;

    public static String resourcePath = "/fortumo_res/"; 

    // Both caches have weak keys, so an entry lasts only while its name string is strongly
    // reachable elsewhere; a cache hit is never guaranteed.
    private static WeakHashMap imageCache = new WeakHashMap();
    private static WeakHashMap stringCache = new WeakHashMap();
    // Paths of the strings.xml files that existed when the list was last built, most specific
    // first; getString2 searches them in this order.
    private static List stringFiles = new ArrayList();
	
	public static int dpToPx(Context context, float dp) {
	    // The result is truncated toward zero: 3 dp at density 0.75 is 2.25, which gives 2 px.
	    int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, 
	    		context.getResources().getDisplayMetrics());
	    return px;
	}
	
	public static Drawable loadDrawable(Context context, String name) {
		Drawable d = (Drawable) imageCache.get(name);
		if (d == null) {
			Bitmap bm = loadBitmap(context, name);
			
			if (bm == null) {
				d = null;
			} else {
				// A PNG compiled as a nine-patch keeps its chunk and is drawn stretchable with
				// zero padding. Any other image is scaled to the default display's density.
				byte[] ninepatch = bm.getNinePatchChunk();
				if (NinePatch.isNinePatchChunk(ninepatch)) {
					Logger2.debug("it's ninepatch!");
					d = new NinePatchDrawable(bm, ninepatch, new Rect(), null);
				} else {
					BitmapDrawable drawable = new BitmapDrawable(bm);
				    Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();   
				    DisplayMetrics metrics = new DisplayMetrics();  
				    display.getMetrics(metrics);
					drawable.setTargetDensity(metrics);
					
					d = drawable;
				}
					
				// Only successful loads are cached, so a missing image is searched for again on
				// every call.
				imageCache.put(name, d);
			}
		}
		
		return d;
	}
	
	public static InputStream openResourceStream(Context context, String res, String name) {

		// res names a zip in the app's files directory, and name is an entry path with a leading
		// slash. The classpath is tried when the zip or the entry is missing.
		InputStream stream = openZipEntry(context, res, name);
		if (stream == null)
			stream = ResourceManager.class.getResourceAsStream(name);
		return stream;
	}

	public static String getResourcePath() {
		return resourcePath;
	}
	

	public static String getString2(Context context, String name, String... pname) {
		String ret = null;
		Locale loc = context.getResources().getConfiguration().locale;
		// A locale change, or currentLocale reset to null elsewhere, drops all cached strings and
		// rebuilds the candidate file list.
		if (!loc.equals(currentLocale)) {
			stringCache.clear();
			currentLocale = loc;
			loadStringFiles(context, loc);
		}
		ret = (String)stringCache.get(name);
		if (ret == null) {
			for (Iterator i = stringFiles.iterator(); i.hasNext(); ) {
				ret = readStringFromXml(openResourceFile(context, (String)i.next()), name);
				if (ret != null) break;
			}
		}
		if (ret == null) {
			ret = BuiltInStrings.get(name);
		}
		if (ret != null) {
			// Placeholder %i% is replaced by pname[i] at every occurrence, so "Pay %0% now" with
			// "5 EUR" gives "Pay 5 EUR now". A missing placeholder or a null argument is only
			// logged.
			for (int i = 0; i < pname.length; i++) {
				String search = "%" + String.valueOf(i) + "%";
				if (ret.indexOf(search) >= 0 && pname[i] != null) {
					ret = ret.replace(search, pname[i]);
				} else {
					Logger2.warn("Param " + search + " isn't found in string " + name + ".");
				}
			}
		} else {
			// Callers always get a non-null string; an unknown name yields the literal NULL.
			ret = "NULL";
		}
		
		return ret;
	}

	private static String readStringFromXml(InputStream stream, String name) {
		String ret = null;
		XmlPullParser parser;
		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(stream, null);
			int eventType = parser.getEventType();
			// Stops at the first string element whose name attribute matches exactly. Parse errors
			// are swallowed and give null, and the stream is closed in every case.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if (parser.getName().equalsIgnoreCase("string")) {
						if (name.equals(parser.getAttributeValue(null, "name"))) {
							ret = parser.nextText();
							stringCache.put(name, ret);
							break;
						}
					}
				}
				eventType = parser.next();
			}
		} catch(Exception e) {
		}  finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public static void restoreResourcePath(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.fortumo.android.PREFS", 0);
		String path = prefs.getString("resouce_path", null);
		// An absent or empty saved path is ignored, which also keeps setResourcePath from indexing
		// into an empty string.
		if (!TextUtils.isEmpty(path))
			setResourcePath(path);
	}

    public static void updateTranslations(Context context,
    		int version) {
    	// Versions older than the current one are ignored entirely, and here the stored version is
    	// only raised, never lowered.
    	if (translationVersion <= version) {
			if (translationZip != null)
				Logger2.debug("Resource file: " + translationZip.getName());
			
			SharedPreferences prefs = context.getSharedPreferences("com.fortumo.android.PREFS", 0);
			int prevVer = prefs.getInt("translate_ver", 131205);
			if (prevVer < version) {
				SharedPreferences.Editor edit = prefs.edit();
				edit.putInt("translate_ver", version);
				PrefsCommitter.commit(edit);
			}
			
			SessionStats.addParam("translation version", Integer.toString(version));
			
			// The same version needs nothing more. The built-in version closes and drops the zip.
			// Any other version opens its zip file if present, or else downloads it, and the
			// downloader calls this method again once the file is saved.
			if (version != translationVersion) {
				if (version == 131205) {
					if (translationZip != null) {
						try {
							translationZip.close();
						} catch (IOException e) {
						}
					}
		    		translationZip = null;
		    		stringCache.clear();
				} else {
					File file = getTranslationFile(context, version);
					if (file.exists()) {
						// The version is set before opening so that a failed open can reset it to
						// the built-in value below.
						translationVersion = version;
						try {
							ZipFile oldZip = translationZip;
							translationZip = new ZipFile(file);
							if (oldZip != null) {
								try {
									oldZip.close();
								} catch (IOException e) {
								}
							}
							stringCache.clear();
							// Resetting the locale makes getString2 rebuild stringFiles against
							// the new zip.
							currentLocale = null;
						} catch (IOException e) {
							Logger2.error("Can't read zip file, fallback to built-in resources.");
							translationVersion = 131205;
						}
					} else {
						TranslationDownloader td = new TranslationDownloader(context, version);
						td.downloadTranslations();
					}
				}
			}
		}
    }

	private static void loadStringFiles(Context context, Locale loc) {
		stringFiles.clear();
		List names = new ArrayList(3);
		String lang = "-" + loc.getLanguage();
		String country = "-r" + loc.getCountry();
		// While a translation zip is open, paths use the fixed default root rather than
		// resourcePath, and openResourceFile resolves them only inside the zip.
		String root = (translationZip == null) ? resourcePath : "/fortumo_res/"; 
		// Candidates go from most to least specific. For de_AT they are root + values-de-rAT, root
		// + values-de, then root + values-en, each followed by /strings.xml. A locale without a
		// country gives a bare -r suffix.
		names.add(root + "values" + lang + country + "/strings.xml");
		names.add(root + "values" + lang + "/strings.xml");
		names.add(root + "values-en/strings.xml");
		for (Iterator i = names.iterator(); i.hasNext(); ) {
			String name = (String)i.next();
			InputStream stream = openResourceFile(context, name);
			if (stream != null) {
				stringFiles.add(name);
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
		}
		
	}

	public static void setResourcePath(String path) {
		// Appends a trailing slash when it is missing, so "/res" becomes "/res/". An empty path
		// throws, because charAt(-1) is out of range.
		if (path.charAt(path.length() - 1) != '/')
			path = path + "/";
		
		DebugLog.info("Resource path: " + path);
		stringCache.clear();
		currentLocale = null;
		resourcePath = path;
	}
	
	public static InputStream getBundleStream(Context context, String path) {
		InputStream stream = openBundleStream(context, path);
		if (stream == null) {
			Logger2.debug("getBundleStream() returned null");
			stream = ResourceManager.class.getResourceAsStream(path);
		}
		return stream;
	}
	
	private static InputStream openZipEntry(Context context, String zipName, String entryName) {
		InputStream stream = null;
		// The zip is reopened on every call. The returned stream closes the zip when the stream
		// itself is closed, so callers must close the stream.
		String fname = context.getFilesDir().getAbsolutePath() + File.separator + zipName;
		final ZipFile zipFile;
		try {
			zipFile = new ZipFile(fname);
		} catch (IOException e) {
			return null;
		}
		// The first character of entryName is dropped, so "/a/b.png" looks up entry "a/b.png".
		ZipEntry ee = zipFile.getEntry(entryName.substring(1));
		if (ee != null) {
			try {
				stream = new FilterInputStream(zipFile.getInputStream(ee)) {
					@Override
					public void close() throws IOException {
						try {
							super.close();
						} finally {
							zipFile.close();
						}
					}
				};
			} catch (IOException e) {
			}
		}		
		if (stream == null) {
			try {
				zipFile.close();
			} catch (IOException e) {
			}
		}
		return stream;
	}

	public static void restoreTranslationVersion(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.fortumo.android.PREFS", 0);
		int version = prefs.getInt("translate_ver", 131205);
		updateTranslations(context, version);
	}
	
	static File getTranslationFile(Context context,
			int version) {
		// One file per version in the app's private files directory; TranslationDownloader writes
		// to this same path.
		return context.getFileStreamPath("fortumo_values" + version + ".zip");
	}
	
	public static List listServiceIdsFromBundle(Context context, String bundleName) {
		List serviceIds = new ArrayList();
		String fname = context.getFilesDir().getAbsolutePath() + File.separator + bundleName + File.separator;
		
		try {
			ZipFile zipFile = new ZipFile(fname);
			Enumeration<? extends ZipEntry> e = zipFile.entries();
			while (e.hasMoreElements()) {
				ZipEntry entry = e.nextElement();
				String name = entry.getName();
				// Only entries like xml/<id>.xml count, and the id is the second path segment up
				// to its first dot, so xml/abc.xml gives abc. On IOException an empty immutable
				// list is returned.
				if (name.startsWith("xml/") && name.endsWith(".xml")) {
					serviceIds.add(name.split(File.separator)[1].split("\\.")[0]);
				}
			}
			zipFile.close();
		} catch (IOException e) {
			Logger2.error("exception getServiceIdsFromBundleZip");
			serviceIds = Collections.emptyList();
		}
		
		return serviceIds;
	}
	
	private static String[] getDensityFolders(Context context) {
		String prefix = "drawable";
		String folders[] = null;
	    Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();  
	    DisplayMetrics metrics = new DisplayMetrics();  
	    display.getMetrics(metrics);
	    try {
		    // densityDpi is read by reflection; if that fails, only the mdpi folder is tried.
		    Field densityDpi = DisplayMetrics.class.getField("densityDpi");
			int density = densityDpi.getInt(metrics);
		    Logger2.debug("Display density: " + density);
		    // Each listed density puts its own bucket first and then every lower one, so 240 gives
		    // hdpi, mdpi, ldpi. An unlisted density such as 213 gets xhdpi, hdpi, mdpi.
		    if (density == 120) {
		        folders = new String[] {
		                	prefix + "-ldpi" + "/"
		                };                       
		      } else if (density == 160) {
		        folders = new String[] {
		        		prefix + "-mdpi" + "/",
		        		prefix + "-ldpi" + "/"
		        	};
		      } else if (density == 240) {
		        folders = new String[3];
		        folders[0] = prefix + "-hdpi" + "/";
		        folders[1] = prefix + "-mdpi" + "/";
		        folders[2] = prefix + "-ldpi" + "/";
		      } else if (density == 320) {
		        folders = new String[4];
		        folders[0] = prefix + "-xhdpi" + "/";
		        folders[1] = prefix + "-hdpi" + "/";
		        folders[2] = prefix + "-mdpi" + "/";
		        folders[3] = prefix + "-ldpi" + "/";
		      } else if (density == 480) {
		          folders = new String[5];
		          folders[0] = prefix + "-xxhdpi" + "/";
		          folders[1] = prefix + "-xhdpi" + "/";
		          folders[2] = prefix + "-hdpi" + "/";
		          folders[3] = prefix + "-mdpi" + "/";
		          folders[4] = prefix + "-ldpi" + "/";
		      } else if (density == 640) {
		          folders = new String[6];
		          folders[0] = prefix + "-xxxhdpi" + "/";
		          folders[1] = prefix + "-xxhdpi" + "/";
		          folders[2] = prefix + "-xhdpi" + "/";
		          folders[3] = prefix + "-hdpi" + "/";
		          folders[4] = prefix + "-mdpi" + "/";
		          folders[5] = prefix + "-ldpi" + "/";
		      } else {
		    	  Logger2.debug("no density matched, providing default");
		          folders = new String[3];
		          folders[0] = prefix + "-xhdpi" + "/";
		          folders[1] = prefix + "-hdpi" + "/";
		          folders[2] = prefix + "-mdpi" + "/";
		      }
	    } catch(Exception e) {
	    	DebugLog.warn("Exception while determining screen size");
	    	folders = new String[] {
	    		prefix + "-mdpi" + "/"
	    	};
	    }    
		
		return folders;
	}
	
	private static Bitmap loadBitmap(Context context, String name) {
		Bitmap bm = null;
		String folders[] = getDensityFolders(context);
		InputStream stream = null;
		
		// The first folder holding a matching PNG wins, and its stream is decoded and then closed.
		// Null is returned when no folder has the image or decoding fails.
		for (String folder : folders) {
			stream = getBundleStream(context, resourcePath + folder + name + ".png");
			if (stream != null) {
				Logger2.debug("Loaded image: " + resourcePath + folder + name + ".png");
				break;
			}
		}
		
		if (stream == null) {
			Logger2.warn("Couldn't load image: " + resourcePath + "drawable-*/" + name + ".png");
		} else {
			bm = BitmapFactory.decodeStream(stream);
			try {
				stream.close();
			} catch (IOException e1) {
			}
		}
		
		return bm;
	}
	
	private static InputStream openBundleStream(Context context, String path) {
		InputStream stream = openZipEntry(context, "fortumo_bundle.zip", path);
		return stream;
	}
	
	private static InputStream openResourceFile(Context context, String path) {
		InputStream stream = null;
		
		// While a translation zip is open only that zip is consulted, with the path's leading
		// slash dropped; otherwise the bundle zip and then the classpath are tried.
		if (translationZip == null) {
			stream = getBundleStream(context, path);
		} else {
			ZipEntry entry = translationZip.getEntry(path.substring(1));
			if (entry != null) {
				try {
					stream = translationZip.getInputStream(entry);
				} catch (IOException e) {					
				}
			}
		}
		return stream;
	}

}
