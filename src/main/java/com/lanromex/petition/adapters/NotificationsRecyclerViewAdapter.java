/*
 * Shows one notification per list entry and leaves all row content to NotificationsViewHolder.
 * Each holder is built with the activity and with this adapter. The adapter's getNotificationsList
 * returns the same list object that rows are bound from, so row positions and list indexes always
 * match.
 */
package com.lanromex.petition.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanromex.petition.R;
import com.lanromex.petition.activities.NotificationsNotesActivity;
import com.lanromex.petition.models.Notification;
import com.lanromex.petition.viewholders.NotificationsViewHolder;

import java.util.List;

/**
 * Announcements in the order given. The list is kept as given, so a row's position is also its
 * position in the list the activity passed in.
 */
public class NotificationsRecyclerViewAdapter extends RecyclerView.Adapter<NotificationsViewHolder> {

    private final NotificationsNotesActivity context;
    private final List<Notification> notificationsList;

    public NotificationsRecyclerViewAdapter(NotificationsNotesActivity context, List<Notification> notificationsList) {
        this.context = context;
        this.notificationsList = notificationsList;
    }

    /**
     * Returns the held list itself, not a copy; whoever changes it must notify this adapter
     * afterwards.
     */
    public List<Notification> getNotificationsList() {
        return notificationsList;
    }

    @NonNull
    @Override
    public NotificationsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.notification_row, parent, false);
        return new NotificationsViewHolder(view, context, this);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationsViewHolder holder, int position) {
        // The position is used directly as the list index.
        holder.bindNotification(notificationsList.get(position));
    }

    @Override
    public int getItemCount() {
        return notificationsList.size();
    }
}
