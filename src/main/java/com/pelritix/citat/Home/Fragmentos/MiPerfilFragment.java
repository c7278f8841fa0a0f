/*
 * Shows the signed-in user's profile from UserSharePreferences and offers a logout button.
 * initViews fills the name, phone, email and avatar from the stored Usuario, so a stored user has
 * to exist when the view is built. Logout logs an analytics event. invalidateUser then closes the
 * host activity, deletes the stored user and starts LoginActivity.
 */
package com.pelritix.citat.Home.Fragmentos;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelritix.citat.Login.LoginActivity;
import com.pelritix.citat.Modelos.Usuario;
import com.pelritix.citat.R;
import com.pelritix.citat.Utils.UserSharePreferences;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.squareup.picasso.Picasso;

/**
 * Pantalla de perfil de usuario
 * */
public class MiPerfilFragment extends Fragment {

    private TextView nombre, telefono, correo;
    private Button cerrar_sesion;
    private ImageView imagen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mi_perfil, container, false);
        initViews(view);

        return view;
    }

    @SuppressLint("SetTextI18n")
    public void initViews(View view) {
        getActivity().setTitle("Mi Perfil");


        // Read once while the view is built, so later changes to the stored user appear only when
        // the view is created again.
        Usuario usuario = UserSharePreferences.getUser(getContext());

        nombre      = view.findViewById(R.id.nombre);
        telefono    = view.findViewById(R.id.telefono);
        correo      = view.findViewById(R.id.correo);
        cerrar_sesion = view.findViewById(R.id.cerrar_sesion);
        imagen      = view.findViewById(R.id.imagen);

        // getNombre, getApellido_Paterno and getApellido_Materno joined by single spaces.
        nombre.setText(usuario.getNombre() + " " + usuario.getApellido_Paterno() + " " + usuario.getApellido_Materno());
        telefono.setText(usuario.getCelular());
        correo.setText(usuario.getEmail());
        // The avatar is scaled to fit within 200x200 with its aspect ratio kept.
        Picasso.get().load(usuario.getAvatar()).resize(200, 200).centerInside().into(imagen);


        cerrar_sesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged before invalidateUser because that call deletes the stored user these
                // reads depend on.
                Answers.getInstance().logCustom(new CustomEvent("cerrar_sesion")
                        .putCustomAttribute("nombre",   UserSharePreferences.getUser(getContext()).getNombre())
                        .putCustomAttribute("correo",   UserSharePreferences.getUser(getContext()).getEmail()));
                invalidateUser();
            }
        });
    }

    public void invalidateUser() {
        // finish only schedules the activity's end, so getContext is still usable for the calls
        // below.
        getActivity().finish();
        // Deletes current User at shared preferences
        UserSharePreferences.deleteUser(getContext());

        Intent intent = new Intent(getContext(), LoginActivity.class);
        // If a LoginActivity is already in the task, the activities above it are closed instead of
        // a second copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        getContext().startActivity(intent);
    }



}
