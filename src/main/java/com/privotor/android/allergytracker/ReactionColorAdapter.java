/*
 * Extends SimpleAdapter so that each row's force label gets a background color by severity. The
 * row's "textView2" value is compared with the first four entries of the reaction_force string
 * array, which map in order to the colors reaction_1 through reaction_4. Any other value, or a
 * missing key, gets reaction_0.
 */
package com.privotor.android.allergytracker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class ReactionColorAdapter extends SimpleAdapter{

	private Context context;
	private String[] forceNames;

	private List items;


	public ReactionColorAdapter(Context context,
			List data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);

		this.items = data;
		this.context = context;
		// Loaded once. The array needs at least four entries for the comparisons in getView.
		forceNames = context.getResources().getStringArray(R.array.reaction_force);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		TextView tv = (TextView) v.findViewById(R.id.textViewItemForceName);


		// Reads the same data list that SimpleAdapter bound, so position indexes both. For a
		// non-null item every branch sets a color, so a recycled view does not keep the previous
		// row's color.
		Map item = (Map) items.get(position);
		if(item != null){
			if(item.containsKey("textView2")){
				String force = item.get("textView2").toString();
				if(force.equals(forceNames[0]))
					tv.setBackgroundColor(context.getResources().getColor(R.color.reaction_1));
				else if(force.equals(forceNames[1]))
					tv.setBackgroundColor(context.getResources().getColor(R.color.reaction_2));
				else if(force.equals(forceNames[2]))
					tv.setBackgroundColor(context.getResources().getColor(R.color.reaction_3));
				else if(force.equals(forceNames[3]))
					tv.setBackgroundColor(context.getResources().getColor(R.color.reaction_4));
				else
					tv.setBackgroundColor(context.getResources().getColor(R.color.reaction_0));
			}else{
				tv.setBackgroundColor(context.getResources().getColor(R.color.reaction_0));
			}


		}

		return v;
	}



}
