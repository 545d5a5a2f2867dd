/*
 * Static helpers that check TCP reachability by opening a socket and closing it again. The
 * local-port check runs the plain host check against the loopback address.
 */
package org.lanvitia.manager.devtool.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetUtils {

  private static Logger logger = LoggerFactory.getLogger(NetUtils.class);

  public static boolean isLocalPortUsing(int port) {
    // Starts as true, so if the check throws for any reason the port is reported as in use.
    boolean flag = true;
    try {
      flag = NetUtils.isPortUsing("127.0.0.1", port);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return flag;
  }

  /**
   * 检测ip端口是否连通
   *
   * @param host 待检测的ip地址
   * @param port 待检测的端口
   * @return 是否可连接，连通为true,不通为false
   * @throws UnknownHostException UnknownHostException
   */
  public static boolean isPortUsing(String host, int port) throws UnknownHostException {
    boolean flag = false;
    InetAddress theAddress = InetAddress.getByName(host);
    try {
      // This connects with no timeout. A refused connection throws IOException, which leaves the
      // flag false.
      Socket socket = new Socket(theAddress, port);
      flag = true;
      socket.close();
    } catch (IOException e) {
      //不用处理
    }
    return flag;
  }


  public static boolean testIpAndPort(String host, int port, int timeout) {
    Socket s = new Socket();
    boolean status = false;
    try {
      // The timeout is in milliseconds, and 0 waits without limit. A refusal or a timeout both end
      // up in the catch below.
      s.connect(new InetSocketAddress(host, port), timeout);
      logger.debug("ip及端口访问正常 {} : {}", host, port);
      status = true;
    } catch (IOException e) {
      logger.error(host + ":" + port + " 无法访问！");
    } finally {

      try {
        // Runs on both success and failure, so the socket is always released.
        s.close();
      } catch (IOException ex) {
        logger.error("关闭socket异常" + ex);
      }
    }

    return status;
  }

}
