/*
 * Builds a feedback form and sends it to the server. The submit button checks two things in order:
 * that the trimmed comment is not blank, and that there is a connection. It then posts the rating
 * and the comment as JSON to the feedbacks endpoint, with this fragment as the callback.
 * onReceived reads the reply. The unprocessable-entity string shows the same-login logout dialog,
 * and a JSON object carrying "message" shows that text before HomeFrag opens. onResume registers
 * the screen with HomeActivity and stores its number in the shared CURRENT_FRAGMENT.
 */
package com.welnelor.Activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.welnelor.Constants;
import com.welnelor.Utils.InternetConnection;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.orderpropane.R;
import com.welnelor.server.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Feedback form for a logged-in customer: a star rating and a comment, posted to the server. The
 * server's reply message is shown before returning home.
 */
public class FeedbackFrag extends Fragment implements IServerRequest {

    private EditText etFeedback;
    private RatingBar rbFeedback;
    private Button btnSubmit;
    private InternetConnection icCheck;

    public FeedbackFrag() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so coming back from another screen registers this fragment
        // again; it assumes HomeActivity.getInstance() returns a live activity.
        HomeActivity.getInstance().setOnItemSelected(this);
        // CURRENT_FRAGMENT is a static field that each screen overwrites with its own number; this
        // screen uses 6, the quote form 3 and the notifications 7.
        Constants.CURRENT_FRAGMENT = 6;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feedback_frag, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        ((TextView) view.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.lbl_feedback));
        etFeedback = (EditText) view.findViewById(R.id.et_feedback);
        rbFeedback = (RatingBar) view.findViewById(R.id.rb_feedback);
        btnSubmit = (Button) view.findViewById(R.id.btn_feedback_submit);
        icCheck = new InternetConnection(getActivity());
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a comment of only spaces counts as empty and shows the
                // feedback_required toast instead of sending.
                String message = etFeedback.getText().toString().trim();
                if (TextUtils.isEmpty(message)) {
                    Toast.makeText(getActivity(), getString(R.string.feedback_required), Toast.LENGTH_SHORT).show();
                } else if (!icCheck.isConnectingToInternet()) {
                    Utils.showAlertDialogForInternet(getActivity());
                } else {
                    // getRating returns a float and the cast drops the fraction, so a rating of
                    // 3.5 is sent as 3.
                    callSubmitApi((int) rbFeedback.getRating(), message);
                }
            }
        });
        return view;
    }

    private void callSubmitApi(int rating, String comment) {
        JSONObject body = new JSONObject();
        try {
            body.put("rating", rating);
            body.put("comment", comment);
        } catch (JSONException e) {
            // If a put fails, the error is only logged and the request below is still sent with
            // whatever fields were already added.
            Log.e("ExceptionFeedback", "==>" + e.getMessage());
        }
        // The endpoint is DOMAIN_URL followed by "api/v2/feedbacks"; passing this as the callback
        // routes the reply to onReceived.
        new ServerRequest(getActivity(), Constants.DOMAIN_URL + "api/v2/feedbacks", ServerType.ServerRequestType.POST,
                body, this, true, true).execute();
    }

    @Override
    public void onReceived(String response) {
        try {
            // A null or empty reply is ignored, so the user sees no message at all.
            if (response != null && !response.equalsIgnoreCase("")) {
                if (response.equalsIgnoreCase(getActivity().getString(R.string.unprocess_entity))) {
                    Utils.showLogoutSameLoginDialog(getActivity());
                } else {
                    // nextValue accepts any JSON value, so an array or plain value reply passes
                    // without error but is ignored; only a JSONObject with "message" is acted on,
                    // and malformed text throws into the catch below.
                    Object json = new JSONTokener(response).nextValue();
                    if (json instanceof JSONObject && ((JSONObject) json).has("message")) {
                        // Like the contact screen, OK returns to HomeFrag.
                        Utils.showAlertThenOpen(getActivity(), ((JSONObject) json).optString("message"), new HomeFrag());
                    }
                }
            }
        } catch (JSONException je) {
            // A reply that cannot be parsed is only logged; the form stays on screen and no
            // message appears.
            Log.e("ExceptionFeedback", "==>" + je.getMessage());
        }
    }
}
