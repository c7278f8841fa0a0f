/*
 * Shows a company, received as JSON in the "empresa" extra, with its services and, for a chosen
 * date, its free time slots, and books an appointment. initViews opens FechaDialog at once.
 * onDidSelectDate stores the date and requests slots with code 0. onSuccessRequest routes code 0
 * to parseHorarios, which replaces empresa's slot list and rebuilds the slot adapter. agendar
 * books with code 1, and its success shows the server message and closes the screen. The
 * fechaselected field and empresa's slot list are the shared state, and validaInterfaz is rerun
 * after they change to keep the date label, the empty messages and the booking button in step.
 */
package com.pelritix.citat.DetalleEmpresa;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelritix.citat.DetalleEmpresa.Adaptadores.HorariosAdapter;
import com.pelritix.citat.DetalleEmpresa.Adaptadores.ServiciosAdapter;
import com.pelritix.citat.Dialogs.FechaDialog;
import com.pelritix.citat.Modelos.Empresa;
import com.pelritix.citat.Modelos.Horario;
import com.pelritix.citat.R;
import com.pelritix.citat.Utils.CitatRequester;
import com.pelritix.citat.Utils.UserSharePreferences;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class DetalleEmpresaActivity extends AppCompatActivity implements FechaDialog.FechaDialogDelegate, CitatRequester.CitatRequesterDelegate {

    private Empresa empresa ;
    private RecyclerView recyclerViewServicios ;
    private ServiciosAdapter serviciosAdapter ;
    private RecyclerView recyclerViewHorarios ;
    private HorariosAdapter horariosAdapter ;
    private TextView nombre ;
    private TextView direccion ;
    private Button button_reservar ;
    private CitatRequester requester ;
    /**
     * Stays null until the date dialog reports a choice. While null, no slots are requested and
     * booking stays disabled.
     */
    private String fechaselected ;
    private ImageView imagen ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_empresa);
        setSupportActionBar(findViewById(R.id.toolbar));
        Bundle extras = getIntent().getExtras();
        // Must be set before initViews, which reads the services, name, address and logo from it.
        empresa = new Gson().fromJson(extras.getString("empresa"),Empresa.class);
        initViews();

    }

    public void initViews(){
        requester = new CitatRequester(this,this);
        button_reservar = findViewById(R.id.button_reservar);

        recyclerViewServicios = findViewById(R.id.recyclerViewServicios);
        recyclerViewHorarios = findViewById(R.id.recyclerViewHorarios);
        recyclerViewServicios.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        // No slot adapter is attached here. It is built in parseHorarios once slots for a date
        // arrive.
        recyclerViewHorarios.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        serviciosAdapter = new ServiciosAdapter(this,empresa.getServicios());
        recyclerViewServicios.setAdapter(serviciosAdapter);

        imagen = findViewById(R.id.imagen);
        nombre = findViewById(R.id.nombre);
        direccion = findViewById(R.id.direccion);

        nombre.setText(empresa.getNombre_fiscal());
        direccion.setText(empresa.getDireccion());

        Picasso.get()
                .load(empresa.getLogo())
                .resize(200, 200)
                .centerInside()
                .into(imagen);

        // Runs before any date is picked, so the date button reads "Selecciona fecha" and booking
        // starts disabled.
        validaInterfaz();
        // Opened right away so the user picks a date before anything else.
        openFechaDialog();

    }

    public void openFecha(View view){
        openFechaDialog();
    }

    public void close(View view){
        finish();
    }

    /*
    * Abre un Dialog para seleccionar la fecha para obtener los horarios
    * */
    public void openFechaDialog(){
        FechaDialog dialog = new FechaDialog();
        dialog.delegate = this ;
        // Because the dialog is not cancelable, back presses and outside taps do not dismiss it.
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(),"fecha");
    }

    /*
    * Solicita al servidor los horarios disponobles para la empresa
    * */
    public void loadHorarios(){
        // With no date chosen, no slot request is sent.
        if (fechaselected != null ){
            requester.getHorarios(UserSharePreferences.getUser(this),empresa,fechaselected,0);
        }
    }

    public void parseHorarios(JSONObject response){
        // Clearing first means that if parsing throws, the list stays empty and the no-slots
        // message shows, rather than slots left over from an earlier date.
        empresa.getHorarios().clear();
        try{
            empresa.setHorarios(Horario.parseHorarios(response.getJSONObject("response").getJSONArray("horarios")));
        }catch (Exception ex){

        }
        // A new adapter per response also drops any slot selected for the previous date.
        horariosAdapter = new HorariosAdapter(this,empresa.getHorarios());
        recyclerViewHorarios.setAdapter(horariosAdapter);
        validaInterfaz();
    }

    /*
    * Metodo que se encarga de controlar la interfaz
    * */
    public void validaInterfaz(){
        if (fechaselected != null){
            ((Button)findViewById(R.id.button_fecha)).setText(fechaselected);
        }else {
            ((Button)findViewById(R.id.button_fecha)).setText("Selecciona fecha");
        }

        if (empresa.getServicios().size() == 0 ){
            findViewById(R.id.mensajeServicios).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.mensajeServicios).setVisibility(View.GONE);
        }

        if (empresa.getHorarios().size() == 0 ){
            findViewById(R.id.mensajeHorarios).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.mensajeHorarios).setVisibility(View.GONE);
        }

        // Booking needs all three conditions. For example, with 3 services, 0 slots and a date
        // picked, the button is disabled.
        if (empresa.getServicios().size() == 0 || empresa.getHorarios().size() == 0 || fechaselected == null){
            button_reservar.setEnabled(false);
        }else {
            button_reservar.setEnabled(true);
        }
    }

    /*
    * Envia una solicitud al servidor para agendar una cita
    * */
    public void agendar(View view){
        // Needs both a selected service and a selected slot. Request code 1 lets onSuccessRequest
        // tell a booking apart from a slot load.
        if ( serviciosAdapter.getSelectedServicio() == null  || horariosAdapter.getSelectedHorario() == null){
            Toast.makeText(this,"Para agendar una cita, selecciona un servicio y un horario",Toast.LENGTH_SHORT).show();
            return;
        }
        requester.agendarCita(UserSharePreferences.getUser(this),empresa,horariosAdapter.getSelectedHorario(),serviciosAdapter.getSelectedServicio(),fechaselected,1);
    }

    @Override
    public void onDidSelectDate(String fechaselected) {
        // Each new date replaces the previous one and triggers a fresh slot request.
        this.fechaselected = fechaselected;
        loadHorarios();
    }

    @Override
    public void onSuccessRequest(JSONObject response, int requestCode) {
        try{
            // Codes 0 and 1 match those sent by loadHorarios and agendar. Any other code is
            // ignored.
            if ( requestCode == 0 ){
                Answers.getInstance().logCustom(new CustomEvent("carga_horarios")
                        .putCustomAttribute("nombre", UserSharePreferences.getUser(this).getNombre())
                        .putCustomAttribute("correo",UserSharePreferences.getUser(this).getEmail()));
                parseHorarios(response);
            }else if ( requestCode == 1 ){
                Answers.getInstance().logCustom(new CustomEvent("agenda_cita")
                        .putCustomAttribute("nombre", UserSharePreferences.getUser(this).getNombre())
                        .putCustomAttribute("correo",UserSharePreferences.getUser(this).getEmail()));
                Toast.makeText(this,response.getString("message"),Toast.LENGTH_LONG).show();
                finish();
            }
        }catch (Exception ex){

        }
    }

    @Override
    public void onFailureRequest(JSONObject response, int requestCode) {
        try {
            // A failure of either request shows the same server message, and the screen stays open
            // so the user can retry.
            Toast.makeText(this,response.getString("message"),Toast.LENGTH_LONG).show();
        }catch (Exception ex){

        }
    }
}
