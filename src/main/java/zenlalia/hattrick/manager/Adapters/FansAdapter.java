/*
 * Fills list rows from Fans items, one row per position, using the custom_row_view_fans layout.
 * getView reads the item by position from the list handed to the constructor, which is also the
 * superclass's backing list. It reuses a recycled row or inflates a new one, then writes the
 * teams, mood-before and mood-after values into three text views.
 */
package zenlalia.hattrick.manager.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenlalia.hattrick.manager.Fans;
import zenlalia.hattrick.manager.R;

import java.util.ArrayList;

public class FansAdapter extends ArrayAdapter<Fans> {
	private ArrayList<Fans> items;
	private Context c=null;
	private int i=0;	
	public FansAdapter(Context context, int textViewResourceId, ArrayList<Fans> items) {
			super(context, textViewResourceId, items);
			this.c=context;
			this.items = items;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		Fans o = items.get(position);

		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.custom_row_view_fans, null);
		}
		// A null item skips binding, so the row is returned either freshly inflated or as it was
		// last filled.
		if (o != null) {
			TextView teams = (TextView) v.findViewById(R.id.text1);
			TextView moodbefore = (TextView)v.findViewById(R.id.text3);
			TextView moodafter = (TextView)v.findViewById(R.id.text2);
			LinearLayout ll = (LinearLayout) v.findViewById(R.id.rijfans);

			teams.setText(o.getTeams()); 
			moodbefore.setText(o.getMoodbefore());
			moodafter.setText(o.getMoodafter());
		}
		return v;
	}
}
