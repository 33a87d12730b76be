/*
 * Lets the user search subjects by last name and zip code and returns the chosen one to the
 * calling screen as an activity result. The keyboard's search action or onSearch leads to
 * populateVoterInfo, which cancels any earlier search, shows a cancelable progress dialog with a
 * time-out, and fetches subjects through LanromexRestClient in an AsyncTask held in
 * currentSearchTask. Results pass through setLoadedSubjects, which sorts them and rebuilds the
 * list adapter on the UI thread. A row tap returns that subject with RESULT_OK, and onCancel
 * returns RESULT_CANCELED.
 */
package com.lanromex.petition.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.lanromex.petition.R;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.services.LanromexRestClient;
import com.lanromex.petition.utils.Strings;
import com.lanromex.petition.views.lists.KnownSubjectListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SubjectsSearchActivity extends BasePetitionActivity
    implements AdapterView.OnItemClickListener
{
    /**
     * Result-intent extra keys: SUBJECT_KEY carries the picked Subject and SUBJECT_KEY_HID carries
     * its getSubjectId value.
     */
    public static final String SUBJECT_KEY="SUBJECT_KEY";
    public static final String SUBJECT_KEY_HID="SUBJECT_KEY_HID";
    public static final String SUBJECT_KEY_EXTERNALID1="SUBJECT_KEY_EXTERNALID1";
    private TextView lastNameFilter;
    private TextView zipFilter;
    private ListView voterListView;
    private TextView emptyListView;
    /**
     * Backing list for both the adapter and the lookup in onItemClick; each call to
     * setLoadedSubjects replaces it with the newest result.
     */
    private List<Subject> foundSubjects = new ArrayList<Subject>();
    private TextView addressFilter;
    /**
     * The search in flight, kept so that a new search, the cancel listener and the time-out can
     * all cancel it; it stays set after the task ends.
     */
    private AsyncTask<Void, Void, Long> currentSearchTask = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subject_search_activity);
        
        lastNameFilter = (TextView)findViewById(R.id.txtLastName);
        lastNameFilter.setOnEditorActionListener(getSearchListener());
        addressFilter = (TextView)findViewById(R.id.txtAddress);
        addressFilter.setOnEditorActionListener(getSearchListener());
        zipFilter = (TextView)findViewById(R.id.txtZip);
        zipFilter.setOnEditorActionListener(getSearchListener());
        voterListView = (ListView)findViewById(R.id.list);
        voterListView.setOnItemClickListener(this);
        emptyListView = (TextView)findViewById(R.id.empty);
        // The ListView shows emptyListView whenever the adapter has no rows, so its text serves as
        // the prompt or the no-results message.
        voterListView.setEmptyView(emptyListView);
        
        
    }
    
    private OnEditorActionListener getSearchListener()
    {
        return new OnEditorActionListener()
        {
    
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Returning true consumes the search action; other actions return false and keep
                // their default handling.
                if (EditorInfo.IME_ACTION_SEARCH == actionId)
                {
                    onSearch(null);
                    hideSoftKeyboard(v);
                    return true;
                }
                return false;
            }
            
        };
    }
    
    /**
     * Hides the keyboard through each filter's window token, so it closes whichever field had
     * focus.
     */
    private void hideSoftKeyboard()
    {
        hideSoftKeyboard(zipFilter);
        hideSoftKeyboard(addressFilter);
        hideSoftKeyboard(lastNameFilter);
    }
    
    private void hideSoftKeyboard(TextView tv)
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(
            Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);
    }
    
    public void onSearch(View v)
    {
        search();
    }
    
    private void search() {
    	// Alert for empty search term.
        if (!hasSearchStrings()) {
            notifyUser(getString(R.string.ENTER_SEARCH_TERM_TO_SEARCH_MESSAGE));
            emptyListView.setText(R.string.empty_search_list);
		}
        hideSoftKeyboard();
        // Runs even without a last name: populateVoterInfo then cancels any running search and
        // shows an empty list instead of querying.
        populateVoterInfo();
    }
    
    private void populateVoterInfo()
    {
        if (null != currentSearchTask)
        {
            // Cancelling first keeps an older search from writing its results over a newer one;
            // passing true also interrupts its background thread.
            currentSearchTask.cancel(true);
        }
        if (!hasSearchStrings())
        {
            setLoadedSubjects(Collections.<Subject>emptyList());
            return;
        }
        final ProgressDialog loadingDialog = new ProgressDialog(this, 0);
        loadingDialog.setMessage(getString(R.string.TOUCH_SCREEN_TO_CANCEL_MESSAGE));
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(
            new OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    notifyUser(getString(R.string.SEARCH_CANCELLED_MESSAGE));
                    if (null != currentSearchTask)
                    {
                        currentSearchTask.cancel(true);
                    }
                }
            }
        );
        // Time-out: 30000 ms is 30 seconds. If the dialog is still open then, no answer came, so
        // the dialog is closed with a time-out message. Either way, the task that
        // currentSearchTask holds at that moment is cancelled.
        new Handler().postDelayed(
            new Runnable()
            {
                @Override
                public void run()
                {
                    if (null != loadingDialog && loadingDialog.isShowing())
                    {
                        loadingDialog.dismiss();
                        notifyUser(getString(R.string.SEARCH_TIMED_OUT_MESSAGE));
                    }
                    if (null != currentSearchTask)
                    {
                        currentSearchTask.cancel(true);
                    }
                }
            },
            30000
        );
        loadingDialog.show();
        currentSearchTask =  new AsyncTask<Void, Void, Long>()
        {
            @Override
            protected Long doInBackground(Void... params)
            {
                Pair dataPair = LanromexRestClient.getClient().getSubjects(getLastNameFilter(), getZipFilter());
                
                // Dismissing before the result is checked keeps the time-out from reporting a
                // search that did answer.
                loadingDialog.dismiss();
                // A non-null second element marks a failed call; the 0 code makes onPostExecute
                // show the failure message.
                if (null != dataPair.second)
                {
                    return 0l;
                }
                // A cancelled task drops its result, so it cannot replace the list of a newer
                // search.
                if (!isCancelled() && null != dataPair.first)
                {
                    setLoadedSubjects((List<Subject>) dataPair.first);
                }
                return 1l;
            }
            
            @Override
            protected void onPostExecute(Long result)
            {
                // AsyncTask skips onPostExecute for a cancelled task, so a cancel or a time-out
                // never adds this failure message.
                if (0l == result)
                {
                    notifyUser(getString(R.string.SEARCH_FAILED_MESSAGE));
                }
            }
        };
        currentSearchTask.execute();
    }
    
    /**
     * Called from the background task, or from the UI thread for the empty case. The sort runs on
     * the calling thread, and only the view work is posted to the UI thread.
     */
    private void setLoadedSubjects(List<Subject> newFoundSubjects)    
    {
        foundSubjects = newFoundSubjects;
        if(newFoundSubjects!=null && newFoundSubjects.size() > 0){
        	// Orders subjects by first name, ignoring case, with those that have a first name
        	// ahead of those without; two without one compare by last name. Example: "anna" vs
        	// "Bob" gives a negative result, so anna comes first, and "Zed" still precedes a
        	// subject with no first name.
        	Collections.sort(foundSubjects, new Comparator<Subject>()
                    {
                        @Override
                        public int compare(Subject sub1, Subject sub2)
                        {
                    	if (sub1.getFirstName() ==null && sub2.getFirstName() ==null) {
                    		return sub1.getLastName() != null?sub1.getLastName().compareToIgnoreCase (sub2.getLastName() ) : -1;
                    	}
                    	if (sub1.getFirstName() != null && sub2.getFirstName() == null) {
                    		return -1;
                    	}
                    	return sub1.getFirstName() != null?sub1.getFirstName().compareToIgnoreCase (sub2.getFirstName() ) : 1;
                            
                        }
                    }); 
        }
        runOnUiThread(new Runnable(){

            @Override
            public void run()
            {
                // An empty result switches the empty view to the no-results text before the empty
                // adapter is set.
                if(foundSubjects.size() == 0){
                    emptyListView.setText(R.string.no_results_list);
                }
                voterListView.setAdapter(new KnownSubjectListAdapter(foundSubjects, 
                    getLayoutInflater(), getPetition()));
            }
            
        });
    }
    
    private boolean hasSearchStrings()
    {
    	// Last name is the only mandatory search parameter.
        return Strings.isNotEmpty(getLastNameFilter());
    }
    
    private String getLastNameFilter()
    {
        return lastNameFilter.getText().toString();
    }
    
    private String getZipFilter()
    {
        return zipFilter.getText().toString();
    }
    
    private String getAddressFilter()
    {
        return addressFilter.getText().toString();
    }
    
    public void onCancel(View v)
    {
        Intent resultIntent = new Intent();
        // When this activity is embedded in a parent, the result is set on the parent so that it
        // reaches the caller.
        if (getParent() == null) {
            setResult(Activity.RESULT_CANCELED, resultIntent);
        } else {
            getParent().setResult(Activity.RESULT_CANCELED, resultIntent);
        }
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
        long id)
    {
        // The row id, not the position, indexes foundSubjects, so this relies on the adapter using
        // list positions as ids.
        Subject subject = foundSubjects.get((int)id);
        Intent resultIntent = new Intent();
        resultIntent.putExtra(SUBJECT_KEY, subject);
        resultIntent.putExtra(SUBJECT_KEY_HID, subject.getSubjectId());
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, resultIntent);
        } else {
            getParent().setResult(Activity.RESULT_OK, resultIntent);
        }
        finish();  
    }
}
