/*
 * Fills list rows from Matches items with the custom_row_view_matches layout. getView reuses or
 * inflates a row and tags it with the item's id for later lookup through getTag. It writes the
 * home team, away team and date into text views and shows the match type as an image.
 */
package zenlalia.hattrick.manager.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenlalia.hattrick.manager.Matches;
import zenlalia.hattrick.manager.R;

import java.util.ArrayList;

public class MatchAdapter extends ArrayAdapter<Matches> {
    private ArrayList<Matches> items;
    private Context c=null;
    private int i=0;   
    private Bitmap aanbieding;
    public MatchAdapter(Context context, int textViewResourceId, ArrayList<Matches> items) {
            super(context, textViewResourceId, items);
            this.c=context;
            this.items = items;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Items are not checked for null, so a null entry makes getId throw.
        Matches o = items.get(position);

        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.custom_row_view_matches, null);
        }
        v.setTag(o.getId());
        TextView hometeam = (TextView) v.findViewById(R.id.hometeam);
        TextView awayteam = (TextView)v.findViewById(R.id.awayteam);
        TextView matchdate = (TextView)v.findViewById(R.id.matchdate);
        ImageView matchtype = (ImageView)v.findViewById(R.id.matchtype);
        LinearLayout 	 ll= (LinearLayout)v.findViewById(R.id.rij);

        hometeam.setText(o.getHometeam());
        awayteam.setText(o.getAwayteam());
        matchdate.setText(o.getMatchdate());
       
      
        	// getMatchtype supplies a drawable resource id, so the item names which icon to show
        	// rather than holding the image itself.
        	matchtype.setImageResource(o.getMatchtype()); 
         
        v.setTag(o.getId()); 
        return v;
    }
}
