/*
 * Builds a full-width dialog with no title that holds one row per division in the list it was
 * given. The constructor stores the activity and the list and then calls show(), which leads to
 * onCreate, so both fields must be set before show() runs. onCreate inflates the layout and wires
 * the close button, then passes each division to addLocation. addLocation inflates a row into the
 * container, fills the address and phone texts, and sends a tap on the phone text to
 * Utils.callCompany.
 */
package com.welnelor.Activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.welnelor.Model.Division;
import com.welnelor.Utils.Utils;
import com.welnelor.orderpropane.R;

import java.util.ArrayList;

/**
 * Lists the company's other divisions with their street, city, state and phone. A tap on a phone
 * number calls it. The constructor shows the dialog, so callers need not call show().
 */
public class OtherLocationDialog extends Dialog {

    private FragmentActivity activity;
    private ArrayList<Division> divisionList;
    private LinearLayout llLocations;
    private Button btnClose;

    public OtherLocationDialog(FragmentActivity activity, ArrayList<Division> divisionList) {
        super(activity);
        this.activity = activity;
        this.divisionList = divisionList;
        // show() comes last because onCreate, which it triggers the first time, reads activity and
        // divisionList.
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because the framework refuses
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.other_location_dialog);
        // The width is set after the content, so the dialog spans the screen and its height
        // follows the number of rows.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llLocations = (LinearLayout) findViewById(R.id.ll_locations);
        btnClose = (Button) findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // An empty list leaves only the close button; a null list throws here.
        for (Division division : divisionList) {
            addLocation(division);
        }
    }

    /**
     * Adds one row; empty parts read as "", the same way ContactUsFrag shows the first division.
     */
    private void addLocation(Division division) {
        // attachToRoot is false, so the row gets the container's layout params but is added only
        // at the last step.
        View row = LayoutInflater.from(activity).inflate(R.layout.other_location_item, llLocations, false);
        TextView tvAddress = (TextView) row.findViewById(R.id.tv_location_address);
        final TextView tvPhone = (TextView) row.findViewById(R.id.tv_location_phone);

        String street = !TextUtils.isEmpty(division.getStreetAddress()) ? division.getStreetAddress().trim() : "";
        String city = !TextUtils.isEmpty(division.getCity()) ? division.getCity().trim() : "";
        String state = !TextUtils.isEmpty(division.getState()) ? division.getState().trim() : "";
        String phoneNo = !TextUtils.isEmpty(division.getPhoneNumber()) ? division.getPhoneNumber().trim() : "";

        // Blank parts are not dropped before the join, so a division with no street, city "Ames"
        // and state "IA" shows ", Ames, IA".
        tvAddress.setText(street + ", " + city + ", " + state);
        tvPhone.setText(phoneNo);
        tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read back from the view when tapped, so it is the trimmed value
                // set above, and an empty one is still passed on.
                Utils.callCompany(activity, tvPhone.getText().toString());
            }
        });
        llLocations.addView(row);
    }
}
