/*
 * Background thread that POSTs to a decoded address. On a 200 reply whose body, with line breaks
 * removed, is 17 characters long and whose first five characters match a decoded tag, it parses
 * four three-character numbers into the library's codeOne to codeFour fields. The four codes are
 * replaced together, and only if none is zero. Otherwise, or on any I/O or parse failure, the old
 * values stay. The fields are written from this thread, not the UI thread.
 */
package com.rensario.android.candylib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

final class CodeFetchThread extends Thread {

	private LastOneLib lib;
	
	CodeFetchThread(LastOneLib lib){
		this.lib = lib;
	}
	
	public final void run() {
		 // fetch four codes; they are only taken when all are non-zero
		 HttpClient client = new DefaultHttpClient();  
         HttpPost post = new HttpPost(LastOneLib.decodeString(new byte[] {}));  
    
         try {  
        	 HttpResponse r = client.execute(post);
             ByteArrayOutputStream s = new ByteArrayOutputStream();
             r.getEntity().writeTo(s);
             if (r.getStatusLine().getStatusCode() == 200) {
            	 String body = s.toString().replace("\r", "").replace("\n", "");
            	 // The body splits at 5, 8, 11 and 14: a tag followed by '012345007100' gives
            	 // '012', '345', '007', '100', which parse to 12, 345, 7 and 100.
            	 if (body.length() == 17) {
            		 String[] components = {body.substring(0, 5), body.substring(5, 8), body.substring(8, 11), body.substring(11, 14), body.substring(14, 17)};
            		 int[] codes = new int[4];
            		 for (int i = 0; i < 4; i++) {
            			 codes[i] = 0;
            		 }
            		 if (components[0].equals(LastOneLib.decodeString(new byte[] {}))) {
            			 try {
            				 // Each field is parsed on its own, so one bad field becomes zero
            				 // without stopping the rest; '000' also gives zero.
            				 codes[0] = Integer.parseInt(components[1]);
            			 } catch (Exception ex) {
            				 codes[0] = 0;
            			 }
            			 try {
            				 codes[1] = Integer.parseInt(components[2]);
            			 } catch (Exception ex) {
            				 codes[1] = 0;
            			 }
            			 try {
            				 codes[2] = Integer.parseInt(components[3]);
            			 } catch (Exception ex) {
            				 codes[2] = 0;
            			 }
            			 try {
            				 codes[3] = Integer.parseInt(components[4]);
            			 } catch (Exception ex) {
            				 codes[3] = 0;
            			 }
            			
            		 }
            		 if (codes[0] != 0 && codes[1] != 0 && codes[2] != 0 && codes[3] != 0) {
            			 lib.codeOne = codes[0];
            			 lib.codeTwo = codes[1];
            			 lib.codeThree = codes[2];
            			 lib.codeFour = codes[3];
            		 }
            	 }
             }
              
         } catch(UnsupportedEncodingException ex) { 
         } catch(IOException ex) {
         }catch (NumberFormatException ex) {
         } finally {
        	 // This runs on every path, including the swallowed exceptions, so the client's
        	 // connections are always released.
        	 client.getConnectionManager().shutdown();
         }
         
	}

}
