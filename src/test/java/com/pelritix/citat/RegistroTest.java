/*
 * Fills every field of RegistroActivity, presses its register handler and checks three outcomes. A
 * new account closes the screen, a known email is refused with the server's message, and an empty
 * field or passwords that differ are stopped by the app's own checks.
 */
package com.pelritix.citat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.pelritix.citat.Registro.RegistroActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegistroTest extends CitatTest {

    private RegistroActivity fill(String email, String contrasena, String confirma) {
        RegistroActivity activity = Robolectric.buildActivity(RegistroActivity.class).setup().get();
        int[] ids = {R.id.nombre, R.id.apellido_paterno, R.id.apellido_materno, R.id.celular, R.id.email, R.id.contrasena, R.id.confirma_contrasena};
        String[] values = {"Luis", "Perez", "Gomez", "5559876543", email, contrasena, confirma};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(values[i]);
        }
        activity.registrarme(null);
        return activity;
    }

    @Test
    public void newAccountIsCreatedAndTheScreenCloses() throws Exception {
        RegistroActivity activity = fill("luis@citat.mx", "clave", "clave");
        waitFor(activity::isFinishing);
        assertEquals("Cuenta creada, ya puedes iniciar sesion", ShadowToast.getTextOfLatestToast());
        // Calls the server directly, where handle throws Refused unless an account with this email
        // and password was stored. The test therefore fails unless registration reached the server
        // with these values; Gson's lenient parser accepts the single-quoted body.
        server.handle("POST", "/login", null, null, null, "{userName:'luis@citat.mx', pass:'clave'}");
    }

    @Test
    public void anEmailAlreadyRegisteredIsRefusedWithTheServersMessage() throws Exception {
        String email = loggedIn().getEmail();
        RegistroActivity activity = fill(email, "clave", "clave");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // This is the stub server's 409 message for an email already among its accounts, shown
        // unchanged.
        assertEquals("El correo " + email + " ya esta registrado", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyFieldsAndPasswordsThatDifferStayOnTheForm() {
        RegistroActivity activity = fill("", "clave", "clave");
        assertEquals("Llena todos los campos e intentalo nuevamente", ShadowToast.getTextOfLatestToast());
        // The passwords differ only in case, so the check is case-sensitive. This call builds its
        // own activity, and the final isFinishing assertion looks at the first one.
        fill("otro@citat.mx", "clave", "Clave");
        assertEquals("Las contraseñas no coinciden, intentalo nuevamente", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }
}
