/*
 * Checks HomeActivity's shell under Robolectric. The bottom bar swaps the MisCitas, Empresas and
 * MiPerfil fragments, and the toolbar menu follows the tab. The device token is posted only once
 * READ_PHONE_STATE is granted, and the profile tab shows the stored user and logs out.
 */
package com.pelritix.citat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.pelritix.citat.Dialogs.GirosDialog;
import com.pelritix.citat.Home.Fragmentos.EmpresasFragment;
import com.pelritix.citat.Home.Fragmentos.MiPerfilFragment;
import com.pelritix.citat.Home.Fragmentos.MisCitasFragment;
import com.pelritix.citat.Home.HomeActivity;
import com.pelritix.citat.Login.LoginActivity;
import com.pelritix.citat.Modelos.Usuario;
import com.pelritix.citat.Utils.UserSharePreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends CitatTest {

    /**
     * Selects a bottom-bar item and idles the looper once so the fragment transaction commits,
     * then returns whatever sits in contenedor.
     */
    private static Fragment shown(HomeActivity home, int tab) {
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(tab);
        waitFor(() -> true);
        return home.getSupportFragmentManager().findFragmentById(R.id.contenedor);
    }

    @Test
    public void bottomBarSwapsTheTabsAndTheToolbarReachesTheTabsFragment() throws Exception {
        loggedIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Menu tabs = ((BottomNavigationView) home.findViewById(R.id.navigation)).getMenu();
        assertEquals("Mis Citas Empresas Mi Perfil", tabs.getItem(0).getTitle() + " " + tabs.getItem(1).getTitle() + " " + tabs.getItem(2).getTitle());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.contenedor) instanceof MisCitasFragment);
        // On Mis Citas, the menu shows refresh but hides giro.
        Menu menu = optionsMenu(home);
        assertTrue(menu.findItem(R.id.refresh).isVisible());
        assertFalse(menu.findItem(R.id.giro).isVisible());

        assertTrue(shown(home, R.id.empresas) instanceof EmpresasFragment);
        menu = optionsMenu(home);
        assertTrue(menu.findItem(R.id.refresh).isVisible() && menu.findItem(R.id.giro).isVisible());
        // The giro item adds a second GirosDialog beside the one opened on entering the tab.
        home.onOptionsItemSelected(menu.findItem(R.id.giro));
        waitFor(() -> home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof GirosDialog).count() == 2);

        assertTrue(shown(home, R.id.mi_perfil) instanceof MiPerfilFragment);
        menu = optionsMenu(home);
        // Mi Perfil hides both menu items.
        assertFalse(menu.findItem(R.id.refresh).isVisible() || menu.findItem(R.id.giro).isVisible());
        assertEquals("Mi Perfil", home.getTitle());
    }

    @Test
    public void homeSendsTheDeviceTokenOnlyWithThePhonePermission() throws Exception {
        Usuario usuario = loggedIn();
        // Counted first, because the shared server may already hold tokens from earlier tests.
        int before = server.pushTokens.size();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A set adapter shows that home finished loading, yet without the permission no token was
        // posted.
        waitFor(() -> ((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter() != null);
        assertEquals(before, server.pushTokens.size());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The IMEI set here is what the app must send as token_device.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setImei("356938035643809");
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> server.pushTokens.size() > before);
        // The first new entry carries the user id, the IMEI and the FCM instance token.
        JsonObject sent = server.pushTokens.get(before);
        assertEquals(usuario.getId(), sent.get("id_usuario").getAsInt());
        assertEquals("356938035643809", sent.get("token_device").getAsString());
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), sent.get("token_fcm").getAsString());
    }

    @Test
    public void miPerfilShowsTheStoredUserAndLogsOut() throws Exception {
        Usuario usuario = loggedIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shown(home, R.id.mi_perfil);
        // The name joins nombre and both apellidos from loggedIn with spaces.
        assertEquals("Ana Lopez Ruiz", ((TextView) home.findViewById(R.id.nombre)).getText().toString());
        assertEquals("5551234567", ((TextView) home.findViewById(R.id.telefono)).getText().toString());
        assertEquals(usuario.getEmail(), ((TextView) home.findViewById(R.id.correo)).getText().toString());

        // Logging out finishes home, clears the stored user and opens LoginActivity showing its
        // email field.
        click(home.findViewById(R.id.cerrar_sesion));
        assertTrue(home.isFinishing());
        assertNull(UserSharePreferences.getUser(home));
        LoginActivity login = next(home, LoginActivity.class);
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.email).isShown());
    }
}
