package com.pelritix.citat.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelritix.citat.Modelos.Usuario;
import com.google.gson.Gson;

/**
 * Keeps the logged-in user as one Gson JSON string under key "usuario" in the "CITAT" preferences
 * file.
 */
public class UserSharePreferences {

    private static final String DB_NAME = "CITAT";

    /**
     * Guardar el objeto Usuario en el SharedPreferences
     * @param usuario
     * @param context
     */
    public static void saveUser(Usuario usuario, Context context){
        Gson gson = new Gson();
        String json = gson.toJson(usuario);
        SharedPreferences sharedPreferences = context.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("usuario", json);
        // apply() writes to disk in the background, but the new value is readable immediately.
        editor.apply();
    }

    /**
     * Obtener el objeto Usuario desde el SharedPreferences
     * @param context
     * @return
     */
    public static Usuario getUser(Context context){
        Gson gson = new Gson();
        SharedPreferences sharedPreferences = context.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
        // Callers treat a null result as "no session"; LoginActivity relies on this.
        return gson.fromJson(sharedPreferences.getString("usuario", ""), Usuario.class);
    }

    /**
     * Eliminar el objeto Usuario del SharedPreferences
     * @param context
     */
    public static void deleteUser(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // clear() removes every key in the file.
        editor.clear();
        editor.apply();
    }
}
