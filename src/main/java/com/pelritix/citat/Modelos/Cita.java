/*
 * Holds one appointment as the server returns it, with its empresa and horario nested as objects.
 * Gson fills fields by their exact names, so each field must match its JSON key.
 */
package com.pelritix.citat.Modelos;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * A booked appointment with its empresa and horario. It travels between screens as Gson JSON.
 */
public class Cita {

    private int id;
    private String fecha;
    private String status;
    private String servicio;
    private String descripcion;
    private String precio;
    private Empresa empresa;
    private Horario horario;

    /**
     * The array goes back to text so Gson can read it. The TypeToken keeps the element type that a
     * class literal would lose, and addAll appends to whatever the caller's list already holds.
     */
    public static void parseCitas(JSONArray jsonArray, ArrayList<Cita> citas) {
        citas.addAll(new Gson().<ArrayList<Cita>>fromJson(jsonArray.toString(), new TypeToken<ArrayList<Cita>>(){}.getType()));
    }

    public int getId() {
        return id;
    }

    public String getFecha() {
        return fecha;
    }

    public String getStatus() {
        return status;
    }

    public String getServicio() {
        return servicio;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getPrecio() {
        return precio;
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    public Horario getHorario() {
        return horario;
    }
}
