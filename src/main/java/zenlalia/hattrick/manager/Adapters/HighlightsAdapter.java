/*
 * Fills list rows from Highlights items with the custom_row_view_highlights layout, one row per
 * position. getView reuses the recycled row when one is given and otherwise inflates a new one. It
 * then writes the score, player name and minute of the item at that position into three text
 * views.
 */
package zenlalia.hattrick.manager.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zenlalia.hattrick.manager.Highlights;
import zenlalia.hattrick.manager.R;

import java.util.ArrayList;

public class HighlightsAdapter extends ArrayAdapter<Highlights> {
	private ArrayList<Highlights> items;
	private Context c=null;
	private int i=0;	
	public HighlightsAdapter(Context context, int textViewResourceId, ArrayList<Highlights> items) {
			super(context, textViewResourceId, items);
			this.c=context;
			this.items = items;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		Highlights o = items.get(position);

		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.custom_row_view_highlights, null);
		}
		// A null item leaves the row untouched.
		if (o != null) {
			TextView scores = (TextView) v.findViewById(R.id.scores);
			TextView playername = (TextView)v.findViewById(R.id.playername);
			TextView minutes = (TextView)v.findViewById(R.id.minutes);
			RelativeLayout ll = (RelativeLayout) v.findViewById(R.id.rijfans);

			scores.setText(o.getScores()); 
			playername.setText(o.getPlayername());
			// Appending a quote mark makes the value read as a match minute, so 67 shows as 67'.
			minutes.setText(o.getMinutes() + "'");
		}
		return v;
	}
}
