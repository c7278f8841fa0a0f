/*
 * Exercises LoginActivity under Robolectric. Each test builds the screen, types into its email and
 * password fields, and calls the click handler directly with a null view. It then checks the
 * stored user, the latest toast, whether the screen is finishing and which activity follows.
 * Outcomes that depend on the server's reply are polled with waitFor, while the app's own field
 * check is read at once.
 */
package com.pelritix.citat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.pelritix.citat.Home.HomeActivity;
import com.pelritix.citat.Login.LoginActivity;
import com.pelritix.citat.Registro.RegistroActivity;
import com.pelritix.citat.Utils.UserSharePreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends CitatTest {

    /**
     * setup() runs create, start and resume, so any redirect for a stored user has already
     * happened when this returns.
     */
    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void submit(LoginActivity activity, String email, String contrasena) {
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.contrasena)).setText(contrasena);
        activity.goIniciar(null);
    }

    @Test
    public void launcherIntentOpensTheLoginForm() {
        // Resolving the launcher as the system would checks the manifest's intent filter, not just
        // the activity class.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.pelritix.citat");
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        assertEquals(LoginActivity.class.getName(), launcher.activityInfo.name);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, main).setup().get();
        assertTrue(activity.findViewById(R.id.email).isShown());
        assertTrue(activity.findViewById(R.id.contrasena).isShown());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void goodLoginStoresTheUserAndOpensHome() throws Exception {
        String email = loggedIn().getEmail();
        // loggedIn() leaves a stored user, which makes the login screen finish by itself (as
        // storedUserSkipsTheForm shows), so it is removed first; 'secreta' has to be that
        // account's password for the login to succeed.
        UserSharePreferences.deleteUser(RuntimeEnvironment.getApplication());
        LoginActivity activity = open();
        submit(activity, email, "secreta");
        // The server's reply arrives asynchronously, and the screen finishing is the sign that it
        // was handled.
        waitFor(activity::isFinishing);
        assertEquals(email, UserSharePreferences.getUser(activity).getEmail());
        assertNotNull(UserSharePreferences.getUser(activity).getToken());
        next(activity, HomeActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        String email = loggedIn().getEmail();
        UserSharePreferences.deleteUser(RuntimeEnvironment.getApplication());
        LoginActivity activity = open();
        submit(activity, email, "otra");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // This is the message CitatStubServer's login refusal carries, passed through to the toast
        // unchanged.
        assertEquals("Correo o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        assertNull(UserSharePreferences.getUser(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyFieldShowsTheAppsToastAndSendsNothing() {
        LoginActivity activity = open();
        submit(activity, "ana@citat.mx", "");
        assertEquals("Ingresa todos los campos, por favor", ShadowToast.getTextOfLatestToast());
        // The absence of any dialog is how the test tells that the empty password stopped the
        // request before it was sent.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void storedUserSkipsTheForm() throws Exception {
        loggedIn();
        LoginActivity activity = open();
        assertTrue(activity.isFinishing());
        next(activity, HomeActivity.class);
    }

    @Test
    public void registroButtonOpensRegistro() {
        LoginActivity activity = open();
        activity.goRegistro(null);
        next(activity, RegistroActivity.class);
    }
}
