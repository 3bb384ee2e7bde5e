/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.xmlio;

import com.rsp.core.base.exception.DataModelException;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reads XML files of the configuration into dom4j documents.
 */
public final class XMLImport {

    private XMLImport() {
    }

    /**
     * Parses path/file; with validate, against the XML Schema that the file
     * names, found through the resolver.
     * @param failOnError whether validation errors throw; else they are ignored
     */
    public static Document parseXMLFile(String path, String file, boolean validate, EntityResolver resolver,
            boolean failOnError) {
        File xmlFile = new File(path, file);
        try {
            SAXReader reader = new SAXReader();
            reader.setEntityResolver(resolver);
            if (validate) {
                reader.setValidation(true);
                reader.setFeature("http://apache.org/xml/features/validation/schema", true);
                reader.setErrorHandler(new ErrorHandler() {
                    public void warning(SAXParseException e) {
                    }

                    public void error(SAXParseException e) throws SAXException {
                        if (failOnError) {
                            throw e;
                        }
                    }

                    public void fatalError(SAXParseException e) throws SAXException {
                        throw e;
                    }
                });
            }
            return reader.read(xmlFile);
        } catch (DocumentException | SAXException e) {
            DataModelException exception = new DataModelException("The file $file is not valid: $error",
                    "xmlio.invalidFile");
            exception.addProperty("file", xmlFile.getAbsolutePath());
            exception.addProperty("error", e.getMessage());
            exception.initCause(e);
            throw exception;
        }
    }
}
