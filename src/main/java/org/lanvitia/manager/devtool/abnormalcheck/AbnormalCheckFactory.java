/*
 * Turns an exception raised at startup into a diagnosis, chosen by the exception's type in an
 * instanceof chain where the first match wins. A Mongo timeout or a ZooKeeper connection loss is
 * handed to the MongoCheck or ZookeeperCheck instance. YAML format errors wrapped in
 * IllegalStateException, and SQL grammar errors wrapped in BeanCreationException, only get log
 * hints. Anything else is logged with its stack trace. The static check fields are filled by those
 * components' constructors, so check must run after they are constructed.
 */
package org.lanvitia.manager.devtool.abnormalcheck;

import com.mongodb.MongoTimeoutException;

import org.apache.zookeeper.KeeperException;
import org.hibernate.exception.SQLGrammarException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.dao.InvalidDataAccessResourceUsageException;
import org.yaml.snakeyaml.parser.ParserException;
import org.yaml.snakeyaml.scanner.ScannerException;

public class AbnormalCheckFactory {

    private static Logger logger = LoggerFactory.getLogger(AbnormalCheckFactory.class);

    /**
     * 工具的初始化
     */
    public static void init(){

    }

    static AbnormalCheckFactory inst;
    /**
     * Assigned by the MongoCheck constructor and null until that bean has been created.
     */
    static MongoCheck mongoCheck ;
    /**
     * Assigned by the ZookeeperCheck constructor and null until that bean has been created.
     */
    static ZookeeperCheck zkCheck ;
    static ConfigCheck configCheck;

    /**
     * 检查数据服务的错误
     */
    public static void check(Exception exception){
        if (exception instanceof MongoTimeoutException){
            mongoCheck.check();
        }else if (exception instanceof KeeperException.ConnectionLossException){
            zkCheck.check();

        }else if (exception instanceof IllegalStateException){

            // If the cause is neither a ScannerException nor a ParserException, this branch logs
            // nothing.
            if( exception.getCause() instanceof ScannerException){
                logger.error("配置文件格式错误,请检查配置文件: {}" ,exception.getMessage());
                logger.error(exception.getCause().getMessage());
            }else if (exception.getCause() instanceof ParserException){
                logger.error("配置文件格式错误,请检查配置文件: {}" ,exception.getMessage());
                logger.error("1.配置项冒号后是否缺少空格, 例如: login:disable");
                // The sample shows model indented less than login but more than project, which
                // fits neither nesting level.
                logger.error("2.不正确的缩进, 例如: ");
                logger.error("=======错误示例=======");
                logger.error("project:");
                logger.error("    login: disable");
                logger.error("  model: debug");
                logger.error("=======错误示例=======");
                logger.error(exception.getCause().getMessage());
            }

        }else if (exception instanceof BeanCreationException){
            // Only the exact chain BeanCreationException, then
            // InvalidDataAccessResourceUsageException, then SQLGrammarException is reported; other
            // bean failures are not logged.
            if (exception.getCause() instanceof InvalidDataAccessResourceUsageException && exception.getCause().getCause() instanceof  SQLGrammarException){
                // Takes the message of the SQLGrammarException's own cause and logs only its first
                // line.
                logger.error("业务库库异常: {}" ,exception.getCause().getCause().getCause().getMessage().split("\n")[0]);
            }
        }else {
            logger.error("未捕捉的异常",exception);
        }
    }
}
