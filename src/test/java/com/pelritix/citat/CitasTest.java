/*
 * Drives the citas screens under Robolectric against the stub server. Each test books citas
 * straight on the server, opens HomeActivity and idles the main looper until the list fills, then
 * checks the tabs, the detail screen and cancelling. Other tests cover the session: an expired
 * access token refreshed and its request resent, two loads at once with a bad token, a refused
 * refresh ending in logout, and a connection failure reported in a toast.
 */
package com.pelritix.citat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelritix.citat.DetalleCita.DetalleCitaActivity;
import com.pelritix.citat.Home.HomeActivity;
import com.pelritix.citat.Login.LoginActivity;
import com.pelritix.citat.Modelos.Usuario;
import com.pelritix.citat.Utils.UserSharePreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

public class CitasTest extends CitatTest {

    private static RecyclerView list(HomeActivity home) {
        return home.findViewById(R.id.recyclerView);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * waitFor with a condition already true idles the main looper once, so the tab listener runs
     * before the caller reads the list.
     */
    private static void tab(HomeActivity home, int position) {
        ((TabLayout) home.findViewById(R.id.tabBar)).getTabAt(position).select();
        waitFor(() -> true);
    }

    @Test
    public void misCitasListsEachTabAndRefreshes() throws Exception {
        Usuario usuario = loggedIn();
        book(usuario, 1, 1, 1, 7);
        book(usuario, 3, 4, 6, 3);
        // Index 1 of programadas is the empresa 3 cita. After the DELETE, tab 1 shows Barberia El
        // Bigote as Cancelada and the first tab keeps only the Dental Sonrisa one.
        String cancelada = server.handle("GET", "/rest/citas", null, usuario.getToken(), null, "")
                .getAsJsonObject("response").getAsJsonArray("programadas").get(1).getAsJsonObject().get("id").getAsString();
        server.handle("DELETE", "/rest/citas/" + cancelada, null, usuario.getToken(), null, "");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Only the empresa 1 cita, seven days out with horario 1, is left on the first tab.
        waitFor(() -> list(home).getChildCount() == 1);
        View item = list(home).getChildAt(0);
        assertEquals("Dental Sonrisa", text(item, R.id.titulo));
        assertEquals("Limpieza dental", text(item, R.id.texto));
        assertEquals("Agendada", text(item, R.id.status));
        assertEquals("Av. Juarez 120, Centro", text(item, R.id.direccion));
        // The expected text is built in Spanish: the weekday with its first letter capitalized, a
        // comma, the day of month padded to two digits (5 becomes 05), " de ", the month name and
        // " | 09:00". startsWith allows anything the item adds after that.
        LocalDate fecha = LocalDate.now().plusDays(7);
        Locale es = new Locale("es", "ES");
        String dia = fecha.getDayOfWeek().getDisplayName(TextStyle.FULL, es);
        assertTrue(text(item, R.id.fecha), text(item, R.id.fecha).startsWith(dia.substring(0, 1).toUpperCase() + dia.substring(1) + ", "
                + String.format("%02d", fecha.getDayOfMonth()) + " de " + fecha.getMonth().getDisplayName(TextStyle.FULL, es) + " | 09:00"));

        tab(home, 1);
        assertEquals("Barberia El Bigote", text(list(home).getChildAt(0), R.id.titulo));
        assertEquals("Cancelada", text(list(home).getChildAt(0), R.id.status));
        tab(home, 2);
        // An empty tab shows the mensaje view instead of rows.
        assertEquals(0, list(home).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.mensaje).getVisibility());

        // This booking happens after the screen loaded, so the refresh menu item must reload from
        // the server for it to appear. Once rows return, mensaje hides.
        book(usuario, 2, 3, 4, 1);
        home.onOptionsItemSelected(optionsMenu(home).findItem(R.id.refresh));
        waitFor(() -> list(home).getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, home.findViewById(R.id.mensaje).getVisibility());
    }

    @Test
    public void detalleCitaShowsTheCitaAndCancelsIt() throws Exception {
        Usuario usuario = loggedIn();
        // The book helper stores descripcion Revision and precio 450.0. The detail checks below
        // expect Revision and a price text starting with "$ 450".
        book(usuario, 1, 2, 3, 2);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        waitFor(() -> list(home).getChildCount() == 1);
        click(list(home).getChildAt(0));

        DetalleCitaActivity detalle = next(home, DetalleCitaActivity.class);
        assertEquals("Sonrisa Dental S.A. de C.V.", ((TextView) detalle.findViewById(R.id.nombre_titulo)).getText().toString());
        assertEquals("Dental Sonrisa", ((TextView) detalle.findViewById(R.id.nombre_comercial)).getText().toString());
        assertEquals("Blanqueamiento", ((TextView) detalle.findViewById(R.id.servicio)).getText().toString());
        assertEquals("Revision", ((TextView) detalle.findViewById(R.id.descripcion)).getText().toString());
        assertEquals("Av. Juarez 120, Centro", ((TextView) detalle.findViewById(R.id.direccion)).getText().toString());
        // Only the date's separator is checked, since the date is two days from whenever the test
        // runs.
        assertTrue(((TextView) detalle.findViewById(R.id.fecha)).getText().toString().contains(" de "));
        assertTrue(((TextView) detalle.findViewById(R.id.hora)).getText().toString().startsWith("04:00"));
        assertTrue(((TextView) detalle.findViewById(R.id.precio)).getText().toString().startsWith("$ 450"));

        // Cancelling finishes the detail screen and shows a toast.
        click(withText(detalle, "Cancelar cita"));
        waitFor(detalle::isFinishing);
        assertEquals("Cita cancelada", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming home makes it reload. That empties the first tab and moves the cita
        // to the cancelled tab.
        controller.pause().resume();
        waitFor(() -> list(home).getAdapter().getItemCount() == 0);
        tab(home, 1);
        assertEquals("Blanqueamiento", text(list(home).getChildAt(0), R.id.texto));
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheRequestResent() throws Exception {
        Usuario usuario = loggedIn();
        book(usuario, 1, 1, 2, 5);
        // The property is set only around this one refresh call. Its answer holds the new access
        // token and refresh token joined by &&&&.
        System.setProperty("stub.token.seconds", "1");
        String[] tokens = server.handle("POST", "/refreshToken", null, null, usuario.getRefreshToken(), "").get("response").getAsString().split("&&&&");
        System.clearProperty("stub.token.seconds");
        usuario.setToken(tokens[0]);
        usuario.setRefreshToken(tokens[1]);
        UserSharePreferences.saveUser(usuario, RuntimeEnvironment.getApplication());
        // Sleeping 1100 ms outlasts the one second set above, so the saved access token is past
        // due when home first loads.
        Thread.sleep(1100);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> list(home).getChildCount() == 1);
        // Both stored tokens differ from the ones saved above. This shows the app refreshed the
        // pair and saved it before resending the list request, which then filled.
        Usuario stored = UserSharePreferences.getUser(home);
        assertNotEquals(usuario.getToken(), stored.getToken());
        assertNotEquals(usuario.getRefreshToken(), stored.getRefreshToken());
    }

    @Test
    public void twoLoadsAtOnceWithAnExpiredTokenShareOneRefreshAndLeaveNoLoader() throws Exception {
        Usuario usuario = loggedIn();
        book(usuario, 1, 1, 2, 6);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits for the first load and its loader dialog to finish, so the bad token set below
        // only affects the two refreshes.
        waitFor(() -> list(home).getChildCount() == 1 && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // A value the server never issued, so both refreshes below start from a rejected token.
        usuario.setToken("caducado");
        UserSharePreferences.saveUser(usuario, home);
        home.onOptionsItemSelected(optionsMenu(home).findItem(R.id.refresh));
        home.onOptionsItemSelected(optionsMenu(home).findItem(R.id.refresh));
        // Done once the stored token is replaced and no dialog is still showing. No started
        // activity means neither request sent the user to login.
        waitFor(() -> UserSharePreferences.getUser(home) != null && !UserSharePreferences.getUser(home).getToken().equals("caducado")
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aRefusedRefreshEndsTheSession() throws Exception {
        Usuario usuario = loggedIn();
        // Both tokens are unknown, so the refresh itself is refused. The stored user is cleared, a
        // toast asks for a new login and LoginActivity starts.
        usuario.setToken("caducado");
        usuario.setRefreshToken("desconocido");
        UserSharePreferences.saveUser(usuario, RuntimeEnvironment.getApplication());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> UserSharePreferences.getUser(home) == null);
        assertEquals("Sesion invalida, vuelva a iniciar sesion por favor.", ShadowToast.getTextOfLatestToast());
        next(home, LoginActivity.class);
    }

    @Test
    public void aRequestWithNoAnswerShowsAToast() throws Exception {
        loggedIn();
        // With this permission, home posts the push token. Here it goes to port 1 on loopback,
        // where nothing listens, so the request fails and its error reaches a toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        System.setProperty("citat.push.url", "http://127.0.0.1:1/tokensfcm-manager/tokens");
        try {
            Robolectric.buildActivity(HomeActivity.class).setup();
            waitFor(() -> ShadowToast.getLatestToast() != null);
        } finally {
            // The server and the system properties are shared by every test in the JVM, so the
            // push URL is restored even if the wait times out.
            System.setProperty("citat.push.url", System.getProperty("citat.url") + "tokensfcm-manager/tokens");
        }
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("ConnectException"));
    }
}
