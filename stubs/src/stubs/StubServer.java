package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's server, on this machine (the app's server_url setting). It serves the
 * app's definition, its images, the update check and the update's file from the data files in
 * stubs/data, records push tokens, and keeps customers (the first ones from customers.json) and
 * sales in memory. Paying is a billing stand-in: it declines unless a test sets approvePayments.
 * Alone, from the project's root, with org.json on the class path: java stubs.StubServer [port]
 */
public class StubServer implements HttpHandler {
    public static final int PORT = 8788;
    /** Only a test's own call sets it. */
    public static volatile boolean approvePayments = false;
    /** Bodies that a test serves at a path in place of the data files. */
    public static final Map<String, String> served = new ConcurrentHashMap<>();
    public static final List<String> pushTokens = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer server = null;

    private final File data = new File("stubs/data");
    private final Map<String, JSONObject> customers = new HashMap<>();
    private final Map<String, JSONObject> sales = new HashMap<>();

    private StubServer () throws IOException, JSONException {
        JSONArray seed = new JSONArray(new String(read("customers.json"), StandardCharsets.UTF_8));
        for (int i = 0; i < seed.length(); i++)
            add(seed.getJSONObject(i));
    }

    public static synchronized void start () throws Exception {
        if (server == null)
            start(PORT);
    }

    private static void start (int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new StubServer());
        server.start();
    }

    public static void main (String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
    }

    @Override
    public void handle (HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                JSONObject reply = post(path, form(exchange.getRequestBody()));
                body = reply == null ? null : reply.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                body = served.containsKey(path) ? served.get(path).getBytes(StandardCharsets.UTF_8) : read(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    /**
     * The data file at path, or at path.json; null when there is none.
     */
    private byte[] read (String path) throws IOException {
        File file = new File(data, path);
        if (!file.isFile())
            file = new File(data, path + ".json");
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    private static Map<String, String> form (InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            body.write(buffer, 0, n);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2)
                form.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
        }
        return form;
    }

    private static String value (Map<String, String> form, String name) {
        return form.containsKey(name) ? form.get(name) : "";
    }

    /**
     * Adds message to the field's errors unless ok.
     */
    private static void check (JSONObject errors, boolean ok, String field, String message) throws JSONException {
        if (ok)
            return;
        if (!errors.has(field))
            errors.put(field, new JSONArray());
        errors.getJSONArray(field).put(message);
    }

    private JSONObject add (JSONObject customer) throws JSONException {
        // Each start of the stub gives every customer, seeded ones included, a new random token.
        customer.put("id", String.valueOf(customers.size() + 1)).put("token", UUID.randomUUID().toString());
        customers.put(customer.getString("email"), customer);
        return customer;
    }

    /**
     * No request this stub handles ever reads the authentication_token handed out here, so later
     * calls work with or without it.
     */
    private static JSONObject session (JSONObject customer) throws JSONException {
        return new JSONObject().put("authentication_token", customer.getString("token"))
                .put("customer_id", customer.getString("id")).put("customer_name", customer.getString("name"))
                .put("customer_email", customer.getString("email"))
                .put("customer_phone_number", customer.getString("phone_number"))
                .put("customer_document_number", customer.getString("document_number"));
    }

    private JSONObject post (String path, Map<String, String> form) throws Exception {
        JSONObject errors = new JSONObject();
        JSONObject shop = new JSONObject(new String(read("shop.json"), StandardCharsets.UTF_8));
        JSONObject reply;
        if (path.equals("push/register")) {
            pushTokens.add(value(form, "token"));
            return new JSONObject().put("registered", true);
        } else if (path.equals("customers/sign_in")) {
            JSONObject customer = customers.get(value(form, "email"));
            // The stored password is compared as plain text against the form's password.
            check(errors, customer != null && customer.getString("password").equals(value(form, "password")), "email", "Invalid email or password");
            reply = errors.length() > 0 ? null : session(customer);
        } else if (path.equals("customers/sign_up")) {
            String email = value(form, "email");
            String password = value(form, "password");
            check(errors, email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "email", "is invalid");
            check(errors, !customers.containsKey(email), "email", "has already been taken");
            check(errors, password.length() >= 6, "password", "is too short (at least 6 characters)");
            check(errors, password.equals(value(form, "password_confirmation")), "password", "doesn't match the confirmation");
            check(errors, value(form, "name").length() > 0, "name", "can't be blank");
            check(errors, value(form, "contact_value").matches("\\d{10,11}"), "customer_contacts.contact_value", "is invalid");
            check(errors, value(form, "document_number").matches("\\d{11}"), "document_number", "is invalid");
            check(errors, value(form, "birth_date").matches("\\d\\d-\\d\\d-\\d{4}"), "birth_date", "is invalid");
            reply = errors.length() > 0 ? null : session(add(new JSONObject().put("email", email).put("password", password)
                    .put("name", value(form, "name")).put("phone_number", value(form, "contact_value"))
                    .put("document_number", value(form, "document_number"))));
        } else if (path.equals("sales/new_single_simple")) {
            check(errors, value(form, "street").length() > 0, "customer_address.street", "can't be blank");
            check(errors, value(form, "number").length() > 0, "customer_address.number", "can't be blank");
            check(errors, value(form, "zip_code").matches("\\d{8}"), "customer_address.zip_code", "is invalid");
            String saleId = String.valueOf(sales.size() + 1);
            if (errors.length() == 0)
                sales.put(saleId, new JSONObject(form).put("paid", false));
            reply = new JSONObject().put("sale_id", saleId).put("moblet_shop_id", shop.getString("id"));
        } else if (path.equals("sales/integrator_payment_method/moip/create_and_pay_sale")) {
            JSONObject sale = sales.get(value(form, "sale_id"));
            check(errors, sale != null, "sale_id", "is unknown");
            // Any non-empty credit_card_hash passes, because the stub never decrypts it, so the
            // card fields inside it have no bearing on the reply.
            check(errors, value(form, "credit_card_hash").length() > 0, "credit_card_hash", "can't be blank");
            check(errors, approvePayments, "payment", "The payment was declined");
            if (errors.length() == 0)
                sale.put("paid", true);
            reply = new JSONObject().put("seller_name", shop.getString("name")).put("seller_email", shop.getString("email"));
        } else {
            return null;
        }
        return errors.length() > 0 ? new JSONObject().put("errors", errors) : reply;
    }
}
