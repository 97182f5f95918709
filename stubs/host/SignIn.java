/*
 * Stand-in for the host's sign-in: takes the Basic-auth user name (the password is not checked),
 * sets that wiki user for the request and clears it afterwards; no known user is answered 401.
 */
package host;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class SignIn extends Filter {

    private final Wiki wiki;

    public SignIn(final Wiki wiki) {
        this.wiki = wiki;
    }

    @Override
    public void doFilter(final HttpExchange exchange, final Chain chain) throws IOException {
        final String header = exchange.getRequestHeaders().getFirst("Authorization");
        ConfluenceUser user = null;
        if (null != header && header.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                final String credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
                user = wiki.user(credentials.split(":", 2)[0]);
            } catch (IllegalArgumentException ignored) {
                // not Base64: no user
            }
        }
        if (null == user) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"wiki\"");
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
            return;
        }
        AuthenticatedUserThreadLocal.set(user);
        try {
            chain.doFilter(exchange);
        } finally {
            AuthenticatedUserThreadLocal.reset();
        }
    }

    @Override
    public String description() {
        return "Basic-auth sign-in stand-in";
    }
}
