/*
 * Installs a downloaded jar as the current horizons version: main waits two seconds, fetches a
 * JSON document from updateURL and reads its horizonsMD string. It then scans the working
 * directory, whose canonical path it stores in the shared static path, for a file whose name
 * contains that string. The match is copied over the versions/horizons/horizons.jar target, and
 * the source file is deleted.
 */
package can.horizons.updater;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;

public class Updater {
	public static String path = "";
	public static final String updateURL = System.getProperty("horizons.updateURL", "https://updates.example/horizons/raw/horizonsUpdate");
	

	public static void main(String[] args) {
		
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e1) {			
			e1.printStackTrace();			
		}	
		try {
			String md = getJson(updateURL).get("horizonsMD").getAsString();
			
			path = new File(".").getCanonicalPath();
			File folder = new File(path);
			if (!folder.exists()) folder.mkdirs();
			System.out.println(path);
			File toCopy = getJarToCopy(md, folder);
			// Drops the last eight characters of the working path, so "/games/launcher" becomes
			// "/games"; a path shorter than eight characters throws, and the catch below prints
			// it.
			File dest = new File(path.substring(0, path.length()-8)+"/versions/horizons/horizons.jar");			
			System.out.println(dest.getAbsolutePath());
			File destParent = dest.getParentFile();
			if (destParent != null) destParent.mkdirs();
			// The destination folder has already been created by this point, even when no matching
			// jar exists.
			if (toCopy == null) return; //no version found
			if (dest.exists()) dest.delete();
			Files.copy(toCopy.toPath(), dest.toPath());
			toCopy.delete();
			System.out.println("Completed.");			
		} catch (Exception e) {			
			e.printStackTrace();
		}			
	}
	public static File getJarToCopy(String md, File folder) {
		for (File f : folder.listFiles()) {
			if (!f.isFile()) continue;
			// Files whose names contain these words are never chosen, even when they also contain
			// md.
			if (f.getName().contains("updater")) continue;
			if (f.getName().contains("desktop")) continue;
			if (f.getName().contains("project")) continue;
			if (f.getName().contains("classpath")) continue; 
			System.out.println("Expecting md " + md);
			// The first match in listFiles order is returned; that order is not defined.
			if (f.getName().contains(md)) {				
				return f;
			}
			
		}
		return null;		
	}

	/**
	 * Returns null on any connection or parse failure, so main's get call throws and ends in its
	 * catch.
	 */
	public static JsonObject getJson(String surl) {
		try {
			URL url = getUrl(surl);
			URLConnection request = url.openConnection();
			request.connect();
			JsonParser jp = new JsonParser();
			JsonElement root = jp.parse(new InputStreamReader((InputStream) request.getContent()));
			return root.getAsJsonObject();
		} catch (Exception e) {
			System.out.println("Error reading json");
			e.printStackTrace();
		}
		return null;
	}

	public static URL getUrl(String surl) throws MalformedURLException {
		return new URL(surl);
	}

	
}
