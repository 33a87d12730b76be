/*
 * Shows one subject per list row and, on tap, opens a dialog that checks the subject in or undoes
 * that. bindAlphaList fills the row from a Subject, and onClick reads the row's displayed name
 * back to find the Subject in the subjects map. The dialog message comes from
 * getFormattedCheckInMessage. Either button sets the subject's knock status from
 * GlobalData.IdKnockStatusMap, sends it as a single KnockEvent through LanromexRestClient,
 * recolours the card and status view, then runs an UpdateLocationsListTask whose completion
 * reports the outcome through context.notifyUser.
 */
package com.lanromex.petition.viewholders;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.activities.LocationListActivity;
import com.lanromex.petition.adapters.LocationListRecyclerViewAdapter;
import com.lanromex.petition.models.KnockEvent;
import com.lanromex.petition.models.Knocks;
import com.lanromex.petition.models.Location;
import com.lanromex.petition.models.LocationList;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.services.LanromexRestClient;
import com.lanromex.petition.tasks.UpdateLocationsListTask;
import com.lanromex.petition.utils.LocationProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The same holder handles clicks on its itemView, so each tap works on whatever subject the row
 * currently shows.
 */
public class AlphaListViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    /**
     * Used to inflate the dialog, read the last GPS fix, start the refresh task and show messages
     * through notifyUser.
     */
    public LocationListActivity context;
    private TextView subjectName;
    private TextView subjectStatus;
    private TextView subjectTeam;
    private TextView subjectEmail;
    private ArrayList<String> namesArr;
    /**
     * Holds the reference the holder was given, so changes made to that map elsewhere are seen on
     * the next click.
     */
    public HashMap<String,Subject> subjects;
    /**
     * Set on each click from the clicked view, then recoloured by the dialog buttons.
     */
    private CardView cardview_alphalist;
    /**
     * Receives the refreshed location list in each task's onPostExecute.
     */
    List<Location> locationlist;

    public AlphaListViewHolder(LocationListActivity context, View itemView, HashMap<String, Subject> subjects) {
        super(itemView);
        this.context = context;
        this.subjectName = (TextView) itemView.findViewById(R.id.alphalist_subject);
        this.subjectStatus = (TextView) itemView.findViewById(R.id.subject_status_tablet);
        this.subjectTeam = (TextView) itemView.findViewById(R.id.subject_team);
        this.subjectEmail = (TextView) itemView.findViewById(R.id.alphalist_subject_email);
        this.subjects = subjects;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        //Inflating the dialog box with checkbox
        View v = View.inflate(context, R.layout.continue_checkbox, null);
        CheckBox dialogCheckBox = (CheckBox) v.findViewById(R.id.continue_checkbox);
        // Starts from the current global flag, so the checkbox shows the last choice made in any
        // earlier dialog.
        dialogCheckBox.setChecked(GlobalData.isContinueScan);
        dialogCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                // Written on every toggle, before any dialog button is pressed, so the choice is
                // kept even if the user then cancels.
                GlobalData.isContinueScan = b;
            }
        });
        cardview_alphalist = (CardView) view.findViewById(R.id.cardview_alphalist);
        // The row's label is used as the map key; bindAlphaList writes it as "Last, First", and a
        // lookup only finds the subject if a key equals that text exactly.
        String selectedName = ((TextView)view.findViewById(R.id.alphalist_subject)).getText().toString();
        // Null when no key matches; the message is then empty and either button throws inside its
        // try block, ending in a failure message.
        Subject alphaSub =  subjects.get(selectedName);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(getFormattedCheckInMessage(alphaSub))
                .setView(v)
                .setPositiveButton("Check-In", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // The status under key 14 is set on the subject before the save, so if
                            // the save throws, the in-memory subject keeps the new status while
                            // the row view is left unchanged.
                            alphaSub.setKnockedStatus(GlobalData.IdKnockStatusMap.get(14));
                            Knocks knocks = new Knocks();
                            // getHid must parse as an int; a non-numeric id throws here, and the
                            // user sees "Check-In failed".
                            KnockEvent knock = new KnockEvent(Integer.parseInt(alphaSub.getHid()),
                                    alphaSub.getKnockStatus(),
                                    LocationProcessor.getLastKnownGpsLocation(context));
                            // The Knocks batch holds only this subject's event, stamped with the
                            // last known GPS fix.
                            knocks.addKnockEvent(knock);
                            //Calling the api service to save the Check-in status
                            LanromexRestClient.getClient().saveKnocks(knocks);
                            // Tablets show the status name as text; phones instead show the
                            // phone_checkin image.
                            if (GlobalData.isTablet) {
                                ((TextView)view.findViewById(R.id.subject_status_tablet))
                                        .setText(GlobalData.IdKnockStatusMap.get(14).getName());
                            } else {
                                ((ImageView) view.findViewById(R.id.phone_checkin))
                                        .setVisibility(View.VISIBLE);
                            }
                            // Green marks a checked-in card; the Uncheck branch resets it to
                            // white.
                            cardview_alphalist.setCardBackgroundColor(Color.GREEN);
                            //Updating our location list
                            UpdateLocationsListTask updateLocationsTask = new UpdateLocationsListTask(context) {
                                // Runs on the main thread once the task has the refreshed list.
                                @Override
                                protected void onPostExecute(LocationList updatedList) {
                                    try {
                                        // If updatedList is null, this dereference throws and is
                                        // caught below, so the user sees "Check-In failed"
                                        // although the knock was already sent.
                                        locationlist = updatedList.getLocations();
                                        // Set before the adapter steps, so it stays set even if a
                                        // later step throws.
                                        GlobalData.shouldLocationReload = true;
                                        LocationListRecyclerViewAdapter locationListRecyclerViewAdapter = new LocationListRecyclerViewAdapter(context, locationlist, true);
                                        locationListRecyclerViewAdapter.notifyDataSetChanged();
                                        context.notifyUser(alphaSub.getFirstName() + " is Checked-In");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        context.notifyUser("Check-In failed");
                                    }
                                }
                            };
                            // Runs asynchronously; this handler returns at once and the success
                            // message appears only from onPostExecute.
                            updateLocationsTask.execute();
                        } catch (Exception e) {
                            // Covers failures before the task starts, such as a null subject, a
                            // non-numeric id or a throwing save call.
                            e.printStackTrace();
                            context.notifyUser("Check-In failed");
                        }
                    }
                })
                .setNegativeButton("Uncheck", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // Mirrors the check-in path; it differs only in the status key 0, the
                            // hidden image, the white card and the messages.
                            alphaSub.setKnockedStatus(GlobalData.IdKnockStatusMap.get(0));
                            Knocks knocks = new Knocks();
                            KnockEvent knock = new KnockEvent(Integer.parseInt(alphaSub.getHid()),
                                    alphaSub.getKnockStatus(),
                                    LocationProcessor.getLastKnownGpsLocation(context));
                            knocks.addKnockEvent(knock);
                            //Calling the api service to save the Check-in status
                            LanromexRestClient.getClient().saveKnocks(knocks);
                            if (GlobalData.isTablet) {
                                ((TextView)view.findViewById(R.id.subject_status_tablet))
                                        .setText(GlobalData.IdKnockStatusMap.get(0).getName());
                            } else {
                                ((ImageView) view.findViewById(R.id.phone_checkin))
                                        .setVisibility(View.INVISIBLE);
                            }
                            cardview_alphalist.setCardBackgroundColor(Color.WHITE);
                            //Updating our location list
                            UpdateLocationsListTask updateLocationsTask = new UpdateLocationsListTask(context) {
                                @Override
                                protected void onPostExecute(LocationList updatedList) {
                                    try {
                                        locationlist = updatedList.getLocations();
                                        GlobalData.shouldLocationReload = true;
                                        LocationListRecyclerViewAdapter locationListRecyclerViewAdapter = new LocationListRecyclerViewAdapter(context, locationlist, true);
                                        locationListRecyclerViewAdapter.notifyDataSetChanged();
                                        context.notifyUser(alphaSub.getFirstName() + " is Unchecked");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        context.notifyUser("Uncheck failed");
                                    }
                                }
                            };
                            updateLocationsTask.execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                            context.notifyUser("Uncheck failed");
                        }
                    }
                })
                .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancel sends no knock and leaves the subject's status as it was.
                        dialogInterface.cancel();
                    }
                })
                .show();
    }

    // Builds the confirmation message shown before checking in a subject
    public String getFormattedCheckInMessage(Subject alphaSub) {
        // A null subject yields an empty message rather than an error, so the dialog still opens.
        if (alphaSub == null) {
            return "";
        }
        // Any exception here, such as a null other-fields map, also yields an empty string.
        try {
            // For first name "Ana", last name "Ruiz", no location, other fields {Age=30} and hid
            // "123", the result is "Do you want to check in Ana Ruiz?\n\nTEAM_NAME: NONE\nAge:30
            // \nBarcodeID:123\n".
            String message = "Do you want to check in "
                    + alphaSub.getFirstName() + " "
                    + alphaSub.getLastName() + "?\n\n";
            LinkedHashMap<String, String> extraInfo = alphaSub.getOtherFieldsMapping();
            String barcode = alphaSub.getHid();
            message += "TEAM_NAME: " + (alphaSub.getLocation() != null? alphaSub.getLocation(): "NONE") + "\n";
            // LinkedHashMap keeps insertion order, so extra fields appear in the order the subject
            // holds them, each line ending in a space before the newline.
            for (Map.Entry entry : extraInfo.entrySet()) {
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                message += key + ":" + value + " \n";
            }
            message += "BarcodeID:" + barcode+ "\n";
            return message;
        } catch(Exception e){
            return "";
        }
    }

    /**
     * Must run for the displayed subject before any click, since onClick reads back the name text
     * written here.
     */
    public void bindAlphaList(Subject alphaSub) {
        subjectName.setText(alphaSub.getLastName() + ", " + alphaSub.getFirstName());
        // Tablets show both the status name and the bare email; phones leave the status view alone
        // and wrap the email in parentheses.
        if (GlobalData.isTablet) {
            subjectStatus.setText(alphaSub.getKnockStatus().getName());
            subjectEmail.setText(alphaSub.getEmail());
        } else {
            subjectEmail.setText("(" + alphaSub.getEmail() +")");
        }
        // Same team label format as the dialog message, with "NONE" when no location is set.
        String team = "TEAM_NAME: " + (alphaSub.getLocation()!= null? alphaSub.getLocation(): "NONE");
        subjectTeam.setText(team);
    }
}
