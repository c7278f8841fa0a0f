/*
 * Collects the sign-up form, checks that all seven fields are filled and that the two passwords
 * match, then sends the data through a CitatRequester with this activity as delegate. The reply's
 * "message" is shown on success and on failure alike. The screen closes only when a success body
 * reports code 200, or when the toolbar's back arrow is pressed.
 */
package com.pelritix.citat.Registro;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelritix.citat.R;
import com.pelritix.citat.Utils.CitatRequester;
import com.pelritix.citat.Utils.Utils;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import org.json.JSONObject;

public class RegistroActivity extends AppCompatActivity implements CitatRequester.CitatRequesterDelegate {

    private CitatRequester requester;
    private EditText nombre, apellido_paterno, apellido_materno, celular, email, contrasena, confirma_contrasena;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // If there is no support action bar, the exception is swallowed and the screen simply has
        // no up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } catch (Exception e){}

        requester = new CitatRequester(this, this);

        initViews();
    }

    private void initViews(){
        nombre = findViewById(R.id.nombre);
        apellido_paterno = findViewById(R.id.apellido_paterno);
        apellido_materno = findViewById(R.id.apellido_materno);
        celular = findViewById(R.id.celular);
        email = findViewById(R.id.email);
        contrasena = findViewById(R.id.contrasena);
        confirma_contrasena = findViewById(R.id.confirma_contrasena);
    }

    public void registrarme(View view){
        Utils.hideKeyBoard(this);
        String sNombre = nombre.getText().toString();
        String sAPaterno = apellido_paterno.getText().toString();
        String sAMaterno = apellido_materno.getText().toString();
        String sCelular = celular.getText().toString();
        String sEmail = email.getText().toString();
        String sContrasena = contrasena.getText().toString();
        String sConfirma = confirma_contrasena.getText().toString();

        // Fields are not trimmed, so a field holding only spaces passes this check.
        if(sNombre.isEmpty() || sAPaterno.isEmpty() || sAMaterno.isEmpty() || sCelular.isEmpty() || sEmail.isEmpty() || sContrasena.isEmpty() || sConfirma.isEmpty()){
            Toast.makeText(this, "Llena todos los campos e intentalo nuevamente", Toast.LENGTH_SHORT).show();
            return;
        }
        // An exact, case-sensitive comparison; only the first password is sent, the confirmation
        // stays on the device.
        if(!sContrasena.equals(sConfirma)){
            Toast.makeText(this, "Las contraseñas no coinciden, intentalo nuevamente", Toast.LENGTH_SHORT).show();
            return;
        }

        // Tag 0, the only tag this activity uses, so the callbacks below ignore it.
        requester.registro(sNombre, sAPaterno, sAMaterno, sCelular, sEmail, sContrasena, 0);
    }

    @Override
    public void onSuccessRequest(JSONObject jsonObject, int tag) {
        try {
            // The event is built from the form fields and logged before the code check, so it is
            // sent even when the server's code is not 200.
            Answers.getInstance().logCustom(new CustomEvent("registro").putCustomAttribute("nombre", nombre.getText().toString()).putCustomAttribute("correo", email.getText().toString()));
            Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
            // The "code" field in the body decides the outcome: any other value keeps the form
            // open for another try. A body without "message" throws on the line above, so neither
            // the toast nor this check runs.
            if(jsonObject.getInt("code") == 200){
                finish();
            }
        } catch (Exception e){

        }
    }

    @Override
    public void onFailureRequest(JSONObject jsonObject, int tag) {
        try {
            // The message is shown for longer, as on success, but the screen always stays open.
            Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
        } catch (Exception e){

        }
    }
}
