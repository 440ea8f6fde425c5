package bys.apps.components.audiodownloader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads a URL's body as text for AudioServerManager and AudioListManager.
 */
public class HttpUtils {
	
	/**
	 * Returns "" on a malformed URL or a read failure. new JSONObject("") then throws, so the
	 * router loop moves on to the next router.
	 */
	public static String getContents(String url) {
		String contents = "";
		try {
			URLConnection conn = new URL(url).openConnection();
			InputStream in = conn.getInputStream(); 
			contents = convertStreamToString(in);
			} catch (MalformedURLException e) {
			} catch (IOException e) {
			}
			return contents;
	}
	
	  /**
	   * Decodes as UTF-8 and appends "\n" after every line, so any text that is not empty ends
	   * with a newline. The stream is closed in every case.
	   */
	  private static String convertStreamToString(InputStream is)
			  throws UnsupportedEncodingException {
		  BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));   
		  StringBuilder sb = new StringBuilder();
		  String line;
		  try {
			  while ((line = reader.readLine()) != null) {
				  sb.append(line + "\n");
			  }
		  } catch (IOException e) {
			  e.printStackTrace();
		  } finally {
			  try {
				  is.close();
			  } catch (IOException e) {
				  e.printStackTrace();
			  }
		  }
		  return sb.toString();
		 }
}
