/*
 * Shows two lists in one RecyclerView, switched by two tab buttons: announcements taken from the
 * global data store, and the user's notes, which can be extended through a dialog. onCreate locks
 * the orientation by screen size, wires the views, loads the notes list from global data and then
 * simulates a tap on the notifications button, so that tab is shown first. onClick handles all
 * three buttons by view id, swapping the adapter, the tab colors and the visibility of the
 * new-note button. New notes are appended to the activity's notes list and written back to global
 * data.
 */
package com.lanromex.petition.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.markushi.ui.CircleButton;

import com.lanromex.glibs.utils.StringUtils;
import com.lanromex.petition.R;
import com.lanromex.petition.adapters.NotesRecyclerViewAdapter;
import com.lanromex.petition.adapters.NotificationsRecyclerViewAdapter;
import com.lanromex.petition.models.Note;
import com.lanromex.petition.models.Notification;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class NotificationsNotesActivity extends BasePetitionActivity implements View.OnClickListener
{
    @SuppressWarnings("unused")
    private static final String TAG = NotificationsNotesActivity.class.getName();
    private static final Logger LOGGER = Logger.getLogger(NotificationsNotesActivity.class.getName());
    /**
     * Loaded from global data in onCreate; the new-note dialog appends to it and stores it back.
     */
    ArrayList<Note> notes = new ArrayList<>();
    /**
     * Replaced by the global notifications list each time the notifications tab opens while that
     * list is non-null.
     */
    List<Notification> notifications = new ArrayList<>();

    Button notificationsButton;
    Button notesButton;
    CircleButton newNoteButton;
    RecyclerView notificationsAndNotesListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_notes);

            getSupportActionBar().setTitle("Announcements and Notes");

            // Screen size classes above normal (large and xlarge) get landscape, and small and
            // normal get portrait; a large tablet masks to SCREENLAYOUT_SIZE_LARGE, which is above
            // NORMAL, so landscape is requested.
            if ((getResources().getConfiguration().screenLayout &Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                //on a large screen device ...
                if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
              else{
                // The current request is checked first, so an orientation is only requested when
                // it differs from the one already set.
                if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            }


        // Views and listeners must exist before performClick below, or the click would reach null
        // fields and no listener.
        initViews();
        notes = getGlobalData().getNotesList();
        LOGGER.debug("Canvasser notes list :" + getGlobalData().getNotesList());
        // Runs onClick with the notifications button, so the screen opens on the announcements tab
        // with the new-note button hidden.
        notificationsButton.performClick();
    }

    private void initViews() {

        notificationsButton = (Button) findViewById(R.id.notifications_button);
        notesButton = (Button) findViewById(R.id.notes_button);
        newNoteButton = (CircleButton) findViewById(R.id.new_note_button);
        notificationsAndNotesListView = (RecyclerView) findViewById(R.id.notifications_notes_listview);
        // setHasFixedSize tells the RecyclerView that item changes don't resize the view itself,
        // so it can skip some layout passes.
        notificationsAndNotesListView.setHasFixedSize(true);
        notificationsAndNotesListView.setLayoutManager(new LinearLayoutManager(this));
        // The activity is the single listener for all three buttons, and onClick tells them apart
        // by id.
        newNoteButton.setOnClickListener(this);
        notesButton.setOnClickListener(this);
        notificationsButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.notifications_button) {

            // Called before the global list is read, so the list taken below reflects whatever
            // this call does.
            UpdateNotificationsOnce();
            if (getGlobalData().getNotificationsList() != null){
                notifications = getGlobalData().getNotificationsList();
                NotificationsRecyclerViewAdapter notificationAdapter =
                        new NotificationsRecyclerViewAdapter(this, notifications);

                notificationsAndNotesListView.setAdapter(notificationAdapter);
                notificationAdapter.notifyDataSetChanged();
            } else {
                // A null global list still gets an empty adapter, so the notes adapter from the
                // other tab is replaced rather than left showing.
                NotificationsRecyclerViewAdapter notificationAdapter =
                        new NotificationsRecyclerViewAdapter(this, new ArrayList<Notification>());
                notificationsAndNotesListView.setAdapter(notificationAdapter);
                notificationAdapter.notifyDataSetChanged();
            }



            setButtonPressed(notificationsButton);
            setButtonUnpressed(notesButton);
            // Hidden on this tab because notes can only be added from the notes tab.
            newNoteButton.setVisibility(View.GONE);
        }
        if(view.getId() == R.id.notes_button) {
            // A fresh adapter over the current notes list is built on each switch, so notes added
            // since the last visit are included.
            NotesRecyclerViewAdapter recyclerViewAdapter =
                    new NotesRecyclerViewAdapter(this, notes);
            notificationsAndNotesListView.setAdapter(recyclerViewAdapter);
            recyclerViewAdapter.notifyDataSetChanged();
            setButtonUnpressed(notificationsButton);
            setButtonPressed(notesButton);
            newNoteButton.setVisibility(View.VISIBLE);


        }
        // This button is only visible on the notes tab, so the dialog always opens with the notes
        // adapter attached.
        if(view.getId() == R.id.new_note_button) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("New Note");
            // Not cancelable, so only OK or Cancel closes the dialog.
            builder.setCancelable(false);

            final EditText title = new EditText(this);
            final EditText noteText = new EditText(this);

            /*Setting parameters for input fields*/
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Margins are in pixels, 30 left and right and 10 top and bottom; the same params
            // object is shared by both fields.
            lparams.setMargins(30,10,30,10);


            title.setHint("Add title..");
            // The tags let the OK handler find the fields again inside the layout through
            // findViewWithTag.
            title.setTag("Title");
            title.setLayoutParams(lparams);

            noteText.setHint("Add note..");
            noteText.setTag("Text");
            noteText.setLayoutParams(lparams);

            final LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);

            layout.addView(title);
            layout.addView(noteText);

            builder.setView(layout);

            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog, int which)
                        {
                            EditText Title = (EditText)layout.findViewWithTag("Title");
                            EditText Text = (EditText)layout.findViewWithTag("Text");

                            String titleString = Title.getText().toString();
                            String noteString = Text.getText().toString();

                            // With an empty title only a message is shown and no note is added,
                            // yet the dialog still closes because AlertDialog buttons dismiss it;
                            // for example title "" with body "x" saves nothing.
                            if (StringUtils.isNullOrEmpty(titleString)) {
                                notifyUser("Please enter a title");
                            }

                            if (!StringUtils.isNullOrEmpty(titleString)) {
                                // The body may be empty; only the title is required. Writing the
                                // list back to global data keeps the note after this activity
                                // finishes.
                                notes.add(new Note(titleString, noteString));
                                getGlobalData().setNotesList(notes);
                            }

                            // Refreshes whichever adapter is attached, which is the notes adapter
                            // since the dialog is only reachable from the notes tab.
                            if (notificationsAndNotesListView.getAdapter() != null) {
                                notificationsAndNotesListView.getAdapter().notifyDataSetChanged();
                            }

                            // Hides the soft keyboard using the title field's window token so it
                            // doesn't stay open after the dialog closes.
                            InputMethodManager inputManager = (InputMethodManager)
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(Title.getWindowToken(), 0);

                        }
                    });

            builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                            // Cancel adds nothing; it only hides the keyboard and cancels the
                            // dialog.
                            InputMethodManager inputManager = (InputMethodManager)
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(title.getWindowToken(), 0);
                            dialog.cancel();
                        }
                    });

            builder.show();

        }
    }

    /**
     * Colors a view as the selected tab; null or non-Button views are ignored, as in
     * setButtonUnpressed.
     */
    private void setButtonPressed(View view) {
        if (view != null && view instanceof Button) {
            view.setBackgroundColor(getResources().getColor(R.color.pressed_button));
        }
    }

    private void setButtonUnpressed(View view) {
        if (view != null && view instanceof Button) {
            view.setBackgroundColor(getResources().getColor(R.color.unpressed_button));
        }
    }

    @Override
    public void onBackPressed() {
        // Back only finishes the activity; notes were already stored in global data when added.
        finish();
    }
}
