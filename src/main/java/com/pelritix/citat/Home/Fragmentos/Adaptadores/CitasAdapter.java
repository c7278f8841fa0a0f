/*
 * Shows each Cita in the given list as an R.layout.xml_cita row and opens DetalleCitaActivity for
 * the row that is tapped. RecyclerView asks onCreateViewHolder for a CitasViewHolder, which looks
 * up the row's child views once. onBindViewHolder then fills those views from citas at the
 * requested position. The adapter stores the caller's list object rather than a copy. The tapped
 * Cita is sent to the detail screen as a JSON string under the "cita" extra.
 */
package com.pelritix.citat.Home.Fragmentos.Adaptadores;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelritix.citat.DetalleCita.DetalleCitaActivity;
import com.pelritix.citat.Modelos.Cita;
import com.pelritix.citat.R;
import com.pelritix.citat.Utils.Utils;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Un @see androidx.recyclerview.widget.RecyclerView usado para mostrar un lista de citas
 * @see Cita en una celda tipo R.layout.xml_cita
 */
public class CitasAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate rows and, on click, to start the detail activity.
     */
    private Context context;
    private ArrayList<Cita> citas;

    public CitasAdapter(Context context, ArrayList<Cita> citas) {
        this.context = context;
        this.citas = citas;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the layout's own layout params are applied.
        View view = LayoutInflater.from(context).inflate(R.layout.xml_cita, parent, false);
        return new CitasViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CitasViewHolder.
        CitasViewHolder citaHolder = (CitasViewHolder) holder;
        final Cita cita = citas.get(position);
        citaHolder.titulo.setText(cita.getEmpresa().getNombre_comercial());
        citaHolder.texto.setText(cita.getServicio());
        citaHolder.status.setText(cita.getStatus());
        citaHolder.direccion.setText(cita.getEmpresa().getDireccion());
        // The second pattern spells out the weekday, a comma, the two-digit day, a literal "de"
        // and the month name.
        String fecha = Utils.parseDate(cita.getFecha(), "yyyy-MM-dd", "EEEE',' dd 'de' MMMM");
        // The slot time goes from a 24-hour clock to a 12-hour clock with an AM/PM marker, e.g.
        // 14:30:00 becomes 02:30 PM in an English locale.
        String hora = Utils.parseDate(cita.getHorario().getHora(), "HH:mm:ss", "hh:mm aaa");
        // The first letter is capitalized so the weekday that opens the date starts with a
        // capital, and the time is appended after " | ".
        citaHolder.fecha.setText(Utils.capitalizeFirstLetter(fecha) + " | " + hora);


        // Picasso loads the logo asynchronously and scales it to fit within 200x200 while keeping
        // its aspect ratio; binding a recycled row replaces the earlier request for the same
        // ImageView.
        Picasso.get().load(cita.getEmpresa().getLogo()).resize(200, 200).centerInside().into(citaHolder.imagen);
        // A new listener is set on every bind, so a recycled row opens the Cita it currently
        // shows.
        citaHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Conviertir objeto a JSON para poder enviarlo como string
                // en en Intent
                Gson gson = new Gson();

                // Intent para mostrar detalle de cita
                Intent intent = new Intent(context, DetalleCitaActivity.class);
                // The whole Cita is serialized with Gson, so the receiving screen has to read this
                // extra back as JSON.
                intent.putExtra("cita", gson.toJson(cita));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return citas.size();
    }

    /**
     * Caches the six child views of one xml_cita row so binding never repeats findViewById.
     */
    public static class CitasViewHolder extends RecyclerView.ViewHolder {

        TextView status, fecha, titulo, texto, direccion;
        ImageView imagen;

        public CitasViewHolder(@NonNull View itemView) {
            super(itemView);

            status  = itemView.findViewById(R.id.status);
            fecha   = itemView.findViewById(R.id.fecha);
            imagen  = itemView.findViewById(R.id.imagen);
            titulo  = itemView.findViewById(R.id.titulo);
            texto   = itemView.findViewById(R.id.texto);
            direccion = itemView.findViewById(R.id.direccion);
        }
    }
}
