/*
 * Builds a quote request form from locally stored data. It has an address spinner, a fuel spinner
 * that depends on the selected address's division, and a gallons field. The two spinners share
 * fuelTypeId: restoreDraft seeds it from the saved draft, the fuel listener updates it, and
 * loadFuelTypes uses it to keep the same fuel selected when the address changes. onPause saves the
 * form as JSON through SharedPrefQuotation unless isSent is set. A submit that passes
 * checkValidations and the connection check posts to the quotations endpoint. A reply with
 * "quotation" clears the saved prefs, refreshes the quote list through GetQuotes, and then shows
 * the message before opening PreviousQuotesFrag.
 */
package com.welnelor.Activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.welnelor.Constants;
import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Utils.InternetConnection;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.dbadapter.SharedPrefQuotation;
import com.welnelor.orderpropane.R;
import com.welnelor.server.GetQuotes;
import com.welnelor.server.ServerRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Quote request form: one of the customer's addresses, a fuel type of that address's division and
 * the gallons wanted. The form is kept as a draft in SharedPrefQuotation until the quote is sent;
 * a sent quote is fetched again through GetQuotes and shown in PreviousQuotesFrag.
 */
public class GetQuotaionFrag extends Fragment implements IServerRequest {

    private Spinner spAddress, spFuelType;
    private EditText etGallons;
    private Button btnSubmit;
    /**
     * addressList and fuelTypeList are indexed in step with the names in the two spinner adapters,
     * so a spinner position can be used directly as a list index.
     */
    private ArrayList<Address> addressList = new ArrayList<>();
    private ArrayList<FuelTypes> fuelTypeList = new ArrayList<>();
    private FuelTypeDao fuelTypeDao;
    private SharedPrefQuotation sharedPrefQuotation;
    private InternetConnection icCheck;
    /**
     * The fuel type to keep selected when the address changes; starts with the draft's value.
     */
    private int fuelTypeId;
    /**
     * Set once the quote is sent, so leaving the screen does not save the sent form as a draft.
     */
    private boolean isSent = false;

    public GetQuotaionFrag() {
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.getInstance().setOnItemSelected(this);
        // This screen's number in the shared CURRENT_FRAGMENT is 3.
        Constants.CURRENT_FRAGMENT = 3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.get_quotaion_frag, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        ((TextView) view.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.lbl_get_quote));
        spAddress = (Spinner) view.findViewById(R.id.sp_quote_address);
        spFuelType = (Spinner) view.findViewById(R.id.sp_quote_fuel_type);
        etGallons = (EditText) view.findViewById(R.id.et_quote_gallons);
        btnSubmit = (Button) view.findViewById(R.id.btn_quote_submit);
        fuelTypeDao = new FuelTypeDao(getActivity());
        sharedPrefQuotation = new SharedPrefQuotation(getActivity());
        icCheck = new InternetConnection(getActivity());

        // The addresses come from the local database only; none are fetched from the server here,
        // so an empty table leaves both spinners empty.
        addressList = new AddressDao(getActivity()).getAddress();
        ArrayList<String> addressNames = new ArrayList<>();
        for (Address address : addressList) {
            // Each label is added in the same order as addressList, which keeps the
            // position-to-address lookup in the listener correct.
            addressNames.add(Utils.getAddress(address));
        }
        ArrayAdapter<String> addressAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, addressNames);
        addressAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAddress.setAdapter(addressAdapter);
        spAddress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // A new address reloads the fuel types of its division. A Spinner also reports its
                // initial selection here after layout, so loadFuelTypes can run again for the same
                // address; fuelTypeId keeps that repeat call from changing the choice.
                loadFuelTypes(addressList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spFuelType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Records the user's fuel choice so that switching addresses tries to keep it.
                fuelTypeId = fuelTypeList.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The draft is restored after both listeners are set and before the fuel list is first
        // built, so the fuelTypeId from the draft decides the initial fuel selection.
        restoreDraft();
        if (addressList.size() > 0) {
            // Builds the fuel list directly for the restored address instead of waiting for the
            // spinner callback; with no addresses the fuel spinner stays empty.
            loadFuelTypes(selectedAddress());
        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkValidations()) {
                    if (icCheck.isConnectingToInternet()) {
                        callSubmitApi();
                    } else {
                        Utils.showAlertDialogForInternet(getActivity());
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Without this check, leaving the screen after a successful send would save the sent form
        // again as a new draft.
        if (!isSent) {
            saveDraft();
        }
    }

    /**
     * Fills the fuel spinner with the fuel types of the address's division, keeping fuelTypeId
     * selected when that division has it.
     */
    private void loadFuelTypes(Address address) {
        fuelTypeList = fuelTypeDao.getFuelTypesByDivisionId(address.getDivisionId());
        ArrayList<String> fuelNames = new ArrayList<>();
        int selected = 0;
        for (int i = 0; i < fuelTypeList.size(); i++) {
            fuelNames.add(fuelTypeList.get(i).getName());
            // If the id appears more than once, the last match wins; if it is not found, selected
            // stays 0.
            if (fuelTypeList.get(i).getId() == fuelTypeId) {
                selected = i;
            }
        }
        ArrayAdapter<String> fuelAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, fuelNames);
        fuelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spFuelType.setAdapter(fuelAdapter);
        if (fuelTypeList.size() > 0) {
            // Example: the division's types have ids 5 and 8. A fuelTypeId of 8 selects position
            // 1; a fuelTypeId of 9 falls back to position 0 and the next line changes fuelTypeId
            // to 5. An empty list leaves fuelTypeId unchanged.
            spFuelType.setSelection(selected);
            fuelTypeId = fuelTypeList.get(selected).getId();
        }
    }

    private Address selectedAddress() {
        int position = spAddress.getSelectedItemPosition();
        // getSelectedItemPosition returns -1 when nothing is selected, and the bounds check turns
        // that, or a position beyond the list, into null.
        return position >= 0 && position < addressList.size() ? addressList.get(position) : null;
    }

    private FuelTypes selectedFuelType() {
        int position = spFuelType.getSelectedItemPosition();
        // Gives null when the fuel spinner is empty, which checkValidations reports as a missing
        // fuel type.
        return position >= 0 && position < fuelTypeList.size() ? fuelTypeList.get(position) : null;
    }

    /**
     * The draft is JSON text: {"address_id", "fuel_type_id", "gallons"}.
     */
    private void restoreDraft() {
        String draft = sharedPrefQuotation.getQuoteDraft();
        if (TextUtils.isEmpty(draft)) {
            return;
        }
        try {
            // Malformed draft text throws here, before any field is set, so the form simply opens
            // with its defaults.
            JSONObject jDraft = new JSONObject(draft);
            // A missing key reads as 0, and 0 matches no fuel type unless one really has id 0.
            fuelTypeId = jDraft.optInt("fuel_type_id");
            etGallons.setText(jDraft.optString("gallons"));
            for (int i = 0; i < addressList.size(); i++) {
                // If no address matches the saved id, the spinner keeps position 0.
                if (addressList.get(i).getId() == jDraft.optInt("address_id")) {
                    spAddress.setSelection(i);
                }
            }
        } catch (JSONException e) {
            Log.e("ExceptionQuote", "==>" + e.getMessage());
        }
    }

    private void saveDraft() {
        try {
            JSONObject jDraft = new JSONObject();
            Address address = selectedAddress();
            FuelTypes fuelTypes = selectedFuelType();
            // A missing selection is stored as id 0, which restoreDraft later treats like any
            // other id.
            jDraft.put("address_id", address != null ? address.getId() : 0);
            jDraft.put("fuel_type_id", fuelTypes != null ? fuelTypes.getId() : 0);
            jDraft.put("gallons", etGallons.getText().toString().trim());
            sharedPrefQuotation.setQuoteDraft(jDraft.toString());
        } catch (JSONException e) {
            Log.e("ExceptionQuote", "==>" + e.getMessage());
        }
    }

    /**
     * Stops at the first failing check, so only one toast appears.
     */
    private boolean checkValidations() {
        String gallons = etGallons.getText().toString().trim();
        if (selectedAddress() == null) {
            Toast.makeText(getActivity(), getString(R.string.address_validation), Toast.LENGTH_SHORT).show();
            return false;
        } else if (selectedFuelType() == null) {
            Toast.makeText(getActivity(), getString(R.string.quote_fuel_type_required), Toast.LENGTH_SHORT).show();
            return false;
        } else if (Utils.parseFloat(gallons) <= 0) {
            Toast.makeText(getActivity(), getString(R.string.quote_gallons_required), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void callSubmitApi() {
        // This is only called after checkValidations succeeds, so the address and the selected
        // fuel type are both non-null here.
        Address address = selectedAddress();
        JSONObject body = new JSONObject();
        try {
            body.put("fuel_type_id", selectedFuelType().getId());
            // Gallons are sent as the trimmed text, not as a number.
            body.put("gallons", etGallons.getText().toString().trim());
            body.put("address_id", address.getId());
            // The address's street, city, state and zip are sent along with its id.
            body.put("street", address.getStreet());
            body.put("city", address.getCity());
            body.put("state", address.getState());
            body.put("zip", address.getZip());
        } catch (JSONException e) {
            Log.e("ExceptionQuote", "==>" + e.getMessage());
        }
        // This fragment is the callback, so the reply arrives in onReceived below.
        new ServerRequest(getActivity(), Constants.DOMAIN_URL + "api/v2/quotations", ServerType.ServerRequestType.POST,
                body, this, true, true).execute();
    }

    @Override
    public void onReceived(String response) {
        try {
            if (response != null && !response.equalsIgnoreCase("")) {
                // The unprocessable-entity reply, compared ignoring case, shows the same-login
                // logout dialog instead of any message.
                if (response.equalsIgnoreCase(getActivity().getString(R.string.unprocess_entity))) {
                    Utils.showLogoutSameLoginDialog(getActivity());
                } else {
                    Object json = new JSONTokener(response).nextValue();
                    if (json instanceof JSONObject) {
                        final JSONObject jObjectData = (JSONObject) json;
                        // The presence of "quotation" marks a sent quote. A reply with only
                        // "message" shows a plain alert, and isSent stays false, so the form is
                        // still saved as a draft when the screen is left.
                        if (jObjectData.has("quotation")) {
                            // Sent: the draft is dropped, and the quote list is fetched so the
                            // new quote is stored before the list screen reads it.
                            isSent = true;
                            sharedPrefQuotation.clearSharePrefQuotes();
                            // Without a stored customer, 0 is passed as the customer id.
                            Customer customer = new CustomerDao(getActivity()).getCustomer();
                            new GetQuotes(getActivity(), customer != null ? customer.getId() : 0, new IServerRequest() {
                                @Override
                                public void onReceived(String quotes) {
                                    // OK opens the previous quotes, where the new quote is listed.
                                    Utils.showAlertThenOpen(getActivity(), jObjectData.optString("message"), new PreviousQuotesFrag());
                                }
                            }, 1).GetQuotesApi();
                        } else if (jObjectData.has("message")) {
                            // A plain alert; the form stays open so the user can correct it and
                            // send again.
                            Utils.showAlert(getActivity(), jObjectData.optString("message"));
                        }
                    }
                }
            }
        } catch (JSONException je) {
            // A reply that cannot be parsed is only logged, and isSent stays false.
            Log.e("ExceptionQuote", "==>" + je.getMessage());
        }
    }
}
