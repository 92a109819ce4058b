/*
 * Part of the stand-in for the app's server (see StubServer): the signed-in user's own record, as
 * the drawer's profile uses it: load, sync, update, and erasing a guest's content. A user may only
 * reach their own record. Its state is the users' records in the Store: erasing a guest's content
 * removes the guest and its tokens.
 */
package stubs;

import static stubs.StubServer.Response;
import static stubs.StubServer.obj;

import org.json.JSONObject;

public class DrawerApi {
    public static void register(StubServer server) {
        Store store = server.store;
        server.authenticated("GET", "users/(\\d+)", request -> {
            Response refused = ownRecordOnly(request);
            return refused != null ? refused : Response.ok(obj("user", Store.publicUser(request.user)));
        });
        server.authenticated("POST", "users/(\\d+)/sync", request -> {
            Response refused = ownRecordOnly(request);
            if (refused != null) {
                return refused;
            }
            request.user.put("syncCount", request.user.optInt("syncCount") + 1);
            return Response.ok(obj("user", Store.publicUser(request.user)));
        });
        server.authenticated("PUT", "users/(\\d+)", request -> {
            Response refused = ownRecordOnly(request);
            if (refused != null) {
                return refused;
            }
            JSONObject form = request.body;
            String email = form.optString("email").trim();
            String password = form.optString("password");
            if (form.optString("firstName").trim().isEmpty() || form.optString("lastName").trim().isEmpty()) {
                return Response.error(400, "First and last name are required");
            }
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return Response.error(400, "The e-mail address is not valid");
            }
            if (!password.isEmpty() && password.length() < 8) {
                return Response.error(400, "The password must have at least 8 characters");
            }
            JSONObject other = store.findUserByEmail(email);
            if (other != null && other.getLong("id") != request.user.getLong("id")) {
                return Response.error(409, "An account with this e-mail address exists already");
            }
            request.user.put("firstName", form.optString("firstName").trim())
                    .put("lastName", form.optString("lastName").trim()).put("email", email);
            if (!password.isEmpty()) {
                request.user.put("password", password);
            }
            return Response.ok(obj("user", Store.publicUser(request.user)));
        });
        server.authenticated("DELETE", "users/(\\d+)/content", request -> {
            Response refused = ownRecordOnly(request);
            if (refused != null) {
                return refused;
            }
            if (!request.user.optBoolean("guest")) {
                return Response.error(400, "Only a guest's content can be erased");
            }
            long id = request.id(1);
            store.users.remove(id);
            store.tokens.values().removeIf(userId -> userId == id);
            return Response.ok(obj("erased", id));
        });
    }

    private static Response ownRecordOnly(StubServer.Request request) throws Exception {
        return request.id(1) == request.user.getLong("id") ? null : Response.error(403, "Not your record");
    }
}
