package com.pelritix.citat.Modelos;

/**
 * A service an empresa offers, read with the empresa. selected is the list's own pick.
 */
public class Servicio {

    private int id;
    private String nombre;
    private String descripcion;
    private String precioBase;
    private boolean selected;

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getPrecioBase() {
        return precioBase;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
