/*
 * Sends a query string to the server and turns the JSON reply into a list of row objects.
 * getJSONfromPost chains the steps: postSecret Base64-encodes the arguments, passes them through
 * ApiCrypter and bytesToHex, and POSTs the result as the form field secret to
 * GlobalVars.server_address. convertStreamToString then reads the reply body, and Decode pulls
 * each data[i].row object out of it. A null reply becomes a null list.
 */
package hr.cymetra.aliasparty.helpers;

import android.util.Base64;

import hr.cymetra.aliasparty.GlobalVars;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpComm {

   	public static List<JSONObject> getJSONfromPost(final String args) throws Exception {
	
		return Decode(postSecret(args));
		
   	}
	
	/**
	 * Expects {"data":[{"row":{...}}, ...]}; an element without a row object is logged and
	 * skipped, so {"data":[{"row":{"id":"5"}},{"x":1}]} yields one row. Text that is not an
	 * object, or has no data array, gives an empty list.
	 */
	static List<JSONObject> Decode(CharSequence json) {
		
        List<JSONObject> rows = new ArrayList<JSONObject>();
        if (json == null) return null;

        try {
			JSONObject jObject = new JSONObject(json.toString());
			JSONArray jObjects = jObject.getJSONArray("data");
			for (int i = 0; i < jObjects.length(); i++) {
				try {
					JSONObject entry = jObjects.getJSONObject(i);
					rows.add(entry.getJSONObject("row"));
				 
				} catch (JSONException e) {
	    			e.printStackTrace();
	    			System.out.println("FOR: " + e);
				}
			}		   			
		} catch (JSONException e2) {
			e2.printStackTrace();
			System.out.println("ERROR new jsonObj: " + e2);
		}
	    return rows;
	}

	
    public static String postSecret(String toEncrypt) {
    	try {
    		
			toEncrypt = Base64.encodeToString(toEncrypt.getBytes("UTF-8"), Base64.URL_SAFE);
			// encrypt
			String secret = ApiCrypter.bytesToHex(new ApiCrypter().encrypt(toEncrypt));
			
	        URL url = new URL(GlobalVars.server_address);
	        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();


	        String data = "secret=" + secret;
	        byte[] postData = data.getBytes ("UTF-8");
	        urlConnection.setRequestMethod("POST");
	        urlConnection.setDoInput(true);
	        urlConnection.setDoOutput(true);
	        urlConnection.setReadTimeout(15000);
	        urlConnection.setConnectTimeout(15000);
	        urlConnection.connect();
	        OutputStream os = urlConnection.getOutputStream();
	        os.write( postData );
	        os.flush();
	        os.close();

	        // A status other than 200 returns null, the same as a thrown exception, so callers
	        // can't tell the two apart.
	        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
	    		InputStream is = new BufferedInputStream(urlConnection.getInputStream());
	        	return convertStreamToString(is);
	        } 
	        else {
	            return null;
	        }
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    }
        return null;
    }
   
 /**
  * converts stream string to string
  */
  public static String convertStreamToString(InputStream is) {
	   BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	   StringBuilder sb = new StringBuilder();
	   String line = null;

	   try {
	       // Every line, the last one included, gets a '\n', and readLine drops \r, so "a\r\nb"
	       // comes back as "a\nb\n". An IOException mid-read returns the text read so far.
	       while ((line = reader.readLine()) != null) {
	          sb.append(line).append('\n');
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
