/*
 * Shows the user's appointments in three tabs, each backed by a list filled from one server
 * response. onResume calls loadCitas, which selects the first tab and requests the appointments
 * through CitatRequester. The success callback logs an event, and parseCitas refills the lists
 * from the programadas, canceladas and pasadas arrays. cargarCitas then shows the list for the
 * selected tab. Changing tabs calls cargarCitas again without a new request. The host activity's
 * refresh callback repeats loadCitas.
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

import com.pelritix.citat.Home.Fragmentos.Adaptadores.CitasAdapter;
import com.pelritix.citat.Home.HomeActivity;
import com.pelritix.citat.Modelos.Cita;
import com.pelritix.citat.R;
import com.pelritix.citat.Utils.CitatRequester;
import com.pelritix.citat.Utils.UserSharePreferences;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Pantalla en dónde cuando se muestran todas las citas con 3 status
 * Proximamente
 * Canceladas
 * Completadas.
 * @see TabLayout.OnTabSelectedListener va a ser llamada cuando un tab es seleccionado y
 * carga las citas filtradas por lo estado de la cita seleccionada.
 * */
public class MisCitasFragment extends Fragment implements CitatRequester.CitatRequesterDelegate, TabLayout.OnTabSelectedListener, HomeActivity.HomeActivityDelegate {

    private CitatRequester requester;
    private TabLayout tabLayout;
    private RecyclerView recyclerView;
    private CitasAdapter adapter;
    private TextView mensaje;

    /**
     * Tab 0 shows citasProximas, tab 1 citasCanceladas and any other position citasCompletadas;
     * each parse clears and reuses all three lists.
     */
    private ArrayList<Cita> citasProximas = new ArrayList<Cita>();
    private ArrayList<Cita> citasCanceladas = new ArrayList<Cita>();
    private ArrayList<Cita> citasCompletadas = new ArrayList<Cita>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mis_citas, container, false);
        initViews(view);
        getActivity().setTitle("Mis Citas");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the appointments are fetched again each time the screen comes
        // back into view.
        loadCitas();
    }

    public void initViews(View view) {
        requester = new CitatRequester(this, getContext());
        tabLayout = view.findViewById(R.id.tabBar);
        mensaje = view.findViewById(R.id.mensaje);
        // Registered before any load, so the select() in loadCitas triggers cargarCitas whenever
        // it actually changes the tab.
        tabLayout.setOnTabSelectedListener(this);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    public void loadCitas() {
        // Selecting tab 0 first makes fresh data open on the first list. If tab 0 was already
        // selected, onTabReselected fires instead, and nothing is redrawn until the response
        // arrives.
        tabLayout.getTabAt(0).select();
        // Requests citas
        requester.getCitas(UserSharePreferences.getUser(getContext()), 0);
    }

    public void parseCitas(JSONObject response) {
        // All three lists are cleared so a response never appends to the previous one.
        citasProximas.clear();
        citasCanceladas.clear();
        citasCompletadas.clear();

        try {
            // All three arrays share one try block: if programadas fails, the later arrays are not
            // parsed and stay empty, and the exception is swallowed.
            Cita.parseCitas(response.getJSONObject("response").getJSONArray("programadas"), citasProximas);
            Cita.parseCitas(response.getJSONObject("response").getJSONArray("canceladas"), citasCanceladas);
            Cita.parseCitas(response.getJSONObject("response").getJSONArray("pasadas"), citasCompletadas);
        } catch (Exception ex) { }

        cargarCitas();
    }

    public void cargarCitas() {
        // Chosen from the tab position: 0 gives citasProximas, 1 gives citasCanceladas, and
        // anything else, including -1 when no tab is selected, gives citasCompletadas.
        ArrayList<Cita> citasSeleccionadas = tabLayout.getSelectedTabPosition() == 0 ? citasProximas :
                tabLayout.getSelectedTabPosition() == 1 ? citasCanceladas : citasCompletadas;
        // Each call builds a new adapter that wraps the chosen list itself, not a copy.
        adapter = new CitasAdapter(getContext(), citasSeleccionadas);
        recyclerView.setAdapter(adapter);

        // The empty-state text is shown only when the selected tab has no appointments.
        if (adapter.getItemCount() == 0) {
            mensaje.setVisibility(View.VISIBLE);
        } else {
            mensaje.setVisibility(View.GONE);
        }
    }

    /* Override CitatRequester */
    @Override
    public void onSuccessRequest(JSONObject response, int request_code) {
        // Logs a carga_citas event with the stored user's name and email before parsing;
        // request_code is ignored.
        Answers.getInstance().logCustom(new CustomEvent("carga_citas")
                .putCustomAttribute("nombre",   UserSharePreferences.getUser(getContext()).getNombre())
                .putCustomAttribute("correo",   UserSharePreferences.getUser(getContext()).getEmail()));
        parseCitas(response);
    }

    @Override
    public void onFailureRequest(JSONObject response, int request_code) {
        try {
            // A missing "message" key or any other exception is swallowed, so such a failure shows
            // nothing.
            Toast.makeText(getContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {}
    }


    // Override Tab Selected Listener
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Redraws from the lists already parsed; no new request is made.
        cargarCitas();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


    @Override
    public void onClicRefreshButton() {
        loadCitas();
    }

    /**
     * Does nothing on this screen, which has no giro filter.
     */
    @Override
    public void onClicSelectGiro() {

    }
}
