/*
 * Lists the companies of one chosen giro. On creation it shows a non-cancelable GirosDialog, and
 * the selection callback stores the giro and asks CitatRequester for that giro's companies. The
 * requester answers through onSuccessRequest, which logs an analytics event and passes the JSON to
 * parseEmpresas. parseEmpresas refills the shared list, installs a fresh EmpresasAdapter and
 * toggles the empty-list message. Failures show the server's message in a toast. The host
 * activity's delegate callbacks either reload the current giro or reopen the dialog.
 */
package com.pelritix.citat.Home.Fragmentos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelritix.citat.Dialogs.GirosDialog;
import com.pelritix.citat.Home.Fragmentos.Adaptadores.EmpresasAdapter;
import com.pelritix.citat.Home.HomeActivity;
import com.pelritix.citat.Modelos.Empresa;
import com.pelritix.citat.Modelos.Giro;
import com.pelritix.citat.R;
import com.pelritix.citat.Utils.CitatRequester;
import com.pelritix.citat.Utils.UserSharePreferences;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Pantalla donde se listan todas las empresas filtradas por un giro especifico
 * */
public class EmpresasFragment extends Fragment implements HomeActivity.HomeActivityDelegate, GirosDialog.GirosDialogDelegate, CitatRequester.CitatRequesterDelegate {

    private RecyclerView recyclerView;
    private TextView mensaje;
    private CitatRequester requester;
    private EmpresasAdapter adapter;
    /**
     * Created once and reused; each parse clears it before adding, so companies of a previous giro
     * never mix with new ones.
     */
    private ArrayList<Empresa> empresas = new ArrayList<>();
    /**
     * Stays null until the dialog reports a selection, and loadEmpresas does nothing while it is
     * null.
     */
    private Giro giro;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empresas, container, false);

        initViews(view);


        GirosDialog girosDialog = new GirosDialog();
        girosDialog.delegate = this;
        // Not cancelable, so a back press or an outside touch will not dismiss the dialog before a
        // giro is picked.
        girosDialog.setCancelable(false);
        girosDialog.show(getFragmentManager(), "girosdialog");

        return view;
    }

    public void initViews(View view) {
        getActivity().setTitle("Empresas");


        // This fragment is the requester's delegate, so responses arrive at onSuccessRequest or
        // onFailureRequest below.
        requester = new CitatRequester(this, getContext());
        mensaje = view.findViewById(R.id.mensaje);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

    }

    public void parseEmpresas(JSONObject response) {
        empresas.clear();
        try {
            // Expects response.empresasGiro. Any exception is swallowed, and the screen then shows
            // whatever the list holds; when nothing was added, that is the empty message.
            Empresa.parseEmpresas(response.getJSONObject("response").getJSONArray("empresasGiro"), empresas);
        } catch (Exception ex) {}

        // A new adapter is set on each parse instead of notifying the old one; it wraps the same
        // list object.
        adapter = new EmpresasAdapter(getContext(), empresas);
        recyclerView.setAdapter(adapter);

        // mensaje is the empty-state text and is visible only when no company was parsed.
        if (adapter.getItemCount() == 0) {
            mensaje.setVisibility(View.VISIBLE);
        } else {
            mensaje.setVisibility(View.GONE);
        }
    }

    public void loadEmpresas() {
        if (giro != null) {
            getActivity().setTitle("Empr. de " + giro.getNombre());
            requester.getEmpresas(UserSharePreferences.getUser(getContext()), giro, 0);
        }

    }

    // Override
    @Override
    public void onClicRefreshButton() {
        // Reloads the current giro; before any giro has been chosen this does nothing.
        loadEmpresas();
    }
    @Override
    public void onClicSelectGiro() {
        // This is the same non-cancelable dialog as at creation; picking a giro replaces the
        // current one and reloads the list.
        GirosDialog girosDialog = new GirosDialog();
        girosDialog.delegate = this;
        girosDialog.setCancelable(false);
        girosDialog.show(getFragmentManager(), "girosdialog");
    }

    @Override
    public void onDidSelectGiro(Giro giro) {
        this.giro = giro;
        loadEmpresas();

    }
    /* Override CitatRequester */
    @Override
    public void onSuccessRequest(JSONObject response, int request_code) {
        // Both callbacks ignore request_code, so every response is handled the same way. This logs
        // a carga_empresas event with the stored user's name and email before the list is updated.
        Answers.getInstance().logCustom(new CustomEvent("carga_empresas")
                .putCustomAttribute("nombre",   UserSharePreferences.getUser(getContext()).getNombre())
                .putCustomAttribute("correo",   UserSharePreferences.getUser(getContext()).getEmail()));
        parseEmpresas(response);
    }

    @Override
    public void onFailureRequest(JSONObject response, int request_code) {
        try {
            // A missing "message" key or any other exception is swallowed, so such a failure shows
            // nothing.
            Toast.makeText(getContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {}
    }
}
