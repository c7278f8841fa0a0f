package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stub server standing in for CITAT's REST server and its push-token server, neither of which can
 * be had here. It keeps accounts, tokens, citas and push tokens in memory; giros, empresas,
 * servicios and horarios come from seed.json beside it. Settings (system properties): stub.port
 * (8080; 0 picks a free one), stub.token.seconds (a new token's lifetime, 3600) and stub.data
 * (the seed file).
 */
public class CitatStubServer {

    public static final String JWT_INCORRECT = "JWT Token is incorrect";

    private final Map<String, JsonObject> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Long> expiries = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final List<JsonObject> citas = new ArrayList<>();
    public final List<JsonObject> pushTokens = new ArrayList<>();
    private final String seed;
    private final byte[] image;
    private JsonObject data;
    private HttpServer http;
    private int nextId = 1;

    public CitatStubServer(String dataFile) throws IOException {
        seed = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        image = Files.readAllBytes(Paths.get(dataFile).resolveSibling("img.png"));
    }

    /** Starts on 127.0.0.1 and returns the base URL that the app is pointed at. */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        data = JsonParser.parseString(seed.replace("{base}", base)).getAsJsonObject();
        return base;
    }

    public static void main(String[] args) throws IOException {
        String base = new CitatStubServer(System.getProperty("stub.data", "stubs/stubserver/seed.json"))
                .start(Integer.getInteger("stub.port", 8080));
        System.out.println("CITAT stub server: -Dcitat.url=" + base + " -Dcitat.push.url=" + base + "tokensfcm-manager/tokens");
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        byte[] out;
        int status = 200;
        if (path.startsWith("/img/")) {
            out = image;
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject answer;
            try {
                answer = handle(exchange.getRequestMethod(), URLDecoder.decode(path, "UTF-8"), exchange.getRequestURI().getRawQuery(),
                        exchange.getRequestHeaders().getFirst("Authorization"), exchange.getRequestHeaders().getFirst("rtoken"), body);
            } catch (Refused e) {
                status = e.status;
                answer = message(e.getMessage());
            } catch (RuntimeException e) {
                status = 400;
                answer = message("Solicitud invalida: " + e.getMessage());
            }
            out = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    /** One call of the API; a refusal carries its HTTP status and message. */
    public synchronized JsonObject handle(String method, String path, String query, String authorization, String rtoken, String body) throws Refused {
        if (method.equals("POST") && path.equals("/login")) {
            return login(JsonParser.parseString(body).getAsJsonObject());
        } else if (method.equals("POST") && path.equals("/newAccount")) {
            return newAccount(JsonParser.parseString(body).getAsJsonObject());
        } else if (method.equals("POST") && path.equals("/refreshToken")) {
            String email = refreshTokens.remove(String.valueOf(rtoken));
            if (email == null) {
                throw new Refused(401, "Refresh token invalido");
            }
            JsonObject session = issueTokens(email);
            return response(new JsonPrimitive(session.get("token").getAsString() + "&&&&" + session.get("refreshToken").getAsString()));
        } else if (method.equals("POST") && path.equals("/tokensfcm-manager/tokens")) {
            pushTokens.add(JsonParser.parseString(body).getAsJsonObject());
            return message("Token registrado");
        } else if (path.startsWith("/rest/")) {
            Long expiry = expiries.get(String.valueOf(authorization));
            if (expiry == null || expiry < System.currentTimeMillis()) {
                throw new Refused(401, JWT_INCORRECT);
            }
            return rest(method, path.substring("/rest/".length()).split("/"), query, tokens.get(authorization), body);
        }
        throw new Refused(404, "No existe " + method + " " + path);
    }

    private JsonObject rest(String method, String[] parts, String query, String email, String body) throws Refused {
        if (method.equals("GET") && parts.length == 1 && parts[0].equals("citas")) {
            return response(citasOf(email));
        } else if (method.equals("DELETE") && parts.length == 2 && parts[0].equals("citas")) {
            for (JsonObject cita : citas) {
                if (cita.get("id").getAsString().equals(parts[1]) && cita.get("email").getAsString().equals(email)) {
                    cita.addProperty("status", "Cancelada");
                    return message("Cita cancelada");
                }
            }
            throw new Refused(404, "Cita no encontrada");
        } else if (method.equals("GET") && parts.length == 1 && parts[0].equals("giros")) {
            return response(data.getAsJsonArray("giros"));
        } else if (method.equals("GET") && parts.length == 2 && parts[0].equals("giros")) {
            JsonArray empresas = new JsonArray();
            boolean known = false;
            for (JsonElement giro : data.getAsJsonArray("giros")) {
                known |= giro.getAsJsonObject().get("nombre").getAsString().equals(parts[1]);
            }
            if (!known) {
                throw new Refused(404, "Giro no encontrado");
            }
            for (JsonElement empresa : data.getAsJsonArray("empresas")) {
                if (empresa.getAsJsonObject().get("giro").getAsString().equals(parts[1])) {
                    empresas.add(publicEmpresa(empresa.getAsJsonObject()));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("empresasGiro", empresas);
            return response(answer);
        } else if (method.equals("GET") && parts.length == 3 && parts[0].equals("cita") && parts[1].equals("empresas")) {
            String fecha = param(query, "fecha");
            JsonArray libres = new JsonArray();
            for (JsonElement horario : empresa(Integer.parseInt(parts[2])).getAsJsonArray("horarios")) {
                if (!booked(Integer.parseInt(parts[2]), fecha, horario.getAsJsonObject().get("id").getAsInt())) {
                    libres.add(horario);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("horarios", libres);
            return response(answer);
        } else if (method.equals("POST") && parts.length == 2 && parts[0].equals("cita") && parts[1].equals("citaAdd")) {
            return book(email, JsonParser.parseString(body).getAsJsonObject());
        }
        throw new Refused(404, "No existe " + method + " rest/" + String.join("/", parts));
    }

    private JsonObject login(JsonObject params) throws Refused {
        JsonObject account = accounts.get(params.get("userName").getAsString());
        if (account == null || !account.get("pass").getAsString().equals(params.get("pass").getAsString())) {
            throw new Refused(401, "Correo o contraseña incorrectos");
        }
        JsonObject usuario = account.deepCopy();
        usuario.remove("pass");
        JsonObject session = issueTokens(account.get("email").getAsString());
        usuario.add("token", session.get("token"));
        usuario.add("refreshToken", session.get("refreshToken"));
        return response(usuario);
    }

    private JsonObject newAccount(JsonObject params) throws Refused {
        for (String field : new String[]{"nombre", "apellido_Paterno", "apellido_Materno", "celular", "email", "pass"}) {
            if (!params.has(field) || params.get(field).getAsString().isEmpty()) {
                throw new Refused(400, "Falta el campo " + field);
            }
        }
        String email = params.get("email").getAsString();
        if (accounts.containsKey(email)) {
            throw new Refused(409, "El correo " + email + " ya esta registrado");
        }
        JsonObject account = params.deepCopy();
        account.addProperty("id", nextId++);
        account.add("avatar", data.get("avatar"));
        accounts.put(email, account);
        JsonObject answer = message("Cuenta creada, ya puedes iniciar sesion");
        answer.addProperty("code", 200);
        return answer;
    }

    private JsonObject issueTokens(String email) {
        JsonObject session = new JsonObject();
        String token = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        tokens.put(token, email);
        expiries.put(token, System.currentTimeMillis() + 1000 * Long.getLong("stub.token.seconds", 3600));
        refreshTokens.put(refreshToken, email);
        session.addProperty("token", token);
        session.addProperty("refreshToken", refreshToken);
        return session;
    }

    private JsonObject citasOf(String email) {
        JsonArray programadas = new JsonArray(), canceladas = new JsonArray(), pasadas = new JsonArray();
        LocalDate today = LocalDate.now();
        for (JsonObject cita : citas) {
            if (!cita.get("email").getAsString().equals(email)) {
                continue;
            }
            if (cita.get("status").getAsString().equals("Cancelada")) {
                canceladas.add(cita);
            } else if (LocalDate.parse(cita.get("fecha").getAsString()).isBefore(today)) {
                pasadas.add(cita);
            } else {
                programadas.add(cita);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("programadas", programadas);
        answer.add("canceladas", canceladas);
        answer.add("pasadas", pasadas);
        return answer;
    }

    private JsonObject book(String email, JsonObject params) throws Refused {
        int empresaId = params.get("empresaId").getAsInt();
        JsonObject empresa = empresa(empresaId);
        String fecha = params.get("fechaCita").getAsString();
        JsonObject servicio = find(empresa.getAsJsonArray("servicios"), params.get("servicioId").getAsInt(), "Servicio");
        JsonObject horario = find(empresa.getAsJsonArray("horarios"), params.get("horarioId").getAsInt(), "Horario");
        if (booked(empresaId, fecha, horario.get("id").getAsInt())) {
            throw new Refused(409, "El horario ya no esta disponible");
        }
        JsonObject cita = new JsonObject();
        cita.addProperty("id", nextId++);
        cita.addProperty("email", email);
        cita.addProperty("fecha", fecha);
        cita.addProperty("status", "Agendada");
        cita.add("servicio", servicio.get("nombre"));
        cita.add("descripcion", params.get("descripcion"));
        cita.add("precio", params.get("precio"));
        cita.add("empresa", publicEmpresa(empresa));
        cita.add("horario", horario);
        citas.add(cita);
        return message("Cita agendada para el " + fecha);
    }

    /** True when a booked cita holds that horario of that empresa on that date. */
    private boolean booked(int empresaId, String fecha, int horarioId) throws Refused {
        try {
            LocalDate.parse(fecha);
        } catch (DateTimeParseException e) {
            throw new Refused(400, "Fecha invalida: " + fecha);
        }
        for (JsonObject cita : citas) {
            if (cita.get("status").getAsString().equals("Agendada") && cita.get("fecha").getAsString().equals(fecha)
                    && cita.getAsJsonObject("empresa").get("id").getAsInt() == empresaId
                    && cita.getAsJsonObject("horario").get("id").getAsInt() == horarioId) {
                return true;
            }
        }
        return false;
    }

    private JsonObject empresa(int id) throws Refused {
        return find(data.getAsJsonArray("empresas"), id, "Empresa");
    }

    private static JsonObject find(JsonArray items, int id, String what) throws Refused {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("id").getAsInt() == id) {
                return item.getAsJsonObject();
            }
        }
        throw new Refused(404, what + " no encontrado: " + id);
    }

    /** An empresa as listed: its servicios, without its giro or its horarios. */
    private static JsonObject publicEmpresa(JsonObject empresa) {
        JsonObject copy = empresa.deepCopy();
        copy.remove("giro");
        copy.remove("horarios");
        return copy;
    }

    private static String param(String query, String name) throws Refused {
        for (String pair : String.valueOf(query).split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        throw new Refused(400, "Falta el parametro " + name);
    }

    private static JsonObject response(JsonElement response) {
        JsonObject answer = new JsonObject();
        answer.add("response", response);
        return answer;
    }

    private static JsonObject message(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", message);
        return answer;
    }

    /** A refused call: its HTTP status and the message the app shows. */
    public static class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
