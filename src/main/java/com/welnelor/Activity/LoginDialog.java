package com.welnelor.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.welnelor.Constants;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Model.Customer;
import com.welnelor.Utils.InternetConnection;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.orderpropane.R;
import com.welnelor.server.GetAllAddresses;
import com.welnelor.server.GetCompanySettings;
import com.welnelor.server.GetDivisionCompanySettings;
import com.welnelor.server.GetOrderFuel;
import com.welnelor.server.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login with email or phone and password. The constructor shows the dialog itself. A successful
 * sign-in stores the access token and the customer and refreshes the home screen; a customer
 * without a delivery address is sent to SignUpDialog to complete it, and an unverified one to
 * Verification. Sign up opens SignUpDialog for a new or existing customer.
 */
public class LoginDialog extends Dialog implements View.OnClickListener, IServerRequest {

    private Context context;
    private EditText etEmail, etPassword;
    private Button btnLogin, btnSignUp;
    private ImageView ivCancel;
    private InternetConnection iConnect;
    private IServerRequest iServerRequest;

    public LoginDialog(Context context) {
        super(context);
        this.context = context;
        this.iServerRequest = this;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_dialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        etEmail = (EditText) findViewById(R.id.et_login_email);
        etPassword = (EditText) findViewById(R.id.et_login_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnSignUp = (Button) findViewById(R.id.btn_login_sign_up);
        ivCancel = (ImageView) findViewById(R.id.iv_login_cancel);
        iConnect = new InternetConnection(context);
        btnLogin.setOnClickListener(this);
        btnSignUp.setOnClickListener(this);
        ivCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == btnLogin.getId()) {
            if (validation()) {
                if (iConnect.isConnectingToInternet()) {
                    new ServerRequest(context, Constants.LOGIN_API_URL, ServerType.ServerRequestType.POST, getLoginRequest(), iServerRequest, true, false).execute();
                } else {
                    Utils.showAlertDialogForInternet(context);
                }
            }
        } else if (view.getId() == btnSignUp.getId()) {
            dismiss();
            new SignUpDialog(context, false, null);
        } else if (view.getId() == ivCancel.getId()) {
            dismiss();
        }
    }

    private boolean validation() {
        if (etEmail.getText().toString().trim().length() == 0) {
            Utils.showToast(context, context.getString(R.string.account_email_phone_required));
            return false;
        } else if (etPassword.getText().toString().trim().length() == 0) {
            Utils.showToast(context, context.getString(R.string.account_password_required));
            return false;
        }
        return true;
    }

    private JSONObject getLoginRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            SharedPreferences gcmPref = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
            jsonObject.put("email", etEmail.getText().toString().trim());
            jsonObject.put("password", etPassword.getText().toString());
            jsonObject.put("company_id", Constants.COMPANY_ID);
            jsonObject.put("device_id", gcmPref.getString(Constants.DEVICE_ID, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * A reply with an access token and a customer is a login; "address_required" sends it to the
     * address form first. Any other reply shows its message, and "verification_code" opens the
     * code entry for the email it names.
     */
    @Override
    public void onReceived(String result) {
        try {
            if (TextUtils.isEmpty(result)) {
                Utils.showToast(context, context.getString(R.string.account_login_failed));
                return;
            }
            Log.i("Login=======>", result);
            JSONObject jobj = new JSONObject(result);
            JSONObject jcustomer = jobj.optJSONObject("customer");
            if (jobj.has("access_token") && jcustomer != null) {
                dismiss();
                if (jobj.optBoolean("address_required")) {
                    new SignUpDialog(context, true, jobj);
                } else {
                    Utils.putAcessToken(jobj.optString("access_token"), context);
                    Customer customer = getCustomer(jcustomer);
                    new CustomerDao(context).insert(customer);
                    onLogin(customer);
                }
            } else {
                String message = jobj.optString("message");
                if (message.length() > 0) {
                    Utils.showLongToast(context, message);
                }
                if (jobj.optBoolean("verification_code")) {
                    dismiss();
                    new Verification(context, "new", jobj.optString("email"), false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showToast(context, context.getString(R.string.account_login_failed));
        }
    }

    /**
     * Refreshes the drawer and the home tiles, then registers the stored device token. When there
     * is none to register, the fuel data and division settings the home screen needs are fetched
     * here; otherwise HomeActivity fetches them once the token is registered. The addresses are
     * stored too, since the drawer's Order Delivery reads them from the database, and the company
     * settings are loaded again as the start loads them, since logging out clears them.
     */
    private void onLogin(Customer customer) {
        HomeActivity homeActivity = HomeActivity.getInstance();
        if (homeActivity != null) {
            homeActivity.setUser();
            new GetCompanySettings(context, false, null, null, false).getCompanySettings();
            new GetAllAddresses(context, homeActivity, null, false).GetAllAddressesApi();
            String deviceToken = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE).getString(Constants.GCM_DEVICE_TOKEN, "");
            boolean isRegistered = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Constants.IS_DEVICE_TOKEN, false);
            if (!TextUtils.isEmpty(deviceToken) && !isRegistered) {
                homeActivity.sendDeviceIdAndGCMoverServer(customer);
            } else {
                new GetOrderFuel(context, homeActivity, false, false, homeActivity).getOrderFuelApi();
                new GetDivisionCompanySettings(context, homeActivity, new ProgressDialog(context)).getDivisionCompanySettings();
            }
        }
        if (HomeFrag.getInstance() != null) {
            HomeFrag.getInstance().setUser();
        }
        Utils.showToast(context, context.getString(R.string.account_login_success));
    }

    /**
     * Reads the customer object of the sign-in reply. A missing division stays null, because
     * HomeActivity parses any division id it finds.
     */
    private Customer getCustomer(JSONObject jcustomer) {
        Customer customer = new Customer();
        customer.setId(jcustomer.optInt("id"));
        customer.setName(jcustomer.optString("name"));
        customer.setEmail(jcustomer.optString("email"));
        customer.setPhoneNumber(jcustomer.optString("phone_number"));
        customer.setStreet(jcustomer.optString("street"));
        customer.setCity(jcustomer.optString("city"));
        customer.setState(jcustomer.optString("state"));
        customer.setZip(jcustomer.optString("zip"));
        customer.setDivisionId(jcustomer.isNull("division_id") ? null : jcustomer.optString("division_id"));
        customer.setUserType(jcustomer.optString("customer_type"));
        customer.setCompanyName(jcustomer.optString("company_name"));
        customer.setDiscount(jcustomer.optString("discount", "0.0"));
        customer.setAccountNumber(jcustomer.optString("account_number"));
        customer.setPriceDifferential(jcustomer.optString("price_differential"));
        return customer;
    }
}
