/*
 * Shows a card-payment screen that either charges the order amount or, in drawer mode, only saves
 * a card, with the gateway chosen by the "payment_" preference: "card_connect", "authorize_net",
 * or anything else, which is handled like "stripe". initView picks which year box is used and, for
 * the first two types, requests the saved cards. The fragment passes itself as the IServerRequest
 * callback to each request, and onReceived sorts the replies into card lists, new account ids and
 * payment results, redrawing the list through setAdapterView or leaving the screen after a charge.
 * A button press validates the form or falls back to a selected or first saved card, then sends a
 * gateway request directly, a tokenized request through generateToken, or a profile or charge
 * request through addPayment.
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

public class CreditCardFrag extends Fragment implements View.OnClickListener, IServerRequest {

    /**
     * yyFinal is not a view of its own: initView points it at yyBox for "card_connect" (two-digit
     * year) or at yyBoxStripe otherwise (four-digit year), and all later year reads and clears go
     * through it.
     */
    private TextInputEditText creditCardBox, cvvBox, yyFinal, mmBox, yyBox, yyBoxStripe;
    /**
     * orderId and retRef are read from a successful payment reply; accountId holds the "acctid" of
     * the last reply that had one and is later copied into a selected card whose account id is 0.
     */
    private String orderId, retRef, amount, percentage, accountId;
    private RecyclerView rvCardDetails;
    private LinearLayout llPaymentEditCard;
    private Button btnPayment;
    private boolean isCreditDrawer;
    private int custId;
    private TextView tvAddCard;
    private InternetConnection iConnect;
    /**
     * cardDetails stays null until a card-list reply arrives, so many checks below guard against
     * null; tempCardDetails is the list actually handed to the adapter, capped at three entries.
     */
    private ArrayList<CardDetail> cardDetails, tempCardDetails = new ArrayList<>();
    private SharedPreferences sPerfs;
    private SharedPreferences.Editor sEdit;
    private ProgressDialog dialog;
    private IServerRequest IserverRequest;
    private OrderDelivery orderDelivery;
    private Customer customer;
    private TextInputLayout llCardConnect, llStrip;
    private MakePaymentCardAdapter cardAdapter;
    /**
     * tokenValue is written in generateToken's success callback and read by
     * getJsonRequestStripPayment, so the body must be built only after a token exists.
     */
    private String paymentType = "", stripeKey = "", tokenValue = "";

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment as the home activity's item-selected target each time it becomes
        // visible, and sets the shared current-fragment marker to this screen's value.
        HomeActivity.getInstance().setOnItemSelected(this);
        Constants.CURRENT_FRAGMENT = 9;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must be read before initView, because the drawer flag and amount are used
        // by the layout choices and request bodies built later.
        View view = inflater.inflate(R.layout.activity_credit_card, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        ((TextView) view.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.credit_card));
        if (getArguments() != null) {
            Gson gson = new Gson();
            orderDelivery = gson.fromJson(getArguments().getString(Utils.DELIVERY_DATA), OrderDelivery.class);
            // A missing or empty "amount" argument becomes "0", so the amount checks that follow
            // always get a parseable value when arguments exist.
            amount = !TextUtils.isEmpty(getArguments().getString("amount")) && getArguments().getString("amount").length() > 0 ? getArguments().getString("amount") : "0";
            Log.e("cost", "amount is : " + amount);
            isCreditDrawer = getArguments().getBoolean(Utils.IS_CREDIT_DRAWER);
        }
        // The callback and dialog are set before initView because initView may start a card-list
        // request that needs both.
        IserverRequest = this;
        dialog = new ProgressDialog(getActivity());
        initView(view);
        // Drawer mode only stores a card, so the same button is labelled add_card there and
        // make_payment otherwise.
        if (isCreditDrawer) {
            btnPayment.setText(getResources().getString(R.string.add_card));
        } else {
            btnPayment.setText(getResources().getString(R.string.make_payment));
        }
        return view;
    }

    private void initView(View view) {
        creditCardBox = view.findViewById(R.id.creditCardBox);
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
        customer = new CustomerDao(getActivity()).getCustomer();
        custId = customer != null ? customer.getId() : 0;
        iConnect = new InternetConnection(getActivity());
        sPerfs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sEdit = sPerfs.edit();
        // Both values come from the default shared preferences; an unset "payment_" is an empty
        // string and falls into the final else branch below.
        paymentType = sPerfs.getString("payment_", "");
        stripeKey = sPerfs.getString("stripKey_", "");
        Log.i("payment_type==>", paymentType);
        // For "card_connect" the entry form and button start hidden and appear once the card-list
        // reply decides what to show.
        if (paymentType.equalsIgnoreCase("card_connect")) {
            llCardConnect.setVisibility(View.VISIBLE);
            yyFinal = yyBox;
            llPaymentEditCard.setVisibility(View.GONE);
            btnPayment.setVisibility(View.GONE);
            if (iConnect.isConnectingToInternet()) {
                new GetCardDetails(getActivity(), IserverRequest, dialog, paymentType).GetCardDetailsApi();
            } else {
                Utils.showAlertDialogForInternet(getContext());
            }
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
        // yyFinal has to be assigned by the branches above before these input types and filters
        // are applied, or this line would fail.
        yyFinal.setInputType(InputType.TYPE_CLASS_NUMBER);
        cvvBox.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The phone keyboard is used for the card number, presumably so the spaces inserted by the
        // watcher below can be typed and kept.
        creditCardBox.setInputType(InputType.TYPE_CLASS_PHONE);
        int yearLength;
        // The year filter follows the chosen box: two digits for "card_connect", four for every
        // other type.
        if (paymentType.equalsIgnoreCase("card_connect")) {
            yearLength = 2;
        } else {
            yearLength = 4;
        }
        // 19 characters holds 16 digits plus the three group spaces inserted by the watcher below.
        creditCardBox.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
        mmBox.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        cvvBox.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        yyFinal.setFilters(new InputFilter[]{new InputFilter.LengthFilter(yearLength)});
        creditCardBox.addTextChangedListener(new TextWatcher() {

            private static final char space = ' ';

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Groups the number into blocks of four, for example typing the fifth digit turns
            // "12345" into "1234 5".
            @Override
            public void afterTextChanged(Editable s) {
                // When deleting leaves a trailing space at a length that is a multiple of five, as
                // "1234 " after erasing from "1234 5", that space is removed.
                if (s.length() > 0 && (s.length() % 5) == 0) {
                    final char c = s.charAt(s.length() - 1);
                    if (space == c) {
                        s.delete(s.length() - 1, s.length());
                    }
                }
                // A digit landing at lengths 5, 10 or 15 gets a space inserted before it; the
                // split limit of three parts stops a fourth space, so "1234 5678 9012 3456" is the
                // longest result.
                if (s.length() > 0 && (s.length() % 5) == 0) {
                    char c = s.charAt(s.length() - 1);
                    if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf(space)).length <= 3) {
                        s.insert(s.length() - 1, String.valueOf(space));
                    }
                }
            }
        });

    }

    /*This sets adapter view and hides/shows the add credit card view*/
    private void setAdapterView() {
        // Saved cards replace the entry form; with none, the form is shown instead and the
        // add-card link stays hidden in both cases.
        if (cardDetails != null && cardDetails.size() > 0) {
            rvCardDetails.setVisibility(View.VISIBLE);
            llPaymentEditCard.setVisibility(View.GONE);
            tvAddCard.setVisibility(View.GONE);
            // Shows at most the first three saved cards, in a new list on each load.
            if (cardDetails.size() > 3) {
                tempCardDetails = new ArrayList<>();
                for (int i = 0; i < 3; i++) {
                    tempCardDetails.add(cardDetails.get(i));
                }
            } else {
                tempCardDetails = cardDetails;
            }
            // The adapter receives this fragment as its callback along with the customer id,
            // drawer flag and payment type, and is rebuilt on each card-list reply.
            cardAdapter = new MakePaymentCardAdapter(getActivity(), tempCardDetails, this, custId, isCreditDrawer, paymentType);
            rvCardDetails.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            rvCardDetails.setAdapter(cardAdapter);
        } else {
            rvCardDetails.setVisibility(View.GONE);
            llPaymentEditCard.setVisibility(View.VISIBLE);
            tvAddCard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // "stripe" and "authorize_net" skip form validation when a saved card exists and use the
        // first saved card; other types proceed if any card is selected or the typed form passes
        // checkValidation.
        if (view.getId() == btnPayment.getId()) {
            if (paymentType.equalsIgnoreCase("stripe") || paymentType.equalsIgnoreCase("authorize_net")) {
                if (checkEmptyValidationStripe(paymentType, cardDetails != null && cardDetails.size() > 0 ? cardDetails.get(0) : null)) {
                    checkDetails(paymentType, cardDetails != null && cardDetails.size() > 0 ? cardDetails.get(0) : null);
                }
            } else {
                if (checkViewSelcctOrNot() != null || checkValidation()) {
                    addPayment();
                }
            }
        } else if (view.getId() == tvAddCard.getId()) {
            if (cardDetails.size() < 1) {
                btnPayment.setVisibility(View.VISIBLE);
                llPaymentEditCard.setVisibility(View.VISIBLE);
                tvAddCard.setText(getResources().getString(R.string.add_card));
                for (CardDetail details : cardDetails) {
                    details.setIsSelect(false);
                    cardAdapter.notifyDataSetChanged();
                }
            } else {
                llPaymentEditCard.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getResources().getString(R.string.card_limit), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Used only by the non-"stripe", non-"authorize_net" path and compares the typed year with the
     * last two digits of the current year, which matches the two-digit "card_connect" box.
     */
    private boolean checkValidation() {
        boolean IsSuccess = false;
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int monthValue = 0;
        if (!TextUtils.isEmpty(mmBox.getText().toString().trim())) {
            monthValue = Integer.parseInt(mmBox.getText().toString().trim());
        }
        String strYear = yyFinal.getText().toString();
        strYear = strYear + "";
        String nYear = (year + "");
        // Takes the last two digits of the current year, so a four-digit year string yields its
        // final pair for comparison.
        String lastTwoYears = nYear.substring(Math.max(nYear.length() - 2, 0));
        int monthCount = mmBox.getText().toString().trim().length();
        if (creditCardBox.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), getString(R.string.credit_card_validation), Toast.LENGTH_SHORT).show();
        } else if (mmBox.getText().toString().length() == 0) {
            Utils.showToast(getActivity(), getString(R.string.credit_card_month_validation));
        } else if (yyFinal.getText().toString().length() == 0) {
            Utils.showToast(getActivity(), getString(R.string.credit_card_year_validation));
        } else if (cvvBox.getText().toString().length() == 0) {
            Utils.showToast(getActivity(), getString(R.string.credit_card_cvv_validation));
        } else if (cvvBox.getText().toString().length() < 3) {
            Utils.showToast(getActivity(), getString(R.string.credit_card_cvv_digit_validation));
        } else if (monthCount == 1 && monthValue >= 1) {
            Toast.makeText(getActivity(), getResources().getString(R.string.invalid_month_format), Toast.LENGTH_SHORT).show();
        } else if (monthCount == 2 && monthValue > 12) {
            Toast.makeText(getActivity(), getResources().getString(R.string.invalid_month), Toast.LENGTH_SHORT).show();
        } else {
            // For a year below the current two-digit year the card fails; for the same year it
            // fails when the month is at or before the current month, so the current month counts
            // as expired; any later year passes.
            if (!(monthValue <= month && Integer.parseInt(strYear) <= Integer.parseInt(lastTwoYears))) {
                if (Integer.parseInt(strYear) < Integer.parseInt(lastTwoYears)) {
                    Toast.makeText(getActivity(), getString(R.string.credit_card_expire_date), Toast.LENGTH_SHORT).show();
                } else {
                    IsSuccess = true;
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.credit_card_expire_date), Toast.LENGTH_SHORT).show();
            }
        }
        return IsSuccess;
    }

    /**
     * With a saved card there is nothing typed to check, so it returns true at once; otherwise
     * fields are checked in order and the first empty one stops validation with its own message.
     */
    private boolean checkEmptyValidationStripe(String paymentType, CardDetail cardDetail) {
        boolean isSucess = false;
        int year = Calendar.getInstance().get(Calendar.YEAR);
        if (cardDetail == null) {
            if (creditCardBox.getText().toString().length() == 0) {
                Toast.makeText(getActivity(), getString(R.string.credit_card_validation), Toast.LENGTH_SHORT).show();
            } else if (mmBox.getText().toString().length() == 0) {
                Utils.showToast(getActivity(), getString(R.string.credit_card_month_validation));
            } else if (yyFinal.getText().toString().length() == 0) {
                Utils.showToast(getActivity(), getString(R.string.credit_card_year_validation));
            } else if (cvvBox.getText().toString().length() == 0) {
                Utils.showToast(getActivity(), "Please enter CVV number");
            } else if (paymentType.equalsIgnoreCase("stripe") && !TextUtils.isEmpty(amount) && Double.parseDouble(amount.replaceAll(",", "")) < 0.50) {
                Utils.showToast(getActivity(), getString(R.string.amount_validation));
            } else if (paymentType.equalsIgnoreCase("authorize_net") && !TextUtils.isEmpty(amount) && Double.parseDouble(amount.replaceAll(",", "")) < 0.01) {
                Utils.showToast(getActivity(), getString(R.string.amount_validation_authorize_net));
            } else {
                isSucess = true;
            }
        } else {
            isSucess = true;
        }
        return isSucess;
    }

    /**
     * Only reached after checkEmptyValidationStripe passes, which guarantees the month and year
     * fields are non-empty before they are parsed into the card.
     */
    public void checkDetails(String paymentTpe, CardDetail details) {
        if (details == null) {
            // The number is passed with its group spaces; the card's own validate methods below
            // judge number, CVC, month and year.
            Card card = new Card(creditCardBox.getText().toString(), Integer.valueOf(Integer.parseInt(mmBox.getText().toString())), Integer.valueOf(Integer.parseInt(yyFinal.getText().toString())), cvvBox.getText().toString());
            // Each field check gives true only when the field has text and the card accepts it;
            // otherwise the field is marked with an error message and the result comes from
            // Utils.setErrorFields.
            boolean validation = Utils.checkText(creditCardBox) ? card.validateNumber() ?
                    true : Utils.setErrorFields(creditCardBox, "Please enter valid card number") : Utils.setErrorFields(creditCardBox, "Please enter card number");
            boolean validation_cvc = Utils.checkText(cvvBox) ? card.validateCVC() ? true :
                    Utils.setErrorFields(cvvBox, "Please enter valid cvv number") : Utils.setErrorFields(cvvBox, "Please enter CVV number");
            boolean validation_month = Utils.checkText(mmBox) ? card.validateExpMonth() ? true :
                    Utils.setErrorFields(mmBox, "Please enter valid month") : Utils.setErrorFields(mmBox, "Please enter month");
            boolean validation_year = Utils.checkText(yyFinal) ? card.validateExpYear() ? true :
                    Utils.setErrorFields(yyFinal, "Please enter valid year") : Utils.setErrorFields(yyFinal, "Please enter year");
            // Even a year the card accepts must be exactly four characters here, so a two-digit
            // entry such as 29 is marked invalid.
            if (validation_year) {
                if (yyFinal.getText().toString().length() != 4) {
                    validation_year = Utils.setErrorFields(yyFinal, "Please enter valid year");
                } else {
                    validation_year = true;
                }
            }
            // Nothing is sent unless all four checks are true; the log writes only the masked card
            // number.
            if (validation && validation_cvc && validation_month && validation_year) {
                Log.d("Mask", Utils.maskCardNumber(card.getNumber()));
                // "stripe" first exchanges the card for a token and charges in generateToken,
                // while "authorize_net" posts the raw card details straight away.
                if (paymentTpe.equalsIgnoreCase("stripe")) {
                    if (card.validateCard()) {
                        generateToken(card);
                    } else {
                        Utils.showToast(getContext(), String.valueOf(getContext().getString(R.string.payment_decline)));
                    }
                } else if (paymentTpe.equalsIgnoreCase("authorize_net")) {
                    if (card.validateCard()) {
                        String url = "https://app.fuelorders.example/api/v2/companies/" + Constants.COMPANY_ID + "/payments/deduct_authorize_payment";
                        // The expiry is sent as the four-digit year, a hyphen, then the month
                        // exactly as typed; amount and card number lose their commas and spaces.
                        new ServerRequest(getActivity(), url, ServerType.ServerRequestType.POST,
                                Utils.getJsonRequestAuthorizeNetPayment(getActivity(), "" + Double.parseDouble(amount.replaceAll(",", "")),
                                        creditCardBox.getText().toString().trim().replace(" ", ""),
                                        yyBoxStripe.getText().toString().trim() + "-" + mmBox.getText().toString().trim(), cvvBox.getText().toString().trim(),
                                        custId, customer.getEmail(), "", false, null),
                                IserverRequest, true, true).execute();
                    } else {
                        Utils.showToast(getContext(), String.valueOf(getContext().getString(R.string.payment_decline)));
                    }
                } else {
                    Utils.showToast(getContext(), String.valueOf(getContext().getString(R.string.payment_decline)));
                }
            }
        } else {
            // With a saved card only "authorize_net" sends a charge, passing the card object so
            // its stored details go with the request; other types send nothing here.
            if (paymentTpe.equalsIgnoreCase("authorize_net")) {
                String url = "https://app.fuelorders.example/api/v2/companies/" + Constants.COMPANY_ID + "/payments/deduct_authorize_payment";
                new ServerRequest(getActivity(), url, ServerType.ServerRequestType.POST,
                        Utils.getJsonRequestAuthorizeNetPayment(getActivity(), "" + Double.parseDouble(amount.replaceAll(",", "")),
                                creditCardBox.getText().toString().trim().replace(" ", ""),
                                yyBoxStripe.getText().toString().trim() + "-" + mmBox.getText().toString().trim(), cvvBox.getText().toString().trim(),
                                custId, customer.getEmail(), "", false, details),
                        IserverRequest, true, true).execute();
            }
        }
    }

    private void addPayment() {
        CardDetail details = checkViewSelcctOrNot();
        String url;
        // A profile is created when cards are loaded but none is selected, or whenever the screen
        // is in drawer mode; otherwise the order amount is charged.
        if ((cardDetails != null && details == null && cardDetails.size() > 0) || isCreditDrawer) {
            url = "https://app.fuelorders.example/api/v2/companies/" + Constants.COMPANY_ID + "/payments/create_profile";
        } else {
            url = "https://app.fuelorders.example/api/v2/companies/" + Constants.COMPANY_ID + "/payments/deduct_payment";
        }
        JSONObject body = getJsonRequestNotes();
        // A body that could not be built is not sent: the payment is shown as declined.
        if (body != null) {
            new ServerRequest(getActivity(), url, ServerType.ServerRequestType.POST, body, IserverRequest, true, true).execute();
        } else {
            Toast.makeText(getActivity(), getString(R.string.payment_decline), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the body for both the profile and charge requests; any exception inside, such as a
     * missing customer or an unparsable amount, makes it return null.
     */
    private JSONObject getJsonRequestNotes() {
        try {
            SharedPreferences sharedpreferences = getActivity().getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
            JSONObject jsonObject = new JSONObject();
            JSONObject jsonObject_payment = new JSONObject();
            jsonObject_payment.put("account", creditCardBox.getText().toString().trim().replace(" ", ""));
            // Month and year are joined with no separator, so "07" and "29" give "0729".
            jsonObject_payment.put("expiry", mmBox.getText().toString().trim() + yyFinal.getText().toString().trim());
            // Drawer mode only stores the card, so no amount is included there.
            if (!isCreditDrawer) {
                jsonObject_payment.put("amount", "" + Double.parseDouble(amount.replaceAll(",", "")));
            }
            jsonObject_payment.put("name", customer.getName());
            jsonObject_payment.put("address", customer.getStreet());
            jsonObject_payment.put("city", customer.getCity());
            jsonObject_payment.put("cvv2", cvvBox.getText().toString().trim());
            CardDetail details = checkViewSelcctOrNot();
            // "Y" is sent when no saved card carries a profile id; with one, it becomes that
            // profile id, a slash, and either the selected card's account id or one more than the
            // last card's account id, for example last account 3 gives "/4".
            String profile = "Y";
            if (cardDetails != null && cardDetails.size() > 0 && !TextUtils.isEmpty(cardDetails.get(0).getProfieId())) {
                if (details != null && !isCreditDrawer) {
                    profile = cardDetails.get(0).getProfieId() + "/" + details.getAccountId();
                } else {
                    profile = cardDetails.get(0).getProfieId() + "/" + (Integer.parseInt(cardDetails.get(cardDetails.size() - 1).getAccountId()) + 1);
                }
            }
            // In drawer mode the profile field is omitted when no cards are loaded; outside drawer
            // mode it is always present.
            if (isCreditDrawer) {
                if (cardDetails.size() > 0) {
                    jsonObject_payment.put("profile", profile);
                }
            } else {
                jsonObject_payment.put("profile", profile);
            }
            jsonObject.put("device_id", sharedpreferences.getString(Constants.DEVICE_ID, ""));
            jsonObject.put("customer_id", custId);
            jsonObject.put("payment_history", jsonObject_payment);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The body carries the token instead of the card number, along with month, four-digit year and
     * amount stripped of commas; it returns null on any exception.
     */
    private JSONObject getJsonRequestStripPayment() {
        try {
            SharedPreferences sharedpreferences = getActivity().getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
            JSONObject jsonObject = new JSONObject();
            JSONObject jsonObject_payment = new JSONObject();
            jsonObject_payment.put("month", mmBox.getText().toString().trim());
            jsonObject_payment.put("amount", "" + Double.parseDouble(amount.replaceAll(",", "")));
            jsonObject_payment.put("year", yyFinal.getText().toString().trim());
            jsonObject_payment.put("token", tokenValue);
            jsonObject.put("device_id", sharedpreferences.getString(Constants.DEVICE_ID, ""));
            jsonObject.put("customer_id", custId);
            jsonObject.put("payment_history", jsonObject_payment);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The position argument is not read; any call just shows the entry form again.
     */
    public void setonChange(int Position) {
        llPaymentEditCard.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceived(String data) {
        // Every reply from the requests this fragment starts lands here; replies that are not JSON
        // throw and are only printed by the catch below.
        try {
            // This exact reply string means the session is no longer valid, so the same-login
            // logout dialog is shown instead of parsing.
            if (data.equalsIgnoreCase(getActivity().getString(R.string.unprocess_entity))) {
                Utils.showLogoutSameLoginDialog(getContext());
            } else {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("status")) {
                    if (jsonObject.optString("status").equalsIgnoreCase("ok")) {
                        // The keys are checked in order, so a reply with "acctid" is treated as a
                        // new account even if it also lists cards; the card list is then requested
                        // again.
                        if (jsonObject.has("acctid")) {
                            accountId = jsonObject.optString("acctid");
                            new GetCardDetails(getActivity(), IserverRequest, dialog, paymentType).GetCardDetailsApi();
                        } else if (jsonObject.has("cards") || jsonObject.has("profile")) {
                            cardDetails = Parsing.getCardDetail(jsonObject, paymentType);
                            setAdapterView();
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
                            orderId = jsonObject.optString("orderid");
                            retRef = jsonObject.optString("retref");
                            clearView();
                            if (!isCreditDrawer) {
                                Toast.makeText(getActivity(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                                Utils.onBackPressed(getActivity());
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("KEY_ARRAYLIST", cardDetails);
                                Gson gson = new Gson();
                                bundle.putString(Utils.DELIVERY_DATA, gson.toJson(orderDelivery));
                                bundle.putString("orderId", orderId);
                                bundle.putString("retRef", retRef);
                                // Outside drawer mode the screen is popped and the invoice
                                // fragment receives the order id and reference; in drawer mode the
                                // card list is refreshed instead.
                                PreviewOrderPaymentInvoiceFrag.getInstance().getSucessPayment(orderId, retRef);
                            } else {
                                new GetCardDetails(getActivity(), IserverRequest, dialog, paymentType).GetCardDetailsApi();
                            }
                        }
                    } else if (jsonObject.has("message")) {
                        Toast.makeText(getActivity(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    } else if (jsonObject.has("errors")) {
                        Toast.makeText(getActivity(), jsonObject.optString("errors"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.payment_decline), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (jsonObject.has("message")) {
                        Toast.makeText(getActivity(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    } else if (jsonObject.has("errors")) {
                        Toast.makeText(getActivity(), jsonObject.optString("errors"), Toast.LENGTH_SHORT).show();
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
     * Clears whichever year box yyFinal points at, so the other year box keeps any text it had.
     */
    private void clearView() {
        creditCardBox.getText().clear();
        mmBox.getText().clear();
        yyFinal.getText().clear();
        cvvBox.getText().clear();
    }

    /**
     * Hides the entry form when a saved card is selected, and the button too in drawer mode, then
     * clears the typed fields in all cases.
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
     * Returns the first selected card or null; as a side effect a selected card with account id 0
     * takes the account id from the last "acctid" reply.
     */
    private CardDetail checkViewSelcctOrNot() {
        if (cardDetails != null) {
            for (CardDetail detail : cardDetails) {
                if (detail.getIsSelect()) {
                    if (!TextUtils.isEmpty(detail.getAccountId()) && Integer.parseInt(detail.getAccountId()) == 0) {
                        detail.setAccountId(accountId);
                    }
                    return detail;
                }
            }
        }
        return null;
    }

    /**
     * Shows the entry form and button and hides the add-card link, the layout used when there are
     * no saved cards to choose from.
     */
    public void cardDetailView() {
        tvAddCard.setVisibility(View.GONE);
        llPaymentEditCard.setVisibility(View.VISIBLE);
        btnPayment.setVisibility(View.VISIBLE);
    }

    /**
     * After a profile is deleted, drawer mode shows the add-card link when cards remain and the
     * entry form when none do; outside drawer mode the form is shown only when the list is empty.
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
        } else if (cardDetails.size() <= 0) {
            cardDetailView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard so it does not stay open over the next screen.
        Utils.hideKeyBoard(getActivity());
    }

    /*Create Token form stripe*/
    public void generateToken(Card card) {
        ProgressDialog myPDialog = new ProgressDialog(getActivity());
        myPDialog.setMessage("Please wait...");
        myPDialog.setCanceledOnTouchOutside(false);
        myPDialog.show();
        String key = stripeKey;
        Stripe stripe = new Stripe();
        stripe.createToken(card, key, new TokenCallback() {
            public void onSuccess(Token token) {
                myPDialog.dismiss();
                Log.d("Token", "::" + token.getId());
                // The token id must be stored before the body is built, because
                // getJsonRequestStripPayment reads tokenValue; the reply then goes to onReceived
                // like every other request.
                tokenValue = token.getId();
                String url = "https://app.fuelorders.example/api/v2/companies/" + Constants.COMPANY_ID + "/payments/deduct_stripe_payment";
                new ServerRequest(getActivity(), url, ServerType.ServerRequestType.POST, getJsonRequestStripPayment(), IserverRequest, true, true).execute();
            }

            public void onError(Exception error) {
                // No token, no charge: the user is told the payment was declined.
                myPDialog.dismiss();
                Toast.makeText(getActivity(), getString(R.string.payment_decline), Toast.LENGTH_SHORT).show();
                Log.d("Error", "::" + error.toString());
            }
        });
    }

}
