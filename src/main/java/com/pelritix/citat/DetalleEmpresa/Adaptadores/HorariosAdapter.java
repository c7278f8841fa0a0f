/*
 * Shows a list of Horario items as cards with a single selection. Tapping a card clears the
 * selected flag on every item, sets it on the tapped one, and rebinds the whole list so only that
 * card is tinted. The selection lives on the Horario objects themselves, so getSelectedHorario
 * reads back whatever the last tap or selectHorario call set.
 */
package com.pelritix.citat.DetalleEmpresa.Adaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelritix.citat.Modelos.Horario;
import com.pelritix.citat.R;
import com.pelritix.citat.Utils.Utils;

import java.util.ArrayList;

public class HorariosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Holds the caller's list by reference, so selection flags set here are visible to the caller
     * and changes the caller makes show up on the next rebind.
     */
    private ArrayList<Horario> horarios;

    public HorariosAdapter(Context context, ArrayList<Horario> horarios){
        this.context = context;
        this.horarios = horarios;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.xml_horario, parent, false);
        return new HorariosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HorariosViewHolder horariosHolder = (HorariosViewHolder) holder;
        // Declared final so the click listener below can capture this row's item.
        final Horario horario = horarios.get(position);
        horariosHolder.servicio.setText(horario.getDia());
        horariosHolder.descripcion.setText(horario.getActivo());
        // Converts the stored time from the 24-hour input pattern HH:mm:ss to a 12-hour output
        // pattern with an am/pm marker.
        horariosHolder.fecha.setText(Utils.parseDate(horario.getHora(), "HH:mm:ss", "hh:mm aaa"));
        // Cleared on every bind so a recycled view never keeps text from an earlier row.
        horariosHolder.hora.setText("");

        // Both colors are set explicitly because holders are reused, and a recycled card would
        // otherwise keep the selected tint.
        horariosHolder.contenedor.setCardBackgroundColor(horario.isSelected() ? context.getResources().getColor(R.color.colorPrimaryDark) : context.getResources().getColor(android.R.color.white));
        horariosHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectHorario(horario);
                // Rebinds every row, since the previously selected card may be anywhere in the
                // list.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return horarios.size();
    }

    public static class HorariosViewHolder extends RecyclerView.ViewHolder{

        private CardView contenedor;
        private TextView servicio;
        private TextView descripcion;
        private TextView fecha;
        private TextView hora;

        public HorariosViewHolder(@NonNull View itemView) {
            super(itemView);
            servicio = itemView.findViewById(R.id.servicio);
            descripcion = itemView.findViewById(R.id.descripcion);
            fecha = itemView.findViewById(R.id.fecha);
            hora = itemView.findViewById(R.id.hora);
            contenedor = itemView.findViewById(R.id.contenedor);
        }
    }

    /**
     * Keeps at most one selected item in the list. A null argument throws when setSelected is
     * called, and an item not in the list ends up selected while every listed item is cleared.
     */
    public void selectHorario(Horario horario){
        for(Horario item : horarios){
            item.setSelected(false);
        }
        horario.setSelected(true);
    }

    /**
     * Returns the first selected item in list order, or null when nothing is selected or the list
     * is empty.
     */
    public Horario getSelectedHorario(){
        for(Horario item : horarios){
            if (item.isSelected())
                return item;
        }
        return null;
    }

}
