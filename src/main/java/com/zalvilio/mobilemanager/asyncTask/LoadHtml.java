/*
 * Fetches the page at params[0] with jsoup, using a 10-second timeout. It reparses the serialized
 * document and returns the HTML of every tr element, or null on an IOException. The result is left
 * to get() or to a subclass, because both UI hooks only call super.
 */
package com.zalvilio.mobilemanager.asyncTask;

import android.os.AsyncTask;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class LoadHtml extends AsyncTask<String, String, String> {

	Document doc;
	@Override
	protected String doInBackground(String... params) {
        try {
			doc = Jsoup.connect(params[0])
	                .timeout(10000)
	                .get();

	        Elements rows = Jsoup.parse(doc.toString()).select("tr");
	        String title = rows.toString();
	        
	        return title;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
    }
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	

}
