/*
 * Records an operation log entry for each method annotated with OpLog. beforeExec builds an
 * OperateLog from the annotation, request parameters, client IP and logged-in user, and parks it
 * in a request attribute. afterExec runs whether the call returns or throws; it adds the end time
 * and response status, saves the entry through IOperateLogService and swaps the attribute for the
 * entry's id. Message text and type come from an IOperLogMsgService bean chosen by opType.
 */
package org.lanvitia.manager.base.aop;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.lanvitia.manager.auth.mvc.bean.UserInfo;
import org.lanvitia.manager.auth.mvc.utils.LoginUtils;
import org.lanvitia.manager.base.context.SpringContextHolder;
import org.lanvitia.manager.base.utils.RequestUtil;
import org.lanvitia.manager.log.mvc.dto.OperateLog;
import org.lanvitia.manager.log.mvc.service.IOperLogMsgService;
import org.lanvitia.manager.log.mvc.service.IOperateLogService;

@Aspect
@Service
public class OpLogAspect {

    private Logger logger = LoggerFactory.getLogger(OpLogAspect.class);



    final IOperateLogService operateLogService;

    /**
     * Request attribute key: holds the pending OperateLog between the two advices, then the saved
     * entry's id.
     */
    public static final String OPLOG_INST_NAME = "OPLOG_INST";


    public OpLogAspect(IOperateLogService operateLogService) {
        this.operateLogService = operateLogService;
    }

    @Pointcut(value = "@annotation(org.lanvitia.manager.base.aop.OpLog) && @annotation(oplog)", argNames = "oplog")
    public void log(OpLog oplog) {

    }

    /**
     * Any exception here is logged and swallowed, so logging never stops the advised call; since
     * the attribute is set last, a failure leaves nothing for afterExec to save.
     */
    @Before(value = "log(oplog)", argNames = "joinPoint,oplog")
    public void beforeExec(JoinPoint joinPoint, OpLog oplog) {
        //前置增强
        try {
            String methodName = joinPoint.getSignature().getDeclaringTypeName() + "." + joinPoint.getSignature().getName();
            // Assumes a request is bound to the current thread; outside one, getRequestAttributes
            // returns null and the call fails into the catch below.
            HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
            Map map = request.getParameterMap();

            // getMsg returns null for opTypes its switch does not list, which ends logging for
            // this call below.
            String msgDetail = getMsg(oplog, map);
            Integer opType = getType(oplog, map);
            if (msgDetail == null) {
                //过滤掉打印日志的接口
                return;
            }

            // getParameterMap holds String arrays, so ?id=3 is stored as {"id":["3"]}.
            String params = JSONObject.toJSONString(map);

            OperateLog operatelog = new OperateLog();
            operatelog.setName(oplog.name());
            operatelog.setDetail(msgDetail);
            operatelog.setOptype(opType);
            operatelog.setMethod(methodName);
            operatelog.setParam(params);
            operatelog.setStartTime(new Date());

            //获取客户端ip
            String ip = RequestUtil.getRemoteHost(request);
            operatelog.setIp(ip);
            //获取用户id

            UserInfo userInfo = LoginUtils.getLoginUser();
            // Anonymous calls, or a user without an id, are logged under
            // LoginUtils.UNKNOWN_USER_ID.
            if (userInfo != null && userInfo.getId() != null) {
                operatelog.setUserId(userInfo.getId());
            } else {
                operatelog.setUserId(LoginUtils.UNKNOWN_USER_ID);
            }

            request.setAttribute(OPLOG_INST_NAME, operatelog);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }

    }

    @After(value = "log(oplog)", argNames = "joinPoint,oplog")
    public void afterExec(JoinPoint joinPoint, OpLog oplog) {
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        // No attribute means beforeExec skipped or failed; a String value is taken as an id
        // already stored by an earlier afterExec.
        if (request.getAttribute(OPLOG_INST_NAME) == null || request.getAttribute(OPLOG_INST_NAME) instanceof String) {
            return;

        } else {

            OperateLog operateLog = (OperateLog) request.getAttribute(OPLOG_INST_NAME);
            //从response中获取状态
            try {
                HttpServletResponse response = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getResponse();
                operateLog.setEndTime(new Date());
                operateLog.setStatus(response.getStatus());

                //保存日志
                operateLogService.addOne(operateLog);
            } catch (Exception ex) {
                logger.error(ex.getMessage());
            } finally {
                //存入到request中
                request.setAttribute(OPLOG_INST_NAME, operateLog.getId());
            }
        }
    }

    /**
     * Response wrapper that sends every byte written through getOutputStream or getWriter into an
     * in-memory buffer instead of the wrapped response, so getContent can return the body.
     */
    class ResponseWrapper extends HttpServletResponseWrapper {

        private ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        private ServletOutputStream servletOutputStream = new MyServletOutputStream(byteArrayOutputStream);

        public ResponseWrapper(HttpServletResponse response) throws IOException {
            super(response);
        }

        public ServletOutputStream getOutputStream() throws IOException {
            return this.servletOutputStream;
        }

        public PrintWriter getWriter() throws IOException {
            // Each call returns a new UTF-8 writer over the buffer; its text reaches the buffer
            // only when the caller flushes or closes that writer.
            return new PrintWriter(new OutputStreamWriter(byteArrayOutputStream, StandardCharsets.UTF_8));
        }

        public void flushBuffer() {
            if (servletOutputStream != null) {
                try {
                    servletOutputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        public byte[] getContent() {
            flushBuffer();
            return byteArrayOutputStream.toByteArray();
        }

        class MyServletOutputStream extends ServletOutputStream {
            private ByteArrayOutputStream byteArrayOutputStream = null;

            public MyServletOutputStream(ByteArrayOutputStream byteArrayOutputStream) {
                this.byteArrayOutputStream = byteArrayOutputStream;
            }

            /**
             * Asynchronous writes are not supported: isReady always answers false and any
             * WriteListener is ignored.
             */
            @Override
            public boolean isReady() {
                return false;
            }

            @Override
            public void setWriteListener(WriteListener writeListener) {

            }

            @Override
            public void write(int b) throws IOException {
                this.byteArrayOutputStream.write(b);
            }
        }
    }


    /**
     * Looks up the message service bean by opType's class, then picks the message method by
     * opType; for example, DATA_DEL_SERVICE uses getDelMsg. Unlisted types still need a bean,
     * since the lookup comes first, and they return null.
     */
    private String getMsg(OpLog opLog, Map paramMap) {
        IOperLogMsgService msgService = SpringContextHolder.getBean(opLog.opType().getClazz());
        switch (opLog.opType()) {
            case DATA_ADD_GROUP:
                return msgService.getAddGroupMsg(opLog, paramMap);

            case DATA_DEL_GROUP:
                return msgService.getDelGroupMsg(opLog, paramMap);

            case DATASOURCE_ADD:
            case DATA_ADD_SERVICE:
            case VECTOR_ADD_SERVICE:
                return msgService.getAddMsg(opLog, paramMap);

            case DATASOURCE_DEL:
            case DATA_DEL_SERVICE:
            case VECTOR_DEL_SERVICE:
                return msgService.getDelMsg(opLog, paramMap);

        }

        return null;
    }

    /**
     * Delegates to the same kind of bean, whose getType result is stored as the entry's optype.
     */
    private Integer getType(OpLog opLog, Map paramMap) {
        IOperLogMsgService msgService = SpringContextHolder.getBean(opLog.opType().getClazz());
        return msgService.getType(opLog, paramMap);
    }
}
