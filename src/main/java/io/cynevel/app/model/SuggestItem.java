/*
 * Stores search suggestions in the "history" table, built either as a local history entry or from
 * a search hit's _id, _type and first fields.suggest value. highlight rewrites suggest from text,
 * bolding each word that starts with a query word, and hasHighlight reports whether any word would
 * change. Both sort the query words longest first, so the longest matching prefix wins.
 */
package io.cynevel.app.model;

import android.provider.BaseColumns;
import android.text.Html;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

@Table(name = "history", id = BaseColumns._ID)
public class SuggestItem extends Model {

    @Column(name = "id", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    public String id;
    @Column(name = "type")
    public String type;
    @Column(name = "text")
    public String text;
    @Column(name = "suggest")
    public String suggest;
    @Column(name = "count")
    public int count;
    @Column(name = "updated")
    public Date updated;

    public SuggestItem() {
        id = "";
        type = "history";
        text = "";
        suggest = "";
        count = 0;
        updated = new Date();
    }

    /**
     * Unlike the no-arg constructor, type defaults to "" here, and only the first suggest string
     * is used.
     */
    public SuggestItem(JSONObject jsonObject) {
        id = "";
        type = "";
        text = "";
        suggest = "";
        count = 0;
        updated = new Date();
        if (jsonObject != null) {
            id = jsonObject.optString("_id", id);
            type = jsonObject.optString("_type", type);
            JSONObject fields = jsonObject.optJSONObject("fields");
            if (fields != null) {
                JSONArray jsonArray = fields.optJSONArray("suggest");
                if (jsonArray != null && jsonArray.length() > 0) {
                    text = jsonArray.optString(0);
                    suggest = text;
                }
            }
        }
    }

	/**
	 * Query words are tried longest first, with a case-insensitive comparison against the text
	 * stripped of HTML. The first word that matches bolds that many leading characters of the raw
	 * text, so query "co cof" turns "Coffee" into "<b>Cof</b>fee".
	 */
	private String highlightWord(ArrayList<String> highlightWords, String text){
		for (String word : highlightWords) {
			// Get rid of HTML formatting characters before comparing
			String cleanHtml = Html.fromHtml(text).toString();
			if (cleanHtml.toLowerCase().startsWith(word.toLowerCase())) {
				String start = text.substring(0, word.length());
				String end = text.substring(word.length(), text.length());
				text = "<b>" + start + "</b>" + end;

				break;
			}
		}
		return text;
	}

	/**
	 * Returns true at the first word that highlightWord would change. An empty query splits to
	 * [""], which matches every word, so it returns true.
	 */
	public boolean hasHighlight(String query) {
		boolean foundHighlight = false;
		ArrayList<String> highlightWords = new ArrayList<String>(Arrays.asList(query.split(" ")));
		Collections.sort(highlightWords, new LengthComparator());

		for (String word : text.split(" ")) {
			String highlighted = highlightWord(highlightWords, word);
			if (!highlighted.equals(word)) {
				foundHighlight = true;
				break;
			}
		}
		return foundHighlight;
	}

	//highlight items that match query
	public void highlight(String query){

		//turn highlight words into arraylist
		ArrayList<String> highlightWords = new ArrayList<String>(Arrays.asList(query.split(" ")));
		//sort highlight words from longest to shortest
		Collections.sort(highlightWords, new LengthComparator());

		// suggest is rebuilt from text on each call, so repeated calls never nest bold tags; every
		// word, including the last, is followed by a space.
		suggest = "";
		for (String word : text.split(" ")) {
			String highlighted = highlightWord(highlightWords, word);
			suggest += highlighted+" ";
		}
	}

	/**
	 * Orders longer strings first, and Collections.sort is stable, so words of equal length keep
	 * their query order; the raw Comparator casts its arguments to String.
	 */
	private class LengthComparator implements Comparator {
    	public int compareByLength(String str1, String str2) {
    		if (str1.length() > str2.length())
    			return -1;
    		else if (str1.length() < str2.length()) {
    			return 1;
    		}
    		else {
    			return 0;
    		}
    	}
		@Override
		public int compare(Object arg0, Object arg1) {
			return compareByLength((String)arg0, (String)arg1);
		}
    }
}
