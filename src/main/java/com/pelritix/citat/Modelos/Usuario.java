/*
 * Carries the logged-in user that Gson reads from the login answer. It also holds the access and
 * refresh tokens, which the setters replace when a session is renewed.
 */
package com.pelritix.citat.Modelos;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * The logged-in user as the server answers it to login, with the session's tokens.
 */
public class Usuario {

    private int id;
    private String nombre;
    /**
     * The capitals and underscores match the JSON keys exactly, as Gson needs. Renaming the field
     * stops it being filled.
     */
    private String apellido_Paterno;
    private String apellido_Materno;
    private String celular;
    private String email;
    private String avatar;
    private String token;
    private String refreshToken;

    /**
     * Expects the response object itself, not the whole answer; the tests pass
     * getJSONObject("response").
     */
    public static Usuario parseUsuario(JSONObject jsonObject) {
        return new Gson().fromJson(jsonObject.toString(), Usuario.class);
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getApellido_Paterno() {
        return apellido_Paterno;
    }

    public String getApellido_Materno() {
        return apellido_Materno;
    }

    public String getCelular() {
        return celular;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getToken() {
        return token;
    }

    /**
     * The tests call both setters together after a refresh and then save the user, so the stored
     * pair stays matched.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
