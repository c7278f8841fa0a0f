/*
 * Reads giros, each a nombre and a descripcion, from a server JSON array with Gson.
 */
package com.pelritix.citat.Modelos;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * A line of business; its nombre selects the empresas listed under it.
 */
public class Giro {

    private String nombre;
    private String descripcion;

    /**
     * Appends to the list passed in, so clearing it before a reload is up to the caller.
     */
    public static void parseGiros(JSONArray jsonArray, ArrayList<Giro> giros) {
        giros.addAll(new Gson().<ArrayList<Giro>>fromJson(jsonArray.toString(), new TypeToken<ArrayList<Giro>>(){}.getType()));
    }

    public String getNombre() {
        return nombre;
    }

    public String getDescripcion() {
        return descripcion;
    }
}
