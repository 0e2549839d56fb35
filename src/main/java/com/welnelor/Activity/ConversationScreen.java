/*
 * Shows the notes for one order delivery or quotation, identified by serviceid, and lets the user
 * post a new note. The list is first loaded from local storage through NotesDao. Sending posts to
 * the server with this fragment as callback; onReceived passes the reply to Parsing and redraws
 * the list. A broadcast receiver, registered while the view exists, replaces the list contents
 * with notes carried in the broadcast intent. The adapter is built once, so both update paths
 * change the list it was given rather than swapping in a new one.
 */
package com.welnelor.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelor.Constants;
import com.welnelor.Dao.NotesDao;
import com.welnelor.Model.Notes;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.dbadapter.ChatMessageAdapter;
import com.welnelor.orderpropane.R;
import com.welnelor.server.ServerRequest;

import java.util.ArrayList;

import org.json.JSONObject;

public class ConversationScreen extends Fragment implements IServerRequest {

    RecyclerView lvMsg;
    ImageView ivMsgSend;
    EditText etMsg;
    String orderDelivery;
    /**
     * Stays 0 when no arguments are given or the "serviceid" key is absent, and that 0 then goes
     * into both the notes lookup and the request path.
     */
    private int serviceid;
    private ChatMessageAdapter chatMessageAdapter;
    private BroadcastReceiver receiver;

    private ArrayList<Notes> notesArrayList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation_screen, container, false);

        lvMsg = (RecyclerView) view.findViewById(R.id.lv_chat);
        ivMsgSend = (ImageView) view.findViewById(R.id.iv_message_send);
        etMsg = (EditText) view.findViewById(R.id.et_message);

        // Not exported, so only broadcasts sent from within this app with ACTION reach it.
        // Unregistered with the view in onDestroyView.
        receiver = new ConversationScreen.MyBroadcastReceiver();
        getActivity().registerReceiver(receiver, new IntentFilter(ConversationScreen.MyBroadcastReceiver.ACTION),
                Context.RECEIVER_NOT_EXPORTED);

        // orderDelivery is only checked for null, so any non-null value selects the order-delivery
        // endpoint.
        Bundle args = getArguments();
        if (args != null) {
            serviceid = args.getInt("serviceid");
            orderDelivery = args.getString("orderDelivery");
        }

        setadapter();
        // Posts the typed note to the order's (or else the quote's) notes; onReceived stores the reply.
        ivMsgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A message that is empty or only whitespace sends nothing and leaves the field as
                // typed.
                if (etMsg.getText().toString().trim().length() == 0) return;
                JSONObject body = new JSONObject();
                try { body.put("note", etMsg.getText().toString().trim()); } catch (Exception e) { e.printStackTrace(); }
                // For example, serviceid 42 with no orderDelivery posts to DOMAIN_URL +
                // "api/v2/quotations/42/notes".
                String path = orderDelivery != null ? "api/v2/order_deliveries/" : "api/v2/quotations/";
                new ServerRequest(getActivity(), Constants.DOMAIN_URL + path + serviceid + "/notes",
                        ServerType.ServerRequestType.POST, body, ConversationScreen.this, true, true).execute();
                // The field is cleared as soon as the request starts, before any reply, so the
                // typed text is not kept if the request fails.
                etMsg.setText("");
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration in onCreateView, so each view creation adds one receiver and
        // each view destruction removes it.
        getActivity().unregisterReceiver(receiver);
    }

    private void setadapter() {
        NotesDao notesDao = new NotesDao(getActivity());
        // Loads the notes already stored locally for this serviceid, so the list shows existing
        // notes before any server traffic.
        notesArrayList = notesDao.getNotesFromId(serviceid);
        chatMessageAdapter = new ChatMessageAdapter(notesArrayList, getActivity());

        lvMsg.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        lvMsg.setAdapter(chatMessageAdapter);

        if (notesArrayList.size() > 0)
            Utils.setNestedScrolling(lvMsg);
    }

    @Override
    public void onReceived(String result) {
        try {
            // A null result throws here, and the catch below handles it, so nothing changes on
            // screen.
            if (result.equalsIgnoreCase(getActivity().getString(R.string.unprocess_entity))) {
                Utils.showLogoutSameLoginDialog(getContext());
            } else {
                JSONObject jsonData = new JSONObject(result);
                Parsing.getSingleNotes(jsonData, getActivity());

                // Redraws the list after Parsing handles the reply.
                chatMessageAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {

        public static final String ACTION = "com.example.ACTION_NOTES";

        // Broadcast receiver calls this method
        @Override
        public void onReceive(Context context, Intent intent) {

            // An intent without a "notes" extra is ignored, and the current list is left as it is.
            ArrayList<Notes> templist = intent.getParcelableArrayListExtra("notes");
            if (templist == null)
                return;
            // Clearing and then adding all keeps the adapter's list object while replacing its
            // contents. After this step the list holds exactly the broadcast notes, or nothing
            // when the broadcast list is empty.
            if (notesArrayList != null && notesArrayList.size() > 0)
                notesArrayList.clear();

            notesArrayList.addAll(templist);
            chatMessageAdapter.notifyDataSetChanged();
        }
    }
}
