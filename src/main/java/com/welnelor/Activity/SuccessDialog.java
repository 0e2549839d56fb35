/*
 * Shows a fixed, non-cancelable message dialog with one of two button sets, chosen once by
 * isOutBusinessHour when the view is built. During business hours it shows Exit and Add more.
 * Outside them it shows OK, Cancel and a call-office text. Each tap except Cancel reports a fixed
 * string key ("exit", "add_more", "ok" or "phn") to the optional ISuccessDialog callback, and the
 * Exit and Add more paths also set the static DeliveryFrag.isExitZip flag.
 */
package com.welnelor.Activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.welnelor.Dao.DivisionDao;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.ISuccessDialog;
import com.welnelor.orderpropane.R;

public class SuccessDialog extends Dialog {

    private FragmentActivity activity;
    private TextView tvMessage;
    private String phn = "";
    private TextView tvCall;
    private Button btnExit;
    private Button btnAddMore;
    private Button btnOk, btnCancel;
    private String message;
    private ISuccessDialog iSuccessDialog;
    private DivisionDao divisionDao;
    private boolean isOutBusinessHour;

    /**
     * The callback may be null; every handler checks it before calling, so the dialog also works
     * as a plain notice.
     */
    public SuccessDialog(FragmentActivity activity, String message, ISuccessDialog iSuccessDialog, boolean isOutBusinessHour) {
        super(activity);
        this.activity = activity;
        this.message = message;
        this.iSuccessDialog = iSuccessDialog;
        this.isOutBusinessHour = isOutBusinessHour;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.success_dialog);
        // The transparent window background leaves the layout's own background as the visible
        // shape; the window fills the screen width and wraps its height.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setCancelable(false);
        initView();
    }

    private void initView() {
        tvMessage = findViewById(R.id.tv_mmessage);
        btnExit = findViewById(R.id.btnExit);
        btnAddMore = findViewById(R.id.btnAddMore);
        tvCall = findViewById(R.id.tv_call_office);
        btnOk = findViewById(R.id.btnOk);
        btnCancel = findViewById(R.id.btnCancel);

        // Business-hours defaults are set first; the branch below swaps both groups, so exactly
        // one set of buttons is ever visible.
        tvCall.setVisibility(View.GONE);
        btnExit.setVisibility(View.VISIBLE);
        btnAddMore.setVisibility(View.VISIBLE);
        btnOk.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);

        if (isOutBusinessHour) {
            btnOk.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
            tvCall.setVisibility(View.VISIBLE);
            btnExit.setVisibility(View.GONE);
            btnAddMore.setVisibility(View.GONE);
        }
        // Back and outside taps do not close it, as set in onCreate; only its buttons do.
        setCancelable(false);
        tvMessage.setText(message);
        tvCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the only handler that does not dismiss, so the dialog stays open after
                // "phn" is reported.
                if (iSuccessDialog != null)
                    iSuccessDialog.onSuccessCallback("phn");
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback runs, so the callback sees it
                // already closed.
                dismiss();
                if (iSuccessDialog != null)
                    iSuccessDialog.onSuccessCallback("ok");
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order of steps: set the flag, navigate back on the host activity, dismiss, then
                // report "exit".
                DeliveryFrag.isExitZip = true;
                Utils.onBackPressed(activity);
                dismiss();
                if (iSuccessDialog != null)
                    iSuccessDialog.onSuccessCallback("exit");
            }
        });
        btnAddMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Add more sets the same flag as Exit but does not navigate; the "add_more"
                // callback leaves that choice to the caller.
                dismiss();
                DeliveryFrag.isExitZip = true;
                if (iSuccessDialog != null)
                    iSuccessDialog.onSuccessCallback("add_more");
            }
        });
    }
}
