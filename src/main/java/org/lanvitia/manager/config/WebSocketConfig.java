/*
 * Sets up STOMP messaging. Clients connect to the SockJS endpoint /websocket from any origin
 * pattern, and an in-memory simple broker relays messages whose destinations start with /topic.
 */
package org.lanvitia.manager.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurer;

/**
 * STOMP 消息：切片任务状态推送到 /topic
 */
@Configuration
@EnableWebSocketMessageBroker
public class WebSocketConfig implements WebSocketMessageBrokerConfigurer {

    @Override
    public void registerStompEndpoints(StompEndpointRegistry registry) {
        registry.addEndpoint("/websocket").setAllowedOriginPatterns("*").withSockJS();
    }

    @Override
    public void configureMessageBroker(MessageBrokerRegistry registry) {
        // The simple broker keeps its subscriptions in memory and handles only destinations with
        // the /topic prefix.
        registry.enableSimpleBroker("/topic");
    }
}
