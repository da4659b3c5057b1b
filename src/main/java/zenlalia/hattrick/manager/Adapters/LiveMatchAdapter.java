/*
 * Fills list rows from LiveMatches items with the custom_row_view_live_matches layout. getView
 * reuses or inflates a row and tags it with the item's id, so code holding the view can read the
 * id back with getTag. It then writes the home team, away team, match date and event text into
 * four text views.
 */
package zenlalia.hattrick.manager.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenlalia.hattrick.manager.LiveMatches;
import zenlalia.hattrick.manager.R;

import java.util.ArrayList;

public class LiveMatchAdapter extends ArrayAdapter<LiveMatches> {
	private ArrayList<LiveMatches> items;
	private Context c=null;
	private int i=0;	
	private Bitmap aanbieding;
	public LiveMatchAdapter(Context context, int textViewResourceId, ArrayList<LiveMatches> items) {
			super(context, textViewResourceId, items);
			this.c=context;
			this.items = items;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Nothing here checks for null, so every item in the list must be non-null or the getId
		// call below throws.
		LiveMatches o = items.get(position);

		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.custom_row_view_live_matches, null);
		}
		v.setTag(o.getId());
		TextView hometeam = (TextView) v.findViewById(R.id.hometeam);
		TextView awayteam = (TextView)v.findViewById(R.id.awayteam);
		TextView matchdate = (TextView)v.findViewById(R.id.matchdate);
		TextView eventtext = (TextView)v.findViewById(R.id.eventtext);
		LinearLayout ll= (LinearLayout)v.findViewById(R.id.rij);

		hometeam.setText(o.getHometeam());
		awayteam.setText(o.getAwayteam());
		matchdate.setText(o.getMatchdate());
		// The event text is parsed as HTML, so markup in it shows as styled text rather than as
		// raw tags.
		eventtext.setText(Html.fromHtml(o.getEventtext()));

		v.setTag(o.getId());
		return v;
	}
}
