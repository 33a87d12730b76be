/*
 * Shows one row per note, setting the title and body text from each Note. The holder looks up its
 * two text views once when it is created, so binding only sets text. The row count and the row
 * contents come straight from the list the activity holds.
 */
package com.lanromex.petition.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanromex.petition.R;
import com.lanromex.petition.activities.NotificationsNotesActivity;
import com.lanromex.petition.models.Note;

import java.util.ArrayList;

/**
 * The canvasser's notes, title over text. The list is wrapped, not copied, so notes the activity
 * adds show after notifyDataSetChanged.
 */
public class NotesRecyclerViewAdapter extends RecyclerView.Adapter<NotesRecyclerViewAdapter.NoteViewHolder> {

    private final NotificationsNotesActivity context;
    /**
     * The same object the activity holds; changes to it show only after the activity notifies this
     * adapter.
     */
    private final ArrayList<Note> notes;

    public NotesRecyclerViewAdapter(NotificationsNotesActivity context, ArrayList<Note> notes) {
        this.context = context;
        this.notes = notes;
    }

    @NonNull
    @Override
    public NoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row gets the parent's layout
        // params while RecyclerView attaches it itself.
        return new NoteViewHolder(LayoutInflater.from(context).inflate(R.layout.note_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NoteViewHolder holder, int position) {
        Note note = notes.get(position);
        holder.title.setText(note.getTitle());
        holder.text.setText(note.getText());
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    /**
     * Caches both text views so that rebinding during scrolling needs no further findViewById
     * calls.
     */
    static class NoteViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView text;

        NoteViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.note_title);
            text = (TextView) itemView.findViewById(R.id.note_text);
        }
    }
}
