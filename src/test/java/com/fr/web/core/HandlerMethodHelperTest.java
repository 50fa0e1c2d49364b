/*
 * Drives HandlerMethodHelper's error output into mock servlet responses. It covers the default
 * HTML error page, custom templates taken from the workspace, a script alert when frload is set,
 * JSON error bodies and an embedded weblet. html() swaps in a fresh response before each call, so
 * every page is read on its own. The error template preference is reset after each test because
 * all tests share it.
 */
package com.fr.web.core;

import com.fr.cluster.base.ClusterNodeOfflineException;
import com.fr.config.ServerPreferenceConfig;
import com.fr.locale.InterProviderFactory;
import com.fr.restriction.MemoryAlarmException;
import com.fr.stable.FRException;
import com.fr.stable.web.Weblet;
import com.fr.web.factory.WebletFactory;
import com.fr.workspace.WorkContext;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HandlerMethodHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One request is used for the whole test, so parameters and a context path set on it carry
     * into every later call.
     */
    private final MockHttpServletRequest req = new MockHttpServletRequest();
    private MockHttpServletResponse res = new MockHttpServletResponse();

    @After
    public void resetTemplate() {
        ServerPreferenceConfig.getInstance().setErrorTemplate("");
    }

    private String html(String message, Throwable e) throws Exception {
        res = new MockHttpServletResponse();
        HandlerMethodHelper.postErrorMessageOnPC(req, res, message, e);
        return res.getContentAsString();
    }

    private static String loc(String key) {
        // Reads the localized English text that the page is expected to contain.
        return InterProviderFactory.getProvider().getLocText(key, Locale.ENGLISH);
    }

    @Test
    public void errorPage() throws Exception {
        String page = html("<node>", new ClusterNodeOfflineException("n1"));
        // The message is HTML-escaped inside the h3 heading.
        assertTrue(page, page.contains("<title>" + loc("Fine-Engine_Error_Page") + "</title>") && page.contains("<h3>&lt;node&gt;</h3>"));
        // The cluster exception appears with its message and stack frames, and the line below
        // expects a hint text for this kind of exception.
        assertTrue(page.contains("The node n1 is off line\n\tat com.fr.web.core.HandlerMethodHelperTest"));
        assertTrue(page.contains("Start the cluster node again"));
        page = html("m", new IllegalStateException("a<b"));
        // Exception messages are escaped as well, and the raw "a<b" must not appear anywhere in
        // the page.
        assertTrue(page, page.contains("IllegalStateException: a&lt;b") && !page.contains("a<b"));
        page = html("full", new MemoryAlarmException("full"));
        // For MemoryAlarmException the page shows the result heading, followed by the message in a
        // paragraph.
        assertTrue(page, page.contains("<h3>" + loc("Fine-Engine_Error_Page_Result") + "</h3>\n<p>full</p>"));
    }

    @Test
    public void customTemplate() throws Exception {
        File ws = tmp.newFolder("ws");
        // The template is written beside the ws folder, not inside it, and the assert below
        // expects it to be found under the name "tpl.html".
        Files.write(new File(tmp.getRoot(), "tpl.html").toPath(), "Custom ${message}".getBytes());
        WorkContext.switchTo(ws::getPath);
        ServerPreferenceConfig.getInstance().setErrorTemplate("tpl.html");
        // ${message} is replaced with the HTML-escaped message, so "a&b" becomes "a&amp;b".
        assertEquals("Custom a&amp;b", html("a&b", null));
        ServerPreferenceConfig.getInstance().setErrorTemplate("missing.html");
        // A template name with no file behind it falls back to the default page.
        assertTrue(html("a&b", null).contains("<h3>a&amp;b</h3>"));
        req.setContextPath("/webroot");
        ServerPreferenceConfig.getInstance().setErrorTemplate("/error/page");
        // For a value starting with "/", the page's form action is that path placed after the
        // request's context path: "/webroot" plus "/error/page".
        assertTrue(html("m", null).contains("action=\"/webroot/error/page\""));
    }

    @Test
    public void alertForFrload() throws Exception {
        req.setParameter("frload", "");
        // With frload present, the output is a JavaScript alert. Its string escapes the quote, the
        // backslash and the newline of the input a"b\ newline c, which gives a\"b\\\nc.
        assertEquals("alert(\"a\\\"b\\\\\\nc\")", html("a\"b\\\nc", new IllegalStateException()).trim());
    }

    @Test
    public void json() throws Exception {
        HandlerMethodHelper.postErrorMessageWithJSONObject(req, res, "off", new ClusterNodeOfflineException("n1"));
        String json = res.getContentAsString();
        // For the cluster exception, the JSON carries errorCode "000000" and the exception text
        // with its stack trace, where newlines and tabs are escaped.
        assertTrue(json, json.startsWith("{\"errorCode\":\"000000\",\"message\":\"off\",\"exception\":\"com.fr.cluster.base.ClusterNodeOfflineException: The node n1 is off line\\n\\tat "));
        res = new MockHttpServletResponse();
        HandlerMethodHelper.postErrorMessageWithJSONObject(req, res, "plain", new IllegalStateException("x"));
        // A plain exception gives JSON with no errorCode field.
        assertFalse(res.getContentAsString().contains("errorCode"));
        res = new MockHttpServletResponse();
        HandlerMethodHelper.postErrorMessageWithJSONObject(req, res, new FRException("fr"));
        // The overload without a message takes it from the FRException and writes "0" as both
        // errorCode and exception.
        assertEquals("{\"errorCode\":\"0\",\"message\":\"fr\",\"exception\":\"0\"}", res.getContentAsString().trim());
    }

    public static class EchoWeblet implements Weblet {
        @Override
        public void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
            res.getWriter().print("weblet " + req.getParameter("op"));
        }
    }

    @Test
    public void embeddedWeblet() throws Exception {
        // The name passed as the template is registered as an embedded weblet, so the request goes
        // to that weblet and the response holds only its own text.
        WebletFactory.registerEmbeddedWeblet("err", EchoWeblet.class);
        req.setParameter("op", "view");
        HandlerMethodHelper.postTemplateOnPC(req, res, "m", null, "err");
        assertEquals("weblet view", res.getContentAsString());
    }
}
