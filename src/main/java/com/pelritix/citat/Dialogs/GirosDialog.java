/*
 * Lets the user pick a Giro from a list loaded over the network. Building the dialog runs
 * initViews, which creates a CitatRequester with this dialog as its delegate and requests the list
 * for the saved user. On success an analytics event is logged and loadGiros parses the reply into
 * the shared giros list and attaches a fresh GirosAdapter, which calls back onDidSelectGiro when a
 * row is picked. That callback dismisses the dialog and forwards the choice to the caller's
 * delegate; a failed request changes nothing on screen.
 */
package com.pelritix.citat.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelritix.citat.Dialogs.Adaptadores.GirosAdapter;
import com.pelritix.citat.Modelos.Giro;
import com.pelritix.citat.R;
import com.pelritix.citat.Utils.CitatRequester;
import com.pelritix.citat.Utils.UserSharePreferences;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.ArrayList;

import org.json.JSONObject;

public class GirosDialog extends DialogFragment implements View.OnClickListener, CitatRequester.CitatRequesterDelegate, GirosAdapter.GirosAdapterDelegate {

    public interface GirosDialogDelegate{
        public void onDidSelectGiro(Giro giro);
    }

    private TextView mensaje;
    private RecyclerView recyclerView;
    private CitatRequester requester;

    /**
     * Created in the constructor so loadGiros can always clear it, even before any response
     * arrives.
     */
    private ArrayList<Giro> giros;
    private GirosAdapter adapter;

    public GirosDialogDelegate delegate;

    public GirosDialog() {
        this.giros = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = LayoutInflater.from(getContext()).inflate(R.layout.xml_dialog_giro, null);
        this.initViews(v);
        builder.setView(v);

        AlertDialog dialog = builder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    public void initViews(View v){
        // Passing this as the delegate routes replies to onSuccessRequest and onFailureRequest
        // below.
        this.requester = new CitatRequester(this, getContext());

        this.mensaje = v.findViewById(R.id.mensaje);
        this.recyclerView = v.findViewById(R.id.recyclerView);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL,false));
        v.findViewById(R.id.close).setOnClickListener(this);

        // The request tag is 0, and neither callback checks it.
        this.requester.getGiros(UserSharePreferences.getUser(this.getContext()),0);

    }

    public void loadGiros(JSONObject response){
        // Cleared first so a repeated response replaces the list instead of appending to it.
        this.giros.clear();

        try{
            // Any exception, such as a missing response key, is swallowed, leaving the list with
            // whatever parseGiros added, possibly nothing.
            Giro.parseGiros(response.getJSONArray("response"), this.giros);
        }catch(Exception e){}

        // A new adapter is built on every load, with this dialog as its selection delegate.
        this.adapter = new GirosAdapter(this.getContext(), this.giros, this);
        this.recyclerView.setAdapter(this.adapter);

        // The message is shown only when nothing was parsed.
        if (this.adapter.getItemCount() == 0)
            mensaje.setVisibility(View.VISIBLE);
        else
            mensaje.setVisibility(View.GONE);
    }

    @Override
    public void onDidSelectGiro(Giro giro) {
        this.dismiss();
        // A dialog that the framework recreated, after a rotation, has no delegate and only closes.
        if (this.delegate != null)
            this.delegate.onDidSelectGiro(giro);
    }

    @Override
    public void onClick(View view) {
        this.dismiss();
    }

    @Override
    public void onSuccessRequest(JSONObject response, int tag) {
        // Each successful load logs the user's name and email; getUser is read twice, once per
        // attribute.
        Answers.getInstance().logCustom(new CustomEvent("carga_giros")
                .putCustomAttribute("nombre", UserSharePreferences.getUser(getContext()).getNombre())
                .putCustomAttribute("correo", UserSharePreferences.getUser(getContext()).getEmail()));
        this.loadGiros(response);
    }

    /**
     * A failure leaves the list empty and the message at whatever visibility the layout gives it.
     */
    @Override
    public void onFailureRequest(JSONObject response, int tag) {

    }
}
