/*
 * Shows Servicio items as cards, each with its name, and lets the user pick one. A tap runs
 * selectServicio, which clears every item's selected flag and sets it on the tapped one, then
 * rebinds all rows so the tint follows. The selection state is stored on the Servicio objects in
 * the caller's list, and getSelectedServicio reads it back.
 */
package com.pelritix.citat.DetalleEmpresa.Adaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelritix.citat.Modelos.Servicio;
import com.pelritix.citat.R;

import java.util.ArrayList;

public class ServiciosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private ArrayList<Servicio> servicios;

    public ServiciosAdapter(Context context, ArrayList<Servicio> servicios){
        this.context = context;
        this.servicios = servicios;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.xml_servicio, parent, false);
        return new ServicioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ServicioViewHolder servicioHolder = (ServicioViewHolder) holder;
        final Servicio servicio = servicios.get(position);
        servicioHolder.nombre.setText(servicio.getNombre());
        // The white branch matters because holders are recycled; without it a reused card could
        // keep the selected color.
        servicioHolder.contenedor.setCardBackgroundColor(servicio.isSelected() ? context.getResources().getColor(R.color.design_default_color_primary) : context.getResources().getColor(android.R.color.white));
        servicioHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectServicio(servicio);
                // A full rebind is needed because the card that lost its selection can be at any
                // position.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return servicios.size();
    }

    /**
     * Single-selection rule: every item is reset before the argument is marked, so at most one
     * listed item stays selected. Passing null throws on setSelected.
     */
    public void selectServicio(Servicio servicio){
        for (Servicio s : servicios)
            s.setSelected(false);

        servicio.setSelected(true);
    }

    /**
     * Scans in list order and returns the first selected item, or null when none is selected or
     * the list is empty.
     */
    public Servicio getSelectedServicio(){
        for (Servicio servicio : servicios){
            if (servicio.isSelected())
                return servicio;
        }
        return null;
    }

    public static class ServicioViewHolder extends RecyclerView.ViewHolder{

        private ImageView imagen;
        private TextView nombre;
        private CardView contenedor;

        public ServicioViewHolder(@NonNull View itemView) {
            super(itemView);
            imagen = itemView.findViewById(R.id.imagen);
            nombre = itemView.findViewById(R.id.nombre);
            contenedor = itemView.findViewById(R.id.contenedor);
        }
    }
}
