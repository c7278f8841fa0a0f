package com.pelritix.citat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.pelritix.citat.Modelos.Usuario;
import com.pelritix.citat.Utils.UserSharePreferences;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubserver.CitatStubServer;

/**
 * Runs the app under Robolectric against one stub server per test JVM, started here and pointed
 * at through the app's own settings. Doing the host's part, it starts Picasso's provider.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CitatTest {

    protected static CitatStubServer server;
    private static int accounts;

    @Before
    public void startHost() throws Exception {
        if (server == null) {
            server = new CitatStubServer("stubs/stubserver/seed.json");
            String base = server.start(0);
            System.setProperty("citat.url", base);
            System.setProperty("citat.push.url", base + "tokensfcm-manager/tokens");
        }
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Idles the main looper, where Volley answers, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** A new account on the server, logged in, and the user that login answered stored. */
    protected static Usuario loggedIn() throws Exception {
        String email = "user" + (++accounts) + "@citat.mx";
        server.handle("POST", "/newAccount", null, null, null, "{nombre:'Ana', apellido_Paterno:'Lopez', apellido_Materno:'Ruiz',"
                + " celular:'5551234567', email:'" + email + "', pass:'secreta'}");
        JsonObject answer = server.handle("POST", "/login", null, null, null, "{userName:'" + email + "', pass:'secreta'}");
        Usuario usuario = Usuario.parseUsuario(new JSONObject(answer.toString()).getJSONObject("response"));
        UserSharePreferences.saveUser(usuario, RuntimeEnvironment.getApplication());
        return usuario;
    }

    /** The activity that the given one started, brought up the way the host would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view on screen that shows this text, such as a button wired by android:onClick. */
    protected static View withText(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.get(0);
    }

    /** Books a cita on the server for the user, dated days from today. */
    protected static void book(Usuario usuario, int empresa, int servicio, int horario, int days) throws Exception {
        server.handle("POST", "/rest/cita/citaAdd", null, usuario.getToken(), null, "{fechaCita:'" + LocalDate.now().plusDays(days)
                + "', servicioId:" + servicio + ", descripcion:'Revision', status:'Agendada', precio:450.0, empresaId:" + empresa + ", horarioId:" + horario + "}");
    }

    /** The toolbar's menu as HomeActivity builds it for its current tab. */
    protected static Menu optionsMenu(Activity activity) {
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }
}
