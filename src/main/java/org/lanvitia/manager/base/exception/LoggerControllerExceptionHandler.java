/*
 * Turns exceptions thrown by controllers into BaseResponse failure bodies that carry the exception
 * message. BusinessException and its subclasses go to the narrower handler, which also marks the
 * current operation log entry as failed. Every other exception is logged with its stack trace and
 * returned with HTTP status 200.
 */
package org.lanvitia.manager.base.exception;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.lanvitia.manager.base.aop.OpLogAspect;
import org.lanvitia.manager.base.response.BaseResponse;
import org.lanvitia.manager.log.mvc.dao.OperateLogRepository;

@ControllerAdvice
public class LoggerControllerExceptionHandler {
    private Logger logger = LoggerFactory.getLogger(getClass());

    final OperateLogRepository operateLogDao;

    public LoggerControllerExceptionHandler(OperateLogRepository operateLogDao) {
        this.operateLogDao = operateLogDao;
    }

    @ResponseBody
    @ExceptionHandler(Exception.class)
    public ResponseEntity<BaseResponse> loggerExceptionHandler(HttpServletRequest req, HttpServletResponse res, Exception e)
            throws Exception {
        HttpHeaders headers = new HttpHeaders();
        logger.error(e.getMessage(), e);

        headers.add("Content-Type", "application/json;charset=UTF-8");
        // The status stays 200 even for failures, so clients learn of the failure from the body,
        // not from the status.
        return new ResponseEntity<BaseResponse>(BaseResponse.failure(e.getMessage()), headers, HttpStatus.OK);
    }

    @ResponseBody
    @ExceptionHandler(BusinessException.class)
    public BaseResponse loggerBusinessExceptionHandler(BusinessException e) {
        // This only works inside a servlet request thread, and getSession() creates a session if
        // none exists.
        HttpServletRequest request =  ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
        //判断有没操作日志并且更改状态为异常
        if(request.getSession().getAttribute(OpLogAspect.OPLOG_INST_NAME) instanceof String){
            String opId = (String) request.getSession().getAttribute(OpLogAspect.OPLOG_INST_NAME);
            operateLogDao.updateStatus(opId,HttpStatus.INTERNAL_SERVER_ERROR.value());
        }
        return BaseResponse.failure(e.getMessage());
    }


}
