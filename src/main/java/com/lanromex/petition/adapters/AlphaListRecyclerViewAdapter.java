/*
 * Binds each position of the name list to the subject stored under that name in the map, then sets
 * the card colour and the phone check-in icon before handing the subject to the view holder for
 * the rest of the row. The names list fixes the order and the row count, and the map supplies the
 * data. Every name in the list must therefore be a key of the map, because binding dereferences
 * the subject it looks up. Each holder is given the same activity and map.
 */
package com.lanromex.petition.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.activities.LocationListActivity;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.viewholders.AlphaListViewHolder;

import java.util.HashMap;
import java.util.List;

/**
 * RecyclerView adapter of the alphabetical subject list: one card per "Last, First" name, green
 * when the subject is checked in (knock status 14).
 */
public class AlphaListRecyclerViewAdapter extends RecyclerView.Adapter<AlphaListViewHolder> {

    private final LocationListActivity context;
    private final List<String> names;
    /**
     * Keyed by the same strings that fill names; the same map is also handed to every view holder
     * this adapter creates.
     */
    private final HashMap<String, Subject> subjects;

    public AlphaListRecyclerViewAdapter(LocationListActivity context, List<String> names, HashMap<String, Subject> subjects) {
        this.context = context;
        this.names = names;
        this.subjects = subjects;
    }

    @NonNull
    @Override
    public AlphaListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.alphalist_row_view, parent, false);
        return new AlphaListViewHolder(context, view, subjects);
    }

    @Override
    public void onBindViewHolder(@NonNull AlphaListViewHolder holder, int position) {
        Subject subject = subjects.get(names.get(position));
        // A subject with no knock status counts as not checked in instead of failing.
        boolean checkedIn = subject.getKnockStatus() != null && subject.getKnockStatus().getLocalId() == 14;
        ((CardView) holder.itemView.findViewById(R.id.cardview_alphalist)).setCardBackgroundColor(checkedIn ? Color.GREEN : Color.WHITE);
        ImageView checkIn = (ImageView) holder.itemView.findViewById(R.id.phone_checkin);
        // Colour and icon are set on every bind, because a recycled holder still shows the
        // previous row's state. INVISIBLE keeps the icon's space in the row, and on tablets the
        // icon is never shown.
        checkIn.setVisibility(checkedIn && !GlobalData.isTablet ? View.VISIBLE : View.INVISIBLE);
        holder.bindAlphaList(subject);
    }

    @Override
    public int getItemCount() {
        return names.size();
    }
}
