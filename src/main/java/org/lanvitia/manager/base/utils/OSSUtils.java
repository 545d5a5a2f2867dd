/*
 * Builds Aliyun OSS clients from connection parameters and uses a short-lived client to test
 * whether the configured bucket exists. Each validation opens its own client and shuts it down.
 */
package org.lanvitia.manager.base.utils;

import com.aliyun.oss.ClientBuilderConfiguration;
import com.aliyun.oss.ClientException;
import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;

import org.lanvitia.manager.base.bean.OSSConnParam;
import org.lanvitia.manager.base.exception.BusinessException;

public class OSSUtils {
    public static OSS getOSS(OSSConnParam p) {
        ClientBuilderConfiguration conf = new ClientBuilderConfiguration();
        // Connect and socket timeouts are both 2000 ms, so an unreachable endpoint fails in about
        // two seconds instead of hanging the check.
        conf.setConnectionTimeout(2000);
        conf.setSocketTimeout(2000);
        return new OSSClientBuilder().build(p.getEndpoint(), p.getAccessKeyId(), p.getAccessKeySecret(), conf);
    }

    /**
     * 验证 ossConnParam 是否有效
     *
     * @param p
     * @return
     */
    public static boolean isValidate(OSSConnParam p) {
        OSS oss = null;
        try {
            oss = getOSS(p);
            return oss.doesBucketExist(p.getBucket());
        } catch (ClientException e) {
            e.printStackTrace();
            // Client-side errors surface as a BusinessException carrying the OSS error code, and
            // the finally block still shuts the client down.
            throw new BusinessException(e.getErrorCode());
        } finally {
            if (oss != null) {
                oss.shutdown();
            }
        }
    }
}
