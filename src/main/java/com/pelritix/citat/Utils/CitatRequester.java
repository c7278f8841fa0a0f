/*
 * Builds the JSON calls to the appointment backend (login, sign-up, listings, booking, cancelling,
 * token refresh, push-token registration), queues them with Volley and hands each result to the
 * delegate together with the tag the caller chose. sendRequest prefixes the path with URL, while
 * sendRequestCustom takes a full URL and makes the progress dialog optional. When a call fails
 * with a "JWT Token is incorrect" message it is parked in pendingRequests, a single refresh is
 * sent under tag 500, and on its success the stored tokens are replaced and the parked calls
 * resent with the new Authorization value. A refresh the server refuses ends the session through
 * invalidateUser.
 */
package com.pelritix.citat.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.pelritix.citat.Login.LoginActivity;
import com.pelritix.citat.Modelos.Cita;
import com.pelritix.citat.Modelos.Empresa;
import com.pelritix.citat.Modelos.Giro;
import com.pelritix.citat.Modelos.Horario;
import com.pelritix.citat.Modelos.Servicio;
import com.pelritix.citat.Modelos.Usuario;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CitatRequester {

    private static final boolean LOG_ENABLE = false;
    /**
     * Can be overridden with the citat.url system property; each path below is appended to it as
     * is, so the value has to end with a slash.
     */
    private static final String URL = System.getProperty("citat.url", "https://mobile.service.example/");
    /**
     * Receives successes and failures that carry a JSON body, except token failures and anything
     * about the refresh call itself.
     */
    private CitatRequesterDelegate delegate;
    /**
     * The requests that failed with an expired JWT, kept so each can be resent after the one
     * refresh that the first of them started.
     */
    private ArrayList<CitatRequest> pendingRequests = new ArrayList<>();
    /**
     * One dialog shared by all requests in flight: each showDialog replaces it and any response
     * hides it.
     */
    private ProgressDialog dialog;
    /**
     * Used for the dialog, the toasts, the stored user and starting LoginActivity.
     */
    private Context context;

    public CitatRequester(CitatRequesterDelegate delegate, Context context){
        this.delegate = delegate;
        this.context = context;
    }

    /**
     * code is the caller's tag, echoed back in the delegate callbacks; since 500 marks the refresh
     * call, callers must not use it. No Authorization header is sent because there is no token
     * yet, and a JSONException from put means nothing is sent.
     */
    public void login(String usuario, String contrasena, int code){
        try
        {
            Map<String, String> headers = new HashMap<>();
            JSONObject params = new JSONObject();
            params.put("userName", usuario);
            params.put("pass", contrasena);

            sendRequest(new CitatRequest(Request.Method.POST, "login", params, headers, code));
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Posts the sign-up form to "newAccount" without an Authorization header; the JSON keys differ
     * from the parameter names, e.g. "apellido_Paterno".
     */
    public void registro(String nombre, String apellido_paterno, String apellido_materno, String celular, String email, String contrasena, int code){
        try
        {
            Map<String, String> headers = new HashMap<>();
            JSONObject params = new JSONObject();
            params.put("nombre", nombre);
            params.put("apellido_Paterno", apellido_paterno);
            params.put("apellido_Materno", apellido_materno);
            params.put("celular", celular);
            params.put("email", email);
            params.put("pass", contrasena);

            sendRequest(new CitatRequest(Request.Method.POST, "newAccount", params, headers, code));
        }
        catch (Exception e)
        {
        }
    }

    public void getCitas(Usuario usuario, int code){
        try
        {
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", usuario.getToken());

            // The email is URL-encoded because it goes into the query string, where a character
            // such as '+' would otherwise be read as a space.
            sendRequest(new CitatRequest(Request.Method.GET, "rest/citas?account="+Uri.encode(usuario.getEmail()), null, headers, code));
        }
        catch (Exception e)
        {
        }
    }

    /**
     * The stored token is sent as the whole Authorization value, with no scheme prefix added here;
     * the same holds for the calls below.
     */
    public void getGiros(Usuario usuario, int code){
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", usuario.getToken());
        sendRequest(new CitatRequest(Request.Method.GET, "rest/giros", null, headers, code));
    }

    public void getEmpresas(Usuario usuario, Giro giro, int code){
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", usuario.getToken());
        // The category's name becomes the last path segment.
        sendRequest(new CitatRequest(Request.Method.GET, "rest/giros/"+giro.getNombre(), null, headers, code));
    }

    public void cancelarCita(Usuario usuario, Cita cita, int code){
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", usuario.getToken());
        // DELETE with no body; the appointment id picks the resource.
        sendRequest(new CitatRequest(Request.Method.DELETE, "rest/citas/"+cita.getId(), null, headers, code));
    }

    public void getHorarios(Usuario usuario, Empresa empresa, String fecha, int code){
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", usuario.getToken());
        // fecha goes into the query string in whatever format the caller passes.
        sendRequest(new CitatRequest(Request.Method.GET, "rest/cita/empresas/"+empresa.getId()+"?fecha="+fecha, null, headers, code));
    }

    public void agendarCita(Usuario usuario, Empresa empresa, Horario horario, Servicio servicio, String fecha, int code){
        try
        {
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", usuario.getToken());

            JSONObject params = new JSONObject();
            params.put("fechaCita", fecha);
            params.put("servicioId", servicio.getId());
            params.put("comentarios", "Solicito servicio de "+servicio.getNombre());
            params.put("descripcion", servicio.getDescripcion());
            params.put("status", "Agendada");
            // Wrapped in a Float so the price is sent as a JSON number.
            params.put("precio", Float.valueOf(servicio.getPrecioBase()));
            // comentarios and log are composed here from the service and user names.
            params.put("log", "Se mando solictar el servicio de "+servicio.getNombre()+" por "+usuario.getNombre());
            params.put("empresaId", empresa.getId());
            params.put("horarioId", horario.getId());

            sendRequest(new CitatRequest(Request.Method.POST, "rest/cita/citaAdd", params, headers, code));
        }
        catch (Exception e)
        {
        }
    }

    /**
     * The refresh token goes in an "rtoken" header with no body. Tag 500 is what both response
     * handlers test to recognise this call, so the delegate never receives it.
     */
    public void refreshToken(Usuario usuario){
        Map<String, String> headers = new HashMap<>();
        headers.put("rtoken", usuario.getRefreshToken());
        sendRequest(new CitatRequest(Request.Method.POST, "refreshToken", null, headers, 500));
    }

    /**
     * Unlike the other calls this one carries no headers and goes to its own address
     * (citat.push.url or its default) through sendRequestCustom with no dialog.
     */
    public void sendTokenFCM(Usuario usuario, String device_token, String token_fcm, int code){
        try{

            Map<String, String> headers = new HashMap<>();
            JSONObject params = new JSONObject();
            params.put("id_usuario", usuario.getId());
            params.put("token_device", device_token);
            params.put("token_fcm", token_fcm);

            sendRequestCustom(new CitatRequest(Request.Method.POST, System.getProperty("citat.push.url", "https://push.service.example/tokensfcm-manager/tokens"), params, headers, code), false);
        } catch (Exception e){

        }
    }

    /**
     * Shows the dialog, sends the request to URL plus its path, and routes the reply: a reply
     * under tag 500 is handled here, every other success goes to the delegate.
     */
    public void sendRequest(final CitatRequest request){
        showDialog();
        System.out.println(request.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(request.getWebMethod(),
                URL+request.getMethodApi(),
                request.getParameters(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideDialog();

                        // Example: three calls fail with an expired token; the first makes the
                        // list size 1 and starts the refresh, the other two only wait; when the
                        // refresh answers, refreshTokens stores the new pair and all three are
                        // sent again with the new token.
                        if(request.getCode() == 500){
                            refreshTokens(response);

                            Usuario usuario = UserSharePreferences.getUser(context);
                            // pendingRequests are added in the error path, the first just before
                            // refreshToken is called. None is resent when refreshTokens ended the
                            // session.
                            for(int i = 0; usuario != null && i < pendingRequests.size(); i++){
                                Map<String, String> headers = pendingRequests.get(i).getHeaders();

                                if(headers.containsKey("Authorization")){
                                    headers.put("Authorization", usuario.getToken());
                                }

                                sendRequest(pendingRequests.get(i));
                            }
                            // Cleared after the loop: the resent calls answer later, so any that
                            // fail again start a new list and a new refresh.
                            pendingRequests.clear();
                            return;
                        }

                        delegate.onSuccessRequest(response, request.getCode());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                // A failed refresh drops the requests waiting for it.
                if(request.getCode() == 500){
                    pendingRequests.clear();
                }
                try {
                    // networkResponse is null when no response was received (e.g. no connection)
                    if(error.networkResponse != null && error.networkResponse.data != null){
                        // The body is decoded as UTF-8 and has to parse as JSON; otherwise the
                        // outer catch falls through to the toast at the end.
                        String json = new String(error.networkResponse.data, "UTF-8");
                        JSONObject jsonError = new JSONObject(json);
                        try {
                            // The error body must be JSON with a "message". If "message" is
                            // missing, getString throws, and the code falls through to the checks
                            // below. A refused refresh is never refreshed again.
                            if(request.getCode() != 500 && jsonError.getString("message").contains("JWT Token is incorrect")){
                                pendingRequests.add(request);
                                if(pendingRequests.size() == 1){
                                    refreshToken(UserSharePreferences.getUser(context));
                                }
                                return;
                            }
                        } catch (Exception e){

                        }

                        // A refresh refused with a readable body ends the session; a refresh that
                        // failed with no body only shows the toast below.
                        if(request.getCode() == 500){
                            invalidateUser();
                            return;
                        }

                        // Any other error body goes to the delegate with the caller's tag.
                        delegate.onFailureRequest(jsonError, request.getCode());
                        return;
                    }
                } catch (Exception e){

                }

                // Reached when no response arrived or the body was not JSON; the toast shows
                // Volley's own message.
                Toast.makeText(context, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are taken from the CitatRequest each time Volley builds the call instead
                // of being fixed when this object is made.
                return request.getHeaders();
            }
        };

        // 60-second timeout and one retry; the backoff multiplier of 1.0 gives the retry the same
        // timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Follows the same flow as sendRequest, but getMethodApi has to be a full URL already, and
     * loader decides whether the shared dialog is shown and hidden.
     */
    public void sendRequestCustom(final CitatRequest request, final boolean loader){
        if(loader){
            showDialog();
        }
        System.out.println(request.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(request.getWebMethod(),
                request.getMethodApi(),
                request.getParameters(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(loader){
                            hideDialog();
                        }

                        if(request.getCode() == 500){
                            refreshTokens(response);

                            Usuario usuario = UserSharePreferences.getUser(context);
                            for(int i = 0; usuario != null && i < pendingRequests.size(); i++){
                                Map<String, String> headers = pendingRequests.get(i).getHeaders();

                                if(headers.containsKey("Authorization")){
                                    headers.put("Authorization", usuario.getToken());
                                }

                                sendRequest(pendingRequests.get(i));
                            }
                            pendingRequests.clear();
                            return;
                        }

                        delegate.onSuccessRequest(response, request.getCode());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(loader){
                    hideDialog();
                }
                if(request.getCode() == 500){
                    pendingRequests.clear();
                }
                try {
                    // networkResponse is null when no response was received (e.g. no connection)
                    if(error.networkResponse != null && error.networkResponse.data != null){
                        String json = new String(error.networkResponse.data, "UTF-8");
                        JSONObject jsonError = new JSONObject(json);
                        try {
                            // The same token check as in sendRequest: a matching failure is parked
                            // and answered later by the refresh.
                            if(request.getCode() != 500 && jsonError.getString("message").contains("JWT Token is incorrect")){
                                pendingRequests.add(request);
                                if(pendingRequests.size() == 1){
                                    refreshToken(UserSharePreferences.getUser(context));
                                }
                                return;
                            }
                        } catch (Exception e){

                        }

                        if(request.getCode() == 500){
                            invalidateUser();
                            return;
                        }

                        delegate.onFailureRequest(jsonError, request.getCode());
                        return;
                    }
                } catch (Exception e){

                }

                Toast.makeText(context, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return request.getHeaders();
            }
        };

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    public void showDialog(){
        try {
            // A new, non-cancelable dialog on each call, replacing the one before. Failures to show
            // it are swallowed.
            hideDialog();
            dialog = new ProgressDialog(context);
            dialog.setTitle("CITAT");
            dialog.setMessage("Cargando, por favor espere...");
            dialog.setCancelable(false);
            dialog.setIndeterminate(true);
            dialog.show();
        } catch (Exception e){

        }
    }

    public void hideDialog(){
        try {
            // Before any dialog exists, dismiss throws on the null field and the catch ignores it,
            // so this may be called at any time.
            dialog.dismiss();
        } catch (Exception e){

        }
    }

    /**
     * Expects "response" to hold the new token and refresh token joined by "&&&&"; for example
     * "abc&&&&xyz" stores "abc" as the token and "xyz" as the refresh token. A value without the
     * separator, or no stored user, lands in the catch, which shows the error and ends the
     * session.
     */
    public void refreshTokens(JSONObject jsonObject){
        try {
            String response = jsonObject.getString("response");
            String token = response.split("&&&&")[0];
            String rtoken = response.split("&&&&")[1];

            Usuario usuario = UserSharePreferences.getUser(context);
            usuario.setToken(token);
            usuario.setRefreshToken(rtoken);

            // deleteUser clears the whole preferences file before the updated user is written
            // back.
            UserSharePreferences.deleteUser(context);
            UserSharePreferences.saveUser(usuario, context);

        } catch (Exception e){
            Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            invalidateUser();
        }
    }

    /**
     * Clears the stored user and opens LoginActivity; with CLEAR_TOP, a LoginActivity already in
     * the task is brought forward and the activities above it are closed.
     */
    public void invalidateUser(){
        Toast.makeText(context, "Sesion invalida, vuelva a iniciar sesion por favor.", Toast.LENGTH_LONG).show();
        UserSharePreferences.deleteUser(context);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Implemented by the activities that own a CitatRequester; tag is the code given to the
     * request method, so one delegate can tell its calls apart.
     */
    public interface CitatRequesterDelegate {

        void onSuccessRequest(JSONObject jsonObject, int tag);
        void onFailureRequest(JSONObject jsonObject, int tag);

    }
}
