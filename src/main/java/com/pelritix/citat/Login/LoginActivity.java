/*
 * Signs a user in. If a user is already stored, it goes straight to HomeActivity; otherwise it
 * asks for the phone-state permission and waits for the form. goIniciar checks that both fields
 * are filled and sends them through a CitatRequester that reports back to this activity. A success
 * reply is parsed into a Usuario, stored, logged as a "login" analytics event and followed by the
 * home screen, while a failure shows the server's message.
 */
package com.pelritix.citat.Login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelritix.citat.Home.HomeActivity;
import com.pelritix.citat.Modelos.Usuario;
import com.pelritix.citat.R;
import com.pelritix.citat.Registro.RegistroActivity;
import com.pelritix.citat.Utils.CitatRequester;
import com.pelritix.citat.Utils.UserSharePreferences;
import com.pelritix.citat.Utils.Utils;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements CitatRequester.CitatRequesterDelegate{

    /**
     * Built in initViews with this activity as both delegate and context, so its dialogs and
     * toasts appear on this screen.
     */
    private CitatRequester requester;
    private EditText email, contrasena;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The Answers kit is started here, before procesarUsuario can log its event.
        Fabric.with(this, new Answers(), new Crashlytics());

        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void initViews(){
        requester = new CitatRequester(this, this);

        email = findViewById(R.id.email);
        contrasena = findViewById(R.id.contrasena);

        // A stored user skips the form: this activity finishes and HomeActivity starts, and the
        // permission request below is not made.
        Usuario usuario = UserSharePreferences.getUser(this);
        if(usuario != null){
            finish();
            startActivity(new Intent(this, HomeActivity.class));
        } else {

        // 100 is only the request code a permission result would carry; no result callback is
        // handled here.
        consultarPermiso(Manifest.permission.READ_PHONE_STATE, 100);

        }
    }

    public void procesarUsuario(JSONObject jsonObject){
        try {
            // The user object sits under "response" in the success body; if it is missing or
            // parsing throws, the catch leaves the user on this screen with no message.
            UserSharePreferences.saveUser(Usuario.parseUsuario(jsonObject.getJSONObject("response")), this);
            // Name and email are read back from storage, so the event carries what saveUser has
            // just written.
            Answers.getInstance().logCustom(new CustomEvent("login").putCustomAttribute("nombre", UserSharePreferences.getUser(this).getNombre()).putCustomAttribute("correo", UserSharePreferences.getUser(this).getEmail()));
            finish();
            startActivity(new Intent(this, HomeActivity.class));
        } catch (Exception e){

        }
    }

    public void goIniciar(View view){
        Utils.hideKeyBoard(this);
        String sEmail = email.getText().toString();
        String sContrasena = contrasena.getText().toString();
        // Only emptiness is checked; the fields are not trimmed, so spaces pass.
        if(sEmail.isEmpty() || sContrasena.isEmpty()){
            Toast.makeText(this, "Ingresa todos los campos, por favor", Toast.LENGTH_SHORT).show();
            return;
        }

        // Tag 0; this activity sends only this one kind of request, so its callbacks ignore the
        // tag.
        requester.login(sEmail, sContrasena, 0);
    }

    public void goRegistro(View view){
        startActivity(new Intent(this, RegistroActivity.class));
    }

    @Override
    public void onSuccessRequest(JSONObject jsonObject, int tag) {
        procesarUsuario(jsonObject);
    }

    @Override
    public void onFailureRequest(JSONObject jsonObject, int tag) {
        try {
            // A failure body without "message" throws here and nothing is shown.
            Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
        } catch (Exception e){

        }
    }

    private void consultarPermiso(String permiso, Integer requestCode)
    {

        // Nothing is asked when the permission is already granted; otherwise the request is made
        // whether or not a rationale should be shown.
        if (ContextCompat.checkSelfPermission(this, permiso) != PackageManager.PERMISSION_GRANTED)
        {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permiso)) {
                ActivityCompat.requestPermissions(this, new String[]{permiso}, requestCode);
            } else
            {
                ActivityCompat.requestPermissions(this, new String[]{permiso}, requestCode);
            }
        }
    }
}
