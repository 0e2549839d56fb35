/*
 * Full-screen dialog that asks whether a delivery uses a fuel tank or a cylinder and reports the
 * choice to the DeliveryFrag that opened it. Constructing the dialog shows it at once, and
 * onCreate then builds the layout and wires the buttons. Tapping either type button or the back
 * button dismisses the dialog.
 */
package com.welnelor.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.welnelor.orderpropane.R;

public class DeliveryTypeDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private ImageView btnFuelType, btnCylinderType, ivBack;
    DeliveryFrag deliveryFrag;
    private String fuelTankCylinder;
    private SharedPreferences sPerfs;
    private SharedPreferences.Editor sEdit;
    private String from;

    public DeliveryTypeDialog(Context context, DeliveryFrag deliveryFrag, String from) {
        super(context);
        this.context = context;
        this.deliveryFrag = deliveryFrag;
        this.from = from;
        // Showing from the constructor means callers only construct it; onCreate runs during this
        // first show.
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.delivery_type_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Not cancelable, so back-press and outside taps do nothing; only the three buttons close
        // it.
        setCancelable(false);
        sPerfs = PreferenceManager.getDefaultSharedPreferences(context);
        sEdit = sPerfs.edit();
        // Read from preferences with an empty default when nothing is stored.
        fuelTankCylinder = sPerfs.getString("fuelCylindeTank_", "");
        initView();
    }

    private void initView() {
        btnFuelType = (ImageView) findViewById(R.id.btn_fuel_type);
        btnCylinderType = (ImageView) findViewById(R.id.btn_cylinder_type);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        btnFuelType.setOnClickListener(this);
        btnCylinderType.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_fuel_type:
                // Passes the same "FuelTank" and "CylinderTank" strings that CouponFrag compares
                // against an order's reference type.
                deliveryFrag.tankTypeCheck("FuelTank");
                dismiss();
                break;
            case R.id.btn_cylinder_type:
                deliveryFrag.tankTypeCheck("CylinderTank");
                dismiss();
                break;
            case R.id.iv_back:
                // Dismisses first, then asks the fragment to finish with "finish".
                dismiss();
                if (!TextUtils.isEmpty(from) && from.equalsIgnoreCase("service"))
                    deliveryFrag.finishServiceFragment("finish");

                else
                    deliveryFrag.finishServiceFragment("finish");
                break;
        }
    }

}
