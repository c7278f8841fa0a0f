/*
 * Shows each Empresa of the given list as an R.layout.xml_item_empresa row with its trade name and
 * logo, and opens DetalleEmpresaActivity for the company that is tapped. RecyclerView creates
 * EmpresaViewHolder instances that cache the name and image views. onBindViewHolder then fills
 * those views from the list at each position. The tapped Empresa goes to the detail screen as Gson
 * JSON under the "empresa" extra.
 */
package com.pelritix.citat.Home.Fragmentos.Adaptadores;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelritix.citat.DetalleEmpresa.DetalleEmpresaActivity;
import com.pelritix.citat.Modelos.Empresa;
import com.pelritix.citat.R;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Un @see androidx.recyclerview.widget.RecyclerView usado para mostrar un lista de empresas
 * @see Empresa en una celda tipo R.layout.xml_item_empresa
 */
public class EmpresasAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept as the caller's own list object; EmpresasFragment clears and refills that same list
     * before it builds a new adapter.
     */
    private ArrayList<Empresa> empresas;
    private Context context;

    public EmpresasAdapter(Context context, ArrayList<Empresa> empresas) {
        this.empresas = empresas;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.xml_item_empresa, parent, false);
        return new EmpresaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates EmpresaViewHolder.
        EmpresaViewHolder empresaHolder = (EmpresaViewHolder) holder;
        final Empresa empresa = empresas.get(position);
        empresaHolder.nombre.setText(empresa.getNombre_comercial());

        // The logo is scaled to fit within 200x200 with its aspect ratio kept; rebinding a
        // recycled row replaces any pending load for its ImageView.
        Picasso.get().load(empresa.getLogo()).resize(200, 200).centerInside().into(empresaHolder.imagen);
        // The listener is set again on each bind so a recycled row opens the company it currently
        // shows.
        empresaHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Conviertir objeto a JSON para poder enviarlo como string
                // en en Intent
                Gson gson = new Gson();

                // Intent para mostrar detalle de empresa
                Intent intent = new Intent(context, DetalleEmpresaActivity.class);
                // The receiving activity has to parse this JSON string back into an Empresa.
                intent.putExtra("empresa", gson.toJson(empresa));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Read on each call, so it follows the current size of the shared list.
        return empresas.size();
    }

    public static class EmpresaViewHolder extends RecyclerView.ViewHolder {

        TextView nombre;
        ImageView imagen;

        public EmpresaViewHolder(@NonNull View itemView) {
            super(itemView);

            imagen = itemView.findViewById(R.id.imagen);
            nombre = itemView.findViewById(R.id.nombre);
        }
    }
}
