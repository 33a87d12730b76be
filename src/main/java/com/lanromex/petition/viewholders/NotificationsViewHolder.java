/*
 * Shows one notification per row and marks it read when tapped. bindNotification copies the
 * non-null text fields into the row, shows a pinned label for priority 2 and picks bold or normal
 * text from the status id. A tap switches the row to normal text and sets status 1 on the
 * adapter's entry and on the entry at the same position in the activity's global list. It then
 * sends the notification through LanromexRestClient.
 */
package com.lanromex.petition.viewholders;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanromex.petition.R;
import com.lanromex.petition.activities.NotificationsNotesActivity;
import com.lanromex.petition.adapters.NotificationsRecyclerViewAdapter;
import com.lanromex.petition.models.Notification;
import com.lanromex.petition.services.LanromexRestClient;

public class NotificationsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private NotificationsNotesActivity context;
    private TextView notificationTitle;
    private TextView notificationContent;
    private TextView notificationTime;
    private TextView notificationCreator;
    private TextView pinToTop;
    private NotificationsRecyclerViewAdapter adapter;

    public NotificationsViewHolder(View itemView, NotificationsNotesActivity context, NotificationsRecyclerViewAdapter adapter) {
        super(itemView);
        this.context = context;
        this.adapter = adapter;
        this.notificationTitle = (TextView) itemView.findViewById(R.id.notification_title);
        this.notificationContent = (TextView) itemView.findViewById(R.id.notification_content);
        this.notificationTime = (TextView) itemView.findViewById(R.id.notification_time);
        this.notificationCreator = (TextView) itemView.findViewById(R.id.notification_creator);
        this.pinToTop = (TextView) itemView.findViewById(R.id.pin_to_top);
        itemView.setOnClickListener(this);
    }

    /**
     * A null notification leaves the row showing whatever the reused view held before.
     */
    public void bindNotification(Notification notification) {
        if(notification != null) {
            populateNotification(notification);
            // Status null or 0 shows bold and 1 shows normal; any other value keeps the typeface
            // the view already had.
            if(notification.getStatusId() == null || notification.getStatusId() == 0) {
                setNotificationUnread();
            } else if (notification.getStatusId() == 1){
                setNotificationRead();
            }
        }
    }

    private void populateNotification(Notification notification) {
        // Null fields are skipped rather than cleared, so a reused row can keep text from an
        // earlier notification.
        if(notification.getTitle() != null) {
            this.notificationTitle.setText(notification.getTitle());
        }
        if(notification.getContent() != null) {
            this.notificationContent.setText(notification.getContent());
        }
        if(notification.getDate() != null) {
            this.notificationTime.setText(notification.getDate());
        }
        if(notification.getUsername() != null) {
            this.notificationCreator.setText(notification.getUsername());
        }

        // The label is reset to empty for any other priority, so reused rows do not keep "Pinned
        // to Top".
        if(notification.getPriorityId() == 2) {
            this.pinToTop.setText("Pinned to Top");
        } else {
            this.pinToTop.setText("");
        }
    }

    private void setNotificationUnread() {
        this.notificationTitle.setTypeface(null, Typeface.BOLD);
        this.notificationContent.setTypeface(null, Typeface.BOLD);
        this.notificationCreator.setTypeface(null, Typeface.BOLD);
        this.notificationTime.setTypeface(null, Typeface.BOLD);
        this.pinToTop.setTypeface(null, Typeface.BOLD);
    }

    @Override
    public void onClick(View view) {
        setNotificationRead();
        // The same position indexes the adapter list and the global list, so both must hold
        // entries in the same order for the right global entry to change.
        Notification notification = adapter.getNotificationsList().get(getAdapterPosition());
        notification.setStatusId(1);
        context.getGlobalData().getNotificationsList().get(getAdapterPosition())
                .setStatusId(1);

        try {
            // The save runs only if this call does not throw; any failure is only printed, and the
            // row stays shown as read.
            context.restoreAuthHeaderCheck(true);
            LanromexRestClient.getClient().saveNotification(notification);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void setNotificationRead() {
        this.notificationTitle.setTypeface(null, Typeface.NORMAL);
        this.notificationContent.setTypeface(null, Typeface.NORMAL);
        this.notificationCreator.setTypeface(null, Typeface.NORMAL);
        this.notificationTime.setTypeface(null, Typeface.NORMAL);
        this.pinToTop.setTypeface(null, Typeface.NORMAL);
    }
}
