package com.welnelor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.welnelor.Constants;
import com.welnelor.orderpropane.R;

/**
 * Share screen: sends the app's store link through the system share chooser. The chooser opens
 * when the screen is opened, and again on each tap of the share button.
 */
public class ShareFrag extends Fragment {

    private Button btnShare;

    public ShareFrag() {
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.getInstance().setOnItemSelected(this);
        // No drawer guard reads this value; it only keeps another screen's value from blocking
        // that screen's row.
        Constants.CURRENT_FRAGMENT = 12;
    }

    /**
     * Opens the chooser once per visit from the drawer, not again when the view is rebuilt.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            shareApp();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_frag, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        ((TextView) view.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.lbl_share));
        btnShare = (Button) view.findViewById(R.id.btn_share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });
        return view;
    }

    /**
     * Builds the store link from the package name, as the update dialogs do, and offers it to
     * every app that accepts plain text.
     */
    private void shareApp() {
        String link = "market://details?id=" + getActivity().getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text, link));
        startActivity(Intent.createChooser(intent, getString(R.string.lbl_share)));
    }
}
