/*
 * Fills list rows from MatchEvent items with the custom_row_view_matchevents layout. getView
 * reuses a recycled row or inflates one, then shows the event minute followed by a quote mark and
 * the event text parsed as HTML.
 */
package zenlalia.hattrick.manager.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenlalia.hattrick.manager.MatchEvent;
import zenlalia.hattrick.manager.R;

import java.util.ArrayList;

public class MatchEventsAdapter extends ArrayAdapter<MatchEvent> {
    private ArrayList<MatchEvent> items;
    private Context c=null;
    private int i=0;   
    public MatchEventsAdapter(Context context, int textViewResourceId, ArrayList<MatchEvent> items) {
            super(context, textViewResourceId, items);
            this.c=context;
            this.items = items;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        MatchEvent o = items.get(position);

        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.custom_row_view_matchevents, null);
        }
        // A null item skips binding and returns the row unchanged.
        if (o != null) {
            TextView  minutes = (TextView) v.findViewById(R.id.minutes);
            TextView  eventtext = (TextView)v.findViewById(R.id.eventtext);
            LinearLayout 	 ll = (LinearLayout) v.findViewById(R.id.rij);
            View  teamcolor= v.findViewById(R.id.teamcolor);
           	
            // Links inside the HTML event text are drawn in black instead of the default link
            // colour.
            eventtext.setLinkTextColor(Color.parseColor("#000000"));
            // A minute of 12 is shown as 12'.
            minutes.setText(o.getMinutes() + "'"); 
            eventtext.setText(Html.fromHtml(o.getEventtext()));
        }
        return v;
    }
}
