package com.welnelor.Activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelor.Model.Customer;
import com.welnelor.orderpropane.R;

/**
 * Shows the logged-in customer's details. The constructor shows the dialog itself. Whoever opens
 * it stores it in HomeActivity.customerInfo, so a profile push can rebuild it with fresh data.
 */
public class CustomerInfo extends Dialog {

    private Customer customer;
    private TextView tvName, tvEmail, tvPhone, tvAddress, tvAccountNumber;
    private ImageView ivCancel;

    public CustomerInfo(HomeActivity activity, Customer customer) {
        super(activity);
        this.customer = customer;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.customer_info);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvName = (TextView) findViewById(R.id.tv_info_name);
        tvEmail = (TextView) findViewById(R.id.tv_info_email);
        tvPhone = (TextView) findViewById(R.id.tv_info_phone);
        tvAddress = (TextView) findViewById(R.id.tv_info_address);
        tvAccountNumber = (TextView) findViewById(R.id.tv_info_account_number);
        ivCancel = (ImageView) findViewById(R.id.iv_info_cancel);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // After a sign-out the reloaded customer is null, and the fields stay empty.
        if (customer != null) {
            tvName.setText(customer.getName());
            tvEmail.setText(customer.getEmail());
            tvPhone.setText(customer.getPhoneNumber());
            tvAddress.setText(customer.getStreet() + ", " + customer.getCity() + ", " + customer.getState() + " " + customer.getZip());
            tvAccountNumber.setText(customer.getAccountNumber());
        }
    }
}
