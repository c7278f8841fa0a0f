/*
 * Shows one appointment, received as JSON in the "cita" extra, and lets the user cancel it.
 * onCreate decodes the extra with Gson into the cita field, and only then calls initViews, which
 * reads every field from it. delteCita sends a cancel request through the requester with code 0.
 * The requester reports back through onSuccessRequest, which logs an event, shows the server
 * message and closes the screen, or through onFailureRequest, which only shows the message.
 */
package com.pelritix.citat.DetalleCita;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelritix.citat.Modelos.Cita;
import com.pelritix.citat.R;
import com.pelritix.citat.Utils.CitatRequester;
import com.pelritix.citat.Utils.UserSharePreferences;
import com.pelritix.citat.Utils.Utils;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/*
* Esta clase muestra la informaci√≥n de una cita seleccionada
* */
public class DetalleCitaActivity extends AppCompatActivity implements CitatRequester.CitatRequesterDelegate {

    private Cita cita ;
    private CitatRequester requester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_cita);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        // The activity is passed as both context and delegate, so request results come back to the
        // two callbacks below.
        requester = new CitatRequester(this,this);
        try{
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // Tapping the toolbar's navigation icon simply finishes this activity.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }catch (Exception ex){

        }

        Bundle extras = getIntent().getExtras();
        // This has to run before initViews, since every view is filled from cita.
        cita = new Gson().fromJson(extras.getString("cita"),Cita.class);

        initViews();
    }

    public void initViews(){
        Picasso.get()
                .load(cita.getEmpresa().getLogo())
                .resize(200, 200)
                .centerInside()
                .into((ImageView)findViewById(R.id.imagen));
        ((TextView)findViewById(R.id.nombre_titulo)).setText(cita.getEmpresa().getNombre_fiscal());
        ((TextView)findViewById(R.id.servicio)).setText(cita.getServicio());
        ((TextView)findViewById(R.id.descripcion)).setText(cita.getDescripcion());
        ((TextView)findViewById(R.id.nombre_comercial)).setText(cita.getEmpresa().getNombre_comercial());
        ((TextView)findViewById(R.id.direccion)).setText(cita.getEmpresa().getDireccion());

        ((TextView)findViewById(R.id.fecha)).setText(Utils.parseDate(cita.getFecha(), "yyyy-MM-dd", "EEEE',' dd 'de' MMMM"));
        ((TextView)findViewById(R.id.hora)).setText(Utils.parseDate(cita.getHorario().getHora(), "HH:mm:ss", "hh:mm aaa"));

        ((TextView)findViewById(R.id.precio)).setText("$ "+cita.getPrecio());
    }

    /**
     * Takes a View, so it can be bound as a click handler in the layout. Code 0 is the only
     * request code this screen sends, so the callbacks do not branch on it.
     */
    public void delteCita(View view){
        requester.cancelarCita(UserSharePreferences.getUser(this),cita,0);
    }

    @Override
    public void onSuccessRequest(JSONObject response, int requestCode) {
        try{
            Answers.getInstance().logCustom(new CustomEvent("cancela_cita")
                    .putCustomAttribute("nombre", UserSharePreferences.getUser(this).getNombre())
                    .putCustomAttribute("correo",UserSharePreferences.getUser(this).getEmail()));
            // If the response has no "message", getString throws, the catch skips both the toast
            // and finish, and the screen stays open.
            Toast.makeText(this,response.getString("message"),Toast.LENGTH_LONG).show();
            finish();
        }catch (Exception ex){

        }
    }

    @Override
    public void onFailureRequest(JSONObject response, int requestCode) {
        try {
            Toast.makeText(this,response.getString("message"),Toast.LENGTH_LONG).show();
        }catch (Exception ex){

        }
    }
}
