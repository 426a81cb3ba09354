/*
 * Draws a cell for each puzzle from JSON, showing its title, a progress ring and percentage, a
 * lock icon and a circular thumbnail. Locked puzzles get the plain container background and the
 * lock icon. Unlocked ones show progress and a thumbnail from the guest collection folder, found
 * through the shared edition manager in BrowseEditionActivity, which also creates a missing
 * thumbnail. Views are recycled through a Holder, so each branch resets the visibilities that the
 * other branch changes.
 */
package net.melvitia.tts.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import net.melvitia.tts.BrowseEditionActivity;
import net.melvitia.tts.R;
import net.melvitia.tts.view.components.CropCircleBgTransformation;

import org.json.JSONObject;

public class PuzzleItemAdapter extends ArrayAdapter<JSONObject> {

    public PuzzleItemAdapter(Context context, int resource, ArrayList<JSONObject> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        if (convertView == null) {
            holder = new Holder();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_puzzle, null);

            holder.title = (TextView) convertView.findViewById(R.id.textViewTitle);
            holder.imageViewBackground = (ImageView) convertView.findViewById(R.id.imageViewBackground);
            holder.imageViewStatus = (ImageView) convertView.findViewById(R.id.imageViewStatus);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.circle_progress_bar);
            holder.progress = (TextView) convertView.findViewById(R.id.textViewProgress);
            holder.imageViewFlagComplete = (ImageView) convertView.findViewById(R.id.imageViewFlagComplete);
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        JSONObject item = getItem(position);
        Log.i("PuzzleItemAdapter", item.toString());

        // A missing id reads as 0 and gives the file name thumbnail_0.png.
        int puzzleId = item.optInt("id");

        holder.title.setText(item.optString("title"));
        // Set here for both branches; the unlocked branch sets the same value again from
        // percent_complete.
        holder.progressBar.setProgress(item.optInt("percent_complete", 0));

        holder.imageViewFlagComplete.setVisibility(View.GONE);
        // Puzzles without an "is_locked" key are treated as locked.
        if (item.optBoolean("is_locked", true)) {
            // Also replaces any thumbnail that a recycled unlocked row may have drawn in this
            // background.
            holder.imageViewBackground.setImageResource(R.drawable.container_item_puzzle);
            holder.imageViewStatus.setImageResource(R.drawable.ic2_locked);
            holder.imageViewStatus.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.GONE);

        } else {
            holder.imageViewStatus.setVisibility(View.GONE);
            holder.progress.setVisibility(View.VISIBLE);

            int completePercent = item.optInt("percent_complete", 0);
            holder.progressBar.setProgress(completePercent);
            holder.progress.setText(completePercent + "%");

            String storagePath = BrowseEditionActivity.editionManager.getCollectionPath("guest");
            // e.g. id 42 looks for thumbnail_42.png in the guest collection path.
            File image = new File(storagePath, "thumbnail_" + puzzleId + ".png");
            if (!image.exists()) {
                // Asks the edition manager to write the thumbnail, passing 300, then loads the
                // same file with no placeholder; the image appears only if the file exists when
                // Picasso reads it.
                BrowseEditionActivity.editionManager.generateThumbnail(puzzleId, 300);
                Picasso.with(getContext()).load(image).transform(new CropCircleBgTransformation()).into(holder.imageViewBackground);
            } else {
                // An existing thumbnail is shown through a circular crop, with the container
                // drawable shown until loading ends.
                Picasso.with(getContext())
                        .load(image)
                        .placeholder(R.drawable.container_item_puzzle)
                        .transform(new CropCircleBgTransformation())
                        .into(holder.imageViewBackground);
            }

            // The complete flag, hidden above for every row, shows only on a finished puzzle.
            if (completePercent == 100) {
                holder.imageViewFlagComplete.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    private static class Holder {
        TextView title;
        TextView progress;
        ImageView imageViewBackground;
        ImageView imageViewStatus;
        ImageView imageViewFlagComplete;
        ProgressBar progressBar;

    }
}
