/*
 * Shows fastest-completion entries, each as one line holding a name and a formatted time. Rows are
 * recycled through a Holder tag. getView reads the completion time in seconds from "completed_on"
 * and passes it to getTimeDisplay, which returns an hh:mm:ss string for the label format.
 */
package net.melvitia.tts.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.melvitia.tts.R;

import org.json.JSONObject;

public class FastestPlayersAdapter extends ArrayAdapter<JSONObject> {

    public FastestPlayersAdapter(Context context, List<JSONObject> list) {
        super(context, 0, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_fastest_player, null);

            holder = new Holder();
            holder.name = (TextView) convertView.findViewById(R.id.textViewDetail);
            holder.avatar = (ImageView) convertView.findViewById(R.id.imageViewAvatar);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        try {
            JSONObject item = getItem(position);

            // A missing "completed_on" reads as 0, which displays as 00:00:00.
            int seconds = item.optInt("completed_on");
            String name = item.optString("name");
            Log.i("user", item.toString());
            holder.name.setText(getContext().getString(R.string.label_fastest_detail,
                    name, getTimeDisplay(seconds)));

            String avatar = item.optString("avatar");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }


    private String getTimeDisplay(int seconds) {
        // Whole days count as hours, e.g. 90000 gives 25:00:00.
        long hours = TimeUnit.SECONDS.toHours(seconds);
        // Minutes and seconds are what remains after whole hours and whole minutes are taken out.
        // Example: 3725 seconds gives hours 1, minutes 62 - 60 = 2 and seconds 3725 - 3720 = 5, so
        // "01:02:05".
        long minute = TimeUnit.SECONDS.toMinutes(seconds) - (TimeUnit.SECONDS.toHours(seconds)*60);
        long second = TimeUnit.SECONDS.toSeconds(seconds) - (TimeUnit.SECONDS.toMinutes(seconds) *60);

        String time = "";
        // Each part gets a leading zero below 10; hours of 100 or more print with three digits.
        if (hours < 10) {
            time += "0" + hours + ":";
        } else {
            time += hours + ":";
        }
        if (minute < 10) {
            time += "0" + minute + ":";
        } else {
            time += minute + ":";
        }
        if (second < 10) {
            time += "0" + second;
        } else {
            time += second;
        }
        return time;
    }

    private class Holder {
        TextView name;
        ImageView avatar;
    }
}
