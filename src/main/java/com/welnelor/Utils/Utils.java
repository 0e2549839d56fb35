package com.welnelor.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.welnelor.Constants;
import com.welnelor.Model.Address;
import com.welnelor.Model.CardDetail;
import com.welnelor.dbadapter.DbHelper;
import com.welnelor.dbadapter.SharedPrefDelivery;
import com.welnelor.orderpropane.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Shared helpers of the screens: messages and dialogs, the session, navigation, the keyboard,
 * number and address text, field checks and payment bodies.
 */
public class Utils {

    public static final String DELIVERY_DATA = "delivery_data";
    public static final String FUEL_OPTION = "fuel_option";
    public static final String IS_CREDIT_DRAWER = "is_credit_drawer";
    public static final String IS_ORDER_CLICK_ITEM = "is_order_click_item";
    public static final String ORDER_GALLONS = "order_gallons";
    public static final String DIVISON_ID = "divison_id";
    /**
     * The order id to scroll to in the previous deliveries list when it is not found there.
     */
    public static int ID = 0;
    /**
     * True while the home no-internet dialog is shown, so a second one is not stacked on it.
     */
    public static boolean IS_INTERNET_DIALOG_OPEN = false;

    private static final String TAG = "Utils";

    public static void print(String msg) {
        Log.d(TAG, "" + msg);
    }

    public static boolean isConnected(Context context) {
        return new InternetConnection(context).isConnectingToInternet();
    }

    /**
     * True when a service of the given class is running in this app.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) return true;
        }
        return false;
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a message with an OK button.
     */
    public static void showAlert(Context context, String msg) {
        new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("OK", null).show();
    }

    /**
     * Shows a message that only OK closes; OK clears the back stack and opens the given screen.
     */
    public static void showAlertThenOpen(final FragmentActivity activity, String msg, final Fragment next) {
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        clearBackStackFragment(activity.getSupportFragmentManager());
                        navigateFrag(activity, next);
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Tells the user that there is no internet connection.
     */
    public static void showAlertDialogForInternet(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("No Internet Connection")
                .setMessage("Please check your internet connection and try again.")
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * The no-internet dialog of the home screen; IS_INTERNET_DIALOG_OPEN is true while it shows.
     */
    public static void showAlertDialogForInternetHome(Context context) {
        IS_INTERNET_DIALOG_OPEN = true;
        new AlertDialog.Builder(context)
                .setTitle("No Internet Connection")
                .setMessage("Please check your internet connection and try again.")
                .setPositiveButton("OK", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        IS_INTERNET_DIALOG_OPEN = false;
                    }
                })
                .show();
    }

    /**
     * Tells the user that the session ended because the account logged in elsewhere, then signs
     * out and starts the app again from its launcher screen.
     */
    public static void showLogoutSameLoginDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage("You have been logged out because your account was used to log in on another device. Please login again.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        signOut(context);
                        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
                        new SharedPrefDelivery(context).clearSharePrefDelivery();
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        if (intent != null) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                        }
                    }
                })
                .show();
    }

    /**
     * Deletes the stored customer data and the access token.
     */
    public static void signOut(Context context) {
        DbHelper.getInstance(context).deleteAll();
        context.getSharedPreferences(Constants.ACCESS_TOKEN_PREF, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static void putAcessToken(String token, Context context) {
        context.getSharedPreferences(Constants.ACCESS_TOKEN_PREF, Context.MODE_PRIVATE).edit()
                .putString(Constants.ACCESS_TOKEN, token).commit();
    }

    /**
     * The stored access token, or "" when no one is logged in.
     */
    public static String getAccessToken(Context context) {
        return context.getSharedPreferences(Constants.ACCESS_TOKEN_PREF, Context.MODE_PRIVATE)
                .getString(Constants.ACCESS_TOKEN, "");
    }

    /**
     * Shows the fragment in the container and puts the change on the back stack.
     */
    public static void navigateFrag(FragmentActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Empties the back stack. The pop is queued, not immediate, so the calling screen stays
     * attached and can still navigate afterwards; the two run in order.
     */
    public static void clearBackStackFragment(FragmentManager fm) {
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Goes back one screen. The pop is queued, as in clearBackStackFragment, so the calling screen
     * stays attached while its callback goes on (SuccessDialog's Exit navigates afterwards).
     */
    public static void onBackPressed(FragmentActivity activity) {
        activity.getSupportFragmentManager().popBackStack();
    }

    public static void hideKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the keyboard of the dialog when its root view is touched.
     */
    public static void hideSoftKeyboardDialog(final Dialog dialog, View root) {
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                return false;
            }
        });
    }

    public static void setNestedScrolling(RecyclerView recyclerView) {
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Formats the field as a phone number while typing.
     */
    public static void setWatcher(EditText editText) {
        editText.addTextChangedListener(new GenericTextWatcher(editText));
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Calls the number when the call permission is granted, otherwise opens the dialer with it.
     */
    public static void callCompany(FragmentActivity activity, String phone) {
        boolean granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
        activity.startActivity(new Intent(granted ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * The address on one line: street, city, state zip.
     */
    public static String getAddress(Address address) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{address.getStreet(), address.getCity(), address.getState()}) {
            if (!TextUtils.isEmpty(part)) sb.append(sb.length() > 0 ? ", " : "").append(part);
        }
        if (!TextUtils.isEmpty(address.getZip())) sb.append(sb.length() > 0 ? " " : "").append(address.getZip());
        return sb.toString();
    }

    /**
     * The number in the text, or 0 when it is empty, null or not a number (such as a lone ".").
     */
    public static float parseFloat(String value) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Two decimals without grouping, e.g. "1234.50", so the text parses back as a number.
     */
    public static String convert2DecimalPlace(float value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * One decimal without grouping, e.g. "12.5".
     */
    public static String convertTenthDecimalPlace(float value) {
        return String.format(Locale.US, "%.1f", value);
    }

    /**
     * Two decimals with thousands grouping, e.g. "1,234.50".
     */
    public static String getPriceInfraction(double value) {
        return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    public static double roundOffTwoDecimalPlaces(double value) {
        return Math.round(value * 100.0) / 100.0;
    }

    public static double roundOffThreeDecimalPlaces(double value) {
        return Math.round(value * 1000.0) / 1000.0;
    }

    /**
     * The server's name of a payment type: the "COD" label becomes "Cash".
     */
    public static String codToCash(Context context, String paymentType) {
        return "COD".equalsIgnoreCase(paymentType) ? "Cash" : paymentType;
    }

    /**
     * The label shown for a payment type: the server's "Cash" becomes "COD".
     */
    public static String cashToCod(Context context, String paymentType) {
        return "Cash".equalsIgnoreCase(paymentType) ? "COD" : paymentType;
    }

    /**
     * True when the field holds some text.
     */
    public static boolean checkText(TextInputEditText editText) {
        return editText.getText() != null && editText.getText().toString().trim().length() > 0;
    }

    /**
     * Shows the error on the field and returns false, so the result serves as the field's validity.
     */
    public static boolean setErrorFields(TextInputEditText editText, String error) {
        editText.setError(error);
        return false;
    }

    /**
     * The card number with all but the last four digits hidden.
     */
    public static String maskCardNumber(String cardNumber) {
        if (cardNumber == null) return "";
        int keep = Math.min(4, cardNumber.length());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cardNumber.length() - keep; i++) sb.append('X');
        return sb.append(cardNumber.substring(cardNumber.length() - keep)).toString();
    }

    /**
     * The body of an authorize.net charge. A saved card adds its customer and payment profile ids;
     * a payment from the payment screen is of type "App", one for an order of type "Order".
     */
    public static JSONObject getJsonRequestAuthorizeNetPayment(Context context, String amount, String cardNumber, String expiry,
                                                               String cvv, int customerId, String email, String notes,
                                                               boolean fromMakePayment, CardDetail savedCard) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("customer_id", customerId);
            jsonObject.put("email", email);
            jsonObject.put("amount", amount);
            jsonObject.put("card_number", cardNumber);
            jsonObject.put("expiration_date", expiry);
            jsonObject.put("card_code", cvv);
            jsonObject.put("payment_notes", notes);
            jsonObject.put("payment_type", fromMakePayment ? "App" : "Order");
            if (savedCard != null) {
                jsonObject.put("customer_profile_id", savedCard.getProfieId());
                jsonObject.put("payment_profile_id", savedCard.getAccountId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
