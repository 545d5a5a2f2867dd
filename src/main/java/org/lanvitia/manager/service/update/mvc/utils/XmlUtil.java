/*
 * Validates update XML strictly before binding it. check builds a JAXBContext for the target
 * class, has JAXB generate that class's schema into in-memory DOM trees, and validates the text
 * against it. Only then does it unmarshal the same string. A new context and schema are built on
 * every call, and IOExceptions are rethrown as JAXBException.
 */
package org.lanvitia.manager.service.update.mvc.utils;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.springframework.web.multipart.MultipartFile;
import org.xml.sax.SAXException;

/**
 * 更新范围 xml 的校验与解析：按 JAXB 类生成的 schema 校验（缺少 required 元素时抛出 SAXParseException），再解析
 */
public class XmlUtil {

    public static <T> T check(String xml, Class<T> clazz) throws JAXBException, SAXException {
        JAXBContext context = JAXBContext.newInstance(clazz);
        try {
            // Validation failures throw SAXParseException here, before anything is unmarshalled.
            schemaOf(context).newValidator().validate(new StreamSource(new StringReader(xml)));
        } catch (IOException e) {
            throw new JAXBException(e.getMessage(), e);
        }
        // The root element must map to clazz, otherwise the cast throws ClassCastException.
        return clazz.cast(context.createUnmarshaller().unmarshal(new StringReader(xml)));
    }

    public static <T> T check(MultipartFile file, Class<T> clazz) throws JAXBException, SAXException, IOException {
        // The bytes are always decoded as UTF-8, whatever encoding the XML declares.
        return check(new String(file.getBytes(), StandardCharsets.UTF_8), clazz);
    }

    private static Schema schemaOf(JAXBContext context) throws JAXBException, SAXException {
        List<DOMResult> results = new ArrayList<>();
        try {
            // JAXB calls the resolver once per namespace. Each schema goes into its own DOM
            // result, whose system id is the suggested file name, so imports between schemas can
            // resolve.
            context.generateSchema(new SchemaOutputResolver() {
                @Override
                public Result createOutput(String namespaceUri, String suggestedFileName) {
                    DOMResult result = new DOMResult();
                    result.setSystemId(suggestedFileName);
                    results.add(result);
                    return result;
                }
            });
        } catch (IOException e) {
            throw new JAXBException(e.getMessage(), e);
        }
        Source[] sources = results.stream().map(r -> new DOMSource(r.getNode(), r.getSystemId())).toArray(Source[]::new);
        // All generated schemas are combined into one Schema for validation.
        return SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(sources);
    }
}
