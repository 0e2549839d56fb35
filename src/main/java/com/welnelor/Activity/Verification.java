/*
 * Asks for the code sent to emailOrPhone and, for an existing customer, a password typed twice, in
 * a dialog that only its buttons can close. A tap on verify runs validation and then, when online,
 * posts the JSON from getVerifyRequest to the verify endpoint, with this dialog as the callback.
 * onReceived shows the server's message and, when that message asks the user to log in, replaces
 * this dialog with LoginDialog. isExistingCustomer decides the existing case, and the layout, the
 * checks and the request body all read it, so the three stay in step.
 */
package com.welnelor.Activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelor.Constants;
import com.welnelor.Utils.InternetConnection;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.orderpropane.R;
import com.welnelor.server.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the verification code that sign-up sent to an email or phone number and checks it with
 * the server. An existing customer also chooses a password here. The constructor shows the
 * dialog itself; once the account is verified the login dialog opens.
 */
public class Verification extends Dialog implements View.OnClickListener, IServerRequest {

    private Context context;
    private String customerType;
    private String emailOrPhone;
    private boolean isExisting;
    private TextView tvInfo;
    private EditText etCode, etPassword, etConfirmPassword;
    private LinearLayout llPassword;
    private Button btnVerify, btnCancel;
    private InternetConnection iConnect;
    /**
     * Holds this dialog as the IServerRequest given to ServerRequest, so the reply comes back to
     * onReceived.
     */
    private IServerRequest iServerRequest;

    public Verification(Context context, String customerType, String emailOrPhone, Boolean isExisting) {
        super(context);
        this.context = context;
        this.customerType = customerType;
        this.emailOrPhone = emailOrPhone;
        // A null Boolean counts as false, so customerType alone can then mark the customer as
        // existing.
        this.isExisting = isExisting != null && isExisting;
        this.iServerRequest = this;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.verification);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the buttons close it, so the code is not lost by an outside tap.
        setCancelable(false);
        tvInfo = (TextView) findViewById(R.id.tv_verification_info);
        etCode = (EditText) findViewById(R.id.et_verification_code);
        llPassword = (LinearLayout) findViewById(R.id.ll_verification_password);
        etPassword = (EditText) findViewById(R.id.et_verification_password);
        etConfirmPassword = (EditText) findViewById(R.id.et_verification_confirm_password);
        btnVerify = (Button) findViewById(R.id.btn_verify);
        btnCancel = (Button) findViewById(R.id.btn_verification_cancel);
        iConnect = new InternetConnection(context);
        tvInfo.setText(context.getString(R.string.account_verification_info, emailOrPhone));
        // New customers never see the password fields, and validation and getVerifyRequest skip
        // them in that case too.
        llPassword.setVisibility(isExistingCustomer() ? View.VISIBLE : View.GONE);
        btnVerify.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    private boolean isExistingCustomer() {
        // True when the flag was passed as true or customerType is "existing" in any letter case,
        // such as "Existing".
        return isExisting || "existing".equalsIgnoreCase(customerType);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == btnVerify.getId()) {
            if (validation()) {
                if (iConnect.isConnectingToInternet()) {
                    // The body is built at tap time, so it carries whatever the fields hold then.
                    new ServerRequest(context, Constants.DOMAIN_URL + "api/v2/customers/verify", ServerType.ServerRequestType.POST, getVerifyRequest(), iServerRequest, true, false).execute();
                } else {
                    Utils.showAlertDialogForInternet(context);
                }
            }
        } else if (view.getId() == btnCancel.getId()) {
            dismiss();
        }
    }

    private boolean validation() {
        if (TextUtils.isEmpty(etCode.getText().toString().trim())) {
            Utils.showToast(context, context.getString(R.string.account_code_required));
            return false;
        }
        if (isExistingCustomer()) {
            // This emptiness check trims the text, but the length check below counts it raw,
            // spaces included.
            if (etPassword.getText().toString().trim().length() == 0) {
                Utils.showToast(context, context.getString(R.string.account_password_required));
                return false;
            } else if (etPassword.length() <= 5) {
                Utils.showToast(context, context.getString(R.string.account_password_length));
                return false;
            } else if (!etPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
                Utils.showToast(context, context.getString(R.string.account_password_mismatch));
                return false;
            }
        }
        return true;
    }

    private JSONObject getVerifyRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The address goes under the "email" key whether it is an email or a phone number.
            jsonObject.put("email", emailOrPhone);
            jsonObject.put("verification_code", etCode.getText().toString().trim());
            if (isExistingCustomer()) {
                // The password is sent exactly as typed, while the code is trimmed.
                jsonObject.put("password", etPassword.getText().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * The server's message is shown either way; only the one that asks to log in closes this
     * dialog and opens the login dialog.
     */
    @Override
    public void onReceived(String result) {
        try {
            if (TextUtils.isEmpty(result)) {
                Utils.showToast(context, context.getString(R.string.account_verification_failed));
                return;
            }
            Log.i("Verification=======>", result);
            // optString gives "" when the reply has no message, so nothing is shown and the dialog
            // stays open.
            String message = new JSONObject(result).optString("message");
            if (message.length() > 0) {
                Utils.showLongToast(context, message);
            }
            // A case-sensitive substring match on the server's wording marks success, and any
            // other message leaves the dialog open for another try.
            if (message.contains("Please login")) {
                // The dialog is dismissed before the login dialog is created, so only the login
                // dialog stays on screen.
                dismiss();
                new LoginDialog(context);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not a JSON object ends here and gets the generic failure toast.
            Utils.showToast(context, context.getString(R.string.account_verification_failed));
        }
    }
}
