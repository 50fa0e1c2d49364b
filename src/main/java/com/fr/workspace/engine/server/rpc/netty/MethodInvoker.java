/*
 * Runs a remote method call on the held service object by reflection, once the connection's JWT
 * subject matches its user name. The connection sits in the server context only while the call
 * runs and is cleared afterward. A shared stop watch times the latest call.
 */
package com.fr.workspace.engine.server.rpc.netty;

import com.fr.security.JwtUtils;
import com.fr.stable.AssistUtils;
import org.apache.commons.lang3.reflect.MethodUtils;
import org.apache.commons.lang3.time.StopWatch;
import com.fr.workspace.connect.WorkspaceConnection;
import com.fr.workspace.engine.server.rpc.model.MessageRequest;
import com.fr.workspace.server.WorkspaceServerContext;

/**
 * 这个类用来处理发送过来的方法调用
 * 通过反射机制，把对话数据对象转变为具体类和方法进行调用
 */
public class MethodInvoker {

    private Object serviceBean;

    private StopWatch sw = new StopWatch();


    public Object getServiceBean() {
        return serviceBean;
    }


    public void setServiceBean(Object serviceBean) {
        this.serviceBean = serviceBean;
    }

    /**
     * 调用数据接口的方法
     *
     * @param request request
     * @return Object
     * @throws Throwable th
     */
    public Object invoke(MessageRequest request) throws Throwable {
        String methodName = request.getMethodName();
        Object[] parametersVal = request.getParametersVal();
        // A stopped watch cannot be started again, so reset must come before start.
        sw.reset();
        sw.start();
        try {
            validate(request.getConnection());
            // The method is found by name and the request's declared parameter types.
            Object o = MethodUtils.invokeMethod(this.serviceBean, methodName, parametersVal, request.getParameterTypes());
            sw.stop();
            return o;
        } finally {
            // Clears the context even when validation or the call throws.
            WorkspaceServerContext.resetConnection();
        }
    }


    private void validate(WorkspaceConnection connection) {
        // A mismatch is rejected before the connection is saved to the context.
        if (!AssistUtils.equals(JwtUtils.parseJWT(connection.getToken()).getSubject(), connection.getUserName())) {
            throw new RuntimeException("Invalid token.");
        }
        WorkspaceServerContext.saveCurrentConnection(connection);
    }

    public long getInvokeTimespan() {
        // Elapsed milliseconds of the most recent invoke.
        return sw.getTime();
    }
}
