/*
 * Lists players as rows of rank, name and points, read from the same list that is given to the
 * superclass.
 */
package net.melvitia.tts.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.melvitia.tts.R;
import net.melvitia.tts.api.model.Player;

public class RankAdapter extends ArrayAdapter<Player> {
    private ArrayList<Player> players;

    public RankAdapter(Context context, ArrayList<Player> objects){
        super(context, 0, objects);
        this.players = objects;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        // A fresh leader_row is inflated on each call; convertView is replaced, not reused.
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.leader_row, null);
        Player player = players.get(position);
        TextView t_rank = (TextView)convertView.findViewById(R.id.text_rank);
        // String.valueOf is needed because TextView.setText with an int would treat the number as
        // a string resource id, not as text to show.
        t_rank.setText(String.valueOf(player.rank));
        TextView t_player_name = (TextView)convertView.findViewById(R.id.text_player_name);
        t_player_name.setText(player.name);
        TextView t_player_level = (TextView)convertView.findViewById(R.id.text_player_level);
        TextView t_point = (TextView)convertView.findViewById(R.id.text_total_points);
        t_point.setText(String.valueOf(player.points));
        return convertView;
    }
}
