/*
 * Shows a list of Giro items as rows with a name and a description, and reports a tapped row to a
 * delegate. Each row is inflated once and bound to the item at its position on every bind. The
 * click listener set during binding passes that item to GirosAdapterDelegate.onDidSelectGiro.
 */
package com.pelritix.citat.Dialogs.Adaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelritix.citat.Modelos.Giro;
import com.pelritix.citat.R;

import java.util.ArrayList;

public class GirosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    /**
     * Kept by reference, not copied, so the row count and contents follow the caller's list;
     * changes are redrawn only after a notify call on the adapter.
     */
    private ArrayList<Giro> giros;
    private GirosAdapterDelegate delegate;

    public GirosAdapter(Context context, ArrayList<Giro> giros, GirosAdapterDelegate delegate) {
        this.context = context;
        this.giros = giros;
        this.delegate = delegate;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.xml_item_giro, parent, false);
        return new GiroViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder always returns a GiroViewHolder.
        final GiroViewHolder giroViewHolder = (GiroViewHolder) holder;
        final Giro giro = giros.get(position);

        giroViewHolder.nombre.setText(giro.getNombre());
        giroViewHolder.descripcion.setText(giro.getDescripcion());

        // A new listener is set on every bind because recycled rows are reused for other
        // positions; the captured giro makes a tap report the item last bound to this row.
        giroViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.onDidSelectGiro(giro);
            }
        });

    }

    @Override
    public int getItemCount() {
        return giros.size();
    }

    public static class GiroViewHolder extends RecyclerView.ViewHolder{

        TextView nombre;
        TextView descripcion;

        public GiroViewHolder(@NonNull View itemView) {
            super(itemView);
            nombre = itemView.findViewById(R.id.nombre);
            descripcion = itemView.findViewById(R.id.descripcion);

        }

    }

    public interface GirosAdapterDelegate{
        void onDidSelectGiro(Giro giro);
    }

}
