/*
 * Models a bookable time and reads lists of them from JSON with Gson. The selected flag marks the
 * one a list has picked.
 */
package com.pelritix.citat.Modelos;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * A bookable time of an empresa. selected is the list's own pick, not sent by the server.
 */
public class Horario {

    private int id;
    private String dia;
    private String hora;
    private String activo;
    /**
     * Gson leaves it false when the JSON has no such key.
     */
    private boolean selected;

    /**
     * Returns a new list instead of filling one the caller passes. An empty array gives an empty
     * list.
     */
    public static ArrayList<Horario> parseHorarios(JSONArray jsonArray) {
        return new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<Horario>>(){}.getType());
    }

    public int getId() {
        return id;
    }

    public String getDia() {
        return dia;
    }

    public String getHora() {
        return hora;
    }

    public String getActivo() {
        return activo;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
