/*
 * Turns server errors into HTTP responses in one of several forms: a JSON object, an HTML error
 * page filled from a template, a one-line JavaScript alert for requests that carry "frload", or
 * the output of an embedded weblet. The main HTML path gathers values into a map (message,
 * solution, stack trace, charset, title). It then renders either a configured custom error
 * template, falling back to a built-in template if that fails, or the built-in template directly.
 * The JSON path turns the exception into a stack-trace string and an optional error code.
 */
package com.fr.web.core;

import com.fr.base.ServerConfig;
import com.fr.base.TemplateUtils;
import com.fr.config.ServerPreferenceConfig;
import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.restriction.MemoryAlarmException;
import com.fr.stable.CodeUtils;
import com.fr.stable.FRException;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Weblet;
import com.fr.web.SolutionCenter;
import com.fr.web.core.error.MessageFacade;
import com.fr.web.core.error.MessageFacadeUtils;
import com.fr.web.factory.WebletFactory;
import com.fr.web.utils.WebUtils;
import com.fr.workspace.WorkContext;
import com.fr.workspace.Workspace;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HandlerMethodHelper {


    /**
     * Classpath template paths. The first is the normal error page; the second is used only for
     * MemoryAlarmException.
     */
    private static final String DEFAULT_ERROR_TEMPLATE = "/com/fr/web/core/errorIframe.html";
    private static final String AVAILABLE_ERROR_TEMPLATE = "/com/fr/web/core/unavailable.html";
    /**
     * Sentinel meaning "no specific code": isValidErrorCode rejects it, so it never appears as the
     * "errorCode" key.
     */
    private static final String DEFAULT_ERROR_CODE = "-1";

    private static void createJSONObject(HttpServletResponse res, String message, Throwable exception, String errorCode) {
        JSONObject jo = new JSONObject();
        PrintWriter pw = null;
        try {
            pw = WebUtils.createPrintWriter(res);

            // The "errorCode" key is added only for a real code. An IntelligenceRuntimeException
            // code or a FRException code such as "0" is included; "-1" and empty are left out.
            if (isValidErrorCode(errorCode)) {
                jo.put("errorCode", errorCode);
            }
            jo.put("message", message);
            // With no exception, the "exception" field holds the error code string instead. For
            // example, a null exception with code "-1" yields {"message":..., "exception":"-1"}
            // and no errorCode key.
            jo.put("exception", exception == null ? errorCode : createThrowableMessage(exception, false));
            pw.println(jo);
            pw.flush();
            pw.close();
        } catch (Exception e) {
            jo.put("exception", exception == null ? errorCode : createThrowableMessage(e, false));
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            if (pw != null) {
                pw.flush();
                pw.close();
            }
        }
    }

    private static boolean isValidErrorCode(String errorCode) {
        return StringUtils.isNotEmpty(errorCode) && !DEFAULT_ERROR_CODE.equals(errorCode);
    }

    /**
     * Captures the full stack trace through printStackTrace into a StringWriter. When isHtmlString
     * is true, the text is CJK-encoded first and then HTML-encoded; every caller here passes
     * false, and the error page HTML-encodes the trace itself.
     */
    private static String createThrowableMessage(Throwable exception, boolean isHtmlString) {
        // 输出堆栈信息
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        exception.printStackTrace(printWriter);
        //获得写缓冲区内容
        try {
            return isHtmlString ?
                    CodeUtils.htmlEncode(CodeUtils.cjkEncode(stringWriter.toString())) :
                    stringWriter.toString();
        } finally {
            printWriter.flush();
            printWriter.close();
        }
    }

    private static void userDefineHandler(HttpServletRequest req, HttpServletResponse res, Map valMap) throws Exception {
        Workspace env = WorkContext.getCurrent();
        // Throwing here makes the caller catch the failure and fall back to the built-in template.
        if (env == null) {
            // 肯定是工作空间有问题
            throw new IllegalStateException("Env is null..");
        }

        String filePath = ServerPreferenceConfig.getInstance().getErrorTemplate();
        // A configured path that does not end in ".html" is treated as a URL to redirect to rather
        // than a file to render.
        if (StringUtils.isNotEmpty(filePath) && !filePath.endsWith(".html")) {
            // 如果是自定义的路径需要重定向一下
            if (filePath.length() > 0 && filePath.charAt(0) == '/') {
                // 配的绝对路径 如果.../WebReport/WEB-INF/tpl/test.html
                filePath = req.getContextPath() + filePath;
            }
            valMap.put("redirectURL", filePath);
            // The redirect target reaches the page through the "redirectURL" value, and nothing
            // else is written.
            WebUtils.writeOutTemplate("/com/fr/web/core/errorPostRedirect.html", res, valMap);
            return;
        }

        String wsPath = env.getPath();
        // An ".html" template is resolved against the parent directory of the workspace path, then
        // rendered as UTF-8 with the same value map.
        File ef = new File(StableUtils.pathJoin(new File(wsPath).getParent(), filePath));
        PrintWriter printWriter = WebUtils.createPrintWriter(res);
        try (FileInputStream in = new FileInputStream(ef)) {
            TemplateUtils.dealWithTemplate(in, "UTF-8", printWriter, valMap);
        }
        printWriter.flush();
        printWriter.close();
    }

    public static void postTemplateOnPC(HttpServletRequest req, HttpServletResponse res, String message, Throwable exception,
                                        String errorId) {
        // Renders the weblet registered for errorId. A failure while rendering is only logged, so
        // the response may be left partly written.
        Weblet weblet = WebletFactory.createEmbeddedWeblet(errorId);
        try {
            weblet.dealWeblet(req, res);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    static void solveWebletOnPC(HttpServletRequest req, HttpServletResponse res, String message, Weblet weblet) {
        try {
            weblet.dealWeblet(req, res);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

    }


    static void postErrorMessageOnPC(HttpServletRequest req, HttpServletResponse res, String message, Throwable exception) {
        String template = DEFAULT_ERROR_TEMPLATE;

        // Memory alarms get the "unavailable" page with a localized result, the message as the
        // reason, and an empty solution. They skip the solution lookup and stack trace.
        if (exception instanceof MemoryAlarmException) {
            template = AVAILABLE_ERROR_TEMPLATE;
            Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("result", InterProviderFactory.getProvider().getLocText("Fine-Engine_Error_Page_Result"));
            valueMap.put("reason", message);
            valueMap.put("solution", "");
            postErrorMessageOnPC(req, res, template, valueMap);

            return;
        }
        // Every other exception goes to the full page builder with the default template.
        postErrorMessageOnPC(req, res, message, exception, template);
    }

    private static void postErrorMessageOnPC(HttpServletRequest req, HttpServletResponse res, String template,
                                             Map<String, String> valueMap) {

        try {
            // IOException is logged and swallowed, so callers never see write failures.
            WebUtils.writeOutTemplate(template, res, valueMap);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 报错信息的显示
     *
     * @param req       请求
     * @param res       响应
     * @param message   信息文本
     * @param exception 异常
     * @param template  模板路径
     */
    static void postErrorMessageOnPC(HttpServletRequest req, HttpServletResponse res, String message, Throwable exception,
                                     String template) {

        Map<String, String> valueMap = new HashMap<String, String>();
        //  如果没有提示信息，可以放空字符串替换
        message = message == null ? "" : message;
        // The message and exception are parsed into a MessageFacade so SolutionCenter can look up
        // a localized solution for the request's locale.
        MessageFacade messageInfo = MessageFacadeUtils.parse(message, exception);
        String solution = SolutionCenter.getInstance().findSolution(messageInfo, WebUtils.getLocale(req));
        if (StringUtils.isNotEmpty(solution)) {
            // Backslashes are removed from the solution text before it goes into the page.
            valueMap.put("solution", solution.replaceAll("\\\\", ""));
        }
        // The message is HTML-encoded for the page. The raw message is still used below for the
        // alert script.
        valueMap.put("message", CodeUtils.htmlEncode(message));
        valueMap.put("duration", ProductConstants.HISTORY);
        valueMap.put("companyname", ProductConstants.COMPANY_NAME);
        try {
            String parameter = req.getParameter("frload");
            if (null != parameter) {
                // frload 请求只回写一段 alert 脚本
                PrintWriter printWriter = WebUtils.createPrintWriter(res);
                // Backslashes are escaped first so that the backslashes added by the later
                // replacements are not doubled. For example, a"b followed by a newline and c
                // becomes alert("a\"b\nc").
                String escaped = message.replace("\\", "\\\\").replace("\"", "\\\"")
                        .replace("\r", "\\r").replace("\n", "\\n");
                printWriter.println(
                        new StringBuffer().append("alert(\"").append(escaped).append("\")"));
                printWriter.flush();
                printWriter.close();
                return;
            }
            if (exception != null) {
                String exceptionHTML = CodeUtils.htmlEncode(createThrowableMessage(exception, false));
                valueMap.put("exception", exceptionHTML);
            }
            valueMap.put("charset", CodeUtils.htmlEncode(ServerConfig.getInstance().getServerCharset()));
            valueMap.put("title", InterProviderFactory.getProvider().getLocText("Fine-Engine_Error_Page", WebUtils.getLocale(req)));
            // A blank template argument falls back to the default error page.
            if (StringUtils.isBlank(template)) {
                template = DEFAULT_ERROR_TEMPLATE;
            }
            // A configured custom template wins. If it throws for any reason, such as a missing
            // workspace or a missing file, the built-in template is written instead and the error
            // is logged.
            if (StringUtils.isNotEmpty(ServerPreferenceConfig.getInstance().getErrorTemplate())) {
                try {
                    userDefineHandler(req, res, valueMap);
                } catch (Exception e) {
                    WebUtils.writeOutTemplate(template, res, valueMap);
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            } else {
                WebUtils.writeOutTemplate(template, res, valueMap);
            }
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    public static void postErrorMessageWithJSONObject(HttpServletRequest req, HttpServletResponse res, String message, Throwable exception) {
        String errorCode = DEFAULT_ERROR_CODE;
        // Only IntelligenceRuntimeException supplies its own code; everything else keeps "-1",
        // which createJSONObject omits.
        if (exception instanceof IntelligenceRuntimeException) {
            errorCode = ((IntelligenceRuntimeException) exception).errorCode();
        }
        createJSONObject(res, message, exception, errorCode);
    }

    public static void postErrorMessageWithJSONObject(HttpServletRequest req, HttpServletResponse res, FRException e) {
        String message = e.getMessage();
        // The cause, not the FRException itself, becomes the "exception" field. With no cause, the
        // numeric code string is shown there instead.
        Throwable exception = e.getCause();
        int errorCode = e.getErrorCode();
        createJSONObject(res, message, exception, errorCode + "");
    }
}
