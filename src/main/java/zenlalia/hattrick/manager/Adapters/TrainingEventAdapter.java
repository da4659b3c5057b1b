/*
 * Fills list rows from TrainingEvents items with the custom_row_view_events layout. getView reuses
 * or inflates a row and writes the player name, event date, skill id, and old and new skill values
 * into five text views. It then shows an up or down arrow image. The texts come from one set of
 * getters and the arrow from separate numeric getters, so the two are read independently.
 */
package zenlalia.hattrick.manager.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenlalia.hattrick.manager.R;
import zenlalia.hattrick.manager.TrainingEvents;

import java.util.ArrayList;

public class TrainingEventAdapter extends ArrayAdapter<TrainingEvents> {
    private ArrayList<TrainingEvents> items;
    private Context c=null;
    private int i=0;   
    public TrainingEventAdapter(Context context, int textViewResourceId, ArrayList<TrainingEvents> items) {
            super(context, textViewResourceId, items);
            this.c=context;
            this.items = items;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        TrainingEvents o = items.get(position);

        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.custom_row_view_events, null);
        }
        // A null item skips all binding, including the arrow, so the row is returned either
        // freshly inflated or as it was last filled.
        if (o != null) {
            TextView naam = (TextView) v.findViewById(R.id.text2);
            TextView eventdate = (TextView)v.findViewById(R.id.text3);
            TextView skillid = (TextView)v.findViewById(R.id.text4);
            TextView old = (TextView)v.findViewById(R.id.text5);
            TextView newer = (TextView)v.findViewById(R.id.text6);
            LinearLayout 	 ll= (LinearLayout)v.findViewById(R.id.rij);
            ImageView high = (ImageView)v.findViewById(R.id.imageView1);
           	

            naam.setText(o.getName());
            eventdate.setText(o.getEventdate());
            skillid.setText(o.getSkillid());
            old.setText(o.getOld());
            newer.setText(o.getNew());
           
            // The arrow comes from comparing the numeric skills. It is up only when the new value
            // is greater than the old one, and down otherwise, including equal values. For
            // example, old 5 and new 6 shows up.
            if (o.getOldskill() < o.getNewskill())
            {
            // Exactly one image is set on either branch, so a recycled row always has its previous
            // arrow replaced.
            high.setImageResource(R.drawable.up);
            }
            else
            {
            	high.setImageResource(R.drawable.down);
            }
         
            
     
        }
        return v;
    }
}
