/*
 * Fills list rows from Players items with the custom_row_view layout. getView reuses or inflates a
 * row and tags it with the player's id, so code holding the row can read the id back through
 * getTag. It writes name, age and TSI into text views and sets the flag and card images from the
 * item.
 */
package zenlalia.hattrick.manager.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenlalia.hattrick.manager.Players;
import zenlalia.hattrick.manager.R;

import java.util.ArrayList;

public class SpecialAdapter extends ArrayAdapter<Players> {
    private ArrayList<Players> items;
    private Context c=null;
    private int i=0;
   
    private Bitmap aanbieding;
    public SpecialAdapter(Context context, int textViewResourceId, ArrayList<Players> items) {
            super(context, textViewResourceId, items);
            this.c=context;
            this.items = items;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // No null check is made, so every list entry must be a non-null player.
        Players o = items.get(position);

        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.custom_row_view, null);
        }
        v.setTag(o.getId());
        TextView naam = (TextView) v.findViewById(R.id.text1);
        TextView age = (TextView)v.findViewById(R.id.age);
        TextView tsi = (TextView)v.findViewById(R.id.tsi);
        ImageView flag = (ImageView)v.findViewById(R.id.flag);
        ImageView card = (ImageView)v.findViewById(R.id.card);
        LinearLayout 	 ll= (LinearLayout)v.findViewById(R.id.rij);

        naam.setText(o.getNaam());
        age.setText(o.getAge()); 
        tsi.setText(o.getTsi());
       
        // Logs the flag resource id at debug level on every getView call, which happens each time
        // a row is bound.
        Log.d("Flag: ", "Path: " + o.getFlag());
        // Both images take drawable resource ids from the player, not bitmaps.
        flag.setImageResource(o.getFlag());
        card.setImageResource(o.getCard()); 
      
        v.setTag(o.getId()); 
        return v;
    }
}
