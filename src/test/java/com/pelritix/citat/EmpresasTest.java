/*
 * Checks the Empresas tab and the booking screen under Robolectric. Picking a giro in the dialog
 * lists that giro's empresas, and refreshing or picking again reloads them. A pick on a dialog
 * restored after recreation only closes it. A date, servicio and horario chosen in
 * DetalleEmpresaActivity book a cita that then shows on home.
 */
package com.pelritix.citat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.pelritix.citat.DetalleEmpresa.DetalleEmpresaActivity;
import com.pelritix.citat.Dialogs.GirosDialog;
import com.pelritix.citat.Home.HomeActivity;
import com.pelritix.citat.Modelos.Empresa;
import com.pelritix.citat.Modelos.Usuario;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;

public class EmpresasTest extends CitatTest {

    /** Waits for the giros that the dialog lists and taps the one with that name. */
    private static void pickGiro(String nombre) {
        // The seed has three giros, so three rows mean the dialog's list has loaded. The loop
        // clicks every row whose name matches, and none if no name does.
        waitFor(() -> ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView)).getChildCount() == 3);
        RecyclerView giros = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        for (int i = 0; i < giros.getChildCount(); i++) {
            if (((TextView) giros.getChildAt(i).findViewById(R.id.nombre)).getText().toString().equals(nombre)) {
                click(giros.getChildAt(i));
            }
        }
    }

    @Test
    public void empresasAreListedByTheGiroPicked() throws Exception {
        loggedIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.empresas);
        pickGiro("Salud");
        // After the pick, the dialog tagged girosdialog is gone and the title names the giro.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("girosdialog"));
        assertEquals("Empr. de Salud", home.getTitle());
        RecyclerView empresas = home.findViewById(R.id.recyclerView);
        waitFor(() -> empresas.getChildCount() == 2);
        assertEquals("Fisio Activa", ((TextView) empresas.getChildAt(1).findViewById(R.id.nombre)).getText().toString());

        // The same two rows come back, so the refresh is detected by a new adapter instance.
        RecyclerView.Adapter<?> before = empresas.getAdapter();
        home.onOptionsItemSelected(optionsMenu(home).findItem(R.id.refresh));
        waitFor(() -> empresas.getAdapter() != before && empresas.getChildCount() == 2);

        home.onOptionsItemSelected(optionsMenu(home).findItem(R.id.giro));
        pickGiro("Mascotas");
        // A giro with no empresas leaves zero items and shows mensaje; Belleza below hides it
        // again.
        waitFor(() -> empresas.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.mensaje).getVisibility());

        home.onOptionsItemSelected(optionsMenu(home).findItem(R.id.giro));
        pickGiro("Belleza");
        waitFor(() -> empresas.getChildCount() == 1);
        assertEquals(View.GONE, home.findViewById(R.id.mensaje).getVisibility());
        click(empresas.getChildAt(0));
        // The detail screen shows the fiscal name in its nombre view.
        assertEquals("Bigote Estilistas S.A.", next(home, DetalleEmpresaActivity.class).<TextView>findViewById(R.id.nombre).getText().toString());
    }

    @Test
    public void aGiroPickedAfterTheScreenIsRecreatedOnlyClosesThePicker() throws Exception {
        loggedIn();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.empresas);
        // The dialog must be added before recreating, so that the fragment manager restores it.
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("girosdialog") != null);
        controller.recreate();
        GirosDialog restored = null;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            // The test takes the GirosDialog whose delegate is null as the restored copy. Tapping
            // a giro there must only dismiss it.
            if (fragment instanceof GirosDialog && ((GirosDialog) fragment).delegate == null) {
                restored = (GirosDialog) fragment;
            }
        }
        RecyclerView giros = restored.getDialog().findViewById(R.id.recyclerView);
        waitFor(() -> giros.getChildCount() == 3);
        click(giros.getChildAt(0));
        assertFalse(restored.isAdded());
    }

    @Test
    public void aCitaIsBookedForTheDatePicked() throws Exception {
        Usuario usuario = loggedIn();
        // The first Belleza empresa comes straight from the server. It is handed to the screen as
        // Gson JSON under the empresa extra.
        JsonElement belleza = server.handle("GET", "/rest/giros/Belleza", null, usuario.getToken(), null, "")
                .getAsJsonObject("response").get("empresasGiro");
        ArrayList<Empresa> empresas = new ArrayList<>();
        Empresa.parseEmpresas(new JSONArray(belleza.toString()), empresas);
        Intent intent = new Intent().putExtra("empresa", new Gson().toJson(empresas.get(0)));
        DetalleEmpresaActivity detalle = Robolectric.buildActivity(DetalleEmpresaActivity.class, intent).setup().get();
        // On start, the screen shows its date dialog, tagged fecha, and keeps reservar disabled
        // until a date is accepted.
        assertTrue(((DialogFragment) detalle.getSupportFragmentManager().findFragmentByTag("fecha")).getDialog().isShowing());
        assertFalse(detalle.findViewById(R.id.button_reservar).isEnabled());

        // Accepting without changes takes today's date, which then appears on button_fecha.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.aceptar));
        RecyclerView horarios = detalle.findViewById(R.id.recyclerViewHorarios);
        waitFor(() -> horarios.getChildCount() == 2);
        String hoy = LocalDate.now().toString();
        assertEquals(hoy, ((TextView) detalle.findViewById(R.id.button_fecha)).getText().toString());
        assertTrue(detalle.findViewById(R.id.button_reservar).isEnabled());

        // Reserving with nothing picked only shows a toast. Resetting the toasts lets the later
        // check see the booking's toast.
        click(detalle.findViewById(R.id.button_reservar));
        assertEquals("Para agendar una cita, selecciona un servicio y un horario", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Picks the second servicio and the second horario; home shows that servicio as Arreglo de
        // barba after booking.
        click(((RecyclerView) detalle.findViewById(R.id.recyclerViewServicios)).getChildAt(1));
        click(horarios.getChildAt(1));
        click(detalle.findViewById(R.id.button_reservar));
        waitFor(detalle::isFinishing);
        assertEquals("Cita agendada para el " + hoy, ShadowToast.getTextOfLatestToast());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView proximas = home.findViewById(R.id.recyclerView);
        waitFor(() -> proximas.getChildCount() == 1);
        assertEquals("Arreglo de barba", ((TextView) proximas.getChildAt(0).findViewById(R.id.texto)).getText().toString());
        // The server now gives one horario for empresa 3 today, down from the two rows shown
        // before booking.
        assertEquals(1, server.handle("GET", "/rest/cita/empresas/3", "fecha=" + hoy, usuario.getToken(), null, "")
                .getAsJsonObject("response").getAsJsonArray("horarios").size());
    }
}
