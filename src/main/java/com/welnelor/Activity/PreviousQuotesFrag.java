/*
 * Shows the customer's stored quotations in a RecyclerView, reading them from QuotationDao and
 * attaching each quote's notes from NotesDao. A server fetch through GetQuotes starts from the
 * refresh button, a swipe, or the load-more button, and always asks for the current pageNumber.
 * This fragment is its own IServerRequest callback, and onReceived rebuilds the whole list from
 * the local tables rather than from the response text. Two flags control the screen: isLoadingMore
 * picks the small load-more bar over the full-screen bar, and isRefersh decides whether the list
 * scrolls to its last item after a reload.
 */
package com.welnelor.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnelor.Constants;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.NotesDao;
import com.welnelor.Dao.QuotationDao;
import com.welnelor.Model.Customer;
import com.welnelor.Model.Notes;
import com.welnelor.Model.Quotation;
import com.welnelor.Utils.OnLoadMoreListener;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.dbadapter.QuotationAdapter;
import com.welnelor.orderpropane.R;
import com.welnelor.server.GetQuotes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PreviousQuotesFrag extends Fragment implements IServerRequest, View.OnClickListener, OnLoadMoreListener {

    private QuotationDao quotationDao;
    private Button btnRefreshPreviousQuote;
    private TextView tv_noDataFoundQuotes;
    private ArrayList<Quotation> quotations;
    private SharedPreferences sPerfs;
    private SharedPreferences.Editor sEdit;
    private String invoice_title;
    private ProgressBar pbQuotes, pbLoadMore;
    private QuotationAdapter quotationAdapter;
    private RecyclerView lvQuotes;
    private IServerRequest iServerRequest;
    private int pageNumber = 1;
    private Button btnLoadMore;
    private boolean isLoadingMore;
    private boolean isRefersh = false;
    private RelativeLayout rlLoader;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the home activity's selection hook and CURRENT_FRAGMENT point
        // back at this screen whenever it returns to the foreground.
        HomeActivity.getInstance().setOnItemSelected(this);
        Constants.CURRENT_FRAGMENT = 4;
    }

    public PreviousQuotesFrag() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.previous_quotes, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        ((TextView) view.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.previous_quotes));
        // Kept in a field so refresh can hand this fragment to GetQuotes as the callback that
        // later receives onReceived.
        iServerRequest = this;
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        ((TextView) view.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.previous_quotes));
        btnRefreshPreviousQuote = (Button) view.findViewById(R.id.btnRefreshPreviousQuote);
        tv_noDataFoundQuotes = (TextView) view.findViewById(R.id.tv_noDataFoundQuotes);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_quote_refersh);
        pbQuotes = (ProgressBar) view.findViewById(R.id.pbQuotes);
        pbLoadMore = (ProgressBar) view.findViewById(R.id.pb_load_more);
        btnLoadMore = (Button) view.findViewById(R.id.bt_load_more);
        rlLoader = (RelativeLayout) view.findViewById(R.id.rl_loader);
        btnLoadMore.setOnClickListener(this);
        // A manual refresh shows the full-screen bar and sets isRefersh, so onReceived leaves the
        // scroll position alone; passing false keeps pbQuotes visible inside refresh.
        btnRefreshPreviousQuote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pbQuotes.setVisibility(View.VISIBLE);
                isRefersh = true;
                refresh(false);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe waits 3000 ms, then clears the swipe spinner and pbQuotes before
                // sending the request, so no indicator shows while it runs; refresh(true) keeps
                // pbQuotes hidden.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        pbQuotes.setVisibility(View.GONE);
                        isRefersh = true;
                        refresh(true);
                    }
                }, 3000L);

            }
        });

        // Must be created before initVIew, because initVIew calls refreshData, which reads from
        // this DAO.
        quotationDao = new QuotationDao(getActivity());
        initVIew(view);
        return view;
    }


    private void initVIew(View view) {
        lvQuotes = (RecyclerView) view.findViewById(R.id.lv_quotes);
        // The first display uses only local rows; nothing is requested from the server until a
        // refresh or load-more.
        refreshData();
    }

    // this is used to manage loader
    public void addRemoveLoader() {
        // Visibility depends only on isLoadingMore, so callers must set that flag before calling
        // this.
        pbLoadMore.setVisibility(isLoadingMore ? View.VISIBLE : View.GONE);
    }

    public void refresh(boolean isSwipe) {
        // A refresh resends the current pageNumber; only the load-more button advances it.
        addRemoveLoader();
        pbQuotes.setVisibility(isSwipe ? View.GONE : View.VISIBLE);
        Customer customer = new CustomerDao(getContext()).getCustomer();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss.SSS\'Z\'");
        try {
            String maxDate = quotationDao.getMaxDateQuoteItem() != null ? quotationDao.getMaxDateQuoteItem().getCreatedAt() : "";

            Date date = formatter.parse(maxDate);
            if (date != null) {
                String queryDate = formatter.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reply arrives later in onReceived through iServerRequest.
        new GetQuotes(getContext(), customer.getId(), iServerRequest, pageNumber).GetQuotesApi();
    }

    public void checkSize() {
        // Called after refreshData has assigned quotations; an empty list shows the no-data text.
        if (quotations.size() == 0) {
            tv_noDataFoundQuotes.setVisibility(View.VISIBLE);
        } else {
            tv_noDataFoundQuotes.setVisibility(View.GONE);
        }
    }

    public void closeProgress() {
        pbQuotes.setVisibility(View.GONE);
    }

    public void refreshData() {
        addRemoveLoader();

        // Clears the previous list, which the last adapter still holds, before it is replaced by a
        // freshly loaded one.
        if (quotations != null)
            quotations.clear();
        quotations = quotationDao.getAllQuotation();

        // An empty result hides load-more; a non-empty one leaves the button as it was, and
        // onLoadMore shows it again.
        if (quotations.size() == 0) {
            btnLoadMore.setVisibility(View.GONE);

        }
        // One notes query per quotation, keyed by its server id; with 10 quotes this creates 10
        // NotesDao instances and runs 10 lookups.
        for (int i = 0; i < quotations.size(); i++) {
            NotesDao notesDao = new NotesDao(getContext());

            ArrayList<Notes> notesArrayList = notesDao.getNotesFromId(quotations.get(i).getServerId());
            quotations.get(i).setNotesArrayList(notesArrayList);
        }

        // sets adapter in the list
        lvQuotes.setLayoutManager(new LinearLayoutManager(getActivity()));
        lvQuotes.setHasFixedSize(true);
        // A new adapter is built on every reload instead of updating the old one; this fragment is
        // passed in as its OnLoadMoreListener.
        quotationAdapter = new QuotationAdapter(getActivity(), quotations, this);
        lvQuotes.setAdapter(quotationAdapter);
        checkSize();
    }

    @Override
    public void onReceived(String response) {
        // A reply equal to the unprocess_entity string opens the logout dialog, and the list is
        // not reloaded.
        if (response.equalsIgnoreCase(getActivity().getString(R.string.unprocess_entity))) {
            Utils.showLogoutSameLoginDialog(getActivity());
        } else {
            pbQuotes.setVisibility(View.GONE);
            // isLoadingMore is cleared before refreshData so that its addRemoveLoader call hides
            // the load-more bar.
            isLoadingMore = false;
            refreshData();
            // Only a load-more reply, where isRefersh is false, scrolls to the end; with 25 quotes
            // the target is position 24.
            if (!isRefersh) {
                if (quotations.size() > 0) {
                    lvQuotes.smoothScrollToPosition(quotations.size() - 1);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btnLoadMore.getId()) {
            // Moves to the next page, for example from 1 to 2, before the request; the button and
            // its container stay hidden until the adapter calls onLoadMore again.
            pageNumber++;
            btnLoadMore.setVisibility(View.GONE);
            rlLoader.setVisibility(View.GONE);
            // isLoadingMore must be true before refresh so the addRemoveLoader call inside it shows
            // the load-more bar. Passing true keeps the full-screen bar hidden.
            isLoadingMore = true;
            isRefersh = false;
            refresh(true);
        }

    }

    @Override
    public void onLoadMore() {
        // Called by the adapter to reveal the load-more area.
        rlLoader.setVisibility(View.VISIBLE);
        btnLoadMore.setVisibility(View.VISIBLE);
    }


}
