package com.alnolix.mpos.sdk;

import com.alnolix.mpos.sdk.callbacks.AcceptTermsAndConditionsCallback;
import com.alnolix.mpos.sdk.callbacks.ChangePasswordCallback;
import com.alnolix.mpos.sdk.callbacks.EmailReceiptCallback;
import com.alnolix.mpos.sdk.callbacks.ForgotPasswordCallback;
import com.alnolix.mpos.sdk.callbacks.GetEmailReceiptInfoCallback;
import com.alnolix.mpos.sdk.callbacks.GetInvoiceHistoryCallback;
import com.alnolix.mpos.sdk.callbacks.GetProcessorInfoCallback;
import com.alnolix.mpos.sdk.callbacks.GetSecurityQuestionsCallback;
import com.alnolix.mpos.sdk.callbacks.GetTransactionDetailsCallback;
import com.alnolix.mpos.sdk.callbacks.GetTransactionHistoryCallback;
import com.alnolix.mpos.sdk.callbacks.GetTransactionsSummaryCallback;
import com.alnolix.mpos.sdk.callbacks.LoginCallback;
import com.alnolix.mpos.sdk.callbacks.LogoffCallback;
import com.alnolix.mpos.sdk.callbacks.RefreshUserSessionCallback;
import com.alnolix.mpos.sdk.callbacks.SetEmailReceiptInfoCallback;
import com.alnolix.mpos.sdk.callbacks.SetSecurityQuestionsCallback;
import com.alnolix.mpos.sdk.callbacks.SetUserEmailCallback;
import com.alnolix.mpos.sdk.callbacks.UpdateTransactionCallback;
import com.alnolix.mpos.sdk.callbacks.UploadSignatureCallback;
import com.alnolix.mpos.sdk.data.CardholderInfo;
import com.alnolix.mpos.sdk.data.EmailReceiptInfo;
import com.alnolix.mpos.sdk.data.SecurityQuestion;
import com.alnolix.mpos.sdk.data.TransactionQuery;
import com.alnolix.mpos.sdk.jni.NativeHelper;
import com.alnolix.mpos.sdk.utils.Runner;

import java.util.List;

import static com.alnolix.mpos.sdk.utils.InputParameterValidation.requiresNonNull;

/**
 * The User class is to perform user operations like Login, LogOff etc
 */
public class User {

    /**
     * Instantiates a new User.
     *
     */
    public User() {
    }

    /**
     * Accept terms and conditions.
     *
     * @param acceptTermsAndConditionsCallback listener for the AcceptTermsAndConditions response event
     * @throws IllegalArgumentException if acceptTermsAndConditionsCallback is null
     */
    public void acceptTermsAndConditions(final AcceptTermsAndConditionsCallback acceptTermsAndConditionsCallback)
            throws IllegalArgumentException {
        // Every method in this class follows the same order: validate with requiresNonNull, then
        // hand off to NativeHelper. Keeping the checks first means a null argument fails fast with
        // IllegalArgumentException and nothing is sent to the native layer.
        requiresNonNull(acceptTermsAndConditionsCallback, "callback cannot be null");
        NativeHelper.acceptTermsAndConditions(acceptTermsAndConditionsCallback);
    }

    /**
     * Change password.
     *
     * @param oldPassword string of Old Password.
     * @param newPassword string of New Password
     * @param changePasswordCallback   listener for the ChangePassword response event
     * @throws IllegalArgumentException if oldPassword or newPassword or changePasswordCallback is null
     */
    public void changePassword(final String oldPassword, final String newPassword,
            final ChangePasswordCallback changePasswordCallback) throws IllegalArgumentException {
        // The three checks run in parameter order, so when several arguments are null the message
        // names the first one: old password, then new password, then the callback.
        requiresNonNull(oldPassword, "current password cannot be null");
        requiresNonNull(newPassword, "new password cannot be null");
        requiresNonNull(changePasswordCallback, "callback cannot be null");
        NativeHelper.changePassword(oldPassword, newPassword, changePasswordCallback);
    }

    /**
     * Performs a ForgotPassword operation to the server.
     *
     * @param username               username or email
     * @param forgotPasswordCallback listener for server response event
     * @throws IllegalArgumentException if username or forgotPasswordCallback is null
     */
    public void forgotPassword(final String username, final ForgotPasswordCallback forgotPasswordCallback)
            throws IllegalArgumentException {
        // The username may be a username or an email address; only null is rejected here, so an
        // empty string is passed through to the native call.
        requiresNonNull(username, "username cannot be null");
        requiresNonNull(forgotPasswordCallback, "callback cannot be null");
        NativeHelper.forgotPassword(username, forgotPasswordCallback);
    }

    /**
     * Retrieves detailed information that should be printed or emailed along with merchant's receipts.
     *
     * @param getEmailReceiptInfoCallback listener for the GetEmailReceiptInfo response event
     * @throws IllegalArgumentException if getEmailReceiptInfoCallback is null
     */
    public void getEmailReceiptInfo(final GetEmailReceiptInfoCallback getEmailReceiptInfoCallback)
            throws IllegalArgumentException {
        requiresNonNull(getEmailReceiptInfoCallback, "callback cannot be null");
        NativeHelper.getEmailReceiptInfo(getEmailReceiptInfoCallback);
    }

    /**
     * Gets a paged collection of invoices.
     *
     * @param transactionQuery invoice history query parameters
     * @param invoiceHistoryCallback listener for the GetInvoiceHistory response event
     * @throws IllegalArgumentException if transactionQuery or invoiceHistoryCallback is null
     */
    public void getInvoiceHistory(final TransactionQuery transactionQuery,
			final GetInvoiceHistoryCallback invoiceHistoryCallback) throws IllegalArgumentException {
        // Both the query and the callback must be non-null; paging and filtering are carried
        // entirely by the TransactionQuery object.
        requiresNonNull(transactionQuery, "query cannot be null");
        requiresNonNull(invoiceHistoryCallback, "callback cannot be null");
        NativeHelper.getInvoiceHistory(transactionQuery, invoiceHistoryCallback);
    }

    /**
     * Gets the merchant's processor info.
     *
     * @param getProcessorInfoCallback listener for the GetProcessorInfo response event
     * @throws IllegalArgumentException if getProcessorInfoCallback is null
     */
    public void getProcessorInfo(final GetProcessorInfoCallback getProcessorInfoCallback)
            throws IllegalArgumentException {
        // The message here names the callback type rather than the generic "callback cannot be
        // null" used elsewhere; callers matching on the text should expect both forms.
        requiresNonNull(getProcessorInfoCallback, "GetProcessorInfoCallback cannot be null");
        NativeHelper.getProcessorInfo(getProcessorInfoCallback);
    }

    /**
     * Gets available security questions.
     *
     * @param getSecurityQuestionsCallback listener for the GetSecurityQuestions response event
     * @throws IllegalArgumentException if getSecurityQuestionsCallback is null
     */
    public void getSecurityQuestions(final GetSecurityQuestionsCallback getSecurityQuestionsCallback)
            throws IllegalArgumentException {
        requiresNonNull(getSecurityQuestionsCallback, "callback cannot be null");
        NativeHelper.getSecurityQuestions(getSecurityQuestionsCallback);
    }

    /**
     * Gets the details of a previously completed transaction.
     *
     * @param transactionReference the original transaction reference
     * @param getTransactionDetailsCallback listener for the GetTransactionDetails response event
     * @throws IllegalArgumentException if transactionReference or getTransactionDetailsCallback is null
     */
    public void getTransactionDetails(final String transactionReference,
			final GetTransactionDetailsCallback getTransactionDetailsCallback) throws IllegalArgumentException {
        // The reference identifies an earlier transaction; only null is rejected, so an empty or
        // unknown reference reaches the native call and is reported through the callback instead.
        requiresNonNull(transactionReference, "transaction reference cannot be null");
        requiresNonNull(getTransactionDetailsCallback, "callback cannot be null");
        NativeHelper.getTransactionDetails(transactionReference, getTransactionDetailsCallback);
    }

    /**
     * Gets a paged collection of transactions.
     *
     * @param query TransactionQuery filter parameters
     * @param getTransactionHistoryCallback listener for the GetTransactionHistory response event
     * @throws IllegalArgumentException if query or getTransactionHistoryCallback is null
     */
    public void getTransactionHistory(final TransactionQuery query,
			final GetTransactionHistoryCallback getTransactionHistoryCallback) throws IllegalArgumentException {
        // This delegates to NativeHelper.getTransactions, not a method named after
        // getTransactionHistory; the query and callback are both required.
        requiresNonNull(query, "query cannot be null");
        requiresNonNull(getTransactionHistoryCallback, "callback cannot be null");
        NativeHelper.getTransactions(query, getTransactionHistoryCallback);
    }

    /**
     * Gets a summary of transactions between a date range.
     *
     * @param beginDate             beginDate
     * @param endDate               endDate
     * @param getTransactionsSummaryCallback listener for the GetTransactionsSummary response event
     * @throws IllegalArgumentException if beginDate or endDate or getTransactionsSummaryCallback is null
     */
    public void getTransactionsSummary(final String beginDate, final String endDate,
            final GetTransactionsSummaryCallback getTransactionsSummaryCallback) throws IllegalArgumentException {
        // The dates are passed as plain strings with no format or ordering check here; only null
        // is rejected, so a begin date after the end date still goes to the native call. The
        // message says startDate although the parameter is beginDate.
        requiresNonNull(beginDate, "startDate cannot be null");
        requiresNonNull(endDate, "endDate cannot be null");
        requiresNonNull(getTransactionsSummaryCallback, "GetTransactionsSummaryCallback cannot be null");
        NativeHelper.getTransactionsSummary(beginDate, endDate, getTransactionsSummaryCallback);
    }

    /**
     * Logs out the current logged in user if any.
     *
     * @param logoffCallback  listener for the Logoff response event
     * @throws IllegalArgumentException if logoffCallback is null
     */
    public void logOff(final LogoffCallback logoffCallback) throws IllegalArgumentException {
        // Only the callback is required; no session argument is taken, so the call applies to
        // whatever user is currently logged in.
        requiresNonNull(logoffCallback, "callback cannot be null");
        NativeHelper.logOff(logoffCallback);
    }

    /**
     * Performs the Login operation
     *
     * @param username             Username of the Login
     * @param password             Password of the Login
     * @param loginCallback listener for the Login response event
     * @throws IllegalArgumentException if username or password or loginCallback is null
     */
    public void login(final String username, final String password, final LoginCallback loginCallback)
            throws IllegalArgumentException {
        // The username, password and callback are all required and checked in that order before
        // any work is scheduled.
        requiresNonNull(username, "username cannot be null");
        requiresNonNull(password, "password cannot be null");
        requiresNonNull(loginCallback, "callback cannot be null");

        // Login is the one operation handed to Runner instead of calling NativeHelper directly, so
        // the native call runs wherever Runner schedules it and login returns before it completes;
        // results arrive only through loginCallback. The null checks above stay outside the
        // Runnable so a null argument still throws IllegalArgumentException on the caller's
        // thread, not later inside the runner.
        Runner.getInstance().run(new Runnable() {
            @Override
            public void run() {
                NativeHelper.loginWithUserCredentials(username, password, loginCallback);
            }
        });
    }

    /**
     * Allows you to refresh the current user session.
     *
     * @param refreshUserSessionCallback listener for the RefreshUserSession response event
     * @throws IllegalArgumentException if refreshUserSessionCallback is null
     */
    public void refreshUserSession(final RefreshUserSessionCallback refreshUserSessionCallback)
            throws IllegalArgumentException {
        // Only the callback is required; the session being refreshed is the current one held below
        // this class.
        requiresNonNull(refreshUserSessionCallback, "callback cannot be null");
        NativeHelper.refreshUserSession(refreshUserSessionCallback);
    }

    /**
     * Sends a receipt email for a transaction.
     *
     * @param emailOverride   email override
     * @param transactionReference transactionReference
     * @param emailReceiptCallback listener for the SendEmailReceipt response event
     * @throws IllegalArgumentException if transactionReference or emailReceiptCallback is null
     */
    public void sendEmailReceipt(final String emailOverride, final String transactionReference,
			final EmailReceiptCallback emailReceiptCallback) throws IllegalArgumentException {
        // emailOverride is deliberately not checked, so null may be passed through to
        // NativeHelper; only the transaction reference and callback are required.
        requiresNonNull(transactionReference, "transaction reference cannot be null");
        requiresNonNull(emailReceiptCallback, "callback cannot be null");
        NativeHelper.sendEmailReceipt(emailOverride, transactionReference, emailReceiptCallback);
    }

    /**
     * Updates email receipt information for the logged on user.
     *
     * @param emailReceiptInfo EmailReceiptInfo for the receipt
     * @param setEmailReceiptInfoCallback listener for the setEmailReceiptInfo response event
     * @throws IllegalArgumentException if emailReceiptInfo or setEmailReceiptInfoCallback is null
     */
    public void setEmailReceiptInfo(final EmailReceiptInfo emailReceiptInfo,
			final SetEmailReceiptInfoCallback setEmailReceiptInfoCallback) throws IllegalArgumentException {
        // Both the receipt info and the callback must be non-null; the fields inside
        // EmailReceiptInfo are not inspected here.
        requiresNonNull(emailReceiptInfo, "receipt info cannot be null");
        requiresNonNull(setEmailReceiptInfoCallback, "callback cannot be null");
        NativeHelper.setEmailReceiptInfo(emailReceiptInfo, setEmailReceiptInfoCallback);
    }

    /**
     * Answer security questions.
     *
     * @param answeredSecurityQuestions list of user answered security questions
     * @param setSecurityQuestionsCallback listener for the SetSecurityQuestions response event
     * @throws IllegalArgumentException if answeredSecurityQuestions or setSecurityQuestionsCallback is null
     */
    public void setSecurityQuestions(final List<SecurityQuestion> answeredSecurityQuestions,
			final SetSecurityQuestionsCallback setSecurityQuestionsCallback) throws IllegalArgumentException {
        // Only a null list is rejected; an empty list, or a list whose entries are null, is passed
        // through unchanged.
        requiresNonNull(answeredSecurityQuestions, "security questions list cannot be null");
        requiresNonNull(setSecurityQuestionsCallback, "callback cannot be null");
        NativeHelper.setSecurityQuestions(answeredSecurityQuestions, setSecurityQuestionsCallback);
    }

    /**
     * Set User Email address.
     *
     * @param email    User Email Address
     * @param setUserEmailCallback  listener for the SetUserEmail response event
     * @throws IllegalArgumentException if email or setUserEmailCallback is null
     */
    public void setUserEmail(final String email, final SetUserEmailCallback setUserEmailCallback)
            throws IllegalArgumentException {
        // The address is checked only for null, not for format; a malformed address reaches the
        // native call.
        requiresNonNull(email, "email address cannot be null");
        requiresNonNull(setUserEmailCallback, "callback cannot be null");
        NativeHelper.setUserEmail(email, setUserEmailCallback);
    }

    /**
     * Updates a completed transaction, e.g. with cardholder info.
     *
     * @param transactionReference the original transaction reference
     * @param cardholderInfo       information about the cardholder
     * @param fullReceiptEmailInfo email address for the receipt
     * @param emailReceipt         Flag whether to send a receipt
     * @param isSignature          Signature flag
     * @param updateTransactionCallback listener for the UpdateTransaction response event
     * @throws IllegalArgumentException if transactionReference or updateTransactionCallback is null
     */
    public void updateTransaction(final String transactionReference, final CardholderInfo cardholderInfo,
            final String fullReceiptEmailInfo, final boolean emailReceipt, final boolean isSignature,
            final UpdateTransactionCallback updateTransactionCallback) throws IllegalArgumentException {
        // Only the reference and callback are required. cardholderInfo and fullReceiptEmailInfo
        // may be null and are forwarded as given, and the two boolean flags are passed through
        // unchanged.
        requiresNonNull(transactionReference, "transaction reference cannot be null");
        requiresNonNull(updateTransactionCallback, "callback cannot be null");
        NativeHelper.updateTransaction(transactionReference, cardholderInfo, fullReceiptEmailInfo, emailReceipt,
                isSignature, updateTransactionCallback);
    }

    /**
     * Uploads the cardholder's signature.
     *
     * @param transactionReference  the original transaction reference
     * @param base64SignatureString signature image string
     * @param uploadSignatureCallback listener for the UploadSignature response event
     * @throws IllegalArgumentException if transactionReference or base64SignatureString or uploadSignatureCallback is null
     */
    public void uploadSignature(final String transactionReference, final String base64SignatureString,
			final UploadSignatureCallback uploadSignatureCallback) throws IllegalArgumentException {
        // All three arguments are required; the signature string is not checked for length or
        // encoding before upload.
        requiresNonNull(transactionReference, "transaction reference cannot be null");
        requiresNonNull(base64SignatureString, "signature image cannot be null");
        requiresNonNull(uploadSignatureCallback, "callback cannot be null");
        NativeHelper.uploadSignature(transactionReference, base64SignatureString, uploadSignatureCallback);
    }
}
