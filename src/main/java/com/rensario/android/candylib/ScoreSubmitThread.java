/*
 * Background thread that posts the user id, app version, device id and country as a form to a
 * decoded address. It then writes the outcome into the given Score's resultCode and scoreText.
 * Every failure path sets resultCode to 2 with a message: a bad status, a too-short body, an I/O
 * error or a parse error. Whatever happens, the connection manager is shut down and the Score's
 * own run is queued on its UI thread, where it can read the result.
 */
package com.rensario.android.candylib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

final class ScoreSubmitThread extends Thread {
	
	private Score score;
	
	ScoreSubmitThread(Score score){
		this.score = score;
	}

    // score submit thread
	public final void run() {
         HttpClient client = new DefaultHttpClient();  
         HttpPost post = new HttpPost(Score.decodeBytes(new byte[] {}));  
         List<NameValuePair> p = new ArrayList<NameValuePair>(1);  
         p.add(new BasicNameValuePair(Score.decodeBytes(new byte[] {}), LastOneLib.userId));
         p.add(new BasicNameValuePair(Score.decodeBytes(new byte[] {}), LastOneLib.appVersion));
         p.add(new BasicNameValuePair(Score.decodeBytes(new byte[] {}), LastOneLib.deviceId));
         // When countryFlag is 1 the country code is sent with a trailing '*', so 'US' becomes
         // 'US*'.
         if (LastOneLib.countryFlag == 1){
        	 p.add(new BasicNameValuePair(Score.decodeBytes(new byte[] {}), Locale.getDefault().getCountry() + "*"));
         }else{
        	 p.add(new BasicNameValuePair(Score.decodeBytes(new byte[] {}), Locale.getDefault().getCountry()));
         }
                  
         try {  
        	 post.setEntity(new UrlEncodedFormEntity(p));
             HttpResponse r = client.execute(post);
             ByteArrayOutputStream s = new ByteArrayOutputStream();
             r.getEntity().writeTo(s);
             if (r.getStatusLine().getStatusCode() == 200) {
            	 String resultText = s.toString().replace("\r", "").replace("\n", "");
            	 // After line breaks are removed, a body of zero or one character counts as a data
            	 // error.
            	 if (resultText.length() < 2) {
            		 score.resultCode = 2;
            		 score.scoreText = "Data Error";
            	 } else {
            		 // The first piece becomes resultCode and the second becomes scoreText; any
            		 // later pieces are ignored. For example, pieces '0' and 'Rank 5' give 0 and
            		 // 'Rank 5'. A non-numeric first piece throws NumberFormatException, which is
            		 // handled below. If the split yields no pieces, resultCode keeps its earlier
            		 // value.
            		 String[] components = resultText.split(Score.decodeBytes(new byte[] {}));
            		 score.scoreText = "";
            		 if ( components.length > 0 ){
            			 score.resultCode = Integer.parseInt(components[0]);
            		 }
            		 if ( components.length > 1) {
            			 score.scoreText = components[1]; 
            		 }
            	 }
             }else{
            	 score.resultCode = 2;
        		 score.scoreText = r.getStatusLine().getReasonPhrase();
             }  
         } catch(UnsupportedEncodingException ex) {
        	 score.resultCode = 2;
    		 score.scoreText = ex.getMessage();
         } catch (IOException e) {
        	 score.resultCode = 2;
    		 score.scoreText = e.getMessage();
         }catch (NumberFormatException ex) {
        	 score.resultCode = 2;
    		 score.scoreText = ex.getMessage();
         } finally {
        	 client.getConnectionManager().shutdown();
        	 // the score screen ends the submission on its UI thread
        	 score.runOnUiThread(score);
         }
	}	
	
	
}
