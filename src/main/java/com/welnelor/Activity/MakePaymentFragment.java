/*
 * Collects card details and an amount, then charges a card or saves one through one of three
 * gateway modes chosen by the "payment_" preference: "card_connect", "authorize_net", or otherwise
 * the Stripe path. initView reads that mode, picks the active year field and, for the first two
 * modes, requests the saved cards. Every server reply comes back through onReceived, which fills
 * the saved-card list, reloads it, or finishes the payment. onClick validates the visible fields
 * and routes to addPayment, checkDetails or generateToken depending on the mode. The saved-card
 * list, the selected card and the last returned account id live in fields shared by these paths,
 * so cards must be loaded before a selection or profile value can be used; in credit-drawer mode
 * the same screen stores a card instead of charging one.
 */
package com.welnelor.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelor.Constants;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Model.CardDetail;
import com.welnelor.Model.Customer;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Utils.InternetConnection;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.dbadapter.MakePaymentCardAdapter;
import com.welnelor.orderpropane.R;
import com.welnelor.server.GetCardDetails;
import com.welnelor.server.ServerRequest;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * The fragment is its own click listener and its own server callback, so every request it starts
 * delivers its reply to onReceived.
 */
public class MakePaymentFragment extends Fragment implements View.OnClickListener, IServerRequest {
    /**
     * The manual-entry fields feed new-card requests; addCardAmountToPay and addCardNotes hold the
     * amount and notes used when the saved-card list is shown instead.
     */
    private TextInputEditText creditCardBox, amountToPay, notes, addCardAmountToPay, addCardNotes, cvvBox, mmBox, yyBox, yyBoxStripe;
    private Button btnPayment;
    private LinearLayout llPaymentEditCard, llCardAddedField;
    private TextInputLayout llCardConnect, llStrip;
    private String percentage;
    private Customer customer;
    private OrderDelivery orderDelivery;
    /**
     * Points at yyBox (two digits, "card_connect") or yyBoxStripe (four digits, every other mode),
     * as chosen in initView; all year reads and checks go through it.
     */
    private TextInputEditText yyFinal;
    /**
     * accountId holds the "acctid" from the last reply that had one; checkViewSelcctOrNot copies
     * it into a selected card whose account id is still 0.
     */
    private String orderId, retRef, amount, accountId;
    private int custId;
    private boolean isCreditDrawer;
    private ProgressDialog dialog;
    private IServerRequest IserverRequest;
    private SharedPreferences sPerfs;
    private SharedPreferences.Editor sEdit;
    private InternetConnection iConnect;
    /**
     * cardDetails is the full list parsed from the last card reply and stays null until one
     * arrives; tempCardDetails is what the adapter shows, at most three entries.
     */
    private ArrayList<CardDetail> cardDetails, tempCardDetails;
    private RecyclerView rvCardDetails;
    private MakePaymentCardAdapter cardAdapter;
    private TextView tvAddCard;
    /**
     * paymentType is read once in initView and steers validation, request choice and card loading;
     * stripeKey is the key passed to Stripe token creation.
     */
    private String paymentType = "", stripeKey = "";
    /**
     * Set by a successful Stripe token callback and read by getJsonRequestStripPayment, so that
     * body can only be built after the token arrives.
     */
    private String tokenValue = "";

    /**
     * Created up front, so the shown cards are never null.
     */
    public MakePaymentFragment() {
        tempCardDetails = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration with the host activity is repeated on every resume, not only on creation,
        // so the host is pointed at this instance again whenever the screen returns.
        HomeActivity.getInstance().setOnItemSelected(MakePaymentFragment.this);
        Constants.CURRENT_FRAGMENT = 9;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_make_payment, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        ((TextView) view.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.make_a_payment));
        // Arguments are optional; without them isCreditDrawer stays false and amount stays null,
        // so the screen opens in payment mode.
        if (getArguments() != null) {
            orderDelivery = new Gson().fromJson(getArguments().getString(Utils.DELIVERY_DATA), OrderDelivery.class);
            // An absent or empty "amount" argument becomes "0".
            amount = !TextUtils.isEmpty(getArguments().getString("amount")) && getArguments().getString("amount").length() > 0 ? getArguments().getString("amount") : "0";
            Log.e("cost", "amount is : " + amount);
            isCreditDrawer = getArguments().getBoolean(Utils.IS_CREDIT_DRAWER);
        }
        IserverRequest = this;
        dialog = new ProgressDialog(getActivity());
        // initView must run before the button label is set below, because it is what looks up
        // btnPayment.
        initView(view);
        // Credit-drawer mode labels the button for adding a card, payment mode for making a
        // payment.
        if (isCreditDrawer) {
            btnPayment.setText(getResources().getString(R.string.add_card));
        } else {
            btnPayment.setText(getResources().getString(R.string.make_payment));
        }
        return view;
    }

    private void initView(View view) {
        creditCardBox = view.findViewById(R.id.creditCardBox);
        amountToPay = view.findViewById(R.id.amountToPay);
        notes = view.findViewById(R.id.notes);
        cvvBox = view.findViewById(R.id.cvvBox);
        mmBox = view.findViewById(R.id.mmBox);
        yyBox = view.findViewById(R.id.yyBox);
        yyBoxStripe = view.findViewById(R.id.yyBoxStrip);
        llPaymentEditCard = view.findViewById(R.id.llPaymentEditCard);
        rvCardDetails = view.findViewById(R.id.rv_card_list);
        btnPayment = view.findViewById(R.id.btn_payment);
        tvAddCard = view.findViewById(R.id.tv_add_card);
        llCardConnect = view.findViewById(R.id.yyBox_card_connect);
        llStrip = view.findViewById(R.id.yyBox_stripe);
        llCardAddedField = view.findViewById(R.id.ll_added_card_fields);
        addCardAmountToPay = view.findViewById(R.id.added_card_amountToPay);
        addCardNotes = view.findViewById(R.id.added_card_notes);
        // A missing stored customer gives custId 0, and that value is then sent in every request
        // body.
        customer = new CustomerDao(getActivity()).getCustomer();
        custId = customer != null ? customer.getId() : 0;
        iConnect = new InternetConnection(getActivity());
        sPerfs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sEdit = sPerfs.edit();
        // An unset preference yields "", which falls through to the last branch below and selects
        // the layout with the four-digit year.
        paymentType = sPerfs.getString("payment_", "");
        stripeKey = sPerfs.getString("stripKey_", "");
        Log.i("payment_type==>", paymentType);
        // "card_connect" shows the two-digit year field and manual entry and asks the server for
        // saved cards; when the reply arrives, setAdapterView decides whether manual entry stays
        // visible.
        if (paymentType.equalsIgnoreCase("card_connect")) {
            llCardConnect.setVisibility(View.VISIBLE);
            yyFinal = yyBox;
            llPaymentEditCard.setVisibility(View.VISIBLE);
            btnPayment.setVisibility(View.VISIBLE);
            if (iConnect.isConnectingToInternet()) {
                new GetCardDetails(getActivity(), IserverRequest, dialog, paymentType).GetCardDetailsApi();
            } else {
                Utils.showAlertDialogForInternet(getContext());
            }
            llCardConnect.setVisibility(View.VISIBLE);
            yyFinal = yyBox;
        } else if (paymentType.equalsIgnoreCase("authorize_net")) {
            llStrip.setVisibility(View.VISIBLE);
            yyFinal = yyBoxStripe;
            btnPayment.setVisibility(View.VISIBLE);
            if (iConnect.isConnectingToInternet()) {
                new GetCardDetails(getActivity(), IserverRequest, dialog, paymentType).GetCardDetailsApi();
            } else {
                Utils.showAlertDialogForInternet(getContext());
            }
        } else {
            llStrip.setVisibility(View.VISIBLE);
            yyFinal = yyBoxStripe;
        }

        btnPayment.setOnClickListener(this);
        tvAddCard.setOnClickListener(this);
        mmBox.setInputType(InputType.TYPE_CLASS_NUMBER);
        yyFinal.setInputType(InputType.TYPE_CLASS_NUMBER);
        cvvBox.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The phone input type keeps a digit keyboard while still accepting the spaces the watcher
        // below inserts.
        creditCardBox.setInputType(InputType.TYPE_CLASS_PHONE);
        // The year length matches the expiry format each gateway request builds: two digits for
        // the "card_connect" MMYY string, four for the Stripe checks and the "authorize_net"
        // YYYY-MM string.
        int yyMaxLength = paymentType.equalsIgnoreCase("card_connect") ? 2 : 4;
        // Nineteen characters fit sixteen digits plus three group spaces.
        creditCardBox.setFilters(new InputFilter[] {new InputFilter.LengthFilter(19)});
        mmBox.setFilters(new InputFilter[] {new InputFilter.LengthFilter(2)});
        // The length filter allows up to five CVV digits; the three-digit minimum is checked in
        // checkValidation.
        cvvBox.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});
        yyFinal.setFilters(new InputFilter[] {new InputFilter.LengthFilter(yyMaxLength)});
        // Groups the number into blocks of four, e.g. typing the fifth digit of "12345" turns it
        // into "1234 5". The insert calls this watcher again, but the new length 6 is not a
        // multiple of 5, so nothing more changes.
        creditCardBox.addTextChangedListener(new TextWatcher() {
            private static final char space = ' ';

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remove spacing char
                if (s.length() > 0 && (s.length() % 5) == 0) {
                    final char c = s.charAt(s.length() - 1);
                    if (space == c) {
                        s.delete(s.length() - 1, s.length());
                    }
                }
                // Insert char where needed.
                if (s.length() > 0 && (s.length() % 5) == 0) {
                    char c = s.charAt(s.length() - 1);
                    // Only if its a digit where there should be a space we insert a space
                    if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf(space)).length <= 3) {
                        s.insert(s.length() - 1, String.valueOf(space));
                    }
                }
            }
        });

    }

    /**
     * Switches between the saved-card list and manual entry based on the last parsed list; the
     * adapter is given this fragment, custId, the drawer flag and the payment mode.
     */
    private void setAdapterView() {
        if (cardDetails != null && cardDetails.size() > 0) {
            rvCardDetails.setVisibility(View.VISIBLE);
            llCardAddedField.setVisibility(View.VISIBLE);
            llPaymentEditCard.setVisibility(View.GONE);
            tvAddCard.setVisibility(View.GONE);
            // Only the first three cards are handed to the adapter, in a new list on each load.
            if (cardDetails.size() > 3) {
                // The shortened list still holds the same CardDetail objects as cardDetails, so
                // selection flags set on them are the ones checkViewSelcctOrNot reads.
                tempCardDetails = new ArrayList<>();
                for (int x = 0; x < 3; x++) {
                    tempCardDetails.add(cardDetails.get(x));
                }
            } else {
                tempCardDetails = cardDetails;
            }
            cardAdapter = new MakePaymentCardAdapter(getActivity(), tempCardDetails, this, custId, isCreditDrawer, paymentType);
            rvCardDetails.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            rvCardDetails.setAdapter(cardAdapter);
        } else {
            // With no saved cards, manual entry is shown and the added-card amount and notes
            // fields are hidden.
            rvCardDetails.setVisibility(View.GONE);
            llCardAddedField.setVisibility(View.GONE);
            llPaymentEditCard.setVisibility(View.VISIBLE);
            tvAddCard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btnPayment.getId()) {
            // The Stripe and "authorize_net" paths are validated against the first saved card if
            // one exists, so with saved cards only the added-card amount is checked before
            // checkDetails runs.
            if (paymentType.equalsIgnoreCase("stripe") || paymentType.equalsIgnoreCase("authorize_net")) {
                if (checkEmptyValidationStripe(paymentType, cardDetails != null && cardDetails.size() > 0 ? cardDetails.get(0) : null)) {
                    checkDetails(paymentType, cardDetails != null && cardDetails.size() > 0 ? cardDetails.get(0) : null);
                }
            } else if (paymentType.equalsIgnoreCase("card_connect")) {
                // While the saved-card fields are shown, checkValidation checks only their amount
                // and notes.
                if (llCardAddedField.getVisibility() == View.VISIBLE) {
                    if (checkValidation()) {
                        addPayment();
                    }
                } else {
                    // A selected saved card short-circuits the check, so addPayment runs without
                    // validation; otherwise the manual-entry fields must pass.
                    if (checkViewSelcctOrNot() != null || checkValidation()) {
                        addPayment();
                    }
                }

            }
        } else if (v.getId() == tvAddCard.getId()) {
            // The add-card action only proceeds while the loaded list is empty; with one or more
            // cards it hides manual entry and shows the card-limit message.
            if (cardDetails.size() < 1) {
                btnPayment.setVisibility(View.VISIBLE);
                llPaymentEditCard.setVisibility(View.VISIBLE);
                tvAddCard.setText(getResources().getString(R.string.add_card));
                for (CardDetail cardDetail : cardDetails) {
                    cardDetail.setIsSelect(false);
                    cardAdapter.notifyDataSetChanged();
                }
            } else {
                llPaymentEditCard.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getResources().getString(R.string.card_limit), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, each showing its own toast; only the
     * branch for the visible block runs, so the saved-card branch never reads card fields.
     */
    private boolean checkValidation() {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int currentMonth1 = Calendar.getInstance().get(Calendar.MONTH) + 1;
        // An empty month becomes 0; non-empty text is parsed directly, relying on the numeric
        // input type.
        int month = (TextUtils.isEmpty(mmBox.getText().toString().trim())) ? 0 : Integer.parseInt(mmBox.getText().toString().trim());
        String year = yyFinal.getText().toString();
        String currentYear1 = currentYear + "";
        // Keeps the last two digits of the year, e.g. a year ending in 30 gives "30", to compare
        // with the two-digit year field; Math.max keeps the index from going negative on a shorter
        // string.
        currentYear1 = currentYear1.substring(Math.max(currentYear1.length() - 2, 0));
        int mblength = mmBox.getText().toString().trim().length();
        if (llCardAddedField.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(addCardAmountToPay.getText().toString()) || Float.parseFloat(addCardAmountToPay.getText().toString()) < 00) {
                Toast.makeText(getActivity(), "Please enter amount to pay", Toast.LENGTH_SHORT).show();
                return false;
            } else if (addCardNotes.getText().toString().length() == 0) {
                Utils.showToast(getActivity(), getString(R.string.note_validation));
                return false;
            }
        } else {
            if (creditCardBox.getText().toString().length() == 0) {
                Toast.makeText(getActivity(), "Please enter card number", Toast.LENGTH_SHORT).show();
                return false;
            } else if (mmBox.getText().toString().length() == 0) {
                Utils.showToast(getActivity(), "Please enter month");
                return false;
            } else if (yyFinal.getText().toString().length() == 0) {
                Utils.showToast(getActivity(), "Please enter year");
                return false;
            } else if (cvvBox.getText().toString().length() == 0) {
                Utils.showToast(getActivity(), "Please enter CVV number");
                return false;
            } else if (cvvBox.getText().toString().length() < 3) {
                Utils.showToast(getActivity(), "Please check CVV digits");
                return false;
            } else if (mblength == 1 && month >= 1) {
                Toast.makeText(getActivity(), getResources().getString(R.string.invalid_month_format), Toast.LENGTH_SHORT).show();
                return false;
            } else if (mblength == 2 && month > 12) {
                Toast.makeText(getActivity(), getResources().getString(R.string.invalid_month), Toast.LENGTH_SHORT).show();
                return false;
            } else if (month <= currentMonth1 && Integer.parseInt(year) <= Integer.parseInt(currentYear1)) {
                Toast.makeText(getActivity(), "Invalid expire date", Toast.LENGTH_SHORT).show();
                return false;
            } else if (Integer.parseInt(year) < Integer.parseInt(currentYear1)) {
                Toast.makeText(getActivity(), "Invalid expire date", Toast.LENGTH_SHORT).show();
                return false;
            } else if (TextUtils.isEmpty(amountToPay.getText().toString()) || Float.parseFloat(amountToPay.getText().toString()) < 00) {
                Toast.makeText(getActivity(), "Please enter amount to pay", Toast.LENGTH_SHORT).show();
                return false;
            } else if (notes.getText().toString().length() == 0) {
                Utils.showToast(getActivity(), getString(R.string.note_validation));
                return false;
            }
        }

        return true;
    }

    /**
     * With no saved card, every manual field and the main amount must be non-empty, then the
     * gateway minimum applies; with a saved card only the added-card amount is checked, and only
     * "authorize_net" applies a minimum to it.
     */
    private boolean checkEmptyValidationStripe(String type, CardDetail cardDetail) {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        if(cardDetail==null){
            if (creditCardBox.getText().toString().length() == 0) {
                Toast.makeText(getActivity(), "Please enter card number", Toast.LENGTH_SHORT).show();
                return false;
            } else if (mmBox.getText().toString().length() == 0) {
                Utils.showToast(getActivity(), "Please enter month");
                return false;
            } else if (yyFinal.getText().toString().length() == 0) {
                Utils.showToast(getActivity(), "Please enter year");
                return false;
            } else if (cvvBox.getText().toString().length() == 0) {
                Utils.showToast(getActivity(), "Please enter CVV number");
                return false;
            } else if (amountToPay.getText().toString().length() == 0) {
                Utils.showToast(getActivity(), "Please enter amount to pay");
                return false;
            } else if (type.equalsIgnoreCase("stripe") && !TextUtils.isEmpty(amountToPay.getText().toString()) && Double.parseDouble(amountToPay.getText().toString().replaceAll(",", "")) < 0.5) {
                Utils.showToast(getActivity(), getString(R.string.amount_validation));
                return false;
            } else if (type.equalsIgnoreCase("authorize_net") && !TextUtils.isEmpty(amountToPay.getText().toString()) && Double.parseDouble(amountToPay.getText().toString().replaceAll(",", "")) < 0.01) {
                Utils.showToast(getActivity(), getString(R.string.amount_validation_authorize_net));
                return false;
            }
        }else{
            if(addCardAmountToPay.getText().toString().length() == 0) {
                Utils.showToast(getActivity(), "Please enter amount to pay");
                return false;
            }else if(type.equalsIgnoreCase("authorize_net") && !TextUtils.isEmpty(addCardAmountToPay.getText().toString()) && Double.parseDouble(addCardAmountToPay.getText().toString().replaceAll(",", "")) < 0.01){
                Utils.showToast(getActivity(), getString(R.string.amount_validation_authorize_net));
                return false;
            }
        }
        return true;
    }

    /**
     * For a typed card, builds a Stripe Card model and runs its checks field by field, marking
     * each failing input, then tokenizes for Stripe or posts the card for "authorize_net". With a
     * saved card only "authorize_net" sends a request; other types return without one.
     */
    public void checkDetails(String type, CardDetail cardDetail) {
        if(cardDetail==null){
            // Month and year are parsed from text that checkEmptyValidationStripe has already
            // confirmed is non-empty.
            final Card card = new Card(creditCardBox.getText().toString(), Integer.valueOf(Integer.parseInt(mmBox.getText().toString())),

                    Integer.valueOf(Integer.parseInt(yyFinal.getText().toString())),
                    cvvBox.getText().toString());

            boolean numberValid;
            // Each flag is true when the library check passes; otherwise Utils.setErrorFields
            // marks the field and its return value becomes the flag.
            if (Utils.checkText(creditCardBox))
                numberValid = card.validateNumber() ? true : Utils.setErrorFields(creditCardBox, "Please enter valid card number");
            else
                numberValid = Utils.setErrorFields(creditCardBox, "Please enter card number");

            boolean cvvValid;
            if (Utils.checkText(cvvBox))
                cvvValid = card.validateCVC() ? true : Utils.setErrorFields(cvvBox, "Please enter valid cvv number");
            else
                cvvValid = Utils.setErrorFields(cvvBox, "Please enter CVV number");

            boolean monthValid;
            if (Utils.checkText(mmBox))
                monthValid = card.validateExpiryDate() ? true : Utils.setErrorFields(mmBox, "Please enter valid month");
            else
                monthValid = Utils.setErrorFields(mmBox, "Please enter month");

            boolean yearValid;
            if (Utils.checkText(yyFinal))
                yearValid = card.validateExpYear() ? true : Utils.setErrorFields(yyFinal, "Please enter valid year");
            else
                yearValid = Utils.setErrorFields(yyFinal, "Please enter year");

            // These gateways need a four-digit year, so a two-digit year such as "30" is refused
            // here.
            boolean yearLengthValid = true;
            if (yearValid && yyFinal.getText().toString().length() != 4) {
                yearLengthValid = Utils.setErrorFields(yyFinal, "Please enter valid year");
            }
            if (numberValid && cvvValid && monthValid && yearValid && yearLengthValid) {
                // Only the masked form of the number is logged.
                Log.d("Mask", Utils.maskCardNumber(card.getNumber()));
                // A card that passes the field checks but fails validateCard gets the decline
                // message and no request.
                if (type.equalsIgnoreCase("stripe") && card.validateCard()) {
                    generateToken(card);
                } else if (type.equalsIgnoreCase("authorize_net") && card.validateCard()) {
                    String url = "https://portal.example/api/v2/companies/" + Constants.COMPANY_ID + "/payments/deduct_authorize_payment";
                    // Notes come from the added-card block when it is visible, otherwise from the
                    // manual-entry notes.
                    String notes = "";
                    if (this.llCardAddedField.getVisibility() == View.VISIBLE) {
                        notes = this.addCardNotes.getText().toString();
                    } else {
                        notes = MakePaymentFragment.this.notes.getText().toString().trim();
                    }
                    // Expiry is sent as YYYY-MM, built from the four-digit year and the month;
                    // spaces are removed from the card number, and the first saved card, if any,
                    // is passed along.
                    final ServerRequest serverRequest = new ServerRequest(getActivity(), url, ServerType.ServerRequestType.POST, Utils.getJsonRequestAuthorizeNetPayment(getActivity(), "" + amountToPay.getText().toString().trim(), creditCardBox.getText().toString().trim().replace(" ", ""), yyBoxStripe.getText().toString().trim() + "-" + mmBox.getText().toString().trim(), cvvBox.getText().toString().trim(), custId, customer.getEmail(), notes, true, cardDetails != null && cardDetails.size() > 0 ? cardDetails.get(0) : null), IserverRequest, true, true);
                    serverRequest.execute();
                } else {
                    Utils.showToast(getContext(), String.valueOf(getContext().getString(R.string.payment_decline)));
                }
            }
        }else{
            // The saved-card request still reads the manual card fields, which may be empty, and
            // takes its amount from the added-card field.
            if (type.equalsIgnoreCase("authorize_net")) {
                String url = "https://portal.example/api/v2/companies/" + Constants.COMPANY_ID + "/payments/deduct_authorize_payment";
                String notes = "";
                if (this.llCardAddedField.getVisibility() == View.VISIBLE) {
                    notes = this.addCardNotes.getText().toString();
                } else {
                    notes = MakePaymentFragment.this.notes.getText().toString().trim();
                }
                final ServerRequest serverRequest = new ServerRequest(getActivity(), url, ServerType.ServerRequestType.POST, Utils.getJsonRequestAuthorizeNetPayment(getActivity(), ""+addCardAmountToPay.getText().toString().trim(), creditCardBox.getText().toString().trim().replace(" ", ""), yyBoxStripe.getText().toString().trim() + "-" + mmBox.getText().toString().trim(), cvvBox.getText().toString().trim(), custId, customer.getEmail(), notes, true, cardDetails != null && cardDetails.size() > 0 ? cardDetails.get(0) : null), IserverRequest, true, true);
                serverRequest.execute();
            }
        }
    }

    private void addPayment() {
        final String url;
        CardDetail cardDetail = checkViewSelcctOrNot();
        // The create_profile endpoint is used when cards are loaded but none is selected, and in
        // credit-drawer mode; otherwise deduct_payment, which covers a selected saved card or no
        // saved cards at all.
        if ((cardDetails != null && cardDetail == null && cardDetails.size() > 0) || isCreditDrawer) {
            url = "https://portal.example/api/v2/companies/" + Constants.COMPANY_ID + "/payments/create_profile";
        } else {
            url = "https://portal.example/api/v2/companies/" + Constants.COMPANY_ID + "/payments/deduct_payment";
        }
        // The body builder calls checkViewSelcctOrNot again, so the selection must not change
        // between that call and the one above.
        final JSONObject body = getJsonRequestNotes();
        // A body that could not be built is not sent: the payment is shown as declined.
        if (body == null) {
            Toast.makeText(getActivity(), getString(R.string.payment_decline), Toast.LENGTH_SHORT).show();
            return;
        }
        final ServerRequest serverRequest = new ServerRequest(getActivity(), url, ServerType.ServerRequestType.POST, body, IserverRequest, true, true);
        serverRequest.execute();
    }

    /**
     * Builds the "card_connect" body: card number without spaces, MMYY expiry, amount and notes
     * from the visible block, customer name and address, CVV, and a profile reference. Any
     * exception, including one from a null customer, makes it return null.
     */
    private JSONObject getJsonRequestNotes() {

        try {
            final SharedPreferences sharedPreferences = getActivity().getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);

            JSONObject jsonObjectRequest = new JSONObject();
            JSONObject jsonPaymentHistory = new JSONObject();


            jsonPaymentHistory.put("account", creditCardBox.getText().toString().trim().replace(" ", ""));
            // Month and two-digit year are joined, e.g. "05" and "30" give "0530".
            jsonPaymentHistory.put("expiry", mmBox.getText().toString().trim() + yyFinal.getText().toString().trim());
            String payment_notes = "";
            // Credit-drawer requests carry no amount and leave payment_notes empty.
            if (!isCreditDrawer) {
                Float amount = 0f;
                if (llCardAddedField.getVisibility() == View.VISIBLE) {
                    if (!TextUtils.isEmpty(addCardAmountToPay.getText().toString().trim())) {
                        amount = Float.parseFloat(addCardAmountToPay.getText().toString().trim());
                    }
                    payment_notes = addCardNotes.getText().toString();
                } else {
                    if (!TextUtils.isEmpty(amountToPay.getText().toString().trim())) {
                        amount = Float.parseFloat(amountToPay.getText().toString().trim());
                    }
                    payment_notes = notes.getText().toString().trim();
                }
                // The amount is sent as the float's string form, so "25" goes as "25.0".
                jsonPaymentHistory.put("amount", "" + amount);
            }

            jsonPaymentHistory.put("name", customer.getName());
            jsonPaymentHistory.put("address", customer.getStreet());
            jsonPaymentHistory.put("city", customer.getCity());
            jsonPaymentHistory.put("cvv2", cvvBox.getText().toString().trim());

            //If user select profile then need to send profile and accountId
            String Flag = "Y";
            CardDetail cardDetail = checkViewSelcctOrNot();
            // With a stored profile id the reference is "profileId/accountId"; without one it
            // stays "Y".
            if (cardDetails != null && cardDetails.size() > 0 && !TextUtils.isEmpty(cardDetails.get(0).getProfieId())) {
                //Card details enter manually
                if (cardDetail == null || isCreditDrawer) {
                    // A new card takes the number after the last card's account id, e.g. with
                    // account ids "1" and "2" the suffix is 3. The ids must be numeric, or the
                    // parse throws and the body becomes null.
                    Flag = cardDetails.get(0).getProfieId() + "/" + (Integer.parseInt(cardDetails.get(cardDetails.size() - 1).getAccountId()) + 1);
                } else {
                    // A selected saved card is referenced by its own account id, which
                    // checkViewSelcctOrNot may have filled from the last "acctid" reply.
                    Flag = cardDetails.get(0).getProfieId() + "/" + cardDetail.getAccountId();
                }
            } else {
                Flag = "Y";
            }

            // In credit-drawer mode the profile is only sent when cards exist; if the list was
            // never loaded, the size call throws and the method returns null.
            if (isCreditDrawer) {
                if (cardDetails.size() > 0){
                    jsonPaymentHistory.put("profile", Flag);
                }
            } else {
                jsonPaymentHistory.put("profile", Flag);
            }


            // The device id comes from a separate private preferences file and defaults to "".
            jsonObjectRequest.put("device_id", sharedPreferences.getString(Constants.DEVICE_ID, ""));
            jsonObjectRequest.put("customer_id", custId);
            jsonObjectRequest.put("payment_history", jsonPaymentHistory);
            jsonObjectRequest.put("payment_notes", payment_notes);
            jsonObjectRequest.put("payment_type", "App");
            return jsonObjectRequest;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the Stripe charge body from the month, four-digit year, the amount text as typed and
     * the token saved by generateToken; card number and CVV are not included.
     */
    private JSONObject getJsonRequestStripPayment() {

        try {
            final SharedPreferences sharedPreferences = getActivity().getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
            JSONObject jsonObjectRequest = new JSONObject();
            JSONObject jsonPaymentHistory = new JSONObject();
            jsonPaymentHistory.put("month", mmBox.getText().toString().trim());
            jsonPaymentHistory.put("amount", "" + amountToPay.getText().toString().trim());
            jsonPaymentHistory.put("year", yyFinal.getText().toString().trim());
            jsonPaymentHistory.put("token", tokenValue);
            jsonObjectRequest.put("device_id", sharedPreferences.getString(Constants.DEVICE_ID, ""));
            jsonObjectRequest.put("customer_id", custId);
            jsonObjectRequest.put("payment_history", jsonPaymentHistory);
            jsonObjectRequest.put("payment_notes", notes.getText().toString().trim());
            jsonObjectRequest.put("payment_type", "App");
            return jsonObjectRequest;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setonChange(int pos) {
        // Only makes the manual-entry block visible again.
        llPaymentEditCard.setVisibility(View.VISIBLE);

    }

    /**
     * Every request started here replies here, so the reply's keys decide which step it closes:
     * "acctid" means a profile was created and cards are reloaded, "cards" or "profile" means a
     * card list, and any other ok reply is a finished payment. Parse failures and other exceptions
     * are only printed.
     */
    @Override
    public void onReceived(String result) {
        try {
            // The unprocessable-entity marker string opens the logout dialog instead of being
            // parsed as JSON.
            if (result.equalsIgnoreCase(getActivity().getString(R.string.unprocess_entity))) {
                Utils.showLogoutSameLoginDialog(getActivity());
            } else {
                JSONObject jsonObjectResponse = new JSONObject(result);
                if (jsonObjectResponse.has("status")) {
                    if (jsonObjectResponse.optString("status").equalsIgnoreCase("ok")) {
                        if (jsonObjectResponse.has("acctid")) {
                            accountId = jsonObjectResponse.optString("acctid");
                            new GetCardDetails(getActivity(), IserverRequest, dialog, paymentType).GetCardDetailsApi();
                        } else if (jsonObjectResponse.has("cards") || jsonObjectResponse.has("profile")) {

                            // The whole list is replaced, and the view is rebuilt from the new
                            // one.
                            cardDetails = Parsing.getCardDetail(jsonObjectResponse, paymentType);
                            setAdapterView();
                            // In credit-drawer mode the button hides once a card is stored,
                            // leaving only the list.
                            if (isCreditDrawer) {
                                if (cardDetails.size() > 0) {
                                    btnPayment.setVisibility(View.GONE);
                                } else {
                                    btnPayment.setVisibility(View.VISIBLE);
                                }
                            } else {
                                btnPayment.setVisibility(View.VISIBLE);
                            }
                        } else {
                            orderId = jsonObjectResponse.optString("orderid");
                            retRef = jsonObjectResponse.optString("retref");
                            // A finished payment clears the card fields; payment mode then returns
                            // to the home screen with the back stack cleared, and credit-drawer
                            // mode reloads the card list.
                            clearView();
                            if (!isCreditDrawer) {
                                Toast.makeText(getActivity(), jsonObjectResponse.optString("message"), Toast.LENGTH_SHORT).show();
                                Utils.clearBackStackFragment(getActivity().getSupportFragmentManager());
                                Utils.navigateFrag(getActivity(), new HomeFrag());
                            } else {
                                new GetCardDetails(getActivity(), IserverRequest, dialog, paymentType).GetCardDetailsApi();
                            }
                        }
                    } else if (jsonObjectResponse.has("message")) {
                        Toast.makeText(getActivity(), jsonObjectResponse.optString("message"), Toast.LENGTH_SHORT).show();
                    } else if (jsonObjectResponse.has("errors")) {
                        Toast.makeText(getActivity(), jsonObjectResponse.optString("errors"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.payment_decline), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (jsonObjectResponse.has("message")) {
                        Toast.makeText(getActivity(), jsonObjectResponse.optString("message"), Toast.LENGTH_SHORT).show();
                    } else if (jsonObjectResponse.has("errors")) {
                        Toast.makeText(getActivity(), jsonObjectResponse.optString("errors"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.payment_decline), Toast.LENGTH_SHORT).show();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs after a finished payment and from setAccountid, so typed card data survives neither.
     */
    private void clearView() {
        creditCardBox.getText().clear();
        mmBox.getText().clear();
        yyFinal.getText().clear();
        cvvBox.getText().clear();
        amountToPay.getText().clear();
        notes.getText().clear();
        addCardNotes.getText().clear();
    }

    /**
     * After a saved card is selected, hides manual entry, and the button too in credit-drawer
     * mode, then clears the typed fields.
     */
    public void setAccountid() {
        if (checkViewSelcctOrNot() != null) {
            llPaymentEditCard.setVisibility(View.GONE);
            if (isCreditDrawer) {
                btnPayment.setVisibility(View.GONE);
            }
        }
        clearView();


    }

    /**
     * Returns the first card with its selection flag set, or null when none is selected or no list
     * is loaded. A selected card whose account id is 0 has not yet got its id from the server, so
     * the last "acctid" is written into it, changing the shared list.
     */
    private CardDetail checkViewSelcctOrNot() {
        if (cardDetails != null) {
            for (CardDetail card : cardDetails) {
                if (card.getIsSelect()) {
                    //If accountid is 0 then response not came
                    if (!TextUtils.isEmpty(card.getAccountId()) && Integer.parseInt(card.getAccountId()) == 0) {
                        card.setAccountId(accountId);
                    }
                    return card;
                }
            }
        }
        return null;
    }

    /**
     * Switches to manual entry with the payment button and hides the saved-card block.
     */
    public void cardDetailView() {
        tvAddCard.setVisibility(View.GONE);
        llPaymentEditCard.setVisibility(View.VISIBLE);
        btnPayment.setVisibility(View.VISIBLE);
        llCardAddedField.setVisibility(View.GONE);
    }

    /**
     * After a profile is removed, credit-drawer mode shows the add-card link if cards remain and
     * manual entry otherwise; payment mode falls back to manual entry only when no cards remain.
     */
    public void showViewAfterDltProfile() {
        llPaymentEditCard.setVisibility(View.GONE);
        if (isCreditDrawer) {
            if (cardDetails.size() > 0) {
                tvAddCard.setVisibility(View.VISIBLE);
                btnPayment.setVisibility(View.GONE);
            } else {
                cardDetailView();
            }
        } else {
            if (cardDetails.size() > 0) {
            } else {
                cardDetailView();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        Utils.hideKeyBoard(getActivity());
    }

    /**
     * Asks Stripe to turn the card into a token with the stored key, behind a progress dialog that
     * an outside touch cannot dismiss. The charge request is posted only on success, so card
     * number and CVV reach the app server only as the token.
     */
    public void generateToken(Card card) {
        final ProgressDialog myPDialog = new ProgressDialog(getActivity());
        myPDialog.setMessage("Please wait...");
        myPDialog.setCanceledOnTouchOutside(false);
        myPDialog.show();
        String stripeKey = this.stripeKey;
        new Stripe().createToken(
                card,
                stripeKey,
                new TokenCallback() {
                    @Override
                    public void onSuccess(Token token) {
                        myPDialog.dismiss();
                        // The token must be stored before getJsonRequestStripPayment runs, because
                        // that builder reads the field.
                        tokenValue = token.getId();
                        String url = "https://portal.example/api/v2/companies/" + Constants.COMPANY_ID + "/payments/deduct_stripe_payment";
                        final ServerRequest serverRequest = new ServerRequest(getActivity(), url, ServerType.ServerRequestType.POST, getJsonRequestStripPayment(), IserverRequest, true, true);
                        serverRequest.execute();
                    }

                    @Override
                    public void onError(Exception error) {
                        // A failure dismisses the dialog, shows the decline message and logs the
                        // error; no request is sent.
                        myPDialog.dismiss();
                        Toast.makeText(getActivity(), getActivity().getString(R.string.payment_decline), Toast.LENGTH_SHORT).show();
                        Log.d("Error", "::" + error.toString());
                    }
                }
        );
    }
}
