// Stand-in for the mPOS SDK (not on Maven Central): only the members this app and the vendored SDK files call.
package com.alnolix.mpos.sdk.jni;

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
import com.alnolix.mpos.sdk.constants.ResponseCode;
import com.alnolix.mpos.sdk.data.CardholderInfo;
import com.alnolix.mpos.sdk.data.EmailReceiptInfo;
import com.alnolix.mpos.sdk.data.SecurityQuestion;
import com.alnolix.mpos.sdk.data.TransactionQuery;
import com.alnolix.mpos.sdk.data.UserProfile;

import java.util.List;

/**
 * The SDK's bridge to its native payment library. There is no payment host here: every request is
 * answered with {@link #responseCode}, which is NetworkError unless a test sets it (for example
 * to ResponseCode.Success to let a login through).
 */
public final class NativeHelper {

    public static int responseCode = ResponseCode.NetworkError;

    private NativeHelper() {
    }

    /**
     * The username and password are ignored here: the result depends only on responseCode, and a
     * success hands back a blank UserProfile, whereas the SDK's login checks the credentials with
     * the payment host and returns that user's profile.
     */
    public static void loginWithUserCredentials(String username, String password, LoginCallback callback) {
        callback.done(responseCode, responseCode == ResponseCode.Success ? new UserProfile() : null);
    }

    public static void acceptTermsAndConditions(AcceptTermsAndConditionsCallback callback) {
        callback.done(responseCode);
    }

    public static void changePassword(String oldPassword, String newPassword, ChangePasswordCallback callback) {
        callback.done(responseCode);
    }

    public static void forgotPassword(String username, ForgotPasswordCallback callback) {
        callback.done(responseCode);
    }

    public static void getEmailReceiptInfo(GetEmailReceiptInfoCallback callback) {
        callback.done(responseCode);
    }

    public static void getInvoiceHistory(TransactionQuery query, GetInvoiceHistoryCallback callback) {
        callback.done(responseCode);
    }

    public static void getProcessorInfo(GetProcessorInfoCallback callback) {
        callback.done(responseCode);
    }

    public static void getSecurityQuestions(GetSecurityQuestionsCallback callback) {
        callback.done(responseCode);
    }

    public static void getTransactionDetails(String transactionReference, GetTransactionDetailsCallback callback) {
        callback.done(responseCode);
    }

    public static void getTransactions(TransactionQuery query, GetTransactionHistoryCallback callback) {
        callback.done(responseCode);
    }

    public static void getTransactionsSummary(String beginDate, String endDate, GetTransactionsSummaryCallback callback) {
        callback.done(responseCode);
    }

    public static void logOff(LogoffCallback callback) {
        callback.done(responseCode);
    }

    public static void refreshUserSession(RefreshUserSessionCallback callback) {
        callback.done(responseCode);
    }

    public static void sendEmailReceipt(String emailOverride, String transactionReference, EmailReceiptCallback callback) {
        callback.done(responseCode);
    }

    public static void setEmailReceiptInfo(EmailReceiptInfo emailReceiptInfo, SetEmailReceiptInfoCallback callback) {
        callback.done(responseCode);
    }

    public static void setSecurityQuestions(List<SecurityQuestion> questions, SetSecurityQuestionsCallback callback) {
        callback.done(responseCode);
    }

    public static void setUserEmail(String email, SetUserEmailCallback callback) {
        callback.done(responseCode);
    }

    /**
     * Every argument but the callback is ignored, so no transaction is changed and no receipt is
     * emailed; the callback gets only the fixed responseCode.
     */
    public static void updateTransaction(String transactionReference, CardholderInfo cardholderInfo,
                                         String fullReceiptEmailInfo, boolean emailReceipt, boolean isSignature,
                                         UpdateTransactionCallback callback) {
        callback.done(responseCode);
    }

    public static void uploadSignature(String transactionReference, String base64SignatureString,
                                       UploadSignatureCallback callback) {
        callback.done(responseCode);
    }
}
