/*
 * Shows saved payment cards with a masked number, an expiry and a selection checkbox, keeping at
 * most one card selected through each CardDetail's isSelect flag. A tap on the row or on the
 * checkbox runs the same listener. The listener clears every card's flag, sets the tapped card to
 * the opposite of its old state and redraws the list. It then calls back into whichever of the two
 * host fragment types it was given.
 */
package com.welnelor.dbadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelor.Activity.CreditCardFrag;
import com.welnelor.Activity.MakePaymentFragment;
import com.welnelor.Model.CardDetail;
import com.welnelor.Utils.Utils;
import com.welnelor.orderpropane.R;

import java.util.ArrayList;

/**
 * Saved cards of CreditCardFrag and MakePaymentFragment. Tapping a card chooses it alone and
 * tells the screen through setAccountid; tapping the chosen card again clears the choice and
 * tells the screen through setonChange, which shows the card form again.
 */
public class MakePaymentCardAdapter extends RecyclerView.Adapter<MakePaymentCardAdapter.CardViewHolder> {

    /**
     * Used only to format the expiry text.
     */
    private FragmentActivity activity;
    private ArrayList<CardDetail> cardDetails;
    /**
     * Taps reach the screen only when this is a CreditCardFrag or a MakePaymentFragment; any other
     * fragment still changes the selection but gets no callback.
     */
    private Fragment fragment;

    public MakePaymentCardAdapter(FragmentActivity activity, ArrayList<CardDetail> cardDetails, Fragment fragment, int custId,
                                  boolean isCreditDrawer, String paymentType) {
        this.activity = activity;
        this.cardDetails = cardDetails;
        this.fragment = fragment;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.make_payment_card_adapter, parent, false);
        return new CardViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, final int position) {
        final CardDetail cardDetail = cardDetails.get(position);
        holder.tvCardNumber.setText(Utils.maskCardNumber(cardDetail.getCardNumber()));
        // A null expiry leaves the line empty instead of formatting the string with null.
        holder.tvExpiry.setText(cardDetail.getExpiry() != null ? activity.getString(R.string.card_expiry, cardDetail.getExpiry()) : "");
        // The checkbox is set from the model flag on every bind, so the flag, not the view,
        // decides what shows.
        holder.cbSelect.setChecked(cardDetail.getIsSelect());
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before the loop below clears every flag, including this card's own.
                boolean select = !cardDetail.getIsSelect();
                for (CardDetail detail : cardDetails) {
                    detail.setIsSelect(false);
                }
                cardDetail.setIsSelect(select);
                // A full redraw is needed so that the previously selected row's checkbox unchecks
                // too.
                notifyDataSetChanged();
                // With card A selected and B not, tapping B leaves A false and B true and calls
                // setAccountid; tapping B again leaves all flags false and calls setonChange with
                // B's index.
                if (select) {
                    if (fragment instanceof CreditCardFrag) {
                        ((CreditCardFrag) fragment).setAccountid();
                    } else if (fragment instanceof MakePaymentFragment) {
                        ((MakePaymentFragment) fragment).setAccountid();
                    }
                } else {
                    if (fragment instanceof CreditCardFrag) {
                        ((CreditCardFrag) fragment).setonChange(position);
                    } else if (fragment instanceof MakePaymentFragment) {
                        ((MakePaymentFragment) fragment).setonChange(position);
                    }
                }
            }
        };
        holder.llCardRow.setOnClickListener(listener);
        // The checkbox gets the same listener, so tapping it toggles the model flag and the redraw
        // then sets the box from that flag.
        holder.cbSelect.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return cardDetails.size();
    }

    class CardViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llCardRow;
        CheckBox cbSelect;
        TextView tvCardNumber, tvExpiry;

        public CardViewHolder(View view) {
            super(view);
            llCardRow = (LinearLayout) view.findViewById(R.id.ll_card_row);
            cbSelect = (CheckBox) view.findViewById(R.id.cb_select_card);
            tvCardNumber = (TextView) view.findViewById(R.id.tv_card_number);
            tvExpiry = (TextView) view.findViewById(R.id.tv_card_expiry);
        }
    }
}
