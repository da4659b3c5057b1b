/*
 * Fills list rows from LiveMatchEvent items with the custom_row_view_live_matchevents layout,
 * choosing one of two row styles per event. A minutes value containing "score" marks a score line,
 * shown in larger text with a white side bar and no minute. Any other event gets smaller text, its
 * minute, and a bar colour chosen by which team the event concerns.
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

import zenlalia.hattrick.manager.LiveMatchEvent;
import zenlalia.hattrick.manager.R;

import java.util.ArrayList;

public class LiveMatchEventsAdapter extends ArrayAdapter<LiveMatchEvent>  {
    private ArrayList<LiveMatchEvent> items;
    private Context c=null;
    private int i=0;   
    public LiveMatchEventsAdapter(Context context, int textViewResourceId, ArrayList<LiveMatchEvent> items) {
            super(context, textViewResourceId, items);
            this.c=context;
            this.items = items;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        LiveMatchEvent o = items.get(position);

        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.custom_row_view_live_matchevents, null);
        }
        if (o != null) {
            TextView  minutes = (TextView) v.findViewById(R.id.minutes);
            TextView  eventtext = (TextView)v.findViewById(R.id.eventtext);
            LinearLayout 	 ll = (LinearLayout) v.findViewById(R.id.rij);
            View teamcolor = v.findViewById(R.id.teamcolor);
           
            
            if (o.getMinutes().contains("score")) 
            {
	            eventtext.setText(Html.fromHtml(o.getEventtext()));
	            eventtext.setTextSize(20);
	          
	            teamcolor.setBackgroundColor(Color.parseColor("#ffffff"));
	            minutes.setText(" ");
            }
            else
            {
            // The bar colour follows the subject team: a match on the home id gives #999999, a
            // match on the away id gives #CCCCCC, and an id matching neither gives #207d31. The
            // home and away ids must be non-null, since equals is called on them.
            if(o.getHomeTeamID().equals(o.getSubjectTeamID()))
            {
            	teamcolor.setBackgroundColor(Color.parseColor("#999999"));
            }
            else if (o.getAwayTeamID().equals(o.getSubjectTeamID()))
            {
            	teamcolor.setBackgroundColor(Color.parseColor("#CCCCCC"));
            }
            else
            {
            	teamcolor.setBackgroundColor(Color.parseColor("#207d31"));
            	
            }
            
            // Both branches set the text size, bar colour and minutes text, so a recycled row that
            // last showed the other kind of event does not keep its styling.
            eventtext.setTextSize(16);
           	              	 
            eventtext.setText(Html.fromHtml(o.getEventtext()));
            eventtext.setLinkTextColor(Color.parseColor("#000000"));
            minutes.setText(o.getMinutes() + "'");
            }
            
        }
        return v;
    }
}
