/*
 * Stores and reads a map of string keys to integers as a single JSON string in SharedPreferences,
 * where each preferences file holds one entry keyed by the file's own name. The map methods
 * convert through JSON and delegate to the string methods, which do the storage access and reject
 * a missing context or empty names. The context is captured once, when the class is first
 * initialized, from the current activity.
 */
package com.velsavio.rate;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.velsavio.framework.Velsavio;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataHelper
{
	/**
	 * Read only at class initialization. If no activity exists at that time, it stays null, so
	 * every read returns an empty string and every save returns false.
	 */
	private static Context _context = Velsavio.getActivity(); // takes the Main Activity from current activity to access SharedPreferences

	
	/**
	 * Logs each entry for debugging. The map is raw, so keys and values of any type print through
	 * their toString.
	 */
	public static void printMap(Map mp) 
	{
		Iterator it = mp.entrySet().iterator();
		
		if (mp.isEmpty()) 
		{
			Log.d("Rate DataHelper", "Empty map :(");
		}
		else
		{
			Log.d("Rate DataHelper", "Printing map! ");	
		
			while (it.hasNext()) 
			{
		        Map.Entry entry = (Map.Entry) it.next();
		        Log.d("Rate DataHelper", "{"+entry.getKey()+" "+entry.getValue()+"} ");
		    }
		}
	}
	

	/*
	 * 
	 * Receives a string from a sharedpreferences file stored locally and 
	 * constructs a map from its JSON content
	 * 
	 */
	
	public static Map<String, Integer> readMapFromSharedPreferences(String spFilename)
	{
		Map<String, Integer> tempMap = new HashMap<String, Integer>();
		
		// An absent file, a missing key, an empty name or a missing context all come back as an
		// empty string, which the branch below handles.
		String storedJson = readStringFromSharedPreferences(spFilename);
		
		if (storedJson.equals("")) 
		{
			Log.d("Rate DataHelper", "Java:readMapDataFromArchiveName received an empty map");
			return tempMap;
		}
		else
		{
			JSONObject infosJSON = new JSONObject();
			 
			 try { 
			  infosJSON = new JSONObject(storedJson);
			
			 } 
			 catch (JSONException e) 
			 {
				 Log.d("Rate DataHelper", "Java:readMapDataFromArchiveName received a faulty map string! Returning empty map.");
				 // A string that is not a JSON object yields an empty map, not a partial one.
				 return tempMap;
			 }
			  
			 // For example, a stored {"a":3,"b":7} yields the map a=3, b=7.
			 Iterator<String> iter = infosJSON.keys();
			 
			 while( iter.hasNext() ) 
			 {
				    String curKey = iter.next();
				    Integer curVal = 0;

				    try 
				    {
						curVal = (Integer)infosJSON.get(curKey);
					} 
				    catch (JSONException e) 
					{
						// A value that cannot be read is kept under its key as 0 rather than
						// dropped.
						Log.d("Rate DataHelper", "Java:readMapDataFromArchiveName received a faulty value!");
						e.printStackTrace();
					}
				    
				    tempMap.put(curKey, curVal);				    
			 }		
			
			
			return tempMap;
		}
	}

	
	
	/*
	 * 
	 * Retrieves a string from a shared preferences stored locally
	 * 
	 */
	public static String readStringFromSharedPreferences(String filename)
	{
		
		String storedString = "";
		 
		if(_context == null)
		{
			Log.d("Rate DataHelper", "Java:retrievePersistentSPString -> Context is not yet set! Please call setContext(Context) before using Rate!");
			return storedString;
			
		} else if(filename.equals(""))
		{
			Log.d("Rate DataHelper", "Java:retrievePersistentSPString received empty SharedPreference string filename");
			return storedString;
		}
			
			
		// The file name doubles as the key inside that file, matching
		// saveStringInSharedPreferences.
		SharedPreferences prefs = _context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		
		storedString = prefs.getString(filename, "");  // key, default value 
		
		Log.d("Rate DataHelper", "Java:retrievePersistentSPString -> "+filename+" stores: "+storedString);

		return storedString;
	}

	
	/*
	 * 
	 * Converts a map to a string and stores it in the sharedpreferences
	 * 
	 */
	public static boolean saveMapInSharedPreferences(String prefName, Map<String, Integer> map)
	{
		boolean stored = false;
		
		
		// An empty map is not written, so whatever was stored before remains and the method
		// returns false.
		if(!map.isEmpty())
		{
			stored = saveStringInSharedPreferences(prefName, new JSONObject(map).toString()); 
		}
		else
		{
			Log.d("Rate DataHelper", "Java:saveData -> received an empty map");
		}


		return stored;
	}

	/*
	 * 
	 * Simply store a string into a sharedpreference file
	 * 
	 */
	public static boolean saveStringInSharedPreferences(String prefName, String strToSave)
	{
		boolean stored = false;

		if(_context == null)
		{
			Log.d("Rate DataHelper", "Java:saveStringListData -> Context is not yet set! Please call setContext(Context) before using Rate!");
			return stored;
		}
		
		
		if(!prefName.equals(""))
		{
			if(!strToSave.equals(""))
			{
				SharedPreferences sp = _context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

				SharedPreferences.Editor editor = sp.edit();

				editor.putString(prefName, strToSave); // a sharedpreferences file can contain several keys-values
				// commit writes synchronously and reports success, which becomes the return value.
				// Empty names or empty strings return false without writing.
				stored = editor.commit();
				
				if(stored)
					Log.d("Rate DataHelper", "Java:saveStringListData -> PrefName:"+prefName+" Storing "+ strToSave);
			}	
			else
			{
				Log.d("Rate DataHelper", "Java:saveStringListData -> received an empty string");
			}	
		}	
		else
		{
			Log.d("Rate DataHelper", "Java:saveStringListData -> received empty SharedPreference filename ");
		}

		return stored;
	}
	
}
