/*
 * Models a company that Gson reads from a JSON array, nested servicios included. Its horarios list
 * is swapped in afterwards through setHorarios.
 */
package com.pelritix.citat.Modelos;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * A company of a giro with its servicios. Its horarios are loaded later, per date, so the list
 * starts empty.
 */
public class Empresa {

    private int id;
    private String nombre_comercial;
    private String nombre_fiscal;
    private String direccion;
    private String logo;
    /**
     * Empresa has a no-argument constructor, so Gson runs these initializers, and a key missing
     * from the JSON leaves an empty list rather than null.
     */
    private ArrayList<Servicio> servicios = new ArrayList<>();
    private ArrayList<Horario> horarios = new ArrayList<>();

    /**
     * Appends to the caller's list, with the TypeToken carrying the element type for Gson.
     */
    public static void parseEmpresas(JSONArray jsonArray, ArrayList<Empresa> empresas) {
        empresas.addAll(new Gson().<ArrayList<Empresa>>fromJson(jsonArray.toString(), new TypeToken<ArrayList<Empresa>>(){}.getType()));
    }

    public int getId() {
        return id;
    }

    public String getNombre_comercial() {
        return nombre_comercial;
    }

    public String getNombre_fiscal() {
        return nombre_fiscal;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getLogo() {
        return logo;
    }

    public ArrayList<Servicio> getServicios() {
        return servicios;
    }

    public ArrayList<Horario> getHorarios() {
        return horarios;
    }

    /**
     * Replaces the list reference instead of filling the old list, so a list a caller kept from
     * getHorarios no longer reflects the empresa.
     */
    public void setHorarios(ArrayList<Horario> horarios) {
        this.horarios = horarios;
    }
}
