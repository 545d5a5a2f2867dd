/*
 * Configures the web layer. It registers the gzip resource filter and the map server transaction
 * filter with their URL patterns, and maps static resources from the file system or the classpath
 * depending on project mode. It also teaches content negotiation the gzjs and gzcss extensions and
 * applies CORS rules from CorsConfig to every path. Component scanning covers both the
 * com.northpool and org.lanvitia.manager packages, so beans from either, including the two
 * filters, can be injected here.
 */
package org.lanvitia.manager.config;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.MediaType;
import org.springframework.util.MimeType;
import org.springframework.web.servlet.config.annotation.ContentNegotiationConfigurer;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.lanvitia.manager.base.filter.GzipResFilter;
import org.lanvitia.manager.base.filter.MapserverTransactionFilter;

/**
 * Web MVC 配置
 * <ul>
 * <li>静态资源处理</li>
 * <li>gzip  *.gzjs *.gzcss</li>
 * <li>跨域 </li>
 * </ul>
 */

@Configuration
@ComponentScan(basePackages = {"com.northpool", "org.lanvitia.manager"})
public class WebMvcConfig implements WebMvcConfigurer {

    @Autowired
    private GzipResFilter gzipResFilter;
    @Autowired
    private MapserverTransactionFilter transactionFilter;

    @Autowired
    private ProjectConfig projectConfig;

    @Autowired
    private CorsConfig corsConfig;

    @Bean
    public FilterRegistrationBean<GzipResFilter> gzipResFilterRegistration() {
        FilterRegistrationBean<GzipResFilter> registrationBean = new FilterRegistrationBean<>();
        registrationBean.setFilter(gzipResFilter);
        registrationBean.addUrlPatterns("*.gzjs", "*.gzcss");
        // Order 99 places this filter among the other registered filters; lower values run
        // earlier.
        registrationBean.setOrder(99);
        return registrationBean;
    }

    /**
     * Mapserver 事务 与 隔离
     *
     * @return
     */
    @Bean
    public FilterRegistrationBean<MapserverTransactionFilter> transactionFilterRegistration() {
        FilterRegistrationBean<MapserverTransactionFilter> registrationBean = new FilterRegistrationBean<>();
        registrationBean.setFilter(transactionFilter);
        // No order is set, so this registration keeps FilterRegistrationBean's default order.
        registrationBean.addUrlPatterns("*.do");
        return registrationBean;
    }

    /**
     * 配置静态资源路径映射
     *
     * @param registry
     */
    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        // String.valueOf(debug) is "debug", so a model of "DEBUG" also selects the classpath
        // branch, while a null or any other model reads from disk.
        if (!String.valueOf(ProjectConfig.Model.debug).equalsIgnoreCase(projectConfig.getModel())) {
            //静态文件映射路径写死
            String indexPath = "file:" + System.getProperty("user.dir").replace("\\", "/") + "/static/";
            registry.addResourceHandler("/customol/**").addResourceLocations(indexPath + "customol/");
            registry.addResourceHandler("/store/**").addResourceLocations(indexPath + "store/");
            registry.addResourceHandler("/**").addResourceLocations(indexPath + "index/");
        } else {
            registry.addResourceHandler("/customol/**").addResourceLocations("classpath:/static/customol/");
            // The devtool folder is served only in debug mode.
            registry.addResourceHandler("/devtool/**").addResourceLocations("classpath:/static/devtool/");
            registry.addResourceHandler("/store/**").addResourceLocations("classpath:/static/store/");
            registry.addResourceHandler("/**").addResourceLocations("classpath:/static/index/");
        }

    }

    @Override
    public void configureContentNegotiation(ContentNegotiationConfigurer configurer) {
        // Path extensions decide the response type, so the gzipped bundles are sent as UTF-8
        // JavaScript and CSS.
        configurer.favorPathExtension(true)
                .mediaType("gzjs", MediaType.asMediaType(MimeType.valueOf("text/javascript;charset=UTF-8")))
                .mediaType("gzcss",MediaType.asMediaType(MimeType.valueOf("text/css;charset=UTF-8")));
    }

    @Override
    public void addCorsMappings(CorsRegistry registry) {
        String[] allowedOrigins = corsConfig.getAllowedOrigins();
        // Every path accepts the configured origins, with credentials and any method, and browsers
        // may cache preflight answers for 3600 seconds.
        registry.addMapping("/**")
                .allowedOrigins(allowedOrigins)
                .allowCredentials(true)
                .allowedMethods("*").maxAge(3600);
    }
}
