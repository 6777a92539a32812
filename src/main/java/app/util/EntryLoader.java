/*
 * Parses the JSON backup file into the shared static list AdUtils.entries, replacing any list
 * already there, and keeps the parsed root in json. The file is read line by line into one string,
 * and each element of its "entries" array becomes a DiaryEntry. Read and parse failures are only
 * printed. After a failure the list is either empty or holds the entries parsed before it.
 */
package app.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.widget.DiaryEntry;

public class EntryLoader {

	public static JSONObject json;
	
	public static void loadEntries(Context c){
		AdUtils.entries = new ArrayList<DiaryEntry>();
		File dataFile = null;
		try{
			dataFile =  MediaFiles.getBackupJsonFile(c);
		}catch(NullPointerException npe){

		}
  		FileInputStream fIs = null;
  		// Stays "empty" if the file cannot be read. That is not valid JSON, so the parse below
  		// throws and the list stays empty.
  		String jString = "empty";
  		try {
  			fIs = new FileInputStream(dataFile);
  			InputStreamReader iS = new InputStreamReader(fIs);
  			BufferedReader bR = new BufferedReader(iS);
  			StringBuilder sB = new StringBuilder();
  			String line = null;
  			try {
  				while ((line = bR.readLine()) != null) {
  					// Line breaks are dropped when the lines are joined, which JSON whitespace
  					// rules allow.
  					sB.append(line);
  				}

  				jString = sB.toString();
  			} catch (IOException e) {
  				e.printStackTrace();
  			}

  		} catch (FileNotFoundException e1) {
  			e1.printStackTrace();
  		} catch(IOException e){
  			e.printStackTrace();
  		}
  		try {
			json = new JSONObject(jString);
			JSONArray jsonArticles = json.getJSONArray("entries");
			if(AdUtils.entries == null ){
				AdUtils.entries = new ArrayList<DiaryEntry>();
			}
			if(jsonArticles != null){ // checking that the JSON array is not null
				// Every element needs date in epoch milliseconds, title, mood, text and paths,
				// where paths is an array of objects each with a "path" key. A missing key throws
				// and ends the loop, keeping the entries already added.
				for(int i = 0; i < jsonArticles.length() ; i++){
					Date currentDate = new Date();
					currentDate.setTime(jsonArticles.getJSONObject(i).getLong("date")); // the date is filled manually from the stored timestamp
					String currentTitle = jsonArticles.getJSONObject(i).getString("title");
					int currentMood = jsonArticles.getJSONObject(i).getInt("mood");
					String currentText = jsonArticles.getJSONObject(i).getString("text");
					JSONArray currentPathsJson = new JSONArray();
					currentPathsJson = jsonArticles.getJSONObject(i).getJSONArray("paths");
					ArrayList<String> currentPaths = new ArrayList<String>();
					for(int j = 0; j< currentPathsJson.length();j++){
						currentPaths.add(currentPathsJson.getJSONObject(j).getString("path"));
					}
					AdUtils.entries.add(new DiaryEntry(currentDate,currentTitle,currentMood, currentText, currentPaths));
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
}
