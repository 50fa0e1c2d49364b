/*
 * Sends MessageRequests through MethodInvoker to a Service bean. It checks that overloads are
 * picked by the parameter types in the request and that the caller's connection is visible through
 * WorkspaceServerContext during the call but not afterwards. It also checks how a failing method
 * and a mismatched token show up to the caller.
 */
package com.fr.workspace.engine.server.rpc.netty;

import com.fr.security.JwtUtils;
import com.fr.workspace.connect.WorkspaceConnection;
import com.fr.workspace.engine.server.rpc.model.MessageRequest;
import com.fr.workspace.server.WorkspaceServerContext;
import org.junit.Test;

import java.lang.reflect.InvocationTargetException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class MethodInvokerTest {

    public static class Service {
        public String echo(Object o) {
            return "object " + o + " for " + WorkspaceServerContext.getConnection().getUserName();
        }

        public String echo(String s) {
            return "string " + s;
        }

        public void fail(int code) {
            throw new IllegalStateException("code " + code);
        }
    }

    private final MethodInvoker invoker = new MethodInvoker();
    /**
     * The token is a JWT created for "alice", so it matches this connection's user name.
     */
    private final WorkspaceConnection alice = new WorkspaceConnection("alice", JwtUtils.createJWT("alice"));

    private Object invoke(WorkspaceConnection connection, String name, Class<?> type, Object value) throws Throwable {
        invoker.setServiceBean(new Service());
        return invoker.invoke(new MessageRequest(connection, name, new Class<?>[]{type}, new Object[]{value}));
    }

    @Test
    public void invokesNamedMethod() throws Throwable {
        // Declaring Object.class selects echo(Object) even though the value is a String, and that
        // overload reads the user name from the connection bound for the call.
        assertEquals("object x for alice", invoke(alice, "echo", Object.class, "x"));
        assertEquals("string x", invoke(alice, "echo", String.class, "x"));
        // Once invoke has returned, no connection remains bound.
        assertNull(WorkspaceServerContext.getConnection());
    }

    @Test
    public void failures() throws Throwable {
        try {
            invoke(alice, "fail", int.class, 7);
            fail();
        } catch (InvocationTargetException e) {
            assertEquals("code 7", e.getCause().getMessage());
        }
        try {
            // Bob's connection carries the token created for alice, and the call is refused with
            // "Invalid token.".
            invoke(new WorkspaceConnection("bob", alice.getToken()), "echo", String.class, "x");
            fail();
        } catch (RuntimeException e) {
            assertEquals("Invalid token.", e.getMessage());
        }
    }
}
