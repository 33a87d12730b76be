/*
 * Binds each location to a LocationListViewHolder in a RecyclerView, inflating the same row layout
 * for every item and tinting its card by progress before handing the location to the holder.
 */
package com.lanromex.petition.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanromex.petition.R;
import com.lanromex.petition.activities.LocationListActivity;
import com.lanromex.petition.models.Location;
import com.lanromex.petition.viewholders.LocationListViewHolder;

import java.util.List;

public class LocationListRecyclerViewAdapter extends RecyclerView.Adapter<LocationListViewHolder> {

    public List<Location> locationList;
    public LocationListActivity context;
    private boolean walklistEnabled = false;
    /**
     * Reassigned on each bind, so it refers only to the card of the most recently bound row.
     */
    private CardView cardview_location;

    public LocationListRecyclerViewAdapter(LocationListActivity context, List<Location> locationList, boolean walklistEnabled) {
        this.locationList = locationList;
        this.context = context;
        this.walklistEnabled = walklistEnabled;
    }

    @NonNull
    @Override
    public LocationListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout parameters from the
        // RecyclerView without adding it here, since the RecyclerView adds it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.locationlist_row_view, parent, false);
        return new LocationListViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(@NonNull LocationListViewHolder holder, int position) {

        // Rows are recycled, so both colour branches below must set the background on every bind
        // or a reused card would keep its old colour.
        cardview_location = (CardView) holder.itemView.findViewById(R.id.cardview_locationlist);

        Location location = locationList.get(position);

        // Colours a card green when attempted equals subjects, 0 and 0 included, white otherwise.
        if (location.getAttempted() == location.getSubjects()){
            cardview_location.setCardBackgroundColor(Color.GREEN);
        } else {
            cardview_location.setCardBackgroundColor(Color.WHITE);
        }

        holder.bindLocation(location);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty rather than throwing.
        return locationList == null ? 0 : locationList.size();
    }
}
