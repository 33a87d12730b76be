/*
 * Builds AlertDialogs through one builder factory and returns them unshown; callers must call
 * show(). Each dialog wires its confirming action, its negative button, and its cancel (back key
 * or touch outside) to a ViewListener. The logout, stay-logged-in and unsent-survey dialogs share
 * createConfirmCancelDialog, while the single-choice and subject-information dialogs wire their
 * own buttons. Listeners are not checked for null, so a null listener throws only when the user
 * acts.
 */
package com.lanromex.petition.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.lanromex.petition.R;
import com.lanromex.petition.models.Question;
import com.lanromex.petition.models.Subject;

import java.util.List;

/**
 * Builds the app's confirm/cancel dialogs. The confirm button calls ViewListener.onConfirm with
 * the dialog's data (null when it has none), every other way out calls onCancel.
 */
public class ConfirmCancelDialogBuilder {

    /**
     * T is the type of data handed back on confirm. The raw listeners used by the fixed-text
     * dialogs always receive null.
     */
    public interface ViewListener<T> {
        void onConfirm(T viewData);

        void onCancel();
    }

    /**
     * Every dialog in this class is built from this one method.
     */
    public static AlertDialog.Builder getAlertDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static Dialog createLogoutConfirmDialog(Activity activity, ViewListener listener) {
        return createConfirmCancelDialog(activity, "Logout", "Are you sure you want to log out?", "Logout", "Cancel", listener);
    }

    /** Shown while the timed logout runs; confirming keeps the user logged in. */
    public static Dialog createLogoutCancelDialog(Activity activity, ViewListener listener) {
        // The "Close" button and a dismissal by back key both reach onCancel, so the listener
        // cannot tell them apart.
        return createConfirmCancelDialog(activity, "Logout",
                activity.getString(R.string.YOU_WILL_BE_LOGGED_OFF_IN_30_SECONDS_MESSAGE), "Stay Logged In", "Close", listener);
    }

    public static Dialog createUnsentSurveyDialog(Activity activity, String message, ViewListener listener) {
        // The confirm button is labelled "Sync" and, like the other fixed-text dialogs, it
        // confirms with null.
        return createConfirmCancelDialog(activity, "Unsent Surveys", message, "Sync", "Cancel", listener);
    }

    /** A list of choices; picking one confirms with its index. */
    public static Dialog createSingleChoiceDialog(Context context, String title, final ViewListener<Integer> listener, String... choices) {
        // There is no positive button. Tapping a row confirms with that row's index; for example,
        // with choices "A", "B", "C", tapping "B" gives 1.
        return getAlertDialogBuilder(context)
                .setTitle(title)
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm(which);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A negative click dismisses the dialog rather than cancelling it, so
                        // onCancel is called once, not also through the cancel listener.
                        listener.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Covers the back key and touches outside the dialog, which close it
                        // without pressing any button.
                        listener.onCancel();
                    }
                })
                .create();
    }

    /**
     * A form with the subject information fields of the given questions, filled from the subject;
     * confirming hands back the subject as edited.
     */
    public static Dialog createMissingSubjectInfoDialog(Activity activity, Subject subject, List<Question> questions,
                                                        final ViewListener<Subject> listener) {
        // Inflated with no parent, so the dialog's setView holds it. The root of
        // missing_subject_info must be a SubjectInfoView, or this cast throws.
        final SubjectInfoView view = (SubjectInfoView) View.inflate(activity, R.layout.missing_subject_info, null);
        view.setSubjectInformationQuestions(questions);
        view.setSubject(subject);
        return getAlertDialogBuilder(activity)
                .setTitle("Missing Subject Information")
                .setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The subject is read from the form at click time, so the user's edits are
                        // included in what is handed back.
                        listener.onConfirm(view.getSubject());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel();
                    }
                })
                .create();
    }

    /**
     * Takes a raw listener because these dialogs carry no data of their own.
     */
    private static Dialog createConfirmCancelDialog(Activity activity, String title, String message, String confirmText,
                                                    String cancelText, final ViewListener listener) {
        return getAlertDialogBuilder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes null since there is nothing to return; the listener only learns
                        // that the user confirmed.
                        listener.onConfirm(null);
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel();
                    }
                })
                .create();
    }
}
